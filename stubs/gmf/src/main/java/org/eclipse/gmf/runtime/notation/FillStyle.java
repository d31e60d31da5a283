// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface FillStyle
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface FillStyle extends Style {
	int getFillColor();

	void setFillColor(int value);
}
