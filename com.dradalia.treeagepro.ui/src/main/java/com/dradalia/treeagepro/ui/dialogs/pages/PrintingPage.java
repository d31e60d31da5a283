/*
 * Preference page with one setting, the print zoom factor. It is shown as a drop-down between a
 * caption and a "%" sign and moved through the key "printingZoomFactor".
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class PrintingPage extends TreePreferencesPage {

    private Combo comboZoom;

    public PrintingPage() {
        super(Messages.dlg_PrintingPage_Printing);
    }

    @Override
    protected Control createControls(Composite parent) {
        // Three columns keep the caption, the zoom drop-down and the "%" label on one row.
        parent.setLayout(new GridLayout(3, false));

        Label zoomLabel =new Label(parent, SWT.NONE);
        zoomLabel.setText(Messages.dlg_PrintingPage_PrintingZoomFactor + ": ");
        comboZoom = DialogUtilities.createPrintZoomDropBox(parent, 0);
        new Label(parent, SWT.NONE).setText("%");

        return parent;
    }

    @Override
    protected void fillFields() {
        // The key must match the one in saveFields so a saved value loads back into the same
        // control.
        fill("printingZoomFactor", comboZoom);
    }

    @Override
    protected void saveFields() {
        set("printingZoomFactor", comboZoom);
    }

    @Override
    public String getDescription2() {
        return "Set zoom factor for printing.";
    }
}
