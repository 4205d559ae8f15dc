package kd.bos.form.control;

/**
 * Stands in for the host platform's node of a tree control.
 */
public class TreeNode {

    private final String parentId;
    private final String id;
    private final String text;

    public TreeNode(String parentId, String id, String text) {
        this.parentId = parentId;
        this.id = id;
        this.text = text;
    }

    public String getParentId() {
        return parentId;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
