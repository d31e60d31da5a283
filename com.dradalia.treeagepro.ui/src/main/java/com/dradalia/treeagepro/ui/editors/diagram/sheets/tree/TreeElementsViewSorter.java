package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree;

import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.TreeElement;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * A sorter for the trees in the 'Tree elements' section of the properties view. It sorts the elements
 * first by type, then by name.
 */
public class TreeElementsViewSorter extends ViewerComparator {

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        // Categories are ordered by name and other tree elements by name ID, both ignoring case.
        if (e1 instanceof Category && e2 instanceof Category) {
            return ((Category) e1).getName().compareToIgnoreCase(((Category) e2).getName());
        } else if (e2 instanceof TreeElement && e1 instanceof TreeElement) {
            return ((TreeElement) e1).getNameID().compareToIgnoreCase(((TreeElement) e2).getNameID());
        } else {
            // In a mixed pair the Category sorts first, whichever side it is on.
            return e2 instanceof Category ? 1 : -1;
        }
    }
}
