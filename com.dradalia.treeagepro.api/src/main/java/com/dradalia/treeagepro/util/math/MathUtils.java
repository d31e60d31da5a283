package com.dradalia.treeagepro.util.math;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Ints;
import com.dradalia.treeagepro.core.util.NumericFormatting;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.DoubleUnaryOperator;
import java.util.stream.IntStream;

import org.apache.commons.math3.exception.DimensionMismatchException;
import org.apache.commons.math3.exception.NotPositiveException;
import org.apache.commons.math3.exception.NotStrictlyPositiveException;
import org.apache.commons.math3.exception.NumberIsTooSmallException;
import org.apache.commons.math3.exception.OutOfRangeException;
import org.apache.commons.math3.ode.FirstOrderDifferentialEquations;
import org.apache.commons.math3.ode.nonstiff.ClassicalRungeKuttaIntegrator;
import org.apache.commons.math3.util.ContinuedFraction;
import org.apache.commons.math3.util.Precision;

/**
 * Static numeric helpers. The check methods return their argument, so they can wrap an expression
 * inline.
 */
public final class MathUtils {


    /**
     * Implementors must format a number nicely so that round-off errors become invisible to the user.
     *
     * @see #createDigitTrimmer(boolean)
     */
    public interface DecimalDigitFormat extends Serializable {

        /**
         * At most five fractional digits and no trailing zeros, so 0.30000000000000004 prints as
         * 0.3.
         */
        String PLAIN_PATTERN = "##0.#####";
        /**
         * Same as PLAIN_PATTERN, with grouping separators every three integer digits.
         */
        String THOUSANDS_PATTERN = "###,##0.#####";

        void setFormat(NumericFormatting formatting);

        /**
         * Sets a pattern used to format doubles.
         *
         * @param format the format pattern
         * @param nf     number formatting symbols
         * @see java.text.DecimalFormat
         */
        void setFormatPattern(String format, NumericFormatting nf);

        String getFormatPattern();

        String format(double value);
    }

    /**
     * <span class="html-italic">Square root of 2</span> constant.
     *
     * @see Math#sqrt(double)
     */
    public static final double SQRT2 = Math.sqrt(2d);

    private MathUtils() {
    }


    public static boolean veryClose(double a, double b) {
        // The tolerance is relative, so the allowed gap scales with the larger magnitude. 1e12 and
        // 1e12 + 0.05 count as very close, while 0 and 1e-12 do not.
        return Precision.equalsWithRelativeTolerance(a, b, 1e-10d);
    }

    private static final double veryCloseZero = 1e-10d;

    private static final double veryCloseZeroNeg = -1e-10d;

    /**
     * Checks if a value is close enough to zero.
     *
     * @param a value to test if it's very close to zero
     * @return is a very close to 0.0
     */
    public static boolean veryCloseToZero(double a) {
        // The tolerance is absolute and both bounds are inclusive: anything in [-1e-10, 1e-10]
        // counts as zero.
        return !(a > veryCloseZero) && !(a < veryCloseZeroNeg);
    }

    /**
     * Checks if <code>value</code> is within the <code>min</code> <b>inclusive</b> and <code>max</code> <b>inclusive</b> range and throws
     * {@link OutOfRangeException} otherwise.
     *
     * @param value to be checked
     * @param min   lower boundary of the range inclusive
     * @param max   upper boundary of the range inclusive
     * @return value (a value within the range)
     * @throws OutOfRangeException if the value is outside <code>min</code>, <code>max</code> range boundaries
     */
    public static double checkInRange(double value, double min, double max) {
        final double localMin = min;
        final double localMax = max;
        if (value < localMin || value > localMax) {
            throw new OutOfRangeException(value, localMin, localMax);
        }
        return value;
    }

    /**
     * Checks if <code>value</code> is within the <code>min</code> <b>inclusive</b> and <code>max</code> <b>inclusive</b> range and throws
     * {@link OutOfRangeException} otherwise.
     *
     * @param value to be checked
     * @param min   lower boundary of the range inclusive
     * @param max   upper boundary of the range inclusive
     * @return value (a value within the range)
     * @throws OutOfRangeException if the value is outside <code>min</code>, <code>max</code> range boundaries
     */
    public static int checkInRange(int value, int min, int max) {
        final int localMin = min;
        final int localMax = max;
        if (value < localMin || value > localMax) {
            throw new OutOfRangeException(value, localMin, localMax);
        }
        return value;
    }

    /**
     * Checks that a value is > 0 and throws {@link NotStrictlyPositiveException} otherwise.
     *
     * @param value to be checked
     * @return value
     * @throws NotStrictlyPositiveException if the value is not strictly positive
     */
    public static double checkPositive(double value) {
        if (value <= 0) {
            throw new NotStrictlyPositiveException(value);
        }
        return value;
    }

    /**
     * Checks that a value is > 0 and throws {@link NotStrictlyPositiveException} otherwise.
     *
     * @param value to be checked
     * @return value
     * @throws NotStrictlyPositiveException if the value is not strictly positive
     */
    public static int checkPositive(int value) {
        if (value <= 0) {
            throw new NotStrictlyPositiveException(value);
        }
        return value;
    }

    /**
     * Checks that a value is {@code >= 0} and throws {@link NotPositiveException} otherwise.
     *
     * @param value value to be checked
     * @return the value
     * @throws NotPositiveException if the value is not positive
     */
    public static double checkNonNegative(double value) {
        if (value < 0.) {
            throw new NotPositiveException(value);
        }
        return value;
    }

    /**
     * Checks that a value is {@code >= 0} and throws {@link NotPositiveException} otherwise.
     *
     * @param value value to be checked
     * @return the value
     * @throws NotPositiveException if the value is not positive
     */
    public static int checkNonNegative(int value) {
        if (value < 0) {
            throw new NotPositiveException(value);
        }
        return value;
    }

    /**
     * Checks that a value is > min and throws {@link NumberIsTooSmallException} otherwise.
     *
     * @param value value to be checked
     * @param min   minimum value
     * @return value
     * @throws NumberIsTooSmallException if the value is not above minimum
     */
    public static double checkGreater(double value, double min) {
        if (value <= min) {
            throw new NumberIsTooSmallException(value, min, false);
        }
        return value;
    }

    /**
     * Checks that a value is > min and throws {@link NumberIsTooSmallException} otherwise.
     *
     * @param value value to be checked
     * @param min   minimum value
     * @return value
     * @throws NumberIsTooSmallException if the value is not above minimum
     */
    public static int checkGreater(int value, int min) {
        if (value <= min) {
            throw new NumberIsTooSmallException(value, min, false);
        }
        return value;
    }

    /**
     * Checks that a value is >= min and throws {@link NumberIsTooSmallException} otherwise.
     *
     * @param value value to be checked
     * @param min   minimum value
     * @return value
     * @throws NumberIsTooSmallException if the value is below minimum
     */
    public static double checkGreaterOrEqual(double value, double min) {
        if (value < min) {
            throw new NumberIsTooSmallException(value, min, true);
        }
        return value;
    }

    /**
     * Checks that a value is >= min and throws {@link NumberIsTooSmallException} otherwise.
     *
     * @param value value to be checked
     * @param min   minimum value
     * @return value
     * @throws NumberIsTooSmallException if the value is below minimum
     */
    public static double checkGreaterOrEqual(int value, int min) {
        if (value < min) {
            throw new NumberIsTooSmallException(value, min, true);
        }

        return value;
    }

    /**
     * Performs checked cast to long value. Avoids implicit conversion to integer!
     *
     * @param number the number to cast to long number
     * @return long value represented by double number
     * @throws IllegalArgumentException when the number is not very close to an integer
     */
    public static long checkedCastToLong(double number) {
        // Uses the relative test of veryClose, so the accepted fractional error grows with
        // magnitude; 3.0000000001 becomes 3. checkedCast(double, String) uses an absolute
        // tolerance instead.
        long longValue = Math.round(number);
        if (veryClose(longValue, number)) {
            return longValue;
        } else {
            throw new IllegalArgumentException(number + " cannot be converted to long integer");
        }
    }

    /**
     * Casts a number to integer. Avoids implicit conversion to integer!
     *
     * @param number the number to cast to integer
     * @return integer value represented by double number
     * @throws IllegalArgumentException when the number is not very close to an integer
     */
    public static int checkedCast(Number number) {
        // An Integer passes unchanged. A Long is range-checked without going through double, which
        // would lose precision beyond 2^53. Any other Number goes through checkedCast(double,
        // String), and a null number throws NullPointerException.
        if (number instanceof Integer) {
            return (Integer) number;
        } else if (number instanceof Long) {
            return Ints.checkedCast((Long) number);
        } else {
            return checkedCast(number.doubleValue());
        }
    }

    public static int checkedCast(double number) {
        return checkedCast(number, "");
    }

    /**
     * Performs checked cast to integer. Avoids implicit conversion to integer!
     *
     * @param number      the number to cast to integer
     * @param description description of casting to be displayed in exception
     * @return integer value represented by double number
     * @throws IllegalArgumentException when the number is not very close to an integer
     */
    public static int checkedCast(double number, String description) {
        // Ints.checkedCast throws IllegalArgumentException for rounded values outside the int
        // range before the fraction is tested. Within range, the rounded value must lie within
        // 1e-10 of the input, so 4.99999999999 gives 5 and 4.9 throws.
        int intValue = Ints.checkedCast(Math.round(number));
        if (!Double.isNaN(number) && veryCloseToZero(number - intValue)) {
            return intValue;
        } else {
            throw new IllegalArgumentException(number + " cannot be converted to integer" +
                    (description.isEmpty() ? "" : ": " + description));
        }
    }

    /**
     * Formats double value without rounding but stripping '.0' when these digits are zeros. Only integral values are
     * stripped (do not change those below infinitesimal difference).
     *
     * @param value the value to format
     * @return formatted value
     */
    public static String doubleToString(double value) {
        // Integral doubles within the long range print without ".0": 3.0 gives "3" and -0.0 gives
        // "0". 1e20 fails the equality because the cast saturates, so it prints as "1.0E20", as do
        // NaN and infinities through Double.toString.
        return value == (long) value ? Long.toString((long) value) : Double.toString(value);
    }

    public static double[] mapArrayToDouble(Object[] a) {
        double[] array = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            // Every element must be a Number. Anything else throws ClassCastException, and a null
            // element throws NullPointerException.
            array[i] = ((Number) a[i]).doubleValue();
        }
        return array;
    }

    public static int[] mapArrayToInt(Object[] a) {
        int[] array = new int[a.length];
        for (int i = 0; i < a.length; i++) {
            // Each element goes through checkedCast(Number), so 2.0 is accepted and 2.5 throws.
            array[i] = checkedCast((Number) a[i]);
        }
        return array;
    }


    /**
     * Adds source double array to the target array.
     *
     * @param target the target array, will be modified. No "NULL" values expected.
     * @param source the source array. Expected no "NULL" values.
     */
    public static void addDoubleArrays(double[] target, double[] source) {
        // The length check precedes any write, so target is left unchanged on mismatch.
        if (target.length != source.length) {
            throw new DimensionMismatchException(target.length, source.length);
        }
        for (int i = 0; i < target.length; i++) {
            target[i] = target[i] + source[i];
        }
    }

    /**
     * Scaled accumulate, target[i] += multiplier * source[i]. A multiplier of -1 matches
     * subtractDoubleArrays.
     */
    public static void addDoubleArrays(double[] target, double multiplier, double[] source) {
        if (target.length != source.length) {
            throw new DimensionMismatchException(target.length, source.length);
        }
        for (int i = 0; i < target.length; i++) {
            target[i] += multiplier * source[i];
        }
    }

    /**
     * Subtracts source double array from the target.
     *
     * @param target the target array, will be modified. No "NULL" values expected.
     * @param source the source array. Expected no "NULL" values.
     */
    public static void subtractDoubleArrays(double[] target, double[] source) {
        if (target.length != source.length) {
            throw new DimensionMismatchException(target.length, source.length);
        }
        for (int i = 0; i < target.length; i++) {
            target[i] -= source[i];
        }
    }

    /**
     * Returns Gamma function for a given real number.
     *
     * @param z the value
     * @return Gamma function at z
     */
    public static double gammaFn(double z) {
        return GammaFactorialUtils.gammaFn(z);
    }


    /**
     * Returns Gamma function for a given value of z
     *
     * @param z the GammaFn parameter
     * @param pick selects the variant of the function
     * @return GammaFn(z) for the selected variant
     */
    public static double gammaFn(double z, int pick) {

        return GammaFactorialUtils.gammaFnPick(z, pick);

    }

    /**
     * Returns the value of E1 function under <code>x</code>, evaluated as a continued fraction.
     *
     * @param x the argument
     * @return E1 function of <code>x</code>
     */
    public static double expIntegral(double x) {
        // The E1 continued fraction x + 1/(1 + 1/(x + 2/(1 + 2/(x + ...)))). getA supplies the
        // leading term and the denominators (x at even n, 1 at odd n); getB supplies the
        // numerators 1, 1, 2, 2, 3, 3, ...
        ContinuedFraction fraction = new ContinuedFraction() {
            @Override
            protected double getB(int n, double x) {
                // Integer division yields the sequence 1, 1, 2, 2, 3, 3, ...
                return (n + 1) / 2;
            }

            @Override
            protected double getA(int n, double x) {
                return (n % 2 == 0) ? x : 1.0;
            }
        };
        // Evaluated to a relative accuracy of 1e-13 with at most 50,000,000 terms, and the result
        // is divided into e^-x.
        return Math.exp(-x) / fraction.evaluate(x, 1e-13, 50000000);
    }

    public static DecimalDigitFormat createDigitTrimmer(boolean thousandSeparators) {
        return new DefaultDecimalDigitFormat(thousandSeparators);
    }

    /**
     * Rounds a number to the given number of digits after the decimal place.
     *
     * @param x the number
     * @param digits number of digits
     * @return Rounded number to <code>digits</code> number of digits.
     */
    public static double round(double x, int digits) {
        return DefaultDecimalDigitFormat.round(x, digits);
    }

    /**
     * Returns number of significant digits if the value is a fraction.
     *
     * @param x value to be checked
     * @return number of significant digits
     */
    public static int sigDigsIfFraction(double x) {
        return DefaultDecimalDigitFormat.sigDigsIfFraction(x);
    }

    /**
     * Calculates a linear interpolation through the points (x1, y1) and (x2, y2) and returns the y-value at x.
     * <p/>
     * PRECONDITIONS:
     * x2 and x1 must not be very close to each other.
     *
     * @param y2 the y-value at x2
     * @param y1 the y-value at x1
     * @param x2 the second x-value
     * @param x1 the first x-value
     * @param x the x-value to interpolate at
     * @return interpolated value
     * @throws ArithmeticException when x2 and x1 are very close.
     */
    public static double calculateLinearInterpolation(double y2, double y1, double x2, double x1, double x) throws ArithmeticException {
        if (veryClose(x2, x1)) {
            throw new ArithmeticException("x2 must be different than x1");
        }
        // Also extrapolates when x lies outside [x1, x2]: points (0, 10) and (2, 20) give 15 at x
        // = 1 and 25 at x = 3. Because the closeness test is relative, x1 = 1e6 and x2 = 1e6 +
        // 1e-5 are rejected.
        return y1 + (y2 - y1) / (x2 - x1) * (x - x1);
    }

    /**
     * Calculates simple and incremental net benefit.
     *
     * @param cost                    the cost
     * @param benefit                 the benefit, negated if benefitHasNegatedFormat is TRUE
     * @param fixedThresholdMult      TRUE = benefit is multiplied by the threshold, FALSE = cost is divided by it
     * @param threshold               the threshold
     * @param benefitHasNegatedFormat TRUE if benefit is negative
     * @return simple/incremental net benefit
     */
    public static double netBenefit(double cost, double benefit, boolean fixedThresholdMult, double threshold, boolean benefitHasNegatedFormat) {
        final double b = benefitHasNegatedFormat ? -benefit : benefit;
        // Multiplying gives net monetary benefit, b * threshold - cost; dividing gives net health
        // benefit, b - cost / threshold. Cost 1000, benefit 0.5 and threshold 50000 give 24000 and
        // 0.48. A zero threshold in the dividing form yields an infinite or NaN result.
        return fixedThresholdMult ? b * threshold - cost : b - cost / threshold;
    }

    /**
     * Simple NMB (net monetary benefit).
     *
     * @param cost        the cost
     * @param probability the probability
     * @param wtp         the willingness to pay
     * @return net monetary benefit
     */
    public static double simpleNMB(double cost, double probability, Double wtp) {
        return nmb(cost, probability, wtp, false);
    }

    /**
     * Generic NMB. See {@link #simpleNMB(double, double, Double)}.
     *
     * @param cost           the cost
     * @param benOrChange    the benefit or change
     * @param wtp            the willingness to pay, may be null
     * @param negativeBikInc TRUE if the change/benefit is negative. FALSE otherwise.
     * @return the nmb.
     */
    public static double nmb(double cost, double benOrChange, Double wtp, boolean negativeBikInc) {
        final double benOrChangeLocal = negativeBikInc ? -benOrChange : benOrChange;
        // With a willingness to pay this is benefit * wtp - cost. With a null wtp it is -cost *
        // (benefit + 1), so cost 200 and benefit 0.25 give -250.
        return wtp != null ?
                benOrChangeLocal * wtp - cost :
                -cost * (benOrChangeLocal + 1);
    }

    /**
     * Calculates benefit minus cost.
     *
     * @param benefit the benefit in outcome units (e.g. QALY, life year) or
     *                probability
     * @param cost    the cost
     * @return Benefit minus cost.
     */
    public static double benefitCost(double benefit, double cost) {
        return benefit - cost;
    }

    /**
     * Incremental Net Benefit.
     *
     * @param cost         the cost
     * @param benOrChange  the benefit or change
     * @param wtp          TRUE = benefit is multiplied by the payoff, FALSE = cost is divided by it
     * @param payoff       the threshold
     * @param negativeBInc TRUE if the benefit is negative, FALSE otherwise
     * @return incremental net benefit
     */
    public static double incrementalNetBenefit(double cost, double benOrChange, boolean wtp, double payoff, boolean negativeBInc) {
        final double bik = negativeBInc ? -benOrChange : benOrChange;
        // Same formulas as netBenefit: wtp selects bik * payoff - cost over bik - cost / payoff.
        return wtp ? bik * payoff - cost : bik - cost / payoff;
    }


    /**
     * Returns the most significant digit of the given number.
     *
     * @param number must be a valid number representation
     * @return the most significant digit
     */
    public static int getMostSignificantDigit(double number) {
        // Locale.US fixes the characters the pattern produces, so the first character is an ASCII
        // digit whatever the default locale.
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        df.applyPattern("0E0");
        // FLOOR keeps the mantissa from rounding up into the next digit: 987 formats as "9E2"
        // rather than "1E3", giving 9.
        df.setRoundingMode(RoundingMode.FLOOR);
        return Character.getNumericValue((df.format(number)).charAt(0));
    }

    /**
     * Parallel arrays of equal length holding, for each index, a distinct value, its relative
     * frequency and its occurrence count.
     */
    public record DistData(double[] values, double[] probabilities, int[] counts) {
    }

    /**
     * Sorts the caller's array in place. An empty sample returns that same empty array as both
     * values and probabilities. {2, 1, 2} gives values {1, 2}, probabilities {1/3, 2/3} and counts
     * {1, 2}.
     */
    public static DistData consolidate(double[] sample) {
        if (sample.length == 0) {
            return new DistData(sample, sample, new int[0]);
        }

        Arrays.sort(sample);
        // Sizes the output arrays. The loop below must split runs with the same == test as
        // cardinality, or the arrays would be too short or end in unused zeros.
        int cardinality = cardinality(sample);
        double[] values = new double[cardinality];
        double[] probabilities = new double[cardinality];
        int[] counts = new int[cardinality];

        double repeated = sample[0];
        int count = 1;
        int valueIndex = 0;
        for (int i = 1; i < sample.length; i++) {
            // == treats -0.0 and 0.0 as one value, and Arrays.sort places them next to each other.
            // Each NaN, sorted to the end, never equals another and forms its own entry with count
            // 1.
            if (repeated == sample[i]) {
                count++;
            } else {
                // Found different value.
                values[valueIndex] = repeated;
                probabilities[valueIndex] = count / (double) sample.length;
                counts[valueIndex] = count;
                valueIndex++;
                repeated = sample[i];
                count = 1;
            }
        }

        // Last value. No more different value is found.
        values[valueIndex] = repeated;
        probabilities[valueIndex] = count / (double) sample.length;
        counts[valueIndex] = count;
        return new DistData(values, probabilities, counts);
    }

    /**
     * Counts distinct values by comparing neighbours, so the input must be sorted. An empty array
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int cardinality(double[] sortedSample) {
        double prevValue = sortedSample[0];
        int cCount = 1;
        for (int i = 1; i < sortedSample.length; i++) {
            if (prevValue != sortedSample[i]) {
                prevValue = sortedSample[i];
                cCount++;
            }
        }
        return cCount;
    }


    /**
     * Calculates the discounted value for x. x can be either a cost (-) or a benefit (+)
     *
     * @param x - the value
     * @param discountRate - discount rate
     * @param t - time horizon
     * @return discounted x
     */
    public static double discount(double x, double discountRate, double t) {
        // A rate of -1 makes the base 1 + r zero, so it is handled before the division. Negative t
        // gives 0, t = 0 throws, and positive t gives Double.MAX_VALUE whatever x is.
        if (discountRate == -1) {
            if (t < 0) return 0;
            else if (t == 0) throw new IllegalArgumentException("Time must not be 0 if rate = -1");
            return Double.MAX_VALUE;
        }
        // Discrete compounding: 100 at rate 0.03 over 2 periods gives 100 / 1.0609, about 94.26.
        return x / Math.pow(1 + discountRate, t);
    }

    public static double discountCont(double V, double r, double ti, double tj) {
        // A zero rate or an empty interval returns V directly, since discCont would compute 0 / 0
        // in either case.
        return r == 0 || ti == tj ? V : V * discCont(r, ti, tj);
    }

    private static double discCont(double r, double ti, double tj) {
        double lnq = Math.log(1 + r);
        // Average of the continuous discount factor q^-t over [ti, tj], which is (q^-ti - q^-tj) /
        // (ln q * (tj - ti)) with q = 1 + r. r = 0.05 over [0, 1] gives about 0.976.
        return -(Math.exp(-lnq * tj) - Math.exp(-lnq * ti)) / lnq / (tj - ti);
    }


    /**
     * Returns null only when every argument is null or none is given. A single non-null argument,
     * even 0.0, makes the result non-null.
     */
    public static Double sumNullable(Double... dubs) {
        boolean hadNonNull = false;
        double res = 0d;
        for (Double dub : dubs) {
            if (dub != null) {
                hadNonNull = true;
                res += dub;
            }
        }
        return hadNonNull ? res : null;
    }

    public static Iterable<Double> fromTo(double from, double to, int intervals) {
        Preconditions.checkArgument(intervals >= 0, "The number of intervals must be nonnegative");
        if (intervals == 0) {
            // With zero intervals the range is the single point from, and to is ignored.
            return List.of(from);
        } else {
            // Yields intervals + 1 points, each computed from i rather than by repeated addition,
            // with the last forced to exactly to. 0 to 1 in 4 intervals gives 0, 0.25, 0.5, 0.75,
            // 1. Each iterator() call starts a fresh stream, so the result can be iterated
            // repeatedly.
            return () -> IntStream.rangeClosed(0, intervals)
                    .mapToDouble(i -> i == intervals ? to : from + (to - from) * i / intervals)
                    .iterator();
        }
    }

    public static Iterable<Double> fromToWithStep(double from, double to, double step) {
        // A non-positive step would never reach to.
        Preconditions.checkArgument(step > 0, "Step must be positive");
        return () -> new StepIterator(from, step, to);
    }

    public static Optional<Double> tryParseNumber(String s) {
        try {
            // Double.parseDouble trims surrounding whitespace and accepts forms such as "NaN",
            // "Infinity" and "1e3". A null string throws NullPointerException, which is not caught
            // here.
            return Optional.of(Double.parseDouble(s));
        } catch (NumberFormatException e) {
        }
        return Optional.empty();
    }

    public static Optional<Integer> tryParseInt(String s) {
        try {
            // Integer.parseInt rejects whitespace and decimals and reports null as
            // NumberFormatException, so null yields an empty Optional.
            return Optional.of(Integer.parseInt(s));
        } catch (NumberFormatException e) {
        }
        return Optional.empty();
    }


    /**
     * Returns an array with the items of k-Permutations with repetitions
     * of N items.
     *
     * @param N
     *          number of items - e.g. [0-3]
     * @param k
     *          number of actual samples - e.g. k=5 means that solutions is in the form {x_1,
     *          x_2, x_3, x_4, x_5} NB. e.g {1,1,3,3,2}, {1,2,1,2,1}
     * @return array with all N^k permutations with repetitions of k elements
     * @throws IllegalArgumentException
     *           when k is less than 1
     */
    public static int[][] permute(int N, int k) {
        int totalNumberOfPermutations = 0;
        int[] currentPermutationSet;
        int[][] allPermutations;
        if (k < 1) throw new IllegalArgumentException("permute(n,k): Illegal argument k");

        currentPermutationSet = new int[k];
        // N^k rows of length k; N = 0 gives no rows.
        totalNumberOfPermutations = (int) Math.pow(N, k);
        allPermutations = new int[totalNumberOfPermutations][k];

        // Counts like an odometer in base N with position 0 changing fastest: N = 2, k = 2 gives
        // {0,0}, {1,0}, {0,1}, {1,1}. The increment after the last row wraps every position back
        // to 0 and is never stored.
        for (int r = 0; r < totalNumberOfPermutations; r++) {
            // The current set is copied before it is advanced, so row 0 is all zeros.
            System.arraycopy(currentPermutationSet, 0, allPermutations[r], 0, k);
            // Find the next set of k-digits being computed
            for (int i = 0; i < k; i++) {
                if (currentPermutationSet[i] < N - 1) {
                    currentPermutationSet[i]++;
                    break;
                } else {
                    currentPermutationSet[i] = 0;
                }
            }
        }
        return allPermutations;
    }


    /**
     * Calculates the Lower matrix using Cholesky decomposition.
     *
     * @param matrix  - The correlation matrix. Must be square.
     *                - NB The matrix must be positive-definite
     * @return  the Cholesky triangular
     */
    public static double[][] cholesky(final double[][] matrix) {

        // Only entries with k <= n are read or written, so only the lower triangle of the input
        // matters and the upper triangle of the result stays 0.
        int m = matrix.length;
        double[][] ch = new double[m][m];

        int n = 0;
        while (n < m) {
            int k = 0;
            while (k < n + 1) {
                double subTemp = 0;
                for (int c = 0; c < k; c++) {
                    subTemp += ch[n][c] * ch[k][c];
                }

                // L[n][n] = sqrt(A[n][n] - sum of L[n][c]^2), and below the diagonal L[n][k] =
                // (A[n][k] - sum of L[n][c] * L[k][c]) / L[k][k]. Row n uses only earlier rows, so
                // rows must be filled in order. [[4, 2], [2, 5]] gives [[2, 0], [1, 2]].
                ch[n][k] = n == k ? Math.sqrt(matrix[n][n] - subTemp) :
                        1 / ch[k][k] * (matrix[n][k] - subTemp);

                if (Double.isNaN(ch[n][k])) {
                    // Assign half the maximum value to it
                    ch[n][k] = Double.MAX_VALUE / 2;
                }
                k++;
            }
            n++;
        }
        return ch;
    }


    public static int indexOfMax(double... values) {
        // Strict > keeps the first index on ties. NaN never compares greater, so it is passed
        // over, except at index 0, where it is returned.
        Preconditions.checkArgument(values.length > 0, "Array must not be empty");
        int max = 0;
        for (int i = 1; i < values.length; i++) {
            if (values[i] > values[max]) {
                max = i;
            }
        }
        return max;
    }


    /**
     * Calculates the survival function from d/dt S(t) = -h(t) * S(t) for a hazard function
     * h(t), with S(0) = 1. The survival function is calculated
     * iteratively using a classical Runge-Kutta integrator of order 4.
     *
     * @param steps the number of intervals
     * @param horizon time t where we stop calculating the survival function
     * @param h the integrator step size
     * @param hazardFunction function for calculating the hazard function at time t
     * @return a list of points corresponding to the solution of
     *          <code>S.derivedAt(t) = -h(t) * S(t)</code>, with S(0) = 1
     */
    public static List<DoublePoint> calculateSurvivalFunctionFromHazardFunction(int steps,
                                                                                double horizon,
                                                                                double h,
                                                                                DoubleUnaryOperator hazardFunction) {
        double prevStep = 0.0;
        // This 0 is never used: the first grid point is t = 0, for which the single-point overload
        // returns 1.
        double s = 0.0;
        ImmutableList.Builder<DoublePoint> points = ImmutableList.builderWithExpectedSize(steps + 1);
        for (double step : fromTo(0, horizon, steps)) {
            // Each segment starts from the previous grid point and its survival value, so
            // integration error carries forward across the steps + 1 points.
            s = calculateSurvivalFunctionFromHazardFunction(prevStep, step, h, s, hazardFunction);
            prevStep = step;
            points.add(new DoublePoint(step, s));
        }
        return points.build();
    }


    /**
     * Calculates hazard function h(t) from S(t) by using e.g. h(t) = f(t) / S(t) =
     * -d/dt S(t)/S(t).
     *
     * @param s a double array of survival points
     * @param h a size between each survival point
     * @return a double array of calculated hazard points
     */
    public static double[] calculateHazardFromSurvivalPoints(double[] s, double h) {
        // An empty s throws ArrayIndexOutOfBoundsException. hazard[0] is always 0.
        double[] hazard = new double[s.length];

        // First slice is manual
        hazard[0] = 0.0;
        for (int i = 1; i < hazard.length; i++) {
            double sub = s[i];

            if (sub == 0.0) {
                sub = 0.0;
            } else if (i == 0) {
                sub = s[0] - s[1];
            } else if (i == hazard.length - 1) { // Last slice is manual
                // The last point uses the difference of the two preceding points.
                sub = i >= 2 ? s[i - 2] - s[i - 1] : s[i - 1] - s[i];
            } else {// Any slice in the middle
                // Central difference: h(t_i) is approximated by (S(i-1) - S(i+1)) / (2 * S(i) *
                // h), where h is the spacing between points.
                sub = (s[i - 1] - s[i + 1]) / 2.0; // F(i) = S(i-1) - S(i) = (S(i-1) - S(i+1))/2
            }
            // Points where S is 0 keep hazard 0 instead of dividing by zero.
            if (s[i] != 0.0) {
                sub /= (s[i] * h);
            }

            hazard[i] = sub;
        }
        return hazard;
    }

    /**
     * Calculates a survival function point from a hazard function.
     *
     * @param prevStep time of the preceding survival function point
     * @param end time of the survival function point to calculate
     * @param h the integrator step size
     * @param y0 one preceding or initial survival function point
     * @param hazardFunction function for calculating the hazard function at time t
     * @return one survival function point
     */
    public static double calculateSurvivalFunctionFromHazardFunction(double prevStep,
                                                                     double end,
                                                                     double h,
                                                                     double y0,
                                                                     DoubleUnaryOperator hazardFunction) {
        // S(0) = 1 regardless of y0, and an empty interval returns y0 without running the
        // integrator.
        if (end == 0.0) {
            return 1.0; // S(0) = 1.0
        }
        if (end == prevStep) {
            return y0; // No integration needed -> return last value
        }
        FirstOrderDifferentialEquations eqs = new FirstOrderDifferentialEquations() {
            @Override
            public int getDimension() {
                return 1;
            }

            @Override
            public void computeDerivatives(double t, double[] y, double[] yPrime) {
                // dS/dt = -h(t) * S(t). The hazard is evaluated at the integrator's intermediate
                // times, not only at grid points.
                yPrime[0] = -hazardFunction.applyAsDouble(t) * y[0];
            }
        };
        // h is the Runge-Kutta step size, independent of the spacing between output points.
        ClassicalRungeKuttaIntegrator integrator = new ClassicalRungeKuttaIntegrator(h);

        double[] y = {y0};
        // y serves as both the initial state and the result buffer, so y[0] holds S(end)
        // afterwards.
        integrator.integrate(eqs, prevStep, y, end, y);
        return y[0];
    }


    /**
     * Create bins out of the given data.
     *
     * @param data: Data (can contain more than one scenario - first dimension)
     * @param numberOfBins: The number of bins
     * @return for each scenario, the list of bins with their probabilities
     */
    public static List<List<Bin>> calculateBins(final double[][] data, final int numberOfBins) {
        // Empty input, or a first scenario with no values, gives an empty list.
        if (data.length == 0 || data[0].length == 0) {
            return List.of();
        }

        double min = Arrays.stream(data).flatMapToDouble(row -> Arrays.stream(row)).reduce(Double::min).getAsDouble();
        double max = Arrays.stream(data).flatMapToDouble(row -> Arrays.stream(row)).reduce(Double::max).getAsDouble();
        int steps = data[0].length;
        // Makes numberOfBins + 1 bins of this width, shifted by half a width so that the first is
        // centred on min and the last on max. Min 0, max 10 and 5 bins give (-1, 1], (1, 3], ...,
        // (9, 11]. All scenarios share the global min and max, so bins line up across scenarios.
        double binWidth = (max - min) / numberOfBins;
        double start = min - binWidth / 2;

        return Arrays.stream(data).map(
                subData -> IntStream.range(0, numberOfBins + 1).mapToObj(
                        bin -> {
                            double binLow = start + binWidth * bin;
                            double binHigh = start + binWidth * (bin + 1);
                            // Fraction of values falling into (binLow, binHigh]
                            double binProb = (double) Arrays.stream(subData)
                                    .filter(val -> val > binLow && val <= binHigh)
                                    .count() / steps;
                            // Counts are divided by the length of the first scenario, so each
                            // scenario must have that length for its probabilities to sum to 1.
                            // When all values are equal the width is 0 and every bin gets
                            // probability 0.
                            return new Bin(binLow, binHigh, binProb);
                        }).toList()).toList();
    }

    /**
     * Search a list of DoublePoints for the point where y crosses zero.
     *
     * @param incrPoints - Sorted list of DoublePoints in order of increasing x.
     * @return A double x for the crossing point, or null if there is none.
     */
    public static Double findIncrThreshold(List<DoublePoint> incrPoints) {
        for (int i = 0; i < incrPoints.size(); i++) {
            double x = incrPoints.get(i).x();
            if (i > 0) {
                double y1 = incrPoints.get(i - 1).y();
                double y2 = incrPoints.get(i).y();
                // A zero y counts as non-negative, so -1 followed by 0 is a crossing. Only the
                // first crossing is returned.
                if (y1 >= 0 ^ y2 >= 0) {
                    if (y1 != y2) {
                        // Zero of the line through the two points: (1, -2) and (3, 2) give (2 * 1
                        // + 2 * 3) / 4 = 2.
                        return (y2 * incrPoints.get(i - 1).x() - y1 * x) / (y2 - y1);
                    }
                }
            }
        }
        return null;
    }



    /**
     * Performs Latin Hypercube Sampling for an uniform distribution
     *
     * @param nSmpl number of samples
     * @param m     - dimensionality of the space
     * @param myRandGen - random generator
     * @return Latin Hypercube matrix of samples
     */
    public static double[][] latinHypercube(final int nSmpl, int m, MyRandGen myRandGen) {
        if (m == 0) {
            throw new IllegalArgumentException("Dimension must not be zero");
        }

        final double[][] sample = new double[nSmpl][m];
        final int[] ans = new int[nSmpl];
        for (int i = 0; i < nSmpl; i++) {
            ans[i] = i;
            // Stratum midpoints (i + 0.5) / nSmpl: nSmpl = 4 gives 0.125, 0.375, 0.625 and 0.875.
            // Column 0 keeps them in order.
            sample[i][0] = (i + 0.5) / nSmpl;
        }

        for (int j = 1; j < m; j++) {
            // Ints.asList is a view backed by ans, so the shuffle reorders ans itself. Each later
            // column is a fresh permutation of the same midpoints, so every column has exactly one
            // sample per stratum.
            Collections.shuffle(Ints.asList(ans), myRandGen.getRandomGenerator());
            for (int i = 0; i < nSmpl; i++) {
                sample[ans[i]][j] = (i + 0.5) / nSmpl;
            }
        }
        return sample;
    }

}
