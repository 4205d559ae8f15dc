package kd.bos.host;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.orm.query.QFilter;

/**
 * Stands in for the host platform's query translation: turns the field names of one entity's
 * queries (select lists, filters, order) into SQL over its table {@code t_<entity> t0}. A dotted
 * name {@code a.b} reads field b of the entity that reference field a points to, through a LEFT JOIN
 * added once per reference path. Values are always parameters.
 */
public final class SqlBuilder {

    /** Words of the filter/select/order language that are not field names. */
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
            "and", "or", "not", "in", "like", "is", "null", "between", "true", "false", "case", "when",
            "then", "else", "end", "distinct", "as", "asc", "desc", "escape", "exists"));

    private static final Pattern ALIAS = Pattern.compile("(?is)^(.*\\S)\\s+as\\s+([A-Za-z_][A-Za-z0-9_]*)$");

    /** What an empty IN list renders as: a subquery with no rows (IN false, NOT IN true). */
    private static final String EMPTY_LIST = "(SELECT NULL WHERE FALSE)";

    private final HostDatabase.Table root;
    private final Map<String, String> joinAliases = new HashMap<>();
    private final StringBuilder joins = new StringBuilder();

    public SqlBuilder(String entity) {
        this.root = HostDatabase.table(entity);
    }

    public HostDatabase.Table getRoot() {
        return root;
    }

    /** The SQL column of a field path, e.g. {@code bank_version.number} gives {@code t1.fnumber}. */
    public String column(String path) {
        String[] parts = path.trim().toLowerCase(Locale.ROOT).split("\\.");
        HostDatabase.Table table = root;
        String alias = "t0";
        String prefix = "";
        for (int i = 0; i < parts.length - 1; i++) {
            String target = referenceOf(table, parts[i], path);
            prefix = prefix.isEmpty() ? parts[i] : prefix + "." + parts[i];
            String joined = joinAliases.get(prefix);
            HostDatabase.Table next = HostDatabase.table(target);
            if (joined == null) {
                joined = "t" + (joinAliases.size() + 1);
                joinAliases.put(prefix, joined);
                joins.append(" LEFT JOIN ").append(next.getTableName()).append(' ').append(joined)
                        .append(" ON ").append(joined).append(".fid = ").append(alias).append('.')
                        .append(table.column(parts[i]));
            }
            alias = joined;
            table = next;
        }
        String last = parts[parts.length - 1];
        checkField(table, last, path);
        return alias + "." + table.column(last);
    }

    /** The entity the last field of a path refers to, or null when it is a plain field. */
    public String reference(String path) {
        String[] parts = path.trim().toLowerCase(Locale.ROOT).split("\\.");
        HostDatabase.Table table = root;
        for (int i = 0; i < parts.length - 1; i++) {
            table = HostDatabase.table(referenceOf(table, parts[i], path));
        }
        checkField(table, parts[parts.length - 1], path);
        return table.reference(parts[parts.length - 1]);
    }

    private static String referenceOf(HostDatabase.Table table, String field, String path) {
        checkField(table, field, path);
        String target = table.reference(field);
        if (target == null) {
            throw new IllegalArgumentException(table.getName() + "." + field + " is no reference (in '" + path + "')");
        }
        return target;
    }

    private static void checkField(HostDatabase.Table table, String field, String path) {
        if (!table.hasField(field)) {
            throw new IllegalArgumentException("entity " + table.getName() + " has no field " + field + " (in '" + path + "')");
        }
    }

    /** {@code t_<entity> t0} with the joins the columns so far need; call after building the rest. */
    public String from() {
        return root.getTableName() + " t0" + joins;
    }

    /** {@code WHERE (f1) AND (f2)} over the non-null filters, or "" when there are none. */
    public String where(QFilter[] filters, List<Object> params) {
        StringBuilder sql = new StringBuilder();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    sql.append(sql.length() == 0 ? " WHERE (" : " AND (").append(filter.toSql(this, params)).append(')');
                }
            }
        }
        return sql.toString();
    }

    /** {@code ORDER BY ...} for e.g. "trans_date desc, acc_no.number", or "" when blank. */
    public String orderBy(String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return "";
        }
        return " ORDER BY " + expression(orderBy, new Object[0], new ArrayList<>());
    }

    /**
     * A flat query: each select item ({@code field}, {@code ref.field}, {@code sum(x) as y},
     * {@code case when ... end as z}) becomes a column labelled with its alias, or with the item's
     * text when it has none.
     */
    public String query(String fields, QFilter[] filters, String orderBy, List<Object> params) {
        StringBuilder select = new StringBuilder();
        for (String item : splitList(fields)) {
            Matcher matcher = ALIAS.matcher(item);
            String expression = matcher.matches() ? matcher.group(1) : item;
            String label = matcher.matches() ? matcher.group(2) : item;
            select.append(select.length() == 0 ? "" : ", ")
                    .append(expression(expression, new Object[0], params)).append(" AS ").append(quote(label));
        }
        String where = where(filters, params);
        String order = orderBy(orderBy);
        return "SELECT " + select + " FROM " + from() + where + order;
    }

    /** A double-quoted SQL label. */
    public static String quote(String label) {
        return '"' + label.replace("\"", "\"\"") + '"';
    }

    /** The items of a comma-separated list, split outside parentheses and quotes, trimmed. */
    public static List<String> splitList(String text) {
        List<String> items = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                addItem(items, text.substring(start, i));
                start = i + 1;
            }
        }
        addItem(items, text.substring(start));
        return items;
    }

    private static void addItem(List<String> items, String item) {
        if (!item.trim().isEmpty()) {
            items.add(item.trim());
        }
    }

    /**
     * Translates an expression of field names, literals, operators, functions and {@code ?}: field
     * names become columns, each {@code ?} takes the next argument (a collection or array becomes a
     * list of parameters), and an empty {@code in ()} matches nothing.
     */
    public String expression(String text, Object[] args, List<Object> params) {
        StringBuilder out = new StringBuilder();
        int argIndex = 0;
        String lastWord = null;
        int n = text.length();
        int i = 0;
        while (i < n) {
            char c = text.charAt(i);
            if (c == '\'') {
                int j = i + 1;
                while (j < n && (text.charAt(j) != '\'' || (j + 1 < n && text.charAt(j + 1) == '\''))) {
                    j += text.charAt(j) == '\'' ? 2 : 1;
                }
                j = Math.min(j + 1, n);
                out.append(text, i, j);
                i = j;
                lastWord = null;
            } else if (Character.isLetter(c) || c == '_') {
                int j = i;
                while (j < n && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_' || text.charAt(j) == '.')) {
                    j++;
                }
                String word = text.substring(i, j);
                String lower = word.toLowerCase(Locale.ROOT);
                boolean call = nextNonSpace(text, j) == '(';
                out.append(KEYWORDS.contains(lower) || call ? word : column(word));
                lastWord = lower;
                i = j;
            } else if (Character.isDigit(c)) {
                int j = i;
                while (j < n && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '.')) {
                    j++;
                }
                out.append(text, i, j);
                i = j;
                lastWord = null;
            } else if (c == '?') {
                if (argIndex >= args.length) {
                    throw new IllegalArgumentException("more '?' than values in '" + text + "'");
                }
                Object arg = args[argIndex++];
                if (arg instanceof Collection || (arg != null && arg.getClass().isArray())) {
                    String list = inList(arg, params);
                    out.append(list, 1, list.length() - 1);
                } else {
                    out.append('?');
                    params.add(arg);
                }
                i++;
                lastWord = null;
            } else if (c == '(' && "in".equals(lastWord) && nextNonSpace(text, i + 1) == ')') {
                out.append(EMPTY_LIST);
                i = text.indexOf(')', i) + 1;
                lastWord = null;
            } else {
                out.append(c);
                if (!Character.isWhitespace(c)) {
                    lastWord = null;
                }
                i++;
            }
        }
        return out.toString();
    }

    private static char nextNonSpace(String text, int from) {
        for (int k = from; k < text.length(); k++) {
            if (!Character.isWhitespace(text.charAt(k))) {
                return text.charAt(k);
            }
        }
        return 0;
    }

    /** {@code (?, ?, ?)} for the values of a collection, an array or one value. */
    public static String inList(Object value, List<Object> params) {
        List<Object> values = new ArrayList<>();
        if (value instanceof Collection) {
            values.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                values.add(Array.get(value, i));
            }
        } else {
            values.add(value);
        }
        if (values.isEmpty()) {
            return EMPTY_LIST;
        }
        StringBuilder sql = new StringBuilder("(");
        for (Object v : values) {
            sql.append(sql.length() == 1 ? "?" : ", ?");
            params.add(v);
        }
        return sql.append(')').toString();
    }
}
