/*
 * Reads each row of the evstats table as a statistic name and a numeric value, and shows the rows
 * as a two-level tree in a NatTable. The first three rows go under the "INMB Derived Estimates"
 * heading and all later rows go under "Raw ICER Statistics". fillDataArea drives the work in
 * order: it loads the rows, builds the tree rows, defines the Statistic and Value columns, and
 * adapts those columns to tree rows. Heading rows wrap no database row, so the adapted columns
 * show the heading title in the first column and an empty string in the second.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportTreeItem;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.math.DistStats;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.nebula.widgets.nattable.tree.command.TreeExpandCollapseCommand;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class MonteCarloICERStatsTextReport extends DBTextReportViewer {

	private NatTable table;
	private TreeLayer dataLayer;
	/**
	 * Percentage written into the lower and upper bound labels in place of the literal "95%"; with
	 * the value 95 the label text stays the same.
	 */
	private final int confidence = 95;

	private static final String[] rootValues = {
		"INMB Derived Estimates",
		"Raw ICER Statistics",
	};

	@Override
	public void fillDataArea(Composite area, ReportHelper helper) {
		area.setLayout(new FillLayout());
		var items = getItems(helper);
		var treeItems = getTreeItems(items);
		var tableColumns = getColumns(helper);
		var treeColumns = convertToTreeColumns(tableColumns);

		var columnAccessor = new NatTableUtil.NatTableColumnAccessor<>(treeColumns);
		dataLayer = NatTableUtil.createTreeLayer(treeItems, columnAccessor, treeColumns, true);
		table = NatTableUtil.createSimpleTreeTable(area,
		                                           new NatTableUtil.NatTableColumnHeaderDataProvider(treeColumns),
		                                           dataLayer,
		                                           columnAccessor,
                                                    true,
		                                           Optional.of(0));
		// Toggles expansion of the row at index 4, which in the list built by getTreeItems is the
		// "Raw ICER Statistics" heading (index 0 is the first heading and indexes 1 to 3 are its
		// children).
		table.doCommand(new TreeExpandCollapseCommand(4));
	}

	private List<ReportColumn<StatsTreeItem>> convertToTreeColumns(
		List<? extends ReportColumn<MonteCarloReportCommon.MonteCarloStatsReportItem>> tableColumns) {
		var strBuilder = Stream.<ReportColumn<StatsTreeItem>>builder();
		var column = tableColumns.get(0);
		// Heading rows have no adaptableItem, so they show their own title; leaf rows show the
		// statistic through the original column's formatter.
		strBuilder.add(new ReportColumn<>(column.label(), column.groupIndex(), statsTreeItem -> {
			String value;
			if (statsTreeItem.adaptableItem == null) {
				value = statsTreeItem.title;
			} else {
				value = column.format(statsTreeItem.adaptableItem);
			}
			// Only the bound statistics, matched by exact title from DistStats.StatsBasic, get
			// their percentage rewritten; every other label is returned unchanged.
			if ((value.equals(DistStats.StatsBasic.LOWER_BOUND.title)) ||
			    (value.equals(DistStats.StatsBasic.UPPER_BOUND.title))) {
				value = value.replace("95%", confidence + "%");
			}
			return value;
		}));

		var column1 = tableColumns.get(1);
		// Heading rows get an empty Value cell; leaf rows are formatted by the original Value
		// column.
		strBuilder.add(new ReportColumn<>(column1.label(), column1.groupIndex(),
		                                  statsTreeItem -> statsTreeItem.adaptableItem == null ?
			                                  "" :
			                                  column1.format(statsTreeItem.adaptableItem)));
		return strBuilder.build().toList();
	}

	private static List<ReportColumn<MonteCarloReportCommon.MonteCarloStatsReportItem>> getColumns(ReportHelper helper) {
		TreePreferencesCache treePreferences = helper.getTreePreferences();

		// Value reads only values[0][0], the single number that getItems stores for each row, and
		// formats it as a cost-effectiveness number using the tree's preferences.
		return List.of(new ReportColumn<>("Statistic", 0, item -> item.statistic),
		               new ReportColumn<>("Value", 1,
		                                  item -> treePreferences.getNumericFormattingHelper().formatCE(
			                                  treePreferences, item.values[0][0], true)));
	}

	/**
	 * Needs at least three items, or tableItems.get(i) throws IndexOutOfBoundsException. The
	 * result is flat, with each heading directly followed by its children. For example, 7 rows
	 * give 9 entries: heading 1, rows 0 to 2, heading 2, then rows 3 to 6. Each heading also keeps
	 * an immutable copy of its children list.
	 */
	private static List<StatsTreeItem> getTreeItems(List<MonteCarloReportCommon.MonteCarloStatsReportItem> tableItems) {
		List<StatsTreeItem> children1 = new ArrayList<>(), children2 = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			children1.add(new StatsTreeItem(tableItems.get(i)));
		}
		for (int i = 3; i < tableItems.size(); i++) {
			children2.add(new StatsTreeItem(tableItems.get(i)));
		}

		var items = Stream.<StatsTreeItem>builder();

		items.add(new StatsTreeItem(rootValues[0], List.copyOf(children1)));
		children1.forEach(items);

		items.add(new StatsTreeItem(rootValues[1], List.copyOf(children2)));
		children2.forEach(items);

		return items.build().toList();
	}

	private List<MonteCarloReportCommon.MonteCarloStatsReportItem> getItems(ReportHelper helper) {
		// Maps every evstats row to an item holding the Statistic text and the Val number wrapped
		// in a 1x1 array; the three remaining constructor arguments are null.
		return JDBCUtil.resultSetToList(() -> {
			return getResultSet(helper);
		}, resultSet -> {
			String statName = resultSet.getString("Statistic");
			double value = resultSet.getDouble("Val");
			var values = new double[][]{{value}};
			return new MonteCarloReportCommon.MonteCarloStatsReportItem(statName, values, null, null, null);
		});
	}

	@Override
	protected ResultSet getResultSet(ReportHelper helper) throws SQLException {
		return getDatabaseManager(helper).execute("select * from evstats");
	}

	/**
	 * Is either a heading, built with a title and child rows and no adaptableItem, or a leaf that
	 * wraps one database row and has no children.
	 */
	private static final class StatsTreeItem extends ReportTreeItem<StatsTreeItem> {

		public final String title;
		public final MonteCarloReportCommon.MonteCarloStatsReportItem adaptableItem;

		public StatsTreeItem(String title, List<StatsTreeItem> children) {
			this.title = title;
			super.children = children;
			adaptableItem = null;
		}

		public StatsTreeItem(MonteCarloReportCommon.MonteCarloStatsReportItem item) {
			this.title = item.statistic;
			adaptableItem = item;
			super.children = List.of();
		}

		@Override
		public int groupIndex(int columnIndex) {
			// Headings are placed in group 0 and leaves in group 1, so the two kinds of row can be
			// told apart by their group.
			return adaptableItem == null ? 0 : 1;
		}
	}
}
