/*
 * Static checks on distribution parameter values that return the value unchanged when it is
 * acceptable. Otherwise they throw an unchecked exception whose message names the parameter and
 * the offending values. The exception type is private, so callers can only catch it as a
 * RuntimeException, as the sampling and mean wrappers in Distribution do.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.google.common.primitives.Ints;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.text.MessageFormat;

/**
 * Class that contains functions to check the appropriateness of distribution parameters. This
 * implementation uses unchecked exceptions, so the application should handle them at the correct
 * places.
 *
 */
final class DistributionParametersUtil {
    private DistributionParametersUtil(){}

    private static final class DistributionParamException extends RuntimeException {
        private DistributionParamException(String str, Object... args) {
            // Arguments fill the {0}, {1}, ... placeholders in order through MessageFormat.
            super(MessageFormat.format(str, args));
        }
    }

    static double checkPositive(String paramName, double value) {
        if(value <= 0.) {
            throw new DistributionParamException("Parameter {0} is not positive: {1}", paramName, value);
        }
        return value;
    }

    static double checkNonNegative(String paramName, double value) {
        if(value < 0.) {
            throw new DistributionParamException("Parameter {0} is negative: {1}", paramName, value);
        }
        return value;
    }

    static double checkNonZero(String paramName, double value) {
        if(value == 0.) {
            throw new DistributionParamException("Parameter {0} is zero", paramName);
        }
        return value;
    }

    static void checkGreater(String greaterParamName, String otherParamName, double greaterValue, double otherValue) {
        // Equal values fail here, unlike in checkGreaterOrEqual.
        if(greaterValue <= otherValue) {
            throw new DistributionParamException("Parameter {0} is less than or equal to parameter {1} ({2} and {3}).",
                    greaterParamName, otherParamName, greaterValue, otherValue);
        }
    }

    static void checkGreaterOrEqual(String greaterParamName, String otherParamName, double greaterValue, double otherValue) {
        if(greaterValue < otherValue) {
            throw new DistributionParamException("Parameter {0} is less than parameter {1} ({2} and {3}).",
                    greaterParamName, otherParamName, greaterValue, otherValue);
        }
    }

    static double checkInRange(String paramName, double value, double lowerBound, double upperBound) {
        if (value < lowerBound || value > upperBound) {
            throw new DistributionParamException("Parameter {0} ({1}) is not in range [{2}, {3}].", paramName,
                    value, lowerBound, upperBound);
        }
        return value;
    }

    static int checkedCast(String paramName, double value) {
        final int intVal;
        try {
            // Rounds to the nearest long first, so Ints.checkedCast fails only when the rounded
            // value lies outside the int range, for example 3e9.
            intVal = Ints.checkedCast(Math.round(value));
        } catch (Exception ex) {
            // Long value outside integer range
            throw new DistributionParamException("Parameter {0} ({1}) is out of integer range", paramName, value);
        }
        // Math.round maps NaN to 0, so NaN passes the cast and needs its own test; 2.4 rounds to 2
        // and leaves 0.4, which is rejected, while a value within veryCloseToZero's tolerance of
        // an integer is accepted as that integer.
        if (Double.isNaN(value) || !MathUtils.veryCloseToZero(value - intVal)) {
            throw new DistributionParamException("Parameter {0} ({1}) has a non-integer value", paramName, value);
        }
        return intVal;
    }
}
