/*
 * Gives each PayoffsData table row its cell text and no images: column 0 shows the index cast to
 * int, and every other column shows the row's value string.
 */
package com.dradalia.treeagepro.ui.dialogs.providers;

import com.dradalia.treeagepro.preferences.PayoffsData;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class IndexLabelProvider extends LabelProvider implements ITableLabelProvider{

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if(columnIndex == 0)
			return String.valueOf((int)((PayoffsData)element).getIndex());
		else
			return ((PayoffsData)element).getValue();
	}

}
