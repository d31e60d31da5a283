/*
 * Renders the name and value columns of the Markov subtree property tree for the node last passed
 * to setSelectedNode. update picks the column by comparing colName with the first two entries of
 * columnNames, then formats the row element, which is either a ParentIndexChild or a String key.
 * Value text for String keys is read from the node's probability or from its Markov or DES data.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.dradalia.model.tree.DESJumpTransitionData;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.MarkovNonAbsorbingStateData;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.NodeStrings;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoManager;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoPrefs.ParentIndexChild;
import com.dradalia.treeagepro.util.StringUtil;

import org.eclipse.gmf.runtime.draw2d.ui.graphics.ColorRegistry;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class MarkovSubtreeLabelProvider extends CellLabelProvider {
	/**
	 * Index 0 names the name column and index 1 the value column, so the array needs at least two
	 * entries.
	 */
	private final String[] columnNames;
	private final String colName;
	private final static Color ERRORTEXTCOLOR = ColorRegistry.getInstance().getColor(NodeStrings.ERRORCOLORRGB);
	/**
	 * Null until setSelectedNode is called; while it is null, update leaves every cell untouched.
	 */
	private TreeNode selectedNode;

	public MarkovSubtreeLabelProvider(String[] columnNames, String colName) {
		this.columnNames = columnNames;
		this.colName = colName;
	}

	public void setSelectedNode(TreeNode selectedNode) {
		this.selectedNode = selectedNode;
	}

	@Override
	public void update(ViewerCell cell) {
		// Because && binds tighter than ||, this returns when there is no node, or when the node
		// has no Markov data and is not DES or on DES.
		if (selectedNode == null || selectedNode.getMarkovData() == null && !MarkovStructuralUtil.isDESOrOnDES(selectedNode)) {
			return;
		}
		String str = null;
		Object element = cell.getElement();
		if (colName.equals(columnNames[0])) {
			if (element instanceof ParentIndexChild) {
				str = VariablesMarkovInfoManager.getMarkovNameForParentIndexChild(selectedNode.getDocument(), (ParentIndexChild) element, true);
			}
			if (element instanceof String) {
				str = VariablesMarkovInfoManager.getNameForString((String) element);
			}
		}
		if (colName.equals(columnNames[1])) {
			if (element instanceof ParentIndexChild) {
				str = getValueForParentIndexChild((ParentIndexChild)element);
				// An empty reward shows a prompt in the error color; returning here keeps the
				// black foreground below from overriding it.
				if (str.isEmpty()) {
					cell.setText("Enter reward");
					cell.setForeground(ERRORTEXTCOLOR);
					return;
				}
			}
			if (element instanceof String) {
				str = getValueForString((String) element, selectedNode);
			}
		}
		// Resetting to black makes a cell that earlier showed the error color display normally
		// again.
		cell.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		cell.setText(StringUtil.nz(str));
	}

	/**
	 * Returns the Parseable's value or the child string itself, and null for any other child type.
	 */
	private String getValueForParentIndexChild(ParentIndexChild element) {
		Object child = element.getChild();
		if (child instanceof Parseable) {
			return ((Parseable) child).getValue();
		} else if (child instanceof String) {
			return (String)child;
		}
		return null;
	}

	/**
	 * Maps a fixed key to its display text; RewardsActive and unknown keys give an empty string,
	 * and the casts below require Markov data of the type that matches the key.
	 */
	private String getValueForString(Object element, TreeNode selectedNode) {
		String str = "";
		if (element.equals("MarkovSubtreeNodePropsSection_RewardsActive")) {
			str = "";
		} else if (element.equals("MarkovSubtreeNodePropsSection_InitialProbability")) {
			Parseable prob = selectedNode.getProb();
			if (prob != null) {
				str = prob.getValue();
			}
		} else if (element.equals("MarkovSubtreeNodePropsSection_JumpState")) {
			// Reads the jump state from Markov jump data, and otherwise from DES jump data.
			if (selectedNode.getMarkovData() instanceof MarkovJumpTransitionData) {
				str = ((MarkovJumpTransitionData) selectedNode.getMarkovData()).getMarkovJumpStateTrimmed();
			} else {
				str = ((DESJumpTransitionData) selectedNode.getMarkovData()).getDESJumpStateTrimmed();
			}
		} else if (element.equals("MarkovSubtreeNodePropsSection_TunnelMax")) {
			str = String.valueOf(((MarkovNonAbsorbingStateData)selectedNode.getMarkovData()).getTunnelMaxTempStates());
		} else if (element.equals("MarkovSubtreeNodePropsSection_TunnelState")) {
			// The flag is true only for more than one temporary state: a maximum of 3 gives
			// "true", 1 gives "false".
			str = String.valueOf(((MarkovNonAbsorbingStateData)selectedNode.getMarkovData()).getTunnelMaxTempStates() > 1);
		} else if (element.equals("MarkovSubtreeNodePropsSection_CalculateInitialProbability")) {
			str = String.valueOf(((MarkovNonAbsorbingStateData)selectedNode.getMarkovData()).isTempStatesCalcInitialProbs());
		}
		return str;
	}

}
