/*
 * A one-row debug table for the selected node's probability. The node's trimmed label is the name,
 * the probability's value string is the value, and the node comes from the edit part's semantic
 * node.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables;

import com.dradalia.model.tree.Probability;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

public class ProbabilityDebugEditor extends NodeDebugEditor {

	public ProbabilityDebugEditor(final Supplier<TreePreferencesCache> treePreferencesCacheSupp, Composite parent) {
		super(treePreferencesCacheSupp, parent);
	}

	@Override
	protected String getDebugName(Object element) {
		// The element is ignored; the name always comes from the stored node, or "" when none is
		// set.
		return getTreeNode()
				.map(TreeElement::getLabelTrimmed)
				.orElse("");
	}

	@Override
	protected String getDebugValue(Object element) {
		return ((Probability) element).getValue();
	}

	@Override
	protected String[] getColumnNames() {
		return new String[] { "Node", "Value", "Debug" };
	}

	@Override
	protected Object[] getDebugElements(Object inputElement) {
		// The viewer's input element is ignored. The row comes from the stored node, and null is
		// returned when there is no node or no probability.
		return getTreeNode()
				.map(TreeNode::getProb)
				.map(probability -> new Object[] { probability })
				.orElse(null);
	}

	@Override
	protected TreeNode editPartToSemantic(TreeNodeEditPart editPart) {
		return editPart.getSemanticNode();
	}
}
