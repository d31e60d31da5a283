/*
 * Lets a JFace table viewer edit a table row's index and its numbered value cells. getValue turns
 * the current double into text for the cell editor. modify parses the typed text back and rejects
 * text that can't be parsed, or an index another row already has, with an error dialog. It returns
 * without a command when the value is unchanged, and otherwise writes the new value through a
 * SetCommand on the editing domain's command stack. The property "indexProperty" selects the
 * index; any other property is a 1-based column number.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables.rows;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.TableItem;

public class RowsCellModifier implements ICellModifier{

	private final RowsEditor rowsEditor;
	
	/**
	 * Fraction digits passed to formatDouble, so the editor shows the same 15-digit precision that
	 * RowsLabelProvider displays.
	 */
	private static final int MAX_FRACTION_DIGITS = 15;
	
	
	public RowsCellModifier(RowsEditor rowsEditor)
	{
		this.rowsEditor = rowsEditor;
	}

	@Override
	public boolean canModify(Object element, String property) {
		
		// Every cell, the index column included, accepts edits.
		return true;
	}

	@Override
	public Object getValue(Object element, String property) {
		if( "indexProperty".equals(property))
		{
			return rowsEditor.getNumericFormatting().formatDouble( ((TableRow)element).getIndex(), MAX_FRACTION_DIGITS );
		}
		else
		{
			// Value properties are 1-based: property "3" reads values[2]. A property that is
			// neither "indexProperty" nor an integer throws NumberFormatException here.
			int valueIndex = Integer.parseInt( property )-1;
			return rowsEditor.getNumericFormatting().formatDouble( ((TableRow)element).getValues().get(valueIndex), MAX_FRACTION_DIGITS );
		}
		
	}

	@Override
	public void modify(Object element, String property, Object value) {
		
		// Unlike getValue, which receives the row itself, modify receives the TableItem, and the
		// row is its data.
		TableItem tableItem = (TableItem)element;
		TableRow row = (TableRow) tableItem.getData();
		
		double newValue;
		try{
			newValue = this.rowsEditor.getNumericFormatting().parseDouble(value.toString());
		}
		catch( Exception exception )
		{
			MessageDialog.openError( null, Messages.dlg_TablesSection_editTable, NLS.bind( Messages.dlg_RowsCellModifier_CannotParse, value.toString() ) );
			
			// Bad input leaves the model untouched.
			return;
		}
		
		
		if( property.equals("indexProperty"))
		{
			// Exact double comparison; re-entering the same index adds nothing to the command
			// stack.
			if( row.getIndex() == newValue )
			{
				return;
			}
			else
			{
				Table table = (Table)row.eContainer();
				
				// The edited row is also visited, but it can't match because its index differs
				// from newValue.
				for( TableRow r : table.getRows() )
				{
					if( r.getIndex() == newValue )
					{
						MessageDialog.openError( null, Messages.dlg_TablesSection_editTable, NLS.bind( Messages.dlg_RowsCellModifier_IndexExists, value.toString() ));
						return;
					}
				}
			}
		}
		else
		{
			int i = Integer.parseInt( property ) -1;
			
			// An unchanged value likewise adds no command.
			if( row.getValues().get(i) == newValue )
			{
				return;
			}
		}
		
		TransactionalEditingDomain domain = rowsEditor.getTreeDocumentDomain();
		
		// With no editing domain the parsed value is discarded without a message.
		if( domain != null )
		{
			TransactionalEditingDomain editingDomain = domain;
			
			if( property.equals("indexProperty"))
			{
				editingDomain.getCommandStack().execute(
					    SetCommand.create( editingDomain, row, TreePackage.Literals.TABLE_ROW__INDEX, newValue ) );
			}
			else
			{
				// Passing the position makes the SetCommand replace only element i of the
				// multi-valued values feature.
				editingDomain.getCommandStack().execute(
					    SetCommand.create( editingDomain, row, TreePackage.Literals.TABLE_ROW__VALUES, newValue, Integer.parseInt( property ) -1 ) );
			}
		}
	}

}
