/*
 * Opens a dialog for editing the probability expression of each direct child of a tree node whose
 * subtype is null, shown as rows of a two-column table. The constructor filters the children once
 * and hands the same list to the editor, so row i of the editor's work data always matches
 * children.get(i). On OK, the editor first commits any cell being edited, then the base dialog
 * goes on. updateModel writes each row back with SemanticUtil.setProb and skips rows still holding
 * the prompt text. When lock is set, both the OK button and the editor are disabled.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ProbabilitiesDialog extends ModelEditingDialog {
    private final boolean lock;
    private final TreeNode node;
    private final List<TreeNode> children;

    private ProbabilitiesDialogEditor probsEditor;

    public ProbabilitiesDialog(final Shell shell, final TreeNode node, final boolean lock) {
        super(shell, lock);
        this.lock = lock;
        this.node = node;
        // The filter and its order fix the row indexes; updateModel relies on the same list to map
        // row i back to its child.
        children = node.getChildren().stream().filter(c -> c.getNodeSubtype() == null).collect(Collectors.toList());
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(NLS.bind("Edit Probabilities for All Branches - {0}", StringUtil.nz(node.getLabel())));
        shell.setSize(500, 500);
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control result = super.createButtonBar(parent);
        // getButton only returns a button after super.createButtonBar has created it, so this has
        // to come after that call.
        getButton(IDialogConstants.OK_ID).setEnabled(!lock);
        return result;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        probsEditor = new ProbabilitiesDialogEditor(composite, node, children);
        applyDialogFont(composite);

        probsEditor.setEnabled(!lock);
        return composite;
    }

    @Override
    protected void okPressed() {
        // Commits a value still being typed into a cell before the base dialog runs, so that value
        // is included.
        probsEditor.saveData();
        super.okPressed();
    }

    @Override
    protected void updateModel() {
        String[][] workData = probsEditor.getWorkData();
        for (int i = 0; i < workData.length; i++) {
            // Rows left at the prompt are not written, so a child with no probability keeps it
            // instead of receiving the prompt text.
            if (!workData[i][1].equals(ProbabilitiesDialogEditor.EMPTY_PROMPT)) {
                SemanticUtil.setProb(children.get(i), workData[i][1]);
            }
        }
    }

    @Override
    protected TreeDocument getTreeDocument() {
        return node.getDocument();
    }
}
