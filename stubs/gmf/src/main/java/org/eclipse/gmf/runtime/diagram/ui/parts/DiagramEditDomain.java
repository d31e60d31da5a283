// Stand-in for GMF's DiagramEditDomain: a GEF edit domain whose command stack runs commands on the editing domain's undo history
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.ui.IEditorPart;

public class DiagramEditDomain extends DefaultEditDomain implements IDiagramEditDomain {

	public DiagramEditDomain(IEditorPart editorPart) {
		super(editorPart);
		setCommandStack(new DiagramCommandStack(this));
	}

	@Override
	public DiagramCommandStack getDiagramCommandStack() {
		return (DiagramCommandStack) getCommandStack();
	}
}
