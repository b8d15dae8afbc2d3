/*
 * Concrete multi-select tree adapter that builds each row from the item_tree_multi layout: an
 * arrow image, the node name and a checkbox, cached in a ViewHolder tag for recycled rows. It sets
 * the arrow from the node's icon and syncs the checkbox with the node's checked flag. It hides the
 * box when the node's hide flag is set. BaseMultiTreeAdapter.getView then attaches the listeners
 * to the returned row.
 */
package com.zennevio.atmos.widget.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennevio.atmos_jsbridge_enhanced.R;

import java.util.List;

/**
 * Description:自定义树形控件多选适配器
 */
public class MultiTreeAdapter<T> extends BaseMultiTreeAdapter<T> {

    public MultiTreeAdapter(ListView tree, Context context, List<T>
            datas, int
                                    defaultExpandLevel) throws IllegalArgumentException,
            IllegalAccessException {
        super(tree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(
            Node item, int position, View view,
            ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_tree_multi, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivArrow = (ImageView) view.findViewById(R.id.ivArrow);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
            viewHolder.cb = (CheckBox) view.findViewById(R.id.cb);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        // An icon of -1 means no arrow; INVISIBLE rather than GONE keeps the arrow's space, so
        // leaf and parent names at the same level stay aligned.
        if (item.getIcon() == -1) {
            /**
             * 当前节点没有下级列表
             */
            viewHolder.ivArrow.setVisibility(View.INVISIBLE);
        } else {
            /**
             * 当前节点有下级列表
             */
            viewHolder.ivArrow.setVisibility(View.VISIBLE);
            viewHolder.ivArrow.setImageResource(item.getIcon());
        }

        // A recycled row keeps the last node's box state, so the box is set to this node's state
        // first, with the old node's listener taken off so it doesn't fire.
        viewHolder.cb.setOnCheckedChangeListener(null);
        viewHolder.cb.setChecked(item.isChecked());
        // GONE removes the box and its space from the row, unlike the arrow above.
        if (item.isHideChecked()) {
            /**
             * 不显示checkbox
             */
            viewHolder.cb.setVisibility(View.GONE);
        } else {
            /**
             * 显示checkbox
             */
            viewHolder.cb.setVisibility(View.VISIBLE);
            // The background image is swapped to match the checked state, so the box's look
            // follows the node on every rebind.
            setCheckBoxBg(viewHolder.cb, item.isChecked());
        }
        viewHolder.tvName.setText(item.getName());
        return view;
    }

    /**
     * Holds the row's views so recycled rows skip findViewById.
     */
    private final class ViewHolder {
        ImageView ivArrow;
        TextView tvName;
        CheckBox cb;
    }

    private void setCheckBoxBg(CheckBox cb, boolean isChecked) {
        if (isChecked) {
            cb.setBackgroundResource(R.drawable.ic_cb_checked);
        } else {
            cb.setBackgroundResource(R.drawable.ic_cb_unchecked);
        }
    }

}
