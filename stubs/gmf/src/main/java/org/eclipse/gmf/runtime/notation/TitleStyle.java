// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface TitleStyle
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface TitleStyle extends Style {
	boolean isShowTitle();

	void setShowTitle(boolean value);
}
