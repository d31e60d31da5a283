/*
 * Provides the font-color dialog action for a tree node's variables label; unlike the font
 * actions, it supplies only the target child edit part and no preference key.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.format;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.ui.IWorkbenchPage;

public class VariablesFontColorDialogAction extends AbstractFontColorDialogAction {

	/*
	 * Action Id
	 */
	public static final String ID = "variablesFontColorDialogAction";//$NON-NLS-1$
	
	public VariablesFontColorDialogAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
		
		setId(ID);
		setText(Messages.action_VariablesFontColorDialogAction_text);
		setToolTipText(Messages.action_VariablesFontColorDialogAction_tooltip);
	}

	@Override
	protected GraphicalEditPart getEditPart(GraphicalEditPart part) {
		// Targets the same variables child that VariablesFontDialogAction resolves.
		return (GraphicalEditPart)part.getChildBySemanticHint("TreeNode_Variables"); //$NON-NLS-1$
	}
}
