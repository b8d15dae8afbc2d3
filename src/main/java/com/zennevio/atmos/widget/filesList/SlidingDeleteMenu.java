/*
 * A row container that scrolls sideways to reveal a delete button. Its single LinearLayout child
 * holds a content view sized to the full screen width and a menu view sized to 30% of it. On
 * finger release the scroll snaps either fully open or fully closed. isOpen records the last snap,
 * and closeMenu and closeMenuSmooth reset it.
 */
package com.zennevio.atmos.widget.filesList;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SlidingDeleteMenu extends HorizontalScrollView {

    private final int mScreenWidth;
    // 删除按钮的宽度
    private final int mMenuWidth;

    // 是否仅一次测量
    private boolean once;
    // menu是否打开
    private boolean isOpen;

    private static final float MENU_WIDTH_RATIO = 0.3f;

    public SlidingDeleteMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        once = true;
        mScreenWidth = getScreenWidth(context);

        // On a 1080 px wide screen this gives a 324 px menu.
        mMenuWidth = (int) (mScreenWidth * MENU_WIDTH_RATIO);

        // 关掉OverScroll模式
        setOverScrollMode(OVER_SCROLL_NEVER);
        // 取消左侧滚动条
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * 获取屏幕宽度
     */
    @SuppressWarnings("deprecation")
    private int getScreenWidth(Context context) {
        /**
         * 拿到窗口管理器，提供显示器传过来的界面信息
         */
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        /**
         * 创建一个DisplayMetrics对象作为参数传给wm
         */
        DisplayMetrics outMetrics = new DisplayMetrics();
        /**
         * 对象拿到默认的显示屏
         */
        wm.getDefaultDisplay().getMetrics(outMetrics);
        /**
         * 拿到显示屏宽度
         */
        return outMetrics.widthPixels;
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        // 关闭Menu
        this.scrollTo(0, 0);
        isOpen = false;
    }

    public void closeMenuSmooth() {
        this.smoothScrollTo(0, 0);
        isOpen = false;
    }

    public boolean isOpen() {
        return isOpen;
    }


    /**
     * 获取自定义ViewGroup的LinearLayout和两个子View的宽高值
     * 设置屏幕宽度
     * 两个子View的宽度
     * ContentView--->屏幕的宽高
     * menuView--->一开始要隐藏，算上ContentView的宽度之和
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Widths are written into the children's layout params only on the first measure, before
        // super measures them; the view expects one LinearLayout child with at least two children.
        if (once) {
            LinearLayout wapper = (LinearLayout) this.getChildAt(0);
            wapper.getChildAt(0).getLayoutParams().width = mScreenWidth;
            wapper.getChildAt(1).getLayoutParams().width = mMenuWidth;
            once = false;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // UP手指抬起，判断如何松开手指后平滑滚动
            case MotionEvent.ACTION_UP:
                // 判断隐藏区域是否超过一半
                int scrollX = getScrollX();
                // Continuing the 1080 px example, the threshold is 162 px: a release at scrollX
                // 200 opens to 324, while one at 100 springs back to 0.
                if (Math.abs(scrollX) > mMenuWidth / 2) {
                    // 隐藏超过一半就打开Menu
                    this.smoothScrollTo(mMenuWidth, 0);
                    isOpen = true;
                } else {
                    // 隐藏小于一半恢复原样
                    this.smoothScrollTo(0, 0);
                    isOpen = false;
                }
                // Returning true without calling super skips HorizontalScrollView's own release
                // handling, so no fling can carry the scroll past the snap target.
                return true;
        }
        // Down and move events go to the scroll view unchanged, so dragging behaves as a normal
        // horizontal scroll.
        return super.onTouchEvent(ev);
    }


}
