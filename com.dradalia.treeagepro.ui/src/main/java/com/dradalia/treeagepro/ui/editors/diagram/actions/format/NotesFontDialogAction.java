/*
 * Applies the font dialog to each selected element itself, as getEditPart returns its argument
 * unchanged. When the host has no custom font, the dialog is seeded from the tree preference under
 * getPref's key.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.format;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.ui.IWorkbenchPage;

public class NotesFontDialogAction extends AbstractFontDialogAction {

	public static final String ID = "notesFontDialogAction";

	public NotesFontDialogAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
		setId(ID);
		setText(Messages.action_NoteFontDialogAction_text);
		setToolTipText(Messages.action_NoteFontDialogAction_tooltip);
	}

	protected GraphicalEditPart getEditPart(GraphicalEditPart notePart) {
		return notePart;
	}

	@Override
	String getPref() {
		return "fontNote_1_0_0";
	}

}
