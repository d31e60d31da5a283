package com.dradalia.treeagepro.ast;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Base of the abstract syntax tree nodes. The hierarchy is closed, so {@link AST#getChildren} can switch over every
 * node type without a default branch.
 */
public abstract sealed class ASTNode permits ASTBinaryOperator, ASTCompiledVariable, ASTConstant, ASTFormatNode,
        ASTFunction, ASTUnaryOperator, ASTVariable, ASTVector {

    /** Prints this node, indented by {@code offset} tabs, and its children one level deeper */
    abstract void print(int offset, PrintWriter writer);

    @Override
    public String toString() {
        StringWriter text = new StringWriter();
        print(0, new PrintWriter(text));
        return text.toString();
    }
}
