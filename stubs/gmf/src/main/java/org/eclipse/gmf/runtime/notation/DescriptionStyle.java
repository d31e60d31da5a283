// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface DescriptionStyle
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface DescriptionStyle extends Style {
	String getDescription();

	void setDescription(String value);
}
