package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the host platform's state of a tree control: the node in focus.
 */
public class TreeState {

    private final TreeNode focusNode;

    public TreeState(TreeNode focusNode) {
        this.focusNode = focusNode;
    }

    /** The focused node as the client sends it (id, text, parentid), empty when none. */
    public Map<String, Object> getFocusNode() {
        Map<String, Object> node = new LinkedHashMap<>();
        if (focusNode != null) {
            node.put("id", focusNode.getId());
            node.put("text", focusNode.getText());
            node.put("parentid", focusNode.getParentId());
        }
        return node;
    }
}
