// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface GuideStyle
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface GuideStyle extends Style {
	EList getHorizontalGuides();

	EList getVerticalGuides();
}
