/*
 * Base for the app's fragments, holding the objects they share. getAppActClass fills the
 * application object, database, message helper and dialog from the host Activity_Main, setting
 * each only while it is still null. getDataBase opens the app's connection only when none exists
 * yet and then mirrors it. There are also two helpers: one saves a view's image to the cache
 * directory, and one turns a string into a 32-character MD5 hex string.
 */
package com.evleRex.MyVodka.Fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import com.evleRex.MyVodka.Activity_Main;
import com.evleRex.MyVodka.AppClass;
import com.evleRex.MyVodka.Cipher.SVB;
import com.evleRex.MyVodka.Cipher.xEcr;
import com.evleRex.MyVodka.Database.InUpDataBase;
import com.evleRex.MyVodka.Messages;
import com.evleRex.MyVodka.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CstmFragment extends net.welroza.ACB.CstmFragment{
    protected Cursor cursor;
    protected AppClass appClass;
    protected SQLiteDatabase database;
    protected InUpDataBase myDbHelper;
    /**
     * This holds the current SQL text that subclasses build and pass to their loading tasks.
     */
    protected String query;
    protected Messages MesC;
    protected Dialog msg;
    protected xEcr xor = new xEcr();
    protected SVB svb = new SVB();

    @Override
    protected void getAppActClass() {
        super.getAppActClass();

        // The null checks keep repeated calls from replacing objects already set.
        if(appClass == null){appClass = getApplictaion();}
        if(database == null){database = getDataBase();}
        if(MesC == null){MesC = getMActivity().MesC;}
        if(msg == null){msg = getMActivity().msg;}
    }

    protected AppClass getApplictaion(){
        if (appClass == null) {
            appClass = getMActivity().getApp();
        }
        return appClass;
    }

    @Override
    protected Activity_Main getMActivity() {
        return (Activity_Main) super.getMActivity();
    }

    protected SQLiteDatabase getDataBase() {

        // ConnectDB is called only when neither the fragment nor the app holds a database. The
        // app's handle is then copied either way, so the fragment always uses the app's
        // connection.
        if (database == null && getApplictaion().database == null) {
            getApplictaion().ConnectDB();
        }
        database = getApplictaion().database;

        return database;
    }

    protected void getScreen(View v){

        try {
            // The banner's children are removed so they do not appear in the captured image. Any
            // exception is swallowed, for example when the layout has no banner view.
            LinearLayout banner = (LinearLayout)v.findViewById(R.id.banner);
            banner.removeAllViews();
        } catch (Exception e) {

        }


        // The drawing cache has to be enabled and built before getDrawingCache returns the bitmap.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bm = v.getDrawingCache();

        // The same cache file name is used on every call, so each capture overwrites the last one.
        File file = new File (getActivity().getCacheDir(), "screen.jpg");

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 0 , bos);
        byte[] bitmapdata = bos.toByteArray();
        FileOutputStream fos;

        try {
            fos = new FileOutputStream(file);
            fos.write(bitmapdata);
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public String getMD5EncryptedString(String encTarget){
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }
        // getBytes uses the platform default charset, so non-ASCII input hashes according to that
        // encoding.
        mdEnc.update(encTarget.getBytes());
        // Signum 1 reads the digest as a positive number. toString(16) drops leading zeros, so the
        // loop pads back to 32 characters; a digest starting with byte 0x0a gives 31 hex digits
        // and gets one '0'.
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }
}
