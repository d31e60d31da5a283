// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface CanonicalStyle
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface CanonicalStyle extends Style {
	boolean isCanonical();

	void setCanonical(boolean value);
}
