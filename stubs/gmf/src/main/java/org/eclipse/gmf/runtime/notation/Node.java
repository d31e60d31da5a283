// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface Node
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public interface Node extends View {
	LayoutConstraint getLayoutConstraint();

	void setLayoutConstraint(LayoutConstraint value);

	LayoutConstraint createLayoutConstraint(EClass eClass);
}
