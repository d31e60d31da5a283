package com.dradalia.model.tree.event;

/**
 * Told by the {@link TreeDocumentEventBroker} when a tree element is highlighted (the element) or the
 * highlight is cleared (<code>null</code>).
 */
public interface IHighlightListener {

	void onHighlight(Object element);
}
