package kd.bos.form.control;

import kd.bos.form.IFormView;

/**
 * Stands in for the host platform's control of a page: its key and the view it belongs to.
 */
public class Control {

    private String key;
    private IFormView view;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + key;
    }
}
