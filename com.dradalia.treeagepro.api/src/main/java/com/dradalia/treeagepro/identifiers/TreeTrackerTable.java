/*
 * Registers trackers by name in the inherited table and, in step, in an insertion-ordered list
 * that sort() reorders by the elements' natural order.
 */
package com.dradalia.treeagepro.identifiers;

import com.dradalia.model.tree.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TreeTrackerTable extends DradaLiaCaseInsensitiveTable<TreeTracker> {
	private final List<TreeTracker> trackerList = new ArrayList<>();

	/**
	 * A name already present in table yields null and leaves both collections unchanged.
	 */
	public TreeTracker addTracker(Tracker t, Double defaultValue) {
		TreeTracker tree = new TreeTracker(t, defaultValue);
		if (!table.containsKey(tree.getName())) {
			table.put(tree.getName(), tree);
			trackerList.add(tree);
			return tree;
		}
		return null;
	}

	public List<TreeTracker> getTrackerList() {
		return trackerList;
	}

	public void sort() {
		Collections.sort(trackerList);
	}
}
