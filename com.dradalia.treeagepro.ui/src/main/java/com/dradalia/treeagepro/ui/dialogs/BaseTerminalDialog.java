package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.util.StringUtil;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Base for dialogs that edit one terminal node. The document and preferences are always taken from
 * that node.
 */
public abstract class BaseTerminalDialog extends ModelEditingDialog {

	/** {@link TreeNode} object associated with this {@code Dialog}. */
	protected final TreeNode terminalNode;

	protected boolean isDESChild;

	/**
	 * Constructor.<br/>
	 * 
	 * @param parentShell
	 *            - the parent {@code Shell}
	 * @param terminalNode
	 *            - the {@code TreeNode} associated with this {@code Dialog}
	 * @param isModal
	 *            - {@code true} is this {@code Dialog} is modal, else - {@code false} - is modeless.
	 */
	public BaseTerminalDialog(Shell parentShell, TreeNode terminalNode, boolean isModal) {
		super(parentShell, isModal);
		this.terminalNode = terminalNode;
		// Adds the resize style on top of whatever style the superclass set.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * Returns the title pattern of the {@code Dialog} Window; {0} is replaced with the node label.
	 * 
	 * @return The title pattern of this {@code Dialog}'s Window.
	 */
	protected abstract String getTitle();

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The node label goes through StringUtil.nz before it is bound into the {0} of the title
		// pattern.
		newShell.setText(NLS.bind(getTitle(), StringUtil.nz(this.terminalNode.getLabel())));
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected TreeDocument getTreeDocument() {
		return terminalNode.getDocument();
	}

	/**
	 * Looks up the preferences on each call from the node's current document.
	 */
	protected TreePreferences getTreePreferences() {
		return TreePreferencesRegistry.getTreePreferences(this.getTreeDocument());
	}

}
