/*
 * Represents a function call with its argument sub-trees. The identifier is stored lowercased, so
 * lookups by getIdentifier ignore case, while the original spelling is kept for printing.
 */
package com.dradalia.treeagepro.ast;

import com.google.common.base.Preconditions;

import java.io.PrintWriter;
import java.util.List;
import java.util.Objects;

/**
 * An abstract syntax tree node representing a mathematical function call with the specified list of sub-trees as arguments
 */
public final class ASTFunction extends ASTNode {
    
    private final String identifier;
    private final String originalIdentifier;
    private final List<ASTNode> arguments;

    /**
     * The identifier must be non-null and non-empty, and arguments must be non-null. The list is
     * stored as given and may be empty.
     */
    public ASTFunction(String identifier, List<ASTNode> arguments) {
        Preconditions.checkArgument(!Objects.requireNonNull(identifier).isEmpty(), "Identifier must be non-empty string");
        this.originalIdentifier = identifier;
        this.identifier = identifier.toLowerCase();
        this.arguments = Objects.requireNonNull(arguments);
    }
    
    public String getOriginalIdentifier() {
        return originalIdentifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<ASTNode> getArguments() {
        return arguments;
    }

    @Override
    void print(int offset, PrintWriter writer) {
        writer.print("\t".repeat(offset));
        writer.print(originalIdentifier);
        writer.println("(");

        // Arguments are separated by commas, with none after the last. With no arguments, the
        // output is the name and "(", then an empty line, then ")".
        for (int i = 0; i < arguments.size(); i++) {
            arguments.get(i).print(offset + 1, writer);
            if (i < arguments.size() - 1) {
                writer.println(",");
            }
        }

        writer.println();
        writer.print("\t".repeat(offset));
        writer.print(")");
    }
}
