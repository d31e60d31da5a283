// Stand-in for GMF's CreateGuideCommand: adds a guide at a position to a ruler's guide list
package org.eclipse.gmf.runtime.diagram.ui.internal.ruler.commands;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.ui.internal.ruler.DiagramRuler;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.Guide;
import org.eclipse.gmf.runtime.notation.NotationFactory;

public class CreateGuideCommand extends AbstractTransactionalCommand {
	private final DiagramRuler ruler;
	private final int position;

	public CreateGuideCommand(TransactionalEditingDomain domain, DiagramRuler ruler, int position) {
		super(domain, "Create guide", null);
		this.ruler = ruler;
		this.position = position;
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
		Guide guide = NotationFactory.eINSTANCE.createGuide();
		guide.setPosition(position);
		ruler.getGuides().add(guide);
		return CommandResult.newOKCommandResult(guide);
	}
}
