/*
 * Registers the Global family of matrix and record functions and forwards each call to the
 * global-matrix store in the symbol tables. Each enum constant supplies a name, its argument-name
 * lists and a vararg flag. The class constructor turns these into the optional count passed to
 * CustomOperation. Before forwarding, the Set, Get, Export and Init variants are collapsed onto
 * FN_GLOBAL or FN_GLOBALN, and the argument array goes with that ID unchanged.
 */
package com.dradalia.treeagepro.functions;

import com.dradalia.treeagepro.collections.immutable.PMap;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.evaluation.CustomOperation;
import com.dradalia.treeagepro.evaluation.Operation;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;

import java.util.List;
import java.util.Optional;

public final class GlobalFunctions extends CustomOperation {
    public static enum GlobalFuncIDs {
        FN_GLOBAL("Global", true), FN_GLOBALN("GlobalN", true), FN_GLOBAL_INCR("GlobalIncr", List.of("row", "col"),
                List.of("row", "col", "value")), FN_GLOBALN_INCR("GlobalNIncr", List.of("matrix", "row", "col"),
                        List.of("matrix", "row", "col", "value")), FN_GLOBAL_SET("GlobalSet", "row", "col",
                                "value"), FN_GLOBALN_SET("GlobalNSet", "matrix", "row", "col",
                                        "value"), FN_GLOBAL_GET("GlobalGet", "row", "col"), FN_GLOBALN_GET("GlobalNGet",
                                                "matrix", "row", "col"), FN_GLOBAL_EXPORT("GlobalExport",
                                                        "suffixNo"), FN_GLOBALN_EXPORT("GlobalNExport", "matrix",
                                                                "suffixNo"), FN_GLOBAL_INIT("GlobalInit"), FN_GLOBALN_INIT(
                                                                        "GlobalNInit",
                                                                        "matrix"), FN_GLOBAL_INITN("GlobalInitN"),
        FN_GLOBAL_RECORD_SET("SetRecord", List.of("record", "property", "value"), List.of("record", "property", "index",
                "value")), FN_GLOBAL_RECORD_GET("GetRecord", List.of("record", "property"), List.of("record", "property",
                        "value")), FN_RECORDS_EXPORT("ExportRecord", "record");

        public final String funcName;
        private final boolean vararg;
        private final List<List<String>> args;

        /**
         * Fixed-argument form: one signature, vararg false.
         */
        private GlobalFuncIDs(String funcName, String... argNames) {
            this(funcName, false, argNames);
        }

        /**
         * Global and GlobalN use this with true and no names.
         */
        private GlobalFuncIDs(String funcName, boolean vararg, String... argNames) {
            this.funcName = funcName;
            this.args = List.of(List.of(argNames));
            this.vararg = vararg;
        }

        /**
         * The two-list form always sets vararg, e.g. GlobalIncr accepts either (row, col) or (row,
         * col, value).
         */
        private GlobalFuncIDs(String funcName, List<String> arg1, List<String> arg2) {
            this.funcName = funcName;
            this.args = List.of(arg1, arg2);
            this.vararg = true;
        }

    }

    public static PMap<String, Operation> addFunctions(PMap<String, Operation> operationMap) {
        for (GlobalFuncIDs id : GlobalFuncIDs.values()) {
            operationMap = operationMap.put(id.funcName.toLowerCase(), new GlobalFunctions(id));
        }
        return operationMap;
    }

    private final GlobalFuncIDs fi;

    private GlobalFunctions(GlobalFuncIDs fi) {
        // Vararg or multi-signature functions pass Optional.empty(). The rest pass their single
        // list's size, e.g. GlobalSet passes 3 and GlobalInit passes 0.
        super(fi.funcName, fi.args, (fi.vararg || fi.args.size() > 1) ? Optional.empty()
                : Optional.of(fi.args.get(0).size()));
        this.fi = fi;
    }

    /**
     * Maps the plain-matrix Set, Get, Export and Init onto FN_GLOBAL, and their N variants plus
     * GlobalInitN onto FN_GLOBALN. The Incr and record IDs, Global and GlobalN pass through
     * unchanged.
     */
    private static GlobalFuncIDs getFunctionAlias(GlobalFuncIDs function) {
        GlobalFuncIDs alias;
        switch (function) {
        case FN_GLOBAL_SET:
        case FN_GLOBAL_GET:
        case FN_GLOBAL_EXPORT:
        case FN_GLOBAL_INIT:
            alias = GlobalFuncIDs.FN_GLOBAL;
            break;
        case FN_GLOBALN_SET:
        case FN_GLOBALN_GET:
        case FN_GLOBALN_EXPORT:
        case FN_GLOBALN_INIT:
        case FN_GLOBAL_INITN:
            alias = GlobalFuncIDs.FN_GLOBALN;
            break;
        default:
            alias = function;
        }
        return alias;
    }

    @Override
    public Object evaluate(Object[] args, VariableTable variables, OperationTable operationMap,
            ITreeNodeProxy functionCallNodeProxy, ParserIdentifierTables symbolTables, ITreeGlobalsCache cache,
            IParsingConsoleInfo consoleInfo, int row) {
        // No argument checks happen here; doGlobal receives the alias ID and the raw argument
        // array.
        return symbolTables.getGlobalMatrices().doGlobal(getFunctionAlias(fi), args);
    }

}
