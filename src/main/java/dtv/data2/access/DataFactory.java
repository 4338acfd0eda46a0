package dtv.data2.access;

import dtv.xst.dao.tax.ITaxGroup;
import dtv.xst.dao.tax.TaxGroupId;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Makes and finds data-model objects. New objects are plain property holders; look-ups read the
 * records of the H2 database at the JDBC URL of the system property {@value #URL_PROPERTY}
 * (default a file database "pos-data" in the working directory). The schema
 * (dtv/data2/access/schema.sql) is created when the database is empty; the SQL of each query is
 * in dtv/data2/access/queries.properties. A column fills the model property named as the column
 * without underscores (CASH_DRAWER_ID: CashDrawerId).
 */
public final class DataFactory {

    /** The system property with the JDBC URL of the record database. */
    public static final String URL_PROPERTY = "dtv.data2.access.DataFactory.url";

    private static final Logger logger_ = LogManager.getLogger(DataFactory.class);
    private static final String DEFAULT_URL = "jdbc:h2:./pos-data";
    private static final String SCHEMA = "classpath:/dtv/data2/access/schema.sql";
    private static final String QUERIES = "/dtv/data2/access/queries.properties";
    private static final Pattern PARAMETER = Pattern.compile(":(\\w+)");
    /**
     * The name must match the key of the SQL in queries.properties.
     */
    private static final IQueryKey<ITaxGroup> TAX_GROUP_BY_ID = new QueryKey<>("TAX_GROUP_BY_ID", ITaxGroup.class);

    private DataFactory() {}

    /**
     * @return a new object of the model interface whose getters return what its setters stored
     *         (null, false or zero before that)
     */
    public static <T> T createObject(Class<T> argType) {
        return createObject(argType, new HashMap<>());
    }

    /**
     * @return a new object of the model interface whose properties are the entries of argValues: its getters read
     *         them and its setters write them, getX(name) and setX(name, value) the property of that name; its default
     *         methods run as written
     */
    public static <T> T createObject(Class<T> argType, Map<String, Object> argValues) {
        Object o = Proxy.newProxyInstance(argType.getClassLoader(), new Class<?>[] {argType}, (proxy, m, args) -> {
            String name = m.getName();
            if (m.isDefault()) {
                // Default methods run their own body, so they can call the proxied getters.
                return InvocationHandler.invokeDefault(proxy, m, args);
            } else if (name.equals("equals")) {
                // Equality is identity, so two proxies with the same values are not equal.
                // DaoUtils.equivalent compares ids instead.
                return proxy == args[0];
            } else if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            } else if (name.equals("toString")) {
                return argType.getSimpleName() + argValues;
            } else if (name.startsWith("set") && args != null && args.length <= 2) {
                // setAmount(5) stores "Amount" -> 5, and setProperty("Code", "A") stores "Code" ->
                // "A".
                argValues.put(args.length == 1 ? name.substring(3) : String.valueOf(args[0]), args[args.length - 1]);
                return null;
            }
            // getX(name) reads that name, getX() and isX() read "X", and any other method returns
            // null.
            Object v = (args != null && args.length == 1 && name.startsWith("get"))
                ? argValues.get(String.valueOf(args[0])) : name.startsWith("get") ? argValues.get(name.substring(3))
                : name.startsWith("is") ? argValues.get(name.substring(2)) : null;
            Class<?> rt = m.getReturnType();
            // Absent primitives come back as false, '\0' or a typed zero, so callers never unbox a
            // null.
            if (v == null && rt.isPrimitive()) {
                return (rt == boolean.class) ? Boolean.FALSE : (rt == void.class) ? null
                    : (rt == char.class) ? Character.valueOf('\0') : convert(rt, 0L);
            }
            return v;
        });
        // The proxy keeps argValues itself, so setters write into the caller's map.
        return argType.cast(o);
    }

    /**
     * @return the record with that id (of a tax group), or null when it cannot be found
     */
    public static IDataModel getObjectByIdNoThrow(IObjectId argId) {
        // Only tax group ids have records here. Any other id gives null with a debug log.
        if (!(argId instanceof TaxGroupId)) {
            logger_.debug("no records of [{}]", argId);
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        // These keys must match the :argOrganizationId and :argTaxGroupId parameters in the
        // TAX_GROUP_BY_ID SQL.
        params.put("argOrganizationId", ((TaxGroupId) argId).getOrganizationId());
        params.put("argTaxGroupId", ((TaxGroupId) argId).getTaxGroupId());
        List<ITaxGroup> found = getObjectByQueryNoThrow(TAX_GROUP_BY_ID, params);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * @return the records the query finds (never null); argParams holds the values of the query's
     *         :name parameters
     */
    public static <T> IQueryResultList<T> getObjectByQueryNoThrow(IQueryKey<T> argKey, Map<String, Object> argParams) {
        ResultList<T> results = new ResultList<>();
        // A new connection is opened per query and closed on leaving the block.
        try (Connection c = DriverManager.getConnection(System.getProperty(URL_PROPERTY, DEFAULT_URL))) {
            // This runs on every query, but the script runs only while PUBLIC has no tables.
            createSchemaIfEmpty(c);
            Properties queries = new Properties();
            try (InputStream in = DataFactory.class.getResourceAsStream(QUERIES)) {
                queries.load(in);
            }
            Matcher m = PARAMETER.matcher(queries.getProperty(argKey.getName()));
            List<String> names = new ArrayList<>();
            // Names are collected in the order they appear, repeats included. For example, "A = :x
            // AND B = :x" gives [x, x] and "A = ? AND B = ?".
            while (m.find()) {
                names.add(m.group(1));
            }
            // replaceAll resets the matcher, so it still sees the whole SQL after the find loop.
            try (PreparedStatement s = c.prepareStatement(m.replaceAll("?"))) {
                for (int i = 0; i < names.size(); i++) {
                    // A parameter missing from argParams is bound as null.
                    s.setObject(i + 1, argParams.get(names.get(i)));
                }
                try (ResultSet rs = s.executeQuery()) {
                    while (rs.next()) {
                        results.add(createObject(argKey.getResultClass(), rs));
                    }
                }
            }
        } catch (SQLException | IOException ex) {
            // The failure is only logged. The caller gets the rows read before it, which may be
            // none.
            logger_.error("query [{}] {} failed", argKey.getName(), argParams, ex);
        }
        return results;
    }

    private static void createSchemaIfEmpty(Connection argConnection) throws SQLException {
        try (Statement s = argConnection.createStatement();
                ResultSet rs = s.executeQuery(
                    "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'")) {
            rs.next();
            if (rs.getInt(1) == 0) {
                s.execute("RUNSCRIPT FROM '" + SCHEMA + "'");
            }
        }
    }

    /** The model object holding the row's values. */
    private static <T> T createObject(Class<T> argType, ResultSet argRow) throws SQLException {
        Map<String, String> properties = new HashMap<>();
        for (Method m : argType.getMethods()) {
            // For example, getCashDrawerId registers "CASHDRAWERID" -> "CashDrawerId".
            String name = m.getName().replaceFirst("^(get|set|is)", "");
            properties.put(name.toUpperCase(), name);
        }
        Map<String, Object> values = new HashMap<>();
        ResultSetMetaData md = argRow.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            // A column matching no getter, setter or is-method is stored under the null key.
            values.put(properties.get(md.getColumnLabel(i).replace("_", "").toUpperCase()), argRow.getObject(i));
        }
        return createObject(argType, values);
    }

    /**
     * Narrows the default zero to the return type. long and any other type get a Long.
     */
    private static Object convert(Class<?> argType, long argValue) {
        if (argType == int.class) {
            return (int) argValue;
        } else if (argType == short.class) {
            return (short) argValue;
        } else if (argType == byte.class) {
            return (byte) argValue;
        } else if (argType == double.class) {
            return (double) argValue;
        } else if (argType == float.class) {
            return (float) argValue;
        }
        return argValue;
    }

    private static class ResultList<T> extends ArrayList<T> implements IQueryResultList<T> {
        private static final long serialVersionUID = 1L;
    }
}
