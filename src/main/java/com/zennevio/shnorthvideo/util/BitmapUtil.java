/*
 * Moves bitmaps in and out of the app. It decodes Base64 text, loads a video frame into an
 * ImageView through Glide, grabs a frame with MediaMetadataRetriever, writes and reads JPEG files,
 * and removes an image through MediaStore or the file system. The methods share no state and can
 * be called in any order. Most failures are printed and become a null result or a silent no-op
 * rather than an exception.
 */
package com.zennevio.shnorthvideo.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zennevio.atmos_util.LogUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.record.util.Config;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

/**
 * 根据视频路径获取缩略图
 */

public class BitmapUtil {

    private static final String TAG="BitmapUtil";

    /**base64转bitmap**/
    public static Bitmap stringtoBitmap(String string) {
        Bitmap bitmap = null;
        try {
            // Malformed Base64, a null string or any other exception is caught, leaving the null
            // result. Bytes that are valid Base64 but not an image also give null, because
            // decodeByteArray returns null for undecodable data.
            byte[] array = Base64.decode(string,Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**视频首帧**/
    public static void loadVideoCover(Context context, ImageView imgCover, String videoPath) {
        imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // frame() takes microseconds, so 1000000 picks the frame at one second into the video. The
        // placeholder shows while loading and on error. The options apply to this load only.
        Glide.with(context)
                .load(videoPath)
                .apply(new RequestOptions()
                        .frame(1000000)
                        .centerCrop()
                        .error(R.drawable.default_home_video)
                        .placeholder(R.drawable.default_home_video))
                .into(imgCover);
    }

    /**视频首帧**/
    public static void loadVideoCoverUncached(Context context, ImageView imgCover, String videoPath) {
        imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Same frame as loadVideoCover, but memory and disk caching are both off. A changed file
        // at the same path is always decoded again, at the cost of a full decode on every call.
        // The options apply to this load only, not to the context's other loads.
        Glide.with(context)
                .load(videoPath)
                .apply(new RequestOptions()
                        .frame(1000000)
                        .centerCrop()
                        .error(R.drawable.default_home_video)
                        .placeholder(R.drawable.default_home_video)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(imgCover);
    }

    /**
     * 提取视频时间轴缩略图
     **/
    @SneakyThrows
    public static Bitmap getBitmapFromVideo(String videoPath){
        // @SneakyThrows rethrows any checked exception from this body without it being declared,
        // so callers see it unchecked.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            //根据文件路径获取缩略图
            media.setDataSource(videoPath);
            //获得第一帧图片
            return media.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            media.release();
        }
        return null;
    }

    //保存图片到指定路径
    public static void saveImage(String path, Bitmap bitmap) {
        BufferedOutputStream bos;
        try {
            // Opening the stream truncates any existing file at the path. The bitmap is written as
            // JPEG at quality 80 whatever the file's extension says.
            bos = new BufferedOutputStream(new FileOutputStream(path));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片
     * @param bm  bm 保存的图片
     * @param fileName 保存的文件名
     */
    public static void saveBitmap(Bitmap bm, String fileName) {
        FileOutputStream fos;
        try {
            File dirFile = new File(Config.COVER_TEMP_PATH);
            if (!dirFile.exists()) {
                dirFile = new File(Config.COVER_TEMP_PATH);
            }
            // mkdirs creates the folder and any missing parents, and simply returns false when the
            // folder already exists.
            dirFile.mkdirs();
            // A file with the same name in the cover folder is overwritten.
            File file = new File(Config.COVER_TEMP_PATH, fileName);
            fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            LogUtils.e("保存视频封面","封面已保存");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //获取指定路径的图片
    public static Bitmap openImage(String path) {
        BufferedInputStream bis;
        Bitmap bitmap = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(path));
            // decodeStream returns null for content that is not an image. A missing file also ends
            // in null, through the FileNotFoundException branch.
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void deleteImage(Context context,String imgPath) {
        ContentResolver resolver=context.getContentResolver();
        Uri uri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Looks up the MediaStore row whose _data column equals the given path, asking only for
        // its _ID.
        Cursor cursor = MediaStore.Images.Media.query(resolver,uri, new String[]{ MediaStore.Images.Media._ID },"_data=?", new String[]{ imgPath }, null);
        boolean result;
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(0);
            Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            int deletedRows = context.getContentResolver().delete(contentUri, null, null);
            // The delete counts as successful only when exactly one row is removed through its
            // content Uri.
            result = deletedRows == 1;
        } else {
            // When MediaStore has no row for the path, the file is deleted directly from disk
            // instead.
            result = new File(imgPath).delete();
        }
        if (result){
            LogUtils.e("删除图片成功");
        }
    }

}
