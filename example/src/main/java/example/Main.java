/*
 * Runs one view from settings to printed rows in a fixed order. The global settings go in first,
 * because the connection supplier that loads the table and the choice of query both read them.
 * Then the sample table is rebuilt, and the view is opened, filtered, sorted, paged, fetched and
 * counted. The datasource config carries a query per database, field meta that ties the key
 * department to a table column and gives member a type, and a handler that fills ${table} from the
 * view's parameters. The opened context holds the conditions, sort, range and connection that both
 * the fetcher and the count read.
 */
package example;

import com.zoho.mickey.ds.Meta;
import com.zoho.yali.config.base.globalconfig.GlobalYConfig;
import com.zoho.yali.config.base.globalconfig.GlobalYConfigFactory;
import com.zoho.yali.config.defs.SingleDsConfig;
import com.zoho.yali.config.defs.single_ds.FieldMetaConfig;
import com.zoho.yali.config.defs.single_ds.JooqQueryConfig;
import com.zoho.yali.config.defs.single_ds.jooq_query.SqlConfig;
import com.zoho.yali.core.ds.jooq.JooqContext;
import com.zoho.yali.core.ds.jooq.JooqContextProvider;
import com.zoho.yali.core.ds.jooq.JooqDataFetcher;
import com.zoho.yali.core.ds.jooq.connection.DefaultConnectionSupplier;
import com.zoho.yali.core.ds.twodimensional.Condition;
import com.zoho.yali.core.ds.twodimensional.Range;
import com.zoho.yali.core.types.KnownTypeOperators;
import com.zoho.yali.core.view.ViewContext;
import com.zoho.yali.core.view.ViewData;
import com.zoho.yali.core.view.ds.TwoDimensionalViewData;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Does the host framework's part, and no more: installs the global settings from the properties
 * file given as the first argument, loads the sample table from employees.csv beside it, builds
 * the datasource config and a view context, opens the view, puts a condition tree, a sort and a
 * range on it, and prints what the datasource returns.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        // The settings path is the only argument and is required; with no arguments args[0] throws
        // before anything is installed.
        Path settingsFile = Path.of(args[0]);
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(settingsFile)) {
            settings.load(reader);
        }
        // Must come before loadSampleTable: DefaultConnectionSupplier takes its URL, credentials
        // and development-mode switch from the installed global settings, and the tests show it
        // refuses to connect unless development.mode is true.
        GlobalYConfigFactory.setGlobalConfig(new GlobalYConfig(settings));
        // The CSV is looked up in the settings file's directory, so for conf/app.properties it is
        // conf/employees.csv.
        loadSampleTable(settingsFile.resolveSibling("employees.csv"));

        // The three queries are for PostgreSQL, MySQL and any other database, in that order, and
        // the one matching db.type is used. Only the default leaves the department out of member.
        // Each keeps ${table} for the template handler to fill.
        SqlConfig sql = new SqlConfig(
                "SELECT id, name || ' (' || dept || ')' AS member, salary FROM ${table}",
                "SELECT id, concat(name, ' (', dept, ')') AS member, salary FROM ${table}",
                "SELECT id, name AS member, salary FROM ${table}");
        // department is not a column of any query, so its field meta names the table and field
        // that a condition on it reads. member gets the configured type VARCHAR, which the fetched
        // column meta reports in place of the driver's type.
        Map<String, FieldMetaConfig> fieldMetas = Map.of(
                "department", new FieldMetaConfig("sample_employee", "dept", null),
                "member", new FieldMetaConfig(null, null, "VARCHAR"));
        // The handler looks each template name up in the view's parameters, so ${table} becomes
        // sample_employee from the context built next.
        SingleDsConfig dsConfig = new SingleDsConfig(new JooqQueryConfig(sql), fieldMetas,
                (template, view) -> view.parameters().get(template));
        ViewContext view = new ViewContext("staff", Map.of("table", "sample_employee"));

        // Opening picks the query for db.type, replaces its templates and parses it. The tests
        // show it throws when db.type is missing or unsupported, or when the SQL cannot be parsed.
        JooqContext context = (JooqContext) new JooqContextProvider().getDSContext(view, dsConfig);
        // (department contains "eng" OR salary >= 5500) AND salary < 7000
        Condition<?> engineeringOrWellPaid = new Condition<>("department", KnownTypeOperators.CONTAINS.name(), "eng", false)
                .or(new Condition<>("salary", KnownTypeOperators.GREATER_EQUAL.name(), 5500, false));
        // Conditions are kept per key, and the operator joins a condition appended later under the
        // same key. The tests show that conditions under different keys must all hold.
        context.addOrAppendCondition("department", engineeringOrWellPaid, Condition.Operator.AND);
        context.addOrAppendCondition("salary", new Condition<>("salary", KnownTypeOperators.LESS_THAN.name(), 7000, false), Condition.Operator.AND);
        // false sorts descending, so the highest salary comes first.
        context.setSortColumns(List.of(Map.entry("salary", false)));
        // A Range is a 1-based start row and a row count: Range(1, 3) keeps the first three
        // matching rows after sorting.
        context.setRange(new Range(1, 3));

        JooqDataFetcher fetcher = new JooqDataFetcher();
        // No other views' data is passed, hence the empty array.
        TwoDimensionalViewData data = (TwoDimensionalViewData) fetcher.getViewData(view, context, new ViewData<?>[0]);
        System.out.println("Columns: " + data.columnNames());
        // For member the meta is the configured VARCHAR; for id and salary it is what the driver
        // reports.
        for (int i = 0; i < data.columnMeta().length; i++) {
            Meta meta = data.columnMeta()[i];
            System.out.println("  " + data.columnNames().get(i) + ": " + meta.typeName() + " (java.sql.Types " + meta.sqlType() + ")");
        }
        // True when the page holds no rows, as when the range starts past the last match.
        System.out.println("Empty: " + data.isEmpty());
        // data() is a Java stream, so the rows can be walked only once.
        data.data().forEach(record -> System.out.println("Row: " + record.values()));
        // The count ignores the range: in the tests a page of two rows sits beside a count of
        // five.
        System.out.println("Matching rows: " + fetcher.getTotalRecordsCountOfView(view, context));
        // The SQL text carries the conditions and the sort, and the tests show that running it
        // gives the same rows as the fetch.
        System.out.println("SQL: " + context.sql());
        // The fetch and the count leave the context's connection open, so the caller closes it
        // when done.
        context.getConnection().close();
    }

    /** (Re)creates sample_employee and inserts the rows of the CSV file, whose first line is its header. */
    private static void loadSampleTable(Path csv) throws Exception {
        // Every line is read up front. An empty file makes the subList below throw, since it needs
        // the header line.
        List<String> lines = Files.readAllLines(csv);
        try (Connection connection = new DefaultConnectionSupplier().getConnection();
             Statement statement = connection.createStatement();
             PreparedStatement insert = connection.prepareStatement("INSERT INTO sample_employee (id, name, dept, salary) VALUES (?, ?, ?, ?)")) {
            // Dropping the table first lets the program run again on the same database and start
            // from the CSV's rows alone.
            statement.execute("DROP TABLE IF EXISTS sample_employee");
            statement.execute("CREATE TABLE sample_employee (id INT PRIMARY KEY, name VARCHAR(40), dept VARCHAR(20), salary INT)");
            for (String line : lines.subList(1, lines.size())) {
                // A plain comma split with no quoting, giving id, name, dept and salary in that
                // order. A name holding a comma shifts the later fields, and a blank line fails in
                // parseInt.
                String[] fields = line.split(",");
                insert.setInt(1, Integer.parseInt(fields[0]));
                insert.setString(2, fields[1]);
                insert.setString(3, fields[2]);
                insert.setInt(4, Integer.parseInt(fields[3]));
                insert.executeUpdate();
            }
        }
    }
}
