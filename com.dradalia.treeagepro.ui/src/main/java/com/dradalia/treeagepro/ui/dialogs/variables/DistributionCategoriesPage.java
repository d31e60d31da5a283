package com.dradalia.treeagepro.ui.dialogs.variables;

import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeElementsViewSorter;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Property page for categories assigned to a distribution.
 * <p>
 * The page contains a tree viewer with all model category instances as tree items.
 * Categories can be selected for a distribution by checking the items in the viewer.
 * <p>
 * The viewer is populated with the {@link com.dradalia.model.tree.Category} instances below the document's
 * categories root, which are set as data on the appropriate TreeItems.
 */
public final class DistributionCategoriesPage extends TreeVariableTrackerPropertiesPage {

  /* Distribution categories are shown in a {@link org.eclipse.jface.viewers.TreeViewer TreeViewer}. */
  private Tree tree;

  /* The DradaLia Pro document whose categories are shown. */
  private final TreeDocument treeDocument;

  /**
   * Creates a new page for assigning categories to distribution.
   *
   * @param treeDocument The DradaLia Pro document whose categories are shown.
   */
  public DistributionCategoriesPage(TreeDocument treeDocument) {
    this.treeDocument = treeDocument;

    setTitle(Messages.dlg_DistributionCategoriesPage_Categories);
  }

  /**
   * Creates and fills the page contents.
   */
  @Override
  protected Control createContents(Composite parent) {

    // JFace requires this call before the page's controls are created, so it comes first.
    super.noDefaultAndApplyButton();

    createTree(parent);

    createTreeViewer();

    // This must run after createTreeViewer. The items only exist once the viewer has populated the
    // tree, and expandAll has created the nested ones.
    fillFields(tree.getItems());

    applyDialogFont(parent);

    // The page's controls are placed directly in the parent rather than in a composite of their
    // own.
    return parent;
  }

  /**
   * Creates the {@link Tree} for viewing and editing distribution categories.
   *
   * @param parent The parent composite.
   */
  private void createTree(Composite parent) {
    // SWT.CHECK gives every item a checkbox. The checked state is the only record of which
    // categories are selected until performOk.
    tree = new Tree(parent, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    tree.setLayoutData(new GridData(GridData.FILL_BOTH));
  }

  /**
   * Creates viewer that renders DradaLia Pro categories in the page's tree.
   * <p>
   * The contents provider returns categories for the parent category, and the root nodes are populated
   * with the {@link com.dradalia.model.tree.TreeDocument TreeDocument's} categories root.
   */
  private void createTreeViewer() {

    // Create a viewer for the tree.
    TreeViewer treeViewer = new TreeViewer(tree);

    // Set the content provider.
    CategoriesContentProvider contentProvider = new CategoriesContentProvider();
    treeViewer.setContentProvider(contentProvider);

    // Set the label provider.
    LabelProvider labelProvider = new LabelProvider() {

      @Override
      public String getText(Object element) {
        // Every element comes from CategoriesContentProvider, so it is always a Category.
        Category category = (Category) element;
        return category.getName();
      }
    };
    treeViewer.setLabelProvider(labelProvider);

    // Set the tree input.
    treeViewer.setInput(getTreeDocument().getCategoriesRoot());
    // Sorting applies at every level of the tree, not only to the top-level categories.
    treeViewer.setComparator(new TreeElementsViewSorter());

    // TreeViewer creates child items lazily. Expanding everything makes all nested TreeItems
    // exist, so fillFields and updateCategories reach subcategories and not just the top level.
    treeViewer.expandAll();
  }

  @Override
  public boolean performOk() {

    // performOk can be called for a page that was never shown. In that case tree is null and the
    // distribution's categories are left unchanged.
    if (isControlCreated()) {
      updateCategories(tree.getItems());
    }

    return super.performOk();
  }

  /*
   * Update the categories referenced by this distribution from the checked state of the given items.
   */
  private void updateCategories(final TreeItem[] items) {
    updateDistributionCategories(items);
  }

  /*
   * Update the categories that the distribution links to.
   */
  private void updateDistributionCategories(final TreeItem[] items) {

    // Create a command to update the categories on the distribution.
    AbstractTransactionalCommand command = new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(treeDocument), Messages.cmd_DistributionCategoriesPage_modifyCategories, Collections.emptyList()) {

      @Override
      protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {

        // Iterate over the tree viewer items to determine the checked states.
        // Ensure that the distribution categories list is in sync with the tree.
        for (TreeItem categoryItem : items) {

          // Checked items add their category and unchecked ones remove it. Removing a category
          // that is not in the list changes nothing.
          if (categoryItem.getChecked()) {
            getDistribution().getCategories().add((Category) categoryItem.getData());
          } else {
            getDistribution().getCategories().remove(categoryItem.getData());
          }

          // Update nested subcategory items.
          updateDistributionCategories(categoryItem);
        }

        // Every nested level creates and executes its own command through the recursive call,
        // inside this command's execution.
        return CommandResult.newOKCommandResult();
      }
    };

    // Execute the command to update the categories.
    try {
      // No progress monitor or adaptable is passed.
      command.execute(null, null);
    } catch (ExecutionException e) {
      // A failed update is only logged, and performOk still goes on to super.performOk.
      LoggingUtil.getLog().error("", e); //$NON-NLS-1$
    }
  }

  /*
   * Recurses into the child tree items of the given item, updating their categories.
   */
  private void updateDistributionCategories(final TreeItem item) {
    updateDistributionCategories(item.getItems());
  }

  /**
   * Fill the child items of the given tree item with their checked state.
   *
   * @param item The tree item whose children are filled.
   */
  private void fillFields(final TreeItem item) {
    fillFields(item.getItems());
  }

  /*
   * Recurses through the given tree items and their children,
   * checking if they are in the categories list.
   */
  private void fillFields(TreeItem[] items) {

    // An empty array ends the recursion at leaf categories.
    for (TreeItem item : items) {

      // Check if the category is in the distribution categories collection; otherwise clear the check.
      item.setChecked(getDistribution().getCategories().contains(item.getData()));
      fillFields(item);
    }
  }

  public Tree getTree() {
    return tree;
  }

  /**
   * Implementation of a category content provider for a TreeViewer.
   */
  private static final class CategoriesContentProvider implements ITreeContentProvider {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang.Object)
     */
    @Override
    public Object[] getElements(Object element) {
      // The input is the categories root. Its subcategories become the top-level items, and the
      // root itself is never shown.
      Category category = (Category) element;
      return category.getSubcategories().toArray();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
     */
    @Override
    public Object[] getChildren(Object element) {
      Category category = (Category) element;

      // Return an array of subcategories.
      ArrayList<Category> subcategories = new ArrayList<Category>(category.getSubcategories());
      return subcategories.toArray();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    public Object getParent(Object element) {
      // The parent is the EMF container. For a top-level category this is the categories root.
      EObject eElement = (EObject) element;
      return eElement.eContainer();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
     */
    public boolean hasChildren(Object element) {
      // This is true only when there is at least one subcategory. A null or empty result both
      // count as no children.
      Object[] children = getChildren(element);

      if (children != null) {
        if (children.length > 0) {
          return true;
        }

        return false;
      }

      return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
     * java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
  }
}
