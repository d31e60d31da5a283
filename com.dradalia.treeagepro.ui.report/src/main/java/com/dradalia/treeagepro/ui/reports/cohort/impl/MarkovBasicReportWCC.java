/*
 * Builds a Markov cohort report table that shows rewards before and after WCC, taken from the
 * Summary table. getDataAsync runs getResultSet's query, which skips EntryNode rows and orders by
 * Stage. fillItemsList then groups the rows by stage and Markov index, using createItem for each
 * row (through the inherited getItemsFromResultSet). It builds summary rows whose children are the
 * state rows, adds cross-stage totals through fillSummaryItems, and adds "Summary" rows through
 * addWeightedSummaryItem. fillDataAreaAsync stores the list in tableItems and renders it with
 * BasicWCCItemColumnPropertyAccessor. The collapse action added in makeContributions reads
 * tableItems lazily, so it sees data only after fillDataAreaAsync has run.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.AsyncReportViewer;
import com.dradalia.treeagepro.util.math.MathUtils;

import gnu.trove.map.TIntDoubleMap;
import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntDoubleHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class MarkovBasicReportWCC extends MarkovCohortReport<MarkovBasicReportWCC.BasicWCCItem> implements AsyncReportViewer<List<MarkovBasicReportWCC.BasicWCCItem>> {

    /**
     * Produces the table columns for BasicWCCItem rows: identifying columns, six columns for the
     * active payoff, and the same six for each extra payoff. Each column pairs a label, a column
     * group and a function that turns an item into display text.
     */
    private static class BasicWCCItemColumnPropertyAccessor extends MarkovCohortReportCommon.MarkovCohortReportColumnAccessor<BasicWCCItem> {

        private BasicWCCItemColumnPropertyAccessor(ReportHelper helper) {
            super(helper);
        }

        @Override
        public List<MarkovCohortReportCommon.MarkovCohortReportColumn<BasicWCCItem>> columns() {

            TreePreferencesCache treePreferences = helper.getTreePreferences();
            NumericFormatting nf = treePreferences.getNumericFormattingHelper();
            Stream.Builder<MarkovCohortReportCommon.MarkovCohortReportColumn<BasicWCCItem>> builder = Stream.builder();

            // Column group index, raised once before the active payoff block and once per extra
            // payoff. With extra payoffs 2 and 4, the groups are 0 (identifiers), 1 (active
            // payoff), 2 (payoff 2) and 3 (payoff 4).
            var COLUMN_GROUP = 0;

            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("State", MarkovCohortReportCommon.ColumnGroup.LEFT, COLUMN_GROUP, (BasicWCCItem i) -> i.state));
            // The overall rows built by fillSummaryItems have a null stage, so they show "Summary"
            // here instead of a stage number.
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("Stage", MarkovCohortReportCommon.ColumnGroup.LEFT, COLUMN_GROUP, (BasicWCCItem i) -> i.stage == null ? "Summary" : Integer.toString(i.stage)));
            // The cohort is null for state rows whose PROBABILITY was SQL NULL, and for Markov
            // summaries when only one Markov index is present, so those cells stay blank.
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(cohortColumnLabel, MarkovCohortReportCommon.ColumnGroup.LEFT, COLUMN_GROUP, (BasicWCCItem i) -> i.cohort == null ? "" : nf.format(i.cohort.doubleValue(), probFormat)));

            ++COLUMN_GROUP;

            OptionalInt activePayoff = MarkovCohortReportCommon.getActivePayoff(helper);
            NumericFormatInfo activeFormat = MarkovCohortReportCommon.getActiveFormat(helper);

            // Each label is one of two templates, and discName picks between them for the payoff.
            // A null value gives a blank cell rather than 0, which keeps absent values apart from
            // real zeros.
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(discName(activePayoff, "%s\nCycle\nCohort Disc\nbefore WCC", "%s\nCycle\nCohort\nbefore WCC"), MarkovCohortReportCommon.ColumnGroup.MAIN, COLUMN_GROUP, i -> i.rwdCycleBeforeWCC == null ? "" : nf.format(i.rwdCycleBeforeWCC, activeFormat)));
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(discName(activePayoff, "%s\nCycle\nCohort Disc\nafter WCC", "%s\nCycle\nCohort\nafter WCC"), MarkovCohortReportCommon.ColumnGroup.MAIN, COLUMN_GROUP, i -> i.rwdCycleAfterWCC == null ? "" : nf.format(i.rwdCycleAfterWCC, activeFormat)));
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(discName(activePayoff, "%s\nStartup/Event\nCohort Disc", "%s\nStartup/Event\nCohort"), MarkovCohortReportCommon.ColumnGroup.MAIN, COLUMN_GROUP, i -> i.rwdStartup == null ? "" : nf.format(i.rwdStartup, activeFormat)));
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(discName(activePayoff, "%s\nTransition\nCohort Disc", "%s\nTransition\nCohort"), MarkovCohortReportCommon.ColumnGroup.MAIN, COLUMN_GROUP, i -> i.rwdTransition == null ? "" : nf.format(i.rwdTransition, activeFormat)));
            // Stage and cumulative rewards show only on SUMMARY rows. State rows carry the same
            // fields from the database, but their cells are left blank here.
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("Stage\n%s", MarkovCohortReportCommon.ColumnGroup.MAIN, COLUMN_GROUP, i -> i.itemType == MarkovCohortReportItemType.SUMMARY && i.stageRwd != null ? nf.format(i.stageRwd, activeFormat) : ""));
            builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("Cum\n%s", MarkovCohortReportCommon.ColumnGroup.MAIN, COLUMN_GROUP, i -> i.itemType == MarkovCohortReportItemType.SUMMARY && i.cumRwd != null ? nf.format(i.cumRwd, activeFormat) : ""));

            // One block of six columns per extra payoff, in the order getExtraPayoffs returns
            // them.
            for (int p : TreePreferencesUtils.getExtraPayoffs(treePreferences)) {
                ++COLUMN_GROUP;
                NumericFormatInfo extraFormat = MarkovCohortReportCommon.getFormat(treePreferences, p);

                // Payoffs are numbered from 1, so payoff p reads index p-1. The arrays are sized
                // by the count of enabled payoffs, so p must not exceed that count, or the
                // formatter throws ArrayIndexOutOfBoundsException.
                builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(discName(p, "%s\nCycle\nCohort Disc\nbefore WCC", "%s\nCycle\nCohort\nbefore WCC"), p, COLUMN_GROUP,
                        i -> i.cycleExtraRewardsBeforeWCC == null ? "" : nf.format(i.cycleExtraRewardsBeforeWCC[p - 1], extraFormat)));
                builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(discName(p, "%s\nCycle\nCohort Disc\nafter WCC", "%s\nCycle\nCohort\nafter WCC"), p, COLUMN_GROUP,
                        i -> i.cycleExtraRewardsAfterWCC == null ? "" : nf.format(i.cycleExtraRewardsAfterWCC[p - 1], extraFormat)));
                builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(discName(p, "%s\nStartup/Event\nCohort Disc", "%s\nStartup/Event\nCohort"), p, COLUMN_GROUP,
                        i -> i.startupExtraRewards == null ? "" : nf.format(i.startupExtraRewards[p - 1], extraFormat)));
                builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(discName(p, "%s\nTransition\nCohort Disc", "%s\nTransition\nCohort"), p, COLUMN_GROUP,
                        i -> i.transExtraRewards == null ? "" : nf.format(i.transExtraRewards[p - 1], extraFormat)));
                builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>("Stage\n%s", p, COLUMN_GROUP,
                        i -> i.itemType == MarkovCohortReportItemType.SUMMARY && i.stageExtraRewards != null ? nf.format(i.stageExtraRewards[p - 1], extraFormat) : ""));
                builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>("Cum\n%s", p, COLUMN_GROUP,
                        i -> i.itemType == MarkovCohortReportItemType.SUMMARY && i.cumExtraRewards != null ? nf.format(i.cumExtraRewards[p - 1], extraFormat) : ""));
            }

            // Stream.toList gives an unmodifiable list, so callers cannot add or remove columns
            // afterwards.
            return builder.build().toList();
        }
    }

    /**
     * Holds the rows last passed to fillDataAreaAsync. It stays null until then, and the collapse
     * action's supplier reads it at the time the action runs.
     */
    private List<BasicWCCItem> tableItems;

    @Override
    public void makeContributions(IToolBarManager toolBar, IContributionManager viewMenu, Composite parent, ReportHelper helper, boolean asyncCall) {
        // The superclass contributions are made first, and the collapse action is added to the
        // same view menu after them.
        super.makeContributions(toolBar, viewMenu, parent, helper, asyncCall);

        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage activePage = workbenchWindow.getActivePage();

        // The action is offered only while the report is not already collapsed. It gets the same
        // query string as getResultSet, a key function that groups rows by state name, the
        // "Summary" label and the attribute column groups below.
        if (!MarkovCohortCollapseAction.isCollapsed(helper))
            MarkovCohortReportCommon.addAction(viewMenu, new MarkovCohortCollapseAction<>("Collapse States", activePage, helper, () -> tableItems, o -> o.state, "Summary", "SELECT * FROM Summary WHERE NodeType IS NULL OR NodeType <> 'EntryNode'  ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex", true, getAttrColumnGroups(helper)));
    }

    /**
     * Lists groups of database column names for the collapse action. There is one group for
     * PROBABILITY, one for the main payoff, and one per enabled payoff. Each payoff group names
     * the after-WCC, startup/event and transition columns, then the stage and total columns, and
     * keeps the before-WCC column in its own list.
     */
    static List<MarkovCohortReportCommon.MarkovCohortAttrColumnGroup> getAttrColumnGroups(ReportHelper helper) {
        Stream.Builder<MarkovCohortReportCommon.MarkovCohortAttrColumnGroup> builder = Stream.builder();
        builder.add(new MarkovCohortReportCommon.MarkovCohortAttrColumnGroup(List.of("PROBABILITY"), null, null, List.of()));
        builder.add(new MarkovCohortReportCommon.MarkovCohortAttrColumnGroup(List.of("CYCLEREWARDSAFTERWCC", "STARTUPEVENTREWARDS", "TRANSITIONREWARDS"), "STAGEREWARDS", "TOTALREWARDS", List.of("CYCLEREWARDSBEFOREWCC")));
        int payoffCount = TreePreferencesUtils.getEnabledPayoffs(helper.getTreePreferences()).size();
        // attribute columns are numbered from 1
        for (int i = 1; i <= payoffCount; i++) {
            // For payoff 2, this gives CYCLEATTRIBUTEAFTERWCC2, STARTUPEVENTATTRIBUTE2 and
            // TRANSITIONATTRIBUTE2, with STAGEATTRIBUTE2, TOTALATTRIBUTE2 and
            // CYCLEATTRIBUTEBEFOREWCC2.
            builder.add(new MarkovCohortReportCommon.MarkovCohortAttrColumnGroup(List.of("CYCLEATTRIBUTEAFTERWCC" + i, "STARTUPEVENTATTRIBUTE" + i, "TRANSITIONATTRIBUTE" + i), "STAGEATTRIBUTE" + i, "TOTALATTRIBUTE" + i, List.of("CYCLEATTRIBUTEBEFOREWCC" + i)));
        }
        return builder.build().toList();
    }

    /**
     * One report row. The same type is used for state rows (REGULAR), per-stage and overall Markov
     * summaries (SUMMARY), the "Summary" total rows and the per-state overall rows (NODE_SUMMARY).
     * Which fields are filled depends on the kind of row.
     */
    final static class BasicWCCItem extends MarkovCohortReportCommon.MarkovCohortBasicReportItem<BasicWCCItem> {

        private final String state;

        private final Double cohort;

        /**
         * Boxed so that null can mean the database column was SQL NULL, or that no row contributed
         * a value. The column accessor shows null as a blank cell.
         */
        private final Double rwdCycleBeforeWCC;
        private final Double rwdCycleAfterWCC;
        private final Double rwdStartup;
        private final Double rwdTransition;
        private final Double stageRwd;
        private final Double cumRwd;

        /**
         * One entry per enabled payoff, with index p-1 for payoff p. Summary rows leave the
         * before-WCC array null, so that column is blank on them.
         */
        private final double[] cycleExtraRewardsBeforeWCC;
        private final double[] cycleExtraRewardsAfterWCC;
        private final double[] startupExtraRewards;
        private final double[] transExtraRewards;
        private final double[] stageExtraRewards;
        private final double[] cumExtraRewards;

        /**
         * The arrays are stored as given, not copied. Several items built in fillItemsList and
         * fillSummaryItems therefore share the same cumulative and stage arrays.
         */
        private BasicWCCItem(MarkovCohortReportItemType itemType, Integer markovIndex, String markovName, Double markovWeight, Integer nodeID, Integer stateIndex, Integer tunnelIndex, Integer stage, String state, Enumerator nodeType, Double cohort, Double rwdCycleBeforeWCC, Double rwdCycleAfterWCC, Double rwdStartup, Double rwdTransition, Double stageRwd, Double cumRwd, double[] cycleExtraRewardsBeforeWCC, double[] cycleExtraRewardsAfterWCC, double[] startupExtraRewards, double[] transExtraRewards, double[] stageExtraRewards, double[] cumExtraRewards) {
            super(itemType, markovIndex, markovName, markovWeight, nodeID, stateIndex, tunnelIndex, nodeType, stage);
            this.state = state;
            this.cohort = cohort;

            this.rwdCycleBeforeWCC = rwdCycleBeforeWCC;
            this.rwdCycleAfterWCC = rwdCycleAfterWCC;
            this.rwdStartup = rwdStartup;
            this.rwdTransition = rwdTransition;
            this.stageRwd = stageRwd;
            this.cumRwd = cumRwd;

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

    @Override
    protected ResultSet getResultSet(ReportHelper helper) {
        try {
            // Rows with a NULL NodeType are kept by the explicit IS NULL test, because `NodeType
            // <> 'EntryNode'` is not true for NULL in SQL. Ordering by Stage first makes each
            // stage's rows arrive together.
            return getDatabaseManager(helper).execute("SELECT * FROM Summary WHERE NodeType IS NULL OR NodeType <> 'EntryNode'  ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex");
        } catch (SQLException e) {
            // Checked SQL failures surface as unchecked exceptions, because the overridden
            // signature declares none.
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<BasicWCCItem> getDataAsync(ReportHelper helper) {
        // The enabled payoff count sets the length of every extra payoff array built from this
        // result set.
        return fillItemsList(getResultSet(helper), TreePreferencesUtils.getEnabledPayoffs(helper.getTreePreferences()).size());
    }

    @Override
    public void fillDataAreaAsync(Composite composite, ReportHelper helper, List<BasicWCCItem> data) {
        composite.setLayout(new FillLayout());

        // Stored before the table is created, so the collapse action's supplier returns these
        // rows.
        this.tableItems = data;

        MarkovCohortReportCommon.createTable(composite, data, new BasicWCCItemColumnPropertyAccessor(helper), null, true, true, 2, MarkovCohortReportCommon.ReportType.BASIC_REPORT, 2);
    }

    @Override
    BasicWCCItem createItem(ResultSet resultSet, int extraPayoffCount) throws SQLException {
        // getInt returns 0 for SQL NULL, so a missing node ID, Markov index or stage becomes 0.
        // The state and tunnel indexes use getObject so that null is kept.
        int nodeID = resultSet.getInt("NODEID");
        int markovIndex = resultSet.getInt("MARKOVINDEX");
        String markovName = resultSet.getString("MARKOVNAME");
        double markovWeight = resultSet.getDouble("MARKOVWEIGHT");
        Integer stateIndex = (Integer) resultSet.getObject("STATEINDEX");
        Integer tunnelIndex = (Integer) resultSet.getObject("TUNNELINDEX");
        int stage = resultSet.getInt("STAGE");
        String state = resultSet.getString("STATE");
        var nodeType = MarkovCohortReportCommon.getNodeTypeFromResultSet(resultSet);
        // These casts need the driver to return Double or null for these columns, otherwise a
        // ClassCastException ends the read.
        Double cohort = (Double) resultSet.getObject("PROBABILITY");

        Double rwdCycleBeforeWCC = (Double) resultSet.getObject("CYCLEREWARDSBEFOREWCC");
        Double rwdCycleAfterWCC = (Double) resultSet.getObject("CYCLEREWARDSAFTERWCC");
        Double rwdStartup = (Double) resultSet.getObject("STARTUPEVENTREWARDS");
        Double rwdTransition = (Double) resultSet.getObject("TRANSITIONREWARDS");
        Double stageRwd = (Double) resultSet.getObject("STAGEREWARDS");
        Double cumRwd = (Double) resultSet.getObject("TOTALREWARDS");

        // Each call reads one family of per-payoff columns by its prefix, giving arrays of length
        // extraPayoffCount.
        double[] cycleExtraRewardsBeforeWCC = getExtraPayoffs(resultSet, "CYCLEATTRIBUTEBEFOREWCC", extraPayoffCount);
        double[] cycleExtraRewardsAfterWCC = getExtraPayoffs(resultSet, "CYCLEATTRIBUTEAFTERWCC", extraPayoffCount);
        double[] startupExtraRewards = getExtraPayoffs(resultSet, "STARTUPEVENTATTRIBUTE", extraPayoffCount);
        double[] transExtraRewards = getExtraPayoffs(resultSet, "TRANSITIONATTRIBUTE", extraPayoffCount);
        double[] stageExtraRewards = getExtraPayoffs(resultSet, "STAGEATTRIBUTE", extraPayoffCount);
        double[] cumExtraRewards = getExtraPayoffs(resultSet, "TOTALATTRIBUTE", extraPayoffCount);

        return new BasicWCCItem(
                MarkovCohortReportItemType.REGULAR, markovIndex, markovName, markovWeight, nodeID, stateIndex, tunnelIndex, stage, state, nodeType, cohort,
                rwdCycleBeforeWCC, rwdCycleAfterWCC, rwdStartup, rwdTransition, stageRwd, cumRwd,
                cycleExtraRewardsBeforeWCC, cycleExtraRewardsAfterWCC, startupExtraRewards, transExtraRewards, stageExtraRewards, cumExtraRewards
        );
    }

    /**
     * Turns the ordered result set into the display list. For each stage it adds an optional
     * "Summary" row, then each Markov summary followed by its state rows. After all stages it adds
     * the overall rows from fillSummaryItems. Along the way it builds running totals keyed by node
     * ID and by Markov index across stages.
     */
    private List<BasicWCCItem> fillItemsList(ResultSet resultSet, int extraPayoffCount) {
        List<BasicWCCItem> items = Lists.newArrayList();

        try {

            // Maps each Markov index to its states, keyed by node ID. Both levels keep first-seen
            // order, which fixes the row order in every stage and in the overall section.
            Map<Integer, Map<Integer, String>> stateNames = new LinkedHashMap<>();
            TIntObjectMap<Enumerator> nodeTypes = new TIntObjectHashMap<>();
            // These maps are keyed by node ID and summed over all stages; they feed the
            // NODE_SUMMARY rows.
            TIntDoubleMap allRewardsAfterWCC = new TIntDoubleHashMap();

            TIntDoubleMap allStartupRewards = new TIntDoubleHashMap();
            TIntDoubleMap allTransRewards = new TIntDoubleHashMap();

            TIntObjectMap<double[]> allExtraRewardsAfterWCC = new TIntObjectHashMap<>();
            TIntObjectMap<double[]> allExtraStartupRewards = new TIntObjectHashMap<>();
            TIntObjectMap<double[]> allExtraTransRewards = new TIntObjectHashMap<>();

            // These maps are keyed by Markov index and summed over all stages, except
            // markovCumRwds. That one is overwritten each stage, so it ends up holding the last
            // non-null cumulative value seen.
            TIntDoubleMap markovCycleRwdsAfter = new TIntDoubleHashMap();
            TIntDoubleMap markovStartupRwds = new TIntDoubleHashMap();
            TIntDoubleMap markovTransRwds = new TIntDoubleHashMap();
            TIntDoubleMap markovCumRwds = new TIntDoubleHashMap();

            Map<Integer, double[]> markovExtraCycleRwdsAfter = new HashMap<>();
            Map<Integer, double[]> markovExtraStartupRwds = new HashMap<>();
            Map<Integer, double[]> markovExtraTransRwds = new HashMap<>();
            Map<Integer, double[]> markovExtraCumRwds = new HashMap<>();

            // Each element pairs a stage number (left) with that stage's items (right).
            var stages = getItemsFromResultSet(resultSet, extraPayoffCount);

            for (var p : stages) {
                int stage = p.left();
                var stageItems = p.right();

                // per stage: one summary row per Markov node, followed by its state rows
                var markovsForStage = stageItems.stream().collect(Collectors.groupingBy(i -> i.markovIndex, LinkedHashMap::new, ImmutableList.toImmutableList()));
                // Markov summaries built for this stage only, keyed by Markov index.
                var markovSummariesForStage = new TIntObjectHashMap<BasicWCCItem>();

                markovsForStage.forEach((markovIndex, markovItems) -> {

                    // The name and weight come from the group's first row; every row of a group
                    // has the same Markov index.
                    String markovName = markovItems.get(0).markovName;
                    Double markovWeight = markovItems.get(0).markovWeight;
                    // The weight is shown in the cohort column only when this stage has more than
                    // one Markov index.
                    Double cohort = markovsForStage.size() > 1 ? markovWeight : null;
                    // These sums start as null and become numbers only once a row has a value. If
                    // all rows are null, the summary cell stays blank instead of showing 0. For
                    // example, after-WCC values 1.5, null and 2.0 give 3.5.
                    Double markovRwd = null;
                    Double markovStartup = null;
                    Double markovTransition = null;
                    double[] markovExtraRwds = null;
                    double[] markovExtraStartup = null;
                    double[] markovExtraTrans = null;

                    for (BasicWCCItem node : markovItems) {

                        if (node.rwdCycleAfterWCC != null) {
                            if (markovRwd == null) markovRwd = 0.;
                            markovRwd += node.rwdCycleAfterWCC;
                        }

                        if (node.rwdStartup != null) {
                            if (markovStartup == null) markovStartup = 0.;
                            markovStartup += node.rwdStartup;
                        }

                        if (node.rwdTransition != null) {
                            if (markovTransition == null) markovTransition = 0.;
                            markovTransition += node.rwdTransition;
                        }

                        if (node.cycleExtraRewardsAfterWCC != null) {
                            if (markovExtraRwds == null) markovExtraRwds = new double[extraPayoffCount];
                            MathUtils.addDoubleArrays(markovExtraRwds, node.cycleExtraRewardsAfterWCC);
                        }

                        if (node.startupExtraRewards != null) {
                            if (markovExtraStartup == null) markovExtraStartup = new double[extraPayoffCount];
                            MathUtils.addDoubleArrays(markovExtraStartup, node.startupExtraRewards);
                        }

                        if (node.transExtraRewards != null) {
                            if (markovExtraTrans == null) markovExtraTrans = new double[extraPayoffCount];
                            MathUtils.addDoubleArrays(markovExtraTrans, node.transExtraRewards);
                        }
                    }

                    // Stage and cumulative rewards are read from the group's first row, not summed
                    // over the rows. A later stage overwrites the value from an earlier one, so
                    // stage 0 with 10 and stage 1 with 25 leaves 25.
                    if (markovItems.get(0).cumRwd != null) markovCumRwds.put(markovIndex, markovItems.get(0).cumRwd);

                    // A zero array always exists for every Markov index seen, so
                    // addWeightedSummaryItem can add it without a null check. A non-null row array
                    // then replaces it by reference.
                    markovExtraCumRwds.computeIfAbsent(markovIndex, i -> new double[extraPayoffCount]);
                    if (markovItems.get(0).cumExtraRewards != null) markovExtraCumRwds.put(markovIndex, markovItems.get(0).cumExtraRewards);

                    // The per-stage Markov summary has no node, state or tunnel index and no
                    // before-WCC values. Its stage and cumulative fields come from the first row,
                    // like markovCumRwds.
                    BasicWCCItem markovSummary = new BasicWCCItem(
                            MarkovCohortReportItemType.SUMMARY, markovIndex, markovName, markovWeight, null, null, null, stage, markovName, NodeType.MARKOV_NODE, cohort,
                            null, markovRwd, markovStartup, markovTransition, markovItems.get(0).stageRwd, markovItems.get(0).cumRwd,
                            null, markovExtraRwds, markovExtraStartup, markovExtraTrans, markovItems.get(0).stageExtraRewards, markovItems.get(0).cumExtraRewards
                    );

                    // The state rows of this stage become the summary's children and are also
                    // added after it in the flat list.
                    markovSummary.children = markovItems;

                    markovSummariesForStage.put(markovIndex, markovSummary);

                    for (BasicWCCItem node : markovItems) {
                        // A node ID that shows up again keeps its first position, and its name is
                        // updated to the latest row's value.
                        stateNames.computeIfAbsent(markovIndex, k -> new LinkedHashMap<>()).put(node.nodeID, node.state);
                        nodeTypes.put(node.nodeID, node.nodeType);

                        if (node.rwdCycleAfterWCC != null) {
                            // A Trove map's get returns 0 for a missing key, so the first value
                            // for a node starts from 0 without a separate put.
                            allRewardsAfterWCC.put(node.nodeID, allRewardsAfterWCC.get(node.nodeID) + node.rwdCycleAfterWCC);
                        }

                        if (node.rwdStartup != null) {
                            allStartupRewards.put(node.nodeID, allStartupRewards.get(node.nodeID) + node.rwdStartup);
                        }

                        if (node.rwdTransition != null) {
                            allTransRewards.put(node.nodeID, allTransRewards.get(node.nodeID) + node.rwdTransition);
                        }

                        if (node.cycleExtraRewardsAfterWCC != null) {
                            // Each array is created on the node's first non-null value, so nodes
                            // that never have one keep no entry and show blank on their overall
                            // row.
                            if (!allExtraRewardsAfterWCC.containsKey(node.nodeID)) {
                                allExtraRewardsAfterWCC.put(node.nodeID, new double[extraPayoffCount]);
                            }

                            MathUtils.addDoubleArrays(allExtraRewardsAfterWCC.get(node.nodeID), node.cycleExtraRewardsAfterWCC);
                        }

                        if (node.startupExtraRewards != null) {
                            if (!allExtraStartupRewards.containsKey(node.nodeID)) {
                                allExtraStartupRewards.put(node.nodeID, new double[extraPayoffCount]);
                            }

                            MathUtils.addDoubleArrays(allExtraStartupRewards.get(node.nodeID), node.startupExtraRewards);
                        }

                        if (node.transExtraRewards != null) {
                            if (!allExtraTransRewards.containsKey(node.nodeID)) {
                                allExtraTransRewards.put(node.nodeID, new double[extraPayoffCount]);
                            }

                            MathUtils.addDoubleArrays(allExtraTransRewards.get(node.nodeID), node.transExtraRewards);
                        }
                    }

                    // Null sums count as 0 here, and adjustOrPutValue adds the value to an
                    // existing entry or inserts it. Stage values 3.5, null and 1.0 accumulate to
                    // 4.5.
                    double rwd = Objects.requireNonNullElse(markovRwd, 0.);
                    markovCycleRwdsAfter.adjustOrPutValue(markovIndex, rwd, rwd);

                    rwd = Objects.requireNonNullElse(markovStartup, 0.);
                    markovStartupRwds.adjustOrPutValue(markovIndex, rwd, rwd);

                    rwd = Objects.requireNonNullElse(markovTransition, 0.);
                    markovTransRwds.adjustOrPutValue(markovIndex, rwd, rwd);

                    // Each Markov index gets a zero array even if no stage has extra values, so
                    // fillSummaryItems always finds one.
                    markovExtraCycleRwdsAfter.computeIfAbsent(markovIndex, i -> new double[extraPayoffCount]);
                    if (markovExtraRwds != null) MathUtils.addDoubleArrays(markovExtraCycleRwdsAfter.get(markovIndex), markovExtraRwds);

                    markovExtraStartupRwds.computeIfAbsent(markovIndex, i -> new double[extraPayoffCount]);
                    if (markovExtraStartup != null) MathUtils.addDoubleArrays(markovExtraStartupRwds.get(markovIndex), markovExtraStartup);

                    markovExtraTransRwds.computeIfAbsent(markovIndex, i -> new double[extraPayoffCount]);
                    if (markovExtraTrans != null) MathUtils.addDoubleArrays(markovExtraTransRwds.get(markovIndex), markovExtraTrans);

                });

                // stateNames covers every Markov index seen in this or earlier stages, so the
                // stage "Summary" row appears once two Markov indices have been seen. It is added
                // before the Markov summaries, so it leads the stage.
                if (stateNames.size() > 1)
                    addWeightedSummaryItem(items, markovSummariesForStage, stage, stateNames, markovCumRwds, markovExtraCumRwds, extraPayoffCount);

                // Iterating stateNames keeps the first-seen Markov order in every stage. Indices
                // with no rows in this stage have no summary and are skipped.
                for (int markovIndex : stateNames.keySet()) {
                    BasicWCCItem summaryItem = markovSummariesForStage.get(markovIndex);
                    if (summaryItem == null) continue;

                    // When a "Summary" row was added above, these Markov summaries are its
                    // children and also top-level entries.
                    items.add(summaryItem);
                    items.addAll(summaryItem.children);
                }

            }

            // Runs once, after all stages, using the totals gathered across stages.
            fillSummaryItems(items, stateNames, nodeTypes, allRewardsAfterWCC, allStartupRewards, allTransRewards,
                    allExtraRewardsAfterWCC, allExtraStartupRewards, allExtraTransRewards,
                    markovCycleRwdsAfter, markovStartupRwds, markovTransRwds, markovCumRwds,
                    markovExtraCycleRwdsAfter, markovExtraStartupRwds, markovExtraTransRwds, markovExtraCumRwds, extraPayoffCount
            );

        } catch (Exception e) {
            // Any failure, including a SQLException from createItem or an unchecked one, is only
            // logged, and the rows built so far are still returned.
            LoggingUtil.getLog().error("", e);
        }

        // The caller receives an unmodifiable copy that holds no nulls.
        return List.copyOf(items);
    }

    // Appends the overall rows: per Markov node a summary over all stages plus one row per state
    private static void fillSummaryItems(List<BasicWCCItem> items, Map<Integer, Map<Integer, String>> stateNames, TIntObjectMap<Enumerator> nodeTypes, TIntDoubleMap allRewardsAfterWCC, TIntDoubleMap allStartupRewards, TIntDoubleMap allTransRewards, TIntObjectMap<double[]> allExtraRewardsAfterWCC, TIntObjectMap<double[]> allExtraStartupRewards, TIntObjectMap<double[]> allExtraTransRewards, TIntDoubleMap markovCycleRwdsAfter, TIntDoubleMap markovStartupRwds, TIntDoubleMap markovTransRwds, TIntDoubleMap markovCumRwds, Map<Integer, double[]> markovExtraCycleRwdsAfter, Map<Integer, double[]> markovExtraStartupRwds, Map<Integer, double[]> markovExtraTransRwds, Map<Integer, double[]> markovExtraCumRwds, int extraPayoffCount) {

        // With no rows at all, no overall section is built.
        if (items.isEmpty()) return;

        // Per-stage "Summary" rows have a null Markov index and are left out. Each group therefore
        // holds the per-stage Markov summaries and their state rows, and the count of groups is
        // the number of Markov indices.
        Map<Integer, List<BasicWCCItem>> regularItemsByMarkov = items.stream()
                .filter(i -> i.markovIndex != null)
                .collect(Collectors.groupingBy(i -> i.markovIndex));

        TIntObjectHashMap<BasicWCCItem> markovSummaries = new TIntObjectHashMap<>();

        for (var p : stateNames.entrySet()) {
            int markovIndex = p.getKey();
            Map<Integer, String> stateNamesForMarkov = p.getValue();

            List<BasicWCCItem> markovItems = regularItemsByMarkov.get(markovIndex);

            // These totals are summed across stages. cum is the last stage's cumulative value, and
            // a missing key reads as 0.
            double rwdAfter = markovCycleRwdsAfter.get(markovIndex);
            double startup = markovStartupRwds.get(markovIndex);
            double trans = markovTransRwds.get(markovIndex);
            double cum = markovCumRwds.get(markovIndex);

            double[] extraCycleRwdsAfter = markovExtraCycleRwdsAfter.get(markovIndex);
            double[] extraStartup = markovExtraStartupRwds.get(markovIndex);
            double[] extraTrans = markovExtraTransRwds.get(markovIndex);
            double[] extraCum = markovExtraCumRwds.get(markovIndex);

            // The group always exists here, because every key in stateNames was added from rows
            // that were also added to items.
            String markovName = markovItems.get(0).markovName;
            Double markovWeight = markovItems.get(0).markovWeight;
            // The weight is shown only when there is more than one Markov index, as in the
            // per-stage summaries.
            Double cohort = regularItemsByMarkov.size() > 1 ? markovWeight : null;

            // The stage is null, so the row shows "Summary" in the Stage column. Stage and
            // cumulative both get the last cumulative value, so the two cells show the same
            // number.
            BasicWCCItem markovSummary = new BasicWCCItem(
                    MarkovCohortReportItemType.SUMMARY, markovIndex, markovName, markovWeight, null, null, null, null, markovName, NodeType.MARKOV_NODE, cohort,
                    null, rwdAfter, startup, trans, cum, cum,
                    null, extraCycleRwdsAfter, extraStartup, extraTrans, extraCum, extraCum
            );

            markovSummaries.put(markovIndex, markovSummary);

            Stream.Builder<BasicWCCItem> btnChildren = Stream.builder();

            for (var p2 : stateNamesForMarkov.entrySet()) {
                int nodeID = p2.getKey();

                // One NODE_SUMMARY row per state, in first-seen order. Trove returns 0 for a
                // missing reward key, so these cells show 0 rather than blank. Missing extra
                // arrays come back null and show blank.
                BasicWCCItem i = new BasicWCCItem(
                        MarkovCohortReportItemType.NODE_SUMMARY, null, null, null, null, null, null, null, p2.getValue(), nodeTypes.get(nodeID), null,
                        null, allRewardsAfterWCC.get(nodeID), allStartupRewards.get(nodeID), allTransRewards.get(nodeID), null, null,
                        null, allExtraRewardsAfterWCC.get(nodeID), allExtraStartupRewards.get(nodeID), allExtraTransRewards.get(nodeID), null, null
                );

                // Set by hand because these rows are placed directly under the Markov summary.
                i.depth = 1;
                btnChildren.add(i);
            }

            markovSummary.children = btnChildren.build().toList();
        }

        // The overall "Summary" row, with a null stage, is added only with more than one Markov
        // index and comes before the Markov summaries.
        if (regularItemsByMarkov.size() > 1)
            addWeightedSummaryItem(items, markovSummaries, null, stateNames, markovCumRwds, markovExtraCumRwds, extraPayoffCount);

        // Same ordering rule as the per-stage loop: follow stateNames order and skip indices that
        // have no summary.
        for (int m : stateNames.keySet()) {
            BasicWCCItem markovSummary = markovSummaries.get(m);
            if (markovSummary != null) {
                items.add(markovSummary);
                items.addAll(markovSummary.children);
            }
        }

    }

    // Adds a "Summary" row that totals the given Markov summaries and nests them as its children
    private static void addWeightedSummaryItem(List<BasicWCCItem> items, TIntObjectHashMap<BasicWCCItem> btnMap, Integer stage, Map<Integer, Map<Integer, String>> stateNames, TIntDoubleMap markovCumRwds, Map<Integer, double[]> markovExtraCumRwds, int extraPayoffCount) {
        // Adds the given Markov summaries' values into one "Summary" row. These are plain sums,
        // with no weight factor applied. Two summaries with after-WCC 3.5 and 1.0 give 4.5.
        double rwdAfter = 0.;
        double startup = 0.;
        double trans = 0.;
        double stageRwd = 0.;
        double cum = 0.;
        double[] extraCycleRwdsAfter = new double[extraPayoffCount];
        double[] extraStartup = new double[extraPayoffCount];
        double[] extraTrans = new double[extraPayoffCount];
        double[] extraStage = new double[extraPayoffCount];
        double[] extraCum = new double[extraPayoffCount];

        Stream.Builder<BasicWCCItem> markovItems = Stream.builder();

        for (int m : stateNames.keySet()) {
            // Cumulative values are taken for every Markov index in stateNames, even one without a
            // summary in btnMap. That uses its last recorded value, or 0 if none was stored.
            cum += markovCumRwds.get(m);
            MathUtils.addDoubleArrays(extraCum, markovExtraCumRwds.get(m));

            // Stage, cycle, startup and transition values are added only from Markov indices that
            // have a summary for this stage.
            BasicWCCItem markovSummary = btnMap.get(m);

            if (markovSummary != null) {

                if (markovSummary.rwdCycleAfterWCC != null) rwdAfter += markovSummary.rwdCycleAfterWCC;
                if (markovSummary.rwdStartup != null) startup += markovSummary.rwdStartup;
                if (markovSummary.rwdTransition != null) trans += markovSummary.rwdTransition;
                if (markovSummary.stageRwd != null) stageRwd += markovSummary.stageRwd;

                if (markovSummary.cycleExtraRewardsAfterWCC != null)
                    MathUtils.addDoubleArrays(extraCycleRwdsAfter, markovSummary.cycleExtraRewardsAfterWCC);

                if (markovSummary.startupExtraRewards != null)
                    MathUtils.addDoubleArrays(extraStartup, markovSummary.startupExtraRewards);

                if (markovSummary.transExtraRewards != null)
                    MathUtils.addDoubleArrays(extraTrans, markovSummary.transExtraRewards);

                if (markovSummary.stageExtraRewards != null)
                    MathUtils.addDoubleArrays(extraStage, markovSummary.stageExtraRewards);

                markovItems.add(markovSummary);
            }

        }

        // The Markov and node fields are null, so this row has no Markov index and
        // fillSummaryItems leaves it out of regularItemsByMarkov. stage is null for the overall
        // row.
        BasicWCCItem sumItem = new BasicWCCItem(
                MarkovCohortReportItemType.SUMMARY, null, null, null, null, null, null, stage, "Summary", null, null,
                null, rwdAfter, startup, trans, stageRwd, cum,
                null, extraCycleRwdsAfter, extraStartup, extraTrans, extraStage, extraCum
        );

        // The children are the same Markov summary objects that the callers also add to items
        // after this row.
        sumItem.children = markovItems.build().toList();
        MarkovCohortReportCommon.increaseDepth(sumItem.children);
        items.add(sumItem);
    }

}
