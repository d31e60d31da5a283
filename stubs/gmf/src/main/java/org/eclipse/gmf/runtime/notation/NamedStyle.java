// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface NamedStyle
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface NamedStyle extends Style {
	String getName();

	void setName(String value);
}
