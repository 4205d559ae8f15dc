package kd.bos.entity.datamodel;

/**
 * Stands in for the host platform's selected row of a list: its primary key and number.
 */
public class ListSelectedRow {

    private final Object primaryKeyValue;
    private final String number;

    public ListSelectedRow(Object primaryKeyValue, String number) {
        this.primaryKeyValue = primaryKeyValue;
        this.number = number;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return number == null ? String.valueOf(primaryKeyValue) : primaryKeyValue + "/" + number;
    }
}
