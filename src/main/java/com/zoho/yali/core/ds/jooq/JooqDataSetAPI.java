/*
 * Runs a JooqContext's full query and wraps the JDBC result as TwoDimensionalViewData, with column
 * labels, resolved column meta and an empty flag. Column meta comes from the context's field types
 * where available and from JDBC metadata otherwise. The same meta array also overrides each
 * record's meta as the stream is read.
 */
package com.zoho.yali.core.ds.jooq;

import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.Records;
import com.zoho.mickey.ds.Transformers;
import com.zoho.yali.config.base.exception.MissingConfigurationException;
import com.zoho.yali.core.view.ds.TwoDimensionalViewData;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.jooq.Field;
import org.jooq.Record;
import org.jooq.SelectQuery;
import org.jooq.conf.ParamType;

public class JooqDataSetAPI {

    private static final Logger LOG = Logger.getLogger(JooqDataSetAPI.class.getName());

    /** Entry point for 2D fetchers */
    public static TwoDimensionalViewData get2DViewData(JooqContext jooqContext) {
        SelectQuery<Record> jooqQuery = jooqContext.getQuery();
        LOG.fine("View Query to be executed : " + jooqQuery.getSQL(ParamType.INLINED));
        ResultSet resultSet = jooqContext.getDslContext().fetch(jooqQuery).intoResultSet();

        List<Field<?>> fields = jooqQuery.getSelect();

        List<String> columnNames = new ArrayList<>();
        Meta[] columnMetaArray = new Meta[fields.size()];
        Stream<com.zoho.mickey.ds.Record> recordStream;
        boolean isRecordsEmpty;
        try {
            // isBeforeFirst is false only when the result set has no rows, so the negation marks
            // an empty view.
            isRecordsEmpty = !resultSet.isBeforeFirst();
            ResultSetMetaData metaData = resultSet.getMetaData();
            int columnCount = metaData.getColumnCount();
            Meta finalMeta;
            // JDBC columns are 1-based, so column i is stored at array slot i-1.
            for (int i = 1; i <= columnCount; i++) {
                columnNames.add(metaData.getColumnLabel(i));
                finalMeta = getFieldMeta(jooqContext, metaData.getColumnLabel(i));
                // Columns that the context cannot type fall back to the JDBC type name and SQL
                // type code.
                if (finalMeta.equals(Meta.UNKNOWN)) {
                    finalMeta = Meta.of(metaData.getColumnTypeName(i), metaData.getColumnType(i));
                }
                columnMetaArray[i - 1] = finalMeta;
            }

            // The stream maps records lazily, and each column's meta is replaced by the resolved
            // entry; colIndex is 1-based, like JDBC.
            recordStream = Records.plainStream(resultSet, jooqContext.getRecordType(), true)
                    .map(Transformers.transform(null, (colIndex, colName, meta) -> columnMetaArray[colIndex - 1],null)); //Overriding the Meta with the resolved column meta
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        return  new TwoDimensionalViewData(recordStream, jooqContext.getRecordType(), jooqContext.dsConfig())
                .columnNames(columnNames)
                .columnMeta(columnMetaArray)
                .isEmpty(isRecordsEmpty);
    }

    /**
     * Returns Meta.UNKNOWN when the lookup throws NullPointerException or
     * MissingConfigurationException, and logs the error only at FINE level.
     */
    private static Meta getFieldMeta(JooqContext jooqContext, String fieldIdentifier) {
        try {
            Map.Entry<String, Integer> fieldMeta = jooqContext.getFieldType(null, fieldIdentifier);
            return Meta.of(fieldMeta.getKey(), fieldMeta.getValue());
        } catch (NullPointerException | MissingConfigurationException rte) {
            LOG.fine(rte.getClass().getName() + " occurred when trying to fetch type from JooqContext for the column " + fieldIdentifier);
            LOG.log(Level.FINE, rte.getMessage(), rte);
        }
        return Meta.UNKNOWN;
    }
}
