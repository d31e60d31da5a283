/*
 * Runs the targets part of a calibration page. The left list offers the available targets: model
 * tables sorted by name for table-cohort analysis, or enabled payoffs followed by trackers for
 * tree analysis. The checkbox table shows the chosen targets, and a fit-type combo and a final
 * expression field sit alongside. Each user action replaces the items list through setInput and
 * then calls validate, which rebuilds the generated expression, gathers error messages and asks
 * the page to save through saveData. setData loads a CalibrationSet with validation turned off,
 * rebuilds the columns when the analysis or fit type changed, then validates without saving.
 * calcTablesFitness and calcFitness turn the enabled items into a fitness value through variables
 * named target_N, where N is the item's 1-based position in items.
 */
package com.dradalia.treeagepro.ui.report.calibration;

import com.google.common.base.Strings;
import com.dradalia.model.tree.CalibrationSet;
import com.dradalia.model.tree.CalibrationTarget;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesGetter;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.StateToSurvivalData;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.reports.util.SurvivalUtils;
import com.dradalia.treeagepro.ui.util.ClipboardUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.CalibrationConstants.AnalysisType;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.DoublePoint;

import io.atlassian.fugue.Either;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

// Targets data is stored in 2 places:
// 1) in a table. This is a source of truth for Tree Cohorts analysis
// 2) in an expression. This is for Tree analysis. The numeric value of an expression is an objective function,
// the string itself is a reference which shows what is optimized
final class TargetsEditor {
	/**
	 * The order matters because the selected index is what gets stored as the gofType parameter.
	 * Index 0 gives the plain squared-difference template, index 1 adds the Weight column and the
	 * weighted template, and index 2 makes the expression editable and hides the targets table.
	 */
	private static final String[] GOF_TYPES = { "Simple Sum of Square Differences", "Expanded Sum of Square Differences",
			"Custom Expression" };
	private final CalibrationPage page;
	private final Combo gofType;
	private final CheckboxTableViewer viewer;
	private final Tree inputsList;
	private final Table table;
	private final Text expression;
	private final Composite leftComposite;
	private final Button addButton;
	private final Button deleteButton;
	private final ToolItem addItem;
	private final ToolItem delItem;
	private final ToolItem copyItem;
	private final ToolItem pasteItem;
	/**
	 * Holds the last text seen in the expression field. calcFitness evaluates it, and the modify
	 * listener compares against it so that unchanged text does not trigger validation again.
	 */
	private String expressionString;
	private final List<String> errorMessages = new ArrayList<>();
	/**
	 * Stays false until setData has loaded data. While it is false, validate returns at once, so
	 * widget events fired during construction and loading do not save anything.
	 */
	private boolean doValidate = false;
	/**
	 * Holds the fit type that the current columns were built for. It changes only in setData,
	 * while the combo's live selection can differ until then; setupTableViewer, pasteTableData and
	 * calcFitness read this field, not the combo.
	 */
	private int gofTypeValue = 0;
	/**
	 * Stays null until the first setData, so setupTableViewer builds the tree-analysis columns at
	 * construction time.
	 */
	private AnalysisType analysisType = null;
	/**
	 * The list is replaced as a whole through setInput rather than edited, and deleteTarget and
	 * addTarget build new lists. Cell editors and the check listener do change item fields in
	 * place.
	 */
	private List<TargetItem> items;
	private boolean filterTargetsList = true;

	/**
	 * index points into the getTargetsName array and strategy points into the page's strategies.
	 * value holds a PartSA state name for cohort analysis and a target expression for tree
	 * analysis.
	 */
	static final class TargetItem {
		int index;
		int strategy;
		boolean enabled;
		Either<Throwable, Double> calculatedValue; // for Tree analysis only. This can be null for Tree Cohorts analysis
        String value;
        String weight; // used only in Tree analysis

		/**
		 * Tree-analysis item whose calculatedValue is the target expression already evaluated by
		 * calcTarget.
		 */
		private TargetItem(int index, int strategy, String value, String weight, boolean enabled,
                           Either<Throwable, Double> calculatedValue) {
			this.index = index;
			this.strategy = strategy;
			this.value = value;
			this.weight = weight;
			this.enabled = enabled;
			this.calculatedValue = calculatedValue;
		}

		/**
		 * Cohort item; weight and calculatedValue are left null here.
		 */
		private TargetItem(int index, int strategy, String expression, boolean enabled) {
			this.index = index;
			this.strategy = strategy;
			this.value = expression;
			this.enabled = enabled;
		}
	}

	/**
	 * Lays out a toolbar row spanning both columns, a left pane with the available-targets list
	 * and the add/delete buttons spanning two rows, the targets table, and the final-expression
	 * area below it.
	 */
	TargetsEditor(CalibrationPage page, Composite parent) {
		this.page = page;
		parent.setLayout(new GridLayout(2, false));
		// toolbar
		Composite b = new Composite(parent, SWT.NONE);
		b.setLayout(DialogUtilities.createNoMarginLayout(4, false));
		b.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());
		ToolBar tb = new ToolBar(b, SWT.NONE);
		tb.setLayoutData(new GridData(SWT.BEGINNING));
		addItem = DialogApplicationUtilities.createAddToolItem(tb, "Add variable");
		addItem.addSelectionListener((SimpleSelectionListener) this::addTarget);
		delItem = DialogApplicationUtilities.createRemoveToolItem(tb, "Delete variable");
		delItem.addSelectionListener((SimpleSelectionListener) this::deleteTarget);
		DialogApplicationUtilities.createSeparatorToolItem(tb);
		copyItem = DialogApplicationUtilities.createCopyToolItem(tb, "Copy targets table as tab-delimited text");
		copyItem.addSelectionListener((SimpleSelectionListener) this::copyTableData);
		pasteItem = DialogApplicationUtilities.createPasteToolItem(tb, "Paste targets table from tab-delimited text");
		pasteItem.addSelectionListener((SimpleSelectionListener) this::pasteTableData);
		DialogApplicationUtilities.createSeparatorToolItem(tb);
		ToolItem filterItem = new ToolItem(tb, SWT.CHECK);
		// Starts checked so that it matches the initial filterTargetsList value of true; each
		// click flips the flag and rebuilds the list.
		filterItem.setSelection(true);
		filterItem.setToolTipText("Hide already used inputs from the list");
		filterItem.setImage(Activator.getDefault().getImage("/icons/full/filter.png"));
		filterItem.addSelectionListener((SimpleSelectionListener) () -> {
			filterTargetsList = !filterTargetsList;
			updateTargetsList();
		});

		// Goodness of Fit Type
		Composite c = new Composite(b, SWT.NONE);
		c.setLayout(DialogUtilities.createNoMarginLayout(2, false));
		c.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		gofType = DialogUtilities.createDropDownBoxAndLabel(c, "Goodness of Fit type");
		gofType.setLayoutData(new GridData(SWT.BEGINNING));
		gofType.setItems(GOF_TYPES);
		gofType.select(gofTypeValue);
		// validate reads the combo's current index to pick the expression template, but the Weight
		// column only appears after setData updates gofTypeValue.
		gofType.addModifyListener(e -> validate());

		// Left pane
		leftComposite = new Composite(parent, SWT.NONE);
		leftComposite.setLayout(DialogUtilities.createNoMarginLayout(1, false));
		leftComposite.setLayoutData(GridDataFactory.fillDefaults().span(1, 2).grab(false, true).create());
		inputsList = new Tree(leftComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		inputsList.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.FILL).grab(false, true).create());
		// Selection changes only toggle the buttons; the double-click listener below adds the
		// selected target straight away.
		inputsList.addSelectionListener((SimpleSelectionListener) this::updateButtons);
		TreeColumn col = new TreeColumn(inputsList, SWT.NONE);
		col.setText("Available targets");
		col.setWidth(250);
		inputsList.setHeaderBackground(ColorConstants.button);
		inputsList.setHeaderVisible(true);
		inputsList.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> addTarget()));

		Composite h = new Composite(leftComposite, SWT.NONE);
		h.setLayout(new GridLayout());
		h.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		addButton = new Button(h, SWT.NONE);
		addButton.setText("Add target  --->");
		addButton.setEnabled(false);
		addButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		addButton.addSelectionListener((SimpleSelectionListener) this::addTarget);
		deleteButton = new Button(h, SWT.NONE);
		deleteButton.setText("Delete target  <---");
		deleteButton.setEnabled(false);
		deleteButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		deleteButton.addSelectionListener((SimpleSelectionListener) this::deleteTarget);

		// Right pane
		// Targets table
		table = new Table(parent, SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setHeaderBackground(ColorConstants.button);
		table.setLinesVisible(true);
		table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		viewer = new CheckboxTableViewer(table);
		viewer.setContentProvider(new ArrayContentProvider());
		// The flag is written before refreshing the row and validating, so the regenerated
		// expression and error list already see the new state.
		viewer.addCheckStateListener(e -> {
			((TargetItem) e.getElement()).enabled = e.getChecked();
			viewer.update(e.getElement(), null);
			validate();
		});
		// The check state is always read from the item itself, so rebuilding the input keeps each
		// row's checkbox in step with its enabled flag.
		viewer.setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isGrayed(Object element) {
				return false;
			}

			@Override
			public boolean isChecked(Object element) {
				return ((TargetItem) element).enabled;
			}
		});

		setupTableViewer();
		table.addSelectionListener((SimpleSelectionListener) this::updateButtons);
		// Double-clicking a row removes it, the same as the delete button.
		table.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> deleteTarget()));

		Composite e = DialogUtilities.createComposite(parent, 2, true, false);
		e.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		WidgetFactory.label(SWT.NONE).text("Final expression:")
				.layoutData(GridDataFactory.fillDefaults().span(2, 1).create()).create(e);
		expression = new Text(e, SWT.MULTI | SWT.WRAP | SWT.BORDER);
		expression.setLayoutData(GridDataFactory.fillDefaults().hint(100, 50).grab(true, true).create());
		// When validate itself sets the text, doValidate is false, so this listener only records
		// expressionString and the nested validate returns early.
		expression.addModifyListener(ev -> {
			if (!expression.getText().equals(expressionString)) {
				expressionString = expression.getText();
				validate();
			}
		});
		// Read-only until validate switches to the custom-expression fit type.
		expression.setEditable(false);
	}

	/**
	 * Disposes every column and rebuilds them in a fixed order: Enabled, #, name, Strategy, then
	 * Survival Curve for cohort, or Target expression and Target value for tree analysis, followed
	 * by Weight only in the expanded tree mode. pasteTableData reads pasted cells by these
	 * positions. Redraw is off while rebuilding to avoid flicker.
	 */
	private void setupTableViewer() {
		// remove old columns
		boolean cohort = analysisType == AnalysisType.TABLE_COHORT;
		table.setRedraw(false);
		for (TableColumn tc : table.getColumns()) {
			tc.dispose();
		}

		TableViewerColumn col = new TableViewerColumn(viewer, SWT.NONE);
		col.getColumn().setText("Enabled");
		col.getColumn().setWidth(60);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		col = new TableViewerColumn(viewer, SWT.NONE);
		col.getColumn().setText("#");
		col.getColumn().setWidth(40);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Shows the row's 1-based position in items, which is the same N used in that
				// row's target_N variable.
				return Integer.toString(items.indexOf(element) + 1);
			}
		});
		col = new TableViewerColumn(viewer, SWT.NONE);
		col.getColumn().setText(cohort ? "Table" : "Payoff/Tracker");
		col.getColumn().setWidth(150);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return getTargetsName(true)[((TargetItem) element).index];
			}
		});
		col = new TableViewerColumn(viewer, SWT.NONE);
		col.getColumn().setText("Strategy");
		col.getColumn().setWidth(200);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				List<String> list = page.getStrategiesNames();
				int index = ((TargetItem) element).strategy;
				// A negative strategy shows as blank, and an index past the end is clamped to the
				// last strategy name.
				return index < 0 ? "" : list.get(Math.min(list.size() - 1, index));
			}
		});
		col.setEditingSupport(new EditingSupport(viewer) {
			@Override
			protected void setValue(Object element, Object value) {
				// A negative combo index means nothing was chosen, so the stored strategy is kept.
				if ((Integer) value < 0) {
					return;
				}
				((TargetItem) element).strategy = (Integer) value;
				viewer.update(element, null);
				validate();
			}

			@Override
			protected Object getValue(Object element) {
				return ((TargetItem) element).strategy;
			}

			@Override
			protected boolean canEdit(Object element) {
				// With one strategy or none there is nothing to choose, so the cell is read-only.
				return page.getStrategiesNames().size() > 1;
			}

			@Override
			protected CellEditor getCellEditor(Object element) {
				return new ComboBoxCellEditor(viewer.getTable(),
						page.getStrategiesNames().toArray(String[]::new));
			}
		});
		if (cohort) {
			col = new TableViewerColumn(viewer, SWT.NONE);
			col.getColumn().setText("Survival Curve");
			col.getColumn().setWidth(200);
			col.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					TargetItem ti = (TargetItem) element;
					return ti.value;
				}
			});
			col.setEditingSupport(new EditingSupport(viewer) {
				List<String> getStates(Object element) {
					TargetItem ti = (TargetItem) element;
					return getPartSAStates(ti.strategy);
				}

				@Override
				protected void setValue(Object element, Object value) {
					TargetItem ti = (TargetItem) element;
					if ((Integer) value < 0) {
						return;
					}
					// Stores the state name rather than the combo index, because the state list
					// depends on the chosen strategy.
					ti.value = getStates(element).get((Integer) value);
					viewer.update(element, null);
					validate();
				}

				@Override
				protected Object getValue(Object element) {
					List<String> states = getStates(element);
					String text = ((TargetItem) element).value;
					// A value that is not among the strategy's states opens the combo on the first
					// state.
					return states.contains(text) ? states.indexOf(text) : 0;
				}

				@Override
				protected boolean canEdit(Object element) {
					return true;
				}

				@Override
				protected CellEditor getCellEditor(Object element) {
					return new ComboBoxCellEditor(viewer.getTable(),
							getStates(element).toArray(String[]::new));
				}
			});
		}
		if (!cohort) {
			col = new TableViewerColumn(viewer, SWT.NONE);
			col.getColumn().setText("Target expression");
			col.getColumn().setWidth(200);
			col.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					TargetItem ti = (TargetItem) element;
					return ti.value;
				}
			});
			col.setEditingSupport(new EditingSupport(viewer) {
				@Override
				protected void setValue(Object element, Object value) {
					TargetItem ti = (TargetItem) element;
					ti.value = (String) value;
					viewer.update(element, null);
					validate();
				}

				@Override
				protected Object getValue(Object element) {
					TargetItem ti = (TargetItem) element;
					return ti.value;
				}

				@Override
				protected boolean canEdit(Object element) {
					return true;
				}

				@Override
				protected CellEditor getCellEditor(Object element) {
					return new FormulaCellEditor(viewer.getTable(), FormulaEditor.FormulaEditorContext.UNKNOWN);
				}
			});
			col = new TableViewerColumn(viewer, SWT.NONE);
			col.getColumn().setText("Target value");
			col.getColumn().setWidth(150);
			col.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					TargetItem ti = (TargetItem) element;
					// A failed evaluation, kept as Left by calcTarget, is shown as text instead of
					// a number; a Right value is formatted with 6 as the second argument.
					return ti.calculatedValue.isLeft() ? "Calculation Error"
							: page.formatDouble(ti.calculatedValue.right().get(), 6);
				}
			});
		}
		if (!cohort && gofTypeValue == 1) {
			col = new TableViewerColumn(viewer, SWT.NONE);
			col.getColumn().setText("Weight");
			col.getColumn().setWidth(100);
			// One text editor is shared by every row of the Weight column and is disposed together
			// with the column when the columns are rebuilt.
			final CellEditor cellEditor = new TextCellEditor(viewer.getTable());
			col.getColumn().addDisposeListener(e -> cellEditor.dispose());
			col.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					TargetItem ti = (TargetItem) element;
					return ti.weight;
				}
			});
			col.setEditingSupport(new EditingSupport(viewer) {
				@Override
				protected void setValue(Object element, Object value) {
					TargetItem ti = (TargetItem) element;
					ti.weight = (String) value;
					viewer.update(element, null);
					validate();
				}

				@Override
				protected Object getValue(Object element) {
					TargetItem ti = (TargetItem) element;
					return ti.weight;
				}

				@Override
				protected boolean canEdit(Object element) {
					return true;
				}

				@Override
				protected CellEditor getCellEditor(Object element) {
					return cellEditor;
				}
			});
		}
		table.setRedraw(true);
	}

	// returns ordered list
	private List<String> getPartSAStates(int index) {
		List<TreeNode> list = page.getStrategies();
		TreeNode node = list.get(Math.min(index, list.size() - 1));
		if (MarkovStructuralUtil.isMarkovNode(node)) {
			return StateToSurvivalData.loadFromNode(node, Collections.singletonList("")).getColumns();
		}
		return Collections.emptyList();
	}

	private void copyTableData() {
		// Copies only the checked rows, taking columns from index 2 onward, which leaves out the
		// Enabled and # columns.
		ClipboardUtil.copyCheckedTableData(viewer, IntStream.range(2, table.getColumnCount()).toArray());
	}

	private void pasteTableData() {
		// Asks the clipboard for one cell fewer than the table has columns; a null result leaves
		// the table untouched.
		List<List<String>> pasted = ClipboardUtil.getTableData(table.getColumnCount() - 1);
		if (pasted == null) {
			return;
		}
		table.removeAll();
		Stream.Builder<TargetItem> b = Stream.builder();
		for (List<String> row : pasted) {
			// The name is matched against the descriptive names in column 1 and the strategy by
			// its name in column 2. Rows where either lookup fails are dropped without a message.
			int target = Arrays.asList(getTargetsName(true)).indexOf(row.get(1));
			int node = page.getStrategiesNames().indexOf(row.get(2));
			String value = row.get(3);
			String weight;
			// Only the expanded tree mode has a Weight column, read from cell 5; in every other
			// mode the weight is fixed at "1".
			if (analysisType == AnalysisType.TABLE_COHORT || gofTypeValue != 1) {
				weight = "1";
			} else {
				weight = row.get(5);
			}
			if (target >= 0 && node >= 0) {
				TargetItem ti = new TargetItem(target, node, value, weight,
						Boolean.parseBoolean(row.get(0)), calcTarget(value));
				b.add(ti);
			}
		}
		setInput(b.build().toList());
		validate();
		updateButtons();
	}

	private void updateButtons() {
		addButton.setEnabled(inputsList.getSelectionCount() == 1);
		addItem.setEnabled(inputsList.getSelectionCount() == 1);
		deleteButton.setEnabled(table.getSelectionCount() > 0);
		delItem.setEnabled(table.getSelectionCount() > 0);
		copyItem.setEnabled(table.getItemCount() > 0);
	}

	/**
	 * Evaluates with a null variable table. Any Throwable becomes Left, so validate can report it
	 * and the Target value column can show "Calculation Error" instead of failing here.
	 */
	private Either<Throwable, Double> calcTarget(String value) {
		try {
			return Either.right(page.calcExpression(null, value));
		} catch (Throwable e) {
			return Either.left(e);
		}
	}

	/**
	 * Appends a new enabled target for the first selected input with strategy 0, so it gets the
	 * next target_N number. Cohort items start at state "OS"; tree items start with expression
	 * "0", weight "1" and a computed value of 0.0.
	 */
	private void addTarget() {
		if (inputsList.getSelectionCount() == 0) {
			return;
		}
		if (page.getStrategies().isEmpty()) {
			MessageDialog.openError(null, "Error", "The model has no strategies");
			return;
		}
		TargetItem ti;
		if (analysisType == AnalysisType.TABLE_COHORT) {
			// A selected input is checked above, since a double-click can come without one. The
			// item data is the index set by updateTargetsList.
			ti = new TargetItem((Integer) inputsList.getSelection()[0].getData(), 0, "OS", true);
		} else {
			ti = new TargetItem((Integer) inputsList.getSelection()[0].getData(), 0, "0", "1", true, Either.right(0.0));
		}
		setInput(Stream.concat(items.stream(), Stream.of(ti)).toList());
		updateButtons();
		validate();
	}

	private void deleteTarget() {
		// Removes only the row at getSelectionIndex, even when several rows are selected. Later
		// rows move up one place, so their target_N numbers drop by one.
		if (table.getSelectionCount() > 0) {
			int ix = table.getSelectionIndex();
			setInput(Stream.concat(items.subList(0, ix).stream(), items.subList(ix + 1, items.size()).stream())
					.toList());
			updateButtons();
			validate();
		}
	}

	/**
	 * Rebuilds the available list from scratch. With filtering on, it hides every target index
	 * already used by any item, enabled or not. Each TreeItem keeps its index into the full name
	 * array, so addTarget still works on the filtered list.
	 */
	private void updateTargetsList() {
		String[] targets = getTargetsName(true);
		inputsList.setItemCount(0);
		for (int ix = 0; ix < targets.length; ix++) {
			final int finalIx = ix;
			if (!filterTargetsList || items.stream().noneMatch((ti) -> ti.index == finalIx)) {
				TreeItem i = new TreeItem(inputsList, SWT.NONE);
				i.setText(targets[ix]);
				i.setData(ix);
			}
		}
		updateButtons();
	}

	/**
	 * The viewer shares this same list, so the # column and the target_N numbering both follow its
	 * order.
	 */
	private void setInput(List<TargetItem> data) {
		this.items = data;
		viewer.setInput(this.items);
	}

	List<TargetItem> getItems() {
		return items;
	}

	/**
	 * For cohort analysis it sums the target_N values already placed in the table by
	 * calcTablesFitness. For tree analysis in modes 0 and 1, each enabled item's model value is
	 * evaluated and target_N is bound to the item's computed target before expressionString is
	 * evaluated. In custom mode the expression is evaluated directly. For example, with Payoff1_1
	 * at 7 and a target of 5, debugOutput gets 7 and 2, and the simple expression gives 4.
	 */
	double calcFitness(VariableTable variableTable, List<Double> debugOutput) {
		if (analysisType == AnalysisType.TABLE_COHORT) {
			// tree cohorts analysis
			double fitness = 0;
			for (int ix = 0; ix < items.size(); ix++) {
				if (items.get(ix).enabled) {
					double gof = (Double) variableTable.getVariable("target_" + (ix + 1)).get().getValue();
					fitness += gof;
					debugOutput.add(gof);
				}
			}
			return fitness;
		} else {
			if (gofTypeValue != 2) {
				String[] targetNames = getTargetsName(false);
				// For simple modes we substitute the target expressions.
				// For custom expression we assume that it already contains all the necessary variables.
				for (int ix = 0; ix < items.size(); ix++) {
					TargetItem e = items.get(ix);
					if (e.enabled) {
						// Names the model variable as the plain target name plus the 1-based
						// strategy, for example Payoff1_2 for payoff 1 under the second strategy.
						String expression = targetNames[e.index] + "_" + (e.strategy + 1);
						double value = page.calcExpression(variableTable, expression);
						debugOutput.add(value);
						double targetValue = e.calculatedValue.right().get();
						debugOutput.add(Math.abs(value - targetValue));
						// substitute the variable with a target value
						variableTable = variableTable.updateVariable("target_" + (ix + 1), targetValue);
					}
				}
			}
			return page.calcExpression(variableTable, expressionString);
		}
	}

	/**
	 * For each enabled item, it finds the PartSA state index, the model table with the item's
	 * name, and the cached raw curve for that strategy and state. It then binds the goodness of
	 * fit as target_N. Disabled items leave their N unbound, which matches calcFitness reading
	 * only enabled items.
	 */
	VariableTable calcTablesFitness(AnalysisHelper.TablesCohortResultCache cache) throws ExecutionException {
		VariableTable variableTable = VariableTable.EMPTY;
		String[] tableNames = getTargetsName(false);
		for (int ix = 0; ix < items.size(); ix++) {
			TargetItem e = items.get(ix);
			if (e.enabled) {
				String stateStr = e.value;
				int stateID = getPartSAStates(e.strategy).indexOf(stateStr);
				String name = tableNames[e.index];
				TreeTableDefinition modelTable = ParserIdentifierTables
						.createTable(page.getTreeDocument().findTable(name));
				TreeTableDefinition rawTable = ParserIdentifierTables
						.createTable(populateTableFromRawData(cache.get(e.strategy).get(stateID),
								modelTable.getSortedList().getLast().getIndex()));
				double gof = SurvivalUtils.calculateGoF(modelTable, rawTable);
				variableTable = variableTable.updateVariable("target_" + (ix + 1), gof);
			}
		}
		return variableTable;
	}

	/**
	 * Creates table object from raw table data
	 * @param data raw points; x is the row index, y is the value of the single column
	 * @param maxTime rows are added until x exceeds this value
	 * @return model table with a single column
	 */
	static com.dradalia.model.tree.Table populateTableFromRawData(List<DoublePoint> data, double maxTime) {
		com.dradalia.model.tree.Table table = TreeFactory.eINSTANCE.createTable();
		table.setColumnsCount(1);
		table.setLookupMethod(TableMissingRowColLookup.ROW_COL_INTERPOLATE);
		table.setNameID("name");
		// start with no rows
		table.getRows().clear();
		for (DoublePoint point : data) {
			// we don't need to proceed too far
			if (point.x() > maxTime) {
				break;
			}
			TableRow row = TreeFactory.eINSTANCE.createTableRow();
			table.getRows().add(row);
			row.setIndex(point.x());
			// single column
			row.getValues().add(point.y());
		}
		return table;
	}

	/**
	 * For cohort analysis it returns table names sorted case-insensitively, whatever the flag. For
	 * tree analysis it returns payoffs 1 to n followed by sorted trackers; the descriptive form is
	 * "Payoff 2 (name)" or "x (tracker)", and the plain form is "Payoff2" or "x". TargetItem.index
	 * points into this array, so saved targets are stored by their plain name and matched again in
	 * setData.
	 */
	String[] getTargetsName(boolean descriptive) {
		TreeDocument tree = page.getTreeDocument();
		if (analysisType == AnalysisType.TABLE_COHORT) {
			return tree.getTables().stream().map(TreeElement::getNameID).sorted(String.CASE_INSENSITIVE_ORDER)
					.toArray(String[]::new);
		} else {
			var prefs = TreePreferencesGetter.of(tree.getActivePreferencesSet());
			// Tree analysis
			return Stream.concat(
					IntStream.rangeClosed(1, TreePreferencesUtils.getNumberOfEnabledPayoffs(prefs)).mapToObj(n -> {
						if (descriptive) {
							String s = "Payoff " + n;
							String s2 = TreePreferencesUtils.getPayoffName(n, prefs);
							if (!s2.isEmpty()) {
								s += String.format(" (%s)", s2); // e.g. Payoff 1 (name)
							}
							return s;
						} else {
							return "Payoff" + n;
						}
					}),
					tree.getTrackers().stream().sorted(SemanticUtil.TREE_ELEMENT_COMPARATOR)
							.map(e -> e.getNameID() + (descriptive ? " (tracker)" : "")))
					.toArray(String[]::new);
		}
	}

	/**
	 * Returns names of targets for GoF calculation
	 */
	String[] getReportTargetNames() {
		// Each enabled item gives a name such as Payoff1_2, the same variable that calcFitness
		// evaluates.
		if (gofTypeValue == 2) {
			// custom goodness of fit - no targets
			return new String[0];
		}
		String[] targetsName = getTargetsName(false);
		return items.stream().filter(e -> e.enabled).map(e -> targetsName[e.index] + "_" + (e.strategy + 1))
				.toArray(String[]::new);
	}

	private void validate() {
		validate(true);
	}

	/**
	 * Clears the errors, then shows or hides the panes for the current mode, refreshes the
	 * available list and checks the targets. In non-custom modes it regenerates the expression,
	 * then relayouts, optionally saves, and refreshes the page.
	 */
	private void validate(boolean saveData) {
		if (!doValidate) {
			return;
		}
		errorMessages.clear();
		boolean isCohort = analysisType == AnalysisType.TABLE_COHORT;
		gofType.getParent().setVisible(!isCohort);
		((GridData) gofType.getParent().getLayoutData()).exclude = isCohort;
		int funcType = gofType.getSelectionIndex();
		boolean isCustomExpression = !isCohort && funcType == 2;
		// Layout changes happen only when the editable state actually flips, so repeated
		// validations do not keep resetting the layout data.
		if (expression.getEditable() != isCustomExpression) {
			if (isCustomExpression) {
				expression.getParent().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
			} else {
				expression.getParent().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			}
			expression.setEditable(isCustomExpression);
			// hide left pane for custom expressions
			table.setVisible(!isCustomExpression);
			((GridData) table.getLayoutData()).exclude = isCustomExpression;
			leftComposite.setVisible(!isCustomExpression);
			((GridData) leftComposite.getLayoutData()).exclude = isCustomExpression;
		}
		if (!isCustomExpression) {
			updateTargetsList();
		}
		List<TargetItem> enabledItems = items.stream().filter(e -> e.enabled).toList();
		if (enabledItems.isEmpty()) {
			error("You must select at least one target for calibration.");
		}
		// Two enabled items count as duplicates when both the name index and the strategy match;
		// for example, index 2 with strategy 1 gives the key 2001.
		if (enabledItems.stream().map(e -> e.index * 1000 + e.strategy).distinct().count() != enabledItems.size()) {
			error("All targets must be different.");
		}
		var names = getTargetsName(true);
		if (isCohort) {
			// validate table -- PartSA state mapping
			for (TargetItem e : enabledItems) {
				int index = e.strategy;
				// An unset strategy is skipped here rather than reported.
				if (index < 0) {
					continue;
				}
				TreeNode node = page.getStrategies().get(index);
				String label = node.getLabelTrimmed();
				if (!MarkovStructuralUtil.isMarkovNode(node)) {
					error(String.format("Selected strategy '%s' is not a Markov node", label));
				}
				// Both attributes must be non-empty before the state list is checked against the
				// item's state.
				String columns = node.getAttributes().get("StatesToSurvivalColumns");
				String states = node.getAttributes().get("StatesToSurvival");
				if (Strings.isNullOrEmpty(columns) || Strings.isNullOrEmpty(states)) {
					error(String.format("Markov to PartSA states mapping is not set for node \"%s\"", label));
				} else {
					var list = getPartSAStates(index);
					if (!list.contains(e.value)) {
						error(String.format("Wrong PartSA state: \"%s\"", label));
					}
				}
			}
		} else {
			var prefs = TreePreferencesGetter.of(page.getTreeDocument().getActivePreferencesSet());
			// When extra payoffs are off, simple and cost-effectiveness methods only complain if
			// an item uses an extra payoff; these are collected from all items, enabled or not,
			// with index plus one giving the payoff number. Benefit-cost and multi-attribute
			// methods always report an error.
			if (!TreePreferencesUtils.calculateExtraPayoffs(prefs)) {
				PrefConst.CalcType calculationMethod = TreePreferencesUtils.getCalculationMethod(prefs);
				switch (calculationMethod) {
					case ct_simple, ct_costEff -> {
						List<Integer> extraPayoffIds = TreePreferencesUtils.getAllExtraPayoffs(prefs);
						TreeSet<Integer> selected = items.stream().map(e -> e.index + 1)
								.filter(extraPayoffIds::contains)
								.collect(Collectors.toCollection(TreeSet::new));
						if (!selected.isEmpty()) {
							error("%s %s %s selected but \"Calculate extra payoffs\" isn't enabled in tree preferences"
									.formatted(StringUtil.getNounForm(selected.size(), "Payoff"),
											selected.stream().map(Object::toString)
													.collect(Collectors.joining(", ")),
											selected.size() == 1 ? "is" : "are"));
						}
					}
					case ct_benCost, ct_multiAttr -> error("For %s calculation method \"Calculate extra payoffs\" must be enabled in tree preferences".formatted(
							calculationMethod == PrefConst.CalcType.ct_benCost ? "Benefit-Cost" : "Multi-Attribute"));
				}
			}
			for (TargetItem ti : enabledItems) {
				if (ti.calculatedValue.isLeft()) {
					error(String.format("Cannot calculate the value of expression \"%s\": %s", ti.value,
							ti.calculatedValue.left().get().getMessage()));
				}
				// Weights are checked for every enabled tree item, even in modes that do not use
				// the Weight column.
				if (page.tryParseNumber(ti.weight).isEmpty()) {
					error(String.format("Weight of '%s' is not a number", names[ti.index]));
				}
			}
		}
		// (Payoff1_1 - target_1) ^ 2 + (Payoff2_1 - target_2) ^ 2
		if (!isCustomExpression) {
			String[] targetNames = getTargetsName(false);
			// N is the item's position among all items, disabled ones included. For example,
			// Payoff1 under strategy 0 at position 1 gives "(Payoff1_1 - target_1) ^ 2", and the
			// expanded form gives "((Payoff1_1 - target_1) * 1) ^ 2" with weight 1.
			String expressionTemplate = funcType == 0 ? "(%s_%d - %s) ^ 2" : "((%s_%d - %s) * %s) ^ 2";
			List<String> sb = new ArrayList<>();
			for (int ix = 0; ix < items.size(); ix++) {
				TargetItem e = items.get(ix);
				if (e.enabled) {
					sb.add(expressionTemplate.formatted(targetNames[e.index], e.strategy + 1, "target_" + (ix + 1), e.weight));
				}
			}
			// Turned off around setText so that the field's modify listener does not start a
			// nested validate and save.
			doValidate = false;
			expression.setText(String.join(" + ", sb));
			doValidate = true;
		}
		expression.getParent().setVisible(!isCohort);
		((GridData) expression.getParent().getLayoutData()).exclude = isCohort;
		leftComposite.getParent().layout();
		if (saveData) {
			// The page is handed saveData as a callback rather than getting the data now.
			page.performSave(Optional.of(this::saveData));
		}
		page.update(true);
	}

	/**
	 * Messages collect until the next validate clears them; getErrors returns this same list.
	 */
	void error(String msg) {
		errorMessages.add(msg);
	}

	void error(String msg, String checkType) {
		errorMessages.add(msg);
	}

	List<String> getErrors() {
		return errorMessages;
	}

	/**
	 * Validation stays off while loading. gofType and expression are read from the parameters, and
	 * the expression is not overwritten while the field has focus. Columns are rebuilt only when
	 * the analysis type or fit type changed. Targets of the other analysis kind are skipped, while
	 * untyped ones are accepted, and each strategy is clamped to the last available strategy.
	 */
	void setData(CalibrationSet calibrationSet) {
		doValidate = false;
		AnalysisType selection = page.getAnalysisType();
		int funcType = gofTypeValue;
		for (Map.Entry<String, String> entry : calibrationSet.getCalibrationParameter()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (key.equals("gofType")) {
				funcType = Integer.parseInt(calibrationSet.getCalibrationParameter().get("gofType"));
				gofType.select(Integer.parseInt(value));
			} else if (key.equals("expression")) {
				if (!expression.isFocusControl()) {
					expression.setText(value);
				}
			}
		}
		if (selection != analysisType || funcType != gofTypeValue) {
			analysisType = selection;
			gofTypeValue = funcType;
			setupTableViewer();
		}
		List<TargetItem> items = new ArrayList<>();
		List<TreeNode> strategies = page.getStrategies();
		List<String> targetNames = Arrays.asList(getTargetsName(false));
		for (CalibrationTarget target : calibrationSet.getTargets()) {
			AnalysisType targetTarget = AnalysisType.getByName(target.getType());
			if (targetTarget != null && !isSameTargetsType(targetTarget, analysisType)) {
				continue;
			}
			String name = target.getName();
			if (analysisType == AnalysisType.TABLE_COHORT) {
				int index = targetNames.indexOf(name);
				if (index >= 0) {
					items.add(new TargetItem(index, Math.min(strategies.size() - 1, target.getStrategyIndex()),
							target.getTargetValue(), target.isEnabled()));
				}
			} else {
				if (name.endsWith("(tracker)")) {
					// strip the " (tracker)" suffix
					name = name.substring(0, name.length() - 10);
				}
				int index = targetNames.indexOf(name);
				if (index >= 0) {
					items.add(new TargetItem(index, Math.min(strategies.size() - 1, target.getStrategyIndex()),
							target.getTargetValue(), target.getWeigth(), target.isEnabled(),
							calcTarget(target.getTargetValue())));
				}
			}
		}
		setInput(items);
		doValidate = true;
		// Validates without saving, so loading does not write back into the set it came from.
		validate(false);
	}

	/**
	 * Only cohort versus non-cohort counts; all the non-cohort types share one set of targets.
	 */
	private static boolean isSameTargetsType(AnalysisType p1, AnalysisType p2) {
		return (p1 == AnalysisType.TABLE_COHORT) == (p2 == AnalysisType.TABLE_COHORT);
	}

	/**
	 * Keeps saved targets whose type belongs to the other analysis kind, comparing against the
	 * set's analysisType parameter. Untyped targets and targets of the same kind are dropped and
	 * replaced by the current items. It then writes the combo's fit type and the expression text.
	 */
	void saveData(CalibrationSet calibrationSet) {
		// keep targets from other analysis type untouched
		List<CalibrationTarget> otherTargets = new ArrayList<>();
		AnalysisType currentType = AnalysisType
				.getByName(calibrationSet.getCalibrationParameter().get("analysisType"));
		for (CalibrationTarget target : calibrationSet.getTargets()) {
			if (target.getType() != null && !isSameTargetsType(AnalysisType.getByName(target.getType()), currentType)) {
				otherTargets.add(target);
			}
		}
		items.forEach(item -> otherTargets.add(createTarget(item)));
		EMap<String, String> map = calibrationSet.getCalibrationParameter();
		map.put("gofType", Integer.toString(gofType.getSelectionIndex()));
		map.put("expression", expression.getText());
		calibrationSet.getTargets().clear();
		calibrationSet.getTargets().addAll(otherTargets);
	}

	/**
	 * Stores the plain, non-descriptive name, which setData matches again, and tags the target
	 * with the current analysis type.
	 */
	private CalibrationTarget createTarget(TargetItem item) {
		CalibrationTarget target = TreeFactory.eINSTANCE.createCalibrationTarget();
		target.setName(getTargetsName(false)[item.index]);
		target.setStrategyIndex(item.strategy);
		target.setTargetValue(item.value);
		target.setWeigth(item.weight);
		target.setEnabled(item.enabled);
		target.setType(analysisType.id);
		return target;
	}
}
