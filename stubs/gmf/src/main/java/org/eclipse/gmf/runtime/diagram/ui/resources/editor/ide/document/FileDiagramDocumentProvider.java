// Stand-in for GMF's FileDiagramDocumentProvider: the diagram document of a workspace file: loaded into a new diagram editing domain,
// saved to the file (save as moves the diagram's resource to the new file)
package org.eclipse.gmf.runtime.diagram.ui.resources.editor.ide.document;

import java.io.IOException;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.diagram.core.DiagramEditingDomainFactory;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.AbstractDocumentProvider;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.DiagramDocument;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDocument;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;

public class FileDiagramDocumentProvider extends AbstractDocumentProvider {
	private TransactionalEditingDomain nextDomain;

	/** The editing domain the next document is made in (the editor's own), instead of a new one. */
	public void setEditingDomainForNextDocument(TransactionalEditingDomain domain) {
		nextDomain = domain;
	}

	protected TransactionalEditingDomain createEditingDomain() {
		return DiagramEditingDomainFactory.getInstance().createEditingDomain();
	}

	@Override
	protected IDocument createDocument(Object element) throws CoreException {
		DiagramDocument document = new DiagramDocument();
		document.setEditingDomain(nextDomain != null ? nextDomain : createEditingDomain());
		nextDomain = null;
		if (element instanceof IStorageEditorInput input) {
			setDocumentContentFromStorage(document, input.getStorage());
		} else if (element instanceof IFileEditorInput input) {
			setDocumentContentFromStorage(document, input.getFile());
		}
		return document;
	}

	/** Loads the file into the document's domain and takes its first diagram as the content. */
	protected void setDocumentContentFromStorage(IDocument document, IStorage storage) throws CoreException {
		TransactionalEditingDomain domain = ((DiagramDocument) document).getEditingDomain();
		URI uri = URI.createPlatformResourceURI(storage.getFullPath().toString(), true);
		Resource resource = domain.getResourceSet().getResource(uri, false);
		if (resource == null) {
			resource = domain.getResourceSet().createResource(uri);
		}
		try {
			if (!resource.isLoaded()) {
				resource.load(storage.getContents(), domain.getResourceSet().getLoadOptions());
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.gmf.runtime.diagram.ui.resources.editor", e.getMessage(), e));
		}
		for (Object o : resource.getContents()) {
			if (o instanceof Diagram d) {
				document.setContent(d);
				return;
			}
		}
		document.setContent(null);
	}

	@Override
	protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) throws CoreException {
		if (element instanceof IFileEditorInput input) {
			saveDocumentToFile(document, input.getFile(), overwrite, monitor);
		}
	}

	/** Saves the diagram's resource to the file (giving it the file's URI when they differ) and refreshes the workspace. */
	protected void saveDocumentToFile(IDocument document, IFile file, boolean overwrite, IProgressMonitor monitor) throws CoreException {
		Diagram diagram = (Diagram) document.getContent();
		Resource resource = diagram.eResource();
		URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
		if (!uri.equals(resource.getURI())) {
			resource.setURI(uri);
		}
		try {
			Map<?, ?> options = resource instanceof org.eclipse.gmf.runtime.emf.core.resources.GMFResource g ? g.getDefaultSaveOptions() : null;
			resource.save(options);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.gmf.runtime.diagram.ui.resources.editor", e.getMessage(), e));
		}
		file.refreshLocal(IResource.DEPTH_ZERO, monitor);
	}

	/** Saves the document of one input to the file of another and moves the document to that input. */
	public void saveAs(IProgressMonitor monitor, Object oldElement, Object newElement) throws CoreException {
		IDocument document = getDocument(oldElement);
		if (document != null && newElement instanceof IFileEditorInput input) {
			saveDocumentToFile(document, input.getFile(), true, monitor);
			moveDocument(oldElement, newElement);
		}
	}
}
