/*
 * Runs the PartSA hazard curve calculation and stores the points in the "Hazard" table of a new
 * database, recording its path in the report parameters. The graphing step count comes from tree
 * preferences or, when enabled, from a dialog whose choices are written back to the preferences.
 * setReportParameters stores the step count under "partSASurvivalCurveIntervals", which doAnalysis
 * reads. createDatabase is static and public so the table can be filled from other point lists.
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

import java.sql.PreparedStatement;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;

public class PartSAHazardJSReportAction extends PartSAReportAction {

	/**
	 * Shared with PartSAHazardJSReport, which reads this table and passes its name in combinable
	 * info.
	 */
	public final static String HAZARD_TABLE = "Hazard";
	protected final static String NAME = "Hazard Curves";

	public PartSAHazardJSReportAction(final IWorkbenchPage part) {
		super(part, NAME);
	}

	public PartSAHazardJSReportAction(final IWorkbenchPage part, final String name) {
		super(part, name);
	}

	@Override
	protected IReportContextEditorInput<?> getReportDataContext() {
		return new AnalysisReportEditorInput(getTreeNode(), "partsa-hazard", 0L);
	}

	@Override
	protected String getEnabledTooltip() {
		return ("Create Hazard Curves Graph");
	}

	@Override
	protected boolean setReportParameters(final IReportContextEditorInput<?> dataContext) {
		final TreePreferences prefs = TreePreferencesRegistry
			.getTreePreferences(this.getTreeDocument());
		// The stored step count is the default and is used as is when the dialog is turned off.
		int survivalIntervals = TreePreferencesUtils.getInt(prefs.getPrefsCache(), "partSASurvivalCurvesGraphingSteps");
		final boolean showDialog =
			TreePreferencesUtils.getBoolean(prefs.getPrefsCache(), "partSASurvivalCurvesShowDialog");

		if (showDialog) {
			final PartSASurvivalReportParametersDialog dialog =
				new PartSASurvivalReportParametersDialog(survivalIntervals, false);
			// Cancelling stops the report without storing any parameter.
			if (dialog.open() != Window.OK) {
				return false;
			}

			survivalIntervals = dialog.getGraphingSteps();

			// The preferences are saved inside an EMF transaction. "Show dialog" is stored as the
			// inverse of "remember", so ticking remember suppresses the dialog next time.
			EMFUtil.doInTransaction(this.getTreeDocument(), false, () -> {
				final TreePreferencesSet prefsSet = prefs.getPrefsSet();
				TreePreferencesUtils.setPrefInt(prefsSet,
					"partSASurvivalCurvesGraphingSteps", dialog.getGraphingSteps());
				TreePreferencesUtils.setPrefBoolean(prefsSet,
					"partSASurvivalCurvesShowDialog", !dialog.isRemember());
				prefs.commit();
			});
		}

		// doAnalysis reads this value back with getIntParam.
		dataContext.getReportParameters().putDataProviderParameter("partSASurvivalCurveIntervals", survivalIntervals);
		return true;
	}

	@Override
	protected boolean doAnalysis(
		final PartSAAnalysisNode partSATreeNode,
		final IReportContextEditorInput<?> dataContext,
		final AnalysisBase.CalcRequirements calcRequirements
	) throws Exception {
		final List<PartSAAnalysisNode.PartSASurvivalCurvePoint> points = partSATreeNode.calcHazardCurvePoints(
			calcRequirements,
			dataContext.getReportParameters().getIntParam("partSASurvivalCurveIntervals"));

		// On error the messages are shown and false is returned before any database is created.
		if (calcRequirements.isError()) {
			checkCalculationErrors(calcRequirements.getErrorData());
			return false;
		}
		createDatabase(dataContext, points);
		return true;
	}

	/**
	 * Every call creates a new database. Its columns X, Y, StateIndex and State are the names
	 * PartSAHazardJSReport reads back.
	 */
	public static void createDatabase(final IReportContextEditorInput<?> dataContext, final List<PartSAAnalysisNode.PartSASurvivalCurvePoint> points) throws Exception {
		final DatabaseManager databaseManager = new DatabaseManager("PARTSA.", "");
		dataContext.getReportParameters().putDataProviderParameter("databasePath", databaseManager.getDatabasePath());
		final List<String> columns = List.of(
			"X DOUBLE",
			"Y DOUBLE",
			"StateIndex INTEGER",
			"State VARCHAR");
		databaseManager.createTable(HAZARD_TABLE, columns);
		try (final PreparedStatement pstmt = databaseManager.prepareInsertRequest(HAZARD_TABLE, columns.size())) {
			for (final PartSAAnalysisNode.PartSASurvivalCurvePoint curvePoint : points) {
				// Parameters bind by position in column order: time goes to X and value goes to Y.
				pstmt.setDouble(1, curvePoint.time);
				pstmt.setDouble(2, curvePoint.value);
				pstmt.setInt(3, curvePoint.stateIndex);
				pstmt.setString(4, curvePoint.state);
				pstmt.execute();
			}
		}
	}
}
