// Stand-in for the host framework's module com.zoho.yali.core.ds.querytemplate.
package com.zoho.yali.core.ds.querytemplate;

import com.zoho.yali.core.view.ViewContext;

import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TemplateAPI {
    /** A template is a name in ${...}. */
    private static final Pattern TEMPLATE = Pattern.compile("\\$\\{(\\w+)}");

    private TemplateAPI() {
    }

    /** Replaces each template in the text by the value that the handler gives for it and the view context. */
    public static String getTemplateReplacedString(String text, BiFunction<String, ViewContext, String> handler, ViewContext viewContext) {
        return TEMPLATE.matcher(text).replaceAll(match -> Matcher.quoteReplacement(handler.apply(match.group(1), viewContext)));
    }
}
