/*
 * Supplies the icon and text for each row of a JFace table of categories and tree elements; the
 * column index is ignored, so every column shows the same label.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.categories;

import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.providers.DradaLiaIconProvider;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class CategoriesLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		Image result = null;
		if (element instanceof TreeNode) {
			result = DradaLiaIconProvider.getIcon(((TreeNode) element).getNodeType().getName());
		}
		// Falls back to the model class name when the element is not a TreeNode or its node type
		// name has no icon.
		if (result == null && element instanceof TreeElement) {
			result = DradaLiaIconProvider.getIcon(((TreeElement) element).eClass().getName());
		}
		return result;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Checked first, so an element that is both a Category and a TreeElement shows its name
		// rather than its name ID.
		if (element instanceof Category) {
			return ((Category) element).getName();
		}

		if (element instanceof TreeElement) {
			return ((TreeElement) element).getNameID();
		}

		if (element instanceof String) {
			return (String) element;
		}

		return null;
	}

}
