/*
 * Recolours each selected element itself, since getEditPart returns its argument unchanged. With a
 * non-empty selection, the action is enabled exactly when the host's view is visible.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.format;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.ui.IWorkbenchPage;

public class NotesFontColorDialogAction extends AbstractFontColorDialogAction {

	public static final String ID = "notesFontColorDialogAction";

	public NotesFontColorDialogAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
		setId(ID);
		setText(Messages.action_NoteFontColorDialogAction_text);
		setToolTipText(Messages.action_NoteFontColorDialogAction_tooltip);
	}

	protected GraphicalEditPart getEditPart(GraphicalEditPart notePart) {
		return notePart;
	}

}
