/*
 * Shows the raw Monte Carlo probability distribution as a flat table. fillDataArea reads rows
 * through getResultSet, which runs the query MonteCarloProbDistChart builds from the report
 * parameters. Each row is mapped to an item holding value, probability and count. The items are
 * then bound to a NatTable through three formatting columns via NatTableUtil.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportItem;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloProbDistChart;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class MCDistributionTextRawReport extends DBTextReportViewer {

	@Override
	public void fillDataArea(Composite bodyComposite, ReportHelper reportHelper) {
		bodyComposite.setLayout(new FillLayout());

		// The column labels Val, Prob and Count must match the query's output. getDouble and
		// getInt turn SQL NULL into 0, so an empty cell shows as zero.
		List<MCDistributionTextRawReportItem> data = JDBCUtil.resultSetToList(() -> getResultSet(reportHelper), rs ->
				new MCDistributionTextRawReportItem(
						rs.getDouble("Val"),
						rs.getDouble("Prob"),
						rs.getInt("Count")
				)
		);
		final NumericFormatting numericFormattingHelper = reportHelper.getTreePreferences().getNumericFormattingHelper();
		final NumericFormatInfo probabilityNF = reportHelper.getTreePreferences().getProbabilityNF();
		// Each column turns an item into display text; the probability column follows the tree's
		// probability format from preferences.
		final List<ReportColumn<MCDistributionTextRawReportItem>> columns = List.of(
				new ReportColumn<>("Value", 0,
						item -> numericFormattingHelper.formatDouble(item.value, true, 12, false)),
				new ReportColumn<>("Probability", 0,
						item -> numericFormattingHelper.format(item.probability, probabilityNF)),
				new ReportColumn<>("Count", 0,
						item -> numericFormattingHelper.formatDouble(item.count, 0)));
		final NatTableUtil.NatTableColumnAccessor<MCDistributionTextRawReportItem, ?> columnAccessor = new NatTableUtil.NatTableColumnAccessor<>(columns);

		// The data layer and the header provider are built from the same columns list, so headers
		// and cells line up by position.
		final DataLayer dataLayer = NatTableUtil.createDataLayer(data, columnAccessor, columns);
		NatTableUtil.createSimpleFlatTable(bodyComposite,
				new NatTableUtil.NatTableColumnHeaderDataProvider<>(columns),
				dataLayer,
				columnAccessor);
	}

	@Override
	protected ResultSet getResultSet(ReportHelper reportHelper) throws SQLException {
		String query = MonteCarloProbDistChart.getProbDistRawQuery(reportHelper.getDataContextInput().getReportParameters());
		return getDatabaseManager(reportHelper).execute(query);
	}

	/**
	 * POD for the table's rows.
	 */
	private static final class MCDistributionTextRawReportItem implements ReportItem {

		final double value;
		final double probability;
		final int count;

		MCDistributionTextRawReportItem(double value, double probability, int count) {
			this.value = value;
			this.probability = probability;
			this.count = count;
		}
	}
}
