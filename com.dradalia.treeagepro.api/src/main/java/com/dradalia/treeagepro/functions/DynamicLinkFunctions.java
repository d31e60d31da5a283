/*
 * Registers the Bilink and BilinkName spreadsheet-link functions and evaluates calls to them. A
 * call first resolves a link index, either directly or by matching the link's spreadsheet variable
 * name. Then, while holding the link provider's lock, it pushes the link's input expressions to
 * the spreadsheet, refreshes the link's 1-based result matrix if it is stale, and reads one cell.
 * Pushing any changed input marks the caches of every listed link stale, so later reads query the
 * provider again. A per-link in-process marker keeps an input expression that calls back into the
 * same link from pushing recursively.
 */
package com.dradalia.treeagepro.functions;

import com.dradalia.treeagepro.collections.immutable.PMap;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.evaluation.CustomOperation;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.EvaluationHelper;
import com.dradalia.treeagepro.evaluation.Operation;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeDynamicLink;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.usage.UsageHelper;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.Matrix;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public final class DynamicLinkFunctions extends CustomOperation {
    /**
     * Each constant hands its three argument-name lists to the operation, for the one-, two- and
     * three-argument forms; row and col are the optional trailing arguments.
     */
    public static enum DynamicLinkFunctionID {

        // Add entries to this enum to add functions.
        FN_BILINK("Bilink", List.of("index"), List.of("index", "row"), List.of("index", "row", "col")),
        FN_BILINKNAME("BilinkName", List.of("name"), List.of("name", "row"), List.of("name", "row", "col"));

        public final String funcName;

        private final List<List<String>> args;

        private DynamicLinkFunctionID(String funcName, List<String> a1, List<String> a2, List<String> a3) {
            this.funcName = funcName;
            args = List.of(a1, a2, a3);
        }
    }

    /**
     * put returns the extended map, so each result is reassigned and the final map is returned.
     * Keys are lower-cased, e.g. "bilink" and "bilinkname".
     */
    public static PMap<String, Operation> addFunctions(PMap<String, Operation> operationMap) {
        for (DynamicLinkFunctionID id : DynamicLinkFunctionID.values()) {
            operationMap = operationMap.put(id.funcName.toLowerCase(), new DynamicLinkFunctions(id));
        }
        return operationMap;
    }

    private final DynamicLinkFunctionID fi;

    /**
     * One instance exists per enum constant; fi decides in evaluate whether the first argument is
     * an index or a name.
     */
    private DynamicLinkFunctions(DynamicLinkFunctionID fi) {
        super(fi.funcName, fi.args, Optional.empty());
        this.fi = fi;
    }

    @Override
    public Object evaluate(Object[] args, VariableTable variables, OperationTable operationMap,
            ITreeNodeProxy functionCallNodeProxy, ParserIdentifierTables symbolTables, ITreeGlobalsCache cache,
            IParsingConsoleInfo consoleInfo, int row) {
        UsageHelper.setUsed(15);

        // Rejects zero or more than three arguments before the switch reads args.
        checkNumberOfParameters(args);
        // Define defaults
        int index = 0;
        // Row and column default to 1, the first cell of the 1-based cache.
        int a = 1;
        int b = 1;

        // The cases have no break, so a three-argument call sets b, then a, then index. For
        // example, Bilink(2, 3) gives index 2 and a 3, and leaves b at 1.
        switch (args.length) {
        case 3:
            b = MathUtils.checkedCast((Number) args[2]);
        case 2:
            a = MathUtils.checkedCast((Number) args[1]);
        case 1:
            if (fi == DynamicLinkFunctionID.FN_BILINKNAME) {
                index = getLinkIndex(symbolTables, (String) args[0]);
            } else {
                index = MathUtils.checkedCast((Number) args[0]);
            }
        }
        return lookupDuplex(index, a, b, variables, operationMap, functionCallNodeProxy, symbolTables, cache,
                consoleInfo);
    }

    private void checkNumberOfParameters(Object[] args) {
        if (args.length != 0 && args.length <= 3) {
            return;
        }
        throw new EvaluationException("Function " + fi.funcName + " requires 1, 2 or 3 arguments");
    }

    /**
     * Linear search in list order: the first link whose spreadsheet variable equals the input
     * exactly (case-sensitive) wins, and no match throws EvaluationException.
     */
    private static int getLinkIndex(ParserIdentifierTables symbolTables, String funcNameInput) {
        List<TreeDynamicLink> dynamicLinkList = symbolTables.getDynamicLinks().getLinksList();
        for (TreeDynamicLink dl : dynamicLinkList) {
            String varName = dl.getLink().getExcelVariable();
            if (varName.equals(funcNameInput)) {
                return dl.getIndex();
            }
        }
        throw new EvaluationException("Link name is invalid: " + funcNameInput);
    }

    private static Object lookupDuplex(int index, int a, int b, VariableTable variables,
            OperationTable operationMap, ITreeNodeProxy functionCallNodeProxy,
            ParserIdentifierTables symbolTables, ITreeGlobalsCache globalsCache,
            IParsingConsoleInfo consoleInfo) {

        // Links are looked up under a key built from the index; index 2 gives
        // "dynamicLinkOutputLinkedTo2". An unknown index throws.
        final String dymanicLinkOutputLinkedTo = "dynamicLinkOutputLinkedTo" + index;
        TreeDynamicLink dynamicLink = symbolTables.getDynamicLink(dymanicLinkOutputLinkedTo);
        if (dynamicLink == null) {
            throw new EvaluationException(
                    "Undefined dynamic link number " + index + ". See the Dynamic Links preferences.");
        }

        Object result;
        // Holding the provider's monitor makes push, refresh and read one step for threads sharing
        // that provider, so no other evaluation can change cells between this call's push and its
        // read.
        synchronized (dynamicLink.getProvider()) {
            doCircleLink(dynamicLink, variables, operationMap, functionCallNodeProxy, symbolTables, globalsCache,
                    consoleInfo);
            result = dynamicLink.getData(a, b);
        }
        return result;
    }

    private static void doCircleLink(TreeDynamicLink dynamicLink, VariableTable variables,
            OperationTable operationMap, ITreeNodeProxy functionCallNodeProxy,
            ParserIdentifierTables symbolTables, ITreeGlobalsCache globalsCache, IParsingConsoleInfo consoleInfo) {
        // Inputs are pushed before the validity check because a changed input clears the caches;
        // checking first could return stale cells.
        pushVarsToExcel(dynamicLink, variables, operationMap, functionCallNodeProxy, symbolTables, globalsCache,
                consoleInfo);
        if (dynamicLink.isCacheValid()) {
            return;
        }
        // The cache is marked valid only after a complete successful copy, so a failed query
        // leaves it invalid and the next call queries again.
        boolean success = requestOne(dynamicLink);
        if (!success) {
            throw new EvaluationException("Dynamic link " + dynamicLink.getIndex() + " query failed.");
        }
        dynamicLink.setCacheValid(true);
    }

    private static boolean requestOne(TreeDynamicLink dl) {
        try {
            String spreadsheetVariableToQuery = dl.getLink().getExcelVariable();
            double[][] lookup = dl.getProvider().getCellValues(spreadsheetVariableToQuery);
            Matrix cache = dl.getCache();
            int rows = lookup.length;
            // The column count comes from the first row. An empty result makes lookup[0] throw,
            // which is caught and reported as failure.
            int columns = lookup[0].length;
            for (int r = 0; r < rows; ++r) {
                // For example, lookup[0][0] is stored at cache element (1, 1), the cell read by
                // the default a = b = 1.
                for (int c = 0; c < columns; ++c) {
                    // Dynamic Link cache indexes start at 1.
                    cache.setElement(r + 1, c + 1, lookup[r][c]);
                }
            }
        } catch (final Exception e) {
            // handle Dynamic Link server exceptions.
            return false;
        }
        return true;
    }

    // Sends the link's input variables to the spreadsheet and invalidates
    // the link caches whenever a sent value changed
    private static void pushVarsToExcel(TreeDynamicLink dl, VariableTable variables,
            OperationTable operationMap, ITreeNodeProxy functionCallNodeProxy,
            ParserIdentifierTables symbolTables, ITreeGlobalsCache globalsCache, IParsingConsoleInfo consoleInfo) {

        List<DynamicLinkPrefs.DynamicLinkInputToSpreadsheet> dls = dl.getLinkInputs();

        // Exit if no links yet linked
        if (dls.isEmpty()) {
            return;
        }

        // However, this might be a circle link in process, so let's
        // see if we are in the middle of poking. If not, let's poke it.
        if (dl.getPushVarInProcess() != null && !dl.getPushVarInProcess().isEmpty()) {
            return;
        }

        // Preform the pushing
        try {
        // The marker is noted before each input is evaluated. An input expression that calls
        // Bilink on this same link reaches the check above and returns instead of recursing.
        for (Iterator<DynamicLinkPrefs.DynamicLinkInputToSpreadsheet> iterator = dls.iterator(); iterator.hasNext();) {

            // grab next
            DynamicLinkPrefs.DynamicLinkInputToSpreadsheet hli = iterator.next();

            // track this epxression incase of recursive loop
            dl.notePushVarInProcess(hli.getTreeVariable());

            // Compile, evaluate and return
            double number = calcVarForPoking(hli.getTreeVariable(), variables, operationMap,
                    functionCallNodeProxy, symbolTables, globalsCache, consoleInfo);
            // Check if this value has alredy been sent, if so, don't send it again.
            if (hli.lastPokeEqual(number)) {
                // Unchanged values skip the provider call and leave every cache valid.
                continue;
            }

            // Send to spreadsheet
            String pushVarName = hli.getExcelVariable();
            dl.getProvider().setCellValue(pushVarName, number);
            // The last value is recorded only after setCellValue returns. If it throws, the old
            // value stays and the finally block still clears the marker.
            hli.setLastPoke(number);

            // Invalidate caches
            List<TreeDynamicLink> dynamicsLinksLst = symbolTables.getDynamicLinks().getLinksList();
            // Every link in the table is marked stale, not only this one.
            for (Iterator<TreeDynamicLink> iterator2 = dynamicsLinksLst.iterator(); iterator2.hasNext();) {
                TreeDynamicLink dl2 = iterator2.next();
                dl2.setCacheValid(false);
            }
        } // for links
        } finally {
            // Remove dynamic link recursive flag
            dl.clearPushVarInProcess();
        }
    }

    /**
     * Parses the input's expression text on every call with the tables' numeric formatting helper
     * and evaluates it in the caller's context. A non-numeric result fails at the Number cast.
     */
    private static double calcVarForPoking(String spreadsheetVariablesToPush, VariableTable variables,
            OperationTable operationMap, ITreeNodeProxy functionCallNodeProxy,
            ParserIdentifierTables symbolTables, ITreeGlobalsCache globalsCache, IParsingConsoleInfo consoleInfo) {

        return ((Number) EvaluationHelper.evaluate(
                Parser.parse(spreadsheetVariablesToPush, symbolTables.getNumericFormattingHelper()), variables,
                operationMap, functionCallNodeProxy, symbolTables, globalsCache, consoleInfo)).doubleValue();

    }

}
