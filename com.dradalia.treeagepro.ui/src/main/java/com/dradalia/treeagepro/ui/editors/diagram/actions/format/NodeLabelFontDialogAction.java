/*
 * Applies the font dialog to the child of each selected element found by the TreeNode_Label
 * semantic hint. When the host has no custom font, the dialog's starting font comes from the tree
 * preference under getPref's key.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.format;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.ui.IWorkbenchPage;

public class NodeLabelFontDialogAction extends AbstractFontDialogAction {

	public static final String ID = "nodeLabelFontDialogAction";

	public NodeLabelFontDialogAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
		setId(ID);
		setText(Messages.action_NodeLabelFontDialogAction_text);
		setToolTipText(Messages.action_NodeLabelFontDialogAction_tooltip);
	}

	protected GraphicalEditPart getEditPart(GraphicalEditPart notePart) {
		return (GraphicalEditPart) notePart.getChildBySemanticHint("TreeNode_Label");
	}

	@Override
	String getPref() {
		return "fontNode_1_0_0";
	}


}
