package com.zennevio.shnorthvideo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennevio.shnorthvideo.activity.LoginActivity;
import com.zennevio.shnorthvideo.activity.MainActivity;
import com.zennevio.shnorthvideo.common.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;

/**
 * Shared by the job tests: waiting for HTTP replies, fresh phone numbers and a real SMS login; users
 * and videos made through the stub server's HTTP API, and the session LoginActivity leaves behind.
 */
public final class JobTestSupport {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static int phones;

    private JobTestSupport() {
    }

    /** HTTP replies come from OkHttp threads: runs the main looper with short sleeps until cond holds (5 s at most). */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A phone number no other test of this JVM used. */
    public static synchronized String newPhone() {
        return String.valueOf(13970000000L + ++phones);
    }

    /** Types the phone, taps "send code", types the code the server logged, taps "log in"; returns the MainActivity intent. */
    public static Intent login(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        String used = StubServer.lastCode(phone); // a signed-up user's code is spent: wait for the new one
        login.findViewById(R.id.tvSendCode).performClick();
        waitFor(() -> StubServer.lastCode(phone) != null && !StubServer.lastCode(phone).equals(used));
        ((EditText) login.findViewById(R.id.etCode)).setText(StubServer.lastCode(phone));
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** A new user logged in through LoginActivity, with MainActivity started as the login starts it. */
    public static MainActivity loginToMain() {
        TestServer.url();
        Intent main = login(Robolectric.buildActivity(LoginActivity.class).setup().get(), newPhone());
        return startMain(main);
    }

    /** The same for the user of that phone (one newUser() signed up and the test set up). */
    public static MainActivity loginToMain(String phone) {
        return startMain(login(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone));
    }

    /** Starts MainActivity (intent may be null), e.g. for a session set up with logIn. */
    public static MainActivity startMain(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Calls the stub server; body null sends a GET. Returns the whole {code,msg,data} envelope. */
    public static JsonObject call(String path, RequestBody body) throws Exception {
        Request.Builder request = new Request.Builder().url(TestServer.url() + path);
        if (body != null) {
            request.post(body);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    public static JsonObject post(String path) throws Exception {
        return call(path, RequestBody.create(null, new byte[0]));
    }

    /** A new user signed up through the API with the code from the server's SMS log (its JSON). */
    public static JsonObject newUser() throws Exception {
        String phone = newPhone();
        post("user/bambooSMS?phone=" + phone);
        return post("user/verfiySMS?phone=" + phone + "&code=" + StubServer.lastCode(phone)).getAsJsonObject("data");
    }

    /** The session LoginActivity leaves for the user: the Constant fields the screens read. */
    public static int logIn(JsonObject user) {
        Constant.USER_ID = user.get("id").getAsInt();
        Constant.USER_NAME = user.get("username").getAsString();
        Constant.AVATAR_URL = user.get("avatarUrl").getAsString();
        return Constant.USER_ID;
    }

    /** Uploads a 5000-byte .mp4 as the user's video (category 电信5G) and lets the player stand-in play its URL. */
    public static JsonObject uploadVideo(int userId, String title) throws Exception {
        return uploadVideo(userId, title, 10001);
    }

    /** The same in the given category (seeded: 10001 电信5G, 10002 生活, 10003 美食, 10004 旅行). */
    public static JsonObject uploadVideo(int userId, String title, int categoryId) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("createUserId", String.valueOf(userId))
                .addFormDataPart("categoryId", String.valueOf(categoryId))
                .addFormDataPart("title", title)
                .addFormDataPart("file", "clip.mp4", RequestBody.create(MediaType.parse("video/mp4"), new byte[5000]))
                .build();
        JsonObject video = call("upload/video", body).getAsJsonObject("data");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(video.get("playUrl").getAsString())), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return video;
    }

    /** Taps the view that shows exactly this text in the activity's window (e.g. a confirm popup's "确定"). */
    public static void clickText(android.app.Activity activity, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        found.stream().filter(v -> text.equals(((android.widget.TextView) v).getText().toString())).findFirst()
                .orElseThrow(() -> new AssertionError("no view shows " + text)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's next HTTP call whose URL holds part fails as on a dropped network; the flag is set when it has. */
    public static java.util.concurrent.atomic.AtomicBoolean failNextCall(String part) throws Exception {
        java.lang.reflect.Field field = com.zennevio.atmos_http_okhttp.HttpHelper.class.getDeclaredField("mOkHttpClient");
        field.setAccessible(true);
        Object helper = com.zennevio.atmos_http_okhttp.HttpHelper.getInstance();
        java.util.concurrent.atomic.AtomicBoolean failed = new java.util.concurrent.atomic.AtomicBoolean();
        field.set(helper, ((OkHttpClient) field.get(helper)).newBuilder().addInterceptor(chain -> {
            if (chain.request().url().toString().contains(part) && failed.compareAndSet(false, true)) {
                throw new java.io.IOException("network down");
            }
            return chain.proceed(chain.request());
        }).build());
        return failed;
    }

    /** A load-more whose page fails as on a dropped network, then one more: the page comes then (loaded holds). */
    public static void loadMoreAfterAFailure(com.scwang.smart.refresh.layout.SmartRefreshLayout refresh, String page,
            BooleanSupplier loaded) throws Exception {
        failNextCall(page);
        refresh.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(() -> "网络连接失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        refresh.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(loaded);
    }

    /**
     * Storage as on a device, for a test that shares a file through the app's FileProvider: DCIM and the other
     * public folders under external storage (Robolectric keeps them apart), and no roots FileProvider cached
     * (in a static map) from an earlier test's temporary folders.
     */
    public static void deviceStorage() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(
                android.os.Environment.getExternalStorageDirectory().toPath());
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }
}
