// Stand-in for GMF's DiagramDocumentEditor: a diagram editor whose diagram comes from a document provider: opening connects the
// input (loading it into the editor's editing domain), saving writes it back; dirty while a resource of the domain is modified
package org.eclipse.gmf.runtime.diagram.ui.resources.editor.parts;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListener;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.diagram.core.DiagramEditingDomainFactory;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDiagramDocument;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDocument;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDocumentProvider;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.ide.document.FileDiagramDocumentProvider;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.ide.document.FileEditorInputProxy;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.part.FileEditorInput;

public abstract class DiagramDocumentEditor extends DiagramEditor {
	private IDocumentProvider documentProvider;
	private TransactionalEditingDomain editingDomain;
	private final ResourceSetListener dirtyListener = new ResourceSetListenerImpl(NotificationFilter.NOT_TOUCH) {
		@Override
		public boolean isPostcommitOnly() {
			return true;
		}

		@Override
		public void resourceSetChanged(ResourceSetChangeEvent event) {
			fireDirtyChanged();
		}
	};

	public DiagramDocumentEditor(boolean hasFlyoutPalette) {
		super(hasFlyoutPalette);
	}

	protected TransactionalEditingDomain createEditingDomain() {
		return DiagramEditingDomainFactory.getInstance().createEditingDomain();
	}

	@Override
	public TransactionalEditingDomain getEditingDomain() {
		IDiagramDocument document = getDiagramDocument();
		return document != null && document.getEditingDomain() != null ? document.getEditingDomain() : editingDomain;
	}

	public IDocumentProvider getDocumentProvider() {
		return documentProvider;
	}

	/**
	 * The input is ignored and a new file provider is made on each call, whereas the real GMF
	 * editor looks the provider up for the given input.
	 */
	public IDocumentProvider getDocumentProvider(IEditorInput input) {
		return new FileDiagramDocumentProvider();
	}

	protected void setDocumentProvider(IEditorInput input) {
		documentProvider = getDocumentProvider(input);
	}

	protected void setDocumentProvider(IDocumentProvider provider) {
		documentProvider = provider;
	}

	public IDiagramDocument getDiagramDocument() {
		IDocumentProvider p = getDocumentProvider();
		IDocument d = p == null ? null : p.getDocument(getEditorInput());
		return d instanceof IDiagramDocument dd ? dd : null;
	}

	@Override
	public Diagram getDiagram() {
		IDiagramDocument d = getDiagramDocument();
		return d == null ? null : d.getDiagram();
	}

	@Override
	protected void setInput(IEditorInput input) {
		try {
			doSetInput(input, true);
		} catch (CoreException e) {
			throw new IllegalStateException(e.getStatus().getMessage(), e);
		}
	}

	/** Connects the new input (the document is made in this editor's editing domain) and shows its diagram. */
	public void doSetInput(IEditorInput input, boolean releaseEditor) throws CoreException {
		IEditorInput old = getEditorInput();
		IDocumentProvider oldProvider = getDocumentProvider();
		if (input instanceof IFileEditorInput && !(input instanceof FileEditorInputProxy)) {
			if (editingDomain == null) {
				editingDomain = createEditingDomain();
			}
			input = new FileEditorInputProxy(input, editingDomain);
		}
		setDocumentProvider(input);
		IDocumentProvider provider = getDocumentProvider();
		if (provider instanceof FileDiagramDocumentProvider f && editingDomain != null) {
			f.setEditingDomainForNextDocument(editingDomain);
		}
		if (provider != null && input != null) {
			provider.connect(input);
		}
		if (old != null && oldProvider != null) {
			oldProvider.disconnect(old);
		}
		super.setInput(input);
		TransactionalEditingDomain domain = getEditingDomain();
		if (domain != null) {
			domain.removeResourceSetListener(dirtyListener);
			domain.addResourceSetListener(dirtyListener);
			for (Resource r : domain.getResourceSet().getResources()) {
				r.setTrackingModification(true);
				r.setModified(false);
			}
		}
		if (input != null) {
			setPartName(input.getName());
		}
		if (getGraphicalViewer() != null && getGraphicalViewer().getControl() != null) {
			clearGraphicalViewerContents();
			initializeGraphicalViewerContents();
		}
		getDiagramEditDomain().getDiagramCommandStack().markSaveLocation();
		if (getDiagramEditPart() != null) {
			updateState(input);
		}
	}

	/** Brings the editor in line with its input (editable or read-only); called once its diagram is shown. */
	protected void updateState(IEditorInput input) {
	}

	protected void rebuildStatusLine() {
	}

	@Override
	public boolean isDirty() {
		TransactionalEditingDomain domain = getEditingDomain();
		if (domain == null) {
			return false;
		}
		for (Resource r : domain.getResourceSet().getResources()) {
			if (r.isModified()) {
				return true;
			}
		}
		return false;
	}

	private void fireDirtyChanged() {
		Display d = Display.getDefault();
		d.asyncExec(() -> firePropertyChange(PROP_DIRTY));
	}

	/** Back at the saved state (by undo or redo), the resources are no longer modified. */
	@Override
	public void commandStackChanged(java.util.EventObject event) {
		super.commandStackChanged(event);
		// checked once the history has finished the operation that changed the stack
		Display.getDefault().asyncExec(() -> {
			TransactionalEditingDomain domain = getEditingDomain();
			if (domain != null && getGraphicalViewer() != null && !getDiagramEditDomain().getDiagramCommandStack().isDirty()) {
				for (Resource r : domain.getResourceSet().getResources()) {
					r.setModified(false);
				}
			}
			firePropertyChange(PROP_DIRTY);
		});
	}

	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		IDocumentProvider provider = getDocumentProvider();
		if (provider == null) {
			return;
		}
		try {
			provider.aboutToChange(getEditorInput());
			provider.saveDocument(progressMonitor, getEditorInput(), getDiagramDocument(), true);
			provider.changed(getEditorInput());
			for (Resource r : getEditingDomain().getResourceSet().getResources()) {
				r.setModified(false);
			}
			getDiagramEditDomain().getDiagramCommandStack().markSaveLocation();
		} catch (CoreException e) {
			throw new IllegalStateException(e.getStatus().getMessage(), e);
		} finally {
			firePropertyChange(PROP_DIRTY);
		}
	}

	@Override
	public void doSaveAs() {
		SaveAsDialog dialog = new SaveAsDialog(getSite().getShell());
		if (getEditorInput() instanceof IFileEditorInput fi) {
			dialog.setOriginalFile(fi.getFile());
		}
		if (dialog.open() != SaveAsDialog.OK || dialog.getResult() == null) {
			return;
		}
		IPath path = dialog.getResult();
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		IEditorInput newInput = new FileEditorInputProxy(new FileEditorInput(file), getEditingDomain());
		try {
			IDocumentProvider provider = getDocumentProvider();
			provider.aboutToChange(newInput);
			if (provider instanceof FileDiagramDocumentProvider f) {
				f.saveAs(getProgressMonitor(), getEditorInput(), newInput);
			}
			provider.changed(newInput);
			doSetInput(newInput, false);
			for (Resource r : getEditingDomain().getResourceSet().getResources()) {
				r.setModified(false);
			}
		} catch (CoreException e) {
			throw new IllegalStateException(e.getStatus().getMessage(), e);
		}
		firePropertyChange(PROP_DIRTY);
		firePropertyChange(PROP_INPUT);
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		return isDirty();
	}

	/** Whether a transaction is running on the editing domain (the model is being changed). */
	public boolean isBusy() {
		TransactionalEditingDomain domain = getEditingDomain();
		return domain instanceof org.eclipse.emf.transaction.impl.InternalTransactionalEditingDomain d && d.getActiveTransaction() != null;
	}

	protected void closeEditor(boolean save) {
		Display.getDefault().asyncExec(() -> {
			if (getSite() != null && getSite().getPage() != null) {
				getSite().getPage().closeEditor(DiagramDocumentEditor.this, save);
			}
		});
	}

	@Override
	public void dispose() {
		TransactionalEditingDomain domain = getEditingDomain();
		if (domain != null) {
			domain.removeResourceSetListener(dirtyListener);
		}
		IDocumentProvider provider = getDocumentProvider();
		if (provider != null && getEditorInput() != null) {
			provider.disconnect(getEditorInput());
		}
		super.dispose();
	}

	@Override
	public void createPartControl(org.eclipse.swt.widgets.Composite parent) {
		super.createPartControl(parent);
		if (getDiagramEditPart() != null) {
			updateState(getEditorInput());
		}
	}

	@Override
	public void init(org.eclipse.ui.IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
	}
}
