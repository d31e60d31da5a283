/*
 * Feeds a JFace tree viewer: the input list supplies the roots, and each
 * MarkovSubtreeNodePropsSection.Element returns its elements list as children, while other objects
 * are leaves and parents are not tracked.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class MarkovSubtreeHealthStatesContentProvider implements ITreeContentProvider {

	@Override
	public void dispose() {}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

	@Override
	public Object[] getChildren(Object inputElement) {
		if (inputElement instanceof MarkovSubtreeNodePropsSection.Element){
			MarkovSubtreeNodePropsSection.Element el = (MarkovSubtreeNodePropsSection.Element) inputElement;
			return el.elements.toArray();
		}
		else
			return null;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The input must be a List, or this cast throws ClassCastException.
		List<?> list = (List<?>) inputElement;
		return list.toArray();
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// True only for an Element whose elements list is non-empty.
		Object[] data = getChildren(element);
		if (data != null && data.length > 0)
			return true;
		else
			return false;
	}

}
