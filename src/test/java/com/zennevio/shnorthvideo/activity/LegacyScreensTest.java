/*
 * Robolectric tests that start ChannelPlayActivity, MinePlayActivity, a HomeVideoFragment,
 * PlayListActivity and DebugActivity directly, each with the intent extras it reads. Before each
 * test, seed signs up a viewer and a creator over the stub server's HTTP API, posts a video by the
 * creator, makes the viewer the app's current user and registers the video URL with
 * ShadowMediaPlayer. Each play test then waits until the first RecyclerView page is playing, taps
 * its controls and checks both the page's counters and a fresh server listing from videos().
 * waitUntil runs the main looper while HTTP replies arrive on other threads.
 */
package com.zennevio.shnorthvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.TestServer;
import com.zennevio.shnorthvideo.bean.VideoBean;
import com.zennevio.shnorthvideo.bean.VideoListResponse;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.fragment.HomeVideoFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The screens nothing opens, each started with the extras it reads, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {
    /**
     * Counter that makes phone numbers unique within this JVM; login() mixes it with clock digits
     * so numbers also differ from those of earlier runs against the same server.
     */
    private static int phones;
    /**
     * User ids, signed up anew by seed before every test, so likes, follows and comments never
     * carry over between tests.
     */
    private int viewer, creator;
    private String playUrl;

    @BeforeClass
    public static void startServer() {
        // Starts the stub server and sets the server property before any test body loads app
        // classes.
        TestServer.url();
    }

    /**
     * Sends one request to the stub server and parses the whole JSON envelope; a null body sends
     * no payload, so the request has only the method and the query string.
     */
    private static JsonObject call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.url() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            // HttpURLConnection allows writing a request body only after setDoOutput(true).
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws an IOException on an HTTP error status, so a failed call ends the
        // test there.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Signs up a new user through the SMS flow, taking the code from the stub server's SMS log,
     * and returns its id; it does not touch the app's session.
     */
    private static int login() throws Exception {
        // For example, clock digits 42 and counter 3 give 13800420003.
        String phone = String.format("138%04d%04d", (System.nanoTime() / 1000) % 10000, ++phones);
        call("POST", "user/bambooSMS?phone=" + phone, null);
        String code = stubserver.StubServer.lastCode(phone);
        return call("POST", "user/verfiySMS?phone=" + phone + "&code=" + code, null)
                .getAsJsonObject("data").get("id").getAsInt();
    }

    /**
     * Reads one daily/list page as VideoListResponse and copies its items into an ArrayList, the
     * form the tests put into the "videos" extra.
     */
    private static ArrayList<VideoBean> videos(String query) throws Exception {
        return new ArrayList<>(new Gson().fromJson(call("GET", "daily/list?" + query, null), VideoListResponse.class)
                .getData().getPageData());
    }

    /**
     * Waits about 5 s at most (250 rounds of 20 ms), then asserts the condition once more, so a
     * timeout fails with an assertion.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The first attached item view, which is the page on screen and not always adapter position 0
     * once the list has scrolled.
     */
    private static View page(RecyclerView rv) {
        return rv.getChildAt(0);
    }

    private static String text(RecyclerView rv, int id) {
        return ((TextView) page(rv).findViewById(id)).getText().toString();
    }

    /** Waits until the first page plays in the shared player. */
    private static void playsFirstPage(RecyclerView rv) throws InterruptedException {
        waitUntil(() -> {
            // Before the first layout the list has no children, and only the playing page's
            // container holds the shared player, as its only child.
            FrameLayout container = rv.getChildCount() == 0 ? null : page(rv).findViewById(R.id.flContainer);
            return container != null && container.getChildCount() == 1
                    && ((GSYVideoPlayer) container.getChildAt(0)).getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING;
        });
    }

    /**
     * Runs before each test.
     */
    @Before
    public void seed() throws Exception {
        viewer = login();
        creator = login();
        playUrl = TestServer.url() + "files/legacy.mp4";
        // The play URL points at the stub server's files path, with a portrait 720x1280 size.
        call("POST", "video/create", "{\"createUserId\":" + creator + ",\"categoryId\":10001,\"title\":\"老片\","
                + "\"playUrl\":\"" + playUrl + "\",\"width\":720,\"height\":1280}");
        // The screens take Constant.USER_ID as the logged-in user, so likes and follows are sent
        // as the viewer.
        Constant.USER_ID = viewer;
        // MediaInfo(5000, 0) gives the shadow player a 5000 ms duration and no preparation delay,
        // so playback can reach the playing state.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(playUrl)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /** Likes and follows on the first page and comments from the bottom bar; the page and the server follow. */
    private void likeFollowComment(Activity activity) throws Exception {
        RecyclerView rv = activity.findViewById(R.id.rv);
        playsFirstPage(rv);
        page(rv).findViewById(R.id.ivLove).performClick();
        page(rv).findViewById(R.id.ivFollow).performClick();
        // Both taps go out before the wait; it holds once the like count reads 1 and the follow
        // button is hidden.
        waitUntil(() -> "1".equals(text(rv, R.id.tvLoveNum))
                && page(rv).findViewById(R.id.ivFollow).getVisibility() == View.GONE);

        activity.findViewById(R.id.rlComment).performClick();
        // Idles so that the comment input opened by the bottom bar is shown before text is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.etComment)).setText("好看");
        activity.findViewById(R.id.ivSend).performClick();
        waitUntil(() -> "1".equals(text(rv, R.id.tvCommentNum)));

        // Listing with userId=viewer returns the liked and followed flags as seen by the viewer;
        // the creator has only the one video from seed.
        VideoBean video = videos("createUserId=" + creator + "&userId=" + viewer).get(0);
        assertTrue(video.isLiked());
        assertTrue(video.getCreator().isFollowed());
        assertEquals(1, video.getReplyCount());
    }

    @Test
    public void channelPlayPlaysCategoryListWithLikeFollowComment() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelPlayActivity.class)
                .putExtra("categoryId", 10001).putExtra("totalCount", 1)
                .putExtra("videos", videos("createUserId=" + creator + "&userId=" + viewer));
        likeFollowComment(Robolectric.buildActivity(ChannelPlayActivity.class, intent).setup().get());
    }

    @Test
    public void minePlayPlaysUserListAndDropsUnlikedVideoFromOwnLikes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MinePlayActivity.class)
                .putExtra("key", 0).putExtra("beQueryId", creator).putExtra("totalCount", 1)
                .putExtra("videos", videos("createUserId=" + creator + "&userId=" + viewer));
        likeFollowComment(Robolectric.buildActivity(MinePlayActivity.class, intent).setup().get());

        // The viewer's own likes: unliking the only video closes the screen.
        intent = new Intent(RuntimeEnvironment.getApplication(), MinePlayActivity.class)
                .putExtra("key", 1).putExtra("beQueryId", viewer).putExtra("totalCount", 1)
                .putExtra("videos", videos("likeUserId=" + viewer + "&userId=" + viewer));
        // key 1 with the viewer's id opens the viewer's likes, built from the likeUserId listing.
        MinePlayActivity likes = Robolectric.buildActivity(MinePlayActivity.class, intent).setup().get();
        RecyclerView rv = likes.findViewById(R.id.rv);
        playsFirstPage(rv);
        page(rv).findViewById(R.id.ivLove).performClick();
        waitUntil(likes::isFinishing);
        // The server no longer lists the video among the viewer's likes.
        assertTrue(videos("likeUserId=" + viewer).isEmpty());

        // The viewer's own uploads (key 0): a like toggles there and the screen stays.
        call("POST", "video/create", "{\"createUserId\":" + viewer + ",\"categoryId\":10001,\"title\":\"自拍\","
                + "\"playUrl\":\"" + playUrl + "\",\"width\":720,\"height\":1280}");
        // key 0 with the viewer's id opens the viewer's own uploads, where unliking is not
        // expected to close the screen.
        intent = new Intent(RuntimeEnvironment.getApplication(), MinePlayActivity.class)
                .putExtra("key", 0).putExtra("beQueryId", viewer).putExtra("totalCount", 1)
                .putExtra("videos", videos("createUserId=" + viewer + "&userId=" + viewer));
        MinePlayActivity own = Robolectric.buildActivity(MinePlayActivity.class, intent).setup().get();
        RecyclerView ownRv = own.findViewById(R.id.rv);
        playsFirstPage(ownRv);
        page(ownRv).findViewById(R.id.ivLove).performClick();
        waitUntil(() -> "1".equals(text(ownRv, R.id.tvLoveNum)));
        assertFalse(own.isFinishing());
    }

    /** A next page that failed to load is asked for again at the next bottom, not skipped. */
    @Test
    public void channelPlayAsksAgainForAFailedPage() throws Exception {
        for (String title : new String[]{"第一", "第二"}) {
            // Newest first with pageSize 1: page 1 holds 第二 and page 2 holds 第一.
            call("POST", "video/create", "{\"createUserId\":" + creator + ",\"categoryId\":10001,\"title\":\"" + title
                    + "\",\"playUrl\":\"" + playUrl + "\",\"width\":720,\"height\":1280}");
        }
        String query = "categoryId=10001&pageSize=1&userId=" + viewer;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelPlayActivity.class)
                .putExtra("categoryId", 10001).putExtra("pageSize", 1).putExtra("totalCount", 3)
                .putExtra("videos", videos(query + "&pageNo=1"));
        RecyclerView rv = Robolectric.buildActivity(ChannelPlayActivity.class, intent).setup().get().findViewById(R.id.rv);
        playsFirstPage(rv);
        // Makes the first app request whose URL contains pageNo=2 fail with an IOException; the
        // returned flag turns true once that has happened.
        java.util.concurrent.atomic.AtomicBoolean failed = com.zennevio.shnorthvideo.JobTestSupport.failNextCall("pageNo=2");
        rv.smoothScrollBy(0, 100);
        waitUntil(failed::get);
        // Gives the failure callback time to arrive, then idles so the screen handles it before
        // the second scroll.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        rv.smoothScrollBy(0, 100);
        // Two items mean that page 2 was asked for again and came on the retry.
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        rv.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        // After scrolling to position 1, child 0 is page 2, whose caption joins the title with its
        // category name.
        assertEquals("第一 #电信5G", text(rv, R.id.tvExplain));
    }

    @Test
    public void homeVideoFragmentLoadsLatestAndLikes() throws Exception {
        // A plain AppCompatActivity hosts the fragment; commitNow attaches it at once, so
        // getView() is not null on the next lines.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HomeVideoFragment fragment = new HomeVideoFragment("推荐", 2);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals("推荐", fragment.getTitle());
        RecyclerView rv = fragment.getView().findViewById(R.id.rv);
        playsFirstPage(rv);
        page(rv).findViewById(R.id.ivLove).performClick();
        waitUntil(() -> "1".equals(text(rv, R.id.tvLoveNum)));
        assertTrue(videos("createUserId=" + creator + "&userId=" + viewer).get(0).isLiked()); // the newest video came first
    }

    @Test
    public void playListAndDebugStart() {
        // Both screens start without extras and stay open; DebugActivity puts no views into its
        // content frame.
        Activity playList = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        assertFalse(playList.isFinishing());
        Activity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertFalse(debug.isFinishing());
        assertEquals(0, ((ViewGroup) debug.findViewById(android.R.id.content)).getChildCount());
    }
}
