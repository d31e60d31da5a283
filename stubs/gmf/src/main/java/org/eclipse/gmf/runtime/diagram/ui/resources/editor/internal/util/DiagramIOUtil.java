// Stand-in for GMF's DiagramIOUtil: saves a diagram's resource to a file with save options (the resource then belongs to that file)
package org.eclipse.gmf.runtime.diagram.ui.resources.editor.internal.util;

import java.io.IOException;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.notation.Diagram;

public final class DiagramIOUtil {
	private DiagramIOUtil() {
	}

	public static void save(TransactionalEditingDomain domain, IFile file, Diagram diagram, IProgressMonitor monitor, Map options)
			throws CoreException {
		Resource resource = diagram.eResource();
		URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
		if (!uri.equals(resource.getURI())) {
			resource.setURI(uri);
		}
		try {
			resource.save(options);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.gmf.runtime.standin", e.getMessage(), e));
		}
		file.refreshLocal(IResource.DEPTH_ZERO, monitor);
	}
}
