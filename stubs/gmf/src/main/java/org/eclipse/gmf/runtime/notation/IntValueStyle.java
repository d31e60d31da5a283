// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface IntValueStyle
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface IntValueStyle extends NamedStyle {
	int getIntValue();

	void setIntValue(int value);
}
