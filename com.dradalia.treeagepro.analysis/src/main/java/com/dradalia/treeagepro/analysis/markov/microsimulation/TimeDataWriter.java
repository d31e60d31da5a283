/*
 * Builds time-report rows for a Monte Carlo microsimulation of a Markov model and stores them in
 * the processor's raw output data. checkTimeReports must run first. It returns early unless the
 * processor is a MonteCarloProcessor and time reports are enabled. Otherwise it checks the row
 * count, builds a filter mask over reward, time, distribution and tracker values, sizes lastAttrs
 * and fills the nodes table from every state's subtree. reportTimeData then collects the current
 * values, keeps the flagged ones, optionally skips a row that matches the previous one, and
 * appends it. The rows share the filter mask, its size, the last written row and a row counter.
 */
package com.dradalia.treeagepro.analysis.markov.microsimulation;

import com.google.common.primitives.Doubles;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.montecarlo.MonteBasicUserParams;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloProcessor;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil;
import com.dradalia.treeagepro.analysis.threads.AnalysisProcessor;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.identifiers.TreeDistributionSampler;
import com.dradalia.treeagepro.identifiers.TreeTracker;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class TimeDataWriter {

    private final AnalysisProcessor processor;
    private final GlobalTrackersTimeDataWriter globalTrackersTimeDataWriter;

    /**
     * Starts true; only checkTimeReports clears it, when time reports are disabled, and
     * reportTimeData writes nothing while it is false.
     */
    private boolean timeEvents = true;
    /**
     * When true, reportTimeData drops any row whose filtered values equal the previously written
     * row.
     */
    private boolean skipRecordsWithoutDataUpdates = false;

    private boolean doVOI;
    private boolean doSamples;
    /**
     * Mask over the concatenated value layout: attrCount reward slots, then attrCount time slots,
     * then one slot per multivariate distribution component, then one per tracker.
     */
    private boolean[] filterFlags;
    /**
     * Count of true entries in filterFlags, which is the length of every filtered row.
     */
    private int filteredSize;
    /**
     * Copy of the last filtered row appended; allocated by checkTimeReports, so reportTimeData
     * depends on that call having run.
     */
    private double[] lastAttrs;

    /**
     * Incremented before each appended row, so the first row gets 1; nothing in this class resets
     * it.
     */
    private int rowIndex;

    public TimeDataWriter(AnalysisProcessor processor) {
        this.processor = processor;
        globalTrackersTimeDataWriter = new GlobalTrackersTimeDataWriter();
    }

    /**
     * reportTimeData uses DES_NODE here to record elapsed total time instead of the stage number.
     */
    private static NodeSubtype getRootNodeSubtype(final MarkovStateOrTransition node) {
        return node.getMarkovRoot().getTreeNodeFacade().getTreeNodeMaster().getNodeSubtype();
    }

    void checkTimeReports(final IdentifierTables tables, final MarkovTrial markovTrial) {

        if (!(processor instanceof MonteCarloProcessor)) {
            return;
        }

        final MonteCarloOutput output = ((MonteCarloProcessor) processor).getOutput();
        final MonteBasicUserParams basicParams = output.getBasicParams();
        final boolean isDES = false;
        doVOI = basicParams.isDoVOI();
        doSamples = basicParams.isDoVOI() || basicParams.isDo2ndOrder();

        final TreePreferencesCache treePrefs = output.getTreePrefs();
        if (!TimeReportsUtil.isTimeReportsEnabled(treePrefs, output)) {
            timeEvents = false;
            return;
        }

        // The first factor is cast to long, so the whole product is computed in long; for example,
        // 10 VOI × 100 samples × 1000 trials × 3 strategies gives 3,000,000 rows.
        final long maxRows = (long) (doVOI ? tables.sampleVOISize.getValueRawInt() : 1) *
                (doSamples ? tables.sampleSize.getValueRawInt() : 1) *
                tables.trialSize.getValueRawInt() *
                output.getStrategyCt();
        // True only when the row count does not survive narrowing to int, which aborts the run
        // with a message.
        if (maxRows != (int) maxRows) {
            throw new RuntimeException("The number of rows for time data is too high. Reduce the number of iterations or turn off time data recording.");
        }

        final TreePreferencesSet treePrefsSet = tables.getTreePreferences().getPrefsSet();
        skipRecordsWithoutDataUpdates = TreePreferencesUtils.getBoolean(treePrefsSet, "timeReportSkipNodeID");

        final int numDistMWs = IntStream.of(output.getDistsMultiVariate()).sum();
        final int numTrackers = output.getTrackerCt();
        final int attrCount = tables.getAttrCount();

        filterFlags = new boolean[2 * attrCount + numDistMWs + numTrackers];
        filteredSize = 0;

        // Payoff numbers are 1-based, and each selects its reward slot and the time slot attrCount
        // later; with attrCount 3, payoff 2 sets flags 1 and 4.
        for (int val : TimeReportsUtil.getFilteredPayoffs(treePrefs, output)) {
            filterFlags[val - 1] = true;
            filterFlags[val - 1 + attrCount] = true;
            filteredSize += 2;
        }
        int startDist = 2 * attrCount;
        final Set<Integer> filteredDistsIdx = TimeReportsUtil.getFilteredDistributions(treePrefs, output).stream()
                .map(distField -> distField.index)
                .collect(Collectors.toSet());
        // Every distribution advances startDist by its component count even when not selected,
        // keeping offsets aligned with the concatenation in reportTimeData.
        for (TreeDistributionSampler dist : output.getDistributionsList()) {
            if (filteredDistsIdx.contains(dist.getIndex())) {
                for (int a = 0; a < dist.getMultiVar(); a++) {
                    filterFlags[startDist + a] = true;
                    filteredSize++;
                }
            }
            startDist += dist.getMultiVar();
        }

        // Trackers are matched by lower-cased name, and each one's slot follows its position in
        // getTreeTrackers.
        final List<String> trackers = TimeReportsUtil.getFilteredTrackers(treePrefs, output, isDES);
        int a = 0;
        for (final TreeTracker tracker : output.getTreeTrackers()) {
            if (trackers.contains(tracker.getName().toLowerCase())) {
                filterFlags[startDist + a] = true;
                filteredSize++;
            }
            a++;
        }

        lastAttrs = new double[filteredSize];

        // Now write the node tables info for every state and its descendants
        for (final MarkovState state : markovTrial.getStates()) {
            fillNodesMap(state);
        }
    }

    /**
     * Recursively adds one nodes-table row per node, keyed by its subtree cache index, then
     * descends into every child proxy, which must be a MarkovSubtreeNode.
     */
    private void fillNodesMap(final MarkovStateOrTransition node) {
        final TreeNode treeNodeMaster = node.getMarkovProxy().getTreeNodeMaster();
        final int nodeIDIndex = SemanticUtil.getIDFromNameID(treeNodeMaster.getNameID());
        final int markovSubtreeCacheIndex = node.getMarkovSubtreeCacheIndex();
        final Integer parentNodeID = getParentNodeIndex(node);
        final int strategy = getNodeStrategy(node);
        final NodeType nodeType = treeNodeMaster.getNodeType();
        final NodeSubtype nodeSubtype = treeNodeMaster.getNodeSubtype();
        final String label = treeNodeMaster.getLabelTrimmed();

        ((MonteCarloProcessor) processor).getOutput().getData()
                .getNodesMap()
                .put(markovSubtreeCacheIndex, new MonteCarloOutputRawData.NodesTableRow(nodeIDIndex, markovSubtreeCacheIndex, parentNodeID, strategy, nodeType, nodeSubtype, label));
        for (IAnalysisNodeProxy kid : node.getMarkovProxy().getKids()) {
            fillNodesMap(((MarkovSubtreeNode) kid).getMarkovStateOrTransition());
        }
    }

    /**
     * Passes the node's strategy to the global-tracker writer.
     */
    void reportGlobalTrackerData(final MarkovStateOrTransition node, final IdentifierTables tables) {
        if (globalTrackersTimeDataWriter == null) {
            return;
        }
        final MonteCarloOutput output = ((MonteCarloProcessor) this.processor).getOutput();
        globalTrackersTimeDataWriter.reportTimeData(output, getNodeStrategy(node), tables);
    }

    /**
     * A null des takes rewards from mTotalRwdX and leaves the time slots zero-filled; otherwise
     * event rewards and time rewards come from separate tables.
     */
    void reportTimeData(final MarkovStateOrTransition node, final IdentifierTables tables, final NodeSubtype des) {

        if (!timeEvents) {
            return;
        }

        final MonteCarloOutput output = ((MonteCarloProcessor) this.processor).getOutput();
        final MonteCarloOutputRawData data = output.getData();
        final int strategy = getNodeStrategy(node);
        final int stage = tables.getStage();
        final double time = getRootNodeSubtype(node) == NodeSubtype.DES_NODE ? tables.totalTime.getValueRawD() : (double) stage;
        // These counters are held 0-based and written 1-based.
        final int voi = tables.curVOI.getValueRawInt() + 1;
        final int sample = tables.curSample.getValueRawInt() + 1;
        final int trial = tables.curTrial.getValueRawInt() + 1;
        final int markovSubtreeCacheIndex = node.getMarkovSubtreeCacheIndex();
        final double[] rewardAttrs;
        final double[] timeAttrs;
        if (des == null) {
            rewardAttrs = tables.mTotalRwdX.get().getValues();
            timeAttrs = new double[rewardAttrs.length];
        } else {
            rewardAttrs = tables.totalEventRewardX.get().getValues();
            timeAttrs = tables.totalTimeRewardX.get().getValues();
        }

        final List<TreeTracker> globalTrackers = tables.getTrackers().getTrackerList();
        double[] trackerAttrs = new double[globalTrackers.size()];
        for (int a = 0; a < trackerAttrs.length; a++) {
            trackerAttrs[a] = globalTrackers.get(a).getValueRawD();
        }

        // Samples are concatenated in distribution-list order, the same order checkTimeReports
        // used to lay out the flags.
        double[] distAttrs = new double[IntStream.of(output.getDistsMultiVariate()).sum()];
        int startIdx = 0;
        for (TreeDistributionSampler dist : output.getDistributionsList()) {
            final double[] samp = dist.getSamp();
            System.arraycopy(samp, 0, distAttrs, startIdx, samp.length);
            startIdx += samp.length;
        }

        final double[] decisionAttrs = getFiltered(rewardAttrs, timeAttrs, trackerAttrs, distAttrs);

        // Only the filtered values are compared, so a change confined to unselected values does
        // not produce a row.
        if (skipRecordsWithoutDataUpdates && Arrays.equals(lastAttrs, decisionAttrs)) {
            return;
        }

        rowIndex++;

        appendTimeData(data, voi, sample, trial, strategy, markovSubtreeCacheIndex, stage, time, decisionAttrs);
        // Saves this row for the next skip comparison.
        System.arraycopy(decisionAttrs, 0, lastAttrs, 0, decisionAttrs.length);
    }
    private static int getNodeStrategy(final MarkovStateOrTransition node) {
        // Falls back to strategy 1 when no strategy index is found for the node.
        return StructuralUtil.getStrategyIndex(node.getTreeNode()).orElse(1);
    }

    private static Integer getParentNodeIndex(MarkovStateOrTransition node) {
        final IAnalysisNodeProxy parent = node.getParent();
        if (parent instanceof MarkovSubtreeNode) {
            return ((MarkovSubtreeNode) parent).getMarkovStateOrTransition().getMarkovSubtreeCacheIndex();
        }
        return null;
    }

    /**
     * Concatenates all values and copies out those whose flag is set, preserving order.
     */
    private double[] getFiltered(final double[] rewards, final double[] times, final double[] trackers, final double[] distributions) {
        final double[] decisionAttrs = new double[this.filteredSize];
        // Same layout as filterFlags: rewards, times, distributions, trackers
        final double[] allAttrs = Doubles.concat(rewards, times, distributions, trackers);
        int i = 0;
        // With attrCount 2, one single-component distribution and one tracker, allAttrs has 6
        // entries; flags T,F,T,F,F,T yield reward 0, time 0 and the tracker value.
        for (int a = 0; a < allAttrs.length; a++) {
            if (this.filterFlags[a]) {
                decisionAttrs[i++] = allAttrs[a];
            }
        }
        return decisionAttrs;
    }


    /**
     * The key grows with the run type: VOI and sample indices are added only when those loops are
     * active. The time value is prepended to the filtered values.
     */
    private void appendTimeData(MonteCarloOutputRawData data, int voi, int sample, int trial, int strategy, int markovSubtreeCacheIndex, int stage, double time, double[] filtered) {
        final int[] idx;
        if (doVOI) {
            idx = new int[]{voi, sample, trial, strategy, rowIndex, markovSubtreeCacheIndex, stage};
        } else if (doSamples) {
            idx = new int[]{sample, trial, strategy, rowIndex, markovSubtreeCacheIndex, stage};
        } else {
            idx = new int[]{trial, strategy, rowIndex, markovSubtreeCacheIndex, stage};
        }
        data.appendTimeData(idx, Doubles.concat(new double[]{time}, filtered));
    }

}
