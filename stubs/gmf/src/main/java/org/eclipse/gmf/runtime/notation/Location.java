// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface Location
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface Location extends LayoutConstraint {
	int getX();

	void setX(int value);

	int getY();

	void setY(int value);
}
