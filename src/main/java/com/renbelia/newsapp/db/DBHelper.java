/*
 * Opens the renbelia.db SQLite file at schema version 1 and, on first creation, adds a remain
 * table and a sharedata table.
 */
package com.renbelia.newsapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "renbelia.db";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except the auto-increment _id is VARCHAR, so SQLite stores ids and times as
        // text and compares them as text.
        final String PAGE_REMAIN = "Create table if not exists remain("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "content_id VARCHAR," + "user_id VARCHAR," + "remaintime VARCHAR)";
        final String SHARE_DATA="Create table if not exists sharedata("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"user_id VARCHAR,"
                +"content_id VARCHAR)";
        // IF NOT EXISTS keeps both statements harmless if a table is already there.
        db.execSQL(PAGE_REMAIN);
        db.execSQL(SHARE_DATA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
