/*
 * Base activity for pages that host a BridgeWebView with native plugins. After the content view is
 * set, the subclass supplies the web view and its plugins. Each plugin is registered by name and
 * given the saved state, and then the parent's hook runs. Activity results, permission results,
 * state saving and destruction are relayed to every plugin in array order.
 */
package com.zennevio.atmos_jsbridge_enhanced;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.zennevio.atmos.base.AtmosActivity;

/**
 * JSBridge 页面基类：取得 findWebView()，把 createPlugins() 的每个插件以 getPluginName() 注册为 BridgeHandler，
 * 并把生命周期、页面结果、权限结果转给每个插件
 */
public abstract class AtmosJsBridgeActivity extends AtmosActivity {

    private BridgeWebView webView;
    /**
     * Starts empty, so the relay methods do nothing if they run before afterSetContentView fills
     * it.
     */
    private BasePlugin[] plugins = new BasePlugin[0];

    public abstract BridgeWebView findWebView();

    public abstract BasePlugin[] createPlugins();

    @Override
    protected void afterSetContentView(Bundle savedInstanceState) {
        webView = findWebView();
        plugins = createPlugins();
        for (BasePlugin plugin : plugins) {
            // A later plugin with the same name replaces an earlier one in the web view's map, but
            // both still receive the lifecycle calls.
            webView.registerHandler(plugin.getPluginName(), plugin);
            plugin.onCreate(savedInstanceState);
        }
        // Runs after registration, so every handler is in place before the parent's own set-up.
        super.afterSetContentView(savedInstanceState);
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * 调用页面 registerHandler 注册的 handlerName，可在任意线程调用
     */
    public void callJs(String handlerName, String data, CallBackFunction callBack) {
        webView.callHandler(handlerName, data, callBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (BasePlugin plugin : plugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (BasePlugin plugin : plugins) {
            // Plugins receive only the request code and the results; each one ignores codes it did
            // not request itself.
            plugin.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (BasePlugin plugin : plugins) {
            plugin.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        // Plugins are torn down before the parent's own onDestroy runs.
        for (BasePlugin plugin : plugins) {
            plugin.onDestroy();
        }
        super.onDestroy();
    }
}
