// Stand-in for the host framework's module com.zoho.yali.core.view.
package com.zoho.yali.core.view;

/** What a datasource opens for one view and the host fills with filters, paging and sorting. */
public abstract class DSContext {
}
