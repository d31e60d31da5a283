/*
 * Abstract chart report viewer whose requery override ignores the helper it is given.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

public abstract class CustomChartReportViewer extends ChartReportViewer {

    @Override
    public void requery(ReportHelper dataContext) {}
}
