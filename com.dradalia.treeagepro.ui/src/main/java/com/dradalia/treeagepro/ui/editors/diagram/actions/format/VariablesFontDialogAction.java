/*
 * Provides the font-dialog action for a tree node's variables label, giving the inherited dialog
 * logic the child edit part to restyle and its preference key.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.format;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.ui.IWorkbenchPage;

public class VariablesFontDialogAction extends AbstractFontDialogAction {

	/*
	 * Action Id
	 */
	public static final String ID = "variablesFontDialogAction"; //$NON-NLS-1$

	public VariablesFontDialogAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);

		setId(ID);
		setText(Messages.action_VariablesFontDialogAction_text);
		setToolTipText(Messages.action_VariablesFontDialogAction_tooltip);
	}

	@Override
	protected GraphicalEditPart getEditPart(GraphicalEditPart part) {
		return (GraphicalEditPart) part.getChildBySemanticHint("TreeNode_Variables"); //$NON-NLS-1$
	}

	@Override
	String getPref() {
		// This key is distinct from the probability action's key, so the two actions do not share
		// a preference entry.
		return "fontVariable_1_0_0"; //$NON-NLS-1$
	}
}
