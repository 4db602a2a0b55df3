/*
 * Maps the framework's comparison operators onto jOOQ Comparator values. A caller finds an entry
 * by operator through findInstance and reads its comparator. The empty, not-empty, blank, true and
 * false entries carry no jOOQ comparator, so getJooqComparator returns null for them.
 */
package com.zoho.yali.core.ds.jooq;

import com.zoho.yali.core.types.KnownTypeOperators;

import org.jooq.Comparator;

public enum TypeOperatorToJooqOperator {

    IS_EQUAL(KnownTypeOperators.IS_EQUAL, Comparator.EQUALS),
    IS_NOT_EQUAL(KnownTypeOperators.IS_NOT_EQUAL,Comparator.NOT_EQUALS),
    LIKE(KnownTypeOperators.LIKE, Comparator.LIKE),
    NOT_LIKE(KnownTypeOperators.NOT_LIKE,Comparator.NOT_LIKE),
    LESS_THAN(KnownTypeOperators.LESS_THAN,Comparator.LESS),
    GREATER_THAN(KnownTypeOperators.GREATER_THAN,Comparator.GREATER),
    LESS_EQUAL(KnownTypeOperators.LESS_EQUAL,Comparator.LESS_OR_EQUAL),
    GREATER_EQUAL(KnownTypeOperators.GREATER_EQUAL,Comparator.GREATER_OR_EQUAL),
    /**
     * Date ordering reuses the plain ordering comparators: after maps to GREATER and before maps
     * to LESS.
     */
    IS_AFTER(KnownTypeOperators.IS_AFTER,Comparator.GREATER),
    IS_BEFORE(KnownTypeOperators.IS_BEFORE, Comparator.LESS),
    IN(KnownTypeOperators.IN,Comparator.IN),
    NOT_IN(KnownTypeOperators.NOT_IN,Comparator.NOT_IN),

    // special cases
    IS_EMPTY(KnownTypeOperators.IS_EMPTY,null),
    IS_NOT_EMPTY(KnownTypeOperators.IS_NOT_EMPTY,null),
    IS_BLANK(KnownTypeOperators.IS_BLANK,null),
    IS_TRUE(KnownTypeOperators.IS_TRUE,null),
    IS_FALSE(KnownTypeOperators.IS_FALSE,null)
    ;

    private final KnownTypeOperators typeOperator;
    private final Comparator jooqComparator;

    TypeOperatorToJooqOperator(KnownTypeOperators typeOperator, Comparator jooqComparator) {
        this.typeOperator = typeOperator;
        this.jooqComparator = jooqComparator;
    }

    /**
     * Scans every constant and compares operators by identity, returning the first match. It
     * returns null for an operator that has no entry here, and also for a null argument, because
     * no entry holds a null operator.
     */
    public static TypeOperatorToJooqOperator findInstance(KnownTypeOperators typeOp){
        for(TypeOperatorToJooqOperator t : TypeOperatorToJooqOperator.values()){
            if(t.typeOperator == typeOp){
                return t;
            }
        }
        return null;
    }

    public KnownTypeOperators getTypeOperator() {
        return typeOperator;
    }

    /**
     * Null for the five special-case entries, so callers need to check the result before building
     * a condition from it.
     */
    public Comparator getJooqComparator() {
        return jooqComparator;
    }
}
