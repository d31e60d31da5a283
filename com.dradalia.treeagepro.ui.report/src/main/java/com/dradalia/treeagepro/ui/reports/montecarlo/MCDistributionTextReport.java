/*
 * Shows the bars of a Monte Carlo probability distribution as a flat text table. fillDataArea
 * pulls the rows through getResultSet, which runs the bars query built from the current report
 * parameters, and turns each row into an immutable item. It then formats five columns using the
 * tree preferences and hands the items, columns and a shared accessor to NatTable.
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

import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class MCDistributionTextReport extends DBTextReportViewer
{
	/**
	 * Passed as the digit-count argument to formatDouble for the bar minimum, maximum and
	 * midpoint, so these three columns share one fixed precision.
	 */
	private static final int DIGITS = 12;

	/**
	 * Holds one row of the bars query; the "Val" column is stored in value and shown under the
	 * "Bar Midpoint" header.
	 */
	private static final class MCDistributionTextReportItem implements ReportItem
	{
		final double barMin;
		final double barMax;
		final double value;
		final double probability;
		final int count;

		MCDistributionTextReportItem(double barMin, double barMax, double value, double probability, int count)
		{
			this.barMin = barMin;
			this.barMax = barMax;
			this.value = value;
			this.probability = probability;
			this.count = count;
		}
	}

	@Override
	protected ResultSet getResultSet(ReportHelper reportHelper) throws SQLException
	{
		// The query text depends on the report parameters of the data context input, so each call
		// can produce a different statement.
		String statement = MonteCarloProbDistChart.getProbDistBarsQuery(reportHelper.getDataContextInput().getReportParameters());
		return getDatabaseManager(reportHelper).execute(statement);
	}

	@Override
	public void fillDataArea(Composite parent, ReportHelper reportHelper)
	{
		parent.setLayout(new FillLayout());
		// getResultSet is passed as a supplier, so the query runs inside resultSetToList. The
		// mapper reads each column by label and builds one item per result row.
		List<MCDistributionTextReportItem> reportItemList = JDBCUtil.resultSetToList(() -> getResultSet(reportHelper), rs -> {
			return new MCDistributionTextReportItem(rs.getDouble("BarMin"), rs.getDouble("BarMax"), rs.getDouble("Val"), rs.getDouble("Prob"),
				rs.getInt("Count"));
		});

		// Probabilities use the probability format from the preferences, while the bar bounds use
		// the fixed DIGITS precision instead.
		NumericFormatting numericFormatting = reportHelper.getTreePreferences().getNumericFormattingHelper();
		NumericFormatInfo nfi = reportHelper.getTreePreferences().getProbabilityNF();
		// The list order sets the on-screen column order. Count is an int that is widened to
		// double and formatted with a digit argument of 0.
		List<ReportColumn<MCDistributionTextReportItem>> columns = List.of(
			new ReportColumn<>("Bar Min", SWT.NONE, (item) -> numericFormatting.formatDouble(item.barMin, true, DIGITS, false)),
			new ReportColumn<>("Bar Max", SWT.NONE, (item) -> numericFormatting.formatDouble(item.barMax, true, DIGITS, false)),
			new ReportColumn<>("Bar Midpoint", SWT.NONE, (item) -> numericFormatting.formatDouble(item.value, true, DIGITS, false)),
			new ReportColumn<>("Probability", SWT.NONE, (item) -> numericFormatting.format(item.probability, nfi)),
			new ReportColumn<>("Count", SWT.NONE, (item) -> numericFormatting.formatDouble(item.count, 0)));

		// The same accessor and column list go to both the data layer and the table, so the
		// headers line up with the cell values.
		NatTableUtil.NatTableColumnAccessor<MCDistributionTextReportItem, ?> columnAccessor = new NatTableUtil.NatTableColumnAccessor<>(columns);
		DataLayer dataLayer = NatTableUtil.createDataLayer(reportItemList, columnAccessor, columns);
		NatTableUtil.createSimpleFlatTable(parent, new NatTableUtil.NatTableColumnHeaderDataProvider(columns), dataLayer, columnAccessor);
	}
}
