/*
 * Base for property-change listeners tied to one preference name, ordered by an integer priority
 * so that sorting a collection of them puts lower priority values first.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import java.beans.PropertyChangeListener;

public abstract class TreeEditPartPreferenceListener implements PropertyChangeListener, Comparable<TreeEditPartPreferenceListener>{

	String preference;
	Integer priority;
	public TreeEditPartPreferenceListener(String preference, int priority) {
		this.preference = preference;
		this.priority = priority;

	}

	public int compareTo(TreeEditPartPreferenceListener o) {
		return priority.compareTo(o.priority);
	}
}
