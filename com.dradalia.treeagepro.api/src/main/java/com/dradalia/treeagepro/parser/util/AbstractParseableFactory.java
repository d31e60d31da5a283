package com.dradalia.treeagepro.parser.util;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.util.math.ParseableI;

import java.util.ArrayList;

/**
 * Subclasses decide how each split piece becomes a ParseableI.
 */
public abstract class AbstractParseableFactory {
    protected abstract ParseableI createParseable(String exp);

    /**
     * Returns null for empty input, or when any exception is caught and logged. The value is
     * lowercased and trimmed, but the pieces themselves are not trimmed. For example, "list(1;
     * f(2;3))" becomes "1; f(2;3)", which splits into "1" and " f(2;3)".
     */
    public ParseableI[] splitFunctionParameterParseables(ParseableI parseables) {
        if (parseables.isEmpty()) {
            return null;
        }

        // get value
        ParseableI[] vs = null;
        try {
            String s = parseables.getValue().toLowerCase().trim();
            if (s.startsWith("list")) {
                s = s.substring(s.indexOf('(') + 1, s.lastIndexOf(')'));
            }

            // split on top-level semicolons
            int startOffset = 0;
            int offset = 0;
            ArrayList<String> values = new ArrayList<String>();
            while (offset < s.length()) {
                if (s.charAt(offset) == ';') {
                    values.add(s.substring(startOffset, offset));
                    startOffset = offset + 1;
                    ++offset;
                } else if (s.charAt(offset) == '[') {
                    // Bracketed and parenthesised groups are skipped whole, so semicolons inside
                    // them are not split points. An unclosed group makes charAt run past the end;
                    // the resulting StringIndexOutOfBoundsException is caught and yields null.
                    offset = matchingBrace(s, ']', offset + 1) + 1;
                } else if (s.charAt(offset) == '(') {
                    offset = matchingBrace(s, ')', offset + 1) + 1;
                } else {
                    ++offset;
                }
            }
            // The text after the last ';' is always added. A trailing ';' gives an empty last
            // piece, and an empty string gives one empty piece.
            values.add(s.substring(startOffset, offset));

            // generate the parseable array
            vs = new ParseableI[values.size()];
            for (int i = 0; i < values.size(); ++i) {
                vs[i] = createParseable(values.get(i));
            }
        } catch (Exception exc) {
            LoggingUtil.getLog().error("", exc);
        }

        return vs;
    }

    /**
     * Starting from the next character of the open-brace, find the matching close-brace then return its offset;
     * nested open/close braces are handled.
     *
     * @return offset of the close-brace, or 'index' if it is already at or past the end of the string
     */
    private static int matchingBrace(String s, char closeBrace, int index) {
        if (index >= s.length()) {
            return index;
        }

        // Only the requested close character ends the loop. A mismatched closer, such as ']' while
        // seeking ')', is stepped over.
        while (s.charAt(index) != closeBrace) {
            if (s.charAt(index) == '[') {
                index = matchingBrace(s, ']', index + 1) + 1;
            } else if (s.charAt(index) == '(') {
                index = matchingBrace(s, ')', index + 1) + 1;
            } else {
                ++index;
            }
        }
        return index;
    }
}
