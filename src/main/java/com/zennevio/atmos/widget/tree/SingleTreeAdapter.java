/*
 * Concrete single-select tree adapter whose rows, from the item_tree_single layout, show only an
 * arrow and the node name, cached in a ViewHolder tag. It has no checkbox, so the nodes' checked
 * and hide-checkbox flags don't change its rows. The base getView looks up rlArrow in this row, so
 * the layout must contain that id.
 */
package com.zennevio.atmos.widget.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennevio.atmos_jsbridge_enhanced.R;

import java.util.List;

/**
 * Description:自定义树形控件单选适配器
 */
public class SingleTreeAdapter<T> extends BaseSingleTreeAdapter<T> {

    public SingleTreeAdapter(
            ListView tree, Context context, List<T>
            datas, int
                                     defaultExpandLevel) throws IllegalArgumentException,
            IllegalAccessException {
        super(tree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(
            Node item, int position, View view,
            ViewGroup parent) {
        SingleTreeAdapter.ViewHolder viewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_tree_single, parent, false);
            viewHolder = new SingleTreeAdapter.ViewHolder();
            viewHolder.ivArrow = (ImageView) view.findViewById(R.id.ivArrow);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SingleTreeAdapter.ViewHolder) view.getTag();
        }


        // An icon of -1 hides the arrow but keeps its space, so row text stays aligned across leaf
        // and parent rows.
        if (item.getIcon() == -1) {
            viewHolder.ivArrow.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.ivArrow.setVisibility(View.VISIBLE);
            viewHolder.ivArrow.setImageResource(item.getIcon());
        }
        viewHolder.tvName.setText(item.getName());
        return view;
    }

    private final class ViewHolder {
        ImageView ivArrow;
        TextView tvName;
    }
}
