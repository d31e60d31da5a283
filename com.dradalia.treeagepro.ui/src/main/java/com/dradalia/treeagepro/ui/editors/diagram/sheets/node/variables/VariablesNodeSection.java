/*
 * Property-sheet section that shows the variables of a single selected tree node in a
 * NodeVariablesEditor and refreshes it on matching model notifications. createControls builds the
 * editor, setInput either points it at the selected node or switches to the error layout, and
 * refresh and disableControls forward to it.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables;

import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.ui.commands.ITreeElementsCopyPasteHandler;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.AbstractModelListeningPropertySection;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class VariablesNodeSection extends AbstractModelListeningPropertySection {

	private NodeVariablesEditor editor;

	@Override
	public void refresh() {
		super.refresh();
		
		editor.refresh();
	}
	
	@Override
	protected String getErrorMessage() {
		// Distinguishes a selection of several nodes from a selection with no node.
		return multipleNodes ? Messages.dlg_MarkovBindsSection_ErrSelectSingleNode : Messages.dlg_MarkovBindsSection_ErrSelectANode;
	}	

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		
		// The editor is shown only for exactly one node whose edit part and semantic node both
		// resolve; otherwise the error layout is shown.
		if (!multipleNodes && getTreeNodeEditPart() != null && getTreeNode() != null) {
			switchTopLayout(true);
			
			editor.setSelectedNode(getTreeNodeEditPart(), this);
		} else {
			switchTopLayout(false);
		}

	}

	
	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		
		editor = new NodeVariablesEditor(parent);
		setDataComposite(editor);
		// Starts in the error layout until setInput supplies a valid node.
		switchTopLayout(false);
		
	}
	

	@Override
	public NotificationFilter getFilter() {
		
		// Refreshes on changes to a node's definitions, the document's variables, any
		// VariableDefinition, any preferences set, or rollback events.
		return NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_NODE__DEFINITIONS).
				or(NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_DOCUMENT__VARIABLES)).
				or(NotificationFilter.createNotifierTypeFilter(VariableDefinition.class)).
				or(NotificationFilter.createNotifierTypeFilter(TreePackage.Literals.TREE_PREFERENCES_SET)).				
				or(ROLLBACK);
	
	}
	
	@Override
	protected void disableControls(boolean disable) {
		super.disableControls(disable);
		// The editor is null until createControls has run.
		if (editor != null)
			editor.setChangeEnabled(!disable);
	}


	/**
	 * The variables editor itself serves as this section's copy/paste handler.
	 */
	public ITreeElementsCopyPasteHandler getCopyPasteHandler() {
		return editor;
	}

}
