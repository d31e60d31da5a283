// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface BooleanValueStyle
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface BooleanValueStyle extends NamedStyle {
	boolean isBooleanValue();

	void setBooleanValue(boolean value);
}
