// Stand-in for GMF's IDiagramEditDomain: the edit domain of a diagram editor with its diagram command stack
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.ui.IEditorPart;

public interface IDiagramEditDomain {

	DiagramCommandStack getDiagramCommandStack();

	IEditorPart getEditorPart();
}
