/*
 * Lets a RelativeLayout be dragged by the finger and, when released after a drag, slide
 * horizontally to the nearer side of the screen. Screen sizes are read once at construction.
 * onTouchEvent records the down point, moves the view by the raw-coordinate delta on each move
 * while clamping it to the screen width and to the screen height minus the status bar, and snaps
 * it on finger up. Touches that never count as a drag go to the normal RelativeLayout handling, so
 * clicks still work.
 */
package com.zennevio.atmos.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.zennevio.atmos_util.DisplayUtils;

/**
 * 可拖拽的悬浮窗口
 */
public class DragFloatView extends RelativeLayout {
    /**
     * lastX/lastY advance only when the view actually moves, while originalX/originalY stay at the
     * down point for the drag threshold.
     */
    private int lastX, lastY; // 记录移动的最后的位置
    private int originalX, originalY; // 记录手指按下时的坐标
    private boolean isDrag; // 是否拖拽
    private int screenWidth; // 屏幕宽度
    private int screenWidthHalf; // 屏幕宽度一半
    private int screenHeight; // 屏幕高度
    private int statusHeight; // 状态栏高度

    public DragFloatView(Context context) {
        super(context);
        init();
    }

    public DragFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragFloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        screenWidth = DisplayUtils.getScreenWidth(getContext());
        screenWidthHalf = screenWidth / 2;
        screenHeight = DisplayUtils.getScreenHeight(getContext());
        statusHeight = DisplayUtils.getStatusHeight(getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: // 如果手指放到控件上
                isDrag = false;
                // 请求父控件不要拦截我的事件
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = rawX;
                originalX = rawX;
                lastY = rawY;
                originalY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                isDrag = true;
                // 移动的x轴的偏移量
                int offsetX = rawX - lastX;
                int offsetY = rawY - lastY;
                // 移动的总x轴的偏移量
                int offsetTotalX = rawX - originalX;
                int offsetTotalY = rawY - originalY;
                // 两点间距离
                int offsetDis = (int) Math.sqrt((offsetTotalX * offsetTotalX) + (offsetTotalY * offsetTotalY));
                // The threshold uses the total distance from the down point, not the last step.
                // Moving 2 px right and 2 px down gives sqrt(8) ≈ 2.83, truncated to 2, so this
                // still counts as no drag. lastX/lastY also stay put, so that offset applies in
                // full once the gesture passes 3 px.
                if (offsetDis < 3) {
                    // 认为没有移动
                    isDrag = false;
                } else {
                    float newX = getX() + offsetX;
                    float newY = getY() + offsetY;
                    if (newX < 0) {
                        newX = 0;
                    } else if (newX > screenWidth - getWidth()) {
                        newX = screenWidth - getWidth();
                    }
                    if (newY < 0) {
                        newY = 0;
                    }
                    // The bottom bound leaves room for the status bar: with screen height 1920,
                    // status bar 60 and view height 100, Y is capped at 1760.
                    if (newY > screenHeight - statusHeight - getHeight()) {
                        newY = screenHeight - statusHeight - getHeight();
                    }
                    // 设置位置
                    setX(newX);
                    setY(newY);
                    lastX = rawX;
                    lastY = rawY;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDrag) {
                    setPressed(false);
                    // 松手后贴靠到较近的屏幕边缘
                    if (rawX >= screenWidthHalf) {
                        animate().setInterpolator(new DecelerateInterpolator())
                                .setDuration(250).xBy(screenWidth - getWidth() - getX()).start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", getX(), 0);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(250);
                        animator.start();
                    }
                }
                break;
            default:
                break;
        }
        // While dragging, the && stops before super.onTouchEvent, so RelativeLayout never sees the
        // moves or the up of a drag and no click fires. Otherwise the event goes to super, and
        // false is returned only when super declines it.
        if (!isDrag && !super.onTouchEvent(event)) {
            return false;
        }
        return true;
    }
}
