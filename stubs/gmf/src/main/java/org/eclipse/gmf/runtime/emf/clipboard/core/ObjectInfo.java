// Stand-in for GMF's ObjectInfo: what the clipboard knows of one copied top object (its id and the feature it was held by)
package org.eclipse.gmf.runtime.emf.clipboard.core;

import org.eclipse.emf.ecore.EObject;

public class ObjectInfo {
	public String objId;
	public String containmentFeatureName;
	public EObject eObject;

	public ObjectInfo() {
	}

	public ObjectInfo(EObject eObject, String objId, String containmentFeatureName) {
		this.eObject = eObject;
		this.objId = objId;
		this.containmentFeatureName = containmentFeatureName;
	}
}
