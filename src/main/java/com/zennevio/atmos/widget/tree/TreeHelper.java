package com.zennevio.atmos.widget.tree;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 把带注解的数据转成节点树，并提供可见节点、根节点与选中的处理
 */
public class TreeHelper {

    /**
     * 生成按树的先序排列的节点；级别小于 defaultExpandLevel 的节点展开
     *
     * @param hideChecked 节点是否隐藏 CheckBox
     */
    public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel,
                                                boolean hideChecked) throws IllegalAccessException {
        List<Node> nodes = new ArrayList<>();
        for (T t : datas) {
            Node node = new Node();
            for (Field field : t.getClass().getDeclaredFields()) {
                if (field.isAnnotationPresent(TreeNodeId.class)) {
                    field.setAccessible(true);
                    node.id = field.get(t);
                } else if (field.isAnnotationPresent(TreeNodePid.class)) {
                    field.setAccessible(true);
                    node.pId = field.get(t);
                } else if (field.isAnnotationPresent(TreeNodeLabel.class)) {
                    field.setAccessible(true);
                    node.name = String.valueOf(field.get(t));
                }
            }
            node.setHideChecked(hideChecked);
            nodes.add(node);
        }
        for (Node child : nodes) {
            for (Node parent : nodes) {
                if (child.pId != null && child.pId.equals(parent.id) && child != parent) {
                    child.parent = parent;
                    parent.children.add(child);
                    break;
                }
            }
        }
        List<Node> result = new ArrayList<>();
        for (Node root : getRootNodes(nodes)) {
            addNode(result, root, defaultExpandLevel);
        }
        return result;
    }

    private static void addNode(List<Node> result, Node node, int defaultExpandLevel) {
        result.add(node);
        if (node.getLevel() < defaultExpandLevel) {
            node.setExpand(true);
        }
        for (Node child : node.children) {
            addNode(result, child, defaultExpandLevel);
        }
    }

    /**
     * 过滤出可见的节点：根节点，或所有上级都已展开的节点
     */
    public static List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            Node parent = node.parent;
            while (parent != null && parent.isExpand()) {
                parent = parent.parent;
            }
            if (parent == null) {
                result.add(node);
            }
        }
        return result;
    }

    public static List<Node> getRootNodes(List<Node> nodes) {
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            if (node.parent == null) {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * 选中或取消节点及其全部下级
     */
    public static void setNodeChecked(Node node, boolean checked) {
        node.setChecked(checked);
        for (Node child : node.children) {
            setNodeChecked(child, checked);
        }
    }
}
