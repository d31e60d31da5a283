/*
 * Lets the user pick the state that a terminal node jumps to inside its enclosing Markov model,
 * and stores that choice on the node's Markov data. createDialogArea finds the root Markov node
 * and decides from its subtype whether DES or plain Markov jump data applies. It then fills the
 * editor with that root's states and preselects the stored jump state, or the first row when the
 * node has no Markov data. updateModel writes the chosen state back through setJumpState. That
 * write relies on isDESChild, which createDialogArea sets first.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.DESJumpTransitionData;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.widgets.JumpStateEditor;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class JumpStateDialog extends BaseTerminalDialog {

	private JumpStateEditor jumpStateEditor;

	public JumpStateDialog(Shell parentShell, TreeNode node) {
		super(parentShell, node, false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite container = (Composite) super.createDialogArea(parent);

		// Despite its name this local holds the enclosing root Markov node, while
		// this.terminalNode is still the node being edited.
		final TreeNode terminalNode = MarkovStructuralUtil
				.findRootMarkovNode(this.terminalNode);
		this.isDESChild = terminalNode.getNodeSubtype() == NodeSubtype.DES_NODE;

		jumpStateEditor = new JumpStateEditor(container,
				MarkovStructuralUtil.getMarkovStatesList(terminalNode, this.terminalNode));

		MarkovAnalysisData markovData = this.terminalNode.getMarkovData();

		if (markovData != null) {
			// If the stored data is of the other jump type, for example Markov jump data under a
			// DES root, null is passed and no stored state is preselected.
			jumpStateEditor.setSelectedState(this.isDESChild ? (markovData instanceof DESJumpTransitionData ? ((DESJumpTransitionData) markovData).getDESJumpStateTrimmed() : null)
					: getMarkovEventStateTrimmed(markovData));
		} else {
			try {
				// On an empty table getElementAt(0) can throw; the error is logged and nothing is
				// preselected.
				jumpStateEditor.setSelectedState(
						(String) jumpStateEditor.getTableViewer().getElementAt(0));
			} catch (Exception ex) {
				// Defense: table is empty somehow
				LoggingUtil.getLog().error("", ex);
			}
		}
		jumpStateEditor.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				okPressed();
			}

		});

		return container;
	}

	/**
	 * Any data that is not Markov jump data gives null, so nothing is preselected.
	 */
	private String getMarkovEventStateTrimmed(MarkovAnalysisData markovData) {
		if (markovData instanceof MarkovJumpTransitionData) {
			return ((MarkovJumpTransitionData) markovData).getMarkovJumpStateTrimmed();
		}
		return null;
	}

	@Override
	protected void updateModel() {
		final String jumpState = jumpStateEditor.getSelectedJumpState();
		// With no selection the node's existing Markov data is left unchanged.
		if (jumpState != null) {
			setJumpState(jumpState);
		}
	}

	protected void setJumpState(String jumpState) {
		if (this.isDESChild) {
			// Any other data, including none, is replaced by new DES jump data, so the previous
			// data object is discarded.
			if (!(this.terminalNode.getMarkovData() instanceof DESJumpTransitionData)) {
				this.terminalNode.setMarkovData(TreeFactory.eINSTANCE
						.createDESJumpTransitionData());
			}
			((DESJumpTransitionData) this.terminalNode.getMarkovData())
					.setDESJumpState(jumpState);
		} else {
			if (!(this.terminalNode.getMarkovData() instanceof MarkovJumpTransitionData)) {
				this.terminalNode.setMarkovData(TreeFactory.eINSTANCE
						.createMarkovJumpTransitionData());
			}
			((MarkovJumpTransitionData) this.terminalNode.getMarkovData())
					.setMarkovJumpState(jumpState);
		}
	}

	@Override
	protected String getTitle() {
		return Messages.dlg_JumpStateDialog_title;
	}

}
