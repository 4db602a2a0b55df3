// Stand-in for the host framework's module AdvPersWithRecords.
package com.zoho.mickey.ds;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class Records {
    private Records() {
    }

    /**
     * The result set's rows, read as the stream is consumed. With closeOnEnd, closing the stream
     * closes the result set.
     */
    public static Stream<Record> plainStream(ResultSet resultSet, Class<Record> recordType, boolean closeOnEnd) throws SQLException {
        ResultSetMetaData metaData = resultSet.getMetaData();
        int columnCount = metaData.getColumnCount();
        List<String> names = new ArrayList<>();
        List<Meta> metas = new ArrayList<>();
        for (int i = 1; i <= columnCount; i++) {
            names.add(metaData.getColumnLabel(i));
            metas.add(Meta.of(metaData.getColumnTypeName(i), metaData.getColumnType(i)));
        }
        Spliterator<Record> rows = new Spliterators.AbstractSpliterator<>(Long.MAX_VALUE, Spliterator.ORDERED) {
            @Override
            public boolean tryAdvance(Consumer<? super Record> action) {
                try {
                    if (!resultSet.next()) return false;
                    Object[] values = new Object[columnCount];
                    for (int i = 1; i <= columnCount; i++) values[i - 1] = resultSet.getObject(i);
                    action.accept(new Record(Arrays.asList(values), names, metas));
                    return true;
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        Stream<Record> stream = StreamSupport.stream(rows, false);
        return closeOnEnd ? stream.onClose(() -> {
            try {
                resultSet.close();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }) : stream;
    }
}
