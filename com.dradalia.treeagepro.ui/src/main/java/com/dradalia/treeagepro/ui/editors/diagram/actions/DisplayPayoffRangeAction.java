/*
 * Reports the lowest and highest potential payoff values of a node, computed by PayoffRange, as
 * tab-separated text, then records a RANGE stored analysis. Row and column labels come from
 * localized messages read once in the constructor. Numbers are formatted with a preferences cache
 * built from the tree's active preferences set.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.PayoffRange;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Optional;

import org.eclipse.ui.IWorkbenchPage;

public class DisplayPayoffRangeAction extends AbstractCalculationAction
{
    public static final String ID = "payoffRange";
    private final String lowestPW;
    private final String highestPW;
    private final String cost;
    private final String effect;

    public DisplayPayoffRangeAction(final IWorkbenchPage page)
    {
        super(page);
        setId(ID);
        setText(Messages.cmd_DisplayPayoffRangeAction_PayoffRange);
        lowestPW = Messages.cmd_DisplayPayoffRangeAction_LowestPotentialValue;
        highestPW = Messages.cmd_DisplayPayoffRangeAction_HighestPotentialValue;
        cost = Messages.cmd_DisplayPayoffRangeAction_Cost;
        effect = Messages.cmd_DisplayPayoffRangeAction_Effects;
    }

    @Override
    protected String getResult(final AnalysisNode node, final AnalysisBase.CalcRequirements canAbort)
    {
        final PayoffRange pr = new PayoffRange(node, canAbort);
        final TreeDocumentProxy treeProxy = node.getTreeDocumentProxy();
        // A new cache is built on every call, so formatting follows whichever preferences set is
        // active at that moment.
        final TreePreferencesCache cache = new TreePreferencesCache(treeProxy.getTreeDocument().getActivePreferencesSet());
        String rangeString;
        if (treeProxy.getPreferences().isCE())
        {
            // In CE mode the text is three lines: a header with leading tabs placing cost and
            // effect over the value columns, then the low and high rows, each holding a cost and
            // an effect value.
            final String header = "\t\t\t" + cost + "\t" + effect;
            final String lowString = lowestPW + "\t" + cache.formatRegional(pr.getLowCost()) + "\t"
                    + cache.formatRegional(pr.getLowEffect());
            final String highString = highestPW + "\t" + cache.formatRegional(pr.getHighCost()) + "\t"
                    + cache.formatRegional(pr.getHighEffect());
            rangeString = String.join("\n", header, lowString, highString);
        }
        else
        {
            // Otherwise each row holds one value plus a trailing tab, and the text opens with a
            // newline, so it shows an empty line followed by the low and high rows.
            final String lowString = lowestPW + "\t" + cache.formatRegional(pr.getLow()) + "\t";
            final String highString = highestPW + "\t" + cache.formatRegional(pr.getHigh()) + "\t";
            rangeString = "\n" + lowString + "\n" + highString;
        }
        // The analysis is recorded only after the text has been formatted.
        new SimpleParams(node, StoredAnalysisPrefs.AnalysisSubtype.RANGE).storeNewAnalysis();
        return rangeString;

    }

    @Override
    protected Optional<String> getDisabledTooltip()
    {
        return super.getDisabledTooltip().or(() -> (Optional.of("Disabled when no node is selected")));
    }
}
