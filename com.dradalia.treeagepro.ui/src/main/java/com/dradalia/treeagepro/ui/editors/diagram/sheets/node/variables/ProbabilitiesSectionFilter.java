/*
 * Shows the Probabilities section only for a tree node edit part whose semantic node has a
 * probability value that is non-empty and does not start with '#'.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter for selection support on the Probabilities property page.
 */
public class ProbabilitiesSectionFilter implements IFilter {

	@Override
	public boolean select(Object object) {
		return (object instanceof TreeNodeEditPart) && editPartToTreeNode((TreeNodeEditPart) object) != null;
	}

	protected static TreeNode editPartToTreeNode(TreeNodeEditPart nodePart) {
		// The ordered short-circuit checks keep getValue() and charAt(0) from running on a missing
		// probability or an empty value; failing any check yields null.
		return !(nodePart.getSemanticNode().getProb() == null ||
				nodePart.getSemanticNode().getProb().getValue().isEmpty() ||
				nodePart.getSemanticNode().getProb().getValue().charAt(0) == '#')
				? nodePart.getSemanticNode()
				: null;
	}

}
