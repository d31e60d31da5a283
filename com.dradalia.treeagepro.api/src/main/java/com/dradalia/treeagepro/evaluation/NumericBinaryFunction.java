/*
 * Base for two-argument functions over doubles, plus the registry of built-in ones. Each subclass
 * implements evaluate(a, b); addFunctions adds twelve of them to a PMap keyed by lower-cased name,
 * passing the table through addFunction and reassigning the returned map each time.
 */
package com.dradalia.treeagepro.evaluation;

import com.dradalia.treeagepro.collections.immutable.PMap;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;

import org.apache.commons.math3.util.CombinatoricsUtils;

public abstract class NumericBinaryFunction extends Operation {
  /**
   * Default parameter names for the one-name constructor, shared by every instance it builds.
   */
  private static final List<String> ARGS = List.of("x", "y");

  public NumericBinaryFunction(final String name) {
    super(name, ARGS);
  }  

  public NumericBinaryFunction(final String name, String arg1, String arg2) {
    super(name, List.of(arg1, arg2));
  }

  public abstract double evaluate(double a, double b);

  static PMap<String, Operation> addFunctions(PMap<String, Operation> identifierTable) {

    /*
     * Trigonometric operations work in radians.
     */

    identifierTable = addFunction(
        identifierTable,
        new NumericBinaryFunction("atan2") {

          @Override
          public double evaluate(double a, double b) {
            // a is the y coordinate and b the x, as in Math.atan2, so atan2(1, 1) is about 0.785.
            return Math.atan2(a, b);
          }
	});

    identifierTable = addFunction(
        identifierTable,
        new NumericBinaryFunction("pow") {

          @Override
          public double evaluate(double a, double b) {
            return Math.pow(a, b);
          }
        });

    identifierTable = addFunction(
        identifierTable,
        new NumericBinaryFunction("root") {

          @Override
          public double evaluate(final double a, final double b) {
            // 1 / b is floating division because b is a double, so root(16, 4) is 16^0.25 = 2.0; a
            // and b first pass MathUtils.checkNonNegative and checkPositive.
            return Math.pow(
                MathUtils.checkNonNegative(a),
                1 / MathUtils.checkPositive(b));
          }
        });

    identifierTable = addFunction(
        identifierTable,
        new NumericBinaryFunction("mod") {

          @Override
          public double evaluate(double a, double b) {
             // Floating remainder with the dividend's sign: mod(7.5, 2) is 1.5 and mod(-7, 3) is
             // -1.0.
             return a % b;
           }
         });

    identifierTable = addFunction(
            identifierTable,
            new NumericBinaryFunction("modulo") {

              @Override
              public double evaluate(double a, double b) {
                // Both sides are truncated to int first, so modulo(7.9, 2.9) is 7 % 2 = 1; a
                // divisor truncating to 0, such as 0.5, throws ArithmeticException.
                return (int) a % (int) b;
               }
             });

    identifierTable = addFunction(
            identifierTable,
            new NumericBinaryFunction("binom") {

              @Override
              public double evaluate(final double a, final double b) {
                // binom(5, 2) is 10.0; both arguments go through MathUtils.checkedCast to reach
                // the int parameters.
                return CombinatoricsUtils.binomialCoefficientDouble(
                    MathUtils.checkedCast(a),
                    MathUtils.checkedCast(b));
              }
            });

    identifierTable = addFunction(
            identifierTable,
            new NumericBinaryFunction("lshift") {

              @Override
              public double evaluate(final double a, final double b) {
                // Java keeps only the low five bits of an int shift count, so lshift(1, 33) is 2.
                return (int) a << (int) b;
              }
            });

    identifierTable = addFunction(
            identifierTable,
            new NumericBinaryFunction("rshift") {

              @Override
              public double evaluate(final double a, final double b) {
                // Arithmetic shift keeps the sign: rshift(-8, 1) is -4, while urshift gives
                // 2147483644 for the same input.
                return (int) a >> (int) b;
              }
            });

    identifierTable = addFunction(
            identifierTable,
            new NumericBinaryFunction("urshift") {

              @Override
              public double evaluate(final double a, final double b) {
                return (int) a >>> (int) b;
              }
            });

    identifierTable = addFunction(
            identifierTable,
            new NumericBinaryFunction("bitand") {

              @Override
              public double evaluate(final double a, final double b) {
                // Casting truncates toward zero, so bitand(6.9, 3) is 6 & 3 = 2; bitor and bitxor
                // give 7 and 5 for 6 and 3.
                return (int) a & (int) b;
              }
            });

    identifierTable = addFunction(
            identifierTable,
            new NumericBinaryFunction("bitor") {

              @Override
              public double evaluate(final double a, final double b) {
                return (int) a | (int) b;
              }
            });

    identifierTable = addFunction(
            identifierTable,
            new NumericBinaryFunction("bitxor") {

              @Override
              public double evaluate(final double a, final double b) {
                return (int) a ^ (int) b;
              }
            });

    return identifierTable;
  }

  private static PMap<String, Operation> addFunction(
      final PMap<String, Operation> identifierTable, final NumericBinaryFunction function) {
    // The caller keeps the returned map, which holds the new entry under the lower-cased name.
    return identifierTable.put(function.getName().toLowerCase(), function);
  }
}
