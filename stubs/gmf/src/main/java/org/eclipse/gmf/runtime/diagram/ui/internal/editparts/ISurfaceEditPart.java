// Stand-in for GMF's ISurfaceEditPart: an edit part on whose surface shapes are laid out (diagram, layers)
package org.eclipse.gmf.runtime.diagram.ui.internal.editparts;

import java.util.List;

import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;

public interface ISurfaceEditPart extends IGraphicalEditPart {

	/** The primary (shape and connection) edit parts on this surface. */
	List getPrimaryEditParts();
}
