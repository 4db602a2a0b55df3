// Stand-in for the host framework's module com.zoho.yali.core.view.
package com.zoho.yali.core.view.ds;

import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.Record;
import com.zoho.yali.config.base.YaliConfig;
import com.zoho.yali.core.view.ViewData;

import java.util.List;
import java.util.stream.Stream;

/**
 * Rows and columns of a view: the record stream with the column names, metas and empty flag. The
 * record type and datasource config are not kept: nothing here reads them back.
 */
public class TwoDimensionalViewData implements ViewData<Stream<Record>> {
    private final Stream<Record> records;
    private List<String> columnNames;
    private Meta[] columnMeta;
    private boolean empty;

    public TwoDimensionalViewData(Stream<Record> records, Class<Record> recordType, YaliConfig dsConfig) {
        this.records = records;
    }

    @Override
    public Stream<Record> data() {
        return records;
    }

    public TwoDimensionalViewData columnNames(List<String> columnNames) {
        this.columnNames = columnNames;
        return this;
    }

    public List<String> columnNames() {
        return columnNames;
    }

    public TwoDimensionalViewData columnMeta(Meta[] columnMeta) {
        this.columnMeta = columnMeta;
        return this;
    }

    public Meta[] columnMeta() {
        return columnMeta;
    }

    public TwoDimensionalViewData isEmpty(boolean empty) {
        this.empty = empty;
        return this;
    }

    public boolean isEmpty() {
        return empty;
    }
}
