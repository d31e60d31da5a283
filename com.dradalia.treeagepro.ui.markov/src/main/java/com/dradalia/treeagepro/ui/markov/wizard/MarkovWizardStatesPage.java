/*
 * A wizard page for editing the state list of a MarkovWizardData: a spinner resizes it, a table
 * edits names and dead-state flags, and up/down tool items reorder states. Every edit writes
 * straight into the live list given to setStore, then refreshes the viewer. Reordering swaps both
 * a state's row and its matching column in every transition list, so the state matrix stays
 * aligned. setStore must be called before the user can use the controls, since wizardData starts
 * null.
 */
package com.dradalia.treeagepro.ui.markov.wizard;

import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.Collections;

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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class MarkovWizardStatesPage extends Composite {
	/**
	 * Set by setStore and changed in place by all listeners below.
	 */
	private MarkovWizardData wizardData;
	private Spinner spinner;
	private TableViewer statesTableViewer;
	private ToolItem stateMoveDownItem;
	private ToolItem stateMoveUpItem;

	public MarkovWizardStatesPage(MarkovModelWizardDialog dialog, Composite parent) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutFactory.fillDefaults().create());
		setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		Composite statesSpinnerContainer = new Composite(this, SWT.NONE);
		statesSpinnerContainer.setLayout((GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(3).create()));
		statesSpinnerContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		new Label(statesSpinnerContainer, SWT.NONE).setText("Number of states:");

		// The 1–100 range means setNumberOfStates never gets zero or a negative count from this
		// page.
		spinner = new Spinner(statesSpinnerContainer, SWT.BORDER);
		spinner.setMinimum(1);
		spinner.setMaximum(100);
		// The viewer's input is the same list that setNumberOfStates changes, so refresh alone
		// shows added or removed rows. The buttons are updated because the selected row may now be
		// last or gone.
		spinner.addSelectionListener((SimpleSelectionListener)() -> {
			int v = spinner.getSelection();
			wizardData.setNumberOfStates(v);
			statesTableViewer.refresh();
			updateMoveUpDownButtons();
		});

		// RIGHT_TO_LEFT lays the tools out from the right, so the first-created down item sits at
		// the far right.
		ToolBar toolbar = new ToolBar(statesSpinnerContainer, SWT.RIGHT_TO_LEFT);
		toolbar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		stateMoveDownItem = new ToolItem(toolbar, SWT.NONE);
		stateMoveDownItem.setImage(Activator.getDefault().getImage("icons/etool16/down.png"));
		stateMoveDownItem.setToolTipText("Move down");

		stateMoveUpItem = new ToolItem(toolbar, SWT.NONE);
		stateMoveUpItem.setImage(Activator.getDefault().getImage("icons/etool16/up.png"));
		stateMoveUpItem.setToolTipText("Move up");

		// The index > 0 check also rejects -1, the value when nothing is selected.
		stateMoveUpItem.addSelectionListener((SimpleSelectionListener)() -> {
			int index = statesTableViewer.getTable().getSelectionIndex();
			if (index > 0) {
				swapStates(index, index - 1);
				statesTableViewer.refresh();
				updateMoveUpDownButtons();
			}
		});

		stateMoveDownItem.addSelectionListener((SimpleSelectionListener)() -> {
			int index = statesTableViewer.getTable().getSelectionIndex();
			if (index < wizardData.states.size() - 1) {
				swapStates(index, index + 1);
				statesTableViewer.refresh();
				updateMoveUpDownButtons();
			}
		});

		Composite statesTableComposite = new Composite(this, SWT.NONE);
		TableColumnLayout statesTableColumnLayout = new TableColumnLayout();
		statesTableComposite.setLayout(statesTableColumnLayout);
		statesTableComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).minSize(500, 200).create());

		// FULL_SELECTION lets a click anywhere in a row select it, which the move buttons depend
		// on.
		statesTableViewer = new TableViewer(statesTableComposite, SWT.RESIZE | SWT.BORDER | SWT.FULL_SELECTION);
		statesTableViewer.getTable().setLinesVisible(true);
		statesTableViewer.getTable().setHeaderVisible(true);
		statesTableViewer.getTable().setHeaderBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		statesTableViewer.setContentProvider(ArrayContentProvider.getInstance());

		//----------------
		TableViewerColumn nameColumn = new TableViewerColumn(statesTableViewer, SWT.NONE);
		nameColumn.getColumn().setText("State Name (click to edit)");
		nameColumn.setLabelProvider(ColumnLabelProvider.createTextProvider(o -> ((MarkovModelWizardState)o).name));
		// Any text is accepted. After a rename, the dialog gets the chance to update its buttons.
		nameColumn.setEditingSupport(new EditingSupport(statesTableViewer) {
			@Override
			protected CellEditor getCellEditor(Object element) {
				return new TextCellEditor(statesTableViewer.getTable());
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}

			@Override
			protected Object getValue(Object element) {
				return ((MarkovModelWizardState)element).name;
			}

			@Override
			protected void setValue(Object element, Object value) {
				((MarkovModelWizardState)element).name = (String)value;
				statesTableViewer.refresh();
				// Calls back into the owning dialog so its button state follows the new name.
				dialog.updateButtons();
			}
		});

		//----------------
		TableViewerColumn isDeadStateColumn = new TableViewerColumn(statesTableViewer, SWT.NONE);
		isDeadStateColumn.getColumn().setText("Is Dead State");
		isDeadStateColumn.setLabelProvider(DialogUtilities.createCheckBoxColumnLabelProvider(o -> ((MarkovModelWizardState)o).isDeadState));
		isDeadStateColumn.setEditingSupport(new EditingSupport(statesTableViewer) {
			@Override
			protected CellEditor getCellEditor(Object element) {
				// A CheckboxCellEditor has no visible control; activating the cell just flips the
				// Boolean value.
				return new CheckboxCellEditor(null, SWT.CHECK);
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}

			@Override
			protected Object getValue(Object element) {
				return ((MarkovModelWizardState)element).isDeadState;
			}

			@Override
			protected void setValue(Object element, Object value) {
				((MarkovModelWizardState)element).isDeadState = (Boolean)value;
				statesTableViewer.refresh();
			}
		});

		//----------------
		statesTableColumnLayout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(100));
		statesTableColumnLayout.setColumnData(isDeadStateColumn.getColumn(), new ColumnWeightData(50));

		statesTableViewer.addSelectionChangedListener((event) -> {
			updateMoveUpDownButtons();
		});

		// Safe before setStore: with no selection the index is -1, and the check in
		// updateMoveUpDownButtons stops before wizardData is read.
		updateMoveUpDownButtons();
	}

	/**
	 * Swaps columns a and b in every row, then rows a and b. Example: swapping 0 and 1 moves state
	 * 0's self-transition from column 0 to column 1 along with its row, so it stays on the
	 * diagonal.
	 */
	private void swapStates(int a, int b) {
		for (var state : wizardData.states) {
			Collections.swap(state.transitions, a, b);
		}
		Collections.swap(wizardData.states, a, b);
	}

	private void updateMoveUpDownButtons() {
		int index = statesTableViewer.getTable().getSelectionIndex();
		stateMoveUpItem.setEnabled(index > 0);
		// Down needs a real selection that is not the last row. The index >= 0 test is what keeps
		// wizardData unread when nothing is selected.
		stateMoveDownItem.setEnabled(index >= 0 && index < wizardData.states.size() - 1);
	}

	public void setStore(MarkovWizardData wizardData) {
		this.wizardData = wizardData;

		// A value set through code sends no selection event in SWT, so this does not resize the
		// data. The spinner just shows the current count.
		spinner.setSelection(wizardData.states.size());
		statesTableViewer.setInput(wizardData.states);
	}
}
