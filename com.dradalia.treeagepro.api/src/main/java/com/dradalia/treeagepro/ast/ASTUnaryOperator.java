package com.dradalia.treeagepro.ast;

import java.io.PrintWriter;
import java.util.Objects;

/**
 * An abstract syntax tree node producing the result of a unary operation performed on its single operand which is the node's sub-tree
 */
public final class ASTUnaryOperator extends ASTNode {

    private final UnaryOperator operator;
    private final ASTNode node;

    /** @throws NullPointerException if the specified node tree objects are {@code null} */
    public ASTUnaryOperator(UnaryOperator operator, ASTNode node) {
        this.operator = Objects.requireNonNull(operator);
        this.node = Objects.requireNonNull(node);
    }

    public UnaryOperator getOperator() {
        return operator;
    }

    public ASTNode getNode() {
        return node;
    }

    @Override
    void print(int offset, PrintWriter writer) {
        writer.print("\t".repeat(offset));
        // PARENTHESES prints as a bare "(" ... ")" block with no operator symbol.
        if (operator != UnaryOperator.PARENTHESES) {
            writer.print(operator.getName());
        }
        writer.println("(");
        node.print(offset + 1, writer);
        writer.println();
        writer.print("\t".repeat(offset));
        writer.print(")");
    }
}
