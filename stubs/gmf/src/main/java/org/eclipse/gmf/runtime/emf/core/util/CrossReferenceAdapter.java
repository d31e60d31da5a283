// Stand-in for GMF's CrossReferenceAdapter: an ECrossReferenceAdapter kept on a resource set, found again by getExistingCrossReferenceAdapter
package org.eclipse.gmf.runtime.emf.core.util;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;

public class CrossReferenceAdapter extends ECrossReferenceAdapter {

	public static CrossReferenceAdapter getExistingCrossReferenceAdapter(ResourceSet resourceSet) {
		for (Adapter a : resourceSet.eAdapters()) {
			if (a instanceof CrossReferenceAdapter c) {
				return c;
			}
		}
		return null;
	}
}
