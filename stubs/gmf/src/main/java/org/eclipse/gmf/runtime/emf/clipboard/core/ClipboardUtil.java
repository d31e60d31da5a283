// Stand-in for GMF's ClipboardUtil: copies model objects to a string and pastes such a string into an object or resource (through the
// target model's clipboard support)
package org.eclipse.gmf.runtime.emf.clipboard.core;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

public final class ClipboardUtil {
	private ClipboardUtil() {
	}

	public static String copyElementsToString(Collection eObjects, Map hintMap, IProgressMonitor monitor) {
		if (eObjects == null || eObjects.isEmpty()) {
			return "";
		}
		EObject first = (EObject) eObjects.iterator().next();
		IClipboardSupport support = ClipboardSupportManager.getClipboardSupport(first.eClass().getEPackage());
		CopyOperation copy = new CopyOperation(monitor, support, eObjects, hintMap);
		if (support.shouldOverrideCopyOperation(eObjects, hintMap)) {
			CopyOperation override = support.getOverrideCopyOperation(copy);
			if (override != null) {
				copy = override;
			}
		}
		try {
			return copy.copy();
		} catch (Exception e) {
			throw new IllegalStateException("Copy failed", e);
		}
	}

	/** Pastes the objects of the string into the target (an EObject or a Resource) and returns those pasted. */
	public static Collection pasteElementsFromString(String string, Object target, Map hintMap, IProgressMonitor monitor) {
		if (string == null || string.isEmpty()) {
			return new ArrayList<>();
		}
		ResourceSet rs = target instanceof Resource r && r.getResourceSet() != null ? r.getResourceSet()
				: target instanceof EObject e && e.eResource() != null && e.eResource().getResourceSet() != null ? e.eResource().getResourceSet()
						: new ResourceSetImpl();
		XMIResourceImpl loaded = new XMIResourceImpl(URI.createURI("clipboard:/paste" + System.nanoTime() + ".xmi"));
		rs.getResources().add(loaded);
		try {
			loaded.load(new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8)), null);
			if (target instanceof Resource resource) {
				List<EObject> roots = new ArrayList<>(loaded.getContents());
				resource.getContents().addAll(roots);
				return roots;
			}
			EObject parent = (EObject) target;
			Map idToEObject = new HashMap();
			List<ObjectInfo> infos = new ArrayList<>();
			for (java.util.Iterator<EObject> it = loaded.getAllContents(); it.hasNext();) {
				EObject e = it.next();
				String id = ((XMLResource) loaded).getID(e);
				if (id != null) {
					idToEObject.put(id, e);
				}
			}
			for (EObject root : new ArrayList<>(loaded.getContents())) {
				infos.add(new ObjectInfo(root, loaded.getID(root), null));
			}
			IClipboardSupport support = ClipboardSupportManager.getClipboardSupport(parent.eClass().getEPackage());
			PasteIntoParentOperation paste = new PasteIntoParentOperation(parent, infos, idToEObject, support);
			paste.paste();
			return new ArrayList<>(paste.getPastedElementSet());
		} catch (Exception e) {
			throw new IllegalStateException("Paste failed", e);
		} finally {
			loaded.getContents().clear();
			rs.getResources().remove(loaded);
		}
	}
}
