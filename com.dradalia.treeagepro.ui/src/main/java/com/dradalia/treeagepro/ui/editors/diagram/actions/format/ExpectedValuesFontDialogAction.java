/*
 * Opens the font dialog for the expected-value part of each selected tree node, obtained from its
 * parent TreeDocumentTreeEditPart. Unless the host is already marked custom, the dialog is seeded
 * from the tree preference stored under getPref's key. Elements under any other parent map to null
 * and are skipped.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.format;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.ui.IWorkbenchPage;

public class ExpectedValuesFontDialogAction extends AbstractFontDialogAction {

	public static final String ID = "evFontDialogAction";

	public ExpectedValuesFontDialogAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
		setId(ID);
		setText(Messages.action_ExpectedValuesFontDialogAction_text);
		setToolTipText(Messages.action_ExpectedValuesFontDialogAction_tooltip);
	}

	@Override
	protected GraphicalEditPart getEditPart(GraphicalEditPart notePart) {
		if (notePart.getParent() instanceof TreeDocumentTreeEditPart) {
			return ((TreeDocumentTreeEditPart)notePart.getParent()).getExpectedValue((TreeNodeEditPart) notePart);
		}
		return null;
	}


	@Override
	String getPref() {
		return "fontEV_1_0_0";
	}
}
