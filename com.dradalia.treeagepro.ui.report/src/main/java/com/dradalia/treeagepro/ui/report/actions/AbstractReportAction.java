/*
 * Base for actions that open analysis reports from a tree diagram. Subclasses build the report
 * input in getReportDataContext and may fill its parameters in setReportParameters. doRun checks
 * the license, calls that hook and then openReport, which refreshes tables, merges analysis
 * options into the design parameters and opens the report editor. When a stored-analysis link is
 * set, the tree document, the selected node and the open-report decision come from that link
 * instead of the editor. Identifying variables can be evaluated at the primary selection and
 * stored as data-provider parameters together with any calculation error text.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCalculationData;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.BaseAnalysisParams;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.oi.impl.IStoredAnalysisRunner;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePrefsReader;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.util.AnalysisErrorHandler;
import com.dradalia.treeagepro.report.util.StoredAnalysisRunner;
import com.dradalia.treeagepro.tables.AbstractTableProvider;
import com.dradalia.treeagepro.tables.TableException;
import com.dradalia.treeagepro.tables.TableUpdate;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportAction;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.gmf.runtime.common.ui.util.DisplayUtils;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.parts.DiagramDocumentEditor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public abstract class AbstractReportAction extends AnalysisDiagramEditorAwareAction implements IReportAction, IStoredAnalysisRunner.IStoredAnalysisAction, AnalysisErrorHandler {

    public AbstractReportAction(IWorkbenchPage page) {
        super(page);
    }

    public AbstractReportAction(IWorkbenchPart part) {
        super(part);
    }

    @Override
    public String getReportId() {
        return "";
    }

    @Override
    protected void openErrorDialog(final IStatus status) {
        // When stopAny returns non-null for the current tree document, the dialog is opened here
        // with the label's mnemonics removed; otherwise the inherited dialog handling runs.
        if (StoredAnalysisRunner.stopAny(getTreeDocument()) != null) {
            Display display = DisplayUtils.getDisplay();
            // SWT dialogs must be opened on the display thread, so calls from other threads are
            // posted with asyncExec instead of running inline.
            if (display.getThread() == Thread.currentThread()) {
                ErrorDialog.openError(display.getActiveShell(), removeMnemonics(getLabel()), null, status);
            } else {
                display.asyncExec(() -> ErrorDialog.openError(display.getActiveShell(), removeMnemonics(getLabel()), null, status));
            }
        } else {
            super.openErrorDialog(status);
        }
    }

    @Override
    public TreeDocument getTreeDocument() {
        TreeDocument td = null;
        // A stored-analysis link takes precedence; the editor's document is used when there is no
        // link or the link has no document.
        if (getStoredAnalysisLink() != null) {
            td = getStoredAnalysisLink().getTreeDocument();
        }
        return td == null ? super.getTreeDocument() : td;
    }

    @Override
    public TreeNode getTreeNode() {
        TreeNode treeNode = null;
        // As with the document, the link's selection node wins, and the editor selection is used
        // only when the link is absent or yields null.
        if (getStoredAnalysisLink() != null) {
            treeNode = getStoredAnalysisLink().getSelectionNode();
        }
        return treeNode == null ? super.getTreeNode() : treeNode;
    }

    protected boolean isSelectionListener() {
        return true;
    }

    @Override
    public void refresh() {
        // Enablement follows whether a report context can be built, and it is set before
        // super.refresh, which picks the tooltip from isEnabled.
        setEnabled(canGetReportDataContext());
        super.refresh();
    }

    protected abstract IReportContextEditorInput<?> getReportDataContext();

    protected abstract boolean canGetReportDataContext();

    /**
     * Hook called by doRun before the report opens; returning false stops the report from opening.
     * The default accepts the input unchanged.
     */
    protected boolean setReportParameters(IReportContextEditorInput<?> input) {
        return true;
    }

    protected TreePreferences getTreePreferences(TreeDocument treeDocument) {
        return new TreePreferences(treeDocument);
    }

    protected TreePreferencesCache getTreePreferencesCache(IReportContextEditorInput<?> input) {
        return input.getTreePreferences();
    }

    /**
     * Copies every preference in the input's cache into a fresh ReportParameters as design
     * parameters, keyed by preference name.
     */
    protected ReportParameters getPreferenceParameters(IReportContextEditorInput<?> input) {
        ReportParameters result = new ReportParameters();
        TreePreferencesCache treePreferencesCache = getTreePreferencesCache(input);
        String[] allPreferenceKeys = treePreferencesCache.getAllPreferenceNames();
        for (String pref : allPreferenceKeys) {
            result.putReportDesignParameter(pref, treePreferencesCache.get(pref));
        }
        return result;
    }

    @Override
    protected void doRun(IProgressMonitor progressMonitor) {
        IReportContextEditorInput<?> reportDataContext = getReportDataContext();
        Object contextObject = reportDataContext.getContextObject();
        // For analysis inputs the document comes from the analysed tree; otherwise getTreeDocument
        // is used, which prefers the stored-analysis link over the editor.
        TreeDocument treeDocument = (contextObject instanceof AnalysisParams) ? ((AnalysisParams) contextObject).getTree().getTreeDocument(): getTreeDocument();
        if (null != treeDocument) {
            AnalysisUtilities.checkLicense(treeDocument);
        }
        // The report opens only when parameter setup succeeds and either no stored analysis is
        // linked or the linked analysis asks for its report to be opened.
        if (setReportParameters(reportDataContext)) {
            if ((getStoredAnalysis() == null) || getStoredAnalysis().isOpenReport()) {
                openReport(reportDataContext);
            }
        }
    }

    protected void openReport(IReportContextEditorInput<?> reportDataContext) {
        try {
            Object contextObject = reportDataContext.getContextObject();
            if (contextObject instanceof AnalysisParams) {
                try {
                    AnalysisParams params = (AnalysisParams) contextObject;
                    List<AnalysisNode> selection = params.getSelection();
                    // Tables of the first selected node's document are updated once per analysis
                    // before the report runs; with a null or empty selection this step is skipped.
                    if (selection != null && !selection.isEmpty()) {
                        AnalysisNode node = selection.get(0);
                        TreeDocument treeDocument = node.getTreeDocumentProxy().getTreeDocument();
                        TableUpdate tableUpdate = new TableUpdate(treeDocument.getTables(), AbstractTableProvider.CfgUpdateMode.once_per_analysis, "com.dradalia.treeagepro.ui.report"); //$NON-NLS-1$
                        tableUpdate.tryToExecute(new NullProgressMonitor());
                    }
                } catch (TableException e) {
                    LoggingUtil.getLog().error("", e); //$NON-NLS-1$
                }
            }

            if (contextObject  instanceof BaseAnalysisParams) {
               // Analysis options are merged with putAll, so an option overrides a preference
               // parameter of the same name.
               Map<String, Object> reportDesignParameters = reportDataContext.getReportParameters().getReportDesignParameters();
               reportDesignParameters.putAll(((BaseAnalysisParams) contextObject ).getOptions());
            }

            ReportEditorFactory.openReportEditor(getWorkbenchPage(), reportDataContext);
        } catch (PartInitException e) {
            // Editor creation failures are rethrown unchecked, while node calculation errors go to
            // checkCalculationErrors, which reports them in a deferred UI job.
            throw ErrorHandler.wrap(e);
        } catch (WrappedException.WrappedNodeException e) {
            checkCalculationErrors(e.getErrorData());
        }
    }

    /**
     * @return a current modification stamp of tree document or 0
     */
    protected long getModificationStamp() {
        IWorkbenchPart workbenchPart = getWorkbenchPart();
        long modificationStamp = 0;
        // Only diagram document editors carry a tree document whose stamp can be read; any other
        // part, including null, yields 0.
        if (workbenchPart instanceof DiagramDocumentEditor) {
            modificationStamp = ((TreeDocument) ((DiagramDocumentEditor)workbenchPart).getDiagram().getElement()).getModificationStamp();
        }
        return modificationStamp;
    }

    /**
     * Set by the stored-analysis runner; while null, the action works from the active editor and
     * its selection.
     */
    private IStoredAnalysisRunner.IStoredAnalysisLink storedAnalysisLink;

    @Override
    public void setStoredAnalysisLink(IStoredAnalysisRunner.IStoredAnalysisLink link) {
        this.storedAnalysisLink = link;
    }

    public StoredAnalysisPrefs.StoredAnalysis getStoredAnalysis() {
        return storedAnalysisLink == null ? null : storedAnalysisLink.getStoredAnalysis();
    }

    public IStoredAnalysisRunner.IStoredAnalysisLink getStoredAnalysisLink() {
        return this.storedAnalysisLink;
    }

    @Override
    public void updateLink() {
        if (getStoredAnalysisLink() != null) {
            // Sends a freshly built report context to the link, with null as the first argument.
            getStoredAnalysisLink().update(null, getReportDataContext());
        }
    }

    @Override
    public boolean isEnabled() {
        IWorkbenchPart part = getWorkbenchPart();

        // Rollback mode disables the action regardless of the inherited state.
        if( part instanceof TreeDiagramEditor && ((TreeDiagramEditor) part).isRollback() ){
            return false;
        }

        return super.isEnabled();
    }

    @Override
    protected abstract String getEnabledTooltip();

    @Override
    protected Optional<String> getDisabledTooltip() {
        IWorkbenchPart part = getWorkbenchPart();

        // Supplies the tooltip that refresh shows when the action is disabled; an empty result
        // makes refresh fall back to its generic text.
        return ( part instanceof TreeDiagramEditor && ((TreeDiagramEditor) part).isRollback() )
            ? Optional.of("Disabled when Rollback is on")
            : Optional.empty();
    }

    /**
     * Records the list of identifying variables under monteIdentifyingVrs, and stores each
     * variable's value and error text under monteIdentifyingVrs. followed by its lower-cased name.
     */
    protected void evaluateIdentifyingVars(AnalysisReportEditorInput reportDataContext ) {
        Map<String, Object> dataProviderParameters = reportDataContext.getReportParameters().getDataProviderParameters();
        AnalysisNode evaluateNode = reportDataContext.getContextObject().getPrimarySelection();
        try {
            List<String> identifyingVrs = getIdentifyingVariables(dataProviderParameters);
            dataProviderParameters.put("monteIdentifyingVrs", identifyingVrs.toString());
            for (String identVar : identifyingVrs) {
                Object[] res = evaluateVariable(evaluateNode, identVar);
                dataProviderParameters.put("monteIdentifyingVrs." + identVar.toLowerCase(), res);
            }
        } catch (Exception e) {
            AnalysisNodeCalculationData calculationData = evaluateNode.getAnalysisData();
            if (calculationData != null && calculationData.getNodeCalcErrorData() != null) {
                calculationData.getNodeCalcErrorData().setError(false);
            }
            LoggingUtil.getLog().error("", e);
        }
    }

    /**
     * Collects variable names from the variableId keys and from the monteIdentifyingVrs parameter,
     * deduplicated case-insensitively in first-seen order.
     */
    private static List<String> getIdentifyingVariables(Map<String, Object> dataProviderParameters) {
        Map<String, String> options = new LinkedHashMap<>();
        Integer variablesNum = (Integer) dataProviderParameters.get("variablesNum");
        if (variablesNum != null) {
            for (int i = 0; i < variablesNum; i++) {
                // A single variable uses the key variableId, while several use numbered keys: with
                // variablesNum 2 the keys read are variableId1 and variableId2.
                String varId = (String) dataProviderParameters.get("variableId" + (variablesNum > 1 ? (i + 1) : ""));
                // Keying by the lower-cased name merges Cost and COST into one entry; the later
                // spelling replaces the value, but the first position is kept.
                options.put(varId.toLowerCase(), varId);
            }
        }
        String monteVariables = (String) dataProviderParameters.get("monteIdentifyingVrs");
        // Values of two characters or fewer, such as the "[]" that List.toString gives for an
        // empty list, are treated as holding no variables.
        if (monteVariables != null && monteVariables.length() > 2) {
            List<String> monteIdentifyingVrs = TreePrefsReader.splitPreference(monteVariables);
            for (String var : monteIdentifyingVrs) {
                options.put(var.toLowerCase(), var);
            }
        }
        return List.copyOf(options.values());
    }

    /**
     * Returns a pair: the value at index 0 and the error details at index 1, which stays an empty
     * string when the node reports no error.
     */
    private static Object[] evaluateVariable(AnalysisNode evaluateNode, String identifyingVariable) {
        Object[] res = new Object[2];
        res[1] = "";
        try {
            res[0] = evaluateNode.evaluate(identifyingVariable, false);
        } catch (Exception e) {
            // An evaluation exception yields 0.0, so the report still gets a numeric value.
            res[0] = 0.0;
        }
        AnalysisNodeCalculationData calculationData = evaluateNode.getAnalysisData();
        CalculationErrorData calculationErrorData = calculationData == null ? null : calculationData.getNodeCalcErrorData();
        if (calculationErrorData != null && calculationErrorData.isError()) {
            res[1] = calculationErrorData.getErrorDetails();
            // Clearing the flag after copying its details keeps the error from being reported
            // again for the next variable or by later error checks.
            calculationErrorData.setError(false);
        }
        return res;
    }
}
