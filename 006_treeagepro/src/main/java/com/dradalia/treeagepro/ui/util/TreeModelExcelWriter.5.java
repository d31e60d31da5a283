package com.dradalia.treeagepro.ui.util;

import com.google.common.base.Strings;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.primitives.Bytes;
import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.treeagepro.util.ExcelHelper;
import com.dradalia.treeagepro.util.Pair;

import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.core.runtime.Assert;

/**
 * Writes model inputs, distributions and state transition diagrams into the workbook's sheets,
 * using cell styles looked up by name.
 */
public final class TreeModelExcelWriter extends ExcelWriter {
    private static final XSSFColor GREEN_SHADING = new XSSFColor(new Color(132, 225, 115));
    private static final XSSFColor GRAY_SHADING = new XSSFColor(new Color(200, 200, 200));
    private static final XSSFColor RED_SHADING = new XSSFColor(new Color(255, 47, 47));

    /**
     * Indexed by a distribution's sampling rate value, so that value must be 0, 1 or 2.
     */
    public static final String[] DIST_SAMPLING_RATE_TYPES = {"EV", "Stage", "Trial"};
    
    private final ExcelHelper excelHelper;
    // Matches a node id enclosed in '@' characters
    private final Pattern nodeIdPattern = Pattern.compile("[@](.*?)[@]");

    @SuppressWarnings("unused")
    private enum SheetType {
        INPUTS, //Inputs & Results
        EXTRAS, //TP Internal Formulas
        ORIGINAL_DATA //Original Data & Results
    }

    private enum Group {
        PARAMETERS, REDEFINED_PARAMETERS, FORMULAS
    }

    private final byte[] modelTreeImage;
    private final List<byte[]> modelSTDsImages;
    
    /**
     * Only the first node id is looked up. If that node's cell in this row is blank, the whole
     * formula becomes an empty string. Otherwise every @...@ occurrence is replaced by that one
     * cell's reference.
     */
    private String processNodeIdFormula(DetailSheet sheet, int cohortNum, int rowNumber, String formula) {
        String result = formula;
        Matcher matcher = nodeIdPattern.matcher(formula);
        if (matcher.find()) {
            if (matcher.groupCount() > 0) {
                final String nodeId = matcher.group(1);

                final Integer cellNumber = sheet.getCohortPercNodeCol(cohortNum, nodeId);
                // The node must have a percentage column for this cohort. If it does not, the
                // assertion fails and the message names the state and the node.
                Assert.isNotNull(cellNumber, "State: " + sheet.state + ", node: " + nodeId);
                final Cell probCell = getOrCreateCell(sheet.getSheet(), rowNumber, cellNumber);

                if (probCell.getCellType() == CellType.BLANK) {
                    result = "";
                } else {
                    // A fresh matcher is needed because the first one has already advanced past
                    // the first match.
                    final Matcher matcher2 = nodeIdPattern.matcher(formula);

                    // rowNumber is a zero-based sheet index and the reference row is one-based, so
                    // row index 4 becomes row 5. quoteReplacement keeps any '$' or '\' in the
                    // reference literal.
                    result = matcher2.replaceAll(Matcher.quoteReplacement(
                            String.format("%s%s", getColumn(cellNumber), getRow(rowNumber + 1))));
                }
            }
        }

        return result;
    }

    private void addDistributionRow(ExcelHelper.DistributionInfo distInfo, SheetType sheetType, int offset,
            int rowNumber, boolean addBottomBorder) {
        addDistributionRow(distInfo, sheetType, offset, rowNumber, 0, addBottomBorder);
    }

    private void addDistributionRow(ExcelHelper.DistributionInfo distInfo, SheetType sheetType, int offset,
                                    int rowNumber, int startCellOffset, boolean addBottomBorder) {
        // Any type other than INPUTS goes to the internal formulas sheet, but only INPUTS and
        // EXTRAS write more than the name cell.
        Sheet sheet = sheetType == SheetType.INPUTS ?
                workbook.getSheet("Inputs & Results") : workbook.getSheet("TP Internal Formulas");

        int cellOffset = startCellOffset;
        Cell cell = getOrCreateCell(sheet, rowNumber, cellOffset++);

        DistributionSampler distribution = distInfo.distribution;
        cell.setCellValue(distribution.getNameID());

        if (sheetType == SheetType.INPUTS) {
            // A multi-argument distribution gets one mean cell per argument, and those cells are
            // named together as an area. A single-argument one gets one named cell.
            if(distInfo.arity != 1) {
                Cell firstParamCell = null;
                Cell lastParamCell = null;
                for(int arg = 1; arg <= distInfo.arity; ++arg) {
                    cell = getOrCreateCell(sheet, rowNumber, cellOffset + arg - 1);
                    cell.setCellValue(excelHelper.getDistMean(distribution, arg));

                    if (arg == 1) {
                        firstParamCell = cell;
                    } else if (arg == distInfo.arity) {
                        lastParamCell = cell;
                    }
                }

                setGlobalAreaName(firstParamCell, lastParamCell, distribution.getNameID());
            } else {
                cell = getOrCreateCell(sheet, rowNumber, cellOffset);
                cell.setCellValue(excelHelper.getDistMean(distribution));
                setGlobalCellName(cell, distribution.getNameID());
            }

            StyleRange parametersArea =
                    new StyleRange(sheet, rowNumber, rowNumber, cellOffset, cellOffset + distInfo.arity);
            parametersArea.setShading(GREEN_SHADING);
            
            // cellOffset has already moved one past the start at this point, so the label lands at
            // startCellOffset + offset - 1. For example, start 0 and offset 5 put it in column 4.
            cell = getOrCreateCell(sheet, rowNumber, cellOffset + offset - 2);
            cell.setCellValue(distribution.getLabelTrimmed());
        } else if (sheetType == SheetType.EXTRAS) {
            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            cell.setCellValue(distribution.getIndex());
            setTableCellStyle(cell, addBottomBorder, false, false);

            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            cell.setCellValue(distribution.getType().getName());
            setTableCellStyle(cell, addBottomBorder, false, false);

            // "subtype" is dropped, matched case-insensitively, so the Param numbers in the
            // description count only the remaining parameters.
            List<DistSampParameter> distParams = Lists.newArrayList();

            for(final DistSampParameter param : distribution.getParams()) {
              if (!"subtype".equalsIgnoreCase(param.getName())) {
                  distParams.add(param);
              }
            }

            // The three parameter cells are always created and styled, even when empty, so the
            // table border stays continuous. Parameters beyond the third are not written.
            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            setTableCellStyle(cell, addBottomBorder, false, false);
            StringBuilder paramsDescription = new StringBuilder();
            if (distParams.size() >= 1) {
                cell.setCellValue(distParams.get(0).getValue());
                paramsDescription.append(String.format("Param 1 = %s", distParams.get(0).getName()));
            }

            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            setTableCellStyle(cell, addBottomBorder, false, false);
            if (distParams.size() >= 2) {
                cell.setCellValue(distParams.get(1).getValue());
                paramsDescription.append(String.format("; Param 2 = %s", distParams.get(1).getName()));
            }

            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            setTableCellStyle(cell, addBottomBorder, false, false);
            if (distParams.size() >= 3) {
                cell.setCellValue(distParams.get(2).getValue());
                paramsDescription.append(String.format("; Param 3 = %s", distParams.get(2).getName()));
            }

            
            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            cell.setCellValue(DIST_SAMPLING_RATE_TYPES[distribution.getSamplingRate().getValue()]);
            setTableCellStyle(cell, addBottomBorder, false, false);

            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            cell.setCellValue("");
            setTableCellStyle(cell, addBottomBorder, false, false);

            // end=true gives this last column the right border.
            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            cell.setCellValue(paramsDescription.toString());
            setTableCellStyle(cell, addBottomBorder, false, true);
        }
    }

    /**
     * Defaults to starting at column 0 and registering the global name.
     */
    private void addVariableRow(List<String> variableData, List<Double> summary,
            Group group, SheetType sheetType, int rowNumber) {
        addVariableRow(variableData, summary, group, sheetType, rowNumber, 0, true);
    }

    /**
     * variableData is read by position. Index 4 is needed only for REDEFINED_PARAMETERS on the
     * input and original-data sheets.
     */
    private void addVariableRow(List<String> variableData, List<Double> summary,
                                Group group, SheetType sheetType, int rowNumber, int startCellOffset, boolean setGlobalName) {
        Sheet sheet;
        String postfix = "";
        switch(sheetType) {
            case INPUTS:
                sheet = workbook.getSheet("Inputs & Results");
                break;
            case EXTRAS:
                sheet = workbook.getSheet("TP Internal Formulas");
                break;
            default:
                sheet = workbook.getSheet("Original Data & Results");
                // Workbook names must be unique, so names on the original-data sheet take this
                // suffix to stay distinct from the same variables on the inputs sheet.
                postfix = "_original";
                break;
        }

        int cellOffset = startCellOffset;
        Cell cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
        if(sheetType == SheetType.INPUTS || sheetType == SheetType.ORIGINAL_DATA) {
            cell.setCellValue(variableData.get(2));

            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            if (group == Group.PARAMETERS) {
                // Parameters are evaluated to numbers here, while formulas in the else branch are
                // written as text.
                cell.setCellValue(excelHelper.evaluate(variableData.get(1)).doubleValue());

                if(setGlobalName) {
                    setGlobalCellName(cell, variableData.get(0) + postfix);
                }
            } else if (group == Group.REDEFINED_PARAMETERS) {
                cell.setCellValue(excelHelper.evaluate(variableData.get(1)).doubleValue());

                if (setGlobalName) {
                    setGlobalCellName(cell, variableData.get(4) + postfix);
                }
            } else {
                cell.setCellValue(variableData.get(1));
            }

            cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
            cell.setCellValue(variableData.get(0));
        } else if(sheetType == SheetType.EXTRAS) {
            cell.setCellValue(variableData.get(0));

            if (group == Group.FORMULAS) {
                cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
                cell.setCellValue(variableData.get(1));
            } else {
                cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
                Cell minCell = cell;

                cell = getOrCreateCell(sheet, rowNumber, cellOffset++);
                Cell maxCell = cell;

                // The min and max cells are created even when there is no summary and then stay
                // blank. A non-empty summary must hold at least two values.
                if (summary != null && !summary.isEmpty()) {
                    minCell.setCellValue(summary.get(0));
                    maxCell.setCellValue(summary.get(1));
                }
            }
        }
    }

    private static Map<String, CellStyle> createStyles(final XSSFWorkbook wb) {
        // A bimap rejects two keys mapped to equal values, so each entry must be a distinct style.
        final Map<String, CellStyle> styles = HashBiMap.create();
        Font font;

        // This bold font is shared by style2, the header2 styles, "header" and "header_ha".
        font = wb.createFont();
        font.setBold(true);

        final CellStyle style1 = wb.createCellStyle();
        style1.setAlignment(HorizontalAlignment.CENTER);
        style1.setVerticalAlignment(VerticalAlignment.CENTER);
        style1.setBorderTop(BorderStyle.THIN);
        style1.setBorderBottom(BorderStyle.THIN);
        style1.setWrapText(true);

        final Font font1 = wb.createFont();
        font1.setBold(true);
        style1.setFont(font1);
        style1.setFillBackgroundColor(IndexedColors.WHITE.getIndex());
        styles.put("style1", style1);

        final CellStyle style1r = wb.createCellStyle();
        style1r.setAlignment(HorizontalAlignment.CENTER);
        style1r.setVerticalAlignment(VerticalAlignment.CENTER);
        style1r.setBorderRight(BorderStyle.THIN);
        style1r.setWrapText(true);

        styles.put("style1r", style1r);

        final CellStyle style2 = wb.createCellStyle();
        style2.setAlignment(HorizontalAlignment.CENTER);
        style2.setVerticalAlignment(VerticalAlignment.CENTER);
        style2.setBorderTop(BorderStyle.THIN);
        style2.setBorderRight(BorderStyle.THIN);
        style2.setBorderBottom(BorderStyle.THIN);
        style2.setBorderLeft(BorderStyle.THIN);
        
        style2.setFont(font);
        style2.setFillBackgroundColor(IndexedColors.WHITE.getIndex());
        style2.setWrapText(true);

        styles.put("style2", style2);

        final CellStyle alignCB = wb.createCellStyle();
        alignCB.setAlignment(HorizontalAlignment.CENTER);
        alignCB.setVerticalAlignment(VerticalAlignment.CENTER);

        final Font font2 = wb.createFont();
        font2.setBold(true);
        alignCB.setFont(font2);
        alignCB.setFillBackgroundColor(IndexedColors.WHITE.getIndex());
        alignCB.setWrapText(true);

        styles.put("align_c_b", alignCB);

        final CellStyle style3 = wb.createCellStyle();
        style3.setBorderTop(BorderStyle.MEDIUM);
        style3.setBorderBottom(BorderStyle.MEDIUM);
        style3.setBorderLeft(BorderStyle.MEDIUM);
        style3.setBorderRight(BorderStyle.MEDIUM);

        styles.put("style3", style3);

        final CellStyle style4h = wb.createCellStyle();
        style4h.setAlignment(HorizontalAlignment.CENTER);
        style4h.setVerticalAlignment(VerticalAlignment.CENTER);
        style4h.setBorderTop(BorderStyle.MEDIUM);
        style4h.setBorderBottom(BorderStyle.MEDIUM);
        style4h.setBorderLeft(BorderStyle.MEDIUM);
        style4h.setBorderRight(BorderStyle.MEDIUM);

        styles.put("style4h", style4h);

        final CellStyle header2 = wb.createCellStyle();
        header2.setAlignment(HorizontalAlignment.CENTER);
        header2.setVerticalAlignment(VerticalAlignment.CENTER);
        header2.setBorderTop(BorderStyle.MEDIUM);
        header2.setBorderBottom(BorderStyle.DOUBLE);

        header2.setFont(font);

        styles.put("header2", header2);

        final CellStyle header2Left = wb.createCellStyle();
        header2Left.setAlignment(HorizontalAlignment.CENTER);
        header2Left.setVerticalAlignment(VerticalAlignment.CENTER);
        header2Left.setBorderTop(BorderStyle.MEDIUM);
        header2Left.setBorderBottom(BorderStyle.DOUBLE);
        header2Left.setBorderLeft(BorderStyle.MEDIUM);

        header2Left.setFont(font);

        styles.put("header2Left", header2Left);

        final CellStyle header2Right = wb.createCellStyle();
        header2Right.setAlignment(HorizontalAlignment.CENTER);
        header2Right.setVerticalAlignment(VerticalAlignment.CENTER);
        header2Right.setBorderTop(BorderStyle.MEDIUM);
        header2Right.setBorderBottom(BorderStyle.DOUBLE);
        header2Right.setBorderRight(BorderStyle.MEDIUM);

        header2Right.setFont(font);

        styles.put("header2Right", header2Right);

        final CellStyle rowLeft = wb.createCellStyle();
        rowLeft.setBorderLeft(BorderStyle.MEDIUM);
        styles.put("rowLeft", rowLeft);
        
        final CellStyle rowLeftThin = wb.createCellStyle();
        rowLeftThin.setBorderLeft(BorderStyle.THIN);
        styles.put("rowLeftThin", rowLeftThin);

        final CellStyle rowRight = wb.createCellStyle();
        rowRight.setBorderRight(BorderStyle.MEDIUM);
        styles.put("rowRight", rowRight);

        final CellStyle rowBottom = wb.createCellStyle();
        rowBottom.setBorderBottom(BorderStyle.MEDIUM);
        styles.put("rowBottom", rowBottom);

        final CellStyle rowBottomLeft = wb.createCellStyle();
        rowBottomLeft.setBorderLeft(BorderStyle.MEDIUM);
        rowBottomLeft.setBorderBottom(BorderStyle.MEDIUM);
        styles.put("rowBottomLeft", rowBottomLeft);

        final CellStyle rowBottomRight = wb.createCellStyle();
        rowBottomRight.setBorderRight(BorderStyle.MEDIUM);
        rowBottomRight.setBorderBottom(BorderStyle.MEDIUM);
        styles.put("rowBottomRight", rowBottomRight);

        final CellStyle headerTextStyle = wb.createCellStyle();
        headerTextStyle.setFont(font);
        styles.put("header", headerTextStyle);

        final CellStyle headerTextStyleRightAlign = wb.createCellStyle();
        headerTextStyleRightAlign.setFont(font);
        headerTextStyleRightAlign.setAlignment(HorizontalAlignment.RIGHT);
        styles.put("header_ha", headerTextStyleRightAlign);

        final CellStyle headerTextCenterStyle = wb.createCellStyle();

        // Shared by "header_u" and "header_u2", so both get bold single underline.
        final Font headerFont = wb.createFont();
        headerTextCenterStyle.setAlignment(HorizontalAlignment.CENTER);
        headerTextCenterStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        headerFont.setBold(true);
        headerFont.setUnderline(Font.U_SINGLE);
        headerTextCenterStyle.setFont(headerFont);
        headerTextCenterStyle.setWrapText(true);
        
        styles.put("header_u", headerTextCenterStyle);

        final CellStyle headerUnderlineStyle = wb.createCellStyle();
        headerUnderlineStyle.setFont(headerFont);
        styles.put("header_u2", headerUnderlineStyle);

        final XSSFCellStyle greenStyle = wb.createCellStyle();
        greenStyle.setFillForegroundColor(GREEN_SHADING);
        // The foreground color only shows once a fill pattern is set.
        greenStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        styles.put("green", greenStyle);

        final XSSFCellStyle grayStyle = wb.createCellStyle();
        grayStyle.setFillForegroundColor(GRAY_SHADING);
        grayStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        styles.put("gray", grayStyle);

        final XSSFCellStyle redStyle = wb.createCellStyle();
        redStyle.setFillForegroundColor(RED_SHADING);
        redStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        styles.put("red", redStyle);

        return styles;
    }

    private void setTableCellStyle(Cell cell, boolean last, boolean start, boolean end) {
        String styleName = getTableCellStyle(last, start, end);

        if(styleName != null) {
            cell.setCellStyle(styles.get(styleName));
        }
    }

    /**
     * The bottom border takes precedence, and start wins over end. Null means no border style
     * applies, and the cell keeps its current style.
     */
    private static String getTableCellStyle(boolean last, boolean start, boolean end) {
        String styleName = null;

        if(last) {
            if(start) {
                styleName = "rowBottomLeft";
            } else if(end) {
                styleName = "rowBottomRight";
            } else {
                styleName = "rowBottom";
            }
        } else if(start) {
            styleName = "rowLeft";
        } else if(end) {
            styleName = "rowRight";
        }

        return styleName;
    }

    /**
     * values must not be empty. With a single value, the right-edge style overwrites the left one.
     */
    private void fillHeader2Row(Row row, String[] values) {
        String[] styleNames = new String[values.length];
        Arrays.fill(styleNames, "header2");
        styleNames[0] = "header2Left";
        styleNames[styleNames.length-1] = "header2Right";

        fillStyleRow(row, values, styleNames);
    }

    private void fillModelSTDSheet(Sheet sheet) {
        int row = 0;
        final List<String> strNodeIdList = excelHelper.getStrategyNodeIds();
        double maxDiagramWidth = 0.0;

        // Maps each distinct image's bytes to the first state that uses it. Bytes.asList compares
        // by content, and putIfAbsent keeps the earliest index.
        final TObjectIntMap<List<Byte>> STDsMap = new TObjectIntHashMap<>();

        for (int stateNum = 0; stateNum < modelSTDsImages.size(); stateNum++) {
            final byte[] stateDiagramImage = modelSTDsImages.get(stateNum);

            STDsMap.putIfAbsent(Bytes.asList(stateDiagramImage), stateNum);
        }

        for (int stateNum = 0; stateNum < modelSTDsImages.size(); stateNum++) {
            // There must be a strategy node id for every diagram, in the same order.
            final String strategyId = strNodeIdList.get(stateNum);

            final String strategy = excelHelper.getNodeLabelById(strategyId);
            final byte[] stateDiagramImage = modelSTDsImages.get(stateNum);

            if (!Strings.isNullOrEmpty(strategy)) {
                addRowValues(sheet, row, 0, true, "State Transition Diagram of Strategy:", strategy);
            }

            final int stateNumWithSameDiagram = STDsMap.get(Bytes.asList(stateDiagramImage));

            // Only the first state with a given diagram draws it. Later ones get a "Same As" row
            // naming that first strategy.
            if (stateNumWithSameDiagram == stateNum) {
                addImageToSheet(workbook, sheet, modelSTDsImages.get(stateNum), row + 2, 1);
                final Pair<Double, Double> imageSize = addImageToSheet(workbook, sheet, modelSTDsImages.get(stateNum), row + 2, 1);
                maxDiagramWidth = Math.max(maxDiagramWidth, imageSize.left());
                // Skips rows by image height divided by 20, rounded up. A height of 410 skips 21
                // rows, and then 3 more follow below.
                row += Math.ceil(imageSize.right() / 20.0);
            } else {
                final Cell cell = getOrCreateCell(sheet, row + 2, 1);
                final Cell cell1 = getOrCreateCell(sheet, row + 2, 2);
                cell.setCellValue("Same As");
                cell1.setCellValue(excelHelper.getNodeLabelById(strNodeIdList.get(stateNumWithSameDiagram)));
            }

            row += 3;
        }

        // Columns are auto-sized first so the widths summed below reflect their content.
        sheet.autoSizeColumn(0);
        sheet.autoSizeColumn(1);

        final double firstColumnWidth = sheet.getColumnWidthInPixels(0) + maxDiagramWidth;
        double currentColumnWidth = 0;
        int modelTreeDiagramOffset = 0;
        
        // Finds the first column where the running width exceeds column 0 plus the widest diagram,
        // and places the tree two columns beyond it. With column 0 at 100 px, a 250 px diagram and
        // other columns at 64 px, the running sums are 100, 164, 228, 292, 356. That crosses 350
        // at column 4, so the tree goes at column 6. If 100 columns never exceed that width, the
        // offset stays 0.
        for (int i = 0; i < 100; i++) {
            currentColumnWidth += sheet.getColumnWidthInPixels(i);
            
            if (currentColumnWidth > firstColumnWidth) {
                modelTreeDiagramOffset = i + 2;
                break;
            }
        }

        if (modelTreeImage != null) {
            addRowValues(sheet, 0, modelTreeDiagramOffset, true, "Tree Diagram");
            addImageToSheet(workbook, sheet, modelTreeImage, 1, modelTreeDiagramOffset);
        }
    }
}
