/*
 * Base adapter for a ListView-backed tree where a row click picks one node. It keeps the same two
 * lists as the multi-select base: allNodes for every node TreeHelper builds, and nodes for the
 * rows shown, rebuilt with TreeHelper.filterVisibleNode whenever expansion changes. A row click
 * only reports onSingleChoose and refreshes. Expanding and collapsing happen through each row's
 * arrow area, which then reports onExpand. Subclasses build the row in getConvertView, and getView
 * adds indentation and the arrow listener.
 */
package com.zennevio.atmos.widget.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zennevio.atmos_jsbridge_enhanced.R;

import java.util.List;

/**
 * Description:自定义单选树形控件的适配器
 */
public abstract class BaseSingleTreeAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<Node> allNodes;
    protected List<Node> nodes;
    protected LayoutInflater inflater;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public interface OnTreeNodeClickListener {
        void onExpand(Node node, int position);

        void onSingleChoose(Node node, int position); // 单选
    }

    public BaseSingleTreeAdapter(
            ListView mTree, Context context, List<T> datas,
            int defaultExpandLevel) throws IllegalArgumentException,
            IllegalAccessException {
        this.context = context;
        // The ListView's item click listener is replaced below by the adapter's own, so row clicks
        // go to onSingleChoose.
        allNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel, false);
        nodes = TreeHelper.filterVisibleNode(allNodes);
        inflater = LayoutInflater.from(context);

        /**
         * 设置节点点击时的单选回调
         */
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // No selection is stored here; the refresh after the callback only rebinds rows
                // from whatever state the nodes hold.
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onSingleChoose(nodes.get(position),
                            position);
                }
                BaseSingleTreeAdapter.this.notifyDataSetChanged();
            }
        });

    }

    /**
     * 添加数据节点
     */
    public void addNodes(List<T> datas) {
        try {
            // New data is built with expand level 10 instead of the constructor's level and
            // appended; if TreeHelper fails, the error is printed and the list is still refreshed.
            allNodes.addAll(TreeHelper.getSortedNodes(datas, 10,
                    false));
            nodes = TreeHelper.filterVisibleNode(allNodes);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * 收起全部
     */
    public void collapseAll() {
        List<Node> treeNodes = TreeHelper.filterVisibleNode(allNodes);
        List<Node> rootNodes = TreeHelper.getRootNodes(treeNodes);
        // Only roots among the currently visible nodes get their expand flag cleared here.
        for (Node node : rootNodes) {
            node.setExpand(false);
            nodes = TreeHelper.filterVisibleNode(allNodes);
            notifyDataSetChanged();
        }
    }

    public void expandOrCollapse(int position) {
        Node n = nodes.get(position);
        if (n != null) {// 排除传入参数错误异常
            // Leaf rows are ignored, though the arrow listener still reports onExpand for them.
            if (!n.isLeaf()) {
                n.setExpand(!n.isExpand());
                nodes = TreeHelper.filterVisibleNode(allNodes);
                notifyDataSetChanged();// 刷新视图
            }
        }
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Node node = nodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // Indent is 30 px per tree level, so a level-3 node starts 90 px in.
        convertView.setPadding(30 * node.getLevel(), 3, 3, 3);
        /**
         * 点击箭头区域时展开或收起节点
         */
        RelativeLayout rlArrow = (RelativeLayout) convertView.findViewById(R
                .id.rlArrow);
        // Expansion runs before the callback, and nodes.get(position) is read afterwards from the
        // rebuilt list, so onExpand gets whatever node now sits at that position.
        rlArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * 展开或收起当前位置的节点
                 */
                expandOrCollapse(position);

                /**
                 * 回调展开事件，传递当前位置的节点
                 */
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onExpand(nodes.get
                            (position), position);
                }
            }
        });
        return convertView;
    }

    public abstract View getConvertView(Node item, int position, View
            convertView, ViewGroup parent);


    /**
     * 设置所有节点是否隐藏CheckBox
     *
     * @param hideChecked
     */
    public void updateView(boolean hideChecked) {
        // Only the nodes' flag changes here; whether a row shows it depends on the subclass's
        // layout.
        for (Node node : allNodes) {
            node.setHideChecked(hideChecked);
        }
        notifyDataSetChanged();
    }

    /**
     * 设置点击监听器
     *
     * @param onTreeNodeClickListener
     */
    public void setOnTreeNodeClickListener(OnTreeNodeClickListener
                                                   onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }
}
