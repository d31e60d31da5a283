/*
 * Supplies the text of each cell in the rows table. Column 0 shows the row's index and column n
 * shows its value at position n-1, for example column 2 shows values[1]. Both are formatted by the
 * editor's numeric formatting with up to 15 fraction digits, the same text RowsCellModifier offers
 * for editing.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables.rows;

import com.dradalia.model.tree.TableRow;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class RowsLabelProvider extends LabelProvider implements ITableLabelProvider{

	private final RowsEditor rowsEditor;
	
	public RowsLabelProvider(RowsEditor rowsEditor)
	{
		this.rowsEditor = rowsEditor;
	}
	
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
			
			// Cells show text only.
			return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		
		final int MAX_FRACTION_DIGITS = 15;
		
		double number;
		
		if( columnIndex == 0 )
		{
			//indexProperty
			
			number = ((TableRow)element).getIndex();
		}
		else
		{
			number = ((TableRow)element).getValues().get(columnIndex-1);
		}
		
		return rowsEditor.getNumericFormatting().formatDouble( number, MAX_FRACTION_DIGITS );
	}

}
