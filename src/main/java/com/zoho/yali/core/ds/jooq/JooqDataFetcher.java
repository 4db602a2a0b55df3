/*
 * Serves row data and total row counts for views backed by a JooqContext. Both methods cast the
 * given DSContext to JooqContext, so any other context type throws ClassCastException. Row
 * fetching is handed to JooqDataSetAPI, and counting runs the context's count query directly.
 */
package com.zoho.yali.core.ds.jooq;

import com.zoho.yali.core.view.DSContext;
import com.zoho.yali.core.view.DataFetcher;
import com.zoho.yali.core.view.ViewContext;
import com.zoho.yali.core.view.ViewData;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jooq.Record1;
import org.jooq.SelectJoinStep;

public class JooqDataFetcher implements DataFetcher {

    private static final Logger LOG = Logger.getLogger(JooqDataFetcher.class.getName());

    public ViewData<?> getViewData(ViewContext viewContext, DSContext dsContext, ViewData<?>[] viewData) {
        JooqContext jooqContext = (JooqContext) dsContext;
        return JooqDataSetAPI.get2DViewData(jooqContext);
    }

    public long getTotalRecordsCountOfView(ViewContext viewContext, DSContext dsContext) {
        JooqContext jooqContext = (JooqContext) dsContext;
        SelectJoinStep<Record1<Integer>> countQuery = jooqContext.getCountQuery();
        LOG.log(Level.FINE, "Obtained count sql of the view:" + viewContext.viewName() + " - " + countQuery.getSQL());
        // A count(*) query returns one row, and value1 holds the number of matching rows without
        // paging.
        return Objects.requireNonNull(countQuery.fetchOne()).value1();
    }
}
