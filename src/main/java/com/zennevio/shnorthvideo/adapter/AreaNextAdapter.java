/*
 * Shows AreaBean.AreaNext entries in the same shared item_area layout as the top-level areas: each
 * row's tvArea displays the entry's label, and a tap on the row reports the row view and its bound
 * position to the listener. The list passed in is kept by reference, and addList appends to it and
 * redraws all rows. Binding lives in the payload overload of onBindViewHolder.
 */
package com.zennevio.shnorthvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.bean.AreaBean;

import java.util.List;

public class AreaNextAdapter extends RecyclerView.Adapter<AreaNextAdapter.MyHolder> {

    /**
     * The caller's list, read for the count and binding and changed in place by addList.
     */
    private List<AreaBean.AreaNext> areas;

    private Context context;

    private OnItemClickLitener onItemClickLitener;

    public AreaNextAdapter(Context context, List<AreaBean.AreaNext> areas
            , OnItemClickLitener onItemClickLitener) {
        this.areas = areas;
        this.context = context;
        this.onItemClickLitener = onItemClickLitener;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_area, parent, false);
        return new MyHolder(view);
    }

    /**
     * Empty on purpose: the three-argument overload below handles every bind.
     */
    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, final int position, @NonNull List<Object> payloads) {
        final AreaBean.AreaNext bean = areas.get(position);
        holder.tvArea.setText(bean.getLabel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the final parameter captured at bind time.
                onItemClickLitener.onItemClick(holder.itemView,position);
            }
        });
    }

    /**
     * Returns null and adds nothing when datas is null; otherwise appends, refreshes the whole
     * list and returns the backing list.
     */
    public List<AreaBean.AreaNext> addList(List<AreaBean.AreaNext> datas) {
        if(datas == null)
            return null;
        areas.addAll(datas);
        notifyDataSetChanged();
        return areas;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView tvArea;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            tvArea = (TextView) itemView.findViewById(R.id.tvArea);
        }
    }

    public interface OnItemClickLitener{
        void onItemClick( View view,int position);
    }
}
