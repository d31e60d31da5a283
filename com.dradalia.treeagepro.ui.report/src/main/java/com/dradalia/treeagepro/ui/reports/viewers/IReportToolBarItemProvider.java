/*
 * Contract for factories that build a toolbar contribution item for a given report viewer and
 * report helper.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.jface.action.IContributionItem;

public interface IReportToolBarItemProvider {

  IContributionItem createToolItem(IReportViewer provider, ReportHelper helper);

}
