/*
 * Before every test a fresh global config is installed from the subclass's settings and the
 * employee table is rebuilt, so setup, helpers and the test here run unchanged on whichever
 * database those settings name. Views are opened only through open, which records each context so
 * the after-each step can close its connection. The helpers fetch a page, read its first column,
 * count all matches and check failure messages, each with a new fetcher against the same VIEW.
 */
package com.zoho.yali.core.ds.jooq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.yali.config.base.globalconfig.GlobalYConfig;
import com.zoho.yali.config.base.globalconfig.GlobalYConfigFactory;
import com.zoho.yali.config.defs.SingleDsConfig;
import com.zoho.yali.config.defs.single_ds.FieldMetaConfig;
import com.zoho.yali.config.defs.single_ds.JooqQueryConfig;
import com.zoho.yali.config.defs.single_ds.jooq_query.SqlConfig;
import com.zoho.yali.core.ds.jooq.connection.DefaultConnectionSupplier;
import com.zoho.yali.core.ds.twodimensional.Condition;
import com.zoho.yali.core.ds.twodimensional.Range;
import com.zoho.yali.core.types.KnownTypeOperators;
import com.zoho.yali.core.view.ViewContext;
import com.zoho.yali.core.view.ViewData;
import com.zoho.yali.core.view.ds.TwoDimensionalViewData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Does the host's part for the tests: the global settings of one database, the sample table, and
 * the calls that open a view and fetch it. The connection settings match what .ci/start-databases
 * creates. The test here runs on each database.
 */
abstract class AbstractViewTest {
    /**
     * One key serves both to set the JDBC URL and to read it back when the table is built.
     */
    static final String URL = "db.connection.supplier.defaultimpl.url";
    /**
     * Its one parameter makes ${table} in both queries below become employee.
     */
    static final ViewContext VIEW = new ViewContext("employees", Map.of("table", "employee"));
    /**
     * Columns are renamed, so conditions and sorts use emp_name and manager. dept is not selected,
     * so a condition on it needs field meta naming the table.
     */
    static final String EMPLOYEES = "SELECT id, name AS emp_name, salary, manager_id AS manager FROM ${table}";
    /**
     * On ROWS this gives Sales with headcount 2 and total 9000, Eng with 3 and 16500, and HR with
     * 1 and 4500. headcount and total are aggregates, so conditions on them go to HAVING.
     */
    static final String BY_DEPT = "SELECT dept, count(*) AS headcount, sum(salary) AS total FROM ${table} GROUP BY dept";
    /**
     * Values follow the columns id, name, dept, salary, manager_id. Three rows have no manager,
     * and esha is lower case so that case rules in name conditions show.
     */
    private static final Object[][] ROWS = {
            {1, "Asha", "Sales", 5000, null},
            {2, "Bala", "Sales", 4000, 1},
            {3, "Chitra", "Eng", 7000, null},
            {4, "Dev", "Eng", 6500, 3},
            {5, "esha", "Eng", 3000, 3},
            {6, "Farid", "HR", 4500, null},
    };

    /**
     * Every context this test instance opened, so closeConnections can close each one's
     * connection. JUnit makes a new instance per test method by default, so each test gets its own
     * list.
     */
    private final List<JooqContext> opened = new ArrayList<>();

    /** The global settings of the database under test. */
    abstract Properties settings();

    /**
     * Reinstalling before each test undoes any settings an earlier test changed, and the table is
     * rebuilt so each test sees exactly the six ROWS.
     */
    @BeforeEach
    void installSettingsAndSampleTable() throws SQLException {
        install(settings());
        createSampleTable(settings());
    }

    @Test
    void fetchesFilteredSortedPageAndCountsEveryMatch() {
        JooqContext view = open(EMPLOYEES, Map.of());
        // Trace: salary above 3500 keeps ids 1 (5000), 2 (4000), 3 (7000), 4 (6500) and 6 (4500);
        // sorted descending they run 3, 4, 1, 6, 2.
        view.addOrAppendCondition("salary", leaf("salary", KnownTypeOperators.GREATER_THAN, 3500), Condition.Operator.AND);
        view.setSortColumns(List.of(Map.entry("salary", false)));
        // Range(2, 2) starts at the second row and takes two, giving 4 and 1.
        view.setRange(new Range(2, 2));

        assertEquals(List.of(4, 1), firstColumn(view));
        // The count ignores the range and the sort, so it is all five matches.
        assertEquals(5, count(view));
    }

    /** Development-mode settings for DefaultConnectionSupplier on the given database. */
    static Properties settings(String dbType, String url) {
        // development.mode must be true, or the tests show DefaultConnectionSupplier refuses to
        // connect. The credentials are the same fixed ones createSampleTable uses.
        Properties settings = new Properties();
        settings.setProperty("db.type", dbType);
        settings.setProperty("db.connection.supplier.name", DefaultConnectionSupplier.class.getName());
        settings.setProperty("development.mode", "true");
        settings.setProperty(URL, url);
        settings.setProperty("db.connection.supplier.defaultimpl.username", "yali");
        settings.setProperty("db.connection.supplier.defaultimpl.password", "yali");
        return settings;
    }

    static void install(Properties settings) {
        GlobalYConfigFactory.setGlobalConfig(new GlobalYConfig(settings));
    }

    static void createSampleTable(Properties settings) throws SQLException {
        // Uses DriverManager with only the URL from these settings, so building the table does not
        // go through the installed global config.
        try (Connection connection = DriverManager.getConnection(settings.getProperty(URL), "yali", "yali");
             Statement statement = connection.createStatement()) {
            statement.execute("DROP TABLE IF EXISTS employee");
            statement.execute("CREATE TABLE employee (id INT PRIMARY KEY, name VARCHAR(40), dept VARCHAR(20), salary INT, manager_id INT)");
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO employee VALUES (?, ?, ?, ?, ?)")) {
                for (Object[] row : ROWS) {
                    // JDBC parameters are 1-based, so array index i fills parameter i + 1.
                    for (int i = 0; i < row.length; i++) insert.setObject(i + 1, row[i]);
                    insert.addBatch();
                }
                // All six rows go in one batch.
                insert.executeBatch();
            }
        }
    }

    /** Opens the view as the host does, with the SQL as every database's default query. */
    JooqContext open(String sql, Map<String, FieldMetaConfig> fieldMetas) {
        // Only the default query is set, so every db.type gets the same SQL. The handler fills
        // templates from VIEW's parameters.
        SingleDsConfig config = new SingleDsConfig(new JooqQueryConfig(new SqlConfig(null, null, sql)), fieldMetas,
                (template, view) -> view.parameters().get(template));
        // If opening throws, nothing is added to opened.
        JooqContext context = (JooqContext) new JooqContextProvider().getDSContext(VIEW, config);
        opened.add(context);
        return context;
    }

    @AfterEach
    void closeConnections() throws SQLException {
        // JUnit runs this after each test, whether it passed or failed.
        for (JooqContext context : opened) context.getConnection().close();
    }

    static TwoDimensionalViewData fetch(JooqContext context) {
        // Each call runs the query again with the context's current conditions, sort and range,
        // and passes no other views' data.
        return (TwoDimensionalViewData) new JooqDataFetcher().getViewData(VIEW, context, new ViewData<?>[0]);
    }

    /** The first column of each fetched row. */
    static List<Object> firstColumn(JooqContext context) {
        // Values are in column order, so index 0 is the first selected column: id in EMPLOYEES,
        // dept in BY_DEPT.
        return fetch(context).data().map(record -> record.values().get(0)).toList();
    }

    static long count(JooqContext context) {
        // Counts every row matching the conditions, whatever the range.
        return new JooqDataFetcher().getTotalRecordsCountOfView(VIEW, context);
    }

    static void assertFailsWith(String text, Executable call) {
        // Only a RuntimeException or a subclass passes. Its message must contain the text, and on
        // failure the whole message is shown.
        String message = assertThrows(RuntimeException.class, call).getMessage();
        assertTrue(message.contains(text), message);
    }

    static <T> Condition<T> leaf(String fieldName, KnownTypeOperators comparator, T value) {
        // The last argument false makes the comparison ignore case, as the tests show: CONTAINS
        // "SHA" matches Asha and esha, and STARTS_WITH "b" matches Bala.
        return new Condition<>(fieldName, comparator.name(), value, false);
    }
}
