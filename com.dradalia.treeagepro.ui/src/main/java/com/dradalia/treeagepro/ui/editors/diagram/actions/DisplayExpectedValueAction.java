/*
 * Computes expected values for a node in two forms: as report text for the action's result, and as
 * per-payoff numbers through the static getStrategiesEV. Both record the run as an EV stored
 * analysis through SimpleParams. Both call calcSubtreeEVs on a node before reading its cached or
 * stored values. getResult formats one EV, or cost and effectiveness, as the tree preferences
 * choose, then adds extra payoffs and, at a decision node, the optimal branches. getStrategiesEV
 * evaluates each child of a decision node, or the node itself otherwise, through calcEV.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.google.common.collect.Maps;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.tree.ITreeCalculationPreferences;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.ui.IWorkbenchPage;

public class DisplayExpectedValueAction extends AbstractCalculationAction
{
    public static final String ID = "expectedValue";

    public DisplayExpectedValueAction(final IWorkbenchPage page)
    {
        super(page);
        setId(ID);
        setText(Messages.cmd_DisplayExpectedValueAction_ExpectedValue);

    }

    @Override
    protected String getResult(final AnalysisNode node, final AnalysisBase.CalcRequirements canAbort)
    {
        final StringBuilder sb = new StringBuilder();
        final ITreeCalculationPreferences preferences = node.getTreeDocumentProxy().getPreferences();

        new SimpleParams(node, StoredAnalysisPrefs.AnalysisSubtype.EV).storeNewAnalysis();

        // prompting standard result start text
        sb.append(MessageFormat.format("Active payoff(s) at node {0}:", StringUtil.nz(node.getLabelTrimmed())));

        // get and store results for subtree
        node.calcSubtreeEVs(canAbort);

        if (preferences.isCE() == false)
        {
            // The cache is read only after calcSubtreeEVs ran above. Benefit-cost trees use the
            // benefit format for the EV; all others use the general format.
            final double val = node.getNodeCache().getExpValNow();
            final NumericFormatPrefs nf = preferences.isBenefitCost() ? preferences.getBenefitNF()
                    : preferences.getNF();
            sb.append(MessageFormat.format("\n\tEV = {0}", nf.decorateEV(val)));
        }
        else // CE
        {
            // In CE mode cost and effectiveness each use their own format, each on its own
            // tab-indented line.
            sb.append(MessageFormat.format("\n\tCost = {0}\n\tEff = {1}",
                    preferences.getCostNF().formatEV(node.getNodeCache().getCostNow(), true),
                    preferences.getEffNF().formatEV(node.getNodeCache().getEffNow(), true)));
        }

        // Extra payoffs are listed only when the preference count is positive. A payoff with no
        // stored name shows as Payoff plus its number, such as Payoff3.
        if (preferences.getReportExtraAttributes() > 0)
        {
            sb.append("\nExtra payoffs:");
            for (final int intRange : TreePreferencesUtils.getExtraPayoffs(preferences.getTreePreferencesCache()))
            {
                final double value = node.getNodeCache().getEVStore().getExtra(intRange);
                sb.append(MessageFormat.format("\n\t{0} = {1}",
                        preferences.getTreePreferencesCache().getPayoffName(intRange, "Payoff" + (intRange)),
                        preferences.getNumericFormatting().formatPayoffN(preferences.getTreePreferencesCache(),
                                intRange, value, false)));
            }
        }

        // Every child flagged optimal is listed, separated by semicolons. With two or more optimal
        // children the indifferent message follows, so a tie between A and B reads A; B and then
        // that message.
        if (node.getType().equals(NodeType.DECISION_NODE))
        {
            sb.append(Messages.dlg_DisplayExpectedValueAction_OptimalChoice);
            final List<IAnalysisNodeProxy> kids = node.getKids();
            int found = 0;
            for (final IAnalysisNodeProxy kid : kids)
            {
                // Each child proxy is cast to AnalysisNode to reach isOptimal.
                final AnalysisNode n = (AnalysisNode) kid;
                if (n.isOptimal())
                {
                    if (found > 0)
                    {
                        sb.append("; ");
                    }
                    sb.append(kid.getLabelTrimmed());
                    found++;
                }
            }
            if (found > 1)
            {
                sb.append(Messages.dlg_DisplayExpectedValueAction_indifferent);
            }

        }

        return sb.toString();

    }

    /**
     * Returns each evaluated node's name ID mapped to its values keyed by payoff number. The outer
     * linked map keeps the order in which nodes are evaluated; the inner maps are plain hash maps
     * with no set order.
     */
    public static Map<String, Map<Integer, Double>> getStrategiesEV(final AnalysisNode node, final AnalysisBase.CalcRequirements canAbort)
    {
        final Map<String, Map<Integer, Double>> returnMap = Maps.newLinkedHashMap();

        final TreeDocumentProxy document = node.getTreeDocumentProxy();

        new SimpleParams(node, StoredAnalysisPrefs.AnalysisSubtype.EV).storeNewAnalysis();

        final List<Integer> payoffNums = TreePreferencesUtils.getPayoffs(document.getTreeDocument());

        // At a decision node only the children get entries, one each, and the node itself gets
        // none. Any other node type yields a single entry for the node.
        if (node.getType() == NodeType.DECISION_NODE)
        {
            for (final IAnalysisNodeProxy kid : node.getKids())
            {
                calcEV(returnMap, (AnalysisNode) kid, canAbort, document.getTreeDocument(), payoffNums);
            }
        }
        else
        {
            calcEV(returnMap, node, canAbort, document.getTreeDocument(), payoffNums);
        }
        return returnMap;
    }

    private static void calcEV(final Map<String, Map<Integer, Double>> map, final AnalysisNode node, final AnalysisBase.CalcRequirements canAbort,
            final TreeDocument doc, final List<Integer> payoffNums)
    {
        // Each evaluated node recalculates its own subtree, so a decision node with three children
        // runs three subtree calculations.
        node.calcSubtreeEVs(canAbort);
        final TreePreferencesCache pc = TreePreferencesRegistry.getTreePreferences(doc).getPrefsCache();
        for (final int payoffNum : payoffNums)
        {
            final double payoffTotal;
            // The payoff number picks the stored value: outside CE the active payoff reads the EV,
            // in CE the cost and effectiveness payoffs read cost and effect, and any other number
            // reads the extra store. In CE with cost payoff 1, effectiveness payoff 2 and payoffs
            // [1, 2, 3], the entries are cost, effect and extra 3.
            if (!canAbort.isCE() && payoffNum == pc.activePayoff())
            {
                payoffTotal = node.getEVStore().getEV();
            }
            else if (canAbort.isCE() && payoffNum == pc.costPayoffCE())
            {
                payoffTotal = node.getEVStore().getCost();
            }
            else if (canAbort.isCE() && payoffNum == pc.effectivenessPayoffCE())
            {
                payoffTotal = node.getEVStore().getEff();
            }
            else
            {
                payoffTotal = node.getEVStore().getExtra(payoffNum);
            }
            // Nodes that share a name ID share one inner map, where a later value for the same
            // payoff number replaces the earlier one.
            map.computeIfAbsent(node.getTreeNodeMaster().getNameID(), k -> Maps.newHashMap()).put(payoffNum, payoffTotal);
        }
    }

    @Override
    protected Optional<String> getDisabledTooltip()
    {
        // The node message is shown only when the superclass has no tooltip.
        return super.getDisabledTooltip().or(() -> (Optional.of("Disabled when no node is selected")));
    }

}
