/*
 * Reformats the generic columns of the prediction-intervals query. Each column is relabelled
 * through the report writer's name mapping and given a number format chosen from its label prefix.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.google.common.collect.Streams;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCarloPredictionIntervalsReportWriter;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloReportViewer;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public final class MCPredictionIntervalsTextReport extends MonteCarloReportViewer {
	@Override
	protected ResultSet getResultSet(ReportHelper reportHelper) throws SQLException {
		return reportHelper.getDatabaseManager().execute(MonteCarloPredictionIntervalsReportWriter.QUERY);
	}

	@Override
	protected List<ReportColumn<DBTextReportViewer.SimpleReportItem>> getColumns(ReportHelper reportHelper, ResultSet resultSet) {
		// mapWithIndex pairs each column with its position, and that position is then used as the
		// row index, so column order must match the order of values in each row.
		return Streams.mapWithIndex(super.getColumns(reportHelper, resultSet).stream(), (rc, i) -> {
			String oldLabel = rc.label(); 
			String newLabel = MonteCarloPredictionIntervalsReportWriter.mapColumnName(oldLabel.toUpperCase(Locale.ROOT));
			NumericFormatInfo nfi;
			// Labels are compared in upper case. Those starting with INMB use the cost format,
			// those starting with ICER use the cost-effectiveness format, and every other column
			// uses the default format.
			if(oldLabel.toUpperCase(Locale.ROOT).startsWith("INMB")) {
				nfi = reportHelper.getTreePreferences().getCostNF();
			} else if(oldLabel.toUpperCase(Locale.ROOT).startsWith("ICER")) {
				nfi = reportHelper.getTreePreferences().getCostEffectivenessNF();						
			} else {
				nfi = NumericFormatInfo.DEFAULT;
			}
			return new ReportColumn<DBTextReportViewer.SimpleReportItem>(newLabel, rc.groupIndex(), item -> {
				// Any Number cell is widened to double before formatting, so integer columns are
				// formatted through the same path as decimal ones.
				return reportHelper.getTreePreferences().getNumericFormattingHelper().format(((Number) item.row()[(int)i]).doubleValue(), nfi);
			});	
		}).toList();
	}
}
