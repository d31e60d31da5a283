// Stand-in for GMF's DragEditPartsTrackerEx: GEF's drag tracker of diagram shapes whose source commands (move, or orphan when dragged
// elsewhere) come from addSourceCommands
package org.eclipse.gmf.runtime.diagram.ui.tools;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.tools.DragEditPartsTracker;
import org.eclipse.gmf.runtime.diagram.ui.requests.RequestConstants;

public class DragEditPartsTrackerEx extends DragEditPartsTracker implements RequestConstants {

	public DragEditPartsTrackerEx(EditPart sourceEditPart) {
		super(sourceEditPart);
	}

	@Override
	protected Command getCommand() {
		CompoundCommand command = new CompoundCommand(getCommandName());
		Request request = getTargetRequest();
		if (!isCloneActive()) {
			addSourceCommands(isMove(), command);
		}
		if (!isMove() || isCloneActive()) {
			Object type = request.getType();
			request.setType(isCloneActive() ? REQ_CLONE : REQ_ADD);
			command.add(getTargetEditPart() == null ? UnexecutableCommand.INSTANCE : getTargetEditPart().getCommand(request));
			request.setType(type);
		}
		return command.unwrap();
	}

	/** Adds the commands of the dragged parts: move when they stay in their container, orphan when they leave it. */
	protected void addSourceCommands(boolean isMove, CompoundCommand command) {
		Request request = getTargetRequest();
		Object type = request.getType();
		request.setType(isMove ? REQ_MOVE : REQ_ORPHAN);
		for (Object part : getOperationSet()) {
			command.add(((EditPart) part).getCommand(request));
		}
		request.setType(type);
	}
}
