package com.dradalia.treeagepro.identifiers;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.treeagepro.util.math.DoublePoint;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.Arrays;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

public final class TreeTableDefinitionNonLinearInterpolate extends TreeTableDefinitionTruncate {

    private final double[] x;
    private final UnivariateFunction[] splines;

    public TreeTableDefinitionNonLinearInterpolate(Table table) {
        super(table);
        // x comes from the sorted list and is ascending. One spline per column is built once here,
        // so later edits to the table are not seen.
        x = getData().getSortedList().stream().mapToDouble(TableRow::getIndex).toArray();
        splines = new UnivariateFunction[getData().getColumnsCount()];

        Arrays.setAll(splines, column -> {
            double[] y =
                    getData().getSortedList().stream()
                            .mapToDouble(row -> row.getValues().get(column)).toArray();
            return getInterpolationFunction(x, y);
        });
    }

    /**
     * @param x the index values, sorted ascending
     * @param y the row values
     */
    private UnivariateFunction getInterpolationFunction(double[] x, double[] y) {
        return switch (x.length) {
            case 0 -> throw new IllegalArgumentException("Empty table");
            // With one row, only that exact index has a value.
            case 1 -> rowIndex -> {
                if (rowIndex == x[0]) {
                    return y[0];
                }
                throw throwRowOutOfRange(rowIndex);
            };

            // Two rows use a straight line because SplineInterpolator needs at least three points.
            case 2 ->
                // Linear interpolation is used in the case of two points.
                    new LinearInterpolator().interpolate(x, y);

            default ->
                // The "natural" cubic spline is used.
                    new SplineInterpolator().interpolate(x, y);
        };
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
            return 0;
        } else if (!indexMissing && !columnMissing) {
            return getCellExact(rowIndex, (int) dColIndex - 1);
        } else if (indexMissing && !columnMissing) {
            return interpRowNotInterpCol(rowIndex, (int) dColIndex - 1);
        } else if (!indexMissing) {
            return interpColNotInterpRow(rowIndex, dColIndex - 1);
        } else { // row and column doesn't exist
            // interpolate along the rows for both neighbouring columns, then between the columns
            int col = (int) dColIndex - 1;
            double firstValue = interpRowNotInterpCol(rowIndex, col);
            double secondValue = interpRowNotInterpCol(rowIndex, col + 1);
            return MathUtils.calculateLinearInterpolation(secondValue, firstValue, col + 1, col, dColIndex - 1);
        }
    }

    private double interpRowNotInterpCol(double rowIndex, int col) {
        // In these modes, lookup has already rejected or zeroed off-range rows, so the spline is
        // evaluated directly.
        if (getData().isCheckIndexEdges() || getData().useZeroIfOutOfRange()) {
            return splines[col].value(rowIndex);
        }

        // Outside of the index range, the values of the edge rows are used
        if (rowIndex < getData().getIndexRangeLow()) {
            return getData().getSortedList().getFirst().getValues().get(col);
        } else if (rowIndex >= getData().getIndexRangeHigh()) {
            return getData().getSortedList().getLast().getValues().get(col);
        } else {
            return splines[col].value(rowIndex);
        }
    }

    private double interpColNotInterpRow(double rowIndex, double colIndex) {
        TableRow currentRow = getData().getMap().get(rowIndex);
        int columnInt = (int) colIndex;
        double leftValue = currentRow.getValues().get(columnInt);
        double rightValue = currentRow.getValues().get(columnInt + 1);
        return MathUtils.calculateLinearInterpolation(rightValue, leftValue, columnInt + 1, columnInt,
                colIndex);
    }

    @Override
    public DoublePoint findMinAndMax(int column) {
        // column is 1-based.
        UnivariateFunction splineFunction = splines[column - 1];

        // Both spline and linear interpolators return PolynomialSplineFunction. Only the
        // single-row function takes the else branch.
        if (splineFunction instanceof PolynomialSplineFunction pSplineFunction) {
            double min = Double.NaN;
            double max = Double.NaN;
            // There are x.length - 1 segments, each with its own polynomial.
            for (int i = 0; i < x.length - 1; i++) {
                PolynomialFunction current = pSplineFunction.getPolynomials()[i];
                // Coefficients are in ascending power order. Linear segments have no cubic or
                // square terms, so a and b stay 0 and only the endpoints count.
                double[] coeffs = current.getCoefficients(); // ax3 + bx2 + cx + d, ax + b, etc.
                double a = coeffs.length > 3 ? coeffs[3] : 0.0;
                double b = coeffs.length > 2 ? coeffs[2] : 0.0;
                double c = coeffs.length > 1 ? coeffs[1] : 0.0;

                DoublePoint minAndMax = findPolynomialMinAndMax(current, x[i], x[i + 1], a, b, c);
                if (i == 0) {
                    min = minAndMax.x();
                    max = minAndMax.y();
                } else {
                    min = Math.min(min, minAndMax.x());
                    max = Math.max(max, minAndMax.y());
                }
            }
            return new DoublePoint(min, max);
        } else {
            double value = splineFunction.value(x[0]);
            return new DoublePoint(value, value);
        }
    }

    /**
     * Find the minimum and maximum values of a polynomial given start and end
     *
     * @param currentFun The spline function
     * @param left       The low match value
     * @param high       The high match value
     * @param a          Coefficient for x^3
     * @param b          Coefficient for x^2
     * @param c          Coefficient for x
     * @return A point with (x, y) == (minimum value, maximum value)
     */
    private static DoublePoint findPolynomialMinAndMax(PolynomialFunction currentFun, double left,
                                                       double high, double a, double b, double c) {
        double min;
        double max;
        // Segment polynomials use the offset from the segment start, so the segment runs from 0 to
        // high - left.
        double start = currentFun.value(0);
        double end = currentFun.value(high - left);
        min = Math.min(start, end);
        max = Math.max(start, end);
        // Derivative is 3ax^2 + 2bx + c. Find extreme values.
        if (a != 0) { // use quadratic root to find zeros
            // The roots of 3a t^2 + 2b t + c are (-b ± sqrt(b^2 - 3ac)) / (3a). Example: a = 1, b
            // = 0, c = -3 gives t = ±1.
            double radicand = b * b - 3 * a * c;
            if (radicand >= 0) { // TODO: carry out a proper epsilon comparison
                double x1 = (-b + Math.sqrt(radicand)) / (3 * a);
                double x2 = (-b - Math.sqrt(radicand)) / (3 * a);
                // Only roots strictly inside the segment can add an extreme; the endpoints are
                // already counted.
                if (x1 > 0 && x1 < high - left) {
                    double y = currentFun.value(x1);
                    min = Math.min(min, y);
                    max = Math.max(max, y);
                }
                if (x2 > 0 && x2 < high - left) {
                    double y = currentFun.value(x2);
                    min = Math.min(min, y);
                    max = Math.max(max, y);
                }
            }
        } else if (b != 0) { // linear derivative
            double xv = -c / (2 * b);
            if (xv > 0 && xv < high - left) {
                double y = currentFun.value(xv);
                min = Math.min(min, y);
                max = Math.max(max, y);
            }
        }
        return new DoublePoint(min, max);
    }

}
