/*
 * A tabbed property section that hosts a ProbabilityDebugEditor for the selected node's
 * probability. setInput shows the editor only when the node has a probability and passes the
 * node's edit part to it; otherwise the error message explains why. refresh passes through to the
 * editor. createControls keeps the editor hidden until setInput decides.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables;

import com.dradalia.model.tree.Probability;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.AbstractModelListeningPropertySection;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Objects;
import java.util.Optional;

import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class ProbabilitiesNodeSection extends AbstractModelListeningPropertySection {

	private ProbabilityDebugEditor editor;

	@Override
	public void refresh() {
		super.refresh();
		getEditor().ifPresent(NodeDebugEditor::refresh);
	}

	@Override
	protected String getErrorMessage() {
		if (multipleNodes) {
			return Messages.dlg_MarkovBindsSection_ErrSelectSingleNode;
		}
		if (getTreeNode() == null) {
			return Messages.dlg_MarkovBindsSection_ErrSelectANode;
		}
		if (!hasProbability()) {
			// An empty string is returned when no message applies.
			return "Probability is not used for this node.";
		}
		return "";
	}

	/**
	 * True only for a single selected node whose probability is non-null.
	 */
	private boolean hasProbability() {
		TreeNode treeNode = getTreeNode();
		if (Objects.isNull(treeNode) || Objects.isNull(treeNode.getProb())) {
			return false;
		}
		return true;
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		boolean showEditor = hasProbability();
		if (showEditor) {
			switchTopLayout(true);
			// The edit part is passed only when a probability exists, so the editor never gets a
			// node with no rows.
			getEditor().ifPresent(editor -> editor.setSelectedNode(getTreeNodeEditPart()));
		}
		else {
			switchTopLayout(false);
		}
	}

	@Override
	public void createControls(Composite parent, final TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		editor = new ProbabilityDebugEditor(
                () -> Optional.ofNullable(getTreePreferences()).map(TreePreferences::getPrefsCache)
                    .orElse(null), parent);
		setDataComposite(editor);
		switchTopLayout(false);
	}

	@Override
	public NotificationFilter getFilter() {
		// A refresh is triggered by changes to the node's probability reference, to any
		// Probability object, or to the tree preferences set.
		return NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_NODE__PROB).or(NotificationFilter.createNotifierTypeFilter(Probability.class))
				.or(NotificationFilter.createNotifierTypeFilter(TreePackage.Literals.TREE_PREFERENCES_SET));
	}

    public Optional<NodeDebugEditor> getEditor() {
        return Optional.ofNullable(editor);
    }
}
