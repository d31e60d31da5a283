package com.dradalia.treeagepro.excel.mac;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SystemUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

  // The plug-in ID
  public static final String PLUGIN_ID = "com.dradalia.treeagepro.excel.macosx";
  // The shared instance
  private static Activator plugin;

  /**
   * Returns the shared instance
   *
   * @return the shared instance
   */
  public static Activator getPlugin() {
    return plugin;
  }

  /*
  * (non-Javadoc)
  * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
  */
  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    // The instance is set after super.start, so getPlugin returns null until start runs and again
    // after stop.
    plugin = this;
    // This runs on every start, so excelVersion and excelValid are always refreshed from the
    // installed Excel.
    environmentSetup();
  }

  /*
  * (non-Javadoc)
  * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
  */
  @Override
  public void stop(BundleContext context) throws Exception {
    super.stop(context);
    plugin = null;
  }

  /**
   * Returns an image for a given path.
   *
   * @param path
   * @return Image instance
   */
  public Image getImage(String path) {
    // Descriptors are cached in the image registry keyed by path. Returns null if the plug-in has
    // no file at that path.
    Image img = getImageRegistry().get(path);
    if (img == null) {
      ImageDescriptor descr = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
      if (descr != null) {
        getImageRegistry().put(path, descr);
        img = getImageRegistry().get(path);
      }
    }
    return img;
  }

  /**
   * Finds the installed version of Excel, or returns the blank string on error.
   * 
   * @return the Excel version or the blank string on error
   */
  private static String getExcelVersion() {
    try {
      return SystemUtils.runSimpleProcess(new String[] {"osascript", "-e",
          "return version of application id \"com.microsoft.excel\""}).trim();
    } catch (Exception e) {
      LoggingUtil.getLog().error("", e);
      // An empty result makes the major version 0, so excelValid ends up false.
      return "";
    }
  }

  /**
   * Stores the Excel related settings in the preference store.
   */
  private static void environmentSetup() {
    try {
      String excelVersion = getExcelVersion();
      PlatformUI.getPreferenceStore().setValue("excelVersion", excelVersion);
      PlatformUI.getPreferenceStore().setValue("excelValid",
          isExcelInstalled(excelVersion));
      PlatformUI.getPreferenceStore().setValue("supportExcel2007Format",
          true);
      PlatformUI.getPreferenceStore().setValue("hasExcelPlugin", true);
      // setDefault keeps any value the user has already chosen, whereas the setValue calls above
      // always overwrite.
      PlatformUI.getPreferenceStore().setDefault("useExcelFormat", ".xlsx");
      PlatformUI.getPreferenceStore().setDefault(
          "useExcel2007formatForLargeReports", true);
    } catch (Exception e) {
      // Failures are only logged so that plug-in start is not aborted.
      LoggingUtil.getLog().error("", e);
    }
  }

  private static boolean isExcelInstalled(String excelVersion) {
    // Excel counts as installed from major version 15 on: "16.78" gives 16, which is true, and
    // "14.7" gives false.
    if (getExcelMajorVersion(excelVersion) >= 15) {
      return true;
    }
    return false;
  }

  private static int getExcelMajorVersion(String excelVersion) {
    // A version with no dot, such as "16", or with a non-numeric prefix, yields 0.
    int delim = excelVersion.indexOf('.');
    try {
      if (delim == -1) {
        return 0;
      }
      return Integer.parseInt(excelVersion.substring(0, delim));
    } catch (Exception e) {
      return 0;
    }
  }

}
