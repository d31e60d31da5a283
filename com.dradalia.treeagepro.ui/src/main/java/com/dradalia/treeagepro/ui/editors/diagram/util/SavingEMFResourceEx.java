/*
 * Serializes a copy of diagram content so that only the domain tree nodes behind the copied
 * notation nodes are written, and references that stay within the copy are written as
 * same-document references. The constructor gathers the TreeNode element of every notation Node
 * among the copy's original objects into a set. The XMI saver built in createXMLSave skips any
 * TreeNode not in that set. Its reference checks treat a target as local when it belongs to this
 * resource, or when it or one of its ancestors is among the copy's total copy objects. Proxies
 * always count as cross-document.
 */
package com.dradalia.treeagepro.ui.editors.diagram.util;

import com.dradalia.model.tree.TreeNode;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.InternalEList;
import org.eclipse.emf.ecore.xmi.XMLSave;
import org.eclipse.emf.ecore.xmi.impl.XMISaveImpl;
import org.eclipse.gmf.runtime.emf.clipboard.core.CopyObjects;
import org.eclipse.gmf.runtime.emf.clipboard.core.IClipboardSupport;
import org.eclipse.gmf.runtime.emf.clipboard.core.internal.SavingEMFResource;
import org.eclipse.gmf.runtime.notation.Node;

public class SavingEMFResourceEx extends SavingEMFResource {

	private final CopyObjects copyObjects;
	private Collection<TreeNode> copyTreeNodes;
	
	public SavingEMFResourceEx(URI uri, String uriPath, Map map, Map map2,
			CopyObjects copyObjects, IClipboardSupport support) {
		super(uri, uriPath, map, map2, copyObjects, support);
		this.copyObjects = copyObjects;
		setCopyTreeNodes(copyObjects.originalObjects);
		
	}

	/**
	 * Rebuilds the set from scratch: objects that are not Nodes, and Nodes whose element is not a
	 * TreeNode, add nothing, and the HashSet absorbs duplicates.
	 */
	private void setCopyTreeNodes(Collection collection) {
		copyTreeNodes = new HashSet<>();
		for (Object object : collection) {
			if (object instanceof Node) {
				EObject target = ((Node)object).getElement();
				if (target instanceof TreeNode) {
					copyTreeNodes.add((TreeNode)target);
				}
			}
		}
	}
	
	@Override
	protected XMLSave createXMLSave() {
		return new XMISaveImpl(createXMLHelper()) {
			
			// Routes this overload through the EObject version below, so the TreeNode filter
			// applies whichever overload is called.
			protected void saveElement(InternalEObject o, EStructuralFeature f) {
				saveElement((EObject) o, f);
			}
			
			@Override
			protected void saveElement(EObject o, EStructuralFeature f) {
				// Non-TreeNode elements are always saved; for a TreeNode outside the set, super is
				// never called, so nothing of it is written.
				if (o instanceof TreeNode) {
					if (copyTreeNodes.contains(o)==false) {
						return;
					}
				}
				super.saveElement(o, f);
			}
			
			// results: 0 = skip, 1 = same document, 2 = cross document
			@Override
			protected int sameDocMany(EObject o, EStructuralFeature f) {
				InternalEList values = (InternalEList)helper.getValue(o, f);
				if (values.isEmpty()) {
					return 0;
				}
				// basicIterator does not resolve proxies
				Iterator iterator = values.basicIterator();
				// The first proxy or outside value makes the whole list cross-document; 1 comes
				// back only when every value is local.
				while (iterator.hasNext()) {
					InternalEObject v = (InternalEObject) iterator.next();
					if (v.eIsProxy()) {
						return 2;
					}
					else if (isInSavingResourceEx(v)==false) {
						return 2;
					}
				}
				return 1;
			}
			
			@Override
			protected int sameDocSingle(EObject o, EStructuralFeature f) {
				InternalEObject v = (InternalEObject)helper.getValue(o, f);
				if (v==null) {
					return 0;
				}
				if (v.eIsProxy()) {
					return 2;
				}
				return isInSavingResourceEx(v) ? 1 : 2;
			}
		};
	}

	private boolean isInSavingResourceEx(EObject v) {
		if (v.eResource()==SavingEMFResourceEx.this) {
			return true;
		}
		// Climbing eContainer means a value nested anywhere under a copied object counts as local;
		// the loop ends at a root, whose container is null.
		EObject o = v;
		while (o!=null) {
			if (copyObjects.totalCopyObjects.contains(o)==true) {
				return true;
			}
			o = o.eContainer();
		}
		return false;
	}
}
