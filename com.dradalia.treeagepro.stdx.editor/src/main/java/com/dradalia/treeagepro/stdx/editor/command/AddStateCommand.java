/*
 * Adds a new state node to a container, placed to the right of the existing state whose right edge
 * lies furthest right, with that state's size and top edge. Execute computes the bounds and hands
 * them to a CreateStateNodeCommand, which it keeps so undo can reverse it.
 */
package com.dradalia.treeagepro.stdx.editor.command;

import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.stdx.editor.factory.StateNodeFactory;

import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class AddStateCommand extends Command {
	
	private final ContainerView container;
	private CreateStateNodeCommand createStateCmd;
	
	public AddStateCommand(ContainerView container) {
		this.container = container;
	}

	@Override
	public boolean canExecute() {
		return true;
	}
	
	@Override
	public void execute() {
		List<NodeView> states = container.getNodes();
		// With no states, the defaults below give a 20 by 20 node at x = round(10 + 20 * 1.5) =
		// 40, y = 10.
		NodeView state = states.size() > 0 ? states.get(0) : null;
		for (NodeView s: states) {
			if (state.getConstraints().getRight().x < s.getConstraints().getRight().x)
				state = s;
		}
		int stateX = state == null ? 10 : state.getConstraints().x;
		int stateY = state == null ? 10 : state.getConstraints().y;
		int stateWidth = state == null ? 20 : state.getConstraints().width;
		int stateHeight = state == null ? 20 : state.getConstraints().height;

		NodeView stateView = (NodeView) new StateNodeFactory().getNewObject();
		// The gap scales with the smaller side: a 60 by 40 state at x 100 gives a new x of 100 +
		// 40 * 1.5 = 160.
		int newStateX = (int) Math.round(stateX + Math.min(stateWidth, stateHeight) * 1.5);
		Rectangle stateConstraints = new Rectangle(newStateX, stateY, stateWidth, stateHeight);
		createStateCmd = new CreateStateNodeCommand(stateView, container, stateConstraints, null);
		createStateCmd.execute();
	}

	@Override
	public void undo() {
		super.undo();
		if (createStateCmd != null)
			createStateCmd.undo();
	}
}
