/*
 * Provides the sheet for global trackers: a three-column tree of name, description and initial
 * value, where cells edit as text and whole trackers open in an add or change dialog. The
 * superclass drives it through the overridden hooks: getColumns supplies headers, configureEditor
 * wires the JFace cell editors in GLOBALS_PROPERTIES order, findElement resolves a name against
 * the tree document, and getFilter narrows which model notifications refresh the sheet.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree;

import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst.GLOBALS_PROPERTIES;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst.TreeType.GLOBAL_TRACKERS_TREE;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.COLOR1;

import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.ui.dialogs.variables.AddChangeTrackerDialog;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst.TreeType;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.JFaceTreeElementsEditor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Editor;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;

import java.util.Arrays;

import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Represents the behavior/creation of global trackers workflow sheet
 */
public class GlobalTrackersSection extends AbstractTreeElementsSection {

	@Override
	protected TreeType getTreeType() {
		return GLOBAL_TRACKERS_TREE;
	}

	@Override
	public ColumnDescriptor[] getColumns() {
		// Column order here must match GLOBALS_PROPERTIES (NAME, DESCRIPTION, INITIAL_VALUE),
		// because cell editors are assigned by the same index.
		return new ColumnDescriptor[] { new ColumnDescriptor(null, "Name", COLOR1, 125, Editor.TEXT),
				new ColumnDescriptor(null, "Description", COLOR1, 150, Editor.TEXT),
				new ColumnDescriptor(null, "Initial Value", COLOR1, 80, Editor.TEXT) };
	}

	@Override
	protected TreeElement findElement(String name) {
		return getTreeDocument().findTracker(name);
	}

	@Override
	public NotificationFilter getFilter() {
		// A notification passes only if the base filter accepts it and it is a change to the
		// document's globals feature, comes from any Tracker, or comes from a tree preferences
		// set.
		return super.getFilter()
				.and(NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_DOCUMENT__GLOBALS)
						.or(NotificationFilter.createNotifierTypeFilter(Tracker.class))
						.or(NotificationFilter.createNotifierTypeFilter(TreePackage.Literals.TREE_PREFERENCES_SET)));
	}

	@Override
	public void openAddEditDialog(Object element) {
		// A null element means no row is selected, so the dialog is built on the tree document to
		// add a new tracker; otherwise the given Tracker is edited.
		if (element != null)
			new AddChangeTrackerDialog((Tracker) element, true).open();
		else
			new AddChangeTrackerDialog(getTreeDocument(), true).open();
	}

	@Override
	public void configureEditor() {
		// configure column properties and cell editors
		TreeViewer treeViewer = ((JFaceTreeElementsEditor) treeElementsEditor).getTreeViewer();
		Tree tree = treeViewer.getTree();
		treeViewer.setColumnProperties(GLOBALS_PROPERTIES);
		CellEditor[] cellEditors = new CellEditor[GLOBALS_PROPERTIES.length];
		// One text editor per property keeps editor i aligned with column property i; with three
		// properties this yields three editors on the same Tree.
		Arrays.setAll(cellEditors, i -> {
			return new TextCellEditor(tree);
		});

		// Each editor whose control is a Text widget is registered for focus tracking.
		for (CellEditor editor : cellEditors)
			if ((editor != null) && (editor.getControl() instanceof Text))
				ApplicationUtil.setFocusTracker(editor.getControl());

		// Focus listeners are attached before the editors are handed to the viewer.
		setFocusListeners(cellEditors);
		treeViewer.setCellEditors(cellEditors);
	}

}
