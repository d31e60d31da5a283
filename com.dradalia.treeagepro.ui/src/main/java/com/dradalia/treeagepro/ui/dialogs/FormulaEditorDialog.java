/*
 * Modal, resizable JFace dialog that wraps a FormulaEditor to edit one expression string for a
 * tree node. The caller sets the value and tooltip with setValueToEdit before opening, since
 * createDialogArea passes them to the editor. After OK, getValueToEdit returns the editor's new
 * value; after Cancel it still returns what was set. The shell title depends on the editing
 * context.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor.FormulaEditorContext;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class FormulaEditorDialog extends Dialog {

    private FormulaEditor formulaEditor;
    /**
     * The given node, or the document's active root node when the node is null; in that case the
     * document must not be null.
     */
    private final TreeNode node;
    /**
     * Empty by default, so the editor starts blank unless setValueToEdit was called first.
     */
    private String valueToEdit = "";
    private String expressionToolTip = null;
    private final FormulaEditorContext context;

    public FormulaEditorDialog(final Shell parentShell, final TreeNode curNode, final TreeDocument document, FormulaEditorContext context) {
        super(parentShell);
        // Adds resizing to the default dialog shell style.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        if (curNode != null) {
            node = curNode;
        } else {
            node = document.getActiveRootNode();
        }
        this.context = context;
    }

    @Override
    public void initializeBounds() {
        super.initializeBounds();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        formulaEditor = new FormulaEditor(composite, node, context, true);
        // The value and tooltip must be set before createEditorContent builds the editor's
        // controls.
        formulaEditor.setValueToEdit(valueToEdit, expressionToolTip);
        formulaEditor.createEditorContent();

        // Applies the dialog font to the composite and its children, including the editor's
        // content.
        applyDialogFont(composite);
        return composite;
    }


    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        Button okButton = getButton(IDialogConstants.OK_ID);
        okButton.setToolTipText("Return the expression above to the model.");
        Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
        cancelButton.setToolTipText("Leave the original model expression unchanged.");
    }

    @Override
    protected void okPressed() {
        // Reads the new value before super.okPressed() closes the dialog and disposes the editor's
        // widgets.
        valueToEdit = formulaEditor.getNewValue();
        super.okPressed();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(getTitle());
    }

    private String getTitle() {
        // Any context not listed falls back to the generic localized dialog title.
        return switch (context) {
            case VARIABLE_DEFINITION -> "Edit Variable Definition";
            case TRACKER_DEFINITION -> "Edit Tracker Definition";
            case PROBABILITY -> "Edit Probability";
            case MARKOV_TERM_CONDITION -> "Edit Markov Terminal Condition";
            case DISTRIBUTION_PARAMETER -> "Edit Distribution Parameter";
            case PAYOFF -> "Edit Payoff";
            case PAYOFF_WEIGHT -> "Edit Payoff Weight";
            default -> Messages.dlg_FormulaEditorDialog_Title;
        };
    }

    public String getValueToEdit() {
        return valueToEdit;
    }

    /**
     * Takes effect only if called before the dialog area is created; a later OK replaces the value
     * with the edited one.
     */
    public void setValueToEdit(String valueToEdit, String expressionToolTip) {
        this.valueToEdit = valueToEdit;
        this.expressionToolTip = expressionToolTip;
    }

}
