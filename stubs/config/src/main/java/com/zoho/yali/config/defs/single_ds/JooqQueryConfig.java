// Stand-in for the host framework's module com.zoho.yali.config.
package com.zoho.yali.config.defs.single_ds;

import com.zoho.yali.config.base.ValueSupplier;
import com.zoho.yali.config.defs.single_ds.jooq_query.SqlConfig;

import java.util.Map;

/** The jOOQ query of a view, whose SQL is computed by the value supplier the definition names. */
public class JooqQueryConfig {
    private static final String SQL_VALUE_SUPPLIER = "com.zoho.yali.core.ds.jooq.JooqSQLValueSupplier";

    private final SqlConfig sql;

    public JooqQueryConfig(SqlConfig sql) {
        this.sql = sql;
    }

    @SuppressWarnings("unchecked")
    public String sql() {
        ValueSupplier<SqlConfig, String> supplier;
        try {
            supplier = (ValueSupplier<SqlConfig, String>) Class.forName(SQL_VALUE_SUPPLIER).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the value supplier " + SQL_VALUE_SUPPLIER, e);
        }
        return supplier.getValue(sql, Map.of());
    }
}
