/*
 * Prepares data for the trackers flat text report. transformReportData builds and fills a
 * strategies table in the new database and copies TrackersVariCol over from the current one.
 * setParameters merges the new parameters' design values into the report context. A BirtException
 * during filling is logged and turns into a false result.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloDataAction;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloTrackersDataAction extends MonteCarloDataAction {

	public static final double VERSION_REQUIRED = 1.01;
	
	public MonteCarloTrackersDataAction(
			IWorkbenchPage activePage,
			IReportContextEditorInput<AnalysisParams> dataContextInput) {
		// Starts with an empty design parameter map and targets the "montecarlo-trackers-text"
		// report.
		super(null, new HashMap<String, Object>(),
				Messages.dlg_MonteCarloReportActionInfo_TrackersFlat,
				"montecarlo-trackers-text", activePage, dataContextInput);
	}

	@Override
	protected boolean transformReportData() throws Exception {
		try {
			Map<String, Object> parameters = getInput().getReportParameters()
					.getDataProviderParameters();
			// BirtException is logged and false is returned. SQLException
			// propagates to the caller.
			fillTrackersTable( getNewDB(), getCurrentDB(), parameters);
		} catch (BirtException e) {
			LoggingUtil.getLog().error("", e);
			return false;
		}
		return true;
	}
	
	@Override
	protected boolean setParameters() {
		boolean result = super.setParameters();
		// Runs after the base setParameters, and putAll overwrites any design entry with the same
		// key; the base result is still returned.
		getReportDataContext().getReportParameters().getReportDesignParameters().putAll(getNewParameters().getReportDesignParameters());
		System.out.println(getReportDataContext().getReportParameters());
		return result;
	}

	private void fillTrackersTable(final MonteCarloBaseDataManager newDB,
			final MonteCarloBaseDataManager currentDB,
			final Map<String, Object> parameters) throws SQLException,
			BirtException {
		// The strategies table must exist before it is filled, and the trackers table is copied
		// only after that.
		MonteCarloDataManager.createStrategiesTable(newDB);
		MonteCarloDataManager.fillStrategiesTable(newDB, parameters);
		DatabaseManager.copyTable(currentDB, newDB, "TrackersVariCol");
	}

}
