package com.dradalia.treeagepro.core.util;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Resolves View instances of Document model elements; that is tree nodes and expected value signs.
 * Provides access to View <-> Model element relations.
 */
@SuppressWarnings("restriction")
public final class TreeDiagramViewsResolver {
	private final DiagramViewsRegistry registry;
	final ClonesViewsRegistry clonesRegistry;

	/**
	 * Constructor.
	 * @param model tree document diagram model instance for which this resolver should work
	 */
	public TreeDiagramViewsResolver(View model) {
		registry = new DiagramViewsRegistry(model);
		clonesRegistry = new ClonesViewsRegistry(model, registry);
	}

	public Collection<? extends Node> getClonesNodes() {
		return clonesRegistry.getClonesNodes();
	}

	public Collection<Node> getClonesEVs() {
		return clonesRegistry.getClonesEVs();
	}

	/**
	 * Returns the tree node view the given expected value view belongs to.
	 * @param node expected value view
	 * @return the tree node view for the expected value view
	 */
	public View getTreeNodeForEV(View node) {
		return clonesRegistry.getTreeNodeForEV(node);
	}

	/**
	 * Sets whether clones should be shown or not.
	 * @param showContent indicated whether clones should be shown.
	 */
	public void setClonesShoving(boolean showContent) {
		clonesRegistry.switchClonesShowing(showContent);
	}

	public void deactivate() {
		registry.deactivate();
	}

	public Node getParent(Node view) {
		if (view instanceof CloneNode) {
			return ((CloneNode) view).getSemanticParent();
		}

		TreeNode node = (TreeNode) view.getElement();

		if(node == null)
			return null;

		TreeNode parentNode = node.getParent();

		if (parentNode == null) {
			return null;
		}
		return findOriginalNode(parentNode);
	}


	public List<Node> getChildren(View viewObject) {
		List<Node> emptyResult = clonesRegistry.getChildren(viewObject);
		if(emptyResult != null) {
			return emptyResult;
		}

		List<Node> cloneResult = new LinkedList<Node>();
		// Collect the registered views of the element's children
		for(Iterator itor = ((TreeNode) viewObject.getElement()).getChildren().iterator(); itor.hasNext(); ) {
			TreeNode element = (TreeNode) itor.next();
			Node view = findOriginalNode(element);
			if(view != null) {
				cloneResult.add(view);
			}
		}
		return cloneResult;
	}

	public Node findOriginalNode(TreeNode element) {
		return registry.getNode(element);
	}

	public static boolean isClone(Node view) {
		return view instanceof CloneNode;
	}

	/**
	 * Returns document active view tree.
	 * @param view representing document
	 * @return document active view tree.
	 */
	public Node getActiveSubtree(View view) {
		if(view == null)
			return null;
		return findOriginalNode(((TreeDocument) view.getElement()).getActiveRootNode());
	}


	public boolean isCollapsible(Node viewObject) {
		return !(getChildren(viewObject).isEmpty());
	}

	public boolean isCollapsed(Node viewObject) {
		final List<Node> contents = getChildren(viewObject);
		if (contents.isEmpty()) {
				return false;
		}
		for(Iterator<Node> itor = contents.iterator(); itor.hasNext(); ) {
			Node v = itor.next();
			if(v.isVisible()) {
				return false;
			}
		}
		return true;
	}

}
