/*
 * A view that shows a probability wheel editor for the selected tree node when it is a chance or
 * Markov node, and an empty wheel otherwise. Node changes and node selection both go through
 * handleNodeSet, which does nothing once the editor is disposed. While the view is active and an
 * edit part is selected, a listener on the document's variable events refreshes the view and
 * re-applies the node; the listener is removed on deactivation. setFocus refreshes the legend and,
 * on a later UI turn, re-binds context help and raises a help event when the help view is visible.
 */
package com.dradalia.treeagepro.ui.views;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.event.IChangeListener;
import com.dradalia.treeagepro.ui.dialogs.ProbabilityWheelEditor;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class ProbabilityWheelView
	extends TreeNodeSelectionViewPart
{
	/**
	 * On a variables change, calls refresh and then re-applies the selected node so the wheel
	 * reflects the new values.
	 */
	private final IChangeListener listener =
		new IChangeListener()
		{
			@Override
			public void onChange()
			{
				refresh();
				handleNodeSet(getSelectedNode());
			}
		};

	protected ProbabilityWheelEditor wheelEditor;


	@Override
	protected void handleNodeChange(
		TreeNode node,
		Notification notification)
	{
		handleNodeSet(node);
	}


	@Override
	protected void handleSelectionChange(
		ISelection selection)
	{
		super.handleSelectionChange(selection);
	}


	@Override
	protected void handleNodeSet(
		final TreeNode node)
	{
		// Updates arriving after the editor has been disposed are ignored.
		if (wheelEditor.isDisposed())
		{
			return;
		}
		
		if (node != null)
		{
			NodeType nType = node.getNodeType();
			// Only chance and Markov nodes get a wheel; every other node type, like no node,
			// clears it.
			if (nType == NodeType.CHANCE_NODE || nType == NodeType.MARKOV_NODE)
			{
				wheelEditor.setTreeNode(node);
			}
			else
			{
				wheelEditor.setTreeNode(null);
			}
		}
		else
		{
			wheelEditor.setTreeNode(null);
		}
	}


	@Override
	public void createPartControl(
		final Composite parent)
	{
		wheelEditor =
			new ProbabilityWheelEditor(
				parent,
				0);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(
				parent, ViewsHelpContants.PROB_WHEEL);

		// The editor's refresh action calls back into this view's refresh.
		wheelEditor.setRefresh(
			new Action()
			{
				@Override
				public void run()
				{
					refresh();
				}
			});
	}


	@Override
	public void partActivated(
		final IWorkbenchPart part)
	{
		if (getSelectedNodeEditPart() != null)
		{
			// The listener is attached to the document of the node selected at activation time.
			getSelectedNode().getDocument().getDocumentEventBroker().addVariablesListener(listener);
		}
		super.partActivated(part);
	}


	@Override
	public void partDeactivated(
		final IWorkbenchPart part)
	{
		if (getSelectedNodeEditPart() != null)
		{
			getSelectedNode().getDocument().getDocumentEventBroker().removeVariablesListener(listener);
		}
		super.partDeactivated(part);
	}


	/**
	 * Asks this part to take focus within the workbench.
	 */
	@Override
	public void setFocus()
	{
		wheelEditor.refreshLegend();
		// Deferred with asyncExec so it runs after the current focus event has finished.
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run()
			{
				PlatformUI.getWorkbench().getHelpSystem().setHelp(wheelEditor.getParent(), 
					ViewsHelpContants.PROB_WHEEL);
				
				IViewPart helpView = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("org.eclipse.help.ui.HelpView");
				boolean hint = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().isPartVisible(helpView);
				if (helpView != null && hint) 
				{
					// Sending a Help event to the wheel's parent makes the visible help view show
					// the wheel's context help.
					wheelEditor.getParent().notifyListeners(SWT.Help, new Event());
				}
			}
		});
	}

}
