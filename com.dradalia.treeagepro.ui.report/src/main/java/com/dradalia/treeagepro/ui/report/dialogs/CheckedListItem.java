/*
 * Pairs an item with its display name and initial checked state for CheckedList.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

public final class CheckedListItem<ITEM> {

	final ITEM item;
	final String name;
	final boolean checked;

	public CheckedListItem(ITEM item, String name, boolean checked) {
		this.item = item;
		this.name = name;
		this.checked = checked;
	}

}
