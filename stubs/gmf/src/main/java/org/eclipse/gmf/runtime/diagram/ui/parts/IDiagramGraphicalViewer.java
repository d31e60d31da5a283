// Stand-in for GMF's IDiagramGraphicalViewer: the graphical viewer of a diagram editor
package org.eclipse.gmf.runtime.diagram.ui.parts;

import java.util.List;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.preference.IPreferenceStore;

public interface IDiagramGraphicalViewer extends GraphicalViewer {

	IPreferenceStore getWorkspaceViewerPreferenceStore();

	void hookWorkspacePreferenceStore(IPreferenceStore store);

	List findEditPartsForElement(String elementIdStr, Class editPartClass);
}
