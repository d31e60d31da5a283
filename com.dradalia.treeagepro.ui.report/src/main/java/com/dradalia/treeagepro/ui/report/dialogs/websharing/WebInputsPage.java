/*
 * Builds the web-inputs page for sharing a tree document: one checkbox table for the document's
 * variables and one for its tables. In these tables the user picks which elements reviewers may
 * edit on the web and edits the descriptions shown there. The constructor seeds the editable-name
 * sets from each element's current web-edit flag and computes a warning per variable once. All
 * edits go into those sets and the description maps, and only saveChanges writes them back. For
 * variables, a warning line under the table lists the warnings of the currently selected variables
 * and is rebuilt after every selection change.
 */
package com.dradalia.treeagepro.ui.report.dialogs.websharing;

import static java.util.stream.Collectors.joining;
import static org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.analysis.WayData;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.MessageLine;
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
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

final class WebInputsPage {

	private final TableViewer variablesTableViewer, tablesTableViewer;
	private final TreeDocument document;
	private final TreePreferencesCache prefs;
	/**
	 * Names are held in case-insensitive sets, so a variable or table is found here regardless of
	 * letter case.
	 */
	private final Set<String> editableVariables, editableTables;
	/**
	 * Variable name to its warning text, computed once in the constructor. "Select All" skips any
	 * name found here.
	 */
	private final Map<String, String> variablesWarnings = new HashMap<>();
	/**
	 * Holds only descriptions the user committed in the table, keyed by the element itself.
	 * Elements without an entry show and keep their current label.
	 */
	private final Map<Variable, String> variableDescriptions;
	private final Map<Table, String> tableDescriptions;
	/**
	 * Button row of the variables group. It also parents the warning line, so it must exist before
	 * updateStatusLine runs.
	 */
	private final Composite bottomComposite;
	/**
	 * Null whenever no warning is shown.
	 */
	private MessageLine statusLine;

	WebInputsPage(TreeDocument document, Composite webInputsTabPage) {
		this.document = document;
		this.prefs = new TreePreferencesCache(document.getActivePreferencesSet());
		editableVariables = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		editableTables = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		for (Variable v : document.getVariables()) {
			if (SemanticUtil.canEditOnWeb(v))
				editableVariables.add(v.getNameID());
			List<TreeNode> definitions = new ArrayList<>();
			// Definitions are gathered under the active root node and then passed to the warning
			// check for this variable.
			SemanticUtil.getDefinitionsInContext(v, document.getActiveRootNode(), definitions);
			String warning = WayData.checkWarning(v, definitions, prefs, document);
			if (warning != null)
				variablesWarnings.put(v.getNameID(), warning);
		}
		for (Table t : document.getTables()) {
			if (SemanticUtil.canEditOnWeb(t))
				editableTables.add(t.getNameID());
		}
		variableDescriptions = new HashMap<>();
		tableDescriptions = new HashMap<>();
		Group variablesTableGroup = createGroup(webInputsTabPage, "Select the variables that reviewers can view and edit on the web:");
		variablesTableViewer = fillVariablesTable(variablesTableGroup);
		// The order matters here: updateStatusLine puts the warning line into bottomComposite, so
		// the row is built first.
		bottomComposite = createBottomComposite(variablesTableGroup);
		addVariablesSelectButtons();
		updateStatusLine();
		Group tablesTableGroup = createGroup(webInputsTabPage, "Select the tables that reviewers can view and edit on the web:");
		tablesTableViewer = fillTablesTable(tablesTableGroup);
		// This local shadows the field of the same name. The tables group gets its own button row
		// with no warning line.
		Composite bottomComposite = createBottomComposite(tablesTableGroup);
		addTablesSelectButtons(bottomComposite);
	}

	private static Group createGroup(Composite webInputsTabPage, String text) {
		Group group = new Group(webInputsTabPage, SWT.NONE);
		group.setText(text);
		group.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		return group;
	}

	private TableViewer fillVariablesTable(Composite variablesTableGroup) {
		TableColumnLayout layout = new TableColumnLayout();
		Composite tableComposite = createTableComposite(variablesTableGroup, layout);

		TableViewer viewer = createTableViewer(tableComposite);

		TableViewerColumn viewerCheckColumn = new TableViewerColumn(viewer, SWT.NONE);
		TableViewerColumn viewerNameColumn = new TableViewerColumn(viewer, SWT.NONE);
		TableViewerColumn viewerRootColumn = new TableViewerColumn(viewer, SWT.NONE);
		TableViewerColumn viewerDescriptionColumn = new TableViewerColumn(viewer, SWT.NONE);
		viewerCheckColumn.getColumn().setText("Edit on Web");
		viewerNameColumn.getColumn().setText("Variable");
		viewerRootColumn.getColumn().setText("Root Definition");
		viewerDescriptionColumn.getColumn().setText("Description (seen on web)");
		// The weights share the table width in the ratio 1:2:3:4, so the checkbox column gets 1/10
		// of it and the description column 4/10.
		layout.setColumnData(viewerCheckColumn.getColumn(), new ColumnWeightData(1));
		layout.setColumnData(viewerNameColumn.getColumn(), new ColumnWeightData(2));
		layout.setColumnData(viewerRootColumn.getColumn(), new ColumnWeightData(3));
		layout.setColumnData(viewerDescriptionColumn.getColumn(), new ColumnWeightData(4));

		viewerCheckColumn.setLabelProvider(DialogUtilities.createCheckBoxColumnLabelProvider(element -> isVariableEditableOnWeb((Variable) element)));
		viewerNameColumn.setLabelProvider(ColumnLabelProvider.createTextProvider(e -> ((Variable) e).getNameID()));
		viewerRootColumn.setLabelProvider(ColumnLabelProvider.createTextProvider(e -> SemanticUtil.getVariableRootDefinition((Variable) e)));
		viewerDescriptionColumn.setLabelProvider(ColumnLabelProvider.createTextProvider(e -> getVariableDescription((Variable) e)));

		viewerCheckColumn.setEditingSupport(new EditingSupport(viewer) {
			protected CellEditor getCellEditor(Object element) {
				return new CheckboxCellEditor(null, SWT.CHECK);
			}

			protected boolean canEdit(Object element) {
				return true;
			}

			protected Object getValue(Object element) {
				return isVariableEditableOnWeb((Variable) element);
			}

			// Toggling a checkbox adds or removes the variable's name, redraws the rows, and
			// rebuilds the warning line for the new selection.
			protected void setValue(Object element, Object value) {
				if (value == Boolean.TRUE)
					editableVariables.add(((Variable) element).getNameID());
				else
					editableVariables.remove(((Variable) element).getNameID());
				viewer.refresh();
				updateStatusLine();
			}
		});

		viewerDescriptionColumn.setEditingSupport(new EditingSupport(viewer) {

			@Override
			protected CellEditor getCellEditor(Object element) {
				return editor;
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}

			@Override
			protected Object getValue(Object element) {
				return getVariableDescription((Variable) element);
			}

			// One text editor is created per column and reused for every row that is edited.
			private final TextCellEditor editor = new TextCellEditor(viewer.getTable());

			@Override
			protected void setValue(Object element, Object value) {
				// Any committed edit is stored, even if the text is unchanged, so it is later
				// written as the element's label.
				variableDescriptions.put((Variable) element, (String) value);
				viewer.refresh();
			}
		});

		// The rows are the document's own variable objects in sorted order, so the description map
		// keys match what saveChanges iterates.
		viewer.setInput(document.getVariables().stream().sorted(SemanticUtil.TREE_ELEMENT_COMPARATOR).toList());

		return viewer;
	}

	/**
	 * Mirrors fillVariablesTable but has no root-definition column and no warning line.
	 */
	private TableViewer fillTablesTable(Composite tablesTableGroup) {
		TableColumnLayout layout = new TableColumnLayout();
		Composite tableComposite = createTableComposite(tablesTableGroup, layout);

		TableViewer viewer = createTableViewer(tableComposite);

		TableViewerColumn viewerCheckColumn = new TableViewerColumn(viewer, SWT.NONE);
		TableViewerColumn viewerNameColumn = new TableViewerColumn(viewer, SWT.NONE);
		TableViewerColumn viewerDescriptionColumn = new TableViewerColumn(viewer, SWT.NONE);
		viewerCheckColumn.getColumn().setText("Edit on Web");
		viewerNameColumn.getColumn().setText("Table");
		viewerDescriptionColumn.getColumn().setText("Description (seen on web)");
		layout.setColumnData(viewerCheckColumn.getColumn(), new ColumnWeightData(1));
		layout.setColumnData(viewerNameColumn.getColumn(), new ColumnWeightData(2));
		layout.setColumnData(viewerDescriptionColumn.getColumn(), new ColumnWeightData(4));

		viewerCheckColumn.setLabelProvider(DialogUtilities.createCheckBoxColumnLabelProvider(element -> isTableEditableOnWeb((Table) element)));
		viewerNameColumn.setLabelProvider(ColumnLabelProvider.createTextProvider(e -> ((Table) e).getNameID()));
		viewerDescriptionColumn.setLabelProvider(ColumnLabelProvider.createTextProvider(e -> getTableDescription((Table) e)));

		viewerCheckColumn.setEditingSupport(new EditingSupport(viewer) {
			protected CellEditor getCellEditor(Object element) {
				return new CheckboxCellEditor(null, SWT.CHECK);
			}

			protected boolean canEdit(Object element) {
				return true;
			}

			protected Object getValue(Object element) {
				return isTableEditableOnWeb((Table) element);
			}

			// Unlike the variables table, a table toggle does not touch any status line.
			protected void setValue(Object element, Object value) {
				if (value == Boolean.TRUE)
					editableTables.add(((Table) element).getNameID());
				else
					editableTables.remove(((Table) element).getNameID());
				viewer.refresh();
			}
		});

		viewerDescriptionColumn.setEditingSupport(new EditingSupport(viewer) {

			@Override
			protected CellEditor getCellEditor(Object element) {
				return editor;
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}

			@Override
			protected Object getValue(Object element) {
				return getTableDescription((Table) element);
			}

			private final TextCellEditor editor = new TextCellEditor(viewer.getTable());

			@Override
			protected void setValue(Object element, Object value) {
				tableDescriptions.put((Table) element, (String) value);
				viewer.refresh();
			}
		});

		viewer.setInput(document.getTables().stream().sorted(SemanticUtil.TREE_ELEMENT_COMPARATOR).toList());

		return viewer;
	}

	private static Composite createTableComposite(Composite variablesTableGroup, TableColumnLayout layout) {
		Composite tableComposite = new Composite(variablesTableGroup, SWT.NONE);
		tableComposite.setLayout(layout);
		tableComposite.setLayoutData(GridDataFactory.fillDefaults().indent(0, 5).grab(true, true).span(2, 1).create());
		return tableComposite;
	}

	private static TableViewer createTableViewer(Composite tableComposite) {
		TableViewer viewer = new TableViewer(tableComposite, SWT.BORDER | SWT.FULL_SELECTION);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setHeaderBackground(ColorConstants.button);
		return viewer;
	}

	private boolean isVariableEditableOnWeb(Variable v) {
		return editableVariables.contains(v.getNameID());
	}

	private String getVariableDescription(Variable v) {
		// containsKey is used so that an edited entry, even empty text, wins over the label.
		return variableDescriptions.containsKey(v) ? variableDescriptions.get(v) : v.getLabel();
	}

	private boolean isTableEditableOnWeb(Table t) {
		return editableTables.contains(t.getNameID());
	}

	private String getTableDescription(Table t) {
		return tableDescriptions.containsKey(t) ? tableDescriptions.get(t) : t.getLabel();
	}

	private static Composite createBottomComposite(Composite variablesTableGroup) {
		Composite composite = new Composite(variablesTableGroup, SWT.NONE);
		// Two columns hold the Select All and Deselect All buttons side by side. The warning line
		// spans both columns beneath them.
		composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 2).spacing(5, 0).create());
		return composite;
	}

	private void addVariablesSelectButtons() {
		Button selectAll = createSelectAllButton(bottomComposite);
		Button deselectAllButton = createDeselectAllButton(bottomComposite);

		// The set is cleared first, so a variable with a warning ends up unchecked even if the
		// user had checked it by hand.
		selectAll.addSelectionListener(widgetSelectedAdapter(e -> {
			editableVariables.clear();
			for (Variable v : document.getVariables())
				if (!variablesWarnings.containsKey(v.getNameID()))
					editableVariables.add(v.getNameID());
			variablesTableViewer.refresh();
			updateStatusLine();
		}));
		deselectAllButton.addSelectionListener(widgetSelectedAdapter(e -> {
			editableVariables.clear();
			variablesTableViewer.refresh();
			updateStatusLine();
		}));
	}

	private void addTablesSelectButtons(Composite bottomComposite) {
		Button selectAll = createSelectAllButton(bottomComposite);
		Button deselectAllButton = createDeselectAllButton(bottomComposite);

		// Tables have no warnings, so Select All here checks every table.
		selectAll.addSelectionListener(widgetSelectedAdapter(e -> {
			editableTables.clear();
			for (Table t : document.getTables())
				editableTables.add(t.getNameID());
			tablesTableViewer.refresh();
		}));
		deselectAllButton.addSelectionListener(widgetSelectedAdapter(e -> {
			editableTables.clear();
			tablesTableViewer.refresh();
		}));
	}

	private static Button createDeselectAllButton(Composite bottomComposite) {
		return WidgetFactory.button(SWT.PUSH).text("Deselect All")
				.layoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.BEGINNING).indent(1, 0).create())
				.create(bottomComposite);
	}

	private static Button createSelectAllButton(Composite bottomComposite) {
		return WidgetFactory.button(SWT.PUSH).text(" Select All ")
				.layoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.BEGINNING).indent(1, 0).create())
				.create(bottomComposite);
	}

	private void updateStatusLine() {
		// The warning line is disposed and recreated on each call rather than updated in place.
		if (statusLine != null) {
			statusLine.dispose();
			statusLine = null;
		}
		if (!editableVariables.isEmpty()) {
			// Only selected variables contribute warnings, in the set's case-insensitive name
			// order. The list goes through limitWarningsList with a cap of 8. For example, if
			// three variables are checked and one of them has a warning, a single warning is
			// shown.
			List<String> warnings = StringUtil.limitWarningsList(editableVariables.stream().map(variablesWarnings::get).filter(Objects::nonNull).toList(), 8);
			if (!warnings.isEmpty()) {
				statusLine = new MessageLine(bottomComposite);
				statusLine.setAlignment(SWT.LEFT);
				statusLine.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());

				// A WARNING-severity status is shown through setErrorStatus, which MessageLine
				// uses for any non-OK status.
				statusLine.setErrorStatus(new Status(IStatus.WARNING, "com.dradalia.treeagepro.ui",
						warnings.stream().collect(joining("\n"))));
			}
		}
		// The row is relaid out because the warning line may have been added or removed.
		bottomComposite.requestLayout();
	}

	/**
	 * The web-edit flag is rewritten for every variable and table, including unchanged ones.
	 * Labels are rewritten only for the descriptions the user actually edited.
	 */
	void saveChanges() {
		save(document.getVariables(), editableVariables);
		save(document.getTables(), editableTables);
		variableDescriptions.forEach(TreeElement::setLabel);
		tableDescriptions.forEach(TreeElement::setLabel);
	}

	private static <T extends TreeElement> void save(List<T> elements, Set<String> editableSet) {
		for (TreeElement e : elements) {
			// The lookup is case-insensitive because the editable sets are TreeSets ordered by
			// CASE_INSENSITIVE_ORDER.
			SemanticUtil.setEditOnWeb(e, editableSet.contains(e.getNameID()));
		}
	}

}
