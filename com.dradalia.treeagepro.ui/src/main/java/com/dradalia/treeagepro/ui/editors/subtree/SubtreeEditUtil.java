/*
 * Static helpers for editing subtrees in a tree editor. SWT tree items hold their TreeNode as data
 * and may carry a Boolean "clone" flag. The edit checks compare an item's child count with the
 * per-type limit from TreeEditUtil. Other helpers list a subtree's nodes, resolve a node's
 * resource path to an existing file URI, and load the referenced TreeDocument. Loading also
 * records the resolved path on the segment through an undoable command on the editing domain's
 * stack.
 */
package com.dradalia.treeagepro.ui.editors.subtree;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.swt.widgets.TreeItem;

public final class SubtreeEditUtil {
	
	/**
	 * Key under which a TreeItem stores a Boolean clone marker, read by isClone.
	 */
	public static final String CLONE_NODE =	"clone";

	private SubtreeEditUtil() {}
	
	public static boolean isAppendChildAllowed(TreeItem selectedItem) {
		return isAppendChildAllowed(selectedItem, 1);
	}
	
	/**
	 * n is the number of children about to be added, and clones and clone roots are always
	 * refused. Example: 2 existing children, n = 1, limit 3 gives 3 ≤ 3, so the append is allowed.
	 */
	public static boolean isAppendChildAllowed(TreeItem selectedItem, int n) {

		if (isClone(selectedItem) || SemanticUtil.isCloneRoot((TreeNode) selectedItem.getData())) {
			return false;
		}

		if (selectedItem.getItemCount() + n <= getMaxChildrenCount(selectedItem)) {
			return true;
		}
		
		return false;
	}

	public static boolean isTypeChangeAllowed(TreeItem selectedItem,
			NodeType targetNodeType) {
		
		// Uses the target type's limit, so a change is refused when the existing children would
		// exceed what the new type permits.
		if (selectedItem.getItemCount() <=
				TreeEditUtil.getMaxChildrenCount(targetNodeType) && !isClone(selectedItem)) {
			return true;
		}

		return false;
	}
	
	/**
	 * targetNodeType is not consulted. The result depends only on whether the node is Markov or on
	 * a Markov node, or has a Markov child. A null node yields false.
	 */
	public static boolean isMarkovRestrictionViolated(NodeType targetNodeType,
			TreeNode node) {

		if (node != null
				&& (MarkovStructuralUtil.isMarkovOrOnMarkov(node) || MarkovStructuralUtil
						.hasMarkovNodeChild(node))) {
			return true;
		}
		return false;
	}
	
	public static int getMaxChildrenCount(TreeItem segmentItem) {

		TreeNode segNode = (TreeNode) segmentItem.getData();
		NodeType nodeType = segNode.getNodeType();
		return TreeEditUtil.getMaxChildrenCount(nodeType);
	}

	public static boolean isClone(TreeItem selectedItem) {
		// A missing key counts as not a clone, and the null check keeps the Boolean unboxing from
		// failing.
		if (selectedItem.getData(CLONE_NODE) != null && (Boolean) selectedItem.getData(CLONE_NODE)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Root first, then descendants in depth-first preorder, each child followed by its own
	 * subtree.
	 */
	public static ArrayList<TreeNode> getSubtreeNodes(TreeNode subtreeRoot) {
		ArrayList<TreeNode> list = new ArrayList<TreeNode>();
		list.add(subtreeRoot);
		fillNodesList(subtreeRoot, list);
		return list;
	}
	
	public static URI getSubtreeDocumentURI(TreeNode node) {
		URI u = URI.createURI(node.getResourcePath());
		
		// Paths that are not file URIs give null.
		if (!u.isFile()) {
			return null;
		}
		
		// An absolute path is returned only when the file exists on disk.
		if (!u.isRelative()) {
			return new File(u.toFileString()).exists() ? u : null;
		} 
		
		URI result = null;
		if (node.eResource() != null) {
			URI root = node.eResource().getURI();		
			// The relative path is resolved against the URI of the node's own resource, then
			// mapped to a workspace file according to that URI's scheme.
			URI uri = u.resolve(root);
			IResource file = uri.isPlatformResource()
					? ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true)))
					: uri.isFile()
							? ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(uri.toFileString()))
							: ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.path()));
			if (file != null && file.exists()) {
				result = URI.createFileURI(file.getLocation().toString());
			} 
		}
		
		// Fallback when the node has no resource or the first lookup found nothing: the path is
		// taken as relative to the workspace root.
		if (result == null) {
			IResource file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(u.toFileString()));
			if (file.exists()) {
				result = URI.createFileURI(file.getLocation().toString());
			} 
		}
		
		return result;
	}
	
	public static TreeDocument loadSubtreeDocument(EditingDomain domain, final TreeNode segment, 
			final URI uri, ResourceSet resourceSet) throws Exception {
		
		// The file is read afresh: a resource loaded before may have lost its root to an earlier load. The first root
		// object must be a TreeDocument or the cast fails.
		Resource loaded = resourceSet.getResource(uri, false);
		if (loaded != null) {
			loaded.unload();
		}
		Resource resource = resourceSet.getResource(uri, true);
		if (resource == null) 
			throw new Exception("Resource not found or empty");
		
		TreeDocument document = (TreeDocument) resource.getContents().get(0);
		
		// The path change runs through the command stack so undo restores the previous value. Redo
		// reruns execute, which captures oldPath again.
		domain.getCommandStack().execute(new AbstractCommand("set parent for tree document nodes") {

			private String oldPath;

			@Override
			protected boolean prepare() {
				return true;
			}

			@Override
			public void execute() {
				oldPath = segment.getResourcePath();
				// The path is left untouched when it already equals the loaded URI.
				if (!segment.getResourcePath().equals(uri.toString()))
					segment.setResourcePath(uri.toString());
			}

			@Override
			public void undo() {
				segment.setResourcePath(oldPath);
			}

			@Override
			public void redo() {
				execute();
			}
			
		});				
		
		return document;
	}
	
	private static void fillNodesList(TreeNode parentNode, ArrayList<TreeNode> list) {
		// A null parent or list ends the recursion without adding anything.
		if (parentNode == null || list == null) return;
			
		for (Iterator<TreeNode> it = parentNode.getChildren().iterator();it.hasNext();) {			
			TreeNode node = it.next();
			list.add(node);
			fillNodesList(node, list);
		}
	}	
}
