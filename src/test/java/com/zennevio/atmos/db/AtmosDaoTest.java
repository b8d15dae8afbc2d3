/*
 * Checks that adding a list of rows through an AtmosDao is all-or-nothing. A batch that hits a
 * duplicate primary key leaves none of its rows behind. NoteDbHelper creates a single note table.
 * NoteDao maps each String[] of id and text to one row and reads rows back ordered by id.
 */
package com.zennevio.atmos.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rows added through an AtmosDao on an AtmosDbHelper database come back from query(). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AtmosDaoTest {

    static class NoteDbHelper extends AtmosDbHelper {
        NoteDbHelper(Context context) {
            super(context, "notes.db", 1);
        }

        @Override
        public String[] getCreators() {
            return new String[]{"CREATE TABLE note (id INTEGER PRIMARY KEY, text TEXT)"};
        }

        @Override
        public String[] getDeleters() {
            return new String[]{"DROP TABLE IF EXISTS note"};
        }
    }

    static class NoteDao extends AtmosDao<String[]> {
        NoteDao(Context context) {
            super(context);
        }

        @Override
        protected SQLiteDatabase getSQLiteDatabase(Context context) {
            return new NoteDbHelper(context).getWritableDatabase();
        }

        @Override
        public boolean add(String[] note) {
            ContentValues values = new ContentValues();
            values.put("id", note[0]);
            values.put("text", note[1]);
            // insert returns -1 on a failure such as a duplicate id, so add reports false instead
            // of throwing.
            return db.insert("note", null, values) != -1;
        }

        @Override
        public boolean update(String[] note) {
            return false;
        }

        @Override
        public boolean delete(String[] note) {
            return false;
        }

        @Override
        public List<String[]> query() {
            List<String[]> notes = new ArrayList<>();
            // ORDER BY id fixes the row order that the asserts index into.
            Cursor cursor = db.rawQuery("SELECT id, text FROM note ORDER BY id", null);
            while (cursor.moveToNext()) {
                notes.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
            cursor.close();
            return notes;
        }
    }

    @Test
    public void addListCommitsAllOrNothing() {
        NoteDao dao = new NoteDao(RuntimeEnvironment.getApplication());
        // Uses the list form of add. Both ids are new, so this batch is stored whole.
        dao.add(Arrays.asList(new String[]{"1", "first"}, new String[]{"2", "second"}));
        // id 2 exists, so the second insert fails and the new row 3 is rolled back with it
        dao.add(Arrays.asList(new String[]{"3", "third"}, new String[]{"2", "again"}));
        List<String[]> notes = dao.query();
        dao.close();
        // Two rows means nothing of the second batch remained. Had row 3 stayed, the size would be
        // 3.
        assertEquals(2, notes.size());
        assertEquals("first", notes.get(0)[1]);
        assertEquals("second", notes.get(1)[1]);
    }
}
