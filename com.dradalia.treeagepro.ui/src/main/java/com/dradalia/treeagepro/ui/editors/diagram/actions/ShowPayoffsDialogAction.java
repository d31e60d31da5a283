/*
 * Opens the payoffs dialog for a selected tree node by sending an open request to that node's
 * expected-value edit part. The same isAllowedFor test decides both the action's enablement and,
 * through ShowPolicy, whether the popup menu entry appears. createOperationSet picks the target:
 * the expected-value part of the first selected tree node that has one.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.ExpectedValueEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gmf.runtime.common.ui.services.action.contributionitem.IPopupMenuContributionPolicy;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action to show payoffs dialog
 */
public final class ShowPayoffsDialogAction extends SimpleDiagramAction
{

    public static final String ID = "showPayoffs"; //$NON-NLS-1$

    /**
     * Popup menu contribution policy that shows the entry only when isAllowedFor accepts the
     * selection.
     */
    public static class ShowPolicy implements IPopupMenuContributionPolicy
    {
        public ShowPolicy()
        {
            super();
        }

        public boolean appliesTo(ISelection selection, IConfigurationElement config)
        {
            return isAllowedFor(selection);
        }
    }

    public ShowPayoffsDialogAction(IWorkbenchPage page)
    {
        super(page);
        setId(ID);
        setText(Messages.cmd_ShowPayoffsDialogAction_ContextMenuText);
        // Both constructors set the request type to REQ_OPEN.
        setRequestType(RequestConstants.REQ_OPEN);
    }

    /**
     * Creates a new ShowPayoffsDialogAction.
     */
    public ShowPayoffsDialogAction(IWorkbenchPart part)
    {
        super(part);
        setId(ID);
        setText(Messages.cmd_ShowPayoffsDialogAction_ContextMenuText);
        setRequestType(RequestConstants.REQ_OPEN);
    }

    /**
     * Returns true as soon as one selected element qualifies. It must be a TreeNodeEditPart with a
     * semantic node that is terminal, or any node when the document's active preferences allow
     * payoffs before terminal nodes. The node must also not be on a Markov subtree, and
     * isPartSAState must be false for it. An empty selection gives false. The selection is cast
     * unchecked, so it must be an IStructuredSelection.
     */
    private static boolean isAllowedFor(ISelection selection)
    {
        for (Object elt : ((IStructuredSelection) selection).toArray())
        {
            if (elt instanceof TreeNodeEditPart)
            {
                TreeNode treeNode = ((TreeNodeEditPart) elt).getSemanticNode();
                if (treeNode != null
                    && (treeNode.getNodeType() == NodeType.TERMINAL_NODE || TreePreferencesUtils.getBoolean(treeNode.getDocument().getActivePreferencesSet(), "allowPayoffsPriorToTerminalNodes"))
                    && !MarkovStructuralUtil.isOnMarkovSubtree(treeNode))
                {
                    if (!MarkovStructuralUtil.isPartSAState(treeNode))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected boolean calculateEnabled()
    {
        return super.calculateEnabled() && isAllowedFor(getStructuredSelection());
    }

    @Override
    protected List createOperationSet()
    {
        // Stops at the first TreeNodeEditPart whose parent reports an expected-value part and
        // returns only that part. Later selected nodes are ignored, and with no match the list is
        // empty.
        for (final Iterator it = getStructuredSelection().iterator(); it.hasNext();)
        {
            Object elt = it.next();
            if (elt instanceof TreeNodeEditPart)
            {
                final TreeNodeEditPart treeNodeEditPart = (TreeNodeEditPart) elt;
                // The tree node part's parent is cast to TreeDocumentTreeEditPart, which supplies
                // the expected-value part.
                final TreeDocumentTreeEditPart parent = (TreeDocumentTreeEditPart) treeNodeEditPart.getParent();
                final ExpectedValueEditPart expectedValue = parent.getExpectedValue(treeNodeEditPart);
                if (expectedValue != null)
                {
                    return List.of(expectedValue);
                }
            }
        }
        return List.of();
    }
}
