// Stand-in for GMF's IDocumentProvider: loads the document of an editor input and saves it back
package org.eclipse.gmf.runtime.diagram.ui.resources.editor.document;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IDocumentProvider {

	void connect(Object element) throws CoreException;

	void disconnect(Object element);

	IDocument getDocument(Object element);

	void saveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) throws CoreException;

	boolean canSaveDocument(Object element);

	void aboutToChange(Object element);

	void changed(Object element);

	void setProgressMonitor(IProgressMonitor progressMonitor);

	IProgressMonitor getProgressMonitor();
}
