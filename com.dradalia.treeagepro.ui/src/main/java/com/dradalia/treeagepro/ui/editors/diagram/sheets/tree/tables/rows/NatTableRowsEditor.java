/*
 * Builds a NatTable grid that shows and edits the rows of one tree Table. It has a one-row column
 * header holding the index column label and each column label. Below it is a body with one row per
 * TableRow: column 0 is the row's index and the later columns are its values. Both data providers
 * read the current treeTable field, so the grid shows whichever table setTreeTable last stored
 * once refresh runs. Edits go back into the model through document transactions or the editing
 * domain's command stack. A selection listener keeps the selected TableRow objects and asks the
 * parent RowsEditor to update its toolbar, while the parent supplies the numeric formatting and
 * the canModify flag.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables.rows;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.util.TableUtils;
import com.dradalia.treeagepro.util.DradaLiaResourceRegistry;

import java.util.List;

import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.EditableRule;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.action.MouseEditAction;
import org.eclipse.nebula.widgets.nattable.edit.command.UpdateDataCommandHandler;
import org.eclipse.nebula.widgets.nattable.edit.config.DefaultEditBindings;
import org.eclipse.nebula.widgets.nattable.edit.config.DefaultEditConfiguration;
import org.eclipse.nebula.widgets.nattable.edit.editor.TextCellEditor;
import org.eclipse.nebula.widgets.nattable.freeze.CompositeFreezeLayer;
import org.eclipse.nebula.widgets.nattable.freeze.FreezeLayer;
import org.eclipse.nebula.widgets.nattable.freeze.command.FreezeColumnCommand;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.painter.cell.GradientBackgroundPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.PaddingDecorator;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.config.RowOnlySelectionBindings;
import org.eclipse.nebula.widgets.nattable.selection.event.ISelectionEvent;
import org.eclipse.nebula.widgets.nattable.style.BorderStyle;
import org.eclipse.nebula.widgets.nattable.style.theme.ModernNatTableThemeConfiguration;
import org.eclipse.nebula.widgets.nattable.style.theme.ThemeConfiguration;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellEditorMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.nebula.widgets.nattable.viewport.command.ViewportSelectColumnCommand;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class NatTableRowsEditor {

	/**
	 * Header cells: column 0 is the index column label and column n shows the label at list
	 * position n-1; a null table yields zero columns so nothing is drawn.
	 */
	private final class HeaderDataProvider implements IDataProvider {

		@Override
		public int getColumnCount() {
			return treeTable == null ? 0 : treeTable.getColumnsCount() + 1;
		}

		@Override
		public Object getDataValue(int columnIndex, int rowIndex) {
			if (columnIndex == 0) {
				return getIndexColumnLabel();
			}
			return treeTable.getColumnLabels().get(columnIndex - 1);
		}


		@Override
		public int getRowCount() {
			return 1;
		}

		@Override
		public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
			// The header edit runs in a transaction on the table's document, and the incoming
			// column is mapped through natTable.getColumnIndexByPosition before it picks the label
			// to change.
			EMFUtil.doInTransaction(treeTable.getDocument(), true, () -> {
				setData(natTable.getColumnIndexByPosition(columnIndex), newValue.toString());
			});
		}

		/**
		 * Column 0 renames the index column; any other column replaces the label at column-1, e.g.
		 * column 3 overwrites list position 2.
		 */
		void setData(int column, String newValue) {
			if (column == 0) {
				treeTable.setIndexColumnLabel(newValue);
			} else {
				treeTable.getColumnLabels().set(column - 1, newValue);
			}
		}
	}

	/**
	 * Body cells: row r is treeTable.getRows().get(r), column 0 its index and column c its value
	 * at position c-1, so the column count matches the header's.
	 */
	private final class RowDataProvider implements IDataProvider {

		@Override
		public int getColumnCount() {
			return treeTable == null ? 0 : treeTable.getColumnsCount() + 1;
		}

		@Override
		public Object getDataValue(int columnIndex, int rowIndex) {
			Double value;
			if (columnIndex == 0) {
				value = treeTable.getRows().get(rowIndex).getIndex();
			} else {
				value = treeTable.getRows().get(rowIndex).getValues().get(columnIndex - 1);
			}
			// Values are formatted with the parent's NumericFormatting and 15 as the second
			// argument, and null shows as an empty cell; that formatting is only set by
			// RowsEditor.setInput, so setInput must run before rows are displayed.
			return value != null ? rowsEditor.getNumericFormatting().formatDouble(value.doubleValue(), 15) : "";
		}


		@Override
		public int getRowCount() {
			return treeTable == null ? 0 : treeTable.getRows().size();
		}


		@Override
		public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
			//Parse data
			double v;
			// Input is parsed with the same formatting used for display; if parsing throws, an
			// error is shown and the model is left unchanged.
			try {
				v = rowsEditor.getNumericFormatting().parseDouble(newValue.toString());
			} catch (Exception e) {
				openError(NLS.bind(Messages.dlg_RowsCellModifier_CannotParse, newValue.toString()));
				return;
			}

			if (columnIndex == 0) {
				// The loop covers every row, the edited one included, so entering the index a row
				// already has is also reported as an existing index.
				for (TableRow row: treeTable.getRows()) {
					// Don't let the index equal another value
					if (row.getIndex() == v) {
						openError(NLS.bind(Messages.dlg_RowsCellModifier_IndexExists, newValue.toString()));
						return;
					}
				}
				// An accepted index is written inside a transaction on the table's document.
				EMFUtil.doInTransaction(treeTable.getDocument(), true, () -> {
					treeTable.getRows().get(rowIndex).setIndex(v);
				});
			} else {
				// Value cells go through a SetCommand on the values list at position
				// columnIndex-1, executed on the editing domain's command stack.
				LicenseModeUtil.getEditingDomain(treeTable).getCommandStack().execute(
						SetCommand.create(LicenseModeUtil.getEditingDomain(treeTable), treeTable.getRows().get(rowIndex),
								TreePackage.Literals.TABLE_ROW__VALUES, v, columnIndex - 1));
			}
		}

		/**
		 * The dialog is posted with asyncExec, so it opens after the current edit event has
		 * finished; Display.getCurrent() is only non-null on the UI thread, so this must be called
		 * there.
		 */
		void openError(String message) {
			Display.getCurrent().asyncExec(() -> MessageDialog.openError(null, Messages.dlg_TablesSection_editTable, message));
		}
	}

	/**
	 * Parent composite: source of the numeric formatting, the canModify flag and refreshButtons.
	 */
	private final RowsEditor rowsEditor;

	private final NatTable natTable;

	/**
	 * Selected model rows, rebuilt on every selection event; empty until the first one.
	 */
	private List<TableRow> selection = List.of();

	/**
	 * May be null, in which case both providers report no columns and no rows and refresh hides
	 * the grid.
	 */
	private Table treeTable;


	public NatTableRowsEditor(RowsEditor parent) {
		super();
		this.rowsEditor = parent;
		// Body stack: this data layer (default cell size 80 by 20) feeds a selection layer created
		// without its default configuration, then a viewport, then a freeze layer combining the
		// two.
		DataLayer bodyDataLayer = new DataLayer(new RowDataProvider(), 80, 20);
		SelectionLayer selectionLayer = new SelectionLayer(bodyDataLayer, false);
		selectionLayer.addLayerListener(event -> {
			if (event instanceof ISelectionEvent) {
				// Selected row ranges are expanded to positions, converted to row indexes and then
				// looked up in treeTable, giving the TableRow objects that getSelection returns.
				selection = selectionLayer.getSelectedRowPositions().stream().flatMap(range -> range.getMembers().stream())
					.map(selectionLayer::getRowIndexByPosition)
					.map(row -> treeTable.getRows().get(row)).toList();
				rowsEditor.refreshButtons();
			}
		});
		ViewportLayer viewportLayer = new ViewportLayer(selectionLayer);
		// Removing this handler means the viewport no longer handles select-column commands.
		viewportLayer.unregisterCommandHandler(ViewportSelectColumnCommand.class);
		CompositeFreezeLayer freezeLayer = new CompositeFreezeLayer(new FreezeLayer(selectionLayer), viewportLayer,
				selectionLayer);

		DataLayer colHeaderDataLayer = new DataLayer(new HeaderDataProvider());
		ColumnHeaderLayer colHeaderLayer =
				new ColumnHeaderLayer(colHeaderDataLayer, freezeLayer, selectionLayer);
		// A single click on a header cell opens its cell editor, so column labels can be renamed
		// in place.
		colHeaderLayer.addConfiguration(new DefaultEditConfiguration() {
			@Override
			public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
				uiBindingRegistry.registerSingleClickBinding(
						new CellEditorMouseEventMatcher("COLUMN_HEADER"),
						new MouseEditAction());
			}
		});
		// Header edits reach HeaderDataProvider.setDataValue through this handler on the header
		// data layer.
		colHeaderLayer.registerCommandHandler(new UpdateDataCommandHandler(colHeaderDataLayer));
		// One column, two rows: header at (0,0), body at (0,1).
		CompositeLayer compositeLayer =
				new CompositeLayer(1, 2);
		compositeLayer.setChildLayer(
				GridRegion.COLUMN_HEADER, colHeaderLayer,
				0, 0);
		compositeLayer.setChildLayer(GridRegion.BODY,
				freezeLayer,
				0, 1);
		// The table is created without auto-configuration, so every configuration below must be
		// added before configure() is called.
		this.natTable = new NatTable(parent, compositeLayer, false);
		this.natTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		/*
		 * Below are inner classes that register the cell editors to use for editing table rows
		 *
		 * This also specifies the cell editor to use for editing row index column as well
		 */
		compositeLayer.addConfiguration(new DefaultEditConfiguration() {
			@Override
			public void configureRegistry(IConfigRegistry configRegistry) {
				super.configureRegistry(configRegistry);
				// The text editor's control is registered with ApplicationUtil.setFocusTracker as
				// soon as it is created.
				configRegistry.registerConfigAttribute(
						EditConfigAttributes.CELL_EDITOR,
						new TextCellEditor() {
							@Override
							public Text createEditorControl(Composite parent) {
								Text text = super.createEditorControl(parent);
								ApplicationUtil.setFocusTracker(text);
								return text;
							}
						});
			}
		});
		compositeLayer.addConfiguration(new DefaultEditBindings() {

			@Override
			public void configureRegistry(IConfigRegistry configRegistry) {
				configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE,
						new EditableRule() {
							@Override
							public boolean isEditable(int columnIndex, int rowIndex) {
								// The rule reads canModify on every check, so
								// RowsEditor.setEnabled takes effect without reconfiguring the
								// table.
								return rowsEditor.canModify;
							}
						});
			}
		});

		compositeLayer.addConfiguration(new RowOnlySelectionBindings());
		natTable.configure();
		natTable.setTheme(createThemeConfiguration());
	}

	/**
	 * Closes any open cell editor first, hides the grid when no table is set, redraws from the
	 * providers, and then freezes column position 0 so the index column stays in place during
	 * horizontal scrolling.
	 */
	public void refresh() {
		// Ensure that any cell editor that was open is closed
		if (natTable.getActiveCellEditor() != null) {
			natTable.getActiveCellEditor().close();
		}
		natTable.setVisible(treeTable != null);
		natTable.refresh();
		natTable.doCommand(new FreezeColumnCommand(natTable, 0));
	}

	private String getIndexColumnLabel() {
		return TableUtils.fixIndexColumnLabel(treeTable.getIndexColumnLabel());
	}

	/**
	 * Theme: header cells use a gradient painter with 5 pixels of left and right padding, black
	 * header and selection text, grey grid lines and freeze separator, and a light grey selection
	 * background that also borders the anchor cell.
	 */
	private static ThemeConfiguration createThemeConfiguration() {
		class NatTableTheme extends ModernNatTableThemeConfiguration {

			@Override
			public void createPainterInstances() {
				super.createPainterInstances();
				this.cHeaderCellPainter = this.cHeaderSelectionCellPainter =
						new GradientBackgroundPainter(new PaddingDecorator(new TextPainter(false, false), 0, 5, 0, 5, false), true);
			}
		}
		NatTableTheme theme = new NatTableTheme();
		theme.cHeaderFgColor = theme.cHeaderSelectionFgColor = GUIHelper.COLOR_BLACK;
		theme.cHeaderGradientFgColor = GUIHelper.COLOR_WHITE;
		theme.cHeaderGradientBgColor = GUIHelper.getColor(200, 200, 190);
		theme.freezeSeparatorColor = theme.gridLineColor = GUIHelper.getColor(200, 200, 200);
		theme.defaultSelectionFgColor = theme.selectionAnchorSelectionFgColor = GUIHelper.COLOR_BLACK;
		theme.selectionAnchorSelectionBgColor = theme.defaultSelectionBgColor = DradaLiaResourceRegistry.getColorByRGB(new RGB(230, 230, 230));
		theme.selectionAnchorGridBorderStyle = new BorderStyle(1, theme.defaultSelectionBgColor, BorderStyle.LineStyleEnum.SOLID);
		return theme;
	}

	/**
	 * Only stores the table; the caller must call refresh to redraw, as RowsEditor.setTreeTable
	 * does.
	 */
	public void setTreeTable(Table treeTable) {
		this.treeTable = treeTable;
	}

	/**
	 * Wraps the rows from the last selection event, which may be empty.
	 */
	public IStructuredSelection getSelection() {
		return new StructuredSelection(selection);
	}
}
