/*
 * Shows the path probability of a selected node, recalculated on demand, and records the run as a
 * PATH_PROB stored analysis. The root node is excluded unless a stored analysis supplies the node.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Optional;

import org.eclipse.ui.IWorkbenchPage;

public class DisplayPathProbabilityAction extends AbstractCalculationAction
{
    public static final String ID = "pathProbability";

    /**
     * The && short-circuits, so the first element is cast only after super.isEnabled accepts the
     * selection; a stored analysis skips the root check entirely.
     */
    @Override
    public boolean isEnabled()
    {
        // Do not allow root node selection
        return super.isEnabled() && (getStoredAnalysis() != null || !SemanticUtil.isRoot(
                ((TreeNodeEditPart) getStructuredSelection().getFirstElement()).getSemanticNode()));
    }

    public DisplayPathProbabilityAction(final IWorkbenchPage page)
    {
        super(page);
        setId(ID);
        setText(Messages.cmd_DisplayPathProbabilityAction_PathProbability);
    }

    @Override
    protected String getResult(final AnalysisNode node, final AnalysisBase.CalcRequirements canAbort)
    {
        final boolean isApendProbabilityEnding = true;
        final AnalysisBase.CalcRequirements pathAlternative = null;

        // No alternative requirements are passed and the flag is false. The result text is built
        // before the run is recorded, and true asks getSingleResult to append its probability
        // ending.
        final double probThruPos = node.recalculatePathProb(pathAlternative, false);
        final String result = getSingleResult(node, probThruPos, isApendProbabilityEnding);

        new SimpleParams(node, StoredAnalysisPrefs.AnalysisSubtype.PATH_PROB).storeNewAnalysis();
        return result;
    }

    @Override
    protected Optional<String> getDisabledTooltip()
    {
        // The subtree message is shown only when the superclass offers no tooltip.
        return super.getDisabledTooltip().or(() -> (Optional.of("Enabled only on subtree nodes")));
    }
}
