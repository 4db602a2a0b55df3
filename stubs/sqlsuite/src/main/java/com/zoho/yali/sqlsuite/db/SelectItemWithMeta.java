// Stand-in for the host framework's module com.zoho.yali.sqlsuite.
package com.zoho.yali.sqlsuite.db;

/** One item of a select list: its SQL without the alias, and whether it calls an aggregate function. */
public class SelectItemWithMeta {
    private final String expression;
    private final boolean aggregate;

    public SelectItemWithMeta(String expression, boolean aggregate) {
        this.expression = expression;
        this.aggregate = aggregate;
    }

    public String getExpression() {
        return expression;
    }

    public boolean containsAggregateFunction() {
        return aggregate;
    }
}
