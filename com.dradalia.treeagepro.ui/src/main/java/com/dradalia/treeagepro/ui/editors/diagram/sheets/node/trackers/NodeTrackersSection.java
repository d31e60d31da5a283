/*
 * Shows and edits the trackers of a single selected tree node in a tabbed property sheet.
 * createControls must run first, since it builds the NodeTrackersEditor that the other methods
 * use. setInput hands the node to that editor, or calls switchTopLayout(false) when several nodes
 * or none are selected. getFilter picks which model changes reach the section.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node.trackers;

import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.AbstractModelListeningPropertySection;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class NodeTrackersSection extends AbstractModelListeningPropertySection {
	private NodeTrackersEditor editor;

	@Override
	public void refresh() {
		super.refresh();
		// The editor re-reads its data after the base class refresh has run.
		editor.refresh();
	}

	@Override
	protected String getErrorMessage() {
		// The message depends only on multipleNodes, so it covers both the several-node case and
		// the no-node case.
		return multipleNodes ? Messages.dlg_MarkovBindsSection_ErrSelectSingleNode
				: Messages.dlg_MarkovBindsSection_ErrSelectANode;
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);

		if (multipleNodes || getTreeNode() == null) {
			switchTopLayout(false);
		} else {
			switchTopLayout(true);
			editor.setSelectedNode(getTreeNode());
		}
	}

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);

		editor = new NodeTrackersEditor(parent);
		setDataComposite(editor);
	}

	@Override
	public NotificationFilter getFilter() {
		// A notification passes if it changes modifications, Markov data or document trackers, or
		// comes from a Tracker, a preferences set or a tracker modification.
		return NotificationFilter.createFeatureFilter(TreePackage.Literals.MARKOV_ANALYSIS_DATA__MODIFICATIONS)
				.or(NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_NODE__MARKOV_DATA))
				.or(NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_DOCUMENT__TRACKERS))
				.or(NotificationFilter.createNotifierTypeFilter(Tracker.class))
				.or(NotificationFilter.createNotifierTypeFilter(TreePackage.Literals.TREE_PREFERENCES_SET)
				.or(NotificationFilter.createNotifierTypeFilter(TreePackage.Literals.TRACKER_MODIFICATION)));
	}
}
