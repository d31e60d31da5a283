/*
 * Builds a Markov cohort report table that shows, per stage and per Markov index, cost,
 * effectiveness and extra payoff values split into cycle-before-WCC, cycle-after-WCC,
 * startup/event and transition parts. Rows come from the Summary table, and each becomes a
 * BasicCEWCCItem. fillItemsList groups them by stage and Markov index and builds a summary row per
 * Markov index per stage, with that index's rows as children. It also keeps running per-node and
 * per-Markov totals, which fillSummaryItems turns into closing summary rows.
 * addWeightedSummaryItem adds a combined 'Summary' row whenever more than one Markov index has
 * been seen. getDataAsync produces the row list, fillDataAreaAsync stores it in tableItems and
 * builds the table, and the collapse action added in makeContributions reads tableItems through a
 * supplier.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.google.common.collect.ImmutableList;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.AsyncReportViewer;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.MathUtils;

import gnu.trove.map.TIntDoubleMap;
import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntDoubleHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Report viewer loaded asynchronously: getDataAsync builds the row list away from the table, and
 * fillDataAreaAsync receives that same list and displays it.
 */
public class MarkovBasicReportCEWCC extends MarkovCohortReport<MarkovBasicReportCEWCC.BasicCEWCCItem>
        implements AsyncReportViewer<List<MarkovBasicReportCEWCC.BasicCEWCCItem>> {

    /**
     * Adds the inherited contributions first, then a 'Collapse States' action unless the report is
     * already collapsed for this helper. The action receives the rows through a supplier that
     * reads tableItems only when it is called, not at this point. It therefore sees the list
     * stored later by fillDataAreaAsync, and gets null if it runs before that.
     */
    @Override
    public void makeContributions(IToolBarManager toolbar, IContributionManager contributionManager,
                                  Composite editorComposite, ReportHelper reportHelper, boolean useWordWrap) {
        super.makeContributions(toolbar, contributionManager, editorComposite, reportHelper, useWordWrap);

        // Uses the active page of the active workbench window, so this must run while a workbench
        // window is active; getActiveWorkbenchWindow returns null when called off the UI thread.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

        if (!MarkovCohortCollapseAction.isCollapsed(reportHelper)) {
            // The query text passed here matches the one in getResultSet, so the action and the
            // table work from the same rows in the same order. The two lambdas give it the current
            // row list and each row's State label, and the column groups come from
            // getAttrColumnGroups.
            MarkovCohortReportCommon.addAction(contributionManager,
                    new MarkovCohortCollapseAction<BasicCEWCCItem>("Collapse States", page, reportHelper,
                            () -> tableItems,
                            item -> item.state,
                            "Summary",
                            "SELECT * FROM Summary WHERE NodeType IS NULL OR NodeType <> 'EntryNode'  ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex",
                            true, getAttrColumnGroups(reportHelper)));
        }
    }

    /**
     * Describes how the Summary result-set columns group into attributes. Each group gives a list
     * of per-part columns, a stage column, a total column and a list holding the matching
     * before-WCC column. The order is probability, cost, effectiveness, then one group per enabled
     * extra payoff. For example, two enabled payoffs give five groups, the last two using the
     * suffixes 1 and 2 (CYCLEATTRIBUTEAFTERWCC1, …, TOTALATTRIBUTE2).
     */
    static List<MarkovCohortReportCommon.MarkovCohortAttrColumnGroup> getAttrColumnGroups(ReportHelper reportHelper) {
        Stream.Builder<MarkovCohortReportCommon.MarkovCohortAttrColumnGroup> groupBuilder = Stream.builder();
        // probability has a single column and no total
        groupBuilder.add(new MarkovCohortReportCommon.MarkovCohortAttrColumnGroup(List.of("PROBABILITY"), null, null, List.of()));
        // two sets of payoff columns:
        //  - COST columns
        //  - Effectiveness columns
        groupBuilder.add(new MarkovCohortReportCommon.MarkovCohortAttrColumnGroup(
                List.of("CYCLECOSTAFTERWCC", "STARTUPEVENTCOST", "TRANSITIONCOST"),
                "STAGECOST", "TOTALCOST", List.of("CYCLECOSTBEFOREWCC")));
        // Effectiveness mirrors the cost group, column for column, so the two lists must keep the
        // same order of parts.
        groupBuilder.add(new MarkovCohortReportCommon.MarkovCohortAttrColumnGroup(
                List.of("CYCLEEFFECTIVENESSAFTERWCC", "STARTUPEVENTEFFECTIVENESS", "TRANSITIONEFFECTIVENESS"),
                "STAGEEFFECTIVENESS", "TOTALEFFECTIVENESS", List.of("CYCLEEFFECTIVENESSBEFOREWCC")));
        // Only the count of enabled payoffs is used: n enabled payoffs always yield the column
        // suffixes 1 to n, whatever their payoff numbers are.
        int numEnabledPayoffs = TreePreferencesUtils.getEnabledPayoffs(reportHelper.getTreePreferences()).size();
        // Columns of extra payoffs and their totals
        for (int i = 1; i <= numEnabledPayoffs; i++) {
            groupBuilder.add(new MarkovCohortReportCommon.MarkovCohortAttrColumnGroup(
                    List.of("CYCLEATTRIBUTEAFTERWCC" + i, "STARTUPEVENTATTRIBUTE" + i, "TRANSITIONATTRIBUTE" + i),
                    "STAGEATTRIBUTE" + i, "TOTALATTRIBUTE" + i, List.of("CYCLEATTRIBUTEBEFOREWCC" + i)));
        }
        // Stream.toList returns an unmodifiable list in the order the groups were added.
        return groupBuilder.build().toList();
    }

    /**
     * One report row, either read from the database (REGULAR) or built here as a summary (SUMMARY
     * or NODE_SUMMARY). Payoff fields are nullable: null shows as an empty cell, while 0 shows as
     * a formatted zero. The inherited children and depth fields are set after construction by
     * fillItemsList, fillSummaryItems and addWeightedSummaryItem to form the row hierarchy.
     */
    static final class BasicCEWCCItem extends MarkovCohortReportCommon.MarkovCohortBasicReportItem<BasicCEWCCItem> {
        /**
         * Text of the State column: the database STATE for regular rows, the Markov name for
         * per-Markov summaries, and 'Summary' for combined rows.
         */
        private final String state;
        /**
         * Shown in the cohort column with the probability format. Regular rows hold PROBABILITY
         * here. Per-Markov summaries hold the Markov weight only when more than one Markov index
         * is present, and null otherwise.
         */
        private final Double cohort;
        /**
         * Before-WCC cycle values are set only on regular rows; every summary built in this class
         * passes null, so those cells stay empty on summary rows.
         */
        private final Double costCycleBeforeWCC;
        private final Double costCycleAfterWCC;
        private final Double costStartup;
        private final Double costTransition;
        /**
         * Stage and cumulative values are displayed only on SUMMARY rows; the columns leave them
         * blank for other row types even when a value is set.
         */
        private final Double stageCost;
        private final Double cumCost;
        private final Double effCycleBeforeWCC;
        private final Double effCycleAfterWCC;
        private final Double effStartup;
        private final Double effTransition;
        private final Double stageEff;
        private final Double cumEff;
        /**
         * Extra payoff arrays are indexed by payoff number minus one and sized by the count of
         * enabled payoffs. A null array blanks that row's extra cells for that part.
         */
        private final double[] cycleExtraRewardsBeforeWCC;
        private final double[] cycleExtraRewardsAfterWCC;
        private final double[] startupExtraRewards;
        private final double[] transExtraRewards;
        private final double[] stageExtraRewards;
        private final double[] cumExtraRewards;

        /**
         * Stores each argument as given. Arrays are kept by reference, and several summary rows
         * share arrays with regular rows or with the accumulator maps in fillItemsList.
         */
        private BasicCEWCCItem(MarkovCohortReportItemType type,
                               Integer markovIndex,
                               String markovName,
                               Double markovWeight,
                               Integer nodeID,
                               Integer stateIndex,
                               Integer tunnelIndex,
                               Integer stage,
                               String state,
                               Enumerator nodeType,
                               Double cohort,
                               Double costCycleBeforeWCC,
                               Double costCycleAfterWCC,
                               Double costStartup,
                               Double costTransition,
                               Double stageCost,
                               Double cumCost,
                               Double effCycleBeforeWCC,
                               Double effCycleAfterWCC,
                               Double effStartup,
                               Double effTransition,
                               Double stageEff,
                               Double cumEff,
                               double[] cycleExtraRewardsBeforeWCC,
                               double[] cycleExtraRewardsAfterWCC,
                               double[] startupExtraRewards,
                               double[] transExtraRewards,
                               double[] stageExtraRewards,
                               double[] cumExtraRewards) {
            // The identity and position fields go to the superclass; grouping and the column
            // lambdas read them back as itemType, markovIndex, nodeID and stage.
            super(type, markovIndex, markovName, markovWeight, nodeID, stateIndex, tunnelIndex, nodeType, stage);
            this.state = state;
            this.cohort = cohort;
            this.costCycleBeforeWCC = costCycleBeforeWCC;
            this.costCycleAfterWCC = costCycleAfterWCC;
            this.costStartup = costStartup;
            this.costTransition = costTransition;
            this.stageCost = stageCost;
            this.cumCost = cumCost;
            this.effCycleBeforeWCC = effCycleBeforeWCC;
            this.effCycleAfterWCC = effCycleAfterWCC;
            this.effStartup = effStartup;
            this.effTransition = effTransition;
            this.stageEff = stageEff;
            this.cumEff = cumEff;
            this.cycleExtraRewardsBeforeWCC = cycleExtraRewardsBeforeWCC;
            this.cycleExtraRewardsAfterWCC = cycleExtraRewardsAfterWCC;
            this.startupExtraRewards = startupExtraRewards;
            this.transExtraRewards = transExtraRewards;
            this.stageExtraRewards = stageExtraRewards;
            this.cumExtraRewards = cumExtraRewards;
        }

        String state() {
            return state;
        }
    }

    /**
     * Supplies the table's column definitions. The inherited helper gives the tree preferences
     * that decide number formats, header texts and which extra payoffs get columns.
     */
    private static class BasicCEWCCItemColumnPropertyAccessor extends MarkovCohortReportCommon.MarkovCohortReportColumnAccessor<BasicCEWCCItem> {
        private BasicCEWCCItemColumnPropertyAccessor(ReportHelper reportHelper) {
            super(reportHelper);
        }

        /**
         * Each column gets a header, a group kind, a group index and a cell lambda. The index is 0
         * for the left columns, 1 for cost and 2 for effectiveness. After that each extra payoff
         * takes the next index: the first listed gets 3, the next 4, and so on. Cell lambdas turn
         * null values into an empty string instead of formatting them.
         */
        @Override
        public List<MarkovCohortReportCommon.MarkovCohortReportColumn<BasicCEWCCItem>> columns() {
            final TreePreferencesCache treePreferences = helper.getTreePreferences();
            final NumericFormatting numericFormattingHelper = treePreferences.getNumericFormattingHelper();
            final Stream.Builder<MarkovCohortReportCommon.MarkovCohortReportColumn<BasicCEWCCItem>> builder = Stream.builder();

            int groupIdx = 0;
            // state
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("State", MarkovCohortReportCommon.ColumnGroup.LEFT, groupIdx, s -> s.state));
            // Rows without a stage, meaning every row built by fillSummaryItems and its combined
            // row, show 'Summary' in the Stage column. Regular rows always have a stage, because
            // createItem reads it with getInt.
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("Stage", MarkovCohortReportCommon.ColumnGroup.LEFT, groupIdx, s -> s.stage == null ? "Summary" : Integer.toString(s.stage)));
            // cohortColumnLabel and probFormat come from the superclass; the cell is empty when
            // cohort is null.
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(cohortColumnLabel, MarkovCohortReportCommon.ColumnGroup.LEFT, groupIdx, s -> s.cohort == null ? "" : numericFormattingHelper.format(s.cohort, probFormat)));

            // costs
            ++groupIdx;
            // costPayoffCE gives the payoff number used for cost. It selects the number format,
            // and it is passed to discName along with a discounted and an undiscounted header
            // text.
            final int costCE = treePreferences.costPayoffCE();
            final NumericFormatInfo costFormat = MarkovCohortReportCommon.getFormat(treePreferences, costCE);
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(discName(costCE, "%s\nCycle\nCohort Disc\nbefore WCC", "%s\nCycle\nCohort\nbefore WCC"), MarkovCohortReportCommon.ColumnGroup.COST, groupIdx, s -> s.costCycleBeforeWCC == null ? "" : numericFormattingHelper.format(s.costCycleBeforeWCC, costFormat)));
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(discName(costCE, "%s\nCycle\nCohort Disc\nafter WCC", "%s\nCycle\nCohort\nafter WCC"), MarkovCohortReportCommon.ColumnGroup.COST, groupIdx, s -> s.costCycleAfterWCC == null ? "" : numericFormattingHelper.format(s.costCycleAfterWCC, costFormat)));
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(discName(costCE, "%s\nStartup/Event\nCohort Disc", "%s\nStartup/Event\nCohort"), MarkovCohortReportCommon.ColumnGroup.COST, groupIdx, s -> s.costStartup == null ? "" : numericFormattingHelper.format(s.costStartup, costFormat)));
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(discName(costCE, "%s\nTransition\nCohort Disc", "%s\nTransition\nCohort"), MarkovCohortReportCommon.ColumnGroup.COST, groupIdx, s -> s.costTransition == null ? "" : numericFormattingHelper.format(s.costTransition, costFormat)));
            // Stage and cumulative cells are filled only for SUMMARY rows. Regular and
            // NODE_SUMMARY rows leave them empty, even though regular rows carry STAGECOST and
            // TOTALCOST.
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("Stage\n%s", MarkovCohortReportCommon.ColumnGroup.COST, groupIdx, s -> s.itemType == MarkovCohortReportItemType.SUMMARY && s.stageCost != null ? numericFormattingHelper.format(s.stageCost, costFormat) : ""));
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("Cum\n%s", MarkovCohortReportCommon.ColumnGroup.COST, groupIdx, s -> s.itemType == MarkovCohortReportItemType.SUMMARY && s.cumCost != null ? numericFormattingHelper.format(s.cumCost, costFormat) : ""));

            // effectiveness
            ++groupIdx;
            // Same layout as the cost columns, driven by the effectiveness payoff number and its
            // format.
            final int effCE = treePreferences.effectivenessPayoffCE();
            final NumericFormatInfo effFormat = MarkovCohortReportCommon.getFormat(treePreferences, effCE);
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(discName(effCE, "%s\nCycle\nCohort Disc\nbefore WCC", "%s\nCycle\nCohort\nbefore WCC"), MarkovCohortReportCommon.ColumnGroup.EFF, groupIdx, s -> s.effCycleBeforeWCC == null ? "" : numericFormattingHelper.format(s.effCycleBeforeWCC, effFormat)));
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(discName(effCE, "%s\nCycle\nCohort Disc\nafter WCC", "%s\nCycle\nCohort\nafter WCC"), MarkovCohortReportCommon.ColumnGroup.EFF, groupIdx, s -> s.effCycleAfterWCC == null ? "" : numericFormattingHelper.format(s.effCycleAfterWCC, effFormat)));
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(discName(effCE, "%s\nStartup/Event\nCohort Disc", "%s\nStartup/Event\nCohort"), MarkovCohortReportCommon.ColumnGroup.EFF, groupIdx, s -> s.effStartup == null ? "" : numericFormattingHelper.format(s.effStartup, effFormat)));
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(discName(effCE, "%s\nTransition\nCohort Disc", "%s\nTransition\nCohort"), MarkovCohortReportCommon.ColumnGroup.EFF, groupIdx, s -> s.effTransition == null ? "" : numericFormattingHelper.format(s.effTransition, effFormat)));
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("Stage\n%s", MarkovCohortReportCommon.ColumnGroup.EFF, groupIdx, s -> s.itemType == MarkovCohortReportItemType.SUMMARY && s.stageEff != null ? numericFormattingHelper.format(s.stageEff, effFormat) : ""));
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("Cum\n%s", MarkovCohortReportCommon.ColumnGroup.EFF, groupIdx, s -> s.itemType == MarkovCohortReportItemType.SUMMARY && s.cumEff != null ? numericFormattingHelper.format(s.cumEff, effFormat) : ""));

            ++groupIdx;
            // extra payoffs
            for (Integer payoffNumber : TreePreferencesUtils.getExtraPayoffs(treePreferences)) {
                final int payoffNumber_ = payoffNumber;
                final NumericFormatInfo format = MarkovCohortReportCommon.getFormat(treePreferences, payoffNumber_);
                builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(discName(payoffNumber_, "%s\nCycle\nCohort Disc\nbefore WCC", "%s\nCycle\nCohort\nbefore WCC"), payoffNumber_, groupIdx, s -> s.cycleExtraRewardsBeforeWCC == null ? "" : numericFormattingHelper.format(s.cycleExtraRewardsBeforeWCC[payoffNumber_ - 1], format)));
                builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(discName(payoffNumber_, "%s\nCycle\nCohort Disc\nafter WCC", "%s\nCycle\nCohort\nafter WCC"), payoffNumber_, groupIdx, s -> s.cycleExtraRewardsAfterWCC == null ? "" : numericFormattingHelper.format(s.cycleExtraRewardsAfterWCC[payoffNumber_ - 1], format)));
                builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(discName(payoffNumber_, "%s\nStartup/Event\nCohort Disc", "%s\nStartup/Event\nCohort"), payoffNumber_, groupIdx, s -> s.startupExtraRewards == null ? "" : numericFormattingHelper.format(s.startupExtraRewards[payoffNumber_ - 1], format)));
                builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(discName(payoffNumber_, "%s\nTransition\nCohort Disc", "%s\nTransition\nCohort"), payoffNumber_, groupIdx, s -> s.transExtraRewards == null ? "" : numericFormattingHelper.format(s.transExtraRewards[payoffNumber_ - 1], format)));
                // As with cost and effectiveness, the stage and cumulative extra cells appear only
                // on SUMMARY rows.
                builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>("Stage\n%s", payoffNumber_, groupIdx, s -> s.itemType == MarkovCohortReportItemType.SUMMARY && s.stageExtraRewards != null ? numericFormattingHelper.format(s.stageExtraRewards[payoffNumber_ - 1], format) : ""));
                builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>("Cum\n%s", payoffNumber_, groupIdx, s -> s.itemType == MarkovCohortReportItemType.SUMMARY && s.cumExtraRewards != null ? numericFormattingHelper.format(s.cumExtraRewards[payoffNumber_ - 1], format) : ""));

                ++groupIdx;
            }

            return builder.build().toList();
        }
    }

    /**
     * Reads every Summary row except those whose NodeType is EntryNode; rows with a null NodeType
     * are kept. The grouping in fillItemsList keeps encounter order, so this ORDER BY decides the
     * order of Markov groups and of rows within each group.
     */
    @Override
    protected ResultSet getResultSet(ReportHelper helper) {
        try {
            return getDatabaseManager(helper).execute("SELECT * FROM Summary WHERE NodeType IS NULL OR NodeType <> 'EntryNode'  ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex");
        } catch (SQLException ex) {
            // SQLException is rethrown unchecked. getDataAsync calls this before fillItemsList, so
            // the exception reaches getDataAsync's caller rather than fillItemsList's catch.
            throw new RuntimeException(ex);
        }
    }

    /**
     * The enabled-payoff count fixes the length of every extra payoff array built while reading
     * and summing rows; it is passed down as payoffSetSize.
     */
    @Override
    public List<BasicCEWCCItem> getDataAsync(ReportHelper reportHelper) {
        final int numEnabledPayoffs = TreePreferencesUtils.getEnabledPayoffs(reportHelper.getTreePreferences()).size();
        return fillItemsList(getResultSet(reportHelper), numEnabledPayoffs);
    }

    /**
     * Last row list passed to fillDataAreaAsync. It is null until then and is read by the collapse
     * action's supplier.
     */
    private List<BasicCEWCCItem> tableItems;

    /**
     * Sets a FillLayout so the table fills the editor composite, keeps the rows for the collapse
     * action, and then builds the table with this report's column accessor.
     */
    @Override
    public void fillDataAreaAsync(Composite editorComposite, ReportHelper reportHelper,
                                  List<BasicCEWCCItem> tableItems) {
        editorComposite.setLayout(new FillLayout());

        this.tableItems = tableItems;

        MarkovCohortReportCommon.createTable(editorComposite, tableItems,
                new BasicCEWCCItemColumnPropertyAccessor(reportHelper),
                null, true, true, 2,
                MarkovCohortReportCommon.ReportType.BASIC_REPORT, 2);
    }

    /**
     * Maps one result-set row to a REGULAR item. getInt and getDouble return 0 for SQL NULL, so
     * node ID, Markov index, stage and weight are never null here. getObject keeps NULL as null,
     * so state index, tunnel index and every payoff value can be null, which leaves those cells
     * blank.
     */
    @Override
    BasicCEWCCItem createItem(ResultSet res, int payoffSetSize) throws SQLException {
        final int nodeID = res.getInt("NODEID");
        final int markovIndex = res.getInt("MARKOVINDEX");
        final String markovName = res.getString("MARKOVNAME");
        final double markovWeight = res.getDouble("MARKOVWEIGHT");
        final Integer stateIndex = (Integer) res.getObject("STATEINDEX");
        final Integer tunnelIndex = (Integer) res.getObject("TUNNELINDEX");
        final int stage = res.getInt("STAGE");
        final String state = res.getString("STATE");
        final Enumerator nodeType = MarkovCohortReportCommon.getNodeTypeFromResultSet(res);
        final Double probability = (Double) res.getObject("PROBABILITY");
        final Double costCycleBeforeWCC = (Double) res.getObject("CYCLECOSTBEFOREWCC");
        final Double costCycleAfterWCC = (Double) res.getObject("CYCLECOSTAFTERWCC");
        final Double costStartup = (Double) res.getObject("STARTUPEVENTCOST");
        final Double costTransition = (Double) res.getObject("TRANSITIONCOST");
        final Double stageCost = (Double) res.getObject("STAGECOST");
        final Double cumCost = (Double) res.getObject("TOTALCOST");
        final Double effCycleBeforeWCC = (Double) res.getObject("CYCLEEFFECTIVENESSBEFOREWCC");
        final Double effCycleAfterWCC = (Double) res.getObject("CYCLEEFFECTIVENESSAFTERWCC");
        final Double effStartup = (Double) res.getObject("STARTUPEVENTEFFECTIVENESS");
        final Double effTransition = (Double) res.getObject("TRANSITIONEFFECTIVENESS");
        final Double stageEff = (Double) res.getObject("STAGEEFFECTIVENESS");
        final Double cumEff = (Double) res.getObject("TOTALEFFECTIVENESS");

        // Extra payoff values are read by column prefix for payoffSetSize payoffs through the
        // inherited getExtraPayoffs.
        final double[] cycleExtraRewardsBeforeWCC = getExtraPayoffs(res, "CYCLEATTRIBUTEBEFOREWCC", payoffSetSize);
        final double[] cycleExtraRewardsAfterWCC = getExtraPayoffs(res, "CYCLEATTRIBUTEAFTERWCC", payoffSetSize);
        final double[] startupExtraRewards = getExtraPayoffs(res, "STARTUPEVENTATTRIBUTE", payoffSetSize);
        final double[] transExtraRewards = getExtraPayoffs(res, "TRANSITIONATTRIBUTE", payoffSetSize);
        final double[] stageExtraRewards = getExtraPayoffs(res, "STAGEATTRIBUTE", payoffSetSize);
        final double[] cumExtraRewards = getExtraPayoffs(res, "TOTALATTRIBUTE", payoffSetSize);

        return new BasicCEWCCItem(MarkovCohortReportItemType.REGULAR, markovIndex, markovName, markovWeight,
                nodeID, stateIndex, tunnelIndex, stage, state, nodeType, probability,
                costCycleBeforeWCC, costCycleAfterWCC, costStartup, costTransition,
                stageCost, cumCost,
                effCycleBeforeWCC, effCycleAfterWCC, effStartup, effTransition,
                stageEff, cumEff,
                cycleExtraRewardsBeforeWCC, cycleExtraRewardsAfterWCC,
                startupExtraRewards, transExtraRewards,
                stageExtraRewards, cumExtraRewards);
    }

    /**
     * Turns the rows into the display list, stage by stage. Each stage gets an optional combined
     * 'Summary' row, then, for each Markov index, a SUMMARY row followed by that index's rows;
     * after the last stage, fillSummaryItems appends the closing rows. Maps keyed by node ID hold
     * per-state totals over all stages. Maps keyed by Markov index hold per-Markov sums and the
     * latest cumulative values. Any exception is logged and the rows built so far are returned.
     */
    private List<BasicCEWCCItem> fillItemsList(ResultSet res, int payoffSetSize) {
        final List<BasicCEWCCItem> results = new ArrayList<>();

        try {
            // Maps each Markov index to (node ID → state label), both levels in first-seen order.
            // Its key order fixes the order of per-Markov rows in every stage and in the closing
            // summary, and its size decides whether combined rows are added.
            final Map<Integer, Map<Integer, String>> statesFromMarkovCycles = new LinkedHashMap<>();
            final TIntObjectHashMap<Enumerator> nodeTypesFromMarkovCycles = new TIntObjectHashMap<>();
            // Keyed by node ID: running totals over all stages of each after-WCC cycle, startup
            // and transition value, later turned into the NODE_SUMMARY rows.
            final TIntDoubleHashMap costCycleAfterWCCFromMarkovCycles = new TIntDoubleHashMap();
            final TIntDoubleHashMap costStartupFromMarkovCycles = new TIntDoubleHashMap();
            final TIntDoubleHashMap costTransitionFromMarkovCycles = new TIntDoubleHashMap();
            final TIntDoubleHashMap effCycleAfterWCCFromMarkovCycles = new TIntDoubleHashMap();
            final TIntDoubleHashMap effStartupFromMarkovCycles = new TIntDoubleHashMap();
            final TIntDoubleHashMap effTransitionFromMarkovCycles = new TIntDoubleHashMap();
            final TIntObjectHashMap<double[]> cycleExtraRewardsFromMarkovCycles = new TIntObjectHashMap<>();
            final TIntObjectHashMap<double[]> startupExtraRewardsFromMarkovCycles = new TIntObjectHashMap<>();
            final TIntObjectHashMap<double[]> transExtraRewardsFromMarkovCycles = new TIntObjectHashMap<>();

            // Keyed by Markov index: the sum over all stages of that index's per-stage sums. The
            // cum maps instead hold the latest cumulative value, which is replaced each stage.
            final TIntDoubleHashMap sumFromMarkovCycleCostCycleAfterWCC = new TIntDoubleHashMap();
            final TIntDoubleHashMap sumFromMarkovCycleCostStartup = new TIntDoubleHashMap();
            final TIntDoubleHashMap sumFromMarkovCycleCostTransition = new TIntDoubleHashMap();
            final TIntDoubleHashMap cumFromMarkovCycleCost = new TIntDoubleHashMap();
            final TIntDoubleHashMap sumFromMarkovCycleEffCycleAfterWCC = new TIntDoubleHashMap();
            final TIntDoubleHashMap sumFromMarkovCycleEffStartup = new TIntDoubleHashMap();
            final TIntDoubleHashMap sumFromMarkovCycleEffTransition = new TIntDoubleHashMap();
            final TIntDoubleHashMap cumFromMarkovCycleEff = new TIntDoubleHashMap();
            final Map<Integer, double[]> sumFromMarkovCycleExtraCycle = new HashMap<>();
            final Map<Integer, double[]> sumFromMarkovCycleExtraStartup = new HashMap<>();
            final Map<Integer, double[]> sumFromMarkovCycleExtraTransition = new HashMap<>();
            final Map<Integer, double[]> cumFromMarkovCycleExtra = new HashMap<>();

            // Each pair holds a stage number and that stage's items.
            for (Pair<Integer, List<BasicCEWCCItem>> pair : getItemsFromResultSet(res, payoffSetSize)) {
                final int stage = pair.left();
                // Groups the stage's items by Markov index into a LinkedHashMap of immutable
                // lists, keeping the first-seen order of groups and of rows within each group.
                final LinkedHashMap<Integer, ImmutableList<BasicCEWCCItem>> byMarkovCycle =
                        pair.right().stream().collect(Collectors.groupingBy(i -> i.markovIndex, LinkedHashMap::new, ImmutableList.toImmutableList()));

                // Rebuilt for each stage, so it holds only the Markov indices that have rows in
                // this stage.
                final TIntObjectHashMap<BasicCEWCCItem> summaryItemsFromMarkovCycles = new TIntObjectHashMap<>();
                byMarkovCycle.forEach((markovIndex, items) -> {
                    final String markovName = items.get(0).markovName;
                    final Double markovWeight = items.get(0).markovWeight;
                    // The weight goes into the cohort cell only when this stage has more than one
                    // Markov group; with a single group the cell stays empty.
                    final Double weightToShow = byMarkovCycle.size() > 1 ? markovWeight : null;

                    // calculating stage sums:
                    Double costCycleAfterWCC = null;
                    Double costStartup = null;
                    Double costTransition = null;
                    Double effCycleAfterWCC = null;
                    Double effStartup = null;
                    Double effTransition = null;
                    double[] extraCycle = null;
                    double[] extraStartup = null;
                    double[] extraTransition = null;
                    // Each stage sum stays null until a non-null value is seen, so a part with no
                    // values in any row shows blank instead of 0. For example, costs 2.0, null and
                    // 3.5 give 5.5, while a column that is null in every row stays null.
                    for (BasicCEWCCItem item : items) {
                        if (item.costCycleAfterWCC != null) {
                            if (costCycleAfterWCC == null) {
                                costCycleAfterWCC = 0D;
                            }
                            costCycleAfterWCC += item.costCycleAfterWCC;
                        }
                        if (item.costStartup != null) {
                            if (costStartup == null) {
                                costStartup = 0D;
                            }
                            costStartup += item.costStartup;
                        }
                        if (item.costTransition != null) {
                            if (costTransition == null) {
                                costTransition = 0D;
                            }
                            costTransition += item.costTransition;
                        }

                        if (item.effCycleAfterWCC != null) {
                            if (effCycleAfterWCC == null) {
                                effCycleAfterWCC = 0D;
                            }
                            effCycleAfterWCC += item.effCycleAfterWCC;
                        }
                        if (item.effStartup != null) {
                            if (effStartup == null) {
                                effStartup = 0D;
                            }
                            effStartup += item.effStartup;
                        }
                        if (item.effTransition != null) {
                            if (effTransition == null) {
                                effTransition = 0D;
                            }
                            effTransition += item.effTransition;
                        }

                        // Extra arrays are allocated at payoffSetSize on the first row that has
                        // one, and each row's array is then added into them with
                        // MathUtils.addDoubleArrays.
                        if (item.cycleExtraRewardsAfterWCC != null) {
                            if (extraCycle == null) {
                                extraCycle = new double[payoffSetSize];
                            }
                            MathUtils.addDoubleArrays(extraCycle, item.cycleExtraRewardsAfterWCC);
                        }
                        if (item.startupExtraRewards != null) {
                            if (extraStartup == null) {
                                extraStartup = new double[payoffSetSize];
                            }
                            MathUtils.addDoubleArrays(extraStartup, item.startupExtraRewards);
                        }
                        if (item.transExtraRewards != null) {
                            if (extraTransition == null) {
                                extraTransition = new double[payoffSetSize];
                            }
                            MathUtils.addDoubleArrays(extraTransition, item.transExtraRewards);
                        }
                    }

                    // Cumulative values are taken from the group's first row, not summed, and they
                    // replace the previous stage's entry. After the last stage each map therefore
                    // holds the latest cumulative value per Markov index.
                    if (items.get(0).cumCost != null) {
                        cumFromMarkovCycleCost.put(markovIndex, items.get(0).cumCost);
                    }
                    if (items.get(0).cumEff != null) {
                        cumFromMarkovCycleEff.put(markovIndex, items.get(0).cumEff);
                    }

                    // ensure array isn't null
                    cumFromMarkovCycleExtra.computeIfAbsent(markovIndex, k -> new double[payoffSetSize]);
                    // A non-null first-row array replaces the zero array, so the map then holds
                    // that row's own array rather than a copy.
                    if (items.get(0).cumExtraRewards != null) {
                        cumFromMarkovCycleExtra.put(markovIndex, items.get(0).cumExtraRewards);
                    }

                    // adding np items to markov cycle summary:
                    final BasicCEWCCItem summaryMarkovCycleNode = new BasicCEWCCItem(MarkovCohortReportItemType.SUMMARY,
                            markovIndex, markovName, markovWeight,
                            null, null, null,
                            stage, markovName, NodeType.MARKOV_NODE,
                            weightToShow,
                            null,
                            costCycleAfterWCC, costStartup, costTransition,
                            items.get(0).stageCost, items.get(0).cumCost,
                            null,
                            effCycleAfterWCC, effStartup, effTransition,
                            items.get(0).stageEff, items.get(0).cumEff,
                            null,
                            extraCycle, extraStartup, extraTransition,
                            items.get(0).stageExtraRewards, items.get(0).cumExtraRewards);
                    // The per-stage summary carries the group's sums, the first row's stage and
                    // cumulative values, the Markov name as its label and the weight as its cohort
                    // value; its before-WCC values are null. Its children are the group's rows,
                    // which are added to results right after it.
                    summaryMarkovCycleNode.children = items;
                    summaryItemsFromMarkovCycles.put(markovIndex, summaryMarkovCycleNode);

                    // calculating cumulative sums
                    for (BasicCEWCCItem i : items) {
                        // Records each state under its Markov index in first-seen order. A node ID
                        // seen again in a later stage keeps its first position, and its label is
                        // replaced by the latest one.
                        statesFromMarkovCycles.computeIfAbsent(markovIndex, k -> new LinkedHashMap<>()).put(i.nodeID, i.state);
                        // Holds the node type from the latest stage in which that node ID
                        // appeared.
                        nodeTypesFromMarkovCycles.put(i.nodeID, i.nodeType);
                        if (i.costCycleAfterWCC != null) {
                            // Trove get returns 0 for a missing node ID, so the first value starts
                            // from 0. For example, 1.5 at stage 0 and 2.0 at stage 1 give 1.5 and
                            // then 3.5.
                            costCycleAfterWCCFromMarkovCycles.put(i.nodeID, costCycleAfterWCCFromMarkovCycles.get(i.nodeID) + i.costCycleAfterWCC);
                        }
                        if (i.costStartup != null) {
                            costStartupFromMarkovCycles.put(i.nodeID, costStartupFromMarkovCycles.get(i.nodeID) + i.costStartup);
                        }
                        if (i.costTransition != null) {
                            costTransitionFromMarkovCycles.put(i.nodeID, costTransitionFromMarkovCycles.get(i.nodeID) + i.costTransition);
                        }

                        if (i.effCycleAfterWCC != null) {
                            effCycleAfterWCCFromMarkovCycles.put(i.nodeID, effCycleAfterWCCFromMarkovCycles.get(i.nodeID) + i.effCycleAfterWCC);
                        }
                        if (i.effStartup != null) {
                            effStartupFromMarkovCycles.put(i.nodeID, effStartupFromMarkovCycles.get(i.nodeID) + i.effStartup);
                        }
                        if (i.effTransition != null) {
                            effTransitionFromMarkovCycles.put(i.nodeID, effTransitionFromMarkovCycles.get(i.nodeID) + i.effTransition);
                        }

                        if (i.cycleExtraRewardsAfterWCC != null) {
                            // Each node's extra arrays are allocated on first use and then summed
                            // in place across stages.
                            if (!cycleExtraRewardsFromMarkovCycles.containsKey(i.nodeID)) {
                                cycleExtraRewardsFromMarkovCycles.put(i.nodeID, new double[payoffSetSize]);
                            }
                            MathUtils.addDoubleArrays(cycleExtraRewardsFromMarkovCycles.get(i.nodeID), i.cycleExtraRewardsAfterWCC);
                        }
                        if (i.startupExtraRewards != null) {
                            if (!startupExtraRewardsFromMarkovCycles.containsKey(i.nodeID)) {
                                startupExtraRewardsFromMarkovCycles.put(i.nodeID, new double[payoffSetSize]);
                            }
                            MathUtils.addDoubleArrays(startupExtraRewardsFromMarkovCycles.get(i.nodeID), i.startupExtraRewards);
                        }
                        if (i.transExtraRewards != null) {
                            if (!transExtraRewardsFromMarkovCycles.containsKey(i.nodeID)) {
                                transExtraRewardsFromMarkovCycles.put(i.nodeID, new double[payoffSetSize]);
                            }
                            MathUtils.addDoubleArrays(transExtraRewardsFromMarkovCycles.get(i.nodeID), i.transExtraRewards);
                        }
                    }

                    // adjustOrPutValue adds to an existing entry or stores the value for a new
                    // key. A null stage sum counts as 0, so every Markov index seen gets an entry.
                    // For example, stage sums 5.5 and then 4.0 give 5.5 and then 9.5.
                    sumFromMarkovCycleCostCycleAfterWCC.adjustOrPutValue(markovIndex, Objects.requireNonNullElse(costCycleAfterWCC, 0D), Objects.requireNonNullElse(costCycleAfterWCC, 0D));
                    sumFromMarkovCycleCostStartup.adjustOrPutValue(markovIndex, Objects.requireNonNullElse(costStartup, 0D), Objects.requireNonNullElse(costStartup, 0D));
                    sumFromMarkovCycleCostTransition.adjustOrPutValue(markovIndex, Objects.requireNonNullElse(costTransition, 0D), Objects.requireNonNullElse(costTransition, 0D));
                    sumFromMarkovCycleEffCycleAfterWCC.adjustOrPutValue(markovIndex, Objects.requireNonNullElse(effCycleAfterWCC, 0D), Objects.requireNonNullElse(effCycleAfterWCC, 0D));
                    sumFromMarkovCycleEffStartup.adjustOrPutValue(markovIndex, Objects.requireNonNullElse(effStartup, 0D), Objects.requireNonNullElse(effStartup, 0D));
                    sumFromMarkovCycleEffTransition.adjustOrPutValue(markovIndex, Objects.requireNonNullElse(effTransition, 0D), Objects.requireNonNullElse(effTransition, 0D));

                    // Ensures every Markov index seen has a zero array even when no row carried
                    // one, because fillSummaryItems passes these arrays on as the closing
                    // summary's extra values.
                    sumFromMarkovCycleExtraCycle.computeIfAbsent(markovIndex, k -> new double[payoffSetSize]);
                    if (extraCycle != null) {
                        MathUtils.addDoubleArrays(sumFromMarkovCycleExtraCycle.get(markovIndex), extraCycle);
                    }

                    sumFromMarkovCycleExtraStartup.computeIfAbsent(markovIndex, k -> new double[payoffSetSize]);
                    if (extraStartup != null) {
                        MathUtils.addDoubleArrays(sumFromMarkovCycleExtraStartup.get(markovIndex), extraStartup);
                    }

                    sumFromMarkovCycleExtraTransition.computeIfAbsent(markovIndex, k -> new double[payoffSetSize]);
                    if (extraTransition != null) {
                        MathUtils.addDoubleArrays(sumFromMarkovCycleExtraTransition.get(markovIndex), extraTransition);
                    }
                });

                // weighted
                if (statesFromMarkovCycles.size() > 1) {
                    // The test uses statesFromMarkovCycles, which holds every Markov index seen so
                    // far, not only this stage's. Once two indices have appeared, every later
                    // stage gets a combined row, placed ahead of the per-Markov rows.
                    addWeightedSummaryItem(results, summaryItemsFromMarkovCycles, stage, statesFromMarkovCycles, cumFromMarkovCycleCost, cumFromMarkovCycleEff, cumFromMarkovCycleExtra, payoffSetSize);
                }

                // Walks every Markov index seen so far in first-seen order; indices with no rows
                // in this stage have no summary here and are skipped.
                for (Integer markovIndex : statesFromMarkovCycles.keySet()) {
                    final BasicCEWCCItem summaryMarkovCycleNode = summaryItemsFromMarkovCycles.get(markovIndex);
                    if (summaryMarkovCycleNode != null) {
                        results.add(summaryMarkovCycleNode);
                        results.addAll(summaryMarkovCycleNode.children);
                    }
                }
            }

            // add summary
            fillSummaryItems(results,
                    statesFromMarkovCycles,
                    nodeTypesFromMarkovCycles,
                    costCycleAfterWCCFromMarkovCycles,
                    costStartupFromMarkovCycles,
                    costTransitionFromMarkovCycles,
                    effCycleAfterWCCFromMarkovCycles,
                    effStartupFromMarkovCycles,
                    effTransitionFromMarkovCycles,
                    cycleExtraRewardsFromMarkovCycles,
                    startupExtraRewardsFromMarkovCycles,
                    transExtraRewardsFromMarkovCycles,
                    sumFromMarkovCycleCostCycleAfterWCC,
                    sumFromMarkovCycleCostStartup,
                    sumFromMarkovCycleCostTransition,
                    cumFromMarkovCycleCost,
                    sumFromMarkovCycleEffCycleAfterWCC,
                    sumFromMarkovCycleEffStartup,
                    sumFromMarkovCycleEffTransition,
                    cumFromMarkovCycleEff,
                    sumFromMarkovCycleExtraCycle,
                    sumFromMarkovCycleExtraStartup,
                    sumFromMarkovCycleExtraTransition,
                    cumFromMarkovCycleExtra,
                    payoffSetSize);
        } catch (Exception e) {
            // Failures while reading, grouping or summing are logged, and results then holds
            // whatever was added before the failure, possibly without the closing summary rows.
            LoggingUtil.getLog().error("", e);
        }
        // List.copyOf returns an unmodifiable copy, so callers cannot add or remove report rows.
        return List.copyOf(results);
    }

    /**
     * Appends the closing rows, which have no stage. These are an optional combined 'Summary' row,
     * then, for each Markov index, a SUMMARY row with totals over all stages and one NODE_SUMMARY
     * child per state.
     */
    private static void fillSummaryItems(List<BasicCEWCCItem> results, Map<Integer, Map<Integer, String>> statesFromMarkovCycles, TIntObjectMap<Enumerator> nodeTypesFromMarkovCycles, TIntDoubleMap costCycleAfterWCCFromMarkovCycles, TIntDoubleMap costStartupFromMarkovCycles, TIntDoubleMap costTransitionFromMarkovCycles, TIntDoubleMap effCycleAfterWCCFromMarkovCycles, TIntDoubleMap effStartupFromMarkovCycles, TIntDoubleMap effTransitionFromMarkovCycles, TIntObjectMap<double[]> cycleExtraRewardsFromMarkovCycles, TIntObjectMap<double[]> startupExtraRewardsFromMarkovCycles, TIntObjectMap<double[]> transExtraRewardsFromMarkovCycles, TIntDoubleMap sumFromMarkovCycleCostCycleAfterWCC, TIntDoubleMap sumFromMarkovCycleCostStartup, TIntDoubleMap sumFromMarkovCycleCostTransition, TIntDoubleMap cumFromMarkovCycleCost, TIntDoubleMap sumFromMarkovCycleEffCycleAfterWCC, TIntDoubleMap sumFromMarkovCycleEffStartup, TIntDoubleMap sumFromMarkovCycleEffTransition, TIntDoubleMap cumFromMarkovCycleEff, Map<Integer, double[]> sumFromMarkovCycleExtraCycle, Map<Integer, double[]> sumFromMarkovCycleExtraStartup, Map<Integer, double[]> sumFromMarkovCycleExtraTransition, Map<Integer, double[]> cumFromMarkovCycleExtra, int payoffSetSize) {
        // No rows were produced, so no closing rows are added.
        if (results.isEmpty()) {
            return;
        }

        // Groups every row built so far that has a Markov index, which covers the per-stage
        // summaries and the regular rows; combined rows have no index. Only each group's first
        // entry is read, for its name and weight. That entry is the earliest per-stage summary,
        // since each summary is added before its rows.
        final Map<Integer, List<BasicCEWCCItem>> summaryItemsFromTree = results.stream().filter(i -> i.markovIndex != null).collect(Collectors.groupingBy(i -> i.markovIndex));
        final TIntObjectHashMap<BasicCEWCCItem> summaryItemsFromMarkovCycles = new TIntObjectHashMap<>();
        for (Map.Entry<Integer, Map<Integer, String>> e : statesFromMarkovCycles.entrySet()) {
            final int markovIndex = e.getKey();
            final Map<Integer, String> states = e.getValue();
            final List<BasicCEWCCItem> children = summaryItemsFromTree.get(markovIndex);
            // Trove get returns 0 for a missing key, so a Markov index with no cumulative value
            // shows 0 rather than a blank cell.
            final double costCycleAfterWCC = sumFromMarkovCycleCostCycleAfterWCC.get(markovIndex);
            final double costStartup = sumFromMarkovCycleCostStartup.get(markovIndex);
            final double costTransition = sumFromMarkovCycleCostTransition.get(markovIndex);
            final double cumCost = cumFromMarkovCycleCost.get(markovIndex);
            final double effCycleAfterWCC = sumFromMarkovCycleEffCycleAfterWCC.get(markovIndex);
            final double effStartup = sumFromMarkovCycleEffStartup.get(markovIndex);
            final double effTransition = sumFromMarkovCycleEffTransition.get(markovIndex);
            final double cumEff = cumFromMarkovCycleEff.get(markovIndex);
            final double[] extraCycle = sumFromMarkovCycleExtraCycle.get(markovIndex);
            final double[] extraStartup = sumFromMarkovCycleExtraStartup.get(markovIndex);
            final double[] extraTransition = sumFromMarkovCycleExtraTransition.get(markovIndex);
            final double[] cumExtra = cumFromMarkovCycleExtra.get(markovIndex);
            // Every Markov index in statesFromMarkovCycles had a per-stage summary added to
            // results, so its group exists and get(0) finds an entry.
            final String markovName = children.get(0).markovName;
            final Double markovWeight = children.get(0).markovWeight;
            final Double weightToShow = summaryItemsFromTree.size() > 1 ? markovWeight : null;
            // The closing per-Markov row has no stage, so its Stage cell reads 'Summary', and the
            // latest cumulative value fills both its stage and its cumulative columns.
            final BasicCEWCCItem summaryMarkovCycleNode = new BasicCEWCCItem(MarkovCohortReportItemType.SUMMARY, markovIndex, markovName, markovWeight,
                    null, null, null,
                    null, markovName, NodeType.MARKOV_NODE,
                    weightToShow,
                    null,
                    costCycleAfterWCC, costStartup, costTransition,
                    cumCost,
                    cumCost,
                    null,
                    effCycleAfterWCC, effStartup, effTransition,
                    cumEff,
                    cumEff,
                    null,
                    extraCycle, extraStartup, extraTransition,
                    cumExtra,
                    cumExtra);
            summaryItemsFromMarkovCycles.put(markovIndex, summaryMarkovCycleNode);

            final Stream.Builder<BasicCEWCCItem> childBuilder = Stream.builder();
            for (Map.Entry<Integer, String> entry : states.entrySet()) {
                final int nodeID = entry.getKey();
                final String state = entry.getValue();
                // One NODE_SUMMARY row per state, in first-seen order, carrying that node's totals
                // over all stages. The double maps give 0 for a node with no values, while the
                // array maps give null, which blanks its extra cells.
                final BasicCEWCCItem summaryNode = new BasicCEWCCItem(MarkovCohortReportItemType.NODE_SUMMARY, null, null, null,
                        null, null, null,
                        null, state, nodeTypesFromMarkovCycles.get(nodeID),
                        null,
                        null,
                        costCycleAfterWCCFromMarkovCycles.get(nodeID), costStartupFromMarkovCycles.get(nodeID), costTransitionFromMarkovCycles.get(nodeID),
                        null,
                        null,
                        null,
                        effCycleAfterWCCFromMarkovCycles.get(nodeID), effStartupFromMarkovCycles.get(nodeID), effTransitionFromMarkovCycles.get(nodeID),
                        null,
                        null,
                        null,
                        cycleExtraRewardsFromMarkovCycles.get(nodeID), startupExtraRewardsFromMarkovCycles.get(nodeID), transExtraRewardsFromMarkovCycles.get(nodeID),
                        null,
                        null);
                // Depth 1 places the state rows one level under their Markov summary row.
                summaryNode.depth = 1;
                childBuilder.add(summaryNode);
            }

            // The state rows become the Markov row's children as an unmodifiable list; they are
            // appended to results below.
            summaryMarkovCycleNode.children = childBuilder.build().toList();
        }

        // weighted
        if (summaryItemsFromTree.size() > 1) {
            // Adds the combined closing row with a null stage, before the per-Markov closing rows.
            // The condition counts the distinct Markov indices found in results.
            addWeightedSummaryItem(results, summaryItemsFromMarkovCycles, null, statesFromMarkovCycles, cumFromMarkovCycleCost, cumFromMarkovCycleEff, cumFromMarkovCycleExtra, payoffSetSize);
        }

        for (Integer markovIndex : statesFromMarkovCycles.keySet()) {
            final BasicCEWCCItem summaryMarkovCycleNode = summaryItemsFromMarkovCycles.get(markovIndex);
            if (summaryMarkovCycleNode != null) {
                results.add(summaryMarkovCycleNode);
                results.addAll(summaryMarkovCycleNode.children);
            }
        }
    }

    /**
     * Builds one 'Summary' row for a stage, or for the closing summary when stage is null, and
     * appends it to results. It adds up the per-Markov summary rows' part values and the latest
     * cumulative values over all Markov indices in statesFromMarkovCycles. Sums start at 0 and
     * null parts are skipped, so the row shows 0 rather than blank where nothing was present. The
     * per-Markov rows become its children, and the caller also appends those same objects to
     * results right afterwards.
     */
    private static void addWeightedSummaryItem(final List<BasicCEWCCItem> results, final TIntObjectHashMap<BasicCEWCCItem> summaryItemsFromMarkovCycles, final Integer stage, final Map<Integer, Map<Integer, String>> statesFromMarkovCycles, final TIntDoubleMap cumFromMarkovCycleCost, final TIntDoubleMap cumFromMarkovCycleEff, final Map<Integer, double[]> cumFromMarkovCycleExtra, final int payoffSetSize) {
        // calculating weighted stage/cum sums
        double summaryCostCycleAfterWCC = 0D;
        double summaryCostStartup = 0D;
        double summaryCostTransition = 0D;
        double summaryStageCost = 0D;
        double summaryCumCost = 0D;

        double summaryEffCycleAfterWCC = 0D;
        double summaryEffStartup = 0D;
        double summaryEffTransition = 0D;
        double summaryCumEff = 0D;
        double summaryStageEff = 0D;

        double[] summaryExtraCycle = new double[payoffSetSize];
        double[] summaryExtraStartup = new double[payoffSetSize];
        double[] summaryExtraTransition = new double[payoffSetSize];
        double[] summaryExtraStage = new double[payoffSetSize];
        double[] summaryCumExtra = new double[payoffSetSize];

        final Stream.Builder<BasicCEWCCItem> childBuilder = Stream.builder();
        for (Integer markovCycle : statesFromMarkovCycles.keySet()) {
            // adding sum np summary item
            summaryCumCost += cumFromMarkovCycleCost.get(markovCycle);
            summaryCumEff += cumFromMarkovCycleEff.get(markovCycle);

            // cumFromMarkovCycleExtra has an array for every Markov index in
            // statesFromMarkovCycles, since fillItemsList fills both for each group it processes.
            MathUtils.addDoubleArrays(summaryCumExtra, cumFromMarkovCycleExtra.get(markovCycle));

            final BasicCEWCCItem summaryMarkovCycleNode = summaryItemsFromMarkovCycles.get(markovCycle);
            // Part and stage values are added only for Markov indices that have a row in the
            // summary map passed in; for a stage call, those are the indices present in that
            // stage.
            if (summaryMarkovCycleNode != null) {
                if (summaryMarkovCycleNode.costCycleAfterWCC != null) {
                    summaryCostCycleAfterWCC += summaryMarkovCycleNode.costCycleAfterWCC;
                }
                if (summaryMarkovCycleNode.costStartup != null) {
                    summaryCostStartup += summaryMarkovCycleNode.costStartup;
                }
                if (summaryMarkovCycleNode.costTransition != null) {
                    summaryCostTransition += summaryMarkovCycleNode.costTransition;
                }
                if (summaryMarkovCycleNode.stageCost != null) {
                    summaryStageCost += summaryMarkovCycleNode.stageCost;
                }
                if (summaryMarkovCycleNode.effCycleAfterWCC != null) {
                    summaryEffCycleAfterWCC += summaryMarkovCycleNode.effCycleAfterWCC;
                }
                if (summaryMarkovCycleNode.effStartup != null) {
                    summaryEffStartup += summaryMarkovCycleNode.effStartup;
                }
                if (summaryMarkovCycleNode.effTransition != null) {
                    summaryEffTransition += summaryMarkovCycleNode.effTransition;
                }
                if (summaryMarkovCycleNode.stageEff != null) {
                    summaryStageEff += summaryMarkovCycleNode.stageEff;
                }

                if (summaryMarkovCycleNode.cycleExtraRewardsAfterWCC != null) {
                    MathUtils.addDoubleArrays(summaryExtraCycle, summaryMarkovCycleNode.cycleExtraRewardsAfterWCC);
                }
                if (summaryMarkovCycleNode.startupExtraRewards != null) {
                    MathUtils.addDoubleArrays(summaryExtraStartup, summaryMarkovCycleNode.startupExtraRewards);
                }
                if (summaryMarkovCycleNode.transExtraRewards != null) {
                    MathUtils.addDoubleArrays(summaryExtraTransition, summaryMarkovCycleNode.transExtraRewards);
                }
                if (summaryMarkovCycleNode.stageExtraRewards != null) {
                    MathUtils.addDoubleArrays(summaryExtraStage, summaryMarkovCycleNode.stageExtraRewards);
                }

                childBuilder.add(summaryMarkovCycleNode);
            }
        }

        // The combined row has no Markov index and no node type, and its label is 'Summary'. Its
        // before-WCC values are null, and its extra arrays are never null, so its extra cells
        // always show numbers.
        final BasicCEWCCItem summaryWeightedCostEffNode = new BasicCEWCCItem(MarkovCohortReportItemType.SUMMARY, null, null, null,
                null, null, null,
                stage, "Summary", null,
                null,
                null,
                summaryCostCycleAfterWCC, summaryCostStartup, summaryCostTransition,
                summaryStageCost, summaryCumCost,
                null,
                summaryEffCycleAfterWCC, summaryEffStartup, summaryEffTransition,
                summaryStageEff, summaryCumEff,
                null,
                summaryExtraCycle, summaryExtraStartup, summaryExtraTransition,
                summaryExtraStage, summaryCumExtra);
        // Its children are the per-Markov summary rows in statesFromMarkovCycles order, which are
        // then passed to MarkovCohortReportCommon.increaseDepth.
        summaryWeightedCostEffNode.children = childBuilder.build().toList();
        MarkovCohortReportCommon.increaseDepth(summaryWeightedCostEffNode.children);
        results.add(summaryWeightedCostEffNode);
    }
}
