// Stand-in for GMF's SelectInDiagramHelper: brings forward the open editor showing a diagram
package org.eclipse.gmf.runtime.diagram.ui.util;

import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class SelectInDiagramHelper {
	private SelectInDiagramHelper() {
	}

	/** The editor of the diagram, activated; null when no open editor shows it. */
	public static IDiagramWorkbenchPart activateDiagram(Diagram diagram) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		if (page == null) {
			return null;
		}
		for (IEditorReference ref : page.getEditorReferences()) {
			IEditorPart editor = ref.getEditor(false);
			if (editor instanceof IDiagramWorkbenchPart part && part.getDiagram() == diagram) {
				page.activate(editor);
				return part;
			}
		}
		return null;
	}
}
