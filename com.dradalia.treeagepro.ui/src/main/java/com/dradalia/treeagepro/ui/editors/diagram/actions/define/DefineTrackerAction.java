/*
 * A menu action for one tracker at one tree node. Its label, tooltip, id and checked mark all come
 * from the tracker. Running it opens the tracker definition dialog for that node and tracker
 * asynchronously on the UI thread. The action is disabled at the root node.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.define;

import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.dialogs.DefineTrackerDialog;

import java.text.MessageFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

public class DefineTrackerAction extends Action {

	public static final String ID = "defineTracker";

	private final Tracker variable;

	private final TreeNode node;

	public DefineTrackerAction(final Tracker variable, final TreeNode node) {
		this.variable = variable;
		this.node = node;
		// initValues reads both fields, so they must be assigned before this call.
		initValues();
	}

	@Override
	public void run() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(
				() -> new DefineTrackerDialog(node, variable).open());
	}

	private void initValues() {
		setText(variable.getNameID());
		
		if (node.findTrackerModification(variable) != null) { // is defined at this specific node
			setChecked(true);
		}
		
		setToolTipText(variable.getNameID());
		// The id is ID followed directly by the tracker name, so a tracker named cost gives
		// defineTrackercost and each tracker's action gets its own id.
		setId(MessageFormat.format("{0}{1}", ID, variable.getNameID())); //$NON-NLS-1$
	}

	@Override
	public boolean isEnabled() {
		// Only the root node disables the action; every other node leaves it enabled.
		if(SemanticUtil.isRoot(node)){
			return false;
		}
		return true;
	}

}
