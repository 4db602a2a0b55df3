package com.zoho.yali.core.ds.jooq;

import static com.zoho.yali.core.types.KnownTypeOperators.GREATER_THAN;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zoho.yali.core.ds.twodimensional.Condition;
import com.zoho.yali.core.ds.twodimensional.Range;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs on PostgreSQL, through the classes that the host calls. */
class PostgresViewTest extends ViewTestSupport {
    private static final Properties POSTGRES = settings("postgres", "jdbc:postgresql://localhost:5432/yali");

    @BeforeAll
    static void createTable() throws SQLException {
        createSampleTable(POSTGRES);
    }

    @BeforeEach
    void installSettings() {
        install(POSTGRES);
    }

    @Test
    void fetchesFilteredSortedPageAndCountsEveryMatch() {
        JooqContext view = open(EMPLOYEES, Map.of());
        view.addOrAppendCondition("salary", leaf("salary", GREATER_THAN, 3500), Condition.Operator.AND);
        view.setSortColumns(List.of(Map.entry("salary", false)));
        view.setRange(new Range(2, 2));

        assertEquals(List.of(4, 1), firstColumn(view));
        assertEquals(5, count(view));
    }
}
