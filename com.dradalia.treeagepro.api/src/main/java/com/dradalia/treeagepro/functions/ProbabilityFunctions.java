/*
 * Registers fourteen probability-conversion operations into a persistent function map keyed by
 * lower-cased name. Ten are closed-form conversions over plain doubles (rate, odds, logit, Deale,
 * hazard ratio). Four are custom operations that read a hazard or survival value from a named
 * table or a compound curve and turn it into a per-cycle event probability. The two table
 * operations share one argument checker and the two curve operations share another. Hazard
 * variants sample once at the cycle midpoint, and survival variants compare the start and end of
 * the cycle.
 */
package com.dradalia.treeagepro.functions;

import com.dradalia.model.tree.Blending;
import com.dradalia.treeagepro.collections.immutable.PMap;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.evaluation.ArgumentsUtil;
import com.dradalia.treeagepro.evaluation.CustomOperation;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.EvaluationHelper;
import com.dradalia.treeagepro.evaluation.NumericBinaryFunction;
import com.dradalia.treeagepro.evaluation.NumericFunction;
import com.dradalia.treeagepro.evaluation.Operation;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;
import java.util.Optional;

/**
 * Probability conversion functions.
 */
public final class ProbabilityFunctions {
  private ProbabilityFunctions() {}

  /**
   * Add functions to the function map.
   * @param functionMap operation name to operation, persistent map to add functions to
   * @return new map with functions added
   */
  public static PMap<String, Operation> addFunctions(PMap<String, Operation> functionMap) {
    // Each nested call returns a new map, so RateToProb is put first and ProbSurvCompCurve last; a
    // later operation whose lower-cased name matched an earlier key would replace it.
    return addFunction(addFunction(addFunction(addFunction(
             addFunction(addFunction(addFunction(addFunction(
             addFunction(addFunction(addFunction(addFunction(
             addFunction(addFunction(functionMap,
      new RateToProb()), new ProbToRate()), new ProbToProb()), new ProbFactor()), new Deale()),
      new ProbToOdds()), new OddsToProb()), new Logit())  , new InvLogit()), new HazardByRate()),
      new ProbHazardTable()), new ProbSurvTable()), new ProbHazCompCurve()), new ProbSurvCompCurve());
  }

  private static PMap<String, Operation> addFunction(PMap<String, Operation> functionMap,
                                                     Operation function) {
    // The key is lower-cased while the operation keeps its mixed-case name, so lookups must
    // lower-case the name to find it.
    String key = function.getName().toLowerCase();
    return functionMap.put(key, function);
  }

  /**
   * Converts a constant rate over a period into an event probability.
   */
  private static final class RateToProb extends NumericBinaryFunction {
    private RateToProb() {super("RateToProb", "rate", "period"); }

    @Override
    public double evaluate(double v1, double v2) {
      MathUtils.checkNonNegative(v1);
      MathUtils.checkNonNegative(v2);
      // For rate 0.1 and period 2 the result is 1 - e^-0.2, about 0.181.
      return 1 - Math.exp(-v1 * v2);
    }
  }

  /**
   * Inverse of RateToProb: it recovers the constant rate that yields the given probability over
   * the period.
   */
  private static final class ProbToRate extends NumericBinaryFunction {
    private ProbToRate() {super("ProbToRate", "prob", "period"); }

    @Override
    public double evaluate(double v1, double v2) {
      MathUtils.checkInRange(v1, 0, 1);
      MathUtils.checkPositive(v2);
      // For prob 0.181 and period 2 the result is -ln(0.819) / 2, about 0.1; a positive period is
      // required because it is the divisor.
      return -Math.log(1 - v1) / v2;
    }
  }

  /**
   * Rescales a probability to a period multiplier times as long, assuming a constant underlying
   * rate.
   */
  private static final class ProbToProb extends NumericBinaryFunction {
    private ProbToProb() {super("ProbToProb", "prob", "multiplier"); }

    @Override
    public double evaluate(double v1, double v2) {
      MathUtils.checkInRange(v1, 0, 1);
      MathUtils.checkNonNegative(v2);
      // This equals 1 - (1 - p)^m, so p 0.19 with multiplier 0.5 gives 1 - 0.9 = 0.1.
      return 1 - Math.exp(Math.log(1 - v1) * v2);
    }
  }

  private static final class ProbFactor extends NumericBinaryFunction {
    private ProbFactor() {super("ProbFactor", "prob", "period"); }

    @Override public double evaluate(double v1, double v2) {
      // Multiplies the odds of v1 by v2 and converts back to a probability, with no range checks
      // on either input; p 0.5 with factor 2 gives 1 / 1.5, about 0.667.
      double prod = v1 * v2;
      return prod / (1 - v1 + prod);
    }
  }

  /**
   * Returns the expected time spent event-free within the given time under a constant rate.
   */
  private static final class Deale extends NumericBinaryFunction {
    private Deale() {super("Deale", "rate", "time"); }

    @Override public double evaluate(double v1, double v2) {
      MathUtils.checkNonNegative(v1);
      // As the rate approaches zero, (1 - e^-rt) / r tends to t, so t is returned directly instead
      // of dividing 0 by 0.
      if (v1 == 0) { return v2; }
      // For rate 0.5 and time 2 the result is (1 - e^-1) / 0.5, about 1.264.
      return (1 - Math.exp(-v1 * v2)) / v1;
    }
  }

  private static final class ProbToOdds extends NumericFunction {
    private ProbToOdds() {super("ProbToOdds", "prob"); }

    @Override public double evaluate(double v1) {
      MathUtils.checkInRange(v1, 0, 1);
      // For prob 0.2 the odds are 0.2 / 0.8 = 0.25.
      return v1 / (1 - v1);
    }
  }

  private static final class OddsToProb extends NumericFunction {
    private OddsToProb() {super("OddsToProb", "odds"); }

    @Override public double evaluate(double v1) {
      MathUtils.checkNonNegative(v1);
      // Inverse of ProbToOdds: odds 0.25 give 0.25 / 1.25 = 0.2.
      return v1 / (1 + v1);
    }
  }

  private static final class Logit extends NumericFunction {
    private Logit() {super("Logit", "prob"); }

    @Override public double evaluate(double v1) {
      MathUtils.checkInRange(v1, 0, 1);
      // Log-odds of the probability, so prob 0.5 gives 0 and values above 0.5 are positive.
      return Math.log(v1 / (1 - v1));
    }
  }

  private static final class InvLogit extends NumericFunction {
    /**
     * Unlike the other operations, it registers no parameter name.
     */
    private InvLogit() {super("InvLogit"); }

    @Override public double evaluate(double v) {
      // Inverse of Logit and defined for any real input: 0 gives 0.5, and a very negative input
      // makes exp overflow to infinity, so the result becomes 0.
      return 1 / (1 + Math.exp(-v));
    }
  }

  private static final class HazardByRate extends NumericBinaryFunction {
    private HazardByRate() {super("HazardByRate", "value", "hazardRatio"); }

    @Override public double evaluate(double v1, double v2) {
      // Applies a hazard ratio to a probability as 1 - (1 - p)^hr, with no input checks; p 0.2
      // with ratio 2 gives 1 - 0.64 = 0.36.
      return 1 - Math.pow(1 - v1, v2);
    }
  }


  /**
   * The lookup time start time and cycle length are used to calculate the hazard rate. The hazard rate
   * is converted to an event probability by the formula prob = 1- exp(-hazardRate*cycleLength)
   */
  private static final class ProbHazardTable extends CustomOperation {
    private ProbHazardTable() {super("ProbHazardTable", List.of("tableName", "startCycleTime", "cycleLength")); }

    @Override
    public Object evaluate(Object[] args, VariableTable vt, OperationTable ft,
                           ITreeNodeProxy proxy, ParserIdentifierTables pit,
                           ITreeGlobalsCache cache, IParsingConsoleInfo ci, int depth) {

      Pair<TreeTableDefinition, DoublePoint> pair = verifyArgs(args, pit, "ProbHazardTable");
      TreeTableDefinition table = pair.left();
      double t = pair.right().x();
      double length = pair.right().y();

      // The hazard is read at the cycle midpoint; start 3 with length 1 looks up 3.5.
      double hazardRate = table.lookup(t + length * .5);

      // Treats the looked-up hazard as constant over the whole cycle, the same conversion as
      // RateToProb.
      return 1.0 - Math.exp(-hazardRate * length);
    }

    /**
     * Requires exactly three arguments: a table name, a non-negative start time and a positive
     * cycle length. It throws EvaluationException if the table is not found and packs start and
     * length into the point's x and y. ProbSurvTable reuses it under its own name so errors report
     * the right function.
     */
    private static Pair<TreeTableDefinition, DoublePoint> verifyArgs(Object[] args, ParserIdentifierTables pit,
                                                                     String funcName) {
      if (args.length != 3) {
        throw EvaluationHelper.newWrongNumberOfArgumentsException(funcName, args.length, 3);
      }
      String tableName = ArgumentsUtil.verifyArgString(funcName, args[0], 0, "a table name");
      double t = ArgumentsUtil.verifyArgIsNumber(funcName, args[1], 1, ArgumentsUtil.NumberType.NONNEGATIVE);
      double length = ArgumentsUtil.verifyArgIsNumber(funcName, args[2], 2, ArgumentsUtil.NumberType.POSITIVE);

      TreeTableDefinition table = pit.getTable(tableName);
      if (table == null) {
        throw new EvaluationException("The table '%s' does not exist".formatted(tableName));
      }
      return new Pair<>(table, new DoublePoint(t, length));
    }

  }

  private static final class ProbSurvTable extends CustomOperation {
    private ProbSurvTable() {super("ProbSurvTable", List.of("tableName", "startCycleTime", "cycleLength")); }

    @Override
    public Object evaluate(Object[] args, VariableTable vt, OperationTable ft,
                           ITreeNodeProxy proxy, ParserIdentifierTables pit,
                           ITreeGlobalsCache cache, IParsingConsoleInfo ci, int depth) {

      Pair<TreeTableDefinition, DoublePoint> pair = ProbHazardTable.verifyArgs(args, pit, "ProbSurvTable");
      TreeTableDefinition table = pair.left();
      double t = pair.right().x();
      double length = pair.right().y();

      // Survival is read at both ends of the cycle; start 3 with length 1 reads 3 and 4, and
      // values 0.8 and 0.6 give 1 - 0.75 = 0.25.
      double startSurvRate = table.lookup(t);
      double endSurvRate = table.lookup(t + length);

      // event probability over the cycle from the relative drop in survival
      return 1 - endSurvRate / startSurvRate;
    }
  }

  private static final class ProbHazCompCurve extends CustomOperation {
    /**
     * Accepts either three arguments, taking time from the current stage with a cycle length of 1,
     * or five with explicit time and cycle length; no fixed count is registered.
     */
    public ProbHazCompCurve() {
      super("ProbHazCompCurve",
            List.of(
                    List.of("CompoundCurve", "TranisitonStart", "TranisitonLength"),
                    List.of("CompoundCurve", "TranisitonStart", "TranisitonLength", "InputTime",
                            "CycleLength")),
            Optional.empty());
    }

    /**
     * Shared by both compound-curve operations, it validates arguments and resolves the curve. It
     * returns the curve with a four-element array ordered start, length, input time and cycle
     * length, and callers read it by index 0 to 3.
     */
    public static Pair<CustomOperation, double[]> verifyArgs(String uname, Object[] args, OperationTable ft,
                                              ParserIdentifierTables pit, ITreeNodeProxy proxy) {
      ArgumentsUtil.verifyNumberOfArgs(uname, args, 3, 5);
      String blendingName = ArgumentsUtil.verifyArgString(uname, args[0], 0, "a compound curve name");
      double transitionStart = ArgumentsUtil.verifyArgIsNumber(uname, args[1], 1, ArgumentsUtil.NumberType.NONNEGATIVE);
      double transitionLength = ArgumentsUtil.verifyArgIsNumber(uname, args[2], 2, ArgumentsUtil.NumberType.NONNEGATIVE);
      // The cycle length stays 1 unless five arguments are given.
      double inputTime, cycleLength = 1;

      if (args.length == 5) {
        inputTime = ArgumentsUtil.verifyArgIsNumber(uname, args[3], 3, ArgumentsUtil.NumberType.NONNEGATIVE);
        cycleLength = ArgumentsUtil.verifyArgIsNumber(uname, args[4], 4, ArgumentsUtil.NumberType.POSITIVE);
      } else {
        // With three arguments the input time comes from the value of the _stage keyword.
        inputTime = ((Number) pit.getKeyword("_stage").getValue()).doubleValue();
      }

      // The name must resolve to a registered operation before it is checked against the
      // document's compound curves.
      Optional<?> maybeCurve = ft.getFunction(blendingName);
      if (maybeCurve.isEmpty()) {
        throw new EvaluationException("The compound curve '%s' does not exist".formatted(blendingName));
      }
      // Any document blending whose name matches case-insensitively must have type 1; a name
      // matching no blending passes this loop unchecked.
      for (Blending blending : proxy.getDocument().getBlendings()) {
        if (blending.getName().equalsIgnoreCase(blendingName) &&
            blending.getType() != 1) {
          throw new EvaluationException("The compound curve '%s' must be a transition".formatted(blendingName));
        }
      }
      return new Pair<>((CustomOperation) maybeCurve.get(),
                        new double[]{transitionStart, transitionLength, inputTime, cycleLength});
    }

    @Override
    public Object evaluate(Object[] args, VariableTable vt, OperationTable ft,
                           ITreeNodeProxy proxy, ParserIdentifierTables pit,
                           ITreeGlobalsCache cache, IParsingConsoleInfo ci, int depth) {

      Pair<CustomOperation, double[]> pair = verifyArgs("ProbHazCompCurve", args, ft, pit, proxy);
      CustomOperation curve = pair.left();
      double transitionStart = pair.right()[0];
      double transitionLength = pair.right()[1];
      double inputTime = pair.right()[2];
      double cycleLength = pair.right()[3];

      // The curve is called with the midpoint time; a three-argument call at stage 4 passes 4 +
      // 0.5 * 1 = 4.5.
      double hazardRate = EvaluationHelper.toDouble(curve.evaluate(
              new Object[]{transitionStart, transitionLength, inputTime + 0.5 * cycleLength},
              vt, ft, proxy, pit, cache, ci, depth));

      // Converts the midpoint hazard to a per-cycle probability under a constant hazard, as the
      // table variant does.
      return 1 - Math.exp(-hazardRate * cycleLength);
    }
  }

  /**
   * Uses the same arguments and checks as ProbHazCompCurve but treats the curve's output as
   * survival rather than hazard.
   */
  private static final class ProbSurvCompCurve extends CustomOperation {
    public ProbSurvCompCurve() {
      super("ProbSurvCompCurve",
            List.of(
                    List.of("CompoundCurve", "TranisitonStart", "TranisitonLength"),
                    List.of("CompoundCurve", "TranisitonStart", "TranisitonLength", "InputTime",
                            "CycleLength")),
            Optional.empty());
    }

    @Override
    public Object evaluate(Object[] args, VariableTable vt, OperationTable ft,
                           ITreeNodeProxy proxy, ParserIdentifierTables pit,
                           ITreeGlobalsCache cache, IParsingConsoleInfo ci, int depth) {

      Pair<CustomOperation, double[]> pair = ProbHazCompCurve.verifyArgs("ProbSurvCompCurve",
                                                                         args, ft, pit, proxy);
      CustomOperation curve = pair.left();
      double transitionStart = pair.right()[0];
      double transitionLength = pair.right()[1];
      double inputTime = pair.right()[2];
      double cycleLength = pair.right()[3];

      // Survival is read at both ends of the cycle. For example, input time 2 with cycle
      // length 0.5 gives survival at 2 and 2.5.
      double startSurvRate = EvaluationHelper.toDouble(curve.evaluate(
              new Object[]{transitionStart, transitionLength, inputTime},
              vt, ft, proxy, pit, cache, ci, depth));

      double endSurvRate = EvaluationHelper.toDouble(curve.evaluate(
              new Object[]{transitionStart, transitionLength, inputTime + cycleLength},
              vt, ft, proxy, pit, cache, ci, depth));

      // For example, survival 0.9 at the start and 0.72 at the end give 1 - 0.8 = 0.2.
      return 1 - endSurvRate / startSurvRate;
    }
  }
}
