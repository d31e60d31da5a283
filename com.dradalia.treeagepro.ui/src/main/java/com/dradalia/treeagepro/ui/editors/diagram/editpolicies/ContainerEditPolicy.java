package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.diagram.ui.requests.DuplicateRequest;

/**
 * <p>
 * Subclass of GMFs default container edit policy.
 * <p>
 * Routes duplicate requests through an overridable hook.
 */
public class ContainerEditPolicy extends org.eclipse.gmf.runtime.diagram.ui.editpolicies.ContainerEditPolicy {

	@Override
	public Command getCommand(Request request) {
		// A "duplicate" request is cast to DuplicateRequest, so senders must use that request
		// class.
		if ("duplicate".equals(request.getType())) { //$NON-NLS-1$
			return getDuplicateCommand((DuplicateRequest) request);
		}
		return super.getCommand(request);
	}

	/**
	 * Default implementation delegates to the GMF container edit policy.
	 */
	protected Command getDuplicateCommand(DuplicateRequest request) {
		// Unless a subclass overrides this hook, duplication behaves as in the GMF policy.
		return super.getCommand(request);
	}
}
