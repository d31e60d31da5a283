// Stand-in for GMF's ConnectionEditPart: a GEF connection part whose model is a notation edge
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;
import org.eclipse.gmf.runtime.diagram.core.listener.DiagramEventBroker;
import org.eclipse.gmf.runtime.diagram.core.listener.NotificationListener;
import org.eclipse.gmf.runtime.notation.View;

public abstract class ConnectionEditPart extends AbstractConnectionEditPart implements IGraphicalEditPart, IPrimaryEditPart, NotificationListener {

	public ConnectionEditPart(View view) {
		setModel(view);
	}

	@Override
	public View getNotationView() {
		return (View) getModel();
	}

	@Override
	public EObject resolveSemanticElement() {
		return getNotationView() == null ? null : getNotationView().getElement();
	}

	@Override
	public TransactionalEditingDomain getEditingDomain() {
		return getNotationView() == null ? null : TransactionUtil.getEditingDomain(getNotationView());
	}

	@Override
	public IGraphicalEditPart getChildBySemanticHint(String semanticHint) {
		for (Object child : getChildren()) {
			if (child instanceof IGraphicalEditPart g && semanticHint.equals(g.getNotationView().getType())) {
				return g;
			}
		}
		return null;
	}

	@Override
	protected IFigure createFigure() {
		return new PolylineConnection();
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionEndpointEditPolicy());
	}

	@Override
	public void activate() {
		super.activate();
		TransactionalEditingDomain domain = getEditingDomain();
		if (domain != null) {
			DiagramEventBroker.getInstance(domain).addNotificationListener(getNotationView(), this);
		}
	}

	@Override
	public void deactivate() {
		TransactionalEditingDomain domain = getEditingDomain();
		if (domain != null) {
			DiagramEventBroker.getInstance(domain).removeNotificationListener(getNotationView(), this);
		}
		super.deactivate();
	}

	@Override
	public void notifyChanged(Notification notification) {
		if (isActive()) {
			handleNotificationEvent(notification);
		}
	}

	protected void handleNotificationEvent(Notification notification) {
		refreshVisuals();
		getFigure().setVisible(getNotationView().isVisible());
	}
}
