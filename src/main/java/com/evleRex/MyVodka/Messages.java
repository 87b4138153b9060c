/*
 * Builds dialogs. myDial returns an untitled Dialog holding an inflated layout for the caller to
 * show, and Main shows a yes/no alert whose buttons record the choice in the Answer field.
 */
package com.evleRex.MyVodka;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

public class Messages {
    Context context;
    int Answer = 3;
    Context Bcontext;

    public Dialog myDial(Context c, Context BC, int Resource ){
        this.context = c;
        this.Bcontext = BC;

        // Inflation uses BC's inflater while the Dialog itself is created on c, so the two
        // contexts may differ.
        LayoutInflater inflater = (LayoutInflater) this.Bcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(Resource, null);

        Dialog msg = new Dialog(this.context);
        msg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        msg.setContentView(dialoglayout);


        return msg;
    }

    public int Main(Context c,String Title, String constMSN, String YES, String NO) {
        context = c;
        AlertDialog.Builder msg = new AlertDialog.Builder(context);
        msg.setTitle(Title);
        msg.setMessage(constMSN);
        msg.setPositiveButton(YES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Answer = 1;
            }
        });
        msg.setNegativeButton(NO, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Answer = 0;
            }
        });
        msg.setCancelable(true);
        msg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Answer = 2;
            }
        });
        // show() returns without waiting for a click, so Main returns whatever Answer holds at
        // that moment, which is 3 before any choice. The listeners later set 1 for yes, 0 for no
        // and 2 for cancel.
        msg.create().show();

        return Answer;
    }

    public int Answer(int int_answer){
        return int_answer;
    }

}
