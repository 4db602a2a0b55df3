/*
 * Builds jOOQ select queries for one data source from a configured SQL string, and adds the view's
 * filters, HAVING conditions, paging and sorting to them. The constructor reads db.type from
 * global config, picks the matching dialect, wraps the connection in a DSLContext, and parses the
 * SQL once with the sqlsuite parser to map each select alias to its expression and aggregate
 * metadata. Each call to getQuery, getQueryWithoutLimitAndSort or getCountQuery parses the SQL
 * again with jOOQ and reads the inherited condition, range and sort state at that moment. Search
 * trees become jOOQ conditions recursively, and each column is resolved by select alias first and
 * by field meta second.
 */
package com.zoho.yali.core.ds.jooq;

import com.zoho.yali.config.base.YaliConfig;
import com.zoho.yali.config.base.exception.MissingConfigurationException;
import com.zoho.yali.config.base.globalconfig.GlobalYConfigFactory;
import com.zoho.yali.config.defs.SingleDsConfig;
import com.zoho.yali.config.defs.single_ds.FieldMetaConfig;
import com.zoho.yali.core.ds.relationaldb.RdbContext;
import com.zoho.yali.core.ds.twodimensional.Condition;
import com.zoho.yali.core.ds.twodimensional.Range;
import com.zoho.yali.core.types.KnownTypeOperators;
import com.zoho.yali.sqlsuite.ParsedStatement;
import com.zoho.yali.sqlsuite.ParserUtil;
import com.zoho.yali.sqlsuite.SQLSuiteParseException;
import com.zoho.yali.sqlsuite.SQLSuiteSemanticException;
import com.zoho.yali.sqlsuite.db.DatabaseInformation;
import com.zoho.yali.sqlsuite.db.DatabaseInformationFactory;
import com.zoho.yali.sqlsuite.db.SelectItemWithMeta;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.jooq.Comparator;
import org.jooq.DSLContext;
import org.jooq.Field;
import org.jooq.Record;
import org.jooq.Record1;
import org.jooq.SQLDialect;
import org.jooq.Select;
import org.jooq.SelectJoinStep;
import org.jooq.SelectQuery;
import org.jooq.SortOrder;
import org.jooq.conf.ParamType;
import org.jooq.impl.DSL;

/**
 * jOOQ (Java Object Oriented Querying)
 * <pre>
 *     -> jOOQ is an SQL ORM tool (Object Relational Mapper). Naming reference from SQL and Java.
 *     -> jOOQ is a thin database mapping software layer in Java. It generates Java code from your database and
 *        lets you build type safe SQL queries through its fluent API.
 *     -> It also creates POJO's against which you can run SQL queries.
 * </pre>
 *
 * DSLContext class:
 * -> Enables rapid prototyping when queries are constructed on the fly, from SQL text
 * -> Main API for creating, attaching & executing queries.
 *
 * @see DSLContext
 * @see JooqDataSetAPI
 *
 */
public class JooqContext extends RdbContext {

    /**
     * Query text that is parsed twice: once by sqlsuite in the constructor to get alias metadata,
     * and again by jOOQ each time a query is built.
     */
    private final String sql;
    /**
     * Unmodifiable map from select alias to its expression and aggregate flag, filled once in the
     * constructor; alias lookups for filters, sorting and aggregate checks go through it.
     */
    private final Map<String, SelectItemWithMeta> aliasSelectItemWithMetaMap;

    private final SupportedDbTypes dbType;

    /**
     * Obtained with SQLDialect.valueOf on the SupportedDbTypes name, so each enum constant must
     * also be a jOOQ dialect name.
     */
    @Deprecated private final SQLDialect sqlDialect;
    private final DSLContext dslContext;

    /**
     * Comparators handled by handleStringComparator as text matches rather than through a jOOQ
     * Comparator.
     */
    private static final List<String> STRING_COMPARATORS = Arrays.asList(
            KnownTypeOperators.CONTAINS.name(),
            KnownTypeOperators.NOT_CONTAINS.name(),
            KnownTypeOperators.STARTS_WITH.name(),
            KnownTypeOperators.ENDS_WITH.name()
    );

    public JooqContext(SingleDsConfig dsConfig, String sql, Connection conn) {
        super(dsConfig, conn);
        this.sql = sql;
        // A missing db.type fails at once with a NullPointerException whose message is the
        // DB_TYPE_NOT_CONFIGURED error code.
        String configuredDbType = Objects.requireNonNull(GlobalYConfigFactory.getGlobalConfig().getString("db.type"), JooqErrorCode.DB_TYPE_NOT_CONFIGURED.toString());
        this.dbType = validateAndGetDbType(configuredDbType);
        this.sqlDialect = SQLDialect.valueOf(this.dbType.name());
        this.dslContext = DSL.using(conn, this.sqlDialect);
        // Must run after dbType is set, because parsing picks its database information by
        // switching on dbType.
        this.aliasSelectItemWithMetaMap = getSelectItemWithMetaMap();
    }

    /**
     * Matching ignores case, so "postgres" and "MySQL" are accepted, while "postgresql" becomes
     * "POSTGRESQL", matches neither constant and throws IllegalArgumentException.
     */
    private static SupportedDbTypes validateAndGetDbType(@NonNull String configuredDbType) {
        SupportedDbTypes dbType;
        String dbTypeUpperCase = configuredDbType.toUpperCase();
        if (dbTypeUpperCase.equals(SupportedDbTypes.MYSQL.name())) dbType = SupportedDbTypes.MYSQL;
        else if (dbTypeUpperCase.equals(SupportedDbTypes.POSTGRES.name())) dbType = SupportedDbTypes.POSTGRES;
        else throw new IllegalArgumentException(JooqErrorCode.INVALID_DB_TYPE_CONFIGURED.toString());
        return dbType;
    }

    /**
     * Parses the SQL with the rules for the connected database version and returns the alias map
     * read-only; parse, semantic and SQL errors are wrapped in RuntimeException, so a bad query
     * makes the constructor fail.
     */
    protected Map<String, SelectItemWithMeta> getSelectItemWithMetaMap() {
        Map<String, SelectItemWithMeta> selectItemWithMetaMap;
        try {
            ParsedStatement parsedStatement = ParserUtil.parseStatement(sql, getCurrentDbInfo());
            selectItemWithMetaMap = parsedStatement.getAliasSelectItemWithMetaMap();
        } catch (SQLSuiteParseException | SQLSuiteSemanticException | SQLException e) {
            throw new RuntimeException(e);
        }
        return Collections.unmodifiableMap(selectItemWithMetaMap);
    }

    @Override //Inherited
    public boolean hasAggregateFunction() {
        // True when at least one select item contains an aggregate; getHavingCondition relies on
        // this to decide where global search conditions go.
        return aliasSelectItemWithMetaMap.values().stream().anyMatch(SelectItemWithMeta::containsAggregateFunction);
    }

    private DatabaseInformation getCurrentDbInfo() throws SQLException {
        // Reads the major version from the live connection's metadata, so the connection must be
        // open when the context is built.
        int dbMajorVersion = getConnection().getMetaData().getDatabaseMajorVersion();
        DatabaseInformation dbInfo;
        switch (dbType) {
            case POSTGRES:
                dbInfo = DatabaseInformationFactory.getPostgresInformationInstance(dbMajorVersion);
                break;
            case MYSQL:
                dbInfo = DatabaseInformationFactory.getMySqlInformationInstance(dbMajorVersion);
                break;
            default:
                // Reached only if SupportedDbTypes gains a constant that has no case here.
                throw new IllegalArgumentException("Unknown database type: " + dbType);
        }
        return dbInfo;
    }

    private SelectQuery<Record> getQueryFromSQLString() {
        // Parsing anew on every call gives a new query object, so conditions, limits and orderings
        // added by earlier calls do not build up.
        Select<?> query = dslContext.parser().parseSelect(sql);
        // Any parsed Select that is not a SelectQuery is rejected, because conditions and limits
        // are added through the SelectQuery API.
        if (query instanceof SelectQuery) return (SelectQuery<Record>) query;
        throw new IllegalArgumentException("Query is not a SelectQuery");
    }

    //Inherited
    @Override
    public SelectQuery<Record> getQuery() {
        return getCompleteQuery(false);
    }

    @Override //Inherited
    public SelectQuery<Record> getQueryWithoutLimitAndSort() {
        return getCompleteQuery(true);
    }

    @Override //Inherited
    public SelectJoinStep<Record1<Integer>> getCountQuery() {
        // Wraps the filtered query without limit and sort as a derived table, producing select
        // count(*) from (...), so the count covers every matching row and not just one page.
        return DSL.using(getConnection()).selectCount().from(getCompleteQuery(true));
    }

    /**
     * When isCount is true, range and sort are left out; both the count query and
     * getQueryWithoutLimitAndSort use this.
     */
    private SelectQuery<Record> getCompleteQuery(boolean isCount) {
        SelectQuery<Record> jooqQuery = getQueryFromSQLString();
        // Each alias expression is parsed into a jOOQ Field, so filters and sorting refer to the
        // expression itself; for example, alias total with expression sum(amount) is filtered as
        // sum(amount) and not by its name.
        Map<String, Field<?>> selectColMap = aliasSelectItemWithMetaMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> dslContext.parser().parseField(entry.getValue().getExpression())));

        // The lambda ignores its argument, and appendSearch fetches getCondition again itself.
        Optional.ofNullable(getCondition()).ifPresent(searchObject -> appendSearch(jooqQuery, selectColMap, dsConfig()));
        // getHavingCondition here is this class's merge of global search and HAVING conditions; it
        // returns null when neither exists, and then no HAVING clause is added.
        Optional.ofNullable(getHavingCondition()).ifPresent(searchObject -> appendHaving(jooqQuery, selectColMap, dsConfig()));
        if (!isCount) {
            Optional.ofNullable(getRange()).ifPresent(rangeObject -> appendRange(jooqQuery, rangeObject));
            Optional.ofNullable(getSortColumns()).ifPresent(sortColumns -> appendSort(jooqQuery, sortColumns, selectColMap));
        }
        return jooqQuery;
    }

    private void appendHaving(SelectQuery<Record> jooqQuery, Map<String, Field<?>> selectColMap, YaliConfig dsConfig) {
        org.jooq.Condition con = getConditionFromSearchObject(getHavingCondition(), selectColMap, dsConfig);
        jooqQuery.addHaving(con);
    }

    private static void appendRange(SelectQuery<?> jooqQuery, Range range) {
        // Range start is 1-based and jOOQ's offset is 0-based: startIndex 11 with 10 objects gives
        // offset 10, limit 10. Both are inlined as literals.
        jooqQuery.addLimit(DSL.inline(range.getStartIndex() - 1), DSL.inline(range.getNumberOfObjects()));
    }

    private void appendSort(SelectQuery<?> jooqQuery, List<Map.Entry<String, Boolean>> sortCols, Map<String, Field<?>> selectColMap) {
        // Each entry's key is a select alias and its value is true for ascending; a key that is
        // not an alias makes get return null, and the call fails with NullPointerException.
        jooqQuery.addOrderBy(sortCols.stream().map(e -> selectColMap.get(e.getKey()).sort((e.getValue()) ? SortOrder.ASC : SortOrder.DESC)).collect(Collectors.toList()));
    }

    private void appendSearch(SelectQuery<?> jooqQuery, Map<String, Field<?>> selectColMap, YaliConfig dsConfig) {
        org.jooq.Condition con = getConditionFromSearchObject(getCondition(), selectColMap, dsConfig);
        jooqQuery.addConditions(con);
    }

    /**
     * A node with no left child is a leaf whose column is found by alias or else by field meta;
     * any other node combines its translated children. Negation is applied at every level after
     * translation.
     */
    private org.jooq.Condition getConditionFromSearchObject(Condition<?> search, Map<String, Field<?>> selectColumnMap, YaliConfig dsConfig) {
        org.jooq.Condition searchCond;
        Condition<?> leftCondition = search.getLeft();
        Condition<?> rightCondition = search.getRight();

        if (leftCondition == null) {
            String columnIdentifier = search.getFieldName();
            Field<?> searchCol = selectColumnMap.get(columnIdentifier);
            if (searchCol == null) {
                // Assumes the config is a SingleDsConfig; any other config type throws
                // ClassCastException.
                FieldMetaConfig fieldMeta = ((SingleDsConfig) dsConfig).fieldMeta(columnIdentifier);
                if (fieldMeta != null) {
                    if (fieldMeta.tableName() == null || fieldMeta.fieldName() == null) {
                        throw new MissingConfigurationException("Field meta information such as table-name and field-name are required for the column: " + columnIdentifier);
                    }
                    String tableName = fieldMeta.tableName();
                    String columnName = fieldMeta.fieldName();
                    // Builds a qualified name, so table orders and field status become
                    // "orders"."status", quoted for the dialect.
                    searchCol = DSL.field(DSL.name(tableName, columnName));
                } else {
                    throw new MissingConfigurationException("The column " + columnIdentifier + " is neither a select alias nor configured in field meta");
                }
            }
            searchCond = getJooqCondition(search, searchCol);
        } else {
            org.jooq.Condition left = getConditionFromSearchObject(leftCondition, selectColumnMap, dsConfig);
            org.jooq.Condition right = getConditionFromSearchObject(rightCondition, selectColumnMap, dsConfig);
            // Any operator other than AND, including null, joins the children with OR.
            boolean andOperator = search.getOperator() == Condition.Operator.AND;
            searchCond = andOperator ? left.and(right) : left.or(right);
        }
        return search.isNegated() ? searchCond.not() : searchCond;
    }

    /**
     * Checks string comparators first, then empty and not-empty checks, then IN lists, and sends
     * everything else to a jOOQ Comparator.
     */
    protected org.jooq.Condition getJooqCondition(Condition<?> cond, Field searchField) {
        String comparatorName = cond.getComparatorName();
        if (STRING_COMPARATORS.contains(comparatorName)) {
            return handleStringComparator(cond, searchField);
        } else if (KnownTypeOperators.IS_EMPTY.name().equals(comparatorName)) {
            return searchField.isNull();
        } else if (KnownTypeOperators.IS_NOT_EMPTY.name().equals(comparatorName)) {
            return searchField.isNotNull();
        } else if (KnownTypeOperators.IN.name().equals(comparatorName)) {
            // The value must be an Object array; any other value type throws ClassCastException
            // here.
            return searchField.in((Object[]) cond.getValue());
        } else if (KnownTypeOperators.NOT_IN.name().equals(comparatorName)) {
            return searchField.notIn((Object[]) cond.getValue());
        } else {
            Comparator jOOQComparator = getComparator(comparatorName);
            if (jOOQComparator == null) {
                throw new RuntimeException(String.format("Unable to identify an appropriate jOOQ comparator for condition on column '%s' with comparator '%s'", searchField.getName(), comparatorName));
            }
            // The value is inlined as a literal and not bound as a parameter, so it appears
            // directly in getSQL output.
            return searchField.compare(jOOQComparator, DSL.inline(cond.getValue()));
        }
    }

    protected org.jooq.Condition handleStringComparator(Condition<?> cond, Field<?> searchField) {
        org.jooq.Condition stringSearchCond = null;
        // Casts to string so that text matching also works on numeric or date columns.
        Field<String> castedField = DSL.cast(searchField, String.class);
        // A null value is passed through as null rather than as the text "null".
        String strValue = cond.getValue() != null ? cond.getValue().toString() : null;
        switch (KnownTypeOperators.valueOf(cond.getComparatorName())) {
            case CONTAINS:
                if (cond.isCaseSensitive()) {
                    stringSearchCond = castedField.contains(strValue);
                } else {
                    stringSearchCond = castedField.containsIgnoreCase(strValue);
                }
                break;
            case NOT_CONTAINS:
                if (cond.isCaseSensitive()) {
                    stringSearchCond = castedField.notContains(strValue);
                } else {
                    stringSearchCond = castedField.notContainsIgnoreCase(strValue);
                }
                break;
            case STARTS_WITH:
                if (cond.isCaseSensitive()) {
                    stringSearchCond = castedField.startsWith(strValue);
                } else {
                    stringSearchCond = castedField.startsWithIgnoreCase(strValue);
                }
                break;
            case ENDS_WITH:
                if (cond.isCaseSensitive()) {
                    stringSearchCond = castedField.endsWith(strValue);
                } else {
                    stringSearchCond = castedField.endsWithIgnoreCase(strValue);
                }
                break;
            // Not reachable through getJooqCondition, which sends only STRING_COMPARATORS names
            // here; any other name leaves the result null.
            default:
                break;
        }
        return stringSearchCond;
    }

    /**
     * Returns null when the name is not a KnownTypeOperators constant or has no jOOQ mapping, and
     * getJooqCondition then throws.
     */
    protected Comparator getComparator(String comparatorName) {
        KnownTypeOperators typeOperator;
        try {
            typeOperator = KnownTypeOperators.valueOf(comparatorName);
        } catch (IllegalArgumentException opNotFound) {
            return null;
        }
        TypeOperatorToJooqOperator typeOperatorToJooqOperator = TypeOperatorToJooqOperator.findInstance(typeOperator);
        if (typeOperatorToJooqOperator != null) {
            return typeOperatorToJooqOperator.getJooqComparator();
        }
        return null;
    }

    /**
     * Sets a condition to be applied in the HAVING clause, which has a relational behavior as its counterpart (condition)
     * in the WHERE clause. If previous condition available for the specified field, then append it.
     */
    @Override //Inherited
    public void addOrAppendHavingCondition(@NonNull String viewColumnName, @NonNull Condition<?> condition, Condition.Operator operator) {
        // The map is created on first use, and compute either stores the condition or merges it
        // into the one already stored for that column.
        if (this.viewColumnVsHavingCondition == null) this.viewColumnVsHavingCondition = new HashMap<>();
        // With existing condition a and new condition b, AND stores a.and(b); OR or a null
        // operator stores a.or(b).
        this.viewColumnVsHavingCondition.compute(viewColumnName, (key, oldVal) -> oldVal != null ? operator == Condition.Operator.AND ? oldVal.and(condition) : oldVal.or(condition) : condition);
    }

    /**
     * Sets a HAVING clause condition that is not tied to a specific view column (stored under the key "any").
     * If a previous such condition is available, then append on it.
     */
    @Override //Inherited
    public void addOrAppendHavingCondition(@NonNull Condition<?> condition, @NonNull Condition.Operator operator) {
        addOrAppendHavingCondition("any", condition, operator);
    }

    /**
     * Combines the global search conditions (OR-ed, only when the query has an aggregate function) and the
     * HAVING conditions (AND-ed) into the condition applied to the HAVING clause.
     */
    public Condition<?> getHavingCondition() {
        // Global search conditions are ORed together, but only when the query aggregates; then
        // each HAVING condition is ANDed on, left to right. For example, g1 and g2 with h1 give
        // (g1 or g2) and h1. The result is null when nothing is set.
        Condition<?> allCondition = null;

        if (viewColumnVsGlobalSearchCondition != null && hasAggregateFunction()) {
            for (Condition<?> globalCond : viewColumnVsGlobalSearchCondition.values()) {
                if (allCondition == null) allCondition = globalCond;
                else allCondition = allCondition.or(globalCond);
            }
        }

        if (viewColumnVsHavingCondition != null) {
            for (Condition<?> condition : viewColumnVsHavingCondition.values()) {
                if (allCondition == null) allCondition = condition;
                else allCondition = allCondition.and(condition);
            }
        }
        return allCondition;
    }

    public Condition<?> getHavingCondition(String viewColumnName) {
        // This context has one data source, so a per-column HAVING lookup always throws.
        throw new UnsupportedOperationException("This is a SingleDSContext. Use MultiDSContext for this purpose.");
    }

    @Override
    public boolean containsAggregateFunction(@NonNull String columnAlias) {
        // Returns false for an empty map or an unknown alias, and otherwise returns that select
        // item's aggregate flag.
        if (aliasSelectItemWithMetaMap != null && !aliasSelectItemWithMetaMap.isEmpty()){
            return Optional.ofNullable(aliasSelectItemWithMetaMap.get(columnAlias))
                    .map(SelectItemWithMeta::containsAggregateFunction)
                    .orElse(false);
        }
        return false;
    }

    public String sql() {
        // Renders the full query, with limit and sort, and with all values inlined.
        return getQuery().getSQL(ParamType.INLINED);
    }




    // ### JOOQ specific methods


    public @Deprecated String getDbType() {
        // Lower-cased constant name, for example "postgres".
        return dbType.name().toLowerCase();
    }

    protected Map<String, SelectItemWithMeta> getAliasSelectItemWithMetaMap() {
        return aliasSelectItemWithMetaMap;
    }

    public @Deprecated SQLDialect getSqlDialect() {
        return sqlDialect;
    }

    /** Used by JooqDataSetAPI#get2DViewData to execute the view query */
    public DSLContext getDslContext() {
        return dslContext;
    }


    /**
     * Each name must also be a jOOQ SQLDialect constant, because the constructor calls
     * SQLDialect.valueOf on it.
     */
    public enum SupportedDbTypes {
        MYSQL,
        POSTGRES;
    }
}
