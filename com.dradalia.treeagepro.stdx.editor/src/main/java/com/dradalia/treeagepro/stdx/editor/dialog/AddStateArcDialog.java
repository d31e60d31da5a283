/*
 * Adapts the generic add-arc dialog to state diagrams by labelling each node with its state id and
 * name and the two endpoints as states.
 */
package com.dradalia.treeagepro.stdx.editor.dialog;

import com.dradalia.treeagepro.diagram.editor.dialogs.AddArcDialog;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.stdx.model.StateNode;

import org.eclipse.swt.widgets.Shell;

public class AddStateArcDialog extends AddArcDialog {

	public AddStateArcDialog(Shell parentShell, ContainerView model) {
		super(parentShell, model);
	}

	/**
	 * Every node offered must wrap a StateNode or the cast fails; a state with id 4 named Sick is
	 * listed as "4 - Sick", and a null name shows as "null".
	 */
	protected String getElementText(NodeView node) {
		String id = String.valueOf(((StateNode) node.getNode()).getId());
		String name = String.valueOf(node.getNode().getName());
		
		return id + " - " + name;
	}

	@Override
	protected String getStartingText() {
		return "Starting state:";
	}

	@Override
	protected String getEndingText() {
		return "Ending state:";
	}
}
