/*
 * Shows a tree node's variables and Markov information as a read-only wrapped label on the node
 * figure, and opens the matching workbench views on an open request. The info manager and the
 * wrapping label must be set before activation. Activation subscribes to the document's event
 * broker and deactivation unsubscribes. Change events recompute the strings with true, refreshes
 * with false, and both end in refreshInfo, which shows or hides the label.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts.variablesmarkovinfo;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.event.IChangeListener;
import com.dradalia.model.tree.event.IHighlightListener;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoManager;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.WrapLabelEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.figures.WrappingLabelEx;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.HighlightInfo;

import java.util.ArrayList;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.OpenEditPolicy;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.gmf.runtime.notation.impl.NodeImpl;
import org.eclipse.swt.SWTException;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class VariablesAndMarkovInfoEditPart extends WrapLabelEditPart implements IChangeListener, IHighlightListener
{
	private WrappingLabelEx wrappingLabel;
	private VariablesMarkovInfoManager infoBoxManager;

	public VariablesAndMarkovInfoEditPart(View view)
	{
		super(view);
	}

	@Override
	protected boolean useWrapping()
	{
		return true;
	}

	@Override
	public void activate()
	{
		super.activate();
		setEditable(false);

		// register as a change listener for the node's variables markov info
		TreeDocument document = (TreeDocument) getDiagramView().getElement();
		// The notation model is cast to NodeImpl to reach the semantic TreeNode, so a view of
		// another type throws ClassCastException here.
		TreeNode node = (TreeNode) ((NodeImpl) getModel()).getElement();
		document.getDocumentEventBroker().addVariablesAndMarkovChangeListener(this, node);

		// Only the root node also listens for root-level variable and Markov changes; deactivate
		// removes that registration under the same condition.
		if (SemanticUtil.isRoot(node))
		{
			document.getDocumentEventBroker().addRootVariablesAndMarkovChangeListener(this);
		}

		// The info strings must exist before refreshInfo reads them, so the first display is
		// computed here with false, unlike the true used for change events.
		getInfoBoxManager().calculateInfoStrings(false);
		refreshInfo();

		installEditPolicy("OpenPolicy", new OpenEditPolicy()
		{
			@Override
			protected Command getOpenCommand(Request request)
			{
				// With no command while the diagram editor is locked, an open request does
				// nothing.
				if (EditorsUtil.getActiveTreeDiagramEditor().isLocked())
				{
					return null;
				}

				return new Command()
				{
					@Override
					public void execute()
					{
						ArrayList<String> viewId = getOpeningViewID();
						if (viewId.size() > 0)
						{
							try
							{
								// Views are shown from the last ID to the first, so the first
								// entry, such as variable definitions when present, is shown last
								// and holds focus.
								for (int i = viewId.size() - 1; i >= 0; i--)
								{
									try
									{
										// An SWTException from one view is swallowed so the other
										// views are still tried, while a PartInitException ends
										// the whole loop and goes to the error handler.
										PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(viewId.get(i));
									}
									catch (SWTException error)
									{
									}
								}
							}
							catch (PartInitException e)
							{
								ErrorHandler.wrap(e);
							}
						}
					}
				};
			}
		});
	}

	@Override
	public void deactivate()
	{
		// clean the change listeners
		TreeDocument document = (TreeDocument) getDiagramView().getElement();
		TreeNode node = (TreeNode) ((NodeImpl) getModel()).getElement();
		if (SemanticUtil.isRoot(node))
		{
			document.getDocumentEventBroker().removeRootVariablesAndMarkovChangeListener();
		}
		document.getDocumentEventBroker().removeVariablesAndMarkovChangeListener(this, node);

		removeEditPolicy("OpenPolicy");
		super.deactivate();
	}

	public void onChange()
	{
		getInfoBoxManager().calculateInfoStrings(true);
		refreshInfo();
	}

	@Override
	public void refresh()
	{
		// skip refreshing when the node is disconnected
		if (!((TreeNodeEditPart) getTopGraphicEditPart()).getSemantic().isDisconnected())
		{
			super.refresh();
			getInfoBoxManager().calculateInfoStrings(false);
			refreshInfo();
		}
	}

	// sets the node used by the info box manager
	public void setTreeNode(TreeNode node)
	{
		setInfoBoxManager(new VariablesMarkovInfoManager(node));
	}

	@Override
	// variables markov info field should never update during edition
	protected void refreshLabel()
	{
	}

	private void refreshInfo()
	{
		// Without a document there is nothing to show yet, so the label and figure are left as
		// they are.
		if (getInfoBoxManager().getDocument() == null)
		{
			return;
		}

		TreeNodeFigure figure = ((TreeNodeEditPart) getParent()).getTreeNodeFigure();
		String text = getInfoBoxManager().getVariablesMarkovInfo();

		// Non-empty text attaches the label to the parent node's figure, sets the text, then
		// reapplies any stored highlight; empty text detaches the label and hides this part.
		if (!text.isEmpty())
		{
			setVisibility(true);//meaning the node has a valid variable table
			wrappingLabel.setTextWrap(true);
			figure.setVariablesLabel(wrappingLabel, true);
			wrappingLabel.setText(text);

			if (getInfoBoxManager().getHighlightInfo() != null)
			{
				wrappingLabel.highlightText(getInfoBoxManager().getHighlightInfo().toList());
			}
		}
		else
		{
			setVisibility(false);//meaning the node does not have a variable table
			figure.setVariablesLabel(null, false);
		}
	}

	public void setWrappingLabel(WrappingLabelEx wrappingLabel)
	{
		this.wrappingLabel = wrappingLabel;
	}

	@Override
	protected String getFontPrefKey()
	{
		return "fontVariable_1_0_0";
	}

	public ArrayList<String> getOpeningViewID()
	{
		ArrayList<String> viewId = new ArrayList<String>();
		// List order decides focus, since execute shows views in reverse. DES info replaces Markov
		// info only when the node also has Markov info.
		if (getInfoBoxManager().hasVariables())
		{
			viewId.add("com.dradalia.treeagepro.ui.views.VariableDefinitions");
		}
		if (getInfoBoxManager().hasTrackers())
		{
			viewId.add("com.dradalia.treeagepro.ui.views.TrackerModifications");
		}
		if (getInfoBoxManager().hasMarkovInfo())
		{
			if (getInfoBoxManager().hasDESInfo())
			{
				viewId.add("com.dradalia.treeagepro.ui.views.DESInfo");
			}
			else
			{
				viewId.add("com.dradalia.treeagepro.ui.views.MarkovInfo");
			}
		}
		if (getInfoBoxManager().hasBindings())
		{
			viewId.add("com.dradalia.treeagepro.ui.views.MarkovBinds");
		}
		if (getInfoBoxManager().hasDistributions())
		{
			viewId.add("com.dradalia.treeagepro.ui.views.DistributionProperties");
		}
		return viewId;
	}

	public void setInfoBoxManager(VariablesMarkovInfoManager infoBoxManager)
	{
		this.infoBoxManager = infoBoxManager;
	}

	public VariablesMarkovInfoManager getInfoBoxManager()
	{
		return infoBoxManager;
	}

	public void onHighlight(Object element)
	{
		// A null element clears the highlight on the label directly, because refreshInfo only
		// applies a non-null highlight and would leave the old one drawn.
		if (element == null)
		{
			getInfoBoxManager().setHighlightInfo(null);
			wrappingLabel.highlightText(null);
		}
		else
		{
			getInfoBoxManager().setHighlightInfo(new HighlightInfo((TreeElement) element));
		}

		refresh();
	}
}
