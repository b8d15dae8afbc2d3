/*
 * Robolectric tests of browsing while logged in: channel category tabs and their video cards,
 * keyword search with highlighted results, and the notice list. Each test first seeds the stub
 * server through JobTestSupport with new users, uploaded videos, likes and follows. It then logs
 * in, clicks through MainActivity's fragments and checks RecyclerView contents. Screens the app
 * starts are built by open(), which first passes the intent through a Parcel. Paging is tested by
 * making a page-2 call fail and checking that a later try still loads that page; recreation tests
 * check that a page rebuilt by the system keeps its data.
 */
package com.zennevio.shnorthvideo.fragment;

import static com.zennevio.shnorthvideo.JobTestSupport.call;
import static com.zennevio.shnorthvideo.JobTestSupport.failNextCall;
import static com.zennevio.shnorthvideo.JobTestSupport.loadMoreAfterAFailure;
import static com.zennevio.shnorthvideo.JobTestSupport.logIn;
import static com.zennevio.shnorthvideo.JobTestSupport.newUser;
import static com.zennevio.shnorthvideo.JobTestSupport.post;
import static com.zennevio.shnorthvideo.JobTestSupport.startMain;
import static com.zennevio.shnorthvideo.JobTestSupport.uploadVideo;
import static com.zennevio.shnorthvideo.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.TestServer;
import com.zennevio.shnorthvideo.activity.ChannelVideoActivity;
import com.zennevio.shnorthvideo.activity.MainActivity;
import com.zennevio.shnorthvideo.activity.NoticeVideoActivity;
import com.zennevio.shnorthvideo.activity.SearchResultActivity;
import com.zennevio.shnorthvideo.activity.VideoSearchActivity;
import com.zennevio.shnorthvideo.bean.CategoryBean;
import com.zennevio.shnorthvideo.widget.EmptyControlVideo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** J11 channels, J12 search, J13 notices: logged in, through the app's screens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    @BeforeClass
    public static void startServer() {
        TestServer.url();
    }

    /**
     * Picks the first fragment of the given class from the manager's list; get() throws if there
     * is none, which fails the test.
     */
    private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
        return type.cast(fragments.stream().filter(type::isInstance).findFirst().get());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits until the first page of a player list plays; returns that page. */
    private static View playing(RecyclerView rv) {
        waitFor(() -> {
            // The player sits inside flContainer of the first row; until the list has a row and
            // the container a child, the check returns false instead of throwing.
            ViewGroup container = rv.getChildCount() == 0 ? null : rv.getChildAt(0).findViewById(R.id.flContainer);
            return container != null && container.getChildCount() > 0
                    && ((EmptyControlVideo) container.getChildAt(0)).getCurrentState() == 2;
        });
        // Returns the row itself, so callers read its text views rather than the player.
        return rv.getChildAt(0);
    }

    /** Starts the screen with the intent marshalled as Android delivers it (extras are copies, not the sender's lists). */
    private static <T extends Activity> T open(Class<T> type, Intent sent) {
        // Checks first that the intent targets the expected screen, so a wrong start fails here
        // and not inside setup().
        assertEquals(type.getName(), sent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // The Parcel must be rewound after writing, or createFromParcel would start reading at its
        // end.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets animations (refresh header/footer, smooth scrolls, popups) run for a while. */
    private static void idleFor(int millis) {
        // idleFor advances the main looper's clock, so messages delayed up to that time run
        // without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int total(String query) throws Exception {
        // Asks the server directly for totalCount, so the paging checks can allow for videos that
        // other tests left in the same category.
        return call("daily/list?" + query, null).getAsJsonObject("data").get("totalCount").getAsInt();
    }

    @Test
    public void j11ChannelTabsCardsAndPlayerLoadingTheCategory() throws Exception {
        int creator = newUser().get("id").getAsInt();
        // One video goes into category 10004 and twelve into 10003; twelve is more than a page of
        // ten, so page 2 has rows to load.
        uploadVideo(creator, "旅途", 10004);
        for (int i = 0; i < 12; i++) {
            uploadVideo(creator, "美食" + i, 10003);
        }
        // total can exceed 12 when earlier tests uploaded to the same category, which is why the
        // counts below use Math.min(20, total).
        int total = total("categoryId=10003");
        logIn(newUser());
        MainActivity main = startMain(null);
        main.findViewById(R.id.tvChannel).performClick();
        ChannelFragment channel = fragment(main.getSupportFragmentManager().getFragments(), ChannelFragment.class);
        TabLayout tl = channel.getView().findViewById(R.id.tl);
        waitFor(() -> tl.getTabCount() == 4);
        assertEquals("美食", tl.getTabAt(2).getText());
        tl.getTabAt(2).select();
        ViewPager vp = channel.getView().findViewById(R.id.vp);
        assertEquals(2, vp.getCurrentItem());
        ChannelChildFragment food = (ChannelChildFragment) ((FragmentPagerAdapter) vp.getAdapter()).getItem(2);
        RecyclerView rv = food.getView().findViewById(R.id.rv);
        // Page 1 holds ten rows, newest first, so the top title is the last upload, 美食11.
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && rv.getChildCount() > 0);
        assertEquals("美食11", text(rv.getChildAt(0), R.id.tvTitle));

        // a card plays from its video and loads the category's next page
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivCover).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The category travels as a String extra, not an int.
        assertEquals("10003", intent.getStringExtra("categoryId"));
        ChannelVideoActivity player = open(ChannelVideoActivity.class, intent);
        RecyclerView pages = player.findViewById(R.id.rv);
        assertEquals("美食10 #美食", text(playing(pages), R.id.tvExplain));
        ((SmartRefreshLayout) player.findViewById(R.id.refreshLayout)).autoLoadMore();
        idleFor(1000);
        // Loading more brings page 2: with total 13 the player list grows to 13 rows, with 25 it
        // stops at 20.
        waitFor(() -> pages.getAdapter().getItemCount() == Math.min(20, total));

        // the list loads more, also after a load-more that failed, and a refresh goes back to page 1
        SmartRefreshLayout refresh = food.getView().findViewById(R.id.refreshLayout);
        loadMoreAfterAFailure(refresh, "pageNo=2", () -> rv.getAdapter().getItemCount() == Math.min(20, total));
        // Two seconds let the footer animation finish before the refresh starts.
        idleFor(2000);
        refresh.autoRefresh();
        idleFor(1000);
        // A refresh replaces the list with page 1 alone, so the count falls back to ten.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
    }

    @Test
    public void j11ChannelPageTheSystemRecreatesKeepsItsCategory() throws Exception {
        uploadVideo(newUser().get("id").getAsInt(), "山水", 10004);
        logIn(newUser());
        // A bare AppCompatActivity hosts the fragment, so only ChannelChildFragment's own saved
        // state is under test.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        CategoryBean travel = new Gson().fromJson("{\"id\":10004,\"name\":\"旅行\"}", CategoryBean.class);
        // The category goes in through the constructor; commitNow adds the fragment at once, so
        // recreate() finds it in place.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ChannelChildFragment(travel)).commitNow();
        // recreate() rebuilds the activity and its fragment manager brings the fragment back
        // without that constructor call, so the category must come from saved state.
        host.recreate();
        ChannelChildFragment page = (ChannelChildFragment) host.get().getSupportFragmentManager().getFragments().get(0);
        RecyclerView rv = page.getView().findViewById(R.id.rv);
        // Rows arriving and the title 旅行 show the restored page still has its category.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals("旅行", page.getTitle());
    }

    @Test
    public void j12SearchHighlightsPagesAndPlaysARow() throws Exception {
        int creator = newUser().get("id").getAsInt();
        // Eleven matches: ten fill page 1 and one is left for page 2.
        for (int i = 0; i < 11; i++) {
            uploadVideo(creator, "寻味" + i + "号", 10002);
        }
        logIn(newUser());
        MainActivity main = startMain(null);
        main.findViewById(R.id.tvChannel).performClick();
        main.findViewById(R.id.rlSearch).performClick();
        VideoSearchActivity search = open(VideoSearchActivity.class, shadowOf(main).getNextStartedActivity());
        EditText etSearch = search.findViewById(R.id.etSearch);
        etSearch.setText("寻味");
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView rv = search.findViewById(R.id.rv);
        // Results come newest first, so the top row is 寻味10号.
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && rv.getChildCount() > 0);
        TextView title = rv.getChildAt(0).findViewById(R.id.tvTitle);
        assertEquals("寻味10号", title.getText().toString());
        Spanned spanned = (Spanned) title.getText();
        // The colour span covers characters 0 to 2, the two-character keyword at the start of the
        // title.
        ForegroundColorSpan span = spanned.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xFFF33F40, span.getForegroundColor());
        assertEquals(0, spanned.getSpanStart(span));
        assertEquals(2, spanned.getSpanEnd(span));

        // scrolling to the bottom loads page 2 of the searched word, also after a failed try and with other text typed
        etSearch.setText("别的");
        // The first scroll's page-2 call fails with the network toast; scrolling up and back down
        // must then try that page again.
        failNextCall("pageNo=2");
        rv.smoothScrollToPosition(9);
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        rv.smoothScrollToPosition(0);
        idleFor(2000);
        rv.smoothScrollToPosition(9);
        idleFor(2000);
        // Eleven rows mean page 2 of 寻味 was added.
        waitFor(() -> rv.getAdapter().getItemCount() == 11);

        // a row plays alone, with its comment bar
        rv.scrollToPosition(0);
        // Scrolling to the top and idling lays out row 0, so it has a view holder to click.
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        SearchResultActivity result = open(SearchResultActivity.class, shadowOf(search).getNextStartedActivity());
        RecyclerView pages = result.findViewById(R.id.rv);
        assertEquals("寻味10号 #生活", text(playing(pages), R.id.tvExplain));
        // The result screen holds only the clicked video.
        assertEquals(1, pages.getAdapter().getItemCount());
        // Opening the comment bar shows etComment; after sending, the row's comment count must
        // read 1.
        result.findViewById(R.id.rlComment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) result.findViewById(R.id.etComment)).setText("想吃");
        result.findViewById(R.id.ivSend).performClick();
        idleFor(1000);
        waitFor(() -> "1".equals(text(pages.getChildAt(0), R.id.tvCommentNum)));

        // an empty keyword lists what the server returns for none
        etSearch.setText("");
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The empty keyword also yields a full first page of ten.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
    }

    @Test
    public void j13NoticesOpenTheirVideoAndShowAsRead() throws Exception {
        // logIn returns the new user's id, which then owns the uploaded video.
        int me = logIn(newUser());
        int videoId = uploadVideo(me, "我的作品").get("id").getAsInt();
        int fan = newUser().get("id").getAsInt();
        // One like and one follow from another user add two notices under the welcome row, three
        // rows in all.
        post("video/like?userId=" + fan + "&videoId=" + videoId);
        post("user/follow?beFollowUserId=" + me + "&userId=" + fan);
        MainActivity main = startMain(null);
        main.findViewById(R.id.tvMessage).performClick();
        MessageFragment message = fragment(main.getSupportFragmentManager().getFragments(), MessageFragment.class);
        RecyclerView rv = message.getView().findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() == 3);
        assertEquals("欢迎您注册翼秀，发个作品纪念一下吧~", text(rv.getChildAt(0), R.id.tvDesc));
        // The welcome row counts as read, while both new notices start unread.
        assertEquals(View.INVISIBLE, rv.getChildAt(0).findViewById(R.id.hasRead).getVisibility());
        assertEquals(View.VISIBLE, rv.getChildAt(1).findViewById(R.id.hasRead).getVisibility());
        assertEquals(View.VISIBLE, rv.getChildAt(2).findViewById(R.id.hasRead).getVisibility());

        // Neither the welcome row nor row 1 opens anything; row 1 toasts that it has no details.
        rv.getChildAt(0).performClick();
        rv.getChildAt(1).performClick();
        assertEquals("该消息无详情", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        rv.getChildAt(2).performClick();
        // Row 2 opens the liked video's screen, passing its id as an int extra.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(videoId, intent.getIntExtra("videoId", 0));
        NoticeVideoActivity notice = open(NoticeVideoActivity.class, intent);
        assertEquals("我的作品 #电信5G", text(playing(notice.findViewById(R.id.rv)), R.id.tvExplain));
        // the list reloads: the notice shows as read
        waitFor(() -> rv.getChildCount() == 3 && rv.getChildAt(2).findViewById(R.id.hasRead).getVisibility() == View.INVISIBLE);

        // the system re-creates the video screen (e.g. on rotation): its page shows the video again
        ActivityController<NoticeVideoActivity> again = Robolectric.buildActivity(NoticeVideoActivity.class, intent).setup();
        again.recreate();
        // The list is copied, so the filter below works on a list the test owns.
        List<Fragment> pages = new java.util.ArrayList<>(again.get().getSupportFragmentManager().getFragments());
        pages.removeIf(page -> !(page instanceof NoticeVideoFragment)); // the bar and image libraries add their own
        assertEquals(1, pages.size()); // the restored page, not a second one over it
        for (Fragment page : pages) {
            RecyclerView pageRv = page.getView().findViewById(R.id.rv);
            // The restored page loads its single video again.
            waitFor(() -> pageRv.getAdapter().getItemCount() == 1);
        }
        assertFalse(again.get().isFinishing());
    }

    @Test
    public void j13NoticesLoadAgainAPageThatFailed() throws Exception {
        int me = logIn(newUser());
        int videoId = uploadVideo(me, "热门").get("id").getAsInt();
        for (int i = 0; i < 11; i++) { // 11 notices: 10 on page 1 under the welcome row, 1 on page 2
            post("video/like?userId=" + newUser().get("id").getAsInt() + "&videoId=" + videoId);
        }
        MainActivity main = startMain(null);
        main.findViewById(R.id.tvMessage).performClick();
        MessageFragment message = fragment(main.getSupportFragmentManager().getFragments(), MessageFragment.class);
        RecyclerView rv = message.getView().findViewById(R.id.rv);
        // Page 1 must be in place before its next page is made to fail.
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        SmartRefreshLayout refresh = message.getView().findViewById(R.id.refreshLayout);
        // Twelve rows after the retry mean the eleventh notice arrived from page 2.
        loadMoreAfterAFailure(refresh, "pageNo=2", () -> rv.getAdapter().getItemCount() == 12);
    }
}
