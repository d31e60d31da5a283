package com.dradalia.treeagepro.analysis.reports.internal;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.reports.basic.DecisionInfo;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.tree.internal.TreePreferencesAnalyze;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.math.DistStats;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

/****
 * Class that holds the decision information at a node.
 *
 */
public class DecisionInfoImpl extends DecisionInfo
{
    /****
     * Convenience class to hold montecarlo rank data.
     */
    private static final class MonteStrategy extends StrategyImpl
    {
        /**
         * Stays null when the output has no trackers, so getTrackers returns null in that case.
         */
        private double[] trackers;

        /****
         * Ctor.
         *
         * @param origOrder   index of the strategy.
         * @param output      The montecarlo output
         * @param cache       instance of the current tree
         * @throws SQLException if the montecarlo statistics cannot be read
         */
        private MonteStrategy(final int origOrder,
                              final MonteCarloOutput output,
                              final TreePreferencesCache cache) throws SQLException
        {
            // The strategy name comes from the Monte Carlo object when one is present, otherwise
            // from the output itself.
            super(origOrder,
                  output.getMonteCarlo() == null ?
                  output.getStrategyName(origOrder) : output.getMonteCarlo().getStrategyName(origOrder),
                  TreePreferencesUtils.getNumberOfEnabledPayoffs(cache));

            // The stored value is the sum when the basic parameters ask for sums, otherwise the
            // mean. The extra payoffs below follow the same rule.
            final DistStats evStatsValues = output.getDataManager().getEVStats(origOrder, true, true).getStats();

            //set counts
            evStore.setEV(output.getBasicParams().useSumForValue() ? evStatsValues.getSum() : evStatsValues.getMean());

            //set extras
            for (final int i : TreePreferencesUtils.getEnabledPayoffs(cache))
            {
                // Stats are read at payoff index i - 1, while the EV store extra is keyed by i
                // itself.
                final DistStats statsValuesX =
                    output.getDataManager().getStats(PrefConst.Attributes.ATTRIBUTE,
                                                    PrefConst.MonteOutputTypes.EXTRAPAY,
                                                    origOrder,
                                                    i - 1,
                                                    true,
                                                    true).getStats();

                evStore.setExtra(i, output.getBasicParams().useSumForValue() ? statsValuesX.getSum() : statsValuesX.getMean());
            }

            // Only trackers whose display name is set to show in rankings are averaged. For
            // example, display names [A, B, C] with only B and C shown give indexes [1, 2].
            if (output.getTrackerCt() > 0)
            {
                //get showintrackingrankings
                final List<String> trackeNames2 = output.getMonteLists().getTrackerNamesDisplay();
                final int[] trackers2 =
                    IntStream.range(0, trackeNames2.size()).filter(trackerIndex -> //
                    TreePreferencesUtils.showTrackerInRankings(cache, trackeNames2.get(trackerIndex))).toArray();
                //get showintracking average
                trackers = output.getData().getTrackersAverageValues(origOrder, trackers2);
            }
        }

        /**
         * May return null; see the trackers field.
         */
        @Override
        public double[] getTrackers()
        {
            return trackers;
        }
    }

    /****
     * Ctor for Strategy storage.
     *
     * @param atNode the node holding the decision
     * @param evNode the expected values at the node
     * @param values the calculation requirements
     */
    public DecisionInfoImpl(final AnalysisNode atNode,
                            final EVStore evNode,
                            final AnalysisBase.CalcRequirements values)
    {
        super(atNode, evNode, values);
    }

    /****
     * Ctor that uses the montecarlo data as the basis of the decision table.
     *
     * @param montecarloResults Montecarlo results data.
     * @param cache             The current tree information.
     */
    public DecisionInfoImpl(final MonteCarloOutput montecarloResults, final TreePreferencesCache cache)
    {
        // Starts from an empty list and takes the optimal direction from the Monte Carlo output.
        // Strategies are added in original order 0..n-1.
        super(new ArrayList<Strategy>(), montecarloResults.isOptPathHigh());

        try
        {
            for (int i = 0; i < montecarloResults.getStrategyCt(); ++i)
                getStrategiesSorted().add(new MonteStrategy(i, montecarloResults, cache));

            // Ranking runs only after every strategy has been added.
            sortAndRank(cache);
        }
        catch (final SQLException ex)
        {
            LoggingUtil.getLog().error("", ex);
            // On a read failure the error is logged and the table is left empty instead of partly
            // filled.
            getStrategiesSorted().clear();
        }
    }

    /****
     * Ctor to populate with values
     *
     * @param strategiesAll the strategy values
     * @param optimalHigh   whether the optimal value is the highest
     * @param comparator    the comparator used to sort the strategies
     */
    public DecisionInfoImpl(final List<Strategy> strategiesAll,
                            final boolean optimalHigh,
                            final StrategyComparator comparator)
    {
        super(strategiesAll, optimalHigh, comparator);
    }

    @Override
    protected Strategy createStrategy(final AnalysisNode nodeIn,
                                      final int originalOrder,
                                      final TreePreferencesAnalyze prefs)
    {
        return new StrategyImpl((AnalysisNodeImpl) nodeIn, originalOrder, prefs);
    }

    @Override
    public Strategy getOptimal(final AnalysisBase.CalcRequirements requirements,
                               final IAnalysisNodeProxy treeNodeProxyIn,
                               final EVStore evNodeIn)
    {
        // Relies on index 0 of the sorted list being the optimal strategy. An empty list throws
        // IndexOutOfBoundsException here.
        final Strategy strategy = getStrategiesSorted().get(0);//guaranteed optrwd
        final int originalOrderOptimal = strategy.getOrigOrder();

        // The children are indexed by original order, so getOrigOrder must match the child's
        // position in kids.
        final List<IAnalysisNodeProxy> kids = treeNodeProxyIn.getKids();

        // Fills evNodeIn from the optimal child before the loop, because the loop compares every
        // child against this EV.
        evNodeIn.set(((AnalysisNodeImpl) kids.get(originalOrderOptimal)).getEVStore());

        //determine if any of the children have the same pathoptimal rewards and
        //if so mark them as being optimal.
        for (final IAnalysisNodeProxy treeNodeProxy2In : kids)
        {
            // Excluded strategies are never marked optimal, even when their EV is equal.
            if (treeNodeProxy2In.getTreeNodeMaster().isStrategyExcluded())
                continue;

            // Exact equality, so the optimal child itself and every exact tie are added to the
            // optimals. Both casts need the proxies to be AnalysisNode instances.
            if (((AnalysisNode) treeNodeProxy2In).getEVStore().getEV() == evNodeIn.getEV())
                ((AnalysisNode) treeNodeProxyIn).getNodeCache().getOptimals().add(treeNodeProxy2In);
        }

        return strategy;
    }
}
