package com.zennevio.atmos.widget.tree;

import com.zennevio.atmos_jsbridge_enhanced.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形控件的节点，由 TreeHelper 从带 TreeNodeId/TreeNodePid/TreeNodeLabel 注解的数据生成
 */
public class Node {
    Object id;
    Object pId;
    String name;
    Node parent;
    List<Node> children = new ArrayList<>();
    private boolean isExpand;
    private boolean isChecked;
    private boolean isHideChecked;

    public String getName() {
        return name;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    /**
     * 根节点为 0，每下一级加 1
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isChecked() {
        return isChecked;
    }

    void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isHideChecked() {
        return isHideChecked;
    }

    public void setHideChecked(boolean isHideChecked) {
        this.isHideChecked = isHideChecked;
    }

    /**
     * 箭头图标：无下级为 -1，否则按展开状态取向下或向右的箭头
     */
    public int getIcon() {
        if (isLeaf()) {
            return -1;
        }
        return isExpand ? R.drawable.atmos_tree_expanded : R.drawable.atmos_tree_collapsed;
    }
}
