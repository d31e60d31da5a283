/*
 * Builds a flat NatTable that lists the values of every Monte Carlo iteration and loads its rows
 * lazily. fillDataArea picks the attributes to show from the analysis type and reads the strategy
 * map, tracker names and extra payoffs. It passes these same inputs both to a Guava LoadingCache
 * and to the column builder. The cache's loader turns result-set rows into report items through
 * MonteCarloReportCommon, and it gets each result set by calling getResultSet with the
 * mcAllDataQuery parameter.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.google.common.cache.LoadingCache;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public final class MonteCarloAllValuesFlatNat extends MonteCarloReportViewer {

	@Override public void fillDataArea(Composite dataArea, final ReportHelper helper) {
		dataArea.setLayout(new FillLayout());

		MonteCarloOutput mc = MonteCarloOutput
			.getFromReportParameters(helper.getDataContextInput().getReportParameters());
		List<PrefConst.Attributes> attrs;
		// Cost-effectiveness reports show cost and effectiveness, and add net monetary benefit
		// only when second-order sampling or VOI is on; other reports show the single expected
		// value.
		if (helper.isCE()) {
			if (mc.getBasicParams().isDo2ndOrder() || mc.getBasicParams().isDoVOI())
				attrs = List.of(PrefConst.Attributes.COST, PrefConst.Attributes.EFF, PrefConst.Attributes.NMB);
			else
				attrs = List.of(PrefConst.Attributes.COST, PrefConst.Attributes.EFF);
		} else {
			attrs = List.of(PrefConst.Attributes.EV);
		}
		@SuppressWarnings("unchecked")
		var strategiesMap = (Map<Integer, NodeInfo>) getParam(helper, "strategiesMap");
		int numStrategies = strategiesMap.size();
		// minModels is the strategy count when distributions are sampled per strategy (3
		// strategies give 3) and 1 otherwise; it goes to the item parser only.
		var minModels = mc.isDistPerStrategy() ? numStrategies : 1;

		var treePrefs = helper.getTreePreferences();
		var trackers = mc.getMonteLists().getTrackerNamesDisplay();
		var extraPayoffs = TreePreferencesUtils.getExtraPayoffs(treePrefs);

		LoadingCache<Integer, Optional<MonteCarloReportCommon.MonteCarloAllValuesReportItem>> cache =
			getItemsCache(helper, mc, attrs, trackers, extraPayoffs, numStrategies, minModels);
		// The first column prints each item's iteration number as text; the same attrs and extra
		// payoffs given to the cache decide the remaining columns.
		var columns = MonteCarloReportCommon
			.getColumns(treePrefs, mc, "Iteration", (MonteCarloReportCommon.MonteCarloAllValuesReportItem item) -> Integer.toString(item.iteration), attrs, extraPayoffs,
				strategiesMap, true);
		NatTableUtil.NatTableColumnAccessor colAccessor = new NatTableUtil.NatTableColumnAccessor(columns);

		// The supplier reads the table field only when it is called, which matters because the
		// field is assigned on the next statement.
		DataLayer dataLayer = NatTableUtil.createLazyDataLayer(cache, colAccessor, columns, () -> table);
		table = NatTableUtil.createSimpleFlatTable(dataArea,
			new NatTableUtil.NatTableColumnHeaderDataProvider(columns), dataLayer, colAccessor, Optional.of(0),
			false);
	}

	@Override protected ResultSet getResultSet(final ReportHelper helper) throws SQLException {
		return getDatabaseManager(helper).executeScroll((String) helper.getParameters().get("mcAllDataQuery"));
	}

	private LoadingCache<Integer, Optional<MonteCarloReportCommon.MonteCarloAllValuesReportItem>> getItemsCache(
		final ReportHelper helper, final MonteCarloOutput mc, final List<PrefConst.Attributes> attrs,
		final List<String> trackers, final List<Integer> extraPayoffs, final int numStrategies,
		final int minModels) {
		return JDBCUtil.resultSetToCache(() -> {
			try {
				return getResultSet(helper);
			} catch (SQLException e) {
				// sneakyThrow lets the SQLException leave the supplier lambda unwrapped although
				// the lambda cannot declare it; the throw keyword only tells the compiler this
				// path ends.
				throw sneakyThrow(e);
			}
		}, (rs) -> MonteCarloReportCommon.getAllReportItem(rs, mc, attrs, trackers, extraPayoffs, numStrategies,
			minModels));
	}

	// Rethrows a checked exception without wrapping or declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
