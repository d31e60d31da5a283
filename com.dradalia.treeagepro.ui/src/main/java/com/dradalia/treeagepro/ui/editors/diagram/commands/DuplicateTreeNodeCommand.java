/*
 * Duplicates tree nodes through an EMF copier, then reconnects the copies to the model. Each copy
 * may get a fresh name ID from its source's document. Root copies are added to the document roots,
 * and each copy is placed beside its source in a many-valued containing list. Copies whose parent,
 * or whose children, lie outside the copied set are reconnected through the shared static
 * newParent. The static method is also callable without a command instance and returns the copier
 * as a source-to-copy map.
 */
package com.dradalia.treeagepro.ui.editors.diagram.commands;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.SemanticUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.FeatureMapUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.clipboard.core.ClipboardSupportUtil;
import org.eclipse.gmf.runtime.emf.commands.core.commands.DuplicateEObjectsCommand;

public class DuplicateTreeNodeCommand extends DuplicateEObjectsCommand {

	/**
	 * Static, so every command and every caller of performDuplicateTreeNode shares it; it must be
	 * set before duplicating nodes whose parent or children fall outside the copied set.
	 */
	public static TreeNode newParent;
	/**
	 * Handed to createCopier; null gives a plain EcoreUtil copier.
	 */
	private final NodeType newType;
	private boolean generateNewNameID = true;

	public DuplicateTreeNodeCommand(TransactionalEditingDomain domain, String label, List sourceObjects,
								Map objectMap, NodeType newType) {
		super(domain, label, sourceObjects, objectMap);
		this.newType = newType;		
	}

	public boolean isGenerateNewNameID() {
		return generateNewNameID;
	}

	public void setGenerateNewNameID(boolean value) {
		this.generateNewNameID = value;
	}

	@Override
	protected CommandResult doExecuteWithResult(	IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
		// The clipboard utility decides the full set of elements to copy from the selection, and
		// the copy becomes a mutable list for the static method.
		List objectsToDuplicate = new ArrayList(ClipboardSupportUtil.getCopyElements(getObjectsToBeDuplicated()));
		// New name IDs are generated when requested and root copies are added to the document's roots.
		getAllDuplicatedObjectsMap().putAll(performDuplicateTreeNode(objectsToDuplicate, newType, generateNewNameID, true));
		return CommandResult.newOKCommandResult(getAllDuplicatedObjectsMap());
	}
	
	/** rebuilds the copy namespace by assigning parents and generating nameIDs */
	public static Map performDuplicateTreeNode(List sourceObjects,
			NodeType newType, boolean processNameIDGeneration, boolean shouldAppendToRoots) {
		
		// copyAll must come before copyReferences so references between copied objects resolve to
		// their copies, while references to uncopied objects keep pointing at the originals.
		EcoreUtil.Copier copier = createCopier(sourceObjects, newType);
		copier.copyAll(sourceObjects);
		copier.copyReferences();
		
		for (Iterator itr = sourceObjects.iterator(); itr.hasNext();) {
			TreeNode sourceObject = (TreeNode)itr.next();
			TreeNode duplicateObject = (TreeNode) copier.get(sourceObject);
			TreeDocument srcDoc = sourceObject.getDocument();
			
			if (processNameIDGeneration) {
				// The ID is generated against the source document, which is where the copy is
				// appended.
				String newId = SemanticUtil.generateNodeNameID(srcDoc);
				duplicateObject.setNameID(newId);
			}
			
			if (shouldAppendToRoots && sourceObject.isRoot()) {	// append to roots
				ClipboardSupportUtil.appendEObjectAt(srcDoc, TreePackage.Literals.TREE_DOCUMENT__ROOTS, duplicateObject);
			}
			// The copy is appended to the same containment feature as its source, but only if that
			// feature is many-valued and accepts the object.
			EReference containingFeature = sourceObject.eContainmentFeature();
			if (containingFeature != null) {
				if (FeatureMapUtil.isMany(sourceObject.eContainer(), containingFeature)) {
					if (ClipboardSupportUtil.isOkToAppendEObjectAt(sourceObject.eContainer(), containingFeature, duplicateObject)) {
						ClipboardSupportUtil.appendEObjectAt(sourceObject.eContainer(), containingFeature, duplicateObject);
					}
				}
			}
			
			// A parent kept from the original, rather than a copied one, means the copy is
			// reattached under newParent.
			if (duplicateObject.getParent() != null && !copier.containsValue(duplicateObject.getParent()))
				newParent.getChildren().add(duplicateObject);
		
			// children that were not copied are moved under newParent
			for (Iterator its = duplicateObject.getChildren().iterator(); its.hasNext();) {
				TreeNode dupChild = (TreeNode)its.next();	
				if (!copier.containsValue(dupChild))
					dupChild.setParent(newParent);
			}
			
						
			// Run on every copy after it has been placed in the model.
			SemanticUtil.refreshMarkovData(duplicateObject);
		}
		// The copier is itself a map from each copied source object, including contained
		// descendants, to its copy, which the caller merges into its duplicated-objects map.
		return copier;
	}

	protected static EcoreUtil.Copier createCopier(List sourceObjects, NodeType newType) {
		// With no new type, a default copier copies each object as its own class.
		if (newType == null)
			return new EcoreUtil.Copier();
		Map overrides = new HashMap();
		for (Iterator it = sourceObjects.iterator(); it.hasNext();) {
			TreeNode sourceObj = (TreeNode) it.next();
			overrides.put(sourceObj, TreePackage.Literals.TREE_NODE);
		}
		throw new UnsupportedOperationException();
	}
}
