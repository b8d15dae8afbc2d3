/*
 * Base adapter for a ListView-backed tree whose rows can be checked. allNodes holds every node
 * TreeHelper builds from the caller's data, while nodes is the list shown, rebuilt from allNodes
 * with TreeHelper.filterVisibleNode after each expansion change. ListView positions always index
 * into nodes. A row click toggles expansion and reports onExpand; a checkbox change updates the
 * node, gathers every checked node in allNodes and reports onMultiChooce. Subclasses build the row
 * in getConvertView, and getView then adds indentation and checkbox listeners.
 */
package com.zennevio.atmos.widget.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zennevio.atmos_jsbridge_enhanced.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 自定义多选树形控件的适配器
 */
public abstract class BaseMultiTreeAdapter<T> extends BaseAdapter {
    protected Context context;
    /**
     * Every node, shown or not; checked-node collection and updateView walk this list, not the
     * visible one.
     */
    protected List<Node> allNodes;
    /**
     * Rows as displayed; getCount, getItem and every click position refer to this list.
     */
    protected List<Node> nodes;
    protected LayoutInflater inflater;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public BaseMultiTreeAdapter(ListView mTree, Context context, List<T>
            datas, int defaultExpandLevel) throws
            IllegalArgumentException, IllegalAccessException {
        this.context = context;
        // The ListView's item click listener is replaced here by the adapter's own, so building
        // the adapter takes over row clicks.
        allNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel, false);
        nodes = TreeHelper.filterVisibleNode(allNodes);
        inflater = LayoutInflater.from(context);

        /**
         * 设置节点点击时，可以展开以及关闭
         */
        mTree.setOnItemClickListener(new AdapterView
                .OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Expansion is applied first, so the onExpand callback reads the node from the
                // already rebuilt nodes list.
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onExpand(nodes.get(position),
                            position);
                }
            }

        });
    }

    /**
     * 添加数据节点
     */
    public void addNodes(List<T> datas) {
        try {
            // New data is built with expand level 10 instead of the constructor's level and
            // appended after the existing nodes; if TreeHelper fails, the error is printed and the
            // list is still refreshed.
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
        // The loop sets the expand flag only on roots found among the currently visible nodes and
        // leaves other nodes' flags alone.
        List<Node> treeNodes = TreeHelper.filterVisibleNode(allNodes);
        List<Node> rootNodes = TreeHelper.getRootNodes(treeNodes);
        for (Node node : rootNodes) {
            node.setExpand(false);
            nodes = TreeHelper.filterVisibleNode(allNodes);
            notifyDataSetChanged();
        }
    }

    public void expandOrCollapse(int position) {
        Node n = nodes.get(position);
        if (n != null) {// 排除传入参数错误异常
            // Leaves are left unchanged, though a leaf row click still triggers onExpand from the
            // row click listener.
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
        // Indent is 30 px per tree level, so a level-2 node starts 60 px in; right, top and bottom
        // padding stay at 3 px.
        convertView.setPadding(30 * node.getLevel(), 3, 3, 3);

        /**
         * 点击箭头区域时切换CheckBox的选中状态
         */
        final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
        RelativeLayout rlArrow = (RelativeLayout) convertView.findViewById(R
                .id.rlArrow);
        // Tapping the arrow area flips the checkbox rather than expanding, and that flip runs the
        // checked-change listener below.
        rlArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb.setChecked(!cb.isChecked());}
        });

        /**
         * CheckBox状态改变时同步节点的选中状态并回调
         */
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean
                    isChecked) {
                TreeHelper.setNodeChecked(node, isChecked);
                // 收集所有被选中的节点
                List<Node> newNodes = new ArrayList<>();
                // The whole tree is scanned, so checked nodes inside collapsed branches are
                // reported too.
                for (Node n : allNodes) {
                    if (n.isChecked()) {
                        newNodes.add(n);
                    }
                }
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onMultiChooce(node, position,
                            newNodes);
                }
                // Rebinding redraws each checkbox background from the nodes' new checked flags.
                BaseMultiTreeAdapter.this.notifyDataSetChanged();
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
        // Every node is changed, hidden ones included, so branches expanded later show the same
        // setting.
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

    public interface OnTreeNodeClickListener {
        void onExpand(Node node, int position);

        void onMultiChooce(Node node, int position, List<Node> checkNodes); // 多选
    }
}
