/*
 * Wraps one SQLiteDatabase, opened in the constructor and shared by every method. The methods
 * build SQL by plainly joining the caller's column, table, SET and WHERE fragments. CHECKED and
 * give_at_DB run queries and always close their cursor. INSERT, UPDATE and DELETE go through
 * execSQL and let SQLite exceptions reach the caller. openDataBase hands out that same connection
 * for raw access.
 */
package com.evleRex.MyVodka.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's local database. The constructor creates it from the schema in assets/ALC.sql when it
 * is missing and runs that schema again when it is there, so new tables and seed rows reach an
 * existing database while its data stays. The other methods run the caller's SQL as written.
 */
public class InUpDataBase {
    /**
     * The constructor accepts any name, so a caller can open another file with the same schema.
     */
    public static final String DB_NAME = "ALC.db";
    private static final String SCHEMA = "ALC.sql";

    /**
     * Opened once per instance and never closed in this class; every method of the instance uses
     * it.
     */
    private final SQLiteDatabase database;

    public InUpDataBase(Context context, String name) {
        database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        // The schema only holds CREATE TABLE IF NOT EXISTS and inserts that skip present rows.
        for (String statement : readSchema(context).split(";\\s*\n")) {
            // Skips blank pieces, such as whatever follows the last ';'.
            if (statement.trim().length() > 0) database.execSQL(statement);
        }
    }

    private static String readSchema(Context context) {
        // try-with-resources closes the asset stream even when reading fails.
        try (InputStream in = context.getAssets().open(SCHEMA)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing schema makes construction fail with an unchecked exception rather than
            // going on without tables.
            throw new IllegalStateException("schema " + SCHEMA + " is missing from assets", e);
        }
    }

    /**
     * Returns the shared connection itself, so closing it would break every later call on this
     * instance.
     */
    public SQLiteDatabase openDataBase() {
        return database;
    }

    // есть ли строка, которую находит запрос
    public boolean CHECKED(String columns, String table, String where) {
        // where is appended after a space and must carry its own WHERE keyword; an empty string
        // queries the whole table.
        Cursor cursor = database.rawQuery("SELECT " + columns + " FROM " + table + " " + where, null);
        try {
            // True when the query yields at least one row; the finally block closes the cursor on
            // every path.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    // values: "(`col`,...) VALUES (...)"; a constraint failure throws
    public void INSERT(String table, String values) {
        database.execSQL("INSERT INTO " + table + " " + values);
    }

    public void UPDATE(String table, String set, String where) {
        // Fragments are used as written. For example, set "`name` = 'X'" with where "WHERE 1=1"
        // updates every row, and so does an empty where.
        database.execSQL("UPDATE " + table + " SET " + set + " " + where);
    }

    public void DELETE(String table, String where) {
        // An empty where deletes every row of the table.
        database.execSQL("DELETE FROM " + table + " " + where);
    }

    /** The first row's value as text; "" when there is no row or the value is NULL. */
    public String give_at_DB(String column, String table, String where) {
        // Delegates with type 0, which reads the value as text.
        return give_at_DB(column, table, where, 0);
    }

    /** type 0 reads the value as text, 1 as a whole number. */
    public String give_at_DB(String column, String table, String where, int type) {
        Cursor cursor = database.rawQuery("SELECT " + column + " FROM " + table + " " + where, null);
        try {
            // A missing row and a NULL first column both give "", so callers cannot tell them
            // apart.
            if (!cursor.moveToFirst() || cursor.isNull(0)) return "";
            // Any type other than 1 reads text. With type 1 a stored 2 comes back as "2", and a
            // stored real 4.5 would come back as "4", because getLong truncates.
            return type == 1 ? String.valueOf(cursor.getLong(0)) : cursor.getString(0);
        } finally {
            cursor.close();
        }
    }
}
