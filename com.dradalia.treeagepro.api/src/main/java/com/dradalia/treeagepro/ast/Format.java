package com.dradalia.treeagepro.ast;

/**
 * Formatting instruction carried by an {@link ASTFormatNode}: an indent or a line break before or after the node.
 */
public enum Format {
    PRE_INDENT, PRE_CRLF, POST_INDENT, POST_CRLF;

    public String getName() {
        return name();
    }
}
