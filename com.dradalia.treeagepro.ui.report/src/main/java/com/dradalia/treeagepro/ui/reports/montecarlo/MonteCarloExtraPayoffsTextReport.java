/*
 * Shows the extra payoff values recorded for each Monte Carlo iteration as a text report.
 * getColumns takes the parent's database columns and gives each one a readable payoff name and a
 * formatter. It then gathers the columns that belong to the same payoff under one shared group
 * index.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.google.common.collect.Streams;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloExtraPayoffsReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public class MonteCarloExtraPayoffsTextReport extends MonteCarloReportViewer {

	@Override public void makeContributions(IToolBarManager tbManager, final IContributionManager mManager,
		final Composite composite, final ReportHelper helper, final boolean reflow) {
		mManager.add(getDecimalFormatAction(helper));
	}

	@Override protected ResultSet getResultSet(final ReportHelper helper) throws SQLException {
		return getDatabaseManager(helper).execute(MonteCarloReportCommon.getExtraPayoffsQuery(helper));
	}

	@Override protected List<ReportColumn<DBTextReportViewer.SimpleReportItem>> getColumns(final ReportHelper helper,
		final ResultSet rs) {
		Map<Integer, NodeInfo> strategiesMap = getStrategiesMap(helper);
		// The inner index idx is the column's position in the parent's list and doubles as its
		// position in each row's value array. groupingBy into a LinkedHashMap keeps groups in
		// order of first appearance, and the outer index gIdx becomes each group's index. Example:
		// Iteration, A1, B1, A2 for payoffs A and B become Iteration, A1, A2, B1 with group
		// indices 0, 1, 1, 2.
		return Streams.mapWithIndex(Streams.mapWithIndex(super.getColumns(helper, rs).stream(), (col, idx) -> {
				// The iteration column gets the grouping key -1 and the fixed label "Iteration"
				// whatever case the database used.
				if (col.label().equalsIgnoreCase("ITERATION"))
					return new Pair<>(-1, new ReportColumn<DBTextReportViewer.SimpleReportItem>("Iteration",
						col.groupIndex(), col.getFormattedValue(), col.getRawValue()));

				var treePrefs = helper.getTreePreferences();
				Pair<Integer, String> prefByColumn = MonteCarloExtraPayoffsReportWriter
					.getExtraPayoffByColumnName(col.label(), treePrefs, strategiesMap, true);
				// The payoff ID is the grouping key and selects the payoff's numeric format; the
				// name becomes the column label.
				int prefID = prefByColumn.left();
				String prefName = prefByColumn.right();
				NumericFormatInfo payoffNF = treePrefs.getPayoffNF(prefID);

				Function<DBTextReportViewer.SimpleReportItem, String> formatterProc;
				// After the user changes the numeric format, the parent's formatter is kept.
				// Otherwise the raw value is formatted with the payoff's own format, which needs
				// the array entry at idx to be a Double.
				if (Boolean.TRUE
					.equals(helper.getDataContextInput().getReportParameters().getDataProviderParameters().get(
						"numericFormatChanged")))
					formatterProc = col.getFormattedValue();
				else
					formatterProc = row -> treePrefs.getNumericFormattingHelper()
						.format((double) row.row()[(int) idx], payoffNF);

				return new Pair<>(prefID, new ReportColumn<DBTextReportViewer.SimpleReportItem>(prefName,
					col.groupIndex(), formatterProc, col.getRawValue()));
			})
			.collect(Collectors.groupingBy(Pair::left, LinkedHashMap::new,
				Collectors.mapping(Pair::right, Collectors.toList())))
			.values().stream(),
			// Each payoff group gets its own group index
			(l, gIdx) -> l.stream()
				.map(col -> new ReportColumn<DBTextReportViewer.SimpleReportItem>(col.label(), (int) gIdx,
					col.getFormattedValue(), col.getRawValue()))
				.toList())
			.flatMap(List::stream)
			.toList();
	}

	@Override protected Map<String, NumericFormatInfo> getFixedColumnFormats() { return DEFAULT_COLUMN_FORMATS; }

}
