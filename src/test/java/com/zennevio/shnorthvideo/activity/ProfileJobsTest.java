/*
 * Checks the profile screens end to end against the test server: my page, another user's page, the
 * follow and fans lists, editing the profile, changing the avatar and viewing it full-screen. Each
 * test first builds its data with server calls (newUser, post, call, uploadVideo), then logs in
 * through the app, taps views and waits until the UI shows what the server holds. The helpers find
 * fragments by type, read TextViews and tab titles, take the newest started intent, and build the
 * activity that intent names. Results from child screens are passed back by hand with
 * receiveResult, in the order the app would start the screens.
 */
package com.zennevio.shnorthvideo.activity;

import static com.zennevio.shnorthvideo.JobTestSupport.call;
import static com.zennevio.shnorthvideo.JobTestSupport.deviceStorage;
import static com.zennevio.shnorthvideo.JobTestSupport.loadMoreAfterAFailure;
import static com.zennevio.shnorthvideo.JobTestSupport.logIn;
import static com.zennevio.shnorthvideo.JobTestSupport.loginToMain;
import static com.zennevio.shnorthvideo.JobTestSupport.newUser;
import static com.zennevio.shnorthvideo.JobTestSupport.post;
import static com.zennevio.shnorthvideo.JobTestSupport.startMain;
import static com.zennevio.shnorthvideo.JobTestSupport.uploadVideo;
import static com.zennevio.shnorthvideo.JobTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.TestServer;
import com.zennevio.shnorthvideo.bean.CreatorBean;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.event.DeleteVideoEvent;
import com.zennevio.shnorthvideo.event.LikeVideoEvent;
import com.zennevio.shnorthvideo.event.MineRefreshEvent;
import com.zennevio.shnorthvideo.fragment.HomeFragment;
import com.zennevio.shnorthvideo.fragment.MineFragment;
import com.zennevio.shnorthvideo.fragment.RecommendVideoFragment;
import com.zennevio.shnorthvideo.widget.EmptyControlVideo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** J14 my page, J15 another user's page, J16 follow/fans lists, J17 edit profile, J18 change avatar, J19 view an avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /** A 1×1 PNG: what the camera, the picker and the crop hand back. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /**
     * main is the MainActivity from the latest openMine or startMain, and started() reads the
     * intents it launches; mine is the MineFragment's root view, which later assertions and
     * waitFor lambdas read again after server changes.
     */
    private MainActivity main;
    private View mine;

    @BeforeClass
    public static void startServer() {
        // The return value is discarded; only the side effect of the call matters, and it runs
        // once before any test in the class.
        TestServer.url();
    }

    /** FileProvider caches its roots statically: a later test must not get this test's folders (J18). */
    @After
    public void forgetStorage() throws Exception {
        // j18 also calls this at its start, so for that test storage is reset both before and
        // after it runs.
        deviceStorage();
    }

    /** Logs the user in through LoginActivity and opens the 我的 tab. */
    private void openMine(JsonObject user) {
        // loginToMain is given the phone number from the server's user record, so the login goes
        // through the same account the test set up.
        main = loginToMain(user.get("phone").getAsString());
        main.findViewById(R.id.tvMine).performClick();
        // findFirst().get() inside fragment() throws NoSuchElementException unless the tab click
        // has already attached a MineFragment, so a missing fragment fails the test here and does
        // not leave mine null.
        mine = fragment(main.getSupportFragmentManager().getFragments(), MineFragment.class).getView();
    }

    private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
        // The first fragment that is an instance of type is returned, so a subclass also matches;
        // an empty match throws instead of returning null.
        return type.cast(fragments.stream().filter(type::isInstance).findFirst().get());
    }

    private static String text(View root, int id) {
        // The id must name a TextView or a subclass under root; a missing id gives a
        // NullPointerException, not an empty string.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String tab(View root, int tl, int i) {
        // The tabs come with the detail reply, which may land after other replies being waited for.
        TabLayout.Tab tab = ((TabLayout) root.findViewById(tl)).getTabAt(i);
        // Returns null while the tab does not exist yet, so the wait conditions compare with
        // "...".equals(tab(...)) and keep polling instead of throwing.
        return tab == null ? null : String.valueOf(tab.getText());
    }

    private static String tab(Activity activity, int i) {
        // Looks up the TabLayout with id tl anywhere in the window's decor view, as
        // UserDetailActivity and FocusActivity lay it out.
        return tab(activity.getWindow().getDecorView(), R.id.tl, i);
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private static JsonObject user(int id) throws Exception {
        // Reads the user's current record from the server and unwraps its data object, so
        // assertions compare the UI against stored values and not against the values the test
        // sent.
        return call("user/" + id, null).getAsJsonObject("data");
    }

    private static void follow(JsonObject user, JsonObject other) throws Exception {
        // Makes user a follower of other; the reply is not checked, and the test's later counts
        // depend on it succeeding.
        post("user/follow?userId=" + id(user) + "&beFollowUserId=" + id(other));
    }

    /** The user's avatar set as the app sets it: uploaded to upload/avatar, the URL saved; returns the URL. */
    private static String setAvatar(JsonObject user) throws Exception {
        // The form has one part named avatar that carries the PNG bytes as image/png.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("avatar", "head.png", RequestBody.create(MediaType.parse("image/png"), PNG)).build();
        // The data field of the upload reply is the stored URL; the next call saves it on the
        // user, and j19 later expects the full-screen intent's url extra to equal it.
        String url = call("upload/avatar", body).get("data").getAsString();
        post("user/" + id(user) + "/update?avatarUrl=" + url);
        return url;
    }

    /** The last screen the activity started (for a result or not). */
    private static Intent started(Activity activity) {
        // Each getNextStartedActivity call removes one intent from the shadow's queue, so the loop
        // drains the queue: earlier intents are dropped, the newest is returned, and null comes
        // back if nothing was started since the last drain.
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The class is checked before the activity is built, so a tap that opens the wrong screen
        // fails here; setup() then takes the new activity through create, start, resume and
        // visible.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The popup on top: the XPopup stand-in adds it last to the content view. */
    private static View popup(Activity activity) {
        // The newest child of the content frame is taken to be the popup, which holds only if
        // nothing else is added to that frame after the popup opens.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** Taps the choice at position in the CommonSelectPop on top. */
    private static void choose(Activity activity, int position) {
        ((ListView) popup(activity).findViewById(R.id.lvItem)).performItemClick(null, position, position);
    }

    /** The rows the list shows after its next frame (a layout waits for the frame clock). */
    private static int rows(RecyclerView rv) {
        // Moves the main looper's clock forward 20 ms so pending frame callbacks run;
        // getChildCount counts only the rows that have been laid out, not every adapter item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return rv.getChildCount();
    }

    private static boolean showsImage(View view) {
        // Gives false for a null drawable or for any drawable that is not a BitmapDrawable, so it
        // turns true only once a bitmap has been set on the view.
        return ((ImageView) view).getDrawable() instanceof BitmapDrawable;
    }

    private static boolean playing(RecyclerView rv) {
        // An empty list means nothing is playing yet.
        if (rv.getChildCount() == 0) {
            return false;
        }
        // Only the first row is checked: it is playing when its flContainer holds a player whose
        // getCurrentState() returns 2; an empty container gives false.
        ViewGroup container = rv.getChildAt(0).findViewById(R.id.flContainer);
        return container.getChildCount() > 0 && ((EmptyControlVideo) container.getChildAt(0)).getCurrentState() == 2;
    }

    /** The ShowImageActivity the intent opens shows url full-screen; a tap closes it. */
    private static void showsAndCloses(Intent intent, String url) {
        // The URL is checked before the screen is built, so a wrong extra fails before any image
        // loads.
        assertEquals(url, intent.getStringExtra("url"));
        ShowImageActivity show = open(ShowImageActivity.class, intent);
        // The image loads asynchronously, so the test waits for the bitmap before it taps; the tap
        // must then finish the activity.
        waitFor(() -> showsImage(show.findViewById(R.id.ivHead)));
        show.findViewById(R.id.ivHead).performClick();
        assertTrue(show.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp") // a phone's height: the header leaves the grid no room on Robolectric's 470dp
    public void j14MyPageShowsTheUserAndPlaysTheWorksGrid() throws Exception {
        // me gets a city code, a birthday, an avatar and two videos; other uploads two videos and
        // me likes one; me and other follow each other, and fan follows me, so me follows 1 user
        // and has 2 fans (other and fan).
        JsonObject me = newUser(), other = newUser(), fan = newUser();
        int myId = id(me);
        post("user/" + myId + "/update?cityCode=320500");
        post("user/" + myId + "/update?birthday=2000-01-01");
        setAvatar(me);
        uploadVideo(myId, "我的旧作");
        JsonObject newest = uploadVideo(myId, "我的新作");
        JsonObject liked = uploadVideo(id(other), "喜欢的");
        JsonObject liked2 = uploadVideo(id(other), "也喜欢");
        post("video/like?userId=" + myId + "&videoId=" + id(liked));
        follow(me, other);
        follow(other, me);
        follow(fan, me);
        openMine(me);

        assertEquals(me.get("username").getAsString(), text(mine, R.id.tvName));
        assertEquals("用户ID：" + myId, text(mine, R.id.tvID));
        // The expected age is the number of whole years from the birthday to today, so the
        // assertion follows the current day.
        assertEquals(Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears() + "岁", text(mine, R.id.tvAge));
        assertEquals("苏州市", text(mine, R.id.tvArea));
        // getCreatedFromResId tells which drawable resource the ImageView was loaded from.
        assertEquals(R.drawable.ic_sex_man, shadowOf(((ImageView) mine.findViewById(R.id.ivSex)).getDrawable()).getCreatedFromResId());
        // The expected like count is read back from the server and not written as a literal.
        assertEquals(user(myId).get("likeCount").getAsString(), text(mine, R.id.tvLikeCount));
        assertEquals("1", text(mine, R.id.tvFocusCount));
        assertEquals("2", text(mine, R.id.tvFansCount));
        waitFor(() -> showsImage(mine.findViewById(R.id.ivHead)));
        // "作品 2" counts the two uploads by me and "收藏 1" the single like; both tabs are filled by
        // a later reply, hence the wait.
        waitFor(() -> "作品 2".equals(tab(mine, R.id.tlMine, 0)) && "收藏 1".equals(tab(mine, R.id.tlMine, 1)));

        // A cell of the 3-column 作品 grid plays that list from the cell.
        ViewPager vpMine = mine.findViewById(R.id.vpMine);
        // The works list is taken from the first page of the pager's adapter.
        RecyclerView works = ((FragmentPagerAdapter) vpMine.getAdapter()).getItem(0).getView().findViewById(R.id.rvVideo);
        // rows() lays out a frame on each poll, so the wait ends once both videos are on screen as
        // rows.
        waitFor(() -> rows(works) == 2);
        assertEquals(3, ((GridLayoutManager) works.getLayoutManager()).getSpanCount());
        // Position 0 is the newest upload: the player's first row is expected to show "我的新作", with
        // the "#电信5G" label after the title.
        works.findViewHolderForAdapterPosition(0).itemView.performClick();
        MineVideoActivity play = open(MineVideoActivity.class, started(main));
        RecyclerView rv = play.findViewById(R.id.rv);
        // The video must reach state 2 in the first row before its text is checked.
        waitFor(() -> playing(rv));
        assertEquals("我的新作 #电信5G", text(rv.getChildAt(0), R.id.tvExplain));

        // The lists reload on the events other screens post.
        uploadVideo(myId, "刚发布");
        EventBus.getDefault().post(new MineRefreshEvent());
        waitFor(() -> "作品 3".equals(tab(mine, R.id.tlMine, 0)) && rows(works) == 3);
        // The video is deleted on the server before the event is posted, so the reload that
        // DeleteVideoEvent starts sees 2 videos again.
        post("video/delete?userId=" + myId + "&videoId=" + id(newest));
        EventBus.getDefault().post(new DeleteVideoEvent(id(newest)));
        waitFor(() -> "作品 2".equals(tab(mine, R.id.tlMine, 0)));
        // Same order for likes: server first, then LikeVideoEvent, after which the favourites tab
        // reads "收藏 2".
        post("video/like?userId=" + myId + "&videoId=" + id(liked2));
        EventBus.getDefault().post(new LikeVideoEvent(true, id(liked2)));
        waitFor(() -> "收藏 2".equals(tab(mine, R.id.tlMine, 1)));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void j14WorksGridAndItsPlayerLoadAgainAPageThatFailed() throws Exception {
        JsonObject me = newUser();
        // 19 videos: the first page shows 9, two pages show 18, and the 19th needs a third page (9
        // + 9 + 1).
        for (int i = 0; i < 19; i++) {
            uploadVideo(id(me), "作品" + i);
        }
        openMine(me);
        ViewPager vpMine = mine.findViewById(R.id.vpMine);
        View works = ((FragmentPagerAdapter) vpMine.getAdapter()).getItem(0).getView();
        RecyclerView grid = works.findViewById(R.id.rvVideo);
        waitFor(() -> grid.getAdapter().getItemCount() == 9);
        SmartRefreshLayout refresh = works.findViewById(R.id.refreshLayout);
        // The helper gets the page-2 query and the condition that the retried page has arrived, 18
        // items being two pages of 9.
        loadMoreAfterAFailure(refresh, "pageNo=2", () -> grid.getAdapter().getItemCount() == 18);

        // the player of a cell (MineVideoFragment) goes on from page 2 the same way
        ShadowToast.reset();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        MineVideoActivity play = open(MineVideoActivity.class, started(main));
        RecyclerView pages = play.findViewById(R.id.rv);
        SmartRefreshLayout playRefresh = play.findViewById(R.id.refreshLayout);
        // The player's next request is for page 3, the one that holds the 19th video.
        loadMoreAfterAFailure(playRefresh, "pageNo=3", () -> pages.getAdapter().getItemCount() == 19);
    }

    @Test
    public void j15AuthorAvatarInTheFeedOpensTheirPageWithFollowToggle() throws Exception {
        // author has one video with one like, given by the author, and one follower; the viewer is
        // a new third user, so the button starts as "关注".
        JsonObject author = newUser(), fan = newUser();
        JsonObject video = uploadVideo(id(author), "作者新片");
        post("video/like?userId=" + id(author) + "&videoId=" + id(video));
        follow(fan, author);
        // logIn returns the viewer's id, which the isFollowed query below uses; startMain(null)
        // then opens the feed as that user.
        int viewer = logIn(newUser());
        main = startMain(null);
        HomeFragment home = fragment(main.getSupportFragmentManager().getFragments(), HomeFragment.class);
        RecyclerView feed = fragment(home.getChildFragmentManager().getFragments(), RecommendVideoFragment.class)
                .getView().findViewById(R.id.rv);
        // The feed's first row must be the author's clip before its avatar is tapped, or the page
        // opened would belong to someone else.
        waitFor(() -> feed.getChildCount() > 0 && "作者新片 #电信5G".equals(text(feed.getChildAt(0), R.id.tvExplain)));
        feed.getChildAt(0).findViewById(R.id.ivHead).performClick();

        UserDetailActivity page = open(UserDetailActivity.class, started(main));
        TextView tvFollow = page.findViewById(R.id.tvFollow);
        waitFor(() -> "关注".equals(tvFollow.getText().toString()) && "作品 1".equals(tab(page, 0)) && "收藏 1".equals(tab(page, 1)));
        assertEquals(author.get("username").getAsString(), text(page.getWindow().getDecorView(), R.id.tvName));
        assertEquals("用户ID：" + id(author), text(page.getWindow().getDecorView(), R.id.tvID));
        // 1 like from the self-like, 0 follows, and 1 in tvFriendCount for the single fan.
        assertEquals("1", text(page.getWindow().getDecorView(), R.id.tvLikeCount));
        assertEquals("0", text(page.getWindow().getDecorView(), R.id.tvFollowCount));
        assertEquals("1", text(page.getWindow().getDecorView(), R.id.tvFriendCount));

        tvFollow.performClick();
        waitFor(() -> "取消关注".equals(tvFollow.getText().toString()));
        String followed = "user/isFollowed?userId=" + viewer + "&beFollowUserId=" + id(author);
        // Each toggle is also checked on the server, not only by the button's text.
        assertTrue(call(followed, null).get("data").getAsBoolean());
        tvFollow.performClick();
        waitFor(() -> "关注".equals(tvFollow.getText().toString()));
        assertFalse(call(followed, null).get("data").getAsBoolean());
    }

    @Test
    public void j16FollowListUnfollowsAndFansListFollowsBack() throws Exception {
        // me follows a and b; b and c follow me. The follow list is therefore a then b, and the
        // fans list holds b (mutual) and c.
        JsonObject me = newUser(), a = newUser(), b = newUser(), c = newUser();
        follow(me, a);
        follow(me, b);
        follow(b, me);
        follow(c, me);
        openMine(me);

        mine.findViewById(R.id.tvFocusCount).performClick();
        FocusActivity focus = open(FocusActivity.class, started(main));
        ViewPager tabs = focus.findViewById(R.id.vp);
        assertEquals(0, tabs.getCurrentItem());
        RecyclerView follows = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(0).getView().findViewById(R.id.recyclerView);
        waitFor(() -> rows(follows) == 2 && "关注 2".equals(tab(focus, 0)));
        assertEquals(a.get("username").getAsString(), text(follows.getChildAt(0), R.id.tvName));
        assertEquals("取消关注", text(follows.getChildAt(0), R.id.tvFocus));
        // Unfollowing a removes its row and leaves b as the only row.
        follows.getChildAt(0).findViewById(R.id.tvFocus).performClick();
        waitFor(() -> rows(follows) == 1);
        assertEquals(b.get("username").getAsString(), text(follows.getChildAt(0), R.id.tvName));
        assertFalse(call("user/isFollowed?userId=" + id(me) + "&beFollowUserId=" + id(a), null).get("data").getAsBoolean());
        // two taps on the last row before the reply (the second follows again): that row goes, and the list stays whole
        View unfollow = follows.getChildAt(0).findViewById(R.id.tvFocus);
        // The two taps are made without draining the looper in between, so both requests go out
        // before either reply arrives.
        unfollow.performClick();
        unfollow.performClick();
        waitFor(() -> rows(follows) == 0);
        Thread.sleep(300); // room for the second reply to come back
        shadowOf(Looper.getMainLooper()).idle();
        // The second tap's follow is the one the server keeps: me still follows b although the row
        // is gone.
        assertTrue(call("user/isFollowed?userId=" + id(me) + "&beFollowUserId=" + id(b), null).get("data").getAsBoolean());

        // tvFansTip opens the same FocusActivity, but on its second page (index 1).
        mine.findViewById(R.id.tvFansTip).performClick();
        FocusActivity fans = open(FocusActivity.class, started(main));
        ViewPager vp = fans.findViewById(R.id.vp);
        assertEquals(1, vp.getCurrentItem());
        RecyclerView list = ((FragmentPagerAdapter) vp.getAdapter()).getItem(1).getView().findViewById(R.id.recyclerView);
        waitFor(() -> rows(list) == 2 && "粉丝 2".equals(tab(fans, 1)));
        // The order of fans in the list is not fixed, so rows are matched by name.
        View rowC = text(list.getChildAt(0), R.id.tvName).equals(c.get("username").getAsString()) ? list.getChildAt(0) : list.getChildAt(1);
        View rowB = rowC == list.getChildAt(0) ? list.getChildAt(1) : list.getChildAt(0);
        assertEquals("互相关注", text(rowB, R.id.tvFocus));
        assertEquals("关注", text(rowC, R.id.tvFocus));
        rowC.findViewById(R.id.tvFocus).performClick();
        // Following c back changes its button to "互相关注" and keeps both rows.
        waitFor(() -> rows(list) == 2 && "互相关注".equals(text(rowC, R.id.tvFocus)));
        assertTrue(call("user/isFollowed?userId=" + id(me) + "&beFollowUserId=" + id(c), null).get("data").getAsBoolean());
    }

    @Test
    public void j17EditNameGenderBirthdayDescriptionArea() throws Exception {
        JsonObject me = newUser();
        openMine(me);
        mine.findViewById(R.id.tvEditInfo).performClick();
        UserInfoActivity info = open(UserInfoActivity.class, started(main));
        View screen = info.getWindow().getDecorView();

        info.findViewById(R.id.rlID).performClick();
        // The ID row only shows a toast; it opens nothing.
        assertEquals("用户ID不支持修改", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.rlName).performClick();
        ((EditText) popup(info).findViewById(R.id.etContent)).setText("新昵称");
        popup(info).findViewById(R.id.tvConfirm).performClick();
        // The new name must reach MineFragment as well as UserInfoActivity, so both are checked.
        waitFor(() -> "新昵称".equals(text(mine, R.id.tvName)));
        assertEquals("新昵称", text(screen, R.id.tvName));

        info.findViewById(R.id.rlSex).performClick();
        // Position 1 of the gender list is 女, which the server stores as gender 2.
        choose(info, 1);
        waitFor(() -> "女".equals(text(screen, R.id.tvSex)));
        assertEquals(R.drawable.ic_sex_woman, shadowOf(((ImageView) mine.findViewById(R.id.ivSex)).getDrawable()).getCreatedFromResId());

        info.findViewById(R.id.rlBirth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so (1990, 4, 3) means the 3rd of May and is shown as
        // 1990-05-03.
        picker.updateDate(1990, 4, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1990-05-03".equals(text(screen, R.id.tvBirth)));
        int age = Period.between(LocalDate.of(1990, 5, 3), LocalDate.now()).getYears();
        waitFor(() -> (age + "岁").equals(text(mine, R.id.tvAge)));

        info.findViewById(R.id.rlDesc).performClick();
        Intent descIntent = started(info);
        ProFileActivity desc = open(ProFileActivity.class, descIntent);
        ((EditText) desc.findViewById(R.id.etDesc)).setText("爱旅行 & 美食");
        desc.findViewById(R.id.tvSave).performClick();
        waitFor(desc::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(desc).getResultCode());
        // The result is passed back with null data, so UserInfoActivity gets only RESULT_OK, and
        // tvDesc is then expected to show the saved text.
        shadowOf(info).receiveResult(descIntent, Activity.RESULT_OK, null);
        assertEquals("爱旅行 & 美食", text(screen, R.id.tvDesc));

        info.findViewById(R.id.rlArea).performClick();
        Intent areaIntent = started(info);
        AreaActivity area = open(AreaActivity.class, areaIntent);
        RecyclerView provinces = area.findViewById(R.id.rvArea);
        // At least three rows must be laid out before the third one (index 2) can be read.
        waitFor(() -> provinces.getChildCount() > 2);
        assertEquals("江苏省", text(provinces.getChildAt(2), R.id.tvArea));
        provinces.getChildAt(2).performClick();
        Intent cityIntent = started(area);
        AreaNextActivity city = open(AreaNextActivity.class, cityIntent);
        RecyclerView cities = city.findViewById(R.id.rvArea);
        waitFor(() -> cities.getChildCount() > 2);
        assertEquals("苏州市", text(cities.getChildAt(2), R.id.tvArea));
        cities.getChildAt(2).performClick();
        waitFor(city::isFinishing);
        // Results go back up the chain by hand, city to area and then area to info; area finishes
        // as soon as it gets the city's result.
        shadowOf(area).receiveResult(cityIntent, shadowOf(city).getResultCode(), null);
        assertTrue(area.isFinishing());
        shadowOf(info).receiveResult(areaIntent, shadowOf(area).getResultCode(), null);
        assertEquals("苏州市", text(screen, R.id.tvArea));
        assertEquals("苏州市", text(mine, R.id.tvArea));

        // The server record and the Constant statics must both hold every change made above:
        // gender 2 for 女, the picked birthday and the city code.
        JsonObject saved = user(id(me));
        assertEquals("新昵称", saved.get("username").getAsString());
        assertEquals(2, saved.get("gender").getAsInt());
        assertEquals("1990-05-03", saved.get("birthday").getAsString());
        assertEquals("爱旅行 & 美食", saved.get("profile").getAsString());
        assertEquals("320500", saved.get("cityCode").getAsString());
        assertEquals("新昵称", Constant.USER_NAME);
        assertEquals(age, Constant.USER_AGE);
        assertEquals("320500", Constant.CITY_CODE);

        // a name with a space, &, = and # reaches the server whole
        info.findViewById(R.id.rlName).performClick();
        ((EditText) popup(info).findViewById(R.id.etContent)).setText("小 A&B=1#2");
        popup(info).findViewById(R.id.tvConfirm).performClick();
        waitFor(() -> "小 A&B=1#2".equals(text(mine, R.id.tvName)));
    }

    @Test
    public void j18AvatarFromCameraThenAlbumIsUploadedAndShown() throws Exception {
        // Storage is reset again before the app opens, on top of the reset after each test.
        deviceStorage();
        JsonObject me = newUser();
        openMine(me);
        mine.findViewById(R.id.tvEditInfo).performClick();
        UserInfoActivity info = open(UserInfoActivity.class, started(main));
        View civHead = info.findViewById(R.id.civHead);

        // 拍摄: the camera writes the photo to the provider URI it was given, uCrop hands back its output.
        civHead.performClick();
        // Choice 0 in the popup is 拍摄 (camera).
        choose(info, 0);
        Intent camera = started(info);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(info.getPackageName() + ".file.provider", photo.getAuthority());
        // The test writes the photo where the camera would: under external storage, at the URI's
        // path with its leading /external/ segment removed.
        Files.write(new File(Environment.getExternalStorageDirectory(), photo.getPath().replaceFirst("^/external/", "")).toPath(), PNG);
        // A RESULT_OK from the camera starts the crop; the crop result gives back the same output
        // URI.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = started(info);
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // Waits until the app's stored avatar URL is the uploaded one (it contains /files/).
        waitFor(() -> Constant.AVATAR_URL != null && Constant.AVATAR_URL.contains("/files/"));
        assertEquals(Constant.AVATAR_URL, user(id(me)).get("avatarUrl").getAsString());
        // The stored avatar is downloaded and must hold exactly the PNG bytes that were written.
        try (java.io.InputStream in = new URL(Constant.AVATAR_URL).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
        waitFor(() -> showsImage(civHead) && showsImage(mine.findViewById(R.id.ivHead)));

        // 从相册中选择: the picker returns the image it cut 1:1 into the destination it was given.
        String first = Constant.AVATAR_URL;
        civHead.performClick();
        choose(info, 1);
        Intent album = started(info);
        BoxingConfig config = (BoxingConfig) album.getSerializableExtra(Boxing.EXTRA_CONFIG);
        // The crop must be square: X divided by Y equals exactly 1, with no tolerance.
        assertEquals(1f, config.getCropOption().getAspectRatioX() / config.getCropOption().getAspectRatioY(), 0);
        File square = new File(config.getCropOption().getDestination().getPath());
        // The PNG is written at the picker's crop destination, and that path is returned in the
        // EXTRA_RESULT list.
        Files.write(square.toPath(), PNG);
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Boxing.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(square.getPath()))));
        // A changed URL shows that the album image was uploaded.
        waitFor(() -> !first.equals(Constant.AVATAR_URL));
        assertEquals(Constant.AVATAR_URL, user(id(me)).get("avatarUrl").getAsString());
    }

    @Test
    public void j19AvatarTapShowsItFullScreen() throws Exception {
        JsonObject me = newUser(), other = newUser();
        // Both users get an uploaded avatar, so each screen can be checked against its own URL.
        String mineUrl = setAvatar(me), otherUrl = setAvatar(other);
        openMine(me);
        mine.findViewById(R.id.ivHead).performClick();
        showsAndCloses(started(main), mineUrl);

        // Another user's page, opened as the feed opens it with the video's creator.
        CreatorBean creator = new Gson().fromJson(user(id(other)), CreatorBean.class);
        UserDetailActivity page = open(UserDetailActivity.class, new Intent(main, UserDetailActivity.class).putExtra("user", creator));
        // Two tabs mean the page's detail reply has arrived, and only then is the avatar tapped.
        waitFor(() -> ((TabLayout) page.findViewById(R.id.tl)).getTabCount() == 2);
        page.findViewById(R.id.ivHead).performClick();
        showsAndCloses(started(page), otherUrl);
    }
}
