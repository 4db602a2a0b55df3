// Stand-in for the host framework's module com.zoho.yali.sqlsuite.
package com.zoho.yali.sqlsuite;

import com.zoho.yali.sqlsuite.db.SelectItemWithMeta;

import java.util.Map;

/** A parsed select statement. */
public class ParsedStatement {
    private final Map<String, SelectItemWithMeta> aliasSelectItemWithMetaMap;

    ParsedStatement(Map<String, SelectItemWithMeta> aliasSelectItemWithMetaMap) {
        this.aliasSelectItemWithMetaMap = aliasSelectItemWithMetaMap;
    }

    /** Each select item by its alias (its column name when unaliased), in select-list order. */
    public Map<String, SelectItemWithMeta> getAliasSelectItemWithMetaMap() {
        return aliasSelectItemWithMetaMap;
    }
}
