/*
 * Writes a Markov cohort report; unless the settings ask for probabilities, its probability column
 * is relabelled COHORT and scaled to member counts. getHeaders finds that column and must run
 * before setRowValue, which reads the index it stores.
 */
package com.dradalia.treeagepro.excel.ui.tools.writers;

import com.google.common.collect.ImmutableList;
import com.dradalia.treeagepro.excel.ui.tools.ReportExcelWriter;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovFullReportSettings;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.io.IOException;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Row;

public class MarkovCohortReportExcelWriter extends ReportExcelWriter
{
    private final boolean isCohort;
    private final int cohortSize;

    /**
     * Index of the last header equal to probability, ignoring case; it stays 0 when none matches,
     * and column 0 is then the one renamed and scaled.
     */
    private int probColumn;

    public MarkovCohortReportExcelWriter(ReportHelper reportHelper, String resultPath) throws IOException,
            InvalidFormatException
    {
        super(reportHelper, resultPath);
        MarkovFullReportSettings settings =
                new MarkovFullReportSettings(reportHelper);
        isCohort = !settings.isProbabilities();
        cohortSize = settings.getCohortSize();
    }

    protected void setRowValue(Row row, int column, double value)
    {
        // in cohort mode the probability column shows member counts
        if (column == probColumn && isCohort)
        {
            // Math.round gives the nearest whole count: cohortSize 1000 and value 0.2345 give
            // 234.5, which rounds to 235.
            value = Math.round(cohortSize * value);
        }
        super.setRowValue(row, column, value);
    }

    protected ImmutableList<String> getHeaders(String[] colNames)
    {
        for (int i = 0; i < colNames.length; i++)
        {
            if ("probability".equalsIgnoreCase(colNames[i]))
            {
                probColumn = i;
            }
        }
        if (isCohort)
        {
            // Changes the caller's array in place before the superclass builds the list.
            colNames[probColumn] = "COHORT";
        }
        return super.getHeaders(colNames);
    }


}
