/*
 * Supplies a JFace tree of categories and of the tree elements tagged with them, for one TreeType
 * that chooses which document collections are shown: variables plus functions, trackers, globals,
 * or distributions. inputChanged stores the TreeDocument that getParent and both element helpers
 * read, so the viewer's input must be set before the tree is expanded. getElements returns the
 * root's top-level subcategories, preceded by the elements found in no category of the hierarchy
 * unless ignoreNonCategoryItems is set. A category's children are its direct subcategories
 * followed by the elements tagged with it directly; elements never have children.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.categories;

import com.google.common.collect.Iterables;
import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst.TreeType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public final class CategoriesContentProvider implements ITreeContentProvider {
	private TreeDocument treeDocument;
	/**
	 * flag indicating if we want to ignore non-category elements
	 */
	private boolean ignoreNonCategoryItems = false;
	/**
	 * The default is replaced by the value passed to either constructor.
	 */
	private TreeType treeType = TreeType.VARIABLES_TREE;
	
	public CategoriesContentProvider(TreeType treeType) {
		this.treeType = treeType;
	}
	
	/**
	 * Constructor allowing to hide elements which are not in any category
	 */
	public CategoriesContentProvider(TreeType treeType, boolean ignoreNonCategoryItems) {
		this.treeType = treeType;
		this.ignoreNonCategoryItems = ignoreNonCategoryItems;
	}
	
	// content provider methods
	@Override
	public Object[] getChildren(Object parentElement) {
		// Only categories have children; null for anything else makes hasChildren treat elements
		// as leaves.
		if (parentElement instanceof Category) {
			final Category e = (Category) parentElement;
			ArrayList<Object> c = new ArrayList<>();
			c.addAll(e.getSubcategories());
			// Membership is read from each element's own category list, and subcategories are not
			// searched, so an element appears only under the categories it names directly.
			c.addAll(getElementsInCategory(e));
			return c.toArray();
		}
		return null;
	}

	@Override
	public Object getParent(Object element) {
		// The root has no parent in this tree; any other node is cast to EObject and its EMF
		// container is returned.
		if (element.equals(treeDocument.getCategoriesRoot())) {
			return null;
		}
		return ((EObject) element).eContainer();
	}

	@Override
	public boolean hasChildren(Object element) {
		// getChildren runs twice here, and each run scans every element of the tree type, so the
		// cost grows with the element count.
		if (null != getChildren(element)) {
			if (getChildren(element).length > 0) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		Category categoriesRoot = ((TreeDocument) inputElement)
				.getCategoriesRoot();
		// A document without a categories root shows an empty tree.
		if (null == categoriesRoot) {
			return new Object[] {};
		}

		List<Category> subcat = categoriesRoot.getSubcategories();
		List<TreeElement> notSortedInCategoriesvar = new ArrayList<>();
		List<Object> sortedObjectsList = new ArrayList<>();

		if (!ignoreNonCategoryItems) {
			for (Category category : subcat) {
				notSortedInCategoriesvar.addAll(getElementsInCategory(category));
			}

			// Uncategorized elements are listed before the top-level categories.
			sortedObjectsList.addAll(getNonCategoryElements(categoriesRoot));
		}
		sortedObjectsList.addAll(subcat);

		return sortedObjectsList.toArray();
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		treeDocument = (TreeDocument) newInput;
	}

	@Override
	public void dispose() {
	}

	// local helper methods
	/**
	 * Method returns elements in the given category. Please note that this call does not take
	 * into account subcategories
	 * 
	 * @param category main category to be searched
	 * @return list of elements in the given category
	 */
	private ArrayList<TreeElement> getElementsInCategory(Category category) {
		Iterable<? extends TreeElement> allElements;

		// Any TreeType other than the three tested here falls through to distributions.
		if (treeType == TreeType.VARIABLES_TREE) {
			allElements = Iterables.concat(treeDocument.getVariables(),
					treeDocument.getFunctions());
		} else if (treeType == TreeType.TRACKERS_TREE) {
			allElements = treeDocument.getTrackers();
		} else if (treeType == TreeType.GLOBAL_TRACKERS_TREE) {
	        allElements = treeDocument.getGlobals();
		} else {
			allElements = treeDocument.getDistributions();
		}
		ArrayList<TreeElement> elementsInCategory = new ArrayList<>();
		for (TreeElement element : allElements) {
			if (element.getCategories().contains(category)) {
				elementsInCategory.add(element);
			}
		}
		return elementsInCategory;
	}

	/**
	 * Recursively check if element belongs to Category specified or any of its
	 * subcategories
	 */
	private boolean isInCategory(Category cat, TreeElement element) {
		// Depth-first search that returns at the first subcategory holding the element, then falls
		// back to the category's own element list. With root → A → A1 and the element in A1, the
		// call on root recurses into A, then into A1, finds the element there, and returns true
		// without checking root's own list.
		if (!cat.getSubcategories().isEmpty()) {
			boolean r = false;

			for (Category category : cat.getSubcategories()) {
				r |= isInCategory(category, element);
				if (r) {
					return true;
				}
			}
		}
		return cat.getElements().contains(element);
	}

	/**
	 * Get only those elements, which are NOT in any of the categories
	 */
	private List<TreeElement> getNonCategoryElements(Category category) {
		// The collection is chosen by the same rule as in getElementsInCategory, so both helpers
		// always scan the same elements.
		Iterable<? extends TreeElement> allElements;

		if (treeType == TreeType.VARIABLES_TREE) {
			allElements = Iterables.concat(treeDocument.getVariables(),
					treeDocument.getFunctions());
		} else if(treeType == TreeType.TRACKERS_TREE){
			allElements = treeDocument.getTrackers();
		} else if (treeType == TreeType.GLOBAL_TRACKERS_TREE) {
		    allElements = treeDocument.getGlobals();
        } else {
			allElements = treeDocument.getDistributions();
		}
		List<TreeElement> varCat = new ArrayList<>();
		for (TreeElement element : allElements) {
			// Called with the categories root, so an element is kept only when no category at any
			// depth contains it.
			if (!isInCategory(category, element)) {
				varCat.add(element);
			}
		}
		return varCat;
	}

}
