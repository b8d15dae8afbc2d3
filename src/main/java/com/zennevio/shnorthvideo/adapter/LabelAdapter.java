/*
 * Shows CategoryBean names as tappable labels in the item_label layout. Unlike the area adapters,
 * the click listener sits on the tvLabel text view instead of the whole row, but the callback
 * still receives the row view and the bound position. Binding is in the payload overload, and
 * addList appends to the caller's list and redraws every row.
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
import com.zennevio.shnorthvideo.bean.CategoryBean;

import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.MyHolder>{

    /**
     * Kept by reference from the caller and changed in place by addList.
     */
    private List<CategoryBean> categoryBeans;

    private Context context;

    private OnItemClickLitener onItemClickLitener;

    public LabelAdapter(Context context, List<CategoryBean> categoryBeans
            , OnItemClickLitener onItemClickLitener) {
        this.categoryBeans = categoryBeans;
        this.context = context;
        this.onItemClickLitener = onItemClickLitener;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_label, parent, false);
        return new MyHolder(view);
    }

    /**
     * Empty; the payload overload below performs each bind.
     */
    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return categoryBeans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, final int position, @NonNull List<Object> payloads) {
        final CategoryBean bean = categoryBeans.get(position);
        holder.tvLabel.setText(bean.getName());
        // Only a tap on the label text fires the callback; taps on the rest of the row do not.
        holder.tvLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickLitener.onItemClick(holder.itemView, position);
            }
        });
    }

    /**
     * If datas is null, returns null without touching the list; otherwise appends, rebinds all
     * rows and returns the backing list.
     */
    public List<CategoryBean> addList(List<CategoryBean> datas, String sortName) {
        if(datas == null)
            return null;
        categoryBeans.addAll(datas);
        notifyDataSetChanged();
        return categoryBeans;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView tvLabel;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            tvLabel = (TextView) itemView.findViewById(R.id.tvLabel);
        }
    }

    public interface OnItemClickLitener{
        void onItemClick( View view,int position);
    }
}
