/*
 * Lists the unary operators with their symbols. PARENTHESES has an empty symbol, so its full name
 * is just "Operator " and ASTUnaryOperator prints bare parentheses for it.
 */
package com.dradalia.treeagepro.ast;

public enum UnaryOperator {

    PLUS("+"),
    MINUS("-"),
    NOT("!"),
    PARENTHESES("")
    ;

    private final String name;
    private final String fullName;

    UnaryOperator(String name) {
        this.name = name;
        this.fullName = "Operator " + name;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }
}
