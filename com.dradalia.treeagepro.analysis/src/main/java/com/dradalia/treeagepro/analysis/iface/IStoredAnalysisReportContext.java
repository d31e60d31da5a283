/*
 * Gives callers the ReportParameters object through its one getter.
 */
package com.dradalia.treeagepro.analysis.iface;

import com.dradalia.treeagepro.report.ReportParameters;

public interface IStoredAnalysisReportContext {

    public ReportParameters getAbstractReportParameters();
}
