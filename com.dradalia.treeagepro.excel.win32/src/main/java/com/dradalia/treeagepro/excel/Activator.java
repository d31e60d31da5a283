package com.dradalia.treeagepro.excel;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator. On start it probes the installed Excel and records the result in the workbench
 * preference store for other code to read.
 */
public class Activator extends AbstractUIPlugin
{
  public static final String PLUGIN_ID = "com.dradalia.treeagepro.excel.win32";

  private static Activator plugin;
  
  public static Activator getPlugin() {
    return plugin;
  }

  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    // Set only after super.start so getPlugin() never returns a half-started instance; OSUtilities
    // and the add-in classes rely on it being set.
    plugin = this;

    environmentSetup();
  }

  @Override
  public void stop(BundleContext context) throws Exception
  {
    super.stop(context);
    plugin = null;
  }

  /**
   * Loads the image lazily from this bundle and caches it in the registry. Returns null when no
   * such file exists.
   */
  public Image getImage(String key)
  {
    Image image = getImageRegistry().get(key);
    if (image == null)
    {
      ImageDescriptor id = imageDescriptorFromPlugin(PLUGIN_ID, key);
      if (id != null)
      {
        getImageRegistry().put(key, id);
        image = getImageRegistry().get(key);
      }
    }

    return image;
  }

  /**
   * Any failure is logged and swallowed, so plugin start never fails here. Keys not yet written by
   * then stay unset.
   */
  private void environmentSetup()
  {
    try
    {
      String excelVer = OSUtilities.getOSUtilities().getExcelVersion();
      PlatformUI.getPreferenceStore().setValue("excelVersion", excelVer);
      PlatformUI.getPreferenceStore().setValue("excelValid", isExcelInstalled(excelVer));
      PlatformUI.getPreferenceStore().setValue("supportExcel2007Format", isNewExcelVersion(excelVer));
      PlatformUI.getPreferenceStore().setValue("hasExcelPlugin", true);
      // setDefault rather than setValue, so a value the user already chose is kept.
      PlatformUI.getPreferenceStore().setDefault("useExcelFormat", PrefConst.getDefault("useExcelFormat"));
      PlatformUI.getPreferenceStore().setDefault("useExcel2007formatForLargeReports", PrefConst.getDefault("useExcel2007formatForLargeReports"));
    }
    catch(Exception e)
    {
      LoggingUtil.getLog().error("", e);
    }
  }

  private boolean isNewExcelVersion(String excelVer)
  {
    if(getExcelMajorVersion(excelVer) >= 12) return true;

    return false;
  }

  private boolean isExcelInstalled(String excelVer)
  {
    if(getExcelMajorVersion(excelVer) >= 11) return true;

    return false;
  }

  /**
   * Major version is the text before the first dot: "16.0" gives 16. An empty string, a string
   * without a dot, or a non-numeric prefix gives 0. So a failed probe reads as "not installed".
   */
  private int getExcelMajorVersion(String excelVer)
  {
    int idx = excelVer.indexOf('.');
    int res = 0;
    try
    {
      if(idx == -1) res = 0;
      else res = Integer.parseInt(excelVer.substring(0, idx));
    }
    catch(Exception e)
    {
      res = 0;
    }

    return res;
  }
}
