/*
 * Unchecked exception for expression-parse failures that carries a full message and a shorter one,
 * which shortMessage() returns.
 */
package com.dradalia.treeagepro.parser;

/**
 * Exception during parsing expressions.
 *
 */
public final class ParseException extends RuntimeException {

    private final String shortMessage;

    public ParseException(String message, String shortMessage) {
        super(message);
        this.shortMessage = shortMessage;
    }

    public String shortMessage() {
        return shortMessage;
    }

}
