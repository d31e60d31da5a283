/*
 * Wraps a node with a Format and an indent amount. print writes the format's name and then the
 * wrapped node one tab deeper, inside parentheses.
 */
package com.dradalia.treeagepro.ast;

import java.io.PrintWriter;

/**
 * An abstract syntax tree node providing formatting instructions to the other parsed nodes to alter their display alignment
 */
public final class ASTFormatNode extends ASTNode {

    private final ASTNode node;
    private final Format format;
    private final int indent;

    /**
     * PRE_INDENT defaults to an indent of 1, and every other format defaults to 0.
     */
    public ASTFormatNode(ASTNode node, Format format) {
        this(node, format, format == Format.PRE_INDENT ? 1 : 0);
    }

    /**
     * Neither node nor format is checked, so a null would surface only as a NullPointerException
     * from print.
     */
    public ASTFormatNode(ASTNode node, Format format, int indent) {
        this.node = node;
        this.format = format;
        this.indent = indent;
    }

    public ASTNode getNode() {
        return node;
    }

    public Format getFormat() {
        return format;
    }

    public int getIndent() {
        return indent;
    }

    @Override
    void print(int offset, PrintWriter writer) {
        writer.print("\t".repeat(offset));
        writer.print(format.getName());
        writer.println("(");
        node.print(offset + 1, writer);
        writer.println();
        writer.print("\t".repeat(offset));
        writer.print(")");
    }
}
