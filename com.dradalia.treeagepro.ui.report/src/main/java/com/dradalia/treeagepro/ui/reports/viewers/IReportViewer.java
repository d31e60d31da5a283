/*
 * Contract for a report view: it fills a data area, says whether clipboard copy and spreadsheet
 * export are supported, copies to the clipboard and contributes toolbar and option items.
 * Enabling, settings actions and requery default to doing nothing, and both titles default to
 * values taken from the helper.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.ui.reports.impl.MenuSection;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Composite;

public interface IReportViewer {

  void fillDataArea(Composite parent, ReportHelper helper);

  boolean copyToClipboardSupported();

  boolean exportToExcelSupported();

  void copyToClipboard(Clipboard clipboard, ReportHelper helper);

  void makeContributions(IToolBarManager toolBarManager, IContributionManager optionsManager,
                         Composite parent, ReportHelper helper, boolean withChartSupport);

  /**
   * Implementations that ignore the enabled state need not override this.
   */
  default void setReportsEnabled(boolean reportsEnabled) {
    //Do nothing default
  }

  default void addSettingsActions(MenuSection settingsSection, ReportHelper helper, boolean supportsSimulations) {
    //Do nothing by default
  }

  default void requery(ReportHelper helper) {
    //Do nothing by default
  }

  /**
   * The full title comes from getFullLabel and the short one from getTitle, so overriding one
   * leaves the other unchanged.
   */
  default String getTitle(ReportHelper helper) {
    return helper.getFullLabel();
  }

  default String getShortTitle(ReportHelper helper) {
    return helper.getTitle();
  }

}
