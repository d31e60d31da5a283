/*
 * Deep-copies a tree node with EMF's Copier and appends the copy under the original's parent. The
 * constructor does all the work: copy, resolve references, publish every original-to-copy mapping
 * into the caller's map, then give the copy a fresh name ID.
 */
package com.dradalia.treeagepro.analysis.util.internal;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.SemanticUtil;

import java.util.HashMap;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class TreeCopier {

	private final EClass newType;
	private boolean generateNewNameID = true;

	public TreeCopier(TreeNode node, HashMap crossReference, EClass newType) {
		this.newType = newType;
		
		EcoreUtil.Copier copier = createCopier();
		copier.copy(node);
		// This call must follow the copy, because it redirects references to copies through the
		// finished map.
		copier.copyReferences();

		crossReference.putAll(copier);
		TreeNode newNode = (TreeNode)copier.get(node);
		if (generateNewNameID) {
			// The node's container must be a TreeDocument, or the cast throws ClassCastException.
			newNode.setNameID(SemanticUtil.generateNodeNameID((TreeDocument) node.eContainer()));
		}

		node.getParent().getChildren().add(newNode);
	}

	protected EcoreUtil.Copier createCopier() {
		if (newType == null) {
			return new EcoreUtil.Copier();
		} else {
			return new EcoreUtil.Copier() {
				protected EClass getTarget(EClass eClass) {
					// Any object whose class is TreeNode or a subtype becomes newType; every other
					// object keeps its class.
					if (TreePackage.Literals.TREE_NODE.isSuperTypeOf(eClass)) {
						return newType;
					} else {
						return eClass;
					}
				}

				protected void copyContainment(EReference eReference, EObject eObject, EObject copyEObject) {
					if (shouldCopy(eReference, eObject, copyEObject)) {
						super.copyContainment(eReference, eObject, copyEObject);
					}
				}

				protected void copyAttribute(EAttribute eAttribute, EObject eObject, EObject copyEObject) {
					if (shouldCopy(eAttribute, eObject, copyEObject)) {
						super.copyAttribute(eAttribute, eObject, copyEObject);
					}
				}

				// For tree-node sources, only attributes and containments that newType also
				// defines are copied, so the rest stay at their defaults.
				protected boolean shouldCopy(EStructuralFeature feature, EObject object, EObject copy) {
					if (object instanceof TreeNode) {
						if (newType.getFeatureID(feature) != -1) {
							return true;
						} else {
							return false;
						}
					} else {
						return true;
					}
				}
			};
		}
	}

}
