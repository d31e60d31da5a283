// Stand-in for GMF's TreeEditPart: a tree-viewer edit part whose model is a notation view (text = the element's name); follows its
// element through the diagram event broker
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.gmf.runtime.diagram.core.listener.DiagramEventBroker;
import org.eclipse.gmf.runtime.diagram.core.listener.NotificationListener;
import org.eclipse.gmf.runtime.notation.View;

public class TreeEditPart extends AbstractTreeEditPart implements NotificationListener {

	public TreeEditPart(Object model) {
		super(model);
	}

	public View getNotationView() {
		return getModel() instanceof View v ? v : null;
	}

	public EObject getSemanticElement() {
		View view = getNotationView();
		return view != null ? view.getElement() : getModel() instanceof EObject e ? e : null;
	}

	@Override
	protected String getText() {
		EObject e = getSemanticElement();
		if (e != null) {
			EStructuralFeature name = e.eClass().getEStructuralFeature("name");
			if (name != null && e.eGet(name) != null) {
				return String.valueOf(e.eGet(name));
			}
		}
		return getNotationView() == null ? String.valueOf(getModel()) : getNotationView().getType();
	}

	protected DiagramEventBroker getDiagramEventBroker() {
		EObject o = getModel() instanceof EObject e ? e : null;
		TransactionalEditingDomain domain = o == null ? null : TransactionUtil.getEditingDomain(o);
		return domain == null ? null : DiagramEventBroker.getInstance(domain);
	}

	@Override
	public void activate() {
		super.activate();
		DiagramEventBroker broker = getDiagramEventBroker();
		if (broker != null && getSemanticElement() != null) {
			broker.addNotificationListener(getSemanticElement(), this);
		}
	}

	@Override
	public void deactivate() {
		DiagramEventBroker broker = getDiagramEventBroker();
		if (broker != null && getSemanticElement() != null) {
			broker.removeNotificationListener(getSemanticElement(), this);
		}
		super.deactivate();
	}

	@Override
	public void notifyChanged(Notification notification) {
		if (isActive()) {
			handleNotificationEvent(notification);
		}
	}

	protected void handleNotificationEvent(Notification event) {
		refreshVisuals();
	}
}
