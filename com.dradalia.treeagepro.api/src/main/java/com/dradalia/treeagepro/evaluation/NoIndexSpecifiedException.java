/*
 * EvaluationException that also records a variable name, read back through getVarName.
 */
package com.dradalia.treeagepro.evaluation;

public final class NoIndexSpecifiedException extends EvaluationException {

  private final String varName;

  public NoIndexSpecifiedException(String msg, String varName) {
    super(msg);
    this.varName = varName;
  }

  public String getVarName() {
    return varName;
  }
}
