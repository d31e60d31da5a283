/*
 * Shows an OrderComposite in a resizable dialog with the caller's title and, when the user presses
 * OK, keeps the chosen order as zero-based indexes for the caller to read after open returns.
 */
package com.dradalia.treeagepro.ui.reports;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public final class OrderDialog extends Dialog {
    private final String title;
    private final String name;
    private final List<OrderComposite.Item> items;
    private OrderComposite composite;
    private int[] indexes;

    public OrderDialog(Shell shell, String title, String name, List<OrderComposite.Item> items) {
        super(shell);
        this.title = title;
        this.items = items;
        this.name = name;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(this.title);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The name fills in the composite's prompt that asks which item to move.
        composite = new OrderComposite(parent, Optional.of(name), items);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return composite;
    }

    @Override
    protected void okPressed() {
        // The order is read before super.okPressed closes the dialog and disposes the composite;
        // getIndexes stays null if the dialog is cancelled.
        indexes = composite.getIndexes();
        super.okPressed();
    }

    public int[] getIndexes() {
        return indexes;
    }
}
