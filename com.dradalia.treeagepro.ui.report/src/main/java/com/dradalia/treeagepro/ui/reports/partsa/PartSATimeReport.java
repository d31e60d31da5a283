/*
 * Shows the PartSA Time table as a NatTable tree and adds one chart action per payoff.
 * fillDataArea reads every row of Time and hands them to PartSAReportCommon for tree items and
 * columns. makeContributions builds, for each payoff, a parameter map with names, a number format
 * and a query selecting that payoff's column. The three payoff helpers check cases in the same
 * order: CE cost, CE effectiveness, non-CE active payoff, then any other payoff.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.google.common.collect.ImmutableSet;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.partsa.PartSAReportCommon;
import com.dradalia.treeagepro.ui.reports.ParameterizedAnalysisReportAction;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.ui.util.NatTableUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public final class PartSATimeReport extends DBTextReportViewer {

    @Override
    public void makeContributions(IToolBarManager tbm, IContributionManager mm, Composite mainArea,
            ReportHelper helper, boolean showEmbeddedReport) {
        final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // Each payoff gets its own ParameterizedAnalysisReportAction for the "partsa-rewards"
        // report, labelled by its name without units.
        for (int payoff : TreePreferencesUtils.getPayoffs(helper.getTreePreferences())) {
            final String payoffName = getPayoffName(helper, payoff, false);
            HashMap<String, Object> data = new HashMap<>();
            data.put("payoffName", payoffName);
            data.put("payoffNameWithUnits", getPayoffName(helper, payoff, true));
            data.put("numericFormat",getNumericFormat(helper, payoff));
            // Whatever the payoff, the column is aliased as Cost. Only rows with no StateIndex and
            // a TimeIndex are kept, in TimeIndex order. Example: non-CE payoff 3 that is not the
            // active payoff gives "SELECT EndTime, Attr3 AS Cost ...".
            data.put("partSAQuery", "SELECT EndTime, " + getColumnName(helper, payoff) +
                    " AS Cost FROM TIME WHERE StateIndex IS NULL AND TimeIndex IS NOT NULL ORDER BY TimeIndex");
            MarkovCohortReportCommon.addChartAction(mm,
                    new ParameterizedAnalysisReportAction(null, data, payoffName, "partsa-rewards",  activePage, helper.getDataContextInput()));
        }
    }

    /**
     * In CE mode the cost and effectiveness payoffs map to named columns, and outside CE mode the
     * active payoff maps to EV. Every other payoff uses "Attr" plus its number.
     */
    private static String getColumnName(ReportHelper helper, int payoff) {
        if (helper.isCE() && payoff == helper.getTreePreferences().costPayoffCE())
            return "Cost";

        if (helper.isCE() && payoff == helper.getTreePreferences().effectivenessPayoffCE())
            return "Effectiveness";

        if (!helper.isCE() && payoff == helper.getTreePreferences().activePayoff())
            return "EV";

        return "Attr" + payoff;
    }

    private static String getPayoffName(ReportHelper helper, int payoff, boolean includeUnit) {
        // don't include unit info if it is false
        if (!includeUnit) {
            // "Payoff " plus the number is passed as the default name.
            return helper.getTreePreferences().getPayoffName(payoff, "Payoff " + payoff);
        }

        // otherwise, add unit name if it is available
        if (helper.isCE() && payoff == helper.getTreePreferences().costPayoffCE())
            return helper.getTreePreferences().getCostName(true);

        if (helper.isCE() && payoff == helper.getTreePreferences().effectivenessPayoffCE())
            return helper.getTreePreferences().getEffName(true);

        if (!helper.isCE() && payoff == helper.getTreePreferences().activePayoff())
            return helper.getTreePreferences().getMainPayoffName("Value", true);

        return helper.getTreePreferences().getExtraPayoffName(payoff, true);
    }

    private static NumericFormatInfo getNumericFormat(ReportHelper helper, int payoff) {
        if (helper.isCE() && payoff == helper.getTreePreferences().costPayoffCE())
            return helper.getTreePreferences().getCostNF();

        if (helper.isCE() && payoff == helper.getTreePreferences().effectivenessPayoffCE())
            return helper.getTreePreferences().getEffectivenessNF();

        if (!helper.isCE() && payoff == helper.getTreePreferences().activePayoff())
            return helper.getTreePreferences().getValueNF();

        return helper.getTreePreferences().getPayoffNF(payoff);
    }

    @Override
    public void fillDataArea(Composite parent, ReportHelper helper) {
        parent.setLayout(new FillLayout());
        TreePreferencesCache tp = helper.getTreePreferences();
        List<Integer> extraPayoffs = TreePreferencesUtils.getExtraPayoffs(tp);
        ImmutableSet<Integer> payoffsWithDR = TreePreferencesUtils.getPayoffsWithDiscountingRates(tp);
        // The supplier cannot throw a checked exception, so rethrow sends the SQLException on
        // unchecked and unchanged.
        List rewardData = PartSAReportCommon.getTimeReportItems(helper, () -> {
            try {
                return getResultSet(helper);
            } catch (SQLException e) {
                throw rethrow(e);
            }
        }, extraPayoffs, payoffsWithDR);
        var columnNames = PartSAReportCommon.getTimeReportColumns(tp, extraPayoffs, payoffsWithDR);
        NatTableUtil.NatTableColumnAccessor columnAccessor = new NatTableUtil.NatTableColumnAccessor(columnNames);
        final TreeLayer treeLayer = NatTableUtil.createTreeLayer(rewardData, columnAccessor, columnNames, true);
        NatTableUtil.createSimpleTreeTable(parent,
                new NatTableUtil.NatTableColumnHeaderDataProvider(columnNames),
                treeLayer, columnAccessor, true, Optional.of(4));
    }

    @Override
    protected ResultSet getResultSet(ReportHelper helper) throws SQLException {
        final DatabaseManager dm = getDatabaseManager(helper);
        return dm.execute("SELECT * FROM Time");
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, and the erased cast throws the
        // original exception. Writing "throw rethrow(e)" at the call site tells the compiler that
        // the branch never returns.
        throw (T) thrown;
    }

}
