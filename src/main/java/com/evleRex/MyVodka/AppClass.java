/*
 * Holds process-wide state for the app: the database helper and its open SQLiteDatabase, a
 * StackObjects instance, and public fields that other screens read and write directly. ConnectDB
 * must run before any code reads database or myDbHelper straight from the fields. getMyDbHelper
 * connects on demand.
 */
package com.evleRex.MyVodka;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.evleRex.MyVodka.Database.InUpDataBase;

import net.welroza.ACB.StackActions.StackObjects;

public class AppClass extends Application {
    public static final boolean LOG_TRANSACTION = false;
    public InUpDataBase myDbHelper;
    public SQLiteDatabase database;
    public StackObjects stackClass;


    public String s_SCOD="",s_NAME="",s_PHOTO="", s_CATALOG="";
    public boolean goScan = false;
    public boolean goSearch = false;
    public int ID_PRODUCT=0;
    public String SCOD="";
    public int GroupAlcohol=0;

    public int TYPE_QUERY = 0;
    public String QUERY ="";

    @Override
    public void onCreate() {
        super.onCreate();
        LOG_D("Create Application class");
        stackClass = new StackObjects();
    }

    /**
     * Creates the helper on DB_NAME and stores the database it opens. Calling it again replaces
     * both references.
     */
    public void ConnectDB(){
            myDbHelper = new InUpDataBase(this.getApplicationContext(), InUpDataBase.DB_NAME);
            database = myDbHelper.openDataBase();
            LOG_D("DBase is open");
    }

    /**
     * Connects first when either field is still null.
     */
    public InUpDataBase getMyDbHelper(){
        if (database == null || myDbHelper == null){
            ConnectDB();
        }
        return myDbHelper;
    }

    public void CloseDB(){
        if (database != null){
            database.close();
        }
        LOG_D("DBase is close");
    }


    public void LOG_D(String Text){
    }

}
