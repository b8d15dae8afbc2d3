package com.zennevio.shnorthvideo.record.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zennevio.shnorthvideo.record.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists local media from MediaStore on a worker thread.
 */
public class MediaUtils {

    public static final int TYPE_VIDEO = 1;

    public interface LocalMediaCallback {
        void onLocalMediaFileUpdate(List<MediaFile> mediaFiles);
    }

    /**
     * Reports the videos on external storage, newest first, through the callback on a worker
     * thread. Only the video type (1) is asked for by the app.
     */
    public static void getLocalMedia(final Context context, final int type, final LocalMediaCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MediaFile> mediaFiles = new ArrayList<>();
                if (type == TYPE_VIDEO) {
                    Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Video.Media.DATA}, null, null,
                            MediaStore.Video.Media.DATE_ADDED + " DESC");
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            mediaFiles.add(new MediaFile(cursor.getString(0)));
                        }
                        cursor.close();
                    }
                }
                callback.onLocalMediaFileUpdate(mediaFiles);
            }
        }).start();
    }
}
