// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface LineTypeStyle
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface LineTypeStyle extends Style {
	LineType getLineType();

	void setLineType(LineType value);
}
