/*
 * Recolours the child of each selected element found by the TreeNode_Label semantic hint. An
 * element without that child maps to null, which the command skips and which disables the action
 * when that element is the host.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.format;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.ui.IWorkbenchPage;

public class NodeLabelFontColorDialogAction extends AbstractFontColorDialogAction {

	public static final String ID = "nodeLabelFontColorDialogAction";

	public NodeLabelFontColorDialogAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
		setId(ID);
		setText(Messages.action_NodeLabelFontColorDialogAction_text);
		setToolTipText(Messages.action_NodeLabelFontColorDialogAction_tooltip);
	}

	protected GraphicalEditPart getEditPart(GraphicalEditPart notePart) {
		return (GraphicalEditPart) notePart.getChildBySemanticHint("TreeNode_Label");
	}

}
