/*
 * Groups sub-nodes into a vector, printed inside square brackets with one entry per line,
 * separated by commas.
 */
package com.dradalia.treeagepro.ast;

import java.io.PrintWriter;
import java.util.List;
import java.util.Objects;

/**
 * An abstract syntax tree node producing the combined vector output from specified list of sub-trees
 */
public final class ASTVector extends ASTNode {

    private final List<ASTNode> nodes;

    /**
     * The list must be non-null and is stored as given. An empty list prints "[", an empty line,
     * then "]".
     */
    public ASTVector(List<ASTNode> nodes) {
        this.nodes = Objects.requireNonNull(nodes);
    }

    public List<ASTNode> getNodes() {
        return nodes;
    }

    @Override
    void print(int offset, PrintWriter writer) {
        writer.print("\t".repeat(offset));
        writer.println("[");

        for (int i = 0; i < nodes.size(); i++) {
            nodes.get(i).print(offset + 1, writer);
            if (i < nodes.size() - 1) {
                writer.println(",");
            }
        }

        writer.println();
        writer.print("\t".repeat(offset));
        writer.print("]");
    }
}
