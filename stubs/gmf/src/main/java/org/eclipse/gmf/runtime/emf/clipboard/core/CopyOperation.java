// Stand-in for GMF's CopyOperation: writes the objects to copy (plus what their clipboard support says is copied along) as an XMI string
package org.eclipse.gmf.runtime.emf.clipboard.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.gmf.runtime.emf.clipboard.core.internal.SavingEMFResource;

public class CopyOperation {
	private final IProgressMonitor monitor;
	private final IClipboardSupport clipboardSupport;
	private final Collection eObjects;
	private final Map hintMap;
	private CopyObjects copyObjects;

	public CopyOperation(IProgressMonitor monitor, IClipboardSupport clipboardSupport, Collection eObjects, Map hintMap) {
		this.monitor = monitor;
		this.clipboardSupport = clipboardSupport;
		this.eObjects = eObjects;
		this.hintMap = hintMap == null ? new HashMap() : hintMap;
	}

	public IProgressMonitor getProgressMonitor() {
		return monitor;
	}

	public IClipboardSupport getClipboardOperationHelper() {
		return clipboardSupport;
	}

	public Collection getEObjects() {
		return eObjects;
	}

	public Map getHintMap() {
		return hintMap;
	}

	/** The objects to copy and those copied along with them. */
	public CopyObjects getCopyObjects() {
		if (copyObjects == null) {
			copyObjects = new CopyObjects(ClipboardSupportUtil.getCopyElements(eObjects));
			List<EObject> pending = new ArrayList<>();
			for (Object o : copyObjects.totalCopyObjects) {
				pending.add((EObject) o);
			}
			while (!pending.isEmpty()) {
				EObject e = pending.remove(pending.size() - 1);
				for (EReference ref : e.eClass().getEAllReferences()) {
					if (ref.isContainment() || ref.isDerived() || ref.isTransient()) {
						continue;
					}
					Object value = e.eGet(ref);
					for (Object v : value instanceof Collection<?> c ? c : value == null ? List.of() : List.of(value)) {
						if (v instanceof EObject target && !copyObjects.totalCopyObjects.contains(target)
								&& clipboardSupport.isCopyAlways(e, ref, target)) {
							copyObjects.totalCopyObjects.add(target);
							pending.add(target);
						}
					}
				}
			}
		}
		return copyObjects;
	}

	protected SavingEMFResource createSavingEMFResource(CopyObjects objects) {
		return new SavingEMFResource(URI.createURI("clipboard:/copy.xmi"), "UTF-8", new HashMap(), new HashMap(), objects, clipboardSupport);
	}

	public String copy() throws Exception {
		SavingEMFResource resource = createSavingEMFResource(getCopyObjects());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			resource.save(out, null);
		} catch (IOException e) {
			throw new Exception(e.getMessage(), e);
		}
		return out.toString(StandardCharsets.UTF_8);
	}
}
