/*
 * Holds a growable table of doubles addressed by 1-based row and column indices, stored row-major
 * in one flat array whose row stride is the column capacity rather than the logical column count.
 * Writes through setElement or incrElement extend the logical size to cover the target cell and,
 * when capacity runs out, grow both capacities and copy the rows into a new array. Reads and fills
 * accept only cells inside the logical size, and the public methods synchronize on the instance so
 * size, capacity and data change together.
 */
package com.dradalia.treeagepro.util.math;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class Matrix {

    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

    private double[] data = new double[0];

    private List<String> columnLabels = List.of();

    private int rows; // Number of rows containing the data.

    private int columns; // Number of columns containing the data.

    /**
     * Allocated rows; data.length equals rowsCapacity times columnsCapacity, and cells outside the
     * logical rows and columns stay zero because writes only go inside that size.
     */
    private int rowsCapacity;

    private int columnsCapacity;


    private static void checkColumnPositive(int column) {
        Preconditions.checkArgument(column > 0, "Column index was nonpositive: %s", column);
    }

    private static void checkRowPositive(int row) {
        Preconditions.checkArgument(row > 0, "Row index was nonpositive: %s", row);
    }

    private void checkColumn(int column) {
        Preconditions.checkArgument(column <= columns, "Column index was out of range: %s. Matrix size is [rows=%s, columns=%s]", column, rows, columns);
    }

    private void checkRow(int row) {
        Preconditions.checkArgument(row <= rows, "Row index was out of range: %s. Matrix size is [rows=%s, columns=%s]", row, rows, columns);
    }

    private void checkRowAndColumn(int row, int column) {
        checkRowPositive(row);
        checkColumnPositive(column);
        checkRow(row);
        checkColumn(column);
    }

    /**
     * Must run before rowsCapacity and columnsCapacity are updated, because the copy reads old
     * rows with the old columnsCapacity as stride. Only the first columns values of each of the
     * first rows are copied; everything else in the new array starts at zero.
     */
    private void resize(int rowsNew, int colsNew) {
        // Throws an exception if the product does not fit into an int.
        long size = (long) rowsNew * colsNew;

        // The narrowing cast changes the value only when the product exceeds int range, for
        // example 50000 by 50000.
        if ((int) size != size) {
            throw new IllegalArgumentException(
                    "Unable to allocate " + rowsNew + "x" + colsNew + " matrix. The matrix size must be less than " + Integer.MAX_VALUE);
        }

        // Fills in zeros.
        double[] newData = new double[(int) size];

        // Copy existing rows into the new layout.
        for (int j = 0; j < this.rows; j++) {
            System.arraycopy(
                    this.data, j * this.columnsCapacity,
                    newData, j * colsNew,
                    this.columns);
        }
        this.data = newData;
    }

    private static int getNewCapacity(int requested, int current) {
        if (requested <= current) {
            return current;
        } else {
            // Grows by half: current 4 and requested 5 give 6, while current 0 and requested 3
            // give 0, so the requested value is used instead.
            int grow = (current >> 1) + current;

            if (grow - requested < 0) {
                grow = requested;
            }

            if (grow - MAX_ARRAY_SIZE > 0) {
                grow = hugeCapacity(requested);
            }

            return grow;
        }
    }

    private static int hugeCapacity(int minCapacity) {
        return minCapacity > MAX_ARRAY_SIZE ? Integer.MAX_VALUE : MAX_ARRAY_SIZE;
    }


    public double setElement(int row, int column, Number element) {
        return setOrIncrElement(row, column, element.doubleValue(), false);
    }

    public double incrElement(int row, int column, Number element) {
        return setOrIncrElement(row, column, element.doubleValue(), true);
    }

    /**
     * Only positivity is checked, not the upper bound, since this write may extend the matrix.
     * Returns the given element, which for an increment is the amount added, not the new cell
     * value.
     */
    private synchronized double setOrIncrElement(int row, int column, double element, boolean incr) {
        checkRowPositive(row);
        checkColumnPositive(column);

        // The logical size only grows here; writing cell (3,2) into a 2x5 matrix leaves it 3x5.
        int rowsNew = Math.max(rows, row);
        int colsNew = Math.max(columns, column);

        if (rowsNew > rowsCapacity || colsNew > columnsCapacity) {
            int newRowCapacity = getNewCapacity(rowsNew, rowsCapacity);
            int newColumnCapacity = getNewCapacity(colsNew, columnsCapacity);

            resize(newRowCapacity, newColumnCapacity);

            rowsCapacity = newRowCapacity;
            columnsCapacity = newColumnCapacity;
        }

        rows = rowsNew;
        columns = colsNew;

        int index = getIndexByRowAndColumn(row, column);
        if (incr) {
            data[index] += element;
        } else {
            data[index] = element;
        }

        return element;
    }

    /**
     * Converts 1-based indices to a flat offset; with columnsCapacity 6, cell (2,3) maps to 6*1+2
     * = 8.
     */
    private int getIndexByRowAndColumn(int row, int column) {
        return columnsCapacity * (row - 1) + (column - 1);
    }

    public synchronized double getElement(int row, int column) {
        checkRowAndColumn(row, column);
        return data[getIndexByRowAndColumn(row, column)];
    }


    /**
     * Drops the data and both capacities, so the next write reallocates from zero; column labels
     * are kept.
     */
    public synchronized void clear() {
        this.data = new double[0];
        this.rows = 0;
        this.columns = 0;
        this.rowsCapacity = 0;
        this.columnsCapacity = 0;
    }

    public synchronized void fill(Number element) {
        Objects.requireNonNull(element);

        double u = element.doubleValue();
        for (int i = 1; i <= rows; i++) {
            for (int j = 1; j <= columns; j++) {
                data[getIndexByRowAndColumn(i, j)] = u;
            }
        }
    }

    public synchronized void fillCol(Number element, int colIdx) {
        fillCol(element, colIdx, rows);
    }

    public synchronized void fillRow(Number element, int rowIdx) {
        fillRow(element, rowIdx, columns);
    }

    /**
     * Writes rows 1 to maxRow of the column; maxRow must lie within the logical rows, so a fill
     * never extends the matrix.
     */
    public synchronized void fillCol(Number element, int colIdx, int maxRow) {
        Objects.requireNonNull(element);

        checkColumnPositive(colIdx);
        checkColumn(colIdx);

        checkRowPositive(maxRow);
        checkRow(maxRow);

        double dbl = element.doubleValue();
        for (int row = 1; row <= maxRow; row++) {
            data[getIndexByRowAndColumn(row, colIdx)] = dbl;
        }
    }

    public synchronized void fillRow(Number element, int rowIndex, int maxColumn) {
        Objects.requireNonNull(element);

        checkRowPositive(rowIndex);
        checkRow(rowIndex);

        checkColumnPositive(maxColumn);
        checkColumn(maxColumn);

        double dbl = element.doubleValue();
        for (int col = 1; col <= maxColumn; col++) {
            data[getIndexByRowAndColumn(rowIndex, col)] = dbl;
        }
    }


    public synchronized List<String> getColumnLabels() {
        return columnLabels;
    }

    public synchronized void setColumnLabels(List<String> columnLabels) {
        this.columnLabels = Objects.requireNonNull(columnLabels);
    }


    public synchronized int getRows() {
        return rows;
    }

    public synchronized int getCols() {
        return columns;
    }

    /**
     * Returns the same logical size as getRows.
     */
    public synchronized int userRows() {
        return rows;
    }

    public synchronized int userCols() {
        return columns;
    }


    @Override
    public synchronized String toString() {
        // The data part lists the whole backing array, including zero padding beyond the logical
        // size, with columnsCapacity as row stride.
        return "[" +
                "rows=" + rows +
                ", " +
                "columns=" + columns +
                ", " +
                "rowsCapacity=" + rowsCapacity +
                ", " +
                "columnsCapacity=" + columnsCapacity + ", " +
                "data=" + Arrays.toString(data) +
                ']';
    }

}
