package com.dradalia.treeagepro.ast;

import java.io.PrintWriter;
import java.util.Objects;

/**
 * An abstract syntax tree node producing the result of a binary operation performed on both of its operands
 * which are the operation's left and right sub-trees
 */
public final class ASTBinaryOperator extends ASTNode {

    private final BinaryOperator operator;
    private final ASTNode left;
    private final ASTNode right;

    /** @throws NullPointerException if the specified node tree objects are {@code null} */
    public ASTBinaryOperator(BinaryOperator operator, ASTNode left, ASTNode right) {
        this.operator = Objects.requireNonNull(operator);
        this.left = Objects.requireNonNull(left);
        this.right = Objects.requireNonNull(right);
    }

    public BinaryOperator getOperator() {
        return operator;
    }

    public ASTNode getLeft() {
        return left;
    }

    public ASTNode getRight() {
        return right;
    }

    @Override
    void print(int offset, PrintWriter writer) {
        writer.print("\t".repeat(offset));
        writer.print(operator.getName());
        writer.println("(");
        left.print(offset + 1, writer);
        writer.println(",");
        right.print(offset + 1, writer);
        writer.println();
        writer.print("\t".repeat(offset));
        writer.print(")");
    }
}
