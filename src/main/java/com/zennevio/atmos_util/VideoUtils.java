/*
 * Reads a video's duration or one frame through a single MediaMetadataRetriever that sits in a
 * static field and is shared by both methods. Each call sets a new data source before reading, so
 * each result comes from the path given in that call.
 */
package com.zennevio.atmos_util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

public class VideoUtils {
    private static MediaMetadataRetriever media = new MediaMetadataRetriever();

    public static int getVideoDuration(Context context, String path){
        media.setDataSource(context, Uri.parse(path));
        // extractMetadata returns null when no duration is present, which gives 0.
        String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The value is a duration in milliseconds; a string that is not a plain integer makes
        // Integer.parseInt throw NumberFormatException.
        return duration == null ? 0 : Integer.parseInt(duration);
    }

    public static Bitmap getVideoPhoto(Context context, String path){
        media.setDataSource(context, Uri.parse(path));
        // With no time argument, the retriever picks which frame to return.
        return media.getFrameAtTime();
    }
}
