/*
 * Saves calibration results into a database table and opens a report editor on it. saveReport
 * first calls saveDatabase. It then builds an editor input named after the document's resource,
 * using the chart or text design according to showCalibrationPlot. The input carries the given
 * design parameters and the database path as a data provider parameter. saveDatabase creates
 * columns in a fixed order and inserts one row per result, numbering iterations from one.
 */
package com.dradalia.treeagepro.ui.report.calibration;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.reports.AnalysisReportInputParams;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.util.CalibrationConstants;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.PartInitException;

final class CalibrationReport 
{
	private static final String TABLE_NAME = "CALIBRATION_DATA";

	static void saveReport(TreeDocument document, 
			Map<String, Object> designParameters,
			String[] inputs, String[] targets, 
			List<CalibrationResults.ResultEntry> results,
			boolean showCalibrationPlot) throws Exception 
	{
		// Table cohort is detected by comparing the "analysisType" design parameter with the enum
		// constant by identity; this decides whether "_diff" columns are created.
		DatabaseManager dm = saveDatabase(inputs, targets, results, designParameters.get("analysisType") == 
				CalibrationConstants.AnalysisType.TABLE_COHORT);

		AnalysisReportInputParams ri = new AnalysisReportInputParams();
		ri.setName(EMFUtil.getResourceName(document));
		ri.setTreePreferencesCache(new TreePreferencesCache(document.getActivePreferencesSet()));

		AnalysisReportEditorInput editorInput = new AnalysisReportEditorInput(ri, showCalibrationPlot ? "calibration-chart" : "calibration-text", 0);
		editorInput.getReportParameters().getReportDesignParameters().putAll(designParameters);
		editorInput.getReportParameters().putDataProviderParameter("databasePath", dm.getDatabasePath());

		try 
		{
			ReportEditorFactory.openReportEditor(editorInput);
		} 
		catch (PartInitException e) 
		{
			// A failure to open the editor is logged and not rethrown, and the database has
			// already been written by then.
			LoggingUtil.getLog().error("", e);
		}
	}

	private static DatabaseManager saveDatabase(String[] inputs, String[] targets, List<CalibrationResults.ResultEntry> results, boolean isTableCohort) throws Exception, SQLException 
	{
		final String iterationColumn = "Iteration";
		
		DatabaseManager dm = null;
		try 
		{
			dm = new DatabaseManager("CALIBRATION", "");
			dm.connect("");
			List<String> columns = new ArrayList<>();
			// The column order here must match the order in which each row's values are bound
			// below.
			columns.add(iterationColumn + " INT");
			
			for (String col : inputs) 
			{
				columns.add(col + " DOUBLE");
			}
			columns.add("GoodnessOfFit DOUBLE");

			for (String col : targets) 
			{
				columns.add(col + " DOUBLE");
				
				if (!isTableCohort)
				{
					// With these extra columns, every placeholder must still be bound. Each
					// entry's targets must then supply a target value and its difference in turn,
					// so the row width matches columns.size().
					columns.add(col + "_diff DOUBLE");
				}
			}

			dm.createTable(TABLE_NAME, columns);
			// The insert has one placeholder per created column and is reused for every result
			// row.
			try (PreparedStatement st = dm.prepareInsertRequest(TABLE_NAME, columns.size()))
			{
				for (int i = 0; i < results.size(); i++) 
				{
					int index = 1;
					
					// Iterations are numbered from 1, so the first result is stored as iteration
					// 1.
					st.setInt(index++, i+1);
					
					for (double val : results.get(i).inputs) 
					{
						st.setDouble(index++, val);
					}
					
					st.setDouble(index++, results.get(i).gof);
					
					for (double val : results.get(i).targets) 
					{
						st.setDouble(index++, val);
					}
					
					st.execute();
				}
			}
			return dm;
		}
		finally
		{
			// The manager is closed on both success and failure; saveReport uses only its database
			// path afterwards.
			if (dm != null)
			{
				dm.close();
			}
		}
	}
}
