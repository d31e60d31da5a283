/*
 * Provides the font-dialog action for a tree node's probability label, plugging a child edit part
 * and a preference key into the inherited dialog logic.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.format;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.ui.IWorkbenchPage;

public class ProbabilityFontDialogAction extends AbstractFontDialogAction {

	/*
	 * Action Id
	 */
	public static final String ID = "probabilityFontDialogAction"; //$NON-NLS-1$

	public ProbabilityFontDialogAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);

		setId(ID);
		setText(Messages.action_ProbabilityFontDialogAction_text);
		setToolTipText(Messages.action_ProbabilityFontDialogAction_tooltip);
	}

	@Override
	protected GraphicalEditPart getEditPart(GraphicalEditPart part) {
		// Looks up the probability child by semantic hint; the cast result is null if the node has
		// no such child.
		return (GraphicalEditPart) part.getChildBySemanticHint("TreeNode_Probability"); //$NON-NLS-1$
	}

	@Override
	String getPref() {
		return "fontProbability_1_0_0"; //$NON-NLS-1$
	}
}
