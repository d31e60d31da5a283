// Stand-in for GMF's GMFEditingDomainFactory: workspace editing domains (undo through the platform operation history) set up by configure()
package org.eclipse.gmf.runtime.emf.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.WorkspaceEditingDomainFactory;

public class GMFEditingDomainFactory extends WorkspaceEditingDomainFactory {
	private static final GMFEditingDomainFactory INSTANCE = new GMFEditingDomainFactory();

	/** Asks the workspace (on the UI thread when there is one) to let files be changed. */
	public static final TransactionalSyncExecHelper transactionalSyncExecHelper = new TransactionalSyncExecHelper();

	public static GMFEditingDomainFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public TransactionalEditingDomain createEditingDomain() {
		TransactionalEditingDomain domain = super.createEditingDomain(new ResourceSetImpl());
		configure(domain);
		return domain;
	}

	@Override
	public TransactionalEditingDomain createEditingDomain(ResourceSet rset) {
		TransactionalEditingDomain domain = super.createEditingDomain(rset);
		configure(domain);
		return domain;
	}

	/**
	 * Empty in this stub, so the new domain gets no extra setup; GMF's factory configures the
	 * domain here, for instance by attaching a CrossReferenceAdapter to its resource set.
	 */
	protected void configure(TransactionalEditingDomain domain) {
	}

	public static class TransactionalSyncExecHelper {
		public IStatus approveFileModification(IFile[] files, TransactionalEditingDomain domain) {
			if (files == null || files.length == 0) {
				return Status.OK_STATUS;
			}
			return ResourcesPlugin.getWorkspace().validateEdit(files, null);
		}

		public IStatus approveFileModification(Collection<?> files, TransactionalEditingDomain domain) {
			List<IFile> list = new ArrayList<>();
			if (files != null) {
				for (Object f : files) {
					if (f instanceof IFile file) {
						list.add(file);
					}
				}
			}
			return approveFileModification(list.toArray(new IFile[0]), domain);
		}
	}
}
