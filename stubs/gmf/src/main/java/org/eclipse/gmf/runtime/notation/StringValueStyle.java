// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface StringValueStyle
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface StringValueStyle extends NamedStyle {
	String getStringValue();

	void setStringValue(String value);
}
