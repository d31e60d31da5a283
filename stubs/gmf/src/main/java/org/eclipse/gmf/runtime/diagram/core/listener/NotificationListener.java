// Stand-in for GMF's NotificationListener: told of model changes after their transaction commits
package org.eclipse.gmf.runtime.diagram.core.listener;

import org.eclipse.emf.common.notify.Notification;

public interface NotificationListener {

	void notifyChanged(Notification notification);
}
