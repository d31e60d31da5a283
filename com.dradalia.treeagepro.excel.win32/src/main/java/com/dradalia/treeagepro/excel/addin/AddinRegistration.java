package com.dradalia.treeagepro.excel.addin;

import com.dradalia.treeagepro.excel.Activator;
import com.dradalia.treeagepro.ui.dialogs.NotificationPopup;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * At startup, offers the installer once per bundle version.
 */
public class AddinRegistration implements IStartup
{
  public static final String PREF_KEY = "com.dradalia.treeagepro.excel.addin.version";

  @Override
  public void earlyStartup()
  {
    // Skipped when the system property equals "true", in any case, and skipped under the test
    // harness.
    if(Boolean.TRUE.toString().equalsIgnoreCase(System.getProperty("disableExcelAddInInstallationOnStartup")))
      return;
    
    // check if in test harness
    if(PlatformUI.getTestableObject().getTestHarness() != null)
      return;

    // Set by Activator.environmentSetup; it selects the Excel Add-In wording or the Object
    // Interface wording.
    boolean excelInstalled = PlatformUI.getPreferenceStore().getBoolean("excelValid");

    Bundle bundle = Activator.getPlugin().getBundle();

    String savedVersion = PlatformUI.getPreferenceStore().getString(PREF_KEY);
    String bundleVersion = bundle.getVersion().toString();

    String title = excelInstalled ? "Excel Add-In Installation" : "Object Interface Installation";
    String text1 = "Click to install the Excel Add-In. If you do not want to install the Add-In now, you can install it later by going to Window > Application Preferences > Excel Module Configuration.";
    String text2 = "Click to install the Object Interface. If you do not want to install it now, you can install it later by going to Window > Application Preferences > Excel Module Configuration.";

    // The version is saved as soon as the popup is shown, whether or not the user installs. The
    // offer returns only after the bundle version changes.
    if(!bundleVersion.equals(savedVersion))
    {
      NotificationPopup.show(title, excelInstalled ? text1 : text2,
          excelInstalled ? "Install Add-In..." : "Install Object Interface...",  
          () -> new AddinInstallerDialog(Display.getDefault().getActiveShell()).open());

      PlatformUI.getPreferenceStore().setValue(PREF_KEY, bundleVersion);
    }
  }
}
