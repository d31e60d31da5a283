package com.dradalia.model.tree.event;

import org.eclipse.emf.common.notify.impl.NotificationImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * Sent with {@link EObject#eNotify} to mark an element as highlighted ({@link Boolean#TRUE} new value) or not
 * ({@link Boolean#FALSE}). It changes no feature of the model.
 */
public class HighlightNotification extends NotificationImpl {

	private final EObject notifier;

	public HighlightNotification(EObject notifier, Object oldValue, Boolean newValue) {
		super(SET, oldValue, newValue);
		this.notifier = notifier;
	}

	@Override
	public Object getNotifier() {
		return notifier;
	}

}
