/*
 * An SWT composite for editing a TreeDocument's category hierarchy: a toolbar to remove selections
 * or add top-level and nested categories, above a single-column tree viewer. The viewer gets its
 * content from CategoriesContentProvider with uncategorized elements hidden, renames cells through
 * CategoriesCellModifier, and applies a text filter and a sorter. Each toolbar action makes its
 * model changes inside a transactional command on the document's editing domain, run through
 * CommandUtils. setTreeDocument must be called before any toolbar action, because the commands
 * read treeDocument and its categories root. A selection listener keeps the remove and
 * add-subcategory buttons in step with the current selection.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.categories;

import com.google.common.collect.Iterables;
import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.filters.TreeElementsCategoriesFilter;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeElementsViewSorter;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst.TreeType;
import com.dradalia.treeagepro.ui.editors.util.CommandUtils;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class CategoriesEditor extends Composite {

	private final TreeType treeType;
	private TreeDocument treeDocument;
	private Tree tree;
	/**
	 * The image name given to the add-subcategory tool item.
	 */
	public static final String ADD_SUB2_IMAGE_NAME = "add_sub2";
	private TreeViewer treeViewer;
	private ToolItem itemAddSub;
	private ToolItem itemRemove;
	private ToolItem itemAddTop;
	/**
	 * Created in the constructor before createTreeViewer adds it to the viewer; setFilterText
	 * updates its text later.
	 */
	private final TreeElementsCategoriesFilter filter;

	public CategoriesEditor(Composite parent, TreeType treeType) {
		super(parent, SWT.NONE);
		this.treeType = treeType;
		filter = new TreeElementsCategoriesFilter(treeType);

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		setLayoutData(new GridData(GridData.FILL_BOTH));

		// The toolbar and tree must exist before createTreeViewer, which wraps the tree field and
		// whose listener updates the tool items.
		createToolBar();
		createTree();

		createTreeViewer();
	}

	private void createToolBar() {
		ToolBar toolbar = DialogUtilities.createToolBar(this);

		itemRemove = DialogApplicationUtilities.createRemoveToolItem(toolbar, Messages.dlg_DialogUtilites_DeleteCategory);
		itemAddTop = DialogApplicationUtilities.createAddToolItem(toolbar, Messages.dlg_DialogUtilites_addTopLevel);
		itemAddSub = DialogApplicationUtilities.createToolItem(toolbar, Messages.dlg_DialogUtilites_addSubCategory, ADD_SUB2_IMAGE_NAME);

		// Remove and add-subcategory stay disabled until the selection listener finds something
		// selected.
		itemAddSub.setEnabled(false);
		itemRemove.setEnabled(false);
		
		// Removal runs as two separate commands: the first deletes the selected categories with
		// everything nested in them, and the second detaches the selected element items from the
		// categories they are shown under.
		itemRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// remove Categories from list
				CommandUtils.executeCommandWithBadStatusHandle(null, 
						new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(treeDocument), Messages.dlg_VariablesTreeSection_addChangeCategory, Collections.EMPTY_LIST) {
					@Override
					protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
						// Selected categories are gathered into a list first, and only then
						// removed.
						ArrayList<Category> categoriesToRemove = new ArrayList<>();
						for (TreeItem item : tree.getSelection()) {
							if (item.getData() instanceof Category) {
								categoriesToRemove.add((Category) item.getData());
							}
						}
						for (Category category2remove : categoriesToRemove) {
							// The search starts at the root because a selected category can be
							// nested at any depth.
							removeCategoryFrom(treeDocument.getCategoriesRoot(), category2remove);
						}
						return CommandResult.newOKCommandResult();
					}
				});

				// remove Categories from elements
				CommandUtils.executeCommandWithBadStatusHandle(null, 
						new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(treeDocument), Messages.dlg_VariablesTreeSection_addChangeCategory, Collections.EMPTY_LIST) {
					@Override
					protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
						// A list of pairs rather than a map, so the same element can be paired
						// with several categories.
						List<Map.Entry<TreeElement, Category>> elementsToRemove = new ArrayList<>();
						for (TreeItem item : tree.getSelection()) {
							if (item.getData() instanceof TreeElement) {
								// Element items always sit under a category item here, because the
								// content provider hides uncategorized elements. Each selected item
								// keeps its own pair, so an element selected under two categories
								// is detached from both of them.
								elementsToRemove.add(new AbstractMap.SimpleEntry<>((TreeElement) item.getData(), (Category) item.getParentItem().getData()));
							}
						}
						for (Map.Entry<TreeElement, Category> element2category : elementsToRemove) {
							element2category.getKey().getCategories().remove(element2category.getValue());
						}
						return CommandResult.newOKCommandResult();
					}
				});
			}
		});
		
		itemAddSub.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// a subcategory is added only when exactly one item is selected
				if (tree.getSelection().length != 1) {
					return;
				}
				
				CommandUtils.executeCommandWithBadStatusHandle(null, 
						new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(treeDocument), Messages.dlg_VariablesTreeSection_addChangeCategory, Collections.EMPTY_LIST) {

					@Override
					protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
						Category newCategory = TreeFactory.eINSTANCE.createCategory();
						newCategory.setName(generateCategoryName());
						TreeItem parent;
						// When an element item is selected, the new subcategory goes into the
						// category it is shown under; such an item always has a parent item
						// because uncategorized elements are hidden.
						if (!(tree.getSelection()[0].getData() instanceof Category)) {
							parent = tree.getSelection()[0].getParentItem();
						} else {
							parent = tree.getSelection()[0];
						}
						((Category)parent.getData()).getSubcategories().add(newCategory);
						return CommandResult.newOKCommandResult();
					}
				});
				
			}
		});

		itemAddTop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				CommandUtils.executeCommandWithBadStatusHandle(null, 
						new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(treeDocument), Messages.dlg_VariablesTreeSection_addChangeCategory, Collections.EMPTY_LIST) {

					@Override
					protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
						// The generated name is unique across the whole hierarchy, as
						// generateCategoryName searches every level.
						Category newCategory = TreeFactory.eINSTANCE.createCategory();
						newCategory.setName(generateCategoryName());
						treeDocument.getCategoriesRoot().getSubcategories().add(newCategory);
						return CommandResult.newOKCommandResult();
					}
				});
			}
		});
	}

	private void createTree() {
		Composite treeComposite = new Composite(this, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// A zero width hint stops the tree's content from widening the layout, while FILL_BOTH
		// still lets it fill the space it is given.
		gridData.widthHint = 0;
		treeComposite.setLayoutData(gridData);

		TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
		treeComposite.setLayout(treeColumnLayout);
		// The single column starts at 200 pixels and can be resized.
		ColumnPixelData data = new ColumnPixelData(200, true);

		tree = DialogUtilities.createTree(treeComposite);
		tree.setLinesVisible(false);

		TreeColumn columnCategories = new TreeColumn(tree, SWT.NONE);
		treeColumnLayout.setColumnData(columnCategories, data);
		columnCategories.setText(Messages.dlg_CategoriesEditor_Categories);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only add-top is set directly. Clearing the selection when disabled lets the selection
		// listener turn off remove and add-subcategory.
		itemAddTop.setEnabled(enabled);
		if (!enabled) {
			treeViewer.setSelection(null);
		}
	}

	private void createTreeViewer() {
		treeViewer = new TreeViewer(tree);
		// Hiding uncategorized elements is what guarantees that every element item has a category
		// parent item, which the remove and add-subcategory handlers rely on.
		treeViewer.setContentProvider(new CategoriesContentProvider(treeType, true));
		treeViewer.setLabelProvider(new CategoriesLabelProvider());

		treeViewer.setUseHashlookup(true);
		// The viewer passes this property name to the cell modifier, which ignores it.
		String[] columnProperties = { "category" };
		treeViewer.setColumnProperties(columnProperties);

		TextCellEditor textCellEditor = new TextCellEditor(tree);
		CellEditor[] cellEditors = new CellEditor[] { textCellEditor };
		treeViewer.setCellEditors(cellEditors);

		treeViewer.setCellModifier(new CategoriesCellModifier());
		treeViewer.addFilter(filter);

		ViewerComparator storageSorter = new TreeElementsViewSorter();
		treeViewer.setComparator(storageSorter);

		treeViewer.addSelectionChangedListener(event -> {
			itemRemove.setEnabled(!treeViewer.getSelection().isEmpty());
			// Add-subcategory depends only on the first selected element being a Category; the
			// handler itself also requires exactly one selected item.
			itemAddSub.setEnabled(((IStructuredSelection) treeViewer.getSelection()).getFirstElement() instanceof Category);
		});
	}

	public void refresh() {
		treeViewer.refresh();
		// Expanding after each refresh keeps every category open, including newly added ones.
		treeViewer.expandAll();
	}

	public void setTreeDocument(TreeDocument treeDocument) {
		// The field is set before setInput, so it is already in place for the commands and name
		// checks that read it.
		this.treeDocument = treeDocument;
		treeViewer.setInput(treeDocument);
	}

	/**
	 * Counts up from 1 until the localized prefix plus the number is unused: with names ending in
	 * 1 and 2 already present anywhere in the hierarchy, the result ends in 3.
	 */
	private String generateCategoryName() {
		int i = 1;
		while (isCategoryNameExists(Messages.dlg_DialogUtilites_Category + i)) {
			i++;
		}
		return Messages.dlg_DialogUtilites_Category + i;
	}

	
	/**
	 * Checks every top-level category and, recursively, every subcategory beneath it; the
	 * categories root's own name is not compared.
	 */
	private boolean isCategoryNameExists(String name) {
		boolean isExists = false;
		ListIterator<Category> categoryListIterator = treeDocument.getCategoriesRoot().getSubcategories().listIterator();
		while (categoryListIterator.hasNext()) {
			Category category = categoryListIterator.next();
			// Once a match is found, the || short-circuits, so later categories are stepped past
			// without comparing names.
			isExists = isExists || (category.getName().equals(name) || isSubCategoryNameExists(category, name));
		}
		return isExists;
	}

	private boolean isSubCategoryNameExists(Category category, String name) {
		boolean isExists = false;
		ListIterator<Category> listIterator = category.getSubcategories().listIterator();
		while (listIterator.hasNext()) {
			Category category2 = listIterator.next();
			isExists = isExists || (category2.getName().equals(name) || isSubCategoryNameExists(category2, name));
			isSubCategoryNameExists(category2, name);
		}
		return isExists;
	}

	public Tree getTree() {
		return tree;
	}

	/**
	 * Refreshing reapplies the filter and expands the tree again.
	 */
	public void setFilterText(String text) {
		filter.setFilterText(text);
		refresh();
	}
	
	/**
	 * remove given category, which possibly might be nested in another category
	 */
	private void removeCategoryFrom(Category superCategory, Category categoryToRemove) {
		// Nested subcategories are removed first, innermost ones before their parents, so each of
		// them also has its tag cleared from elements.
		if (!categoryToRemove.getSubcategories().isEmpty()) {
			final List<Category> subcategories = categoryToRemove.getSubcategories();
			// A copied array is iterated because the recursive calls remove entries from this same
			// subcategory list.
			final Category[] nestedCategories = subcategories.toArray(new Category[subcategories.size()]);
			for (Category category : nestedCategories) {
				removeCategoryFrom(categoryToRemove, category);
			}
		}
		
		// When the target is not a direct child, each child is searched in turn. Removing B from
		// root → A → B recurses into A, which holds B, so B's tags are cleared from elements and B
		// is removed from A's list.
		if (!superCategory.getSubcategories().contains(categoryToRemove)) {
			for (Category category : superCategory.getSubcategories()) {
				removeCategoryFrom(category, categoryToRemove);
			}
		} else {
			removeTreeElementsFromCategory(categoryToRemove);
			superCategory.getSubcategories().remove(categoryToRemove);
		}
	}

	private void removeTreeElementsFromCategory(Category category) {
		// Drops the category from the category lists of every variable, function, tracker and
		// distribution, whatever tree type this editor shows.
		Iterables.concat(treeDocument.getVariables(), treeDocument.getFunctions(), treeDocument.getTrackers(), treeDocument.getDistributions())
			.forEach(telem -> telem.getCategories().remove(category));
	}
	
	public TreeViewer getTreeViewer() {
		return treeViewer;
	}
	

}
