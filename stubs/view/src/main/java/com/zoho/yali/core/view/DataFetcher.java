// Stand-in for the host framework's module com.zoho.yali.core.view.
package com.zoho.yali.core.view;

public interface DataFetcher {
    ViewData<?> getViewData(ViewContext viewContext, DSContext dsContext, ViewData<?>[] viewData);

    long getTotalRecordsCountOfView(ViewContext viewContext, DSContext dsContext);
}
