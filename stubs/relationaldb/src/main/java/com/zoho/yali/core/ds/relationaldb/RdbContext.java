// Stand-in for the host framework's module com.zoho.yali.core.ds.relationaldb.
package com.zoho.yali.core.ds.relationaldb;

import com.zoho.mickey.ds.Record;
import com.zoho.yali.config.base.exception.MissingConfigurationException;
import com.zoho.yali.config.defs.SingleDsConfig;
import com.zoho.yali.core.ds.twodimensional.Condition;
import com.zoho.yali.core.ds.twodimensional.Range;
import com.zoho.yali.core.view.DSContext;
import com.zoho.yali.core.view.ViewContext;

import java.sql.Connection;
import java.sql.JDBCType;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A view opened on a relational database: its config and connection, and the filters, paging and
 * sorting that the host puts on it. Conditions are kept per view column; a second one on the same
 * column is joined to the first by the given operator (AND, else OR).
 */
public abstract class RdbContext extends DSContext {
    private final SingleDsConfig dsConfig;
    private final Connection connection;
    private Map<String, Condition<?>> viewColumnVsCondition;
    protected Map<String, Condition<?>> viewColumnVsGlobalSearchCondition;
    protected Map<String, Condition<?>> viewColumnVsHavingCondition;
    private Range range;
    private List<Map.Entry<String, Boolean>> sortColumns;

    protected RdbContext(SingleDsConfig dsConfig, Connection connection) {
        this.dsConfig = dsConfig;
        this.connection = connection;
    }

    public abstract Object getQuery();

    public abstract Object getQueryWithoutLimitAndSort();

    public abstract Object getCountQuery();

    public abstract boolean hasAggregateFunction();

    public abstract boolean containsAggregateFunction(String columnAlias);

    public abstract void addOrAppendHavingCondition(String viewColumnName, Condition<?> condition, Condition.Operator operator);

    public abstract void addOrAppendHavingCondition(Condition<?> condition, Condition.Operator operator);

    public void addOrAppendCondition(String viewColumnName, Condition<?> condition, Condition.Operator operator) {
        viewColumnVsCondition = append(viewColumnVsCondition, viewColumnName, condition, operator);
    }

    public void addOrAppendGlobalSearchCondition(String viewColumnName, Condition<?> condition, Condition.Operator operator) {
        viewColumnVsGlobalSearchCondition = append(viewColumnVsGlobalSearchCondition, viewColumnName, condition, operator);
    }

    /**
     * The WHERE condition: the per-column conditions joined by AND, and the global search
     * conditions joined by OR, these only when the view has no aggregate function (else they go to
     * HAVING). Null when there are none.
     */
    public Condition<?> getCondition() {
        Condition<?> condition = join(viewColumnVsCondition, Condition.Operator.AND);
        Condition<?> globalSearch = hasAggregateFunction() ? null : join(viewColumnVsGlobalSearchCondition, Condition.Operator.OR);
        if (condition == null) return globalSearch;
        return globalSearch == null ? condition : condition.and(globalSearch);
    }

    private static Map<String, Condition<?>> append(Map<String, Condition<?>> map, String viewColumnName, Condition<?> condition, Condition.Operator operator) {
        Map<String, Condition<?>> result = map == null ? new LinkedHashMap<>() : map;
        result.merge(viewColumnName, condition, (old, added) -> combine(old, added, operator));
        return result;
    }

    private static Condition<?> join(Map<String, Condition<?>> conditions, Condition.Operator operator) {
        if (conditions == null) return null;
        return conditions.values().stream().reduce((a, b) -> combine(a, b, operator)).orElse(null);
    }

    private static Condition<?> combine(Condition<?> left, Condition<?> right, Condition.Operator operator) {
        return operator == Condition.Operator.AND ? left.and(right) : left.or(right);
    }

    /** The configured type of a column, as type name and java.sql.Types code. */
    public Map.Entry<String, Integer> getFieldType(ViewContext viewContext, String fieldIdentifier) {
        String type = dsConfig.fieldMeta(fieldIdentifier).type();
        if (type == null) throw new MissingConfigurationException("No field type is configured for the column: " + fieldIdentifier);
        return Map.entry(type, JDBCType.valueOf(type).getVendorTypeNumber());
    }

    public Class<Record> getRecordType() {
        return Record.class;
    }

    public SingleDsConfig dsConfig() {
        return dsConfig;
    }

    public Connection getConnection() {
        return connection;
    }

    public Range getRange() {
        return range;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    /** Select alias to true for ascending, false for descending, in sort order. */
    public List<Map.Entry<String, Boolean>> getSortColumns() {
        return sortColumns;
    }

    public void setSortColumns(List<Map.Entry<String, Boolean>> sortColumns) {
        this.sortColumns = sortColumns;
    }
}
