package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the host platform's tree control: its nodes and the node in focus.
 */
public class TreeView extends Control {

    private final List<TreeNode> nodes = new ArrayList<>();
    private TreeNode focusNode;

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public void focusNode(TreeNode node) {
        focusNode = node;
    }

    public TreeState getTreeState() {
        return new TreeState(focusNode);
    }
}
