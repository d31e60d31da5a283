// Stand-in for GMF's FileEditorInputProxy: a file editor input that also names the editing domain the file is opened in
package org.eclipse.gmf.runtime.diagram.ui.resources.editor.ide.document;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPersistableElement;

public class FileEditorInputProxy implements IFileEditorInput {
	private final IFileEditorInput proxied;
	private final TransactionalEditingDomain editingDomain;

	public FileEditorInputProxy(IEditorInput proxied, TransactionalEditingDomain editingDomain) {
		this.proxied = (IFileEditorInput) proxied;
		this.editingDomain = editingDomain;
	}

	public IEditorInput getProxiedEditorInput() {
		return proxied;
	}

	public TransactionalEditingDomain getEditingDomain() {
		return editingDomain;
	}

	@Override
	public IFile getFile() {
		return proxied.getFile();
	}

	@Override
	public IStorage getStorage() throws CoreException {
		return proxied.getStorage();
	}

	@Override
	public boolean exists() {
		return proxied.exists();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return proxied.getImageDescriptor();
	}

	@Override
	public String getName() {
		return proxied.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return proxied.getPersistable();
	}

	@Override
	public String getToolTipText() {
		return proxied.getToolTipText();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return proxied.getAdapter(adapter);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FileEditorInputProxy p ? proxied.equals(p.proxied) : proxied.equals(o);
	}

	@Override
	public int hashCode() {
		return proxied.hashCode();
	}
}
