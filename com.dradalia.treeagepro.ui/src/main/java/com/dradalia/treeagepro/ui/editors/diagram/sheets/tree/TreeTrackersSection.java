/*
 * Supplies the trackers sheet: a section that lists the document's trackers in a JFace tree viewer
 * with six columns. It looks trackers up by name and opens the add/change tracker dialog, either
 * for a selected tracker or for the document. Its notification filter narrows the base filter to
 * tracker, category, modification and preference changes. configureEditor expects
 * treeElementsEditor to be a JFaceTreeElementsEditor whose viewer holds a CustomCellModifier. It
 * installs the cell editors, then wires Tab traversal on the description and initial value cells
 * to that modifier.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree;

import static com.dradalia.model.tree.TreePackage.Literals.CATEGORY__NAME;
import static com.dradalia.model.tree.TreePackage.Literals.MARKOV_ANALYSIS_DATA__MODIFICATIONS;
import static com.dradalia.model.tree.TreePackage.Literals.TREE_DOCUMENT__CATEGORIES_ROOT;
import static com.dradalia.model.tree.TreePackage.Literals.TREE_DOCUMENT__TRACKERS;
import static com.dradalia.model.tree.TreePackage.Literals.TREE_ELEMENT__CATEGORIES;
import static com.dradalia.model.tree.TreePackage.Literals.TREE_PREFERENCES_SET;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst.TRACKERS_PROPERTIES;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.COLOR1;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Editor.CHECK_BOX;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Editor.COMBO;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Editor.TEXT;
import static org.eclipse.emf.transaction.NotificationFilter.createFeatureFilter;
import static org.eclipse.emf.transaction.NotificationFilter.createNotifierTypeFilter;

import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.treeagepro.ui.dialogs.variables.AddChangeTrackerDialog;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomCellModifier;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.JFaceTreeElementsEditor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;

import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class TreeTrackersSection extends AbstractTreeElementsSection {

	@Override
	protected TreeSheetsConst.TreeType getTreeType() {
		return TreeSheetsConst.TreeType.TRACKERS_TREE;
	}

	@Override
	protected TreeElement findElement(String name) {
		return getTreeDocument().findTracker(name);
	}


	/**
	 * Column order matches the cell editor indices in configureEditor: 0 name, 1 description, 2
	 * and 3 check boxes, 4 initial value, 5 category.
	 */
	@Override
	public ColumnDescriptor[] getColumns() {
		ColumnDescriptor[] columnDescriptors = {
				new ColumnDescriptor(null, "Name", COLOR1, 125, TEXT),
				new ColumnDescriptor(null, "Description", COLOR1, 150, TEXT),
				new ColumnDescriptor(null, "Show In Tree", COLOR1, 80, CHECK_BOX),
				new ColumnDescriptor(null, "Show In Rankings", COLOR1, 110, CHECK_BOX),
				new ColumnDescriptor(null, "Initial Value", COLOR1, 80, TEXT),
				new ColumnDescriptor(null, "Category", COLOR1, 125, COMBO),
		};
		return columnDescriptors;
	}


	/**
	 * A notification passes only if the base filter accepts it and it either touches one of the
	 * listed features or comes from a Tracker, Category, TrackerModification or tree preferences
	 * set notifier.
	 */
	@Override
	public NotificationFilter getFilter() {
		return super.getFilter().and(createFeatureFilter(TREE_DOCUMENT__TRACKERS)
				.or(createFeatureFilter(TREE_ELEMENT__CATEGORIES))
				.or(createFeatureFilter(CATEGORY__NAME))
				.or(createFeatureFilter(MARKOV_ANALYSIS_DATA__MODIFICATIONS))
				.or(createFeatureFilter(TREE_DOCUMENT__CATEGORIES_ROOT))
				.or(createNotifierTypeFilter(Tracker.class))
				.or(createNotifierTypeFilter(Category.class))
				.or(createNotifierTypeFilter(TrackerModification.class))
				.or(createNotifierTypeFilter(TREE_PREFERENCES_SET)));
	}

	/**
	 * A non-null selection is cast to Tracker, so any other element type throws
	 * ClassCastException; null opens the dialog on the current tree document instead.
	 */
	@Override
	public void openAddEditDialog(Object selectedElement) {
		if (selectedElement != null) {
			new AddChangeTrackerDialog((Tracker) selectedElement, false).open();
		} else {
			new AddChangeTrackerDialog(getTreeDocument(), false).open();
		}
	}


	@Override
	public void configureEditor() {
		JFaceTreeElementsEditor e = (JFaceTreeElementsEditor) treeElementsEditor;
		TreeViewer treeViewer = e.getTreeViewer();
		Tree tree = treeViewer.getTree();
		treeViewer.setColumnProperties(TRACKERS_PROPERTIES);
		// The array is sized from TRACKERS_PROPERTIES, so any slots past index 5 stay null; the
		// null check in the loop below skips them.
		CellEditor[] cellEditors = new CellEditor[TRACKERS_PROPERTIES.length];
		cellEditors[0] = new TextCellEditor(tree);
		cellEditors[1] = new TextCellEditor(tree);
		cellEditors[2] = new CheckboxCellEditor(tree);
		cellEditors[3] = new CheckboxCellEditor(tree);
		cellEditors[4] = new TextCellEditor(tree);
		cellEditors[5] = new TextCellEditor(tree);

		// Only editors whose control is an SWT Text get the application focus tracker, so the two
		// check box editors are skipped.
		for (CellEditor editor : cellEditors) {
			if (editor != null && editor.getControl() instanceof Text) ApplicationUtil.setFocusTracker(editor.getControl());
		}
		setFocusListeners(cellEditors);

		treeViewer.setCellEditors(cellEditors);

		// The cast assumes the viewer's modifier is a CustomCellModifier. The description editor
		// (index 1) and the initial value editor (index 4) are passed as the two ends for
		// traversal handling.
		CustomCellModifier cellModifier = (CustomCellModifier) treeViewer.getCellModifier();
		skipCellIfAddRemove(cellEditors[1], cellEditors[4], treeViewer, cellModifier);
	}

	/**
	 * Drives the modifier's disabled-during-traverse flag. Tab forward from treeEditor or
	 * Shift+Tab back from tableEditor, while the viewer has a focus cell, sets it, and either
	 * control gaining focus clears it. When both arguments are the same editor, only one focus
	 * listener is added, but both traverse listeners still are.
	 */
	public void skipCellIfAddRemove(CellEditor treeEditor, CellEditor tableEditor, TreeViewer treeViewer, final CustomCellModifier modifier) {
		final ColumnViewerEditor columnViewerEditor = treeViewer.getColumnViewerEditor();
		treeEditor.getControl().addFocusListener(new FocusListener() {

			@Override
			public void focusLost(final FocusEvent event) {
			}

			@Override
			public void focusGained(final FocusEvent event) {
				modifier.setDisabledDuringTraverse(false);
			}
		});
		// TRAVERSE_TAB_NEXT is plain Tab; the flag is set only while the column viewer editor has
		// a focus cell.
		treeEditor.getControl().addTraverseListener(event -> {
			if (event.detail == SWT.TRAVERSE_TAB_NEXT && columnViewerEditor.getFocusCell() != null) {
				modifier.setDisabledDuringTraverse(true);
			}
		});

		// Skipping the second focus listener for an identical editor keeps one focus event from
		// clearing the flag twice.
		if (tableEditor != treeEditor) {
			tableEditor.getControl().addFocusListener(new FocusListener() {

				@Override
				public void focusLost(final FocusEvent event) {
				}

				@Override
				public void focusGained(final FocusEvent event) {
					modifier.setDisabledDuringTraverse(false);
				}
			});
		}
		// TRAVERSE_TAB_PREVIOUS is Shift+Tab, the mirror of the forward case on treeEditor.
		tableEditor.getControl().addTraverseListener(event -> {
			if (event.detail == SWT.TRAVERSE_TAB_PREVIOUS && columnViewerEditor.getFocusCell() != null) {
				modifier.setDisabledDuringTraverse(true);
			}
		});
	}

}
