/*
 * Evaluates parsed expression trees to values, which are doubles, strings or Object[] arrays. The
 * public evaluate dispatches on the node type. Variables resolve first from the local scope,
 * otherwise they are compiled and their definitions evaluated in a fresh empty scope. Functions
 * and operators are looked up in the OperationTable and routed by the interface they implement.
 * Comparisons support chains such as a < b < c, and And/Or short-circuit with zero meaning false.
 * Every result passes through fromObject, so numbers come back as Double and booleans as 1.0 or
 * 0.0. An optional parsing log receives nested trace lines indented by depthModifier, and failures
 * surface as EvaluationException.
 */
package com.dradalia.treeagepro.evaluation;

import com.dradalia.treeagepro.ast.ASTBinaryOperator;
import com.dradalia.treeagepro.ast.ASTCompiledVariable;
import com.dradalia.treeagepro.ast.ASTConstant;
import com.dradalia.treeagepro.ast.ASTFunction;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.ast.ASTUnaryOperator;
import com.dradalia.treeagepro.ast.ASTVariable;
import com.dradalia.treeagepro.ast.ASTVector;
import com.dradalia.treeagepro.ast.BinaryOperator;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.functions.ConditionalFunctions;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.PythonFunctionDefinition;
import com.dradalia.treeagepro.identifiers.TreeDistributionSampler;
import com.dradalia.treeagepro.identifiers.TreeNodeKeyword;
import com.dradalia.treeagepro.identifiers.TreeNodeVariableDefinition;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeyword;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordDoubleTable;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.identifiers.TreeTracker;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Contains methods to evaluate an expression or a function.
 *
 */
public final class EvaluationHelper {
  /**
   * Only static members exist, so instances are never needed.
   */
  private EvaluationHelper() {
  }

  /**
   * Evaluates the expression.
   *
   * @param node       The expression to evaluate.
   * @param vars       Current variable scope.
   * @param ops        Current operation scope.
   * @param proxy      Current model.
   * @param tables     Parser identifier tables.
   * @param caches     Tree globals.
   * @param parsingLog for logging purposes (maybe null).
   * @return The result. Depending on the expression, the result may be a number of an array.
   */
  public static Object evaluate(final ASTNode node, final VariableTable vars, final OperationTable ops, final
  ITreeNodeProxy proxy, final ParserIdentifierTables tables, ITreeGlobalsCache caches, final IParsingConsoleInfo
  parsingLog) {
    // Starts at depth 1, the outermost indentation level used for trace lines in the parsing log.
    return
        evaluate(node, vars, ops, proxy, tables, caches, parsingLog, 1);
  }

  /**
   * Evaluates the expression.
   *
   * @param node          The expression to evaluate.
   * @param vars          Current variable scope.
   * @param ops           Current operation scope.
   * @param proxy         Current model.
   * @param tables        Parser identifier tables.
   * @param caches        Tree globals.
   * @param parsingLog    for logging purposes (may be null).
   * @param depthModifier The depth modifier for logging purposes.
   * @return The result. Depending on the expression, the result may be a number of an array.
   */
  public static Object evaluate(final ASTNode node, final VariableTable vars, final OperationTable ops, final
  ITreeNodeProxy proxy, final ParserIdentifierTables tables,
                                final ITreeGlobalsCache caches, final IParsingConsoleInfo parsingLog, final int
                                    depthModifier) {
    // Assigned exactly once by whichever switch arm matches, then normalized by fromObject before
    // returning.
    final Object result;
    switch (node) {
      case final ASTConstant constant -> result = constant.getValue();
      case final ASTVariable variable -> {
        // A local binding in the current scope shadows any model-wide definition with the same
        // identifier; only when no local exists is the identifier compiled against the identifier
        // tables and evaluated through evaluateVariable.
        final var local = vars.getLocalVariable(variable.getIdentifier());
        if (local.isPresent()) {
          result = local.get().getValue();
        } else {
          result = evaluateVariable(ParseableResolver.compile(variable, tables, vars), vars, ops, proxy, tables, caches,
              parsingLog, depthModifier);
        }
      }
      // Unary and binary operators, functions and vectors recurse back into evaluate for their
      // operands, so the whole tree is walked depth-first with the same scope and depth.
      case final ASTUnaryOperator unaryOperator -> result = evaluateUnaryOperator(unaryOperator, vars, ops, proxy,
          tables, caches, parsingLog, depthModifier);
      case final ASTBinaryOperator binaryOperator -> result = evaluateBinaryOperator(binaryOperator, vars, ops, proxy,
          tables, caches,
          parsingLog, depthModifier);
      case final ASTCompiledVariable identifier -> result = evaluateVariable(identifier, vars, ops, proxy, tables,
          caches, parsingLog, depthModifier);
      case final ASTFunction function -> result = evaluateFunction(function, vars, ops, proxy, tables, caches,
          parsingLog, depthModifier);
      case final ASTVector vector -> result = evaluateVector(vector.getNodes(), vars, ops, proxy, tables, caches,
          parsingLog, depthModifier);
      // Any node class not matched above cannot be evaluated and is reported with its runtime
      // class.
      default -> throw new UnsupportedOperationException("Bad node type: " + node.getClass());
    }
    // Normalization makes all callers see Double instead of other Number types and 1.0/0.0 instead
    // of Boolean; see fromObject for the accepted result types.
    return fromObject(result);
  }

  /**
   * Resolves the unary operator through the operation table and applies it to its single operand;
   * only NumericFunction implementations are handled, with the operator's full name used in the
   * error when the operand is not numeric.
   */
  private static Object evaluateUnaryOperator(ASTUnaryOperator unaryOperator, VariableTable vars, OperationTable ops,
                                              ITreeNodeProxy proxy, ParserIdentifierTables tables, ITreeGlobalsCache
                                                  caches, IParsingConsoleInfo parsingLog, int depthModifier) {
    //All unary operators are of the form operator(argument)
    final var operation = ops.getUnaryOperator(unaryOperator.getOperator());

    if (operation instanceof NumericFunction) {
      return evaluateNumericFunction(((NumericFunction) operation), unaryOperator.getOperator().getFullName(),
          unaryOperator.getNode(), vars, ops, proxy, tables, caches, parsingLog, depthModifier);
    } else {
      throw new UnsupportedOperationException("Unable to evaluate operation of " + operation.getClass());
    }
  }

  /**
   * Routes a binary operator node by the kind of operation the table maps it to: arithmetic,
   * comparison or equality, logical And/Or, or element access.
   */
  private static Object evaluateBinaryOperator(ASTBinaryOperator binaryOperator, VariableTable vars, OperationTable
      ops,
                                               ITreeNodeProxy proxy, ParserIdentifierTables tables, ITreeGlobalsCache caches,
                                               IParsingConsoleInfo parsingLog, int depthModifier) {
    final var operation = ops.getBinaryOperator(binaryOperator.getOperator());

    // PLUS is tested before the generic numeric branch because it also concatenates two strings;
    // the cast assumes the table maps PLUS to a NumericBinaryFunction.
    if (binaryOperator.getOperator() == BinaryOperator.PLUS) {
      return evaluatePlus((NumericBinaryFunction) operation, binaryOperator.getOperator().getName(),
          binaryOperator.getLeft(),
          binaryOperator.getRight(), vars, ops, proxy, tables, caches, parsingLog, depthModifier);
    }

    if (operation instanceof NumericBinaryFunction) {
      return evaluateNumericBinaryFunction(((NumericBinaryFunction) operation), binaryOperator.getOperator().getName(),
          binaryOperator.getLeft(), binaryOperator.getRight(), vars, ops, proxy, tables, caches, parsingLog,
          depthModifier);
    } else if (operation instanceof ComparisonOperator || operation instanceof BinaryOperators.Equal || operation
        instanceof BinaryOperators.NotEqual) {
      return evaluateComparisonOperator(operation, binaryOperator, vars, ops, proxy, tables, caches, parsingLog,
          depthModifier);
    } else if (operation instanceof BinaryOperators.And) {
      // And and Or get the unevaluated node rather than evaluated operands, so the right side can
      // be skipped.
      return evaluateAnd(binaryOperator, vars, ops, proxy, tables, caches, parsingLog, depthModifier);
    } else if (operation instanceof BinaryOperators.Or) {
      return evaluateOr(binaryOperator, vars, ops, proxy, tables, caches, parsingLog, depthModifier);
    } else if (operation instanceof BinaryOperators.ElementAt) {
      // ElementAt is the [] operator; it needs the raw nodes because a table on the left must not
      // be evaluated without its index.
      return evaluateElementAt(binaryOperator, vars, ops, proxy, tables, caches, parsingLog, depthModifier);
    } else {
      throw new UnsupportedOperationException("Unable to evaluate operation of " + operation.getClass());
    }
  }

  /**
   * Produces the value of a compiled variable. When the compiled node is null the value comes
   * straight from the definition via getVariableValue; otherwise the node is the definition's
   * expression and is evaluated in a new empty scope, so locals of the caller do not leak into the
   * definition. With debug parsing output enabled, a log context is opened, the definition source
   * is logged for non-constant definitions, and the result is logged on exit.
   */
  private static Object evaluateVariable(ASTCompiledVariable compiled, VariableTable vars, OperationTable ops,
      ITreeNodeProxy proxy, ParserIdentifierTables tables, ITreeGlobalsCache caches, IParsingConsoleInfo parsingLog,
      int depthModifier) {
    final var node = compiled.getNode();
    // Constants and definitions without an expression have no source worth tracing, so only the
    // context is opened for them.
    final var isConstant = node == null || node instanceof ASTConstant;
    final boolean verbose;
    if (parsingLog == null) {
      verbose = false;
    } else {
      verbose = parsingLog.isOutputParsingToDebug();
      if (verbose) {
        if (isConstant) {
          parsingLog.startContext(compiled, compiled.getIdentifier());
        } else {
          // The text shown in the trace is the original definition: for a
          // TreeNodeVariableDefinition it is the value held by its parseable, for other
          // definitions the definition's own value.
          final Object orgValue;
          final var variableDefinition = compiled.getDefinition();
          if (variableDefinition instanceof TreeNodeVariableDefinition) {
            orgValue = ((TreeNodeVariableDefinition) variableDefinition).getParseable().getValue();
          } else {
            orgValue = compiled.getDefinition().getValue();
          }
          parsingLog.startContext(compiled, compiled.getIdentifier());
          parsingLog.parsingLine(compiled.getIdentifier(), orgValue, depthModifier, false);
        }
      }
    }
    final Object result;
    if (node != null) {
      // A variable defined as another compiled variable recurses directly, one depth deeper each
      // hop; e.g. x defined as y and y defined as 2*z traces x at depth 1, y at depth 2 and the
      // expression 2*z at depth 3.
      if (node instanceof ASTCompiledVariable) {
        //Create a new variable scope
        result = evaluateVariable((ASTCompiledVariable) node, vars.newEmptyScope(), ops, proxy, tables, caches,
            parsingLog, depthModifier + 1);
      } else {
        try {
          // The fresh empty scope means a definition sees only global definitions, never the
          // caller's locals.
          result = evaluate(node, vars.newEmptyScope(), ops, proxy, tables, caches, parsingLog, depthModifier + 1);
        } catch (final EvaluationException e) {
          // Wrapping adds the variable name, so an error deep in nested definitions produces a
          // cause chain naming each variable; evaluateFunction relies on this cause to avoid
          // wrapping the message a second time.
          throw new EvaluationException("Error while evaluating variable " + compiled.getIdentifier(), e);
        }
      }
    } else {
      // Leaf definitions such as keywords, tables and plain values are read directly.
      result = getVariableValue(compiled.getDefinition(), proxy);
    }
    if (verbose) {
      // The result is passed as a lambda rather than a formatted string, so formatting is left to
      // the log.
      parsingLog.parsingLine(compiled.getDefinition().getName(), () -> evaluationResultToString(result), depthModifier,
          true);
      // Closes the context opened above; both calls are guarded by the same verbose flag so they
      // stay paired on a normal return.
      parsingLog.endContext(compiled, compiled.getIdentifier());
    }
    return result;
  }

  /**
   * Evaluates a function call. An operation found in the table is dispatched by its interface:
   * fixed-arity numeric functions check the argument count before evaluating anything, vararg and
   * custom operations check a declared count if any, and If and Choose receive the unevaluated
   * arguments so only the chosen branch runs. When no operation matches, a Python function defined
   * in the model is rewritten as a call to user with its name prepended. Errors are re-thrown with
   * the function name unless already wrapped.
   */
  private static Object evaluateFunction(final ASTFunction function, VariableTable vars, OperationTable ops,
                                         ITreeNodeProxy proxy, ParserIdentifierTables tables, ITreeGlobalsCache caches,
                                         IParsingConsoleInfo parsingLog, int depthModifier) {
    //First, check the basic functions
    final var funcName = function.getIdentifier();

    // A null result means the name is not a built-in operation; the model's variables are checked
    // below.
    final var func = ops.getFunctionFast(funcName);
    try {
      if (func != null) {
        if (func instanceof NumericFunction) {
          // Arguments are counted before evaluation, so a call with the wrong number fails without
          // evaluating any argument.
          if (function.getArguments().size() == 1) {
            return evaluateNumericFunction((NumericFunction) func, funcName, function.getArguments().get(0), vars, ops,
                proxy, tables, caches, parsingLog, depthModifier);
          } else {
            throw new EvaluationException("Function " + func.getName() + " requires one numeric argument");
          }
        } else if (func instanceof NumericBinaryFunction) {
          if (function.getArguments().size() == 2) {
            return evaluateNumericBinaryFunction((NumericBinaryFunction) func, funcName, function.getArguments().get(0),
                function.getArguments().get(1), vars, ops, proxy, tables, caches, parsingLog, depthModifier);
          } else {
            throw new EvaluationException("Function " + func.getName() + " requires two numeric arguments");
          }
        } else if (func instanceof NumericTripleFunction) {
          if (function.getArguments().size() == 3) {
            return evaluateNumericTripleFunction((NumericTripleFunction) func, funcName, function.getArguments().get(0),
                function.getArguments().get(1), function.getArguments().get(2), vars, ops, proxy, tables, caches,
                parsingLog, depthModifier);
          } else {
            throw new EvaluationException("Function " + func.getName() + " requires three numeric arguments");
          }
        } else if (func instanceof NumericQuadrupleFunction) {
          if (function.getArguments().size() == 4) {
            return evaluateNumericQuadrupleFunction((NumericQuadrupleFunction) func, funcName, function.getArguments
                    ().get(0),
                function.getArguments().get(1), function.getArguments().get(2), function.getArguments().get(3), vars, ops,
                proxy,
                tables, caches, parsingLog, depthModifier);
          } else {
            throw new EvaluationException("Function " + func.getName() + " requires four numeric arguments");
          }
        } else if (func instanceof NumericVarargFunction) {
          return evaluateNumericVarargFunction((NumericVarargFunction) func, function, vars, ops, proxy, tables, caches,
              parsingLog, depthModifier);
        } else if (func instanceof NumericNoargFunction) {
          if (function.getArguments().isEmpty()) {
            // No-argument functions take no operand evaluation at all and return their value
            // directly.
            return ((NumericNoargFunction) func).get();
          } else {
            throw new EvaluationException("Function " + func.getName() + " requires no arguments");
          }
        } else if (func instanceof CustomOperation) {
          // Custom operations receive their evaluated arguments together with the full evaluation
          // context.
          return evaluateCustomOperation((CustomOperation) func, function, vars, ops, proxy, tables, caches, parsingLog,
              depthModifier);
        } else if (func instanceof ConditionalFunctions.If) {
          // If and Choose take the ASTFunction itself so their untaken branches are never
          // evaluated and cannot raise errors.
          return evaluateIf((ConditionalFunctions.If) func, function, vars, ops, proxy, tables, caches, parsingLog,
              depthModifier);
        } else if (func instanceof ConditionalFunctions.Choose) {
          return evaluateChoose(function, vars, ops, proxy, tables, caches, parsingLog, depthModifier);
        } else {
          throw new UnsupportedOperationException("Unable to evaluate operation of " + func.getClass());
        }
      }

      // Reached only when no operation matched; a variable of the same name holding a
      // PythonFunctionDefinition is treated as a callable.
      final var variable = vars.getVariable(funcName);
      if (variable.orElse(null) instanceof PythonFunctionDefinition) {
        final PythonFunctionDefinition pyFunc = (PythonFunctionDefinition) variable.get();
        final var name = pyFunc.getName();
        // Rewrites f(1, 2) as user("f", 1, 2) and evaluates that call again, so the "user"
        // operation in the table performs the actual call; the name is passed as a string constant
        // rather than evaluated.
        return evaluateFunction(new ASTFunction("user",
                Stream.concat(Stream.of(new ASTConstant(name)), function.getArguments().stream()).toList()),
            vars, ops, proxy, tables, caches, parsingLog, depthModifier);
      }
    } catch (final EvaluationException e) {
      // An EvaluationException whose cause is already an EvaluationException has been annotated
      // lower down, e.g. by evaluateVariable, so it passes through unchanged instead of gaining a
      // second prefix.
      if (e.getCause() instanceof EvaluationException) {
        throw e;
      } else {
        throw functionEvaluationError(func, function, e);
      }
    } catch (final RuntimeException e) {
      // Any other runtime failure, including an IndexOutOfBoundsException from a bad Choose index,
      // becomes an EvaluationException naming the function.
      throw functionEvaluationError(func, function, e);
    }

    // Outside the try block, so this message reaches the caller without the function-error prefix.
    throw new EvaluationException("Function " + funcName + " is undefined");
  }

  /**
   * Evaluates the single argument and applies the function to its double value; because evaluate
   * normalizes results, any numeric result arrives as Double, while strings and arrays are
   * rejected using the given function name.
   */
  private static double evaluateNumericFunction(NumericFunction tdf, String functionName, ASTNode arg,
                                                final VariableTable vars, OperationTable ops, ITreeNodeProxy
                                                    proxy, ParserIdentifierTables tables, ITreeGlobalsCache caches,
                                                IParsingConsoleInfo parsingLog, int depthModifier) {
    final var arg1able = evaluate(arg, vars, ops, proxy, tables, caches, parsingLog, depthModifier);
    if (arg1able instanceof Number) {
      return tdf.evaluate(((Number) arg1able).doubleValue());
    } else {
      throw new EvaluationException(functionName + " requires a numeric argument");
    }
  }

  /**
   * Both arguments are evaluated, left before right, before either is type-checked, so an error in
   * the second argument wins over a non-numeric first one.
   */
  private static double evaluateNumericBinaryFunction(NumericBinaryFunction nbf, String functionName, ASTNode arg1,
                                                      ASTNode arg2, final VariableTable vars, OperationTable ops,
                                                      ITreeNodeProxy proxy, ParserIdentifierTables tables,
                                                      ITreeGlobalsCache caches, IParsingConsoleInfo parsingLog, int
                                                          depthModifier) {
    final var arg1able = evaluate(arg1, vars, ops, proxy, tables, caches, parsingLog, depthModifier);
    final var arg2able = evaluate(arg2, vars, ops, proxy, tables, caches, parsingLog, depthModifier);
    if (arg1able instanceof Number && arg2able instanceof Number) {
      return nbf.evaluate(((Number) arg1able).doubleValue(), ((Number) arg2able).doubleValue());
    } else {
      throw new EvaluationException(functionName + " requires two numeric arguments");
    }
  }

  /**
   * Same pattern as the two-argument case, extended to three operands evaluated in order.
   */
  private static double evaluateNumericTripleFunction(NumericTripleFunction ntf, String functionName, ASTNode arg1,
                                                      ASTNode arg2, ASTNode arg3, VariableTable variables,
                                                      OperationTable
                                                          operations, ITreeNodeProxy proxy, ParserIdentifierTables
                                                          tables, ITreeGlobalsCache caches, IParsingConsoleInfo
                                                          parsingLog, int depthModifier) {
    final var arg1obj = evaluate(arg1, variables, operations, proxy, tables, caches, parsingLog, depthModifier);
    final var arg2obj = evaluate(arg2, variables, operations, proxy, tables, caches, parsingLog, depthModifier);
    final var arg3obj = evaluate(arg3, variables, operations, proxy, tables, caches, parsingLog, depthModifier);
    if (arg1obj instanceof Number && arg2obj instanceof Number && arg3obj instanceof Number) {
      return ntf.evaluate(((Number) arg1obj).doubleValue(), ((Number) arg2obj).doubleValue(),
          ((Number) arg3obj).doubleValue());
    } else {
      throw new EvaluationException(functionName + " requires three numeric arguments");
    }
  }

  /**
   * Same pattern with four operands evaluated in order; only when all four are numbers is the
   * function applied.
   */
  private static double evaluateNumericQuadrupleFunction(NumericQuadrupleFunction nqf, String functionName, ASTNode arg1,
                                                         ASTNode arg2, ASTNode arg3, ASTNode arg4, VariableTable
                                                             variables, OperationTable operations,
                                                         ITreeNodeProxy proxy, ParserIdentifierTables tables,
                                                         ITreeGlobalsCache caches, IParsingConsoleInfo parsingLog, int
                                                             depthModifier) {
    final var arg1obj = evaluate(arg1, variables, operations, proxy, tables, caches, parsingLog, depthModifier);
    final var arg2obj = evaluate(arg2, variables, operations, proxy, tables, caches, parsingLog, depthModifier);
    final var arg3obj = evaluate(arg3, variables, operations, proxy, tables, caches, parsingLog, depthModifier);
    final var arg4obj = evaluate(arg4, variables, operations, proxy, tables, caches, parsingLog, depthModifier);
    if (arg1obj instanceof Number
        && arg2obj instanceof Number
        && arg3obj instanceof Number
        && arg4obj instanceof Number) {
      return nqf.evaluate(((Number) arg1obj).doubleValue(),
          ((Number) arg2obj).doubleValue(),
          ((Number) arg3obj).doubleValue(),
          ((Number) arg4obj).doubleValue()
      );
    } else {
      throw new EvaluationException(functionName + " requires four numeric arguments");
    }
  }

  /**
   * Result is either a Double from the numeric function or a concatenated String; mixing a string
   * with a number, e.g. "a" + 1, is an error rather than a conversion.
   */
  private static Object evaluatePlus(NumericBinaryFunction nbf, String functionName, ASTNode arg1,
                                     ASTNode arg2, final VariableTable vars, OperationTable ops, ITreeNodeProxy proxy,
                                     ParserIdentifierTables tables, ITreeGlobalsCache caches, IParsingConsoleInfo
                                         parsingLog, int depthModifier) {
    final var arg1able = evaluate(arg1, vars, ops, proxy, tables, caches, parsingLog, depthModifier);
    final var arg2able = evaluate(arg2, vars, ops, proxy, tables, caches, parsingLog, depthModifier);
    if (arg1able instanceof Number && arg2able instanceof Number) {
      return nbf.evaluate(((Number) arg1able).doubleValue(), ((Number) arg2able).doubleValue());
    } else if (arg1able instanceof String && arg2able instanceof String) {
      return ((String) arg1able) + ((String) arg2able);
    } else {
      throw new EvaluationException(functionName + " requires two numeric or string operands");
    }
  }

  /**
   * Evaluates a comparison, treating nested comparisons as a chain. A comparison child is
   * evaluated with evaluateComparisonOperatorOperand, which yields whether the chain holds plus
   * its leftmost and rightmost operand values. This level then compares the adjacent operands
   * rather than a child's 0/1 result. E.g. 1 < 3 < 2 parsed as (1 < 3) < 2 gives the child (true,
   * (1, 3)), then 3 < 2 is false, so the whole is false; plain evaluation would have compared 1.0
   * < 2 and answered true.
   */
  private static boolean evaluateComparisonOperator(final Operation operation, final ASTBinaryOperator binOp,
                                                    final VariableTable vars, final OperationTable ops,
                                                    final ITreeNodeProxy proxy,
                                                    final ParserIdentifierTables tables,
                                                    final ITreeGlobalsCache caches,
                                                    final IParsingConsoleInfo parsingLog, final int depthModifier) {

    final boolean leftIsComparisonOperator = binOp.getLeft() instanceof ASTBinaryOperator && ((ASTBinaryOperator)
        binOp.getLeft()).getOperator().isComparisonOperator();
    final boolean rightIsComparisonOperator = binOp.getRight() instanceof ASTBinaryOperator && ((ASTBinaryOperator)
        binOp.getRight()).getOperator().isComparisonOperator();

    // Two comparison children, e.g. (1 < 2) < (3 < 4): both chains must hold and the inner
    // neighbours 2 and 3 must satisfy the outer operator.
    if (leftIsComparisonOperator && rightIsComparisonOperator) {
      //both are comparison operators, need special handling if both are true

      final var leftOperand =
          evaluateComparisonOperatorOperand(((ASTBinaryOperator) binOp.getLeft()), vars, ops, proxy,
              tables, caches, parsingLog, depthModifier);
      final var rightOperand =
          evaluateComparisonOperatorOperand(((ASTBinaryOperator) binOp.getRight()), vars, ops, proxy,
              tables, caches, parsingLog, depthModifier);
      // Uses the rightmost value of the left chain and the leftmost value of the right chain; all
      // operands have already been evaluated, so nothing is short-circuited here.
      if (leftOperand.left() && rightOperand.left()) {
        if (compare(operation, binOp, leftOperand.right().right(), rightOperand.right().left())) {
          return true;
        }
      }
      return false;

    } else if (leftIsComparisonOperator) {
      //left is comparison operator, right isn't
      final var leftOperand =
          evaluateComparisonOperatorOperand(((ASTBinaryOperator) binOp.getLeft()), vars, ops, proxy,
              tables, caches, parsingLog, depthModifier);
      final Object rightOperand =
          evaluate(binOp.getRight(), vars, ops, proxy, tables, caches, parsingLog, depthModifier);
      // Here only the left child is a chain, so its rightmost value is compared with the plain
      // right operand.
      if (leftOperand.left()) {
        if (compare(operation, binOp, leftOperand.right().right(), rightOperand)) {
          return true;
        }
      }
      return false;

    } else if (rightIsComparisonOperator) {
      //right is comparison operator, left isn't
      final Object leftOperand =
          evaluate(binOp.getLeft(), vars, ops, proxy, tables, caches, parsingLog, depthModifier);
      final var rightOperand =
          evaluateComparisonOperatorOperand(((ASTBinaryOperator) binOp.getRight()), vars, ops, proxy,
              tables, caches, parsingLog, depthModifier);
      // Mirror case: the plain left operand is compared with the leftmost value of the right
      // chain.
      if (rightOperand.left()) {
        if (compare(operation, binOp, leftOperand, rightOperand.right().left())) {
          return true;
        }
      }
      return false;
    } else {
      //neither one is comparison operator
      final var leftOperand = evaluate(binOp.getLeft(), vars, ops, proxy, tables, caches, parsingLog, depthModifier);
      final var rightOperand = evaluate(binOp.getRight(), vars, ops, proxy, tables, caches, parsingLog, depthModifier);
      if (compare(operation, binOp, leftOperand, rightOperand)) {
        return true;
      }
      return false;
    }
  }

  /**
   * Logical and with short-circuit: the right operand is not evaluated when the left is 0, so
   * errors in it never surface then. Any nonzero value counts as true, including NaN since NaN
   * compares unequal to 0; non-numeric operands raise an error.
   */
  private static boolean evaluateAnd(ASTBinaryOperator binOp, final VariableTable vars, OperationTable ops,
                                     ITreeNodeProxy proxy, ParserIdentifierTables tables, ITreeGlobalsCache caches,
                                     IParsingConsoleInfo parsingLog, int depthModifier) {

    final var leftOperand = evaluate(binOp.getLeft(), vars, ops, proxy, tables, caches, parsingLog, depthModifier);
    if ((toDouble(leftOperand, binOp)) == 0) {
      return false;
    }
    final var rightOperand = evaluate(binOp.getRight(), vars, ops, proxy, tables, caches, parsingLog, depthModifier);
    if ((toDouble(rightOperand, binOp)) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Logical or with short-circuit: a nonzero left operand returns true without evaluating the
   * right one; otherwise the result depends on whether the right operand is nonzero.
   */
  private static boolean evaluateOr(ASTBinaryOperator binOp, final VariableTable vars, OperationTable ops,
                                    ITreeNodeProxy proxy, ParserIdentifierTables tables, ITreeGlobalsCache caches,
                                    IParsingConsoleInfo parsingLog, int depthModifier) {

    final var left = evaluate(binOp.getLeft(), vars, ops, proxy, tables, caches, parsingLog, depthModifier);
    if ((toDouble(left, binOp)) != 0) {
      return true;
    }
    final var right = evaluate(binOp.getRight(), vars, ops, proxy, tables, caches, parsingLog, depthModifier);
    if ((toDouble(right, binOp)) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Loose equality used by the = and <> operators. Objects.equals catches identical values, equal
   * strings and two Double NaNs; numbers of different boxed types or tiny rounding differences are
   * then compared with MathUtils.veryClose; arrays are compared element by element recursively. A
   * string never equals a number.
   */
  private static boolean equal(final Object left, final Object right) {
    if (Objects.equals(left, right)) {
      return true;
    } else if (left instanceof Number && right instanceof Number) {
      return MathUtils.veryClose(((Number) left).doubleValue(), ((Number) right).doubleValue());
    } else if (left instanceof Object[] && right instanceof Object[]) {
      // Wrapping as lists lets nested arrays be compared deeply through listsEqual and back
      // through equal.
      return listsEqual(Arrays.asList(((Object[]) left)), Arrays.asList(((Object[]) right)));
    } else {
      return false;
    }
  }

  /**
   * Lists of different sizes are unequal at once, e.g. [1, 2] vs [1, 2, 3]; otherwise every
   * position must satisfy equal, checked in order and stopping at the first mismatch.
   */
  private static boolean listsEqual(List<?> list1, List<?> list2) {
    if (list1.size() != list2.size()) {
      return false;
    }
    for (int i = 0; i < list1.size(); i++) {
      if (!equal(list1.get(i), list2.get(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Evaluates a comparison subtree that sits inside a chain. Returns a pair whose left is whether
   * the chain holds and whose right holds the leftmost and rightmost operand values. E.g. a < b <
   * c parsed as (a < b) < c: the inner call returns (a < b, (a, b)); this level returns ((a < b)
   * && b < c, (a, c)), so a further outer comparison can continue from c.
   */
  private static Pair<Boolean, Pair<Object, Object>> evaluateComparisonOperatorOperand(final ASTBinaryOperator binOp,
                                                                                       final VariableTable vars,
                                                                                       final OperationTable ops,
                                                                                       final ITreeNodeProxy proxy,
                                                                                       final ParserIdentifierTables tables,
                                                                                       final ITreeGlobalsCache caches,
                                                                                       final IParsingConsoleInfo
                                                                                           parsingLog, final int
                                                                                           depthModifier) {
    final boolean leftIsComparisonOperator = binOp.getLeft() instanceof ASTBinaryOperator && ((ASTBinaryOperator)
        binOp.getLeft()).getOperator().isComparisonOperator();
    final boolean rightIsComparisonOperator = binOp.getRight() instanceof ASTBinaryOperator && ((ASTBinaryOperator)
        binOp.getRight()).getOperator().isComparisonOperator();

    // The operator is resolved here for this subtree; the caller only resolved the one at the top
    // of the chain.
    final var operation = ops.getBinaryOperator(binOp.getOperator());

    if (leftIsComparisonOperator && rightIsComparisonOperator) {
      //both are comparison operators, need special handling if both are true
      final var leftOperand =
          evaluateComparisonOperatorOperand(((ASTBinaryOperator) binOp.getLeft()), vars, ops, proxy,
              tables, caches, parsingLog, depthModifier);
      final var rightOperand =
          evaluateComparisonOperatorOperand(((ASTBinaryOperator) binOp.getRight()), vars, ops, proxy,
              tables, caches, parsingLog, depthModifier);
      // The chain holds only if both sub-chains hold and the inner neighbours compare; the outer
      // ends of the two sub-chains are passed up. The && skips the compare call when a sub-chain
      // already failed.
      return new Pair<>(leftOperand.left() && rightOperand.left()
          && compare(operation, binOp, leftOperand.right().right(), rightOperand.right().left()),
          new Pair<>(leftOperand.right().left(), rightOperand.right().right()));
    } else if (leftIsComparisonOperator) {
      //left is comparison operator, right isn't
      final var leftOperand =
          evaluateComparisonOperatorOperand(((ASTBinaryOperator) binOp.getLeft()), vars, ops, proxy,
              tables, caches, parsingLog, depthModifier);
      final var rightOperand =
          evaluate(binOp.getRight(), vars, ops, proxy, tables, caches, parsingLog, depthModifier);

      // The left sub-chain must hold and its rightmost value must compare with the plain right
      // operand; the chain's new ends are the left chain's start and this right operand.
      return new Pair<>(leftOperand.left()
          && compare(operation, binOp, leftOperand.right().right(), rightOperand), new Pair<>(leftOperand.right().left(), rightOperand));

    } else if (rightIsComparisonOperator) {
      //right is comparison operator, left isn't
      final var leftOperand =
          evaluate(binOp.getLeft(), vars, ops, proxy, tables, caches, parsingLog, depthModifier);
      final var rightOperand =
          evaluateComparisonOperatorOperand(((ASTBinaryOperator) binOp.getRight()), vars, ops, proxy,
              tables, caches, parsingLog, depthModifier);
      // Mirror of the case above with the chain on the right side.
      return new Pair<>(rightOperand.left()
          && compare(operation, binOp, leftOperand, rightOperand.right().left()), new Pair<>(leftOperand, rightOperand.right().right()));

    } else {
      //neither one is comparison operator
      final var leftOperand = evaluate(binOp.getLeft(), vars, ops, proxy, tables, caches, parsingLog, depthModifier);
      final var rightOperand = evaluate(binOp.getRight(), vars, ops, proxy, tables, caches, parsingLog, depthModifier);
      // Base of the recursion: a plain comparison whose two operands become the ends of the chain.
      return new Pair<>(compare(operation, binOp, leftOperand, rightOperand), new Pair<>(leftOperand, rightOperand));
    }
  }

  /**
   * Equality and inequality accept any values through equal; every other comparison operation is
   * cast to ComparisonOperator and requires both operands to be numbers, so ordering strings
   * raises an error.
   */
  private static boolean compare(final Operation operation, final ASTBinaryOperator binOp, final Object leftOperand,
                                 final Object rightOperand) {
    if (operation instanceof BinaryOperators.Equal) {
      return equal(leftOperand, rightOperand);
    } else if (operation instanceof BinaryOperators.NotEqual) {
      return !equal(leftOperand, rightOperand);
    }
    // The cast depends on the operation table mapping every comparison operator that is neither
    // Equal nor NotEqual to a ComparisonOperator.
    final var comparisonOperator = (ComparisonOperator) operation;
    if (leftOperand instanceof Number && rightOperand instanceof Number) {
      return comparisonOperator.compare(((Number) leftOperand).doubleValue(), ((Number) rightOperand).doubleValue());
    } else {
      throw new EvaluationException(binOp.getOperator().getFullName() + " requires two numeric operands");
    }
  }

  /**
   * Numeric coercion for And and Or; the message names the operator and speaks of both operands
   * even though only one is checked per call.
   */
  private static double toDouble(final Object leftOperand, final ASTBinaryOperator binOp) {
    if (leftOperand instanceof Number) {
      return ((Number) leftOperand).doubleValue();
    } else {
      throw new EvaluationException(binOp.getOperator().getFullName() + " requires two numeric operands");
    }
  }

  /**
   * Checks a declared argument count when the operation has one, evaluates all arguments left to
   * right into an array, and converts it to double[] for the function.
   */
  private static double evaluateNumericVarargFunction(NumericVarargFunction varargFunction, ASTFunction function,
                                                      VariableTable vars, OperationTable ops, ITreeNodeProxy proxy,
                                                      ParserIdentifierTables tables, ITreeGlobalsCache caches,
                                                      IParsingConsoleInfo parsingLog, int depthModifier) {
    checkNumberOfArguments(varargFunction, function);
    return varargFunction.evaluate(MathUtils.mapArrayToDouble(
        evaluateVector(function.getArguments(), vars, ops, proxy, tables, caches, parsingLog, depthModifier)));
  }

  private static Object evaluateCustomOperation(CustomOperation desc, ASTFunction function, VariableTable vts,
                                                OperationTable operations, ITreeNodeProxy proxy,
                                                ParserIdentifierTables tables, ITreeGlobalsCache caches,
                                                IParsingConsoleInfo parsingLog, int depthModifier) {
    // Fails before any argument is evaluated when the declared count does not match the call.
    checkNumberOfArguments(desc, function);
    return desc.evaluate(
        evaluateVector(function.getArguments(), vts, operations, proxy, tables, caches, parsingLog, depthModifier),
        vts, operations, proxy, tables, caches, parsingLog, depthModifier);
  }

  /**
   * Evaluates the condition first and then only one branch: a condition of 0 selects the third
   * argument, any other number the second. E.g. If(0, a, b) evaluates only b. A non-numeric
   * condition is an error.
   */
  private static Object evaluateIf(ConditionalFunctions.If iff, final ASTFunction function, final VariableTable vars,
                                   OperationTable ops, final
                                   ITreeNodeProxy proxy, ParserIdentifierTables tables, ITreeGlobalsCache caches,
                                   IParsingConsoleInfo parsingLog, int depthModifier) {
    checkNumberOfArguments(iff, function);
    final var condition = evaluate(function.getArguments().get(0), vars, ops, proxy, tables, caches, parsingLog,
        depthModifier);
    if (condition instanceof Number) {
      final double cond = ((Number) condition).doubleValue();
      return evaluate(function.getArguments().get(cond == 0 ? 2 : 1), vars, ops, proxy, tables, caches, parsingLog,
          depthModifier);
    } else {
      throw new EvaluationException("If requires a numeric first argument");
    }
  }

  /**
   * The first argument picks which later argument to evaluate, counted from the selector itself:
   * Choose(2, a, b, c) evaluates index 2 of the argument list, which is b. Only the chosen
   * argument is evaluated. An index past the end makes List.get throw, which evaluateFunction
   * turns into a function error.
   */
  private static Object evaluateChoose(ASTFunction function, VariableTable vars, OperationTable ops, ITreeNodeProxy
      proxy,
                                       ParserIdentifierTables tables, ITreeGlobalsCache caches,
                                       IParsingConsoleInfo parsingLog, int depthModifier) {
    if (function.getArguments().size() >= 2) {
      final var firstObj = evaluate(function.getArguments().get(0), vars, ops, proxy, tables, caches, parsingLog,
          depthModifier);
      if (firstObj instanceof Number num) {
        return evaluate(function.getArguments().get(MathUtils.checkedCast(num)), vars, ops, proxy, tables, caches,
            parsingLog,
            depthModifier);
      } else {
        throw new EvaluationException("First argument of Choose must be an integer");
      }
    } else {
      throw new EvaluationException("Choose requires at least 2 arguments");
    }
  }

  /**
   * Implements the [] operator. The right side must be a vector literal of index expressions,
   * evaluated first. A bare variable on the left is compiled so its definition kind decides how
   * indexing works; any other left expression is evaluated and indexed as a nested array.
   */
  private static Object evaluateElementAt(ASTBinaryOperator binopnode, VariableTable vts, OperationTable operations,
                                          ITreeNodeProxy proxy, ParserIdentifierTables tables, ITreeGlobalsCache
                                              caches, IParsingConsoleInfo parsingLog, int depthModifier) {
    if (binopnode.getRight() instanceof ASTVector ast) {
      final var nodes = ast.getNodes();
      var leftSide = binopnode.getLeft();
      if (leftSide instanceof final ASTVariable variableNode) {
        // Compiling instead of evaluating is what lets a table be indexed: evaluating a table name
        // alone ends in getVariableValue raising NoIndexSpecifiedException.
        leftSide = ParseableResolver.compile(variableNode, tables, vts);
      }
      final Object[] vector = evaluateVector(nodes, vts, operations, proxy, tables, caches, parsingLog, depthModifier);
      if (leftSide instanceof ASTCompiledVariable compiled) {
        return evaluateElementAt(compiled, vector, vts, operations, proxy, tables, caches, parsingLog, depthModifier);
      } else {
        final var variable = evaluate(leftSide, vts, operations, proxy, tables, caches, parsingLog, depthModifier);
        return getElementAt(variable, vector);
      }
    } else {
      throw new EvaluationException("The right-hand side of Operator [] must be a vector");
    }
  }

  /**
   * Chooses the lookup by definition type. Tables take one or two double indices, keyword double
   * tables take one 1-based integer index, and plain node variables are evaluated and then indexed
   * as arrays. Keywords, distributions and trackers cannot be indexed.
   */
  private static Object evaluateElementAt(ASTCompiledVariable compiled, Object[] vector, VariableTable vts,
                                          OperationTable operations, ITreeNodeProxy proxy,
                                          ParserIdentifierTables tables, ITreeGlobalsCache caches,
                                          IParsingConsoleInfo parsingLog, int depthModifier) {
    final var variable = compiled.getDefinition();
    return switch (variable) {
      case final TreeTableDefinition table -> evaluateTableElementAt(table,
          MathUtils.mapArrayToDouble(vector), parsingLog, depthModifier);
      // The evaluated value of the variable, normally an array, is indexed with the same 1-based
      // rules as any other array.
      case final TreeNodeVariableDefinition __ -> {
        final Object asObj = evaluateVariable(compiled, vts, operations, proxy, tables, caches, parsingLog,
            depthModifier);
        yield getElementAt(asObj, vector);
      }
      case final TreeSpecialKeywordDoubleTable keywordTable -> evaluateKeywordDoubleTableElementAt(keywordTable,
          MathUtils.mapArrayToInt(vector));
      case final TreeSpecialKeyword __ -> throw new EvaluationException("Operator [] cannot be applied to keyword "
          + variable.getName());
      case final TreeDistributionSampler __ -> throw new EvaluationException("Operator [] cannot be applied to distribution "
          + variable.getName());
      case final TreeTracker __ -> throw new EvaluationException("Operator [] cannot be applied to tracker "
          + variable.getName());
      default -> throw new EvaluationException("Operator [] cannot be applied to a value of class "
          + variable.getClass().getSimpleName());
    };
  }

  /**
   * Looks up a table with one or two indices passed as doubles; zero or three or more indices are
   * rejected. With debug output enabled, the result is traced under the table name followed by [].
   */
  private static double evaluateTableElementAt(TreeTableDefinition table, double[] inds, IParsingConsoleInfo parsingLog,
                                               int depthModifier) {
    double res;
    if (inds.length == 2) {
      res = table.lookup(inds[0], inds[1]);
    } else if (inds.length == 1) {
      res = table.lookup(inds[0]);
    } else {
      throw new EvaluationException("Table lookup requires one or two indices");
    }
    if (parsingLog != null && parsingLog.isOutputParsingToDebug()) {
      parsingLog.parsingLine(table.getName() + "[]", res, depthModifier, false);
    }
    return res;
  }

  /**
   * Keyword tables are indexed from 1 in expressions, so k[1] reads getValue(0); an out-of-range
   * index is reported using the 1-based number the user wrote.
   */
  private static double evaluateKeywordDoubleTableElementAt(final TreeSpecialKeywordDoubleTable keywordTable,
                                                            final int[] inds) {
    if (inds.length == 1) {
      try {
        return keywordTable.getValue(inds[0] - 1);
      } catch (final IndexOutOfBoundsException e) {
        throw new EvaluationException("Index out of bounds: " + inds[0], e);
      }
    } else {
      throw new EvaluationException("Keyword " + keywordTable.getName()
          + " must be referenced with one index");
    }
  }

  /**
   * Applies each index in turn to descend nested arrays, 1-based. E.g. value [[1, 2], [3, 4]] with
   * indices (2, 1) first takes [3, 4], then 3. Index 0 maps to position -1, whose
   * ArrayIndexOutOfBoundsException is caught as an IndexOutOfBoundsException. Indexing past a
   * non-array level is an error.
   */
  private static Object getElementAt(Object value, Object[] vector) {
    for (final int ind : MathUtils.mapArrayToInt(vector)) {
      try {
        if (value instanceof Object[]) {
          value = ((Object[]) value)[ind - 1];
        } else {
          throw new EvaluationException("Operator [] cannot be applied to a non-array value " + value.toString());
        }
      } catch (final IndexOutOfBoundsException e) {
        throw new EvaluationException("Index out of bounds: " + ind, e);
      }
    }
    return value;
  }

  /**
   * An empty Optional means the operation accepts any number of arguments; otherwise the call must
   * match exactly, and the message uses StringUtil's noun form for the count.
   */
  private static void checkNumberOfArguments(final Operation desc, final ASTFunction function) {
    final var numArgs = desc.getNumberOfArguments();
    if (numArgs.isPresent() && function.getArguments().size() != numArgs.get()) {
      throw new EvaluationException(desc.getName() + " requires " + numArgs.get() + StringUtil.getNounForm(numArgs.get(),
          " argument"));
    }
  }

  /**
   * Evaluates the nodes left to right in the same scope and at the same depth; nested vector
   * literals produce nested Object[] because each element goes through evaluate.
   */
  private static Object[] evaluateVector(final List<ASTNode> nodes, VariableTable vts,
                                         OperationTable operations, ITreeNodeProxy proxy,
                                         ParserIdentifierTables tables, ITreeGlobalsCache caches,
                                         IParsingConsoleInfo parsingLog, int depthModifier) {
    final var result = new Object[nodes.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = evaluate(nodes.get(i), vts, operations, proxy, tables, caches, parsingLog, depthModifier);
    }
    return result;
  }

  /**
   * Value of a definition that has no expression. Tables and keyword double tables need an index,
   * so a bare reference fails; a TreeNodeKeyword is resolved against the current tree node proxy;
   * anything else returns its stored value.
   */
  private static Object getVariableValue(final Variable variable, final ITreeNodeProxy proxy) {
    return switch (variable) {
      case final TreeTableDefinition __ -> throwNoIndexSpecifiedException("Table", variable);
      case final TreeSpecialKeywordDoubleTable __ ->
          throwNoIndexSpecifiedException("Keyword", variable);
      case final TreeNodeKeyword keyword -> keyword.getValue(proxy);
      default -> variable.getValue();
    };
  }

  /**
   * Never returns normally; the return type lets the call sit in a switch expression arm. The
   * exception carries the variable name, which functionEvaluationError matches against the call's
   * first argument.
   */
  private static EvaluationException throwNoIndexSpecifiedException(final String typeStr, final Variable variable) {
    throw new NoIndexSpecifiedException(typeStr + " " + variable.getName()
        + " was referenced without an index. Use brackets to specify an index, e.g. " + variable.getName() + "[1]",
        variable.getName());
  }

  /**
   * Accepted results: Double as is, other numbers widened, e.g. Integer 3 becomes 3.0, Boolean
   * true becomes 1.0 and false becomes 0.0, strings and arrays unchanged. Anything else, including
   * null, is an error.
   */
  private static Object fromObject(final Object object) {
    if (object instanceof Double) {
      return object;
    } else if (object instanceof Number) {
      return ((Number) object).doubleValue();
    } else if (object instanceof Boolean) {
      return ((Boolean) object) ? 1.0 : 0.0;
    } else if (object instanceof String || object instanceof Object[]) {
      return object;
    } else {
      throw new EvaluationException("Cannot convert the resulting object to a number");
    }
  }

  /**
   * Strict public conversion for callers outside this class: unlike fromObject it accepts only
   * numbers, so a Boolean or string fails.
   */
  public static double toDouble(final Object object) {
    if (object instanceof Number) {
      return ((Number) object).doubleValue();
    } else {
      throw new EvaluationException("Cannot convert the resulting object to a number");
    }
  }

  /**
   * Builds the message for a failed function call, prefixed with the operation's name or, when no
   * operation exists, the identifier used in the call. One case gets a targeted hint: a custom
   * operation whose first declared argument is named tableName, called with a bare identifier that
   * matches the variable in a NoIndexSpecifiedException, case-insensitively.
   */
  private static EvaluationException functionEvaluationError(final Operation operation, final ASTFunction function,
                                                             final RuntimeException e) {
    final var err = new StringBuilder();
    err.append("Error while evaluating function ");
    // a model's Python function has no operation of its own
    err.append(operation != null ? operation.getName() : function.getIdentifier());
    err.append(": ");

    // E.g. F(myTable), where F expects a tableName, yields a hint to write F("myTable"); the
    // closing reads "; ...)" instead of ")" when the first argument group lists more than one
    // name.
    if (e instanceof final NoIndexSpecifiedException exc
        && operation instanceof final CustomOperation custom) {
      if (!custom.getArguments().isEmpty()
          && !custom.getArguments().getFirst().isEmpty()
          && custom.getArguments().getFirst().getFirst().equals("tableName")) {
        if (!function.getArguments().isEmpty()) {
          final var possibleVar = function.getArguments().getFirst();
          if (possibleVar instanceof final ASTVariable variableNode) {
            if (variableNode.getIdentifier().equalsIgnoreCase(exc.getVarName())) {
              err.append("the table ");
              err.append(variableNode.getIdentifier());
              err.append(" was referenced without quotes. Put the table in quotes: ");
              err.append(operation.getName());
              err.append("(\"");
              err.append(variableNode.getIdentifier());
              err.append("\"");
              err.append(custom.getArguments().getFirst().size() > 1 ? "; ...)" : ")");
              return new EvaluationException(err.toString());
            }
          }
        }
      }
    }

    // Exceptions without a message, such as a bare NullPointerException, fall back to toString so
    // at least the exception class appears.
    err.append(e.getMessage() == null ? e.toString() : e.getMessage());
    return new EvaluationException(err.toString());
  }

  /**
   * Same as the two-argument form using NumericFormatting.DEFAULT.
   */
  public static String evaluationResultToString(final Object result) {
    return evaluationResultToString(result, NumericFormatting.DEFAULT);
  }

  /**
   * Arrays print recursively in brackets with "; " between elements, e.g. an array of 1.0 and
   * [2.0, 3.5] prints as [1; [2; 3.5]], with the decimal separator taken from the format; numbers
   * go through doubleToString and other values through toString.
   */
  public static String evaluationResultToString(final Object result, final NumericFormatting formatting) {
    if (result instanceof Object[]) {
      final Object[] array = ((Object[]) result);
      return Stream.of(array)
          .map(elt -> evaluationResultToString(elt, formatting))
          .collect(Collectors.joining("; ", "[", "]"));
    } else if (result instanceof Number) {
      return doubleToString(((Number) result).doubleValue(), formatting);
    } else {
      return result.toString();
    }
  }

  /**
   * Formats a number with the format from NumericFormatting, changed on the returned object to
   * drop grouping and to show between 0 and 40 fraction digits. Nonzero finite values below 1e-18
   * or above 1e18 in magnitude switch to scientific notation, e.g. 2.5e20 prints as 2.5E20. Zero,
   * NaN and infinities skip that check.
   */
  private static String doubleToString(final double num, final NumericFormatting numericFormatting) {
    final DecimalFormat format = numericFormatting.getFormat();
    format.setGroupingUsed(false);
    format.setMinimumFractionDigits(0);
    format.setMaximumFractionDigits(40);
    if (num != 0 && Double.isFinite(num)) {
      final var abs = Math.abs(num);
      final var minDoubleTrusted = 1e-18;
      final var maxDoubleTrusted = 1e18;
      if (abs < minDoubleTrusted || abs > maxDoubleTrusted) {
        format.applyPattern("0.################E0");
      }
    }

    return format.format(num);
  }

  /**
   * Builds the message for a call with the wrong argument count. One allowed count prints it with
   * its noun form, e.g. "expected 2" then the form of " argument" for 2. Two alternatives print
   * "expected 1 or 2 arguments". Longer lists put a comma after each count but the last before
   * "or". The actual count is then appended as ", got 3" with its own noun form.
   */
  public static EvaluationException newWrongNumberOfArgumentsException(final String function, final int count,
                                                                       final int... correct) {
    final var builder = new StringBuilder();
    builder.append("Wrong number of arguments for function ").append(function).append(": expected ");

    //Either a single count, or a list of alternatives ending in "or <last>"
    if (correct.length == 1) {
      builder.append(correct[0]);
      builder.append(StringUtil.getNounForm(correct[0], " argument"));
    } else {
      if (correct.length == 2) {
        builder.append(correct[0]);
      } else {
        for (int i = 0; i < correct.length - 1; i++) {
          builder.append(correct[i]);
          builder.append(", ");
        }
      }
      builder.append(" or ").append(correct[correct.length - 1]).append(" arguments");
    }

    builder.append(", got ").append(count).append(StringUtil.getNounForm(count, " argument"));

    return new EvaluationException(builder.toString());
  }

}
