/*
 * Creates the data action for the trackers flat text report as an anonymous MonteCarloDataAction.
 * Its transformReportData builds a MonteCarloTrackersTextReportData, whose constructor fills the
 * tracker tables from the action's current database into its new one and records success in
 * filled. setParameters merges the same design map that was given to the constructor.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloDataAction;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloTrackersTextReportData {

	public static final double VERSION_REQUIRED = 1.01;
	
	/**
	 * Needs the helper's data context input; activePage is passed straight to the action.
	 */
	public static MonteCarloDataAction createAction(
			IWorkbenchPage activePage,
			final ReportHelper helper) {

		IReportContextEditorInput input = helper.getDataContextInput();
		// One map instance serves as the constructor argument and is later merged in
		// setParameters.
		final HashMap<String, Object> designParams = new HashMap<String, Object>();
		return new MonteCarloDataAction(null, designParams,
				Messages.dlg_MonteCarloReportActionInfo_TrackersFlat,
				"montecarlo-trackers-text", activePage, input) {
			@Override
			protected boolean transformReportData() throws Exception {
				// Created for its constructor's side effect of filling tables; reports whether
				// they were filled. SQLException from it propagates.
				MonteCarloTrackersTextReportData data = new MonteCarloTrackersTextReportData(this);
				return data.filled;
			}

			@Override
			protected boolean setParameters() {
				boolean result = super.setParameters();
				getReportDataContext().getReportParameters().getReportDesignParameters().putAll(designParams);
				System.out.println(getReportDataContext().getReportParameters());
				return result;
			}
		};
	}

	/**
	 * Set to true only after fillTrackersTable returns without an exception.
	 */
	private boolean filled;

	MonteCarloTrackersTextReportData (final MonteCarloDataAction action) throws SQLException {
		try {
			Map<String, Object> parameters = action.getInput().getReportParameters()
					.getDataProviderParameters();
			// BirtException is logged and leaves the tables marked unfilled, so construction
			// still completes; SQLException propagates.
			fillTrackersTable( action.getNewDB(), action.getCurrentDB(), parameters);
			filled = true;
		} catch (BirtException e) {
			LoggingUtil.getLog().error("", e);
		}
	}
	
	/**
	 * Delegates to the base data manager, with the new database as the target and the current one
	 * as the source.
	 */
	public static void fillTrackersTable(final MonteCarloBaseDataManager newDB,
			final MonteCarloBaseDataManager currentDB,
			final Map<String, Object> parameters) throws SQLException,
			BirtException {
		MonteCarloBaseDataManager.fillTrackersTable(newDB, currentDB, parameters);
	}

}
