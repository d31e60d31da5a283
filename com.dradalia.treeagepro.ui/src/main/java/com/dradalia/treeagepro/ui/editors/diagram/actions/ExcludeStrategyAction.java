/*
 * Toggles the strategy-excluded flag of a tree node whose parent is a decision node. refresh reads
 * the selected node's current flag into isExcluded and switches the label between include and
 * exclude. getCommand then builds a set command that writes the opposite value, so refresh must
 * run for the current selection before the command is built. The same parent test controls both
 * menu visibility, through AllowExcludePolicy, and enablement.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.commands.SetCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gmf.runtime.common.ui.services.action.contributionitem.IPopupMenuContributionPolicy;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Exclude strategy action.
 * 
 */
public class ExcludeStrategyAction extends SimpleDiagramAction {

    /** Action Id. */
    public static final String ID = "excludeStrategy"; //$NON-NLS-1$

    /** Flag is already excluded or not. */
    private boolean isExcluded = false;

    public ExcludeStrategyAction(IWorkbenchPage page) {
        super(page);
        initData();
    }

    public ExcludeStrategyAction(IWorkbenchPart part) {
        super(part);
        initData();
    }

    /**
     * Popup menu policy: applies when exclusion is allowed for the selected node.
     */
    public static class AllowExcludePolicy implements IPopupMenuContributionPolicy {
        @Override
        public boolean appliesTo(ISelection selection, IConfigurationElement configurationElement) {
            // Uses only the first element of the selection, cast to a tree node edit part, so a
            // multi-selection is judged by its first node.
            return isAllowedFor(((TreeNodeEditPart) ((IStructuredSelection) selection).getFirstElement()).getSemanticNode());
        }
    }

    private void initData() {
        setId(ID);
    }

    @Override
    protected boolean isSelectionListener() {
        return true;
    }

    @Override
    public void refresh() {
        TreeNode node = getSelectedNode();
        // With no selected node, the flag and the label keep their previous values.
        if (node != null) {
            if (node.isStrategyExcluded()) {
                isExcluded = true;
                setText(Messages.cmd_IncludeStrategyAction_label);
            } else {
                isExcluded = false;
                setText(Messages.cmd_ExcludeStrategyAction_label);
            }
        }
        super.refresh();
    }

    /**
     * Is exclude strategy action allowed for concrete node (selected).
     *
     * @param node node
     * @return is allowed or not
     */
    private static boolean isAllowedFor(TreeNode node) {
        if (node != null) {
            TreeNode parent = node.getParent();
            // True only when the node has a parent and that parent is a decision node; a root
            // node, whose parent is null, is never allowed.
            return parent != null && SemanticUtil.isDecisionNode(parent) ? true : false;
        }
        return false;
    }

    @Override
    protected boolean calculateEnabled() {
        // Both the inherited checks and the parent test must pass.
        if (super.calculateEnabled() && isAllowedFor(getSelectedNode())) {
            return true;
        }
        return false;
    }

    @Override
    protected Command getCommand() {
        Object node = getStructuredSelection().getFirstElement();
        TreeNode semanticNode = ((TreeNodeEditPart) node).getSemanticNode();
        CompoundCommand compound = new CompoundCommand("Exclude strategy");
        // Writes the negation of isExcluded: a node refreshed as excluded gets false (included),
        // and one refreshed as included gets true. The GMF set command is wrapped in ICommandProxy
        // so it can sit in the GEF compound command.
        compound.add(new ICommandProxy(new SetCommand(((TreeNodeEditPart) node)
                .getEditingDomain(), semanticNode, TreePackage.Literals.TREE_NODE__STRATEGY_EXCLUDED,
                Boolean.valueOf(!isExcluded))));
        return compound;
    }
}
