// Stand-in for GMF's ContainerEditPolicy: the container policy of diagram parts; paste requests target the host and ask getPasteCommand,
// which pastes the clipboard's views into the host's view
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.ui.util.ICustomData;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.requests.PasteViewRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.RequestConstants;
import org.eclipse.gmf.runtime.emf.clipboard.core.ClipboardUtil;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.View;

public class ContainerEditPolicy extends org.eclipse.gef.editpolicies.ContainerEditPolicy {

	@Override
	public Command getCommand(Request request) {
		if (RequestConstants.REQ_PASTE.equals(request.getType()) && request instanceof PasteViewRequest paste) {
			return getPasteCommand(paste);
		}
		return super.getCommand(request);
	}

	/** A paste targets the part it is asked of (the part the paste goes into). */
	@Override
	public EditPart getTargetEditPart(Request request) {
		return RequestConstants.REQ_PASTE.equals(request.getType()) ? getHost() : super.getTargetEditPart(request);
	}

	/** Pastes the request's drawing-surface data into the host's view; the command's result is the pasted views. */
	protected Command getPasteCommand(PasteViewRequest request) {
		View view = (View) getHost().getModel();
		TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(view);
		if (domain == null || request.getData() == null) {
			return null;
		}
		return new ICommandProxy(new AbstractTransactionalCommand(domain, "Paste", null) {
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
				List<View> pasted = new ArrayList<>();
				for (ICustomData data : request.getData()) {
					for (Object o : ClipboardUtil.pasteElementsFromString(new String(data.getData()), view, null, monitor)) {
						if (o instanceof View v) {
							pasted.add(v);
						}
					}
				}
				return CommandResult.newOKCommandResult(pasted);
			}
		});
	}

	@Override
	protected Command getCreateCommand(CreateRequest request) {
		return null;
	}

	@Override
	public boolean understandsRequest(Request request) {
		return RequestConstants.REQ_PASTE.equals(request.getType()) || super.understandsRequest(request);
	}
}
