package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.host.SqlBuilder;

/**
 * Stands in for the host platform's query filter. A filter is either a condition
 * {@code new QFilter(field, op, value)} (ops =, !=, <>, >, >=, <, <=, like, not like, in, not in,
 * is null, is not null) or an expression {@code QFilter.of("a=? and b.c in (?)", args)}; further
 * filters are joined with {@link #and} / {@link #or}. Field names may read through references
 * ({@code bank_version.number}). Values always go to the database as parameters.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final Object[] args;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, null);
    }

    private QFilter(String property, String cp, Object value, Object[] args) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.args = args;
    }

    /** An expression filter: field names, literals, {@code ?} for each argument, and/or/not, parentheses. */
    public static QFilter of(String expression, Object... params) {
        return new QFilter(expression, null, null, params == null ? new Object[0] : params);
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("AND", filter));
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("OR", filter));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** The condition's field, or the text of an expression filter. */
    public String getProperty() {
        return property;
    }

    /** The condition's value (null for an expression filter). */
    public Object getValue() {
        return value;
    }

    /** The filters joined to this one, in order; with {@code recursive} also those joined to them. */
    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> result = new ArrayList<>();
        for (QFilterNest nest : nests) {
            result.add(nest);
            if (recursive) {
                result.addAll(nest.getFilter().getNests(true));
            }
        }
        return result;
    }

    /** Renders the filter as SQL over the builder's entity, appending the values to {@code params}. */
    public String toSql(SqlBuilder sql, List<Object> params) {
        String text = args != null ? sql.expression(property, args, params) : conditionSql(sql, params);
        for (QFilterNest nest : nests) {
            text = "(" + text + ") " + nest.op + " (" + nest.getFilter().toSql(sql, params) + ")";
        }
        return text;
    }

    private String conditionSql(SqlBuilder sql, List<Object> params) {
        String column = sql.column(property);
        String op = cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        switch (op) {
            case "=":
            case "!=":
            case "<>":
            case ">":
            case ">=":
            case "<":
            case "<=":
            case "like":
            case "not like":
                params.add(value);
                return column + " " + op + " ?";
            case "in":
            case "not in":
                return column + " " + op + " " + SqlBuilder.inList(value, params);
            case "is null":
            case "is not null":
                return column + " " + op;
            default:
                throw new IllegalArgumentException("QFilter: unknown operator '" + cp + "' on " + property);
        }
    }

    @Override
    public String toString() {
        return args != null ? property : property + " " + cp + " " + value;
    }

    /** A filter joined to another with AND or OR. */
    public static class QFilterNest {

        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
