/*
 * Feeds the database-driven Excel export with Monte Carlo result rows. It looks up the packaged
 * Monte Carlo output among the report's data provider parameters and runs a SQL query, taken from
 * the report design parameters, against that output's data manager.
 */
package com.dradalia.treeagepro.excel.ui.tools.writers;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseOutput;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.io.IOException;
import java.sql.ResultSet;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;

public class AllDataReportExcelWriter extends DBReportExcelWriter {
    public AllDataReportExcelWriter(ReportHelper reportHelper, String label) throws IOException, InvalidFormatException {
        super(reportHelper, label);
    }

    public AllDataReportExcelWriter(ReportHelper reportHelper, String path, String extension) throws IOException,
            InvalidFormatException {
        super(reportHelper, path, extension);
    }

    /**
     * Any failure, including a missing packaged output or a failed cast, is logged and yields null
     * instead of an exception.
     */
    @Override
    protected ResultSet getResultSet() {
        try {
            ReportParameters reportParameters = reportHelper.getDataContextInput().getReportParameters();
            return ((MonteCarloBaseOutput) reportParameters.getDataProviderParameters().get(
                    MonteCarloBaseOutput.PACKAGED_REPORT_KEY)).getDataManager().execute(
                    getSQLQuery(reportParameters));
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            return null;
        }
    }

    /**
     * Reads the query text stored under the mcAllDataQuery design parameter; a subclass can
     * override this to supply another query.
     */
    protected String getSQLQuery(ReportParameters reportParameters) {
        return (String) reportParameters.getReportDesignParameters().get("mcAllDataQuery");
    }
}
