package com.zennevio.atmos.http;

import com.zennevio.atmos_http.FileCallback;
import com.zennevio.atmos_http.HttpBase;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_http_okhttp.HttpHelper;

import java.util.Map;

/**
 * Forwards every HttpBase call unchanged to the HttpHelper singleton, so callers depend only on
 * HttpBase.
 */
public class AtmosHttp extends HttpBase {

    private static AtmosHttp instance;

    /**
     * Private so the only instance comes from getInstance.
     */
    private AtmosHttp() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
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
    public void download(String url, String localPath, String tag, FileCallback fileCallback, long connectTimeout, long readTimeout, long writeTimeout, Map<String, String> headers) {
        HttpHelper.getInstance().download(url, localPath, tag, fileCallback, connectTimeout, readTimeout, writeTimeout, headers);
    }

    /**
     * Arguments are passed by position. headers and requestHeaders are both Map<String, String>,
     * so swapping them would still compile.
     */
    @Override
    public <T> void get(String url, Map<String, String> headers, Class tClass, HttpCallback<T> httpCallback, long connectTimeout, long readTimeout, long writeTimeout, Map<String, String> requestHeaders) {
        HttpHelper.getInstance().get(url, headers, tClass, httpCallback, connectTimeout, readTimeout, writeTimeout, requestHeaders);
    }

    @Override
    public <T> void post(String url, Object params, Class tClass, HttpCallback<T> httpCallback, long connectTimeout, long readTimeout, long writeTimeout, Map<String, String> headers) {
        HttpHelper.getInstance().post(url, params, tClass, httpCallback, connectTimeout, readTimeout, writeTimeout, headers);
    }

    @Override
    public void upload(String url, String fileName, String tag, Map<String, Object> params, FileCallback fileCallback, long connectTimeout, long readTimeout, long writeTimeout, Map<String, String> headers) {
        HttpHelper.getInstance().upload(url, fileName, tag, params, fileCallback, connectTimeout, readTimeout, writeTimeout, headers);
    }
}
