/*
 * Splits the area horizontally into equal halves: the clone masters table on the left and, on the
 * right, a group holding the clone copies editor. A selection listener on the masters table hands
 * the selected master to the copies editor and retitles the group with that master's index, name
 * ID and trimmed label, or a no-selection text. setInput and setTreeNode forward to both editors,
 * and setTreeNode then refreshes both. JumpToNodeAction is shared with CloneMastersEditor and
 * selects the table's selected nodes in the active tree diagram.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gmf.runtime.common.ui.action.AbstractActionHandler;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class ClonesComposite extends SashForm {
	private final CloneMastersEditor mastersEditor;
	private final CloneCopiesEditor copiesEditor;
	/**
	 * One weight per sash child, giving the two sides equal width.
	 */
	private final int[] weights = new int[] {50, 50};
	private TreeNode treeNode;
	private final Group group;

	public ClonesComposite(Composite parent, int style) {
		super(parent, SWT.HORIZONTAL);
		setLayout(DialogUtilities.createNoSpaceLayout());
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite left = DialogUtilities.createComposite(this, 1);
		mastersEditor = new CloneMastersEditor(left);
		group = DialogUtilities.createGroup(this, Messages.dlg_ClonesComposite_noCloneMasterSelected, 1);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setLayout(new GridLayout());
		copiesEditor = new CloneCopiesEditor(group, this);
		setChangeEnabled(true);
		// The group starts disabled with the no-master title until the selection listener first
		// runs.
		group.setEnabled(false);

		// SashForm needs one weight per child, so this follows creation of both sides.
		setWeights(weights);
		mastersEditor.getTableViewer().addSelectionChangedListener(iSelectionChangedListener);
	}

	public void setInput(IWorkbenchPart part, TreeDocument treeDocument) {
		mastersEditor.setInput(part, treeDocument);
		copiesEditor.setInput(part, treeDocument);
	}

	public void refresh() {
		// Guards against refreshing editors already disposed with the widget tree.
		if (!mastersEditor.isDisposed()) {
			// Re-adding is harmless because JFace listener lists ignore a listener already
			// registered.
			mastersEditor.getTableViewer().addSelectionChangedListener(iSelectionChangedListener);
			mastersEditor.refresh();
		}
		if (!copiesEditor.isDisposed()) {
			copiesEditor.refresh(); 
		}
	}
	
	public void setTreeNode(TreeNode treeNode) {
		if (this.treeNode == treeNode) {
		}
		this.treeNode = treeNode;
		// Both editors receive the node before refresh, so the masters table can select the node's
		// master.
		mastersEditor.setTreeNode(treeNode);
		copiesEditor.setTreeNode(treeNode);
		refresh();
	}
	
	public TreeNode getTreeNode() {
		return treeNode;
	}
	
	public CloneMastersEditor getMastersEditor() {
		return mastersEditor;
	}
	
	public CloneCopiesEditor getCopiesEditor() {
		return copiesEditor;
	}

	public void setChangeEnabled(boolean changeEnabled) {
		if (mastersEditor != null)
			mastersEditor.setChangeEnabled(changeEnabled);
		if (copiesEditor != null) {
			mastersEditor.setChangeEnabled(changeEnabled);
		}
	}

	ISelectionChangedListener iSelectionChangedListener = new ISelectionChangedListener() {

		public void selectionChanged(SelectionChangedEvent event) {
			// refresh on the right hand side:
			TreeNode master = mastersEditor.getSelectedMaster();
			copiesEditor.setCloneMaster(master);
			// Enabled whenever the table has rows, whether or not one is selected.
			group.setEnabled(mastersEditor.getTableViewer().getTable().getItemCount() > 0);
			if (master != null) {
				// For a master with index 2 the title reads the message text followed by "2 / name
				// ID / label)".
				group.setText(Messages.dlg_ClonesComposite_cloneCopiesMaster + 
						master.getCloneMasterIndex() + " / " + master.getNameID() + " / " +
						master.getLabelTrimmed() + ")");
			} else {
				group.setText(Messages.dlg_ClonesComposite_noCloneMasterSelected);
			}
		}
	};

	/**
	 * Registers as a selection listener on the given viewer; refresh enables it only while the
	 * viewer's selection is non-empty.
	 */
	static class JumpToNodeAction extends AbstractActionHandler {

		private final TableViewer tableViewer;

		protected JumpToNodeAction(IWorkbenchPart workbenchPart, TableViewer tableViewer) {
			super(workbenchPart);
			this.tableViewer = tableViewer;
			setText(Messages.dlg_ClonesComposite_selectNoteInDiagram);
			setImageDescriptor(ImageDescriptor.createFromImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_FORWARD)));
			tableViewer.addSelectionChangedListener(this);
		}
		
		protected void doRun(IProgressMonitor progressMonitor) {
			ISelection selection = tableViewer.getSelection();
			if (selection instanceof IStructuredSelection) {
				// The array is sized to the selection and each element is cast to TreeNode, so the
				// viewer's rows must be TreeNodes.
				TreeNode[] nodes = new TreeNode[((IStructuredSelection)selection).size()];
				int i = 0;
				for (Object element : (IStructuredSelection)selection) {
					nodes[i++] = (TreeNode)element;
				}
				// All selected nodes are selected together in the active tree edit part.
				DiagramUtil.selectTreeNodes(EditorsUtil.getActiveTreeEditPart(), nodes);
			}
		}
		
		public void refresh() {
			setEnabled(!tableViewer.getSelection().isEmpty());
		}
	}

}
