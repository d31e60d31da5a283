package com.dradalia.treeagepro.ast;

import com.google.common.base.Preconditions;
import com.dradalia.treeagepro.evaluation.Variable;

import java.io.PrintWriter;
import java.util.Objects;

/**
 * An abstract syntax tree node referencing a compiled variable sub-tree stored under the specified identifier
 * together with the variable's definition.
 */
public final class ASTCompiledVariable extends ASTNode {

    private final String identifier;
    private final ASTNode compiledNode;
    private final Variable definition;

    /**
     * @throws NullPointerException if the specified identifier or definition is {@code null}
     * @throws IllegalArgumentException if the specified identifier is empty
     */
    public ASTCompiledVariable(String identifier, ASTNode compiledNode, Variable definition) {
        // Only identifier and definition are checked, so compiledNode may be null.
        Preconditions.checkArgument(!Objects.requireNonNull(identifier).isEmpty(), "Identifier must be non-empty string");
        Objects.requireNonNull(definition);
        this.identifier = identifier;
        this.compiledNode = compiledNode;
        this.definition = definition;
    }

    public String getIdentifier() {
        return identifier;
    }

    public ASTNode getNode() {
        return compiledNode;
    }

    public Variable getDefinition() {
        return definition;
    }

    @Override
    void print(int offset, PrintWriter writer) {
        writer.print("\t".repeat(offset));
        writer.print(identifier + " = ");
        // The compiled node is printed through its string form on the same line, not through print
        // with a deeper offset.
        writer.print(compiledNode);
    }
}
