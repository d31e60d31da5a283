/*
 * Produces the data for the PartSA state report. The node's states are calculated and written to a
 * new States table, and the table's database path is stored as a data-provider parameter of the
 * report. Each state becomes one row holding its index, name, area and its discounted and
 * undiscounted rewards, followed by a Total row.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.PartSAAnalysisNode;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import java.sql.PreparedStatement;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.ui.IWorkbenchPage;

public final class PartSAStateReportAction extends PartSAReportAction {

    private static final String NAME = "State Report";

    public PartSAStateReportAction(final IWorkbenchPage page) {
        super(page, NAME);
    }

    @Override
    protected IReportContextEditorInput<?> getReportDataContext() {
        // A new editor input is built for the selected tree node on each call.
        return new AnalysisReportEditorInput(getTreeNode(), "partsa-state", 0L);
    }

    @Override
    protected String getEnabledTooltip() {
        return "Create State Report";
    }

    @Override
    protected boolean doAnalysis(final PartSAAnalysisNode analysisNode,
            final IReportContextEditorInput<?> reportDataContext, final AnalysisBase.CalcRequirements calcRequirements)
            throws Exception {
        final PartSAAnalysisNode.PartSAStatesInfo statesInfo = analysisNode.calcStates(calcRequirements);
        // The analysis may have an error at this point.
        if (calcRequirements.isError()) {
            checkCalculationErrors(calcRequirements.getErrorData());
            return false;
        }
        final TreePreferencesCache treePreferences = reportDataContext.getTreePreferences();
        final List<Integer> extraPayoffs = TreePreferencesUtils.getExtraPayoffs(treePreferences);
        final boolean useGlobalDiscounting = treePreferences.getBoolean("useGlobalDiscounting");
        // Create the states table.
        final DatabaseManager dm = new DatabaseManager("PARTSA.", "");
        // The path of this new database is handed to the report through its data-provider
        // parameters.
        reportDataContext.getReportParameters().putDataProviderParameter("databasePath", dm.getDatabasePath());
        // Both the column list and the row bindings use cumulative off, which keeps the insert
        // layout in step with the table.
        final List<String> columns = getColumns(calcRequirements, extraPayoffs, useGlobalDiscounting);
        dm.createTable("States", columns);
        // Insert states data.
        try (final PreparedStatement ps = dm.prepareInsertRequest("States", columns.size())) {
            for (final PartSAAnalysisNode.PartSAStateInfo stateInfo : statesInfo.states) {
                int pos = 1;
                ps.setInt(pos++, stateInfo.stateIndex);
                ps.setString(pos++, stateInfo.state);
                ps.setDouble(pos++, stateInfo.area);
                // Rewards start at parameter 4, after StateIndex, State and Area. Example: without
                // isCE, discounting or extra payoffs, EV is bound at 4 and the row has four
                // columns.
                setRewards(calcRequirements, ps, stateInfo.disc, stateInfo.undisc, null, extraPayoffs,
                        useGlobalDiscounting, false, pos);
                ps.execute();
            }
            // Total row.
            int pos = 1;
            // The Total row has a NULL StateIndex and takes its area and rewards from the totals.
            ps.setObject(pos++, null);
            ps.setString(pos++, "Total");
            ps.setDouble(pos++, statesInfo.totalArea);
            setRewards(calcRequirements, ps, statesInfo.disc, statesInfo.undisc, null, extraPayoffs,
                    useGlobalDiscounting, false, pos);
            ps.execute();
        }
        return true;
    }

    private List<String> getColumns(final AnalysisBase.CalcRequirements calcRequirements,
            final List<Integer> extraPayoffs, final boolean useGlobalDiscounting) {
        final Stream.Builder<String> columnListBuilder = Stream.builder();
        columnListBuilder.add("StateIndex INTEGER");
        columnListBuilder.add("State VARCHAR");
        columnListBuilder.add("Area DOUBLE");
        addRewardColumns(columnListBuilder, calcRequirements, extraPayoffs, useGlobalDiscounting, false);
        return columnListBuilder.build().toList();
    }
}
