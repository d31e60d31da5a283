// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface Guide
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

public interface Guide extends EObject {
	int getPosition();

	void setPosition(int value);

	EMap getNodeMap();
}
