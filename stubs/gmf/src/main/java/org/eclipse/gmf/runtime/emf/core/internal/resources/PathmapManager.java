// Stand-in for GMF's PathmapManager: the resource-set adapter that resolves pathmap:// URIs (no pathmaps are declared here)
package org.eclipse.gmf.runtime.emf.core.internal.resources;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.resource.ResourceSet;

public class PathmapManager extends AdapterImpl {

	public static PathmapManager getExistingPathmapManager(ResourceSet resourceSet) {
		for (Adapter a : resourceSet.eAdapters()) {
			if (a instanceof PathmapManager p) {
				return p;
			}
		}
		return null;
	}
}
