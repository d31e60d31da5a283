/*
 * Builds NatTable grids for Markov cohort reports from a list of report items, and gathers the
 * helpers those reports share. createTable stacks a tree body (createTreeLayer) under selection,
 * viewport, freeze and column-header layers (createLayers), adds style configurations, then
 * autosizes, freezes and expands it. A subclass of MarkovCohortReportColumnAccessor supplies the
 * column list. The table cells, the header strings, the stripe labels and the header painter are
 * all derived from that one list. Other helpers link items into a parent/child tree, read node
 * types from SQL rows, choose payoff number formats and add actions to menus.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.ObjectArrays;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.markov.MarkovCohortReportItem;
import com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType;
import com.dradalia.treeagepro.ui.reports.nattable.ArrayColumnHeaderDataProvider;
import com.dradalia.treeagepro.ui.reports.util.ContributionsHelper;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.IconUtil;
import com.dradalia.treeagepro.ui.util.NatTableUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfiguration;
import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.freeze.CompositeFreezeLayer;
import org.eclipse.nebula.widgets.nattable.freeze.FreezeLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.config.DefaultRowStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ImagePainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.CellPainterDecorator;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.PaddingDecorator;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.theme.ModernNatTableThemeConfiguration;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.nebula.widgets.nattable.tree.TreeRowModel;
import org.eclipse.nebula.widgets.nattable.tree.command.TreeCollapseAllCommand;
import org.eclipse.nebula.widgets.nattable.tree.command.TreeExpandToLevelCommand;
import org.eclipse.nebula.widgets.nattable.tree.config.DefaultTreeLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.ui.util.CellEdgeEnum;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public final class MarkovCohortReportCommon {

	/**
	 * Row count at or above which createTable skips both column autosizing and tree expansion,
	 * whatever the caller asked for.
	 */
	private static final int DISABLE_AUTOSIZE_THRESHOLD = 50_000;

	public static final String SUMMARY = "Summary";
	public static final String STAGE = "Stage";
	public static final String TIME = "Time";
	public static final String STATE = "State";
	public static final String STATE_TRANS = STATE + '/' + "Transition";

	/**
	 * Cohort column label, picked by MarkovCohortReportColumnAccessor: "Cohort #" when cohorts are
	 * summed, otherwise "Cohort %".
	 */
	public static final String COHORT = "Cohort %";
	public static final String COHORT_COUNT = "Cohort #";

	/**
	 * Header templates: each %s is filled by columnHeaders() with a payoff name through
	 * String.format, and each \n starts a new header line; for example STAGE_RWD with "Cost" gives
	 * "Stage\nCost".
	 */
	public static final String STATE_COHORT = "%s\n" + STATE + "\nCohort";
	public static final String STATE_COHORT_DISC = "%s\n" + STATE + "\nCohort Disc";
	public static final String TRANS_COHORT = "%s\n" + "Transition" + "\nCohort";
	public static final String TRANS_COHORT_DISC = "%s\n" + "Transition" + "\nCohort Disc";

	public static final String STAGE_RWD = "Stage\n%s";
	public static final String CUM_RWD = "Cum\n%s";
	public static final String ENTRY = "%s\nEntry";
	public static final String ENTRY_DISC = "%s\nEntry\nDisc";
	public static final String RWD = "%s";
	public static final String RWD_DISC = "%s\nDisc";

	public static final String CYCLE_ENTRY = "%s\nCycle\nEntry";
	public static final String CYCLE_ENTRY_DISC = "%s\nCycle\nEntry\nDisc";
	public static final String CYCLE_BEFORE_WCC = "%s\nCycle\nCohort\nbefore WCC";
	public static final String CYCLE_AFTER_WCC = "%s\nCycle\nCohort\nafter WCC";
	public static final String CYCLE_DISC_BEFORE_WCC = "%s\nCycle\nCohort Disc\nbefore WCC";
	public static final String CYCLE_DISC_AFTER_WCC = "%s\nCycle\nCohort Disc\nafter WCC";

	public static final String STARTUP = "%s\n" + "Startup" + "\nCohort";
	public static final String STARTUP_EVENT = "%s\nStartup/Event\nCohort";
	public static final String STARTUP_EVENT_DISC = "%s\nStartup/Event\nCohort Disc";

	public static final String EVENT_ENTRY = "%s\nEvent\nEntry";
	public static final String EVENT_ENTRY_DISC = "%s\nEvent\nEntry\nDisc";

	public static final String EVENT = "%s\nEvent\nCohort";
	public static final String EVENT_DISC = "%s\nEvent\nCohort\nDisc";

	/**
	 * Decides the flags MarkovCohortCellStyleConfiguration passes to its parent configuration.
	 */
	public enum ReportType {
		EXTENDED_REPORT, BASIC_REPORT, SUMMARY_REPORT
	}

	// number of leading columns frozen by default
	static final int FREEZE_COLUMN = 2;

	/**
	 * Shortest form: no layout data, autosize and tree expansion requested, FREEZE_COLUMN columns
	 * frozen, expanded to level 1.
	 */
	public static <T extends MarkovCohortReportItem<T>> NatTable createTable(Composite parent, List<T> model,
			MarkovCohortReportColumnAccessor<T> columnAccessor, ReportType reportType) {
		return createTable(parent, model, columnAccessor, null, true, true, FREEZE_COLUMN, reportType);
	}

	/**
	 * Same as the full overload with expandToLevel fixed at 1.
	 */
	public static <T extends MarkovCohortReportItem<T>> NatTable createTable(Composite parent, List<T> model,
			MarkovCohortReportColumnAccessor<T> columnAccessor, Object layoutData, boolean autosize, boolean expandTree,
			int freezeColumns, ReportType reportType) {
		return createTable(parent, model, columnAccessor, layoutData, autosize, expandTree, freezeColumns, reportType,
				1);
	}

	/**
	 * Assembles the table in a fixed order. All configurations are added before configure(), and
	 * the collapse/expand commands are sent only after it. For example, a model of 60,000 items
	 * passes the threshold, so autosizing and expansion are both skipped even when requested.
	 * Freezing is applied either way.
	 */
	public static <T extends MarkovCohortReportItem<T>> NatTable createTable(Composite parent, List<T> model,
			MarkovCohortReportColumnAccessor<T> columnAccessor, Object layoutData, boolean autosize, boolean expandTree,
			int freezeColumns, ReportType reportType, int expandToLevel) {
		final TreeLayer bodyLayer = createTreeLayer(model, columnAccessor);

		final CompositeLayer gridLayer = createLayers(bodyLayer, columnAccessor);
		// The false argument stops NatTable from adding its default configuration, so the registry
		// and every style configuration below are supplied here explicitly.
		final NatTable natTable = new NatTable(parent, gridLayer, false);
		natTable.setConfigRegistry(new ConfigRegistry());

		natTable.addConfiguration(createNatTableThemeConfiguration(columnAccessor.getColumns()));
		natTable.addConfiguration(new DefaultRowStyleConfiguration());
		natTable.addConfiguration(new MarkovCohortCellStyleConfiguration<>(columnAccessor.getColumns(), reportType));
		natTable.addConfiguration(new NatTableUtil.NatTableUIBindingsConfiguration());

		natTable.setBackground(GUIHelper.COLOR_WHITE);

		// Needed because createTreeLayer builds the TreeLayer without its default configuration.
		natTable.addConfiguration(new DefaultTreeLayerConfiguration(bodyLayer));

		if (layoutData != null) {
			natTable.setLayoutData(layoutData);
		}

		// large tables skip autosizing and tree expansion
		boolean autosizeDisabled = model.size() >= MarkovCohortReportCommon.DISABLE_AUTOSIZE_THRESHOLD;
		if (autosize && !autosizeDisabled) {
			NatTableUtil.autosizeColumns(natTable);
		}
		NatTableUtil.freezeColumn(natTable, freezeColumns);

		natTable.configure();
		if (expandTree && !autosizeDisabled) {
			// Collapsing everything first means the open levels after the next command depend only
			// on expandToLevel, not on the tree's initial state.
			natTable.doCommand(new TreeCollapseAllCommand());
			natTable.doCommand(new TreeExpandToLevelCommand(expandToLevel));
		}
		return natTable;
	}

	/**
	 * Modern theme whose column-header painter is built from the report's columns. The tree
	 * structure painters are nulled so the theme supplies none of its own, leaving the indented
	 * tree painter chosen in createTreeLayer.
	 */
	private static <T extends MarkovCohortReportItem<T>> IConfiguration createNatTableThemeConfiguration(
			List<MarkovCohortReportColumn<T>> list) {
		final ModernNatTableThemeConfiguration themeConfiguration = new ModernNatTableThemeConfiguration() {
			@Override
			public void createPainterInstances() {
				super.createPainterInstances();

				ICellPainter headerPainter = NatTableUtil.getHeaderPainter();
				cHeaderCellPainter = NatTableUtil.getHeaderCellPainter(headerPainter, list);
				cHeaderSelectionCellPainter = NatTableUtil.getHeaderSelectionCellPainter(headerPainter);

				treeStructurePainter = null;
				treeStructureSelectionPainter = null;
			}
		};
		themeConfiguration.cHeaderGradientFgColor = GUIHelper.COLOR_WHITE;
		themeConfiguration.freezeSeparatorColor = GUIHelper.COLOR_BLACK;
		return themeConfiguration;
	}

	/**
	 * Layer stack: selection over the tree body; a viewport and a freeze layer both over
	 * selection, joined in a CompositeFreezeLayer. The column header is tied to that composite and
	 * to the selection layer, so it follows scrolling, freezing and selection.
	 */
	private static <T extends MarkovCohortReportItem<T>> CompositeLayer createLayers(
			IUniqueIndexLayer underlyingLayer, MarkovCohortReportColumnAccessor<T> columnAccessor) {
		SelectionLayer selectionLayer = new SelectionLayer(underlyingLayer);
		ViewportLayer viewportLayer = new ViewportLayer(selectionLayer);
		// create the freeze layer
		FreezeLayer freezeLayer = new FreezeLayer(selectionLayer);
		CompositeFreezeLayer freezeLayerCompositeLayer = new CompositeFreezeLayer(freezeLayer, viewportLayer,
				selectionLayer);

		final ArrayColumnHeaderDataProvider columnHeaderDataProvider = new ArrayColumnHeaderDataProvider(
				columnAccessor.getColumnHeaders());

		DataLayer columnHeaderDataLayer = new DataLayer(columnHeaderDataProvider);
		columnHeaderDataLayer.setConfigLabelAccumulator(new NatTableUtil.NatTableTreeHeaderConfigLabelAccumulator());
		ColumnHeaderLayer columnHeaderLayer = new ColumnHeaderLayer(columnHeaderDataLayer, freezeLayerCompositeLayer,
				selectionLayer);

		// One column and two rows: header at row 0, body at row 1, with no row header or corner
		// layer.
		CompositeLayer compositeGridLayer = new CompositeLayer(1, 2);
		compositeGridLayer.setChildLayer("COLUMN_HEADER", columnHeaderLayer, 0, 0);
		compositeGridLayer.setChildLayer("BODY", freezeLayerCompositeLayer, 0, 1);
		return compositeGridLayer;
	}

	/**
	 * Body layer: a list data provider reads cells through the column accessor. A label
	 * accumulator tags cells for styling, and a tree row model built from the same model list
	 * drives indentation and expand/collapse.
	 */
	private static <T extends MarkovCohortReportItem<T>> TreeLayer createTreeLayer(List<T> model,
			MarkovCohortReportColumnAccessor<T> columnAccessor) {
		ListDataProvider<T> bodyDataProvider = new ListDataProvider<>(model, columnAccessor);
		DataLayer bodyDataLayer = new DataLayer(bodyDataProvider);

		bodyDataLayer
				.setConfigLabelAccumulator(new MarkovCohortConfigLabelAccumulator<>(bodyDataLayer, bodyDataProvider,
						columnAccessor.getColumns()));

		NatTableUtil.NatTableTreeData treeData = new NatTableUtil.NatTableTreeData(model);
		TreeRowModel<T> treeRowModel = new TreeRowModel<>(treeData);
		// The last argument turns off the TreeLayer's default configuration; createTable adds
		// DefaultTreeLayerConfiguration itself.
		return new TreeLayer(bodyDataLayer, treeRowModel, NatTableUtil.createIndentedTreeImagePainter(true), false);
	}

	/**
	 * Links items into a tree by ID, sets each item's depth and returns the items in depth-first
	 * order. An item whose parentNodeID is null or matches no item's nodeID gets no parent. When
	 * nodeIDs repeat, the item listed last owns that ID.
	 */
	public static <T extends MarkovCohortExtendedReportItem<T>> List<T> fillChildren(List<T> items) {
		Map<Integer, T> nodes = new HashMap<>();
		for (T item : items) {
			nodes.put(item.nodeID, item);
		}

		// Children are gathered per parent in input order, and each parent's list is built once at
		// the end. Items with no children are not touched here.
		final Map<T, Stream.Builder<T>> builders = new HashMap<>();
		for (T item : items) {
			if (item.parentNodeID != null) {
				T parent = nodes.get(item.parentNodeID);
				if (parent != null) {
					if (!builders.containsKey(parent)) {
						builders.put(parent, Stream.builder());
					}
					builders.get(parent).add(item);
				}
			}
		}
		for (Map.Entry<T, Stream.Builder<T>> entry : builders.entrySet()) {
			T parent = entry.getKey();
			parent.children = entry.getValue().build().toList();
		}

		// Depth is the first value recorded for an item in a depth-first walk of the input order.
		// With parent A listed before its child B, A gets 1, the walk into A's children gives B 2,
		// and B's own later top-level visit keeps 2.
		Map<T, Integer> depthMap = new HashMap<>();
		fillDepthMap(items, depthMap, 1);
		for (Map.Entry<T, Integer> entry : depthMap.entrySet()) {
			entry.getKey().depth = entry.getValue();
		}

		// The insertion-ordered set places each item right before its subtree. An item reached a
		// second time keeps its first position, so no item appears twice.
		Set<T> sortedSet = new LinkedHashSet<>();
		fillItemTree(items, sortedSet);
		return List.copyOf(sortedSet);
	}

	/**
	 * Records value for items not yet mapped, then recurses into every item's children with value
	 * + 1, even when the item itself was already mapped.
	 */
	private static <T extends MarkovCohortExtendedReportItem<T>> void fillDepthMap(List<T> list, Map<T, Integer> map,
			int value) {
		for (T item : list) {
			if (!map.containsKey(item)) {
				map.put(item, value);
			}
			fillDepthMap(item.children, map, value + 1);
		}
	}

	private static <T extends MarkovCohortExtendedReportItem<T>> void fillItemTree(List<T> list, Set<T> map) {
		for (T item : list) {
			map.add(item);
			fillItemTree(item.children, map);
		}
	}

	/**
	 * Returns the items whose depth is 1, in list order; depths are the ones set by fillChildren.
	 */
	public static <T extends MarkovCohortExtendedReportItem<T>> List<T> getRoots(List<T> items) {
		Stream.Builder<T> roots = Stream.builder();
		for (T item : items) {
			if (item.depth == 1) {
				roots.add(item);
			}
		}
		return roots.build().toList();
	}

	/**
	 * Shifts every listed item and all of its descendants one level deeper. An item reached more
	 * than once, such as one listed in items and also as a child of another listed item, is
	 * incremented each time.
	 */
	public static <T extends MarkovCohortReportItem<T>> void increaseDepth(List<T> items) {
		for (T item : items) {
			item.depth = item.depth + 1;
			increaseDepth(item.children);
		}
	}

	/**
	 * Reads the "NodeType" column of the current row.
	 */
	public static Enumerator getNodeTypeFromResultSet(ResultSet results) {
		return getNodeTypeFromResultSet(results, "NodeType");
	}

	/**
	 * A SQLException is logged and turned into null, and a SQL NULL column value also gives null.
	 */
	public static Enumerator getNodeTypeFromResultSet(ResultSet results, String string) {
		try {
			return getNodeTypeFromString(results.getString(string));
		} catch (SQLException e) {
			LoggingUtil.getLog().error("", e);
		}
		return null;
	}

	/**
	 * A name known as a NodeType takes precedence over a NodeSubtype with the same name.
	 */
	private static Enumerator getNodeTypeFromString(String string) {
		if (string == null)
			return null;
		return Optional.<Enumerator>ofNullable(NodeType.getByName(string))
				.orElseGet(() -> NodeSubtype.getByName(string));
	}

	/**
	 * Only simple reports have a single active payoff; otherwise the result is empty.
	 */
	public static OptionalInt getActivePayoff(ReportHelper reportHelper) {
		return reportHelper.isSimple() ? OptionalInt.of(reportHelper.getTreePreferences().activePayoff())
				: OptionalInt.empty();
	}

	public static NumericFormatInfo getActiveFormat(ReportHelper reportHelper) {
		return reportHelper.getTreePreferences().getValueNF();
	}

	/**
	 * In cost-effectiveness mode, the CE cost payoff uses the cost format and the CE effectiveness
	 * payoff uses the effectiveness format, with cost checked first if both are the same payoff.
	 * Every other case uses the payoff's own format.
	 */
	public static NumericFormatInfo getFormat(TreePreferencesCache p, int payoff) {
		if (TreePreferencesUtils.getCalculationMethod(p) == PrefConst.CalcType.ct_costEff) {
			if (payoff == p.costPayoffCE()) {
				return p.getCostNF();
			} else if (payoff == p.effectivenessPayoffCE()) {
				return p.getEffectivenessNF();
			}
		}
		return p.getPayoffNF(payoff);
	}

	/**
	 * Uses the active page of the active workbench window, so it must run where such a window
	 * exists.
	 */
	public static IAction createChartAction(String name, String tooltip, ReportHelper reportHelper) {
		return new MarkovReportChartAction(name, tooltip,
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				reportHelper.getDataContextInput());
	}

	public static abstract class MarkovCohortBasicReportItem<T extends MarkovCohortBasicReportItem<T>>
			extends MarkovCohortReportItem<T> {

		public final Integer markovIndex;
		public final String markovName;
		public final Double markovWeight;

		public final Integer nodeID;
		public final Integer stateIndex;
		public final Integer tunnelIndex;

		public MarkovCohortBasicReportItem(MarkovCohortReportItemType type, Integer markovIndex, String markovName,
				Double markovWeight, Integer nodeID, Integer stateIndex, Integer tunnelIndex, Enumerator nodeType,
				Integer depth) {
			super(type, depth, nodeType);
			this.markovIndex = markovIndex;
			this.markovName = markovName;
			this.markovWeight = markovWeight;

			this.nodeID = nodeID;
			this.stateIndex = stateIndex;
			this.tunnelIndex = tunnelIndex;
		}

	}

	/**
	 * Item for extended reports: adds the parentNodeID that fillChildren links on, and leaves the
	 * Markov index, weight and tunnel index null.
	 */
	public static abstract class MarkovCohortExtendedReportItem<T extends MarkovCohortExtendedReportItem<T>>
			extends MarkovCohortBasicReportItem<T> {

		public final Integer parentNodeID;

		public MarkovCohortExtendedReportItem(MarkovCohortReportItemType type, String markovName, Integer nodeID,
				Integer parentNodeID, Integer stateIndex, Enumerator nodeType, Integer depth) {
			super(type, null, markovName, null, nodeID, stateIndex, null, nodeType, depth);
			this.parentNodeID = parentNodeID;
		}

	}

	/**
	 * Registers one painter per node type and subtype that has an icon, drawing the icon to the
	 * left of the text. Each is keyed by the enumerator's name, which
	 * MarkovCohortConfigLabelAccumulator adds as a label on first-column cells. Types without an
	 * icon keep whatever painter the parent configuration gives. Both flags are set for
	 * BASIC_REPORT, only the first for EXTENDED_REPORT, and neither for SUMMARY_REPORT.
	 */
	private static final class MarkovCohortCellStyleConfiguration<T extends MarkovCohortReportItem<T>>
			extends NatTableUtil.NatTableTreeCellStyleConfiguration<T, MarkovCohortReportColumn<T>> {

		private MarkovCohortCellStyleConfiguration(List<MarkovCohortReportColumn<T>> columns, ReportType reportType) {
			super(columns, reportType == ReportType.EXTENDED_REPORT || reportType == ReportType.BASIC_REPORT,
					reportType == ReportType.BASIC_REPORT);
		}

		@Override
		public void configureRegistry(IConfigRegistry configRegistry) {
			super.configureRegistry(configRegistry);

			for (Enumerator nodeType : ObjectArrays.concat(NodeType.values(), NodeSubtype.values(), Enumerator.class)) {
				Image icon = IconUtil.getNodeIcon(nodeType);
				if (icon != null) {
					final ImagePainter imagePainter = new ImagePainter(icon);
					// Icon padded 5 pixels on the left; the text gets 5 pixels on each side.
					PaddingDecorator iconPainter = new PaddingDecorator(imagePainter, 0, 0, 0, 5);

					final PaddingDecorator textPainter = new PaddingDecorator(new TextPainter(false, false), 0, 5, 0, 5,
							false);
					final CellPainterDecorator cellPainter = new CellPainterDecorator(textPainter, CellEdgeEnum.LEFT,
							iconPainter);

					configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, cellPainter,
							DisplayMode.NORMAL, nodeType.getName());
				}
			}
		}
	}

	/**
	 * The group decides how columnHeaders() fills a column's label template.
	 */
	public static enum ColumnGroup {
		LEFT, MAIN, COST, EFF, EXTRA_PAYOFF, TRACKER, DIST
	}

	/**
	 * Subclasses provide columns(). The column list and header array are built on first request
	 * and reused, and the header array's length is the table's column count.
	 */
	public static abstract class MarkovCohortReportColumnAccessor<T extends MarkovCohortReportItem<T>>
			implements IColumnAccessor<T> {

		public final ReportHelper helper;
		public final boolean useSumForCohort;
		final ImmutableSet<Integer> payoffsWithDiscountingRates;
		public final NumericFormatInfo probFormat;

		public final int extraPayoffsCount;
		public final String cohortColumnLabel;

		private List<MarkovCohortReportColumn<T>> columns;
		private String[] columnHeaders;

		public MarkovCohortReportColumnAccessor(ReportHelper reportHelper) {
			this(reportHelper,
					MarkovCohortOutput.useSumForCohort(reportHelper.getDataContextInput().getReportParameters()));
		}

		public MarkovCohortReportColumnAccessor(ReportHelper reportHelper, boolean useSumForCohort) {
			this.helper = reportHelper;
			final TreePreferencesCache preferences = reportHelper.getTreePreferences();

			this.payoffsWithDiscountingRates = TreePreferencesUtils.getPayoffsWithDiscountingRates(preferences);
			this.useSumForCohort = useSumForCohort;
			this.cohortColumnLabel = useSumForCohort ? COHORT_COUNT : COHORT;
			// Number of enabled payoffs reported by the preferences.
			this.extraPayoffsCount = TreePreferencesUtils.getEnabledPayoffs(preferences).size();
			this.probFormat = preferences.getProbabilityNF();
		}

		final List<MarkovCohortReportColumn<T>> getColumns() {
			if (columns == null) {
				columns = columns();
			}
			return columns;
		}

		final String[] getColumnHeaders() {
			if (columnHeaders == null) {
				columnHeaders = columnHeaders().toArray(new String[0]);
			}
			return columnHeaders;
		}

		/**
		 * An empty payoff always gives the undiscounted name.
		 */
		String discName(OptionalInt payoff, String withDiscName, String withOutDiscName) {
			return payoff.isPresent() ? discName(payoff.getAsInt(), withDiscName, withOutDiscName) : withOutDiscName;
		}

		/**
		 * Example: if payoff 2 has a discounting rate, discName(2, RWD_DISC, RWD) returns
		 * RWD_DISC.
		 */
		String discName(int payoff, String withDiscName, String withOutDiscName) {
			return payoffsWithDiscountingRates.contains(payoff) ? withDiscName : withOutDiscName;
		}

		/**
		 * Gives one header per column, in column order. LEFT, TRACKER and DIST labels are used
		 * as-is; the others are formatted with a payoff name. MAIN uses the active payoff's name
		 * only in simple reports, otherwise "Value". COST uses plain "Cost" for weighted
		 * cost-effectiveness. A column in the EXTRA_PAYOFF group must be a
		 * MarkovCohortReportExtraPayoffColumn or the cast fails.
		 */
		private List<String> columnHeaders() {
			final var preferences = helper.getTreePreferences();
			return getColumns().stream().map(c -> switch (c.group) {
			case LEFT, TRACKER, DIST -> c.label();
			case MAIN -> {
				String value = helper.isSimple()
						? preferences.getPayoffName(preferences.activePayoff(), "Value", "Value")
						: "Value";
				yield String.format(c.label(), value);
			}
			case COST -> {
				String value = helper.isWeightedCostEffectiveness() ? "Cost"
						: preferences.getPayoffName(preferences.costPayoffCE(), "Cost");
				yield String.format(c.label(), value);
			}
			case EFF -> {
				String value = preferences.getPayoffName(preferences.effectivenessPayoffCE(), "Effectiveness");
				yield String.format(c.label(), value);
			}
			case EXTRA_PAYOFF -> {
				var payoff = ((MarkovCohortReportExtraPayoffColumn<T>) c).payoff;
				// For payoff 3, "Payoff 3" is passed as the fallback name; an empty payoff gives
				// "Value".
				String value = payoff.isPresent()
						? preferences.getPayoffName(payoff.getAsInt(), "Payoff " + payoff.getAsInt())
						: "Value";
				yield String.format(c.label(), value);
			}
			}).toList();
		}

		public abstract List<MarkovCohortReportColumn<T>> columns();

		/**
		 * A null entry in the column list shows as an empty cell; otherwise the column's own
		 * format function renders the row.
		 */
		@Override
		public final String getDataValue(T rowObject, int columnIndex) {
			MarkovCohortReportColumn<T> c = getColumns().get(columnIndex);
			return c == null ? "" : c.format(rowObject);
		}

		@Override
		public void setDataValue(T rowObject, int columnIndex, Object newValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int getColumnCount() {
			return getColumnHeaders().length;
		}

	}

	/**
	 * Adds the group used for header text; groupIndex from the parent drives the column stripe
	 * parity.
	 */
	public static class MarkovCohortReportColumn<T extends MarkovCohortReportItem<T>> extends ReportColumn<T> {

		final ColumnGroup group;

		public MarkovCohortReportColumn(String label, ColumnGroup group, int groupIndex, Function<T, String> format) {
			super(label, groupIndex, format);
			this.group = group;
		}

	}

	/**
	 * An empty payoff means the header uses "Value" instead of a payoff name.
	 */
	public static final class MarkovCohortReportExtraPayoffColumn<T extends MarkovCohortReportItem<T>>
			extends MarkovCohortReportColumn<T> {

		final OptionalInt payoff;

		public MarkovCohortReportExtraPayoffColumn(String label, int payoff, int groupIndex, Function<T, String> format) {
			this(label, OptionalInt.of(payoff), groupIndex, format);
		}

		public MarkovCohortReportExtraPayoffColumn(String label, OptionalInt payoff, int groupIndex,
				Function<T, String> format) {
			super(label, ColumnGroup.EXTRA_PAYOFF, groupIndex, format);
			this.payoff = payoff;
		}
	}

	/**
	 * Adds a stripe label to every body cell and a node-type label to first-column cells. Row
	 * parity comes from the item's stage, not its row position, so all rows of one stage share a
	 * stripe; a null stage marks a summary row. Column parity comes from groupIndex. For example,
	 * stage 3 in a column with groupIndex 2 gets "ODD_ROW_EVEN_COLUMN".
	 */
	private static final class MarkovCohortConfigLabelAccumulator<T extends MarkovCohortReportItem<T>>
			implements IConfigLabelAccumulator {
		private final ILayer layer;
		private final ListDataProvider<T> dataProvider;
		private final List<MarkovCohortReportColumn<T>> columns;

		private MarkovCohortConfigLabelAccumulator(ILayer layer, ListDataProvider<T> dataProvider,
				List<MarkovCohortReportColumn<T>> columns) {
			this.layer = layer;
			this.dataProvider = dataProvider;
			this.columns = columns;
		}

		@Override
		public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {
			// The layer is the body DataLayer, so the position is mapped to an index before
			// looking up the row object. The column position indexes the column list directly.
			int rowIndex = layer.getRowIndexByPosition(rowPosition);
			MarkovCohortReportItem<?> item = dataProvider.getRowObject(rowIndex);
			MarkovCohortReportColumn<?> column = columns.get(columnPosition);

			String oddEven;
			if (item.stage == null) {
				oddEven = column.groupIndex() % 2 == 0 ? "SUMMARY_ROW_EVEN_COLUMN" : "SUMMARY_ROW_ODD_COLUMN";
			} else if (column.groupIndex() % 2 == 0) {
				oddEven = item.stage.intValue() % 2 == 0 ? "EVEN_ROW_EVEN_COLUMN" : "ODD_ROW_EVEN_COLUMN";
			} else {
				oddEven = item.stage.intValue() % 2 == 0 ? "EVEN_ROW_ODD_COLUMN" : "ODD_ROW_ODD_COLUMN";
			}
			configLabels.addLabel(oddEven);

			if (columnPosition == 0 && item.nodeType != null) {
				configLabels.addLabel(item.nodeType.getName());
			}
		}
	}

	/**
	 * Column names for one attribute group: columns and otherColumns must not be null, while the
	 * stage and total columns are optional.
	 */
	public static final class MarkovCohortAttrColumnGroup {
		public final List<String> columns;
		public final String stageColumn;
		public final String totalColumn;
		public final List<String> otherColumns;

		public MarkovCohortAttrColumnGroup(List<String> columns, String stageColumn, String totalColumn,
				List<String> otherColumns) {
			this.columns = Objects.requireNonNull(columns);
			this.stageColumn = stageColumn;
			this.totalColumn = totalColumn;
			this.otherColumns = Objects.requireNonNull(otherColumns);
		}

		/**
		 * Order is columns, then stage, then total, then others, with a null stage or total left
		 * out. The concatenation is a view over the lists, not a copy.
		 */
		Iterable<String> allColumns() {
			return Iterables.concat(columns, stageColumn == null ? List.of() : List.of(stageColumn),
					totalColumn == null ? List.of() : List.of(totalColumn), otherColumns);
		}

	}

	/**
	 * A null action is ignored; a non-null one is added under the given menu path. The same
	 * pattern holds for the text report and chart variants below.
	 */
	public static void addAction(IContributionManager manager, IAction action) {
		if (action != null) {
			ContributionsHelper.contributeAction(manager, "Actions\\?", name -> action);
		}
	}

	public static void addTextReportAction(IContributionManager manager, IAction action) {
		if (action != null) {
			ContributionsHelper.contributeAction(manager, "Text Reports\\?", name -> action);
		}
	}

	public static void addChartAction(IContributionManager manager, IAction action) {
		if (action != null) {
			ContributionsHelper.contributeAction(manager, "Charts\\?", name -> action);
		}
	}

	/**
	 * Places the action in a named submenu of Charts, with the path passed as separate segments.
	 */
	public static void addChartAction(IContributionManager manager, IAction action, String menuName) {
		if (action != null) {
			ContributionsHelper.contributeAction(manager, List.of("Charts", menuName, "?"), name -> action);
		}
	}

}
