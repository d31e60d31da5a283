/*
 * Supplies a JFace tree viewer with a flat list of entries from a TreeDocument input, picked by
 * the tree type fixed at construction. getElements casts the input to TreeDocument and copies the
 * non-null members of one or two of its collections into a new array; hasChildren is always false
 * and getParent null, so the viewer shows one level.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements;

import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TreeElementsContentProvider implements ITreeContentProvider {

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
	}

	private TreeSheetsConst.TreeType treeType = TreeSheetsConst.TreeType.VARIABLES_TREE;

	/**
	 * A null type matches none of the branches in getElements, so it lists distributions.
	 */
	public TreeElementsContentProvider(final TreeSheetsConst.TreeType treeType) {
		this.treeType = treeType;
	}

	@Override
	public Object[] getElements(Object inputElement) {

		final List<Object> input = new ArrayList<>();
		if (this.treeType == TreeSheetsConst.TreeType.VARIABLES_TREE) {
			// Variables are added before functions, so they appear first; the notNull filter drops
			// null entries before copying.
			input.addAll(Collections2.filter(((TreeDocument) inputElement).getVariables(), Predicates.notNull()));
			input.addAll(Collections2.filter(((TreeDocument) inputElement).getFunctions(), Predicates.notNull()));
		} else if (this.treeType == TreeSheetsConst.TreeType.TRACKERS_TREE) {
			input.addAll(Collections2.filter(((TreeDocument) inputElement).getTrackers(), Predicates.notNull()));
		} else if (this.treeType == TreeSheetsConst.TreeType.GLOBAL_TRACKERS_TREE) {
			input.addAll(Collections2.filter(((TreeDocument) inputElement).getGlobals(), Predicates.notNull()));
		} else {
			// Any other type, including null, falls through to distributions.
			input.addAll(Collections2.filter(((TreeDocument) inputElement).getDistributions(), Predicates.notNull()));
		}

		return input.toArray();
	}

	/*
	 * Empty ContentProvider implementations
	 */
	@Override
	public boolean hasChildren(Object element) {
		return false;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public Object[] getChildren(Object parent) {
		return null;
	}

}
