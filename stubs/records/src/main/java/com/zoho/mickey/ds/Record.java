// Stand-in for the host framework's module AdvPersWithRecords.
package com.zoho.mickey.ds;

import java.util.List;

/** One row: each column's value, name and meta, in column order. */
public record Record(List<Object> values, List<String> names, List<Meta> metas) {
}
