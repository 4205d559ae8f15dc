package kd.bos.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the host platform's common (always shown) column of a filter container; its default
 * values are what the list is filtered by when it opens.
 */
public class CommonFilterColumn extends FilterColumn {

    private List<Object> defaultValues = new ArrayList<>();

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }

    public void setDefaultValue(String value) {
        defaultValues = new ArrayList<>(Collections.singletonList(value));
    }

    public void setDefaultValues(List<Object> values) {
        defaultValues = new ArrayList<>(values);
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }
}
