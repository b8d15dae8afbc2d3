/*
 * Keeps two maps: handlers registered by name for page calls, and native callbacks waiting for
 * page replies, keyed by generated ids. Page calls enter on the JavaBridge thread and are posted
 * to the main thread. Native calls build a JavaScript string from JSON-quoted arguments and run it
 * on the main thread. A wrapping WebViewClient tracks load and main-frame error state, injects the
 * bridge script after each load, and forwards each event to a client the app can set.
 */
package com.zennevio.atmos_jsbridge_enhanced;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 承载 JS 与原生互调的 WebView。
 * 页面：window.WebViewJavascriptBridge.callHandler(name, data, cb) → 原生 AtmosBridgeNative.send(name, data, id)
 * → 注册的 BridgeHandler；回调经 evaluateJavascript("WebViewJavascriptBridge._reply(id, data)") 回到页面。
 * 原生：callHandler(name, data, cb) → _event(name, data, id) → 页面 registerHandler 的函数，其应答经 AtmosBridgeNative.reply。
 * 桥接脚本在每次页面加载完成时注入，并派发 document 事件 WebViewJavascriptBridgeReady。
 */
public class BridgeWebView extends WebView {

    /**
     * The JsInterface is exposed to the page under this name, and the bridge script reads it by
     * the same name.
     */
    public static final String NATIVE_NAME = "AtmosBridgeNative";

    /**
     * The opening guard stops a second injection on the same page from resetting pending callbacks
     * and handlers. Page callback ids are 'cb_' plus a counter, kept apart from the native
     * 'native_' ids. A call without a callback sends a null id, so no reply comes back.
     */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var n=window." + NATIVE_NAME + ",cbs={},hs={},id=0;"
            + "function s(d){return d==null?null:(typeof d=='string'?d:JSON.stringify(d));}"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var i=null;if(cb){i='cb_'+(++id);cbs[i]=cb;}n.send(name,s(data),i);},"
            + "registerHandler:function(name,fn){hs[name]=fn;},"
            + "_reply:function(i,d){var cb=cbs[i];delete cbs[i];if(cb)cb(d);},"
            + "_event:function(name,d,i){var h=hs[name];if(h)h(d,function(r){if(i)n.reply(i,s(r));});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * An entry leaves only when the page replies through reply; if a page handler never answers,
     * its callback stays here.
     */
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The default client does nothing, so the forwards have a target before setMyWebViewClient is
     * called.
     */
    private WebViewClient myWebViewClient = new WebViewClient();
    private boolean finish;
    private boolean error;
    /**
     * Ids run native_1, native_2 and so on for the life of the view.
     */
    private int uniqueId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), NATIVE_NAME);
        // App code passes its own client to setMyWebViewClient. This wrapper forwards only the
        // events overridden here; every other WebViewClient callback keeps the default behaviour.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Both flags are reset at each load start, so they describe only the current page.
                finish = false;
                error = false;
                myWebViewClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                finish = true;
                // The script runs after the page's own load, so page code has to wait for the
                // WebViewJavascriptBridgeReady event before it uses the bridge.
                evaluateJavascript(BRIDGE_JS, null);
                myWebViewClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError e) {
                // Failures of sub-resources, such as images, do not mark the page as failed.
                if (request.isForMainFrame()) {
                    error = true;
                }
                myWebViewClient.onReceivedError(view, request, e);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return myWebViewClient.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return myWebViewClient.shouldInterceptRequest(view, request);
            }
        });
    }

    public void setMyWebViewClient(WebViewClient client) {
        myWebViewClient = client;
    }

    public void setMyWebChromeClient(WebChromeClient client) {
        setWebChromeClient(client);
    }

    public boolean isFinish() {
        return finish;
    }

    public boolean isError() {
        return error;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * 调用页面 registerHandler 注册的函数，cb 收到页面的应答；可在任意线程调用
     */
    public void callHandler(String handlerName, String data, CallBackFunction cb) {
        String id = null;
        if (cb != null) {
            id = "native_" + (++uniqueId);
            responseCallbacks.put(id, cb);
        }
        // The arguments are JSON-quoted so that quotes or newlines in data cannot break the
        // script; for example, data a"b becomes "a\"b".
        runJs("WebViewJavascriptBridge._event(" + JSONObject.quote(handlerName) + "," + quote(data) + "," + quote(id) + ")");
    }

    private static String quote(String s) {
        // A null id reaches the page as the literal null, and the page then sends no reply.
        return s == null ? "null" : JSONObject.quote(s);
    }

    private void runJs(final String js) {
        // WebView calls must be made on the UI thread, so calls from other threads are posted
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(js, null);
                }
            });
        }
    }

    /**
     * 页面经 window.AtmosBridgeNative 调用的入口（JavaBridge 线程，转到主线程处理）
     */
    public class JsInterface {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            // JavaScript interface methods run on a background thread, so the handler lookup and
            // the handler call are moved to the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    if (handler == null) {
                        // Calls to unknown names are ignored, and the page callback is never
                        // answered.
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String reply) {
                            // A page call made without a callback carries a null id, so replies to
                            // it are not sent.
                            if (callbackId != null) {
                                runJs("WebViewJavascriptBridge._reply(" + quote(callbackId) + "," + quote(reply) + ")");
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void reply(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // remove makes each native callback fire at most once, even if the page
                    // replies twice.
                    CallBackFunction cb = responseCallbacks.remove(callbackId);
                    if (cb != null) {
                        cb.onCallBack(data);
                    }
                }
            });
        }
    }
}
