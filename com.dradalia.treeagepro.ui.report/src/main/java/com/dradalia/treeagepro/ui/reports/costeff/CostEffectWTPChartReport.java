/*
 * Chart report viewer that adds nothing to ChartReportViewer and inherits all its behavior.
 */
package com.dradalia.treeagepro.ui.reports.costeff;

import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;

public class CostEffectWTPChartReport extends ChartReportViewer {

}
