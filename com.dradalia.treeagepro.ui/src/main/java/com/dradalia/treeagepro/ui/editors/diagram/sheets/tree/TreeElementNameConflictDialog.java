/*
 * Shows a modal dialog for pasted names that clash with existing ones, where the user picks
 * rename, overwrite or skip for each clash and edits the rename target. Each clash starts as
 * RENAME with a generated "_copy" name. Table cell edits and the three bulk buttons change the
 * shared action objects in place, refresh the viewer and call validateInput, which blocks
 * confirmation until every rename target is valid and unique. showDialog returns the actions in
 * the order of the conflicting names on OK, and null on cancel or close. Pasted names that do not
 * clash appear only in a read-only list and are used as further names a rename must avoid.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree;

import static com.dradalia.treeagepro.core.util.SemanticUtil.isValidNameVariableTrackerTableDist;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.AbstractTreeElementsEditor.TreeElementNameConflictActionType.OVERWRITE;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.AbstractTreeElementsEditor.TreeElementNameConflictActionType.RENAME;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.AbstractTreeElementsEditor.TreeElementNameConflictActionType.SKIP;
import static com.dradalia.treeagepro.util.IterableUtil.mapList;
import static com.dradalia.treeagepro.util.StringUtil.getNounForm;
import static org.eclipse.jface.widgets.WidgetFactory.button;
import static org.eclipse.jface.widgets.WidgetFactory.composite;
import static org.eclipse.jface.widgets.WidgetFactory.label;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.ValidatedDialog;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.AbstractTreeElementsEditor.TreeElementNameConflictActionType;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/*
 * displays dialog that allows users to decide what to do with copy-pasted table elements (tracker/global trackers/variables)
 * that have same name as those ones from paste location
 */
final class TreeElementNameConflictDialog extends ValidatedDialog {

	/**
	 * Names of pasted elements that clash; their order is kept in conflictItems and in the
	 * returned actions.
	 */
	private final List<String> conflictElements; // old names
	private final List<String> noConflictElements;
	/**
	 * Held lower-cased so that every clash check ignores case.
	 */
	private final Set<String> existingNamesLC;// existing names for validation

	/**
	 * One row per conflicting name; each row owns a mutable action that the table and buttons edit
	 * directly.
	 */
	private final List<TreeElementNameConflictTableItem> conflictItems; // name/action/type
	private TableViewer conflictTableViewer;

	/**
	 * Stays null until okPressed fills it.
	 */
	List<TreeElementNameConflictAction> actions; // only actions for elements with conflicting names
	private final String elementType;

	private TreeElementNameConflictDialog(Shell parent, String elementType, List<String> conflictingElements, List<String> noConflictElements, List<String> existingNames) {
		super(parent);

		this.conflictElements = conflictingElements;
		this.noConflictElements = noConflictElements;
		this.elementType = elementType;

		// existingNamesLC and noConflictElements must be set before conflictItems, because
		// suggestName reads both.
		existingNamesLC = existingNames.stream().map(String::toLowerCase).collect(Collectors.toSet());

		conflictItems = conflictingElements.stream().map(e ->
				new TreeElementNameConflictTableItem(e, new TreeElementNameConflictAction(RENAME, suggestName(e))) // generates proposal name automatically
		).collect(Collectors.toList());
	}

	public static List<TreeElementNameConflictAction> showDialog(Shell parent, String elementType, List<String> conflictingElements, List<String> noConflictElements, List<String> existingNames) {
		// pass pasted names to dialogue to display name conflict actions
		TreeElementNameConflictDialog dialog = new TreeElementNameConflictDialog(parent, elementType, conflictingElements, noConflictElements, existingNames);
		// Dialog.OK is the only return code that yields actions; any other code gives null.
		return dialog.open() == Dialog.OK ? dialog.actions : null;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Name conflict");
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		int numberOfElements = conflictElements.size() + noConflictElements.size();

		int contentIndent = 10;
		// Uses two columns only when both lists are non-empty, putting the conflict table on the
		// left and the list of new names on the right; otherwise everything is stacked in one
		// column.
		int numColumns = conflictElements.isEmpty() || noConflictElements.isEmpty() ? 1 : 2;

		Composite container = composite(SWT.NONE)
				.layout(GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(numColumns).spacing(20, 5).create())
				.layoutData(GridDataFactory.fillDefaults().grab(true, true).create())
				.create(parent);

		label(SWT.NONE)
				.layoutData(GridDataFactory.swtDefaults().span(numColumns, 1).create())
				.text("You are going to paste " + numberOfElements + ' ' + getNounForm(numberOfElements, elementType) + '.')
				.create(container);

		label(SWT.NONE)
				.layoutData(GridDataFactory.swtDefaults().span(numColumns, 1).indent(0, contentIndent).create())
				.text((conflictElements.size() == 1 ? "The " + elementType : "Some " + elementType + 's') + " already exist in the model. Choose how you want to resolve the " + getNounForm(conflictElements.size(), "conflict") + '.')
				.create(container);

		// Column headings are added only in the two-column layout; the first sits above the
		// conflict table and the second above the new-name list.
		if (!noConflictElements.isEmpty()) {
			label(SWT.NONE)
					.layoutData(GridDataFactory.swtDefaults().indent(0, contentIndent).create())
					.text("These " + elementType + "s already exist:")
					.create(container);

			label(SWT.NONE)
					.layoutData(GridDataFactory.swtDefaults().indent(0, contentIndent).create())
					.text("These " + elementType + "s are new:")
					.create(container);
		}

		createConflictTable(container);
		createNoConflictTable(container);
		createConflictButtons(container);
		createErrorArea(composite(SWT.NONE)
				.layout(GridLayoutFactory.fillDefaults().create())
				.layoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).create())
				.create(container));

		// Starts editing column 2 (New Name) of the first row. This requires at least one
		// conflicting name, since get(0) throws on an empty list.
		conflictTableViewer.editElement(conflictItems.get(0), 2);
		return container;
	}

	private void createConflictTable(Composite parent) {
		Composite localParent = composite(SWT.NONE).layoutData(GridDataFactory.fillDefaults().grab(true, true).create()).create(parent);
		TableColumnLayout layout = new TableColumnLayout();
		localParent.setLayout(layout);

		conflictTableViewer = new TableViewer(localParent, SWT.BORDER | SWT.FULL_SELECTION);
		conflictTableViewer.getTable().setLinesVisible(true);
		conflictTableViewer.getTable().setHeaderVisible(true);
		conflictTableViewer.getTable().setHeaderBackground(getHeaderColor());

		TableViewerColumn oldNameColumn = new TableViewerColumn(conflictTableViewer, SWT.NONE);
		oldNameColumn.getColumn().setText("Existing name");
		oldNameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TreeElementNameConflictTableItem) element).element;
			}
		});

		TableViewerColumn actionColumn = new TableViewerColumn(conflictTableViewer, SWT.NONE);
		actionColumn.getColumn().setText("Action");
		actionColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TreeElementNameConflictTableItem) element).action.type.displayName;
			}
		});
		// The combo value is an index into ACTIONS. ACTIONS follows enum declaration order, so the
		// ordinal returned by getValue and values()[index] in setValue map back and forth exactly.
		actionColumn.setEditingSupport(new EditingSupport(conflictTableViewer) {
			@Override
			protected void setValue(Object element, Object value) {
				((TreeElementNameConflictTableItem) element).action.type = TreeElementNameConflictActionType.values()[(int) value];
				conflictTableViewer.update(element, null);
				validateInput();
			}

			@Override
			protected Object getValue(Object element) {
				return ((TreeElementNameConflictTableItem) element).action.type.ordinal();
			}

			@Override
			protected CellEditor getCellEditor(Object element) {
				// Read-only, so only the listed actions can be chosen.
				return new ComboBoxCellEditor(conflictTableViewer.getTable(), TreeElementNameConflictAction.ACTIONS, SWT.READ_ONLY);
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}
		});

		TableViewerColumn newNameColumn = new TableViewerColumn(conflictTableViewer, SWT.NONE);
		newNameColumn.getColumn().setText("New Name");
		newNameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TreeElementNameConflictAction action = ((TreeElementNameConflictTableItem) element).action;
				// Rows that are not RENAME show an empty cell, but newName is kept, so switching
				// back to RENAME brings the earlier name back.
				return action.type == RENAME ? action.newName : "";
			}
		});
		// define issues with new name validation
		newNameColumn.setEditingSupport(new EditingSupport(conflictTableViewer) {
			@Override
			protected void setValue(Object element, Object value) {
				((TreeElementNameConflictTableItem) element).action.newName = (String) value;
				conflictTableViewer.update(element, null);
				validateInput();
			}

			@Override
			protected Object getValue(Object element) {
				return ((TreeElementNameConflictTableItem) element).action.newName;
			}

			@Override
			protected CellEditor getCellEditor(Object element) {
				TextCellEditor cellEditor = new TextCellEditor(conflictTableViewer.getTable());
				// Tab navigation is set up for column 2 and given canEdit, so the helper can check
				// which rows can be edited.
				DialogUtilities.addTabSupportForTableViewerWithEditor(this, cellEditor, 2, this::canEdit);
				return cellEditor;
			}

			@Override
			protected boolean canEdit(Object element) {
				// Only rows set to RENAME allow the new name to be edited.
				if (((TreeElementNameConflictTableItem) element).action.type == RENAME) {
					return true;
				}
				return false;
			}
		});

		// The relative weights 2:2:3 give the New Name column the largest share of the table
		// width.
		layout.setColumnData(oldNameColumn.getColumn(), new ColumnWeightData(2));
		layout.setColumnData(actionColumn.getColumn(), new ColumnWeightData(2));
		layout.setColumnData(newNameColumn.getColumn(), new ColumnWeightData(3));

		conflictTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		conflictTableViewer.setInput(conflictItems);
	}

	private void createConflictButtons(Composite parent) {
		Composite localParent = composite(SWT.NONE)
				.layout(GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(true).create())
				.layoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).create())
				.create(parent);

		button(SWT.PUSH)
				.text("Overwrite" + (conflictElements.size() > 1 ? " All" : ""))
				.layoutData(GridDataFactory.fillDefaults().create())
				.create(localParent)
				.addSelectionListener((SimpleSelectionListener) () -> {
					// Only the action type changes; new names stay as they were for a later switch
					// back to RENAME.
					conflictItems.forEach(i -> i.action.type = OVERWRITE);
					conflictTableViewer.refresh();
					validateInput();
				});

		button(SWT.PUSH)
				.text("Skip" + (conflictElements.size() > 1 ? " All" : ""))
				.layoutData(GridDataFactory.fillDefaults().create())
				.create(localParent)
				.addSelectionListener((SimpleSelectionListener) () -> {
					conflictItems.forEach(i -> i.action.type = SKIP);
					conflictTableViewer.refresh();
				validateInput();
				});

		button(SWT.PUSH)
				.text("Reset to Default" + (conflictElements.size() > 1 ? 's' : "") )
				.layoutData(GridDataFactory.fillDefaults().create())
				.create(localParent)
				.addSelectionListener((SimpleSelectionListener) () -> {
					// Sets every row back to its initial state, with RENAME and a freshly computed
					// suggestion.
					conflictItems.forEach(i -> {
						i.action.type = RENAME;
						i.action.newName = suggestName(i.element);
					});
					conflictTableViewer.refresh();
				validateInput();
				});
	}

	private void createNoConflictTable(Composite parent) {
		// With no new names, no table is created and the layout has one column.
		if (!noConflictElements.isEmpty()) {
			Table table = DialogUtilities.createSimpleOneColumnTable(parent, SWT.NONE, "Name",  noConflictElements);
			table.setHeaderBackground(getHeaderColor());
			table.getParent().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		}
	}

	/**
	 * Produces "X_copy", then "X_copy2", "X_copy3"… until no existing or new name matches, ignoring case.
	 * Suggestions are not checked against each other; validateInput reports duplicates.
	 */
	private String suggestName(String existingName) {
		String tmp;
		int copyCounter = 1;

		// Worked example: with "cost" and "cost_copy" existing, the first try "cost_copy" clashes,
		// the counter reaches 2 and the loop returns "cost_copy2".
		do {
			tmp = existingName + "_copy" + (copyCounter == 1 ? "" : copyCounter);
			copyCounter++;
		} while (existingNamesLC.contains(tmp.toLowerCase()) || noConflictElements.stream().anyMatch(tmp::equalsIgnoreCase));

		return tmp;
	}

	private static Color getHeaderColor() {
		// Light grey used for the header of both tables.
		return GUIHelper.getColor(245, 245, 245);
	}

	@Override
	protected void validateInput() {
		// Collects lower-cased new names and rename targets to catch duplicates among them.
		Set<String> set = noConflictElements.stream().map(String::toLowerCase).collect(Collectors.toCollection(HashSet::new));
		for (TreeElementNameConflictTableItem item : conflictItems) {
			if (item.action.type == RENAME) {
				String lowercaseName = item.action.newName.toLowerCase();
				// Checks run in this order for each RENAME row: clash with an existing name, name
				// syntax, then duplicates. The first failure sets the message and stops.
				if (existingNamesLC.contains(lowercaseName)) {
					setErrorMessage(
							"'" + item.action.newName + "' already exists");
					return;
				}
				if (!isValidNameVariableTrackerTableDist(item.action.newName)) {
					setErrorMessage(Messages.dlg_Distribution_EnterTheName);
					return;
				}
				// Set.add returns false when the name is already there. For example, rows renamed
				// "Cost" and "cost" fail on the second row, and the message shows the lower-cased
				// "cost".
				if (!set.add(lowercaseName)) {
					setErrorMessage("'" + lowercaseName + "' already exists");
					return;
				}
			}
		}
		// Reached only when every RENAME row passes. OVERWRITE and SKIP rows are never checked.
		setErrorMessage(null);
	}

	@Override
	protected void okPressed() {
		// Copies the action references into a list in row order; these are the same objects the
		// table edited.
		actions = mapList(conflictItems, v -> v.action);
		super.okPressed();
	}

	/**
	 * Pairs the clashing name, which never changes, with the action chosen for it.
	 */
	static final class TreeElementNameConflictTableItem {
		final String element;
		final TreeElementNameConflictAction action;

		private TreeElementNameConflictTableItem(String element, TreeElementNameConflictAction action) {
			this.element = element;
			this.action = action;
		}
	}

	// used in conflictTableViewer
	static final class TreeElementNameConflictAction {
		/**
		 * Display names in enum declaration order, so an index into this array equals the ordinal
		 * of the type.
		 */
		static final String[] ACTIONS = Stream.of(TreeElementNameConflictActionType.values())
				.map(v -> v.displayName).toArray(String[]::new);

		TreeElementNameConflictActionType type;
		String newName;

		private TreeElementNameConflictAction(TreeElementNameConflictActionType type, String newName) {
			this.type = type;
			this.newName = newName;
		}
	}
}
