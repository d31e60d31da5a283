// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): common base of the model objects, keeps every feature reflectively
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

public abstract class NotationObjectImpl extends DynamicEObjectImpl {

	protected NotationObjectImpl(EClass eClass) {
		super(eClass);
	}
}
