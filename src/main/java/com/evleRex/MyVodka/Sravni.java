/*
 * Opens the bundled database through InUpDataBase, reads every row of user_list and shows each
 * row's s_code as a long toast, then closes the cursor and the database, all within onCreate on
 * the main thread. The title bar is removed before setContentView, which Android requires for
 * requestWindowFeature to take effect.
 */
package com.evleRex.MyVodka;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.evleRex.MyVodka.Database.InUpDataBase;

public class Sravni extends Activity{
    private SQLiteDatabase database;
    private Cursor cursor;
    private InUpDataBase myDbHelper;
    private String query;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);

        myDbHelper = new InUpDataBase(getApplicationContext(), "ALC.png");
        database = myDbHelper.openDataBase();
        query = "SELECT * FROM `user_list`";
        cursor = database.rawQuery(query,null);
        if (cursor.getCount()>0){
            while (cursor.moveToNext()) {
                Toast.makeText(getApplicationContext(),
                        cursor.getString(cursor.getColumnIndex("s_code")),
                        Toast.LENGTH_LONG).show();
            }
        }
        cursor.close();
        database.close();

    }
}
