/*
 * Shows global tracker values for each strategy and stage as a two-level NatTable tree.
 * fillDataArea reads the tracker names first, then reads the time data, sorted by strategy and
 * stage, into a flat list. In that list each strategy row is followed by one row per tracker,
 * holding its value at each stage. The highest stage found sets how many Stage columns follow the
 * fixed Strategy and Global Tracker columns, so the rows must exist before the headers. The layer
 * stack, theme and header painters are assembled by hand because the table's automatic
 * configuration is off.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.report.ReportTreeItem;
import com.dradalia.treeagepro.ui.reports.nattable.ArrayColumnHeaderDataProvider;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.util.ErrorHandler;

import gnu.trove.map.TIntDoubleMap;
import gnu.trove.map.hash.TIntDoubleHashMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfiguration;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.freeze.CompositeFreezeLayer;
import org.eclipse.nebula.widgets.nattable.freeze.FreezeLayer;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.config.DefaultRowStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.BackgroundPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.GradientBackgroundPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.PaddingDecorator;
import org.eclipse.nebula.widgets.nattable.painter.layer.NatGridLayerPainter;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.style.theme.ModernNatTableThemeConfiguration;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.nebula.widgets.nattable.tree.TreeRowModel;
import org.eclipse.nebula.widgets.nattable.tree.config.DefaultTreeLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class MonteCarloGlobalTrackersReport extends MonteCarloReportViewer {

	/**
	 * A row is either a strategy row (depth 0, no stage map) or a tracker row (depth 1) whose map
	 * holds one value per stage number.
	 */
	private class GTTreeRow extends ReportTreeItem<GTTreeRow> {
		int strategy;
		String tracker;
		TIntDoubleMap values;

		public GTTreeRow(int strategy) {
			this.strategy = strategy;
			depth = 0;
		}

		public GTTreeRow(int strategy, String tracker) {
			this.strategy = strategy;
			this.tracker = tracker;
			// Trove map with capacity 10 and load factor 0.5 whose missing-key and missing-value
			// markers are both -1.
			values = new TIntDoubleHashMap(10, .5f, -1, -1);
			depth = 1;
		}

		/**
		 * Gives null for strategy rows and for stages with no entry, since looking up a missing
		 * key yields the no-entry value -1.
		 */
		public Double getStageValue(int i) {
			if (values != null) {
				double v = values.get(i);
				return v == values.getNoEntryValue() ? null : v;
			}
			return null;
		}

		public void setStageValue(int i, double v) {
			if (values != null)
				values.put(i, v);
		}

		public String getTracker() {
			return tracker;
		}

		/**
		 * Strategy rows show their number in column 0 and blanks elsewhere. Tracker rows leave
		 * column 0 blank, show the tracker name in column 1, and show stage columnIndex - 2 from
		 * column 2 on, so column 4 shows stage 2. Values are formatted with the viewer's numeric
		 * format 0.
		 */
		public Object getColumnValue(int columnIndex, NumericFormatting nf) {
			if (depth==0)
				return columnIndex== 0 ? strategy:"";
			String str = "";

			switch (columnIndex) {
				case 0:
					str = "";
					break;
				case 1:
					str = tracker;
					break;
				default: {
					var v = getStageValue(columnIndex  - 2);
					str = v != null ? nf.format(v, MonteCarloGlobalTrackersReport.this.getNumericFormat(0)) : "";
				}
			}
			return str;
		}
	}

	/**
	 * Fixed leading headers; fillDataArea appends one Stage header per stage to this same list.
	 */
	private final List<String> columns = Lists.newArrayList("Strategy", "Global Tracker");
	private List<String> glTrackers;
	/**
	 * Flat list built by createItemsFromResultSet, with each strategy row directly followed by its
	 * tracker rows.
	 */
	private List<GTTreeRow> treeItems = Lists.newArrayList();

	@Override
	public void fillDataArea(final Composite dataArea, final ReportHelper helper) {

		dataArea.setLayout(new FillLayout());

		// Tracker names are needed first because they are the column names read from each
		// time-data row.
		glTrackers = createGlobalTrackers(helper);
		treeItems = createItemsFromResultSet(getResultSet(helper), glTrackers);

		// Headers run from Stage 0 to the highest stage read; stages 0 to 3 give four Stage
		// columns after the two fixed ones.
		IntStream.range(0, getMaxStage() + 1).mapToObj((i) -> "Stage " + i).forEach(columns::add);

		NatTableUtil.ColumnAccessor<GTTreeRow> colAccessor = new NatTableUtil.ColumnAccessor<>(columns.size(),
			(row, col) -> {
				return row.getColumnValue(col, helper.getTreePreferences().getNumericFormattingHelper());
			});
		ListDataProvider<GTTreeRow> dataProvider = new ListDataProvider<>(treeItems, colAccessor);
		DataLayer bodyDataLayer = new DataLayer(dataProvider);

		NatTableUtil.NatTableTreeData treeModel = new NatTableUtil.NatTableTreeData(treeItems);
		TreeRowModel rowModel = new TreeRowModel(treeModel);
		final TreeLayer treeLayer = new TreeLayer(bodyDataLayer, rowModel,
			NatTableUtil.createIndentedTreeImagePainter(true), false);
		SelectionLayer selectionLayer = new SelectionLayer(treeLayer);

		FreezeLayer freezeLayer = new FreezeLayer(selectionLayer);

		final ViewportLayer viewportLayer = new ViewportLayer(selectionLayer);

		ArrayColumnHeaderDataProvider columnHeaderDataProvider = new ArrayColumnHeaderDataProvider(
			columns.stream().toArray(String[]::new));
		DataLayer columnHeaderDataLayer = new DataLayer(columnHeaderDataProvider);

		// Combines the frozen and the scrollable part of the body; the column header follows it
		CompositeFreezeLayer freezeLayer2 = new CompositeFreezeLayer(freezeLayer, viewportLayer, selectionLayer);

		ColumnHeaderLayer columnHeaderLayer = new ColumnHeaderLayer(columnHeaderDataLayer, freezeLayer2,
			selectionLayer);

		// One column and two rows of regions: the header at (0,0) and the body below it at (0,1).
		final CompositeLayer compositeLayer = new CompositeLayer(1, 2);
		compositeLayer.setChildLayer(GridRegion.COLUMN_HEADER, columnHeaderLayer, 0, 0);
		compositeLayer.setChildLayer(GridRegion.BODY, freezeLayer2, 0, 1);

		NatTable table = new NatTable(dataArea, SWT.DOUBLE_BUFFERED | SWT.V_SCROLL | SWT.H_SCROLL, compositeLayer,
			false);
		table.setLayerPainter(new NatGridLayerPainter(table, 19));

		// as the autoconfiguration of the NatTable is turned off, the ConfigRegistry is set manually
		table.setBackground(GUIHelper.COLOR_WHITE);
		table.setConfigRegistry(new ConfigRegistry());
		table.addConfiguration(createNatTableThemeConfiguration(columns));
		table.addConfiguration(new DefaultRowStyleConfiguration());

		DefaultTreeLayerConfiguration treeConfig = new DefaultTreeLayerConfiguration(treeLayer);

		table.addConfiguration(treeConfig);

		table.configure();

		NatTableUtil.freezeColumn(table, 1);
	}

	private static IConfiguration createNatTableThemeConfiguration(List<String> columns) {
		ModernNatTableThemeConfiguration config = new ModernNatTableThemeConfiguration() {

			@Override
			public void createPainterInstances() {
				super.createPainterInstances();
				final ICellPainter headerPainter = getHeaderPainter(0);

				cHeaderCellPainter = getHeaderCellPainter(headerPainter, columns);
				cHeaderSelectionCellPainter = getHeaderSelectionCellPainter(headerPainter);

				// The theme's tree structure painters are set to null so the theme does not supply
				// them.
				treeStructurePainter = null;
				treeStructureSelectionPainter = null;

			}
		};
		config.cHeaderGradientFgColor = GUIHelper.COLOR_WHITE;
		config.freezeSeparatorColor = GUIHelper.COLOR_BLACK;
		return config;
	}

	/**
	 * Wraps a text painter in 5 pixels of left padding and 5 plus padding on the right; zero
	 * padding gives 5 on each side.
	 */
	private static ICellPainter getHeaderPainter(int padding) {
		var leftPadding = 5;
		var rightPadding = 5 + padding;
		return new PaddingDecorator(new TextPainter(true, false, 0, false, true), 0, leftPadding, 0, rightPadding,
			false);
	}

	private static ICellPainter getHeaderCellPainter(ICellPainter headerPainter, final List<String> columns) {
		final ICellPainter cellPainter = new GradientBackgroundPainter(headerPainter, true) {

			@Override
			protected Color getBackgroundColour(ILayerCell cell, IConfigRegistry configRegistry) {
				// The two fixed header columns get a light grey background and the Stage headers a
				// different colour.
				if (cell.getColumnIndex() < 2)
					return GUIHelper.getColor(232, 232, 232);
				else
					return GUIHelper.getColor(222, 216, 187);
			}
		};
		return cellPainter;
	}

	private static ICellPainter getHeaderSelectionCellPainter(final ICellPainter headerPainter) {
		return new BackgroundPainter(headerPainter);
	}

	private int getMaxStage() {
		// Largest stage key over all tracker rows; strategy rows, empty maps and an empty list
		// count as 0, so at least a Stage 0 column appears.
		return this.treeItems.stream()
			.mapToInt((row) -> row.values == null ? 0 : Arrays.stream(row.values.keys()).max().orElse(0))
			.max()
			.orElse(0);
	}

	@Override
	protected ResultSet getResultSet(final ReportHelper helper) {
		try {
			// The ordering is required: createItemsFromResultSet starts a new group whenever the
			// strategy value changes, so unsorted rows would split one strategy into several
			// groups.
			return getDatabaseManager(helper).execute("SELECT * FROM GlobalTrackersTimeDataVariCol ORDER BY strategy, stage");
		} catch (SQLException e) {
			// SQL errors surface here as unchecked exceptions, while the tracker name query below
			// only logs them.
			throw Throwables.propagate(e);
		}
	}

	private List<String> createGlobalTrackers(final ReportHelper helper) {
		List<String> l = Lists.newArrayList();
		try {
			// On an SQL error the error is logged and the names read so far, possibly none, are
			// returned.
			try (ResultSet rs = getDatabaseManager(helper).execute("SELECT * FROM GlobalTrackers ORDER BY index")) {
				while (rs.next())
					l.add(rs.getString("globalTracker"));
			}
		} catch (SQLException e) {
			LoggingUtil.getLog().error("", e);
		}
		return l;
	}

	private List<GTTreeRow> createItemsFromResultSet(final ResultSet resultSet, List<String> globalTrackers) {
		List<GTTreeRow> result = Lists.newArrayList();

		// Closes a strategy group: appends its tracker rows to the result after the strategy row,
		// adds them to that row's children, and empties the map so the same rows are not added
		// twice.
		var endGroup = (BiConsumer<GTTreeRow, Map<String, GTTreeRow>>)(t, u) -> {
			result.addAll(u.values());
			t.children = Stream.concat(t.children.stream(), u.values().stream()).toList();
			u.clear();
		};

		try {
			GTTreeRow root = null;
			Map<String, GTTreeRow> curValuesItem = Maps.newLinkedHashMap();
			int lastStrategy = -1;
			while (resultSet.next()) {
				int strategy = resultSet.getInt("strategy");
				int stage = resultSet.getInt("stage");
				if (strategy!=lastStrategy) {
					if (root != null)
						endGroup.accept(root, curValuesItem);
					root = new GTTreeRow(strategy);
					result.add(root);
					// Forces a new group of tracker rows under the new strategy row
					lastStrategy = -1;
				}

				// Starts one fresh tracker row per global tracker in query order; the endGroup
				// call just before gets an already emptied map and adds nothing. Duplicate tracker
				// names throw IllegalStateException, which is caught and logged below.
				if (lastStrategy != strategy) {
					endGroup.accept(root, curValuesItem);
					curValuesItem = globalTrackers.stream()
						.map((tracker) -> new GTTreeRow(strategy, tracker))
						.collect(Collectors.toMap(GTTreeRow::getTracker, k -> k, (u, v) -> {throw new IllegalStateException(String.format("Duplicate key %s", u));}, LinkedHashMap::new));
				}

				for (String tracker : globalTrackers) {
					// Each tracker name is also a column of the time-data table, and its value is
					// stored under this row's stage.
					double v = resultSet.getDouble(tracker);
					GTTreeRow values = curValuesItem.get(tracker);
					values.setStageValue(stage, v);
				}
				// The final row has no later strategy change to close its group, so the group is
				// closed here.
				if (resultSet.isLast() && curValuesItem != null)
					endGroup.accept(root, curValuesItem);
				lastStrategy = strategy;
			}
		} catch (Exception e) {
			// Any failure while reading is logged and the rows built so far are returned; the
			// finally block closes the result set in every case.
			LoggingUtil.getLog().error("", e);
		} finally {
			try {
				resultSet.close();
			} catch (SQLException e) {
				LoggingUtil.getLog().error("", e);
			}
		}
		return result;
	}

	@Override
	public void copyToClipboard(Clipboard clipboard, final ReportHelper helper) {
		try {
			// The inherited CSV extraction is put on the clipboard as plain text.
			clipboard.setContents(new Object[] { extractCSVData(helper) }, new Transfer[] { TextTransfer.getInstance() });
		} catch (Exception e) {
			// Failures are logged and then handed to ErrorHandler.wrap.
			LoggingUtil.getLog().error("", e);
			ErrorHandler.wrap(e);
		}
	}

}
