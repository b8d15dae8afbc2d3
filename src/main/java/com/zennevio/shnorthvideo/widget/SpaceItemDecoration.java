package com.zennevio.shnorthvideo.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Fixed px spacing around every item: below it and to its right (the gaps between rows and
 * columns), then above and to its left.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int bottom, right, top, left;

    public SpaceItemDecoration(int bottom, int right, int top, int left) {
        this.bottom = bottom;
        this.right = right;
        this.top = top;
        this.left = left;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
    }
}
