// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface Size
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface Size extends LayoutConstraint {
	int getWidth();

	void setWidth(int value);

	int getHeight();

	void setHeight(int value);
}
