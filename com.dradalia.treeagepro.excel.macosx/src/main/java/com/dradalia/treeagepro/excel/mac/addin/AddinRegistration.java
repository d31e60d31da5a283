/*
 * At workbench startup, offers once per plug-in version a notification to install the add-in,
 * unless a system property disables it, a test harness is running, or no supported application
 * version was recorded. The prompt's button opens AddinInstallerDialog on the active shell.
 */
package com.dradalia.treeagepro.excel.mac.addin;

import com.dradalia.treeagepro.excel.mac.Activator;
import com.dradalia.treeagepro.ui.dialogs.NotificationPopup;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class AddinRegistration implements IStartup {

  public static final String PREF_KEY = "com.dradalia.treeagepro.excel.addin.version";

  @Override
  public void earlyStartup() {
    if (Boolean.TRUE.toString().equalsIgnoreCase(System.getProperty("disableExcelAddInInstallationOnStartup"))) {
      return;
    }
    if (PlatformUI.getTestableObject().getTestHarness() != null) {
      return;
    }
    // excelValid is written by Activator at plug-in start and is true only for a major version of
    // 15 or more.
    if (!PlatformUI.getPreferenceStore().getBoolean("excelValid")) {
      return;
    }

    Bundle bundle = Activator.getPlugin().getBundle();
    String addInVersion = PlatformUI.getPreferenceStore().getString(PREF_KEY);
    String currentVersion = bundle.getVersion().toString();
    // On first launch the stored string is empty, so it differs from the bundle version and the
    // prompt appears.
    if (!currentVersion.equals(addInVersion)) {
      String promptMessage = "Click to install the Excel Add-In. If you do not want to install the Add-In now, you can install it later "
          + "by going to Window > Application Preferences > Excel Module Configuration.";
      String prompt = "Excel Add-In Installation";
      NotificationPopup.show(prompt, promptMessage, "Install Add-In...",
          () -> new AddinInstallerDialog(Display.getDefault().getActiveShell()).open());

      // Stored right after showing, whether or not the user installs, so the prompt returns only
      // when the bundle version changes.
      PlatformUI.getPreferenceStore().setValue(PREF_KEY, currentVersion);
    }
  }
}
