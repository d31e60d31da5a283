/*
 * Evaluates expression strings or parsed ASTs against a fixed variable table, operation table and
 * optional tree node. The create factories build these once: with a node, variables come from the
 * node and operations from its document; without one, the empty variable table and default
 * operation table are used. All fields are final, so updateVariableTable returns a new instance,
 * and every evaluate overload ends in EvaluationHelper.evaluate.
 */
package com.dradalia.treeagepro.evaluation;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.util.TreeNodeInheritanceProxy;

public final class Evaluator {

  private final VariableTable varTable;
  private final OperationTable opTable;
  private final ITreeNodeProxy treeNode;
  private final NumericFormatting numericFormatting;

  private Evaluator(VariableTable varTable, OperationTable opTable, ITreeNodeProxy treeNode, NumericFormatting numericFormatting) {
    this.varTable = varTable;
    this.opTable = opTable;
    this.treeNode = treeNode;
    this.numericFormatting = numericFormatting;
  }

  /**
   * A null node yields the detached evaluator; otherwise the node is wrapped in
   * TreeNodeParentInheritanceProxy before the tables are built.
   */
  public static Evaluator create(TreeNode treeNode, NumericFormatting numericFormatting) {
	return (treeNode == null) ?
		    create(numericFormatting) :
		    create(new TreeNodeInheritanceProxy.TreeNodeParentInheritanceProxy(treeNode), numericFormatting, null);
  }  
	  
  public static Evaluator create(ITreeNodeProxy treeNode, NumericFormatting numericFormatting) {
    return create(treeNode, numericFormatting, null);
  }

  public static Evaluator create(
      ITreeNodeProxy treeNode, NumericFormatting numericFormatting, VariableTable varTable) {
    // A null node returns the detached evaluator and ignores any supplied varTable.
    if (treeNode == null) return create(numericFormatting);
    if (varTable == null) {
      // A caller-supplied table is kept as is, so a prepared table can be reused for the same
      // node.
      varTable = VariableTable.create(treeNode, numericFormatting);
    }
    OperationTable opTable = OperationTable.create(treeNode.getDocument(), numericFormatting);
    return new Evaluator(varTable, opTable, treeNode, numericFormatting);
  }

  public static Evaluator create(NumericFormatting numericFormatting) {
    return new Evaluator(VariableTable.EMPTY, OperationTable.DEFAULT, null, numericFormatting);
  }

  public VariableTable getVariableTable() {
    return varTable;
  }

  public OperationTable getOperationTable() {
    return opTable;
  }

  public ITreeNodeProxy getTreeNode() {
    return treeNode;
  }

  public NumericFormatting getNumericFormatting() {
    return numericFormatting;
  }

  /**
   * Keeps the operation table, node and formatting, so swapping variables does not rebuild
   * operations.
   */
  public Evaluator updateVariableTable(VariableTable varTable) {
    return new Evaluator(varTable, opTable, treeNode, numericFormatting);
  }

  public double evaluateNumeric(String expr) {
    return evaluateNumeric(expr, null, null);
  }

  public double evaluateNumeric(String expr, ParserIdentifierTables identifierTables) {
    return evaluateNumeric(expr, identifierTables, null);
  }

  public double evaluateNumeric(
      String expr, ParserIdentifierTables identifierTables, ITreeGlobalsCache globalsCache) {
    return EvaluationHelper.toDouble(evaluate(expr, identifierTables, globalsCache, null));
  }

  public Object evaluate(
      String expr, ParserIdentifierTables identifierTables, ITreeGlobalsCache globalsCache) {
    return evaluate(expr, identifierTables, globalsCache, null);
  }

  public Object evaluate(
      String expr,
      ParserIdentifierTables identifierTables,
      ITreeGlobalsCache globalsCache,
      IParsingConsoleInfo console) {
    // The string is parsed with this evaluator's numericFormatting on every call; repeated
    // evaluation of one expression can parse once and use the ASTNode overload.
    final ASTNode expression = Parser.parse(expr, numericFormatting);
    return evaluate(expression, identifierTables, globalsCache, console);
  }

  public Object evaluate(
      ASTNode expression,
      ParserIdentifierTables identifierTables,
      ITreeGlobalsCache globalsCache,
      IParsingConsoleInfo console) {
    return EvaluationHelper.evaluate(
        expression, varTable, opTable, treeNode, identifierTables, globalsCache, console);
  }
}
