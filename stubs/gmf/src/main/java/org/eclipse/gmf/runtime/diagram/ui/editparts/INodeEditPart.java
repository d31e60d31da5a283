// Stand-in for GMF's INodeEditPart: a graphical node that connections attach to
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.gef.NodeEditPart;

public interface INodeEditPart extends NodeEditPart, IGraphicalEditPart {
}
