/*
 * Looks up table cells with linear interpolation along rows, columns or both. An existing row
 * index with a whole column reads the cell directly. A missing row index is interpolated between
 * the sorted rows around it, and is clamped to the first or last row outside the range. A
 * fractional column is interpolated between its two neighbouring columns. A missing row outside
 * the index range gives zero when the table is set up for that.
 */
package com.dradalia.treeagepro.identifiers;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.treeagepro.util.math.MathUtils;

public final class TreeTableDefinitionInterpolate extends TreeTableDefinitionTruncate {

    public TreeTableDefinitionInterpolate(Table table) {
        super(table);
    }

    public double lookup(double rowIndex, double colIndex) {
        lookupChecks(rowIndex);
        double dColIndex = fixupColumn(colIndex);
        boolean indexMissing = !getData().getMap().containsKey(rowIndex);
        boolean columnMissing = (int) dColIndex != dColIndex;

        // Check if mode is 0 or 1, and if yes, return 0 if either row or column or outside of limits
        if (indexMissing && getData().useZeroIfOutOfRange() &&
                ((rowIndex < getData().getIndexRangeLow()) ||
                        (rowIndex > getData().getIndexRangeHigh()))) {
            // Only rows get the zero default here; a column outside the range has already thrown
            // in fixupColumn.
            return 0;
        } else if (!indexMissing && !columnMissing) { //row and column exist, return cell value
            return getCellExact(rowIndex, (int) dColIndex - 1);
        } else if (indexMissing && !columnMissing) {
            return interpRowNotInterpCol(rowIndex, getData().findIndexLessThanEqualTo(rowIndex),
                    (int) dColIndex - 1);
        } else if (!indexMissing) {
            return interpColNotInterpRow(rowIndex, dColIndex - 1);
        } else { // row and column doesn't exist
            /* interpolate along the rows for both neighbouring columns, then between the columns */
            int rowPos = getData().findIndexLessThanEqualTo(rowIndex);
            int col = (int) dColIndex - 1;
            double firstValue = interpRowNotInterpCol(rowIndex, rowPos, col);
            double secondValue = interpRowNotInterpCol(rowIndex, rowPos, col + 1);
            // With column 2.5, dColIndex - 1 is 1.5 and col is 1. The values interpolated along
            // the rows for zero-based columns 1 and 2 are then blended halfway.
            return MathUtils.calculateLinearInterpolation(secondValue, firstValue, col + 1, col, dColIndex - 1);
        }
    }

    /**
     * rowPos is the sorted position of the row at or below rowIndex. A negative position, or one
     * at or past the last row, returns that edge row's value instead of extrapolating.
     */
    private double interpRowNotInterpCol(double rowIndex, int rowPos, int col) {
        if (rowPos < 0) {
            return getData().getSortedList().getFirst().getValues().get(col);
        } else if (rowPos >= getData().getRowsCount() - 1) {
            return getData().getSortedList().get(getData().getRowsCount() - 1).getValues().get(col);
        } else {
            TableRow right = getData().getSortedList().get(rowPos + 1);
            TableRow left = getData().getSortedList().get(rowPos);
            return MathUtils.calculateLinearInterpolation(right.getValues().get(col),
                    left.getValues().get(col), right.getIndex(), left.getIndex(), rowIndex);
        }
    }

    /**
     * A fractional column never exceeds the column count, so columnInt + 1 stays within the row.
     */
    private double interpColNotInterpRow(double rowIndex, double colIndex) {

        TableRow currentRow = getData().getMap().get(rowIndex);
        int columnInt = (int) colIndex;
        double leftValue = currentRow.getValues().get(columnInt);
        double rightValue = currentRow.getValues().get(columnInt + 1);
        return MathUtils.calculateLinearInterpolation(rightValue, leftValue, columnInt + 1, columnInt,
                colIndex);
    }

}
