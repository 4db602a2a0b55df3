/*
 * Each test reshapes the global settings through installWith, opens views on PostgreSQL, and
 * checks rows, counts, metas, rendered SQL, or the error codes and causes that are raised. Changed
 * settings last only until the base class reinstalls POSTGRES before the next test, so a test can
 * drop or alter keys freely. Expected rows are traced from the base class's six employees.
 */
package com.zoho.yali.core.ds.jooq;

import static com.zoho.yali.core.ds.twodimensional.Condition.Operator.AND;
import static com.zoho.yali.core.ds.twodimensional.Condition.Operator.OR;
import static com.zoho.yali.core.types.KnownTypeOperators.CONTAINS;
import static com.zoho.yali.core.types.KnownTypeOperators.GREATER_THAN;
import static com.zoho.yali.core.types.KnownTypeOperators.IN;
import static com.zoho.yali.core.types.KnownTypeOperators.IS_EMPTY;
import static com.zoho.yali.core.types.KnownTypeOperators.IS_EQUAL;
import static com.zoho.yali.core.types.KnownTypeOperators.LESS_THAN;
import static com.zoho.yali.core.types.KnownTypeOperators.NOT_IN;
import static com.zoho.yali.core.types.KnownTypeOperators.STARTS_WITH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.mickey.ds.Meta;
import com.zoho.yali.config.base.exception.MissingConfigurationException;
import com.zoho.yali.config.defs.single_ds.FieldMetaConfig;
import com.zoho.yali.config.defs.single_ds.JooqQueryConfig;
import com.zoho.yali.config.defs.single_ds.jooq_query.SqlConfig;
import com.zoho.yali.core.ds.jooq.connection.DefaultConnectionSupplier;
import com.zoho.yali.core.ds.twodimensional.Condition;
import com.zoho.yali.core.ds.twodimensional.Range;
import com.zoho.yali.core.view.ds.TwoDimensionalViewData;
import com.zoho.yali.sqlsuite.SQLSuiteParseException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/** Opening, connecting, filtering, fetching and counting a view on PostgreSQL, through the classes that the host calls. */
class PostgresViewTest extends AbstractViewTest {
    /**
     * Built once and shared by every test; installWith works on a copy, so this object is never
     * changed.
     */
    private static final Properties POSTGRES = settings("postgres", "jdbc:postgresql://localhost:5432/yali");

    @Override
    Properties settings() {
        return POSTGRES;
    }

    /** Installs the PostgreSQL settings with one key set to the value, or removed where it is null. */
    private static void installWith(String key, String value) {
        // Copying keeps POSTGRES itself unchanged for later tests.
        Properties settings = new Properties();
        settings.putAll(POSTGRES);
        if (value == null) settings.remove(key);
        else settings.setProperty(key, value);
        install(settings);
    }

    @Test
    void opensViewForDbTypeInAnyCaseWithTemplatesReplaced() {
        // db.type is matched ignoring case, so PostGres selects PostgreSQL.
        installWith("db.type", "PostGres");
        // The rendered SQL has from in lower case and employee in place of ${table}.
        assertTrue(open(EMPLOYEES, Map.of()).sql().contains(" from employee"));
    }

    @Test
    void refusesToOpenWithoutKnownDbTypeOrOnUnparsableSql() {
        // No db.type gives JOOQDS001 and an unsupported one gives JOOQDS002, both when the view is
        // opened.
        installWith("db.type", null);
        assertFailsWith("JOOQDS001", () -> open(EMPLOYEES, Map.of()));
        installWith("db.type", "oracle");
        assertFailsWith("JOOQDS002", () -> open(EMPLOYEES, Map.of()));
        install(POSTGRES);
        // SQL cut off after WHERE fails to parse on open, and the thrown exception carries the
        // SQLSuiteParseException as its cause.
        RuntimeException e = assertThrows(RuntimeException.class, () -> open("SELECT id FROM employee WHERE", Map.of()));
        assertInstanceOf(SQLSuiteParseException.class, e.getCause());
    }

    @Test
    void picksTheConfiguredDatabasesQueryElseTheDefault() {
        JooqQueryConfig both = new JooqQueryConfig(new SqlConfig("pg", "my", "default"));
        JooqQueryConfig defaultOnly = new JooqQueryConfig(new SqlConfig(null, null, "default"));
        // With PostgreSQL installed the postgres query wins; where there is no postgres query the
        // default is used.
        assertEquals("pg", both.sql());
        assertEquals("default", defaultOnly.sql());
        // db.type is trimmed and matched ignoring case, so " MySQL " picks the mysql query.
        installWith("db.type", " MySQL ");
        assertEquals("my", both.sql());
        assertEquals("default", defaultOnly.sql());
        // A blank db.type counts as missing and gives JOOQDS001 even when queries exist.
        installWith("db.type", " ");
        assertFailsWith("JOOQDS001", both::sql);
    }

    @Test
    void connectsOnlyInDevelopmentModeWarningEachTime() throws SQLException {
        List<String> warnings = new ArrayList<>();
        // The handler collects each message the supplier's logger publishes.
        Logger.getLogger(DefaultConnectionSupplier.class.getName()).addHandler(new Handler() {
            @Override public void publish(LogRecord record) { warnings.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        // try-with-resources closes the connection; isValid(5) waits at most five seconds.
        try (Connection connection = new DefaultConnectionSupplier().getConnection()) {
            assertTrue(connection.isValid(5));
        }
        // A successful connection logs a warning with code JOOQDS004.
        assertTrue(warnings.get(0).startsWith("JOOQDS004"));
        // development.mode set to false and development.mode absent both give JOOQDS003, so only
        // an explicit true lets the supplier connect.
        installWith("development.mode", "false");
        assertFailsWith("JOOQDS003", () -> new DefaultConnectionSupplier().getConnection());
        installWith("development.mode", null);
        assertFailsWith("JOOQDS003", () -> new DefaultConnectionSupplier().getConnection());
        // An unloadable driver class fails with ClassNotFoundException as the cause.
        installWith("db.connection.supplier.defaultimpl.driver", "no.such.Driver");
        RuntimeException e = assertThrows(RuntimeException.class, () -> new DefaultConnectionSupplier().getConnection());
        assertInstanceOf(ClassNotFoundException.class, e.getCause());
    }

    @Test
    void filtersByConditionTreeAndGivesTheSameQueryAsText() throws SQLException {
        // department maps to employee.dept, which the query does not select.
        JooqContext view = open(EMPLOYEES, Map.of("department", new FieldMetaConfig("employee", "dept", null)));
        // (name contains "SHA" in any case AND NOT name starts with "E" in this case)
        // OR (department IN (HR, Eng) AND manager IS_EMPTY)
        Condition<?> byName = leaf("emp_name", CONTAINS, "SHA").and(new Condition<>("emp_name", STARTS_WITH.name(), "E", true).negate());
        // Trace: HR or Eng with no manager keeps ids 3 and 6, so the OR of both branches gives 1,
        // 3, 5 and 6.
        Condition<?> byDepartment = leaf("department", IN, new Object[]{"HR", "Eng"}).and(leaf("manager", IS_EMPTY, null));
        view.addOrAppendCondition("emp_name", byName.or(byDepartment), AND);
        // Excluding id 1 leaves 3, 5 and 6; salary under 6000 then drops 3 (7000).
        view.addOrAppendCondition("id", leaf("id", NOT_IN, new Object[]{1}), AND);
        view.addOrAppendCondition("salary", leaf("salary", LESS_THAN, 6000), AND);
        view.setSortColumns(List.of(Map.entry("id", true)));

        // Ascending by id that is 5, then 6.
        assertEquals(List.of(5, 6), firstColumn(view));
        List<Object> fromText = new ArrayList<>();
        // Running view.sql() on the context's own connection must return the same rows, so the
        // text carries every condition and the sort.
        try (Statement statement = view.getConnection().createStatement(); ResultSet rows = statement.executeQuery(view.sql())) {
            while (rows.next()) fromText.add(rows.getObject(1));
        }
        assertEquals(List.of(5, 6), fromText);
    }

    @Test
    void refusesFieldMetaWithoutTableAndUnknownComparator() {
        // Field meta without a table name is refused, but only at fetch time, not when the view
        // opens.
        JooqContext view = open(EMPLOYEES, Map.of("department", new FieldMetaConfig(null, "dept", null)));
        view.addOrAppendCondition("department", leaf("department", IS_EQUAL, "HR"), AND);
        assertThrows(MissingConfigurationException.class, () -> fetch(view));
        JooqContext unknown = open(EMPLOYEES, Map.of());
        // dept has no field meta and is not a selected column, so a condition on it also fails at
        // fetch.
        unknown.addOrAppendCondition("dept", leaf("dept", IS_EMPTY, null), AND);
        assertThrows(MissingConfigurationException.class, () -> fetch(unknown));
        JooqContext other = open(EMPLOYEES, Map.of());
        // BETWEEN is not a known comparator, and the error names both the column and the
        // comparator.
        other.addOrAppendCondition("salary", new Condition<>("salary", "BETWEEN", 1, false), AND);
        assertFailsWith("column 'salary' with comparator 'BETWEEN'", () -> fetch(other));
    }

    @Test
    void describesColumnsWithConfiguredTypeFirstAndFlagsEmptyPage() {
        // The configured type replaces the driver's type for emp_name, both in the column meta and
        // in each record's metas.
        JooqContext view = open(EMPLOYEES, Map.of("emp_name", new FieldMetaConfig(null, null, "NVARCHAR")));
        TwoDimensionalViewData data = fetch(view);
        Meta configured = Meta.of("NVARCHAR", Types.NVARCHAR);
        assertEquals(List.of("id", "emp_name", "salary", "manager"), data.columnNames());
        assertEquals(configured, data.columnMeta()[1]);
        // Columns with no configured type get the driver's meta, not UNKNOWN.
        assertNotEquals(Meta.UNKNOWN, data.columnMeta()[0]);
        assertEquals(configured, data.data().findFirst().orElseThrow().metas().get(1));
        assertFalse(data.isEmpty());
        // Start row 7 lies past the six rows, so the page is empty.
        view.setRange(new Range(7, 5));
        assertTrue(fetch(view).isEmpty());
    }

    @Test
    void joinsHavingConditionsPerColumnAndUnderAny() {
        JooqContext view = open(BY_DEPT, Map.of());
        // Both conditions sit under the key headcount, joined with AND: more than 1 and fewer than
        // 3 leaves only Sales (2), not Eng (3) or HR (1).
        view.addOrAppendHavingCondition("headcount", leaf("headcount", GREATER_THAN, 1), AND);
        view.addOrAppendHavingCondition("headcount", leaf("headcount", LESS_THAN, 3), AND);
        assertEquals(List.of("Sales"), firstColumn(view));

        JooqContext any = open(BY_DEPT, Map.of());
        // Without a key the conditions join with OR: total above 16000 keeps Eng (16500), and
        // total below 5000 keeps HR (4500).
        any.addOrAppendHavingCondition(leaf("total", GREATER_THAN, 16000), OR);
        any.addOrAppendHavingCondition(leaf("total", LESS_THAN, 5000), OR);
        any.setSortColumns(List.of(Map.entry("dept", true)));
        assertEquals(List.of("Eng", "HR"), firstColumn(any));
        // The count is of groups, so it is two.
        assertEquals(2, count(any));
    }

    @Test
    void sendsGlobalSearchToHavingOnlyWhenTheViewAggregates() {
        JooqContext aggregated = open(BY_DEPT, Map.of());
        // In BY_DEPT headcount is an aggregate, while dept is a plain grouped column.
        assertTrue(aggregated.containsAggregateFunction("headcount"));
        assertFalse(aggregated.containsAggregateFunction("dept"));
        // In an aggregated view these OR-joined searches filter the groups: headcount 3 is Eng,
        // and total 4500 is HR.
        aggregated.addOrAppendGlobalSearchCondition("headcount", leaf("headcount", IS_EQUAL, 3), OR);
        aggregated.addOrAppendGlobalSearchCondition("total", leaf("total", IS_EQUAL, 4500), OR);
        aggregated.setSortColumns(List.of(Map.entry("dept", true)));
        assertEquals(List.of("Eng", "HR"), firstColumn(aggregated));

        JooqContext plain = open(EMPLOYEES, Map.of());
        assertFalse(plain.containsAggregateFunction("salary"));
        // Without aggregates the search filters rows: STARTS_WITH "b" ignoring case finds Bala
        // (2), and salary 7000 finds Chitra (3).
        plain.addOrAppendGlobalSearchCondition("emp_name", leaf("emp_name", STARTS_WITH, "b"), OR);
        plain.addOrAppendGlobalSearchCondition("salary", leaf("salary", IS_EQUAL, 7000), OR);
        plain.setSortColumns(List.of(Map.entry("id", true)));
        assertEquals(List.of(2, 3), firstColumn(plain));
    }
}
