/*
 * Returns the name of the first account of type com.google that AccountManager lists, or "" when
 * there is none.
 */
package com.evleRex.MyVodka;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

// имя Google-аккаунта устройства
public class USID {
    public String getEmail(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : "";
    }
}
