package kd.bos.metadata.form;

/**
 * Stands in for the host platform's border of a designed control.
 */
public class Border {

    private String top;

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }
}
