/*
 * Maps a catalog name to its counterpart by finding it in ru_catalogs and taking the entry at the
 * same index in en_catalogs; a name with no match is returned unchanged.
 */
package com.evleRex.MyVodka;

import android.content.Context;

public class Translate {

	//ПЕРЕВОД НАЗВАНИЙ КАТАЛОГОВ С РУССКОГО НА АНГЛИЙСКИЙ
	

	public String getEng(Context context, String runame) {
		String enname = runame;
		String[] ru_catlogs = context.getResources().getStringArray(R.array.ru_catalogs);
		String[] en_catlogs = context.getResources().getStringArray(R.array.en_catalogs);
		for (int i = 0; i<ru_catlogs.length; i++) {
			if (ru_catlogs[i].equals(runame)) {
				enname = en_catlogs[i];
				break;
			}
		}
		return enname;
	}
}
