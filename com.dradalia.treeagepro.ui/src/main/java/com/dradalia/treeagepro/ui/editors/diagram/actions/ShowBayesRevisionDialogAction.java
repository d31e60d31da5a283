/*
 * Opens a Bayes revision dialog for a single selected tree node. The action is enabled only when
 * exactly one node edit part is selected and its model node is a chance node with no children,
 * that is, a leaf chance node. Running it reads that node and passes it, with the part's shell, to
 * the dialog.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.dialogs.bayes.BayesRevisionDialog;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class ShowBayesRevisionDialogAction extends SimpleDiagramAction {
	public static final String ID = "showBayesRevisionDialog"; //$NON-NLS-1$

	public ShowBayesRevisionDialogAction(IWorkbenchPage page) {
		super(page);
		setId(ID);
	}

	public ShowBayesRevisionDialogAction(IWorkbenchPart part) {
		super(part);
		setId(ID);
	}
	
	protected void doRun(IProgressMonitor progressMonitor) {
		// Takes the first selected object, relying on refresh to have limited the selection to
		// exactly one node edit part.
		TreeNodeEditPart nodeEditPart = (TreeNodeEditPart) getSelectedObjects().get(0);
		TreeNode node = nodeEditPart.getSemanticNode();
		Shell shell = getWorkbenchPart().getSite().getShell();
		((Dialog) new BayesRevisionDialog(shell, node)).open();
	}
	
	@Override
	public void refresh() {
		boolean enabled = false;
		if (getSelectedObjects().size() == 1) {
			Object obj = getSelectedObjects().get(0);
			if (obj instanceof TreeNodeEditPart) {
				TreeNode node = ((TreeNodeEditPart) obj).getSemanticNode();
				enabled = (node.getNodeType() == NodeType.CHANCE_NODE) && (node.getChildren().size() == 0);
			}
		}
		setEnabled(enabled);
	}
}
