/*
 * Feeds a JFace tree viewer with the transitions and rewards rows, taking a List of Element as
 * input and using each Element's elements list as its children. No parent links are kept, since
 * getParent returns null, and an Element counts as expandable only if its list is non-empty.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.dradalia.treeagepro.ui.editors.diagram.sheets.markov.MarkovSubtreeNodePropsSection.Element;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class MarkovSubtreeTransRewContentProvider implements ITreeContentProvider {

	public Object[] getChildren(Object parentElement) {
		return ((Element)parentElement).elements.toArray();
	}

	public Object[] getElements(Object element) {
		return ((List<Element>)element).toArray();
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		Object[] children = getChildren(element);
		if (children != null && children.length > 0) {
			return true;
		}
		return false;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
