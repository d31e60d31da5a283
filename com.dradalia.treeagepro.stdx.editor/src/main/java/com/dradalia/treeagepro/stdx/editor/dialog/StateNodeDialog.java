/*
 * Lets the user renumber a diagram's states by moving them up and down in a two-column table of id
 * and name. The constructor sorts the nodes by their current numeric id and gives them working ids
 * 1 to n; the Up and Down buttons swap the working ids of neighbouring rows and the viewer
 * re-sorts by them. The model is not touched until OK, which wraps the working ids in an undoable
 * command that the caller fetches with getCommand and executes itself.
 */
package com.dradalia.treeagepro.stdx.editor.dialog;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.stdx.editor.Activator;
import com.dradalia.treeagepro.stdx.model.StateNode;
import com.dradalia.treeagepro.stdx.model.StdxContainer;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public final class StateNodeDialog extends Dialog {

	/**
	 * Working copy of one state: the node, its name for display, and the editable id the row is
	 * sorted by; the ids stay a permutation of "1" to "n" because only swaps change them.
	 */
	private static final class StateElement {
		private final String stateName;
		private final StateNode stateNode;
		private String stateId;

		private StateElement(StateNode stateNode, int originalIndex) {
			this.stateNode = stateNode;
			this.stateId = Integer.toString(originalIndex);
			this.stateName = stateNode.getName();
		}
	}

	/**
	 * Writes the working ids into the nodes and puts the previous ids back on undo.
	 */
	private static final class SetStateIdsCommand extends Command {

		private final List<StateElement> states;
		private Map<String, String> oldValues;

		private SetStateIdsCommand(List<StateElement> states) {
			this.states = states;
		}

		@Override
		public void execute() {
			// Old ids are keyed by the new working id, which is unique because the working ids are
			// a permutation; the map is rebuilt on each execute, so a redo after undo records the
			// ids the undo restored.
			oldValues = new HashMap<>();
			for (StateElement stateElement : states) {
				oldValues.put(stateElement.stateId, stateElement.stateNode.getId());
				stateElement.stateNode.setId(stateElement.stateId);
			}
		}

		@Override
		public void undo() {
			for (StateElement stateElement : states) {
				stateElement.stateNode.setId(oldValues.get(stateElement.stateId));
			}
		}

		@Override
		public void redo() {
			execute();
		}
	}

	private final List<StateElement> states = new ArrayList<>();
	private TableViewer tableViewer;
	private final StateNode selectedNode;
	private Command command;

	public StateNodeDialog(StdxContainer diagram, StateNode selectedNode) {
		super((Shell) null);
		// Every node in the container must be a StateNode whose id parses as an integer, otherwise
		// the cast or the sort throws.
		ArrayList<DiagramNode> tempStates = new ArrayList<>(diagram.getNodes());
		tempStates.sort((o1, o2) -> Integer.compare(Integer.parseInt(((StateNode) o1).getId()),
				Integer.parseInt(((StateNode) o2).getId())));
		// Positions in the sorted list become the working ids, so ids 3, 7 and 10 become "1", "2"
		// and "3"; pressing OK without moving anything still writes this compacted numbering.
		for (int i = 0; i < tempStates.size(); i++) {
			states.add(new StateElement((StateNode) tempStates.get(i), i + 1));
		}
		this.selectedNode = selectedNode;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Reorder State Indexes");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		createEditor(container);

		Composite buttonComp = new Composite(container, SWT.NONE);
		buttonComp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		buttonComp.setLayout(new GridLayout(3, false));

		Composite emptyComp = new Composite(buttonComp, SWT.NONE);
		emptyComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) emptyComp.getLayoutData()).heightHint = 15;

		Button upButton = new Button(buttonComp, SWT.NONE);
		upButton.setText("Up");
		upButton.setImage(Activator.getDefault().getImage("com.dradalia.treeagepro.stdx.editor", "/icons/obj16/move-up.png"));
		GridData layoutData = GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).create();
		upButton.setLayoutData(layoutData);
		upButton.addSelectionListener((SimpleSelectionListener) this::moveUp);

		Button downButton = new Button(buttonComp, SWT.NONE);
		downButton.setText("Down");
		downButton.setImage(Activator.getDefault().getImage("com.dradalia.treeagepro.stdx.editor", "/icons/obj16/move-down.png"));
		downButton.setLayoutData(GridDataFactory.copyData(layoutData));
		downButton.addSelectionListener((SimpleSelectionListener) this::moveDown);

		return container;
	}

	private void createEditor(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		(new Label(container, SWT.NONE)).setText("States");

		Table table = createTable(container);
		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(new TableLabelProvider());
		// Sorting is numeric so that "10" follows "9"; with working ids 1 to n, the row at index i
		// holds the element with id i+1.
		tableViewer.setComparator(new ViewerComparator() {

			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				StateElement o1 = (StateElement) e1;
				StateElement o2 = (StateElement) e2;
				return Integer.compare(Integer.parseInt(o1.stateId), Integer.parseInt(o2.stateId));
			}
		});
		tableViewer.setInput(states);
		// getElementAt returns rows in sorted order, so the index found is the table row to
		// select; if selectedNode is not listed, no row is selected.
		for (int i = 0; i < states.size(); i++) {
			if (((StateElement) tableViewer.getElementAt(i)).stateNode == selectedNode) {
				tableViewer.getTable().setSelection(i);
				break;
			}
		}
	}

	private final class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Column 0 shows the working id, every other column the state name.
			if (columnIndex == 0)
				return ((StateElement) element).stateId;
			else
				return ((StateElement) element).stateName;
		}
	}

	/**
	 * The column layout splits the width 1:3 between id and name, and the container hint asks for
	 * about 350 by 250 pixels.
	 */
	private static Table createTable(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		((GridData) container.getLayoutData()).widthHint = 350;
		((GridData) container.getLayoutData()).heightHint = 250;
		
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		container.setLayout(tableColumnLayout);
		Table table = new Table(container, SWT.BORDER | SWT.FULL_SELECTION);
		TableColumn indexColumn = new TableColumn(table, SWT.NONE);
		tableColumnLayout.setColumnData(indexColumn, new ColumnWeightData(1));
		TableColumn stateNameColumn = new TableColumn(table, SWT.NONE);
		tableColumnLayout.setColumnData(stateNameColumn, new ColumnWeightData(3));
		table.setLinesVisible(true);
		return table;
	}

	private void moveUp() {
		int selection = tableViewer.getTable().getSelectionIndex();
		// Nothing happens with no selection (index -1) or on the top row.
		if (selection > 0 && states.size() > 1) {
			int newSelection = selection - 1;
			StateElement currentItem = (StateElement) tableViewer.getTable().getItem(selection).getData();
			StateElement aboveItem = (StateElement) tableViewer.getTable().getItem(newSelection).getData();
			// Swapping the ids rather than the list entries moves the row, because refresh
			// re-sorts by id; the selection then follows the moved element. Example: selecting row
			// 2 (id "3") swaps it with id "2", and after refresh it sits at row 1.
			String tempIndex = currentItem.stateId;
			currentItem.stateId = aboveItem.stateId;
			aboveItem.stateId = tempIndex;
			tableViewer.refresh();
			tableViewer.getTable().setSelection(newSelection);
		}
	}

	private void moveDown() {
		int selection = tableViewer.getTable().getSelectionIndex();
		// Mirror of moveUp: needs a selection with a row below it.
		if (selection >= 0 && selection < states.size() - 1) {
			int newSelection = selection + 1;
			StateElement currentItem = (StateElement) tableViewer.getTable().getItem(selection).getData();
			StateElement belowItem = (StateElement) tableViewer.getTable().getItem(newSelection).getData();
			String tempIndex = currentItem.stateId;
			currentItem.stateId = belowItem.stateId;
			belowItem.stateId = tempIndex;
			tableViewer.refresh();
			tableViewer.getTable().setSelection(newSelection);
		}
	}

	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		// The command is built only here, so getCommand returns null after Cancel.
		command = new SetStateIdsCommand(states);
		super.okPressed();
	}

	public Command getCommand() {
		return command;
	}
}
