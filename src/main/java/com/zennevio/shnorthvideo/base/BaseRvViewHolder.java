/*
 * A plain RecyclerView holder; BaseRvAdapter requires its holders to extend it.
 */
package com.zennevio.shnorthvideo.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRvViewHolder extends RecyclerView.ViewHolder {

    public BaseRvViewHolder(View itemView) {
        super(itemView);
    }
}
