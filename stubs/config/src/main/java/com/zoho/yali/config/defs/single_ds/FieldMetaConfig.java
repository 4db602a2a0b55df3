// Stand-in for the host framework's module com.zoho.yali.config.
package com.zoho.yali.config.defs.single_ds;

/** Where a column lives (table and field name) and its configured type, a java.sql.JDBCType name; each may be null. */
public record FieldMetaConfig(String tableName, String fieldName, String type) {
}
