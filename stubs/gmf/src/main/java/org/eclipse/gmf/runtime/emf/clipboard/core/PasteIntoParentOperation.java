// Stand-in for GMF's PasteIntoParentOperation: the paste of all clipboard objects into one parent object: each is pasted by a child paste
// operation (or the one the parent's clipboard support gives instead), then the post-paste operations run
package org.eclipse.gmf.runtime.emf.clipboard.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

public class PasteIntoParentOperation {
	private final EObject parent;
	private final List<ObjectInfo> childObjects;
	private final Map loadedIDToEObjectMap;
	private final IClipboardSupport clipboardSupport;
	private final Set<EObject> pastedElements = new LinkedHashSet<>();
	private final Set<EObject> pasteFailures = new LinkedHashSet<>();

	public PasteIntoParentOperation(EObject parent, List<ObjectInfo> childObjects, Map loadedIDToEObjectMap, IClipboardSupport clipboardSupport) {
		this.parent = parent;
		this.childObjects = childObjects;
		this.loadedIDToEObjectMap = loadedIDToEObjectMap;
		this.clipboardSupport = clipboardSupport;
	}

	public EObject getEObject() {
		return parent;
	}

	public IClipboardSupport getClipboardOperationHelper() {
		return clipboardSupport;
	}

	public Map getLoadedIDToEObjectMapCopy() {
		return new HashMap(loadedIDToEObjectMap);
	}

	/** The same paste into another parent. */
	public PasteIntoParentOperation clone(EObject newParent) {
		return new PasteIntoParentOperation(newParent, childObjects, loadedIDToEObjectMap, clipboardSupport);
	}

	public Set<EObject> getPastedElementSet() {
		return pastedElements;
	}

	public Set<EObject> getPasteFailuresObjectSet() {
		return pasteFailures;
	}

	public void paste() throws Exception {
		List<PasteChildOperation> postOperations = new ArrayList<>();
		for (ObjectInfo info : childObjects) {
			PasteChildOperation op = new PasteChildOperation(this, info);
			if (clipboardSupport.shouldOverrideChildPasteOperation(parent, info.eObject)) {
				PasteChildOperation override = clipboardSupport.getOverrideChildPasteOperation(op);
				if (override != null) {
					op = override;
				}
			}
			op.paste();
			PasteChildOperation post = op.getPostPasteOperation();
			if (post != null) {
				postOperations.add(post);
			}
		}
		for (PasteChildOperation post : postOperations) {
			post.paste();
		}
	}
}
