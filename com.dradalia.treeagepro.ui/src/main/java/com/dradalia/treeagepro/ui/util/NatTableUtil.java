/*
 * Builds NatTable widgets for report data and supplies the providers, label accumulators, painters
 * and style configurations they use. A caller first makes a body layer with createDataLayer,
 * createLazyDataLayer or createTreeLayer, then hands it to createSimpleFlatTable or
 * createSimpleTreeTable. Those stack selection, viewport, optional freeze and header layers over
 * it, add theme, style and binding configurations, and call configure. Cell colours work through
 * labels: NatTableConfigLabelAccumulator picks one of six labels from the row's summary flag, the
 * row group parity and the column group parity, and NatTableCellStyleConfiguration maps each label
 * to a background colour. Column autosizing and freezing run from overlay painters on later
 * paints, and the tree expand-all state lives in the EXPANDED config attribute, which the header
 * painter and click action share.
 */
package com.dradalia.treeagepro.ui.util;

import com.google.common.base.CharMatcher;
import com.google.common.cache.LoadingCache;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportItem;
import com.dradalia.treeagepro.report.ReportTreeItem;
import com.dradalia.treeagepro.ui.Activator;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfiguration;
import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.freeze.CompositeFreezeLayer;
import org.eclipse.nebula.widgets.nattable.freeze.FreezeLayer;
import org.eclipse.nebula.widgets.nattable.freeze.command.FreezeColumnCommand;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultRowHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.config.DefaultRowStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.IOverlayPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.BackgroundPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.GradientBackgroundPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ImagePainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.CellPainterDecorator;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.PaddingDecorator;
import org.eclipse.nebula.widgets.nattable.print.command.TurnViewportOffCommand;
import org.eclipse.nebula.widgets.nattable.print.command.TurnViewportOnCommand;
import org.eclipse.nebula.widgets.nattable.resize.MaxCellBoundsHelper;
import org.eclipse.nebula.widgets.nattable.resize.command.MultiColumnResizeCommand;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionModel;
import org.eclipse.nebula.widgets.nattable.selection.command.ClearAllSelectionsCommand;
import org.eclipse.nebula.widgets.nattable.selection.config.DefaultSelectionLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.ConfigAttribute;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.style.theme.ModernNatTableThemeConfiguration;
import org.eclipse.nebula.widgets.nattable.tree.ITreeData;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.nebula.widgets.nattable.tree.TreeRowModel;
import org.eclipse.nebula.widgets.nattable.tree.command.TreeCollapseAllCommand;
import org.eclipse.nebula.widgets.nattable.tree.command.TreeExpandAllCommand;
import org.eclipse.nebula.widgets.nattable.tree.config.DefaultTreeLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.tree.painter.IndentedTreeImagePainter;
import org.eclipse.nebula.widgets.nattable.tree.painter.TreeImagePainter;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellPainterMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.util.CellEdgeEnum;
import org.eclipse.nebula.widgets.nattable.util.GCFactory;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public final class NatTableUtil {
	/**
	 * Horizontal header padding in pixels used by getHeaderPainter; the left side also gets
	 * expandWidth added, so the expand-all icon has room.
	 */
	public static final int PADDING = 5;

	// Cell style labels, chosen by row kind/parity and column group parity

	public static final String SUMMARY_ROW_EVEN_COLUMN = "SUMMARY_ROW_EVEN_COLUMN";
	/**
	 * Summary rows ignore row parity and take their colour only from the parity of the column's
	 * groupIndex.
	 */
	public static final String SUMMARY_ROW_ODD_COLUMN = "SUMMARY_ROW_ODD_COLUMN";

	/**
	 * The first word is the parity of the row's groupIndex and the second the parity of the
	 * column's groupIndex; a row in group 3 under a column in group 2 gets ODD_ROW_EVEN_COLUMN.
	 */
	public static final String EVEN_ROW_EVEN_COLUMN = "EVEN_ROW_EVEN_COLUMN";
	public static final String EVEN_ROW_ODD_COLUMN = "EVEN_ROW_ODD_COLUMN";
	public static final String ODD_ROW_EVEN_COLUMN = "ODD_ROW_EVEN_COLUMN";
	public static final String ODD_ROW_ODD_COLUMN = "ODD_ROW_ODD_COLUMN";

	/**
	 * NatTableTreeHeaderConfigLabelAccumulator adds this only to header column position 0, and
	 * NatTableTreeCellStyleConfiguration binds the expand-all header painters to it.
	 */
	static final String HEADER_STATE_COLUMN = "HEADER_STATE_COLUMN";

	/**
	 * Only static members and nested classes are used, so no instance is ever created.
	 */
	private NatTableUtil() { }

	/**
	 * Creates a simple non-grouped NatTable table with column resizing.
	 */
	public static <T, C extends ReportColumn<T>> NatTable createSimpleFlatTable(Composite parent,
			IDataProvider bodyDataProvider, DataLayer dataLayer, NatTableColumnAccessor<T, C> columnAccessor) {
		// No frozen column is passed here, so createLayers also leaves the freeze layer out of the
		// stack.
		return createSimpleFlatTable(parent, bodyDataProvider, dataLayer, columnAccessor, Optional.empty());
	}

	/**
	 * Creates a simple non-grouped NatTable table with column resizing and an optional frozen column.
	 */
	public static <T, C extends ReportColumn<T>> NatTable createSimpleFlatTable(Composite parent,
			IDataProvider bodyDataProvider, DataLayer dataLayer, NatTableColumnAccessor<T, C> columnAccessor,
			Optional<Integer> freezeToColumn) {
		// Columns are autosized by default.
		return createSimpleFlatTable(parent, bodyDataProvider, dataLayer, columnAccessor, freezeToColumn, true);
	}

	/**
	 * Creates a simple non-grouped NatTable table with optional column resizing and an optional frozen column.
	 */
	public static <T, C extends ReportColumn<T>> NatTable createSimpleFlatTable(Composite parent,
			IDataProvider bodyDataProvider, DataLayer dataLayer, NatTableColumnAccessor<T, C> columnAccessor,
			Optional<Integer> freezeToColumn, boolean autoSizeColumns) {
		// A null row header provider makes createLayers build the plain two-cell composite with no
		// row header or corner.
		return createSimpleFlatTable(parent, bodyDataProvider, null, dataLayer, columnAccessor, freezeToColumn, autoSizeColumns);
	}

	/**
	 * Creates a simple non-grouped NatTable table with optional column resizing and an optional frozen column. Provide rowHeaderProvider to show a row header column on the left side.
	 */
	public static <T, C extends ReportColumn<T>> NatTable createSimpleFlatTable(Composite parent,
			IDataProvider bodyDataProvider, IDataProvider rowHeaderProvider, DataLayer dataLayer,
			NatTableColumnAccessor<T, C> columnAccessor, Optional<Integer> freezeToColumn, boolean autoSizeColumns) {
		// The last argument is false, so flat tables never get the HEADER_STATE_COLUMN label and
		// never show the expand-all icon.
		CompositeLayer layer = createLayers(dataLayer, bodyDataProvider, rowHeaderProvider, freezeToColumn.isPresent(), false);

		// Autoconfiguration is off, so only the configurations added below apply; configure must
		// come after all of them, which is why it is the last step.
		NatTable table = new NatTable(parent, layer, false);
		// Each table gets its own registry, so style settings and the EXPANDED state are never
		// shared between tables.
		table.setConfigRegistry(new ConfigRegistry());
		// header painters of the theme depend on the current columns
		table.addConfiguration(createNatTableThemeConfiguration(columnAccessor.columns));
		table.addConfiguration(new DefaultRowStyleConfiguration());
		table.addConfiguration(new NatTableCellStyleConfiguration());
		table.addConfiguration(new NatTableUIBindingsConfiguration());
		table.setBackground(GUIHelper.COLOR_WHITE);
		// Both helpers only register overlay painters, so the resizing and freezing happen on a
		// later paint rather than here.
		if (autoSizeColumns) {
			autosizeColumns(table);
		}
		if (freezeToColumn.isPresent()) {
			freezeColumn(table, freezeToColumn.get());
		}
		table.configure();
		return table;
	}

	/**
	 * Creates a simple TreeTable with expand/collapse.
	 */
	public static <T extends ReportItem, C extends ReportColumn<T>> NatTable createSimpleTreeTable(Composite parent,
			IDataProvider bodyDataProvider, TreeLayer treeLayer, NatTableColumnAccessor<T, C> columnAccessor, boolean treeImagePainter) {
		return createSimpleTreeTable(parent, bodyDataProvider, treeLayer, columnAccessor, treeImagePainter, Optional.empty());
	}

	/**
	 * treeImagePainter both adds the header label in createLayers and becomes hasExpandAll in the
	 * style configuration; expandedByDefault is true, so the header starts with the collapse-all
	 * icon.
	 */
	public static <T extends ReportItem, C extends ReportColumn<T>> NatTable createSimpleTreeTable(Composite parent,
			IDataProvider bodyDataProvider, TreeLayer treeLayer, NatTableColumnAccessor<T, C> columnAccessor, boolean treeImagePainter, Optional<Integer> freezeToColumn) {
		CompositeLayer layer = createLayers(treeLayer, bodyDataProvider, null, freezeToColumn.isPresent(), treeImagePainter);
		NatTable table = new NatTable(parent, layer, false);
		table.setConfigRegistry(new ConfigRegistry());
		table.addConfiguration(createNatTableThemeConfiguration(columnAccessor.columns));
		table.addConfiguration(new DefaultRowStyleConfiguration());
		table.addConfiguration(new NatTableTreeCellStyleConfiguration<>(columnAccessor.columns, treeImagePainter, true));
		table.addConfiguration(new NatTableUIBindingsConfiguration());
		table.setBackground(GUIHelper.COLOR_WHITE);
		// createTreeLayer builds the TreeLayer without its default configuration, so the tree's
		// configuration is added on the table here instead.
		table.addConfiguration(new DefaultTreeLayerConfiguration(treeLayer));
		// Unlike flat tables, tree tables are always autosized.
		autosizeColumns(table);
		if (freezeToColumn.isPresent()) {
			freezeColumn(table, freezeToColumn.get());
		}
		table.configure();
		return table;
	}

	/**
	 * The label accumulator reads row objects from the same provider the layer shows, so a row's
	 * colour follows the item at that index in itemList.
	 */
	public static <T extends ReportItem, C extends ReportColumn<T>> DataLayer createDataLayer(List<T> itemList,
			IColumnAccessor<T> columnAccessor, List<C> columns) {
		final ListDataProvider<T> dataProvider = new ListDataProvider<>(itemList, columnAccessor);
		DataLayer dataLayer = new DataLayer(dataProvider);
		dataLayer.setConfigLabelAccumulator(new NatTableConfigLabelAccumulator<>(dataLayer, dataProvider, columns));
		return dataLayer;
	}

	/**
	 * The table is passed as a Supplier because the provider refreshes the table, which does not
	 * yet exist when this layer is built; the supplier is only resolved on a refresh.
	 */
	public static <T extends ReportItem, C extends ReportColumn<T>> DataLayer createLazyDataLayer(
			LoadingCache<Integer, Optional<T>> itemList,
			IColumnAccessor<T> columnAccessor, List<C> columns, Supplier<NatTable> table) {
		final NatTableLazyDataProvider<T> dataProvider = new NatTableLazyDataProvider<>(itemList, columnAccessor, table);
		DataLayer dataLayer = new DataLayer(dataProvider);
		dataLayer.setConfigLabelAccumulator(new NatTableConfigLabelAccumulator<>(dataLayer, dataProvider, columns));
		return dataLayer;
	}

	/**
	 * Builds the stack ListDataProvider, DataLayer, ColumnHideShowLayer, TreeLayer. The same
	 * itemList backs both the data provider and NatTableTreeData, so tree index i and data row i
	 * are the same item.
	 */
	public static <T extends ReportTreeItem<T>,
			C extends ReportColumn<T>> TreeLayer createTreeLayer(List<T> itemList,
					IColumnAccessor<T> columnAccessor,
					List<C> columns, boolean treeImagePainter) {
		final ListDataProvider<T> dataProvider = new ListDataProvider<>(itemList, columnAccessor);

		final ColumnHideShowLayer columnHideShowLayer = new ColumnHideShowLayer( new DataLayer(dataProvider));
		// The accumulator sits on the hide-show layer, so it turns positions into indexes after
		// hidden columns are taken out.
		columnHideShowLayer.setConfigLabelAccumulator(new NatTableConfigLabelAccumulator<>(columnHideShowLayer, dataProvider, columns));

		final NatTableTreeData<T> treeData = new NatTableTreeData<>(itemList);
		final TreeRowModel<T> treeRowModel = new TreeRowModel<>(treeData);

		IndentedTreeImagePainter treeImagePainter2 = createIndentedTreeImagePainter(treeImagePainter);
		// The final false skips the TreeLayer default configuration; createSimpleTreeTable adds a
		// DefaultTreeLayerConfiguration on the table instead.
		return new TreeLayer(columnHideShowLayer, treeRowModel, treeImagePainter2, false);
	}

	/**
	 * Indents each tree level by 10 pixels when treeImagePainter is true and by 0 otherwise; the
	 * TreeImagePainter draws the plus and minus icons and gets no image for leaf nodes.
	 */
	public static IndentedTreeImagePainter createIndentedTreeImagePainter(boolean treeImagePainter) {
		final Image expandIcon = Activator.getDefault().getImage("icons/full/plus.png");
        final Image collapseIcon = Activator.getDefault().getImage("icons/full/minus.png");
		return new IndentedTreeImagePainter(treeImagePainter ? 10 : 0,
				new TreeImagePainter(expandIcon, collapseIcon, null));
	}

	/**
	 * The selection layer sits directly on the body layer and the viewport on the selection layer;
	 * when freezable, a CompositeFreezeLayer joins a FreezeLayer and the viewport so
	 * FreezeColumnCommand has a target.
	 */
	private static CompositeLayer createLayers(
			IUniqueIndexLayer bodyDataLayer, IDataProvider bodyDataProvider, IDataProvider rowHeaderDataProvider,
			boolean freezable, boolean treeImagePainter) {
		SelectionLayer selectionLayer = new SelectionLayer(bodyDataLayer);
		selectionLayer.addConfiguration(new DefaultSelectionLayerConfiguration());
		((SelectionModel)selectionLayer.getSelectionModel()).setClearSelectionOnChange(false);
		final ViewportLayer viewportLayer = new ViewportLayer(selectionLayer);
		ILayer bodyLayer = viewportLayer;
		if (freezable) {
			final FreezeLayer freezeLayer = new FreezeLayer(selectionLayer);
			bodyLayer = new CompositeFreezeLayer(freezeLayer, viewportLayer, selectionLayer);
		}

		// The header data layer reads from the provider passed as bodyDataProvider, which the
		// corner provider below also uses.
		DataLayer columnHeaderDataLayer = new DataLayer(bodyDataProvider);
		// Only tree tables with the image painter label header column 0 so the expand-all painter
		// is chosen for it.
		if (treeImagePainter) {
			columnHeaderDataLayer.setConfigLabelAccumulator(new NatTableTreeHeaderConfigLabelAccumulator());
		}
		final ColumnHeaderLayer columnHeaderLayer = new ColumnHeaderLayer(columnHeaderDataLayer, bodyLayer, selectionLayer);

		// Without a row header, the result is a one-column, two-row composite with the column
		// header at (0,0) and the body at (0,1).
		if (rowHeaderDataProvider == null) {
			CompositeLayer simpleLayers = new CompositeLayer(1, 2);
			simpleLayers.setChildLayer(GridRegion.COLUMN_HEADER, columnHeaderLayer, 0, 0);
			simpleLayers.setChildLayer(GridRegion.BODY, bodyLayer, 0, 1);
			return simpleLayers;
		}

		// With a row header, a full GridLayer with a corner is built, using its default
		// configuration.
		DefaultRowHeaderDataLayer rowHeaderDataLayer = new DefaultRowHeaderDataLayer(rowHeaderDataProvider);
		final RowHeaderLayer rowHeaderLayer = new RowHeaderLayer(rowHeaderDataLayer, bodyLayer, selectionLayer, true);

        final DefaultCornerDataProvider cornerDataProvider = new DefaultCornerDataProvider(bodyDataProvider, rowHeaderDataProvider);
		final DataLayer cornerDataLayer = new DataLayer(cornerDataProvider);
		final CornerLayer cornerLayer = new CornerLayer(cornerDataLayer, rowHeaderLayer, columnHeaderLayer);
		return new GridLayer(bodyLayer, columnHeaderLayer, rowHeaderLayer, cornerLayer, true);
	}

	/**
	 * The theme is subclassed because its header painters must shade columns by group, and that
	 * needs this table's columns list.
	 */
	private static <T, C extends ReportColumn<T>> IConfiguration createNatTableThemeConfiguration(List<C> columns) {
		ModernNatTableThemeConfiguration natTableTheme = new ModernNatTableThemeConfiguration() {
		            @Override
		            public void createPainterInstances() {
		                super.createPainterInstances();
		                ICellPainter basicColumnHeaderPainter = NatTableUtil.getHeaderPainter();
		                cHeaderCellPainter = NatTableUtil.getHeaderCellPainter(basicColumnHeaderPainter, columns);
		                cHeaderSelectionCellPainter = NatTableUtil.getHeaderSelectionCellPainter(basicColumnHeaderPainter);
		                // The tree structure painters are cleared so the theme supplies none for
		                // tree cells.
		                treeStructurePainter = null;
		                treeStructureSelectionPainter = null;
		            }
		};
        // White is the gradient end colour of the header background; black draws the freeze
        // separator line.
        natTableTheme.cHeaderGradientFgColor = GUIHelper.COLOR_WHITE;
        natTableTheme.freezeSeparatorColor = GUIHelper.COLOR_BLACK;
		return natTableTheme;
	}

	/**
	 * Header painter with no extra left padding, for headers without the expand-all icon.
	 */
	public static ICellPainter getHeaderPainter() {
		return getHeaderPainter(0);
	}

	/**
	 * The TextPainter wraps text, paints no background (the wrapping background painter does that)
	 * and takes its height from the text; the PaddingDecorator adds PADDING on the right and
	 * PADDING plus expandWidth on the left.
	 */
	private static ICellPainter getHeaderPainter(int expandWidth) {
		final TextPainter headerText = new TextPainter(true, false, 0, false, true) {
				// wrappable headers (containing whitespace) are capped at 100 pixels
				@Override
				public int getPreferredWidth(ILayerCell cell, GC gc, IConfigRegistry configRegistry) {
					int preferredWidth = super.getPreferredWidth(cell, gc, configRegistry);
					// The cap applies only when the width is at least 100 and the text contains
					// whitespace; a 140-pixel header with spaces returns 100 and wraps onto more
					// lines, while a 140-pixel single word keeps 140 because it cannot wrap.
					if (preferredWidth >= 100 && !CharMatcher.whitespace().matchesNoneOf(convertDataType(cell, configRegistry))) {
						return 100;
					}
					return preferredWidth;
				}
		};
        return new PaddingDecorator(headerText, 0, PADDING, 0, PADDING + expandWidth, false);
	}

	/**
	 * Header background alternates by the parity of the column's groupIndex, with the same two
	 * colours as the summary rows. The lookup uses the column index, not the position, so columns
	 * must be ordered by index and a hidden column does not shift the colours.
	 */
	public static <T, C extends ReportColumn<T>> ICellPainter getHeaderCellPainter(ICellPainter headerPainter, List<C> columns) {
		return new GradientBackgroundPainter(headerPainter, true) {
			protected Color getBackgroundColour(ILayerCell cell, IConfigRegistry configRegistry) {
				return columns.get(cell.getColumnIndex()).groupIndex() % 2 == 0 ? GUIHelper.getColor(232, 232, 232) : GUIHelper.getColor(222, 216, 187);
			}
		};
	}

	/**
	 * The selected header gets a plain background, whose colour comes from the registered style.
	 */
	public static ICellPainter getHeaderSelectionCellPainter(ICellPainter headerPainter) {
		return new BackgroundPainter(headerPainter);
	}

	/**
	 * Resizes each resizable column to its preferred width once the table is painted.
	 */
	public static void autosizeColumns(NatTable table) {
        autosizeColumns(table, null);
	}

	/**
	 * The overlay painter runs on every paint. colset remembers column positions already sized, so
	 * each position is sized at most once, and a position that first shows up on a later paint is
	 * sized then. Because positions rather than indexes are remembered, a different column that
	 * later lands on a sized position is not resized.
	 */
	public static void autosizeColumns(NatTable table, final Runnable sizeColsCompleteCallback) {
	    table.addOverlayPainter(new IOverlayPainter() {
			private final Set<Integer> colset = new HashSet<>();
	        @Override
			public void paintOverlay(GC gc, ILayer layer) {
				boolean columnsResized = false;
	            // each column position is sized only once
				GCFactory gcFactory = new GCFactory(table);
				for (int c = 0; c < table.getColumnCount(); c++) {
		            if(table.isColumnPositionResizable(c) && !colset.contains(c)) {
		            	colset.add(c);
						// The viewport is switched off around the measurement and resize so the
						// whole column is measured, not only the visible rows, and is switched
						// back on right after.
						table.doCommand(new TurnViewportOffCommand());
		            	int[] columnPosition = new int[] { c };
		                int[] widths = MaxCellBoundsHelper.getPreferredColumnWidths(table.getConfigRegistry(), gcFactory, table, columnPosition);
		                int colWidth = widths[0];
		                // The preferred width is scaled from the DPI-based value to pixels; at 96
		                // DPI it stays the same, and at 144 DPI a width of 100 becomes 150.
		                widths[0] = GUIHelper.convertHorizontalDpiToPixel(colWidth);
		                table.doCommand(new MultiColumnResizeCommand(table, columnPosition, widths));
             			table.doCommand(new TurnViewportOnCommand());
						columnsResized = true;
		            }
        		}
				// The callback runs after each paint that resized at least one column, so it can
				// run more than once; a null callback is skipped.
				if (columnsResized) {
					if (sizeColsCompleteCallback != null)  {
						sizeColsCompleteCallback.run();
					}
				}
	        }
	    });
	}

	/**
	 * Freezing waits for the first paint, and the done flag sends the command only once. It has an
	 * effect only when the layers were built as freezable, which the table builders do when
	 * freezeToColumn is present.
	 */
	public static void freezeColumn(NatTable table, int column) {
	    table.addOverlayPainter(new IOverlayPainter() {
			private boolean done = false;
	        @Override
			public void paintOverlay(GC gc, ILayer layer) {
				if (!done) {
					table.doCommand(new FreezeColumnCommand(table, column));
					done = true;
				}
	        }
	    });
	}

	/**
	 * Formats each cell by the ReportColumn at the same index; columns is public so the table
	 * builders can hand it to the header painters.
	 */
	public static class NatTableColumnAccessor<T, C extends ReportColumn<T>> implements IColumnAccessor<T> {
		public final List<C> columns;
		public NatTableColumnAccessor(List<C> columns) {
			this.columns = columns;
		}

		@Override
		public Object getDataValue(T rowObject, int columnIndex) {
			// A null entry in columns gives an empty string instead of calling format.
			return columns.get(columnIndex) == null ? "" : columns.get(columnIndex).format(rowObject);
		}

		@Override
		public void setDataValue(T rowObject, int columnIndex, Object newValue) {
			// Cells are read-only, and any write attempt throws.
			throw new UnsupportedOperationException();
		}

		@Override
		public final int getColumnCount() {
			return columns.size();
		}
	}

	/**
	 * Serves a single header row of column labels; every row index returns the label for its
	 * column.
	 */
	public static class NatTableColumnHeaderDataProvider<T, C extends ReportColumn<T>> implements
			IDataProvider {
		private final List<C> columns;
		public NatTableColumnHeaderDataProvider(List<C> columns) {
			this.columns = columns;
		}

		public String getColumnHeaderLabel(int columnIndex) {
			return columns.get(columnIndex).label();
		}

		@Override
		public int getColumnCount() {
			return columns.size();
		}

		@Override
		public int getRowCount() {
			return 1;
		}

		@Override
		public Object getDataValue(int columnIndex, int rowIndex) {
			return getColumnHeaderLabel(columnIndex);
		}

		@Override
		public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
			throw new UnsupportedOperationException();
		}
	}

    /**
     * Chooses the background label for a body cell. Positions are turned into indexes through the
     * given layer, which is the data layer or the hide-show layer, and the row object comes from
     * the provider at that index.
     */
    public static class NatTableConfigLabelAccumulator<T extends ReportItem, C extends ReportColumn<T>>
                          implements IConfigLabelAccumulator {

    	private final ILayer layer;
    	private final IRowDataProvider<T> dataProvider;
    	private final List<C> columns;

        public NatTableConfigLabelAccumulator(final ILayer layer, final IRowDataProvider<T> dataProvider,
        									  final List<C> columns) {
            this.layer = layer;
            this.dataProvider = dataProvider;
            this.columns = columns;
        }

        @Override
        public void accumulateConfigLabels(final LabelStack configLabels,
                           final int columnPosition,
                           final int rowPosition) {
        	final int row = this.layer.getRowIndexByPosition(rowPosition);
        	T object = this.dataProvider.getRowObject(row);
            // A null row object, such as a lazy row with no item, gets no label and so keeps the
            // default style.
            if (object != null) {
            	String label;
            	// A summary row in a column with groupIndex 1 gets SUMMARY_ROW_ODD_COLUMN; a
            	// normal row whose groupIndex(row) is 4, in a column with groupIndex 1, gets
            	// EVEN_ROW_ODD_COLUMN.
            	C col = this.columns.get(this.layer.getColumnIndexByPosition(columnPosition));
                if (object.isSummary()) {
                	label = col.groupIndex() % 2 == 0
                			? SUMMARY_ROW_EVEN_COLUMN
                			: SUMMARY_ROW_ODD_COLUMN;
                } else {
                	if (col.groupIndex() % 2 == 0) {
                		// The item works out its own group from the row index passed to it.
                		label = object.groupIndex(row) % 2 == 0
                			?EVEN_ROW_EVEN_COLUMN : ODD_ROW_EVEN_COLUMN;
                	} else {
                		label = object.groupIndex(row) % 2 == 0
            			? EVEN_ROW_ODD_COLUMN : ODD_ROW_ODD_COLUMN;
                	}
                }
            	configLabels.addLabel(label);
            }
        }
    }

    /**
     * Labels only column position 0, on any row, so the expand-all painter sits in the first
     * header cell.
     */
    public static final class NatTableTreeHeaderConfigLabelAccumulator implements IConfigLabelAccumulator {
        @Override
        public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {
            if (columnPosition == 0) {
                configLabels.addLabel(HEADER_STATE_COLUMN);
            }
        }
    }

    /**
     * Maps the six row and column labels to background colours in NORMAL mode only; selected cells
     * keep the selection style. The two summary colours are the same as the two header colours.
     */
    public static class NatTableCellStyleConfiguration extends AbstractRegistryConfiguration {

        @Override
        public void configureRegistry(IConfigRegistry configRegistry) {
            configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE,
            		cellStyle(GUIHelper.getColor(232, 232, 232)), DisplayMode.NORMAL, SUMMARY_ROW_EVEN_COLUMN);

            configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE,
            		cellStyle(GUIHelper.getColor(222, 216, 187)), DisplayMode.NORMAL, SUMMARY_ROW_ODD_COLUMN);

            configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE,
            		cellStyle(GUIHelper.COLOR_WHITE), DisplayMode.NORMAL, EVEN_ROW_EVEN_COLUMN);

            configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE,
            		cellStyle(GUIHelper.getColor(244, 242, 231)), DisplayMode.NORMAL, EVEN_ROW_ODD_COLUMN);

            configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE,
            		cellStyle(GUIHelper.getColor(243, 243, 243)), DisplayMode.NORMAL, ODD_ROW_EVEN_COLUMN);

            configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE,
            		cellStyle(GUIHelper.getColor(233, 229, 209)), DisplayMode.NORMAL, ODD_ROW_ODD_COLUMN);

        }

    	/**
    	 * The style sets only the background, so the other cell attributes keep their registered
    	 * defaults.
    	 */
    	private static Style cellStyle(Color backgroundColor) {
			Style cellStyle = new Style();
			cellStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, backgroundColor);
			return cellStyle;
    	}
    }

    /**
     * Adds the expand-all header to the flat cell colours. hasExpandAll decides whether the
     * EXPANDED attribute and the header painters for HEADER_STATE_COLUMN are registered;
     * expandedByDefault sets the first value of EXPANDED.
     */
    public static class NatTableTreeCellStyleConfiguration<T extends ReportItem, C extends ReportColumn<T>>
    				extends NatTableCellStyleConfiguration {
    	private final List<C> columns;
    	private final boolean hasExpandAll;
    	private final boolean expandedByDefault;

        public NatTableTreeCellStyleConfiguration(List<C> columns, boolean hasExpandAll, boolean expandedByDefault) {
    		this.columns = columns;
        	this.hasExpandAll = hasExpandAll;
			this.expandedByDefault = expandedByDefault;
		}

        @Override
        public void configureRegistry(IConfigRegistry configRegistry) {
        	super.configureRegistry(configRegistry);
        	if (hasExpandAll) {
                // Registered with no display mode or label, so it is the NORMAL-mode value that
                // ExpandAllCellPainter and ExpandAllMouseClickAction both read.
                configRegistry.registerConfigAttribute(EXPANDED, expandedByDefault);
        		ExpandAllCellPainter expandAllCellPainter = new ExpandAllCellPainter();
        		// The text's left padding grows by the icon width because the icon is drawn over
        		// the cell rather than beside it.
        		final ICellPainter basicColumnHeaderPainter = getHeaderPainter(expandAllCellPainter.getImageWidth());
        		final CellPainterDecorator headerCellPainter = new CellPainterDecorator(getHeaderCellPainter(basicColumnHeaderPainter, columns),
        				CellEdgeEnum.LEFT, expandAllCellPainter);
        		// With decoration dependence off, the base painter keeps the full cell bounds and
        		// the icon is painted on top at the left edge.
        		headerCellPainter.setPaintDecorationDependent(false);
        		final CellPainterDecorator headerSelectionCellPainter = new CellPainterDecorator(getHeaderSelectionCellPainter(basicColumnHeaderPainter),
        				CellEdgeEnum.LEFT, expandAllCellPainter);
        		headerSelectionCellPainter.setPaintDecorationDependent(false);
        		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, headerCellPainter, DisplayMode.NORMAL, HEADER_STATE_COLUMN);
        		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, headerSelectionCellPainter, DisplayMode.SELECT, HEADER_STATE_COLUMN);
        	}
        }

        @Override
        public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
            // Matches only a click with the first mouse button on a column header cell whose
            // painter at that point is an ExpandAllCellPainter, so clicks on the header text are
            // not caught.
            uiBindingRegistry.registerFirstSingleClickBinding(new CellPainterMouseEventMatcher(GridRegion.COLUMN_HEADER, 1, ExpandAllCellPainter.class),
            		new ExpandAllMouseClickAction());
        }
    }

    public static final class NatTableUIBindingsConfiguration extends AbstractRegistryConfiguration {

        @Override
        public void configureRegistry(IConfigRegistry configRegistry) {
        }

        // clicking outside of any region clears the selection
        @Override
        public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
            // A click outside every region has null region labels and clears all selections.
            uiBindingRegistry.registerFirstSingleClickBinding((natTable, event, regionLabels) -> regionLabels == null,
            												  (natTable, event) -> natTable.doCommand(new ClearAllSelectionsCommand()));
        }
    }

    /**
     * Toggles the shared state and the tree together: starting from true, it stores false, sends
     * collapse-all, and the header then shows the expand-all icon.
     */
    public static final class ExpandAllMouseClickAction implements IMouseAction {
        @Override
        public void run(NatTable natTable, MouseEvent event) {
            final IConfigRegistry configRegistry = natTable.getConfigRegistry();
            // The Boolean is unboxed here, so EXPANDED must already be registered, which
            // NatTableTreeCellStyleConfiguration does when hasExpandAll is true.
            final boolean expanded = configRegistry.getConfigAttribute(EXPANDED, DisplayMode.NORMAL);
            configRegistry.registerConfigAttribute(EXPANDED, !expanded);
            natTable.doCommand(expanded ? new TreeCollapseAllCommand() :  new TreeExpandAllCommand());
        }
    }

    /**
     * Holds the expand-all state in each table's own config registry, read in NORMAL mode.
     */
    static final ConfigAttribute<Boolean> EXPANDED = new ConfigAttribute<>();
    public static final class ExpandAllCellPainter extends ImagePainter {
		/**
		 * Both icons are loaded when the painter is created.
		 */
		private final Image expandAll = Activator.getDefault().getImage("icons/full/ExpandAll.png");
        private final Image collapseAll = Activator.getDefault().getImage("icons/full/CollapseAll.png");

        /**
         * Uses the wider icon so the header padding fits whichever one is shown.
         */
        int getImageWidth() { return Math.max(expandAll.getBounds().width, collapseAll.getBounds().width); }

		@Override
		protected Image getImage(ILayerCell cell, IConfigRegistry configRegistry) {
            final Boolean expanded = configRegistry.getConfigAttribute(EXPANDED, DisplayMode.NORMAL);
            // When expanded, the collapse-all icon is shown, that is, the action the next click
            // will take.
            return expanded ? collapseAll : expandAll;
		}
    }

    /**
     * Loads rows from the cache in pages of 30, growing the row count as the last row is reached.
     */
    public static final class NatTableLazyDataProvider<T> implements IRowDataProvider<T> {
    	/**
    	 * Keys are 1-based row numbers (rowIndex + 1), and an empty Optional marks a row past the
    	 * end of the data.
    	 */
    	private final LoadingCache<Integer, Optional<T>> itemsCache;
    	private final IColumnAccessor<T> columnAccessor;
    	private final Supplier<NatTable> tableSupplier;
    	/**
    	 * Set once the cache first returns an empty Optional; after that rowCount stops growing.
    	 */
    	private boolean eof = false;
    	/**
    	 * Starts at one page of 30 rows and grows or shrinks in getDataValue.
    	 */
    	private int rowCount = 30;
		NatTableLazyDataProvider(LoadingCache<Integer, Optional<T>> itemsCache,
				IColumnAccessor<T> columnAccessor, Supplier<NatTable> tableSupplier) {
			this.itemsCache = itemsCache;
			this.columnAccessor = columnAccessor;
			this.tableSupplier = tableSupplier;
		}
		@Override
		public int getColumnCount() {
			return columnAccessor.getColumnCount();
		}

		@Override
		public int getRowCount() { return rowCount; }

		@Override
		public Object getDataValue(int columnIndex, int rowIndex) {
			// Reaching the last counted row before eof adds a page, so reading row 29 of 30 makes
			// the count 60. When the cache has no item for a row, eof is set and rowCount becomes
			// that row index plus one: with 42 items, row 42 asks for key 43, gets nothing, and
			// the count becomes 43.
			boolean needsUiRefresh = false;
			try
			{
				if ((rowIndex == (rowCount - 1)) && !eof) {
					rowCount += 30;
					needsUiRefresh = true;
				}
				// After eof, the last counted row is the one with no item, so it returns null
				// without asking the cache again.
				if (eof && rowCount == (rowIndex + 1)) {
					return null;
				}
				// getUnchecked wraps any loader failure in an unchecked exception, which
				// propagates to the caller after the finally block.
				Optional<T> item = itemsCache.getUnchecked(rowIndex + 1);
				if (item.isPresent()) {
					return columnAccessor.getDataValue(item.get(), columnIndex);
				} else {
					eof = true;
					rowCount = rowIndex + 1;
					needsUiRefresh = true;
					return null;
				}
			} finally {
				// The refresh runs in finally so it happens on both the return-null and
				// return-value paths; syncExec runs the table's refresh on the display thread and
				// waits for it.
				if (needsUiRefresh) {
					PlatformUI.getWorkbench().getDisplay().syncExec(tableSupplier.get()::refresh);
				}
			}
		}

		/**
		 * Writes are ignored.
		 */
		@Override
		public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
		}
		/**
		 * Uses the same 1-based key; a missing item gives null, so NatTableConfigLabelAccumulator
		 * adds no label. This lookup does not change rowCount or eof.
		 */
		@Override public T getRowObject(int rowIndex) { return itemsCache.getUnchecked(rowIndex + 1).orElse(null); }
		@Override public int indexOfRowObject(T rowObject) { throw new UnsupportedOperationException(); }
    }

    /**
     * Gets cell values from a BiFunction of row object and column index, with a fixed column
     * count; writes are ignored.
     */
    public static class ColumnAccessor<T> implements IColumnAccessor<T> {
		private final BiFunction<T, Integer, Object> dataGetter;
		private final int columns;

		public ColumnAccessor(int columns, BiFunction<T, Integer, Object> dataGetter) {
			this.columns = columns;
			this.dataGetter = dataGetter;
		}

        @Override
		public int getColumnCount() { return columns; }

		@Override
		public Object getDataValue(T rowObject, int columnIndex) { return dataGetter.apply(rowObject, columnIndex); }

		@Override
		public void setDataValue(T rowObject, int columnIndex, Object newValue) {}

    }

    /**
     * Tree data backed by a flat, pre-ordered list; depth and children come from the items themselves.
     */
    public static final class NatTableTreeData<T extends ReportTreeItem<T>> implements ITreeData<T> {
        /**
         * createTreeLayer passes the same list that backs the data provider, so tree index i is
         * data row i.
         */
        private final List<T> items;

        public NatTableTreeData(List<T> items) { this.items = items; }

		@Override
		public int getDepthOfData(T data) { return data.depth; }

        public int getDepthOfData(int index) { return items.get(index).depth; }

        @Override
        public T getDataAtIndex(int index) { return isValidIndex(index) ? items.get(index) : null; }

        @Override
        public int indexOf(T element) { return items.indexOf(element); }

        /**
         * Reads the item's children list, so the element must not be null.
         */
        @Override
        public boolean hasChildren(T element) { return !element.children.isEmpty(); }

        public boolean hasChildren(int index) { return isValidIndex(index) && !items.get(index).children.isEmpty(); }

        @Override
        public List<T> getChildren(T element) {
			// Children are only served by index, through getChildren(int).
			throw new UnsupportedOperationException();
        }

        @Override
		public List<T> getChildren(T element, boolean fullDepth) {
			throw new UnsupportedOperationException();
		}

        /**
         * Returns the item's own children list, or null for an index outside the list.
         */
        public List<T> getChildren(int parentIndex) { return isValidIndex(parentIndex) ? items.get(parentIndex).children : null; }

        public int getElementCount() { return items.size(); }

        /**
         * Valid indexes run from 0 to items.size() - 1; an empty list has none.
         */
        public boolean isValidIndex(int index) { return 0 <= index && index < items.size(); }
    }
}
