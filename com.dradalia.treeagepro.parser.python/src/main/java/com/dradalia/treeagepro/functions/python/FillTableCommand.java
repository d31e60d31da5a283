/*
 * Replaces all rows of a Table with rows built from an array whose entries are Object[] or PyList.
 * run() does this inside a document transaction and returns the number of rows written, or 0 if
 * the input is rejected or the fill fails.
 */
package com.dradalia.treeagepro.functions.python;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.util.Arrays;
import java.util.List;

import org.python.core.PyList;

public class FillTableCommand {
	
	private final Object[] data;
	private final Table table;
	private int changes;
	
	public FillTableCommand(Object[] data, Table table) {
		this.data = data;
		this.table = table;
	}

	private static int fillTable(Object[] data, Table table) {		
		int i;
		List<?> row;
		
		// Every entry is checked before clearing, so one entry that is not a list leaves the table
		// untouched and returns 0.
		for (Object r : data)
			if (!(r instanceof Object[]) && !(r instanceof PyList))
				return 0;
		
		table.getRows().clear();
		
		for (i = 0; i < data.length; i++) {
			if (data[i] instanceof Object[])
				row = Arrays.asList((Object[]) data[i]);
			else if (data[i] instanceof PyList)
				row = (PyList) data[i];
			else
				return 0;
			TableRow tRow = TreeFactory.eINSTANCE.createTableRow();
			
			// Element 0 of each row is its index; the remaining elements are column values, cut
			// off at the table's column count.
			tRow.setIndex(((Number) row.get(0)).intValue());
				
			int k = Math.min(table.getColumnsCount(), row.size() - 1);
			
			for (int j = 0; j < k; j++) {
				Number value = (Number) row.get(j + 1);
				tRow.getValues().add(value.doubleValue());
			}
				
			// Short rows are padded with zeros: with 3 columns, row [7, 1.5] gives k = 1, so
			// values become 1.5, 0.0, 0.0.
			for (int j = row.size() - 1; j < table.getColumnsCount(); j++)
				tRow.getValues().add(0.0);
				
			table.getRows().add(tRow);
		}
		return i;
	}
	
    public int run() {

        try {
            // changes is a field because the lambda cannot assign a local variable.
            EMFUtil.doInTransaction(table.getDocument(), false, () -> {
                changes = fillTable(data, table);
            });
            return changes;
        } catch (Exception e) {
            e.printStackTrace();
            LoggingUtil.getLog().error("", e);
        }
        return 0;
    }
    
}
