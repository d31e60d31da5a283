/*
 * Shows and edits a tree document's tables inside a tabbed property sheet by hosting one tables
 * composite and passing input, refresh, enabled state and text-editing state on to it. The
 * composite is built in createControls, so that call must come before setInput, refresh,
 * setEditingText, selectTable or getTreeTablesEditor, which would otherwise use a null field.
 * getFilter lists the model changes that refresh this section.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.AbstractModelListeningPropertySection;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables.TreeTablesComposite;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables.TreeTablesEditor;

import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class TreeTablesSection extends AbstractModelListeningPropertySection {
	/**
	 * Null until createControls runs; package-private, so other classes in this package can reach
	 * it directly.
	 */
	TreeTablesComposite treeTables;
	
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// Passes the composite the tree document that the superclass resolves from the new
		// selection, so the super call must come first.
		treeTables.setInput(part, getTreeDocument());
	}
	
	@Override
	public void refresh() {	
		super.refresh();
		// Copies the section's enabled state on every refresh, before the composite reloads its
		// content.
		treeTables.setEnabled(isEnabled());
		treeTables.refresh();
	}

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		treeTables = new TreeTablesComposite(parent, 128, false);		
		// Hands the table viewer's cell editors to the inherited focus-listener setup.
		setFocusListeners(treeTables.getTreeTablesEditor().getTableViewer().getCellEditors());
	}
	
	@Override
	protected void setEditingText(boolean editing) {
		treeTables.setEditingText(editing);
	}

	@Override
	public NotificationFilter getFilter() {
		// Matches changes to the document's tables feature, any change whose notifier is a table,
		// row, missing row/column lookup or tree preferences set, and rollbacks.
		return NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_DOCUMENT__TABLES).
				or(NotificationFilter.createNotifierTypeFilter(Table.class)).
				or(NotificationFilter.createNotifierTypeFilter(TableRow.class)).
				or(NotificationFilter.createNotifierTypeFilter(TableMissingRowColLookup.class)).
				or(NotificationFilter.createNotifierTypeFilter(TreePackage.Literals.TREE_PREFERENCES_SET)).
				or(ROLLBACK);						
	}
	
	// Selects a table in the tables editor
	public void selectTable(Table table) {
		treeTables.selectTable(table);		
	}
	
	public TreeTablesEditor getTreeTablesEditor() {
		return treeTables.getTreeTablesEditor();
	}
}
