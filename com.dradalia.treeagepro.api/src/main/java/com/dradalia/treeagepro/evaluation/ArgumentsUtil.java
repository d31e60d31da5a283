/*
 * Validates the raw argument arrays passed to built-in functions and throws EvaluationException
 * with a message naming the function and the argument's position. Callers check the count with
 * verifyNumberOfArgs, then convert each slot with verifyArgString or verifyArgIsNumber, passing a
 * zero-based index that picks the ordinal word.
 */
package com.dradalia.treeagepro.evaluation;

public class ArgumentsUtil {

    /**
     * Selects the sign rule verifyArgIsNumber applies; ANY accepts every Number, including
     * negatives.
     */
    public enum NumberType {
        ANY,
        POSITIVE,
        NONNEGATIVE
    }

    public static void verifyNumberOfArgs(String functionName, Object[] args, int first, int second) {

        // Passes when the length matches either count; with first 1 and second 2, three arguments
        // throw. Equal first and second allow exactly one count.
        if (args.length != first && args.length != second) {
            throw new EvaluationException("The '%s' function should be called with either %d or %d arguments".formatted(functionName, first, second));
        }
    }

    public static String verifyArgString(String functionName, Object arg, int index, String errorMsg) {

        final String[] ordinals = {
            "first",
            "second",
            "third",
        };

        return switch (arg) {
            case String s -> s;
            // Null lands here too, so a missing value gets the same message; errorMsg completes
            // the phrase after "must be".
            case null, default ->  {
                throw new EvaluationException("The %s argument of '%s' function must be %s".formatted(ordinals[index], functionName, errorMsg));
            }
        };
    }

    public static double verifyArgIsNumber(String functionName, Object arg, int index, NumberType type) {

        final String[] ordinals = {
            "first",
            "second",
            "third",
            "fourth",
            "fifth"
        };

        return switch (arg) {
            case Number number -> {
                double num = number.doubleValue();
                // NaN passes both checks
                boolean nonNegative = !(num < 0);
                // -0.0 counts as non-negative because -0.0 < 0 is false, but fails POSITIVE
                // because -0.0 <= 0 is true.
                boolean positive = !(num <= 0);

                if (type == NumberType.NONNEGATIVE && !nonNegative) {
                    throw new EvaluationException("The %s argument of '%s' function must be non-negative".formatted(ordinals[index], functionName));
                } else if (type == NumberType.POSITIVE && !positive) {
                    throw new EvaluationException("The %s argument of '%s' function must be positive".formatted(ordinals[index], functionName));                  
                }

                yield num;
            }
            case null, default -> {
                throw new EvaluationException("The %s argument of '%s' function must be a number".formatted(ordinals[index], functionName));
            }
        };
    }

}
