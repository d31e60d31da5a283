/*
 * Creates a state node whose numeric id is chosen from the model container's state counter and the
 * ids already in use, then writes that id as a string onto the state.
 */
package com.dradalia.treeagepro.stdx.editor.command;

import com.dradalia.treeagepro.diagram.editor.command.CreateNodeCommand;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.stdx.model.StateNode;
import com.dradalia.treeagepro.stdx.model.StdxContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;

public class CreateStateNodeCommand extends CreateNodeCommand {

	public CreateStateNodeCommand(NodeView stateView, ContainerView container, Rectangle constraints, String name) {
		super(stateView, container, constraints, getNewStateId(container), name);
		((StateNode) stateView.getNode()).setId(String.valueOf(id));
	}
	
	private static int getNewStateId(ContainerView container) {
		StdxContainer c = (StdxContainer) container.getContainer();
		List<DiagramNode> states = c.getNodes();
		int counter = c.getStatesCounter();
		// When the counter equals the state count, it is bumped and used: 3 states with counter 3
		// give id 4 and counter 4.
		if (counter == states.size()) {
			c.setStatesCounter(counter + 1);
			return counter + 1;
		}
		List<Integer> ids = new ArrayList<Integer>();
		for (DiagramNode state: states) {
			ids.add(Integer.valueOf(((StateNode) state).getId()));
		}
		Collections.sort(ids);
		// Otherwise the smallest positive id not in use is returned, without touching the counter:
		// ids 1, 2, 4 give 3. Every id must parse as an integer.
		int i = 1;
		for (int id: ids) {
			if (i == id)
				i++;
			else
				break;
		}
		return i;
	}
}
