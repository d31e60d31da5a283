/*
 * Marker interface with an optional no-op change callback for pages.
 */
package com.dradalia.treeagepro.ui.dialogs;

public interface IUpdatablePage {

	// No-op
	default void onChange() {
	}
}
