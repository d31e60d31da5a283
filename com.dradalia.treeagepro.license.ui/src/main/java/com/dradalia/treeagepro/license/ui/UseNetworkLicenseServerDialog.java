/*
 * Lets the user switch use of a network license server on or off and set its host name, then
 * writes that choice into the install's configuration/config.ini and restarts the workbench.
 * createDialogArea shows the check box only when LicenseManager already reports a server name, and
 * fills the host field with that name. okPressed checks the input and stores the choice in
 * hostName. open runs updateTpnls and the restart only when the dialog closes with OK, which
 * happens only after okPressed has set hostName.
 */
package com.dradalia.treeagepro.license.ui;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;
import com.google.common.io.CharSource;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.license.ui.l10n.Messages;

import io.atlassian.fugue.Option;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.slf4j.LoggerFactory;

final class UseNetworkLicenseServerDialog extends Dialog {

    private Button  useLicenseServerCheckBox;
    private Label hostNameLabel;
    private Text hostNameText;

    /**
     * Key of the server entry in config.ini; any line starting with this text counts as that
     * entry.
     */
    private static final String TPNLS = "tpnls";

    /**
     * none means stop using a server and some holds the entered host text. It is set in okPressed
     * and read in updateTpnls.
     */
    private Option<String> hostName;

    //--------------------------------------------------------------------------
    //
    //-- Constructors --
    //
    //--------------------------------------------------------------------------

    UseNetworkLicenseServerDialog(Shell parentShell) {
        super(parentShell);
    }

    //--------------------------------------------------------------------------
    //
    //-- Override Methods --
    //
    //--------------------------------------------------------------------------

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.LicenseManagerDialog_NetworkLicenseServerSettings);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        //
        // root composite
        //
        Composite root = new Composite(parent, SWT.NONE);
        root.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        root.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(10, 15).spacing(5, 20).create());

        //
        // label
        //
        Label label = new Label(root, SWT.WRAP);
        label.setText(Messages.LicenseManagerDialog_NetworkLicenseServerDescription);
        label.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).align(SWT.FILL, SWT.TOP)
                .grab(true, false).hint(500, SWT.DEFAULT).create());

        // Null means no server is configured, so no check box is made and useLicenseServerCheckBox
        // stays null, which okPressed treats the same as checked.
        String tpnls = LicenseManager.getNetworkServerName();
        if (tpnls != null) {
            //
            // use license server check box
            //
            useLicenseServerCheckBox = new Button(root, SWT.CHECK);
            useLicenseServerCheckBox.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
            useLicenseServerCheckBox.setText(Messages.LicenseManagerDialog_UseNetworkLicenseServer);
            useLicenseServerCheckBox.setSelection(true);
            useLicenseServerCheckBox.setToolTipText(Messages.LicenseManagerDialog_UseNetworkLicenseServerToolTip);
            // Keeps the host label and field enabled only while the box is checked.
            useLicenseServerCheckBox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                hostNameLabel.setEnabled(useLicenseServerCheckBox.getSelection());
                hostNameText.setEnabled(useLicenseServerCheckBox.getSelection());
            }));
        }

        //
        // host name label
        //
        hostNameLabel = new Label(root, SWT.NONE);
        hostNameLabel.setText(Messages.LicenseManagerDialog_ServerHostName);
        hostNameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        //
        // host name text widget
        //
        hostNameText = new Text(root, SWT.BORDER);
        hostNameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // An empty field is shown when no server name exists.
        hostNameText.setText(MoreObjects.firstNonNull(tpnls, ""));

        hostNameText.addFocusListener(FocusListener.focusGainedAdapter(e -> {
            // selectAll should be performed each time the focus is gained.
            hostNameText.getDisplay().asyncExec(() -> {
                // The runnable runs later on the UI thread, after the focus event is handled, and
                // by then the dialog may have closed and disposed the field.
                if (!hostNameText.isDisposed()) {
                    hostNameText.selectAll();
                }
            });
        }));

        return root;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Apply and Restart", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        // Accepts if server use is unchecked or the host text is non-empty; a missing box counts
        // as checked. Example: box checked and field empty gives the error and the dialog stays
        // open. The text is not trimmed, so a lone space is accepted.
        if (!(useLicenseServerCheckBox == null || useLicenseServerCheckBox.getSelection()) || !hostNameText.getText().isEmpty()) {
            if (!(useLicenseServerCheckBox == null || useLicenseServerCheckBox.getSelection())) {
                hostName = Option.none();
            } else {
                hostName = Option.some(hostNameText.getText());
            }
            // Sets the OK return code and closes the dialog; skipping it keeps the dialog open.
            super.okPressed();
        } else {
            MessageDialog.openError(getShell(), "Error", "Enter Server Host Name");
        }
    }

    @Override
    public int open() {

        // JFace dialogs block here until closed, so result reflects the button that ended the
        // dialog.
        int result = super.open();
        if (result == IDialogConstants.OK_ID) {
            //
            // Restart Platform
            //
            try {
                // The file is written before the restart so the next start reads the new entry;
                // any failure is logged and shown, and no restart happens.
                updateTpnls();
                PlatformUI.getWorkbench().restart();
            } catch (Exception e) {
                LoggerFactory.getLogger(UseNetworkLicenseServerDialog.class).error("", e);
                MessageDialog.openError(getShell(), "Error", e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }

        return result;
    }

    //--------------------------------------------------------------------------
    //
    //-- Private Methods --
    //
    //--------------------------------------------------------------------------

    private void updateTpnls() throws Exception {
        // The path of the install location URL is used as a local file path.
        Path        path    = new File(Platform.getInstallLocation().getURL().getPath(), "configuration/config.ini").toPath();
        // The file is edited in memory as lines and written back whole.
        List<String> lines   = new ArrayList<>(Files.readAllLines(path));

        // Index of the first line whose text begins with the key, or -1 if none.
        int tpnlsIndex = Iterables.indexOf(lines, line -> line.startsWith(TPNLS));

        if (hostName.isDefined()) {
            // Use license server.

            Properties properties = new Properties();
            properties.setProperty(TPNLS, hostName.get());

            StringWriter w = new StringWriter();
            // store escapes the entry in properties syntax and writes a date comment line before
            // it, so the last line is the entry itself; e.g. host srv:1 becomes tpnls=srv\:1.
            properties.store(w, null);
            String tpnls = Iterables.getLast(CharSource.wrap(w.toString()).readLines());

            if (tpnlsIndex >= 0) {
                lines.set(tpnlsIndex, tpnls);  // Replace.
            } else {
                lines.add(tpnls);  // Append.
            }
        } else {
            // Don't use license server.

            if (tpnlsIndex >= 0) {
                // Only the first matching line is removed.
                lines.remove(tpnlsIndex);
            }
        }

        // Overwrites config.ini with the edited lines, encoded as UTF-8.
        Files.write(path, lines);
    }
}
