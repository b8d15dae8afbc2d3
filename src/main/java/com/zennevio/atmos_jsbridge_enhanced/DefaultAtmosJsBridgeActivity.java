/*
 * Hosts a BridgeWebView page whose address comes from the launching intent's entry extra, and
 * registers a fixed set of native plugins plus any a subclass returns from addPlugins. The
 * optional title extra decides between a toolbar (title present) and a transparent immersive
 * status bar (no title), and also whether Back is handed to the page's JavaScript. A custom
 * WebChromeClient shows HTML5 fullscreen video in the fl container and rotates the screen by the
 * video's aspect, using the last video URL that the WebViewClient saw among resource requests.
 * File inputs open a system chooser, whose picked URIs return through onActivityResult to the
 * stored WebView callback.
 */
package com.zennevio.atmos_jsbridge_enhanced;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.zennevio.atmos_jsbridge_enhanced.plugin.BarcodePlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.CallPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.CaptureVideoPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ClosePlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.DevicePlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.GpsStatePlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.LocationPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.MapNaviPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.OpenPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ScreenOrientationPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.SmsPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.StatusBarPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ToastPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.UpLoadFilePlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.WifiIpPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command.CloseBleConnectionPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command.CloseBluetoothAdapterPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command.CreateBleConnectionPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command.GetBleCharacteristicsPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command.GetBleServicesPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command.GetBluetoothAdapterStatePlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command.GetBluetoothDevicesPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command.GetConnectedBluetoothDevicesPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command.NotifyCharacteristicChangePlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command.OpenBluetoothAdapterPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command.ReadCharacteristicValuePlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command.StartBluetoothDevicesDiscoveryCommand;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command.StopBluetoothDevicesDiscoveryCommand;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command.WriteBluetoothCharacteristicValueCommand;
import com.zennevio.atmos_jsbridge_enhanced.plugin.downloadFile.DownloadListPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.downloadFile.FileDownloadPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.image.ChooseImagePlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.image.TakePhotoPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.print.PrintPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.record.RecordListPlugin;
import com.zennevio.atmos_jsbridge_enhanced.plugin.record.RecordPlugin;
import com.zennevio.atmos_util.LogUtils;
import com.zennevio.atmos_util.StringUtils;
import com.zennevio.atmos_util.ToastUtils;

import java.util.HashMap;

/**
 * 默认的、框架标准的JSBridge 的 Activity
 */
public class DefaultAtmosJsBridgeActivity extends AtmosJsBridgeActivity {

    private final String TAG = DefaultAtmosJsBridgeActivity.class.getSimpleName();

    /**
     * Intent extra with the page address read in initData; a missing or blank value shows a toast
     * instead of loading.
     */
    public static final String DATA_KEY_URL = "entry";
    /**
     * Intent extra with the title; when present it turns the toolbar on and turns off both
     * immersion and JavaScript back handling.
     */
    public static final String DATA_KEY_TITLE = "title";

    /**
     * Extension hook for subclasses: what it returns is appended after the built-in plugins by
     * createPlugins, and null is treated as an empty array.
     */
    protected BasePlugin[] addPlugins() {
        return new BasePlugin[]{};
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_default_atmos_jsbridge;
    }

    @Override
    protected void findViews() {
        rlPb = (RelativeLayout) findViewById(R.id.rlPb);
        pb = (ProgressBar) findViewById(R.id.pb);
        fl = (FrameLayout) findViewById(R.id.fl);
    }

    @Override
    public BridgeWebView findWebView() {
        // The cast fails at runtime if the wv view in the layout is not a BridgeWebView.
        return (BridgeWebView) findViewById(R.id.wv);
    }

    @Override
    public BasePlugin[] createPlugins() {
        // Built-in plugins in a fixed order; OpenPlugin also receives the activity class from
        // activityForOpenPlugin.
        BasePlugin[] plugins = new BasePlugin[]{
                new ToastPlugin(this),
                new CallPlugin(this),
                new BarcodePlugin(this),
                new ChooseImagePlugin(this),
                new TakePhotoPlugin(this),
                new LocationPlugin(this),
                new DevicePlugin(this),
                new SmsPlugin(this),
                new ClosePlugin(this),
                new CaptureVideoPlugin(this),
                new UpLoadFilePlugin(this),
                new StatusBarPlugin(this),
                new OpenPlugin(this, activityForOpenPlugin()),
                new PrintPlugin(this),
                new MapNaviPlugin(this),
                new RecordPlugin(this),
                new RecordListPlugin(this),
                new GpsStatePlugin(this),
                new ScreenOrientationPlugin(this),
                new WifiIpPlugin(this),
                new FileDownloadPlugin(this),
                new DownloadListPlugin(this),

                new CloseBleConnectionPlugin(this),
                new CloseBluetoothAdapterPlugin(this),
                new CreateBleConnectionPlugin(this),
                new GetBleCharacteristicsPlugin(this),
                new GetBleServicesPlugin(this),
                new GetBluetoothAdapterStatePlugin(this),
                new GetBluetoothDevicesPlugin(this),
                new GetConnectedBluetoothDevicesPlugin(this),
                new NotifyCharacteristicChangePlugin(this),
                new OpenBluetoothAdapterPlugin(this),
                new ReadCharacteristicValuePlugin(this),
                new StartBluetoothDevicesDiscoveryCommand(this),
                new StopBluetoothDevicesDiscoveryCommand(this),
                new WriteBluetoothCharacteristicValueCommand(this),
        };

        BasePlugin[] addPlugins = addPlugins();
        // Null from a subclass becomes an empty array, so the copies below need no special case.
        addPlugins = addPlugins == null ? new BasePlugin[]{} : addPlugins;
        // Example: the 36 built-ins plus 2 added plugins give a 38-slot array, with built-ins at
        // 0..35 and the additions at 36..37.
        BasePlugin[] newPlugins = new BasePlugin[plugins.length + addPlugins.length];
        System.arraycopy(plugins, 0, newPlugins, 0, plugins.length);
        System.arraycopy(addPlugins, 0, newPlugins, plugins.length, addPlugins.length);
        return newPlugins;
    }

    /**
     * Activity class given to OpenPlugin; a subclass can override it to supply its own activity
     * class.
     */
    protected Class activityForOpenPlugin() {
        return DefaultAtmosJsBridgeActivity.class;
    }

    @Override
    protected void initData(Intent intent) {
        String url = null;
        // A null intent, a missing extra or a blank string all leave url null.
        if (intent != null && !StringUtils.isBlank(intent.getStringExtra(DATA_KEY_URL))) {
            url = intent.getStringExtra(DATA_KEY_URL);
        }

        if (url != null) {
            LogUtils.i(TAG, "url:" + url);
            //jsbridge页面
            loadUrl(url);
        } else {
            //跳转链接为空
            ToastUtils.toast(this, "页面跳转失败，url为空");
        }
    }

    @Override
    protected void initImmersionBar() {
        // Transparent status bar with dark icons; fitsSystemWindows(false) lets the page draw
        // beneath the status bar.
        ImmersionBar.with(this).statusBarColor(android.R.color.transparent).statusBarDarkFont(true)
                .fitsSystemWindows(false).keyboardEnable(true).init();
    }

    @Override
    protected boolean useToolbar() {
        // This and useImmersionBar always return opposite values, both keyed on whether the title
        // extra was supplied.
        return titleText != null;
    }

    @Override
    protected boolean useImmersionBar() {//titleText != null 时不使用沉浸式
        return titleText == null;
    }

    private RelativeLayout rlPb;
    private ProgressBar pb;
    private FrameLayout fl;

    @Override
    protected void setListeners() {
        // The loading overlay is shown here and hidden 100 ms after onPageFinished.
        rlPb.setVisibility(View.VISIBLE);
        ((BridgeWebView) getWebView()).setMyWebChromeClient(new WebChromeClient() {
            // Fullscreen video view attached to fl, or null when none is shown; the background
            // orientation check also reads it to tell whether fullscreen has already ended.
            private View customView;
            private CustomViewCallback customViewCallback;

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                // Nothing to undo when no custom view is showing, such as on a repeated hide call.
                if (customView == null) {
                    return;
                }
                customView.setVisibility(View.GONE);
                fl.removeView(customView);
                customView = null;
                fl.setVisibility(View.GONE);
                // Exceptions from the WebView callback are swallowed so the orientation reset
                // below still runs.
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Exception e) {

                }
                // Leaving fullscreen always returns to portrait, whatever orientation was set on
                // entry.
                DefaultAtmosJsBridgeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pb.setProgress(newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // Only one custom view at a time: a second request is refused by telling WebView
                // it is already hidden.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                customView.setVisibility(View.VISIBLE);
                customViewCallback = callback;
                fl.addView(customView);
                fl.setVisibility(View.VISIBLE);// 显示
                fl.bringToFront();

                // 读取网络视频宽高要联网，放在后台线程，结果回到界面线程再转屏（已退出全屏则不转）
                final String videoUrl = urlNow;
                // videoUrl is captured before the thread starts, so the check uses the URL seen
                // when fullscreen began even if later requests overwrite urlNow.
                new Thread(() -> {
                    boolean landscape = isNetVideoLandscape(videoUrl);
                    runOnUiThread(() -> {
                        // customView is only changed on the UI thread, so this read sees any
                        // onHideCustomView that ran while the metadata was loading.
                        if (customView == null) {
                            return;
                        }
                        // Portrait is also chosen when the size could not be read, because
                        // isNetVideoLandscape returns false on any failure.
                        if (landscape) {
                            DefaultAtmosJsBridgeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            DefaultAtmosJsBridgeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    });
                }).start();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is held until onActivityResult answers it; returning true tells
                // WebView that the app will deliver the result.
                uploadMessageAboveL = filePathCallback;
                openFileChooserActivity();
                return true;
            }
        });
        ((BridgeWebView) getWebView()).setMyWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The no-argument Handler binds to the current looper, and onPageFinished runs on
                // the UI thread, so the overlay is hidden there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlPb.setVisibility(View.GONE);
                    }
                }, 100);
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Older-API variant: records the URL if it looks like a video, then lets WebView
                // load the resource normally.
                keepVideoUrl(url);
                return super.shouldInterceptRequest(view, url);
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebResourceRequest.getUrl is only available from Lollipop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    keepVideoUrl(request.getUrl().toString());
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
    }


    //最近请求的视频资源路径（WebView 后台线程写入，界面线程读取）
    private volatile String urlNow = "";

    /**
     * The type is judged only from the URL's file extension: a URL ending in clip.mp4 maps to a
     * video type and is stored, while an unknown or missing extension gives null and is ignored,
     * so urlNow keeps the last video match.
     */
    private void keepVideoUrl(String url) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        if (type != null && type.startsWith("video/")) {
            urlNow = url;
        }
    }

    /**
     * Does network I/O, so it is only called from the background thread in onShowCustomView; any
     * failure such as a bad URL, no network or an unparsable size yields false.
     */
    private boolean isNetVideoLandscape(String url) {
        boolean landscape = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据url获取网络视频的宽高
            retriever.setDataSource(url, new HashMap());
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // A missing width or height counts as 0; for example 1920 by 1080 gives landscape,
            // while both missing gives 0 > 0, which is false.
            int videoWidth = Integer.parseInt(StringUtils.isEmpty(widthStr) ? "0" : widthStr);
            int videoHeight = Integer.parseInt(StringUtils.isEmpty(heightStr) ? "0" : heightStr);

            landscape = videoWidth > videoHeight;
        } catch (Exception e) {
        } finally {
            // Release is attempted on every path and its own errors are ignored, so the retriever
            // is freed even after a failure.
            try { retriever.release(); } catch (Exception e) { }
        }
        return landscape;
    }

    /**
     * 根据屏幕方向切换全屏
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait are handled; any other orientation value leaves the window
        // flags unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // Each branch clears one flag before adding the other, so only one of FULLSCREEN
                // and FORCE_NOT_FULLSCREEN is set at a time.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    /**
     * Request code that matches the chooser result in onActivityResult back to the pending file
     * input.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 11001;
    /**
     * Pending callback from onShowFileChooser; cleared once onActivityResult has answered it.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;//for android 5.0以上

    /**
     * 打开文件选择器
     */
    private void openFileChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is accepted; CATEGORY_OPENABLE limits the choice to content that can be
        // opened as a stream.
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_CODE_FILE_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            // A chooser result that arrives with no pending callback is dropped.
            if (null == uploadMessageAboveL) {
                return;
            }
            // On cancel, or with no data, null is passed back, which tells WebView that no file
            // was chosen.
            android.net.Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    // Multiple selections arrive as ClipData, with one URI per item.
                    if (clipData != null) {
                        results = new android.net.Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // When a single data URI is present it replaces the ClipData list, so the
                    // result then holds only that one file.
                    if (dataString != null)
                        results = new android.net.Uri[]{android.net.Uri.parse(dataString)};
                }
            }
            // Clearing the field after answering means a repeat result for this request code is
            // ignored by the null check above.
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
    }

    @Override
    protected String titleText() {
        return titleText;
    }

    @Override
    protected void afterSetContentView(Bundle savedInstanceState) {
        if (getIntent() != null) {
            titleText = getIntent().getStringExtra(DATA_KEY_TITLE);
        }
        // The title is read before the base setup runs, so useToolbar, useImmersionBar and
        // titleText() already reflect the extra if that setup consults them.
        super.afterSetContentView(savedInstanceState);
    }

    private String titleText = null;

    @Override
    public void onBackPressed() {
        // Back goes to the page's onBackPressed JavaScript handler only when the page has finished
        // loading without error and no title bar is used; otherwise the activity handles it as
        // usual.
        if (((BridgeWebView) getWebView()).isFinish() && !((BridgeWebView) getWebView()).isError() && titleText == null) {
            callJs("onBackPressed", null, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the base class teardown has run.
        getWebView().destroy();
    }
}
