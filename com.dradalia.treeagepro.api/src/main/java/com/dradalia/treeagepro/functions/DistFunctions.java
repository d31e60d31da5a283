/*
 * Implements the distribution functions of the expression language: sampling a value, cumulative
 * probability and inverse lookup, trimmed and conditional sampling, exporting samples to a file,
 * transition probability, survival and hazard. addFunctions registers one DistFunctions instance
 * per enum constant under its lowercased name. evaluate unpacks up to four arguments into doubles
 * and resolves the distribution from an index or name through getDist. It answers DistSurv and
 * DistHazard itself and sends the other functions through lookupDist to a per-function helper,
 * while List just returns its first argument. Every helper works on the shared
 * TreeDistributionSampler, resampling it and reading its current sample.
 */
package com.dradalia.treeagepro.functions;

import com.dradalia.treeagepro.collections.immutable.PMap;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.evaluation.CustomOperation;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.EvaluationHelper;
import com.dradalia.treeagepro.evaluation.Operation;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeDistributionSampler;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;

public final class DistFunctions extends CustomOperation {

  public enum DistFunctionID {
    FN_DIST("Dist", List.of("indexOrName"), List.of("indexOrName", "columnOrColumnName")),
    FN_DISTSAMP("DistSamp", true),
    FN_DISTFORCE("DistForce", List.of("indexOrName"), List.of("indexOrName", "column")),
    FN_DISTPROB("DistProb", List.of("indexOrName", "value"), List.of("indexOrName", "value", "column")),
    FN_DISTVALUE("DistValue", List.of("indexOrName", "prob"), List.of("indexOrName", "prob", "column")),
    FN_DISTTRIM("DistTrim", true, "indexOrName", "lowValue", "highValue"),
    FN_DISTSAMPLES("DistSamples", "indexOrName", "file", "samples"),
    FN_DISTSAMPLECOND("DistSampleCond", List.of("indexOrName", "lowerBoundCondition"),
        List.of("indexOrName", "lowerBoundCondition", "upperBoundCondition")),
    FN_DISTTRANSPROB("DistTransProb", List.of("indexOrName", "time_cycle_start", "time_cycle_length"),
        List.of("indexOrName", "variate", "time_cycle_start", "time_cycle_length")),
    FN_DISTSURV("DistSurv", List.of("indexOrName"), List.of("indexOrName", "Time")),
    FN_DISTHAZARD("DistHazard", List.of("indexOrName"), List.of("indexOrName", "Time")),
    FN_ARGLIST("List", true);

    public final String funcName;
    private final List<List<String>> args;
    private final boolean vararg;

    private DistFunctionID(String funcName, String... args) {
      this(funcName, false, args);
    }

    private DistFunctionID(String funcName, boolean vararg, String... args) {
      this.funcName = funcName;
      this.args = List.of(List.of(args));
      this.vararg = vararg;
    }

    /**
     * Constants with two signatures are always marked vararg, so the super constructor never fixes
     * their arity.
     */
    private DistFunctionID(String funcName, List<String> args1, List<String> args2) {
      this.funcName = funcName;
      this.args = List.of(args1, args2);
      this.vararg = true;
    }
  }

  public static PMap<String, Operation> addFunctions(PMap<String, Operation> functions) {
    for (DistFunctionID fi : DistFunctionID.values()) {
      functions = functions.put(fi.funcName.toLowerCase(), new DistFunctions(fi));
    }
    return functions;
  }

  private final DistFunctionID fi;

  private DistFunctions(DistFunctionID fi) {
    // Arity is fixed only for single-signature, non-vararg functions, e.g. DistSamples gets
    // exactly 3. Dist, DistSamp, DistTrim and List get none and check their argument counts
    // themselves.
    super(fi.funcName, fi.args, fi.vararg || fi.args.size() > 1 ? Optional.<Integer> empty()
        : Optional.of(fi.args.get(0).size()));
    this.fi = fi;
  }

  @Override
  public Object evaluate(Object[] args, VariableTable context, OperationTable functionTable,
      ITreeNodeProxy mainProxy, ParserIdentifierTables refTables,
      ITreeGlobalsCache refGlobals, IParsingConsoleInfo console, int line) {
    // List returns its first argument unchanged, before any argument parsing or distribution
    // lookup.
    if (fi == DistFunctionID.FN_ARGLIST)
      return args[0];
    double value1 = 0.0, value2 = 0.0, value3 = 0.0;
    String filename = null;
    boolean useColumn = false;
    // Cases fall through, so four arguments fill value3, value2 and then handle args[1], while two
    // arguments only handle args[1]. args[1] becomes the file name for DistSamples, a column name
    // when it is a String, and value1 otherwise. Zero or more than four arguments throw.
    switch (args.length) {
    case 4:
      value3 = ((Number) args[3]).doubleValue();
    case 3:
      value2 = ((Number) args[2]).doubleValue();
    case 2:
      if (fi == DistFunctionID.FN_DISTSAMPLES) {
        filename = (String) args[1];
      } else if (args[1] instanceof String) {
        useColumn = true;
      } else {
        value1 = ((Number) args[1]).doubleValue();
      }
    case 1:
      break;
    default:
      throw EvaluationHelper.newWrongNumberOfArgumentsException(fi.funcName, args.length, 1, 2, 3, 4);
    }

    TreeDistributionSampler dist = getDist(args[0], refTables);

    if (fi == DistFunctionID.FN_DISTSURV || fi == DistFunctionID.FN_DISTHAZARD) {
      // Expecting either 1 or 2 arguments:
      //     DistSurv (distributionNumOrName)
      //     DistSurv (distributionNumOrName, time)
      // Same for DistHazard
      if (args.length > 2) {
        throw EvaluationHelper.newWrongNumberOfArgumentsException(fi.funcName, args.length, 1, 2);
      }
      // With one argument the time comes from the _time keyword; a supplied time is clamped at 0,
      // e.g. DistSurv(d, -3) uses time 0.
      double time = args.length == 1 ?
        ((Number)refTables.getKeyword("_time").getValue()).doubleValue()
        : Math.max(0.0, ((Number)args[1]).doubleValue());
      // Survival is 1 minus the cumulative probability at time, obtained by calling distProb as if
      // with two arguments, which uses column 0.
      return fi == DistFunctionID.FN_DISTSURV ? 1.0 - distProb(2, time, 0d, dist) : dist.hazard(time);
    } else {
      if (useColumn)
        value1 = dist.getIndexForName((String) args[1]);
      return lookupDist(dist, args.length, value1, value2, value3, filename);
    }
  }

  /**
   * A Number is narrowed by checkedCast and looked up by index, and a String by name in the
   * distribution table. An unknown index or name raises EvaluationException, and any other type
   * raises RuntimeException.
   */
  private TreeDistributionSampler getDist(Object functionState,
      ParserIdentifierTables refTables) {
    if (functionState instanceof Number) {
      int distNum = MathUtils.checkedCast((Number) functionState);
      TreeDistributionSampler dist = refTables.getDistributionIndexed(distNum);
      if (dist == null)
        throw new EvaluationException("Undefined distribution index: " + distNum
            + ". See the list of Distributions in the Tree Properties view.");
      return dist;
    } else if (functionState instanceof String) {
      String distName = (String) functionState;
      TreeDistributionSampler dist = refTables.getDistributions().getVariable(distName);
      if (dist == null)
        throw new EvaluationException("Distribution " + distName + " is undefined");
      return dist;
    } else {
      throw new RuntimeException(
          "The first argument of the function " + fi.funcName + " must be a distribution index or a distribution name");
    }
  }

  /**
   * Passes the raw argument count on so each helper can recheck its own arity; DistSamples
   * receives its sample count in value2 because args[1] held the file name. The functions answered
   * in evaluate leave val at 0.
   */
  private double lookupDist(TreeDistributionSampler dist, int argLength, double value1,
      double value2, double value3, String filename) {
    double val = 0;
    int sampCt = dist.getSampCt();
    switch (fi) {
    case FN_DIST:
    case FN_DISTSAMP:
    case FN_DISTFORCE:
      val = dist(argLength, value1, dist, sampCt);
      break;
    case FN_DISTPROB:
      val = distProb(argLength, value1, value2, dist);
      break;
    case FN_DISTVALUE:
      val = distValue(argLength, value1, value2, dist);
      break;
    case FN_DISTTRIM:
      val = distTrim(argLength, value1, value2, value3, dist, sampCt);
      break;
    case FN_DISTSAMPLES:
      // value2 is the number of samples
      val = distSamples(value2, filename, dist);
      break;
    case FN_DISTSAMPLECOND:
      val = distSampleCond(argLength, value1, value2, dist);
      break;
    case FN_DISTTRANSPROB:
      val = distTransProb(argLength, value1, value2, value3, dist);
      break;
    case FN_DISTSURV:
    case FN_DISTHAZARD:
    case FN_ARGLIST:
      // already handled in evaluate
    }

    return val;
  }

  /**
   * Selects a 1-based sample column and decides how to resample before reading it. For a
   * multivariate distribution the second argument picks the column: 0 means 1, a negative value
   * means its absolute value, and a column above sampCt throws, e.g. 4 on a 3-dimensional
   * distribution. A univariate distribution always reads column 1 and uses the second argument
   * only as a resampling mode.
   */
  private double dist(int argLength, double value, TreeDistributionSampler dist, int sampCt) {
    if (argLength > 2 || argLength == 0)
      throw new EvaluationException("Function " + fi.funcName + " requires 1 or 2 arguments");

    int distNum = 0;
    if (argLength == 2)
      distNum = (int) value;
    int column;
    if (sampCt > 1) {
      column = distNum;
      if (column == 0)
        column = 1;
      else if (column < 0)
        column = -column;
      else
        distNum = 0;
      if (column > sampCt) {
        throw new EvaluationException(
            "The index was " + column + ", but the distribution is " + sampCt + "-dimensional");
      }
    } else {
      column = 1;
    }
    if (column > 0) {
      if (fi == DistFunctionID.FN_DISTFORCE)
        distNum = 1;
      try {
        // Univariate cases: Dist(d) or Dist(d,-1) calls resample(false) unless isGSampleDists,
        // Dist(d,1) or any other positive mode except 2 calls resample(true), and Dist(d,2) reads
        // the current sample without resampling. Multivariate Dist and DistSamp call
        // resample(false) unless isGSampleDists. DistForce forces mode 1, so it always resamples
        // with true on a univariate distribution, and on a multivariate one only when reading
        // column 1.
        if (!(sampCt == 1 && distNum == 2)) {
          if (distNum > 0) {
            if (sampCt == 1 || column == 1)
              dist.resample(true);
          } else if (!dist.isGSampleDists())
            if (dist.getNestedSamplerLever() > 0)
              dist.resample(false);
            else
              dist.resample(false);
        }
        return dist.getSamp()[column - 1];
      } catch (Exception e) {
        LoggingUtil.getLog().error("", e);
        dist.setError(true);
      }
    }
    if (dist.isError())
      throw new EvaluationException("Error evaluating " + fi.funcName);
    else
      return 0.0;
  }

  private double distTrim(int argLength, double value1, double value2, double value3,
      TreeDistributionSampler dist, int sampCt) {
    if (argLength > 4 || argLength < 3)
      throw new EvaluationException("Function DistTrim requires 3 or 4 arguments");

    int maxResampleAttempts = 10;

    int distNum = 0;
    double min = value1;
    double max = value2;
    // With three arguments the mode is 0 and the bounds are args 2 and 3; with four, e.g.
    // DistTrim(d, 1, 0, 10), the mode is 1 and the bounds are 0 and 10.
    if (argLength == 4) {
      distNum = (int) value1;
      min = value2;
      max = value3;
    }
    MathUtils.checkGreater(max, min);

    int column = 0;

    // Only univariate distributions are accepted, so column stays 0 and each read takes the first
    // sample entry.
    if (sampCt > 1)
      throw new EvaluationException("Expected univariate distribution");

    value1 = 0.0;
    // An attempt that reaches the range test stops when the sample lies within [min, max]
    // inclusive. Otherwise it calls resample(false) and tries again, up to ten times. If no sample
    // fits, the last sample read is returned rather than an error.
    for (int i = 0; i < maxResampleAttempts; i++) {
      if (fi == DistFunctionID.FN_DISTFORCE)
        distNum = 1;
      try {
        if (distNum > 0) {
          dist.resample(true);
        } else if (!dist.isGSampleDists()) {
          if (dist.getNestedSamplerLever() > 0)
            dist.resample(false);
          else {
            dist.resample(false);
            value1 = dist.getSamp()[column];
            break;
          }
        }
        value1 = dist.getSamp()[column];
      } catch (Exception e) {
        // A sampling failure marks the distribution in error and ends the loop, and the final
        // check turns it into an EvaluationException; a failure in the rejection resample is
        // instead rethrown through ErrorHandler.wrap.
        dist.setError(true);
        break;
      }
      if (dist.isError())
        break;

      if (value1 >= min && value1 <= max) {
        break;
      } else {
        try {
          dist.resample(false);
        } catch (Exception e) {
          throw ErrorHandler.wrap(e);
        }
      }
    }

    if (dist.isError())
      throw new EvaluationException("Error evaluating DistTrim");
    else
      return value1;
  }

  /**
   * A third argument picks the column passed to cumulativeProb; otherwise column 0 is used.
   */
  private static double distProb(int argLength, double value1, double value2,
      TreeDistributionSampler dist) {
    if (argLength < 2 || argLength > 3)
      throw new EvaluationException("Function DistProb requires 2 or 3 arguments");
    int column = 0;
    if (argLength == 3)
      column = (int) value2;
    return dist.cumulativeProb(value1, column);
  }

  /**
   * Mirrors distProb, but maps a probability back to a value through valueAt.
   */
  private static double distValue(int argLength, double value1, double value2,
      TreeDistributionSampler dist) {
    if (argLength < 2 || argLength > 3)
      throw new EvaluationException("Function DistValue requires 2 or 3 arguments");
    int column = 0;
    if (argLength == 3)
      column = (int) value2;
    return dist.valueAt(value1, column);
  }

  private static double distSamples(double samples, String fileName,
      TreeDistributionSampler dist) {
    exportDistSamplesToFile(dist, fileName, samples);
    return 0d;
  }

  /**
   * Writes one line per sample, each taken after a fresh resample(true), with entries separated by
   * tabs; e.g. two draws of a 2-dimensional distribution give two lines of two values. A count of
   * 0 leaves an empty file, and Files.newBufferedWriter creates or overwrites the file. Any
   * failure while writing, including one from resampling, is logged and reported as an
   * EvaluationException naming the file.
   */
  private static void exportDistSamplesToFile(TreeDistributionSampler dist, String fileName,
      double samples) {
    long samplsCt = MathUtils.checkedCastToLong(samples);
    try (BufferedWriter buff = Files.newBufferedWriter(Paths.get(fileName));
        PrintWriter print = new PrintWriter(buff)) {
      for (long i = 0; i < samplsCt; i++) {
        dist.resample(true);
        double[] sample = dist.getSamp();
        for (int k = 0; k < sample.length; k++) {
          print.print(sample[k]);
          if (k != sample.length - 1) {
            print.print('\t');
          }
        }
        print.println();
      }
    } catch (Throwable e) {
      LoggingUtil.getLog().error("Unable to export distribution samples to file", e);
      throw new EvaluationException("Unable to export distribution samples to file " + fileName);
    }
  }

  /**
   * Samples conditioned on the bounds: both bounds are mapped to cumulative probabilities (the
   * upper defaults to 1.0), the sampler's generator draws a value between them, and valueAt maps
   * it back. E.g. bound probabilities 0.2 and 0.5 with a draw of 0.3 return the value at
   * probability 0.3.
   */
  private static double distSampleCond(int argLength, double value1, double value2,
      TreeDistributionSampler dist) {
    if (argLength < 2 || argLength > 3)
      throw new EvaluationException("Function DistSampleCond requires 2 or 3 arguments");
    if (argLength == 3 && value2 < value1)
      throw new EvaluationException(
          "upperBoundCondition (" + value2 + ") is less than lowerBoundCondition (" + value1 + ")");
    double min = dist.cumulativeProb(value1, 0);
    double max = argLength == 3 ? dist.cumulativeProb(value2, 0) : 1.0;
    return dist.valueAt(dist.getRandGen().rand(min, max), 0);
  }

  private static double distTransProb(int argLength, double value1, double value2, double value3,
      TreeDistributionSampler dist) {
    double startTime, cycleLen;
    int variatesCt = 1;
    // With three arguments the variate count defaults to 1. With four, the second argument gives
    // it (truncated to int), and the start time and cycle length move one place right; e.g.
    // DistTransProb(d, 2, 0, 1) passes start 0, length 1 and 2 variates.
    if (argLength == 3) {
      startTime = value1;
      cycleLen = value2;
    } else if (argLength == 4) {
      variatesCt = (int) value1;
      startTime = value2;
      cycleLen = value3;
    } else {
      throw new EvaluationException("Function DistTransProb requires 3 or 4 arguments");
    }
    return dist.transProb(startTime, cycleLen, variatesCt);
  }
}
