/*
 * Lays out Markov state rewards as one row per stage. Each row holds the stage, one probability
 * column per state, stage and cumulative reward, one reward column per state, and, when no chart
 * is configured, a stage and cumulative pair for each extra payoff. The constructor fixes the
 * column names from the report's states. outputRow fills a stage's shared values from that stage's
 * first result row, writes one state's probability and reward from every row, and tracks minima
 * and maxima. writeChart later turns the stage count and those bounds into the chart settings in
 * row 0, choosing the charted columns from the report id prefix.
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

public class MarkovStateRewardsReportExcelWriter extends ReportExcelWriter
{
    /**
     * Names follow the same order as the cell indexes used in outputRow; with two states this is
     * Stage, two probabilities, Stage Rwd, Cumulative Rwd, then the Rwd columns at 5 and 6.
     */
    private final ArrayList<String> colNames;
    private final int stateNum;
    private int stageNum = 0;
    private int payoffNum = 0;
    /**
     * Each bound starts inverted so the first value replaces it; a bound never updated reaches
     * writeChart as MAX_VALUE or -MAX_VALUE.
     */
    private double minStageRwd = Double.MAX_VALUE;
    private double maxStageRwd = - Double.MAX_VALUE;
    private double minTotalRwd = Double.MAX_VALUE;
    private double maxTotalRwd = - Double.MAX_VALUE;
    /**
     * State reward bounds cover every result row, across all states and stages.
     */
    private double minStateRwd = Double.MAX_VALUE;
    private double maxStateRwd = - Double.MAX_VALUE;

    public MarkovStateRewardsReportExcelWriter(ReportHelper reportHelper, String resultPath) throws IOException,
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
        colNames.add("Stage Rwd");
        colNames.add("Cumulative Rwd");
        for (int i=0;i<stateNum;i++)
            colNames.add("Rwd " + markovCohortOutput.getStates().get(i).getName());

        // extra payoff columns are only written when no chart is produced
        if (chartConfig == null) {
            // Unboxing cast: a missing extraPayoffs parameter throws NullPointerException, and a
            // non-Integer value throws ClassCastException.
            payoffNum = (int)reportHelper.getDataContextInput().getReportParameters().getDataProviderParameters()
                    .get("extraPayoffs");
            boolean useCustom = Boolean.parseBoolean(reportHelper.getTreePreferences()
                    .get("useCustomPayoffNames"));
            for (int i = 0; i < payoffNum; i++) {
                // Names default to the 1-based payoff number, replaced by a non-empty custom name
                // only when useCustomPayoffNames parses as true.
                String psName = String.valueOf(i + 1);
                if (useCustom) {
                    String name = reportHelper.getTreePreferences().get(
                            "customPayoffName" + (i +1));
                    if (name != null && !name.isEmpty()) {
                        psName = name;
                    }
                }
                colNames.add("Stage Rwd " + psName);
                colNames.add("Cumulative Rwd " + psName);
            }
        }
    }

    protected void outputRow(String resultSet, IResultIterator iterator, ResultColumnsFilter filter,
			Sheet sheet) throws BirtException
    {
        final int stage = iterator.getInteger("STAGE");

		// data rows start below the chart config and header rows
		Row row = sheet.getRow(3 + stage);
		// Only the first result row of a stage creates its row and supplies the stage-level
		// rewards and payoffs; later rows for that stage add just their own state's cells.
		if (row == null)
		{
			row = sheet.createRow(3 + stage);
            row.createCell(0).setCellValue(stage);
            ++stageNum;

            double r = iterator.getDouble("STAGEREWARDS");
            // Stage and cumulative reward sit right after the probabilities, at 1 + stateNum and 2
            // + stateNum.
            row.createCell(1 + stateNum).setCellValue(r);
            if (r < minStageRwd)
                minStageRwd = r;
            if (r > maxStageRwd)
                maxStageRwd = r;

            double rr = iterator.getDouble("TOTALREWARDS");
            row.createCell(2 + stateNum).setCellValue(rr);
            if (rr < minTotalRwd)
                minTotalRwd = rr;
            if (rr > maxTotalRwd)
                maxTotalRwd = rr;

            if (chartConfig == null)
            {
                for (int i = 0; i < payoffNum ; i++)
                {
                    // Payoff pairs start after the per-state reward block, at 3 + 2 * stateNum;
                    // with two states, payoff 1 fills 7 and 8 and payoff 2 fills 9 and 10.
                    row.createCell(3 + stateNum * 2 + 2*i).setCellValue(
                            iterator.getDouble("STAGEATTRIBUTE" + (i + 1)));
                    row.createCell(3 + stateNum * 2 + 2*i + 1).setCellValue(
                            iterator.getDouble("TOTALATTRIBUTE" + (i + 1)));
                }
            }
        }

        final int stateIndex = iterator.getInteger("STATEINDEX");
        final double probability = iterator.getDouble("PROBABILITY");
        row.createCell(1 + stateIndex).setCellValue(probability);
        final double rwd = iterator.getDouble("REWARD");
        // Per-state rewards follow the two stage reward columns, so state index 0 with two states
        // lands in column 5.
        row.createCell(3 + stateIndex + stateNum).setCellValue(rwd);
        if (rwd < minStateRwd)
            minStateRwd = rwd;
        if (rwd > maxStateRwd)
            maxStateRwd = rwd;
	}

    /**
     * Empty body: rows passed here write no cells and leave the stage count and all bounds
     * unchanged.
     */
    protected void outputRowLM(String s, IResultIterator iResultIterator,
                               ResultColumnsFilter resultColumnsFilter, Sheet sheet) throws Exception
    {

    }

    /**
     * Writes the constructor's name list, whatever names are passed in.
     */
    protected void fillHeaderRow(Row headerRow, String[] colNames)
    {
        super.fillHeaderRow(headerRow, this.colNames.toArray(new String[0]));
    }

    /**
     * Needs a non-null chartConfig. Row 0 gets type, title, range, X label, Y label, minimum and
     * maximum in cells 0 to 6, and the range and bounds are written only for the three id prefixes
     * below.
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

        if (reportHelper.getConfig().getId().startsWith("markov-graph-state-reward"))
        {
            // one series per state reward column: header cell, data cells, stage labels
            final String sample = "%1$c%2$d:%1$c%2$d,%1$c%3$d:%1$c%4$d,";
            final String last = String.format("A%1$d:A%2$d", 4, 3 + stageNum);
            StringBuilder rng = new StringBuilder(10 * stageNum);
            for (int i=0;i<stateNum;i++)
            {
                if (i > 0)
                    rng.append('|');
                // State i's reward column is 3 + stateNum + i, so its letter is 'D' + stateNum +
                // i; with two states and three stages the first series is F3:F3,F4:F6,A4:A6.
                rng.append(String.format(sample + last,
                        (char)('D' + stateNum + i), 3, 4, 3 + stageNum));
            }
            configRow.createCell(2).setCellValue(workbook.getCreationHelper().
                    createRichTextString(rng.toString()));
            configRow.createCell(5).setCellValue(minStateRwd);
            configRow.createCell(6).setCellValue(maxStateRwd);
        }

        if (reportHelper.getConfig().getId().startsWith("markov-graph-stage-reward"))
        {
            // Argument 3 is the stage reward column letter 'B' + stateNum; with two states and
            // three stages this gives D3:D3,D4:D6,A4:A6.
            String rng = String.format("%3$c3:%3$c3,%3$c%1$d:%3$c%2$d,A%1$d:A%2$d", 4, 3 + stageNum,
                    (char)('B' + stateNum));
            configRow.createCell(2).setCellValue(workbook.getCreationHelper().
                    createRichTextString(rng));
            configRow.createCell(5).setCellValue(minStageRwd);
            configRow.createCell(6).setCellValue(maxStageRwd);
        }

        if (reportHelper.getConfig().getId().startsWith("markov-graph-total-reward"))
        {
            // Same layout for the cumulative reward column 'C' + stateNum, which is E for two
            // states.
            String rng = String.format("%3$c3:%3$c3,%3$c%1$d:%3$c%2$d,A%1$d:A%2$d", 4, 3 + stageNum,
                    (char)('C' + stateNum));
            configRow.createCell(2).setCellValue(workbook.getCreationHelper().
                    createRichTextString(rng));
            configRow.createCell(5).setCellValue(minTotalRwd);
            configRow.createCell(6).setCellValue(maxTotalRwd);
        }

    }
}
