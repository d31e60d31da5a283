// Stand-in for GMF's AbstractDocumentProvider: one shared document per connected element, made on first connect and dropped on last disconnect
package org.eclipse.gmf.runtime.diagram.ui.resources.editor.document;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public abstract class AbstractDocumentProvider implements IDocumentProvider {
	protected static final IStatus STATUS_OK = Status.OK_STATUS;
	protected static final IStatus STATUS_ERROR = new Status(IStatus.ERROR, "org.eclipse.gmf.runtime.diagram.ui.resources.editor", IStatus.OK, "", null);

	private final Map<Object, Object[]> infos = new HashMap<>();
	private IProgressMonitor progressMonitor;

	protected abstract IDocument createDocument(Object element) throws CoreException;

	protected abstract void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) throws CoreException;

	@Override
	public void connect(Object element) throws CoreException {
		Object[] info = infos.get(element);
		if (info == null) {
			info = new Object[] { createDocument(element), 0 };
			infos.put(element, info);
		}
		info[1] = (Integer) info[1] + 1;
	}

	@Override
	public void disconnect(Object element) {
		Object[] info = infos.get(element);
		if (info != null) {
			info[1] = (Integer) info[1] - 1;
			if ((Integer) info[1] <= 0) {
				infos.remove(element);
				disposeDocument(element, (IDocument) info[0]);
			}
		}
	}

	/** Keys the document of one element under another (after save as). */
	protected void moveDocument(Object oldElement, Object newElement) {
		Object[] info = infos.remove(oldElement);
		if (info != null) {
			infos.put(newElement, info);
		}
	}

	protected void disposeDocument(Object element, IDocument document) {
	}

	@Override
	public IDocument getDocument(Object element) {
		Object[] info = element == null ? null : infos.get(element);
		return info == null ? null : (IDocument) info[0];
	}

	@Override
	public void saveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) throws CoreException {
		if (element != null) {
			doSaveDocument(monitor, element, document, overwrite);
		}
	}

	/**
	 * Any element still connected counts as savable here, whether or not its document was changed;
	 * the real GMF provider answers from per-element state that tracks whether the document can be
	 * saved.
	 */
	@Override
	public boolean canSaveDocument(Object element) {
		return infos.containsKey(element);
	}

	/**
	 * This method and changed are empty here, and the class keeps no listeners, whereas the real
	 * GMF provider reports these element-state changes to its listeners.
	 */
	@Override
	public void aboutToChange(Object element) {
	}

	@Override
	public void changed(Object element) {
	}

	@Override
	public void setProgressMonitor(IProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}

	@Override
	public IProgressMonitor getProgressMonitor() {
		return progressMonitor == null ? new NullProgressMonitor() : progressMonitor;
	}
}
