/*
 * Lays out Markov state probabilities as one row per stage, with the stage in column 0 and one
 * column per state after it. The constructor reads the states from the report parameters to name
 * the columns. outputRow places each result row's probability by stage and state index and tracks
 * the lowest and highest values seen. writeChart then uses the stage count and those bounds to
 * fill the chart settings in row 0.
 */
package com.dradalia.treeagepro.excel.ui.tools.writers;

import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.excel.ui.tools.ReportExcelWriter;
import com.dradalia.treeagepro.report.util.ResultColumnsFilter;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

public class MarkovStateProbabilityReportExcelWriter extends ReportExcelWriter
{
    private final ArrayList<String> colNames;
    private final int stateNum;
    /**
     * Number of distinct stage rows created; both the range ends and the builder's initial size
     * come from it.
     */
    private int stageNum = 0;
    /**
     * These bounds span every state and stage together, not one column.
     */
    private double minProb = Double.MAX_VALUE;
    private double maxProb = - Double.MAX_VALUE;

    public MarkovStateProbabilityReportExcelWriter(ReportHelper reportHelper, String resultPath) throws IOException,
            InvalidFormatException
    {
        super(reportHelper, resultPath);

        MarkovCohortOutput markovCohortOutput =
                (MarkovCohortOutput) reportHelper.getDataContextInput().getReportParameters().getDataProviderParameters()
                        .get(MarkovCohortOutput.PACKAGED_REPORT_KEY);
        stateNum = markovCohortOutput.getStates().size();

        colNames = new ArrayList<String>(3 + 2 * stateNum);
        colNames.add("Stage");

        for (int i=0;i<stateNum;i++)
            colNames.add("% " + markovCohortOutput.getStates().get(i).getName());
    }

    protected void outputRow(String resultSet, IResultIterator iterator, ResultColumnsFilter filter,
			Sheet sheet) throws BirtException
    {
        final int stage = iterator.getInteger("STAGE");

		// data rows start below the chart config and header rows
		Row row = sheet.getRow(3 + stage);
		// Only the first result row for a stage creates its sheet row and writes the stage label.
		if (row == null)
		{
			row = sheet.createRow(3 + stage);
            row.createCell(0).setCellValue(stage);
            ++stageNum;
        }

        final int stateIndex = iterator.getInteger("STATEINDEX");
        final double probability = iterator.getDouble("PROBABILITY");
        row.createCell(1 + stateIndex).setCellValue(probability);
        if (probability < minProb)
            minProb = probability;
        if (probability > maxProb)
            maxProb = probability;
    }

    /**
     * Empty body: rows passed here write no cells and leave the stage count and the bounds
     * unchanged.
     */
    protected void outputRowLM(String s, IResultIterator iResultIterator,
                               ResultColumnsFilter resultColumnsFilter, Sheet sheet) throws Exception
    {
    }

    /**
     * Writes the constructor's list of names in place of the ones passed in.
     */
    protected void fillHeaderRow(Row headerRow, String[] colNames)
    {
        super.fillHeaderRow(headerRow, this.colNames.toArray(new String[0]));
    }

    @Override
    protected void writeChart()
    {
        Sheet sheet = workbook.getSheetAt(0);
        Row configRow = sheet.getRow(0);
        if (configRow == null)
            configRow = sheet.createRow(0);
        configRow.createCell(0).setCellValue(chartConfig.getChartType());

        configRow.createCell(1).setCellValue(workbook.getCreationHelper().
                    createRichTextString(chartConfig.getChartTitle()));
        configRow.createCell(3).setCellValue(workbook.getCreationHelper().
                createRichTextString(chartConfig.getXAxisLabel()));
        configRow.createCell(4).setCellValue(workbook.getCreationHelper().
                    createRichTextString(chartConfig.getYAxisLabel()));

        if (reportHelper.getConfig().getId().startsWith("markov-graph-state-probability"))
        {
            // one series per state: header cell, data cells, stage labels
            final String sample = "%1$c%2$d:%1$c%2$d,%1$c%3$d:%1$c%4$d,";
            // The label range A4 to A(3 + stageNum) is formatted first and has no % left, so
            // appending it to sample adds no placeholders.
            final String last = String.format("A%1$d:A%2$d", 4, 3 + stageNum);
            StringBuilder rng = new StringBuilder(10 * stageNum);
            for (int i=0;i<stateNum;i++)
            {
                if (i > 0)
                    rng.append('|');
                // Each state's column letter is the single character 'B' + i, matching probability
                // column 1 + i. With two states and three stages the cell gets
                // B3:B3,B4:B6,A4:A6|C3:C3,C4:C6,A4:A6, one series per state separated by '|'.
                rng.append(String.format(sample + last,
                        (char)('B' + i), 3, 4, 3 + stageNum));
            }
            configRow.createCell(2).setCellValue(workbook.getCreationHelper().
                    createRichTextString(rng.toString()));
            // The axis always spans at least 0 to 1. With no rows, the bounds keep their start
            // values and the result is exactly 0 and 1.
            configRow.createCell(5).setCellValue(Math.min(0.0, minProb));
            configRow.createCell(6).setCellValue(Math.max(1.0, maxProb));
        }

    }
}
