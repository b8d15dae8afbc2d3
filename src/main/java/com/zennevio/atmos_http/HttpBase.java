/*
 * Abstract HTTP client base. The short get, post, upload and download overloads fill in the
 * default timeouts and forward to the abstract full-parameter versions, and request is another
 * name for post. Cookie name and value live in static fields shared by every instance. saveFile
 * streams a response body to disk and posts progress and errors to the main thread through
 * mHandler.
 */
package com.zennevio.atmos_http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public abstract class HttpBase {

    /**
     * Default connect timeout for get and post; the OkHttp implementation reads all of these
     * values as seconds.
     */
    public static final long DEFAULT_TIMEOUT = 10l;
    /**
     * Used as both the read and write timeout for the short get and post overloads.
     */
    public static final long DEFAULT_REQUEST_TIMEOUT = 20l;
    public static final long DEFAULT_UPLOAD_TIMEOUT = 300l;
    public static final long DEFAULT_DOWNLOAD_TIMEOUT = 300l;
    public static final long DEFAULT_CONNECT_TIMEOUT = 10l;

    /**
     * Static and shared by every client; the OkHttp subclass overwrites both fields with the first
     * cookie of each response that sets cookies.
     */
    public static String COOKIE_NAME;
    public static String COOKIE_VALUE;
    /**
     * Bound to the main looper, so every runnable posted here runs callbacks on the main thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public <T> void get(String url, Map<String, String> params, final Class clazz, HttpCallback<T> httpCallback, Map<String, String> headers) {
        get(url, params, clazz, httpCallback, DEFAULT_TIMEOUT, DEFAULT_REQUEST_TIMEOUT, DEFAULT_REQUEST_TIMEOUT, headers);
    }

    public <T> void post(String url, Object params, final Class clazz, HttpCallback<T> httpCallback, Map<String, String> headers) {
        post(url, params, clazz, httpCallback, DEFAULT_TIMEOUT, DEFAULT_REQUEST_TIMEOUT, DEFAULT_REQUEST_TIMEOUT, headers);
    }

    /**
     * Always sends a POST; both request overloads simply delegate to post.
     */
    public <T> void request(String url, Object params, final Class clazz, HttpCallback<T> httpCallback, Map<String, String> headers) {
        post(url, params, clazz, httpCallback, headers);
    }

    public <T> void request(String url, Object params, final Class clazz, HttpCallback<T> httpCallback, long connectTimeOut, long readTimeOut, long writeTimeOut, Map<String, String> headers) {
        post(url, params, clazz, httpCallback, connectTimeOut, readTimeOut, writeTimeOut, headers);
    }

    public void upload(String url, String path, String name, Map<String, Object> params, final FileCallback fileCallback, Map<String, String> headers) {
        upload(url, path, name, params, fileCallback, DEFAULT_CONNECT_TIMEOUT, DEFAULT_UPLOAD_TIMEOUT, DEFAULT_UPLOAD_TIMEOUT, headers);
    }

    public void download(String url, String path, String fileName, final FileCallback fileCallback, Map<String, String> headers) {
        download(url, path, fileName, fileCallback, DEFAULT_CONNECT_TIMEOUT, DEFAULT_DOWNLOAD_TIMEOUT, DEFAULT_DOWNLOAD_TIMEOUT, headers);
    }

    public abstract <T> void get(String url, Map<String, String> params, final Class clazz, HttpCallback<T> httpCallback, long connectTimeOut, long readTimeOut, long writeTimeOut, Map<String, String> headers);

    public abstract <T> void post(String url, Object params, final Class clazz, HttpCallback<T> httpCallback, long connectTimeOut, long readTimeOut, long writeTimeOut, Map<String, String> headers);

    public abstract void upload(String url, String path, String name, Map<String, Object> params, final FileCallback fileCallback, long connectTimeOut, long readTimeOut, long writeTimeOut, Map<String, String> headers);

    public abstract void download(String url, final String path, final String fileName, final FileCallback fileCallback, long connectTimeOut, long readTimeOut, long writeTimeOut, Map<String, String> headers);

    public abstract void cancel();

    /**
     * 保存文件
     */
    protected File saveFile(final InputStream in, final long total, String destFileDir, String destFileName, final FileCallback fileCallback) throws IOException {
        FileOutputStream fos = null;
        File file = null;
        try {
            File dir = new File(destFileDir);
            if (!dir.exists()) {//判断文件目录是否存在
                dir.mkdirs();
            }
            file = new File(dir, destFileName);
            byte[] buf = new byte[2048];
            int len = 0;
            fos = new FileOutputStream(file);
            long sum = 0;
            while ((len = in.read(buf)) != -1) {
                // Copied into a final local because the anonymous Runnable can only capture
                // effectively final values, and sum keeps changing.
                final long finalSum = sum + len;
                fos.write(buf, 0, len);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileCallback.onProgress((int) (finalSum * 1.0f / total * 100));
                    }
                });
                sum = finalSum;
            }
            fos.flush();
            return file;
        } catch (final Exception e) {
            final String msg = e.getMessage();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    fileCallback.onError(msg);
                }
            });
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
    }


}
