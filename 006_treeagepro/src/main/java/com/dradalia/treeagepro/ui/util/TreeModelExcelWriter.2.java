package com.dradalia.treeagepro.ui.util;
import com.dradalia.treeagepro.util.ExcelHelper;

import java.awt.Color;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.eclipse.core.runtime.Assert;

/**
 * Builds one results sheet per strategy. Cycle numbers run down the left, with one column per
 * Markov state, a group of columns per payoff, and a checksum column that sums each row's state
 * proportions.
 */
public final class TreeModelExcelWriter extends ExcelWriter{

  /**
   * Used on the data and total cells of odd-numbered payoffs, so neighbouring payoff groups
   * alternate in colour.
   */
  private static final XSSFColor PEACHPUFF_SHADING = new XSSFColor(new Color(255, 228, 214));
    
  private final ExcelHelper excelHelper;

  /**
   * Lays out headers and column positions only; later passes fill in the formulas by looking them
   * up in the returned idToCol. Its keys are "cycle", "State<i>", "Payoff<id>", "PayoffDisc<id>",
   * "PayoffCum<id>" and "checksum", and renaming any of them breaks those lookups.
   */
  private SummarySheet addStrategySummary(int strategyIndex, String cohortProportionInput) {
    Sheet sheet = workbook.createSheet(String.format("%s", excelHelper.getResultsSheetTitle(strategyIndex)));
    int row = 0;
    int col = 1;
    Row strategyRow = getOrCreateRow(sheet, row);
    // The strategy banner is written only when there is more than one strategy.
    if(excelHelper.getStrategyNodeIds().size() > 1) {
      getOrCreateCell(sheet, strategyRow.getRowNum(), col).setCellValue("Strategy");
      // Strategy numbers are shown one-based, so index 0 appears as 1.
      getOrCreateCell(sheet, strategyRow.getRowNum(), col+1).setCellValue(strategyIndex+1);
      Cell strategyName = getOrCreateCell(sheet, strategyRow.getRowNum(), col+2);
      fillStyleRow(strategyRow, styles.get("header"), col, col+2);
      strategyName.setCellValue(excelHelper.getNodeLabelById((String) excelHelper.getStrategyNodeIds().get(strategyIndex)));
      StyleRange strategyRange = new StyleRange(sheet, strategyRow.getRowNum(), strategyRow.getRowNum(), strategyName.getColumnIndex(), strategyName.getColumnIndex()+3);
      strategyRange.setStyle("header");
      strategyRange.merge();
      ++row;
    }
    
    if(excelHelper.isSingleSheetPerStrategy()) {
      Row infoRow = getOrCreateRow(sheet, row);
      Cell infoRowName = getOrCreateCell(sheet, infoRow.getRowNum(), col);
      infoRowName.setCellValue("States");
      setCellStyle(infoRowName, "header");
      Cell info_right = getOrCreateCell(sheet, infoRow.getRowNum(), col+1);
      info_right.setCellValue("All");
      setCellStyle(info_right, "header_ha");
    }    
    // summaryStartRow is the zero-based row of cycle 0. The title sits at -4 and the two header
    // rows at -3 and -2, so the start row must be at least 4.
    int summaryStartRow = excelHelper.getSummarySheetStartRow(strategyIndex);
    Row markovCohortRow = getOrCreateRow(sheet, summaryStartRow-4);
    Cell markovCohort = getOrCreateCell(sheet, markovCohortRow.getRowNum(), col+2);
    markovCohort.setCellValue("Cohort State Proportions");
    fillStyleRow(markovCohortRow, styles.get("header"), col, col+5);
    sheet.addMergedRegion(new CellRangeAddress(markovCohortRow.getRowNum(), markovCohortRow.getRowNum(), markovCohort.getColumnIndex(), markovCohort.getColumnIndex()+2));
    Row tableHeaderRow = getOrCreateRow(sheet, summaryStartRow-3);
    Cell headerCycle = getOrCreateCell(sheet, tableHeaderRow.getRowNum(), col);
    headerCycle.setCellValue("Cycle");
    headerCycle.setCellStyle(styles.get("align_c_b"));
    // The cycle header spans both header rows.
    StyleRange cycleRange = new StyleRange(sheet, headerCycle.getRowIndex(), headerCycle.getRowIndex()+1, headerCycle.getColumnIndex(), headerCycle.getColumnIndex());
    cycleRange.setBorder(BorderStyle.MEDIUM);
    cycleRange.merge();
    addEmptyRow(sheet);
    int lastStage = excelHelper.getLastStageNum(strategyIndex);
    Map<String, Integer> idToCol = new LinkedHashMap<>();
    int targetColumn = col;
    String startStage = "";
    String endStage = "";
    // One row per cycle, 0 through lastStage inclusive.
    for(int i = 0; (i != lastStage + 1); ++i) {
      Row cycleRow = getOrCreateRow(sheet, summaryStartRow + i);
      Cell cycle = getOrCreateCell(cycleRow, targetColumn);
      cycle.setCellValue(i);
      if(i == 0) {
        // References are one-based, hence the +1. With summaryStartRow 5 and col 1, cycle 0 is
        // $B$6.
        startStage = String.format("$%s$%s", getColumn(cycle.getColumnIndex()), getRow(cycle.getRowIndex()+1));
      }else if(i == lastStage) {
        endStage = String.format("$%s$%s", getColumn(cycle.getColumnIndex()), getRow(cycle.getRowIndex()+1));
      }
    }
    // The name is scoped to this sheet so every strategy sheet can hold its own "cycle" range
    // without a clash.
    Name cycleRef = workbook.createName();
    cycleRef.setNameName("cycle");
    cycleRef.setSheetIndex(workbook.getSheetIndex(sheet.getSheetName()));
    cycleRef.setRefersToFormula(String.format("'%s'!%s:%s",sheet.getSheetName(), startStage, endStage));
    idToCol.put("cycle",targetColumn);
    // Leaves one blank column between the cycles and the first state.
    targetColumn+=2;
    for(int i = 0; i < excelHelper.getStateIds(strategyIndex).size(); ++i) {
      Row stateMarkovTreeRow = getOrCreateRow(sheet, summaryStartRow-3);
      Cell nodeNameCell = getOrCreateCell(stateMarkovTreeRow, targetColumn);
      nodeNameCell.setCellValue(excelHelper.getStateNodeLabel(strategyIndex, i));
      new StyleRange(sheet, summaryStartRow - 3, summaryStartRow - 2, targetColumn, targetColumn).merge();
      idToCol.put("State"+i,targetColumn++);
    }
    for (int i = 0; i < excelHelper.getPayoffsInd().size(); i++) {
      int payoffId = (Integer) excelHelper.getPayoffsInd().get(i);
      // A separate Discounted column is added only outside WCC mode. Under WCC a discounted payoff
      // keeps two columns and only its labels change.
      boolean isDiscountCase = !excelHelper.isWCC() && excelHelper.getDiscountedPayoffs().contains(payoffId);
      boolean isWCCCase = excelHelper.isWCC() && excelHelper.getDiscountedPayoffs().contains(payoffId);
      String payoffName = excelHelper.getPayoffName(payoffId);
      Row markovPayoffRow = getOrCreateRow(sheet, summaryStartRow - 3);
      Cell customHeader = getOrCreateCell(markovPayoffRow, targetColumn);
      String payoffDesc = String.format("Payoff %s", payoffId) + (!payoffName.isEmpty() ? " - " + payoffName : "");
      customHeader.setCellValue(payoffDesc);
      Row payoffHeader = getOrCreateRow(sheet, summaryStartRow - 2);
      Cell test = getOrCreateCell(payoffHeader, targetColumn);
      String cdesc = "No Discount";
      if (excelHelper.isWCC()) {
        cdesc = isWCCCase ? "WCC Disc" : "WCC No Disc";
      }
      test.setCellValue(cdesc);
      // Each payoff group is Payoff, then an optional Discounted, then cumulative, in that order.
      // The cumulative formulas treat the column just left of them as the value to accumulate.
      idToCol.put("Payoff" + payoffId, targetColumn++);
      if (isDiscountCase) {
        idToCol.put("PayoffDisc" + payoffId, targetColumn);
        Cell payoffDisc = getOrCreateCell(payoffHeader, targetColumn++);
        payoffDisc.setCellValue("Discounted");
      }
      idToCol.put("PayoffCum" + payoffId, targetColumn);
      Cell cumCustom = getOrCreateCell(payoffHeader, targetColumn);
      cumCustom.setCellValue((isDiscountCase || isWCCCase) ? "Cum Disc" : "Cum No Disc");
      // The payoff title is merged across its whole group: two columns, or three when a Discounted
      // column exists.
      StyleRange cumRange = new StyleRange(sheet, summaryStartRow-3, summaryStartRow-3, targetColumn - (isDiscountCase ? 2 : 1), targetColumn);
      cumRange.setStyle("align_c_b");
      cumRange.merge();
      targetColumn++;
    }
    // Leaves one blank column before the checksum column.
    targetColumn++;
    Cell checksum = getOrCreateCell(getOrCreateRow(sheet, summaryStartRow-3), targetColumn);
    checksum.setCellValue("Checksum of Cohort %");
    idToCol.put("checksum", targetColumn);
    addEmptyRow(sheet); 
    // Checksum: Checksum of payoff column
    Row checksumRow = getOrCreateRow(sheet, sheet.getLastRowNum()+1);
    // Total row: each plain payoff column is summed over all cycles. Zero-based rows
    // summaryStartRow..summaryStartRow+lastStage become references
    // summaryStartRow+1..summaryStartRow+lastStage+1.
    for(int payoffId : (List<Integer>) (List) excelHelper.getPayoffsInd()) {
      Integer payoffColumn = idToCol.get("Payoff" + payoffId);
      if(payoffColumn == null) {
        continue;
      }
      Cell checksumCell = getOrCreateCell(sheet, checksumRow.getRowNum(), payoffColumn);
      String start = String.format("%s%s", getColumn(payoffColumn), getRow(summaryStartRow+1));
      String end = String.format("%s%s", getColumn(payoffColumn), getRow(summaryStartRow+lastStage+1));
      checksumCell.setCellFormula(verifyExcelFormula(String.format("SUM(%s:%s)", start, end)));
    }
    Cell cyclesTotal = getOrCreateCell(sheet, checksumRow.getRowNum(), idToCol.get("cycle"));
    cyclesTotal.setCellValue("Total");
    setCellStyle(cyclesTotal, "style3");
    return new SummarySheet(sheet, strategyIndex, cohortProportionInput, summaryStartRow, idToCol);
  }

  /**
   * Adds the row checksums, borders, widths, the named state range and the freeze pane to a sheet
   * built by addStrategySummary. Does nothing when the strategy has no states.
   */
  private void formatSummarySheet(final SummarySheet summarySheet) {
    int lastStage = excelHelper.getLastStageNum(summarySheet.strategy);
    Integer stateStart = summarySheet.idToCol.get("State"+0);
    if(stateStart == null) {
      return;
    }
    // State columns are contiguous, so the first and last State keys bound the whole block.
    int stateEnd = summarySheet.idToCol.get("State"+(excelHelper.getStateIds(summarySheet.strategy).size()-1));
    for(int i = 0; (i != lastStage + 1); ++i) {
      // Each cycle's checksum sums its state proportions across the row.
      summarySheet.setChecksumFormula(i,String.format("SUM(%s)", getRange(stateStart, summarySheet.startRow + i + 1, stateEnd, summarySheet.startRow + i + 1)));
    }
    autoSizeColumns(summarySheet.getSheet(), Collections.max(summarySheet.idToCol.values()) + 1);
    StyleRange cycleRange = new StyleRange(summarySheet.getSheet(), summarySheet.startRow-1, summarySheet.startRow + lastStage, summarySheet.idToCol.get("cycle"), summarySheet.idToCol.get("cycle"));
    cycleRange.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
    cycleRange.setWhiteFillBg();
    StyleRange nodeRange = new StyleRange(summarySheet.getSheet(), summarySheet.startRow-3, summarySheet.startRow-2, summarySheet.idToCol.get("State"+0), summarySheet.idToCol.get("State"+(excelHelper.getStateIds(summarySheet.strategy).size()-1)));
    nodeRange.setStyle("align_c_b");
    nodeRange.setBorder(BorderStyle.MEDIUM);
    nodeRange.setWhiteFillBg();
    StyleRange nodeRange2 = new StyleRange(summarySheet.getSheet(), summarySheet.startRow-1, summarySheet.startRow + lastStage, summarySheet.idToCol.get("State"+0), summarySheet.idToCol.get("State"+(excelHelper.getStateIds(summarySheet.strategy).size()-1)));
    nodeRange2.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
    nodeRange2.setWhiteFillBg();
    for (int i = 0; i < excelHelper.getPayoffsInd().size(); i++) {
      int payoffId = (Integer) excelHelper.getPayoffsInd().get(i);
      boolean isDiscountCase = !excelHelper.isWCC() && excelHelper.getDiscountedPayoffs().contains(payoffId);
      // The group width matches addStrategySummary: Payoff and Cum, plus Discounted only outside
      // WCC mode.
      StyleRange payoffRange = new StyleRange(summarySheet.getSheet(), summarySheet.startRow-3, summarySheet.startRow-2, summarySheet.idToCol.get("Payoff"+(payoffId)), summarySheet.idToCol.get("Payoff"+(payoffId)) + (isDiscountCase ? 2 : 1));
      payoffRange.setStyle("align_c_b");
      payoffRange.setBorder(BorderStyle.MEDIUM);
      payoffRange.setWhiteFillBg();
      StyleRange payoffRange2 = new StyleRange(summarySheet.getSheet(), summarySheet.startRow-1, summarySheet.startRow + lastStage, summarySheet.idToCol.get("Payoff"+(payoffId)), summarySheet.idToCol.get("Payoff"+(payoffId)) + (isDiscountCase ? 2 : 1));
      payoffRange2.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
      payoffRange2.setWhiteFillBg();
      // Odd payoff ids are shaded; even ones keep the white fill.
      if(payoffId%2 != 0) {
        StyleRange win = new StyleRange(summarySheet.getSheet(), summarySheet.startRow-1, summarySheet.startRow + lastStage, summarySheet.idToCol.get("Payoff"+(payoffId)), summarySheet.idToCol.get("Payoff"+(payoffId)) + (isDiscountCase ? 2 : 1));
        win.setShading(PEACHPUFF_SHADING);
      }
    }
    StyleRange cumRange = new StyleRange(summarySheet.getSheet(), summarySheet.startRow-3, summarySheet.startRow-2, summarySheet.idToCol.get("checksum"), summarySheet.idToCol.get("checksum"));
    cumRange.merge();
    cumRange.setStyle("align_c_b");
    cumRange.setBorder(BorderStyle.MEDIUM);
    cumRange.setWhiteFillBg();
    StyleRange cumRange2 = new StyleRange(summarySheet.getSheet(), summarySheet.startRow-1, summarySheet.startRow + lastStage, summarySheet.idToCol.get("checksum"), summarySheet.idToCol.get("checksum"));
    cumRange2.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
    cumRange2.setWhiteFillBg();
    if(!excelHelper.isSingleSheetPerStrategy()){
      autoSizeColumns(summarySheet.getSheet(),summarySheet.idToCol.size()+1);
      minimumColumnWidth(summarySheet.getSheet(), summarySheet.idToCol.size()+1, 10);
    }else {
      autoSizeColumns(summarySheet.getSheet(), getOrCreateRow(summarySheet.getSheet(), summarySheet.startRow).getLastCellNum() + 1);
      minimumColumnWidth(summarySheet.getSheet(), getOrCreateRow(summarySheet.getSheet(), summarySheet.startRow).getLastCellNum() + 1, 10);
    }
    // Scoped to this sheet like "cycle". It covers every state column for cycles 0 through
    // lastStage.
    Name reference = workbook.createName();
    reference.setNameName("CohortStateProportions");
    String refStart = String.format("$%s$%s", getColumn(stateStart), getRow(summarySheet.startRow + 1));
    String refEnd = String.format("$%s$%s", getColumn(stateEnd), getRow(summarySheet.startRow + lastStage + 1));
    String refersToFormula = String.format("'%s'!%s:%s", summarySheet.getSheet().getSheetName(), refStart, refEnd);
    reference.setSheetIndex(workbook.getSheetIndex(summarySheet.getSheet().getSheetName()));
    reference.setRefersToFormula(refersToFormula);
    //freeze row+col
    summarySheet.getSheet().createFreezePane(2,summarySheet.startRow-1, 2,summarySheet.startRow-1);
  }

  /**
   * Writes the per-cycle Discounted and cumulative formulas and the total row for each payoff. A
   * DiscountSheet is required whenever any payoff has a Discounted column, and the Assert throws
   * without one.
   */
  private void fillDiscountedValues(SummarySheet summarySheet) {
    DiscountSheet discSheet = summarySheet.getDiscSheet();
    int lastStage = excelHelper.getLastStageNum(summarySheet.strategy);
    for (Integer payoffId : (List<Integer>) (List) excelHelper.getPayoffsInd()) {
      Integer payoffColumn = summarySheet.idToCol.get("Payoff" + payoffId);
      Integer discountedColumn = summarySheet.idToCol.get("PayoffDisc" + payoffId);
      Integer cumulativePayoffColumn = summarySheet.idToCol.get("PayoffCum" + payoffId);
      for (int i = 0; (i != lastStage + 1); ++i) {
        if (discountedColumn != null) {
          Assert.isNotNull(discSheet);
          Cell newCell = getOrCreateCell(summarySheet.sheet, summarySheet.startRow + i, discountedColumn);
          // The discounted value is the plain payoff times the discount cell for that payoff and
          // cycle.
          String formula = String.format("%s%s*%s", getColumn(payoffColumn), getRow(summarySheet.startRow + i + 1), discSheet.getDiscRef(payoffId, i));
          newCell.setCellFormula(verifyExcelFormula(formula));
        }
        String formula = "";
        Cell newCell = getOrCreateCell(summarySheet.sheet, summarySheet.startRow + i, cumulativePayoffColumn);
        // Cycle 0 copies the column to the left (Discounted if present, else Payoff). Each later
        // row adds that column to the previous cumulative: with startRow 5 and the cumulative in
        // F, cycle 1 gets F6 + E7.
        if (i == 0) {
          formula = String.format("%s%s", getColumn(cumulativePayoffColumn - 1), getRow(summarySheet.startRow + i + 1));
        } else {
          formula = String.format("%s%s + %s%s", getColumn(cumulativePayoffColumn), getRow(summarySheet.startRow + i), getColumn(cumulativePayoffColumn - 1), getRow(summarySheet.startRow + i + 1));
        }
        newCell.setCellFormula(verifyExcelFormula(formula));
      }
      if (discountedColumn != null) {
        String discountedStart = String.format("%s%s", getColumn(discountedColumn), getRow(summarySheet.startRow + 1));
        String discountedEnd = String.format("%s%s", getColumn(discountedColumn), getRow(summarySheet.startRow + lastStage + 1));
        String formula = String.format("SUM(%s:%s)", discountedStart, discountedEnd);
        // Totals go two rows below the last cycle, so one row is left between them.
        Cell newCell = getOrCreateCell(summarySheet.sheet, summarySheet.startRow + lastStage + 2, discountedColumn);
        newCell.setCellFormula(verifyExcelFormula(formula));
      }
      // The cumulative total is the last cycle's running value, not a sum.
      String formula = String.format("%s%s", getColumn(cumulativePayoffColumn), getRow(summarySheet.startRow + lastStage + 1));
      Cell newCell = getOrCreateCell(summarySheet.sheet, summarySheet.startRow + lastStage + 2, cumulativePayoffColumn);
      newCell.setCellFormula(verifyExcelFormula(formula));
      StyleRange payoffRange2 = new StyleRange(summarySheet.sheet, summarySheet.startRow + lastStage + 2, summarySheet.startRow + lastStage + 2, payoffColumn, cumulativePayoffColumn);
      payoffRange2.setBorder(BorderStyle.MEDIUM);
      // Same odd-id shading as the data rows.
      if (payoffId%2 != 0) {
        payoffRange2.setShading(PEACHPUFF_SHADING);
      }
    }
  }

}
