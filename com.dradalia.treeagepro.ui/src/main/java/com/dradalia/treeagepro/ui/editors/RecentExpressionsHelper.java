package com.dradalia.treeagepro.ui.editors;

import com.google.common.base.Strings;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
* A class that has the responsibility of storing the recent expressions,
* most recent first, up to a fixed maximum.
*/
public final class RecentExpressionsHelper {
	
    /**
     * Capacity for push; set does not apply it.
     */
    private static final int MAX_SIZE = 50;

    private static final Deque<String> HISTORY = new ArrayDeque<>();

    private RecentExpressionsHelper() {
        // do nothing
    }

    /**
     * Initializes history with given expressions; does nothing if null
     * 
     * @param expressions expressions
     */
    public static synchronized void set(String[] expressions) {

        if (expressions != null) {
            HISTORY.clear();
            // ArrayDeque rejects null elements, so a null entry throws after the history has been
            // cleared.
            HISTORY.addAll(Arrays.asList(expressions));
        }
    }

    /**
     * @return current history (immutable copy)
     */
    public static synchronized List<String> get() {

        return List.copyOf(HISTORY);
    }

    /**
     * Adds an expression to history (or up the list)
     * 
     * @param expression expression to add
     */
    public static synchronized void push(String expression) {

        if (Strings.isNullOrEmpty(expression)) {
            return;
        }

        // A repeated expression is only moved to the front, so the size stays the same. A new one
        // at 50 entries first drops the oldest, the last.
        if (!HISTORY.removeFirstOccurrence(expression) && HISTORY.size() >= MAX_SIZE) {
            HISTORY.removeLast();
        }

        HISTORY.addFirst(expression);
    }
}
