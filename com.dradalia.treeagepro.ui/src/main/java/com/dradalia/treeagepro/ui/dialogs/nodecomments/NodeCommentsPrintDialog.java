/*
 * Shows the collected comment text in an editable rich text editor. On Print, it asks the editor's
 * embedded browser to print its page and then closes. The text is only copied into the editor, so
 * edits made here affect only the printout.
 */
package com.dradalia.treeagepro.ui.dialogs.nodecomments;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.nebula.widgets.richtext.RichTextEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

class NodeCommentsPrintDialog extends Dialog {
    /**
     * Initial content, copied into the editor once when the dialog area is created.
     */
    private final String text;
    private RichTextEditor editor;

    NodeCommentsPrintDialog(final Shell parentShell, final String text) {
        super(parentShell);
        this.text = text;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Print Node Branch Comments");
        // Fixed starting size; isResizable lets the user resize the window.
        newShell.setSize(640, 540);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite comp = (Composite) super.createDialogArea(parent);

        WidgetFactory.label(SWT.NONE).text("You can edit text before printing:").create(comp);

        editor = DialogUtilities.createRichTextEditor(comp);
        editor.setLayoutData(new GridData(GridData.FILL_BOTH));
        editor.setText(text);
        return comp;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Print", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        // Printing goes through window.print() in the editor's browser, so the text is printed as
        // currently edited. The dialog closes right after the call.
        editor.executeJavascript("window.print()");
        super.okPressed();
    }
}
