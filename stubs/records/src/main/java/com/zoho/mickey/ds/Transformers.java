// Stand-in for the host framework's module AdvPersWithRecords.
package com.zoho.mickey.ds;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Transformers {
    private Transformers() {
    }

    /** Gives a column's new value, meta or name from its 1-based index, its name and the current one. */
    @FunctionalInterface
    public interface ColumnTransformer<T> {
        T apply(int columnIndex, String columnName, T current);
    }

    /** A function that rewrites each column of a record; a null transformer leaves that part as it is. */
    public static Function<Record, Record> transform(ColumnTransformer<Object> valueTransformer,
                                                     ColumnTransformer<Meta> metaTransformer,
                                                     ColumnTransformer<String> nameTransformer) {
        return record -> {
            List<Object> values = new ArrayList<>();
            List<String> names = new ArrayList<>();
            List<Meta> metas = new ArrayList<>();
            for (int i = 0; i < record.names().size(); i++) {
                String name = record.names().get(i);
                values.add(apply(valueTransformer, i + 1, name, record.values().get(i)));
                metas.add(apply(metaTransformer, i + 1, name, record.metas().get(i)));
                names.add(apply(nameTransformer, i + 1, name, name));
            }
            return new Record(values, names, metas);
        };
    }

    private static <T> T apply(ColumnTransformer<T> transformer, int columnIndex, String columnName, T current) {
        return transformer == null ? current : transformer.apply(columnIndex, columnName, current);
    }
}
