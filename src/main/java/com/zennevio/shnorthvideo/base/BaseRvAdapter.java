/*
 * Holds the context and the item list, reports the list size as the item count, and passes each
 * item with its position to onBindData.
 */
package com.zennevio.shnorthvideo.base;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter over a list: subclasses create the holders and bind each item in onBindData.
 */
public abstract class BaseRvAdapter<T, VH extends BaseRvViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    /**
     * The caller's list is kept as the same object, not a copy. Changes to it show up once the
     * adapter is notified.
     */
    private List<T> datas;

    public BaseRvAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    protected abstract void onBindData(VH holder, T item, int position);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The item is looked up by position here, so subclasses receive it ready-made.
        onBindData(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
