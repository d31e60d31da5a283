/*
 * Shows a state matrix as a flat table with one row per (from, to) pair for each from-state not
 * marked dead. Each row element is an int[] of {from index, to index}. Labels and editors resolve
 * it through getTransition into the shared state list, so edits change the transitions in place.
 * setStates builds the rows, fills in missing short names and shades alternating from-state
 * blocks. It must be called again whenever the states change, because rows are computed nowhere
 * else.
 */
package com.dradalia.treeagepro.ui.markov.wizard;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;

public class MarkovWizardTransitionsPage extends Composite {
	/**
	 * The list passed to setStates. Its transitions are changed in place by the editors.
	 */
	private List<MarkovModelWizardState> states;
	private TableViewer tableViewer;

	public MarkovWizardTransitionsPage(Composite parent) {
		super(parent, SWT.NONE);

		setLayout(GridLayoutFactory.fillDefaults().create());
		setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		Composite topComposite = new Composite(this, SWT.NONE);
		topComposite.setLayout((GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(2).equalWidth(true).create()));
		topComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		Composite buttonsContainer = new Composite(topComposite, SWT.NONE);
		buttonsContainer.setLayout((GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(3).create()));
		buttonsContainer.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Composite tableViewerContainer = new Composite(this, SWT.NONE);
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableViewerContainer.setLayout(tableColumnLayout);
		tableViewerContainer.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		tableViewer = new TableViewer(tableViewerContainer, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);

		tableViewer.getTable().setLinesVisible(true);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.getTable().setHeaderBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

		//----------------
		final TableViewerColumn fromStateColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		fromStateColumn.getColumn().setText("From State");
		// Only the first row of each block (to index 0) shows the from-state's name. Example with
		// three states: rows {1,0},{1,1},{1,2} show state 1's name, then two blanks.
		fromStateColumn.setLabelProvider(ColumnLabelProvider.createTextProvider(o -> {
			int[] indices = (int[])o;
			return indices[1] == 0 ? states.get(indices[0]).name : "";
		}));

		//----------------
		final TableViewerColumn toStateColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		toStateColumn.getColumn().setText("To State");
		toStateColumn.setLabelProvider(ColumnLabelProvider.createTextProvider(o -> {
			int[] indices = (int[])o;
			return states.get(indices[1]).name;
		}));

		//----------------
		final TableViewerColumn transitionColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		transitionColumn.getColumn().setText("Transition");
		transitionColumn.setLabelProvider(DialogUtilities.createCheckBoxColumnLabelProvider(o -> getTransition((int[])o).transition));
		transitionColumn.setEditingSupport(new EditingSupport(tableViewer) {
			@Override
			protected CellEditor getCellEditor(Object element) {
				return new CheckboxCellEditor(null, SWT.CHECK);
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}

			@Override
			protected Object getValue(Object element) {
				return getTransition((int[])element).transition;
			}

			@Override
			protected void setValue(Object element, Object value) {
				// The transition flag also controls whether the name column is editable, so the
				// refresh updates both.
				getTransition((int[])element).transition = (boolean)value;
				tableViewer.refresh();
			}
		});

		//----------------
		TableViewerColumn transitionNameColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		transitionNameColumn.getColumn().setText("Transition Name");
		transitionNameColumn.setLabelProvider(ColumnLabelProvider.createTextProvider(o -> getTransition((int[])o).getName()));
		transitionNameColumn.setEditingSupport(new EditingSupport(tableViewer) {
			@Override
			protected CellEditor getCellEditor(Object element) {
				return new TextCellEditor(tableViewer.getTable());
			}

			@Override
			protected boolean canEdit(Object element) {
				// A name can only be typed for transitions that are switched on.
				return getTransition((int[])element).transition;
			}

			@Override
			protected Object getValue(Object element) {
				// getName can return null, but a text editor needs a String, so null is shown as
				// "".
				return Objects.requireNonNullElse(getTransition((int[])element).getName(), "");
			}

			@Override
			protected void setValue(Object element, Object value) {
				// Clearing the cell stores null rather than "", turning it back into the null that
				// getValue maps to "".
				getTransition((int[])element).name = Strings.emptyToNull((String)value);
				tableViewer.refresh();
			}
		});

		//----------------
		final TableViewerColumn shortNameColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		shortNameColumn.getColumn().setText("Short Name");
		shortNameColumn.setLabelProvider(ColumnLabelProvider.createTextProvider(o -> getTransition((int[])o).shortName));
		shortNameColumn.setEditingSupport(new EditingSupport(tableViewer) {
			@Override
			protected CellEditor getCellEditor(Object element) {
				return new TextCellEditor(tableViewer.getTable());
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}

			@Override
			protected Object getValue(Object element) {
				return getTransition((int[])element).shortName;
			}

			@Override
			protected void setValue(Object element, Object value) {
				// The trimmed input is stored only if it is "#" or passes the name check.
				// Otherwise a warning shows and the old short name is kept.
				var valueStripped = ((String)value).trim();
				if ("#".equals(valueStripped) || SemanticUtil.isValidNameVariableTrackerTableDist(valueStripped)) {
					getTransition((int[])element).shortName = valueStripped;
					tableViewer.refresh();
				} else {
					MessageDialog.openWarning(null, "Invalid short name", "Enter a valid short name. Only letters, digits, underscores.\n" +
						"(It will be used in the names of model elements such as variables and distributions).");
				}
			}
		});

		//----------------
		tableColumnLayout.setColumnData(fromStateColumn.getColumn(), new ColumnWeightData(75));
		tableColumnLayout.setColumnData(toStateColumn.getColumn(), new ColumnWeightData(75));
		tableColumnLayout.setColumnData(transitionColumn.getColumn(), new ColumnWeightData(50));
		tableColumnLayout.setColumnData(transitionNameColumn.getColumn(), new ColumnWeightData(100));
		tableColumnLayout.setColumnData(shortNameColumn.getColumn(), new ColumnWeightData(100));
	}

	/**
	 * indices[0] picks the state (matrix row), indices[1] its transition to that state (column).
	 */
	private MarkovModelWizardTransition getTransition(int[] indices) {
		return states.get(indices[0]).transitions.get(indices[1]);
	}

	/**
	 * Example: states A, B and a dead C give rows {0,0},{0,1},{0,2},{1,0},{1,1},{1,2}. C has no
	 * rows but is still a target column.
	 */
	private void updateTransitionsTableViewer() {
		List<int[]> inputList = new ArrayList<>(); // indices for the states, rows of the table

		for (int i = 0; i < states.size(); ++i) {
			if (!states.get(i).isDeadState) {	// dead states have no outgoing transitions
				for (int j = 0; j < states.size(); ++j) {
					inputList.add(new int[]{ i, j });
				}
			}
		}

		// setInput creates the TableItems, which must exist before getItem(r) below.
		tableViewer.setInput(inputList);

		// Coloring rows according to from state, even-indexed row segments are white
		for (int r = 0; r < inputList.size(); ++r) {
			TableItem item = tableViewer.getTable().getItem(r);
			int[] indices = inputList.get(r);
			// Missing short names become "#" on the diagonal and "" elsewhere. Dead states'
			// transitions are never listed, so they are left unset.
			if (getTransition(indices).shortName == null) { // initialize shortNames
				getTransition(indices).shortName = indices[0] == indices[1] ? "#" : "";
			}
			// Each block has states.size() rows, so r / states.size() is the block number. With
			// three states, rows 0–2 use bgColors[1] and rows 3–5 use bgColors[0]. Blocks count
			// only the non-dead from-states.
			item.setBackground(bgColors[((r / states.size()) + 1) % 2]);
		}

		// Re-reads the labels so the short names filled in above appear.
		tableViewer.refresh();
	}

	/**
	 * Static, so created once when the class loads. Index 0 is light grey and index 1 is the
	 * system white.
	 */
	static Color[] bgColors = new Color[] {
		new Color(240, 240, 240),
		Display.getDefault().getSystemColor(SWT.COLOR_WHITE),
	};

	/**
	 * Replaces the list and rebuilds every row. Call again after the count, order or dead flags of
	 * the states change.
	 */
	public void setStates(List<MarkovModelWizardState> states) {
		this.states = states;
		updateTransitionsTableViewer();
	}
}
