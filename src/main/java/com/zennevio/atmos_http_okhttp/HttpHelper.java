/*
 * OkHttp implementation of HttpBase, used as a lazily created singleton. get and post build a
 * request and add the non-blank headers; handleRequest enqueues it, parses a JSON object body with
 * Gson into clazz, and posts onSuccess or onFailed to the main thread. upload sends a multipart
 * form whose file part reports write progress. download saves the body through saveFile, using a
 * file name from the caller, the Content-Disposition header, the URL or the current time. Each
 * call builds a client from the shared mOkHttpClient with its own timeouts and stores its Call in
 * mCall, which cancel acts on.
 */
package com.zennevio.atmos_http_okhttp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.zennevio.atmos_http.FileCallback;
import com.zennevio.atmos_http.HttpBase;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.LogUtils;
import com.zennevio.atmos_util.StringUtils;
import com.zennevio.atmos_util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class HttpHelper extends HttpBase {

    private static HttpHelper instance;
    /**
     * Records only the first cookie of a response into the static HttpBase fields. It sends no
     * cookies with requests, so callers that need the cookie must add it themselves, for example
     * as a header.
     */
    private CookieJar cookieJar = new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            if (cookies.size() > 0) {
                COOKIE_NAME = cookies.get(0).name();
                COOKIE_VALUE = cookies.get(0).value();
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            return new ArrayList<>();
        }
    };
    /**
     * Base client; each call derives a new client from it with newBuilder and changes only the
     * timeouts.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder().cookieJar(cookieJar).build();
    /**
     * Overwritten by every get, post, upload and download, so cancel only reaches the most recent
     * call.
     */
    private Call mCall;

    private HttpHelper() {
    }

    public static HttpHelper getInstance() {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Streams the file to the request in 2048-byte reads and calls onProgress directly on the
     * OkHttp writer thread, not through mHandler. For example, for a 4096-byte file the first read
     * reports 50 and the second reports 100.
     */
    private RequestBody createPartBody(final File file, final FileCallback fileCallback) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return null;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (Source source = Okio.source(file)) {
                    Buffer buf = new Buffer();
                    long remaining = contentLength();
                    long current = 0;
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        current += readCount;
                        fileCallback.onProgress((int) (current * 1.0f / remaining * 100));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Fails the call, so the caller gets onError instead of a truncated part.
                    throw e;
                }

            }
        };
    }


    /**
     * Response handling ignores the HTTP status, which is only logged: any body that starts with
     * "{" and parses into clazz counts as success, even on an error code. Network failures, bodies
     * that don't start with "{" (such as an empty body, a JSON array or an HTML page) and parse
     * errors all lead to onFailed on the main thread.
     */
    private <T> void handleRequest(final Gson gson, Request request, final Class clazz, final HttpCallback<T> callback, long connectTimeOut, long readTimeOut, long writeTimeOut) {
        OkHttpClient okHttpClient = mOkHttpClient.newBuilder().
                connectTimeout(connectTimeOut, TimeUnit.SECONDS).
                readTimeout(readTimeOut, TimeUnit.SECONDS).
                writeTimeout(writeTimeOut, TimeUnit.SECONDS).
                build();
        mCall = okHttpClient.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                LogUtils.d(TAG, "responseCode:" + response.code());
                LogUtils.d(TAG, "response:" + str);
                if (str == null || "".equals(str) || !str.startsWith("{")) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed();
                        }
                    });
                    return;
                }
                // Unchecked cast, so T must match clazz. A body that doesn't fit clazz reports
                // onFailed.
                final T result;
                try {
                    result = (T) gson.fromJson(str, clazz);
                } catch (JsonParseException e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed();
                        }
                    });
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    private String getUrlFileName(String url) {
        String[] strs = url.split("/");
        if (strs.length > 1) {
            return strs[strs.length - 1];
        }
        return "";
    }

    /**
     * Takes everything after the last "filename=" in the header and strips one pair of matching
     * single or double quotes. For example, attachment; filename="r.pdf" gives r.pdf. Parameters
     * that follow the file name stay in the result.
     */
    private String getContentDispositionFileName(Response response) {
        String file = response.header("Content-Disposition");
        if (!StringUtils.isBlank(file)) {
            String[] strs = file.split("filename=");
            if (strs.length > 1) {
                file = strs[strs.length - 1];
                if ((file.startsWith("\"") && file.endsWith("\""))
                        || (file.startsWith("'") && file.endsWith("'"))) {
                    file = file.substring(1, file.length() - 1);
                }
                return file;
            }
        }
        return "";
    }

    /**
     * Keeps only the part after the last '/' or '\' and turns "." and ".." into "". For example,
     * "../../x.txt" gives "x.txt", so saveFile always creates the file directly inside the chosen
     * directory.
     */
    private String baseFileName(String name) {
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(index + 1);
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }

    /**
     * Tries the Content-Disposition name first, then the URL's last segment, and finally falls
     * back to a timestamp such as 2024-01-31-12-00-00 so the name is never blank.
     */
    private String autoFileName(Response response, String url) {
        String name = baseFileName(getContentDispositionFileName(response));
        if (StringUtils.isBlank(name)) {
            name = baseFileName(getUrlFileName(url));
        }
        if (StringUtils.isBlank(name)) {
            name = TimeUtils.getCurrent(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()));
        }
        return name;
    }

    /**
     * Values that are not File objects are sent as text parts using toString(); File values become
     * streaming parts that report progress through fileCallback.
     */
    private RequestBody createRequestBody(Map<String, Object> params, FileCallback fileCallback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (String key : params.keySet()) {
            Object param = params.get(key);
            if (!(param instanceof File)) {
                builder.addFormDataPart(key, param.toString());
            } else {
                File file = (File) param;
                builder.addFormDataPart(key, file.getName(), createPartBody(file, fileCallback));
            }
        }
        return builder.build();
    }

    @Override
    public <T> void get(String url, Map<String, String> params, final Class clazz, final HttpCallback<T> httpCallback, long connectTimeOut, long readTimeOut, long writeTimeOut, Map<String, String> headers) {
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                // Parameters with a blank key or value are left out of the query string entirely.
                if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
                    continue;
                }
                builder.addQueryParameter(key, value);
            }
        }
        HttpUrl urlWithParams = builder.build();
        LogUtils.d(TAG, "get url:" + url);
        LogUtils.d(TAG, "urlWithParams:" + urlWithParams.toString());
        Request.Builder requestBuilder = new Request.Builder().url(urlWithParams).get();
        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
                    continue;
                }
                requestBuilder.addHeader(key, value);
            }
        }
        Request request = requestBuilder.build();
        handleRequest(gson, request, clazz, httpCallback, connectTimeOut, readTimeOut, writeTimeOut);
    }

    @Override
    public <T> void post(String url, Object params, final Class clazz, final HttpCallback<T> httpCallback, long connectTimeOut, long readTimeOut, long writeTimeOut, Map<String, String> headers) {
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // The whole params object is serialized to JSON and sent as the request body, with a UTF-8
        // JSON content type.
        final String json = gson.toJson(params);
        LogUtils.d(TAG, "post url:" + url);
        LogUtils.d(TAG, "params:" + json);
        Request.Builder requestBuilder = new Request.Builder().
                url(url).
                post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
                    continue;
                }
                requestBuilder.addHeader(key, value);
            }
        }
        Request request = requestBuilder.build();
        handleRequest(gson, request, clazz, httpCallback, connectTimeOut, readTimeOut, writeTimeOut);
    }

    @Override
    public void upload(String url, String path, String name, Map<String, Object> params, final FileCallback fileCallback, long connectTimeOut, long readTimeOut, long writeTimeOut, Map<String, String> headers) {
        LogUtils.d(TAG, "upload to:" + url);
        LogUtils.d(TAG, "path:" + path);
        LogUtils.d(TAG, "name:" + name);
        File file = new File(path);
        // In this case onError runs immediately on the calling thread, not through mHandler, and
        // no request is sent.
        if (!file.exists()) {
            fileCallback.onError("file not found");
            return;
        }
        // Adds the file to the caller's params map under name, so params must be non-null and
        // mutable.
        params.put(name, file);
        RequestBody requestBody = createRequestBody(params, fileCallback);
        Request.Builder requestBuilder = new Request.Builder().
                url(url).
                post(requestBody);
        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
                    continue;
                }
                requestBuilder.addHeader(key, value);
            }
        }
        Request request = requestBuilder.build();
        OkHttpClient client = mOkHttpClient.newBuilder().
                connectTimeout(connectTimeOut, TimeUnit.SECONDS).
                readTimeout(readTimeOut, TimeUnit.SECONDS).
                writeTimeout(writeTimeOut, TimeUnit.SECONDS).
                build();
        mCall = client.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String msg = e.getMessage();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileCallback.onError(msg);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Whatever the server returns is passed to onFinish, whatever the HTTP status.
                final String result = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileCallback.onFinish(result);
                    }
                });
            }
        });
    }

    @Override
    public void cancel() {
        // Clearing mCall makes a second cancel do nothing until the next request is started.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    @Override
    public void download(String url, final String path, final String name, final FileCallback fileCallback, long connectTimeOut, long readTimeOut, long writeTimeOut, Map<String, String> headers) {
        LogUtils.d(TAG, "download from:" + url);
        LogUtils.d(TAG, "path:" + path);
        LogUtils.d(TAG, "name:" + name);
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
                    continue;
                }
                requestBuilder.addHeader(key, value);
            }
        }
        Request request = requestBuilder.build();
        OkHttpClient client = mOkHttpClient.newBuilder().
                connectTimeout(connectTimeOut, TimeUnit.SECONDS).
                readTimeout(readTimeOut, TimeUnit.SECONDS).
                writeTimeout(writeTimeOut, TimeUnit.SECONDS).
                build();
        mCall = client.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String msg = e.getMessage();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileCallback.onError(msg);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String file = name;
                if (StringUtils.isEmpty(name)) {
                    file = autoFileName(response, url);
                }
                if (fileCallback.onAutoFileNameGet(file)) {
                    fileCallback.setFileName(file);
                    final File target = saveFile(response.body().byteStream(), response.body().contentLength(), path, file, fileCallback);
                    if (target == null) {
                        return;
                    }
                    final String fileName = file;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fileCallback.onFinish(fileName);
                        }
                    });
                }
            }
        });
    }

    /**
     * Used as the log tag for every LogUtils call in this class.
     */
    public static final String TAG = "HttpHelper";

}
