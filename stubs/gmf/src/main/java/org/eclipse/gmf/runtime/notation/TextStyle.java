// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface TextStyle
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface TextStyle extends Style {
	TextAlignment getTextAlignment();

	void setTextAlignment(TextAlignment value);
}
