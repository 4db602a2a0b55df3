// Stand-in for the host framework's module AdvPersWithRecords.
package com.zoho.mickey.ds;

import java.sql.Types;

/** A column's type: its type name and java.sql.Types code. */
public record Meta(String typeName, int sqlType) {
    public static final Meta UNKNOWN = new Meta(null, Types.OTHER);

    public static Meta of(String typeName, int sqlType) {
        return new Meta(typeName, sqlType);
    }
}
