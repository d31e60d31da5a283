// Stand-in for GMF's ClipboardSupportUtil: helpers of copy and paste (top-most objects, adding into features, resolving proxies by id)
package org.eclipse.gmf.runtime.emf.clipboard.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.InternalEObject;

public final class ClipboardSupportUtil {
	private ClipboardSupportUtil() {
	}

	/** The objects of the collection that are not inside another one of them. */
	public static Collection getCopyElements(Collection eObjects) {
		List<EObject> result = new ArrayList<>();
		for (Object o : eObjects) {
			EObject e = (EObject) o;
			boolean inner = false;
			for (EObject c = e.eContainer(); c != null && !inner; c = c.eContainer()) {
				inner = eObjects.contains(c);
			}
			if (!inner && !result.contains(e)) {
				result.add(e);
			}
		}
		return result;
	}

	public static boolean isOkToAppendEObjectAt(EObject parent, EReference reference, EObject eObject) {
		if (parent == null || reference == null || eObject == null || !reference.isChangeable() || reference.isDerived()
				|| !reference.getEReferenceType().isInstance(eObject) || !parent.eClass().getEAllReferences().contains(reference)) {
			return false;
		}
		if (reference.isMany()) {
			int upper = reference.getUpperBound();
			return upper < 0 || ((List<?>) parent.eGet(reference)).size() < upper;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public static EObject appendEObjectAt(EObject parent, EReference reference, EObject eObject) {
		if (!isOkToAppendEObjectAt(parent, reference, eObject)) {
			return null;
		}
		((List<EObject>) parent.eGet(reference)).add(eObject);
		return eObject;
	}

	public static EObject setEObject(EObject parent, EReference reference, EObject eObject) {
		if (!isOkToAppendEObjectAt(parent, reference, eObject)) {
			return null;
		}
		parent.eSet(reference, eObject);
		return eObject;
	}

	/** The object a proxy stands for, found by its URI fragment among the loaded objects; the proxy itself when not found. */
	public static EObject resolve(EObject proxy, Map idToEObjectMap) {
		if (proxy == null || !proxy.eIsProxy()) {
			return proxy;
		}
		String fragment = ((InternalEObject) proxy).eProxyURI().fragment();
		Object found = fragment == null ? null : idToEObjectMap.get(fragment);
		return found instanceof EObject e ? e : proxy;
	}
}
