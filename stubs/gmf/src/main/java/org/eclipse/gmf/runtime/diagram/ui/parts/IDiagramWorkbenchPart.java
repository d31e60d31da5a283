// Stand-in for GMF's IDiagramWorkbenchPart: a workbench part showing a diagram
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.ui.IWorkbenchPart;

public interface IDiagramWorkbenchPart extends IWorkbenchPart {

	Diagram getDiagram();

	DiagramEditPart getDiagramEditPart();

	IDiagramGraphicalViewer getDiagramGraphicalViewer();

	IDiagramEditDomain getDiagramEditDomain();
}
