// Stand-in for GMF's SavingEMFResource: an XMI resource that writes the copied objects where they are (without taking them out of their
// own resources); objects keep their ids, and references between copied objects stay local
package org.eclipse.gmf.runtime.emf.clipboard.core.internal;

import java.util.Map;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.gmf.runtime.emf.clipboard.core.CopyObjects;
import org.eclipse.gmf.runtime.emf.clipboard.core.IClipboardSupport;

public class SavingEMFResource extends XMIResourceImpl {
	private final Map idToEObject;
	private final Map eObjectToId;
	private final CopyObjects copyObjects;
	private final IClipboardSupport support;
	private final EList<EObject> roots = new BasicEList<>();

	public SavingEMFResource(URI uri, String encoding, Map idToEObjectMap, Map eObjectToIdMap, CopyObjects copyObjects,
			IClipboardSupport support) {
		super(uri);
		setEncoding(encoding == null ? "UTF-8" : encoding);
		this.idToEObject = idToEObjectMap;
		this.eObjectToId = eObjectToIdMap;
		this.copyObjects = copyObjects;
		this.support = support;
		for (Object o : copyObjects.totalCopyObjects) {
			EObject e = (EObject) o;
			if (!containedInOther(e)) {
				roots.add(e);
			}
		}
	}

	private boolean containedInOther(EObject e) {
		for (EObject c = e.eContainer(); c != null; c = c.eContainer()) {
			if (copyObjects.totalCopyObjects.contains(c)) {
				return true;
			}
		}
		return false;
	}

	public IClipboardSupport getClipboardSupport() {
		return support;
	}

	@Override
	public EList<EObject> getContents() {
		return roots;
	}

	@Override
	public String getID(EObject eObject) {
		Object id = eObjectToId.get(eObject);
		if (id == null) {
			Resource r = eObject.eResource();
			id = r instanceof XMLResource x && x.getID(eObject) != null ? x.getID(eObject) : org.eclipse.emf.ecore.util.EcoreUtil.generateUUID();
			eObjectToId.put(eObject, id);
			idToEObject.put(id, eObject);
		}
		return (String) id;
	}

	@Override
	public String getURIFragment(EObject eObject) {
		return isSaved(eObject) ? getID(eObject) : super.getURIFragment(eObject);
	}

	/** Whether the object is written here (it is, or is inside, a copied object). */
	protected boolean isSaved(EObject eObject) {
		for (EObject o = eObject; o != null; o = o.eContainer()) {
			if (copyObjects.totalCopyObjects.contains(o)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected org.eclipse.emf.ecore.xmi.XMLSave createXMLSave() {
		return new org.eclipse.emf.ecore.xmi.impl.XMISaveImpl(createXMLHelper()) {
			@Override
			protected int sameDocSingle(EObject o, org.eclipse.emf.ecore.EStructuralFeature f) {
				EObject v = (EObject) helper.getValue(o, f);
				if (v == null) {
					return SKIP;
				}
				return !v.eIsProxy() && isSaved(v) ? SAME_DOC : CROSS_DOC;
			}

			@Override
			protected int sameDocMany(EObject o, org.eclipse.emf.ecore.EStructuralFeature f) {
				java.util.List<?> values = (java.util.List<?>) helper.getValue(o, f);
				if (values.isEmpty()) {
					return SKIP;
				}
				for (Object v : values) {
					if (((EObject) v).eIsProxy() || !isSaved((EObject) v)) {
						return CROSS_DOC;
					}
				}
				return SAME_DOC;
			}
		};
	}

	@Override
	protected boolean useUUIDs() {
		return true;
	}
}
