/*
 * Defines one-argument numeric functions for the expression evaluator and registers the built-in
 * set of them into a function map. Each built-in is an anonymous subclass whose evaluate maps one
 * double to one double, mostly by delegating to Math, Guava DoubleMath or Commons Math. Several
 * first reject arguments outside their domain with EvaluationException. addFunctions threads the
 * given map through one addFunction call per built-in and returns the result, keyed by lowercased
 * name, for OperationTable to merge with the other groups.
 */
package com.dradalia.treeagepro.evaluation;

import com.google.common.math.DoubleMath;
import com.dradalia.treeagepro.collections.immutable.PMap;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;

import org.apache.commons.math3.special.Erf;
import org.apache.commons.math3.util.ArithmeticUtils;

public abstract class NumericFunction extends Operation {
    /**
     * Default single argument name; passed to the one-list Operation constructor, it fixes the
     * argument count at exactly one.
     */
    private static final List<String> ARGS = List.of("x");

    public NumericFunction(String name) {
        super(name, ARGS);
    }

    /**
     * Same as the one-name constructor but with a caller-chosen argument name, still exactly one
     * argument.
     */
    public NumericFunction(String name, String argName) {
        super(name, List.of(argName));
    }

    /**
     * Subclasses return the function value for one argument; where a domain check exists, it
     * throws EvaluationException before anything is computed.
     */
    public abstract double evaluate(double value);

    static PMap<String, Operation> addFunctions(PMap<String, Operation> functions) {
        // The calls nest, so the innermost runs first: sin is put first and probit last, each put
        // returning the map the next call builds on. Keys come from getName lowercased, so a later
        // function whose name matched an earlier one would take its place.
        return addFunction(addFunction(addFunction(addFunction(addFunction(
                addFunction(addFunction(addFunction(addFunction(addFunction(
                addFunction(addFunction(addFunction(addFunction(addFunction(
                addFunction(addFunction(addFunction(addFunction(addFunction(
                addFunction(addFunction(addFunction(addFunction(addFunction(
                        functions, new NumericFunction("sin") {
                            @Override
                            public double evaluate(double value) {
                                return Math.sin(value);
                            }
                        }), new NumericFunction("cos") {
                            @Override
                            public double evaluate(double value) {
                                return Math.cos(value);
                            }
                        }), new NumericFunction("tan") {
                            @Override
                            public double evaluate(double value) {
                                return Math.tan(value);
                            }
                        }),
                new NumericFunction("asin") {
                    @Override
                    public double evaluate(double value) {
                        // The bounds are inclusive: -1 and 1 pass, so asin(1) gives pi/2, while
                        // 1.0001 throws.
                        if (value < -1 || value > 1) {
                            throw new EvaluationException(
                                    "Cannot get asin of a number which is out of [-1; 1] range: " + value);
                        }
                        return Math.asin(value);
                    }
                }),
                new NumericFunction("acos") {
                    @Override
                    public double evaluate(double value) {
                        if (value < -1 || value > 1) {
                            throw new EvaluationException(
                                    "Cannot get acos of a number which out of [-1; 1] range: " + value);
                        }
                        return Math.acos(value);
                    }
                }),
                new NumericFunction("atan") {
                    @Override
                    public double evaluate(double value) {
                        return Math.atan(value);
                    }
                }), new NumericFunction("sinh") {
                    @Override
                    public double evaluate(double value) {
                        return Math.sinh(value);
                    }
                }),
                new NumericFunction("cosh") {
                    @Override
                    public double evaluate(double value) {
                        return Math.cosh(value);
                    }
                }),
                new NumericFunction("tanh") {
                    @Override
                    public double evaluate(double value) {
                        return Math.tanh(value);
                    }
                }), new NumericFunction("asinh") {
                    @Override
                    public double evaluate(double value) {
                        // Computes inverse hyperbolic sine as ln(x + sqrt(x² + 1)); for x = 0 this
                        // is ln(1) = 0, and for finite x the root's argument is at least 1, so no
                        // domain check is made.
                        return Math.log(value + Math.sqrt((value * value) + 1.0d));
                    }
                }),
                new NumericFunction("acosh") {
                    @Override
                    public double evaluate(double value) {
                        // Computes inverse hyperbolic cosine as ln(x + sqrt(x² − 1)); x = 1 gives
                        // ln(1) = 0, and x = 2 gives ln(2 + √3) ≈ 1.317.
                        return Math.log(value + Math.sqrt((value * value) - 1.0d));
                    }
                }),
                new NumericFunction("atanh") {
                    @Override
                    public double evaluate(double value) {
                        // The inclusive bounds let ±1 through; at 1 the quotient is 2 / 0, which
                        // is positive infinity under IEEE double rules, so atanh(1) returns
                        // positive infinity.
                        if (value < -1 || value > 1) {
                            throw new EvaluationException(
                                    "Cannot get atanh of a number which out of [-1; 1] range: " + value);
                        }
                        // Uses ½·ln((1 + x) / (1 − x)); for x = 0.5 this is ln(3) / 2 ≈ 0.549.
                        return Math.log((1 + value) / (1 - value)) / 2;
                    }
                }), new NumericFunction("log") {
                    @Override
                    public double evaluate(double value) {
                        // Zero passes the check, so log(0) returns negative infinity from
                        // Math.log10; this function is base 10, for example log(1000) = 3.
                        if (value < 0) {
                            throw new EvaluationException(
                                    "Cannot get a logarithm of a negative number: " + value);
                        }
                        return Math.log10(value);
                    }
                }),
                new NumericFunction("ln") {
                    @Override
                    public double evaluate(double value) {
                        if (value < 0) {
                            throw new EvaluationException(
                                    "Cannot get a natural logarithm of a negative number: " + value);
                        }
                        // Natural logarithm, for example ln(e) = 1; zero likewise yields negative
                        // infinity.
                        return Math.log(value);
                    }
                }),
                new NumericFunction("lg") {
                    @Override
                    public double evaluate(double value) {
                        if (value < 0) {
                            throw new EvaluationException(
                                    "Cannot get a logarithm of a negative number: " + value);
                        }
                        // Base-2 logarithm through Guava, for example lg(8) = 3.
                        return DoubleMath.log2(value);
                    }
                }), new NumericFunction("exp") {
                    @Override
                    public double evaluate(double value) {
                        return Math.exp(value);
                    }
                }), new NumericFunction("floor") {
                    @Override
                    public double evaluate(double value) {
                        return Math.floor(value);
                    }
                }),
                new NumericFunction("ceiling") {
                    @Override
                    public double evaluate(double value) {
                        return Math.ceil(value);
                    }
                }), new NumericFunction("int") {
                    @Override
                    public double evaluate(double value) {
                        // Truncates toward zero: -2.7 takes the ceil branch and gives -2, while
                        // 2.7 takes floor and gives 2.
                        return (value < 0) ? Math.ceil(value) : Math.floor(value);
                    }
                }), new NumericFunction("sqrt") {
                    @Override
                    public double evaluate(double value) {
                        if (value < 0) {
                            throw new EvaluationException("Cannot get a square root of a negative number: " + value);
                        }
                        return Math.sqrt(value);
                    }
                }), new NumericFunction("abs") {
                    @Override
                    public double evaluate(double value) {
                        return Math.abs(value);
                    }
                }),
                new NumericFunction("bitcomp") {
                    @Override
                    public double evaluate(double value) {
                        // The cast truncates toward zero before the bitwise complement, so 5.7
                        // becomes 5 and ~5 is -6; the int result widens back to double.
                        return ~(int) value;
                    }
                }),
                new NumericFunction("factorial") {
                    @Override
                    public double evaluate(double value) {
                        // The argument is converted to an integer through MathUtils.checkedCast
                        // before Commons Math computes n! as a double, so 5 gives 120.
                        return ArithmeticUtils.factorialDouble(MathUtils.checkedCast(value));
                    }
                }),
                new NumericFunction("erf") {
                    @Override
                    public double evaluate(double value) {
                        return Erf.erf(value);
                    }
                }),
                new NumericFunction("probit") {
                    @Override
                    public double evaluate(double value) {
                        // Expresses the inverse of the standard normal CDF through the inverse
                        // error function: MathUtils.SQRT2 times erfInv(2p − 1). With p = 0.5 the
                        // inner value is erfInv(0) = 0, the median.
                        return MathUtils.SQRT2 * Erf.erfInv(2 * value - 1);
                    }
                });
    }

    private static PMap<String, Operation> addFunction(PMap<String, Operation> functions,
                                                       NumericFunction function) {
        // Keys are lowercased so that lookups through OperationTable.getFunction, which also
        // lowercases, match whatever the case; the display name keeps its own casing.
        return functions.put(function.getName().toLowerCase(), function);
    }
}
