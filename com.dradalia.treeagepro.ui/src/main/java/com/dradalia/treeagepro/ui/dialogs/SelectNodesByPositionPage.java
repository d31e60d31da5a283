/*
 * Shows a group of mutually exclusive radio buttons, each naming a position rule, and turns the
 * checked one into a node filter for the base selection page. The filter is a lambda that reads
 * the radio state each time it runs, so it follows the current choice and not the choice at the
 * time it was built. The orphan choice is also reported separately through isOrphanNodeFilter. A
 * static helper replaces the viewer selection with every part found by walking a subtree.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.walker.EditPartVisitor;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Page for selecting nodes based on their position in the tree.
 * This class relies heavily on {@link SelectNodesBasePage}.
 *
 */
public class SelectNodesByPositionPage extends SelectNodesBasePage
{

	/**
	 * These are created in createContents and the filter methods read them, so neither filter
	 * method may be called before the page contents exist.
	 */
	private Button radioRoot, radioRightMost, radioDecisionStrategy, radioChanceEventOutcome,
			radioMarkovState, radioMarkovTransition, radioOrphan;


/** ******************** Constructor ******************************************************************************** */
	public SelectNodesByPositionPage()
	{
		super(Messages.dlg_SelectNodesByPositionPage_PositionInTree);
	}


/** ************************Dynamic Settings of Dialog *************************************************************** */

	@Override
	protected Control createContents(Composite parent)
	{
		// Hides the Default and Apply buttons before any controls are added, since the radio group
		// is the only input this page builds.
		super.noDefaultAndApplyButton();
		Composite composite = DialogUtilities.createComposite(parent);
		// Root starts checked, so an untouched page filters for root nodes.
		radioRoot = DialogUtilities.createRadioButton(composite, Messages.dlg_SelectNodesByPositionPage_RootNode, true);
		radioRightMost = DialogUtilities.createRadioButton(composite, Messages.dlg_SelectNodesByPositionPage_RightMostNodes, false);
		radioDecisionStrategy = DialogUtilities.createRadioButton(composite, Messages.dlg_SelectNodesByPositionPage_DecisionStrategy,
				false);
		radioChanceEventOutcome = DialogUtilities.createRadioButton(composite, Messages.dlg_SelectNodesByPositionPage_ChanceEventOutcome,
				false);
		radioMarkovState = DialogUtilities.createRadioButton(composite, Messages.dlg_SelectNodesByPositionPage_MarkovState, false);
		radioMarkovTransition = DialogUtilities.createRadioButton(composite, Messages.dlg_SelectNodesByPositionPage_MarkovTransitionNode,
				false);
		radioOrphan = DialogUtilities.createRadioButton(composite, "Orphan node", false);
		return composite;
	}


	/**
	 * Select all nodes in the subtree, not just "selectable" nodes.  First, set the viewer selection to empty
	 * then build and hand the viewer a new selection.
	 * <p>
	 * This requires a recursive visitor.
	 *
	 * @param treeNodeEditPart selection wants to extend to all of the sub-tree of this nodeEP.
	 */
	static void addSubtreeToSelection(TreeNodeEditPart treeNodeEditPart)
	{
		// Clearing first means the new selection holds only the subtree's parts and keeps nothing
		// that was selected before.
		EditPartViewer viewer = getViewer();
		viewer.deselectAll();
		final List<TreeNodeEditPart> nodes = new ArrayList<>();
		// Every TreeNodeEditPart the visitor is handed is collected, whether or not it would
		// normally be selectable.
		treeNodeEditPart.accept(new EditPartVisitor()
		{
			@Override
			public void visit(TreeNodeEditPart treeNodeEditPart)
			{
				nodes.add(treeNodeEditPart);
			}
		});
		viewer.setSelection(new StructuredSelection(nodes));
	}


	@Override
	boolean isOrphanNodeFilter()
	{
		// True only while the Orphan radio is checked.
		return radioOrphan.getSelection();
	}

	@Override
	protected TreeNodeFilter getNodeFilter()
	{
		// Branches are tested in a fixed order and the first checked radio decides; radios in one
		// group leave at most one checked. The parent is looked up once because three rules test
		// it, and a null parent fails each of those rules.
		return editPart ->
				{
					TreeNode parent = editPart.getSemanticNode().getParent();
					if (radioRightMost.getSelection())
					{
						// Right-most means a leaf, which is any node with an empty child list.
						return editPart.getSemanticNode().getChildren().isEmpty();
					}
					else if (radioRoot.getSelection())
					{
						return getTreeDocument().getRoots().contains(editPart.getSemanticNode());
					}
					else if (radioDecisionStrategy.getSelection())
					{
						if (parent != null && parent.getNodeType() == NodeType.DECISION_NODE)
						{
							return true;
						}
						return false;
					}
					else if (radioChanceEventOutcome.getSelection())
					{
						if (parent != null && parent.getNodeType() == NodeType.CHANCE_NODE)
						{
							return true;
						}
						return false;
					}
					else if (radioMarkovState.getSelection())
					{
						if (parent != null && parent.getNodeType() == NodeType.MARKOV_NODE)
						{
							return true;
						}
						return false;
					}
					else if (radioMarkovTransition.getSelection())
					{
						// A node counts only if it is terminal and has a Markov node anywhere
						// among its ancestors. For example, terminal → chance → Markov returns
						// true after two steps up, while terminal → chance → root returns false
						// once parent becomes null.
						if (editPart.getSemanticNode().getNodeType() != NodeType.TERMINAL_NODE)
						{
							return false;
						}
						while (parent != null)
						{
							if (parent.getNodeType() == NodeType.MARKOV_NODE)
							{
								return true;
							}
							parent = parent.getParent();
						}
						return false;
					}
					// Orphan accepts every node at this level. If no radio is checked, nothing
					// matches.
					return radioOrphan.getSelection();
				};
	}

}
