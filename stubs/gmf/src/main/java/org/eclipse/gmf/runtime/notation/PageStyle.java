// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface PageStyle
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface PageStyle extends Style {
	int getPageX();

	void setPageX(int value);

	int getPageY();

	void setPageY(int value);

	int getPageWidth();

	void setPageWidth(int value);

	int getPageHeight();

	void setPageHeight(int value);
}
