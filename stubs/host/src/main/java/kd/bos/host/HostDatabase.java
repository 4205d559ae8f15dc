package kd.bos.host;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.h2.jdbcx.JdbcConnectionPool;
import org.h2.tools.RunScript;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Stands in for the host platform's data store: one embedded H2 database in PostgreSQL mode that
 * the ORM helpers ({@code BusinessDataServiceHelper}, {@code QueryServiceHelper},
 * {@code SaveServiceHelper}, {@code DeleteServiceHelper}, {@code DB}) read and write.
 * <p>
 * Conventions: entity {@code x} is table {@code t_x}, field {@code y} is column {@code fy}, the key
 * is {@code fid}; a column declared {@code REFERENCES t_z(fid)} is a reference to entity {@code z}.
 * When the database has no table yet, every classpath resource {@value #SCHEMA_RESOURCE} is run.
 * <p>
 * Setting: system property {@value #URL_PROPERTY}, the JDBC URL (default {@value #DEFAULT_URL}, an
 * in-memory database). A file database: {@code jdbc:h2:./data/host;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE}.
 */
public final class HostDatabase {

    public static final String URL_PROPERTY = "host.db.url";
    public static final String DEFAULT_URL =
            "jdbc:h2:mem:host;MODE=PostgreSQL;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";
    public static final String SCHEMA_RESOURCE = "META-INF/host/schema.sql";

    /** Ids the stand-in gives new rows start here, above the ids a base-data script writes. */
    private static final long FIRST_ID = 1000000000L;

    private static volatile JdbcConnectionPool pool;
    private static final Map<String, Table> TABLES = new ConcurrentHashMap<>();

    private HostDatabase() {
    }

    /** A connection to the database; opens it (and applies the schema if it is new) on first use. */
    public static Connection getConnection() throws SQLException {
        if (pool == null) {
            open();
        }
        return pool.getConnection();
    }

    private static synchronized void open() throws SQLException {
        if (pool != null) {
            return;
        }
        JdbcConnectionPool created = JdbcConnectionPool.create(System.getProperty(URL_PROPERTY, DEFAULT_URL), "sa", "");
        created.setMaxConnections(64);
        try (Connection conn = created.getConnection()) {
            if (!hasTables(conn)) {
                applySchemas(conn);
            }
            try (Statement st = conn.createStatement()) {
                st.execute("CREATE SEQUENCE IF NOT EXISTS host_id_seq START WITH " + FIRST_ID);
            }
        } catch (SQLException | RuntimeException e) {
            created.dispose();
            throw e;
        }
        pool = created;
    }

    private static boolean hasTables(Connection conn) throws SQLException {
        try (ResultSet rs = conn.getMetaData().getTables(null, conn.getSchema(), "%", new String[]{"TABLE", "BASE TABLE"})) {
            return rs.next();
        }
    }

    /**
     * Runs every schema resource. A module's schema may refer to the tables of a module it depends on,
     * and the classpath need not list that module first (a module's tests see its own resources before
     * its dependencies'), so a script that fails is run again after the others, while another round
     * gets at least one more script through. The scripts are idempotent (CREATE TABLE IF NOT EXISTS, ADD
     * COLUMN IF NOT EXISTS).
     */
    private static void applySchemas(Connection conn) throws SQLException {
        List<URL> pending = new ArrayList<>();
        try {
            pending.addAll(Collections.list(HostDatabase.class.getClassLoader().getResources(SCHEMA_RESOURCE)));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SCHEMA_RESOURCE, e);
        }
        while (!pending.isEmpty()) {
            List<URL> failed = new ArrayList<>();
            SQLException last = null;
            for (URL url : pending) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    RunScript.execute(conn, reader);
                } catch (SQLException e) {
                    failed.add(url);
                    last = e;
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + url, e);
                }
            }
            if (failed.size() == pending.size()) {
                throw last;
            }
            pending = failed;
        }
    }

    /** Runs an SQL file (UTF-8), e.g. the base data a host runner loads. */
    public static void runScript(String path) {
        try (Connection conn = getConnection();
             Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            RunScript.execute(conn, reader);
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("script " + path + " failed: " + e.getMessage(), e);
        } finally {
            TABLES.clear();
        }
    }

    /** The table of an entity, with its columns and references. */
    public static Table table(String entity) {
        Table table = TABLES.get(entity);
        if (table == null) {
            table = readTable(entity);
            TABLES.put(entity, table);
        }
        return table;
    }

    private static Table readTable(String entity) {
        String tableName = "t_" + entity;
        Map<String, Integer> columns = new LinkedHashMap<>();
        Map<String, String> references = new LinkedHashMap<>();
        try (Connection conn = getConnection()) {
            DatabaseMetaData meta = conn.getMetaData();
            try (ResultSet rs = meta.getColumns(null, null, tableName, null)) {
                while (rs.next()) {
                    columns.put(fieldOf(rs.getString("COLUMN_NAME")), rs.getInt("DATA_TYPE"));
                }
            }
            try (ResultSet rs = meta.getImportedKeys(null, null, tableName)) {
                while (rs.next()) {
                    String target = rs.getString("PKTABLE_NAME");
                    references.put(fieldOf(rs.getString("FKCOLUMN_NAME")),
                            target.startsWith("t_") ? target.substring(2) : target);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot read table " + tableName, e);
        }
        if (columns.isEmpty()) {
            throw new IllegalArgumentException("entity " + entity + " has no table " + tableName);
        }
        return new Table(entity, tableName, columns, references);
    }

    private static String fieldOf(String column) {
        String lower = column.toLowerCase();
        return lower.startsWith("f") ? lower.substring(1) : lower;
    }

    /** A new primary key from the database's sequence. */
    public static long newId() {
        List<Map<String, Object>> rows = select("SELECT NEXT VALUE FOR host_id_seq AS id", Collections.emptyList());
        return ((Number) rows.get(0).values().iterator().next()).longValue();
    }

    /** Runs a query; each row maps the column labels to values (dates as java.util.Date, CLOBs as text). */
    public static List<Map<String, Object>> select(String sql, List<?> params) {
        try (Connection conn = getConnection(); PreparedStatement ps = prepare(conn, sql, params);
             ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), fromJdbc(rs.getObject(i)));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    /** Runs one update statement; returns the row count. */
    public static int execute(String sql, List<?> params) {
        try (Connection conn = getConnection(); PreparedStatement ps = prepare(conn, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, List<?> params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, toJdbc(params.get(i)));
        }
        return ps;
    }

    /**
     * A value as a JDBC parameter: a DynamicObject gives its id (null while it has none), a char or
     * locale string its text.
     */
    public static Object toJdbc(Object value) {
        if (value instanceof DynamicObject) {
            long id = ((DynamicObject) value).getLong("id");
            return id == 0L ? null : id;
        }
        if (value instanceof Character || value instanceof ILocaleString) {
            return value.toString();
        }
        if (value != null && value.getClass() == Date.class) {
            return new Timestamp(((Date) value).getTime());
        }
        return value;
    }

    private static Object fromJdbc(Object value) throws SQLException {
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    /** An entity's table: its fields (column minus the leading f), their SQL types and references. */
    public static final class Table implements IDataEntityType {

        private final String name;
        private final String tableName;
        private final Map<String, Integer> columns;
        private final Map<String, String> references;

        Table(String name, String tableName, Map<String, Integer> columns, Map<String, String> references) {
            this.name = name;
            this.tableName = tableName;
            this.columns = columns;
            this.references = references;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDBRouteKey() {
            return "host";
        }

        public String getTableName() {
            return tableName;
        }

        /** The fields in column order, "id" included. */
        public List<String> fields() {
            return new ArrayList<>(columns.keySet());
        }

        public boolean hasField(String field) {
            return columns.containsKey(field);
        }

        public String column(String field) {
            return "f" + field;
        }

        /** The entity a reference field points to, or null for a plain field. */
        public String reference(String field) {
            return references.get(field);
        }

        /** The value to store in a field's column: a reference as its id, text columns as text. */
        public Object columnValue(String field, Object value) {
            Object plain = toJdbc(value);
            if (plain == null) {
                return null;
            }
            int type = columns.get(field);
            switch (type) {
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                case Types.CLOB:
                case Types.NCLOB:
                    return plain instanceof String ? plain : String.valueOf(plain);
                case Types.DATE:
                case Types.TIMESTAMP:
                case Types.TIMESTAMP_WITH_TIMEZONE:
                    return plain instanceof Number ? new Timestamp(((Number) plain).longValue()) : plain;
                default:
                    return plain;
            }
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
