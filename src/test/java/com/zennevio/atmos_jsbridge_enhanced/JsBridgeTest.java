/*
 * Runs DefaultAtmosJsBridgeActivity under Robolectric and calls its plugins through the JavaScript
 * interface object the bridge registers. Replies and events are read back from the scripts the
 * WebView was asked to evaluate. setUp clears the shared script list, grants permissions and opens
 * the host page. call sends a request with a fresh callback id and idles the main looper; reply,
 * replyJson and events parse the recorded scripts; awaitReply polls for replies produced on other
 * threads. Local HttpServer instances serve HTTP bodies, and activity results, services and
 * dialogs are driven through Robolectric shadows.
 */
package com.zennevio.atmos_jsbridge_enhanced;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bilibili.boxing.Boxing;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.zennevio.atmos.image.AtmosImage;
import com.zennevio.shnorthvideo.JobTestSupport;
import com.zennevio.atmos_jsbridge_enhanced.plugin.downloadFile.DownloadFilesListActivity;
import com.zennevio.atmos_jsbridge_enhanced.plugin.record.RecordListActivity;
import com.zennevio.atmos_jsbridge_enhanced.plugin.record.RecordingService;
import com.zennevio.atmos_zxing.activity.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls the plugins of DefaultAtmosJsBridgeActivity as a page does (through the JS interface
 * AtmosBridgeNative.send(name, data, callbackId)) and reads what reaches the page: the
 * evaluateJavascript strings WebViewJavascriptBridge._reply(id, data) and _event(name, data, id).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JsBridgeTest.ShadowBridgeWebView.class)
public class JsBridgeTest {

    /** Keeps every script the page is sent (ShadowWebView keeps only the last). */
    @Implements(WebView.class)
    public static class ShadowBridgeWebView extends ShadowWebView {
        /**
         * Static, so every bridge WebView appends to the same list. setUp clears it so a reply
         * from an earlier test cannot match.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The script is recorded before delegating, so ShadowWebView still tracks the last one
            // as usual.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /** As on a device, stop() throws when the recorder has captured no audio yet. */
    @Implements(MediaRecorder.class)
    public static class ShadowFreshMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // Under this shadow, every stop() throws, as used by
            // recordingRestartedAtOnceKeepsRecording.
            throw new RuntimeException("stop failed.");
        }
    }

    private DefaultAtmosJsBridgeActivity activity;
    private BridgeWebView webView;
    /**
     * Counts calls within one test instance, giving ids cb_1, cb_2 and so on.
     */
    private int callId;

    @Before
    public void setUp() throws Exception {
        // Cleared before the page opens, so only scripts from this test are recorded.
        ShadowBridgeWebView.scripts.clear();
        JobTestSupport.deviceStorage();
        Application app = RuntimeEnvironment.getApplication();
        // All permissions the plugins here use are granted before the host activity is created.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = open("http://127.0.0.1/page.html", null);
        webView = (BridgeWebView) activity.getWebView();
    }

    private DefaultAtmosJsBridgeActivity open(String entry, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultAtmosJsBridgeActivity.class)
                .putExtra(DefaultAtmosJsBridgeActivity.DATA_KEY_URL, entry)
                .putExtra(DefaultAtmosJsBridgeActivity.DATA_KEY_TITLE, title);
        // setup() runs the activity through resume, which loads the entry URL into the WebView.
        return Robolectric.buildActivity(DefaultAtmosJsBridgeActivity.class, intent).setup().get();
    }

    /** window.WebViewJavascriptBridge.callHandler(name, data, cb) as the page's bridge script sends it. */
    private String call(String name, String data) {
        String id = "cb_" + (++callId);
        // Fetches the object registered under NATIVE_NAME and calls send on it directly, as page
        // script would.
        BridgeWebView.JsInterface bridge = (BridgeWebView.JsInterface)
                ((ShadowWebView) Shadow.extract(webView)).getJavascriptInterface(BridgeWebView.NATIVE_NAME);
        bridge.send(name, data, id);
        // Idling runs whatever send posted to the main looper, so plugins that answer
        // synchronously have replied by the time call returns.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    /** The reply that reached the page for call id, or null. */
    private static String reply(String id) throws Exception {
        for (String s : ShadowBridgeWebView.scripts) {
            // Matching the quoted id plus the comma keeps cb_1 from matching cb_10.
            if (s.startsWith("WebViewJavascriptBridge._reply(\"" + id + "\",")) {
                // Index 1 of the parsed arguments is the data string.
                return args(s).getString(1);
            }
        }
        // Returns null when no reply has arrived, which the print test relies on.
        return null;
    }

    private static JSONObject replyJson(String id) throws Exception {
        String reply = reply(id);
        assertNotNull("no reply to " + id, reply);
        return new JSONObject(reply);
    }

    /** The data of every event handlerName that reached the page. */
    private static List<String> events(String handlerName) throws Exception {
        List<String> data = new ArrayList<>();
        for (String s : ShadowBridgeWebView.scripts) {
            if (s.startsWith("WebViewJavascriptBridge._event(\"" + handlerName + "\",")) {
                // A JSON null argument becomes a Java null instead of the text "null" that
                // getString would give.
                data.add(args(s).isNull(1) ? null : args(s).getString(1));
            }
        }
        return data;
    }

    private static JSONArray args(String script) throws Exception {
        // Wraps the text between the first '(' and the last ')' in brackets, so the call's
        // arguments parse as a JSON array. For example, _reply("cb_1","{}") becomes ["cb_1","{}"].
        return new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')) + "]");
    }

    private ShadowActivity shadow() {
        return shadowOf(activity);
    }

    // ---- A1: the host

    @Test
    public void hostLoadsEntryAndGivesBackKeyToPage() throws Exception {
        ShadowWebView shadowWebView = Shadow.extract(webView);
        assertEquals("http://127.0.0.1/page.html", shadowWebView.getLastLoadedUrl());
        // The chrome client forwards page progress to the pb ProgressBar.
        shadowWebView.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.pb)).getProgress());

        shadowWebView.getWebViewClient().onPageFinished(webView, "http://127.0.0.1/page.html");
        // After the page finishes, the first script sent to it defines
        // window.WebViewJavascriptBridge.
        assertTrue(ShadowBridgeWebView.scripts.get(0).contains("window.WebViewJavascriptBridge={"));
        // With no title bar, back is handed to the page as one onBackPressed event and the
        // activity stays open.
        activity.onBackPressed();
        assertEquals(1, events("onBackPressed").size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fullscreenVideoTurnsByTheVideoNotTheLastResource() throws Exception {
        String video = "http://127.0.0.1/movie.mp4";
        // The video's metadata says 1280 × 720, wider than tall.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowWebView shadowWebView = Shadow.extract(webView);
        shadowWebView.getWebViewClient().shouldInterceptRequest(webView, video);
        // The poster is the last resource requested, so the landscape turn below must come from
        // the earlier video URL.
        shadowWebView.getWebViewClient().shouldInterceptRequest(webView, "http://127.0.0.1/poster.png");
        shadowWebView.getWebChromeClient().onShowCustomView(new View(activity), () -> { });
        // Polls up to 100 times at 20 ms, idling the main looper each time, until landscape is
        // requested.
        for (int i = 0; i < 100 && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void hostWithTitleShowsTitleBar() {
        DefaultAtmosJsBridgeActivity titled = open("http://127.0.0.1/page.html", "帮助");
        ViewGroup content = titled.findViewById(android.R.id.content);
        // The Toolbar is the first child of the first view inside the content frame.
        assertEquals("帮助", ((Toolbar) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getTitle());
        titled.onBackPressed();
        // With a title bar, back finishes the activity instead of going to the page.
        assertTrue(titled.isFinishing());
    }

    @Test
    public void hostWithBlankEntrySaysUrlEmpty() {
        // An entry of one space counts as empty and produces the empty-url toast.
        open(" ", null);
        assertEquals("页面跳转失败，url为空", ShadowToast.getTextOfLatestToast());
    }

    // ---- B: the general plugins, each called as a page calls it

    @Test
    public void toastShowsMessage() throws Exception {
        // Code "0" marks success. A null data argument is answered with the 入参为空 message.
        assertEquals("0", replyJson(call("toast", "{\"message\":\"保存成功\"}")).getString("code"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("入参为空", replyJson(call("toast", null)).getString("msg"));
    }

    @Test
    public void callOpensDialer() throws Exception {
        String id = call("call", "{\"phone\":\"10086#1\",\"type\":\"1\"}");
        Intent dial = shadow().getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The '#' in the number is percent-encoded to %23 in the tel URI.
        assertEquals("tel:10086%231", dial.getDataString());
        assertEquals("0", replyJson(id).getString("code"));
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
        // second call gets the dial-failure message.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no dialer installed
        assertEquals("拨号失败", replyJson(call("call", "{\"phone\":\"10086\",\"type\":\"1\"}")).getString("msg"));
    }

    @Test
    public void barcodeScanReturnsDecodedCameraFrame() throws Exception {
        String id = call("barcodeScan", null);
        ShadowActivity.IntentForResult scan = shadow().getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The shadow camera's preview size is read so the frame built below has the dimensions
        // CaptureActivity expects.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        camera.release();
        BitMatrix qr = new QRCodeWriter().encode("ATMOS-2024", BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 frame is width × height luma bytes plus half as many chroma bytes, e.g. 640 ×
        // 480 gives 460800. The fill value 128 is neutral chroma; luma is 0 for dark QR modules
        // and 255 for light.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                nv21[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        // The frame is handed straight to the preview callback, and a successful decode finishes
        // CaptureActivity.
        capture.onPreviewFrame(nv21, null);
        assertTrue(capture.isFinishing());
        // Feeds CaptureActivity's result code and intent back to the host as the result of its
        // request.
        shadow().receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        JSONObject result = replyJson(id);
        assertEquals("0", result.getString("code"));
        assertEquals("ATMOS-2024", result.getString("value"));
    }

    @Test
    public void chooseImageCompressesPickedImage() throws Exception {
        File picked = image("picked.png");
        String id = call("chooseImage", "{\"width\":\"40\",\"height\":\"30\",\"quality\":\"80\"}");
        ShadowActivity.IntentForResult pick = shadow().getNextStartedActivityForResult();
        // The plugin starts the picker with request code 22002.
        assertEquals(22002, pick.requestCode);
        // The picker's result carries the chosen paths under Boxing.EXTRA_RESULT.
        shadow().receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Boxing.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(picked.getPath()))));

        JSONObject result = replyJson(id);
        assertEquals(picked.getPath(), result.getString("path"));
        // The compressed copy is written beside the original with a "c" prefix: picked.png becomes
        // cpicked.png.
        assertEquals(new File(picked.getParent(), "cpicked.png").getPath(), result.getString("pathCompress"));
        assertTrue(result.getString("base64").length() > 0);
        assertEquals("入参为空", replyJson(call("chooseImage", null)).getString("msg"));
    }

    @Test
    public void chooseImageWithoutSizeOrWithoutPickAnswers() throws Exception {
        File picked = image("whole.png");
        // Only quality is given, and the plugin still answers with code "0".
        String id = call("chooseImage", "{\"quality\":\"80\"}");
        shadow().receiveResult(shadow().getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(Boxing.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(picked.getPath()))));
        assertEquals("0", replyJson(id).getString("code"));
        id = call("chooseImage", "{\"width\":\"40\",\"height\":\"30\"}");
        // RESULT_OK with no picked paths is answered with code "1".
        shadow().receiveResult(shadow().getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("1", replyJson(id).getString("code"));
    }

    @Test
    public void takePhotoCompressesCameraPhoto() throws Exception {
        String id = call("takePhoto", "{\"width\":\"40\",\"height\":\"30\"}");
        ShadowActivity.IntentForResult camera = shadow().getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // AtmosImage supplies the photo path the camera intent writes to. The image is written
        // there before the result, as a camera app would.
        String photo = AtmosImage.getInstance().getPhoto().getPath();
        image(photo);
        // The result carries no intent, so the plugin works from the known photo path.
        shadow().receiveResult(camera.intent, Activity.RESULT_OK, null);

        JSONObject result = replyJson(id);
        assertEquals(photo, result.getString("path"));
        assertTrue(new File(result.getString("pathCompress")).exists());
    }

    @Test
    public void locationAnswersWithFix() throws Exception {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        String id = call("location", null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);

        // The fix is delivered off the calling path, so the reply is polled for.
        JSONObject result = new JSONObject(awaitReply(id));
        assertEquals("0", result.getString("code"));
        assertEquals("31.23", result.getString("latitude"));
        assertEquals("121.47", result.getString("longitude"));
        // Fields come back as strings: latitude, longitude and type "0".
        assertEquals("0", result.getString("type"));
    }

    @Test
    public void deviceDescribesPhone() throws Exception {
        JSONObject result = replyJson(call("device", null));
        assertEquals("Android", result.getString("platform"));
        assertEquals(Build.MODEL, result.getString("model"));
        assertTrue(result.has("net"));
        // With Bluetooth reported unsupported, the device reply gives bluetooth false.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertFalse(replyJson(call("device", null)).getBoolean("bluetooth"));
    }

    @Test
    public void smsOpensMessageApp() throws Exception {
        String id = call("sms", "{\"phone\":\"10086\",\"content\":\"查询\"}");
        Intent sms = shadow().getNextStartedActivity();
        // The message app is opened with an smsto: URI and the body in the sms_body extra.
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("查询", sms.getStringExtra("sms_body"));
        assertEquals("0", replyJson(id).getString("code"));
    }

    @Test
    public void closeWebviewFinishesWithBackResult() throws Exception {
        // The reply comes back before the activity finishes, with RESULT_OK and backResult carried
        // as an extra.
        String id = call("closeWebview", "{\"backResult\":\"paid\"}");
        assertEquals("0", replyJson(id).getString("code"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow().getResultCode());
        assertEquals("paid", shadow().getResultIntent().getStringExtra("backResult"));
    }

    @Test
    public void captureVideoReturnsVideoPath() throws Exception {
        String id = call("captureVideo", "{\"duration\":10,\"quality\":1}");
        ShadowActivity.IntentForResult capture = shadow().getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // duration is passed on as EXTRA_DURATION_LIMIT.
        assertEquals(10, capture.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output file lives under external storage at <package>/CaptureVideo, named by the
        // last segment of the EXTRA_OUTPUT URI.
        File video = new File(Environment.getExternalStorageDirectory(),
                activity.getPackageName() + "/CaptureVideo/" + output.getLastPathSegment());
        new FileOutputStream(video).close(); // what the camera app writes
        shadow().receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(output));
        assertEquals(video.getPath(), replyJson(id).getString("videoPath"));

        // A call with empty data still gets an output URI.
        id = call("captureVideo", "{}");
        capture = shadow().getNextStartedActivityForResult();
        output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        video = new File(video.getParent(), output.getLastPathSegment());
        new FileOutputStream(video).close();
        shadow().receiveResult(capture.intent, Activity.RESULT_OK, null); // a camera app that returns no intent
        // With no result intent, the reported path still comes from the output URI.
        assertEquals(video.getPath(), replyJson(id).getString("videoPath"));
    }

    @Test
    public void uploadFileReportsProgressAndBody() throws Exception {
        File file = image("upload.png");
        // This server answers every path with the same JSON body.
        HttpServer server = serve("{\"uploaded\":true}".getBytes(StandardCharsets.UTF_8), null);
        try {
            String id = call("uploadFile", "{\"url\":\"" + url(server, "/upload") + "\",\"filePath\":\"" + file.getPath()
                    + "\",\"fileName\":\"file\",\"params\":{\"userId\":\"7\"},\"headers\":{\"token\":\"t\"}}");
            JSONObject result = new JSONObject(awaitReply(id));
            assertEquals("{\"uploaded\":true}", result.getString("result"));
            // Upload progress reaches the page as updateUploadFileProgress events, including
            // "100".
            assertTrue(events("updateUploadFileProgress").contains("100"));
            // A url without filePath is answered with the format-error message.
            assertEquals("入参格式有误", replyJson(call("uploadFile", "{\"url\":\"" + url(server, "/upload") + "\"}")).getString("msg"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void getStatusBarHeightAnswers() throws Exception {
        JSONObject result = replyJson(call("getStatusBarHeight", null));
        assertEquals("0", result.getString("code"));
        // parseFloat throws unless height holds a number.
        Float.parseFloat(result.getString("height"));
    }

    @Test
    public void openWebviewOpensPageAndReturnsItsResult() throws Exception {
        String id = call("openWebview", "{\"url\":\"http://127.0.0.1/next.html\",\"needResult\":true,\"needTitle\":true,\"titleText\":\"详情\"}");
        ShadowActivity.IntentForResult open = shadow().getNextStartedActivityForResult();
        // The new page is opened with request code 22008, with the URL in the entry extra and the
        // title in the title extra.
        assertEquals(22008, open.requestCode);
        assertEquals("http://127.0.0.1/next.html", open.intent.getStringExtra("entry"));
        assertEquals("详情", open.intent.getStringExtra("title"));
        shadow().receiveResult(open.intent, Activity.RESULT_OK, new Intent().putExtra("backResult", "ok"));
        // The opened page's backResult is passed on in this call's reply.
        assertEquals("ok", replyJson(id).getString("backResult"));
        assertEquals("跳转url为空", replyJson(call("openWebview", "{\"url\":\"\"}")).getString("msg"));
    }

    @Test
    public void printDownloadsPdfThenPrints() throws Exception {
        // The body is just a PDF header, enough to be saved and handed on.
        HttpServer server = serve("%PDF-1.4".getBytes(StandardCharsets.UTF_8), null);
        try {
            String id = call("print", "{\"url\":\"" + url(server, "/a.pdf") + "\"}");
            // The latest dialog is the progress dialog shown while downloading. The loop polls up
            // to 500 × 20 ms until it closes.
            Dialog progress = ShadowDialog.getLatestDialog();
            for (int i = 0; i < 500 && progress.isShowing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The downloaded body is written to Download/printTemp under the package folder.
            File temp = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/Download/printTemp");
            assertEquals("%PDF-1.4", new String(Files.readAllBytes(temp.toPath()), StandardCharsets.UTF_8));
            assertNull(reply(id)); // no "文件加载错误"; the file went on to PrintManager
            assertEquals("文件地址为空", replyJson(call("print", "{}")).getString("msg"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void mapNaviStartsBaiduOrSaysNoneInstalled() throws Exception {
        String id = call("mapNavi", "{\"latitude\":\"31.23\",\"longitude\":\"121.47\",\"app\":\"0\"}");
        assertTrue(shadow().getNextStartedActivity().getDataString().startsWith("baidumap://"));
        assertEquals("0", replyJson(id).getString("code"));
        // Without app the plugin says no map app is installed, and with an empty latitude it says
        // the destination is empty.
        assertEquals("未安装可用的地图APP", replyJson(call("mapNavi", "{\"latitude\":\"31.23\",\"longitude\":\"121.47\"}")).getString("msg"));
        assertEquals("目的地经纬度为空", replyJson(call("mapNavi", "{\"latitude\":\"\"}")).getString("msg"));
    }

    @Test
    public void startRecordingShowsButtonAndRecords() throws Exception {
        // The ':' in the file name becomes '_' in the service extra: "会议10:30" becomes "会议10_30".
        String id = call("startRecording", "{\"fileName\":\"会议10:30\"}");
        assertEquals("0", replyJson(id).getString("code"));
        Intent start = shadow().getNextStartedService();
        assertEquals("会议10_30", start.getStringExtra("fileName"));
        // The started service is built and given its start command by hand, after which its static
        // running flag is true.
        Robolectric.buildService(RecordingService.class, start).create().startCommand(0, 1);
        assertTrue(RecordingService.running);

        // The record button is the parent of tvRecordTime. Clicking it opens a confirm dialog, and
        // its positive button stops the service and removes the button.
        View button = (View) activity.findViewById(R.id.tvRecordTime).getParent();
        button.performClick();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RecordingService.class.getName(), shadow().getNextStoppedService().getComponent().getClassName());
        assertNull(activity.findViewById(R.id.tvRecordTime));
    }

    @Test
    public void recordingsTakeOwnNamesAndOutliveAnotherPage() throws Exception {
        call("startRecording", null);
        String first = shadow().getNextStartedService().getStringExtra("fileName");
        Intent other = new Intent(RuntimeEnvironment.getApplication(), DefaultAtmosJsBridgeActivity.class)
                .putExtra(DefaultAtmosJsBridgeActivity.DATA_KEY_URL, "http://127.0.0.1/other.html");
        // Creating and destroying another host page must not stop the service this page started.
        Robolectric.buildActivity(DefaultAtmosJsBridgeActivity.class, other).setup().destroy();
        assertNull(shadow().getNextStoppedService());
        stopRecordingWithButton();
        // Waits one second before starting again; the second recording must get a different file
        // name.
        Thread.sleep(1000);
        call("startRecording", null);
        assertNotEquals(first, shadow().getNextStartedService().getStringExtra("fileName"));
        stopRecordingWithButton();
    }

    /**
     * Stops recording the same way the user does: the button, then the positive button of the
     * confirm dialog.
     */
    private void stopRecordingWithButton() {
        ((View) activity.findViewById(R.id.tvRecordTime).getParent()).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = ShadowFreshMediaRecorder.class)
    public void recordingRestartedAtOnceKeepsRecording() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RecordingService.class).putExtra("fileName", "a");
        ServiceController<RecordingService> service = Robolectric.buildService(RecordingService.class, start).create().startCommand(0, 1);
        // A second start command arrives while recording. stop() throws under this shadow, and the
        // service must still report running.
        service.withIntent(new Intent(start).putExtra("fileName", "b")).startCommand(0, 2);
        assertTrue(RecordingService.running);
        // Only destroying the service clears the running flag.
        service.destroy();
        assertFalse(RecordingService.running);
    }

    @Test
    public void recordsListReturnsChosenRecording() throws Exception {
        // Creates an empty 会议.mp3 in the SoundRecord folder for the list screen to find.
        File dir = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/SoundRecord");
        dir.mkdirs();
        File record = new File(dir, "会议.mp3");
        new FileOutputStream(record).close();
        String id = call("recordsList", null);
        ShadowActivity.IntentForResult list = shadow().getNextStartedActivityForResult();

        RecordListActivity screen = Robolectric.buildActivity(RecordListActivity.class, list.intent).setup().get();
        ListView lvFiles = screen.findViewById(R.id.lvFiles);
        View row = lvFiles.getAdapter().getView(0, null, lvFiles);
        assertEquals("会议.mp3", ((TextView) row.findViewById(R.id.tvFileName)).getText().toString());
        // Tapping the row opens a dialog; its neutral button sets the result that carries the file
        // path.
        row.findViewById(R.id.rlContent).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadow().receiveResult(list.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(record.getPath(), replyJson(id).getString("fileUri"));
    }

    @Test
    public void locationStatusTellsGpsOn() throws Exception {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With the GPS provider enabled, the status is "1".
        assertEquals("1", replyJson(call("locationStatus", null)).getString("status"));
    }

    @Test
    public void screenOrientationTurnsScreen() throws Exception {
        // orientation "0" turns the screen to landscape. Missing or null data gets the
        // format-error message.
        assertEquals("0", replyJson(call("screenOrientation", "{\"orientation\":\"0\"}")).getString("code"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("入参格式有误", replyJson(call("screenOrientation", "{}")).getString("msg"));
        assertEquals("入参格式有误", replyJson(call("screenOrientation", null)).getString("msg"));
    }

    @Test
    public void wifiIpAnswersAddress() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The address set on the WifiInfo comes back as a dotted string.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("192.168.1.23", replyJson(call("wifiIp", null)).getString("ip"));
    }

    @Test
    public void downloadFileSavesUnderFreeNameWithProgress() throws Exception {
        // The server names the file report.txt through Content-Disposition.
        HttpServer server = serve("report body".getBytes(StandardCharsets.UTF_8), "attachment; filename=\"report.txt\"");
        try {
            String data = "{\"url\":\"" + url(server, "/files/1") + "\",\"progressCallBack\":\"onDownload\"}";
            // The first download saves report.txt. The second finds that name taken and saves
            // report(2).txt.
            awaitReply(call("downloadFile", data));
            assertEquals("0", new JSONObject(awaitReply(call("downloadFile", data))).getString("code"));
            File dir = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/Download");
            assertTrue(new File(dir, "report.txt").exists());
            assertTrue(new File(dir, "report(2).txt").exists());
            // The progress event carries the saved name and progress "1.00".
            assertTrue(events("onDownload").contains("{\"fileName\":\"report(2).txt\",\"progress\":\"1.00\"}"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadFileNumbersNameWithoutExtensionAndFailsWithoutUrl() throws Exception {
        // The name has no extension, so the number is appended at the end: notes becomes notes(2).
        HttpServer server = serve("notes body".getBytes(StandardCharsets.UTF_8), "attachment; filename=\"notes\"");
        try {
            String data = "{\"url\":\"" + url(server, "/files/2") + "\",\"progressCallBack\":\"onDownload\"}";
            awaitReply(call("downloadFile", data));
            assertEquals("0", new JSONObject(awaitReply(call("downloadFile", data))).getString("code"));
            File dir = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/Download");
            assertTrue(new File(dir, "notes(2)").exists());
            assertEquals("入参格式有误", replyJson(call("downloadFile", "{}")).getString("msg"));
            assertEquals("入参格式有误", replyJson(call("downloadFile", null)).getString("msg"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadListShowsDownloadedFiles() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/Download");
        dir.mkdirs();
        new FileOutputStream(new File(dir, "a.pdf")).close();
        assertEquals("0", replyJson(call("downloadList", null)).getString("code"));
        ShadowActivity.IntentForResult list = shadow().getNextStartedActivityForResult();
        // downloadList replies code "0" and starts the list screen with request code 601.
        assertEquals(601, list.requestCode);
        DownloadFilesListActivity screen = Robolectric.buildActivity(DownloadFilesListActivity.class, list.intent).setup().get();
        // The list shows the one file placed in the Download folder.
        assertEquals(1, ((ListView) screen.findViewById(R.id.lvFiles)).getAdapter().getCount());
    }

    private File image(String name) throws Exception {
        // An absolute path is used as given; any other name goes in the cache directory.
        File file = name.startsWith("/") ? new File(name) : new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes an 80 × 60 solid blue PNG; PNG ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static HttpServer serve(byte[] body, String disposition) throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read fully before answering, so an upload completes.
            exchange.getRequestBody().readAllBytes();
            if (disposition != null) {
                exchange.getResponseHeaders().add("Content-Disposition", disposition);
            }
            // The response length is the body length, and the response is the same for every path.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String url(HttpServer server, String path) {
        // The URL uses the port the server actually bound.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Waits for a reply that comes from another thread (HTTP, location). */
    private static String awaitReply(String id) throws Exception {
        // Tries up to 500 times at 20 ms (about 10 s), idling the main looper each time so replies
        // posted from other threads reach the WebView. Throws AssertionError if none arrives.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String reply = reply(id);
            if (reply != null) {
                return reply;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no reply to " + id);
    }
}
