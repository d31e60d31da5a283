/*
 * Builds an Excel workbook from a set of model results, using a macro-enabled template bundled
 * with the plugin. Each strategy gets a hidden sheet that lists every input combination with its
 * payoff values. The template's first sheet gets an editable inputs table whose value cells offer
 * drop-down lists of each input's values, followed by a WTP cell and an optional table of extra
 * inputs. A new Overview sheet is then moved to the front of the workbook. Defined names tie these
 * ranges together. Callers construct the writer, call writeModel, and then call store; writeModel
 * creates the data sheets first, then the inputs table, then the overview, and the inputs table
 * depends on that order.
 */
package com.dradalia.treeagepro.ui.util;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.dradalia.treeagepro.analysis.sensitivity.EVs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.Pair;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Holds the results and display options passed to the constructor; the inherited workbook and file
 * fields are set there, and the inner sheet classes read these fields directly.
 */
public final class WorkbookExcelWriter extends ExcelWriter {

    /**
     * Light gray fill used for table headers and for the values column of the additional-inputs
     * table.
     */
    private static final XSSFColor GRAY_SHADING = new XSSFColor(new Color(225, 225, 225), null);
    /**
     * Green fill that marks the cells a user is expected to edit: the input Value column and the
     * WTP value.
     */
    private static final XSSFColor CHARTREUSE_GREEN_SHADING = new XSSFColor(new Color(146, 208, 80), null);

    /**
     * One row per evaluated scenario and one column per input, in the iteration order of
     * inputValues' keys; each entry is an index into that input's value list.
     */
    private final int[][] indexMatrix;
    /**
     * One EVs per indexMatrix row; the constructor requires both arrays to have the same non-zero
     * length.
     */
    private final EVs[] valuesMatrix;
    private final List<String> strategies;
    /**
     * Maps each input name to its list of values; the list position chosen by baseIndex becomes
     * the default value shown in the inputs table.
     */
    private final Map<String, List<Double>> inputValues;
    /**
     * Optional name/value pairs written below the WTP cell; nothing is written when this is absent
     * or empty.
     */
    private final Optional<List<Pair<String, Double>>> additionalValues;
    private final Optional<String> modelDescription;
    private final Optional<List<String>> strategiesDescription;
    /**
     * Image bytes placed under a "Model Diagram" heading on the Overview sheet when present.
     */
    private final Optional<byte[]> modelImage;
    private final Optional<Double> wtp;
    /**
     * Maps a variable name to its display text; without it, the name itself is shown.
     */
    private final Optional<Function<String, String>> variableDescriptionSupplier;
    private final TreePreferencesCache treePrefsCache;

    /**
     * Shared layout state for one table: its target sheet, the zero-based row where data starts,
     * its first column, and a map from logical column ids to column indexes.
     */
    private static class BaseSheet {
        /**
         * Not final, because StrategyDataSheet receives its sheet only when fill runs.
         */
        Sheet sheet;
        final int startRow;
        final int startCol;
        /**
         * Insertion-ordered maps are passed in by the subclasses that use this field, so later
         * iteration returns columns in the order they were added.
         */
        final Map<String, Integer> idToCol;

        private BaseSheet(Sheet sheet, int startRow, int startCol, Map<String, Integer> idToCol) {
            this.sheet = sheet;
            this.startRow = startRow;
            this.startCol = startCol;
            this.idToCol = idToCol;
        }
    }

    /**
     * Fills one hidden per-strategy sheet: a strategy label in row startRow-2, headers in row
     * startRow-1, then one row per scenario holding its input values and then its payoffs for this
     * strategy.
     */
    private final class StrategyDataSheet extends BaseSheet {
        /**
         * Prefixes for idToCol keys and for defined names; the defined names get the strategy
         * index appended, so each strategy has its own set.
         */
        private static final String INPUT_COLUMN = "INPUT_";
        private static final String PAYOFF = "PAYOFF_";
        private static final String STRATEGY_INPUTS_DATA = "StrategyInputsData_";
        private static final String STRATEGY_EV_DATA = "StrategyEVData_";
        private static final String STRATEGY_NAME = "StrategyName_";

        private final int strategyNum;

        /**
         * Always starts at column 0; the sheet is supplied later through fill.
         */
        private StrategyDataSheet(int startRow, int strategyNum) {
            super(null, startRow, 0, new LinkedHashMap<>());
            this.strategyNum = strategyNum;
        }

        /**
         * Writes the headers, the scenario rows and four defined names (strategy name cell, input
         * block, payoff block, payoff headers), all on the given sheet.
         */
        private void fill(
                Sheet sheet,
                int[][] indexMatrix,
                EVs[] valuesMatrix,
                Map<String, List<Double>> inputValues) {
            // Stores the sheet in the base field because the constructor had none to pass.
            this.sheet = sheet;

            // Snapshot of the input names in map order; column i of indexMatrix is read against
            // inputNames.get(i).
            List<String> inputNames = List.copyOf(inputValues.keySet());
            List<String> headers = Lists.newArrayList();
            // Registers one key per input and one header per input name; the keys are distinct, so
            // idToCol.size() equals the input count when the payoff loop starts.
            for (int i = 0; i < inputNames.size(); i++) {
                idToCol.put(INPUT_COLUMN + i, startCol);
                headers.add(inputNames.get(i));
            }

            // Payoff numbers come from the tree preferences and are one-based, as the getPayoff
            // call below shows by subtracting one.
            List<Integer> payoffs = TreePreferencesUtils.getPayoffs(getTreePrefsCache());

            int payoffCount = payoffs.size();
            for (int payoffObj : payoffs) {
                // Each payoff goes in the next free column after the inputs: with 3 inputs and
                // payoffs [1, 2], PAYOFF_1 goes to column 3 and PAYOFF_2 to column 4.
                idToCol.put(PAYOFF + payoffObj, startCol + idToCol.size());
                headers.add(
                        TreePreferencesUtils.getPayoffNameAny(payoffObj, getTreePrefsCache()));
            }

            for (int i = 0; i < headers.size(); i++) {
                // Every header goes in the same row, just above the first data row.
                Row header = getOrCreateRow(sheet, startRow - 1);
                getOrCreateCell(header, startCol + i).setCellValue(headers.get(i));
            }

            Cell cell;
            // Puts the label and strategy name two rows above the data; with startRow 2 that is
            // row 0, columns 0 and 1.
            getOrCreateCell(sheet, startRow - 2, startCol).setCellValue("Strategy: ");
            cell = getOrCreateCell(sheet, startRow - 2, startCol + 1);
            cell.setCellValue(getStrategies().get(strategyNum));

            // The +1 turns POI's zero-based row index into the one-based row number of an A1
            // reference, as in every defined name built in this class.
            Name name = sheet.getWorkbook().createName();
            name.setNameName(STRATEGY_NAME + strategyNum);
            name.setRefersToFormula(
                    String.format(
                            "'%s'!%s",
                            sheet.getSheetName(),
                            getAbsoluteRange(
                                    cell.getColumnIndex(),
                                    cell.getRowIndex() + 1,
                                    cell.getColumnIndex(),
                                    cell.getRowIndex() + 1)));

            // For each scenario row, looks up each input's actual value through its index (for
            // example an index of 2 selects the third value of that input's list), then writes the
            // payoffs for this strategy.
            for (int row = 0; row < indexMatrix.length; row++) {
                for (int col = 0; col < indexMatrix[row].length; col++) {
                    Double cellValue =
                            inputValues.get(inputNames.get(col)).get(indexMatrix[row][col]);
                    getOrCreateCell(getOrCreateRow(sheet, startRow + row), startCol + col)
                            .setCellValue(cellValue);
                }
                for (int payoffObj : payoffs) {
                    // Shifts the one-based payoff number down by one to get the index passed to
                    // getPayoff.
                    double payoff = valuesMatrix[row].getPayoff(strategyNum, payoffObj - 1);
                    getOrCreateCell(getOrCreateRow(sheet, startRow + row), idToCol.get(PAYOFF + payoffObj))
                            .setCellValue(payoff);
                }
            }
            // Covers only the data rows of the input columns: with startRow 2 and 4 scenarios,
            // one-based rows 3 to 6.
            name = sheet.getWorkbook().createName();
            name.setNameName(STRATEGY_INPUTS_DATA + getStrategyNum());
            name.setRefersToFormula(
                    String.format(
                            "'%s'!%s",
                            sheet.getSheetName(),
                            getAbsoluteRange(
                                    startCol,
                                    startRow + 1,
                                    startCol + inputNames.size() - 1,
                                    startRow + indexMatrix.length)));

            // Same rows as the input block, over the payoffCount columns that follow the inputs.
            name = sheet.getWorkbook().createName();
            name.setNameName(STRATEGY_EV_DATA + getStrategyNum());
            name.setRefersToFormula(
                    String.format(
                            "'%s'!%s",
                            sheet.getSheetName(),
                            getAbsoluteRange(
                                    startCol + inputNames.size(),
                                    startRow + 1,
                                    startCol + inputNames.size() + payoffCount - 1,
                                    startRow + indexMatrix.length)));

            // Passing startRow as a one-based row selects the header row, which sits at zero-based
            // index startRow-1.
            name = sheet.getWorkbook().createName();
            name.setNameName("StrategyEVData_HEADERS_" + getStrategyNum());
            name.setRefersToFormula(
                    String.format(
                            "'%s'!%s",
                            sheet.getSheetName(),
                            getAbsoluteRange(
                                    startCol + inputNames.size(),
                                    startRow,
                                    startCol + inputNames.size() + payoffCount - 1,
                                    startRow)));
        }

        private int getStrategyNum() {
            return strategyNum;
        }
    }

    /**
     * Builds the editable inputs table: a merged title row, a header row, then one row per input
     * with its description, a current value chosen from a drop-down, and all of its candidate
     * values in the columns to the right.
     */
    private final class ModelInputsTable extends BaseSheet {

        private static final String DESCRIPTION = "Description";
        private static final String VALUE = "Value";
        private static final String INTERVAL_VALUE = "IntervalValue_";

        /**
         * Column offsets from startCol: description, current value, then one column per candidate
         * value.
         */
        private static final int DESCRIPTION_COLUMN_OFFSET = 0;
        private static final int VALUE_COLUMN_OFFSET = 1;
        private static final int INTERVAL_COLUMNS_OFFSET = 2;

        private ModelInputsTable(Sheet sheet, int startRow) {
            super(sheet, startRow, 0, new LinkedHashMap<>());

            // Streaming sheets can only auto-size columns that are tracked before rows are
            // flushed, so the description column is registered here, before fill writes any rows.
            if (sheet instanceof SXSSFSheet) {
                ((SXSSFSheet) sheet).trackColumnsForAutoSizing(List.of(DESCRIPTION_COLUMN_OFFSET));
            }
        }

        /**
         * Writes the input rows, a defined name for each input's value cell, a name for the whole
         * table, the WTP cell and the optional additional-inputs table, then applies headers and
         * styles through format.
         */
        private void fill(int[][] indexMatrix, EVs[] valuesMatrix, Map<String, List<Double>> inputValues) {
            List<String> inputNames = List.copyOf(inputValues.keySet());
            // Takes the number of values from the first input in the map; the constructor
            // guarantees the map is not empty, and every input is expected to have at least this
            // many values because they are read by position.
            int intervalCount =
                    inputValues.values().iterator().next().size();
            // with more than one value per input, the second one is the base value
            int baseIndex = intervalCount > 1 ? 1 : 0;

            // With 3 values per input and startCol 0, the columns are Description 0, Value 1 and
            // IntervalValue_0 to IntervalValue_2 at 2 to 4, in insertion order.
            idToCol.put(DESCRIPTION, startCol + DESCRIPTION_COLUMN_OFFSET);
            idToCol.put(VALUE, startCol + VALUE_COLUMN_OFFSET);
            IntStream.range(0, intervalCount)
                    .forEach(k -> idToCol.put(INTERVAL_VALUE + k, startCol + INTERVAL_COLUMNS_OFFSET + k));

            Cell cell;
            for (int inputIndex = 0; inputIndex < inputNames.size(); inputIndex++) {
                int rowNum = startRow + inputIndex;
                String inputName = inputNames.get(inputIndex);
                getOrCreateCell(getOrCreateRow(sheet, rowNum), idToCol.get(DESCRIPTION))
                        .setCellValue(getVariableDescription(inputName));

                cell = getOrCreateCell(getOrCreateRow(sheet, rowNum), idToCol.get(VALUE));
                // Recovered from the ordered map, so position k in this list is the column of
                // IntervalValue_k.
                List<Integer> intervalColumns =
                        idToCol.keySet().stream()
                                .filter(key -> key.startsWith(INTERVAL_VALUE))
                                .map(idToCol::get)
                                .toList();
                // Writes the k-th value of this input into the k-th value column.
                IntStream.range(0, intervalColumns.size())
                        .forEach(
                                k ->
                                        getOrCreateCell(
                                                getOrCreateRow(sheet, rowNum), intervalColumns.get(k))
                                                .setCellValue(inputValues.get(inputName).get(k)));

                // Relative range over the value columns of this row; for the first input with
                // startRow 3, that is one-based row 4, columns 2 to 4.
                String intervalRange =
                        getRange(
                                startCol + INTERVAL_COLUMNS_OFFSET,
                                rowNum + 1,
                                startCol + INTERVAL_COLUMNS_OFFSET + intervalColumns.size() - 1,
                                rowNum + 1);
                // Restricts the Value cell to the values in its own row, which turns the cell into
                // a drop-down list of the input's candidate values.
                DataValidationHelper dataValidationHelper = sheet.getDataValidationHelper();
                DataValidation dataValidation =
                        dataValidationHelper.createValidation(
                                dataValidationHelper.createFormulaListConstraint(intervalRange),
                                new CellRangeAddressList(
                                        cell.getRowIndex(),
                                        cell.getRowIndex(),
                                        cell.getColumnIndex(),
                                        cell.getColumnIndex()));
                dataValidation.setSuppressDropDownArrow(true);
                dataValidation.setEmptyCellAllowed(true);
                cell.getSheet().addValidationData(dataValidation);
                // Sets the default after the validation is attached; with three values this is the
                // second one.
                cell.setCellValue(inputValues.get(inputName).get(baseIndex));

                // Defines a workbook name equal to the input name that points at its Value cell,
                // so formulas can refer to the input by name.
                Name name = sheet.getWorkbook().createName();
                name.setNameName(inputName);
                name.setRefersToFormula(
                        String.format(
                                "'%s'!%s",
                                sheet.getSheetName(),
                                getAbsoluteRange(
                                        cell.getColumnIndex(),
                                        cell.getRowIndex() + 1,
                                        cell.getColumnIndex(),
                                        cell.getRowIndex() + 1)));
            }

            // The name gets a "CE" suffix when the calculation method is not the simple one; the
            // range covers the data rows from the description column through the last value column
            // and excludes the title and header rows.
            Name name = sheet.getWorkbook().createName();
            name.setNameName("ModelInputsTable" + (isCE() ? "CE" : ""));
            name.setRefersToFormula(
                    String.format(
                            "'%s'!%s",
                            sheet.getSheetName(),
                            getAbsoluteRange(
                                    startCol,
                                    startRow + 1,
                                    startCol + INTERVAL_COLUMNS_OFFSET + intervalCount - 1,
                                    startRow + inputNames.size())));

            // Leaves one blank row after the last input: with startRow 3 and 4 inputs, the WTP row
            // is zero-based row 8.
            cell =
                    getOrCreateCell(
                            getOrCreateRow(sheet, startRow + inputNames.size() + 1),
                            startCol);
            cell.setCellValue("WTP");
            new StyleRange(
                    sheet,
                    cell.getRowIndex(),
                    cell.getRowIndex(),
                    cell.getColumnIndex(),
                    cell.getColumnIndex())
                    .setBorder(
                            BorderStyle.MEDIUM, BorderStyle.MEDIUM, BorderStyle.MEDIUM, BorderStyle.THIN);

            cell =
                    getOrCreateCell(
                            getOrCreateRow(sheet, startRow + inputNames.size() + 1),
                            startCol + 1);
            // Shows 0.0 when no WTP is supplied, so the WTP name always points at a numeric cell.
            cell.setCellValue(wtp.orElse(0.0));
            name = sheet.getWorkbook().createName();
            name.setNameName("WTP");
            name.setRefersToFormula(
                    String.format(
                            "'%s'!%s",
                            sheet.getSheetName(),
                            getAbsoluteAddress(cell.getColumnIndex(), cell.getRowIndex() + 1)));
            // Shaded green like the Value column, since this is the other cell users are meant to
            // edit.
            StyleRange wtpBorder =
                    new StyleRange(
                            sheet,
                            cell.getRowIndex(),
                            cell.getRowIndex(),
                            cell.getColumnIndex(),
                            cell.getColumnIndex());
            wtpBorder.setBorder(
                    BorderStyle.MEDIUM, BorderStyle.MEDIUM, BorderStyle.THIN, BorderStyle.MEDIUM);
            wtpBorder.setShading(CHARTREUSE_GREEN_SHADING);

            // Only a present and non-empty list produces the section, so an empty Optional and an
            // empty list give the same output.
            if (additionalValues.isPresent() && !additionalValues.get().isEmpty()) {
                // Four rows below WTP, which leaves one blank row, then the title and
                // column-header rows; with WTP at row 8, the title is at row 10, the headers at 11
                // and the data starts at 12.
                int additionalRow = cell.getRowIndex() + 4;

                for (int j = 0; j < additionalValues.get().size(); j++) {
                    getOrCreateCell(getOrCreateRow(sheet, additionalRow + j), startCol)
                            .setCellValue(getVariableDescription(additionalValues.get().get(j).left()));
                    getOrCreateCell(getOrCreateRow(sheet, additionalRow + j), startCol + 1)
                            .setCellValue(additionalValues.get().get(j).right());
                }

                // The title and header rows are written after the data rows and are placed by
                // counting back from additionalRow.
                getOrCreateCell(getOrCreateRow(sheet, additionalRow - 2), startCol)
                        .setCellValue("Additional Inputs");
                getOrCreateCell(getOrCreateRow(sheet, additionalRow - 1), startCol)
                        .setCellValue("Description");
                getOrCreateCell(getOrCreateRow(sheet, additionalRow - 1), startCol + 1)
                        .setCellValue("Value");

                // Merges the title across both columns; the header row below is bolded but not
                // merged.
                StyleRange title =
                        new StyleRange(
                                sheet,
                                additionalRow - 2,
                                additionalRow - 2,
                                startCol,
                                startCol + 1);
                title.setBold(true, HorizontalAlignment.CENTER, VerticalAlignment.CENTER);
                title.merge();
                new StyleRange(sheet, additionalRow - 1, additionalRow - 1, startCol, startCol + 1)
                        .setBold(true, HorizontalAlignment.CENTER, VerticalAlignment.CENTER);
                StyleRange style =
                        new StyleRange(
                                sheet, additionalRow - 2, additionalRow - 1, startCol, startCol + 1);
                style.setBorder(
                        BorderStyle.MEDIUM, BorderStyle.MEDIUM, BorderStyle.MEDIUM, BorderStyle.MEDIUM);
                style.setShading(GRAY_SHADING);
                StyleRange table =
                        new StyleRange(
                                sheet,
                                additionalRow,
                                additionalRow + additionalValues.get().size() - 1,
                                startCol,
                                startCol + 1);
                table.setBorder(
                        BorderStyle.MEDIUM, BorderStyle.MEDIUM, BorderStyle.MEDIUM, BorderStyle.MEDIUM);
                StyleRange keyValueTable =
                        new StyleRange(
                                sheet,
                                additionalRow,
                                additionalRow + additionalValues.get().size() - 1,
                                startCol + 1,
                                startCol + 1);
                keyValueTable.setShading(GRAY_SHADING);
                // With additionalRow 12 and 2 values, the one-based rows are 11 to 14, which
                // covers zero-based rows 10 to 13, from the title through the last value.
                name = sheet.getWorkbook().createName();
                name.setNameName("AdditionalTable");
                name.setRefersToFormula(
                        String.format(
                                "'%s'!%s",
                                sheet.getSheetName(),
                                getAbsoluteRange(
                                        startCol,
                                        additionalRow - 1,
                                        startCol + 1,
                                        additionalRow + additionalValues.get().size())));
            }

            // Runs last because it styles ranges sized from idToCol and the input count, which are
            // only complete at this point.
            format(inputNames.size());
        }

        /**
         * Writes the header labels in row startRow-1, borders the data block, shades the Value
         * column, and styles the merged title row and header row; the table spans idToCol.size()
         * columns, which is 2 plus the number of values.
         */
        private void format(int rowCount) {
            idToCol.keySet()
                    .forEach(
                            key -> {
                                String header;
                                if (key.equals(DESCRIPTION)) {
                                    header = DESCRIPTION;
                                    getOrCreateCell(getOrCreateRow(sheet, startRow - 1), idToCol.get(DESCRIPTION))
                                            .setCellValue(header);
                                } else if (key.equals(VALUE)) {
                                    header = VALUE;
                                    getOrCreateCell(getOrCreateRow(sheet, startRow - 1), idToCol.get(VALUE))
                                            .setCellValue(header);
                                } else if (key.startsWith(INTERVAL_VALUE)) {
                                    // Reads the number that follows the key prefix; positions 0, 1
                                    // and 2 are labelled Low, Base and High, and any higher
                                    // position gets an empty header.
                                    switch (Integer.parseInt(key.substring(INTERVAL_VALUE.length()))) {
                                        case 0 -> header = "Low";
                                        case 1 -> header = "Base";
                                        case 2 -> header = "High";
                                        default -> header = "";
                                    }
                                    getOrCreateCell(getOrCreateRow(sheet, startRow - 1), idToCol.get(key))
                                            .setCellValue(header);
                                }
                            });

            // rowCount is the number of inputs, which is at least one because the constructor
            // rejects an empty map.
            StyleRange description =
                    new StyleRange(
                            sheet, startRow, startRow + rowCount - 1, startCol, startCol + idToCol.size() - 1);
            description.setBorder(BorderStyle.MEDIUM);
            StyleRange inputValues =
                    new StyleRange(
                            sheet,
                            startRow,
                            startRow + rowCount - 1,
                            idToCol.get(VALUE),
                            idToCol.get(VALUE));
            inputValues.setShading(CHARTREUSE_GREEN_SHADING);
            getOrCreateCell(getOrCreateRow(sheet, startRow - 2), startCol)
                    .setCellValue("Editable Model Inputs");

            // The title sits two rows above the data; with startRow 3 it is row 1, the headers are
            // row 2, and row 0 stays empty.
            StyleRange title =
                    new StyleRange(
                            sheet, startRow - 2, startRow - 2, startCol, startCol + idToCol.size() - 1);
            title.merge();
            title.setBorderBottom(BorderStyle.THIN);

            StyleRange table =
                    new StyleRange(
                            sheet,
                            startRow - 2,
                            startRow - 1,
                            startCol,
                            startCol + idToCol.size() - 1);
            table.setBorder(BorderStyle.MEDIUM);

            // Covers the same two rows as the bordered block above and adds a gray fill plus bold,
            // centered text.
            StyleRange tableHeader =
                    new StyleRange(
                            sheet,
                            startRow - 2,
                            startRow - 1,
                            startCol,
                            startCol + idToCol.size() - 1);
            tableHeader.setShading(GRAY_SHADING);
            tableHeader.setBold(true, HorizontalAlignment.CENTER, VerticalAlignment.CENTER);
            // Only works on the streaming sheet because the constructor tracked this column.
            sheet.autoSizeColumn(DESCRIPTION_COLUMN_OFFSET);
        }
    }

    /**
     * Fills the Overview sheet: a hidden strategy count, the model description, each strategy with
     * its description, fixed instructions and an optional model image, stacked downward from
     * startRow.
     */
    private final class OverviewSheet extends BaseSheet {

        /**
         * Passes no column map because this sheet does not look up columns by id.
         */
        private OverviewSheet(Sheet sheet, int startRow, int startCol) {
            super(sheet, startRow, startCol, null);

            // Tracks columns 0 and 1 so the streaming sheet can auto-size them later.
            if (sheet instanceof SXSSFSheet) {
                ((SXSSFSheet) sheet).trackColumnsForAutoSizing(List.of(0, 1));
            }
        }

        /**
         * Styles a single cell as a section heading.
         */
        private void makeBoldUnderlined(Cell cell) {
            new StyleRange(
                    sheet,
                    cell.getRowIndex(),
                    cell.getRowIndex(),
                    cell.getColumnIndex(),
                    cell.getColumnIndex())
                    .setBold(true, true);
        }

        /**
         * Uses rowOffset as the running next-row counter, so each section starts directly below
         * the previous one and optional sections leave no gaps.
         */
        private void fill(int strategyCount, String treePreferencesInfo) {
            getOrCreateCell(sheet, startRow, startCol).setCellValue("Number of strategies: ");
            Cell numberOfStrategyCell = getOrCreateCell(sheet, startRow, startCol + 1);
            numberOfStrategyCell.setCellValue(strategyCount);

            // Names the count cell so it can still be referenced by name after its row is hidden
            // below.
            Name name = sheet.getWorkbook().createName();
            name.setNameName("numberOfStrategies");
            name.setRefersToFormula(
                    String.format(
                            "'%s'!%s",
                            sheet.getSheetName(),
                            getAbsoluteRange(
                                    numberOfStrategyCell.getColumnIndex(),
                                    numberOfStrategyCell.getRowIndex() + 1,
                                    numberOfStrategyCell.getColumnIndex(),
                                    numberOfStrategyCell.getRowIndex() + 1)));

            boolean autoWidth = true;
            int rowOffset = 1;

            Row row = numberOfStrategyCell.getRow();
            // Hides the count row by giving it zero height; the value stays in the cell.
            row.setZeroHeight(true);

            // Skipped when the description is absent or empty, so the Strategies heading then
            // moves up to row startRow+1.
            if (modelDescription.isPresent() && !modelDescription.get().isEmpty()) {
                String modelDescriptionText = modelDescription.get();
                Cell modelDescriptionTitleCell =
                        getOrCreateCell(sheet, startRow + rowOffset++, startCol);
                modelDescriptionTitleCell.setCellValue("Model description");
                makeBoldUnderlined(modelDescriptionTitleCell);

                Cell modelDescriptionCell = getOrCreateCell(sheet, startRow + rowOffset++, startCol);
                // Removes carriage returns so Windows line endings become single line feeds in the
                // wrapped cell.
                modelDescriptionCell.setCellValue(modelDescriptionText.replace("\r", ""));
                StyleRange description =
                        new StyleRange(
                                sheet,
                                modelDescriptionCell.getRowIndex(),
                                modelDescriptionCell.getRowIndex(),
                                modelDescriptionCell.getColumnIndex(),
                                modelDescriptionCell.getColumnIndex());
                description.setWrap(true);

                // Splits the raw text on the platform line separator and checks whether any line
                // is longer than 225 characters.
                if (Splitter.on(System.lineSeparator())
                        .splitToList(modelDescriptionText)
                        .stream()
                        .filter(line -> line.length() > 225)
                        .findFirst()
                        .isPresent()) {
                    // Column widths are in 1/256 of a character, so this sets a width of 225
                    // characters; autoWidth is cleared so the auto-size step later does not
                    // override it.
                    sheet.setColumnWidth(modelDescriptionCell.getColumnIndex(), 256 * 225);
                    autoWidth = false;
                }
                // Leaves a blank row before the Strategies heading.
                rowOffset++;
            }

            Cell strategiesText = getOrCreateCell(sheet, startRow + rowOffset++, startCol);
            strategiesText.setCellValue("Strategies");
            makeBoldUnderlined(strategiesText);

            for (int i = 0; i < strategies.size(); i++) {
                Cell strategyTextCell = getOrCreateCell(sheet, startRow + rowOffset++, startCol);
                strategyTextCell.setCellValue(getStrategies().get(i));
                new StyleRange(
                        sheet,
                        strategyTextCell.getRowIndex(),
                        strategyTextCell.getRowIndex(),
                        strategyTextCell.getColumnIndex(),
                        strategyTextCell.getColumnIndex())
                        .setBold(true);
                // Strips carriage returns and surrounding whitespace; a strategy whose description
                // is blank gets only its bold name row.
                String strategyDescription = getStrategyDescription(i).replaceAll("\r", "").trim();
                if (!strategyDescription.isEmpty()) {
                    Cell strategyDescriptionCell =
                            getOrCreateCell(sheet, startRow + rowOffset++, startCol);
                    strategyDescriptionCell.setCellValue(strategyDescription);
                    StyleRange description =
                            new StyleRange(
                                    sheet,
                                    strategyDescriptionCell.getRowIndex(),
                                    strategyDescriptionCell.getRowIndex(),
                                    strategyDescriptionCell.getColumnIndex(),
                                    strategyDescriptionCell.getColumnIndex());
                    description.setWrap(true);
                    // A height of -1 resets the row to the default height in POI.
                    strategyDescriptionCell.getRow().setHeight((short) -1);
                }
            }

            // Blank row between the strategies and the instructions.
            rowOffset++;
            Cell instructionsTextCell = getOrCreateCell(sheet, startRow + rowOffset++, startCol);
            instructionsTextCell.setCellValue("Instructions");
            makeBoldUnderlined(instructionsTextCell);

            Cell runModelCell = getOrCreateCell(sheet, startRow + rowOffset++, startCol);
            runModelCell.setCellValue("Run the Model:");
            new StyleRange(
                    sheet,
                    runModelCell.getRowIndex(),
                    runModelCell.getRowIndex(),
                    runModelCell.getColumnIndex(),
                    runModelCell.getColumnIndex())
                    .setBold(true);
            (getOrCreateCell(sheet, startRow + rowOffset++, startCol))
                    .setCellValue("1. Select the Run model worksheet.");
            (getOrCreateCell(sheet, startRow + rowOffset++, startCol))
                    .setCellValue(
                            ("2. Edit any parameters you wish by clicking on a value and choosing a new value from the"
                                    + " list. "));
            (getOrCreateCell(sheet, startRow + rowOffset++, startCol))
                    .setCellValue("3. Click the Run Model button to display results based on your input.");

            Cell saveResultsCell = getOrCreateCell(sheet, startRow + rowOffset++, startCol);
            saveResultsCell.setCellValue("Save Results: ");
            new StyleRange(
                    sheet,
                    saveResultsCell.getRowIndex(),
                    saveResultsCell.getRowIndex(),
                    saveResultsCell.getColumnIndex(),
                    saveResultsCell.getColumnIndex())
                    .setBold(true);
            (getOrCreateCell(sheet, startRow + rowOffset++, startCol))
                    .setCellValue("1. You can save results for different data scenarios in the workbook.");
            (getOrCreateCell(sheet, startRow + rowOffset++, startCol))
                    .setCellValue("2. First, generate results by Running model with desired inputs.");

            (getOrCreateCell(sheet, startRow + rowOffset++, startCol))
                    .setCellValue("3. Then click the Save Results on New Sheet button. Results open in a new sheet.");

            Cell restoreDefaultsCell = getOrCreateCell(sheet, startRow + rowOffset++, startCol);
            restoreDefaultsCell.setCellValue("Restore Defaults: ");
            new StyleRange(
                    sheet,
                    restoreDefaultsCell.getRowIndex(),
                    restoreDefaultsCell.getRowIndex(),
                    restoreDefaultsCell.getColumnIndex(),
                    restoreDefaultsCell.getColumnIndex())
                    .setBold(true);

            Cell restoreDefaultsTextCell = getOrCreateCell(sheet, startRow + rowOffset++, startCol);
            restoreDefaultsTextCell.setCellValue(
                    "1. You can return all inputs to the original base case values by clicking the Restore Base Case"
                            + " Inputs button.");
            // Nine rows back from the last instruction line is the "Run the Model:" row, so the
            // indent covers all ten instruction rows, from that heading through the restore text.
            new StyleRange(
                    sheet,
                    restoreDefaultsTextCell.getRowIndex() - 9,
                    restoreDefaultsTextCell.getRowIndex(),
                    restoreDefaultsTextCell.getColumnIndex(),
                    restoreDefaultsTextCell.getColumnIndex())
                    .setIndention((short) 2);

            rowOffset++;
            // Skipped after a fixed width has been set for a long description line.
            if (autoWidth) {
                sheet.autoSizeColumn(startCol);
            }

            // The heading uses the current row without advancing it, and the image is anchored in
            // the row below, at column 0.
            if (modelImage.isPresent()) {
                Cell modelDiagramCell = getOrCreateCell(sheet, startRow + rowOffset, startCol);
                modelDiagramCell.setCellValue("Model Diagram");
                makeBoldUnderlined(modelDiagramCell);
                TreeModelExcelWriter.addImageToSheet(
                        workbook, sheet, modelImage.get(), modelDiagramCell.getRowIndex() + 1, 0);
            }
        }
    }

    /**
     * Stores the inputs, checks them, and creates the workbook; the workbook is built from the
     * bundled template when it opens, otherwise as an empty streaming workbook.
     */
    public WorkbookExcelWriter(
            TreePreferencesCache treePrefsCache,
            File file,
            int[][] indexMatrix,
            EVs[] valuesMatrix,
            List<String> strategies,
            Map<String, List<Double>> inputValues,
            Optional<List<Pair<String, Double>>> additionalValues,
            Optional<String> modelDescription,
            Optional<List<String>> strategiesDescription,
            Optional<byte[]> modelImage,
            Optional<Double> wtp,
            Optional<Function<String, String>> variableDescriptionSupplier)
            throws IOException {
        this.file = file;
        this.indexMatrix = indexMatrix;
        this.valuesMatrix = valuesMatrix;
        this.strategies = strategies;
        this.inputValues = inputValues;
        this.additionalValues = additionalValues;
        this.treePrefsCache = treePrefsCache;
        this.modelDescription = modelDescription;
        this.strategiesDescription = strategiesDescription;
        this.modelImage = modelImage;
        this.wtp = wtp;
        this.variableDescriptionSupplier = variableDescriptionSupplier;

        // Eclipse's Assert.isLegal throws IllegalArgumentException when the condition is false;
        // every argument checked here except the strategy-description list must be non-null, and
        // the description list, when present, must have one entry per strategy, because
        // getStrategyDescription indexes it by strategy position.
        Assert.isLegal(
                indexMatrix != null
                        && valuesMatrix != null
                        && inputValues != null
                        && indexMatrix.length > 0
                        && valuesMatrix.length > 0
                        && indexMatrix.length == valuesMatrix.length
                        && !inputValues.isEmpty()
                        && (strategiesDescription.isEmpty()
                                || strategiesDescription.get().size() == strategies.size()),
                "WorkbookExcelWriter failed with wrong arguments");

        // The streaming wrapper keeps 150 recent rows per sheet in memory and flushes older rows
        // to temporary storage, after which those rows can no longer be read or changed.
        InputStream template = getTemplate();
        if (template != null) {
            workbook = new SXSSFWorkbook(new XSSFWorkbook(template), 150);
        } else {
            workbook = new SXSSFWorkbook();
        }
    }

    /**
     * Opens the macro-enabled template from this UI bundle; the false flag means the path is not
     * substituted with locale-specific variants.
     */
    private static InputStream getTemplate() throws IOException {
        return FileLocator.openStream(
                Platform.getBundle("com.dradalia.treeagepro.core.ui"),
                new Path("templates/workbook-export-template.xlsm"),
                false);
    }

    /**
     * The order matters: the inputs table writes to whatever sheet is at index 0, so it must run
     * before the Overview sheet is moved to the front.
     */
    public void writeModel() {
        createHiddenData();
        createInputsTable();
        createOverviewSheet();
    }

    /**
     * Writes the workbook through the parent class first, then disposes the streaming workbook to
     * delete its temporary files, so no more rows can be added after this call.
     */
    @Override
    public void store() throws IOException, CoreException {
        super.store();
        if (workbook instanceof SXSSFWorkbook) {
            ((SXSSFWorkbook) workbook).dispose();
        }
    }

    /**
     * Creates one hidden data sheet per strategy; sheets are appended after existing ones, so the
     * template's first sheet stays at index 0.
     */
    private void createHiddenData() {
        for (int i = 0; i < strategies.size(); i++) {
            // The index prefix tells apart strategies with the same name, and createSafeSheetName
            // replaces characters Excel does not allow and shortens names that are too long.
            String sheetName =
                    WorkbookUtil.createSafeSheetName(i + ". " + getStrategies().get(i));
            Sheet sheet = workbook.createSheet(sheetName);
            new StrategyDataSheet(2, i).fill(sheet, indexMatrix, valuesMatrix, inputValues);
            // The sheet is hidden after it is filled; its defined names still resolve, so other
            // sheets can read its ranges.
            sheet.getWorkbook().setSheetHidden(sheet.getWorkbook().getSheetIndex(sheet.getSheetName()), true);
            // Deselects the sheet so it is not part of the selected sheet group when the workbook
            // opens.
            sheet.setSelected(false);
        }
    }

    /**
     * Runs last; after creation the Overview sheet is moved to position 0 so it opens first.
     */
    private void createOverviewSheet() {
        Sheet sheet = workbook.createSheet("Overview");
        workbook.setSheetOrder("Overview", 0);
        // The overview starts at the top-left cell; the second argument is written nowhere.
        new OverviewSheet(sheet, 0, 0).fill(strategies.size(), "");
    }

    /**
     * Starts at row 3, which leaves rows 1 and 2 for the title and headers that format writes.
     */
    private void createInputsTable() {
        new ModelInputsTable(workbook.getSheetAt(0), 3).fill(indexMatrix, valuesMatrix, inputValues);
    }

    private List<String> getStrategies() {
        return strategies;
    }

    /**
     * Wraps the inherited file field, which may be null.
     */
    public Optional<File> getFile() {
        return Optional.ofNullable(file);
    }

    private TreePreferencesCache getTreePrefsCache() {
        return treePrefsCache;
    }

    /**
     * True for any calculation method other than the simple one; this selects the "CE" form of the
     * inputs table name.
     */
    private boolean isCE() {
        return TreePreferencesUtils.getCalculationMethod(getTreePrefsCache())
                != PrefConst.CalcType.ct_simple;
    }

    /**
     * Returns an empty string when no descriptions are supplied; the constructor ensures a
     * supplied list has one entry per strategy.
     */
    private String getStrategyDescription(int strategyIndex) {
        return strategiesDescription.isPresent() ? strategiesDescription.get().get(strategyIndex) : "";
    }

    /**
     * Falls back to returning the variable name when no description supplier is supplied.
     */
    private String getVariableDescription(String variable) {
        return variableDescriptionSupplier
                .orElse(key -> variable)
                .apply(variable);
    }
}
