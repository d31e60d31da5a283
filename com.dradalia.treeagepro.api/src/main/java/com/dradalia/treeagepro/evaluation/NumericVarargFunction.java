/*
 * Defines numeric functions that take a variable or alternative number of arguments and registers
 * the built-in aggregates plus GammaFn and round. Each evaluate receives all of its arguments as
 * one double array. The aggregates reject an empty array first, and the two-alternative functions
 * branch on the array's length. Registration threads the map through nested addFunction calls,
 * with some instances put under two alias keys.
 */
package com.dradalia.treeagepro.evaluation;

import com.dradalia.treeagepro.collections.immutable.PMap;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.math3.stat.StatUtils;

public abstract class NumericVarargFunction extends Operation {

    /**
     * Declares two argument-name alternatives, such as (x) and (x; digits), and leaves the count
     * open so both lengths are accepted; evaluate must then check the length itself.
     */
    public NumericVarargFunction(String name, List<String> firstArguments, List<String> secondArguments) {
        super(name, List.of(firstArguments, secondArguments), Optional.empty());
    }

    public NumericVarargFunction(String name, String... argNames) {
        this(name, true, argNames);
    }

    /**
     * With vararg true the count is empty and any number of arguments is accepted; with false the
     * count equals argNames.length.
     */
    public NumericVarargFunction(String name, boolean vararg, String... argNames) {
        super(name, List.of(Stream.of(argNames).toList()), vararg ? Optional.empty() : Optional.of(argNames.length));
    }

    public abstract double evaluate(double[] args);

    static PMap<String, Operation> addFunctions(PMap<String, Operation> functions) {
        var average = new NumericVarargFunction(
                "Average", "value1", "value2", Operation.ELLIPSIS) {
            @Override
            public double evaluate(double[] args) {
                // One instance serves both the avg and average keys; the mean of 2, 4 and 9 is 5.
                return StatUtils.mean(checkAtLeastOneArgument(args));
            }
        };
        // Runs innermost first: avg and average map to the same object, then min, max and sum are
        // keyed by their lowercased display names.
        PMap<String, Operation> withAggregates = addFunction(addFunction(addFunction(addFunction(
                addFunction(functions, "avg", average), "average", average),
                new NumericVarargFunction("Min", "value1", "value2", Operation.ELLIPSIS) {
                    @Override
                    public double evaluate(double[] args) {
                        return StatUtils.min(checkAtLeastOneArgument(args));
                    }
                }), new NumericVarargFunction("Max", "value1", "value2", Operation.ELLIPSIS) {
                    @Override
                    public double evaluate(double[] args) {
                        return StatUtils.max(checkAtLeastOneArgument(args));
                    }
                }), new NumericVarargFunction("Sum", "value1", "value2", Operation.ELLIPSIS) {
            @Override
            public double evaluate(double[] args) {
                return StatUtils.sum(checkAtLeastOneArgument(args));
            }
        });
        NumericVarargFunction stdev = new NumericVarargFunction("Stdev", "value1", "value2", Operation.ELLIPSIS) {
            @Override
            public double evaluate(double[] args) {
                // Population standard deviation, dividing by n rather than n − 1: for 2 and 4 the
                // mean is 3, the variance 1 and the result 1.
                return Math.sqrt(StatUtils.populationVariance(checkAtLeastOneArgument(args)));
            }
        };
        return addFunction(addFunction(addFunction(addFunction(addFunction(addFunction(
                        withAggregates, "stdev", stdev), "stddev", stdev),
                new NumericVarargFunction("Sumsq", "value1", "value2", Operation.ELLIPSIS) {
                    @Override
                    public double evaluate(double[] args) {
                        // Returns the square root of the mean of the squares, not the plain sum:
                        // for 3 and 4, (9 + 16) / 2 = 12.5, and the result is about 3.54.
                        return Math.sqrt(StatUtils.sumSq(checkAtLeastOneArgument(args)) / args.length);
                    }
                }), new NumericVarargFunction("Prod", "value1", "value2", Operation.ELLIPSIS) {
            @Override
            public double evaluate(double[] args) {
                return StatUtils.product(checkAtLeastOneArgument(args));
            }
        }),
                new NumericVarargFunction("GammaFn", List.of("x"), List.of("x", "method")) {
                    @Override
                    public double evaluate(double[] args) {
                        // The open count lets any length reach this point, so lengths other than 1
                        // or 2 are rejected at run time.
                        if (args.length == 1) {
                            return MathUtils.gammaFn(args[0]);
                        } else if (args.length == 2) {
                            return MathUtils.gammaFn(args[0], MathUtils.checkedCast(args[1]));
                        }
                        throw new IllegalArgumentException("Function GammaFn requires 1 or 2 arguments");
                    }
                }),
                new NumericVarargFunction("round", List.of("x"), List.of("x", "digits")) {
                    @Override
                    public double evaluate(double[] args) {
                        if (args.length == 1) {
                            // Math.rint rounds half to even, so round(2.5) is 2 and round(3.5) is
                            // 4.
                            return Math.rint(args[0]);
                        } else if (args.length == 2) {
                            // The digit count is cast and checked through MathUtils, then turned
                            // into a power of ten: 2 digits gives 100, so 1.2345 becomes
                            // rint(123.45) / 100 = 1.23.
                            double digits = Math.pow(10, MathUtils.checkNonNegative(MathUtils.checkedCast(args[1])));
                            return Math.rint(args[0] * digits) / digits;
                        }
                        throw new IllegalArgumentException("Function round requires 1 or 2 arguments");
                    }
                });
    }

    private static double[] checkAtLeastOneArgument(double[] args) {
        // Rejecting empty input gives a clear message instead of handing an empty array to
        // StatUtils.
        if (args.length == 0) {
            throw new IllegalArgumentException("At least one argument is required");
        }
        return args;
    }

    private static PMap<String, Operation> addFunction(PMap<String, Operation> functions,
                                                       NumericVarargFunction function) {
        return addFunction(functions, function.getName(), function);
    }

    private static PMap<String, Operation> addFunction(PMap<String, Operation> functions, String alias,
                                                       NumericVarargFunction function) {
        // Lowercases the alias so lookups match regardless of case; the function keeps its display
        // name.
        return functions.put(alias.toLowerCase(), function);
    }
}
