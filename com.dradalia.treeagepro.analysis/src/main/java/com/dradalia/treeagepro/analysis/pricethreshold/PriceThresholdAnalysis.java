package com.dradalia.treeagepro.analysis.pricethreshold;

import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.AtomicDouble;
import com.dradalia.model.tree.PriceThresholdPreferences;
import com.dradalia.model.tree.PriceThresholdVariable;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.DecisionAnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.reports.costeffect.internal.CEDecisionInfoImpl;
import com.dradalia.treeagepro.analysis.reports.util.EvaluatedVariable;
import com.dradalia.treeagepro.analysis.reports.util.VariableSetUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.usage.UsageHelper;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.DoubleUnaryOperator;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.math3.analysis.solvers.BracketingNthOrderBrentSolver;
import org.apache.commons.math3.exception.NoBracketingException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Analysis class for price threshold analysis.
 */
public final class PriceThresholdAnalysis {

  /**
   * Represents a row in the price threshold analysis
   *
   * @param wtp The willingness to pay value
   * @param threshold The price that will achieve the given willingness to pay
   * @param iterations The number of times the model was evaluated
   */
  public record PriceThresholdAnalysisRow(double wtp, Double threshold, int iterations) {}

  /**
   * Represents a variable set in the price threshold analysis
   *
   * @param name The name of the variable set
   * @param variables The list of variables defined in the variable set
   * @param rows The results for each willingness to pay value in the variable set
   * @param basePriceValue The base value of the price variable for this variable set
   * @param baseICER The base ICER value for this variable set
   */
  public record PriceThresholdAnalysisVariableSet(
      String name,
      List<EvaluatedVariable> variables,
      List<PriceThresholdAnalysisRow> rows,
      double basePriceValue,
      double baseICER) {}

  /**
   * Represents the calculation results for a price threshold analysis
   *
   * @param variableSets The variable sets calculated for the analysis
   * @param variableName The variable id the analysis was run on
   * @param variableDescription The description of the variable
   * @param strategy1Name The label of the first strategy
   * @param strategy2Name the label of the second strategy
   */
  public record PriceThresholdAnalysisResults(
      List<PriceThresholdAnalysisVariableSet> variableSets,
      String variableName,
      String variableDescription,
      String strategy1Name,
      String strategy2Name) {}

  /**
   * Numeric inputs after evaluation, shared by every variable set. Low and high bound the root
   * search and start seeds it. Being a record holding an array, equals compares wtpList by
   * reference, not by content.
   */
  public record PriceThresholdAnalysisValues(
      double startValue,
      double lowValue,
      double highValue,
      double[] wtpList,
      ImmutableMap<String, VariableSetUtil.VariableSetValues> varSetNameToVarSetValuesMap) {}

  /** Runs a price threshold analysis given the analysis, inputs, and an ICER calculation function */
  public static PriceThresholdAnalysisResults run(
      DecisionAnalysisNode node,
      PriceThresholdPreferences inputs,
      PriceThresholdICERFunction icerFunction,
      IProgressMonitor monitor) {
    // Records that this analysis was used before any input is resolved.
    UsageHelper.setUsed(12);

    TreeDocument tree = node.getTreeNodeMaster().getDocument();
    NumericFormatting formatting = node.getTreeDocumentProxy().getNumericFormatting();

    String strategy1 = inputs.getStrategy1();
    String strategy2 = inputs.getStrategy2();
    String activeVariableName = inputs.getActiveVariable();
    // Keys are lowercased names. Collectors.toMap throws IllegalStateException if two variables
    // differ only in case.
    final Map<String, Variable> varNameToVarMap =
        tree.getVariables().stream()
            .collect(Collectors.toMap(v -> v.getNameID().toLowerCase(), Function.identity()));
    final Variable activeVariable = VariableSetUtil.findVariableByName(varNameToVarMap, activeVariableName);
    // Matched ignoring case. The analysis fails at once if the preferences hold no entry for the
    // active variable.
    final PriceThresholdVariable varatrk =
        inputs.getVariables().stream()
            .filter(v -> v.getName().equalsIgnoreCase(activeVariableName))
            .findFirst()
            .orElseThrow(
                () -> new RuntimeException("Couldn't find variable ".concat(activeVariableName)));

    List<TreeNode> strategies = IterableUtil.mapList(node.getKids(), n -> n.getTreeNodeMaster());
    String strategy1Name = findStrategyNameByNodeID(strategies, strategy1);
    String strategy2Name = findStrategyNameByNodeID(strategies, strategy2);

    // These calc requirements serve only to evaluate the inputs. They are released in the finally
    // block even if an expression fails.
    AnalysisBase.CalcRequirements calcReq = node.setCalcReq(null);
    PriceThresholdAnalysisValues pheval;
    try {
      pheval = prepareValues(tree, node, inputs, activeVariableName, varatrk, calcReq, formatting, varNameToVarMap);
    } finally {
      calcReq.prepareGC();
    }

    // Cancellation returns null rather than partial results.
    if (monitor.isCanceled()) {
      return null;
    }
    // One unit per willingness-to-pay value per variable set. For example, 4 values over 3 sets
    // gives 12 units, matching the worked(1) calls below.
    monitor.beginTask(
        "Finding thresholds...",
        pheval.wtpList().length * pheval.varSetNameToVarSetValuesMap().size());

    Stream.Builder<PriceThresholdAnalysisVariableSet> varSets = Stream.builder();

    for (var varSetEntry : pheval.varSetNameToVarSetValuesMap().entrySet()) {
      String varSetName = varSetEntry.getKey();
      VariableSetUtil.VariableSetValues varSetValues = varSetEntry.getValue();

      // The lambda cannot assign a local, so the base price evaluated under this set's definitions
      // is carried out through an AtomicDouble.
      final var atomicBasePrice = new AtomicDouble();
      final var basePriceICER =
          icerFunction.calculate(
              (calcReq1, analysisNode) -> {
                VariableSetUtil.updateVariableDefinitions(
                    analysisNode, varSetValues.varToDefMap(), calcReq1, formatting);
                atomicBasePrice.set(evaluate(analysisNode, calcReq1, activeVariable.getNameID()));
                calcReq1.getTreeGlobalsCache().getIdentifierTables().initDistributions();
              });

      Stream.Builder<PriceThresholdAnalysisRow> rows = Stream.builder();
      for (var wtp : pheval.wtpList()) {
        // Counts model evaluations made by the solver for this one willingness-to-pay value.
        AtomicInteger totalNumIterations = new AtomicInteger();
        Double totalPrice =
            findThresholdPrice(
                price -> {
                  final var icer =
                      calculateICER(
                          activeVariable,
                          varSetValues.varToDefMap(),
                          price,
                          formatting,
                          icerFunction);
                  totalNumIterations.incrementAndGet();
                  // The root of ICER minus WTP is the price at which the ICER equals the
                  // willingness to pay.
                  return icer - wtp;
                },
                pheval.lowValue(),
                pheval.highValue(),
                pheval.startValue());
        // A null threshold means the solver found no sign change between the bounds.
        rows.add(new PriceThresholdAnalysisRow(wtp, totalPrice, totalNumIterations.get()));
        if (monitor.isCanceled()) {
          return null;
        }
        monitor.worked(1);
      }

      varSets.add(
          new PriceThresholdAnalysisVariableSet(
              varSetName, varSetValues.variables(), rows.build().toList(), atomicBasePrice.get(), basePriceICER));
    }

    return new PriceThresholdAnalysisResults(
        varSets.build().toList(),
        activeVariable.getNameID(),
        activeVariable.getLabelTrimmed(),
        strategy1Name,
        strategy2Name);
  }

  /**
   * Node IDs are matched exactly, with case. An unlabeled strategy is named by its 1-based
   * position among the decision node's children, e.g. the third child becomes "Strategy 3".
   */
  private static String findStrategyNameByNodeID(List<TreeNode> strategies, String strategy) {
    final TreeNode strategyNode =
        strategies.stream()
            .filter(sne -> sne.getNameID().equals(strategy))
            .findFirst()
            .orElseThrow(() -> new RuntimeException("Couldn't find strategy ".concat(strategy)));
    return strategyNode.getLabelTrimmed().isEmpty()
        ? "Strategy " + (strategies.indexOf(strategyNode) + 1)
        : strategyNode.getLabelTrimmed();
  }

  private static PriceThresholdAnalysisValues prepareValues(
      TreeDocument tree,
      DecisionAnalysisNode analysisNode,
      PriceThresholdPreferences inputs,
      String activeVariable,
      PriceThresholdVariable varatrk,
      AnalysisBase.CalcRequirements calcReq,
      NumericFormatting formatting,
      Map<String, Variable> varNameToVarMap) {
    // Each willingness-to-pay entry and each bound is an expression. They are evaluated once,
    // before any variable set is applied.
    final double[] wtpListAsDoubles = new double[inputs.getWTPList().size()];
    for (int i = 0, len = wtpListAsDoubles.length; i < len; ++i) {
      wtpListAsDoubles[i] = evaluate(analysisNode, calcReq, inputs.getWTPList().get(i));
    }
    final double startValueAsDouble = evaluate(analysisNode, calcReq, varatrk.getStartValue());
    final double lowerBoundAsDouble = evaluate(analysisNode, calcReq, varatrk.getLowValue());
    final double upperBoundAsDouble = evaluate(analysisNode, calcReq, varatrk.getHighValue());

    ImmutableMap<String, VariableSetUtil.VariableSetValues> variableSetNameToValuesMap;
    // With no variable sets, one "Default" set with no overrides is used, so the loop in run still
    // executes once.
    if (inputs.getVariableSets().isEmpty()) {
      variableSetNameToValuesMap =
          ImmutableMap.of(
              "Default", new VariableSetUtil.VariableSetValues(ImmutableMap.of(), List.of()));
    } else {
      variableSetNameToValuesMap =
          VariableSetUtil.getVariableSetNameToValuesMap(
              tree,
              inputs.getVariableSets(),
              analysisNode,
              Set.of(activeVariable.toLowerCase()),
              calcReq,
              formatting,
              varNameToVarMap);
    }
    return new PriceThresholdAnalysisValues(
        startValueAsDouble,
        lowerBoundAsDouble,
        upperBoundAsDouble,
        wtpListAsDoubles,
        variableSetNameToValuesMap);
  }

  private static double evaluate(
      IAnalysisNodeProxy analysisNode, AnalysisBase.CalcRequirements calcReq, String value) {
    ParserBag parserBag = ParserBagFactory.getParserBag(analysisNode, calcReq, value);
    return parserBag.parseDouble(value);
  }

  private static double calculateICER(
      Variable trkVar,
      ImmutableMap<Variable, VariableDefinition> varToDefMap,
      double price,
      NumericFormatting formatting,
      PriceThresholdICERFunction calcFun) {

    // Set definitions are applied first so that the trial price is the last definition written
    // before distributions are rebuilt.
    return calcFun.calculate(
        (calcReq, analysisNode) -> {
          VariableSetUtil.updateVariableDefinitions(analysisNode, varToDefMap, calcReq, formatting);

          // Update the price variable with the given price
          ParserBag.updateParserNodeDefinitions(analysisNode, calcReq, trkVar, price);

          // Redo distributions to catch deltas
          calcReq.getTreeGlobalsCache().getIdentifierTables().initDistributions();
        });
  }

  private static Double findThresholdPrice(
      DoubleUnaryOperator solverFunction, double lowerBounds, double upperBounds, double startValue) {
    // Calculate the threshold price that will achieve the given willingness to pay
    final var solver = new BracketingNthOrderBrentSolver(1.0e-8, 5);
    // The solver's start-value overload requires low < start < high strictly. A start equal to
    // either bound would throw, so the search falls back to the bracket alone.
    final var isGuessingPoint = startValue == lowerBounds || startValue == upperBounds;
    final var maxIterationCount = 100;
    try {
      return isGuessingPoint ? solver.solve(maxIterationCount, solverFunction::applyAsDouble, lowerBounds, upperBounds) : solver.solve(maxIterationCount, solverFunction::applyAsDouble, lowerBounds, upperBounds, startValue);
    } catch (final NoBracketingException e) {
      return null;
    }
  }

  /**
   * Functional interface used for running analyses where the function takes in a calc requirements and a node.
   *
   * This delegate function should update costs and evaluate expressions with the given tree and evaluate
   * the tree using the given calc requirements. After the delegate function has been run, the class will
   * run all necessary post processing methods for the tree.
   */
  public interface PriceThresholdICERFunction {
    /**
     * Runs an analysis given the function to run the analysis with the given calc requirements and tree.
     */
    public double calculate(BiConsumer<AnalysisBase.CalcRequirements, AnalysisNode> calcRequest);
  }

  /**
   * Calculates an ICER function by finding the marginal value between the two given strategies
   */
  public static final class PriceThresholdEVICERFunction
      implements PriceThresholdICERFunction {
    private final DecisionAnalysisNode analysisNode;
    private final PriceThresholdPreferences pricePrefs;

    public PriceThresholdEVICERFunction(
        DecisionAnalysisNode analysisNode,
        PriceThresholdPreferences pricePrefs) {
      this.analysisNode = analysisNode;
      this.pricePrefs = pricePrefs;
    }

    @Override
    public double calculate(BiConsumer<AnalysisBase.CalcRequirements, AnalysisNode> calcRequest) {
      // Each call gets fresh calc requirements, which are released in the finally block whether
      // the calculation returns or throws.
      final var calcReq = this.analysisNode.setCalcReq(null);
      try {
        calcRequest.accept(calcReq, this.analysisNode);

        var evStore = this.analysisNode.calculateParentsStore(calcReq, true);

        // Only the two chosen strategies are considered for the cost-effectiveness comparison.
        var ceInfo =
            new CEDecisionInfoImpl(
                this.analysisNode,
                evStore,
                calcReq,
                n ->
                    n.getNameID().equals(this.pricePrefs.getStrategy1())
                        || n.getNameID().equals(this.pricePrefs.getStrategy2()));

        // Errors raised while evaluating the tree surface here as an exception instead of yielding
        // an ICER.
        if (calcReq.isError()) {
          throw new WrappedException.WrappedNodeException(null, calcReq.getErrorData());
        }

        // Index 1 is the second of the two filtered strategies in sorted order. Its marginal value
        // is returned as the ICER.
        Strategy strat1 = ceInfo.getStrategiesSorted().get(1);
        return strat1.getMarginalValue();

      } finally {
        calcReq.prepareGC();
      }
    }
  }
}
