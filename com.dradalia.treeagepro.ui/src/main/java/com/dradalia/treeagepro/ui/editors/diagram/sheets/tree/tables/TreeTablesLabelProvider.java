/*
 * Supplies the text and icons for the tables viewer. Columns 0 and 1 show a table's name ID and
 * label. Columns 2 and 3 show checkbox icons for show-in-tree and for whether the table can be
 * edited on the web.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables;

import com.dradalia.model.tree.Table;
import com.dradalia.treeagepro.core.ui.Activator;
import com.dradalia.treeagepro.core.util.SemanticUtil;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public final class TreeTablesLabelProvider extends BaseLabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int column) {
		switch (column) {
		case 2:
			return getCheckedImage(((Table) element).isShowInTree());
		case 3:
			return getCheckedImage(SemanticUtil.canEditOnWeb((Table) element));
		default:
			return null;
		}
	}

	/**
	 * Both icons come from the plugin's image registry by path, picked by the flag.
	 */
	private static Image getCheckedImage(boolean checked) {
		return checked ? Activator.getPlugin().getImage("icons/checked.png") : Activator.getPlugin().getImage("icons/unchecked.png"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getColumnText(Object element, int column) {
		switch (column) {
		case 0:
			return ((Table) element).getNameID();
		case 1:
			return ((Table) element).getLabel();
		default:
			return null;
		}
	}
	
}
