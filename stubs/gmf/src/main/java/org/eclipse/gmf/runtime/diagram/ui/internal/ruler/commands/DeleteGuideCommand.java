// Stand-in for GMF's DeleteGuideCommand: removes a guide (and its node attachments) from its guide style
package org.eclipse.gmf.runtime.diagram.ui.internal.ruler.commands;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.Guide;

public class DeleteGuideCommand extends AbstractTransactionalCommand {
	private final Guide guide;

	public DeleteGuideCommand(TransactionalEditingDomain domain, Guide guide) {
		super(domain, "Delete guide", null);
		this.guide = guide;
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
		guide.getNodeMap().clear();
		EcoreUtil.remove(guide);
		return CommandResult.newOKCommandResult();
	}
}
