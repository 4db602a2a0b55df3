// Stand-in for the host framework's module com.zoho.yali.sqlsuite.
package com.zoho.yali.sqlsuite;

import com.zoho.yali.sqlsuite.db.DatabaseInformation;
import com.zoho.yali.sqlsuite.db.SelectItemWithMeta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jooq.DSLContext;
import org.jooq.Field;
import org.jooq.Query;
import org.jooq.Select;
import org.jooq.impl.DSL;
import org.jooq.impl.ParserException;
import org.jooq.impl.QOM;

/** Parses SQL with jOOQ's parser, in the dialect of the database. */
public final class ParserUtil {
    private ParserUtil() {
    }

    public static ParsedStatement parseStatement(String sql, DatabaseInformation dbInfo) throws SQLSuiteParseException, SQLSuiteSemanticException {
        DSLContext dsl = DSL.using(dbInfo.dialect());
        Query query;
        try {
            query = dsl.parser().parseQuery(sql);
        } catch (ParserException e) {
            throw new SQLSuiteParseException(e.getMessage(), e);
        }
        if (!(query instanceof Select<?> select)) {
            throw new SQLSuiteSemanticException("Not a select statement: " + sql);
        }
        Map<String, SelectItemWithMeta> items = new LinkedHashMap<>();
        for (Field<?> item : select.getSelect()) {
            Field<?> expression = item instanceof QOM.FieldAlias<?> alias ? alias.$aliased() : item;
            String expressionSql = dsl.render(expression);
            items.put(item.getName(), new SelectItemWithMeta(expressionSql, dbInfo.callsAggregateFunction(expressionSql)));
        }
        return new ParsedStatement(items);
    }
}
