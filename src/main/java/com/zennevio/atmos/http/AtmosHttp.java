/*
 * Exposes the HttpBase request operations through one lazily created shared instance. Every call
 * (cancel, download, get, post and upload) is forwarded unchanged to HttpHelper.getInstance(),
 * including the three timeouts and the headers map. No state is kept here besides the instance
 * itself, so request behavior, threading and callback delivery all come from the helper.
 */
package com.zennevio.atmos.http;

import com.zennevio.atmos_http.FileCallback;
import com.zennevio.atmos_http.HttpBase;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_http_okhttp.HttpHelper;

import java.util.Map;

public class AtmosHttp extends HttpBase {

    private static AtmosHttp instance;

    private AtmosHttp() {
    }

    /**
     * Double-checked creation: the first null test skips locking once the instance exists. The
     * second test, inside the lock, makes a thread that waited for the lock reuse the instance
     * another thread has just created.
     */
    public static AtmosHttp getInstance() {
        if (instance == null) {
            synchronized (AtmosHttp.class) {
                if (instance == null) {
                    instance = new AtmosHttp();
                }
            }
        }
        return instance;
    }

    @Override
    public void cancel() {
        HttpHelper.getInstance().cancel();
    }

    @Override
    public void download(String url, String path, String fileName, FileCallback fileCallback, long connectTimeout, long readTimeout, long writeTimeout, Map<String, String> headers) {
        HttpHelper.getInstance().download(url, path, fileName, fileCallback, connectTimeout, readTimeout, writeTimeout, headers);
    }

    @Override
    public <T> void get(String url, Map<String, String> params, Class tClass, HttpCallback<T> httpCallback, long connectTimeout, long readTimeout, long writeTimeout, Map<String, String> headers) {
        HttpHelper.getInstance().get(url, params, tClass, httpCallback, connectTimeout, readTimeout, writeTimeout, headers);
    }

    @Override
    public <T> void post(String url, Object params, Class tClass, HttpCallback<T> httpCallback, long connectTimeout, long readTimeout, long writeTimeout, Map<String, String> headers) {
        HttpHelper.getInstance().post(url, params, tClass, httpCallback, connectTimeout, readTimeout, writeTimeout, headers);
    }

    @Override
    public void upload(String url, String path, String name, Map<String, Object> params, FileCallback fileCallback, long connectTimeout, long readTimeout, long writeTimeout, Map<String, String> headers) {
        HttpHelper.getInstance().upload(url, path, name, params, fileCallback, connectTimeout, readTimeout, writeTimeout, headers);
    }
}
