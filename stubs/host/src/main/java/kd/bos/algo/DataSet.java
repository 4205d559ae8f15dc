package kd.bos.algo;

import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Stands in for the host platform's data set: the rows of a query, read once front to back with
 * hasNext/next. The stand-in holds the rows in memory; close releases nothing.
 */
public class DataSet implements AutoCloseable {

    private final List<Row> rows;
    private int position;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return position < rows.size();
    }

    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return rows.get(position++);
    }

    /** The rows from index {@code start}, at most {@code count} of them, as a new data set. */
    public DataSet limit(int start, int count) {
        int from = Math.min(Math.max(start, 0), rows.size());
        int to = Math.min(from + Math.max(count, 0), rows.size());
        return new DataSet(rows.subList(from, to));
    }

    /** How many rows have a value in {@code field}; with {@code distinct}, how many different values. */
    public long count(String field, boolean distinct) {
        Set<Object> seen = new HashSet<>();
        long count = 0;
        for (Row row : rows) {
            Object value = row.get(field);
            if (value != null && (!distinct || seen.add(value))) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void close() {
    }
}
