/*
 * Computes a single value for one tree node and shows it as text, while concrete subclasses supply
 * the calculation through getResult. The node comes either from a linked stored analysis or from
 * the one tree node selected in the diagram. doRun resolves the node and checks the EV
 * preconditions. It then runs the pre-analysis, the subclass calculation and the post-analysis.
 * Errors are collected from exceptions or from the node's calculation data, and either an error
 * dialog or a result dialog is shown. The stored analysis link, set from outside, changes both the
 * enablement rules and where the node comes from.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.google.common.collect.ImmutableMap;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.PostAnalysis;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCalculationData;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.tree.ITreeCalculationPreferences;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.oi.impl.IStoredAnalysisRunner;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.ui.configurators.ConsoleCustomizer;
import com.dradalia.treeagepro.ui.dialogs.AbstractTextAreaDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.AnalysisPreconditions;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.HashMap;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Base class for actions performing single calculations (one value in by some algorithm, one value out)
 */
public abstract class AbstractCalculationAction extends TreeDiagramEditorAwareAction
        implements IStoredAnalysisRunner.IStoredAnalysisAction
{
    /**
     * Serves twice: as the only key of the value map passed to the report dialog and as the key
     * argument given to that dialog.
     */
    private static final String KEY_RESULTS = Messages.cmd_AbstractCalculationAction_Results;

    /**
     * @param part the containing workbench part
     */
    public AbstractCalculationAction(IWorkbenchPart part)
    {
        super(part);
    }

    /**
     * @param page the workbench page
     */
    public AbstractCalculationAction(IWorkbenchPage page)
    {
        super(page);
    }

    @Override
    public void refresh()
    {
        // Contributions bound to this command id re-read their state when refreshElements runs, so
        // the id must match the "com.dradalia.treeagepro.ui.diagram." prefix plus getId().
        final String cmdId = "com.dradalia.treeagepro.ui.diagram." + getId(); //$NON-NLS-1$

        // Enablement is recomputed through the isEnabled override rather than cached, and the
        // tooltip follows it. When getDisabledTooltip is empty, which is every disabled case
        // except rollback, the plain "Disabled" text is used.
        setEnabled(isEnabled());
        setToolTipText(isEnabled() ? getEnabledTooltip() : getDisabledTooltip().orElse(
                "Disabled"));

        PlatformUI.getWorkbench().getService(ICommandService.class).refreshElements(
                cmdId, null);
    }

    @Override
    public boolean isEnabled()
    {
        final IWorkbenchPart part = getWorkbenchPart();
        // The order of checks matters. Rollback disables even a linked stored analysis, and a
        // stored analysis enables the action whatever is selected. Otherwise exactly one element
        // must be selected, and it must be a TreeNodeEditPart with a semantic node. For example,
        // two selected nodes give false.
        if (part instanceof TreeDiagramEditor && ((TreeDiagramEditor)part).isRollback())
        {
            return false;
        }
        else if (getStoredAnalysis() != null)
        {
            return true;
        }
        else if (getStructuredSelection().size() != 1)
        {
            return false;
        }
        else if (!(getStructuredSelection().getFirstElement() instanceof TreeNodeEditPart)
                || ((TreeNodeEditPart)getStructuredSelection().getFirstElement()).getSemanticNode() == null)
        {
            return false;
        }

        //Conditions ok, go on
        return true;
    }

    /**
     * @return the tool tip to use when enabled
     */
    protected String getEnabledTooltip()
    {
        // Removing "&" strips mnemonic markers from the action text, so a text of "E&V" gives
        // "Display EV".
        return "Display " + getText().replace("&", ""); //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * @return the tool tip to use when disabled
     */
    protected Optional<String> getDisabledTooltip()
    {
        final IWorkbenchPart part = getWorkbenchPart();
        // Only rollback produces a reason; the other disabled cases return empty and refresh falls
        // back to its generic text.
        if (part instanceof TreeDiagramEditor && ((TreeDiagramEditor)part).isRollback())
        {
            return Optional.of("Disabled when Rollback is on"); //$NON-NLS-1$
        }

        return Optional.empty();
    }

    @Override
    protected void doRun(final IProgressMonitor monitor)
    {
        try
        {
            final AnalysisNode node;

            if (getStoredAnalysis() != null)
            {
                // In stored-analysis mode, the node is looked up in the analysis proxy of the
                // stored analysis's own tree document, not in the editor's selection.
                final TreeDocumentProxy proxy = TreeDocumentProxy.getAdapter(getStoredAnalysis().getTreeDocument());
                final StoredAnalysisPrefs.StoredAnalysis analysis = getStoredAnalysis();
                final ImmutableMap map = analysis.getMap();
                //get the node from the params, or the selection
                if (map == null)
                {
                    // Without a parameter map, the first entry of the stored analysis's selection
                    // is used.
                    node = new SimpleParams(analysis, proxy).getSelection().get(0);
                }
                else
                {
                    // With a map, the "node" property holds a path that is resolved from the
                    // proxy's root analysis node.
                    final String path = StoredAnalysisPrefs.getRequiredProperty(map, "node"); //$NON-NLS-1$
                    node = (AnalysisNode)TreeNodeProxyUtilities.readPathToNode(proxy.getRootAnalysisNode(), path);
                }
            }
            else
            {
                final TreeNodeEditPart node2 = (TreeNodeEditPart)getStructuredSelection().getFirstElement();

                // The selected semantic node goes through the exclusion precondition before its
                // analysis node is found by its tree path.
                AnalysisPreconditions.checkNodeExclusion(node2.getSemanticNode());

                node = TreeNodeProxyUtilities.getAnalysisNodeByTreePath(node2.getSemanticNode(),
                        TreeEditUtil.getTreePath(node2, true));
            }
            //Verify EV calcs
            if (node != null && AnalysisPreconditions.verifyEV(node.getTreeDocumentProxy().getTreeDocument()))
            {
                //For calculations the console is automatically activated!
                ConsoleCustomizer.setupCalcConsole(Optional.of(1));

                String result = null;
                CalculationErrorData errorData = null;

                try
                {
                    // The requirements are built on the node itself, and preAnalysis runs on them
                    // before the subclass is asked for a value. An error reported by the
                    // pre-analysis skips getResult entirely.
                    final AnalysisBase.CalcRequirements rqmts = node.setCalcReq(null);
                    PostAnalysis.preAnalysis(rqmts);

                    if (rqmts.isError())
                    {
                        errorData = rqmts.getErrorData();
                    }
                    else
                    {
                        // The subclass may record an error in rqmts instead of throwing, which is
                        // why the error flag is checked again below before post-processing.
                        result = getResult(node, rqmts);
                        //do not do post-process if error occurred!
                        if (!rqmts.isError())
                        {
                            PostAnalysis.postAnalysis(rqmts);
                        }
                    }
                }
                catch (final WrappedException.WrappedNodeException wne)
                {
                    // Node exceptions carry their own error data, and that data is kept as it is.
                    errorData = wne.getErrorData();
                }
                catch (final Exception ex)
                {
                    // Any other exception becomes message-only error data and is logged, so result
                    // stays null.
                    errorData = new CalculationErrorData(ex.getMessage());
                    LoggingUtil.getLog().error("", ex); //$NON-NLS-1$
                }

                final AnalysisNodeCalculationData calcData = node.getAnalysisData();
                if (calcData != null)
                {
                    // prepareGC runs whether or not the calculation succeeded. The node's own
                    // error data is taken only when nothing was captured above, so error data from
                    // an exception takes priority.
                    calcData.prepareGC();

                    //retrieve error data if existing
                    if (errorData == null)
                    {
                        errorData = calcData.getNodeCalcErrorData();
                    }
                }

                //Without a result, existing error data lacking details gets a generic error message
                if (result == null && errorData != null && !errorData.isError())
                {
                    errorData.setErrorMessage(Messages.cmd_AbstractCalculationAction_error);
                }

                final Shell shell;
                // The page constructor can leave no workbench part, and in that case the shell
                // comes from the page's active part.
                if (getWorkbenchPart() != null)
                {
                    shell = getWorkbenchPart().getSite().getShell();
                }
                else
                {
                    shell = getWorkbenchPage().getActivePart().getSite().getShell();
                }

                //display error statement
                if (errorData != null && errorData.isError())
                {
                    // Error data already marked as shown gets no second dialog. Otherwise the
                    // error node is revealed before the message appears.
                    if (!errorData.errorShown())
                    {
                        EditorsUtil.revealErrorNode(errorData);
                        MessageDialog.openInformation(shell, Messages.cmd_AbstractCalculationAction_error,
                                errorData.getErrorDetails());
                    }
                }
                else
                {
                    //Recreate the link list
                    AnalysisUtilities.writeStatisticsDynamicLinks(node);

                    //open report page if report page is allowed
                    if (getStoredAnalysis() == null || getStoredAnalysis().isOpenReport())
                    {
                        final HashMap<String, Object> valueMap = new HashMap<>(1);
                        // The result dialog shows this single entry, titled with the action text
                        // without mnemonic markers.
                        valueMap.put(KEY_RESULTS, result);

                        final AbstractTextAreaDialog dlgReport = new AbstractTextAreaDialog(shell, true,
                                getText().replace("&", ""), //$NON-NLS-1$ //$NON-NLS-2$
                                valueMap, KEY_RESULTS);
                        dlgReport.open();
                    }
                }
            }
        }
        catch (final Exception e)
        {
            throw ErrorHandler.wrap(e);
        }
    }

    @Override
    protected boolean isSelectionListener()
    {
        return true;
    }

    // ACTION ----------------------------------------------------------------

    /**
     * Retrieves the calculation result on the specified node
     *
     * @param node The node to be calculated
     * @param rqmts Calculation requirements.
     * @return the result
     */
    protected abstract String getResult(AnalysisNode node, AnalysisBase.CalcRequirements rqmts);

    /**
     * @param node The node for which the EV is retrieved
     * @param result The calculated result
     * @param isProbability if the result is a single probability
     * @return The single result to indicate
     */
    protected String getSingleResult(AnalysisNode node, double result, boolean isProbability)
    {
        // A probability is formatted with formatProb(result, true) and any other value with
        // decorateEV. Both come from the tree's number format preferences.
        final ITreeCalculationPreferences prefs = node.getTreeDocumentProxy().getPreferences();
        final String strResult = isProbability ? prefs.getNF().formatProb(result, true) : prefs.getNF().decorateEV(
                result);
        final String strNodeName = StringUtil.nz(node.getLabelTrimmed());

        // The atNode message is bound with three arguments in this order: the action text without
        // "&", the trimmed node label and the formatted value.
        return NLS.bind(Messages.cmd_AbstractCalculationAction_atNode, new Object[] {
                getText().replace("&", ""), strNodeName, strResult }); //$NON-NLS-1$ //$NON-NLS-2$
    }

    // ANALYSIS STUFF --------------------------------------------------------

    private IStoredAnalysisRunner.IStoredAnalysisLink storedAnalysisLink = null;

    @Override
    public void setStoredAnalysisLink(final IStoredAnalysisRunner.IStoredAnalysisLink storedAnalysis)
    {
        // Setting a null link switches the action back to selection mode, because
        // getStoredAnalysis then returns null.
        this.storedAnalysisLink = storedAnalysis;
    }

    /**
     * @return the stored analysis, or null if there is no link
     */
    public StoredAnalysisPrefs.StoredAnalysis getStoredAnalysis()
    {
        return storedAnalysisLink == null ? null : storedAnalysisLink.getStoredAnalysis();
    }

    @Override
    public IStoredAnalysisRunner.IStoredAnalysisLink getStoredAnalysisLink()
    {
        return storedAnalysisLink;
    }

    /**
     * Updates the link to a refreshed tree document
     */
    public void updateLink()
    {
        if (getStoredAnalysisLink() != null)
        {
            // Does nothing when no link is set.
            getStoredAnalysisLink().update(null, null);
        }
    }

    protected TreeDocument getTreeDocument()
    {
        // The linked document comes first. If there is none, the element of the editor's GMF
        // diagram is used when it is a TreeDocument; otherwise the result is null.
        TreeDocument doc = null;
        if (getStoredAnalysisLink() != null)
        {
            doc = getStoredAnalysisLink().getTreeDocument();
        }
        if (doc == null && getWorkbenchPart() instanceof DiagramEditor)
        {
            final Diagram gmfDiagram = ((DiagramEditor)getWorkbenchPart()).getDiagram();
            if (gmfDiagram != null && gmfDiagram.getElement() instanceof TreeDocument)
            {
                doc = (TreeDocument)gmfDiagram.getElement();
            }
        }

        return doc;
    }

}
