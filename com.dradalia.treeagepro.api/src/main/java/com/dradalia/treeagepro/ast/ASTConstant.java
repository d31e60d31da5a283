package com.dradalia.treeagepro.ast;

import java.io.PrintWriter;
import java.util.Objects;

/**
 * An abstract syntax tree node representing a constant value
 */
public final class ASTConstant extends ASTNode {

    private final Object value;
    private final String originalText;

    /** Uses the value's string form as the original text */
    public ASTConstant(Object value) {
        // A null value fails here on toString before the other constructor's null check runs.
        this(value, value.toString());
    }

    /** @throws NullPointerException if the specified value is {@code null} */
    public ASTConstant(Object value, String encodedText) {
        this.value = Objects.requireNonNull(value);
        // encodedText is not checked. A null text makes getText return null and makes print write
        // "null".
        this.originalText = encodedText;
    }

    /** @return the node's original text or {@code null} */
    public String getText() {
        return originalText;
    }

    public Object getValue() {
        return value;
    }

    @Override
    void print(int offset, PrintWriter writer) {
        writer.print("\t".repeat(offset));
        writer.print(originalText);
    }
}
