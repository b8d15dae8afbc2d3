/*
 * Drives the logged-in home feed of MainActivity under Robolectric against the test server. Each
 * test first seeds users and videos through JobTestSupport, then opens the screen with startHome.
 * It then taps, scrolls and pages the list, idling the main looper and polling with waitFor until
 * the views or the server reach the expected state. The helpers read the first child of rv (page,
 * text, player), the topmost popup and the tab titles of the 我的 screen, while served re-reads a
 * video from the server to check what a UI action changed there. The fields main, home, feed and
 * rv are set only by startHome, so it must run before any helper.
 */
package com.zennevio.shnorthvideo.fragment;

import static com.zennevio.shnorthvideo.JobTestSupport.call;
import static com.zennevio.shnorthvideo.JobTestSupport.failNextCall;
import static com.zennevio.shnorthvideo.JobTestSupport.logIn;
import static com.zennevio.shnorthvideo.JobTestSupport.newUser;
import static com.zennevio.shnorthvideo.JobTestSupport.post;
import static com.zennevio.shnorthvideo.JobTestSupport.uploadVideo;
import static com.zennevio.shnorthvideo.JobTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.TestServer;
import com.zennevio.shnorthvideo.activity.MainActivity;
import com.zennevio.shnorthvideo.activity.UserDetailActivity;
import com.zennevio.shnorthvideo.db.PlayRecordDao;
import com.zennevio.shnorthvideo.widget.EmptyControlVideo;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import io.github.rockerhieu.emojicon.emoji.People;

/** J4–J10 on the home feed (推荐 tab of MainActivity), logged in, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedJobsTest {
    private MainActivity main;
    private HomeFragment home;
    private RecommendVideoFragment feed;
    /**
     * The list that page(), text() and player() read; the first test repoints it to the 关注 list,
     * and those helpers then read that list.
     */
    private RecyclerView rv;

    @BeforeClass
    public static void startServer() {
        // The returned URL is ignored; the call is made once, before any test, only for what it
        // does on the way.
        TestServer.url();
    }

    /**
     * Opens the main screen and waits until the 推荐 tab plays its first page. The screens of earlier tests stay
     * alive in this JVM, so their EventBus subscribers are let go first: else each of them reloads on a like or
     * follow here, and this test's requests wait behind theirs.
     */
    private void startHome() throws Exception {
        // Reads EventBus's private subscriber map by reflection. The key set is copied into an
        // ArrayList first because unregister removes keys from that same map, and removing while
        // iterating the live view could throw ConcurrentModificationException.
        java.lang.reflect.Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new java.util.ArrayList<>(((java.util.Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached before they are looked up; findFirst().get() throws if a fragment is absent.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (HomeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();
        feed = (RecommendVideoFragment) home.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecommendVideoFragment).findFirst().get();
        rv = feed.getView().findViewById(R.id.rv);
        // 2 is the state the tests read after a resuming tap, so the wait ends only once the first
        // page has a player that is in that state.
        waitFor(() -> rv.getChildCount() > 0 && player() != null && player().getCurrentState() == 2);
    }

    private View page() {
        // The first attached child, which is the current page while one full-screen page fills the
        // list.
        return rv.getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    private EmptyControlVideo player() {
        // Returns null while flContainer is still empty, so every waitFor condition checks for
        // null before it reads the state.
        ViewGroup container = page().findViewById(R.id.flContainer);
        return container.getChildCount() == 0 ? null : (EmptyControlVideo) container.getChildAt(0);
    }

    /** The popup on top: XPopup adds each one last to the content view. */
    private View popup() {
        // Only correct while the newest popup is still attached; once it closes, this returns the
        // popup or view beneath it.
        ViewGroup content = main.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    private String tabText(View screen, int tabLayout, int tab) {
        return String.valueOf(((TabLayout) screen.findViewById(tabLayout)).getTabAt(tab).getText());
    }

    /** The count in the title of the 我的 tab's 作品 (0) or 收藏 (1) list. */
    private String mine(int tab) {
        return tabText(main.getWindow().getDecorView(), R.id.tlMine, tab);
    }

    private static void touch(View view, long downTime, long time, int action) {
        // The event is placed at (10, 10) with no meta state; recycle hands it back to
        // MotionEvent's pool after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** One tap, confirmed once the double-tap timeout has passed. */
    private static void tap(View view) {
        // SystemClock follows Robolectric's looper clock here. The up event comes 50 ms after the
        // down, and the 400 ms idle passes Android's default 300 ms double-tap timeout, so a
        // pending single-tap confirmation runs before the method returns.
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN);
        touch(view, t, t + 50, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void doubleTap(View view) {
        // The second down comes 150 ms after the first, inside the double-tap timeout, so the pair
        // counts as one double tap; nothing is idled here, and callers wait themselves.
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN);
        touch(view, t, t + 50, MotionEvent.ACTION_UP);
        touch(view, t + 150, t + 150, MotionEvent.ACTION_DOWN);
        touch(view, t + 150, t + 200, MotionEvent.ACTION_UP);
    }

    /** The video as the server lists it for the viewer (null when gone). */
    private static JsonObject served(int videoId, int viewer) throws Exception {
        JsonObject detail = call("video/" + videoId + "/detail?userId=" + viewer, null);
        // A code of 0 gives the data object; any other code gives null, which the delete check in
        // J10 relies on.
        return detail.get("code").getAsInt() == 0 ? detail.getAsJsonObject("data") : null;
    }

    /**
     * Opens the share sheet of the first page and taps its item at position. Returns the popup that
     * the tap shows, taken before the looper runs: a download that ends there closes it.
     */
    private View share(int position) {
        // Each idle lets the sheet attach and lay out. scrollToPosition binds the item first, so
        // findViewHolderForAdapterPosition does not return null for an item that is off screen.
        page().findViewById(R.id.ivShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rvShare = popup().findViewById(R.id.rvShare);
        rvShare.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        rvShare.findViewHolderForAdapterPosition(position).itemView.performClick();
        View shown = popup();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void j4j5_feedTabsPlayPagesRefreshLoadMoreAndUploadPlayRecords() throws Exception {
        // Nine older videos and then 第二条 are uploaded before 第一条, so the feed is expected to show
        // 第一条 first and 第二条 next; eleven uploads also make the list longer than one page of ten.
        JsonObject creator = newUser();
        int creatorId = creator.get("id").getAsInt();
        for (int i = 0; i < 9; i++) {
            uploadVideo(creatorId, "旧片" + i);
        }
        JsonObject second = uploadVideo(creatorId, "第二条");
        JsonObject first = uploadVideo(creatorId, "第一条");
        int viewer = logIn(newUser());
        // Following the creator first means the follow mark is expected to be hidden, and the 关注
        // tab has the creator's videos to show.
        post("user/follow?beFollowUserId=" + creatorId + "&userId=" + viewer);
        startHome();

        // 推荐 is selected; one full-screen page, texts as VideoAdapter formats them.
        assertEquals("关注", tabText(home.getView(), R.id.tl, 0));
        assertEquals("推荐", tabText(home.getView(), R.id.tl, 1));
        assertEquals(1, ((TabLayout) home.getView().findViewById(R.id.tl)).getSelectedTabPosition());
        // A page as tall as the list shows that each item fills the screen.
        assertEquals(rv.getHeight(), page().getHeight());
        assertEquals("第一条 #电信5G", text(R.id.tvExplain));
        assertEquals("@" + creator.get("username").getAsString(), text(R.id.tvName));
        Calendar now = Calendar.getInstance();
        // MONTH is zero-based, hence the +1; for example, the fifth day of the third month gives
        // "03月05日".
        assertEquals(String.format("%02d月%02d日", now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)), text(R.id.tvDate));
        assertEquals("0", text(R.id.tvLoveNum));
        assertEquals(View.GONE, page().findViewById(R.id.ivFollow).getVisibility());

        // A single tap pauses, another resumes.
        tap(page().findViewById(R.id.likeView));
        assertEquals(3, player().getCurrentState());
        tap(page().findViewById(R.id.likeView));
        assertEquals(2, player().getCurrentState());

        // J5: 3 s of the first video, then the next page plays and the first becomes a row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        rv.smoothScrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> "第二条 #电信5G".equals(text(R.id.tvExplain)) && player() != null && player().getCurrentState() == 2);
        PlayRecordDao dao = new PlayRecordDao(main);
        // A row for the first video appears only after it is left. Its duration is checked against
        // 2 after the 3 s idled above.
        waitFor(() -> dao.queryByUserId(String.valueOf(viewer)).size() == 1);
        assertEquals(first.get("id").getAsString(), dao.queryByUserId(String.valueOf(viewer)).get(0).getVideoId());
        assertEquals("recommend", dao.queryByUserId(String.valueOf(viewer)).get(0).getRecordType());
        assertTrue(dao.queryByUserId(String.valueOf(viewer)).get(0).getDuration() >= 2);
        // Leaving the home tab and coming back uploads the rows and deletes them.
        main.findViewById(R.id.tvChannel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.tvHome).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> dao.queryByUserId(String.valueOf(viewer)).isEmpty());
        assertEquals(1, served(first.get("id").getAsInt(), viewer).get("playCount").getAsInt());
        assertEquals(0, served(second.get("id").getAsInt(), viewer).get("playCount").getAsInt());

        // Load more until totalCount, then no more; pull to refresh goes back to page 1.
        int total = call("daily/list?enableRecommend=1", null).getAsJsonObject("data").get("totalCount").getAsInt();
        SmartRefreshLayout refreshLayout = feed.getView().findViewById(R.id.refreshLayout);
        // The failed request for page 2 shows 网络连接失败. The loop below still needs its first
        // load-more to add items, which shows that the failure did not move the page number on.
        failNextCall("pageNo=2"); // a failed load-more asks for its page again next time
        refreshLayout.autoLoadMore();
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Each pass expects the list to grow past pages*10. For example, a total of 23 loads once
        // at pages=1 (count > 10) and once at pages=2 (count > 20), then stops because 30 ≥ 23,
        // leaving 23 items.
        for (int pages = 1; pages * 10 < total; pages++) {
            int loaded = pages * 10;
            refreshLayout.autoLoadMore();
            waitFor(() -> rv.getAdapter().getItemCount() > loaded);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertEquals(total, rv.getAdapter().getItemCount());
        // One more load-more past the total must only toast 没有更多了 and add nothing.
        refreshLayout.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(total, rv.getAdapter().getItemCount());
        // autoRefresh returns true when a refresh starts; the list must go back to one page of
        // ten, with 第一条 playing again.
        assertTrue(refreshLayout.autoRefresh());
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && "第一条 #电信5G".equals(text(R.id.tvExplain))
                && player() != null && player().getCurrentState() == 2);

        // 关注 lists the followed author's videos and plays there; 推荐 pauses.
        EmptyControlVideo recommendPlayer = player();
        ((TabLayout) home.getView().findViewById(R.id.tl)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rv = home.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof FollowVideoFragment)
                .findFirst().get().getView().findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && "第一条 #电信5G".equals(text(R.id.tvExplain))
                && player() != null && player().getCurrentState() == 2);
        // 3 is the value read after a pausing tap.
        assertEquals(3, recommendPlayer.getCurrentState());
    }

    @Test
    public void j6j7j8_likeCommentAndFollowFromTheFeed() throws Exception {
        JsonObject creator = newUser();
        int creatorId = creator.get("id").getAsInt();
        int videoId = uploadVideo(creatorId, "点赞评论").get("id").getAsInt();
        int viewer = logIn(newUser());
        startHome();

        // J6: the heart toggles, the count moves by one; a double tap likes once; the 收藏 tab follows.
        page().findViewById(R.id.ivLove).performClick();
        waitFor(() -> "1".equals(text(R.id.tvLoveNum)));
        waitFor(() -> "收藏 1".equals(mine(1)));
        page().findViewById(R.id.ivLove).performClick();
        waitFor(() -> "0".equals(text(R.id.tvLoveNum)) && "收藏 0".equals(mine(1)));
        doubleTap(page().findViewById(R.id.likeView));
        waitFor(() -> "1".equals(text(R.id.tvLoveNum)));
        // The first double tap liked from an unliked state. This second one, made while liked,
        // must neither unlike nor count twice. The real-time sleep lets a response from a worker
        // thread arrive before the looper is idled.
        doubleTap(page().findViewById(R.id.likeView));
        Thread.sleep(300); // room for a wrong second request to come back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", text(R.id.tvLoveNum));
        assertTrue(served(videoId, viewer).get("liked").getAsBoolean());
        assertEquals(1, served(videoId, viewer).get("collectionCount").getAsInt());
        waitFor(() -> "收藏 1".equals(mine(1)));

        // J8: the follow mark follows the author and hides; a FollowEvent (unfollow on the user page) shows it again.
        page().findViewById(R.id.ivFollow).performClick();
        waitFor(() -> page().findViewById(R.id.ivFollow).getVisibility() == View.GONE);
        assertTrue(served(videoId, viewer).getAsJsonObject("creator").get("followed").getAsBoolean());
        page().findViewById(R.id.ivHead).performClick();
        // Robolectric only records the intent of the head click, so the user page is built from
        // that intent by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        UserDetailActivity user = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        TextView tvFollow = user.findViewById(R.id.tvFollow);
        waitFor(() -> "取消关注".equals(tvFollow.getText().toString()));
        // Unfollowing on the user page must make the feed page show its follow mark again, and the
        // server must no longer report followed.
        tvFollow.performClick();
        waitFor(() -> page().findViewById(R.id.ivFollow).getVisibility() == View.VISIBLE);
        assertFalse(served(videoId, viewer).getAsJsonObject("creator").get("followed").getAsBoolean());

        // J7: the comment list, an empty comment is not sent, a comment with an emoji is.
        page().findViewById(R.id.ivComment).performClick();
        waitFor(() -> popup().findViewById(R.id.tvTemp) != null);
        View comments = popup();
        assertEquals("暂无评论", ((TextView) comments.findViewById(R.id.tvCommentNum)).getText().toString());
        // tvTemp opens the input popup, which then becomes popup(). Sending with empty text must
        // show no toast and leave the count at 暂无评论.
        comments.findViewById(R.id.tvTemp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int toasts = ShadowToast.shownToastCount();
        popup().findViewById(R.id.ivSend).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("暂无评论", ((TextView) comments.findViewById(R.id.tvCommentNum)).getText().toString());
        comments.findViewById(R.id.tvTemp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        popup().findViewById(R.id.ivEmoji).performClick();
        // 600 ms lets the emoji panel finish showing before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, popup().findViewById(R.id.llEmoji).getVisibility());
        ((GridView) popup().findViewById(R.id.gvEmoji)).performItemClick(null, 0, 0);
        ((EditText) popup().findViewById(R.id.etComment)).append(" 好看 ");
        // The grid's item 0 inserts People.DATA[0], so the text sent is that emoji followed by "
        // 好看 ". The server is expected to store it without the trailing space.
        popup().findViewById(R.id.ivSend).performClick();
        // Both the popup header and the page's own counter must show the one comment.
        waitFor(() -> "1条评论".equals(((TextView) comments.findViewById(R.id.tvCommentNum)).getText().toString())
                && "1".equals(text(R.id.tvCommentNum)));
        JsonArray list = call("comment/list?videoId=" + videoId, null).getAsJsonArray("data");
        assertEquals(1, list.size());
        assertEquals(People.DATA[0].getEmoji() + " 好看", list.get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void j9j10_saveShareAndDeleteOwnVideo() throws Exception {
        // 他作, from another user, is uploaded before 旧作 and 新作; the test expects it at position 2
        // of the feed, after the viewer's two videos. The follow mark is hidden on the viewer's
        // own video.
        int other = uploadVideo(newUser().get("id").getAsInt(), "他作").get("id").getAsInt();
        JsonObject me = newUser();
        int myId = logIn(me);
        uploadVideo(myId, "旧作");
        JsonObject video = uploadVideo(myId, "新作");
        startHome();
        assertEquals(View.GONE, page().findViewById(R.id.ivFollow).getVisibility());

        // J9: 保存 downloads into DCIM with progress.
        TextView tvProgress = share(0).findViewById(R.id.tvProgress);
        waitFor(() -> "视频保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100", tvProgress.getText().toString());
        // A createTime such as yyyy-MM-ddTHH:mm:ss loses its -, T and : and keeps its first 12
        // digits (year through minute). The file is then named that value, "-", the username and
        // ".mp4".
        String created = video.get("createTime").getAsString().replaceAll("[-T:]", "").substring(0, 12);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                created + "-" + me.get("username").getAsString() + ".mp4");
        waitFor(file::exists);
        // The saved file must be exactly 5000 zero bytes.
        assertArrayEquals(new byte[5000], Files.readAllBytes(file.toPath()));
        // 微信 without WeChat says so; 朋友圈 with WeChat installed opens it.
        share(2);
        waitFor(() -> "您的手机没有安装微信哦，请安装后再试".equals(ShadowToast.getTextOfLatestToast()));
        // Registers the package with an activity that has a MAIN/LAUNCHER filter in the shadow
        // package manager. With it, share(1) (朋友圈) has an app to start, where share(2) earlier had
        // none.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(main.getPackageManager()).installPackage(wechat);
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        share(1);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        // J10: 删除 (own video only) deletes it on the server and removes the page.
        rv.scrollToPosition(2); // binds the row of 他作, kept when back on page 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The count before deleting, and 作品 2 on the 我的 screen, are the baselines for the checks
        // after item 4 (删除) is tapped.
        int before = rv.getAdapter().getItemCount();
        waitFor(() -> "作品 2".equals(mine(0)));
        share(4);
        waitFor(() -> rv.getAdapter().getItemCount() == before - 1);
        // served returns null once the server no longer lists the deleted video.
        assertEquals(null, served(video.get("id").getAsInt(), myId));
        waitFor(() -> "作品 1".equals(mine(0)));
        waitFor(() -> "旧作 #电信5G".equals(text(R.id.tvExplain)) && player() != null && player().getCurrentState() == 2);
        // After 新作 is removed, 旧作 must move up and play, and the main screen must stay open.
        assertFalse(main.isFinishing());
        // the rows after it moved up too: the heart of 他作 likes 他作
        rv.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Position 1 now holds 他作 in the row bound earlier. A like there must reach 他作 on the
        // server, which shows that the kept row's position moved up with the others.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivLove).performClick();
        waitFor(() -> "1".equals(((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvLoveNum)).getText().toString()));
        assertTrue(served(other, myId).get("liked").getAsBoolean());
    }
}
