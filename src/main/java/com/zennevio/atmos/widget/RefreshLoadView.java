/*
 * Wraps a ListView that it creates itself in a SwipeRefreshLayout. Pull-down refresh comes from
 * the parent class, and load-more runs when the list shows its last item and the finger has moved
 * up. dispatchTouchEvent records the gesture's start and latest Y before the list sees the event.
 * load() runs from both the scroll listener and finger up, and calls onLoad only when canLoad
 * passes. The caller must call setLoading(false) after each load finishes, because isLoading
 * blocks further loads and the footer stays until then.
 */
package com.zennevio.atmos.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennevio.atmos_jsbridge_enhanced.R;

/**
 * 内含ListView的SwipeRefreshLayout，支持下拉刷新和上拉加载更多
 */
public class RefreshLoadView extends SwipeRefreshLayout {
    private ListView lv; // 列表
    private View footer; // footer
    /**
     * Guards against repeated onLoad calls while the footer is shown, and is cleared only by
     * setLoading(false).
     */
    private boolean isLoading = false; // 是否正在加载
    private int touchSlop; // TouchSlop
    private int yDown, yUp; // 记录按下，抬起的y轴位置
    private OnRefreshLoadListener onRefreshLoadListener; // 下拉上拉的回调

    public interface OnRefreshLoadListener {
        void onRefresh();

        void onLoad();
    }

    public RefreshLoadView(Context context) {
        this(context, null);
    }

    public RefreshLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        footer = LayoutInflater.from(context).inflate(R.layout.footer, null, false);
        lv = new ListView(context);
        lv.setVerticalScrollBarEnabled(false);
        addView(lv);
        // load() runs on every scroll callback, not only when scrolling stops, so canLoad must
        // stop it from firing repeatedly; isLoading does this once a load starts.
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                load();
            }
        });
        init(context);
    }

    // 初始化完成事情
    private void init(Context context) {
        this.setSize(SwipeRefreshLayout.LARGE);
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        setColorSchemeResources(typedValue.resourceId);
    }

    // 判断是否最后一项可见
    private boolean isBottom() {
        // True when the last visible position equals the adapter's last index, for example 20 rows
        // with position 19 visible. False with no adapter, so no load is attempted before
        // setAdapter.
        return lv != null && lv.getAdapter() != null && lv.getLastVisiblePosition() == lv.getAdapter().getCount() - 1;
    }

    // 判断是否上拉
    private boolean isPullUp() {
        // Y grows downward, so a positive difference means the finger moved up: down at 900 and
        // now at 850, with touchSlop 24, gives 50 >= 24.
        return yDown - yUp >= touchSlop;
    }

    // 判断是否加载更多
    private boolean canLoad() {
        return isBottom() && !isLoading && isPullUp();
    }

    private void load() {
        if (!canLoad()) {
            return;
        }
        // With no listener set, isLoading stays false and no footer is added, so loading never
        // locks.
        if (onRefreshLoadListener != null) {
            setLoading(true);
            onRefreshLoadListener.onLoad();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Positions are recorded here, before super dispatches, so they are seen even when the
        // ListView consumes the event. Down sets both to the same value, which keeps isPullUp
        // false until the finger moves up.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                yDown = (int) ev.getRawY();
                yUp = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                yUp = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                load();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 给ListView添加适配器
     *
     * @param adapter
     */
    public void setAdapter(ListAdapter adapter) {
        lv.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        lv.setOnItemClickListener(onItemClickListener);
    }

    public void setScrollbar(boolean enabled) {
        lv.setVerticalScrollBarEnabled(enabled);
    }

    public void setDivider(Drawable drawable) {
        lv.setDivider(drawable);
    }

    public void setDividerHeight(int height) {
        lv.setDividerHeight(height);
    }

    /**
     * 设置刷新动作回调
     *
     * @param onRefreshLoadListener
     */
    public void setOnRefreshLoadListener(OnRefreshLoadListener onRefreshLoadListener) {
        this.onRefreshLoadListener = onRefreshLoadListener;
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The field is read when the callback runs, so replacing the listener later takes
                // effect without registering again.
                if (RefreshLoadView.this.onRefreshLoadListener != null) {
                    RefreshLoadView.this.onRefreshLoadListener.onRefresh();
                }
            }
        });
    }

    /**
     * 是否在加载更多
     * 注意：true进入加载
     *
     * @param loading
     */
    public void setLoading(boolean loading) {
        // The flag is set on every SDK level, but the footer is added or removed only on KITKAT
        // and above.
        this.isLoading = loading;
        if (this.isLoading) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                lv.addFooterView(footer);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                lv.removeFooterView(footer);
            }
            // Zeroing both makes yDown - yUp zero, so isPullUp fails for a positive touchSlop. A
            // scroll event right after a load therefore cannot start another load until a new
            // gesture moves up.
            yDown = 0;
            yUp = 0;
        }
    }
}
