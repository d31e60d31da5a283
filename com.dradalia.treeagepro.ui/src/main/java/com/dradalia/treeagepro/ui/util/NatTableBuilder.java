/*
 * Assembles a NatTable grid with row and column headers and a corner cell from providers and
 * options gathered through the fluent with methods. buildCornerTable stacks body data, selection
 * and viewport layers, builds header and corner layers that follow the viewport and the selection,
 * wraps them in a GridLayer, and creates the table with auto-configuration off. Because of that,
 * it sets its own config registry, adds a fixed registry configuration and then the caller's
 * configurations, and only then calls configure and refresh. The registry and header
 * configurations below give every table built this way white, left-aligned, padded text cells.
 */
package com.dradalia.treeagepro.ui.util;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfiguration;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultRowHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.config.DefaultGridLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.config.DefaultColumnHeaderLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.layer.config.DefaultColumnHeaderStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.layer.config.DefaultRowHeaderLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.layer.config.DefaultRowHeaderStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.PaddingDecorator;
import org.eclipse.nebula.widgets.nattable.selection.ITraversalStrategy;
import org.eclipse.nebula.widgets.nattable.selection.MoveCellSelectionCommandHandler;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.config.DefaultSelectionLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.style.VerticalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.swt.widgets.Composite;

public class NatTableBuilder {

	/**
	 * Body data source; it must be set before building, or buildCornerTable throws
	 * NullPointerException.
	 */
	private IDataProvider dataProvider;
	/**
	 * Kept in insertion order and added to the table after the builder's own registry
	 * configuration.
	 */
	private List<IConfiguration> configurations = new ArrayList<>();
	private boolean fullTraverse=false;
	/**
	 * Empty until withStyle is called; buildCornerTable then uses this SWT style instead of its
	 * fixed default.
	 */
	private OptionalInt style = OptionalInt.empty();

	public NatTableBuilder withDataProvider(IDataProvider data) {
		dataProvider = data;
		return this;
	}

	public NatTableBuilder withConfiguration(IConfiguration config) {
		configurations.add(config);
		return this;
	}

	public NatTableBuilder withFullTraverse() {
		fullTraverse=true;
		return this;
	}
	
	public NatTableBuilder withStyle(int style) {
		this.style = OptionalInt.of(style);
		return this;
	}

	/**
	 * Each call builds a new layer stack and table from the builder's current state, and all three
	 * providers are required.
	 */
	public NatTable buildCornerTable(Composite parent, IDataProvider columnHeaderDataProvider,
			IDataProvider rowHeaderDataProvider) {
		Preconditions.checkNotNull(dataProvider);
		Preconditions.checkNotNull(columnHeaderDataProvider);
		Preconditions.checkNotNull(rowHeaderDataProvider);

		// Body data layer
		DataLayer bodyDataLayer = new DataLayer(this.dataProvider);

		// selection layer
		SelectionLayer selectionLayer = new SelectionLayer(bodyDataLayer, false);
		// empty configuration, no selection styling
		selectionLayer.addConfiguration(new EmptySelectionLayerConfiguration());

		// The selection layer above is created without its default configuration, so only
		// EmptySelectionLayerConfiguration applies: default selection behaviour with no selection
		// styling. The viewport sits on top of it for scrolling.
		ViewportLayer viewportLayer = new ViewportLayer(selectionLayer);
		// With fullTraverse, moving the selection past the end of a row or of the table wraps
		// around instead of stopping at the edge.
		if (fullTraverse) // cycle through the whole table when moving the selection
			viewportLayer.registerCommandHandler(new MoveCellSelectionCommandHandler(selectionLayer,
				ITraversalStrategy.TABLE_CYCLE_TRAVERSAL_STRATEGY));

		// column header layer
		DataLayer columnHeaderDataLayer = new DataLayer(columnHeaderDataProvider);

		// Both headers follow the viewport for scrolling and the selection layer for highlighting;
		// the false flag skips the column header's default configuration in favour of
		// ColumnHeaderLayerConfiguration.
		ColumnHeaderLayer columnHeaderLayer = new ColumnHeaderLayer(columnHeaderDataLayer, viewportLayer,
				selectionLayer, false);
		columnHeaderLayer.addConfiguration(new ColumnHeaderLayerConfiguration());

		// row header layer
		DefaultRowHeaderDataLayer rowHeaderDataLayer = new DefaultRowHeaderDataLayer(rowHeaderDataProvider);

		// Here the flag is true, so the row header keeps its default configuration and
		// RowHeaderLayerConfiguration is added on top of it.
		RowHeaderLayer rowHeaderLayer = new RowHeaderLayer(rowHeaderDataLayer, viewportLayer, selectionLayer, true);
		rowHeaderLayer.addConfiguration(new RowHeaderLayerConfiguration());

		// corner layer
		DefaultCornerDataProvider cornerDataProvider = new DefaultCornerDataProvider(columnHeaderDataProvider,
				rowHeaderDataProvider);

		// DefaultCornerDataProvider takes its column count from the row header provider and its
		// row count from the column header provider, so the corner exactly fills the top-left gap.
		DataLayer cornerDataLayer = new DataLayer(cornerDataProvider);

		CornerLayer cornerLayer = new CornerLayer(cornerDataLayer, rowHeaderLayer, columnHeaderLayer);

		// The false flag skips GridLayer's default configuration; the subclass added next supplies
		// it without alternate row colouring.
		GridLayer gridLayer = new GridLayer(viewportLayer, columnHeaderLayer, rowHeaderLayer, cornerLayer, false);

		// grid configuration without alternate row coloring
		gridLayer.addConfiguration(new DefaultGridLayerConfiguration(gridLayer) {
			@Override
			protected void addAlternateRowColoringConfig(CompositeLayer gridLayer) {
				// do nothing, otherwise we have the alternate coloring on the
				// side of the headers as well
			}
		});
		// Falls back to a fixed style constant when withStyle was never called.
		final int s = style.isPresent() ? style.getAsInt() : 537922304;
		// Auto-configure is off, so nothing is applied until configure() runs below; the registry
		// and every configuration must be in place before that call.
		NatTable natTable = new NatTable(parent, s, gridLayer, false);
		natTable.setConfigRegistry(createConfigRegistry());
		natTable.addConfiguration(new AbstractRegistryConfiguration() {
			@Override
			public void configureRegistry(IConfigRegistry configRegistry) {

				// Makes every cell editable, whatever its column or data.
				configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE,
						IEditableRule.ALWAYS_EDITABLE);

				// activate press on cell for edit mode
				configRegistry.registerConfigAttribute(EditConfigAttributes.OPEN_ADJACENT_EDITOR, true,
						DisplayMode.EDIT);

				configRegistry.unregisterConfigAttribute(CellConfigAttributes.CELL_PAINTER, DisplayMode.NORMAL,
						GridRegion.CORNER);

				// The corner gets its own white background so it matches the white default of the
				// body cells.
				Style crnrStyle = new Style();
				crnrStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, GUIHelper.COLOR_WHITE);
				configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, crnrStyle,
						DisplayMode.NORMAL, GridRegion.CORNER);
			}
		});

		// Caller configurations come after the built-in one, in the order they were given.
		for (IConfiguration config : this.configurations) {
			natTable.addConfiguration(config);
		}

		// Applies the registry and every configuration added above in one pass; it has to come
		// after all addConfiguration calls because auto-configure is off.
		natTable.configure();

		// Refreshes with structural changes so the layers recompute under the newly applied
		// painters before the table is returned.
		natTable.refresh(true);
		return natTable;
	}

	/**
	 * {@link DefaultColumnHeaderLayerConfiguration} that renders grid lines and
	 * uses a padded {@link TextPainter} for the column headers
	 *
	 */
	private class ColumnHeaderLayerConfiguration extends DefaultColumnHeaderLayerConfiguration {

		/**
		 * Replaces the default column header style with one that applies the defaults first and
		 * then overrides grid lines and the painter for the COLUMN_HEADER region.
		 */
		@Override
		protected void addColumnHeaderStyleConfig() {
			addConfiguration(new DefaultColumnHeaderStyleConfiguration() {

				@Override
				public void configureRegistry(IConfigRegistry configRegistry) {
					// Runs first so that the registrations below replace the default header
					// painter for the same region and display mode.
					super.configureRegistry(configRegistry);

					// always render the grid lines for column headers
					configRegistry.registerConfigAttribute(CellConfigAttributes.RENDER_GRID_LINES, Boolean.valueOf(true),
							DisplayMode.NORMAL, GridRegion.COLUMN_HEADER);

					// Header text does not wrap, leaves the background to the decorator, and sizes
					// to its content, with 5 pixels of padding left and right and none above or
					// below.
					final PaddingDecorator normalCellPainter = new PaddingDecorator(
							new TextPainter(false,
									false, 0, true),
							0, 5, 0, 5, true);

					configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, normalCellPainter,
							DisplayMode.NORMAL, GridRegion.COLUMN_HEADER);
				}
			});
		}
	}
	
	/**
	 * {@link DefaultRowHeaderLayerConfiguration} that renders grid lines and
	 * uses a padded {@link TextPainter} for the row headers
	 *
	 */
	private class RowHeaderLayerConfiguration extends DefaultRowHeaderLayerConfiguration {

		/**
		 * Same arrangement as the column header configuration, applied to the ROW_HEADER region.
		 */
		@Override
		protected void addRowHeaderStyleConfig() {
			addConfiguration(new DefaultRowHeaderStyleConfiguration() {

				@Override
				public void configureRegistry(IConfigRegistry configRegistry) {
					// Runs first so that the registrations below replace the default row header
					// painter.
					super.configureRegistry(configRegistry);

					// always render the grid lines for row headers
					configRegistry.registerConfigAttribute(CellConfigAttributes.RENDER_GRID_LINES, Boolean.valueOf(true),
							DisplayMode.NORMAL, GridRegion.ROW_HEADER);

					// Same unwrapped, content-sized text with 5 pixels of padding left and right
					// as the column headers.
					final PaddingDecorator normalCellPainter = new PaddingDecorator(
							new TextPainter(false,
									false, 0, true),
							0, 5, 0, 5, true);

					configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, normalCellPainter,
							DisplayMode.NORMAL, GridRegion.ROW_HEADER);
				}
			});
		}
	}

	/**
	 * Empty {@link DefaultSelectionLayerConfiguration} as base for the Nebula
	 * {@link SelectionLayer}
	 */
	private static final class EmptySelectionLayerConfiguration extends DefaultSelectionLayerConfiguration {

		/**
		 * Left empty, so the inherited selection bindings stay while no selection style or border
		 * is registered.
		 */
		@Override
		protected void addSelectionStyleConfig() {
			// we do not need a selection border
		}
	}

	/**
	 * @return The config registry used for the Nebula NatTable.
	 */
	private static ConfigRegistry createConfigRegistry() {
		// Registrations here carry no label and use normal display mode, so they are the defaults
		// for any cell without a more specific registration.
		ConfigRegistry configRegistry = new ConfigRegistry();
		// Body text does not wrap, paints its own background and sizes to its content, with 10
		// pixels of padding on the right and 6 on the left.
		final PaddingDecorator normalCellPainter = new PaddingDecorator(
				new TextPainter(false,
						true, 0, true),
				0, 10, 0, 6);

		// Default cell style in nebula NatTable
		Style cellStyle = new Style();
		cellStyle.setAttributeValue(CellStyleAttributes.VERTICAL_ALIGNMENT, VerticalAlignmentEnum.MIDDLE);
		cellStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.LEFT);

		// Black text on white, which the corner style registered in buildCornerTable matches.
		cellStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, GUIHelper.COLOR_WHITE);
		cellStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, GUIHelper.COLOR_BLACK);

		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, cellStyle);

		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, normalCellPainter);
		return configRegistry;
	}
}
