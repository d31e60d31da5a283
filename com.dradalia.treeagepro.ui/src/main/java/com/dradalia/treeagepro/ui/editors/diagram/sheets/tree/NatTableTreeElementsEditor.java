/*
 * Shows a tree document's variables and functions in a NatTable grid, either flat or grouped under
 * their categories as a collapsible tree, and lets each cell be edited according to its column
 * descriptor. `refresh` rebuilds the flat pre-order list `items`, and every row lookup reads that
 * one list by index: the row data provider, the tree data, the selection model and the label
 * accumulator. Each `TreeItem` carries a depth and its children, which drive the tree indentation
 * and expand/collapse. Cell edits come back through `RowDataProvider.setDataValue`, which applies
 * them inside one EMF transaction. The toolbar toggles show or hide the calculated-value and
 * sensitivity columns through `toggleColumns`, which `createNatTable` builds and which therefore
 * has to exist before `refresh` or any toggle runs.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree;

import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.TreeTraverser;
import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.RangeType;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.evaluation.Keywords;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.preferences.ApplicationPrefs;
import com.dradalia.treeagepro.ui.dialogs.variables.AddChangeVariableDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.filters.VariablesTrackersNodeFilter;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsCellModifier;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Editor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Type;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;
import com.dradalia.treeagepro.ui.util.CheckBoxPainterEx;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.widgets.NatFormulaCellEditor;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfiguration;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultDisplayConverter;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.action.MouseEditAction;
import org.eclipse.nebula.widgets.nattable.edit.command.EditCellCommand;
import org.eclipse.nebula.widgets.nattable.edit.command.EditCellCommandHandler;
import org.eclipse.nebula.widgets.nattable.edit.config.DefaultEditConfiguration;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.ComboBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.IComboBoxDataProvider;
import org.eclipse.nebula.widgets.nattable.edit.editor.TextCellEditor;
import org.eclipse.nebula.widgets.nattable.freeze.CompositeFreezeLayer;
import org.eclipse.nebula.widgets.nattable.freeze.FreezeLayer;
import org.eclipse.nebula.widgets.nattable.freeze.command.FreezeColumnCommand;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.hideshow.command.MultiColumnHideCommand;
import org.eclipse.nebula.widgets.nattable.hideshow.command.MultiColumnShowCommand;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.IOverlayPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.BackgroundPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.GradientBackgroundPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.PaddingDecorator;
import org.eclipse.nebula.widgets.nattable.painter.layer.NatGridLayerPainter;
import org.eclipse.nebula.widgets.nattable.print.command.TurnViewportOffCommand;
import org.eclipse.nebula.widgets.nattable.print.command.TurnViewportOnCommand;
import org.eclipse.nebula.widgets.nattable.resize.command.ColumnResizeCommand;
import org.eclipse.nebula.widgets.nattable.selection.MoveRowSelectionCommandHandler;
import org.eclipse.nebula.widgets.nattable.selection.RowSelectionModel;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.action.SelectCellAction;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectRowsCommand;
import org.eclipse.nebula.widgets.nattable.selection.config.DefaultSelectionBindings;
import org.eclipse.nebula.widgets.nattable.selection.event.ISelectionEvent;
import org.eclipse.nebula.widgets.nattable.style.BorderStyle;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.style.VerticalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.theme.ModernNatTableThemeConfiguration;
import org.eclipse.nebula.widgets.nattable.tree.ITreeData;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.nebula.widgets.nattable.tree.TreeRowModel;
import org.eclipse.nebula.widgets.nattable.tree.command.TreeExpandAllCommand;
import org.eclipse.nebula.widgets.nattable.tree.painter.IndentedTreeImagePainter;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellEditorMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellPainterMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.nebula.widgets.nattable.viewport.command.ViewportSelectColumnCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class NatTableTreeElementsEditor extends TreeElementsEditor
{
	/**
	 * Narrows the variables and functions returned by `getElements`; `setFilterText` updates it
	 * and then refreshes.
	 */
	private final VariablesTrackersNodeFilter filter;
	private SelectionLayer selectionLayer;
	/**
	 * Flat pre-order list of displayed rows, where the list index is the NatTable row index. It is
	 * replaced as a whole on each refresh and starts empty, so both providers report zero rows
	 * until the first refresh.
	 */
	private List<TreeItem> items = List.of();
	/**
	 * Assigned in `createNatTable`; it reads both toolbar toggle buttons and shows or hides
	 * columns to match them.
	 */
	private Runnable toggleColumns;
	/**
	 * Rebuilt in `refresh` for the active root node, together with `identifierTables`, and used
	 * only to compute the CALCULATED column.
	 */
	private Evaluator rootDefEvaluator;
	private ParserIdentifierTables identifierTables;
	/**
	 * Null when no diagram editor is found for the document, in which case the CALCULATED column
	 * shows blanks.
	 */
	private TreeDiagramEditor treeDiagramEditor;

	/**
	 * Answers with the inherited `editable` flag for every cell. It is registered only for cells
	 * carrying the EDITABLE label, so category rows and columns without an editor are not governed
	 * by it.
	 */
	private final IEditableRule editableRule = new IEditableRule()
	{
		@Override
		public boolean isEditable(final ILayerCell cell, final IConfigRegistry configRegistry)
		{
			return editable;
		}

		@Override
		public boolean isEditable(final int columnIndex, final int rowIndex)
		{
			return editable;
		}
	};

	private static final String EDITABLE = "Editable";
	private static final String CATEGORY = "Category";
	/**
	 * The list order is the contract with `RangeType`: `getDataValue` indexes it by the range
	 * type's ordinal, and `setDataValue` turns the chosen label back into a type through
	 * `indexOf`.
	 */
	private static final List<String> SENS_TYPE_LABELS = List.of("Values", "Adj %", "Adj #");
	/**
	 * Orders categories by name ignoring case, both in the category tree rows and in the category
	 * combo.
	 */
	private static final Comparator<Category> CATEGORIES_COMPARATOR = Comparator.comparing(Category::getName, String.CASE_INSENSITIVE_ORDER);

	private NatTable table;
	private final TreeElementsCellModifier modifier;

	/**
	 * The table is built before `modifier` and `filter` are assigned, so table construction itself
	 * must not reach code that uses those two fields.
	 */
	public NatTableTreeElementsEditor(final Composite parent, final ColumnDescriptor[] columns, final AbstractTreeElementsSection section)
	{
		super(parent, TreeSheetsConst.TreeType.VARIABLES_TREE, section);
		createNatTable(this, columns);
		modifier = new TreeElementsCellModifier(this);
		filter = new VariablesTrackersNodeFilter(TreeSheetsConst.TreeType.VARIABLES_TREE);
	}

	@Override
	public Object[] getSelection()
	{
		// Each selected row range is expanded into its row positions, each position is turned into
		// a row index, and the index picks the row's model object from `items`. The result can mix
		// `Category` and `TreeElement` objects.
		return selectionLayer.getSelectedRowPositions().stream().flatMap(r -> r.getMembers().stream())
				.map(selectionLayer::getRowIndexByPosition).map(i -> items.get(i).data).toArray();
	}

	@Override
	public void clearSelection()
	{
		// Closes any open cell editor before the selection is cleared.
		if (table.getActiveCellEditor() != null)
		{
			table.getActiveCellEditor().close();
		}
		selectionLayer.getSelectionModel().clearSelection();
	}

	@Override
	public void refresh()
	{
		super.refresh();
		// The identifier tables and evaluator have to be rebuilt before `table.refresh()`, because
		// painting calls `getDataValue`, and the CALCULATED column evaluates through them.
		final TreeNode activeRootNode = getTreeDocument().getActiveRootNode();
		identifierTables = TreeNodeProxyUtilities.newIdentifierTables(activeRootNode);
		rootDefEvaluator = Evaluator.create(activeRootNode, getTreePreferencesCache().getNumericFormattingHelper());
		treeDiagramEditor = EditorsUtil.findDiagramEditor(getTreeDocument()).orElse(null);
		items = refreshItems();
		table.refresh();

		// Restores the calculated-column toggle from the stored preference (default true) before
		// `toggleColumns` applies it to the grid.
		if (showCalculateValueColumn != null)
		{
			showCalculateValueColumn.setSelection(ApplicationPrefs.getBoolean("VarShowCalculatedValueColumn", true));
		}
		if (showCalculateValueColumn != null || sensitivityColumns != null)
		{
			toggleColumns.run();
		}
		// Freezes column position 0, so the first column stays in place during horizontal
		// scrolling; this is skipped when there are no rows.
		if (!items.isEmpty())
		{
			table.doCommand(new FreezeColumnCommand(table, 0));
		}
	}

	@Override
	protected void createToolBar(final Composite parent)
	{
		super.createToolBar(parent);
		if (showCalculateValueColumn != null)
		{
			showCalculateValueColumn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
				// Stores the new toggle state so the next `refresh` restores it.
				ApplicationPrefs.putBoolean("VarShowCalculatedValueColumn", showCalculateValueColumn.getSelection());
				toggleColumns.run();
			}));
		}
		if (sensitivityColumns != null)
		{
			sensitivityColumns.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> toggleColumns.run()));
		}
	}

	private void createNatTable(final Composite parent, final ColumnDescriptor[] columns)
	{
		// Layer stack, from the bottom: data, column hide/show, tree, selection, then the viewport
		// and freeze layers joined into a composite freeze layer, with the column header stacked
		// on top.
		final RowDataProvider bodyDataProvider = new RowDataProvider(columns);
		final ColumnHideShowLayer columnHideShowLayer = new ColumnHideShowLayer(new DataLayer(bodyDataProvider));

		// Commits any open edit first, since its column may be about to be hidden. Then it picks
		// one of four show/hide splits from the two toggles. For example, with calculated on and
		// sensitivity off, the CALCULATED column is shown and the five sensitivity-related column
		// types are hidden.
		toggleColumns = () -> {
			table.commitAndCloseActiveCellEditor();
			final List<Type> calculated = List.of(Type.CALCULATED);
			final List<Type> sens = List.of(Type.SENS_TYPE, Type.SENS_LOW, Type.SENS_HIGH, Type.SENS_INTERVALS, Type.TORNADO);
			if (showCalculateValueColumn.getSelection() && sensitivityColumns.getSelection())
			{
				showHideColumns(columns, columnHideShowLayer, IterableUtil.concatLists(calculated, sens), List.of());
			}
			else if (showCalculateValueColumn.getSelection())
			{
				showHideColumns(columns, columnHideShowLayer, calculated, sens);
			}
			else if (sensitivityColumns.getSelection())
			{
				showHideColumns(columns, columnHideShowLayer, sens, calculated);
			}
			else
			{
				showHideColumns(columns, columnHideShowLayer, List.of(), IterableUtil.concatLists(calculated, sens));
			}
		};

		final ITreeData<TreeItem> treeData = new NatTableTreeData();
		final TreeRowModel<TreeItem> treeRowModel = new TreeRowModel<>(treeData);

		// The tree layer reads depth and children from `treeData` and indents each level with the
		// painter's indent of 20.
		final TreeLayer bodyLayer = new TreeLayer(columnHideShowLayer, treeRowModel, new IndentedTreeImagePainter(20));

		// Built without its default configuration; the selection key and mouse bindings are added
		// explicitly later as `DefaultSelectionBindings`.
		selectionLayer = new SelectionLayer(bodyLayer, false);
		// The row id is the item's position in `items`. `TreeItem` does not override `equals`, so
		// the lookup is by identity, and the items rebuilt on refresh are new objects.
		selectionLayer.setSelectionModel(
				new RowSelectionModel<>(selectionLayer, bodyDataProvider, rowObject -> items.indexOf(rowObject)));
		selectionLayer.registerCommandHandler(new MoveRowSelectionCommandHandler(selectionLayer));
		// Every selection event is forwarded to `onTreeViewerSelectionChange`, so the owning
		// section sees each selection change made in the grid.
		selectionLayer.addLayerListener(event -> {
			if (event instanceof ISelectionEvent)
			{
				onTreeViewerSelectionChange();
			}
		});

		final ViewportLayer viewportLayer = new ViewportLayer(selectionLayer);
		// Removing this handler stops a click on a column header from selecting the whole column.
		viewportLayer.unregisterCommandHandler(ViewportSelectColumnCommand.class);

		// The freeze layer and the viewport both sit on the selection layer, and
		// `CompositeFreezeLayer` combines the frozen part with the scrolling part.
		final FreezeLayer freezeLayer = new FreezeLayer(selectionLayer);

		final CompositeFreezeLayer compositeFreezeLayer = new CompositeFreezeLayer(freezeLayer, viewportLayer, selectionLayer);

		final ColumnHeaderLayer columnHeaderLayer = new ColumnHeaderLayer(new DataLayer(new HeaderDataProvider(columns)),
				compositeFreezeLayer, selectionLayer);

		// One column and two rows: the header is at row 0 and the body at row 1, so table row
		// position 0 is always the header.
		final CompositeLayer compositeLayer = new CompositeLayer(1, 2);
		compositeLayer.setChildLayer("COLUMN_HEADER", columnHeaderLayer, 0, 0);
		compositeLayer.setChildLayer("BODY", compositeFreezeLayer, 0, 1);
		// Labels are accumulated for the body only; header cells get none of the EDITABLE,
		// CATEGORY or COLUMN_ labels.
		compositeLayer.setConfigLabelAccumulatorForRegion("BODY", createLabelAccumulator(compositeFreezeLayer, columns));

		// Auto-configuration is off, so the configurations added below take effect only when
		// `table.configure()` runs at the end.
		table = new NatTable(parent, compositeLayer, false);
		table.setLayerPainter(new NatGridLayerPainter(table, 20));
		table.setBackground(GUIHelper.COLOR_WHITE);
		table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// All body configurations are attached to the tree layer and applied by `configure()`;
		// `createEditSelectionConfiguration` comes after `DefaultSelectionBindings`, so its click
		// bindings are registered after the defaults.
		bodyLayer.addConfiguration(createBodyConfiguration(columns));
		bodyLayer.addConfiguration(createNatTableThemeConfiguration(columns));
		bodyLayer.addConfiguration(new DefaultEditConfiguration());
		bodyLayer.addConfiguration(new DefaultSelectionBindings());
		bodyLayer.addConfiguration(createEditSelectionConfiguration(columns));

		// A double-click opens the add/edit dialog only when editing is allowed and exactly one
		// element row is selected. Category rows are ignored.
		table.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> {
			final Object[] selection = getSelection();
			if (editable && selection.length == 1 && selection[0] instanceof TreeElement)
			{
				section.openAddEditDialog(selection[0]);
			}
		}));

		//column autosizing
		autosizeColumns(columns);

		table.configure();
	}

	/**
	 * Columns to show are passed by index. Columns to hide are first turned into positions, and
	 * columns already hidden map to -1 and are dropped. For example, if the five sensitivity
	 * columns are to be hidden and one already is, four positions are hidden; if all five already
	 * are, no hide command is sent.
	 */
	private static void showHideColumns(final ColumnDescriptor[] columns, final ColumnHideShowLayer columnHideShowLayer, final List<Type> show,
			final List<Type> hide)
	{
		columnHideShowLayer.doCommand(new MultiColumnShowCommand(
				IntStream.range(0, columns.length).filter(i -> show.contains(columns[i].type)).boxed().toList()));
		final int[] hidePositions = IntStream.range(0, columns.length).filter(i -> hide.contains(columns[i].type))
				.map(columnHideShowLayer::getColumnPositionByIndex).filter(i -> i >= 0).toArray();
		if (hidePositions.length > 0)
		{
			columnHideShowLayer.doCommand(new MultiColumnHideCommand(columnHideShowLayer, hidePositions));
		}
	}

	private static IConfiguration createEditSelectionConfiguration(final ColumnDescriptor[] columns)
	{
		return new AbstractUiBindingConfiguration()
		{
			@Override
			public void configureUiBindings(final UiBindingRegistry uiBindingRegistry)
			{
				// Replaces the default left-click handling. A click in a cell that has an editor
				// starts editing, a click on a check box painter toggles it, and any other left
				// click selects the cell. The default mouse-down and drag bindings are removed
				// first.
				uiBindingRegistry.unregisterMouseDownBinding(MouseEventMatcher.bodyLeftClick(0));
				uiBindingRegistry.unregisterMouseDragMode(MouseEventMatcher.bodyLeftClick(0));
				uiBindingRegistry.registerSingleClickBinding(new CellEditorMouseEventMatcher(GridRegion.BODY), new MouseEditAction());
				uiBindingRegistry.registerSingleClickBinding(
						new CellPainterMouseEventMatcher(GridRegion.BODY, MouseEventMatcher.LEFT_BUTTON, CheckBoxPainter.class),
						new MouseEditAction());
				uiBindingRegistry.registerSingleClickBinding(MouseEventMatcher.bodyLeftClick(0), new SelectCellAction());
			}

			@Override
			public void configureLayer(final ILayer layer)
			{
				layer.registerCommandHandler(new EditCellCommandHandler()
				{
					@Override
					public boolean doCommand(final EditCellCommand command)
					{
						// The default edit handling runs first, and its result is returned
						// unchanged after the row selection below.
						final boolean handled = super.doCommand(command);
						final ILayerCell cell = command.getCell();
						final ILayer layer = cell.getLayer();
						if (columns[cell.getColumnIndex()].editor != Editor.CHECK_BOX || !cell.getConfigLabels().hasLabel(EDITABLE))
						{
							//select the whole row unless an editable check box was clicked
							layer.doCommand(new SelectRowsCommand(layer, 0, cell.getRowPosition(), false, false));
						}
						return handled;
					}
				});
			}
		};
	}

	/**
	 * Column and row positions are translated to indexes through the body layer, because hidden
	 * columns and collapsed rows shift positions; for example, with column 2 hidden, position 2 is
	 * index 3. Element cells in columns that have an editor get `COLUMN_<index>` and EDITABLE, and
	 * category rows get CATEGORY, which is styled bold.
	 */
	private IConfigLabelAccumulator createLabelAccumulator(final ILayer layer, final ColumnDescriptor[] columns)
	{
		return (stack, columnPosition, rowPosition) -> {
			final int rowIndex = layer.getRowIndexByPosition(rowPosition);
			final int columnIndex = layer.getColumnIndexByPosition(columnPosition);
			final EObject data = items.get(rowIndex).data;
			if (data instanceof TreeElement && columns[columnIndex].editor != null)
			{
				stack.addLabel("COLUMN_" + columnIndex);
				stack.addLabel(EDITABLE);
			}
			else if (data instanceof Category)
			{
				stack.addLabel(CATEGORY);
			}
		};
	}

	/**
	 * Resizes each column to its descriptor width the first time it is painted, using an overlay painter.
	 */
	private void autosizeColumns(final ColumnDescriptor[] columns)
	{
		table.addOverlayPainter(new IOverlayPainter()
		{
			// Indexes of columns that have already been sized. Each column is resized only the
			// first time it is seen, so later resizes by the user are not overwritten on repaint.
			private final Set<Integer> colset = new HashSet<>();

			@Override
			public void paintOverlay(final GC gc, final ILayer layer)
			{
				// The viewport is turned off around the loop so that columns outside the visible
				// area are counted and resized too.
				table.doCommand(new TurnViewportOffCommand());
				for (int i = 0; i < table.getColumnCount(); i++)
				{
					if (table.isColumnPositionResizable(i))
					{
						final int index = table.getColumnIndexByPosition(i);
						if (!colset.contains(index))
						{
							colset.add(index);
							table.doCommand(new ColumnResizeCommand(table, i, columns[index].width));
						}
					}
				}
				table.doCommand(new TurnViewportOnCommand());
			}
		});
	}

	/**
	 * Theme for header and body colours and painters; selected cells keep black text on white and
	 * show only a border on the anchor cell.
	 */
	private static IConfiguration createNatTableThemeConfiguration(final ColumnDescriptor[] columns)
	{
		final ModernNatTableThemeConfiguration theme = new ModernNatTableThemeConfiguration()
		{
			@Override
			public void createPainterInstances()
			{
				super.createPainterInstances();
				// Column headers use a gradient background with five pixels of padding on the left
				// and right.
				cHeaderCellPainter = cHeaderSelectionCellPainter = new GradientBackgroundPainter(
						new PaddingDecorator(new TextPainter(false, false), 0, 5, 0, 5, false), true);
				defaultCellPainter = wrapBackgroundPainter(
						new PaddingDecorator(new TextPainter(false, false)
						{
							// Overridden to do nothing, so painting text never changes the cell's
							// minimum length.
							@Override
							protected void setNewMinLength(final ILayerCell cell, final int minlength)
							{
							}
						}, 0, 10, 0, 5, false), i -> columns[i].color);
				treeStructureSelectionPainter = null;
			}
		};
		theme.cHeaderFgColor = theme.cHeaderSelectionFgColor = GUIHelper.COLOR_BLACK;
		theme.cHeaderGradientFgColor = GUIHelper.COLOR_WHITE;
		theme.cHeaderGradientBgColor = GUIHelper.getColor(200, 200, 190);
		theme.freezeSeparatorColor = theme.gridLineColor = GUIHelper.getColor(200, 200, 200);
		theme.defaultSelectionFgColor = theme.selectionAnchorSelectionFgColor = GUIHelper.COLOR_BLACK;
		theme.defaultSelectionBgColor = theme.selectionAnchorSelectionBgColor = GUIHelper.COLOR_WHITE;
		theme.selectionAnchorGridBorderStyle = new BorderStyle(1, GUIHelper.COLOR_LIST_SELECTION, BorderStyle.LineStyleEnum.SOLID);
		return theme;
	}

	/**
	 * The background colour depends only on the column index, not on the display mode or the
	 * configured style, so a column keeps its colour when selected.
	 */
	static ICellPainter wrapBackgroundPainter(final ICellPainter painter, final Function<Integer, Color> color)
	{
		return new BackgroundPainter(painter)
		{
			@Override
			protected Color getBackgroundColour(final ILayerCell cell, final IConfigRegistry configRegistry)
			{
				return color.apply(cell.getColumnIndex());
			}
		};
	}

	private IConfiguration createBodyConfiguration(final ColumnDescriptor[] columns)
	{
		return new AbstractRegistryConfiguration()
		{
			@Override
			public void configureRegistry(final IConfigRegistry configRegistry)
			{
				final Style checkbox = new Style();
				checkbox.setAttributeValue(CellStyleAttributes.VERTICAL_ALIGNMENT, VerticalAlignmentEnum.MIDDLE);
				checkbox.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.CENTER);

				final Style style = new Style();
				style.setAttributeValue(CellStyleAttributes.VERTICAL_ALIGNMENT, VerticalAlignmentEnum.MIDDLE);
				style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.LEFT);
				style.setAttributeValue(CellStyleAttributes.FONT, GUIHelper.getFont(new FontData[] { new FontData("Verdana", 8, SWT.BOLD) }));
				configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, DisplayMode.NORMAL, CATEGORY);
				configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, DisplayMode.SELECT, CATEGORY);

				// Removes any generic cell editor, so only the per-column editors registered below
				// can open.
				configRegistry.unregisterConfigAttribute(EditConfigAttributes.CELL_EDITOR);
				// Editing is governed by `editableRule`, and only for cells labelled EDITABLE.
				configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, editableRule, DisplayMode.NORMAL, EDITABLE);

				for (int i = 0; i < columns.length; i++)
				{
					final ColumnDescriptor col = columns[i];
					// The label uses the column index, matching the `COLUMN_<index>` label the
					// accumulator adds to element cells.
					final String label = "COLUMN_" + i;
					if (col.editor == Editor.TEXT)
					{
						configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new CustomTextCellEditor(), DisplayMode.EDIT, label);
					}
					if (col.editor == Editor.CHECK_BOX)
					{
						configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new CheckBoxCellEditor(), DisplayMode.NORMAL, label);
						configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER,
								wrapBackgroundPainter(new CheckBoxPainterEx(false), index -> columns[index].color), DisplayMode.NORMAL, label);
						configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, checkbox, DisplayMode.NORMAL, label);
					}
					if (col.editor == Editor.FORMULA)
					{
						// The formula editor's callback opens the add/edit dialog for the first
						// selected row and closes the active editor.
						final NatFormulaCellEditor cellEditor = new NatFormulaCellEditor(table, () -> getTreeDocument(), e -> {
							section.openAddEditDialog(getSelection()[0]);
							table.getActiveCellEditor().close();
						});
						configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, cellEditor, DisplayMode.NORMAL, label);
					}
					if (col.editor == Editor.COMBO)
					{
						// A combo editor with an empty item list for columns of editor type COMBO.
						configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new ComboBoxCellEditor(new Object[0]), DisplayMode.NORMAL,
								label);
					}
					if (col.type == Type.CATEGORY)
					{
						// The category combo starts with an empty entry, which clears the
						// element's category, followed by the names of all categories at every
						// depth in sorted order. The list is rebuilt each time the combo asks for
						// it.
						final IComboBoxDataProvider categoryCombo = (r, c) -> ImmutableList.copyOf(Iterables.concat(Collections.singleton(""),
								getCategories().transform(Category::getName)));
						configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new ComboBoxCellEditor(categoryCombo), DisplayMode.NORMAL,
								label);
						configRegistry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new DefaultDisplayConverter(), DisplayMode.NORMAL,
								label);
					}
					if (col.type == Type.SENS_TYPE)
					{
						// The combo offers the three `SENS_TYPE_LABELS` entries, and
						// `setDataValue` maps the chosen one back to a `RangeType`.
						configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new ComboBoxCellEditor(SENS_TYPE_LABELS),
								DisplayMode.NORMAL, label);
						configRegistry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new DefaultDisplayConverter(), DisplayMode.NORMAL,
								label);
					}
				}
			}
		};
	}

	private FluentIterable<Category> getCategories()
	{
		// Walks the category tree in pre-order, drops the root with `skip(1)`, and sorts the rest
		// by name. Nested categories therefore appear in one flat list alongside their parents.
		return FluentIterable
				.from(TreeTraverser.<Category> using(n -> n.getSubcategories()).preOrderTraversal(getTreeDocument().getCategoriesRoot()).skip(1)
						.toSortedList(CATEGORIES_COMPARATOR));
	}

	@Override
	public Control getDragSource()
	{
		return table;
	}

	@Override
	public boolean canDrag(final DragSourceEvent event)
	{
		// Dragging cannot start on row position 0, which is the column header row.
		return table.getRowPositionByY(event.y) != 0;
	}

	@Override
	public void setFilterText(final String text)
	{
		filter.setFilterText(text);
		refresh();
	}

	@Override
	public void selectTreeElement(final Object elem)
	{
		// Expands every category first so that the target row is not hidden inside a collapsed
		// one. The element is then matched by identity against each item's data.
		table.doCommand(new TreeExpandAllCommand());
		IntStream.range(0, items.size()).filter(i -> items.get(i).data == elem).findFirst().ifPresent(i -> {
			final int rowIndex = selectionLayer.getRowIndexByPosition(i);
			table.doCommand(new SelectCellCommand(selectionLayer, 0, rowIndex, false, false));
		});
	}

	@Override
	public void updateColumnLabels()
	{
	}

	/**
	 * Single-row header whose cells are the descriptor names; header edits are ignored.
	 */
	private static class HeaderDataProvider implements IDataProvider
	{
		private final ColumnDescriptor[] columns;

		HeaderDataProvider(final ColumnDescriptor[] columns)
		{
			this.columns = columns;
		}

		@Override
		public Object getDataValue(final int columnIndex, final int rowIndex)
		{
			return columns[columnIndex].name;
		}

		@Override
		public void setDataValue(final int columnIndex, final int rowIndex, final Object newValue)
		{
		}

		@Override
		public int getColumnCount()
		{
			return columns.length;
		}

		@Override
		public int getRowCount()
		{
			return 1;
		}
	}

	public List<TreeElement> getElements()
	{
		// Variables followed by functions, filtered through `filter` and sorted. The list is
		// rebuilt on every call, and `getGategoryChildren` calls it once per category.
		return Stream.<TreeElement> concat(getTreeDocument().getVariables().stream(), getTreeDocument().getFunctions().stream())
				.filter(v -> filter.select(null, null, v)).sorted(SemanticUtil.TREE_ELEMENT_COMPARATOR).toList();
	}

	@Override
	protected void createToolBarActions()
	{
		super.createToolBarActions();
		// Switching the item group toggle refreshes the view, which rebuilds the rows as either a
		// grouped tree or a flat list.
		itemGroup.addSelectionListener((SimpleSelectionListener) this::refresh);
	}

	/**
	 * Sorted subcategories come first, each with its own children one level deeper, followed by
	 * the elements filed under `cat` at the same depth. An element in two categories appears under
	 * both.
	 */
	private List<TreeItem> getGategoryChildren(final Category cat, final int depth)
	{
		final List<TreeItem> children = new ArrayList<>();
		for (final Category c : Ordering.from(CATEGORIES_COMPARATOR).sortedCopy(cat.getSubcategories()))
		{
			children.add(new TreeItem(c, depth, getGategoryChildren(c, depth + 1)));
		}
		getElements().forEach(elem -> {
			if (elem.getCategories().contains(cat))
			{
				children.add(new TreeItem(elem, depth, Collections.emptyList()));
			}
		});
		return children;
	}

	private List<TreeItem> refreshItems()
	{
		if (getTreeDocument() == null)
		{
			// With no document, the grid shows no rows.
			return Collections.emptyList();
		}

		if (itemGroup.getSelection())
		{
			// For example, a root with category A holding variable x, plus an uncategorized
			// variable y, gives A at depth 0 with x at depth 1. y is appended at depth 0. A dummy
			// root with null data is traversed in pre-order and dropped by `skip(1)`, so `items`
			// is [A, x, y].
			final List<TreeItem> children = getGategoryChildren(getTreeDocument().getCategoriesRoot(), 0);
			getElements().stream().filter(el -> el.getCategories().isEmpty()).forEach(el -> children.add(new TreeItem(el, 0, Collections.emptyList())));
			return TreeTraverser.<TreeItem> using(n -> n.children)
					.preOrderTraversal(new TreeItem((EObject) null, 0, children)).skip(1).toList();
		}
		else
		{
			// Flat mode: every element is at depth 0 with no children, so no tree handles appear.
			return getElements().stream().map(el -> new TreeItem(el, 0, Collections.emptyList())).toList();
		}
	}

	/**
	 * One grid row: the model object (a category or an element), its tree depth, and its child
	 * rows. Elements always have an empty child list.
	 */
	private static class TreeItem
	{
		private final int depth;
		private final EObject data;
		private final List<TreeItem> children;

		private TreeItem(final EObject data, final int depth, final List<TreeItem> children)
		{
			this.data = data;
			this.depth = depth;
			this.children = children;
		}
	}

	private final class RowDataProvider implements IRowDataProvider<TreeItem>
	{
		private final ColumnDescriptor[] columns;

		RowDataProvider(final ColumnDescriptor[] columns)
		{
			this.columns = columns;
		}

		@Override
		public Object getDataValue(final int columnIndex, final int rowIndex)
		{
			final Type type = columns[columnIndex].type;
			final EObject data = items.get(rowIndex).data;

			// Category rows show only their name, in column 0; every other column is blank.
			if (data instanceof Category)
			{
				if (columnIndex == 0)
				{
					return ((Category) data).getName();
				}
				return "";
			}

			final TreeElement te = (TreeElement) data;
			final TreeNode activeRootNode = getTreeDocument().getActiveRootNode();

			switch (type)
			{
				case NAME:
					// Functions show their formatted header instead of the bare name.
					if (te instanceof com.dradalia.model.tree.Function)
					{
						final com.dradalia.model.tree.Function fn = (com.dradalia.model.tree.Function) te;
						return SemanticUtil.formatFunctionHeader(fn);
					}
					return te.getNameID();
				case DESCRIPTION:
					return te.getLabel();
				case ROOTDEF:
					if (te instanceof Variable)
					{
						// Variables show their root definition in compact form, and functions show
						// their body.
						return StringUtil.expressionToCompactString(SemanticUtil.getVariableRootDefinition((Variable) te));
					}
					return ((com.dradalia.model.tree.Function) te).getBody();
				case CALCULATED:
					if (te instanceof Variable)
					{
						final Variable tr = (Variable) te;
						// Names that are user-defined keywords are shown blank rather than
						// evaluated.
						if (Keywords.USER_DEFINED_KEYWORDS.contains(tr.getNameID().toLowerCase(Locale.ROOT)))
						{
							return "";
						}
						try
						{
							// The value is blank when there is no diagram editor, while
							// calibration is running, or when evaluation throws; otherwise the
							// root definition is evaluated numerically and formatted with regional
							// settings.
							if (treeDiagramEditor == null || treeDiagramEditor.state.isCalibrationRunning())
							{
								return "";
							}
							final String root_def = SemanticUtil.getVariableRootDefinition(tr);
							final double value = rootDefEvaluator.evaluateNumeric(root_def, identifierTables);
							return getTreePreferencesCache().formatRegional(value);
						}
						catch (final Exception e)
						{
							return "";
						}
					}
					return "";
				case SHOWINTREE:
					// Check box value for both functions and variables.
					return (te instanceof com.dradalia.model.tree.Function) ? ((com.dradalia.model.tree.Function) te).isShowInTree()
							: ((Variable) te).isShowInTree();
				case PRESENTER_CAN_EDIT:
					if (te instanceof Variable)
					{
						return SemanticUtil.canEditOnWeb(te);
					}
					break;
				case DEBUG:
					if (te instanceof Variable)
					{
						final Variable varRef = (Variable) te;
						final TreeNode rootNode = activeRootNode;
						if (rootNode == null)
						{
							return false;
						}
						// The debug flag comes from the variable's definition at the active root
						// node; a missing root or missing definition reads as false.
						final VariableDefinition var = rootNode.findVariableDefinition(varRef);
						if (var != null && var.isDebug())
						{
							return true;
						}
						return false;
					}
					break;
				case CATEGORY:
					// All of the element's category names, joined with ", ".
					return String.join(", ", Lists.transform(te.getCategories(), Category::getName));
				case SENS_TYPE:
				case SENS_LOW:
				case SENS_HIGH:
				case SENS_INTERVALS:
					// Only the first sensitivity range is shown; elements without one fall through
					// to null.
					if (te instanceof Variable && !((Variable) te).getSensitivityRanges().isEmpty())
					{
						final ValueRange range = ((Variable) te).getSensitivityRanges().get(0);
						switch (type)
						{
							case SENS_TYPE:
								return SENS_TYPE_LABELS.get(range.getType().ordinal());
							case SENS_LOW:
								return getTreePreferencesCache().formatRegional(range.getLowValue());
							case SENS_HIGH:
								return getTreePreferencesCache().formatRegional(range.getHighValue());
							case SENS_INTERVALS:
								return getTreePreferencesCache().formatRegional(range.getIntervals());
						}
					}
					break;
				case TORNADO:
				{
					// An explicit "tornado" attribute wins. Otherwise the name is checked against
					// the comma-separated preference list, and an empty or absent list counts as
					// true. For example, with "a,b", element b gives true and element c gives
					// false.
					if (te.getAttributes().containsKey("tornado"))
					{
						return Boolean.parseBoolean(te.getAttributes().get("tornado"));
					}
					final String vars = getTreePreferencesCache().get("sens3WayVariable3");
					return !Strings.isNullOrEmpty(vars) ? Arrays.asList(vars.split(",")).contains(te.getNameID()) : true;
				}
			}
			// Cases that produce no value for this element type end here with null.
			return null;
		}

		@Override
		public void setDataValue(final int columnIndex, final int rowIndex, final Object newValue)
		{
			final EObject data = items.get(rowIndex).data;
			// Edits on category rows are ignored.
			if (data instanceof Category)
			{
				return;
			}
			final ColumnDescriptor column = columns[columnIndex];
			final Type type = column.type;
			final TreeElement te = (TreeElement) data;
			// The whole change runs in one transaction on the tree document.
			EMFUtil.doInTransaction(getTreeDocument(), Messages.dlg_TreeElementsCellModifier_Modify, true, () -> {
				switch (type)
				{
					case NAME:
						modifier.modifyVariableOrTracker(te, 0, newValue);
						break;
					case DESCRIPTION:
						modifier.modifyVariableOrTracker(te, 1, newValue);
						break;
					case ROOTDEF:
						modifier.modifyVariableOrTracker(te, 3, newValue);
						break;
					case SHOWINTREE:
						if (te instanceof com.dradalia.model.tree.Function)
						{
							((com.dradalia.model.tree.Function) te).setShowInTree(Boolean.parseBoolean(newValue.toString()));
						}
						else
						{
							((Variable) te).setShowInTree(Boolean.parseBoolean(newValue.toString()));
						}
						break;
					case PRESENTER_CAN_EDIT:
						if (te instanceof Variable && newValue instanceof Boolean)
						{
							SemanticUtil.setEditOnWeb(te, ((Boolean) newValue).booleanValue());
						}
						break;
					case DEBUG:
						if (te instanceof Variable)
						{
							final Variable varRef = (Variable) te;
							final TreeNode rootNode = getTreeDocument().getActiveRootNode();
							if (rootNode != null)
							{
								if (newValue instanceof Boolean)
								{
									VariableDefinition var = rootNode.findVariableDefinition(varRef);
									if (var == null)
									{
										// When the variable has no definition at the active root,
										// one is created with "0", its value is cleared, and then
										// the debug flag is set on it.
										var = SemanticUtil.defineVariable(rootNode, varRef, "0", null);
										var.setValue("");
									}
									var.setDebug((boolean) newValue);
								}
							}
						}
						break;
					case CATEGORY:
						final String categoryName = (String) newValue;
						// All existing categories are removed first, so the element keeps at most
						// the one chosen category; an empty name leaves it with none.
						te.getCategories().clear();
						if (!StringUtil.isEmpty(categoryName))
						{
							getCategories().firstMatch(c -> c.getName().equals(categoryName)).toJavaUtil().filter(c -> !te.getCategories().contains(c))
									.ifPresent(te.getCategories()::add);
						}
						break;
					case SENS_TYPE:
					case SENS_LOW:
					case SENS_HIGH:
					case SENS_INTERVALS:
						if (te instanceof Variable)
						{
							final Variable variable = (Variable) te;
							if (variable.getSensitivityRanges().isEmpty())
							{
								// A blank edit on a variable with no range changes nothing. Any
								// other value first creates a range with low and high set to 0.0.
								if (newValue == null || newValue.toString().isEmpty())
								{
									break; //don't add a new range when editing an empty cell
								}
								SemanticUtil.addSensitivityRange(variable, 0.0, 0.0);
							}
							final ValueRange range = ((Variable) te).getSensitivityRanges().get(0);
							if (type == Type.SENS_TYPE)
							{
								// The label's position in `SENS_TYPE_LABELS` selects the range
								// type.
								range.setType(RangeType.get(SENS_TYPE_LABELS.indexOf(newValue)));
							}
							else
							{
								// Text that fails to parse leaves the range unchanged. Intervals
								// are truncated to a short, so 10.7 becomes 10.
								final Double d = getTreePreferencesCache().parseDouble(newValue.toString());
								if (d != null)
								{
									if (type == Type.SENS_LOW)
									{
										range.setLowValue(d);
									}
									else if (type == Type.SENS_HIGH)
									{
										range.setHighValue(d);
									}
									else if (type == Type.SENS_INTERVALS)
									{
										range.setIntervals(d.shortValue());
									}
								}
							}
						}
						break;
					case TORNADO:
						if (te instanceof Variable)
						{
							// Stored as text; `getDataValue` reads it back with
							// `Boolean.parseBoolean`.
							te.getAttributes().put("tornado", newValue.toString());
						}
						break;
					default:
						break;
				}
			});

			if (column.editor == Editor.FORMULA)
			{
				// Runs after the transaction, for formula columns only.
				checkForNewVariables(data, (String) newValue);
			}
		}

		private void checkForNewVariables(final Object data, final String newValue)
		{
			// For a function, its argument names are passed along; for anything else, an empty
			// list.
			final List<String> functionArgs = (data instanceof com.dradalia.model.tree.Function)
					? ((com.dradalia.model.tree.Function) data).getArguments() : List.of();
			if (!StringUtil.isEmpty(newValue))
			{
				final TreeNode activeRootNode = getTreeDocument().getActiveRootNode();
				if (activeRootNode != null)
				{
					// Scheduled with `asyncExec` on the current display, so the check runs after
					// the current event has finished.
					Display.getCurrent().asyncExec(() -> AddChangeVariableDialog.evaluateForNewVariables(newValue, activeRootNode, functionArgs));
				}
			}
		}

		@Override
		public int getColumnCount()
		{
			return columns.length;
		}

		@Override
		public int getRowCount()
		{
			return items.size();
		}

		@Override
		public TreeItem getRowObject(final int rowIndex)
		{
			return items.get(rowIndex);
		}

		@Override
		public int indexOfRowObject(final TreeItem rowObject)
		{
			return items.indexOf(rowObject);
		}
	}

	/**
	 * Tree view over the same `items` list used by the row provider. The `getChildren` variants
	 * that take an item throw, so only the index-based lookups are usable.
	 */
	private final class NatTableTreeData implements ITreeData<TreeItem>
	{
		@Override
		public int getDepthOfData(final TreeItem item)
		{
			return item.depth;
		}

		@Override
		public int getDepthOfData(final int index)
		{
			// Depth comes from the `TreeItem` built in `refreshItems`: 0 for top-level rows, plus
			// one for each category level.
			return items.get(index).depth;
		}

		@Override
		public TreeItem getDataAtIndex(final int index)
		{
			if (!isValidIndex(index))
			{
				return null;
			}
			return items.get(index);
		}

		@Override
		public int indexOf(final TreeItem item)
		{
			return items.indexOf(item);
		}

		@Override
		public boolean hasChildren(final TreeItem item)
		{
			// Only category items can have children; element items always carry an empty list.
			return !item.children.isEmpty();
		}

		@Override
		public boolean hasChildren(final int index)
		{
			if (isValidIndex(index))
			{
				if (hasChildren(items.get(index)))
				{
					return true;
				}
			}
			return false;
		}

		@Override
		public List<TreeItem> getChildren(final TreeItem item)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public List<TreeItem> getChildren(final TreeItem item, final boolean flatten)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public List<TreeItem> getChildren(final int index)
		{
			if (!isValidIndex(index))
			{
				return null;
			}
			return items.get(index).children;
		}

		@Override
		public int getElementCount()
		{
			return items.size();
		}

		@Override
		public boolean isValidIndex(final int index)
		{
			// Valid indexes run from 0 to `items.size()` minus one; out-of-range lookups return
			// null or false instead of throwing.
			if (index < 0 || index >= getElementCount())
			{
				return false;
			}
			return true;
		}
	}

	/**
	 * Text editor that opens the add/edit dialog when the user double-clicks inside it with
	 * exactly one element selected, and registers the text control with the focus tracker and the
	 * section's focus listener.
	 */
	private class CustomTextCellEditor extends TextCellEditor
	{
		@Override
		public Text createEditorControl(final Composite parent, final int style)
		{
			final Text text = super.createEditorControl(parent, style);
			text.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> {
				final Object[] sel = getSelection();
				if (sel.length == 1 && sel[0] instanceof TreeElement)
				{
					section.openAddEditDialog(sel[0]);
				}
			}));
			ApplicationUtil.setFocusTracker(text);
			section.setFocusListener(text);
			return text;
		}
	}
}
