package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.RecentExpressionsHelper;

import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * this modal dialog is prompting user when changing a time horizon node to use its value in the whole tree,
 */
public final class PartSATimeHorizonChangedDialog extends Dialog
{
	/**
	 * apply to all nodes in the tree
	 * */
	private boolean allNodes;
	/**
	 * use this time horizon as the default for new PartSA nodes
	 * */
	private boolean defaultForNew;
	private Button allNodesButton;
	private Button defaultForNewButton;

	/**
	 * the private constructor for dialog
	 * */
	private PartSATimeHorizonChangedDialog(final Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("PartSA Time Horizon Changed");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Label label = new Label(composite, SWT.NONE);
		label.setText("You have changed the time horizon.");
		Group applyToAll = DialogUtilities.createLittleGroup(composite, "Do you want to use the new time horizon in other places in the model?");
		// Only the first radio of each group is kept. Its selection alone tells which of the two
		// was chosen, and it is the default.
		allNodesButton = DialogUtilities.createRadioButton(applyToAll, "All PartSA nodes in the model", true);
		DialogUtilities.createRadioButton(applyToAll, "Do not change any other time horizons", false);
		Group defaultForNewGroup = DialogUtilities.createLittleGroup(composite, "Do you want to use the new time horizon as the default for new PartSA nodes?");
		defaultForNewButton = DialogUtilities.createRadioButton(defaultForNewGroup, "Yes", true);
		DialogUtilities.createRadioButton(defaultForNewGroup, "No", false);
		return composite;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		// Read here because super.okPressed closes the dialog and disposes the buttons.
		allNodes = allNodesButton.getSelection();
		defaultForNew = defaultForNewButton.getSelection();
		super.okPressed();
	}

	boolean allNodes()
	{
		return allNodes;
	}
	boolean defaultForNew()
	{
		return defaultForNew;
	}

	/**
	 * static method that execute the dialog and react to the users choice of this dialog
	 * @param changedNode the changed node in which time horizon occurred
	 * @param pref the preferences in which the default time horizon is stored
	 * */
	public static void onTimeHorizonChanged(TreeNode changedNode,TreePreferencesSet pref)
	{
		// Assumes the node has at least one termination condition. An empty list throws here.
		final TerminationCondition th = changedNode.getTerminations().get(0);
		final String value = th.getValue();
		// Pushed to the recent expressions even when the dialog is cancelled.
		RecentExpressionsHelper.push(value);
		// Display.getCurrent() is null off the UI thread, so this must run on it.
		final PartSATimeHorizonChangedDialog thd = new PartSATimeHorizonChangedDialog(Display.getCurrent().getActiveShell());
		if (thd.open()!= Window.OK)
			return;
		if (thd.allNodes())
		{
			// Start from the root so PartSA nodes anywhere in the model are reached.
			TreeNode parent = changedNode;
			while (parent.getParent() != null)
			{
				parent = parent.getParent();
			}
			setTimeHorizonRecursive(parent, value, changedNode);

		}
		if (thd.defaultForNew())
		{
			SemanticUtil.setDefaultTimeHorizon(pref, value);
		}
	}

	/**
	 * set the new value recursively
	 * */
	private static void setTimeHorizonRecursive(TreeNode subtreeRoot,String newValue, TreeNode changedNode)
	{

		// The changed node already holds the new value. Its whole subtree is skipped too.
		if (subtreeRoot == changedNode)
			return;

		// Descent stops at the first PartSA node on each path, so PartSA nodes below another
		// PartSA node are not changed.
		if (subtreeRoot.getNodeType() != NodeType.PART_SA_NODE)
		{
			for (Iterator<TreeNode> iterator = subtreeRoot.getChildren().iterator(); iterator.hasNext();)
			{
				setTimeHorizonRecursive(iterator.next(), newValue, changedNode);
			}
			return;
		}


		TerminationCondition th = SemanticUtil.getTimeHorizon(subtreeRoot);
		th.setValue(newValue);



	}
}
