/*
 * Configures the app's SQLite helper with a default database name and version, plus the create and
 * drop statements for its single play-record table.
 */
package com.zennevio.shnorthvideo.db;

import android.content.Context;

import com.zennevio.atmos.db.AtmosDbHelper;

/**
 * 数据库初始化使用
 * <p/>
 * 注意修改版本和数据库名
 */

public class DbHelper extends AtmosDbHelper {
    private static final String DB_NAME = "eshow.db";//数据库名
    private static final int DB_VERSION = 1;//数据库版本

    public DbHelper( Context context, String name, int version) {
        super(context, name, version);
    }

    /**
     * 使用默认的数据库版本和数据库名初始化数据库
     */
    public DbHelper(Context context) {
        this(context, DB_NAME, DB_VERSION);
    }

    @Override
    public String[] getCreators() {
        // Each array holds one statement. A new table needs its creator and its deleter added to
        // both arrays.
        return new String[]{
                PlayRecordDao.TABLE_CREATOR,
        };
    }

    @Override
    public String[] getDeleters() {
        return new String[]{
                PlayRecordDao.TABLE_DELETER,
        };
    }

}
