// Stand-in for the host framework's module com.zoho.yali.sqlsuite.
package com.zoho.yali.sqlsuite.db;

import java.util.Set;
import java.util.regex.Pattern;

import org.jooq.SQLDialect;

/** What the parser needs to know of a database: its jOOQ dialect and its aggregate function names. */
public class DatabaseInformation {
    private final SQLDialect dialect;
    private final Pattern aggregateCall;

    DatabaseInformation(SQLDialect dialect, Set<String> aggregateFunctions) {
        this.dialect = dialect;
        this.aggregateCall = Pattern.compile("\\b(" + String.join("|", aggregateFunctions) + ")\\s*\\(", Pattern.CASE_INSENSITIVE);
    }

    public SQLDialect dialect() {
        return dialect;
    }

    /** Whether the SQL text calls one of the aggregate functions. */
    public boolean callsAggregateFunction(String sql) {
        return aggregateCall.matcher(sql).find();
    }
}
