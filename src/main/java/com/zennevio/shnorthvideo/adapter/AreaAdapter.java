/*
 * Shows a list of AreaBean items as single text rows, each labelled with the bean's label, and
 * reports taps to the OnItemClickLitener given at construction. The adapter keeps the caller's
 * list by reference, so addList appends into that same list and redraws every row with
 * notifyDataSetChanged. All binding happens in the payload overload of onBindViewHolder, and the
 * plain overload stays empty.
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

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.MyHolder> {

    /**
     * Shared with the caller: getItemCount and binding read it directly, and addList changes it in
     * place.
     */
    private List<AreaBean> areas;

    private Context context;

    private OnItemClickLitener onItemClickLitener;

    public AreaAdapter(Context context, List<AreaBean> areas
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
     * Left empty because RecyclerView routes each bind through the three-argument overload below,
     * which does the work.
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
        final AreaBean bean = areas.get(position);
        holder.tvArea.setText(bean.getLabel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row view and the position captured when this row was bound.
                onItemClickLitener.onItemClick(holder.itemView,position);
            }
        });
    }

    /**
     * A null argument leaves the list unchanged and returns null. Otherwise the new items go to
     * the end, every row is rebound, and the same backing list is returned.
     */
    public List<AreaBean> addList(List<AreaBean> datas) {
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
