// Stand-in for GMF's CanonicalEditPolicy: keeps a container's child views in step with its semantic children (creates the views
// of children that have none, deletes views whose element went away)
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gmf.runtime.diagram.core.util.ViewUtil;
import org.eclipse.gmf.runtime.diagram.core.services.ViewService;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

public abstract class CanonicalEditPolicy extends AbstractEditPolicy {

	protected abstract List getSemanticChildrenList();

	@Override
	public Command getCommand(Request request) {
		return null;
	}

	protected IGraphicalEditPart host() {
		return (IGraphicalEditPart) getHost();
	}

	public void refresh() {
		// This refresh runs whenever the host is active; GMF's CanonicalEditPolicy also skips the
		// refresh while the policy is disabled.
		if (getHost() != null && getHost().isActive()) {
			refreshSemantic();
		}
	}

	/** Creates the missing views and removes the orphaned ones. */
	protected void refreshSemantic() {
		View container = host().getNotationView();
		if (container == null) {
			return;
		}
		List semantic = getSemanticChildrenList();
		List<View> orphans = new ArrayList<>();
		List<EObject> present = new ArrayList<>();
		for (Object o : container.getChildren()) {
			View child = (View) o;
			EObject element = child.getElement();
			if (element != null && element != container.getElement()) {
				if (semantic.contains(element)) {
					present.add(element);
				} else {
					orphans.add(child);
				}
			}
		}
		List<CreateViewRequest.ViewDescriptor> descriptors = new ArrayList<>();
		int index = 0;
		for (Object o : semantic) {
			EObject element = (EObject) o;
			if (!present.contains(element)) {
				descriptors.add(getViewDescriptor(new EObjectAdapter(element), Node.class, getDefaultFactoryHint(), index));
			}
			index++;
		}
		if (orphans.isEmpty() && descriptors.isEmpty()) {
			return;
		}
		org.eclipse.gmf.runtime.diagram.ui.util.TransactionRunner.run(host().getEditingDomain(), "Refresh views", () -> {
			for (View v : orphans) {
				ViewUtil.destroy(v);
			}
			for (CreateViewRequest.ViewDescriptor d : descriptors) {
				createView(d, container);
			}
		});
	}

	protected String getDefaultFactoryHint() {
		return null;
	}

	protected CreateViewRequest.ViewDescriptor getViewDescriptor(IAdaptable elementAdapter, Class viewKind, String hint, int index) {
		return new CreateViewRequest.ViewDescriptor(elementAdapter, viewKind, hint, index, ((org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart) getHost()).getDiagramPreferencesHint());
	}

	/** Creates views of the descriptors in the host's view. */
	protected List createViews(List descriptors) {
		List created = new ArrayList();
		View container = host().getNotationView();
		org.eclipse.gmf.runtime.diagram.ui.util.TransactionRunner.run(host().getEditingDomain(), "Create views", () -> {
			for (Object d : descriptors) {
				created.add(createView((CreateViewRequest.ViewDescriptor) d, container));
			}
		});
		return created;
	}

	/** The command that makes the view a descriptor describes in the host's view. */
	protected org.eclipse.gmf.runtime.common.core.command.ICommand getCreateViewCommand(CreateViewRequest.ViewDescriptor descriptor) {
		return new org.eclipse.gmf.runtime.diagram.ui.commands.CreateCommand(host().getEditingDomain(), descriptor, host().getNotationView());
	}

	private static View createView(CreateViewRequest.ViewDescriptor d, View container) {
		View view = ViewService.getInstance().createView(d.getViewKind(), d.getElementAdapter(), container, d.getSemanticHint(), d.getIndex(),
				d.isPersisted(), d.getPreferencesHint());
		d.setView(view);
		return view;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		return null;
	}
}
