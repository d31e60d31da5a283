/*
 * Provides an SWT editor for the list of sensitivity-analysis ways (WayData), one table row per
 * way, where the user picks a variable, its range type, low and high entries, intervals and,
 * unless statOnly is set, definition nodes and correlations. The constructor must build the
 * toolbar, table, viewer and cell editors in that order, because each step uses fields set by the
 * one before. Edits arrive through the ICellModifier, the variable combo listener and the toolbar
 * actions. Each of these changes the WayData objects or listWays and then calls refresh(true),
 * which re-validates and pushes a status to the owning dialog. fixRange fills still-unset ranges
 * from the variable's value at its definition nodes.
 */
package com.dradalia.treeagepro.ui.report.dialogs.widgets;

import com.dradalia.model.tree.Correlation;
import com.dradalia.model.tree.CorrelationType;
import com.dradalia.model.tree.RangeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.core.analysis.WayData;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.report.dialogs.SensitivityAnalysisSetupDialog;
import com.dradalia.treeagepro.ui.report.dialogs.SensitivityCorrelationsListDialog;
import com.dradalia.treeagepro.ui.report.dialogs.SensitivityDefinitionsListDialog;
import com.dradalia.treeagepro.ui.report.dialogs.TornadoAnalysisSetupDialog;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class SensitivityAnalysisSetupEditor extends Composite {

	/**
	 * Column positions. They index COLUMN_PROPERTIES, columnNames and the cell editor array alike,
	 * so all three must keep the same order.
	 */
	private static final int VARIABLE_COLUMN_INDEX = 0;
	private static final int VARIABLE_TYPE_INDEX = 1;
	private static final int LOW_ENTRY_COLUMN_INDEX = 2;
	private static final int HIGH_ENTRY_COLUMN_INDEX = 3;

	private static final int INTERVALS_COLUMN_INDEX = 4;

	/**
	 * The low-value and high-value columns show values computed from the entries, and canModify
	 * refuses to edit them.
	 */
	private static final int LOW_VALUE_COLUMN_INDEX = 5;
	private static final int HIGH_VALUE_COLUMN_INDEX = 6;
	/**
	 * The definitions and correlations columns are the last two, so statOnly can drop them simply
	 * by truncating the property array.
	 */
	private static final int DEFINITIONS_COLUMN_INDEX = 7;
	private static final int CORRELATIONS_COLUMN_INDEX = 8;

	private static final String[] COLUMN_PROPERTIES = { "variable", "type", "lowEntry", "highEntry", "intervals",
			"lowValue", "highValue", "definitions", "correlations" };
	/**
	 * Header texts, kept in the same order as COLUMN_PROPERTIES; createTable reads only as many as
	 * there are active columns.
	 */
	private static final String[] columnNames = { Messages.dlg_SensitivityAnalysisSetupEditor_Variable,
			Messages.dlg_SensitivityAnalysisSetupEditor_Type, "Low entry", "High entry",
			Messages.dlg_SensitivityAnalysisSetupEditor_Intervals,
			Messages.dlg_SensitivityAnalysisSetupEditor_LowValue, Messages.dlg_SensitivityAnalysisSetupEditor_HighValue,
			Messages.dlg_SensitivityAnalysisSetupEditor_Definitions,
			Messages.dlg_SensitivityAnalysisSetupEditor_Correlations };
	private final WayData.SensitivityWayDataFactory wayDataManager;
	private final List<WayData> listWays;

	/**
	 * Re-entry guard for comboRefresh. That method sets it, and it is cleared again at the end of
	 * comboRefresh and on every getColumnText call.
	 */
	private boolean dirty = false;
	private Table table;
	private TableViewer tableViewer;
	private ToolItem itemRemove;
	private ToolItem itemAdd;
	private ToolItem itemMoveUp;
	private ToolItem itemMoveDown;
	private Button runMicrosim;
	private final TreeDocument treeDocument;
	private final TreeNode treeNode;
	private Label numVarsLabel;
	private ToolBar toolBar;
	private final SensitivityAnalysisSetupDialog dialog;
	private final TreePreferencesCache prefSetCache;
	/**
	 * Either all nine properties or, when statOnly is set, the first seven; it sizes the table
	 * columns and the cell editor array.
	 */
	private final String[] columnProperties;
	/**
	 * Net-benefit Monte Carlo parameters, read from the preference cache for the tree node at
	 * construction and replaceable through the setter.
	 */
	private MonteCEParametersData monteNetBenParamsData;
		
	/**
	 * Cached evaluator and identifier tables for definitionTreeNode. fixOneRange rebuilds them
	 * only when a definition lives on a different node, so they are not re-created for every
	 * expression.
	 */
	private Evaluator evaluator;
	private ParserIdentifierTables identifierTables;
	private TreeNode definitionTreeNode;
	
	public SensitivityAnalysisSetupEditor(Composite parent, TreeNode treeNode,
			WayData.SensitivityWayDataFactory wayDataManager, SensitivityAnalysisSetupDialog dialog, boolean statOnly) {

		super(parent, SWT.NONE);
		this.treeNode = treeNode;
		this.treeDocument = treeNode.getDocument();
		this.wayDataManager = wayDataManager;
		this.listWays = wayDataManager.getList();
		this.prefSetCache = wayDataManager.getPrefSetCache();
		this.monteNetBenParamsData = MonteCEParametersData.getNetBenefitParams(prefSetCache, treeNode);

		this.dialog = dialog;
		// statOnly drops definitions and correlations: 9 - 2 = 7 columns, and createTableEditor
		// then leaves those two editors out.
		this.columnProperties = statOnly ? Arrays.copyOf(COLUMN_PROPERTIES, COLUMN_PROPERTIES.length - 2)
				: COLUMN_PROPERTIES;

		setLayoutData(createGridData());
		setLayout(createGridLayout());

		createToolBar();
		createTable();
		createTableViewer();
		createTableEditor();

		if (!statOnly) {
			// The checkbox is added to the parent rather than to this composite, so it sits in the
			// parent's layout after the editor. Its initial state comes from the active preference
			// set.
			runMicrosim = new Button(parent, SWT.CHECK);
			runMicrosim.setSelection(TreePreferencesUtils.getBoolean(treeDocument.getActivePreferencesSet(),
					"runSensitivityMicrosimulation"));
			runMicrosim.setText("Run microsimulation rather than EV");
		}

		// Only ways that already have definition nodes can have an unset range filled in from a
		// definition value.
		for (WayData wd : wayDataManager.getList()) {
			if (!wd.getDefinedAt().isEmpty()) {
				fixRange(wd, treeDocument);
	
			}
		}
		tableViewer.setInput(wayDataManager.getList());
		
		// Columns 5 and 6, the read-only computed low and high values, get a grey background on
		// each row present now.
		for (TableItem ti : table.getItems()) {
			ti.setBackground(6, new Color(Display.getCurrent(), 235, 235, 235));
			ti.setBackground(5, new Color(Display.getCurrent(), 235, 235, 235));
		}
		setToolItemsEnabled();
	}
	
	/**
	 * Opens the variable-column editor on the first row. The work is posted with asyncExec so it
	 * runs in a later UI event-loop turn instead of inside the caller. Nothing happens when the
	 * input list is empty.
	 */
	public void selectDefaultCell() {
		tableViewer.getTable().getDisplay().asyncExec(() -> {
			List<?> inputElem = ((List<?>) tableViewer.getInput());
			if (!inputElem.isEmpty()) {
				tableViewer.editElement(inputElem.get(0), VARIABLE_COLUMN_INDEX);
			}
		});		
	}
	
	/**
	 * Fills an unset range for the way's variable and stores it on the way only when fixOneRange
	 * produced one. It always recomputes the numeric root definition, which relative range types
	 * need. Correlated variables also get their ranges filled, but the returned range is dropped
	 * because it belongs to their own Variable, not to this way.
	 */
	private void fixRange(WayData wd, TreeDocument treeDocument) {
		ValueRange vr = fixOneRange(wd.getVariable(), wd.getDefinedAt());

		if (vr != null) {
			wd.setValueRange(vr);
		}
		
		wd.setRootDef(TreeNodeProxyUtilities.getVariableDefinitionNumeric(getTreePreferencesCache(),
				treeDocument.getActiveRootNode(), SemanticUtil.getVariableRootDefinition(wd.getVariable())));		
		
		for (Correlation corr : wd.getCorrelations()) {
			fixOneRange(corr.getVariable(), wd.getDefinedAt());
		}
	}
	
	/**
	 * Returns a new range only when the variable's first sensitivity range is still 0 to 0 and a
	 * definition node supplies a value. The value is stored on the variable through
	 * SensitivityAnalysisSetupDialog.setVariableRange, and the range is then read back from the
	 * variable. In every other case it returns null.
	 */
	private ValueRange fixOneRange(Variable var, List<TreeNode> treeNodeDefs) {
		List<ValueRange> ranges = var.getSensitivityRanges();

		ValueRange vr;

		if (ranges.isEmpty()) {
			vr = TreeFactory.eINSTANCE.createValueRange();
		} else {
			vr = ranges.get(0);
		}

		// A range of 0 to 0 counts as unset. Low stays 0 and high comes from the value at the first
		// definition node that defines the variable; when none does, the range is left alone.
		if (vr.getLowValue() == 0 && vr.getHighValue() == 0 && !treeNodeDefs.isEmpty()) {
			
			double newLow, newHigh;
			VariableDefinition defWay = null;
			// Stops at the first listed node that actually defines the variable; later nodes are
			// ignored.
			for (int i = 0; defWay == null && i < treeNodeDefs.size(); i++) {
				defWay = treeNodeDefs.get(i).findVariableDefinition(var);
			}
			if (defWay == null) {
				return null;
			}
			String expr = defWay.getValue();
			// This is always 0, because the enclosing condition requires a low value of 0.
			newLow = vr.getLowValue();
			try {
				try {
					// A plain number is tried first. If parseDouble throws, or returns a null that
					// fails to unbox into the double, the expression is evaluated in the context
					// of the node that holds the definition.
					newHigh = prefSetCache.parseDouble(expr);
				} catch (Exception ex) {
					// try to evaluate whatever that is more complicated
					TreeNode newDefinitionTreeNode = (TreeNode) defWay.getContainer();
					if (definitionTreeNode == null || definitionTreeNode != newDefinitionTreeNode) {
						definitionTreeNode = newDefinitionTreeNode;
						identifierTables = TreeNodeProxyUtilities.newIdentifierTables(definitionTreeNode);
						evaluator = Evaluator.create(definitionTreeNode,
								identifierTables.getNumericFormattingHelper());
					}
					newHigh = evaluator.evaluateNumeric(expr, identifierTables);
				}
			} catch (Exception ex) {
				// If both parsing and evaluation fail, the range stays 0 to 0, so it is still
				// treated as unset on the next call.
				newLow = 0;
				newHigh = 0;
			}
			double[] newRange;
			// This keeps low at or below high. For example, a definition of -5 gives newLow 0 and
			// newHigh -5, and the stored range becomes [-5, 0].
			if (newLow > newHigh) {
				newRange = new double[] { newHigh, newLow };
			} else {
				newRange = new double[] { newLow, newHigh };
			}
			SensitivityAnalysisSetupDialog.setVariableRange(treeNode.getDocument(), var, vr.getType(),
					vr.getIntervals(), newRange);

			return var.getSensitivityRanges().get(0);
		}

		return null;
	}

	/**
	 * Formats the computed low value (index 0) or high value (any other index). A relative range
	 * type is formatted around the numeric root definition, and a missing root definition returns
	 * null, which the label provider shows as N/A. DEFAULT types, and relative formats that come
	 * back empty, fall back to the raw low or high value.
	 */
	private String getFormattedDefinition(WayData wd, int index) {
		String definition = "";
		if (wd.getRangeType() != RangeType.DEFAULT) {
			Double rootDef = wd.getRootDef();
			if (rootDef == null) {
				return null;
			}
			if (index == 0) {
				definition = wayDataManager.formatTypeLowValue(wd, rootDef);
			} else {
				definition = wayDataManager.formatTypeHighValue(wd, rootDef);
			}

			if (!definition.isEmpty()) {
				return definition;
			}
		}

		definition = prefSetCache.formatRegional(index == 0 ? wd.getLowValue() : wd.getHighValue());
		return definition;
	}

	/**
	 * Re-renders the rows. With validate set, it also re-checks the list, has the dialog update
	 * its status and layout, and re-evaluates the tool items, because validate may change the
	 * selection. It returns true when validation is skipped or the viewer does not exist yet.
	 */
	public boolean refresh(boolean validate) {
		boolean validationResult = true;
		if (null != tableViewer) {
			tableViewer.refresh();
			if (null != numVarsLabel && dialog instanceof TornadoAnalysisSetupDialog) {
				numVarsLabel.setText("Number of variables: " + listWays.size());
				numVarsLabel.requestLayout();
			}
			if (validate) {
				validationResult = validate();
				dialog.updateStatus();
				dialog.layout();
				setToolItemsEnabled();
			}
		}

		return validationResult;
	}

	private static GridLayout createGridLayout() {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		return layout;
	}

	private static GridData createGridData() {
		return new GridData(SWT.FILL, SWT.FILL, true, true);
	}

	/**
	 * The table sits in its own composite because TableColumnLayout works on a composite whose
	 * only child is the table.
	 */
	private void createTable() {

		Composite tableComposite = new Composite(this, SWT.NONE);
		tableComposite.setLayoutData(createGridData());

		final TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableComposite.setLayout(tableColumnLayout);

		final int style;
		style = SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI;

		table = new Table(tableComposite, style);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		final ColumnLayoutData[] datas = new ColumnLayoutData[columnProperties.length];
		final TableColumn[] columns = new TableColumn[columnProperties.length];
		for (int i = 0; i < columnProperties.length; i++) {
			// Columns 1 to 6 get weight 3, and columns 0, 7 and 8 get weight 5. With nine columns
			// the total weight is 33, so the variable column takes 5/33 of the width.
			datas[i] = new ColumnWeightData(i > 0 && i < 7 ? 3 : 5);
			columns[i] = new TableColumn(table, SWT.NONE);
			tableColumnLayout.setColumnData(columns[i], datas[i]);
			columns[i].setText(columnNames[i]);
		}
	}

	private void createTableViewer() {

		tableViewer = new TableViewer(table);

		ColumnViewerEditorActivationStrategy cvea = new ColumnViewerEditorActivationStrategy(tableViewer);

		// No focus cell manager is passed, so editing follows the viewer's default cell focus; the
		// features allow keyboard activation and tabbing between cells.
		TableViewerEditor.create(tableViewer, null, cvea, assembleFeatures());

		tableViewer.setContentProvider(new ArrayContentProvider());

		TableLabelProvider tableLabelProvider = new TableLabelProvider();
		tableViewer.setLabelProvider(tableLabelProvider);

		// Move, add and remove availability depends on the selection, so it is recomputed on every
		// selection change.
		tableViewer.addSelectionChangedListener(a -> setToolItemsEnabled());
	}

	private static int assembleFeatures() {
		return ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_VERTICAL
				| ColumnViewerEditor.KEYBOARD_ACTIVATION | ColumnViewerEditor.TABBING_CYCLE_IN_ROW
				| ColumnViewerEditor.KEEP_EDITOR_ON_DOUBLE_CLICK;
	}

	/**
	 * Commits a value still open in a cell editor, for example before the dialog reads the way
	 * list.
	 */
	public void applyEditorValue() {
		if (null != tableViewer) {
			tableViewer.applyEditorValue();
		}
	}

	private void createTableEditor() {
		tableViewer.setColumnProperties(columnProperties);

		CellEditor[] cellEditors = new CellEditor[columnProperties.length];

		// The variable combo starts with no items; canModify fills it through
		// updateComboBoxCellEditor just before each edit.
		ComboBoxCellEditor ce = new ComboBoxCellEditor(table, new String[0]);
		ce.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION
				| ComboBoxCellEditor.DROP_DOWN_ON_KEY_ACTIVATION);
		CCombo combo = (CCombo) ce.getControl();
		combo.setVisibleItemCount(25);

		// Applies a variable choice as soon as it is picked in the drop-down, not only when the
		// editor closes.
		combo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> comboRefresh(e, combo)));

		ComboBoxCellEditor typeComboCellEditor = new ComboBoxCellEditor(table, new String[0]);
		typeComboCellEditor.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION
				| ComboBoxCellEditor.DROP_DOWN_ON_KEY_ACTIVATION);
		CCombo typeCombo = (CCombo) typeComboCellEditor.getControl();
		typeCombo.setVisibleItemCount(3);

		// The combo index matches RangeType values, since the label provider looks up
		// PrefConst.range_types by getRangeType().getValue().
		typeCombo.setItems(PrefConst.range_types);

		typeCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> refreshTypeCombo(e, typeCombo)));

		cellEditors[VARIABLE_COLUMN_INDEX] = ce;
		cellEditors[VARIABLE_TYPE_INDEX] = typeComboCellEditor;
		cellEditors[LOW_ENTRY_COLUMN_INDEX] = new TextCellEditor(table);
		cellEditors[HIGH_ENTRY_COLUMN_INDEX] = new TextCellEditor(table);
		cellEditors[LOW_VALUE_COLUMN_INDEX] = new TextCellEditor(table);
		cellEditors[HIGH_VALUE_COLUMN_INDEX] = new TextCellEditor(table);

		cellEditors[INTERVALS_COLUMN_INDEX] = new TextCellEditor(table);

		// True only when all nine columns exist, that is, when statOnly is not set.
		if (cellEditors.length > 8) {
			cellEditors[DEFINITIONS_COLUMN_INDEX] = new DefinitionsCellEditor(table);
			cellEditors[CORRELATIONS_COLUMN_INDEX] = new CorrelationsCellEditor(table);
		}
		tableViewer.setCellEditors(cellEditors);
		tableViewer.setCellModifier(cellModifier);
	}

	/**
	 * Acts on the first selected row. If the variable has no stored range, or its stored range
	 * type differs from the chosen index, low and high are set to 0 so fresh values can be entered
	 * for the new type. Otherwise the way is reset.
	 */
	protected void refreshTypeCombo(SelectionEvent e, CCombo combo) {
		int idx = combo.getSelectionIndex();

		TableItem[] selection = table.getSelection();

		WayData data = (WayData) selection[0].getData();
		data.setRootDef(TreeNodeProxyUtilities.getVariableDefinitionNumeric(getTreePreferencesCache(),
				treeDocument.getActiveRootNode(), SemanticUtil.getVariableRootDefinition(data.getVariable())));
		if (data.getVariable().getSensitivityRanges().size() == 0
				|| data.getVariable().getSensitivityRanges().get(0).getType().getValue() != idx) {
			data.setLowValue(0.0);
			data.setHighValue(0.0);
		} else {
			data.reset();
		}
	}

	protected void comboRefresh(SelectionEvent e, CCombo combo) {
		// Blocks a nested call while this one is running, because the refresh below can fire
		// selection events on the combo again.
		if (dirty) {
			return;
		}
		dirty = true;
		CellEditor[] editors = tableViewer.getCellEditors();
		int selected = combo.getSelectionIndex();
		editors[0].setValue(selected + 1);
		ComboBoxCellEditor comboCE = (ComboBoxCellEditor) tableViewer.getCellEditors()[0];
		// The combo items are the sorted name IDs built by getVariablesNameIDs, so the selected
		// index maps back to a variable through its name.
		String varNameID = comboCE.getItems()[selected];
		Variable vs = treeDocument.findVariable(varNameID);
		WayData wd = (WayData) table.getSelection()[0].getData();

		// fixRange runs only when the way accepted the variable; modify treats a false result as
		// the variable having no definitions.
		if (wd.set(vs, treeNode)) {
			fixRange(wd, treeDocument);
		}

		// Copies the possibly filled range into the low and high entry editors, so an open editor
		// does not write back stale text.
		editors[2].setValue(Double.toString(wd.getLowValue()));
		editors[3].setValue(Double.toString(wd.getHighValue()));
		refresh(true);
		dirty = false;
	}

	private void createToolBar() {
	
		// A non-tornado dialog with exactly one way gets no toolbar or count label. Those fields
		// then stay null, and refresh and setToolItemsEnabled check for that.
		if (!(dialog instanceof TornadoAnalysisSetupDialog) && listWays.size() == 1) {
			return;
		}
		Composite composite = new Composite(this, SWT.NONE);

		composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().create());
		numVarsLabel = new Label(composite, SWT.NONE);

		if (!(dialog instanceof TornadoAnalysisSetupDialog)) {
			numVarsLabel.setText("Select " + listWays.size() + " variables:");
		}

		// RIGHT_TO_LEFT lays the items out from the right, so the items created first sit at the
		// right-hand end.
		toolBar = new ToolBar(composite, SWT.RIGHT_TO_LEFT);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		itemMoveDown = new ToolItem(toolBar, SWT.NONE);
		itemMoveDown.setImage(Activator.getDefault().getImage("icons/etool16/down.png"));
		itemMoveDown.setToolTipText("Move down");

		itemMoveUp = new ToolItem(toolBar, SWT.NONE);
		itemMoveUp.setImage(Activator.getDefault().getImage("icons/etool16/up.png"));
		itemMoveUp.setToolTipText("Move up");

		if (dialog instanceof TornadoAnalysisSetupDialog) {
			itemRemove = new ToolItem(toolBar, SWT.NONE);
			itemRemove.setImage(
					com.dradalia.treeagepro.ui.Activator.getDefault().getImage("icons/full/elcl16/delete.png"));
			itemRemove.setToolTipText("Remove selected");

			itemAdd = new ToolItem(toolBar, SWT.NONE);
			itemAdd.setImage(com.dradalia.treeagepro.ui.Activator.getDefault().getImage("icons/full/elcl16/add.png"));
			itemAdd.setToolTipText("Add variable");

			// Adding and removing are offered only for tornado setups.
			itemAdd.addSelectionListener((SimpleSelectionListener) () -> {

				// The new way is created with the current list size as its index. It is then
				// filled, validated, and selected by its position in listWays.
				WayData wd = wayDataManager.createWayData(wayDataManager.getList().size());
				fixRange(wd, treeDocument);
				refresh(true);

				int idx = listWays.indexOf(wd);
				table.setSelection(idx);
				setToolItemsEnabled();
			});

			// Removes every selected way. index ends as the position of the last removed way at
			// the moment it was removed, and the new selection is clamped to the last row. For
			// example, removing rows 3 and 4 of five gives index 3 and 3 remaining rows, so min(3,
			// 2) selects row 2.
			itemRemove.addSelectionListener((SimpleSelectionListener) () -> {
				TableItem[] selection = table.getSelection();
				int index = 0;
				for (TableItem item : selection) {
					WayData wd = (WayData) item.getData();
					index = listWays.indexOf(wd);
					listWays.remove(wd);
				}
				refresh(true);
				table.setSelection(Math.min(index, table.getItemCount() - 1));
				setToolItemsEnabled();
			});
		}
		// Relies on setToolItemsEnabled keeping this disabled for the first row or a multi-row
		// selection; otherwise idx - 1 would be -1.
		itemMoveUp.addSelectionListener((SimpleSelectionListener) () -> {
			WayData wd = (WayData) table.getSelection()[0].getData();
			int idx = listWays.indexOf(wd);
			listWays.remove(idx);
			listWays.add(idx - 1, wd);
			refresh(true);
			table.setSelection(idx - 1);
			setToolItemsEnabled();
		});
		// Relies on the item being disabled for the last row, so idx + 1 always stays within the
		// list.
		itemMoveDown.addSelectionListener((SimpleSelectionListener) () -> {
			WayData wd = (WayData) table.getSelection()[0].getData();
			int idx = listWays.indexOf(wd);
			listWays.remove(idx);
			listWays.add(idx + 1, wd);
			refresh(true);
			table.setSelection(idx + 1);
			setToolItemsEnabled();
		});
	}

	/**
	 * Add stays enabled while the list has fewer ways than the document has variables; remove
	 * needs any selection. Moving needs exactly one selected row that is not already at the
	 * respective end, found by comparing TableItem references.
	 */
	private void setToolItemsEnabled() {
		TableItem[] selection = table.getSelection();
		final int selLen = selection.length;
		// itemAdd and itemRemove are created together, only for tornado dialogs, so checking one
		// covers both.
		if (null != itemAdd) {
			itemAdd.setEnabled(listWays.size() < treeDocument.getVariables().size());

			itemRemove.setEnabled(selLen > 0);
		}
		if (null != itemMoveUp) {
			itemMoveUp.setEnabled(selLen == 1 && table.getItems()[0] != selection[0]);

			itemMoveDown.setEnabled(selLen == 1 && table.getItems()[table.getItems().length - 1] != selection[0]);
		}
	}

	/**
	 * Each correlation is shown as its name ID with (+) for POSITIVE and (-) for any other type.
	 * For example, two correlations give "x: (+) , y: (-) ", keeping the space after each sign.
	 */
	private static String getCorrelationsString(List<Correlation> correlations) {
		ArrayList<String> corrlist = new ArrayList<>();
		for (Correlation corr : correlations) {
			corrlist.add(corr.getVariable().getNameID() + ": "
					+ (corr.getType() == CorrelationType.POSITIVE ? "(+) " : "(-) "));
		}
		return String.join(", ", corrlist);
	}

	/**
	 * Each node is shown as its trimmed label and the definition text, for example "[A: 0.5], [B:
	 * x*2]". It expects every listed node to define the variable.
	 */
	private static String getDefinitionsString(List<TreeNode> definedAt, Variable variable) {
		String s = "";
		for (TreeNode nd : definedAt) {
			if (definedAt.indexOf(nd) != 0) {
				s += ", ";
			}
			String def = nd.findVariableDefinition(variable).getValue();
			s += "[" + nd.getLabelTrimmed() + ": " + def + "]";
		}
		return s;
	}

	/**
	 * Keeps the current row's own variable even though it appears in omit, so it remains
	 * selectable. Names are sorted case-insensitively, and the combo index depends on that order.
	 */
	private String[] getVariablesNameIDs(List<Variable> omit, Variable current) {
		List<String> names = new ArrayList<>();

		for (Variable var : treeDocument.getVariables()) {
			if (var.equals(current) || !omit.contains(var)) {
				names.add(var.getNameID());
			}
		}
		names = names.stream().sorted(String.CASE_INSENSITIVE_ORDER).collect(Collectors.toList());
		return names.toArray(new String[0]);
	}

	/**
	 * Every variable already used by a row is excluded, except the current one. The cell can be
	 * edited only when at least one other variable is left to choose.
	 */
	private boolean updateComboBoxCellEditor(Variable current) {
		List<Variable> omit = new ArrayList<>();
		for (WayData wd : listWays) {
			omit.add(wd.getVariable());
		}
		String[] set = getVariablesNameIDs(omit, current);
		ComboBoxCellEditor comboCE = (ComboBoxCellEditor) tableViewer.getCellEditors()[0];
		comboCE.setItems(set);
		if (set.length > 1) {
			return true;
		}
		return false;
	}

	private class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {

			// Every render clears the comboRefresh guard.
			dirty = false;

			WayData wd = (WayData) element;

			switch (columnIndex) {
			case VARIABLE_COLUMN_INDEX:
				return wd.getVariable().getNameID();

			case VARIABLE_TYPE_INDEX:
				return PrefConst.range_types[wd.getRangeType().getValue()];

			case LOW_ENTRY_COLUMN_INDEX:
				double lowValue = wd.getLowValue();
				// Percentage ranges are stored as fractions and shown multiplied by 100; for
				// example, 0.25 is shown as 25 followed by %.
				if (wd.getRangeType() == RangeType.BY_PERCENTAGE) {
					return prefSetCache.formatRegional(lowValue * 100) + "%";
				}
				return prefSetCache.formatRegional(lowValue);

			case HIGH_ENTRY_COLUMN_INDEX:
				double highValue = wd.getHighValue();
				if (wd.getRangeType() == RangeType.BY_PERCENTAGE) {
					return prefSetCache.formatRegional(highValue * 100) + "%";
				}
				return prefSetCache.formatRegional(highValue);

			case INTERVALS_COLUMN_INDEX:
				return String.valueOf(wd.getIntervals());

			case LOW_VALUE_COLUMN_INDEX:
				String lowDef = getFormattedDefinition(wd, 0);
				if (lowDef == null) {
					return "N/A";
				} else {
					return lowDef;
				}

			case HIGH_VALUE_COLUMN_INDEX:
				String highDef = getFormattedDefinition(wd, 1);
				if (highDef == null) {
					return "N/A";
				} else {
					return highDef;
				}
			case DEFINITIONS_COLUMN_INDEX:
				return getDefinitionsString(wd.getDefinedAt(), wd.getVariable());

			case CORRELATIONS_COLUMN_INDEX:
				return getCorrelationsString(wd.getCorrelations());

			default:
				return "";
			}
		}
	}

	private class DefinitionsCellEditor extends DialogCellEditor {
		DefinitionsCellEditor(Table parent) {
			super(parent);
		}

		@Override
		protected Object openDialogBox(Control cellEditorWindow) {
			TableItem[] selection = table.getSelection();

			WayData wd = (WayData) selection[0].getData();

			List<TreeNode> definedAt = new ArrayList<>(wd.getDefinedAt());

			SensitivityDefinitionsListDialog dialog = new SensitivityDefinitionsListDialog(getShell(),
					wd.getVariable(), definedAt, treeNode);
			dialog.open();
			return dialog.getSelectedDefinitions();
		}
	}

	private class CorrelationsCellEditor extends DialogCellEditor {
		public CorrelationsCellEditor(Table table) {
			super(table);
		}

		@Override
		protected Object openDialogBox(Control cellEditorWindow) {
			TableItem[] selection = table.getSelection();

			WayData wd = (WayData) selection[0].getData();

			Variable variable = wd.getVariable();
			List<Correlation> correlation = new ArrayList<>(wd.getCorrelations());

			SensitivityCorrelationsListDialog dialog = new SensitivityCorrelationsListDialog(getShell(), variable,
					correlation);
			if (dialog.open() == org.eclipse.jface.window.Window.OK) {
				return dialog.getSelectedCorrelations();
			}
			return wd.getCorrelations();
		}
	}

	private final ICellModifier cellModifier = new ICellModifier() {

		@Override
		public boolean canModify(Object element, String property) {
			// The checks compare against the full COLUMN_PROPERTIES, which works because the
			// statOnly array is a prefix of it with the same names.
			if (property.equals(COLUMN_PROPERTIES[VARIABLE_COLUMN_INDEX])) {
				WayData wd = (WayData) element;
				return updateComboBoxCellEditor(wd.getVariable());
			}
			if (property.equals(COLUMN_PROPERTIES[VARIABLE_TYPE_INDEX])) {
				return true;
			}
			if (property.equals(COLUMN_PROPERTIES[LOW_VALUE_COLUMN_INDEX])
					|| property.equals(COLUMN_PROPERTIES[HIGH_VALUE_COLUMN_INDEX])) {
				return false;
			}
			return true;
		}

		@Override
		public Object getValue(Object element, String property) {
			WayData wd = (WayData) element;
			if (property.equals(COLUMN_PROPERTIES[VARIABLE_COLUMN_INDEX])) {
				// Uses the selected row rather than element to find the current index in the
				// combo; -1 means the name is not among the items.
				String nameID = ((WayData) tableViewer.getTable().getSelection()[0].getData()).getVariable()
						.getNameID();
				String[] items = ((ComboBoxCellEditor) tableViewer.getCellEditors()[0]).getItems();
				for (int i = 0; i < items.length; i++) {
					if (items[i].equals(nameID)) {
						return i;
					}
				}
				return -1;
			}
			if (property.equals(COLUMN_PROPERTIES[VARIABLE_TYPE_INDEX])) {
				return wd.getRangeType().getValue();
			}

			if (property.equals(COLUMN_PROPERTIES[LOW_ENTRY_COLUMN_INDEX])) {
				double lowValue = wd.getLowValue();
				// Returns the same text the label provider shows, so an edit starts from the
				// displayed percentage.
				if (wd.getRangeType() == RangeType.BY_PERCENTAGE) {
					return prefSetCache.formatRegional(lowValue * 100) + "%";
				}
				return prefSetCache.formatRegional(lowValue);
			}
			if (property.equals(COLUMN_PROPERTIES[HIGH_ENTRY_COLUMN_INDEX])) {
				double highValue = wd.getHighValue();
				if (wd.getRangeType() == RangeType.BY_PERCENTAGE) {
					return prefSetCache.formatRegional(highValue * 100) + "%";
				}
				return prefSetCache.formatRegional(highValue);
			}
			if (property.equals(COLUMN_PROPERTIES[LOW_VALUE_COLUMN_INDEX])) {
				return prefSetCache.formatRegional(wd.getLowValue());
			}
			if (property.equals(COLUMN_PROPERTIES[HIGH_VALUE_COLUMN_INDEX])) {
				return prefSetCache.formatRegional(wd.getHighValue());
			}
			if (property.equals(COLUMN_PROPERTIES[INTERVALS_COLUMN_INDEX])) {
				return String.valueOf(wd.getIntervals());
			}

			if (property.equals(COLUMN_PROPERTIES[DEFINITIONS_COLUMN_INDEX])) {
				return getDefinitionsString(wd.getDefinedAt(), wd.getVariable());
			}
			if (property.equals(COLUMN_PROPERTIES[CORRELATIONS_COLUMN_INDEX])) {
				return getCorrelationsString(wd.getCorrelations());
			}
			return null;
		}

		@Override
		public void modify(Object element, String property, Object value) {
			// Here the viewer passes the TableItem, not the WayData, so the way is taken from the
			// item's data.
			WayData wd = (WayData) ((TableItem) element).getData();
			if (property.equals(COLUMN_PROPERTIES[VARIABLE_COLUMN_INDEX])) {
				int selected = Integer.parseInt(String.valueOf(value));
				// A negative index means no list item was chosen, so the row is left unchanged.
				if (selected < 0) {
					return;
				}
				ComboBoxCellEditor comboCE = (ComboBoxCellEditor) tableViewer.getCellEditors()[0];
				String varNameID = comboCE.getItems()[selected];

				// If the way rejects the variable, an error is shown and the method returns before
				// fixRange and refresh.
				if (!wd.set(treeDocument.findVariable(varNameID), treeNode)) {
					MessageDialog.openError(getShell(), Messages.dlg_SensitivityAnalysisSetupEditor_VariableUndefined,
							Messages.dlg_SensitivityAnalysisSetupEditor_NoDefinitionsFoundFor + varNameID);
					return;
				}
				fixRange(wd, treeDocument);

			} else if (property.equals(COLUMN_PROPERTIES[VARIABLE_TYPE_INDEX])) {
				Assert.isTrue(value instanceof Integer);
				wd.setRangeType(RangeType.get((Integer) value));

			} else if (property.equals(COLUMN_PROPERTIES[LOW_ENTRY_COLUMN_INDEX])) {
				String locValue = (String) value;
				// For a percentage range, a bare number such as 25 gets a % appended, so it is
				// read back the same way getValue displays it. A null parse result leaves the old
				// value.
				if (wd.getRangeType() == RangeType.BY_PERCENTAGE && !locValue.contains("%")) {
					locValue += "%";
				}
				Double val = prefSetCache.parseDouble(locValue);
				if (val != null) {
					wd.setLowValue(val);
				}
			} else if (property.equals(COLUMN_PROPERTIES[HIGH_ENTRY_COLUMN_INDEX])) {
				String locValue = (String) value;
				if (wd.getRangeType() == RangeType.BY_PERCENTAGE && !locValue.contains("%")) {
					locValue += "%";
				}
				Double val = prefSetCache.parseDouble(locValue);
				if (val != null) {
					wd.setHighValue(val);
				}

			} else if (property.equals(COLUMN_PROPERTIES[INTERVALS_COLUMN_INDEX])) {
				try {
					// Non-numeric text, or a value outside the short range such as 40000, throws
					// and is ignored.
					wd.setIntervals(Short.parseShort(String.valueOf(value)));
				} catch (RuntimeException ex) {
					// if the intervals cannot be read, keep the previous intervals
				}
			} else if (property.equals(COLUMN_PROPERTIES[DEFINITIONS_COLUMN_INDEX])) {
				if (value instanceof List<?>) {
					// The row's own list is emptied and refilled in place with the dialog's
					// result.
					wd.getDefinedAt().clear();
					wd.getDefinedAt().addAll((List<TreeNode>) value);
				}
			} else if (property.equals(COLUMN_PROPERTIES[CORRELATIONS_COLUMN_INDEX])) {
				if (value instanceof List<?>) {
					wd.getCorrelations().clear();
					wd.getCorrelations().addAll((List<Correlation>) value);
				}
			}
			// Every edit that gets this far re-validates, so the dialog status follows each
			// change.
			refresh(true);
		}
	};

	/**
	 * @return the wayDataList
	 */
	public List<WayData> getWayDataList() {
		return listWays;
	}

	/**
	 * Returns false when the checkbox was never created, which happens in statOnly mode.
	 */
	public boolean getRunMicrosimulation() {
		if (null == runMicrosim) {
			return false;
		}
		return runMicrosim.getSelection();
	}

	/**
	 * Checks the ways in list order and stops at the first failure. For each way it checks, in
	 * turn: a relative type needs a root definition; high must exceed low; and the variable must
	 * not repeat. DEFAULT types compare raw values, so low 5 and high 5 fails, while relative
	 * types compare adjusted values. On success it collects per-way warnings.
	 */
	protected boolean validate() {
		boolean ranges = true;
		boolean unique = true;
		boolean definitions = true;
		WayData wdOfInvalid = null;

		int i = 0;
		List<Variable> vars = new ArrayList<Variable>();
		for (WayData wd : listWays) {
			if (wd.getRangeType() != RangeType.DEFAULT
					&& SemanticUtil.getVariableRootDefinition(wd.getVariable()).isEmpty()) {

				definitions = false;
				wdOfInvalid = wd;
				break;
			}

			if ((wd.getRangeType() == RangeType.DEFAULT && wd.getHighValue() <= wd.getLowValue())
					|| (wd.getRangeType() != RangeType.DEFAULT
							&& wd.getHighValueAdjusted() <= wd.getLowValueAdjusted())) {
				ranges = false;
				wdOfInvalid = wd;
				break;
			}

			// vars holds the variables of earlier ways and also their correlated variables, so a
			// way whose variable already appeared either way is reported as a duplicate. The check
			// is skipped when there is only one way.
			if (listWays.size() > 1 && vars.contains(wd.getVariable())) {
				unique = false;
				wdOfInvalid = wd;
				break;
			}
			vars.add(wd.getVariable());

			for (Correlation corr : wd.getCorrelations()) {
				vars.add(corr.getVariable());
			}

			// i is incremented only after a way passes, so on failure it equals the failing row's
			// index and is used below to select that row.
			++i;
		}

		if (ranges && unique && definitions) {
			List<String> message = listWays.stream()
					.map(wd -> WayData.checkWarning(wd.getVariable(), wd.getDefinedAt(), prefSetCache,
							treeDocument))
					.filter(Objects::nonNull).collect(Collectors.toList());
			// Warnings without a message are dropped, and the list is capped with a limit of 8
			// before being joined one per line into the WARNING status.
			message = StringUtil.limitWarningsList(message, 8);

			if (message.isEmpty()) {
				dialog.setSensitivityEditorStatus(new Status(IStatus.OK, "com.dradalia.treeagepro.ui.report", null));
			} else {
				String fullMessage = String.join("\n", message);
				dialog.setSensitivityEditorStatus(
						new Status(IStatus.WARNING, "com.dradalia.treeagepro.ui.report", fullMessage));
			}
		} else {
			if (!definitions) {
				dialog.setSensitivityEditorStatus(new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui.report",
						wdOfInvalid.getVariable().getNameID()
								+ ": cannot use relative values because the root definition is missing"));
			} else if (!ranges) {
				// A relative range whose root definition could not be turned into a number gets a
				// dedicated message instead of the generic high-must-exceed-low one.
				if (wdOfInvalid.getRangeType() != RangeType.DEFAULT && wdOfInvalid.getRootDef() == null) {
					
					dialog.setSensitivityEditorStatus(new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui.report",
						wdOfInvalid.getVariable().getNameID()
								+ ": cannot use relative values because the root definition is unparseable or cannot be calculated"));
				} else {
					dialog.setSensitivityEditorStatus(new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui.report",
						wdOfInvalid.getVariable().getNameID()
								+ Messages.dlg_SensitivityAnalysisSetupEditor_HighValueMustGreaterLow));
				}
			} else if (!unique) {
				dialog.setSensitivityEditorStatus(new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui.report",
						wdOfInvalid.getVariable().getNameID()
								+ Messages.dlg_SensitivityAnalysisSetupEditor_IsAlreadyIncluded));
			}

			// The failing row becomes the only selection, which points the user at the row the
			// error message names.
			tableViewer.getTable().deselectAll();
			tableViewer.getTable().select(i);

		}
		return ranges && unique && definitions;
	}

	public void setMonteNetBenParamsData(MonteCEParametersData params) {
		this.monteNetBenParamsData = params;
	}

	public MonteCEParametersData getMonteNetBenParamsData() {
		return monteNetBenParamsData;
	}

	protected TreePreferencesCache getTreePreferencesCache() {
		return prefSetCache;
	}
}
