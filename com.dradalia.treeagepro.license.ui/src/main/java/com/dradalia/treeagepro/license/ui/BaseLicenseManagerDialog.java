package com.dradalia.treeagepro.license.ui;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.license.ui.l10n.Messages;
import com.dradalia.treeagepro.usage.UsageHelper;
import com.dradalia.treeagepro.util.Pair;

import java.text.MessageFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The dialog for the license manager.
 *
 */
public abstract class BaseLicenseManagerDialog extends TrayDialog {

    /* Labels and formats */
    private static final String licensePeriodLabel = "License period:";
    private static final String expiredAgoFormat = "Expired {0} day(s) ago [{1, date, long}]";

    private Label licenseLabel;
    private Label expiryLabel;
    private Label modulesLabel;
    private final boolean reasonEnabled;

    /* Guards against opening more than one dialog at a time. */
    private static boolean opening = false;

    /**
     * Only one license dialog may be open at a time. Because the dialog blocks on open, the flag
     * stays set until it closes, so a second call made meanwhile opens nothing.
     */
    static void showDialog(final Shell shell) {
        if (!opening) {
            opening = true;
            try {
                BaseLicenseManagerDialog dialog;

                // The concrete dialog is chosen each time a dialog is shown, not once for the
                // session.
                if (LicenseManager.<Boolean>get(282399260, new Object[0])) {
                    dialog = new NetworkLicenseManagerDialog(shell);
                } else {
                    dialog = new TPLicenseManagerDialog(shell);
                }
                dialog.open();
            }
            finally {
                opening = false;
            }
        } else {
            opening = false;
        }
    }

    BaseLicenseManagerDialog(final Shell parentShell, boolean reasonEnabled) {
        super(parentShell);
        this.reasonEnabled = reasonEnabled;
        setHelpAvailable(true);
        // Blocking makes open() return only after the dialog closes, which is what keeps the
        // opening guard set for the dialog's whole lifetime.
        setBlockOnOpen(true);
        // Subclasses can override setShellStyle and drop these extra bits.
        this.setShellStyle(getShellStyle() | SWT.BORDER | SWT.TITLE | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        if (LicenseManager.<Boolean>get(107055336, new Object[0])) {
            newShell.setText(Messages.LicenseManagerDialog_TitleDemo);
        } else if (LicenseManager.<Boolean>get(311796087, new Object[0])) {
            newShell.setText(Messages.LicenseManagerDialog_TitleTrial);
        } else {
            newShell.setText(Messages.LicenseManagerDialog_Title);
        }

        newShell.addHelpListener(e -> launchHelp());
    }

    @Override
    protected Control createHelpControl(final Composite parent) {
        final ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
        ((GridLayout) parent.getLayout()).numColumns ++;
        toolBar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        final ToolItem helpItem = new ToolItem(toolBar, SWT.PUSH);
        helpItem.setImage(JFaceResources.getImage(DLG_IMG_HELP));
        helpItem.setToolTipText(Messages.LicenseManagerDialog_helpTooltip);

        helpItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> launchHelp()));

        return toolBar;
    }

    static boolean launchHelp() {
        return Program.launch(Messages.LicenseManagerDialog_helpURL);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(new GridLayout(1, false));
        area.setLayoutData(new GridData(GridData.FILL_BOTH));

        createLicenseSection(area);
        createInfoArea(area);
        addVersionLabel(area);
        // Must run after createLicenseSection, because it writes to labels created there.
        updateInfo();

        return area;
    }

    private void createLicenseSection(final Composite parent) {
        Group license = createGroup(Messages.LicenseManagerDialog_LicenseInformation, parent, 2);

        licenseLabel = createValueLabel(Messages.LicenseManagerDialog_LicenseLabel, license);

        // The expiry label is created with the left text of the pair as its caption. updateInfo
        // later fills in the right text as the value.
        expiryLabel = createValueLabel(getExpirationInfo().left(), license);
        if (LicenseManager.<Boolean>get(107055336, new Object[0])) {
            final String invalidReason = LicenseManager.get(812797054, new Object[0]);
            // A reason is shown only when this dialog enables reasons and the text is non-empty.
            // The network dialog passes false, so it never shows one.
            if (this.reasonEnabled && invalidReason != null && !invalidReason.isEmpty()) {
                // The comparison ignores case, so "OLD LICENSE" is also hidden.
                if(!invalidReason.equalsIgnoreCase("Old license")) {
                    final Label reasonLabel = createValueLabel(Messages.dlg_LicenseManagerDialog_Reason, license);
                    reasonLabel.setText(invalidReason);
                }
            }
        } else {
            // modulesLabel exists only on this branch. updateInfo checks the same flag before
            // touching it.
            modulesLabel = createValueLabel(Messages.LicenseManagerDialog_ModulesLabel, license);
        }

        Button button = new Button(license, SWT.NONE);
        button.setText(Messages.dlg_LicenseManagerDialog_getMoreDetails);
        button.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                DefaultToolTip defaultToolTip = new DefaultToolTip(parent);
                defaultToolTip.setText(LicenseManager.getManager().getLicenseDetails());
                defaultToolTip.activate();
                // The position is relative to parent, offset 10 pixels right of the license label
                // and 10 pixels below the button's top.
                defaultToolTip.show(new Point(licenseLabel.getLocation().x + 10, button.getLocation().y + 10));
            }
        });
    }

    abstract void createInfoArea(final Composite parent);

    private static void addVersionLabel(final Composite parent) {
        final Label prodVersion = new Label(parent, SWT.NONE);
        final String licenseNumber= UsageHelper.getBuildID();
        String productType = System.getProperty("com.dradalia.product.type");
        // The trailing space keeps the text spaced out: no property gives "DradaLia Pro Version:
        // <build>", and "X" gives "DradaLia Pro X Version: <build>".
        String type = Strings.isNullOrEmpty(productType) ? "" : productType + " ";
        prodVersion.setText(String.format("DradaLia Pro %sVersion: %s", type, licenseNumber));
    }

    /**
     * Method to reset license fields.
     */
    public void updateInfo() {
        licenseLabel.setText(getLicenseName());

        expiryLabel.setText(getExpirationInfo().right());

        if (!LicenseManager.<Boolean>get(107055336, new Object[0])) {
            modulesLabel.setText(LicenseManager.<String>get(179275691, new Object[0]));
        }
    }

    public Label getExpLabel() {
        return expiryLabel;
    }

    /**
     * The int argument is the number of grid columns, not a width. The width hint is always 500.
     */
    static Group createGroup(final String label, final Composite parent, int widthHint) {
        Group group = new Group(parent, SWT.NONE);

        group.setLayout(new GridLayout(widthHint, false));

        GridData groupGD = new GridData(GridData.FILL_HORIZONTAL);
        groupGD.widthHint = 500;
        group.setLayoutData(groupGD);
        group.setText(label);

        return group;
    }

    static Pair<Label, Label> createLabelPair(final String label, final Composite parent) {
        return createColoredLabelPair(label, parent, null);
    }

    /**
     * Adds two cells to parent's grid, caption then value. parent needs two columns for each pair
     * to take one row. A null color keeps the default background.
     */
    static Pair<Label, Label> createColoredLabelPair(final String label, final Composite parent, final Color color) {

        Label frontLabel = new Label(parent, SWT.LEFT);
        frontLabel.setText(label);
        frontLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        Label backLabel = new Label(parent, SWT.CENTER | SWT.BORDER);
        backLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        if (color != null) {
            backLabel.setBackground(color);
        }

        return new Pair<>(frontLabel, backLabel);
    }

    /**
     * Create a label with the defined text/value cell set up with its color set to be a default
     * background color.
     *
     * @param labelString The label to display
     * @param parent The parent composite
     * @return The label which is the value cell constructed
     */
    private static Label createValueLabel(final String labelString, final Composite parent) {
        return createColoredLabelPair(labelString, parent, new Color(null, 255, 255, 150)).right();
    }

    /**
     * Treats both null and empty as having no serial number.
     */
    static boolean hasSerialNumber() {
        return !Strings.isNullOrEmpty(LicenseManager.<String>get(363286073, new Object[0]));
    }

    static String getLicenseName() {
        return LicenseManager.get(260956561, new Object[0]);
    }

    /**
     * Returns the caption (left) and the value text (right) for the expiry row.
     */
    static Pair<String, String> getExpirationInfo() {
        boolean trial = LicenseManager.get(311796087, new Object[0]);
        boolean annual = LicenseManager.get(950571098, new Object[0]);

        if (LicenseManager.<Boolean>get(107055336, new Object[0])) {
            if (LicenseManager.<Boolean>get(654034075, new Object[0])) {
                return new Pair<>(licensePeriodLabel, "Never expires");
            } else {
                if (!trial && !annual){
                    return new Pair<>(licensePeriodLabel, "Unknown");
                }
                String labelString;
                if (annual){
                    labelString = licensePeriodLabel;
                } else {
                    labelString = Messages.dlg_LicenseManagerDialog_trialPeriod;
                }

                String expiryString;

                // The stored count may be negative, so only its size is used. Counts of 0 or 10000
                // and above fall back to the plain expired message.
                int daysExpired = Math.abs(LicenseManager.<Integer>get(330481962, new Object[0]));
                if (daysExpired > 0 && daysExpired < 10000) {
                    // Example: 3 gives "Expired 3 day(s) ago" followed by the long-style date
                    // three days before now.
                    expiryString = MessageFormat.format(
                            expiredAgoFormat,
                            daysExpired,
                            new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysExpired)));
                } else {
                    expiryString = Messages.dlg_LicenseManagerDialog_Expired;
                }
                return new Pair<>(labelString, expiryString);
            }
        }
        String expiriesLabel;
        String expiriesValue;

        if ( trial ) {
            expiriesLabel = Messages.LicenseManagerDialog_TrialExpires;
            expiriesValue = LicenseManager.get(468399980, new Object[0]);
        } else if ( annual ) {
            expiriesLabel = Messages.LicenseManagerDialog_AnnualExpires;
            expiriesValue = LicenseManager.get(468399980, new Object[0]);
        } else {
            expiriesLabel = Messages.LicenseManagerDialog_StandardExpires;
            expiriesValue = LicenseManager.get(468399980, new Object[0]);
        }

        return new Pair<>(expiriesLabel, expiriesValue);
    }

    static String getSerialNumberText() {
        String snStr;
        if (LicenseManager.<Boolean>get(107055336, new Object[0])) {
            if (!hasSerialNumber()) {
                snStr = "No Serial Number";
            } else {
                snStr = LicenseManager.get(363286073, new Object[0]) + "  (Unauthorized)";
            }
        } else {
            snStr = LicenseManager.get(363286073, new Object[0]);
        }

        return snStr;
    }

    static Button createButtonWithNote(final String label, final String note, final Composite parent) {
        final Button button = new Button(parent, SWT.CENTER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.minimumWidth = 200;

        button.setLayoutData(gd);
        button.setText(label);
        // With no note, only the button is added, so the following controls move up by one grid
        // cell.
        if (note != null && !note.isEmpty()) {
            final Label wrappedLabel = new Label(parent, SWT.LEFT | SWT.WRAP);
            wrappedLabel.setText(note);
            wrappedLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
        }

        return button;
    }
}
