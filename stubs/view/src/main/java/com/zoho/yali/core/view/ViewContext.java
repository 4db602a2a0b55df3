// Stand-in for the host framework's module com.zoho.yali.core.view.
package com.zoho.yali.core.view;

import java.util.Map;

/** The view being shown and its parameters, which templates read. */
public record ViewContext(String viewName, Map<String, String> parameters) {
}
