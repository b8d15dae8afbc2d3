package com.zennevio.shnorthvideo.record.util;

import android.os.Environment;

/**
 * Where the recording and editing screens keep their files. COVER_TEMP_PATH is a folder (ending in
 * "/") because callers append a file name to it.
 */
public class Config {

    private static final String VIDEO_STORAGE_DIR = Environment.getExternalStorageDirectory() + "/eShow/";

    public static String RECORD_FILE_PATH = VIDEO_STORAGE_DIR + "record.mp4";
    public static String EDITED_FILE_PATH = VIDEO_STORAGE_DIR + "edited.mp4";
    public static String COVER_TEMP_PATH = VIDEO_STORAGE_DIR + "cover/";
}
