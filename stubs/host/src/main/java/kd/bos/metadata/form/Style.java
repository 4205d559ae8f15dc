package kd.bos.metadata.form;

/**
 * Stands in for the host platform's style of a designed control.
 */
public class Style {

    private Border border;

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }
}
