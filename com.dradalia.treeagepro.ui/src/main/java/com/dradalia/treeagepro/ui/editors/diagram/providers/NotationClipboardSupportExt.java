/*
 * Customizes GMF notation clipboard handling for tree diagrams. Every copy goes through
 * CopyOperationEx. Pastes of TreeNode, Variable and view Node objects are replaced with custom
 * operations. TreeNode pastes regenerate name IDs across the whole pasted subtree and register the
 * root's original-to-new ID pair with EditDiagramGlobalActionHandler. They also unset
 * attach-to-clone-master when the clipboard metadata's tree hash differs from the target
 * document's hash code. Variable pastes reuse an existing variable with the same name ID instead
 * of adding a second one. View pastes are filtered by shouldAllowPasteView, which checks the
 * parent view type, the layer edit part's supported types and matching EPackages.
 */
package com.dradalia.treeagepro.ui.editors.diagram.providers;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.LayerEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.CopyOperationEx;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.BasicEObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.FeatureMapUtil;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.emf.clipboard.core.ClipboardSupportUtil;
import org.eclipse.gmf.runtime.emf.clipboard.core.CopyOperation;
import org.eclipse.gmf.runtime.emf.clipboard.core.IClipboardSupport;
import org.eclipse.gmf.runtime.emf.clipboard.core.IClipboardSupportFactory;
import org.eclipse.gmf.runtime.emf.clipboard.core.ObjectInfo;
import org.eclipse.gmf.runtime.emf.clipboard.core.OverrideCopyOperation;
import org.eclipse.gmf.runtime.emf.clipboard.core.OverridePasteChildOperation;
import org.eclipse.gmf.runtime.emf.clipboard.core.PasteChildOperation;
import org.eclipse.gmf.runtime.emf.clipboard.core.PostPasteChildOperation;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.gmf.runtime.notation.providers.internal.copypaste.NotationClipboardOperationHelper;

/**
 * A variant (with extensions) of {@link NotationClipboardOperationHelper}.
 * <p>
 * It overrides pasting of TreeNode and Variable objects and restricts which
 * views may be pasted into which parent views.
 */
public final class NotationClipboardSupportExt extends
		NotationClipboardOperationHelper {

	/**
	 * A variable held under VARIABLE_DEFINITION__VARIABLE is always reported as copy-always, while
	 * a variable's correlations never are; any other containment feature uses the inherited
	 * notation rule.
	 */
	@Override
	public boolean isCopyAlways(EObject object, EReference containmentFeature, Object anyValue) {
		if (containmentFeature == TreePackage.Literals.VARIABLE_DEFINITION__VARIABLE) {
			return true;
		}
		if (containmentFeature == TreePackage.Literals.VARIABLE__CORRELATIONS) {
			return false;
		}
		return super.isCopyAlways(object, containmentFeature, anyValue);
	}

	/**
	 * Any TreeNode or Variable child is overridden whatever its parent is; for other children the
	 * inherited helper decides.
	 */
	@Override
	public boolean shouldOverrideChildPasteOperation(EObject parent, EObject child) {
		if (child instanceof TreeNode || child instanceof Variable) {
			return true;
		}
		return super.shouldOverrideChildPasteOperation(parent, child);
	}

	/**
	 * TreeNode and Variable are checked first, so they never go through the view filter. A view
	 * Node that passes shouldAllowPasteView gets a positional operation whose always-copy flag is
	 * true only when the node references a semantic element. Anything else yields null.
	 */
	@Override
	public OverridePasteChildOperation getOverrideChildPasteOperation(PasteChildOperation pasteChild) {
		EObject current = pasteChild.getEObject();

		if (current instanceof TreeNode) {
			// Paste of the domain model itself is altered for TreeNode and Variable objects
			return getTreeNodePasteOperation(pasteChild);
		}
		if (current instanceof Variable) {
			return getVariablePasteOperation(pasteChild);
		}
		if (shouldAllowPasteView(pasteChild) && current instanceof Node) {
			if (((Node) current).getElement() != null) {
				return new PositionalGeneralViewPasteOperationExt(pasteChild, true);
			}
			return new PositionalGeneralViewPasteOperationExt(pasteChild, false);
		}
		return null;
	}

	/**
	 * The anonymous operation expects a TreeDocument parent; the casts in paste() throw
	 * ClassCastException otherwise.
	 */
	private static OverridePasteChildOperation getTreeNodePasteOperation(final PasteChildOperation pasteChild) {
		return new OverridePasteChildOperation(pasteChild) {

			/**
			 * Regenerates the name IDs of the pasted subtree. When the clipboard
			 * metadata shows the subtree comes from another tree, the
			 * attach-to-clone-master setting is unset as well.
			 */
			@Override
			public void paste() throws Exception {
				TreeDocument parent = (TreeDocument) getParentEObject();
				TreeNode current = (TreeNode) getEObject();
				boolean needsCloneFix = false;
				SubtreeClipboard clipboard = EditDiagramGlobalActionHandler.getActiveSubtreeClipboard();
				// Without pasting metadata, the clone setting is left alone and only name IDs are
				// regenerated.
				if (clipboard.getPastingMetadata() != null) {
					// For example, if the recorded tree hash and the target document's hashCode
					// differ, needsCloneFix becomes true and the whole subtree has
					// attach-to-clone-master unset.
					boolean pastingFromOtherModel = (clipboard.getPastingMetadata().getTreeHash() != parent.hashCode());
					needsCloneFix = pastingFromOtherModel;
				}
				if (needsCloneFix) {
					fixClones(current);
				}
				
				// Node name IDs are regenerated to avoid possible collision
				// in TreeDocument. Generated name ID of the pasted node may
				// not be the same as the original.
				String originalNameID = current.getNameID();
				// The new ID is generated against the target document before the node is attached.
				// The original/new pair is registered with EditDiagramGlobalActionHandler, keyed
				// by the original ID.
				String pastedNameID = SemanticUtil.generateNodeNameID(parent);
				EditDiagramGlobalActionHandler.setPasteNodeNameID(
						originalNameID, pastedNameID);
				// The root and all descendants are renamed before doPasteInto, so the subtree
				// enters the document already carrying its new IDs.
				current.setNameID(pastedNameID);
				subtreeFixes(parent, current, needsCloneFix);
				
				// A null result is recorded as a paste failure for the clipboard object rather
				// than thrown.
				EObject pasted = doPasteInto(parent);
				if (pasted != null) {
					setPastedElement(pasted);
					addPastedElement(pasted);
				} else {
					addPasteFailuresObject(getEObject());
				}
			}
		};
	}
	
	/*
	 * Recursively regenerates name IDs of all descendants of the pasted node
	 * and, if requested, unsets their attach-to-clone-master setting.
	 */
	private static void subtreeFixes(TreeDocument parent, TreeNode pasting, boolean needsCloneFix) {
		// Walks the subtree depth-first through getChildren(). Each child is fixed and renamed
		// before its own children. For a root with children A (containing B) and C, the order is
		// A, B, C. Only the root's ID pair is registered through setPasteNodeNameID; descendant
		// renames are not.
		for (Iterator<TreeNode> countingOrdinal = pasting.getChildren().iterator(); countingOrdinal.hasNext();) {
			TreeNode associated = countingOrdinal.next();
			if (needsCloneFix) {
				fixClones(associated);
			}
			associated.setNameID(SemanticUtil.generateNodeNameID(parent));
			subtreeFixes(parent, associated, needsCloneFix);
		}
	}
	
	/**
	 * The attribute is unset only when it is explicitly set, so an already-unset node is left
	 * unchanged.
	 */
	private static void fixClones(TreeNode pasting) {
		if (pasting.isSetAttachToCloneMaster()) {
			pasting.unsetAttachToCloneMaster();
		}		
	}

	/**
	 * Like the TreeNode operation, this one casts its parent to TreeDocument.
	 */
	private static OverridePasteChildOperation getVariablePasteOperation(final PasteChildOperation pasteChild) {
		return new OverridePasteChildOperation(pasteChild) {

			/**
			 * Merges into an existing variable with the same name ID, otherwise
			 * pastes the variable into the document.
			 */
			@Override
			public void paste() {
				TreeDocument parent = (TreeDocument) getParentEObject();
				Variable current = (Variable) getEObject();
				// A collision is detected by name ID alone. On a match, no new variable is added
				// and the existing one becomes the pasted element.
				Variable collision = parent.findVariable(current.getNameID());
				EObject pasted;
				if (collision != null ) {
					mergeEObjects(true, collision,
							current, getChildObjectInfo());
					pasted = collision;
				} else {
					pasted = doPasteInto(parent);
				}
				if (pasted != null) {
					setPastedElement(pasted);
					addPastedElement(pasted);
				} else {
					addPasteFailuresObject(getEObject());
				}
			}
		};
	}

	/**
	 * Both objects must be Views, otherwise the answer is false. The checks run in this order. A
	 * parent of type "Diagx" accepts anything. An "ExpectedValue" view is refused under
	 * "TreeExpectedValues". A Node needs the parent's edit part to be a LayerEditPart that
	 * supports the node's type. Finally, the semantic element's package must match.
	 */
	private boolean shouldAllowPasteView(PasteChildOperation pasteChild) {
		EObject current = pasteChild.getEObject();
		EObject parent = pasteChild.getParentEObject();
		if (parent instanceof View && current instanceof View) {
			if (((View) parent).getType().equals("Diagx")) {
				return true;
			} else if (((View) parent).getType().equals("TreeExpectedValues")
					&& ((View) current).getType().equals("ExpectedValue")) {
				return false;
			} else {
				if (current instanceof Node) {
					// Nodes may only be pasted into a layer that supports their type.
					EditPart parentPart = DiagramUtil.getEditPart((View) parent);
					// If no edit part is found for the parent view, the layer check is skipped and
					// the paste goes on to the package checks.
					if (parentPart != null && (!(parentPart instanceof LayerEditPart)
							|| !((LayerEditPart) parentPart).isSupportedType(((View) current).getType()))) {
						return false;
					}
				}
				EObject element = ((View) current).getElement();
				// Views without a semantic element pass without any package check.
				if (element == null) {
					return true;
				}
				// A proxy element is resolved first against the IDs loaded by this paste, then
				// against the parent's resource, so that eClass() below reflects the real type.
				if (element.eIsProxy()) {
					element = ClipboardSupportUtil.resolve(element, pasteChild
							.getParentPasteProcess().getLoadedIDToEObjectMapCopy());
					if (element.eIsProxy()) {
						element = EcoreUtil.resolve(element, getResource(parent));
					}
				}

				EPackage metamodel = element.eClass().getEPackage();
				
				// For example, if the parent view's root is a notation Diagram, packageParent is
				// the notation package and the first check is skipped. The element is then
				// compared only with the package of the root of the parent view's semantic
				// element, if one exists.
				EPackage packageParent = EcoreUtil.getRootContainer(parent).eClass().getEPackage();
				EPackage packageElement = null;
				EObject elementEObject = ((View) parent).getElement();
				if (elementEObject != null) {
					packageElement = EcoreUtil.getRootContainer(elementEObject).eClass().getEPackage();
				}
				
				// The pasted element must belong to the same package as the parent's root,
				// unless the parent lives in the notation package.
				if (packageParent != NotationPackage.eINSTANCE && metamodel != packageParent) {
					return false;
				}
				
				// Likewise for the root of the parent view's semantic element.
				if (packageElement != null && packageElement != NotationPackage.eINSTANCE) {
					if (metamodel != packageElement) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Every copy is overridden, whatever the selection or loaded ID map holds.
	 */
	@Override
	public boolean shouldOverrideCopyOperation(Collection eObjects, Map loadedIDToEObjectMap) {
		return true;
	}

	@Override
	public OverrideCopyOperation getOverrideCopyOperation(CopyOperation copyOperation) {
		return new CopyOperationEx(copyOperation);
	}

	/**
	 * Paste operation for view Nodes. The flag fixes what shouldPasteAlwaysCopyObject reports for
	 * every object, and the actual placement happens in the post-paste operation it returns.
	 */
	static class PositionalGeneralViewPasteOperationExt extends
			OverridePasteChildOperation {

		private final boolean shouldPasteAlwaysCopyObject;

		public PositionalGeneralViewPasteOperationExt(PasteChildOperation pasteChild,
				boolean shouldPasteAlwaysCopyObject) {
			super(pasteChild);
			this.shouldPasteAlwaysCopyObject = shouldPasteAlwaysCopyObject;
		}

		public void paste() throws Exception {
		}

		@Override
		protected boolean shouldPasteAlwaysCopyObject(ObjectInfo objectInfo) {
			return shouldPasteAlwaysCopyObject;
		}

		@Override
		public PasteChildOperation getPostPasteOperation() {
			// The post-paste step starts with an empty list of always-copy operations and itself
			// places the view into its parent.
			return new PostPasteChildOperation(this, EMPTY_ARRAY) {
				@Override
				protected EObject doPasteInto(EObject parentEObject,
						EReference containingFeatureEReference) {
					// first check to see if there is already an object contained at that feature
					EObject pasted = null;
					Object feature = parentEObject.eGet(containingFeatureEReference, true);
					// When handleCollision returns true for a many-valued feature, the object is
					// removed from its clipboard resource's contents before being appended,
					// because an EObject can have only one container. Otherwise, any element
					// already recorded as pasted is reused.
					if (FeatureMapUtil.isMany(parentEObject, containingFeatureEReference)) {
						if (handleCollision(containingFeatureEReference, (List) feature,
								getEObject(), getChildObjectInfo())) {
							((BasicEObjectImpl)getEObject()).eDirectResource().getContents().remove(getEObject());
							pasted = ClipboardSupportUtil.appendEObjectAt(parentEObject,
									containingFeatureEReference, getEObject());
						} else if (getPastedElement() != null) {
							pasted = getPastedElement(); 
						}
					} else {
						// For a single-valued feature, setEObject replaces the current value, with
						// the same fallback to the already-pasted element.
						if (handleCollision(containingFeatureEReference, (EObject) feature,
								getEObject(), getChildObjectInfo())) {
							pasted = ClipboardSupportUtil.setEObject(parentEObject,
									containingFeatureEReference, getEObject());
						} else if (getPastedElement() != null) {
							pasted = getPastedElement(); 
						}
					}
					// Null here means neither placement nor fallback applied, which paste()
					// records as a failure.
					return pasted;
				}

				public void paste() {
					EObject pasted = doPasteInto(getParentEObject());
					if (pasted != null) {
						setPastedElement(pasted);
						addPastedElement(pasted);
					} else {
						addPasteFailuresObject(getEObject());
					}
				}

				@Override
				protected boolean shouldPasteAlwaysCopyObject(ObjectInfo objectInfo) {
					return PositionalGeneralViewPasteOperationExt.this.
							shouldPasteAlwaysCopyObject(objectInfo);
				}

				// Always-copy objects are pasted under the parent view's semantic element, using a
				// clone of the parent paste process. A parent view without an element gives no
				// auxiliary paste.
				@Override
				protected PasteChildOperation makeAuxiliaryChildPasteProcess(ObjectInfo objectInfo) {
					EObject element = ((View) getParentEObject()).getElement();
					if (element == null) {
						return null; // parent view has no semantic element
					}
					return new PasteChildOperation(getParentPasteProcess().clone(element), objectInfo);
				}

				// The next post-paste step carries the always-copy operations gathered during this
				// one.
				@Override
				public PasteChildOperation getPostPasteOperation() {
					List alwaysCopyObjectPasteOperations = getAlwaysCopyObjectPasteOperations();
					return new PostPasteChildOperation(this,
							alwaysCopyObjectPasteOperations);
				}
			};
		}
	}

	public static class Factory implements IClipboardSupportFactory {

		// A single shared helper instance is returned for every package.
		private final IClipboardSupport helper = new NotationClipboardSupportExt();

		/**
		 * The ePackage argument is not consulted.
		 */
		public IClipboardSupport newClipboardSupport(EPackage ePackage) {
			return helper;
		}
	}

}
