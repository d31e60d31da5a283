package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.actions.CopyToImageAction;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Saves diagram elements of the active tree diagram as an image file, through the same dialogs and
 * export as the Copy To Image action. This handler saves the selected elements; subclasses choose
 * other elements (SaveAsEntireImageHandler: the whole diagram).
 */
public class SaveAsImageHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		TreeDiagramEditor editor = EditorsUtil.getActiveTreeDiagramEditor();
		if (editor == null) {
			return null;
		}
		final List<IGraphicalEditPart> elements = getElements(editor.getDiagramEditPart());
		if (elements.isEmpty()) {
			return null;
		}
		CopyToImageAction action = new CopyToImageAction(editor.getSite().getPage()) {
			@Override
			protected List getOperationSet() {
				return elements;
			}
		};
		action.init();
		action.run();
		action.dispose();
		return null;
	}

	/**
	 * @return the selected diagram elements
	 */
	public List<IGraphicalEditPart> getElements(DiagramEditPart diagramEditPart) {
		List<IGraphicalEditPart> elements = new ArrayList<>();
		ISelection selection = diagramEditPart.getViewer().getSelection();
		if (selection instanceof IStructuredSelection structured) {
			for (Object element : structured.toList()) {
				if (element instanceof IGraphicalEditPart part && part != diagramEditPart) {
					elements.add(part);
				}
			}
		}
		return elements;
	}

	@Override
	public boolean isEnabled() {
		return EditorsUtil.isActiveTreeDiagramEditor();
	}
}
