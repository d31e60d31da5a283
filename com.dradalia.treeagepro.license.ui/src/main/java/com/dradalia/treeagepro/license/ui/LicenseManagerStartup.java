package com.dradalia.treeagepro.license.ui;

import com.dradalia.treeagepro.core.ui.StartupActions;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.usage.UsageDataCollector;
import com.dradalia.treeagepro.license.ui.l10n.Messages;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.slf4j.LoggerFactory;

public class LicenseManagerStartup implements IStartup {
    private static final int startupOrder = 10;

    private static final String agreementAcceptedKey = "licenseAgreementAccepted";
    
    @Override
    public void earlyStartup() {
        new UIJob(Messages.LicenseManagerStartup_licenseInit) {

            /**
             * {@inheritDoc}
             */
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                // When any condition holds, the license dialog opens at startup. A negative value
                // also triggers it, as does a value under 21 for an annual license.
                if (LicenseManager.<Boolean>get(107055336, new Object[0])
                    || LicenseManager.<Boolean>get(311796087, new Object[0])
                    || LicenseManager.<Integer>get(330481962, new Object[0]) < 0
                    || (LicenseManager.<Boolean>get(950571098, new Object[0]) && (LicenseManager.<Integer>get(330481962, new Object[0]) < 21))) {

                    // show the dialog IMMEDIATELY if there is a problem with the license.
                    StartupActions.register(startupOrder, () -> {
                        // With no serial number the dialog opens without checking the agreement.
                        // Otherwise the agreement must be accepted first. If it is declined, the
                        // workbench closes and the dialog is skipped.
                        if (!BaseLicenseManagerDialog.hasSerialNumber() || checkLicenseAgreement()) {
                            BaseLicenseManagerDialog.showDialog(Display.getDefault().getActiveShell());
                        }
                    });
                } else {
                    // otherwise only make sure the license agreement has been accepted.
                    StartupActions.register(startupOrder, LicenseManagerStartup::checkLicenseAgreement);
                }

                return Status.OK_STATUS;
            }
        }.schedule();

        // Every hour, send pending usage data and revalidate the license
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        Runnable tryToSend = () -> {
            // Catches everything, because a scheduleAtFixedRate task that throws is never run
            // again.
            try {
                UsageDataCollector.tryToSendLocalData();
                LicenseManager.getManager().validate();
            }
            catch (Exception e) {
                LoggingUtil.getLog().error("", e);
            }
        };
        // The first run comes one hour after startup, then hourly.
        executor.scheduleAtFixedRate(tryToSend, 1, 1, TimeUnit.HOURS);
    }
    
    /**
     * Returns true only when the agreement is accepted, whether now or already stored. Declining
     * closes the workbench.
     */
    private static boolean checkLicenseAgreement() {
        final Preferences pref = Preferences.userNodeForPackage(LicenseAgreementDialog.class);
        // A missing key reads as false, so the first launch always asks.
        if (!pref.getBoolean(agreementAcceptedKey, false)) {
            LicenseAgreementDialog dialog = new LicenseAgreementDialog(Display.getDefault().getActiveShell());
            if (dialog.open() != Window.OK) {
                PlatformUI.getWorkbench().close();
                return false;
            }
            recordLicenseAgreementAccepted();
        }
        return true;
    }

    /**
     * Readies an activation: the caller has just had the licence agreement accepted, so the
     * acceptance is stored and the next start does not ask for it again.
     */
    static void prepare() {
        recordLicenseAgreementAccepted();
    }

    static void recordLicenseAgreementAccepted() {
        final Preferences pref = Preferences.userNodeForPackage(LicenseAgreementDialog.class);
        pref.putBoolean(agreementAcceptedKey, true);

        try {
            // Flushing writes the value at once. If it fails, the error is only logged and the
            // stored acceptance may be lost.
            pref.flush();
        } catch (BackingStoreException e) {
            LoggerFactory.getLogger(LicenseManagerStartup.class).error("", e);
        }
    }
}
