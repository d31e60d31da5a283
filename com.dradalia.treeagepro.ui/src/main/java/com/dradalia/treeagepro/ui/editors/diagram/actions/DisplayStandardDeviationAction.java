/*
 * Reports the standard deviation at a node, computed by ProbabilityDistributionFactory, and
 * records a STD_DEV stored analysis. In the diagram the action is limited to chance nodes, but a
 * stored analysis lifts that limit.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbabilityDistributionFactory;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Optional;

import org.eclipse.ui.IWorkbenchPage;

public class DisplayStandardDeviationAction extends AbstractCalculationAction
{
    public static final String ID = "standardDeviation";

    public DisplayStandardDeviationAction(final IWorkbenchPage page)
    {
        super(page);
        setId(ID);
        setText(Messages.dlg_DisplayStandardDeviationAction_StandardDeviation);
    }

    /**
     * The && short-circuits, so the first selected element is cast only once super.isEnabled
     * accepts the selection.
     */
    @Override
    public boolean isEnabled()
    {
        // Only enable on chance nodes (several outcomes), unless a stored analysis is used
        return super.isEnabled() && (getStoredAnalysis() != null || ((TreeNodeEditPart)getStructuredSelection().getFirstElement()).getSemanticNode().getNodeType().equals(NodeType.CHANCE_NODE));
    }

    @Override
    protected String getResult(final AnalysisNode node, final AnalysisBase.CalcRequirements canAbort)
    {
        final double sd = new ProbabilityDistributionFactory().getStandardDeviation(node, canAbort);
        // The value is formatted by getSingleResult without the probability ending.
        final String result = getSingleResult(node, sd, false);
        // Recording comes after the result is built, so an exception in the calculation leaves no
        // stored analysis.
        new SimpleParams(node, StoredAnalysisPrefs.AnalysisSubtype.STD_DEV).storeNewAnalysis();
        return result;
    }

    @Override
    protected Optional<String> getDisabledTooltip()
    {
        // The chance-node message is shown only when the superclass has no tooltip.
        return super.getDisabledTooltip().or(() -> (Optional.of("Disabled when no Chance node is selected")));
    }
}
