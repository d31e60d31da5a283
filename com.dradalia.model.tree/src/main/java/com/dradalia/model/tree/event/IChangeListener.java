package com.dradalia.model.tree.event;

/**
 * Told by the {@link TreeDocumentEventBroker} that a change it listens for happened; the broker's
 * {@link TreeDocumentEventBroker#getOnChangeNotification()} holds the change while the listeners run.
 */
public interface IChangeListener {

	void onChange();
}
