package com.zennevio.shnorthvideo.widget;

/**
 * Page callbacks. Both methods that take a position report the index of the item being shown or
 * released.
 */
public interface OnViewPagerListener {

    /**
     * 初始化完成
     */
    void onInitComplete();

    /**
     * 显示第一个item时回调
     *
     * @param position 位置索引
     * @param isBottom 是否滑动到最底部
     */
    void onPageSelected(int position, boolean isBottom);

    /**
     * 释放最后一个item时回调
     *
     * @param isNext   是否下翻
     * @param position 位置索引
     */
    void onPageRelease(boolean isNext, int position);
}
