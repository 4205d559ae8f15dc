package kd.bos.filter;

/**
 * Stands in for the host platform's column of a list's filter container.
 */
public class FilterColumn {

    private final String fieldName;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
