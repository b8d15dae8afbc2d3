/*
 * Checks the callbacks of ViewPagerLayoutManager on a two-item vertical list of full-screen pages.
 * Layout alone reports only init. Each smooth scroll then reports the page it leaves, with isNext
 * and its position, and after that the page it lands on, with whether it is the last.
 */
package com.zennevio.shnorthvideo.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Paging a full-screen list reports init, the selected page (and whether it is the last) and the released one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewPagerLayoutManagerTest {

    /**
     * Every callback appends one line here; the asserts compare the whole sequence or single
     * entries by index.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void reportsPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        // A fixed 480x800 list gives the pages a real size, so they lay out and can be scrolled
        // between.
        activity.setContentView(rv, new ViewGroup.LayoutParams(480, 800));
        ViewPagerLayoutManager layoutManager = new ViewPagerLayoutManager(activity, RecyclerView.VERTICAL);
        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                calls.add("init");
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                calls.add("selected " + position + " " + isBottom);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                calls.add("release " + isNext + " " + position);
            }
        });
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View page = new FrameLayout(parent.getContext());
                // MATCH_PARENT makes each page fill the list, so only one page is shown at a time.
                page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new RecyclerView.ViewHolder(page) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // After the first layout only init is reported; nothing reports a selected page 0.
        assertEquals(List.of("init"), calls);

        rv.smoothScrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Moving forward releases page 0 with isNext true. Page 1 is then selected with isBottom
        // true, because it is the last of the two items.
        assertEquals(List.of("init", "release true 0", "selected 1 true"), calls);

        rv.smoothScrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Moving back reports isNext false for page 1 and isBottom false for page 0. Only entries
        // 3 and 4 are checked, so any later calls would not fail the test.
        assertEquals("release false 1", calls.get(3));
        assertEquals("selected 0 false", calls.get(4));
    }
}
