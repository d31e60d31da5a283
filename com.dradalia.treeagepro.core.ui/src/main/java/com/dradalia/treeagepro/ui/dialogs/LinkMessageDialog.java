/*
 * Adds a Link below a MessageDialog's icon; selecting it runs a caller-supplied Runnable, or, in
 * the URL overload, launches that URL with the system's associated program. The static open
 * methods build the dialog, request sheet style and report whether the first button was pressed.
 * The message text goes only to the Link, so it may mark its clickable part with anchor tags.
 */
package com.dradalia.treeagepro.ui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog in the style of a {@link MessageDialog}, but with a link that supports some
 * custom action (such as opening the URL).
 * 
 */
public final class LinkMessageDialog extends MessageDialog {
    
    private final String linkMessage;
    private final Runnable action;

    private LinkMessageDialog(
            Shell parentShell, 
            String dialogTitle,
            Image dialogTitleImage, 
            String dialogMessage, 
            String linkMessage,
            Runnable action,
            int dialogImageType,
            String[] dialogButtonLabels, 
            int defaultIndex) {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
        this.linkMessage = linkMessage;
        this.action = action;
    }

    public static boolean open(
            int kind,
            Shell parentShell,
            String title,
            String message,
            Runnable action,
            String... buttons
            ) {
        // The superclass message is null and the text is passed as linkMessage, so it appears only
        // in the Link; button 0 is the default.
        LinkMessageDialog dialog = 
                new LinkMessageDialog(parentShell, title, null, null, message, action, kind, buttons, 0);
        // SWT.SHEET asks for a sheet attached to the parent window on platforms that support it.
        dialog.setShellStyle(dialog.getShellStyle() | SWT.SHEET);
        // True only for the first button; any other button or closing the window gives false.
        return dialog.open() == 0;
    }

    public static boolean open(
            int kind,
            Shell parentShell,
            String title,
            String message,
            String url,
            String... buttons) {
        // Program.launch hands the URL to the operating system's registered handler.
        return LinkMessageDialog.open(kind, parentShell, title, message, () -> Program.launch(url), buttons);
    }

    @Override
    protected Control createMessageArea(Composite container) {
        // With a null message the superclass adds only the image, leaving the Link as the sole
        // text.
        super.createMessageArea(container);
        Link link = new Link(container, SWT.WRAP);
        link.setText(linkMessage);
        // A width hint of 300 dialog units makes long link text wrap instead of widening the
        // dialog.
        link.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).create());
        // Every anchor in the text runs the same action.
        link.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> action.run()));
        return container;
    }

}
