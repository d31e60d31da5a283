/*
 * Looks up table cells without interpolation. An existing row index returns its cell. A missing
 * index outside the range gives zero when the table is set up for that. Otherwise the row at or
 * below the index is used.
 */
package com.dradalia.treeagepro.identifiers;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;

public class TreeTableDefinitionTruncate extends TreeTableDefinition {

    public TreeTableDefinitionTruncate(Table table) {
        super(table);
    }

    public double lookup(double rowIndex, double colIndex) {
        lookupChecks(rowIndex);

        int dColInt = (int) fixupColumn(colIndex);
        if (getData().getMap().containsKey(rowIndex)) {
            return getCellExact(rowIndex, dColInt - 1);
        }

        // Row index does not exist and mode is 0 or 1, so just return zeros...
        if (getData().useZeroIfOutOfRange() &&
                ((rowIndex < getData().getIndexRangeLow()) ||
                        (rowIndex > getData().getIndexRangeHigh()))) {
            return 0;
        }

        int rowPos = getData().findIndexLessThanEqualTo(rowIndex);
        // A negative position means no row lies below the index, so the first row is used.
        return getData().getSortedList().get(rowPos < 0 ? 0 : rowPos).getValues().get(dColInt - 1);
    }

}
