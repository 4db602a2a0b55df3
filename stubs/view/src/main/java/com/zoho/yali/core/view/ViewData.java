// Stand-in for the host framework's module com.zoho.yali.core.view.
package com.zoho.yali.core.view;

/** What a fetcher returns for a view. */
public interface ViewData<T> {
    T data();
}
