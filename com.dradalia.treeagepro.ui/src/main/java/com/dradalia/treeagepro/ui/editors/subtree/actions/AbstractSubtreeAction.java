package com.dradalia.treeagepro.ui.editors.subtree.actions;

import com.dradalia.model.tree.TreeNode;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * Abstract base class that has no gui but can execute the actions it represents.
 * 
 */
public abstract class AbstractSubtreeAction implements IEditorActionDelegate {

    /** Current TreeItem. */
    private TreeItem treeItem;
    
    /** Current EditingDomain. */
    private TransactionalEditingDomain editingDomain;

    /**
     * Default implementation, initializes this class and allows subclasses to init menu items.
     * @param action action.
     * @param targetEditor targetEditor 
     */
    @Override
    public void setActiveEditor(final IAction action, final IEditorPart targetEditor) {
        // Subclasses' initAction is only ever called with a non-null action, so overrides may use
        // it without a check.
        if (action != null) {
            initAction(action);
        }
    }
    
    /**
     * Default implementation, gets the TreeItem that was selected.
     * @param action action
     * @param selection selection
     */
    @Override
    public void selectionChanged(final IAction action, final ISelection selection) {
        // Cleared first, so a selection that is not a TreeItem leaves run() with nothing to act
        // on.
        treeItem = null;
        if (selection != null && !selection.isEmpty() && selection instanceof StructuredSelection) {
            Object selectedObj = ((StructuredSelection) selection).getFirstElement();
            if (!(selectedObj instanceof TreeItem)) {
                return;
            }
            // obtain the current treeItem
            this.treeItem = (TreeItem) selectedObj;
            // obtain the editing domain
            this.editingDomain = TransactionUtil.getEditingDomain(this.getTreeNode());
        }
        
        if (action != null) {
            // isEnabled() is only consulted while a TreeItem is selected, so subclasses may rely
            // on getTreeItem() being non-null there.
            if (treeItem != null) {
                action.setEnabled(isEnabled());
            } else {
                action.setEnabled(false);
            }
        }
    }

    /**
     * Is invoked from a menu action and executes the Command provided by the subclass.
     * @param action action 
     */
    @Override
    public void run(final IAction action) {
        // Going through the command stack makes the change undoable; with no selection this does
        // nothing.
        if (treeItem != null) {
            getEditingDomain().getCommandStack().execute(getCommand());
        }
    }
    
    /**
     * Allows subclasses to refresh menu items if the creating menu gets reloaded.
     * @param action action.
     */
    protected void initAction(final IAction action) {
        return;
    }
    
    /**
     * Subclasses must decide whether or not their action is enabled.
     * @return boolean 
     */
    public abstract boolean isEnabled();

    /**
     * Subclasses have to provide the Command to execute.
     * @return Command command
     */
    protected abstract Command getCommand();

    /**
     * Convenience method.
     * @return TreeNode
     */
    public TreeNode getTreeNode() {
        // Assumes every TreeItem carries a TreeNode as data; any other data type fails with a
        // ClassCastException.
        return this.treeItem != null ? (TreeNode) treeItem.getData() : null;
    }
    
    /**
     * Access to the current TreeItem.
     * @return TreeItem
     */
    public TreeItem getTreeItem() {
        return this.treeItem;
    }
    
    /**
     * Access to the current EditingDomain.
     * @return EditingDomain
     */
    public TransactionalEditingDomain getEditingDomain() {
        return this.editingDomain;
    }
}
