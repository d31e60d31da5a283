/*
 * Limits the property sheet to two diagram editors and filters what it shows: doCreatePage builds
 * pages only for those editors, while selectionChanged forwards null, empty, non-structured or
 * view-model selections and swaps any other for an empty one.
 */
package com.dradalia.treeagepro.diagram.editor.view;

import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.views.properties.PropertySheet;

public class DiagramProperties extends PropertySheet {

	// Only state diagram and influence diagram editors get a property page
	@Override
	protected PageBookView.PageRec doCreatePage(IWorkbenchPart part) {
		// Exact class-name match, so subclasses of either editor get no page.
		if ((part != null) 
				&& ((part.getClass().getName().equals("com.dradalia.treeagepro.stdx.editor.StateDiagramEditor")) 
						|| (part.getClass().getName().equals("com.dradalia.treeagepro.indx.editor.InfluenceDiagramEditor")))) {
			return super.doCreatePage(part);
		}
		return null;
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if ((selection == null) || (selection.isEmpty()) || !(selection instanceof IStructuredSelection)) {
			super.selectionChanged(part, selection);
			return;
		}
		IStructuredSelection sel = (IStructuredSelection) selection;
		// Only the first element decides, so a multi-selection led by a view-model part passes
		// through whole.
		Object selected = sel.getFirstElement();
		// Show properties only for edit parts backed by a diagram view model; clear otherwise
		if ((selected instanceof AbstractGraphicalEditPart) && (((AbstractGraphicalEditPart)selected).getModel().getClass().getName().contains("diagram.viewmodel"))){
			super.selectionChanged(part, selection);
			return;
		} 
		// Forwarding an empty selection clears the sheet instead of showing unrelated properties.
		super.selectionChanged(part, StructuredSelection.EMPTY);
	}

}
