package com.dradalia.treeagepro.util;

// same shape as java.util.function.IntToDoubleFunction
public interface IntToDoubleFunction {
  /**
   * Single abstract method, so a lambda or method reference can implement it.
   */
  double apply(int i);
}
