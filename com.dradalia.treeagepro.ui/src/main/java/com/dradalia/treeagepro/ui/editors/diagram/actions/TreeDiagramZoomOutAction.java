/*
 * Supplies the ZOOM_OUT type to the shared TreeDiagramZoomAction base, which does the zooming; the
 * two constructors differ only in what they forward.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Zooms Out a Tree Diagram.
 */
public final class TreeDiagramZoomOutAction extends TreeDiagramZoomAction {
	
	public TreeDiagramZoomOutAction(IWorkbenchPage page) {
		super(page, TreeDiagramZoomType.ZOOM_OUT);
	}
	
	public TreeDiagramZoomOutAction(IWorkbenchPart workbenchPart) {
		super(workbenchPart, TreeDiagramZoomType.ZOOM_OUT);
	}
	
}
