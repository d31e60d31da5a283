// Stand-in for GMF's PasteChildOperation: pastes one clipboard object into its parent (by the feature it was held by, else the first
// containment feature that takes it) and records what was pasted or failed
package org.eclipse.gmf.runtime.emf.clipboard.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

public class PasteChildOperation {
	protected static final PasteChildOperation[] EMPTY_ARRAY = new PasteChildOperation[0];

	private final PasteIntoParentOperation parentPasteProcess;
	private final ObjectInfo childObjectInfo;
	private EObject pastedElement;
	private final List<PasteChildOperation> alwaysCopyObjectPasteOperations = new ArrayList<>();

	public PasteChildOperation(PasteIntoParentOperation parentPasteProcess, ObjectInfo childObjectInfo) {
		this.parentPasteProcess = parentPasteProcess;
		this.childObjectInfo = childObjectInfo;
	}

	public PasteIntoParentOperation getParentPasteProcess() {
		return parentPasteProcess;
	}

	public ObjectInfo getChildObjectInfo() {
		return childObjectInfo;
	}

	public EObject getEObject() {
		return childObjectInfo.eObject;
	}

	public EObject getParentEObject() {
		return parentPasteProcess.getEObject();
	}

	public IClipboardSupport getClipboardOperationHelper() {
		return parentPasteProcess.getClipboardOperationHelper();
	}

	public void paste() throws Exception {
		EObject pasted = doPasteInto(getParentEObject());
		if (pasted != null) {
			setPastedElement(pasted);
			addPastedElement(pasted);
		} else {
			addPasteFailuresObject(getEObject());
		}
	}

	/** Pastes into the parent through the feature the object was copied from, else the first containment feature that takes it. */
	protected EObject doPasteInto(EObject parent) {
		EReference feature = null;
		if (childObjectInfo.containmentFeatureName != null) {
			EStructuralFeature f = parent.eClass().getEStructuralFeature(childObjectInfo.containmentFeatureName);
			if (f instanceof EReference r && ClipboardSupportUtil.isOkToAppendEObjectAt(parent, r, getEObject())) {
				feature = r;
			}
		}
		if (feature == null) {
			for (EReference r : parent.eClass().getEAllContainments()) {
				if (ClipboardSupportUtil.isOkToAppendEObjectAt(parent, r, getEObject())) {
					feature = r;
					break;
				}
			}
		}
		return feature == null ? null : doPasteInto(parent, feature);
	}

	protected EObject doPasteInto(EObject parent, EReference feature) {
		return feature.isMany() ? ClipboardSupportUtil.appendEObjectAt(parent, feature, getEObject())
				: ClipboardSupportUtil.setEObject(parent, feature, getEObject());
	}

	/** Whether the object may go in (true), or an equal one is already there (false). */
	protected boolean handleCollision(EReference reference, List list, EObject eObject, ObjectInfo objectInfo) {
		return true;
	}

	protected boolean handleCollision(EReference reference, EObject current, EObject eObject, ObjectInfo objectInfo) {
		return true;
	}

	/** Copies the set attributes of the pasted object into the existing one (all when mergeAll, else only those unset there). */
	protected void mergeEObjects(boolean mergeAll, EObject existing, EObject pasted, ObjectInfo objectInfo) {
		for (EAttribute a : existing.eClass().getEAllAttributes()) {
			if (a.isChangeable() && !a.isDerived() && pasted.eIsSet(a) && (mergeAll || !existing.eIsSet(a))) {
				existing.eSet(a, pasted.eGet(a));
			}
		}
	}

	protected boolean shouldPasteAlwaysCopyObject(ObjectInfo objectInfo) {
		return false;
	}

	protected PasteChildOperation makeAuxiliaryChildPasteProcess(ObjectInfo objectInfo) {
		return null;
	}

	protected List getAlwaysCopyObjectPasteOperations() {
		return alwaysCopyObjectPasteOperations;
	}

	public PasteChildOperation getPostPasteOperation() {
		return null;
	}

	public EObject getPastedElement() {
		return pastedElement;
	}

	protected void setPastedElement(EObject pastedElement) {
		this.pastedElement = pastedElement;
	}

	protected void addPastedElement(EObject element) {
		parentPasteProcess.getPastedElementSet().add(element);
	}

	protected void addPasteFailuresObject(EObject eObject) {
		parentPasteProcess.getPasteFailuresObjectSet().add(eObject);
	}
}
