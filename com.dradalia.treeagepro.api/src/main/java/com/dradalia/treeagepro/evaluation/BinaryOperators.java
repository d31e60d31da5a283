/*
 * Builds the table that maps each BinaryOperator to the Operation object used for it. Arithmetic
 * operators become NumericBinaryFunction instances, and ordering comparisons become
 * ComparisonOperator instances that treat very close values as equal. Equality, logical and
 * element operators get small subclasses that only hand their name to Operation. Each call to
 * binaryOperators builds a fresh EnumMap, so callers share no state through it.
 */
package com.dradalia.treeagepro.evaluation;

import com.dradalia.treeagepro.ast.BinaryOperator;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.EnumMap;
import java.util.Map;

final class BinaryOperators {
  private BinaryOperators() {}

  /**
   * Returns a mutable EnumMap ordered by enum ordinal; an operator not put here yields null on
   * get.
   */
  @SuppressWarnings({"MethodLength"})
  static Map<BinaryOperator, Operation> binaryOperators() {
    final Map<BinaryOperator, Operation> map = new EnumMap<>(BinaryOperator.class);

    addNumericOperator(
        map,
        BinaryOperator.PLUS,
        new NumericBinaryFunction(BinaryOperator.PLUS.getName()) {

          @Override
          public double evaluate(double a, double b) {
            return a + b;
          }
        });

    addNumericOperator(
        map,
        BinaryOperator.MINUS,
        new NumericBinaryFunction(BinaryOperator.MINUS.getName()) {

          @Override
          public double evaluate(double a, double b) {
            return a - b;
          }
        });

    addNumericOperator(
        map,
        BinaryOperator.MULTIPLY,
        new NumericBinaryFunction(BinaryOperator.MULTIPLY.getName()) {

          @Override
          public double evaluate(double a, double b) {
            return a * b;
          }
        });

    addNumericOperator(
        map,
        BinaryOperator.DIVIDE,
        new NumericBinaryFunction(BinaryOperator.DIVIDE.getName()) {

          @Override
          public double evaluate(double a, double b) {
	        // Both 0.0 and -0.0 compare equal to 0, so either divisor throws instead of giving
	        // Infinity or NaN, e.g. 1 / 0.
	        if (b == 0)
	          throw new ArithmeticException("Division by zero");

            return a / b;
          }
        });

    addNumericOperator(
        map,
        BinaryOperator.POWER,
        new NumericBinaryFunction(BinaryOperator.POWER.getName()) {

          @Override
          public double evaluate(double a, double b) {
            // Follows Math.pow, so a negative base with a fractional exponent gives NaN, e.g. (-8)
            // ^ 0.5.
            return Math.pow(a, b);
          }
        });

    addComparisonOperator(
        map,
        BinaryOperator.LT,
        new ComparisonOperator(BinaryOperator.LT.getName()) {

          @Override
          public boolean compare(double a, double b) {
            // Strict: a pair that MathUtils.veryClose accepts counts as equal, so a slightly
            // smaller a still yields false.
            return a < b && !MathUtils.veryClose(a, b);
          }
        });

    addComparisonOperator(
        map,
        BinaryOperator.LEQ,
        new ComparisonOperator(BinaryOperator.LEQ.getName()) {

          @Override
          public boolean compare(double a, double b) {
            // A slightly larger a still passes when MathUtils.veryClose accepts the pair, so LEQ
            // is the exact negation of GT for non-NaN inputs.
            return a <= b || MathUtils.veryClose(a, b);
          }
        });

    addComparisonOperator(
        map,
        BinaryOperator.GT,
        new ComparisonOperator(BinaryOperator.GT.getName()) {

          @Override
          public boolean compare(double a, double b) {
            return a > b && !MathUtils.veryClose(a, b);
          }
        });

    addComparisonOperator(
        map,
        BinaryOperator.GEQ,
        new ComparisonOperator(BinaryOperator.GEQ.getName()) {

          @Override
          public boolean compare(double a, double b) {
            return a >= b || MathUtils.veryClose(a, b);
          }
        });

    // The remaining five operators map to the name-only subclasses declared below.
    map.put(BinaryOperator.EQ, new Equal());

    map.put(BinaryOperator.NEQ, new NotEqual());

    map.put(BinaryOperator.AND, new And());

    map.put(BinaryOperator.OR, new Or());

    map.put(BinaryOperator.ELEMENT, new ElementAt());

    return map;
  }

  /**
   * Adds no behavior beyond giving Operation the EQ name; NotEqual, And, Or and ElementAt follow
   * the same pattern.
   */
  public static final class Equal extends Operation {

    Equal() {
      super(BinaryOperator.EQ.getName());
    }
  }

  public static final class NotEqual extends Operation {

    NotEqual() {
      super(BinaryOperator.NEQ.getName());
    }
  }

  public static final class And extends Operation {

    And() {
      super(BinaryOperator.AND.getName());
    }
  }

  public static final class Or extends Operation {

    Or() {
      super(BinaryOperator.OR.getName());
    }
  }

  public static final class ElementAt extends Operation {

    ElementAt() {
      super(BinaryOperator.ELEMENT.getName());
    }
  }

  /**
   * The typed parameter admits only NumericBinaryFunction values on this path;
   * addComparisonOperator does the same for ComparisonOperator.
   */
  private static void addNumericOperator(
      final Map<BinaryOperator, Operation> map,
      final BinaryOperator operator,
      final NumericBinaryFunction function) {
    map.put(operator, function);
  }

  private static void addComparisonOperator(
      final Map<BinaryOperator, Operation> map,
      final BinaryOperator operator,
      final ComparisonOperator comparison) {
    map.put(operator, comparison);
  }
}
