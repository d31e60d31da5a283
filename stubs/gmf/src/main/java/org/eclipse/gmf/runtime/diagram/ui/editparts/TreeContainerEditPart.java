// Stand-in for GMF's TreeContainerEditPart: a tree-viewer edit part that lists its view's children
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gmf.runtime.notation.View;

public class TreeContainerEditPart extends TreeEditPart {

	public TreeContainerEditPart(Object model) {
		super(model);
	}

	@Override
	protected List getModelChildren() {
		View view = getNotationView();
		return view == null ? new ArrayList<>() : new ArrayList<>(view.getChildren());
	}

	@Override
	protected void handleNotificationEvent(Notification event) {
		refreshChildren();
		super.handleNotificationEvent(event);
	}
}
