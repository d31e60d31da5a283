// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface IdentityAnchor
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface IdentityAnchor extends Anchor {
	String getId();

	void setId(String value);
}
