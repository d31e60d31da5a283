/*
 * Implements the Debug family of expression functions, which switch a console's parsing-debug
 * mode, write text or call displayAny with its time flag set, export the console, or clear it.
 * Each enum constant supplies a function name and its argument lists. addFunctions registers one
 * DebugFunctions instance per constant under the lowercased name, and evaluate dispatches on that
 * constant. Evaluation has no effect without a console and always yields 0.
 */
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
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;
import java.util.Optional;

public final class DebugFunctions extends CustomOperation {

  public enum DebugFunctionID {
    FN_DEBUG("Debug", "onOff"),
    FN_DEBUG_ON("DebugOn"),
    FN_DEBUG_OFF("DebugOff"),
    FN_DEBUG_WRITE("DebugWrite", "text"),
    FN_DEBUG_WRITE_FORCE("DebugWriteForce", "text"),
    FN_DEBUG_TIME("DebugTime"),
    FN_DEBUG_TIME_FORCE("DebugTimeForce"),
    FN_DEBUG_EXPORT("DebugExport", List.of("index"), List.of("filename")),
    FN_DEBUG_CLEAR("DebugClear");

    public final String funcName;
    private final List<List<String>> args;

    private DebugFunctionID(String funcName, String... args) {
      this.funcName = funcName;
      // Variadic names become a single signature, so args always holds at least one list, even for
      // functions with no arguments, and args.get(0) is safe.
      this.args = List.of(List.of(args));
    }

    private DebugFunctionID(String funcName, List<String> args1, List<String> args2) {
      this.funcName = funcName;
      this.args = List.of(args1, args2);
    }
  }

  public static PMap<String, Operation> addFunctions(PMap<String, Operation> functions) {
    for (DebugFunctionID fi : DebugFunctionID.values()) {
      // Keys are lowercased, e.g. DebugWriteForce is stored as debugwriteforce.
      functions = functions.put(fi.funcName.toLowerCase(), new DebugFunctions(fi));
    }
    return functions;
  }

  private final DebugFunctionID fi;

  private DebugFunctions(DebugFunctionID fi) {
    // The fixed arity comes from the first argument list only; DebugExport's two alternative
    // signatures each take one argument, so it still gets an arity of 1.
    super(fi.funcName, fi.args, Optional.of(fi.args.get(0).size()));
    this.fi = fi;
  }

  @Override
  public Object evaluate(Object[] args, VariableTable context,
      OperationTable functionTable, ITreeNodeProxy mainProxy,
      ParserIdentifierTables refTables, ITreeGlobalsCache refGlobals,
      IParsingConsoleInfo console, int line) {
    // Without a console every function does nothing and still returns 0.
    if (console != null) {
      switch (fi) {
      case FN_DEBUG:
        // The onOff argument must arrive as a String; checkDebugArg maps it to a boolean or
        // throws.
        debug(console, checkDebugArg(((String) args[0])));
        break;
      case FN_DEBUG_ON:
        debug(console, true);
        break;
      case FN_DEBUG_OFF:
        debug(console, false);
        break;
      case FN_DEBUG_WRITE:
        // 1 = debug on, 2 = debug for sensitivity
        if (console.getOutputParsingToDebug() == 1
            || console.getOutputParsingToDebug() == 2) {
          console.displayAny("", args[0].toString(), false);
        }
        break;
      case FN_DEBUG_WRITE_FORCE:
        console.displayAny("", args[0].toString(), false);
        break;
      case FN_DEBUG_TIME:
        // 1 = debug on, 2 = debug for sensitivity
        if (console.getOutputParsingToDebug() == 1
            || console.getOutputParsingToDebug() == 2) {
          console.displayAny("", "", true);
        }
        break;
      case FN_DEBUG_TIME_FORCE:
        console.displayAny("", "", true);
        break;
      case FN_DEBUG_EXPORT: {
        // A String argument goes to the String export overload. Anything else is cast to Number
        // and narrowed to int by checkedCast, so a non-numeric, non-string argument fails with
        // ClassCastException.
        Object x = args[0];
        if (x instanceof String) {
          console.export((String) x);
        } else {
          int i = MathUtils.checkedCast((Number) x);
          console.export(i);
        }
        break;
      }
      case FN_DEBUG_CLEAR:
        console.clear();
        break;
      }
    }
    return Integer.valueOf(0);
  }

  /**
   * Changes state only on a real transition: from mode 1 only when turning off, from mode 0 only
   * when turning on, and from mode 2 in either direction, resetting it to 1 or 0. E.g. Debug(on)
   * in mode 1 prints nothing, while from mode 2 it sets 1 and prints Debug = on. Any other mode
   * value is left unchanged.
   */
  private static void debug(IParsingConsoleInfo console, boolean on) {
    if (console.getOutputParsingToDebug() == 1 && !on
        || console.getOutputParsingToDebug() == 0 && on
        || console.getOutputParsingToDebug() == 2) {
      console.setOutputParsingToDebug(on ? 1 : 0);
      console.displayAny("", "Debug = " + (on ? "on" : "off"), false);
    }
  }

  private static boolean checkDebugArg(String debugArg) {
    final String ONE = "1";
    final String ZERO = "0";
    final String ON = "on";
    final String OFF = "off";
    // Lowercasing first makes ON, On and on equivalent; the error message shows the lowercased
    // text.
    String arg = debugArg.toLowerCase();
    if (arg.equals(ONE) || arg.equals(ON)) {
      return true;
    } else if (arg.equals(ZERO) || arg.equals(OFF)) {
      return false;
    } else {
      throw new EvaluationException(String.format("Invalid argument for function Debug: %s. Specify one of: %s, %s, %s, %s", arg, ONE, ZERO, ON, OFF));
    }
  }
}
