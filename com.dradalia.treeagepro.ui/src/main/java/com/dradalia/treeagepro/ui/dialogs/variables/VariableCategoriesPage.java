/*
 * Shows every category under the document's categories root as a checkable tree and records which
 * ones apply to the edited variable and function. The constructor keeps a copy of the element's
 * initial categories. createContents builds the SWT tree, wraps it in a TreeViewer, expands it and
 * pre-checks items found in that copy. On OK, each checked item's category is added to both the
 * variable's and the function's category lists, and each unchecked one is removed. If the page was
 * never shown, both lists are reset to the initial copy instead.
 */
package com.dradalia.treeagepro.ui.dialogs.variables;

import com.dradalia.model.tree.Category;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomContentProvider;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeElementsViewSorter;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.ArrayList;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Represents the Categories page within the variable properties dialog.
 * Collects the category selections made by the user.
 */
public class VariableCategoriesPage extends TreeVariableTrackerPropertiesPage {
	private Tree tree;
	private TreeViewer treeViewer;
	/**
	 * Copy of the list passed to the constructor, so later edits to the element's own category
	 * list do not change this initial snapshot.
	 */
	protected final ArrayList<Category> categories;

	public VariableCategoriesPage(EList<Category> categories) {
		this.categories = new ArrayList<>(categories);
		setTitle(Messages.CategoriesPage_Categories);
	}

	@Override
	protected Control createContents(Composite parent) {
		super.noDefaultAndApplyButton();
		// The Tree must exist before createTreeViewer wraps it, and the viewer must run expandAll
		// before fillFields, because JFace only creates nested TreeItems for expanded branches.
		createTree(parent);
		createTreeViewer();
		applyDialogFont(parent);
		//init table elements
		fillFields(tree.getItems());
		return parent;
	}
	
	private void createTree(Composite parent) {
		this.tree = new Tree(parent, SWT.BORDER | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	private void createTreeViewer() {
		treeViewer = new TreeViewer(tree);
		treeViewer.setContentProvider(new CategoriesContentProvider());
		treeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Category category = (Category) element;
				return category.getName();
			}
		});
		// The root category is only the input, because getElements returns its subcategories, so
		// the root itself never appears as a row.
		treeViewer.setInput(getTreeDocument().getCategoriesRoot());
		treeViewer.setComparator(new TreeElementsViewSorter());
		treeViewer.expandAll();
	}

	@Override
	public boolean performOk() {
		// If the controls exist, the visible check states are applied; otherwise passing null
		// resets both lists to the snapshot.
		if (isControlCreated()) {
			updateCategories(tree.getItems()); 
		} else if (categories != null) {
			//tree was not created, so restore the initial categories
			updateCategories(null); 
		}
		return super.performOk();
	}
	
	/**
	 * A null array means "restore": both lists are cleared and refilled from the snapshot. Any
	 * other array is applied item by item.
	 */
	protected void updateCategories(TreeItem[] items){
		if(items == null){
			getVariable().getCategories().clear();
			getVariable().getCategories().addAll(categories);
			getFunction().getCategories().clear();
			getFunction().getCategories().addAll(categories);
		}else {
			updateVariableCategories(items);
		}
	}

	/**
	 * Walks depth-first: each item is applied, then the single-item overload recurses into that
	 * item's children.
	 */
	private void updateVariableCategories(TreeItem[] items) {
		for (TreeItem item : items) {
			if(item.getChecked()){
				getVariable().getCategories().add((Category)item.getData());
				getFunction().getCategories().add((Category)item.getData());
			}else{
				getVariable().getCategories().remove(item.getData());
				getFunction().getCategories().remove(item.getData());
			}

			updateVariableCategories(item);
		}
		
	}
	
	private void updateVariableCategories(TreeItem item) {
		updateVariableCategories(item.getItems());
	}

	protected void fillFields(TreeItem item) {
		fillFields(item.getItems());
	}

	/**
	 * Checks an item exactly when its category is in the snapshot, then recurses into its children
	 * through the single-item overload. It relies on the tree already being fully expanded.
	 */
	protected void fillFields(TreeItem[] items) {
		
		if(categories != null){
			for (TreeItem item : items) {
				item.setChecked(categories.contains(item.getData()));
				fillFields(item);
			}
		}
	}

	public Tree getTree() {
		return tree;
	}
	
	private static final class CategoriesContentProvider extends CustomContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getChildren(Object parentElement) {
			return ((Category) parentElement).getSubcategories().toArray();
		}
		
		@Override
		public Object getParent(Object element) {
			// The parent is the EMF container of the category, which for top-level categories is
			// the categories root.
			return ((EObject) element).eContainer();
		}
		
		@Override
		public boolean hasChildren(Object element) {
			return getChildren(element) != null ? getChildren(element).length > 0 : false;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			return ((Category) inputElement).getSubcategories().toArray();
		}
	}
}
