// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface LineStyle
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface LineStyle extends Style {
	int getLineColor();

	void setLineColor(int value);

	int getLineWidth();

	void setLineWidth(int value);
}
