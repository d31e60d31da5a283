package com.dradalia.treeagepro.ui.util;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.Ordering;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.treeagepro.core.ui.l10n.Messages;
import com.dradalia.treeagepro.util.ExcelHelper;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFColor;

public final class TreeModelExcelWriter extends ExcelWriter {
    private static final XSSFColor GREEN_SHADING = new XSSFColor(new Color(132, 225, 115)); //light green
    private static final XSSFColor GRAY_SHADING = new XSSFColor(new Color(200, 200, 200)); //light gray
    private static final XSSFColor RED_SHADING = new XSSFColor(new Color(255, 47, 47)); //red
    private final ExcelHelper excelHelper;

    private enum SheetType {
        INPUTS, EXTRAS, ORIGINAL_DATA
    }

    /**
     * idToCol maps column ids such as "State" + i, "Payoff" + i and "checksum" to zero-based
     * column indexes. startRow is the zero-based first content row.
     */
    private static class BaseSheet {
        public static final String CYCLE = "cycle";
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

    private final class TablesSheet extends BaseSheet {
        private int lastCol = 0;

        public TablesSheet(Sheet sheet, int startRow) {
            super(sheet, startRow, Collections.<String, Integer>emptyMap());
        }

        public void fillTables(List<Table> tables) {
            for (Table table : tables) {
                addTable(table);
            }
            // Legends go below the tallest table, since getLastRowNum() reflects every table
            // written.
            addEmptyRow(sheet, 2);
            addLegend(sheet, LegendType.EDITABLE, sheet.getLastRowNum() + 1);
            addLegend(sheet, LegendType.REQUIRE_MANUAL_CHANGES, sheet.getLastRowNum() + 1);
            // After the loop lastCol is the start column of the next, unwritten table.
            autoSizeColumns(sheet, lastCol + 1);
        }

        private void addTable(Table table) {
            // Every table starts on the same startRow, to the right of the previous table.
            int col = lastCol;
            int row = startRow;
            addRowValues(sheet, row++, col, true, "Table: ", table.getNameID());
            addRowValues(sheet, row++, col, true, "Lookup method: ", table.getLookupMethod().getName());
            // Checking index edges takes precedence over the zero-if-out-of-range flag.
            addRowValues(sheet, row++, col, true, "Out of range: ",
                    table.isCheckIndexEdges() ? "Error" : (table.isUseZeroIfOutOfRange() ? "Zero" : "Edge value"));

            //headers
            Row headerRowObj = getOrCreateRow(sheet, ++row);
            Cell indexCell = getOrCreateCell(sheet, headerRowObj.getRowNum(), col);
            String indexName = table.getIndexColumnLabel();
            indexCell.setCellValue(Strings.isNullOrEmpty(indexName) ? Messages.dlg_TablesToExcelAction_Index : indexName);
            indexCell.setCellStyle(styles.get("header2Left"));
            for (int ind = 0; ind < table.getColumnsCount(); ind++) {
                Cell cell = getOrCreateCell(sheet, headerRowObj.getRowNum(), col + ind + 1);
                // When there are fewer labels than columns, the remaining headers are numbered
                // from 1, for example "Column 3".
                cell.setCellValue((table.getColumnLabels().size() > ind) ? table.getColumnLabels().get(ind) : "Column " + (ind + 1));
                cell.setCellStyle(styles.get((ind == table.getColumnsCount() - 1) ? "header2Right" : "header2"));
            }

            //rows
            String a1 = "";
            String a2 = "";
            final int dataRow = ++row;
            // POI row indexes are zero-based while A1 references count from 1, so dataRow + 1 is
            // the first data row. With startRow 0, the three info rows sit on 0–2, row 3 stays
            // blank, the header is on 4 and data starts at 5, so the reference is row 6.
            a1 = String.format("$%s$%s", getColumn(col), getRow(dataRow + 1));
            // Rows are ordered by index so the lookup column ascends whatever the stored order.
            // The sorted copy leaves the table's own rows unchanged.
            final List<TableRow> sortedTableRows = Ordering.natural().onResultOf(new Function<TableRow, Integer>() {
                @Override
                public Integer apply(TableRow input) {
                    return input.getIndex();
                }
            }).immutableSortedCopy(table.getRows());
            for (int i = 0; i < sortedTableRows.size(); i++) {
                Cell indexValueCell = getOrCreateCell(sheet, row + i, col);
                indexValueCell.setCellValue(sortedTableRows.get(i).getIndex());
                setTableCellStyle(indexValueCell, i == sortedTableRows.size() - 1, true, false);
                for (int ind = 0; ind < sortedTableRows.get(i).getValues().size(); ind++) {
                    Cell valueCell = getOrCreateCell(sheet, row + i, col + ind + 1);
                    valueCell.setCellValue(sortedTableRows.get(i).getValues().get(ind));
                    // The right-edge flag follows each row's own value count, which may differ
                    // from getColumnsCount().
                    setTableCellStyle(valueCell, i == sortedTableRows.size() - 1, false, ind == sortedTableRows.get(i).getValues().size() - 1);
                }
            }
            // The last column is col + getColumnsCount(), covering the index column plus every
            // value column. With dataRow 5 and 3 rows the range ends on row 8; with no rows it
            // ends on the header row.
            a2 = String.format("$%s$%s", getColumn(col + table.getColumnsCount()), getRow(dataRow + sortedTableRows.size()));

            //range
            Name name = workbook.createName();
            String formula = String.format("'%s'!%s:%s", sheet.getSheetName(), a1, a2);
            name.setNameName(table.getNameID());
            name.setRefersToFormula(formula);

            // The index column is shaded red and the value columns green, matching the legends
            // added after all tables.
            new StyleRange(sheet, 1 + headerRowObj.getRowNum(), 1 + headerRowObj.getRowNum() + sortedTableRows.size(), col, col).setShading(RED_SHADING);
            new StyleRange(sheet, 1 + headerRowObj.getRowNum(), 1 + headerRowObj.getRowNum() + sortedTableRows.size(), col + 1, col + 1 + table.getColumnsCount()).setShading(GREEN_SHADING);

            // Tables are laid side by side as an index column, the value columns and one spacer
            // column. A 3-column table at column 0 puts the next table at column 5.
            lastCol += table.getColumnsCount() + 2;
        }
    }

    private final class SummarySheet extends BaseSheet {
        public static final String PAYOFF_DISC = "PayoffDisc";
        public static final String PAYOFF_CUM = "PayoffCum";
        private DiscountSheet discSheet;

        private final int strategy;
        private final String nodeId;

        public SummarySheet(Sheet sheet, int strategy, String nodeId, int startRow, Map<String, Integer> idToCol) {
            super(sheet, startRow, idToCol);
            this.strategy = strategy;
            this.nodeId = nodeId;
        }

        /**
         * With startRow 3 and 10 levels the total row is 15.
         */
        public int getTotalRow(int levelsCount) {
            return startRow + levelsCount + 2;
        }

        public void setStateFormula(int i, int level, String formula) {
            int rowIndex = startRow + level;
            Row row = getOrCreateRow(sheet, rowIndex);
            Integer col = idToCol.get(STATE + i);
            // Ids without a mapped column are skipped without writing anything.
            if (col == null) return;
            Cell cell = getOrCreateCell(sheet, row.getRowNum(), col);
            cell.setCellFormula(verifyExcelFormula(formula));
        }

        public void setChecksumFormula(int level, String formula) {
            int rowIndex = startRow + level;
            Row row = getOrCreateRow(sheet, rowIndex);
            Integer col = idToCol.get(CHECKSUM);
            if (col == null) return;
            Cell cell = getOrCreateCell(sheet, row.getRowNum(), col);
            cell.setCellFormula(verifyExcelFormula(formula));
        }

        public void appendPayoffFormula(int ind, int level, String formula) {
            int rowIndex = startRow + level;
            Row row = getOrCreateRow(sheet, rowIndex);
            Integer col = idToCol.get(PAYOFF + ind);
            if (col == null) return;
            Cell cell = getOrCreateCell(sheet, row.getRowNum(), col);
            // The first contribution sets the formula and later calls append with " + ", so one
            // cell sums all payoff parts for that level. Calling twice with the same formula
            // counts it twice.
            if (cell.getCellType() == CellType.BLANK) {
                cell.setCellFormula(verifyExcelFormula(formula));
            } else {
                cell.setCellFormula(verifyExcelFormula(cell.getCellFormula() + " + " + formula));
            }
        }

        public String getStateRef(int stateInd, int level) {
            Integer col = idToCol.get(STATE + stateInd);
            // Returns an empty string when the state has no column, so callers get no reference.
            if (col == null) return "";
            // The +1 turns the zero-based row into its A1 row number.
            String formula = String.format("%s%s", getColumn(col), getRow(startRow + level + 1));
            return String.format("'%s'!%s", sheet.getSheetName(), formula);
        }

        public Integer getChecksumColumn() {
            return idToCol.get(CHECKSUM);
        }

        public DiscountSheet getDiscSheet() {
            return discSheet;
        }

        public void setDiscSheet(DiscountSheet discSheet) {
            this.discSheet = discSheet;
        }
    }

    private final class OriginalDataSheet extends BaseSheet {
        private final int startCol = 1;

        public OriginalDataSheet(Sheet sheet, int startRow) {
            super(sheet, startRow, Collections.<String, Integer>emptyMap());
        }

        public void fill(TotalSummarySheet totalSheet) {
            int rowIndex = startRow;
            getOrCreateCell(sheet, rowIndex, startCol).setCellValue("Original Data from DradaLia Pro Model");
            new StyleRange(sheet, rowIndex, rowIndex, startCol, startCol).setBold(true, 14);
            rowIndex += 2;
            // Inputs start two rows under the title. The results below reuse those rows from
            // column 6.
            fillInputs(sheet, true, SheetType.ORIGINAL_DATA, rowIndex);

            //current model results
            rowIndex = startRow + 2;
            int col = 6;
            addRowValues(sheet, rowIndex, col, true, "CURRENT MODEL RESULTS");
            new StyleRange(sheet, true, rowIndex, rowIndex, col, col + 3);
            rowIndex++;
            // Collections.min and max throw on an empty map, so totalSheet needs at least one
            // column. Copying every column from min to max assumes the columns are contiguous.
            int min = Collections.min(totalSheet.idToCol.values());
            int max = Collections.max(totalSheet.idToCol.values());
            // This runs strategy count + 1 times, copying totalSheet rows startRow through
            // startRow + count. The first copied row is the header that is bolded below.
            for (int i = 0; i <= excelHelper.getStrategyNodeIds().size(); i++) {
                for (int ind = min; ind <= max; ind++) {
                    Cell origValueCell = getOrCreateCell(this.sheet, rowIndex, col++);
                    String formula = String.format("%s%s", getColumn(ind), getRow(totalSheet.startRow + 1 + i));
                    origValueCell.setCellFormula(verifyExcelFormula(String.format("'%s'!%s", totalSheet.getSheet().getSheetName(), formula)));
                }
                // col goes back to 6 for each row, so the sections below also start at column 6.
                col = 6;
                rowIndex++;
            }
            // The last column is 5 + idToCol.size(), which assumes the copied columns count equals
            // max - min + 1.
            StyleRange styleRange = new StyleRange(sheet, this.startRow + 3, this.startRow + 3, 6, 5 + totalSheet.idToCol.size());
            styleRange.setBorder(BorderStyle.DOUBLE, BorderStyle.MEDIUM);
            styleRange.setBold(true);
            new StyleRange(sheet, this.startRow + 3, rowIndex - 1, col, 5 + totalSheet.idToCol.size()).setBorder(BorderStyle.MEDIUM);

            //excel model results
            rowIndex++;
            addRowValues(sheet, rowIndex, col, true, "ORIGINAL MODEL RESULTS FROM EXCEL");
            new StyleRange(sheet, true, rowIndex, rowIndex, col, col + 3);
            rowIndex++;
            styleRange = new StyleRange(sheet, rowIndex, rowIndex, 6, 5 + totalSheet.idToCol.size());
            styleRange.setBorder(BorderStyle.DOUBLE, BorderStyle.MEDIUM);
            styleRange.setBold(true);
            new StyleRange(sheet, rowIndex, rowIndex + excelHelper.getStrategyNodeIds().size(), col, 5 + totalSheet.idToCol.size())
                    .setBorder(BorderStyle.MEDIUM);
            new StyleRange(sheet, rowIndex + 1, rowIndex + excelHelper.getStrategyNodeIds().size(), col, 5 + totalSheet.idToCol.size())
                    .setBorder(BorderStyle.MEDIUM).setShading(GRAY_SHADING);
            addRowValues(sheet, rowIndex, col, true, totalSheet.getHeaders().toArray());
            Name name = workbook.createName();
            name.setNameName("OriginalModelResults");
            // rowIndex holds the header, so + 2 is the first data row in A1 numbering. Only
            // headers and formatting are written for this block.
            String a1 = String.format("$%s$%s", getColumn(col), getRow(rowIndex + 2));
            String a2 = String.format("$%s$%s", getColumn(5 + totalSheet.idToCol.size()), getRow(rowIndex + 1 + excelHelper.getStrategyNodeIds().size()));
            String formula = String.format("'%s'!%s:%s", this.sheet.getSheetName(), a1, a2);
            name.setRefersToFormula(formula);

            //Original Results from DradaLia Pro
            rowIndex += 1 + excelHelper.getStrategyNodeIds().size();
            rowIndex++;
            addRowValues(sheet, rowIndex, col, true, "ORIGINAL MODEL RESULTS FROM DRADALIA PRO");
            new StyleRange(sheet, true, rowIndex, rowIndex, col, col + 3);
            rowIndex++;
            addRowValues(sheet, rowIndex, col, true, totalSheet.getHeaders().toArray());
            List<String> strategiesSorted = excelHelper.getStrategyNodeIdsSorted();
            // This records the header row and moves rowIndex to the first result row.
            int origResultStartRow = rowIndex++;
            for (int i = 0; i < strategiesSorted.size(); i++) {
                col = 6;
                // The strategy label column is added only when there is more than one strategy.
                if (excelHelper.getStrategyNodeIds().size() > 1) {
                    addRowValues(sheet, rowIndex, col++, false, excelHelper.getNodeLabelById(strategiesSorted.get(i)));
                }
                for (int pInd : excelHelper.getPayoffsInd()) {
                    Cell payoffCell = getOrCreateCell(sheet, rowIndex, col++);
                    // A single-entry EV map is reused for every strategy row. Otherwise the lookup
                    // uses the node id, and an id missing from the map gives a null map.
                    Map<Integer, Double> payoffs = (excelHelper.getEvMap().size() == 1) ? //only 1 strategy in tree
                            excelHelper.getEvMap().values().iterator().next() :
                            excelHelper.getEvMap().get(strategiesSorted.get(i));
                    payoffCell.setCellValue(payoffs.get(pInd));
                }
                rowIndex++;
            }
            StyleRange num2 = new StyleRange(sheet, origResultStartRow, origResultStartRow, 6, 5 + totalSheet.idToCol.size());
            num2.setBorder(BorderStyle.DOUBLE, BorderStyle.MEDIUM);
            num2.setBold(true);
            new StyleRange(sheet, origResultStartRow, origResultStartRow + excelHelper.getStrategyNodeIds().size(), 6, 5 + totalSheet.idToCol.size()).setBorder(BorderStyle.MEDIUM);

            //calculated results
            new StyleRange(sheet, origResultStartRow + 1, origResultStartRow + excelHelper.getStrategyNodeIds().size(), 6, 5 + totalSheet.idToCol.size())
                    .setShading(GRAY_SHADING);

        }
    }

    /**
     * description is the legend text and style names the legend's colour.
     */
    private enum LegendType {
        EDITABLE("Green cells are editable", "green"),
        DISPLAY_ONLY("Gray cells - no impact on calculation", "gray"),
        REQUIRE_MANUAL_CHANGES("Changing this may require manual changes to Excel formulas", "red");

        final String description;
        final String style;

        LegendType(String description, String style) {
            this.description = description;
            this.style = style;
        }
    }

    private enum Group {
        PARAMETERS, REDEFINED_PARAMETERS, FORMULAS;
    }
}
