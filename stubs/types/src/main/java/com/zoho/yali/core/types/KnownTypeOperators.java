// Stand-in for the host framework's module com.zoho.yali.core.types.
package com.zoho.yali.core.types;

/** The comparators a view condition may name. */
public enum KnownTypeOperators {
    IS_EQUAL, IS_NOT_EQUAL, LIKE, NOT_LIKE, LESS_THAN, GREATER_THAN, LESS_EQUAL, GREATER_EQUAL,
    IS_AFTER, IS_BEFORE, IN, NOT_IN, IS_EMPTY, IS_NOT_EMPTY, IS_BLANK, IS_TRUE, IS_FALSE,
    CONTAINS, NOT_CONTAINS, STARTS_WITH, ENDS_WITH
}
