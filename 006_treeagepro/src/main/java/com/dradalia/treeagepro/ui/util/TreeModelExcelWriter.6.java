package com.dradalia.treeagepro.ui.util;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.dradalia.treeagepro.util.ExcelHelper;
import com.dradalia.treeagepro.util.Pair;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.eclipse.core.runtime.Assert;

public final class TreeModelExcelWriter extends ExcelWriter {

    private final ExcelHelper excelHelper;

    private enum SheetType {

        INPUTS,
        EXTRAS,
        ORIGINAL_DATA
    }

    private static class BaseSheet {

        public static final String CYCLE = "cycle";
        //column headers
        public static final String STATE = "State";
        public static final String PAYOFF = "Payoff";
        public static final String CHECKSUM = "checksum";

        protected Sheet sheet;
        protected final int startRow;
        protected final Map<String, Integer> idToCol;

        public BaseSheet(Sheet sheet, int startRow, Map<String, Integer> idToCol) {
            this.sheet = sheet;
            this.startRow = startRow;
            this.idToCol = idToCol;
        }

        public Sheet getSheet() {
            return sheet;
        }
    }

    /**
     * The cropped image is added as PNG, anchored with its top-left at (row1, col1), and resized
     * to its natural size. The width and height of that size are returned.
     */
    public static Pair<Double, Double> addImageToSheet(Workbook wb, Sheet sheet, byte[] bytes, int row1, int col1) {
        int pictureIdx = wb.addPicture(ImageUtil.cropImage(bytes), Workbook.PICTURE_TYPE_PNG);
        Drawing drawing = sheet.createDrawingPatriarch();
        ClientAnchor anchor = wb.getCreationHelper().createClientAnchor();
        anchor.setCol1(col1);
        anchor.setRow1(row1);
        Picture pict = drawing.createPicture(anchor, pictureIdx);
        pict.resize();
        return new Pair<>(pict.getImageDimension().getWidth(), pict.getImageDimension().getHeight());
    }

    private final class WCCRewardCol {
        private final DetailSheetWrapper adapter;
        private final Integer beforeWCC;
        private final Integer afterWCC;
        private final Integer startupEventWCC;
        private final Integer transition;

        public WCCRewardCol(DetailSheetWrapper adapter, Integer beforeWCC, Integer afterWCC, Integer startupEventWCC, Integer transition) {
            this.adapter = adapter;
            this.beforeWCC = beforeWCC;
            this.afterWCC = afterWCC;
            this.startupEventWCC = startupEventWCC;
            this.transition = transition;
        }

        /**
         * Indexes 0-3 select before-WCC, after-WCC, startup/event and transition. A null column
         * means that output is not written; any other index also gives null.
         */
        public Integer getColumn(int colIdx) {
            Integer col;
            switch (colIdx) {
                case 0:
                    col = this.beforeWCC;
                    break;
                case 1:
                    col = this.afterWCC;
                    break;
                case 2:
                    col = this.startupEventWCC;
                    break;
                case 3:
                    col = this.transition;
                    break;
                default:
                    col = null;
            }
            return col;
        }

        private String getWCCColumnName(int colIdx) {
            String name;
            switch (colIdx) {
                case 0:
                    name = "State before WCC";
                    break;
                case 1:
                    name = "State after WCC";
                    break;
                case 2:
                    name = "State StartUp and Event";
                    break;
                case 3:
                    name = "Transition";
                    break;
                default:
                    name = "";
            }
            return name;
        }

        /**
         * A transition column makes this a transition reward, and setCellFormulas then writes only
         * that column.
         */
        public boolean isTransition(){
            return this.getColumn(3) != null;
        }

        public Cell getRewardNodeCellWCC(int colIdx) {
            return this.getRewardNodeCellWCC(colIdx, this.adapter.getCycle());
        }

        /**
         * The row is startRow + cyc. Negative cyc values reach the header rows above cycle 0.
         */
        private Cell getRewardNodeCellWCC(int colIdx, int cyc) {
            Integer col = this.getColumn(colIdx);
            return col == null ? null :
                            TreeModelExcelWriter.this.getOrCreateCell(this.adapter.detailSheet.getSheet(), this.adapter.detailSheet.startRow + cyc, col);
        }

        public void fillHeaderCells(String nodeId, String style) {
            // header rows lie above the first cycle row: label at -2, path at -3
            for (int wccIdx = 0; wccIdx < 4; wccIdx++) {
                Cell cellNodeLabel = getRewardNodeCellWCC(wccIdx,-2);
                if (cellNodeLabel != null) {
                    cellNodeLabel.setCellValue(excelHelper.getNodeLabelById(nodeId));
                    setCellStyle(cellNodeLabel, style);
                    // The column for this index is already known to be non-null, so the path cell
                    // needs no null check.
                    Cell cellNodePath = getRewardNodeCellWCC(wccIdx,-3);
                    cellNodePath.setCellValue(
                            String.format(
                                    "%s\n%s",
                                    excelHelper.getNodePath(nodeId),
                                    this.getWCCColumnName(wccIdx)));
                    setCellStyle(cellNodePath, style);
                }
            }
        }

        public void setCellFormulas(int cycle) {
            if (!this.isTransition()){
                for (int rewardIdx = 0; rewardIdx < 3; rewardIdx++) {
                    String formula = getRewardNodeFormulaWCC(rewardIdx, cycle);
                    Cell cell = getRewardNodeCellWCC(rewardIdx);
                    if (!Strings.isNullOrEmpty(formula) && cell != null) {
                        cell.setCellFormula(verifyExcelFormula(formula));
                    }
                }
            } else {
                String formula = getRewardNodeFormulaWCC(3, cycle);
                Cell cell = getRewardNodeCellWCC(3);
                if (!Strings.isNullOrEmpty(formula) && cell != null) {
                    cell.setCellFormula(verifyExcelFormula(formula));
                }
            }
        }

        /**
         * cycle is the adapter's own cycle, while currentCycle is compared against it to suppress
         * after-WCC and startup/event output. A null formula stays null and is not processed.
         */
        public String getRewardNodeFormulaWCC(int wccColIdx, int currentCycle) {
            String res = null;
            int cycle = this.adapter.getCycle();
            DiscountSheet discSheet = this.adapter.detailSheet.summarySheet.discSheet;
            switch (wccColIdx) {
                case 0:
                    res = this.adapter.getRewardFormula(ExcelHelper.MarkovStateRewardType.CYCLE_WCC_REWARD);
                    if (discSheet != null) {
                        res = discount(res, discSheet.getDiscRef(this.adapter.payoff, cycle));
                    }
                    break;
                case 1:
                    Integer col = this.getColumn(0);
                    // After-WCC refers to the before-WCC cell in the same row. It needs column 0
                    // to exist.
                    res = col == null || cycle == currentCycle ? null : wcc(col, this.adapter.detailSheet.startRow + cycle);
                    break;
                case 2:
                    if (cycle != currentCycle) {
                        // Only cycle 0 adds the startup reward to the event reward. Later cycles
                        // use the event reward alone.
                        res = cycle == 0 ?
                                wccStartup(this.adapter.getRewardFormula(ExcelHelper.MarkovStateRewardType.STARTUP_WCC_REWARD),
                                        this.adapter.getRewardFormula(ExcelHelper.MarkovStateRewardType.EVENT_WCC_REWARD)) :
                                this.adapter.getRewardFormula(ExcelHelper.MarkovStateRewardType.EVENT_WCC_REWARD);
                        if (discSheet != null) {
                            res = discount(res, discSheet.getDiscRef(this.adapter.payoff, cycle));
                        }
                    }
                    break;
                case 3:
                    res = this.adapter.getRewardFormula(ExcelHelper.MarkovStateRewardType.EVENT_WCC_REWARD);
                    if (discSheet != null){
                        // Transition rewards use the transition discount reference, not the
                        // per-cycle one.
                        res = discount(res, discSheet.getDiscTransRef(this.adapter.payoff, cycle));
                    }
                    break;
                default: return null;
            }
            return res == null ? null : this.adapter.processNodeIdFormula(this.adapter.detailSheet.startRow + cycle, res);
        }
    }

    private final class TotalSummarySheet extends BaseSheet {

        public static final String STRATEGY = "Strategy";
        public static final String COST = "Cost";
        public static final String INCR_COST = "Incr Cost";
        public static final String EFF = "Eff";
        public static final String INCR_EFF = "Incr Eff";
        public static final String ICER = "ICER";
        public static final String NMB = "NMB";

        public TotalSummarySheet(Sheet sheet, int row, Map<String, Integer> idToCol) {
            super(sheet, row, idToCol);
        }

        private List<String> getHeaders() {
            ArrayList<String> headers = Lists.newArrayList(this.idToCol.keySet());
            // Payoff keys such as "Payoff2" are rewritten to "Payoff 2 - \n<name>", or just
            // "Payoff 2" when the name is empty. Other headers pass through unchanged, in the key
            // order of idToCol. The lazy transform view is copied into a new list.
            headers = Lists.newArrayList(Collections2.transform(headers, new Function<String, String>() {
                @Override
                public String apply(String header) {
                    for (int idx : excelHelper.getPayoffsInd()) {
                        if (header.equals("Payoff" + idx)) {
                            String name = excelHelper.getPayoffName(idx);
                            return String.format("Payoff %s", idx + (!name.isEmpty() ? " - \n" + name : ""));
                        }
                    }
                    return header;
                }
            }));
            return headers;
        }
    }

    private final class TimeCalcsSheet extends BaseSheet {
        private final int startCol;
        private final int cycleColumn = 0;
        private final int headerRow;
        private final Map<Integer, Map<String, String>> strategyToFormulas = new LinkedHashMap<>();
        private final Map<Integer, Pair<Integer, Integer>> strategyToColumn = new HashMap<>();

        public TimeCalcsSheet(int startRow, int startCol) {
            // The sheet stays null until create() is called, so every method that touches sheet
            // must run after it.
            super(null, startRow, new HashMap<>());
            this.startCol = startCol;
            // Column headers sit two rows above the first cycle row.
            this.headerRow = startRow - 2;
        }

        public void addStrategyFormulas(int strategy, Map<String, String> formulas) {
            // A strategy with no formulas gets no block and never appears in getStrategies.
            if (formulas.isEmpty()) {
                return;
            }
            this.strategyToFormulas.put(strategy, formulas);
            // Each strategy block starts two columns past the rightmost column used so far, which
            // leaves one empty column between blocks. For example, with startCol 1 and three
            // formulas, the first block takes columns 1 to 3 and the next block starts at column
            // 5.
            int currStartColumn = strategyToColumn.isEmpty() ? startCol : Collections.max(Collections2.transform(strategyToColumn.values(), new Function<Pair<Integer, Integer>, Integer>() {
                @Override
                public Integer apply(Pair<Integer, Integer> input) {
                    return input.right();
                }
            })) + 2;
            // The pair holds inclusive left and right column indexes, so right is left + size - 1.
            strategyToColumn.put(strategy, new Pair<>(currStartColumn, currStartColumn + formulas.size() - 1));
        }

        public Collection<Integer> getStrategies() {
            return strategyToFormulas.keySet();
        }

        public void createCycleColumn(int cycleCount) {
            String startCell = "";
            String endCell = "";
            // The loop covers cycles 0 to cycleCount inclusive, so cycleCount 10 writes 11 rows.
            for (int i = 0; i != cycleCount + 1; i++) {
                Cell cycleCell = getOrCreateCell(sheet, startRow + i, cycleColumn);
                cycleCell.setCellValue(i);
                if (i == 0) {
                    // $ makes the reference absolute. The +1 converts the 0-based row index to an
                    // A1 row number.
                    startCell = String.format("$%s$%s", getColumn(cycleCell.getColumnIndex()), getRow(cycleCell.getRowIndex() + 1));
                } else if (i == cycleCount) {
                    endCell = String.format("$%s$%s", getColumn(cycleCell.getColumnIndex()), getRow(cycleCell.getRowIndex() + 1));
                }
            }

            Name range = workbook.createName();
            range.setNameName(CYCLE);
            // Setting the sheet index scopes "cycle" to this sheet rather than the whole workbook.
            range.setSheetIndex(workbook.getSheetIndex(sheet.getSheetName()));
            range.setRefersToFormula(String.format("'%s'!%s:%s", sheet.getSheetName(), startCell, endCell));
        }

        private void createFormulaRange(final int formulaRow, int cycleCount, int strategy) {
            // formulaRow is the formula's position within the strategy and is used as a column
            // offset from the block's left edge. Adding 1 turns the 0-based POI row index into the
            // 1-based A1 row. The range covers cycles 0 to cycleCount.
            String startCell = String.format("$%s$%s", getColumn(strategyToColumn.get(strategy).left() + formulaRow), getRow(startRow + 1));
            String endCell = String.format("$%s$%s", getColumn(strategyToColumn.get(strategy).left() + formulaRow), getRow(startRow + cycleCount + 1));

            Name range = workbook.createName();
            String formulaName = getFormulaByIndex(formulaRow, strategy);
            Assert.isNotNull(formulaName);
            // This name has no sheet index, so it is workbook-scoped. The suffix is 1-based:
            // strategy 0 with formula key "x" gives "x_1".
            range.setNameName(formulaName + "_" + (strategy + 1));
            range.setRefersToFormula(String.format("'%s'!%s:%s", sheet.getSheetName(), startCell, endCell));
        }

        private void fillFormulaColumn(int formulaRow, int cycleCount, int strategy) {
            String formulaName = getFormulaByIndex(formulaRow, strategy);
            Assert.isNotNull(formulaName);
            int col = strategyToColumn.get(strategy).left() + formulaRow;
            // The same formula text is written into every cycle row of the column.
            String formula = strategyToFormulas.get(strategy).get(formulaName);
            for (int i = 0; i != cycleCount + 1; i++) {
                Cell cycleCell = getOrCreateCell(sheet, startRow + i, col);
                cycleCell.setCellFormula(verifyExcelFormula(formula));
            }
        }

        public void createFormulaRanges(final int cycleCount, int strategy) {
            for (int i = 0; i < strategyToFormulas.get(strategy).size(); i++) {
                createFormulaRange(i, cycleCount, strategy);
            }
        }

        public void fillFormulas(final int cycleCount, int strategy) {
            for (int i = 0; i < strategyToFormulas.get(strategy).size(); i++) {
                fillFormulaColumn(i, cycleCount, strategy);
            }
        }

        /**
         * The position of a formula maps to its key by walking the map's iteration order.
         * formatStrategy's header order comes from the same keySet, so headers, columns and range
         * names line up only while that order stays stable. This returns null when row is past the
         * end.
         */
        private String getFormulaByIndex(int row, final int strategy) {
            int idx = 0;

            for(String header : strategyToFormulas.get(strategy).keySet()){
                if (idx++ == row){
                  return header;
                }
            }

            return null;
        }

        public void create(Sheet rsltSheet) {
            this.sheet = rsltSheet;
        }

        public void formatCycleColumn(int cycleCount) {
            new StyleRange(sheet, startRow, startRow + cycleCount, cycleColumn, cycleColumn)
                    .setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
            addRowValues(sheet, headerRow, false, "Cycle");
            StyleRange style = new StyleRange(sheet, headerRow, headerRow, cycleColumn, cycleColumn);
            style.setBorder(BorderStyle.MEDIUM);
            style.setBold(true, true, HorizontalAlignment.CENTER, VerticalAlignment.CENTER);
        }

        public void formatStrategy(int cycleCount, final int strategy, final boolean isCeaOrNmb) {
            addRowValues(
                    sheet,
                    headerRow - (isCeaOrNmb? 1 : 0),
                    strategyToColumn.get(strategy).left(),
                    false,
                    strategyToFormulas.get(strategy).keySet().toArray());

            if (isCeaOrNmb){
                IntStream.range(strategyToColumn.get(strategy).left(), strategyToColumn.get(strategy).left() + strategyToFormulas.get(strategy).size())
                        .forEach((c) -> new StyleRange(sheet, true, headerRow - 1, headerRow, c, c).setBold(true, true, HorizontalAlignment.CENTER, VerticalAlignment.CENTER));
            }

            StyleRange style = new StyleRange(sheet, headerRow - (isCeaOrNmb? 1 : 0), headerRow, strategyToColumn.get(strategy).left(), strategyToColumn.get(strategy).right());
            style.setBorder(BorderStyle.MEDIUM);
            style.setBold(true, true, HorizontalAlignment.CENTER, VerticalAlignment.CENTER);

            // The border covers the row just above cycle 0 through the last cycle row.
            new StyleRange(sheet, startRow - 1, startRow + cycleCount, strategyToColumn.get(strategy).left(), strategyToColumn.get(strategy).right())
                    .setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
        }

        public void addStrategyHeader(int strategy) {
            // The description and strategy label always go in fixed rows 0 and 2, above this
            // block's columns.
            addRowValues(sheet, 0, strategyToColumn.get(strategy).left(), true, "DESCRIPTION");
            addRowValues(sheet, 2, strategyToColumn.get(strategy).left(), true, "Strategy: " + excelHelper.getNodeLabelById(excelHelper.getStrategyNodeIds().get(strategy)));
            new StyleRange(sheet, true, 0, 0, strategyToColumn.get(strategy).left(), strategyToColumn.get(strategy).right());
            new StyleRange(sheet, true, 2, 2, strategyToColumn.get(strategy).left(), strategyToColumn.get(strategy).right());
        }
    }

}
