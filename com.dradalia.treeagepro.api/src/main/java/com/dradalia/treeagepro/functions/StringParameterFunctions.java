package com.dradalia.treeagepro.functions;

import com.dradalia.treeagepro.collections.immutable.PMap;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.evaluation.CustomOperation;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.Operation;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.identifiers.TreeTracker;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;
import java.util.Optional;

/**
 * Functions that take string arguments, static lists, and things
 * associated with the calling tree.
 */
public final class StringParameterFunctions extends CustomOperation {
  /**
   * The internal ID of the function.
   */
  public enum TreeFuncIDs {
    /** Reverse lookup of a value in a table. */
    FN_TABLE_REVERSE("TableReverse", "tableName", "value", "column"),

    /** Evaluate a calculation in a nested tree. */
    FN_TREE("Tree", List.of("calculation"), List.of("tree", "calculation"),
            List.of("tree", "calculation", "mode")),

    /** Increment a tracker. */
    FN_TRACKERINCR("TrackerIncr", "tracker", "value"),

    /**
     * Takes any number of arguments. checkNumberOfArguments requires at least two.
     */
    FN_COMMAND("Command", true, "command", "arg1", "arg2", "..."),

    /**
     * Has no case of its own in evaluate and is handled by the proxy.
     */
    FN_STATEINDEX("StateIndex", "nodeLabel");

    /** The name of this function. */
    public final String funcName;
    private final List<List<String>> args;
    private final boolean vararg;

    /**
     * A single signature that is not variadic, so its argument count is fixed.
     */
    TreeFuncIDs(String funcName, String... args) {
      this(funcName, false, args);
    }

    TreeFuncIDs(String funcName, boolean vararg, String... args) {
      this.funcName = funcName;
      this.args = List.of(List.of(args));
      this.vararg = vararg;
    }

    /**
     * Three alternative signatures. This is marked vararg so that no fixed count is registered.
     */
    TreeFuncIDs(String funcName, List<String> tree1, List<String> tree2,
                List<String> tree3) {
      this.funcName = funcName;
      this.args = List.of(tree1, tree2, tree3);
      this.vararg = true;
    }
  }

  /**
   * Add functions to the function map.
   * @param functionMap operation name to operation, persistent map to add functions to
   * @return new map with functions added
   */
  public static PMap<String, Operation> addFunctions(PMap<String, Operation> functionMap) {
    // One instance is made per enum constant, keyed by its lower-case name.
    for (var fi : TreeFuncIDs.values()) {
      String key = fi.funcName.toLowerCase();
      functionMap = functionMap.put(key, new StringParameterFunctions(fi));
    }
    return functionMap;
  }

  private final TreeFuncIDs fi;

  /**
   * A fixed count is passed only for a single non-vararg signature. For example, TrackerIncr
   * registers 2, while Tree and Command register none.
   */
  private StringParameterFunctions(TreeFuncIDs fi) {
    super(fi.funcName,
          fi.args,
          (fi.vararg || fi.args.size() > 1) ?
                  Optional.empty() :
                  Optional.of(fi.args.get(0).size())
    );
    this.fi = fi;
  }

  /**
   * Only Tree and Command are checked here because no fixed count is registered for them. Tree
   * passes with 1 to 3 arguments and Command needs at least 2.
   */
  private void checkNumberOfArguments(Object[] args) {
    if ((fi == TreeFuncIDs.FN_TREE && (args.length == 0 || args.length >= 4)) ||
        (fi == TreeFuncIDs.FN_COMMAND && args.length <= 1)) {
      throw new EvaluationException(
              "Wrong number of arguments for function " + fi.funcName);
    }
  }

  @Override
  public Object evaluate(Object[] args, VariableTable vt,
                         OperationTable ft,
                         ITreeNodeProxy proxy,
                         ParserIdentifierTables pit,
                         ITreeGlobalsCache cache,
                         IParsingConsoleInfo ci, int depth) {
    checkNumberOfArguments(args);
    Object ret;

    switch (fi) {
      case FN_TABLE_REVERSE: {
        final String tableName = (String) args[0];
        final double tableValue = ((Number) args[1]).doubleValue(); // FIXME what to do with non-number
        final int column = MathUtils.checkedCast(((Number) args[2]));
        TreeTableDefinition tdef = pit.getTables().getVariable(tableName);
        if (tdef == null) {
          throw new EvaluationException("The table \"" + tableName + "\" does not exist");
        }
        ret = tdef.reverseLookup(tableValue, column);
        break;
      }
      case FN_TREE:
        // The whole argument array is forwarded, and its count has already been checked.
        ret = proxy.getNestedTreeCalculation(args);
        break;
      case FN_TRACKERINCR: {
        // A non-string first argument gets an error with a quoting hint instead of a cast failure.
        if (args[0] instanceof String trackerName) {
          TreeTracker tracker = pit.getTracker(
                  trackerName.toLowerCase());

          if (tracker == null) {
            throw new EvaluationException("The tracker \"" + trackerName + "\" doesn't exist");
          }
          // The returned result is the tracker value after the increment.
          tracker.incrValueRawD(((Number) args[1]).doubleValue());
          ret = tracker.getValueRawD();
        } else {
          throw new EvaluationException("The first argument is not a tracker " +
                  "name. Did you forget to put the tracker name in quotes?");
        }
        break;
      }
      default:
        // Command and StateIndex reach this branch.
        ret = proxy.getStringFunctionResult(fi, args, pit);
        break;
    }
    return ret;
  }
}
