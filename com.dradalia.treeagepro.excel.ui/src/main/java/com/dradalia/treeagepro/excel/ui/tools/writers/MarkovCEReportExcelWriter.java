/*
 * Lays out Markov cost-effectiveness results on the first sheet, one spreadsheet row per stage.
 * Each row holds the stage, one probability column per state, stage and cumulative cost and
 * effectiveness, and, when no chart is configured, a stage and cumulative pair for each extra
 * payoff. The constructor fixes the column list from the states in the report parameters.
 * outputRow is then called once per result row: the first row for a stage creates that stage's
 * sheet row, and every row adds one state's probability. Stage counts and minima and maxima build
 * up in fields that writeChart reads, so it reflects only the rows written before it runs.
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

public class MarkovCEReportExcelWriter extends ReportExcelWriter
{
    /**
     * Header names in column order. fillHeaderRow writes these instead of the names it is given,
     * so this list and the cell indexes used in outputRow must stay aligned.
     */
    private final ArrayList<String> colNames;
    private final int stateNum;
    /**
     * Counts the stage rows created, not the result rows; writeChart uses it to end each data
     * range at row 3 + stageNum.
     */
    private int stageNum = 0;
    private int payoffNum = 0;
    /**
     * Each running bound starts inverted so the first value replaces it; if no row is written,
     * writeChart outputs Double.MAX_VALUE as the minimum and -Double.MAX_VALUE as the maximum.
     */
    private double minStageCost = Double.MAX_VALUE;
    private double maxStageCost = - Double.MAX_VALUE;
    private double minTotalCost = Double.MAX_VALUE;
    private double maxTotalCost = - Double.MAX_VALUE;
    private double minStageEff = Double.MAX_VALUE;
    private double maxStageEff = - Double.MAX_VALUE;
    private double minTotalEff = Double.MAX_VALUE;
    private double maxTotalEff = - Double.MAX_VALUE;

    public MarkovCEReportExcelWriter(ReportHelper reportHelper, String resultPath) throws IOException,
            InvalidFormatException
    {
        super(reportHelper, resultPath);

        MarkovCohortOutput markovCohortOutput =
                (MarkovCohortOutput) reportHelper.getDataContextInput().getReportParameters().getDataProviderParameters()
                        .get(MarkovCohortOutput.PACKAGED_REPORT_KEY);
        // One probability column per Markov state; STATEINDEX values must lie in
        // 0..stateNum-1, or a probability lands on the cost columns.
        stateNum = markovCohortOutput.getStates().size();

        // The capacity is only an initial size hint; the list grows past it once payoff columns
        // are added.
        colNames = new ArrayList<String>(3 + 2 * stateNum);
        colNames.add("Stage");

        for (int i=0;i<stateNum;i++)
            colNames.add("% " + markovCohortOutput.getStates().get(i).getName());
        // The fixed columns follow the probabilities: with three states, Stage Cost is index 4,
        // Cumulative Cost 5, Stage Eff 6 and Cumulative Eff 7.
        colNames.add("Stage Cost");
        colNames.add("Cumulative Cost");
        colNames.add("Stage Eff");
        colNames.add("Cumulative Eff");
        // extra payoff columns are only written when no chart is produced
        if (chartConfig == null) {
            // The cast unboxes the stored parameter, so a missing extraPayoffs entry throws
            // NullPointerException and a non-Integer value throws ClassCastException.
            payoffNum = (int)reportHelper.getDataContextInput().getReportParameters().getDataProviderParameters()
                    .get("extraPayoffs");
            boolean useCustom = Boolean.parseBoolean(reportHelper.getTreePreferences()
                    .get("useCustomPayoffNames"));
            for (int i = 0; i < payoffNum; i++) {
                // Names default to the 1-based payoff number; with two payoffs and no custom names
                // the headers end Stage Rwd 1, Cumulative Rwd 1, Stage Rwd 2, Cumulative Rwd 2.
                String psName = String.valueOf(i + 1);
                if (useCustom) {
                    String name = reportHelper.getTreePreferences().get(
                            "customPayoffName" + (i +1));
                    // An unset or empty custom name keeps the numeric default.
                    if (name != null && !name.isEmpty()) {
                        psName = name;
                    }
                }
                colNames.add("Stage Rwd " + psName);
                colNames.add("Cumulative Rwd " + psName);
            }
        }
    }

    /**
     * Several result rows share a stage. The first one creates the sheet row and supplies its
     * cost, effectiveness and payoff values, and every row, including that first one, writes one
     * state's probability.
     */
    protected void outputRow(String resultSet, IResultIterator iterator, ResultColumnsFilter filter,
			Sheet sheet) throws BirtException
    {
        final int stage = iterator.getInteger("STAGE");

		// data rows start below the chart config and header rows
		Row row = sheet.getRow(3 + stage);
		// A missing row means this stage is seen for the first time; later rows for the same stage
		// skip straight to the probability cell.
		if (row == null)
		{
			row = sheet.createRow(3 + stage);
            row.createCell(0).setCellValue(stage);
            ++stageNum;

            // Cost and effectiveness go right after the probability block, at 1 + stateNum through
            // 4 + stateNum, and each of these four columns keeps its own minimum and maximum for
            // the chart axis.
            double c = iterator.getDouble("COST");
            row.createCell(1 + stateNum).setCellValue(c);
            if (c < minStageCost)
                minStageCost = c;
            if (c > maxStageCost)
                maxStageCost = c;
            double cc = iterator.getDouble("TOTALCOST");
            row.createCell(2 + stateNum).setCellValue(cc);
            if (cc < minTotalCost)
                minTotalCost = cc;
            if (cc > maxTotalCost)
                maxTotalCost = cc;

            double e = iterator.getDouble("EFFECTIVENESS");
            row.createCell(3 + stateNum).setCellValue(e);
            if (e < minStageEff)
                minStageEff = e;
            if (e > maxStageEff)
                maxStageEff = e;
            double ce = iterator.getDouble("TOTALEFFECTIVENESS");
            row.createCell(4 + stateNum).setCellValue(ce);
            if (ce < minTotalEff)
                minTotalEff = ce;
            if (ce > maxTotalEff)
                maxTotalEff = ce;

            if (chartConfig == null)
            {
                for (int i = 0; i < payoffNum ; i++)
                {
                    // Payoff i occupies the pair starting at 5 + stateNum + 2*i, matching the
                    // header order; for three states, payoff 1 is at 8 and 9 and payoff 2 at 10
                    // and 11.
                    row.createCell(5 + stateNum + 2*i).setCellValue(
                            iterator.getDouble("STAGEATTRIBUTE" + (i + 1)));
                    row.createCell(5 + stateNum + 2*i + 1).setCellValue(
                            iterator.getDouble("TOTALATTRIBUTE" + (i + 1)));
                }
            }
        }

        final int stateIndex = iterator.getInteger("STATEINDEX");
        final double probability = iterator.getDouble("PROBABILITY");
        // State index i goes to column 1 + i, so a stage row collects one probability per state
        // reported for that stage.
        row.createCell(1 + stateIndex).setCellValue(probability);
	}

    /**
     * Ignores the names passed in and writes this writer's own list, so the sheet layout comes
     * from the constructor rather than from the result columns.
     */
    protected void fillHeaderRow(Row headerRow, String[] colNames)
    {
        super.fillHeaderRow(headerRow, this.colNames.toArray(new String[0]));
    }

    /**
     * Reads chartConfig, so it needs a non-null one. Row 0 holds the chart settings: type in cell
     * 0, title 1, data range 2, X label 3, Y label 4, axis minimum 5 and maximum 6. Cells 2, 5 and
     * 6 are written only when the report id starts with one of the four prefixes below.
     */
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

        // The id prefix picks the charted column: stage cost is column 1 + stateNum, paired with
        // its own minimum and maximum; the blocks that follow do the same for 2, 3 and 4 +
        // stateNum.
        if (reportHelper.getConfig().getId().startsWith("markov-graph-stage-cost"))
        {
            String rng = getRange(1 + stateNum);
            configRow.createCell(2).setCellValue(workbook.getCreationHelper().
                    createRichTextString(rng));
            configRow.createCell(5).setCellValue(minStageCost);
            configRow.createCell(6).setCellValue(maxStageCost);
        }

        if (reportHelper.getConfig().getId().startsWith("markov-graph-total-cost")) {
            String rng = getRange(2 + stateNum);
            configRow.createCell(2).setCellValue(workbook.getCreationHelper().
                    createRichTextString(rng));
            configRow.createCell(5).setCellValue(minTotalCost);
            configRow.createCell(6).setCellValue(maxTotalCost);
        }

        if (reportHelper.getConfig().getId().startsWith("markov-graph-stage-effectiveness"))
        {
            String rng = getRange(3 + stateNum);
            configRow.createCell(2).setCellValue(workbook.getCreationHelper().
                    createRichTextString(rng));
            configRow.createCell(5).setCellValue(minStageEff);
            configRow.createCell(6).setCellValue(maxStageEff);
        }

        if (reportHelper.getConfig().getId().startsWith("markov-graph-total-effectiveness")) {
            String rng = getRange(4+ stateNum);
            configRow.createCell(2).setCellValue(workbook.getCreationHelper().
                    createRichTextString(rng));
            configRow.createCell(5).setCellValue(minTotalEff);
            configRow.createCell(6).setCellValue(maxTotalEff);
        }
    }

    // header cell, data cells of the column, then the stage labels
    private String getRange(int colNumber)
    {
        // The inherited four-argument getRange is given row 3 for the header, rows 4 to 3 +
        // stageNum for the data, and the same rows of column 0 for the stage labels, so with 10
        // stages both spans end at row 13.
        StringBuilder ranges = new StringBuilder();

        ranges.append(getRange(colNumber, 3, colNumber, 3)).append(',');
        ranges.append(getRange(colNumber, 4, colNumber, 3 + stageNum)).append(',');
        ranges.append(getRange(0, 4, 0, 3 + stageNum));

        return ranges.toString();
    }
}
