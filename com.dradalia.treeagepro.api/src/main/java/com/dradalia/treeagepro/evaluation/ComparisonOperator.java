/*
 * Base for operators that compare two doubles into a boolean.
 */
package com.dradalia.treeagepro.evaluation;

public abstract class ComparisonOperator extends Operation {
  public ComparisonOperator(final String name) {
    super(name);
  }

  public abstract boolean compare(double a, double b);
}
