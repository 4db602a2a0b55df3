// Stand-in for the host framework's module com.zoho.yali.sqlsuite.
package com.zoho.yali.sqlsuite.db;

import java.util.HashSet;
import java.util.Set;

import org.jooq.SQLDialect;

/** Database information by database; the same for every major version. */
public final class DatabaseInformationFactory {
    private static final Set<String> COMMON_AGGREGATES = Set.of("count", "sum", "avg", "min", "max", "stddev", "stddev_pop", "stddev_samp", "var_pop", "var_samp", "variance", "bit_and", "bit_or");

    private DatabaseInformationFactory() {
    }

    public static DatabaseInformation getPostgresInformationInstance(int majorVersion) {
        return new DatabaseInformation(SQLDialect.POSTGRES, with("string_agg", "array_agg", "bool_and", "bool_or", "every", "json_agg", "jsonb_agg", "json_object_agg", "jsonb_object_agg"));
    }

    public static DatabaseInformation getMySqlInformationInstance(int majorVersion) {
        return new DatabaseInformation(SQLDialect.MYSQL, with("group_concat", "bit_xor", "std", "json_arrayagg", "json_objectagg"));
    }

    private static Set<String> with(String... databaseAggregates) {
        Set<String> names = new HashSet<>(COMMON_AGGREGATES);
        names.addAll(Set.of(databaseAggregates));
        return names;
    }
}
