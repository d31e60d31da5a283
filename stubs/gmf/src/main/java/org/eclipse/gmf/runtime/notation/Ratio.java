// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface Ratio
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface Ratio extends LayoutConstraint {
	double getValue();

	void setValue(double value);
}
