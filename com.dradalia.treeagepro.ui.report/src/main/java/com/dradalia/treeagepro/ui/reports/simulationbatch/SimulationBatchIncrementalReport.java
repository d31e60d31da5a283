/*
 * Charts an incremental statistic between two chosen strategies across simulation batch
 * iterations, with its 95% bounds. getResultSet takes comparator, baseline and column from the
 * design parameters set by the incremental menu action and queries the incrementals table in
 * iteration order. extractData turns the rows into mean, lower and upper series plus two padding
 * series. setUpChartConfig then names, formats and styles those series by position. The static
 * query is shared with the text report viewer.
 */
package com.dradalia.treeagepro.ui.reports.simulationbatch;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PlatformUI;

public final class SimulationBatchIncrementalReport extends XYChartReportViewer {

	/**
	 * Returns an open ResultSet. The DatabaseManager is closed here only if preparing or running
	 * the query throws; on success it is left open for reading.
	 */
	public static ResultSet getResultSet(ReportHelper helper) {
		Map<String, Object> design = helper.getDataContextInput()
			.getReportParameters().getReportDesignParameters();
		int comparator = (int) design.get("comparator");
		int baseline = (int) design.get("baseline");
		String column = (String) design.get("column");

		DatabaseManager dm = null;
		try {
			dm = helper.getDatabaseManager();
			PreparedStatement ps = dm.prepare(
				"SELECT * FROM SimulationBatchIncrementals"
					+ " WHERE comparator=? AND baseline=? AND UPPER(attribute)=UPPER(?)"
					+ " ORDER BY iteration"
			);
			ps.setInt(1, comparator);
			ps.setInt(2, baseline);
			// UPPER is applied on both sides, so the column "Incr_eff" matches a stored attribute
			// written in any letter case.
			ps.setString(3, column);
			return ps.executeQuery();
		} catch (SQLException ex) {
			// Closes the manager before logging, then rethrows unchecked because the chart and
			// text callers declare no SQLException.
			if (dm != null) dm.close();
			LoggingUtil.getLog().error("", ex);
			throw new RuntimeException(ex);
		}
	}

	@Override
	protected List<XYChartSeries> extractData(ReportHelper helper) {
		// Each row adds one point to all three lists at the same iteration x value, so the series
		// stay aligned.
		List<DoublePoint> meanPoints = new ArrayList<>();
		List<DoublePoint> lowerPoints = new ArrayList<>();
		List<DoublePoint> upperPoints = new ArrayList<>();
		try {
			ResultSet resultSet = getResultSet(helper);
			while (resultSet.next()) {
				int iteration = resultSet.getInt("iteration");
				meanPoints.add(new DoublePoint(iteration, resultSet.getDouble("val")));
				lowerPoints.add(new DoublePoint(iteration, resultSet.getDouble("lower_bound")));
				upperPoints.add(new DoublePoint(iteration, resultSet.getDouble("upper_bound")));
			}
		} catch (SQLException e) {
			LoggingUtil.getLog().error("", e);
			throw new RuntimeException(e);
		}

		// The lowest lower bound and highest upper bound together span every plotted value, since
		// each mean lies inside its bounds.
		Double lowerMin = lowerPoints.stream().map(DoublePoint::y).min(Comparator.naturalOrder()).get();
		Double upperMax = upperPoints.stream().map(DoublePoint::y).max(Comparator.naturalOrder()).get();
		double avg = (lowerMin + upperMax) / 2.0;
		/*
		These two series of points force the y-axis to a sane range such that the data is represented
		within the middle 50% of the range.
		 */
		double range = Math.max(upperMax - lowerMin, 0.000000001);
		// Example: lowerMin 10 and upperMax 30 give avg 20 and range 20, so the padding points sit
		// at 0 and 40. The tiny floor on range keeps the two points apart when all bounds are
		// equal.
		XYChartSeries lowY = new XYChartSeries("", List.of(new DoublePoint(1.0, avg - range)));
		XYChartSeries highY = new XYChartSeries("", List.of(new DoublePoint(1.0, avg + range)));

		// The order matters: setUpChartConfig names the first three series and styles all five by
		// position.
		return List.of(
			new XYChartSeries("Mean", meanPoints),
			new XYChartSeries("Lower", lowerPoints),
			new XYChartSeries("Upper", upperPoints),
			lowY,
			highY
		);
	}

	@Override
	protected String createData(List<XYChartSeries> series) {
		return JSChartConfig.seriesToJSON(series);
	}

	@Override
	protected void setUpChartConfig(ReportHelper helper, boolean debug) {
		super.setUpChartConfig(helper, debug);
		Map<String, Object> design = helper.getDataContextInput()
			.getReportParameters().getReportDesignParameters();
		PrefConst.Attributes attr = (PrefConst.Attributes) design.get("attribute");
		// Only the three visible series are named: the payoff name for the mean, then the two
		// bounds.
		getChartConfig().setSeriesNames(List.of(
			helper.getTreePreferences().getPayoffName(attr),
				"95% Lower Bound",
				"95% Upper Bound"
		));
		// ICER uses the cost-effectiveness format, INMB and incremental cost use the cost format,
		// and incremental effectiveness uses the effectiveness format. Any other attribute, such
		// as the simple incremental value, uses the value format.
		getChartConfig().setNumericFormatY(switch (attr) {
			case ICE -> helper.getTreePreferences().getCostEffectivenessNF();
			case INMB, INCRCOST -> helper.getTreePreferences().getCostNF();
			case INCREFF -> helper.getTreePreferences().getEffectivenessNF();
			default -> helper.getTreePreferences().getValueNF();
		});
		// Positions match extractData: dark gray with circle symbols for the mean, blue for the
		// lower bound, red for the upper bound, and white for the two padding series that only
		// stretch the axis.
		getChartConfig().setSeriesPresentations(List.of(
				new SeriesPresentation(
					2,
					SeriesPresentation.PaletteColor.DARK_GRAY,
					SeriesPresentation.Symbol.CIRCLE,
					2,
					SeriesPresentation.PaletteColor.DARK_GRAY,
					3
				),
				new SeriesPresentation(
					SeriesPresentation.PaletteColor.BLUE,
					1
				),
				new SeriesPresentation(
					SeriesPresentation.PaletteColor.RED,
					1
				),
				new SeriesPresentation(
					SeriesPresentation.PaletteColor.WHITE,
					0
				),
				new SeriesPresentation(
					SeriesPresentation.PaletteColor.WHITE,
					0
				)
		));

		// The subtitle built by the menu action, naming the payoff and both strategies, becomes
		// the chart title.
		getChartConfig().setTitle((String) design.get("ChartSubTitle"));
	}

	@Override
	protected List<IAction> getReportActions(ReportHelper helper, boolean debug) {
		// The text report gets the same helper, so it sees the same comparator, baseline and
		// column.
		return List.of(
			AnalysisDatabaseReportAction.createAction(
				"Text Report",
				"simulation-batch-incremental-text",
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				helper
			)
		);
	}
}
