/*
 * Base for property-change listeners that are each tied to one preference name and ordered by an
 * integer priority.
 */
package com.dradalia.treeagepro.preferences;

import java.beans.PropertyChangeListener;

/**
 * An abstract base class for preference listeners.
 */
public abstract class TreePreferenceListener implements PropertyChangeListener,
        Comparable<TreePreferenceListener> {
    public final String preference;
    public final Integer priority;

    public TreePreferenceListener(String preference, int priority) {
        this.preference = preference;
        this.priority = priority;
    }

    @Override
    public int compareTo(TreePreferenceListener other) {
        // Lower priority values sort first, and equal priorities compare as 0.
        return priority.compareTo(other.priority);
    }
}
