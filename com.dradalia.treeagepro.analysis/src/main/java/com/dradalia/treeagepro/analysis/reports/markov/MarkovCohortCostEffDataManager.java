/*
 * Builds the cost-effectiveness tables of a Markov cohort report by copying the output's report
 * items into SQL tables through prepared inserts. createTables reads two flags from the report
 * design parameters, picks one of four column layouts, creates the table and then calls the fill
 * method for that same layout, so the table exists before any row is inserted. Summary is always
 * built, and Details is built only when the extended flag is set. Each fill method prepares one
 * insert, walks the matching item sequence from the inherited output, binds the fixed columns in
 * list order and passes the last index to an inherited helper that binds the extra payoff columns
 * before the row is executed.
 */
package com.dradalia.treeagepro.analysis.reports.markov;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.IterableUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class MarkovCohortCostEffDataManager extends MarkovCohortDataManager {
    /**
     * Holds the column definitions, as "name TYPE" strings, for the cost-effectiveness tables;
     * each list's order is the order in which the fill method binds its parameters.
     */
    protected static final class CEOutputTableColumns {
        /**
         * Five columns kept in one comma-separated string rather than in a list like the layouts
         * below.
         */
        static final String CE_ETC = "cost DOUBLE, effectiveness DOUBLE, probability DOUBLE, totalCost DOUBLE, totalEffectiveness DOUBLE";
        /**
         * Summary layout when WCC is on: 22 columns, bound one for one by
         * fillCostEffBasicTableWCC, which leaves the index at 22 before the extra payoffs.
         */
        static final List<String> COHORT_COST_EFF_BASIC_COLUMNS_WCC = List.of(
                "stage INT", "markovIndex INT", "markovName VARCHAR", "markovWeight DOUBLE",
                "nodeID INT", "stateIndex INT", "tunnelIndex INT", "state VARCHAR", "nodeType VARCHAR",
                "probability DOUBLE",
                "cycleCostBeforeWCC DOUBLE", "cycleCostAfterWCC DOUBLE", " startupEventCost DOUBLE", "transitionCost DOUBLE",
                "stageCost DOUBLE", "totalCost DOUBLE",
                "cycleEffectivenessBeforeWCC DOUBLE", "cycleEffectivenessAfterWCC DOUBLE",
                "startupEventEffectiveness DOUBLE",
                "transitionEffectiveness DOUBLE",
                "stageEffectiveness DOUBLE", "totalEffectiveness DOUBLE");
        /**
         * Summary layout without WCC: 18 columns, each with a separate state and transition cost
         * or effectiveness, matched by the 18 setters in fillCostEffBasicTable.
         */
        static final List<String> COHORT_COST_EFF_BASIC_COLUMNS  = List.of(
                "stage INT", "markovIndex INT", "markovName VARCHAR", "markovWeight DOUBLE",
                "nodeID INT", "stateIndex INT", "tunnelIndex INT", "state VARCHAR", "nodeType VARCHAR", "probability DOUBLE",
                "stateCost DOUBLE", "transCost DOUBLE", "stageCost DOUBLE", "totalCost DOUBLE",
                "stateEffectiveness DOUBLE", "transEffectiveness DOUBLE", "stageEffectiveness DOUBLE", "totalEffectiveness DOUBLE");
        /**
         * Details layout without WCC: 20 columns, including parentNodeID and a generated eventID;
         * fillCostEffExtendedTable binds them in this order.
         */
        static final List<String> COHORT_COST_EFF_EXTENDED_COLUMNS  = List.of(
                "stage INT", "markovName VARCHAR", "nodeID INT", "parentNodeID INT", "stateIndex INT", "tunnelIndex INT", "eventID INT",
                "nodeName VARCHAR", "nodeType VARCHAR", "probability DOUBLE",
                "costUndisc DOUBLE", "costDisc DOUBLE", "cost DOUBLE", "stageCost DOUBLE", "totalCost DOUBLE",
                "effectivenessUndisc DOUBLE", "effectivenessDisc DOUBLE", "effectiveness DOUBLE",
                "stageEffectiveness DOUBLE", "totalEffectiveness DOUBLE");
        /**
         * Details layout with WCC: 30 columns that split cycle, startup and event values into
         * undiscounted, discounted, before-WCC and after-WCC parts; the order must match the 30
         * setters in fillCostEffExtendedTableWCC.
         */
        static final List<String> COHORT_COST_EFF_EXTENDED_COLUMNS_WCC  = List.of(
                "stage INT", "markovName VARCHAR", "nodeID INT", "parentNodeID INT", "stateIndex INT", "tunnelIndex INT", "eventID INT",
                "nodeName VARCHAR", "nodeType VARCHAR", "probability DOUBLE",
                "cycleCostUndisc DOUBLE", "cycleCostDisc DOUBLE", "cycleCostBeforeWCC DOUBLE", "cycleCostAfterWCC DOUBLE", "startupCost DOUBLE",
                "eventCostUndisc DOUBLE", "eventCostDisc DOUBLE", "eventCost DOUBLE",
                "stageCost DOUBLE", "totalCost DOUBLE",
                "cycleEffectivenessUndisc DOUBLE", "cycleEffectivenessDisc DOUBLE",
                "cycleEffectivenessBeforeWCC DOUBLE", "cycleEffectivenessAfterWCC DOUBLE", "startupEffectiveness DOUBLE",
                "eventEffectivenessUndisc DOUBLE", "eventEffectivenessDisc DOUBLE", "eventEffectiveness DOUBLE",
                "stageEffectiveness DOUBLE", "totalEffectiveness DOUBLE");
    }

    /**
     * Passes everything to the parent data manager, which supplies output, extraPayoffCols and the
     * table helpers used below.
     */
    public MarkovCohortCostEffDataManager(MarkovCohortOutput output, String simulationID, String modelName) throws Exception {
        super(output, simulationID, modelName);
    }

    /**
     * Builds Summary and, optionally, Details, creating each table and filling it at once; WCC
     * selects the column layout of both tables.
     */
    @Override
    public void createTables(ReportParameters params) throws SQLException {
        // A missing flag counts as false because firstNonNull falls back to the second argument; a
        // stored value that is not a Boolean fails at the cast.
        Boolean extendedReport = MoreObjects.firstNonNull((Boolean)params.getReportDesignParameters().get("extendedReport"), false);
        Boolean wccEnabled = MoreObjects.firstNonNull((Boolean)params.getReportDesignParameters().get("wccEnabled"), false);

        // Table creation and filling share the same branch, so the created columns and the bound
        // parameters always come from the same layout.
        if (wccEnabled) {
            createTable("Summary", Iterables.concat(CEOutputTableColumns.COHORT_COST_EFF_BASIC_COLUMNS_WCC,
                    OutputTableColumns.getBasicWCCExtraPayoffsColumns(extraPayoffCols)));
            fillCostEffBasicTableWCC();
        } else {
            createTable("Summary", Iterables.concat(CEOutputTableColumns.COHORT_COST_EFF_BASIC_COLUMNS,
                    OutputTableColumns.getBasicExtraPayoffsColumns(extraPayoffCols)));
            fillCostEffBasicTable();
        }

        // Details is built only after Summary has been filled, and it uses the same WCC choice as
        // Summary.
        if (extendedReport) {
            if (wccEnabled) {
                createTable("Details", Iterables.concat(CEOutputTableColumns.COHORT_COST_EFF_EXTENDED_COLUMNS_WCC,
                        OutputTableColumns.getExtendedWCCExtraPayoffsColumns(extraPayoffCols)));
                fillCostEffExtendedTableWCC();
            } else {
                createTable("Details", Iterables.concat(CEOutputTableColumns.COHORT_COST_EFF_EXTENDED_COLUMNS,
                        OutputTableColumns.getExtendedExtraPayoffsColumns(extraPayoffCols)));
                fillCostEffExtendedTable();
            }
        }
    }

    /**
     * Rounds a willingness-to-pay value to the nearest whole number and returns it as text, for
     * example 50000.4 gives "50000" and 2.5 gives "3", since Math.round rounds halves up.
     */
    public static String getAbbrevNameWTP(double wtp) {
        return Long.toString(Math.round(wtp));
    }

    /// Creates rows in `Summary` table for model without wcc
    private void fillCostEffBasicTable() throws SQLException {
        // The placeholder count is the 18 fixed columns plus 4 per extra payoff, for example 2
        // extra payoffs give 26; this must stay in step with getBasicExtraPayoffsColumns and
        // fillBasicExtraColumns.
        final PreparedStatement insertBasicCostEffectivenessTable = prepareInsertRequest("Summary", CEOutputTableColumns.COHORT_COST_EFF_BASIC_COLUMNS.size() + 4 * extraPayoffCols);
        // The one prepared statement is reused for every item, and each row overwrites the
        // parameters of the previous one.
        for (MarkovNonWCCReportDataItem reportItem : IterableUtil.asIterable(output.getNonWCCReportDataItems())) {
            // JDBC parameter indexes start at 1, so the index is pre-incremented before each
            // setter and the first column is bound at 1.
            int i = 0;
            insertBasicCostEffectivenessTable.setInt(++i, reportItem.stage);
            insertBasicCostEffectivenessTable.setInt(++i, reportItem.markovIndex);
            insertBasicCostEffectivenessTable.setString(++i, reportItem.markovName);
            insertBasicCostEffectivenessTable.setDouble(++i, reportItem.markovWeight);

            insertBasicCostEffectivenessTable.setInt(++i, reportItem.nodeID);
            insertBasicCostEffectivenessTable.setInt(++i, reportItem.stateIndex);
            insertBasicCostEffectivenessTable.setInt(++i, reportItem.tunnelIndex);
            insertBasicCostEffectivenessTable.setString(++i, reportItem.state);
            // The subtype wins over the type when present; if both are null, firstNonNull throws a
            // NullPointerException.
            insertBasicCostEffectivenessTable.setString(++i, MoreObjects.firstNonNull(reportItem.nodeSubtype, reportItem.nodeType).getName());
            insertBasicCostEffectivenessTable.setDouble(++i, reportItem.probability);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.stateCost);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.transitionCost);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.stageCost);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.totalCost);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.stateEffectiveness);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.transitionEffectiveness);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.stageEffectiveness);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.totalEffectiveness);
            // At this point i is 18, the last fixed parameter, and the helper binds the extra
            // payoff values after it.
            fillBasicExtraColumns(insertBasicCostEffectivenessTable,reportItem, i);

            // Each item is inserted with its own execute call, so the table gets one row per
            // report item.
            insertBasicCostEffectivenessTable.execute();
        }
    }

    private void fillCostEffExtendedTable() throws SQLException {
        // Details without WCC reserves 5 parameters per extra payoff on top of the 20 fixed ones,
        // for example 1 extra payoff gives 25.
        final PreparedStatement insertExtendedCostEffectivenessTable = prepareInsertRequest("Details", CEOutputTableColumns.COHORT_COST_EFF_EXTENDED_COLUMNS.size() + 5 * extraPayoffCols);
        // The event counter is local to this fill, so event IDs start again for each table build
        // and follow the iteration order of the items.
        int eventID = 0;
        for (MarkovNonWCCExtendedReportDataItem reportItem : IterableUtil.asIterable(output.getNonWCCExtendedReportDataItems())) {
            int i = 0;
            insertExtendedCostEffectivenessTable.setInt(++i, reportItem.stage);
            insertExtendedCostEffectivenessTable.setString(++i, reportItem.markovName);
            insertExtendedCostEffectivenessTable.setInt(++i, reportItem.nodeID);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.parentNodeID);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.stateIndex);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.tunnelIndex);
            // The pre-increment gives the first row eventID 1, then 2, 3 and so on; the value is
            // generated here and not read from the item.
            insertExtendedCostEffectivenessTable.setInt(++i, ++eventID);
            insertExtendedCostEffectivenessTable.setString(++i, reportItem.node);
            insertExtendedCostEffectivenessTable.setString(++i, MoreObjects.firstNonNull(reportItem.nodeSubtype, reportItem.nodeType).getName());
            insertExtendedCostEffectivenessTable.setDouble(++i, reportItem.probability);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.costFullUndiscounted);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.costFullDiscounted);
            insertExtendedCostEffectivenessTable.setDouble(++i, reportItem.cost);
            insertExtendedCostEffectivenessTable.setDouble(++i, reportItem.stageCost);
            insertExtendedCostEffectivenessTable.setDouble(++i, reportItem.totalCost);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.effectivenessFullUndiscounted);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.effectivenessFullDiscounted);
            insertExtendedCostEffectivenessTable.setDouble(++i, reportItem.effectiveness);
            insertExtendedCostEffectivenessTable.setDouble(++i, reportItem.stageEffectiveness);
            insertExtendedCostEffectivenessTable.setDouble(++i, reportItem.totalEffectiveness);
            fillExtendedExtraColumns(insertExtendedCostEffectivenessTable, reportItem, i);

            insertExtendedCostEffectivenessTable.execute();
        }
    }

    /// Creates rows in `Summary` table for model with wcc
    private void fillCostEffBasicTableWCC() throws SQLException {
        // The WCC summary reserves 6 parameters per extra payoff after its 22 fixed columns, for
        // example 3 extra payoffs give 40.
        final PreparedStatement insertBasicCostEffectivenessTable = prepareInsertRequest("Summary", CEOutputTableColumns.COHORT_COST_EFF_BASIC_COLUMNS_WCC.size() + 6 * extraPayoffCols);
        for (MarkovWCCReportDataItem reportItem : IterableUtil.asIterable(output.getWCCReportDataItems())) {
            int i = 0;
            insertBasicCostEffectivenessTable.setInt(++i, reportItem.stage);
            insertBasicCostEffectivenessTable.setInt(++i, reportItem.markovIndex);
            insertBasicCostEffectivenessTable.setString(++i, reportItem.markovName);
            insertBasicCostEffectivenessTable.setDouble(++i, reportItem.markovWeight);

            insertBasicCostEffectivenessTable.setInt(++i, reportItem.nodeID);
            insertBasicCostEffectivenessTable.setInt(++i, reportItem.stateIndex);
            insertBasicCostEffectivenessTable.setInt(++i, reportItem.tunnelIndex);
            insertBasicCostEffectivenessTable.setString(++i, reportItem.state);
            insertBasicCostEffectivenessTable.setString(++i, MoreObjects.firstNonNull(reportItem.nodeSubtype, reportItem.nodeType).getName());
            insertBasicCostEffectivenessTable.setDouble(++i, reportItem.probability);
            // Cost and effectiveness values are bound with setObject, so the driver maps each
            // value from its Java type.
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.cycleCostBeforeWCC);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.cycleCostAfterWCC);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.startupEventCost);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.transitionCost);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.stageCost);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.totalCost);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.cycleEffectivenessBeforeWCC);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.cycleEffectivenessAfterWCC);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.startupEventEffectiveness);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.transitionEffectiveness);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.stageEffectiveness);
            insertBasicCostEffectivenessTable.setObject(++i, reportItem.totalEffectiveness);
            // After the 22 fixed columns i is 22, and the WCC-specific helper binds the extra
            // payoff values from there.
            fillBasicWCCExtraColumns(insertBasicCostEffectivenessTable,reportItem, i);

            insertBasicCostEffectivenessTable.execute();
        }
    }

    private void fillCostEffExtendedTableWCC() throws SQLException {
        // This layout reserves the most parameters per extra payoff, 10 on top of the 30 fixed
        // columns; for example 2 extra payoffs give 50.
        final PreparedStatement insertExtendedCostEffectivenessTable = prepareInsertRequest("Details", CEOutputTableColumns.COHORT_COST_EFF_EXTENDED_COLUMNS_WCC.size() + 10 * extraPayoffCols);
        int eventID = 0;
        for (MarkovWCCExtendedReportDataItem reportItem : IterableUtil.asIterable(output.getWCCExtendedReportDataItems())) {
            int i = 0;
            insertExtendedCostEffectivenessTable.setInt(++i, reportItem.stage);
            insertExtendedCostEffectivenessTable.setString(++i, reportItem.markovName);
            insertExtendedCostEffectivenessTable.setInt(++i, reportItem.nodeID);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.parentNodeID);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.stateIndex);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.tunnelIndex);
            // As in the non-WCC Details fill, the row number is generated locally, starting at 1
            // and increasing by one per item.
            insertExtendedCostEffectivenessTable.setInt(++i, ++eventID);
            insertExtendedCostEffectivenessTable.setString(++i, reportItem.node);
            insertExtendedCostEffectivenessTable.setString(++i, MoreObjects.firstNonNull(reportItem.nodeSubtype, reportItem.nodeType).getName());
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.probability);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.cycleCostFullUndiscountedBeforeWCC);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.cycleCostFullDiscountedBeforeWCC);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.cycleCostBeforeWCC);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.cycleCostAfterWCC);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.startupCost);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.eventCostFullUndiscounted);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.eventCostFullDiscounted);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.eventCost);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.stageCost);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.totalCost);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.cycleEffectivenessFullUndiscountedBeforeWCC);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.cycleEffectivenessFullDiscountedBeforeWCC);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.cycleEffectivenessBeforeWCC);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.cycleEffectivenessAfterWCC);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.startupEffectiveness);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.eventEffectivenessFullUndiscounted);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.eventEffectivenessFullDiscounted);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.eventEffectiveness);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.stageEffectiveness);
            insertExtendedCostEffectivenessTable.setObject(++i, reportItem.totalEffectiveness);
            // After all 30 fixed columns i is 30, and the helper appends the 10 values per extra
            // payoff reserved when the statement was prepared.
            fillExtendedWCCExtraColumns(insertExtendedCostEffectivenessTable, reportItem, i);

            insertExtendedCostEffectivenessTable.execute();
        }
    }

}
