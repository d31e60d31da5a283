// Stand-in for GMF's GMFResource: an XMI resource that gives every object a UUID
package org.eclipse.gmf.runtime.emf.core.resources;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

public class GMFResource extends XMIResourceImpl {

	public GMFResource(URI uri) {
		super(uri);
		getDefaultLoadOptions().putAll(GMFResourceFactory.getDefaultLoadOptions());
		getDefaultSaveOptions().putAll(GMFResourceFactory.getDefaultSaveOptions());
	}

	@Override
	protected boolean useUUIDs() {
		return true;
	}
}
