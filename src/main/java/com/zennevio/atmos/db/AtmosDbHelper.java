/*
 * Builds an SQLite schema from SQL strings that subclasses supply. On first creation, each
 * statement from getCreators runs in array order. On a version upgrade, every statement from
 * getDeleters runs first and then onCreate repeats the creators, so the schema is rebuilt rather
 * than migrated.
 */
package com.zennevio.atmos.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class AtmosDbHelper extends SQLiteOpenHelper {

    public AtmosDbHelper(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String[] creators = getCreators();
        for (int i = 0; i < creators.length; i++) {
            sqLiteDatabase.execSQL(creators[i]);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        String[] deleters = getDeleters();
        for (int j = 0; j < deleters.length; j++) {
            sqLiteDatabase.execSQL(deleters[j]);
        }
        onCreate(sqLiteDatabase);
    }

    /**
     * 获取创建表的sql语句
     */
    public abstract String[] getCreators();

    /**
     * 获取删除表的sql语句
     */
    public abstract String[] getDeleters();
}
