// Stand-in for GMF's DiagramGraphicalViewerKeyHandler: GEF's keyboard navigation of a graphical viewer
package org.eclipse.gmf.runtime.diagram.ui.internal.parts;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;

public class DiagramGraphicalViewerKeyHandler extends GraphicalViewerKeyHandler {

	public DiagramGraphicalViewerKeyHandler(GraphicalViewer viewer) {
		super(viewer);
	}
}
