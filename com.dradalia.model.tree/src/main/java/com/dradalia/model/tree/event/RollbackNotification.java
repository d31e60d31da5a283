package com.dradalia.model.tree.event;

import org.eclipse.emf.common.notify.impl.NotificationImpl;

/**
 * Broadcast when an editor enters or leaves roll-back mode; the new value is the new mode as a {@link Boolean}.
 */
public class RollbackNotification extends NotificationImpl {

	private final Object notifier;

	public RollbackNotification(Object notifier, Object oldValue, boolean rollback) {
		super(SET, oldValue, Boolean.valueOf(rollback));
		this.notifier = notifier;
	}

	@Override
	public Object getNotifier() {
		return notifier;
	}
}
