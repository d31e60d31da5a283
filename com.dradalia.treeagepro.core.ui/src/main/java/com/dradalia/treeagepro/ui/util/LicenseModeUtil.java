package com.dradalia.treeagepro.ui.util;

import com.dradalia.treeagepro.core.ui.l10n.Messages;
import com.dradalia.treeagepro.license.LicenseManager;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Contains license related utility methods
 *
 */
public final class LicenseModeUtil {

  private LicenseModeUtil() {
    // private ctor
  }

  /**
   * Set by any call that shows the demo message, so a later call with printOnce true stays silent.
   */
  private static boolean demoModeMessage = false;

  /**
   * @param printOnce If true message will be displayed only first time this function is called (during life of
   *          application). Otherwise, it will be displayed every time this function is called.
   * @return true if the application is in demo mode
   */
  public static boolean isDemoModeMessage(boolean printOnce) {
    // The numeric argument selects the license query; the result is cast to Boolean, so a null
    // result throws.
    if ((Boolean) LicenseManager.get(107055336, new Object[0])) {
      // Needs an active workbench window, so this must run on the UI thread.
      Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      // Locking the shell keeps callers sharing that window from both showing the one-time
      // message.
      synchronized (shell) {
        if (!printOnce || !demoModeMessage) {
          MessageDialog.openInformation(shell,
              Messages.LicenseModeUtil_licenseInformation, Messages.LicenseModeUtil_UnableToPerformAction);
          demoModeMessage = true;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * The same query as {@link #isDemoModeMessage(boolean)}, without any message.
   *
   * @return true if the application is in demo mode
   */
  public static boolean isDemoMode() {
    return (Boolean) LicenseManager.get(107055336, new Object[0]);
  }

  /**
   * Tells the user that distributed processing needs active maintenance or an annual license, when the stored option
   * asks for it.
   *
   * @param optionSelected whether the stored option asks for distributed processing
   * @return true if the message was shown, so the caller turns the option off
   */
  public static boolean showDistributedRestrictionMessage(Shell shell, boolean optionSelected) {
    if (optionSelected) {
      MessageDialog.openInformation(shell, Messages.LicenseModeUtil_licenseInformation,
          Messages.LicenseModeUtil_ActiveMaintenanceOrAnnualRequired);
    }
    return optionSelected;
  }

  /**
   * @return true if the current license allows editing
   */
  public static boolean canEdit() {
    return (Boolean) LicenseManager.get(93356822, new Object[0]);
  }

  /**
   * Returns null in demo mode, after showing the message every time; callers must handle a null
   * domain.
   */
  public static TransactionalEditingDomain getEditingDomain(EObject eObject) {
    return (isDemoModeMessage(false)) ? null : TransactionUtil.getEditingDomain(eObject);
  }

  /**
   * @param showMessage Determines if error message should be shown. true message will be shown, false message won't be
   *          shown
   * @return if saving is allowed according to current license
   */
  public static boolean isSaveAllowed(boolean showMessage) {
    // Saving is denied whenever the query returns false; the message only explains the refusal.
    if (!(Boolean) LicenseManager.get(808475043, new Object[0])) {
      if (showMessage) {
        MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
            Messages.LicenseModeUtil_licenseInformation, Messages.LicenseModeUtil_SavingNotAvailable);
      }
      return false;
    }

    return true;
  }

  /**
   * @param showMessage If true, a message will appear if print is not allowed
   * @return True if print is allowed, false otherwise.
   */
  public static boolean isPrintAllowed(boolean showMessage) {
    if (!(Boolean) LicenseManager.get(885226253, new Object[0])) {
      if (showMessage) {
        MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
            Messages.LicenseModeUtil_licenseInformation, Messages.LicenseModeUtil_PrintNotAvailable);
      }
      return false;
    }

    return true;
  }

  /**
   * Check if current license has active maintenance or is an annual license.
   *
   * @param showMessage If true, a message will appear if the check fails
   * @return true if the license has active maintenance or is annual, otherwise false
   */
  public static boolean isActiveMaintenanceOrAnnual(boolean showMessage) {
    if (!(Boolean) LicenseManager.get(149413550, new Object[0])) {
      if (showMessage) {
        MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
            Messages.LicenseModeUtil_licenseInformation, Messages.LicenseModeUtil_ActiveMaintenanceOrAnnualRequired);
      }
      return false;
    }

    return true;
  }
}
