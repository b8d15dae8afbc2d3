/*
 * Robolectric tests walk the app's start-up path against the stub server: the splash and its
 * policy choice, SMS-code login and the auto-login that follows, the main shell's tabs and add
 * menu, logout, and the version-update popup. Each test drives real activities by clicking their
 * views. It then checks what they started through shadowOf, the preferences read with SPUtils, and
 * the static Constant fields the screens set. Robolectric only records a started activity and does
 * not run it, so a test builds the next screen itself from the captured intent, as the auto-login
 * step does. JobTestSupport's helpers supply fresh users and phones, log in and reach
 * MainActivity.
 */
package com.zennevio.shnorthvideo.activity;

import static com.zennevio.shnorthvideo.JobTestSupport.deviceStorage;
import static com.zennevio.shnorthvideo.JobTestSupport.login;
import static com.zennevio.shnorthvideo.JobTestSupport.loginToMain;
import static com.zennevio.shnorthvideo.JobTestSupport.newPhone;
import static com.zennevio.shnorthvideo.JobTestSupport.newUser;
import static com.zennevio.shnorthvideo.JobTestSupport.post;
import static com.zennevio.shnorthvideo.JobTestSupport.startMain;
import static com.zennevio.shnorthvideo.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.zennevio.atmos_util.SPUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.TestServer;
import com.zennevio.shnorthvideo.bean.CategoryBean;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.common.SPKey;
import com.zennevio.shnorthvideo.record.ConfigActivity;
import com.zennevio.shnorthvideo.util.DataSave;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J1 splash + policy, J2 SMS login + auto-login, J3 main shell, J20 logout, J25 version update. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @BeforeClass
    public static void startServer() {
        // Only the side effect of TestServer.url() is used here; its return value is dropped.
        TestServer.url();
    }

    /** Launches WelcomeActivity and waits out its real 2 s timer until a popup shows or a screen starts. */
    private static Activity launch() {
        // setup() carries the splash through create, start and resume before the wait begins.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The 4000 ms cap is twice the splash's 2 s delay, so the wait ends even if neither the
        // popup nor a started screen ever appears.
        long end = System.currentTimeMillis() + 4000;
        // peekNextStartedActivity leaves the intent queued, so callers can still take it
        // afterwards with getNextStartedActivity.
        waitFor(() -> System.currentTimeMillis() > end || welcome.findViewById(R.id.tvAgree) != null
                || shadowOf(welcome).peekNextStartedActivity() != null);
        return welcome;
    }

    /** ChannelFragment's category tabs (HomeFragment has a TabLayout with the same id). */
    private static TabLayout channelTabs(MainActivity main) {
        ViewPager vp = main.findViewById(R.id.vp);
        // Searching within the view of the outer pager's item 1 picks the channel page's tl;
        // getView() is null until that fragment has created its view, so the main shell must
        // already be laid out.
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(1).getView().findViewById(R.id.tl);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void j1SplashPolicyDisagreeThenAgree() {
        Activity welcome = launch();
        // A first launch shows the policy popup, which is what ended the wait in launch(), and its
        // WebView loads the bundled policy page from assets.
        assertEquals("file:///android_asset/policy.html",
                shadowOf((WebView) welcome.findViewById(R.id.wvPolicy)).getLastLoadedUrl());
        // Reading POLICY with a default of true means a missing key would fail the check, so
        // disagreeing must actually store false.
        welcome.findViewById(R.id.tvDisagree).performClick();
        assertFalse(SPUtils.getBoolean(app(), SPKey.POLICY, true));
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // With POLICY stored as false, a second splash shows the popup again, so the agree path
        // runs on a fresh activity.
        welcome = launch();
        welcome.findViewById(R.id.tvAgree).performClick();
        assertTrue(SPUtils.getBoolean(app(), SPKey.POLICY, false));
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // closed before its 2 s timer fires, the splash opens nothing
        org.robolectric.android.controller.ActivityController<WelcomeActivity> closed =
                Robolectric.buildActivity(WelcomeActivity.class).setup();
        // finish() comes before tearing the controller down; the 2500 ms wait then outlasts the 2
        // s timer, so any screen it opened would be queued by the check.
        closed.get().finish();
        closed.pause().stop().destroy();
        long end = System.currentTimeMillis() + 2500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
    }

    @Test
    public void j2LoginBySmsCodeThenAutoLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvSendCode).performClick();
        // Sending a code before any phone is typed is refused with a toast.
        waitFor(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        String phone = newPhone();
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.etCode)).setText("000000");
        // The code 000000 is expected to be rejected: the wrong-code toast appears and the form
        // stays open.
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        // login() completes the SMS flow for this phone and returns the intent the login screen
        // started.
        Intent main = login(login, phone);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The default name is the prefix plus the phone's characters from index 7 on; for an
        // 11-digit phone such as 13800001234 that gives 用户1234.
        assertEquals("用户" + phone.substring(7), Constant.USER_NAME);
        // The id is kept here because it is cleared below, before the relaunch, and must come back
        // equal after auto-login.
        int userId = Constant.USER_ID;
        assertEquals(userId, SPUtils.getInt(app(), SPKey.USER_ID, 0));
        assertEquals(phone, SPUtils.getString(app(), SPKey.PHONE, ""));
        assertTrue(SPUtils.getBoolean(app(), SPKey.AUTO_LOGIN, false));

        // relaunch with the policy accepted: the splash goes straight to login, which logs in alone
        SPUtils.put(app(), SPKey.POLICY, true);
        // Zeroing the static id shows that auto-login sets it again, rather than the first login's
        // value surviving.
        Constant.USER_ID = 0;
        Activity welcome = launch();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent builds the LoginActivity by hand; with AUTO_LOGIN stored it reaches
        // MainActivity with no input typed.
        LoginActivity auto = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        waitFor(() -> shadowOf(auto).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
        assertEquals(userId, Constant.USER_ID);
    }

    @Test
    public void j3MainShellTabsCategoriesAddMenu() {
        MainActivity main = loginToMain();
        ViewPager vp = main.findViewById(R.id.vp);
        TabLayout tl = channelTabs(main);
        // The channel tabs fill in from the server's category list, so the test waits for all four
        // before reading them.
        waitFor(() -> tl.getTabCount() == 4);
        assertEquals("电信5G", tl.getTabAt(0).getText());
        // The same four categories are also cached under TEMP_CATEGORY in the SP_EDITOR_CATEGORY
        // store.
        assertEquals(4, new DataSave(main, MainActivity.SP_EDITOR_CATEGORY).getDataList(SPKey.TEMP_CATEGORY, CategoryBean.class).size());

        TextView tvChannel = main.findViewById(R.id.tvChannel);
        tvChannel.performClick();
        assertEquals(1, vp.getCurrentItem());
        // The selected colour depends on the page: the home page uses the dark variant, the others
        // the normal one, as the later swipe to page 3 also shows.
        assertEquals(main.getColor(R.color.text_tab_selected), tvChannel.getCurrentTextColor());
        TextView tvHome = main.findViewById(R.id.tvHome);
        tvHome.performClick();
        assertEquals(0, vp.getCurrentItem());
        assertEquals(main.getColor(R.color.text_tab_selected_dark), tvHome.getCurrentTextColor());
        vp.setCurrentItem(3); // as a swipe does
        assertEquals(main.getColor(R.color.text_tab_selected), ((TextView) main.findViewById(R.id.tvMine)).getCurrentTextColor());

        View ivAdd = main.findViewById(R.id.ivAdd);
        ivAdd.performClick();
        // Idling the main looper lets the menu opened by the add button lay out before its views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // With no saved upload draft, the draft row rlTemp stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.rlTemp).getVisibility());
        main.findViewById(R.id.rlCancel).performClick();
        // Cancelling dismisses the menu, so its views are gone from the activity.
        assertNull(main.findViewById(R.id.rlTemp));
        // Saving any value under TEMP_VIDEO_UPLOAD in the upload screen's store makes the next
        // menu show the draft row.
        new DataSave(main, VideoUploadActivity.SP_EDITOR_VIDEO_TEMP).setData(SPKey.TEMP_VIDEO_UPLOAD, "draft");
        ivAdd.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlTemp).getVisibility());

        // A long press on the same button starts ConfigActivity.
        ivAdd.performLongClick();
        assertEquals(ConfigActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j20Logout() throws Exception {
        JsonObject first = newUser();
        // The first user gets a city so that the empty tvArea of the user logged in after logout
        // shows the city did not carry over.
        post("user/" + first.get("id").getAsInt() + "/update?cityCode=440300"); // 深圳市
        MainActivity main = loginToMain(first.get("phone").getAsString());
        main.findViewById(R.id.tvMine).performClick();
        main.findViewById(R.id.tvEditInfo).performClick();
        // The edit screen is started for a result; its intent is kept so the test can build
        // UserInfoActivity and later feed the result back to main.
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, edit).setup().get();
        info.findViewById(R.id.tvExit).performClick();
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // Exiting removes the three login keys outright rather than blanking them, so contains()
        // is false for each.
        assertFalse(SPUtils.contains(app(), SPKey.AUTO_LOGIN));
        assertFalse(SPUtils.contains(app(), SPKey.USER_ID));
        assertFalse(SPUtils.contains(app(), SPKey.PHONE));
        // Delivering RESULT_OK to main's pending request is what makes the main shell finish.
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());

        // the next launch stays on the login form
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // Main's queue of started screens is drained first; a fresh LoginActivity then starts
        // nothing, since AUTO_LOGIN is gone, and its phone field stays visible.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.VISIBLE, login.findViewById(R.id.etPhone).getVisibility());
        // a user without a city, logged in next, shows none
        MainActivity next = startMain(login(login, newPhone()));
        // The Mine tab is opened before tvArea is read, because that tab holds it.
        next.findViewById(R.id.tvMine).performClick();
        assertEquals("", ((TextView) next.findViewById(R.id.tvArea)).getText().toString());
    }

    @Test
    public void j25NewVersionDownloadsAndInstalls() throws Exception {
        // Version code 12 makes the popup appear; the later check with code 11 expects none.
        TestServer.server().setLatestVersion(12, "1.2");
        // Robolectric gives each test its own external storage, but Api.PATH_DOWNLOAD and FileProvider's
        // roots were fixed by the first test that used them: point both at this test's storage
        Api.PATH_DOWNLOAD = Environment.getExternalStorageDirectory() + "/download";
        deviceStorage();
        MainActivity main = loginToMain();
        // The popup's views exist only after the version check answers, hence the wait for
        // btnUpdate.
        waitFor(() -> main.findViewById(R.id.btnUpdate) != null);
        assertEquals("发现新版本1.2", ((TextView) main.findViewById(R.id.tvTip)).getText().toString());
        assertEquals("修复已知问题\n优化视频播放", ((TextView) main.findViewById(R.id.tvContent)).getText().toString());
        main.findViewById(R.id.btnUpdate).performClick();
        TextView tvPercent = main.findViewById(R.id.tvPercent);
        // The install intent marks the end of the download; by then the progress text must read
        // 100%.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("100%", tvPercent.getText().toString());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is saved under PATH_DOWNLOAD with the app's name as its file name and holds
        // the body the stub sends.
        File apk = new File(Api.PATH_DOWNLOAD, main.getString(R.string.app_name));
        assertEquals("eShow update package", new String(Files.readAllBytes(apk.toPath())));
        // Starting the installer also finishes MainActivity.
        assertTrue(main.isFinishing());

        // not newer than the app: no popup
        TestServer.server().setLatestVersion(11, "1.0");
        MainActivity same = loginToMain();
        // With no popup there is nothing to wait for, so the test waits for the channel tabs,
        // sleeps 300 ms and idles the looper to give a late popup its chance before asserting
        // none.
        waitFor(() -> channelTabs(same).getTabCount() == 4);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(same.findViewById(R.id.btnUpdate));
        // Sets the stub's version back from the 1.0 setting so later tests do not inherit it.
        TestServer.server().setLatestVersion(12, "1.1");
    }
}
