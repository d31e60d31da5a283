package com.dradalia.treeagepro.license.ui;

import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.license.ui.l10n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for Network License Manager.
 *
 */
public class NetworkLicenseManagerDialog extends BaseLicenseManagerDialog {

    public NetworkLicenseManagerDialog(final Shell parentShell) {
        super(parentShell, false);
    }

    @Override
    protected void setShellStyle(final int newShellStyle) {
        // The passed style is ignored, so the resize and border bits added by the base constructor
        // never apply to this dialog.
        super.setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE);
    }

    @Override
    protected void createInfoArea(Composite parent) {
        Group serverInfo = createGroup("Network Server Information", parent, 2);


        Label valueField = createLabelPair("Server name:", serverInfo).right();
        valueField.setText(LicenseManager.getNetworkServerName());

        valueField = createLabelPair("Max users:", serverInfo).right();
        // The max-users value is shown as "Unknown" when the flag is set.
        valueField.setText(LicenseManager.<Boolean>get(107055336, new Object[0])? "Unknown" : LicenseManager.get(606753671, new Object[0]).toString());


        valueField = createLabelPair(Messages.LicenseManagerDialog_SerialNumber, serverInfo).right();
        valueField.setText(getSerialNumberText());

        valueField = createLabelPair("Server status:", serverInfo).right();
        final String serverStatus = LicenseManager.get(812797054, new Object[0]);
        // A null status is shown as "Alive".
        valueField.setText(serverStatus == null ? "Alive" : serverStatus);

        createServerSettingsButton(parent);
    }

    private void createServerSettingsButton(final Composite parent) {
        // The empty note means no note label is added, only the button.
        Button settings = createButtonWithNote(Messages.LicenseManagerDialog_NetworkLicenseServerSettings, "", parent);
        settings.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> new NetworkServerDialog(getShell()).open()));
    }
}
