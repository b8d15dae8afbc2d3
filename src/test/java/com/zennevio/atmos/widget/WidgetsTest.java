/*
 * Exercises three widget groups inside one Robolectric activity. DragFloatView follows touch moves
 * within the screen and snaps to the nearer side on release. RefreshLoadView fires onLoad once per
 * pull-up at the bottom and onRefresh after a pull-down. The single- and multi-choice tree
 * adapters, built from annotated Dept rows, show, expand, collapse and check nodes. Listeners
 * append to the shared calls list, so each test asserts the order of events; touch synthesizes
 * gestures and idle advances main-looper time.
 */
package com.zennevio.atmos.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zennevio.atmos.widget.tree.BaseMultiTreeAdapter;
import com.zennevio.atmos.widget.tree.BaseSingleTreeAdapter;
import com.zennevio.atmos.widget.tree.MultiTreeAdapter;
import com.zennevio.atmos.widget.tree.Node;
import com.zennevio.atmos.widget.tree.SingleTreeAdapter;
import com.zennevio.atmos.widget.tree.TreeNodeId;
import com.zennevio.atmos.widget.tree.TreeNodeLabel;
import com.zennevio.atmos.widget.tree.TreeNodePid;
import com.zennevio.atmos_jsbridge_enhanced.R;
import com.zennevio.atmos_util.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** DragFloatView drags, clamps and snaps; RefreshLoadView refreshes and loads more; the tree adapters expand, collapse and choose. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    /**
     * Created anew per test instance, so no test sees another's events.
     */
    private final List<String> calls = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds a single-pointer event with equal down and event times and no meta state. It is
     * dispatched to the view itself, so x and y are in that view's coordinates. The event comes
     * from MotionEvent's pool, hence the recycle after dispatch.
     */
    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private static void idle(long ms) {
        // idleFor moves the paused main-looper clock forward and runs every task due by then,
        // which is how posted animations reach their end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void dragClampsAndSnapsToNearestSide() {
        FrameLayout root = new FrameLayout(activity);
        DragFloatView drag = new DragFloatView(activity);
        drag.setClickable(true);
        root.addView(drag, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // Runs pending tasks so layout has happened and the view has its 100 × 100 size before any
        // touch.
        idle(0);
        int width = DisplayUtils.getScreenWidth(activity);
        // The lowest Y the 100-pixel view may take: screen height minus status bar minus view
        // height.
        int bottom = DisplayUtils.getScreenHeight(activity) - DisplayUtils.getStatusHeight(activity) - 100;

        touch(drag, MotionEvent.ACTION_DOWN, 50, 50);
        touch(drag, MotionEvent.ACTION_MOVE, 51, 51); // under 3 px: a tap, not a drag
        // The 1-pixel move left the view where it was.
        assertEquals(0, drag.getX(), 0);
        // The view keeps the finger's offset from the touch-down point (50). A finger at width/2 +
        // 50 therefore puts X at width/2, and Y 5000 is clamped to bottom.
        touch(drag, MotionEvent.ACTION_MOVE, width / 2 + 50, 5000);
        assertEquals(width / 2, drag.getX(), 0);
        assertEquals(bottom, drag.getY(), 0);
        touch(drag, MotionEvent.ACTION_UP, width / 2 + 50, 5000);
        // Release with the view's centre at width/2 + 50, right of the screen middle. After 500 ms
        // of animation it has snapped flush to the right edge, width - 100.
        idle(500);
        assertEquals(width - 100, drag.getX(), 0);

        touch(drag, MotionEvent.ACTION_DOWN, width - 50, 90);
        // Down at the view centre (width - 50), then move to width/2 - 10. X becomes width - 100 -
        // (width/2 - 40) = width/2 - 60, so the centre sits at width/2 - 10, just left of the
        // middle, and the view snaps to 0.
        touch(drag, MotionEvent.ACTION_MOVE, width / 2 - 10, 90);
        touch(drag, MotionEvent.ACTION_UP, width / 2 - 10, 90);
        idle(500);
        assertEquals(0, drag.getX(), 0);
    }

    @Test
    public void refreshLoadViewRefreshesAndLoadsOnce() throws Exception {
        RefreshLoadView view = new RefreshLoadView(activity);
        // MATCH_PARENT gives the list a full-screen height to lay out its three rows.
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, List.of("a", "b", "c")));
        view.setOnRefreshLoadListener(new RefreshLoadView.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoad() {
                calls.add("load");
            }
        });
        // Runs layout so the children exist and have bounds before touches are sent.
        idle(0);
        ListView lv = null;
        View spinner = null;
        // The ListView child is kept as lv. Any other child is kept as spinner, the last such
        // child if there are several.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof ListView) {
                lv = (ListView) view.getChildAt(i);
            } else {
                spinner = view.getChildAt(i);
            }
        }

        for (int i = 0; i < 2; i++) { // pull up at the bottom twice: the second comes while still loading
            touch(view, MotionEvent.ACTION_DOWN, 100, 300);
            // Each pull moves the finger 100 px upward.
            touch(view, MotionEvent.ACTION_MOVE, 100, 200);
            touch(view, MotionEvent.ACTION_UP, 100, 200);
        }
        // Two pulls yet one onLoad: the second pull comes while the first load is still running.
        assertEquals(List.of("load"), calls);
        // A footer view is attached to the list for as long as loading lasts.
        assertEquals(1, lv.getFooterViewsCount());
        view.setLoading(false);
        // setLoading(false) removes that footer again.
        assertEquals(0, lv.getFooterViewsCount());
        idle(0);

        touch(view, MotionEvent.ACTION_DOWN, 100, 20);
        // A short 40 px move first, then a long drag to y 450 pulls far enough to trigger a
        // refresh.
        touch(view, MotionEvent.ACTION_MOVE, 100, 60);
        touch(view, MotionEvent.ACTION_MOVE, 100, 450);
        touch(view, MotionEvent.ACTION_UP, 100, 450);
        // The refreshing state is set on release, but onRefresh has not been called yet.
        assertTrue(view.isRefreshing());
        // SwipeRefreshLayout reports the refresh when its spinner's view animation ends on a drawn
        // frame; Robolectric draws none, so end it as that frame would.
        idle(1000);
        // onAnimationEnd is a protected View method, so reflection with setAccessible is needed to
        // call it on the spinner.
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        onAnimationEnd.invoke(spinner);
        // The refresh comes after the earlier load, in event order.
        assertEquals(List.of("load", "refresh"), calls);
    }

    /**
     * The annotations mark the fields the tree adapters read as node id, parent id and label.
     */
    public static class Dept {
        @TreeNodeId
        int id;
        @TreeNodePid
        int pid;
        @TreeNodeLabel
        String name;

        Dept(int id, int pid, String name) {
            this.id = id;
            this.pid = pid;
            this.name = name;
        }
    }

    /**
     * Tree shape: 1 is the root (pid 0), 2 and 3 are its children, and 4 is a child of 2.
     */
    private static final List<Dept> DEPTS = List.of(new Dept(1, 0, "总部"), new Dept(2, 1, "研发"),
            new Dept(3, 1, "市场"), new Dept(4, 2, "前端"));

    /**
     * Lists the names of the rows the adapter currently shows, in order. Collapsed nodes are
     * absent.
     */
    private static List<String> names(android.widget.Adapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Node) adapter.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void singleTreeExpandsCollapsesAndChooses() throws Exception {
        ListView lv = new ListView(activity);
        // With the last argument 1, the list starts with the root and its direct children visible.
        // The multi adapter below, given 0, starts with only the root.
        SingleTreeAdapter<Dept> adapter = new SingleTreeAdapter<>(lv, activity, DEPTS, 1);
        lv.setAdapter(adapter);
        adapter.setOnTreeNodeClickListener(new BaseSingleTreeAdapter.OnTreeNodeClickListener() {
            @Override
            public void onExpand(Node node, int position) {
                calls.add("expand " + node.getName() + " " + node.isExpand());
            }

            @Override
            public void onSingleChoose(Node node, int position) {
                calls.add("choose " + node.getName());
            }
        });
        assertEquals(List.of("总部", "研发", "市场"), names(adapter));
        // 市场 has no children, so its arrow is INVISIBLE and keeps its space.
        assertEquals(View.INVISIBLE, adapter.getView(2, null, lv).findViewById(R.id.ivArrow).getVisibility());

        View row = adapter.getView(1, null, lv);
        // A node one level below the root is drawn with 30 px left padding.
        assertEquals(30, row.getPaddingLeft());
        // Clicking the arrow area of 研发 expands it, inserting 前端 right after it.
        row.findViewById(R.id.rlArrow).performClick();
        assertEquals(List.of("总部", "研发", "前端", "市场"), names(adapter));
        // Position 2 is now the leaf 前端, and an item click on it reports onSingleChoose. The
        // earlier expand was reported with isExpand already true.
        lv.performItemClick(null, 2, 2);
        assertEquals(List.of("expand 研发 true", "choose 前端"), calls);

        // collapseAll hides every node below the root.
        adapter.collapseAll();
        assertEquals(List.of("总部"), names(adapter));
    }

    @Test
    public void multiTreeChecksNodeWithChildren() throws Exception {
        ListView lv = new ListView(activity);
        MultiTreeAdapter<Dept> adapter = new MultiTreeAdapter<>(lv, activity, DEPTS, 0);
        lv.setAdapter(adapter);
        adapter.setOnTreeNodeClickListener(new BaseMultiTreeAdapter.OnTreeNodeClickListener() {
            @Override
            public void onExpand(Node node, int position) {
                calls.add("expand " + node.getName());
            }

            @Override
            public void onMultiChooce(Node node, int position, List<Node> checkNodes) {
                List<String> names = new ArrayList<>();
                for (Node n : checkNodes) {
                    names.add(n.getName());
                }
                calls.add("checked " + names);
            }
        });
        assertEquals(List.of("总部"), names(adapter));
        // An item click on the root expands it, and the listener hears an onExpand.
        lv.performItemClick(null, 0, 0);
        assertEquals(List.of("总部", "研发", "市场"), names(adapter));

        View row = adapter.getView(1, null, lv);
        // In the multi adapter the arrow area checks the node. Checking 研发 also checks its child
        // 前端, even though 前端 is not shown. The listener receives all checked nodes.
        row.findViewById(R.id.rlArrow).performClick();
        assertEquals(List.of("expand 总部", "checked [研发, 前端]"), calls);
        CheckBox cb = adapter.getView(1, null, lv).findViewById(R.id.cb);
        // The checkbox background reflects the checked state through the checked drawable.
        assertEquals(R.drawable.ic_cb_checked, shadowOf(cb.getBackground()).getCreatedFromResId());
        // Passing row as convertView rebinds it to position 2. The next click checks 市场, and the
        // checked list grows to three.
        adapter.getView(2, row, lv).findViewById(R.id.rlArrow).performClick(); // the row recycled for 市场
        assertEquals("checked [研发, 前端, 市场]", calls.get(2));

        // A second adapter with no listener set.
        MultiTreeAdapter<Dept> unheard = new MultiTreeAdapter<>(new ListView(activity), activity, DEPTS, 0);
        unheard.getView(0, null, lv).findViewById(R.id.rlArrow).performClick(); // no listener set yet
        // The click still checked the root, so checking does not depend on a listener.
        assertTrue(((Node) unheard.getItem(0)).isChecked());

        // updateView(true) hides the checkboxes (GONE) on rows built afterwards.
        adapter.updateView(true);
        assertEquals(View.GONE, adapter.getView(1, null, lv).findViewById(R.id.cb).getVisibility());
    }
}
