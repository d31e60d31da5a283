/*
 * Binds the shared tree-diagram zoom behaviour to the fixed 100% zoom type, forwarding either the
 * workbench page or the part to the base action.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Zooms a Tree Diagram to 100%.
 */
public final class TreeDiagramZoom100Action extends TreeDiagramZoomAction {
	
	public TreeDiagramZoom100Action(IWorkbenchPage page) {
		super(page, TreeDiagramZoomType.ZOOM_100);
	}
	
	public TreeDiagramZoom100Action(IWorkbenchPart workbenchPart) {
		super(workbenchPart, TreeDiagramZoomType.ZOOM_100);
	}
	
}
