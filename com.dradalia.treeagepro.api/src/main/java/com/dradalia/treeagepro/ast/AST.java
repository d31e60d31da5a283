package com.dradalia.treeagepro.ast;

import com.google.common.graph.Traverser;

import java.util.List;

/**
 * Utility class for the abstract syntax tree. It may be used to iterate the tree using the exposed
 * {@link #TRAVERSER} field and/or perform operations on all nodes of the tree.
 */
public final class AST {

    private AST() {}

    /** Traverser over the tree nodes */
    public static final Traverser<ASTNode> TRAVERSER = Traverser.forTree(AST::getChildren);

    /**
     * With no default branch, this switch compiles only while the cases cover every ASTNode
     * subtype. Compiled variables count as leaves, so traversal does not enter their compiled
     * node.
     */
    public static List<ASTNode> getChildren(ASTNode node) {
        return  switch (node) {
            case ASTFunction f -> f.getArguments();
            case ASTBinaryOperator o -> List.of(o.getLeft(), o.getRight());
            case ASTUnaryOperator o -> List.of(o.getNode());
            case ASTVector v -> v.getNodes();
            case ASTFormatNode f -> List.of(f.getNode());
            case ASTVariable v -> List.of();
            case ASTCompiledVariable v -> List.of();
            case ASTConstant c -> List.of();
        };
    }
}
