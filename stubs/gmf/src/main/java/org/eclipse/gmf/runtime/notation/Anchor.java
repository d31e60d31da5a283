// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface Anchor
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface Anchor extends EObject {
}
