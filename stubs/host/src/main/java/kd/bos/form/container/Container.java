package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

/**
 * Stands in for the host platform's container control: the controls it holds, and the control
 * descriptions added to it at run time.
 */
public class Container extends Control {

    private final List<Control> items = new ArrayList<>();
    private final List<Map<String, Object>> addedControls = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }

    /** Adds controls described as the client draws them (key, type, name, items...). */
    public void addControls(List<Map<String, Object>> controls) {
        addedControls.addAll(controls);
    }

    public List<Map<String, Object>> getAddedControls() {
        return addedControls;
    }
}
