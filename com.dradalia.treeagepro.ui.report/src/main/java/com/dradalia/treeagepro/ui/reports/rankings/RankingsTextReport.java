/*
 * Shows a model's ranked strategies in a flat table that fills its parent. The strategies and
 * tracker names come from the RankingsStrategies found through the report helper. The column list
 * is built from the tracker names and the tree preferences, and that single list drives the
 * accessor, the data layer and the header. This keeps cell values and headings in the same column
 * order.
 */
package com.dradalia.treeagepro.ui.reports.rankings;

import com.dradalia.treeagepro.report.rankings.RankingsStrategies;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.BaseTextReportViewer;
import com.dradalia.treeagepro.ui.util.NatTableUtil;

import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * This report displays information about the strategies associated with a
 * model.
 */
public class RankingsTextReport extends BaseTextReportViewer {

	@Override
	public void fillDataArea(Composite parent, ReportHelper reportHelper) {
		parent.setLayout(new FillLayout());

		final RankingsStrategies rankingsStrategies = RankingsStrategies.get(reportHelper);
		// The boolean passed to each item is true only for index 0, the first strategy in list
		// order.
		final List<RankingsStrategies.RankingsReportItem> modelList =
				IntStream.range(0, rankingsStrategies.strategies().size())
						.mapToObj(i -> new RankingsStrategies.RankingsReportItem(
								rankingsStrategies.strategies().get(i), i == 0))
						.toList();
		// One column order is shared by the accessor, data layer and header provider, so changing
		// it in one place changes all three together.
		final var defaultColumnOrder =
				RankingsStrategies.getReportColumns(rankingsStrategies.trackerNames(), reportHelper.getTreePreferences());
		final NatTableUtil.NatTableColumnAccessor modelColumnAccessor =
				new NatTableUtil.NatTableColumnAccessor(defaultColumnOrder);
		final DataLayer dataLayer = NatTableUtil.createDataLayer(
				modelList, modelColumnAccessor, defaultColumnOrder);

		NatTableUtil.createSimpleFlatTable(
				parent,
				new NatTableUtil.NatTableColumnHeaderDataProvider(defaultColumnOrder),
				dataLayer,
				modelColumnAccessor,
				Optional.of(1),
				true);
	}
}
