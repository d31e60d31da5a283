/*
 * Leaf node holding a variable name, printed unchanged at the given tab depth.
 */
package com.dradalia.treeagepro.ast;

import com.google.common.base.Preconditions;

import java.io.PrintWriter;
import java.util.Objects;

/**
 * An abstract syntax tree node representing a variable usage
 */
public final class ASTVariable extends ASTNode {
    
    private final String identifier;

    /**
     * The identifier must be non-null and non-empty, and its case is kept, unlike ASTFunction.
     */
    public ASTVariable(String identifier) {
        Preconditions.checkArgument(!Objects.requireNonNull(identifier).isEmpty(), "Identifier must be non-empty string");
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    void print(int offset, PrintWriter writer) {
        writer.print("\t".repeat(offset));
        writer.print(identifier);
    }
}
