/*
 * Recolours the child of each selected element found by the TreeNode_Probability semantic hint.
 * Elements without that child map to null, are skipped by the command, and disable the action when
 * they are the host.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.format;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.ui.IWorkbenchPage;

public class ProbabilityFontColorDialogAction extends AbstractFontColorDialogAction {

	public static final String ID = "probabilityFontColorDialogAction";

	public ProbabilityFontColorDialogAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
		setId(ID);
		setText(Messages.action_ProbabilityFontColorDialogAction_text);
		setToolTipText(Messages.action_ProbabilityFontColorDialogAction_tooltip);
	}

	protected GraphicalEditPart getEditPart(GraphicalEditPart notePart) {
		return (GraphicalEditPart) notePart.getChildBySemanticHint("TreeNode_Probability");
	}

}
