/*
 * Lists the binary operators with the symbol each one prints as. The full name adds the prefix
 * "Operator ". ELEMENT uses "[]" as its symbol.
 */
package com.dradalia.treeagepro.ast;

public enum BinaryOperator {

    PLUS("+"),
    MINUS("-"),
    DIVIDE("/"),
    MULTIPLY("*"),

    LT("<"),
    GT(">"),
    LEQ("<="),
    GEQ(">="),
    EQ("="),
    NEQ("<>"),

    AND("&"),
    OR("|"),
    POWER("^"),
    ELEMENT("[]"),
    ;

    private final String name;
    private final String fullName;

    BinaryOperator(String name) {
        this.name = name;
        this.fullName = "Operator " + name;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Returns true for the six ordering and equality operators and false for the arithmetic,
     * logical, power and element operators.
     */
    public boolean isComparisonOperator() {
        return switch (this) {
            case LT, GT, LEQ, GEQ, EQ, NEQ -> true;
            default -> false;
        };
    }
}
