/*
 * Evaluates expression text for one tree node against a variable table chained to the tables of
 * its ancestors' bags, which ParserBagFactory creates on demand, one per thread index. Parse and
 * evaluation failures are not thrown to callers: they are recorded in parserErrorInfo and a result
 * of 0 is returned, so callers must check isError() and then call showError() to build the message
 * and store it on the calc requirements. When debugging preferences allow, showError() re-runs the
 * failed expression with global debugging on. The static methods keep a per-thread empty-tree bag
 * and push a changed variable value down a node's subtree.
 */
package com.dradalia.treeagepro.analysis.parser.internal;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.DebugPaneConsole;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.core.util.NodeStrings;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.evaluation.Constant;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.EvaluationHelper;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.parser.ParseException;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.parser.util.ParserEvaluationException;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.WrappedException;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Holds the evaluator and parser context used to evaluate expressions for one
 * tree node. One instance per thread index.
 */
public final class ParserBag {

    /**
     * Each thread sees its own entry, so each thread gets a separate empty-tree bag.
     */
    private static final ThreadLocal<EmptyTreeParserBag> tLocalEmpty = new ThreadLocal<>();

    /**
     * Creates the empty-tree parser bag for the current thread if there is none
     * yet. Use releaseEmptyParserBag() when the thread is about to be discarded
     * to avoid a leak.
     */
    public static void setEmptyParserBag(RegionalSettings regionalSettings) {
        // The bag is built only once per thread; regional settings passed on later calls are
        // ignored until releaseEmptyParserBag() clears the entry.
        if (tLocalEmpty.get() == null) {
            tLocalEmpty.set(new EmptyTreeParserBag());
            tLocalEmpty.get().set(regionalSettings);
        }
    }

    public static ParserBag getEmptyParserBag() {
        EmptyTreeParserBag tLocInfo = tLocalEmpty.get();
        // Null when this thread never called setEmptyParserBag() or has released it.
        return tLocInfo == null ? null : tLocInfo.bag;
    }

    public static void releaseEmptyParserBag() {
        // Clearing and then removing the entry drops this thread's reference to the bag.
        ParserBag.tLocalEmpty.set(null);
        ParserBag.tLocalEmpty.remove();
    }

    public static void updateParserNodeDefinitions(IAnalysisNodeProxy nodeProxy,
            AnalysisBase.CalcRequirements cr, Variable nodeDef, Double rv) {

        // A null value is passed on as null, which removes the bag; otherwise the double is
        // wrapped as a constant named by the lower-cased name ID.
        updateParserNodeDefinitions(nodeProxy, cr, nodeDef,
                (rv == null) ? null : new Constant(nodeDef.getNameID().toLowerCase(), rv));
    }

    public static void updateParserNodeDefinitions(IAnalysisNodeProxy nodeProxy,
            AnalysisBase.CalcRequirements cr, Variable nodeDef,
            com.dradalia.treeagepro.evaluation.Variable rv) {

        updateParserNodeDefinitions(nodeProxy, cr, nodeDef, rv, false, null);

    }

    /**
     * Updates parser that uses given definition to new value, before correct
     * value has been stored into real definition.
     */
    private static void updateParserNodeDefinitions(IAnalysisNodeProxy nodeProxy,
            AnalysisBase.CalcRequirements cr, Variable nodeDef,
            com.dradalia.treeagepro.evaluation.Variable rv, boolean isKid,
            VariableTable vTable) {

        // Only read for children, to see whether they declare the same variable themselves.
        List<VariableDefinition> tmDefs = nodeProxy.getTreeNodeMaster().getDefinitions();

        // child may use same variable name at declaration; no need to update it
        if (isKid) {
            // A child that declares the variable shadows it, so neither it nor its subtree is
            // updated and the recursion stops on that branch.
            boolean childHasVarDefined = false;
            for (VariableDefinition varDef : tmDefs) {
                if (varDef.getVariable().equalsIgnoreCase(nodeDef.getNameID())) {
                    childHasVarDefined = true;
                    break;
                }
            }
            if (childHasVarDefined) {
                return;
            }
        }

        if (rv == null) {
            // With no value, the bag for this thread is disposed and dropped; the next
            // getParserBag() builds a fresh one from the parent's table.
            ParserBagFactory.removeParserBag(nodeProxy, cr); // recreated on demand if needed
        } else {
            ParserBag pr = ParserBagFactory.getParserBag(nodeProxy, cr, "");
            VariableTable vTableCurr = pr.evaluator.getVariableTable();
            // Identity test: the change is applied only when this bag's table is not the very
            // object handed down by the caller, so the same table is not updated twice.
            if (vTableCurr != vTable)
            {
                // Both calls return new objects; storing the evaluator is what makes later
                // evaluations see the value, and vTable is then passed to the kids.
                vTable = vTableCurr.updateVariable(nodeDef.getNameID(), rv);
                pr.evaluator = pr.evaluator.updateVariableTable(vTable);
            }
        }
        // Every kid is visited with isKid set, carrying the table from this level, which is
        // unchanged when no update was applied here.
        for (IAnalysisNodeProxy kid : nodeProxy.getKids()) {
            updateParserNodeDefinitions(kid, cr, nodeDef, rv, true, vTable);
        }
    }

    /**
     * Owns the variable table used in evaluation; replaced when a variable is updated and set to
     * null on dispose.
     */
    private Evaluator evaluator;

    /**
     * Appended after the formatted error text and followed by whatWasEvaluated and an optional
     * node suffix.
     */
    private static final String sh_errSuffix = "\r\n\r\n"
            + "Unable to evaluate ";

    /**
     * NLS.bind pattern filled with the node's trimmed label.
     */
    private static final String sh_ofNode = " at node \"{0}\"";

    /**
     * Non-null means an error is pending; set by evaluationError() and cleared by resetError().
     */
    private ParserEvaluationException.ParserErrorInfo parserErrorInfo;

    /**
     * Taken from the tree-globals cache of the calc requirements, so bags built from the same
     * cache hold the same context object.
     */
    private ParserTreeContext context;

    /**
     * Once set, parse calls throw UnsupportedOperationException.
     */
    private boolean disposed;

    private final NumericFormatting numericFormatting;

    private String whatWasEvaluated;

    /** Used to create a specific parser bag. */
    public ParserBag(AnalysisBase.CalcRequirements cr, IAnalysisNodeProxy curNode, String thisWasWhatEvaluated) {

        // The same formatting is used to parse text and to build variable tables.
        numericFormatting = cr.getPrefs().getNumericFormatting();

        VariableTable vTable = null;
        // Fetching the parent's bag may recursively create bags up to the root; the root has no
        // parent, so its table starts from null.
        if (curNode.getParentNode() != null) {
            ParserBag pr = ParserBagFactory.getParserBag(curNode
                    .getParentNode(), cr, thisWasWhatEvaluated);
            vTable = VariableTable.create(curNode.getTreeNodeFacade(),
                    numericFormatting, pr.evaluator.getVariableTable());
        } // else we are at top and there is none passed from above

        context = cr.getTreeGlobalsCacheCurrent().getParserTreeContext();
        // Points error reporting at this node.
        context.resetNode(curNode);

        whatWasEvaluated = thisWasWhatEvaluated;

        evaluator = Evaluator.create(curNode.getTreeNodeFacade(), numericFormatting,
                vTable);
    }

    /** Use new ParserContext for given node. */
    public boolean popParser(String thisWasWhatEvaluated) {

        // A null description becomes "given text"; the method always returns true.
        whatWasEvaluated = MoreObjects.firstNonNull(thisWasWhatEvaluated, "given text");

        return true;
    }

    /** Use new ParserContext for given node. */
    public boolean popParser(ParserTreeContext newContext,
            String thisWasWhatEvaluated) {

        context = newContext;

        return popParser(thisWasWhatEvaluated);
    }

    public ParserTreeContext getContext() {

        return context;
    }

    public Object parse(String text) {

        // No pre-parsed tree is passed, so the text is parsed on each call.
        return parseOptions(null, text);
    }

    public double parseDouble(String text) {

        // On failure parse() returns a boxed 0, so this yields 0.0 with the error recorded.
        return EvaluationHelper.toDouble(parse(text));
    }

    public double parseDouble(ParseableAnalyze pa) {

        try {
            // Uses the cached tree from pa when present; parseAndEvaluate() only parses text when
            // it is null.
            return EvaluationHelper.toDouble(parseOptions(pa.getAST(), pa.getValue()));

        } catch (ParseException pe) {
            return evaluationError(pe, ParserEvaluationException.ParserErr.PERR_SYNTAX_KNOWN);

        } catch (RuntimeException re) {
            return evaluationError(re, ParserEvaluationException.ParserErr.PERR_ERROR);
        }
    }

    private Object parseOptions(ASTNode parserTree, String text) {

        if (disposed) {
            throw new UnsupportedOperationException("Parser was disposed.");
        }

        // Any runtime failure, including parse errors, is recorded and turned into 0 instead of
        // propagating.
        try {
            return parseAndEvaluate(parserTree, text);

        } catch (ParseException pe) {
            return evaluationError(pe, ParserEvaluationException.ParserErr.PERR_SYNTAX_KNOWN);

        } catch (RuntimeException re) {
            return evaluationError(re, ParserEvaluationException.ParserErr.PERR_ERROR);
        }
    }

    private Object parseAndEvaluate(ASTNode parserTree, String text) {

        try {
            if (parserTree == null) {
                parserTree = Parser.parse(text, numericFormatting);
            }

            // Null unless the calc requirements supply a debug console for this bag.
            DebugPaneParserInfo debugConsole = getDebugConsole();

            if (debugConsole != null) {
                debugConsole.startContext(parserTree, text);
                debugConsole.titleLine(parserTree, text);
            }

            // Identifier tables and tree globals come from the shared context, while variables
            // come from this bag's evaluator.
            final Object ret = evaluator.evaluate(parserTree,
                    context.identifiersTables,
                    context.cr.getTreeGlobalsCacheCurrent(), debugConsole);

            if (debugConsole != null) {
                debugConsole.resultLine(parserTree, text, ret);
                debugConsole.endContext(parserTree, text);
            }

            return ret;

            // other errors are thrown (as below) with supporting info
        } catch (RuntimeException re) {
            // handleException() never returns normally; the throw only gives this branch a value
            // to end with.
            throw handleException(re, text);
        }
    }

    private static RuntimeException handleException(RuntimeException re, String text) {

        // Syntax errors are rethrown unchanged so parseOptions() can record them as
        // PERR_SYNTAX_KNOWN.
        if (re instanceof ParseException) {
            throw re;
        }

        // Node exceptions keep their type and data; only the expression text is appended to their
        // message.
        if (re instanceof WrappedException.WrappedNodeException) {
            final WrappedException.WrappedNodeException wne = (WrappedException.WrappedNodeException) re;
            final CalculationErrorData ced = wne.getErrorData();
            ced.setErrorMessage(ced.getErrorDetails() + "\n\nCalculating: " + text);
            throw re;
        }

        String message;
        // Evaluation exceptions report their whole chain of messages.
        if (re instanceof EvaluationException) {
            message = EvaluationException.getMessageChain(re);

        } else {
            message = re.getMessage();

            if (message == null) {
                message = re.getClass().getSimpleName();

            } else {
                // drop everything up to and including "Exception:" and the following character
                String footUnderAxe = "Exception:";
                // For "java.lang.IllegalStateException: bad value" the cut starts after the colon
                // and skips the space, leaving "bad value"; Math.min gives an empty string when
                // the message ends with "Exception:".
                int index = message.indexOf(footUnderAxe);
                if (index >= 0) {
                    int idx = index + footUnderAxe.length();
                    message = message.substring(Math.min(idx + 1, message.length()));
                }
            }
        }
        // All other exceptions are wrapped, so callers see one type carrying the expression text.
        throw new EvaluationException(message + "\n\nCalculating: " + text);
    }

    public DebugPaneParserInfo getDebugConsole() {

        // Delegates to the calc requirements of the current context.
        return context.cr.getDebugPaneParserInfo(this);
    }

    /**
     * Indicate error during evaluation. Warning: It is up to the calling method
     * that created this bag to check for error or it will continue.
     */
    private double evaluationError(RuntimeException re, ParserEvaluationException.ParserErr errcode) {

        // Only the message is kept; the error code selects the message template used later.
        parserErrorInfo = new ParserEvaluationException.ParserErrorInfo(errcode, re.getMessage(), null,
                null);
        // Callers continue with 0, which is why isError() must be checked.
        return 0;
    }

    public boolean isError() {

        return (parserErrorInfo != null) ? true : false;
    }

    /** Show an error from parse if one has occurred. */
    public boolean showError(String valueEvaluated) {
        if (isError()) {
            // Uses the context's calc requirements and no forced error code.
            return showError(context.cr, false, null, valueEvaluated);
        } else {
            return false;
        }
    }

    /**
     * Show an error from parse if one has occurred. Returns true if an error
     * has occurred.
     *
     * @param onlySetError If true, only records the error and returns.
     */
    public boolean showError(AnalysisBase.CalcRequirements cr,
            boolean onlySetError,
            ParserEvaluationException.ParserErr forceError,
            String valueEvaluated) {
        if (!isError()) {
            return false;
        }

        // The context's start node is reported, which may differ from this bag's node after
        // popParser().
        IAnalysisNodeProxy errNode = context.getErrorNode();

        if (parserErrorInfo == null) {
            parserErrorInfo = new ParserEvaluationException.ParserErrorInfo(forceError, null, null, null);
        }

        // The text can contain {0} placeholders that are filled by MessageFormat further down.
        final StringBuilder fmtd = getErrorString(parserErrorInfo, errNode);
        TreeNodeProxyUtilities.appendClonePath(fmtd, errNode);

        // An error already on the calc requirements is never overwritten, so the first recorded
        // error wins.
        if (cr != null && !cr.isError()) {
            cr.setError(fmtd.toString(), errNode);
        }

        if (onlySetError) {
            return true;
        }

        // Silent errors store only the generic "Parser error" text.
        if (forceError != ParserEvaluationException.ParserErr.PERR_SILENT) {
            TreeDocumentProxy tree = cr.getTreeDoc();

            StringBuilder fmtedSB;
            // Detail about the source expression is added only with a value, a document, and
            // either debugging on or the debug-pane preference set.
            if (valueEvaluated != null && tree != null && (cr.getDebuggingState().isGlobalOrSelectedDebug()
                    || tree.getPreferences().getShowErrorsInDebugPane())
            ) {

                if (tree.getPreferences().getShowErrorsInDebugPane()) {

                    // Show what raised this error in the document's
                    // debugging pane.
                    // synchronized on the document in case multiple parsers
                    // are called at the same time
                    synchronized (tree) {

                        // The re-run happens only when some global debug flag is already set,
                        // under the document lock so parallel parsers don't interleave output.
                        int oldFlags = cr.getDebuggingState().getGlobalDebug();

                        if (oldFlags != 0) {

                            DebugPaneConsole.displayAnyInDebugPane(
                                    "Error Expression", "", false);

                            fmtd.append(" The source expression is:\n\n\t{0}"
                                    + "\n\nThe debugging output, above, includes calculation"
                                    + " details for the expression.\n"
                                    + "Calculation result shown is not valid.");

                            // Forces global debug to 1 so the re-evaluation prints step details;
                            // the old flags are restored afterwards.
                            cr.getDebuggingState().setGlobalDebug(1);

                            // Re-evaluate the expression with debugging on so
                            // the step-by-step details are output.
                            popParser(context, whatWasEvaluated);

                            // This re-evaluation records its error again on this bag.
                            parse(valueEvaluated);

                            // Done with debugging.
                            cr.getDebuggingState().setGlobalDebug(oldFlags);
                        }
                    }
                } else {
                    fmtd.append(" The source expression is:\n\n\t{0}"
                            + "\n\nTo see step-by-step calculation details for "
                            + "the expression, set debugging preferences to show "
                            + "errors in the Debug pane.");
                }

                // For an empty expression {0} becomes, for example, "<blank probability>" when
                // whatWasEvaluated is "probability".
                if (forceError == ParserEvaluationException.ParserErr.PERR_EMPTY) {
                    String arg = MessageFormat.format("<blank {0}>",
                            whatWasEvaluated);
                    fmtedSB = new StringBuilder(MessageFormat.format(fmtd
                            .toString(), arg));
                } else {
                    // {0} gets the evaluated expression; the two empty arguments only matter if
                    // the template has {1} or {2}.
                    fmtedSB = new StringBuilder(MessageFormat.format(fmtd.toString(),
                            valueEvaluated, "", ""));
                }

                if (tree.getPreferences().getShowErrorsInDebugPane()) {
                    DebugPaneConsole.displayAnyInDebugPane("Parser Error", fmtedSB
                                    .toString(),
                            true);
                }

            } else {
                // Without expression detail, {0} is filled with the description of what was
                // evaluated.
                fmtedSB = new StringBuilder(MessageFormat.format(fmtd.toString(),
                        whatWasEvaluated));
            }

            // Again stored only if no error is recorded yet.
            if (!cr.isError()) {
                cr.setError(fmtedSB.toString(), errNode);
            }
        } else if (cr != null && !cr.isError()) {
            cr.setError("Parser error", errNode);
        }

        return true;
    }

    /** Build error string based on passed parserErrorInfo */
    private StringBuilder getErrorString(ParserEvaluationException.ParserErrorInfo parserErrorInfo,
            IAnalysisNodeProxy curNode) {

        // Uses same parameters as ParserEvaluationException.

        if (parserErrorInfo.getENum() == ParserEvaluationException.ParserErr.PERR_NONE
                || parserErrorInfo.getENum() == ParserEvaluationException.ParserErr.PERR_SILENT) {
            // No message text for these codes; only the clone path appended by the caller remains.
            return new StringBuilder();
        }

        String fmt = parserErrorInfo.getENum().errString;

        // Absent parts become empty so MessageFormat does not print "null".
        String eStr1 = Strings.nullToEmpty(parserErrorInfo.getEStr1());
        String eStr2 = Strings.nullToEmpty(parserErrorInfo.getEStr2());
        String eStr3 = Strings.nullToEmpty(parserErrorInfo.getEStr3());

        StringBuilder buildString = new StringBuilder(MessageFormat.format(
                fmt, eStr1, eStr2, eStr3));

        // For example the message ends with a blank line, then "Unable to evaluate probability."
        buildString.append(ParserBag.sh_errSuffix).append(whatWasEvaluated).
                append(suffixErrorString(whatWasEvaluated, curNode)).append(".");
        return buildString;
    }

    private String suffixErrorString(String whatString, IAnalysisNodeProxy curNode) {

        StringBuilder errorString = new StringBuilder();

        // Label and name ID are added only when the description equals the given-text string.
        if (curNode != null && whatString.equals(NodeStrings.whatString(NodeStrings.PWhat.pwhat_givenText))) {
            errorString.append(NLS.bind(sh_ofNode, curNode.getLabelTrimmed()));
            errorString.append(" (")
                    .append(curNode.getTreeNodeMaster().getNameID())
                    .append(")");
        }
        return errorString.toString();
    }

    public ParserEvaluationException.ParserErrorInfo getParserErrorInfo() {

        return parserErrorInfo;
    }

    public void setDisposed() {

        // Also clears the start node of the shared context and drops the evaluator, so this bag
        // cannot be used again.
        disposed = true;
        context.clear();
        context = null;
        evaluator = null;
    }

    public void setWhatWasEvaluated(String whatwas) {
        whatWasEvaluated = whatwas;
    }

    public String getWhatWasEvaluated() {
        return whatWasEvaluated;
    }

    public boolean isOutputParsingToDebug() {
        return context.cr.isOutputParsingToDebug();
    }

    public void resetContextGlobals(AnalysisNode nCurrentNode) {
        final AnalysisBase.CalcRequirements cr = getContext().cr;
        // Copies the context's tree-globals cache into its calc requirements and attaches them to
        // the node.
        cr.setTreeGlobalsCache(getContext().getTreeGlobalsCache());
        nCurrentNode.setCalcReq(cr);
    }

    public void resetError() {

        // getParserBag() calls this on every fetch, so a reused bag starts without an error.
        parserErrorInfo = null;
    }

    public Evaluator getEvaluator() {

        return evaluator;
    }

}
