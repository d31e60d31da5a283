/*
 * Supplies the ZOOM_IN type to the shared TreeDiagramZoomAction base, which does the zooming; the
 * two constructors differ only in what they forward.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Zooms In a Tree Diagram.
 */
public final class TreeDiagramZoomInAction extends TreeDiagramZoomAction {
	
	public TreeDiagramZoomInAction(IWorkbenchPage page) {
		super(page, TreeDiagramZoomType.ZOOM_IN);
	}
	
	public TreeDiagramZoomInAction(IWorkbenchPart workbenchPart) {
		super(workbenchPart, TreeDiagramZoomType.ZOOM_IN);
	}
	
}
