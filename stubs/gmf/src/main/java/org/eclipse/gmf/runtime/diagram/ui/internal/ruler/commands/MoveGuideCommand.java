// Stand-in for GMF's MoveGuideCommand: moves a guide by a distance
package org.eclipse.gmf.runtime.diagram.ui.internal.ruler.commands;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.Guide;

public class MoveGuideCommand extends AbstractTransactionalCommand {
	private final Guide guide;
	private final int delta;

	public MoveGuideCommand(TransactionalEditingDomain domain, Guide guide, int delta) {
		super(domain, "Move guide", null);
		this.guide = guide;
		this.delta = delta;
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
		guide.setPosition(guide.getPosition() + delta);
		return CommandResult.newOKCommandResult();
	}
}
