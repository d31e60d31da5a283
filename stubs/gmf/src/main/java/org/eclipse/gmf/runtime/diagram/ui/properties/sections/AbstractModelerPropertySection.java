// Stand-in for GMF's AbstractModelerPropertySection: a tabbed property section on the model objects of the selected edit parts that,
// while shown, hears the changes committed in their editing domain (those its filter lets through) and may refresh on them
package org.eclipse.gmf.runtime.diagram.ui.properties.sections;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public abstract class AbstractModelerPropertySection extends AbstractPropertySection {
	private final List<EObject> eObjects = new ArrayList<>();
	private TransactionalEditingDomain listenedDomain;
	private boolean disposed;

	private final ResourceSetListenerImpl listener = new ResourceSetListenerImpl() {
		@Override
		public NotificationFilter getFilter() {
			return AbstractModelerPropertySection.this.getFilter();
		}

		@Override
		public boolean isPostcommitOnly() {
			return true;
		}

		@Override
		public void resourceSetChanged(ResourceSetChangeEvent event) {
			for (Object n : event.getNotifications()) {
				update(event.getEditingDomain(), (Notification) n);
			}
		}
	};

	public NotificationFilter getFilter() {
		return NotificationFilter.NOT_TOUCH;
	}

	/** Called for each change committed while the section is shown. */
	protected void update(TransactionalEditingDomain domain, Notification notification) {
		if (!isDisposed() && !isNotifierDeleted(notification)) {
			postUpdateRequest(this::refresh);
		}
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		eObjects.clear();
		if (selection instanceof IStructuredSelection ss) {
			for (Object o : ss.toList()) {
				EObject e = unwrap(o);
				if (e != null) {
					eObjects.add(e);
				}
			}
		}
	}

	protected EObject unwrap(Object object) {
		if (object instanceof IGraphicalEditPart part) {
			return part.resolveSemanticElement() != null ? part.resolveSemanticElement() : part.getNotationView();
		}
		if (object instanceof EditPart part && part.getModel() instanceof EObject e) {
			return e;
		}
		if (object instanceof EObject e) {
			return e;
		}
		return object instanceof IAdaptable a ? a.getAdapter(EObject.class) : null;
	}

	protected List<EObject> getEObjectList() {
		return eObjects;
	}

	protected EObject getEObject() {
		return eObjects.isEmpty() ? null : eObjects.get(0);
	}

	protected TransactionalEditingDomain getEditingDomain() {
		EObject e = getEObject();
		return e == null ? null : TransactionUtil.getEditingDomain(e);
	}

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage page) {
		super.createControls(parent, page);
		disposed = false;
	}

	@Override
	public void aboutToBeShown() {
		super.aboutToBeShown();
		TransactionalEditingDomain domain = getEditingDomain();
		if (domain != null && domain != listenedDomain) {
			stopListening();
			domain.addResourceSetListener(listener);
			listenedDomain = domain;
		}
	}

	@Override
	public void aboutToBeHidden() {
		stopListening();
		super.aboutToBeHidden();
	}

	private void stopListening() {
		if (listenedDomain != null) {
			listenedDomain.removeResourceSetListener(listener);
			listenedDomain = null;
		}
	}

	@Override
	public void dispose() {
		stopListening();
		disposed = true;
		super.dispose();
	}

	protected boolean isDisposed() {
		return disposed;
	}

	/** Whether the object that changed is no longer in a resource (it was deleted). */
	protected boolean isNotifierDeleted(Notification notification) {
		return notification.getNotifier() instanceof EObject e && e.eResource() == null;
	}

	/** Runs the update later on the UI thread. */
	protected void postUpdateRequest(Runnable updateRequest) {
		Display display = Display.getDefault();
		display.asyncExec(() -> {
			if (!isDisposed()) {
				updateRequest.run();
			}
		});
	}

	protected boolean isCurrentSelection(Notification notification, EObject element) {
		return eObjects.contains(element);
	}
}
