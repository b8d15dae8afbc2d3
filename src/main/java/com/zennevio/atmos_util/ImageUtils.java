/*
 * Converts images between Bitmap, Drawable, encoded bytes, Base64 text and files, and shrinks
 * them. Compression re-encodes at falling quality until the encoded size fits a kilobyte limit,
 * then returns either the bytes or a bitmap decoded from them. Scaling goes through a Matrix. File
 * decoding reads the image bounds first to pick a power-of-two sample size. The byte and drawable
 * helpers chain through each other, so null input comes out as null at the end of the chain.
 */
package com.zennevio.atmos_util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageUtils {
    //bitmap转byte[]
    public static byte[] bitmapToBytes(Bitmap bmp) {
        // PNG is lossless and ignores the quality argument, so every pixel is kept whatever number
        // is passed.
        if (bmp == null) return null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    //bitmap转drawable
    public static Drawable bitmapToDrawable(Bitmap bmp) {
        if (bmp == null) return null;
        return new BitmapDrawable(bmp);
    }

    //byte[]转bitmap
    public static Bitmap bytesToBitmap(byte[] bytes) {
        // An empty array is turned away before decoding; bytes that form no supported image also
        // make decodeByteArray return null.
        if (bytes == null || bytes.length == 0) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    //byte[]转drawable
    public static Drawable bytesToDrawable(byte[] b) {
        // Null, empty or undecodable bytes give a null bitmap, which bitmapToDrawable passes on as
        // null.
        return bitmapToDrawable(bytesToBitmap(b));
    }

    //计算压缩倍数
    private static int calculateInSampleSize(BitmapFactory.Options newOpts, int reqWidth, int reqHeight) {
        int height = newOpts.outHeight;
        int width = newOpts.outWidth;
        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / sampleSize) > reqHeight && (halfWidth / sampleSize) > reqWidth) {
                sampleSize *= 2;                 //2的倍数
            }
        }
        return sampleSize;
    }

    //bitmap压缩
    public static ByteArrayOutputStream compressBitmapToBaos(Bitmap bmp, Bitmap.CompressFormat format, int quality, int maxKB, int qualityStep) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(format, quality, baos);
        if (maxKB <= 0) return baos;
        // Integer division truncates, so with maxKB 100 an output of up to 103,423 bytes still
        // passes.
        // Stops at quality 0, the lowest that compress takes, even if the output is still larger.
        while (baos.size() / 1024 > maxKB && quality > 0) {                    //循环当压缩后bmp的大小大于规定maxKB开销,一直压缩循环
            // Clearing the stream first means it holds only the latest encoding instead of
            // appending to the previous one.
            baos.reset();
            quality = Math.max(quality - qualityStep, 0);
            bmp.compress(format, quality, baos);
        }
        return baos;
    }

    //bitmap压缩
    public static Bitmap compressBitmap(Bitmap bmp, Bitmap.CompressFormat format, int quality, int maxKB, int qualityStep) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(format, quality, baos);
        if (maxKB <= 0) return bmp;
        while (baos.size() / 1024 > maxKB && quality > 0) {
            baos.reset();
            quality = Math.max(quality - qualityStep, 0);
            bmp.compress(format, quality, baos);
        }
        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
    }

    //bitmap压缩
    public static Bitmap compressBitmap(Bitmap bmp, Bitmap.CompressFormat format, int quality, int maxKB) {
        return compressBitmap(bmp, format, quality, maxKB, 10);
    }

    //bitmap压缩
    public static ByteArrayOutputStream compressBitmapToBaos(Bitmap bmp, Bitmap.CompressFormat format, int quality, int maxKB) {
        return compressBitmapToBaos(bmp, format, quality, maxKB, 10);
    }

    //bitmap缩放
    public static Bitmap scaleImage(Bitmap org, float scaleWidth, float scaleHeight, boolean isEqual) {
        if (org == null) return null;
        Matrix matrix = new Matrix();
        if (isEqual)
            matrix.postScale(scaleWidth < scaleHeight ? scaleWidth : scaleHeight, scaleWidth < scaleHeight ? scaleWidth : scaleHeight);
        else
            matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(org, 0, 0, org.getWidth(), org.getHeight(), matrix, true);
    }

    //bitmap缩放
    public static Bitmap scaleImageTo(Bitmap org, int newWidth, int newHeight, boolean isEqual) {
        // Each factor is the target size over the current size. Example: 400x200 to 200x200 gives
        // 0.5 and 1.0; with isEqual both become 0.5, which yields 200x100. The float cast stops
        // the division from truncating to 0.
        return scaleImage(org, newWidth / (float) org.getWidth(), newHeight / (float) org.getHeight(), isEqual);
    }

    //根据地址获取bitmap
    public static Bitmap decodeSampledBitmap(String path, int targetWidth, int targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    //drawable转bitmap
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Only a BitmapDrawable works here; any other Drawable subclass fails the cast with
        // ClassCastException.
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }

    //drawable转byte[]
    public static byte[] drawableToBytes(Drawable drawable) {
        return bitmapToBytes(drawableToBitmap(drawable));
    }


    //bitmap压缩后的字节流存为Base64格式
    public static String saveBaosToBase64(ByteArrayOutputStream baos) {
        try {
            // NO_WRAP leaves out line breaks, so the result is one unbroken line of ASCII
            // characters.
            byte[] encode = Base64.encode(baos.toByteArray(), Base64.NO_WRAP);
            return new String(encode);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //bitmap压缩后的字节流存为本地文件
    public static boolean saveBaosToFile(ByteArrayOutputStream baos, File file) {
        OutputStream os;
        try {
            // Without an append flag, FileOutputStream replaces any existing content; true is
            // returned only after write, flush and close all finish without an exception.
            os = new FileOutputStream(file);
            os.write(baos.toByteArray());
            os.flush();
            os.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
