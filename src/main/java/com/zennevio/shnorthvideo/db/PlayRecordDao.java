/*
 * Stores play records in a local SQLite table, one column per PlayRecord field. Writes go through
 * execSQL with bound parameters and return false when SQLException is thrown. Reads walk a cursor,
 * build one PlayRecord per row and close the cursor before returning.
 */
package com.zennevio.shnorthvideo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zennevio.atmos.db.AtmosDao;
import com.zennevio.shnorthvideo.bean.PlayRecord;

import java.util.ArrayList;
import java.util.List;

public class PlayRecordDao extends AtmosDao<PlayRecord> {

    /**
     * The auto-incrementing _id is the row key that delete and update use. userId, videoId and
     * recordType are text; duration is an integer.
     */
    public static final String TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS play_record(_id INTEGER PRIMARY KEY AUTOINCREMENT, userId VARCHAR , videoId VARCHAR , recordType VARCHAR, duration INTEGER)";
    public static final String TABLE_DELETER = "DROP TABLE IF EXISTS play_record";
    private static final String TABLE_NAME = "play_record";

    public PlayRecordDao(Context context) {
        super(context);
    }

    @Override
    protected SQLiteDatabase getSQLiteDatabase(Context context) {
        // Each call creates a new DbHelper with the default name and version and opens a writable
        // database from it.
        return new DbHelper(context).getWritableDatabase();
    }

    @Override
    public boolean add(PlayRecord playRecord) {
        try {
            // Passing null for _id lets SQLite assign the next key. The four values must stay in
            // the table's column order, since no column names are listed.
            db.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(null,?,?,?,?)" ,new Object[]{playRecord.getUserId(),playRecord.getVideoId(),playRecord.getRecordType(),playRecord.getDuration()});
            return true;
        } catch (SQLException e) {
        }
        return false;
    }

    @Override
    public boolean delete(PlayRecord playRecord) {
        try {
            // execSQL reports no row count, so true is returned even when no row has that id.
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE _id = ?", new Object[]{playRecord.getId()});
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public boolean update(PlayRecord playRecord) {
        try {
            // Overwrites all four data columns of the row that matches the record's id. An unknown
            // id changes nothing but still returns true.
            db.execSQL("UPDATE " + TABLE_NAME + " SET userId = ?,videoId = ?,recordType = ?,duration = ? WHERE _id = ?", new Object[]{playRecord.getUserId(),playRecord.getVideoId(),playRecord.getRecordType(),playRecord.getDuration(),playRecord.getId()});
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public List<PlayRecord> query() {
        List<PlayRecord> list = new ArrayList<>();
        Cursor cursor;
        // Reads every row, with no filter or ordering.
        cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        while (cursor.moveToNext()) {
            PlayRecord playRecord = new PlayRecord();
            // Columns are looked up by name, so the mapping does not depend on their order in the
            // table.
            playRecord.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            playRecord.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            playRecord.setVideoId(cursor.getString(cursor.getColumnIndex("videoId")));
            playRecord.setRecordType(cursor.getString(cursor.getColumnIndex("recordType")));
            playRecord.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
            list.add(playRecord);
        }
        cursor.close();
        return list;
    }

    public List<PlayRecord> queryByUserId(String userId) {
        List<PlayRecord> list = new ArrayList<>();
        Cursor cursor;
        // Same mapping as query, limited to rows whose userId equals the argument, which is bound
        // as a parameter.
        cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE userId = ?", new String[]{userId});
        while (cursor.moveToNext()) {
            PlayRecord playRecord = new PlayRecord();
            playRecord.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            playRecord.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            playRecord.setVideoId(cursor.getString(cursor.getColumnIndex("videoId")));
            playRecord.setRecordType(cursor.getString(cursor.getColumnIndex("recordType")));
            playRecord.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
            list.add(playRecord);
        }
        cursor.close();
        return list;
    }

    public boolean deleteByUserId(String userId) {
        try {
            // Removes all records of the given user in one statement.
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE userId = ?", new Object[]{userId});
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

}
