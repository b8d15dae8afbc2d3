package com.zennevio.shnorthvideo.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onBottom when the list comes to rest scrolled to its end.
 */
public abstract class OnRecyclerViewBottomListener extends RecyclerView.OnScrollListener {

    public abstract void onBottom();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
            onBottom();
        }
    }
}
