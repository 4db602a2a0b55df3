// Stand-in for the host framework's module com.zoho.yali.core.ds.twodimensional.
package com.zoho.yali.core.ds.twodimensional;

/**
 * A condition tree. A leaf compares one field, by the name of a KnownTypeOperators constant, with a
 * value; an inner node joins its left and right by its operator. Any node may be negated.
 */
public final class Condition<T> {

    public enum Operator { AND, OR }

    private final String fieldName;
    private final String comparatorName;
    private final T value;
    private final boolean caseSensitive;
    private final Condition<?> left;
    private final Condition<?> right;
    private final Operator operator;
    private final boolean negated;

    public Condition(String fieldName, String comparatorName, T value, boolean caseSensitive) {
        this(fieldName, comparatorName, value, caseSensitive, null, null, null, false);
    }

    private Condition(String fieldName, String comparatorName, T value, boolean caseSensitive,
                      Condition<?> left, Condition<?> right, Operator operator, boolean negated) {
        this.fieldName = fieldName;
        this.comparatorName = comparatorName;
        this.value = value;
        this.caseSensitive = caseSensitive;
        this.left = left;
        this.right = right;
        this.operator = operator;
        this.negated = negated;
    }

    public Condition<?> and(Condition<?> other) {
        return new Condition<>(null, null, null, false, this, other, Operator.AND, false);
    }

    public Condition<?> or(Condition<?> other) {
        return new Condition<>(null, null, null, false, this, other, Operator.OR, false);
    }

    /** This condition with its negation flipped. */
    public Condition<T> negate() {
        return new Condition<>(fieldName, comparatorName, value, caseSensitive, left, right, operator, !negated);
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getComparatorName() {
        return comparatorName;
    }

    public T getValue() {
        return value;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public Condition<?> getLeft() {
        return left;
    }

    public Condition<?> getRight() {
        return right;
    }

    public Operator getOperator() {
        return operator;
    }

    public boolean isNegated() {
        return negated;
    }
}
