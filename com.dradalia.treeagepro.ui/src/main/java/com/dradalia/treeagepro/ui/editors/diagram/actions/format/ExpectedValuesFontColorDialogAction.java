/*
 * Recolours the expected-value part of each selected tree node, obtained from the node's parent
 * when that parent is a TreeDocumentTreeEditPart. For any other parent getEditPart returns null,
 * which the base classes treat as no target: the command skips that element, and the action is
 * disabled when it is the host.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.format;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.ui.IWorkbenchPage;

public class ExpectedValuesFontColorDialogAction extends AbstractFontColorDialogAction {

	public static final String ID = "evFontColorDialogAction";

	public ExpectedValuesFontColorDialogAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
		setId(ID);
		setText(Messages.action_ExpectedValuesFontColorDialogAction_text);
		setToolTipText(Messages.action_ExpectedValuesFontColorDialogAction_tooltip);
	}

	protected GraphicalEditPart getEditPart(GraphicalEditPart notePart) {
		if (notePart.getParent() instanceof TreeDocumentTreeEditPart) {
			return ((TreeDocumentTreeEditPart)notePart.getParent()).getExpectedValue((TreeNodeEditPart) notePart);
		}
		return null;
	}

}
