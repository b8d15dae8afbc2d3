package com.zennevio.shnorthvideo.view.viewpagerlayoutmanager;

/**
 * Page callbacks: release reports the page leaving, selection reports the page now shown.
 */
public interface OnViewPagerListener {

    /**
     * 初始化完成
     */
    void onInitComplete();

    /**
     * 释放监听
     *
     * @param isNext   释放的是否是下一个
     * @param position 释放的position
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * 选中监听
     *
     * @param position 当前选中的position
     * @param isBottom 是否滑动到了底部
     */
    void onPageSelected(int position, boolean isBottom);
}
