/*
 * Drives the PartSA survival curve report. setReportParameters settles the number of graphing
 * intervals from tree preferences, optionally through a dialog whose choice is saved back.
 * doAnalysis computes the survival curve points and thresholds with that count. createDatabase
 * then writes the points into a fresh database table and records the thresholds in the shape
 * PartSASurvivalJSReport reads.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.PartSAAnalysisNode;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.report.dialogs.PartSASurvivalReportParametersDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import gnu.trove.list.TDoubleList;
import gnu.trove.list.array.TDoubleArrayList;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;

public final class PartSASurvivalJSReportAction extends PartSAReportAction {

    /**
     * The table name is shared by createDatabase, PartSASurvivalJSReport's reading and its table
     * conversion query.
     */
    public static final String SURVIVAL_TABLE = "Survival";
    private static final String NAME = "Survival Curves";

    /**
     * Data-provider parameter key that carries the interval count from setReportParameters to
     * doAnalysis.
     */
    static final String PARTSA_SURVIVAL_CURVE_INTERVALS = "partSASurvivalCurveIntervals";

    public PartSASurvivalJSReportAction(IWorkbenchPage window) {
        super(window, NAME);
    }

    @Override
    protected IReportContextEditorInput<?> getReportDataContext() {
        return new AnalysisReportEditorInput(getTreeNode(), "partsa-survival", 0);
    }

    @Override
    protected String getEnabledTooltip() {
        return "Create Survival Curves Graph";
    }

    @Override
    protected boolean setReportParameters(IReportContextEditorInput<?> dataInput) {
        final TreePreferences tp = TreePreferencesRegistry.getTreePreferences(getTreeDocument());
        int intervals = TreePreferencesUtils.getInt(tp.getPrefsCache(), "partSASurvivalCurvesGraphingSteps");
        boolean showDialog = TreePreferencesUtils.getBoolean(tp.getPrefsCache(),
                "partSASurvivalCurvesShowDialog");
        // The dialog appears only when the preference is true, and cancelling returns false. The
        // stored show-dialog flag is the inverse of "remember", so a remembered choice skips the
        // dialog next time.
        if (showDialog) {
            PartSASurvivalReportParametersDialog psrpd = new PartSASurvivalReportParametersDialog(intervals, true);
            if (psrpd.open() != Window.OK)
                return false;
            intervals = psrpd.getGraphingSteps();
            EMFUtil.doInTransaction(getTreeDocument(), false, () -> {
                final TreePreferencesSet prefsSet = tp.getPrefsSet();
                TreePreferencesUtils.setPrefInt(prefsSet, "partSASurvivalCurvesGraphingSteps",
                        psrpd.getGraphingSteps());
                TreePreferencesUtils.setPrefBoolean(prefsSet,
                        "partSASurvivalCurvesShowDialog", !psrpd.isRemember());
                tp.commit();
            });
        }
        // The value here is either the stored preference or the dialog's choice.
        dataInput.getReportParameters().putDataProviderParameter(PARTSA_SURVIVAL_CURVE_INTERVALS, intervals);
        return true;
    }

    @Override
    protected boolean doAnalysis(PartSAAnalysisNode node, IReportContextEditorInput<?> dataInput,
            AnalysisBase.CalcRequirements cr) throws Exception {
        int intervals = dataInput.getReportParameters().getIntParam(PARTSA_SURVIVAL_CURVE_INTERVALS);
        // The list starts empty and is passed to calcSurvivalCurvePoints; whatever it holds
        // afterwards is stored as thresholds.
        TDoubleArrayList thresholds = new TDoubleArrayList();
        List<PartSAAnalysisNode.PartSASurvivalCurvePoint> data = node.calcSurvivalCurvePoints(cr, intervals, thresholds);
        // On a calculation error, the errors are reported, false is returned, and no database is
        // created.
        if (cr.isError()) { // handle calculation errors
            checkCalculationErrors(cr.getErrorData());
            return false;
        }
        createDatabase(dataInput, thresholds, data);
        return true;
    }

    public static void createDatabase(IReportContextEditorInput<?> dataInput, TDoubleList thresholds,
            List<PartSAAnalysisNode.PartSASurvivalCurvePoint> data) throws Exception {
        // Each call creates a new database, and its path is stored as the "databasePath"
        // data-provider parameter.
        final DatabaseManager dm = new DatabaseManager("PARTSA.", "");
        dataInput.getReportParameters().putDataProviderParameter("databasePath", dm.getDatabasePath());

        List<Map<String, Object>> thresholdList = new ArrayList<>();
        // Each threshold is wrapped as a map under "VARIABLE", the shape
        // PartSASurvivalJSReport.extractData casts it to.
        thresholds.forEach(v -> thresholdList.add(Map.of("VARIABLE",v)));
        dataInput.getReportParameters().putReportDesignParameter(PartSASurvivalJSReport.THRESHOLDS, thresholdList);

        // This column order fixes the parameter positions 1 to 4 used in the insert loop below.
        List<String> tableColumns = List.of(
                "X DOUBLE",
                "Y DOUBLE",
                "StateIndex INTEGER",
                "State VARCHAR");
        dm.createTable(SURVIVAL_TABLE, tableColumns);
        // One insert runs per point, and try-with-resources closes the statement even if an insert
        // fails.
        try (PreparedStatement pst = dm.prepareInsertRequest(SURVIVAL_TABLE, tableColumns.size())) {
            for (PartSAAnalysisNode.PartSASurvivalCurvePoint point : data) {
                pst.setDouble(1, point.time);
                pst.setDouble(2, point.value);
                pst.setInt(3, point.stateIndex);
                pst.setString(4, point.state);
                pst.execute();
            }
        }
    }
}
