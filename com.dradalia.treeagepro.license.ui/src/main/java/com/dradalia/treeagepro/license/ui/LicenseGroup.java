package com.dradalia.treeagepro.license.ui;

import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.license.network.INetworkLicenseManager;
import com.dradalia.treeagepro.license.ui.l10n.Messages;
import com.dradalia.treeagepro.util.Pair;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * The group uses two columns, so every caption/value pair fills one row.
 */
public final class LicenseGroup extends Group {

    private final Label licenseLabel;
    private final Label expiryTitleLabel;
    private final Label expiryValueLabel;
    private final Label serialNumberLabel;
    private final Label maxTokensLabel;
    private final Label availableTokensLabel;
    private final boolean networked;
    private final ExecutorService tokenExecutor;

    public LicenseGroup(final Composite parent, final boolean networked) {
        super(parent, SWT.NONE);
        setText(Messages.LicenseManagerDialog_LicenseInformation);
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 20;
        layout.marginBottom = 5;
        layout.marginTop = 5;
        layout.marginRight = 5;
        layout.marginLeft = 5;
        setLayout(layout);


        Pair<Label, Label> label = BaseLicenseManagerDialog.createLabelPair(Messages.LicenseManagerDialog_LicenseLabel, this);
        licenseLabel = label.right();


        // The caption starts empty and is set in updateControls.
        Pair<Label, Label> expirationLabels = BaseLicenseManagerDialog.createColoredLabelPair("", this, null);
        expiryTitleLabel = expirationLabels.left();
        expiryValueLabel = expirationLabels.right();

        label = BaseLicenseManagerDialog.createLabelPair(Messages.LicenseManagerDialog_SerialNumber, this);
        serialNumberLabel = label.right();

        this.networked = networked;
        // The token labels and the executor exist only for networked groups. updateControls
        // touches them only when networked is set.
        if (this.networked) {
            label = BaseLicenseManagerDialog.createLabelPair(Messages.TLSDialog_MaxTokens, this);
            maxTokensLabel = label.right();

            label = BaseLicenseManagerDialog.createLabelPair(Messages.TLSDialog_AvailableTokens, this);
            availableTokensLabel = label.right();

            // A single thread runs the lookups one at a time, in the order they were submitted.
            tokenExecutor = Executors.newSingleThreadExecutor();
        } else {
            maxTokensLabel = null;
            availableTokensLabel = null;
            tokenExecutor = null;
        }

        updateControls();
    }

    public void updateControls() {
        licenseLabel.setText(BaseLicenseManagerDialog.getLicenseName());
        Pair<String, String> info = BaseLicenseManagerDialog.getExpirationInfo();
        expiryTitleLabel.setText(info.left());
        // The caption text changes after creation, so its size is recomputed. The parent layout
        // below then reflows the rows.
        expiryTitleLabel.pack();
        expiryValueLabel.setText(info.right());
        serialNumberLabel.setText(BaseLicenseManagerDialog.getSerialNumberText());
        if (this.networked) {
            updateTokenCounts();
        }
        getParent().layout();
    }

    private void updateTokenCounts() {
        maxTokensLabel.setText(LicenseManager.get(606753671, new Object[0]).toString());

        // The remote lookup runs off the UI thread so the dialog does not stall on it.
        tokenExecutor.submit(() -> {
            String availableTokens = fetchAvailableTokens();
            // SWT widgets may only be changed on the UI thread, so the result is posted back
            // there.
            getDisplay().asyncExec(() -> availableTokensLabel.setText(availableTokens));
        });
    }

    private static String fetchAvailableTokens() {
        try {
            // Looks up the local RMI registry on port 11099 and the name "server". Any failure,
            // including a missing server, shows the not-available message.
            Registry registry = LocateRegistry.getRegistry("localhost", 11099);
            INetworkLicenseManager manager = (INetworkLicenseManager) registry.lookup("server");
            int available = manager.getAvailableTokens();
            return Integer.toString(available);
        } catch(Exception ignore) {
            return Messages.TLSDialog_AvailableTokensNotAvailable;
        }
    }

    /* Allows this SWT widget to be subclassed. */
    @Override
    protected void checkSubclass() {
    }

}
