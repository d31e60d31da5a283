// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface RelativeBendpoints
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface RelativeBendpoints extends Bendpoints {
	java.util.List getPoints();

	void setPoints(java.util.List value);
}
