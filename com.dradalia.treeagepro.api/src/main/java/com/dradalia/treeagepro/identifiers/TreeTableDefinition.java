package com.dradalia.treeagepro.identifiers;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TableRow;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.Variable;
import com.dradalia.treeagepro.util.math.DoublePoint;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.TableLookup;

import gnu.trove.map.TDoubleObjectMap;

import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.stream.IntStream;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * DradaLia Pro internal table
 */
public class TreeTableDefinition extends Variable {

    /**
     * The maximum number of columns
     */
    public static final int MAX_TABLE_COLS = 256;
    /**
     * Replaced on the result table by createCholeskyDecompTable after its rows are rewritten.
     */
    private TableLookup data;

    public TreeTableDefinition(Table table) {
        // The name is lower-cased so it matches the lower-cased keys used by TreeTableTable.
        this(table, table.getNameID().toLowerCase());
    }

    public TreeTableDefinition(Table table, String name) {
        super(name);
        data = new TableLookup(table);
    }

    public Table getTable() {
        return data.getTreeTable();
    }

    /**
     * Looks up the value in the table, the row specified by {@code rowIndex} and
     * the default column
     *
     * @param rowIndex the row index to look up in
     * @return the value that corresponds with the {@code rowIndex}.
     */
    public double lookup(double rowIndex) {
        // The base lookup accepts only whole-number columns, so the default column must be one.
        return lookup(rowIndex, data.getDefaultColumn());
    }

    public int getRowsCount() {
        return data.getRowsCount();
    }

    public int getColumnsCount() {
        return data.getColumnsCount();
    }

    @Override
    public TDoubleObjectMap<TableRow> getValue() {
        return data.getMap();
    }

    boolean isErrOffEdge() {
        return data.isCheckIndexEdges();
    }

    /**
     * Looks up the value in the table, in the row specified by {@code rowIndex}
     * and the column specified by {@code columnIndex}
     *
     * @param rowIndex    the row index to look up in
     * @param columnIndex the column to look up in
     * @return the value that corresponds with the {@code rowIndex}.
     */
    public double lookup(double rowIndex, double columnIndex) {
        // This runs first so an empty table reports "has no rows" rather than a range error.
        lookupChecks(rowIndex);

        double colDouble = fixupColumn(columnIndex);

        // Only whole columns are accepted here, so 2.5 in a three-column table is rejected. The
        // subclasses interpolate fractional columns instead.
        if (colDouble != (int) colDouble) {
            throwColumnOutOfRange(colDouble);
        }

        if (data.getMap().containsKey(rowIndex)) {
            // Callers use 1-based columns, while the row value lists are 0-based.
            return getCellExact(rowIndex, (int) colDouble - 1);
        } else {
            // throwRowOutOfRange throws by itself; the outer throw only lets the compiler see that
            // this branch ends.
            throw throwRowOutOfRange(rowIndex);
        }
    }

    /**
     * Like {@link #lookup}, but it does not validate any conditions
     *
     * @param rowIndex the row index to look up
     * @param colIndex the column index to look up
     * @return the cell's value
     */
    double getCellExact(double rowIndex, int colIndex) {
        // Nothing is checked here: rowIndex must already be a key of the map, and colIndex must be
        // 0-based and in range.
        return data.getMap().get(rowIndex).getValues().get(colIndex);
    }

    final void lookupChecks(double rowIndex) {
        if (getRowsCount() == 0) {
            throw new EvaluationException("Table " + getName() + " has no rows");
        }

        // Range errors are raised here only when edge checking is on. Otherwise off-range rows
        // reach the subclass lookup, which may return zero or clamp.
        if (isErrOffEdge() &&
                (rowIndex < data.getIndexRangeLow() || rowIndex > data.getIndexRangeHigh())) {
            throw throwRowOutOfRange(rowIndex);
        }
    }

    /**
     * Unlike fixupColumn, this never throws. A one-column table always gives 1, and an
     * out-of-range column falls back to the default column (with 3 columns, 0 or 4 gives the
     * default).
     */
    int fixupColumnInt(int col) {
        if (getColumnsCount() <= 1) {
            return 1;
        } else if (col < 1 || col > getColumnsCount()) {
            col = data.getDefaultColumn();
        }

        return col;
    }

    /**
     * Fixes the column index and throws an exception if the column index is wrong
     *
     * @param col the column index to fix up
     * @return the fixed up column index
     */
    double fixupColumn(double col) {
        // Fractional columns inside 1..count pass, so 2.5 in a three-column table is returned
        // unchanged.
        if (col < 1 || col > getColumnsCount()) {
            throw throwColumnOutOfRange(col);
        }
        return col;
    }

    /**
     * Reverse lookup function of TableLookup
     *
     * @param value        - value to find
     * @param indCol       - column to look in
     * @return index of the value
     */
    public double reverseLookup(double value, int indCol) {
        // indCol is 1-based.
        if (indCol < 1 || indCol > getColumnsCount()) {
            throw throwColumnOutOfRange(indCol);
        }

        TableMissingRowColLookup missingValue = getTable().getLookupMethod();
        List<TableRow> list = data.getSortedList();
        if (list.isEmpty()) {
            throw new EvaluationException("The table " + getTable().getNameID() + " has no rows");
        }

        // Spline tables are rejected here, which makes the spline case in the switch below
        // unreachable.
        if (missingValue == TableMissingRowColLookup.ROW_NON_LINEAR_INTERPOLATE) {
            throw new EvaluationException("TableReverse() isn't supported for tables with spline " +
                    "interpolation" + " (table " + getTable().getNameID() + ')');
        }

        /*
         * The strategy here is to search the table for sorted indices of values
         * that contain the value we are searching for. If no exact match exists,
         * then we find two values that enclose the one we are searching for,
         * and interpolate.
         */
        int angle = 0;
        // This is the number of adjacent row pairs. angle is 0 while values are flat, 1 once they
        // rise and 2 once they fall. Equal neighbours keep the current angle, so plateaus pass the
        // check.
        int numberElements = list.size() - 1;

        // Check that the table is monotonic.
        for (int i = 0; i < numberElements; i++) {
            TableRow current = list.get(i), next = list.get(i + 1);
            double currentValue = current.getValues().get(indCol - 1);
            double nextValue = next.getValues().get(indCol - 1);
            if ((nextValue > currentValue && angle == 2) ||
                    (nextValue < currentValue && angle == 1)) {
                throw new EvaluationException("The table " + getTable().getNameID() +
                        " is not monotonic. The function TableReverse"
                        + "() can only be used if a table is monotically "
                        + "increasing or decreasing");
            }
            if (nextValue > currentValue) {
                angle = 1;
            } else if (nextValue < currentValue) {
                angle = 2;
            }
        }

        // Rows are scanned in index order and the first bracketing pair wins. On a plateau, the
        // first row holding the value is returned.
        for (int i = 0; i < list.size() - 1; i++) {

            TableRow current = list.get(i), next = list.get(i + 1);
            double currentValue = current.getValues().get(indCol - 1);
            double nextValue = next.getValues().get(indCol - 1);
            double currentIndex = current.getIndex();
            double nextIndex = next.getIndex();
            if (value == currentValue) {
                return currentIndex;
            } else if (value == nextValue) {
                return nextIndex;
            } else if ((currentValue < value && value < nextValue) ||
                    (currentValue > value && value > nextValue)) {
                // Get the two sorted values that enclose the one we are
                // looking for
                return switch (missingValue) {
                    case ROW_COL_EXACT ->
                            throw new EvaluationException("No index found that matches " + "exact " +
                                    "value " + value + " for table " + getTable().getNameID());
                    // This returns the index of the lower-index row of the bracket, whatever its
                    // value.
                    case ROW_COL_DEFAULT, ROW_COL_TRUNCATE -> currentIndex;
                    case ROW_NON_LINEAR_INTERPOLATE -> throw new AssertionError();
                    // Example: rows at indices 1 and 3 with values 10 and 20; a value of 15 gives
                    // 1 + 2 * 5 / 10 = 2.
                    case ROW_COL_INTERPOLATE ->
                        // Interpolate -- linear interpolation of the column
                        // indices.
                            currentIndex + (nextIndex - currentIndex) * (value - currentValue) /
                                    (nextValue - currentValue);
                };
            }
        }

        // The value we are looking for occurs above or below the range of
        // table values. We check the mode to see what to do.

        if (isErrOffEdge() || data.useZeroIfOutOfRange() ||
                ((missingValue != TableMissingRowColLookup.ROW_COL_TRUNCATE) &&
                        missingValue != TableMissingRowColLookup.ROW_COL_DEFAULT &&
                        missingValue != TableMissingRowColLookup.ROW_COL_INTERPOLATE)) {
            // A value beyond the table's values is an error when edge checking is on, in
            // zero-out-of-range mode, or in exact mode.
            throw new EvaluationException("No index found that matches value " + value + " for " +
                    "table " + getTable().getNameID());
        }

        // Return endpoint values
        if (angle == 1) {
            // Increasing tables clamp to the first or last row. Flat or single-row tables (angle
            // 0) take the else branch: a value above returns the first index, a value below
            // returns the last.
            if (value <= list.getFirst().getValues().get(indCol - 1))
                return list.getFirst().getIndex();
            if (value >= list.getLast().getValues().get(indCol - 1))
                return list.getLast().getIndex();
        } else {
            if (value >= list.getFirst().getValues().get(indCol - 1))
                return (list.getFirst().getIndex());
            if (value <= list.getLast().getValues().get(indCol - 1))
                return (list.getLast().getIndex());
        }

        // A NaN value ends here, because every comparison with it is false.
        throw new EvaluationException("No index found that matches value " + value + " for table "
                + getTable().getNameID());

    }

    /**
     * Calculates the (interpolated) index for a given value.
     *
     * @param mode   1: index of the row before the first row whose value is greater than or equal
     *               to the value entered,
     *               2: index interpolated between that row and the first row whose value is greater
     *               than or equal to the value entered,
     *               otherwise: index of the first row whose value is greater than or equal to the
     *               value entered
     * @param value  the value to search for
     * @param colInt the column to search for in
     * @return the index for a given value, depending on the {@code colInt}
     * @deprecated Use {@link #reverseLookup(double, int)} instead
     */
    @Deprecated
    public double huntReverse(int mode, double value, int colInt) {

        // savev and saven hold the previous row's value and index. They are seeded from the first
        // row, so a value at or below the first row's value returns the first index in every mode.
        double savev = 0;
        double saven = 0;

        double value_ = value;

        // An invalid column silently becomes the default column instead of raising an error.
        colInt = fixupColumnInt(colInt);

        int count = -1;
        for (TableRow table : getData().getSortedList()) {

            count++;

            double fv = table.getValues().get(colInt - 1);
            double ind = table.getIndex();

            if (count == 0) {
                savev = fv;
                saven = ind;
            }

            if (fv >= value_) {
                if (mode != 1 && count != 0) {
                    if (mode == 2 && fv > value_) {
                        // Example in mode 2: rows (index 1, value 10) and (index 2, value 20) with
                        // value 15 give 1 + 1 * 5 / 10 = 1.5.
                        return (saven + (ind - saven) * ((value_ - savev) / (fv - savev)));
                    } else {
                        return ind;
                    }
                } else {
                    return saven;
                }
            }
            savev = fv;
            saven = ind;
        }
        // If no row reaches the value, the last row's index is returned.
        return saven;
    }

    public TreeTableDefinition createSimilarTable(String name) {
        Table table = getData().getTreeTable();
        try {
            // EcoreUtil.Copier makes a deep copy, so editing the new table's rows leaves this
            // table unchanged.
            com.dradalia.model.tree.Table newTable =
                    (com.dradalia.model.tree.Table) new EcoreUtil.Copier().copy(table);
            return new TreeTableDefinition(newTable, name);
        } catch (RuntimeException e) {
            // Runtime failures while copying surface as evaluation errors.
            throw new EvaluationException(e);
        }
    }

    /**
     * Given a correlation table, returns its Cholesky decomposition in another
     * table that has rows with equal number of elements. A triangular
     * correlation table (column length equals row length + 1), is imported and
     * a triangular correlation table is exported
     */
    public void createCholeskyDecompTable(TreeTableDefinition resultTable) {

        if (resultTable == null) {
            throw new IllegalArgumentException();
        }
        int rows = getData().getRowsCount();
        int columns = getData().getColumnsCount();
        // Trivial tables are rejected.
        if (columns < 2 || rows < 2) {
            throw new IllegalStateException();
        }

        // Input table should be lower triangular or square with 1s
        // diag'zation.
        boolean triangular = rows == columns + 1 || rows == columns + 2;
        // Only the first `columns` rows of source and result are read. The result table must have
        // at least that many rows, each with `columns` values.
        if (!triangular && rows != columns) {
            throw new IllegalStateException();
        }

        EList<TableRow> sourceRows = getTable().getRows();
        EList<TableRow> destRows = resultTable.getTable().getRows();

        // The fill with zeros leaves the upper triangle zero and keeps the sums below from reading
        // old values.
        for (int row = 0; row < columns; row++) {
            TableRow currentRow = destRows.get(row);
            for (int j = 0; j < columns; j++) {
                currentRow.getValues().set(j, 0.0);
            }
        }

        // Computes the lower triangular factor row by row
        for (int row = 0; row < columns; row++) {

            EList<Double> currentRow = destRows.get(row).getValues();
            EList<Double> sourceRow = sourceRows.get(row).getValues();
            double sum = 0.0;

            for (int mRow = 0; mRow < row; mRow++) {
                sum += currentRow.get(mRow) * currentRow.get(mRow);
            }

            // Example: source [[1, .5], [.5, 1]] gives L = [[1, 0], [.5, sqrt(.75) ≈ 0.866]].
            currentRow.set(row, sourceRow.get(row) - sum);

            if (currentRow.get(row) <= 0) {
                // A non-positive pivot means the input is not positive definite. The loop stops,
                // the failing diagonal cell keeps that difference, and later columns stay zero.
                break;
            }

            currentRow.set(row, Math.sqrt(currentRow.get(row)));

            for (int mRow = row + 1; mRow < columns; mRow++) {

                EList<Double> currentRowNext = destRows.get(mRow).getValues();
                EList<Double> sourceRowNext = sourceRows.get(mRow).getValues();

                double sum2 = 0.0;
                for (int i = 0; i < row; i++) {
                    sum2 = sum2 + currentRowNext.get(i) * currentRow.get(i);
                }

                currentRowNext.set(row, (sourceRowNext.get(row) - sum2) / currentRow.get(row));
            }
        }
        // Rebuilt so the result's lookup reflects the values written in place above.
        resultTable.data = new TableLookup(resultTable.getTable());
    }


    public List<TableRow> getSortedList() {
        return data.getSortedList();
    }

    public TableLookup getData() {
        return data;
    }

    /**
     * This always throws. The return type lets callers write `throw throwRowOutOfRange(...)` so
     * the compiler sees the branch end.
     */
    public EvaluationException throwRowOutOfRange(double rowIndex) {
        throw new EvaluationException("Row index was out of range for table " + this.getName() + ": " + MathUtils.doubleToString(rowIndex));
    }

    EvaluationException throwColumnOutOfRange(double colIndex) {
        throw new EvaluationException("Column index was out of range for table " + this.getName() + ": " + MathUtils.doubleToString(colIndex));
    }

    public DoublePoint findMinAndMax(int colIndex) {
        if (this.getRowsCount() == 0) {
            throw new RuntimeException("Cannot find minimum and maximum for an empty table");
        }

        // An out-of-range column throws here.
        int colInt = (int) fixupColumn(colIndex);

        DoubleSummaryStatistics stats = this.getData().getSortedList().stream().mapToDouble(row -> row.getValues().get(colInt - 1)).summaryStatistics();
        return new DoublePoint(stats.getMin(), stats.getMax());
    }

    public DoublePoint findMinAndMax() {
        // this::findMinAndMax dispatches to subclass overrides. The minimum and maximum may come
        // from different columns. get() fails for a table with no columns.
        return IntStream.rangeClosed(1, this.getColumnsCount())
                .mapToObj(this::findMinAndMax)
                .reduce((l, r) -> new DoublePoint(Math.min(l.x(), r.x()), Math.max(l.y(), r.y()))).get();
    }
}
