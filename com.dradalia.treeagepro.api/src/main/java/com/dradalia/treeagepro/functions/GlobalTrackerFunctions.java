/*
 * Registers three expression functions that read, overwrite or add to a named global tracker, and
 * evaluates them. addFunctions builds one instance per enum constant and stores it under the
 * lower-cased function name. evaluate then dispatches on the constant held by that instance. Each
 * call looks up the tracker by name in the identifier tables passed in at evaluation time, so
 * tracker state lives in those tables rather than here.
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
import com.dradalia.treeagepro.identifiers.TreeTracker;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;

import java.util.List;
import java.util.stream.Stream;

public class GlobalTrackerFunctions extends CustomOperation
{
    /**
     * Only the map returned by each put is kept, reassigned to the parameter on every pass, so
     * callers must use the return value.
     */
    public static PMap<String, Operation> addFunctions(PMap<String, Operation> opTable)
    {
        for (GlobalTrackerFunctionID id : GlobalTrackerFunctionID.values())
        {
            // Keys are lower-cased, so GlobalTrkGet is stored as globaltrkget.
            opTable = opTable.put(id.funcName.toLowerCase(), new GlobalTrackerFunctions(id));
        }
        return opTable;
    }

    private final GlobalTrackerFunctionID funcID;

    public enum GlobalTrackerFunctionID
    {
        /**
         * Each constant carries the function name and its argument names, in order, for the
         * CustomOperation constructor.
         */
        FN_GLOBAL_TRACKER_GET("GlobalTrkGet", "trackerName"),
        FN_GLOBAL_TRACKER_SET("GlobalTrkSet", "trackerName", "value"),
        FN_GLOBAL_TRACKER_INCR("GlobalTrkIncr", "trackerName", "increment");

        private final String funcName;
        private final List<String> args;

        GlobalTrackerFunctionID(String funcName, String... args)
        {
            this.funcName = funcName;
            this.args = Stream.of(args).toList();
        }
    }

    public GlobalTrackerFunctions(GlobalTrackerFunctionID funcID)
    {
        super(funcID.funcName, funcID.args);
        this.funcID = funcID;
    }

    /**
     * A missing name fails with an EvaluationException that names the tracker, so callers never
     * get an empty result.
     */
    private static TreeTracker getTrackerByName(ParserIdentifierTables identifierTables, String name)
    {
        return identifierTables.getGlobalTracker(name)
            .orElseThrow(() -> new EvaluationException("Global tracker '" + name + "' does not exist"));
    }

    @Override
    public Object evaluate(Object[] parms, VariableTable varTable, OperationTable opTable, ITreeNodeProxy tn, ParserIdentifierTables identifierTables, ITreeGlobalsCache treeGlobals, IParsingConsoleInfo msgBrd, int tmpNum)
    {
        switch (funcID)
        {
            case FN_GLOBAL_TRACKER_GET:
                // The first argument must be a String, and for set and increment the second must
                // be a Double; other types fail with ClassCastException at the cast.
                return getTrackerByName(identifierTables, (String) parms[0]).getValue();
            case FN_GLOBAL_TRACKER_SET:
                getTrackerByName(identifierTables, (String) parms[0]).setValueRawD((Double) parms[1]);
                break;
            case FN_GLOBAL_TRACKER_INCR:
                getTrackerByName(identifierTables, (String) parms[0]).incrValueRawD((Double) parms[1]);
                break;
        }
        // Set and increment act only through the tracker and yield 0 as their expression value.
        return 0;
    }
}
