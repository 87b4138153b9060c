/*
 * Lists other products from the local a_goods table that are in the same catalog as
 * AppClass.GroupAlcohol, to show alongside the current product. It reads the database that
 * AppClass has already opened, so ConnectDB must have run first. Each call returns a new list.
 */
package com.evleRex.MyVodka;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evleRex.MyVodka.ApiVodka.ApiVodka;
import com.evleRex.MyVodka.ApiVodka.XMLparser;
import com.evleRex.MyVodka.Database.InUpDataBase;

import java.util.ArrayList;

public class GenArrayOtherProduct {
    static final boolean LOG = false;
    String S_CODE;
    XMLparser xml_parser = new XMLparser();
    ArrayList<AlcoProduct2> alcoProducts2;
    private String query;
    private SQLiteDatabase database;
    private Cursor cursor;
    private InUpDataBase myDbHelper;
    Context context;
    ApiVodka apiVodka;
    AppClass appClass;

    public ArrayList genArrayOtherProducts(String COD, Context context, Application appClass) {
        this.S_CODE = COD;
        this.context = context;
        apiVodka = new ApiVodka(context);

        alcoProducts2 = new ArrayList<>();

        this.appClass = (AppClass) appClass;
        myDbHelper = this.appClass.myDbHelper;
        database = this.appClass.database;

        // NOT LIKE with a code that has no % or _ works as not-equal, which leaves out the current
        // product. GROUP BY name keeps one row per name. Rows are ordered by img first, then
        // higher ratings, then name.
        query = "SELECT s_code, catalog, rating FROM `a_goods` WHERE `s_code` NOT LIKE ? AND `catalog` = ? GROUP BY name ORDER BY img DESC, rating DESC, name ASC ";

        cursor = database.rawQuery(query, new String[]{String.valueOf(S_CODE), String.valueOf(this.appClass.GroupAlcohol)});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                alcoProducts2.add(
                        new AlcoProduct2(
                                cursor.getString(cursor.getColumnIndex("s_code")).trim(),
                                cursor.getInt(cursor.getColumnIndex("catalog")),
                                cursor.getDouble(cursor.getColumnIndex("rating"))));
            }
        }
        cursor.close();
        return alcoProducts2;
    }

}
