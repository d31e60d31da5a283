// Stand-in for GMF's PackageUtil: a stable string id for a model feature ("nsURI#Class.feature"), and the feature back from it
package org.eclipse.gmf.runtime.emf.core.util;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

public final class PackageUtil {
	private PackageUtil() {
	}

	public static String getID(ENamedElement element) {
		if (element instanceof EStructuralFeature f) {
			EClass c = f.getEContainingClass();
			return c.getEPackage().getNsURI() + "#" + c.getName() + "." + f.getName();
		}
		if (element instanceof EClass c) {
			return c.getEPackage().getNsURI() + "#" + c.getName();
		}
		return element instanceof EPackage p ? p.getNsURI() : element.getName();
	}

	/** The feature an id from {@link #getID} names, or null. */
	public static EStructuralFeature getFeature(String id) {
		int hash = id == null ? -1 : id.indexOf('#');
		int dot = id == null ? -1 : id.lastIndexOf('.');
		if (hash < 0 || dot < hash) {
			return null;
		}
		EPackage p = EPackage.Registry.INSTANCE.getEPackage(id.substring(0, hash));
		if (p == null) {
			return null;
		}
		Object c = p.getEClassifier(id.substring(hash + 1, dot));
		return c instanceof EClass ec ? ec.getEStructuralFeature(id.substring(dot + 1)) : null;
	}
}
