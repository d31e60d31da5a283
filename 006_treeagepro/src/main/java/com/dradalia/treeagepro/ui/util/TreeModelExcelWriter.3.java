package com.dradalia.treeagepro.ui.util;
import com.google.common.collect.Ordering;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.util.ExcelHelper;
import com.dradalia.treeagepro.util.Pair;

import io.atlassian.fugue.Either;

import java.awt.Color;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.eclipse.core.runtime.Assert;

public final class TreeModelExcelWriter extends ExcelWriter {

	private static final XSSFColor GREEN_SHADING = new XSSFColor(new Color(132, 225, 115));
	private static final XSSFColor GRAY_SHADING = new XSSFColor(new Color(200, 200, 200));

	private final ExcelHelper excelHelper;

	private void fillInputs(Sheet sheet, boolean markAsName, SheetType sheetType, int startRow) {
		final List<VariableDefinition> parameterVariableDefinitions = excelHelper.getParameters();
		final List<Pair<List<String>, List<Double>>> redefParameters = excelHelper.getRedefinedParameters();
		final List<ExcelHelper.DistributionInfo> distributionInfos = excelHelper.getDistributionInfos();

		// With no parameters, redefinitions or distributions, the sheet gets no inputs table at
		// all.
		if (parameterVariableDefinitions.isEmpty() && redefParameters.isEmpty() && distributionInfos.isEmpty()) {
			return;
		}

		int ncol = 0;
		int offset = 1;
		// rows above the header row of the inputs table
		int nc = 1;

		// parameter variables
		int row = startRow;
		if (!parameterVariableDefinitions.isEmpty() || !redefParameters.isEmpty()) {
			if (sheetType == SheetType.INPUTS) {
				addLegend(sheet, LegendType.EDITABLE, row++, offset);
				addLegend(sheet, LegendType.DISPLAY_ONLY, row++, offset);
				nc = 3;
			}

			addRowValues(sheet, row++, offset, true, "INPUTS");
			addRowValues(sheet, row++, offset, true, variableHeadersInputs);
			ncol = variableHeadersInputs.length;

			for (int i = 0; i < parameterVariableDefinitions.size(); i++) {
				if (i == 0) {
					addRowValues(sheet, row++, offset, true, "Parameter Variables");
				}
				final Pair<List<String>, List<Double>> parameter = excelHelper.prepareVariableRow(parameterVariableDefinitions.get(i));
				addVariableRow(parameter.left(), parameter.right(), Group.PARAMETERS, sheetType, row++, offset, markAsName);
			}
			for (Pair<List<String>, List<Double>> redefParameter : redefParameters) {
				addVariableRow(redefParameter.left(), redefParameter.right(), Group.REDEFINED_PARAMETERS, sheetType, row++, offset, markAsName);
			}
		}

		// distributions
		if (!distributionInfos.isEmpty()) {
			final int startRowDist = row;
			addRowValues(sheet, row++, offset, true, "Parameter distributions");
			for (int i = 0; i < distributionInfos.size(); i++) {
				final DistributionSampler distr = distributionInfos.get(i).distribution;
				Object data[] = new Object[3];
				// Any arity other than 1 gets one row and one name per mean, suffixed _Mean1,
				// _Mean2 and so on. An arity of 0 also takes this branch and writes no row.
				if (distributionInfos.get(i).arity != 1) {
					for (int j = 1; j <= distributionInfos.get(i).arity; j++) {
						data[0] = distr.getLabelTrimmed();
						data[1] = excelHelper.getDistMean(distr, j);
						data[2] = distr.getNameID() + " (Mean" + j + ")";

						addRowValues(sheet, row, offset, false, data);
						Cell cellValue = getOrCreateCell(sheet, row++, offset + 1);
						if (markAsName) {
							// The "_original" suffix keeps the original-data sheet's names
							// distinct from the inputs sheet's names for the same distribution.
							setGlobalCellName(cellValue, distr.getNameID() + "_Mean" + j + (sheetType == SheetType.ORIGINAL_DATA ? "_original" : ""));
						}
					}
				} else {
					data[0] = distr.getLabelTrimmed();
					data[1] = excelHelper.getDistMean(distr);
					data[2] = distr.getNameID();

					addRowValues(sheet, row, offset, false, data);
					if (markAsName) {
						setGlobalCellName(getOrCreateCell(sheet, row, offset + 1),
							data[2] + (sheetType == SheetType.ORIGINAL_DATA ? "_original" : ""));
					}
					row++;
				}
			}
			new StyleRange(sheet, startRowDist, row-1, offset, offset + 2)
				.setBorder(BorderStyle.MEDIUM);
		}

		// format
		new StyleRange(sheet, startRow + nc, startRow + nc, offset, offset)
			.setBorder(BorderStyle.MEDIUM);
		new StyleRange(sheet, startRow + nc, startRow + nc, offset + 1, offset + 1)
			.setBorder(BorderStyle.MEDIUM);
		new StyleRange(sheet, startRow + nc, startRow + nc, offset + 2, offset + 2)
			.setBorder(BorderStyle.MEDIUM);

		new StyleRange(sheet, startRow + nc + 1, row - 1, offset, offset)
			.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
		new StyleRange(sheet, startRow + nc + 1, row - 1, offset + 1, offset + 1)
			.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
		new StyleRange(sheet, startRow + nc + 1, row - 1, offset + 2, offset + 2)
			.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);

		// The gray shading runs from the header down to one row past the last data row.
		new StyleRange(sheet, startRow + nc, row, offset, offset)
			.setShading(GRAY_SHADING);

		// Create a workbook scope range reference "InputVariablesValues" or "OriginalInputVariablesValues"
		setGlobalAreaName(
			getOrCreateCell(sheet, startRow + nc + 1, offset + 1),
			getOrCreateCell(sheet, row-1, offset + 1),
			sheetType == SheetType.INPUTS ? "InputVariablesValues" : "OriginalInputVariablesValues");

		new StyleRange(sheet, startRow + nc + 1, row - 1, offset+1, offset + 1)
			.setShading(sheetType == SheetType.INPUTS ? GREEN_SHADING : GRAY_SHADING);

		autoSizeColumns(sheet, ncol);
	}

	private TotalSummarySheet fillTotalSummarySheet(final List<SummarySheet> summarySheets) {
		final Sheet s = workbook.getSheetAt(0);
		{
			final int rowIdx = 1;
			final int colIdx = 1;
			final Row g = getOrCreateRow(s, rowIdx);

			getOrCreateCell(s, g.getRowNum(), colIdx).setCellValue("Model Information");
			new StyleRange(s, g.getRowNum(), g.getRowNum(), colIdx, colIdx).setBold(true, 14);

			// Model description
			{
				addRowValues(s, g.getRowNum() + 1, colIdx, true, "DESCRIPTION");
				excelHelper.getModelDescriptions().ifPresent(descriptions -> {
					addRowValues(s, g.getRowNum() + 2, colIdx, false, descriptions);
				});
				new StyleRange(s, true, g.getRowNum() + 2, g.getRowNum() + 2, colIdx, colIdx + 12).setBorder(BorderStyle.MEDIUM);
			}

			// Strategies description
			addRowValues(s, g.getRowNum() + 4, colIdx, true, "STRATEGIES");
			// Each strategy takes two rows, its label and then its description, and both are
			// merged across 13 columns.
			int strategyRow = g.getRowNum() + 4;
			for (int i = 0; i < summarySheets.size(); i++) {
				strategyRow++;
				addRowValues(s, strategyRow, colIdx, true, excelHelper.getNodeLabelById(excelHelper.getStrategyNodeIds().get(summarySheets.get(i).strategy)));
				new StyleRange(s, strategyRow, strategyRow, colIdx, colIdx + 12).merge();

				strategyRow++;
				final int gg = strategyRow;
				final int sum_i = i;
				excelHelper.getStrategiesDescriptions().ifPresent(strategyDescriptions -> {
					addRowValues(s, gg, colIdx, false, strategyDescriptions.get(sum_i));
				});
				new StyleRange(s, strategyRow, strategyRow, colIdx, colIdx + 12).merge();
			}

			new StyleRange(s, false, g.getRowNum() + 5, strategyRow, colIdx, colIdx + 12).setBorder(BorderStyle.MEDIUM);

			// WTP and Total Summary Table
			int resultsRow = strategyRow + 4;
			addRowValues(s, resultsRow++, colIdx + 4, true, "MODEL RESULTS");

			if (excelHelper.isCE()) {
				addRowValues(s, resultsRow, colIdx + 4, true, "WTP:");
				final Cell wtp = getOrCreateCell(s, getOrCreateRow(s, resultsRow++).getRowNum(), colIdx + 5);

				setCellName(wtp, "WTP", true);
				final Either<Double, String> wtpVal = excelHelper.getWTP();
				// A left value is a fixed number. A right value is written as an Excel formula
				// instead.
				if (wtpVal.isLeft()) {
					wtp.setCellValue(wtpVal.left().get());
				} else {
					wtp.setCellFormula(wtpVal.getOrElse(""));
				}

				setCellStyle(wtp, "green");
			}

			// Insertion order is the column order. The header loop below writes names left to
			// right from the smallest column, so the keys must stay in the same order as their
			// contiguous columns.
			Map<String,Integer> idToCol = new LinkedHashMap<>();
			int nc = colIdx + 4;
			// The strategy name column appears only when there is more than one strategy.
			if (excelHelper.getStrategyNodeIds().size() > 1) {
				idToCol.put("Strategy", nc++);
			}
			if (excelHelper.isCE()) {
				idToCol.put("Cost", nc++);
				idToCol.put("Eff", nc++);
			}
			{
				final int[] cePayoffs = getCEPayoffs();
				for (final int payoffId : excelHelper.getPayoffsInd()) {
					// for CE skip CE payoffs
					if (excelHelper.isCE() && (payoffId == cePayoffs[0] || payoffId == cePayoffs[1])) {
						continue;
					}
					idToCol.put("Payoff"+payoffId, nc++);
				}
			}

			final TotalSummarySheet totalSummarySheet = new TotalSummarySheet(s, resultsRow, idToCol);

			List<String> nonCEIds = totalSummarySheet.getHeaders();

			int headerCol = Collections.min(totalSummarySheet.idToCol.values());

			for (String name : nonCEIds) {
				Cell pc = getOrCreateCell(s, resultsRow, headerCol++);
				pc.setCellValue(name);
				setCellStyle(pc, "style1");
			}
			resultsRow++;

			// Orders the summary sheets by the sorted strategy ids. Every nodeId must appear in
			// that list, or the explicit ordering throws when it compares them.
			Ordering<SummarySheet> sheetOrdering = Ordering.explicit(excelHelper.getStrategyNodeIdsSorted()).onResultOf((SummarySheet _s) -> _s.nodeId);
			List<SummarySheet> summarySheets1 = sheetOrdering.immutableSortedCopy(summarySheets);
			// calc strategy Total and CE
			for (int ss = 0; ss < summarySheets1.size(); ss++) {

				final SummarySheet summarySheet = summarySheets1.get(ss);
				final int ss_lastStageNum = excelHelper.getLastStageNum(summarySheet.strategy);
				for (final int payoffId : excelHelper.getPayoffsInd()) {
					// getColumnId sends the cost and effectiveness payoffs to the "Cost" and "Eff"
					// columns. Every payoff id therefore has a column, which the assert relies on.
					Integer totalCol = totalSummarySheet.idToCol.get(getColumnId(payoffId));
					Assert.isNotNull(totalCol);
					Cell cc = getOrCreateCell(s, resultsRow, totalCol);
					int myColIdx = summarySheet.idToCol.get("PayoffCum" + payoffId);
					// getRow takes a 1-based row, so the 0-based total row is shifted by one. A
					// total row index of 10 becomes "11".
					String r1 = String.format("%s%s", getColumn(myColIdx), getRow(summarySheet.getTotalRow(ss_lastStageNum) + 1));
					cc.setCellFormula(verifyExcelFormula(String.format("'%s'!%s", summarySheet.getSheet().getSheetName(), r1)));
				}

				// strategy name
				Integer col = totalSummarySheet.idToCol.get("Strategy");
				if (col != null) {
					getOrCreateCell(s, resultsRow, col).setCellValue(excelHelper.getNodeLabelById(summarySheet.nodeId));
				}
				resultsRow++;
			}

			final StyleRange totalSummaryData = new StyleRange(totalSummarySheet.sheet, totalSummarySheet.startRow + 1, totalSummarySheet.startRow + summarySheets.size(),
				Collections.min(totalSummarySheet.idToCol.values()),
				Collections.max(totalSummarySheet.idToCol.values()));
			totalSummaryData.setStyle("rowLeftThin");
			totalSummaryData.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
			totalSummaryData.setWhiteFillBg();

			final int offset = 1;
			final Name range = workbook.createName();
			range.setNameName(excelHelper.isCE() ? "TotalSummaryTable_CE" : "TotalSummaryTable");
			// The bounds are 1-based A1 rows that skip the header row. With startRow 12 and three
			// summary sheets, the data rows are 0-based 13 to 15, so the name covers rows $14 to
			// $16.
			String r1 = String.format("$%s$%s",
				getColumn(Collections.min(totalSummarySheet.idToCol.values())),
				getRow(totalSummarySheet.startRow + offset + 1));
			String r2 = String.format("$%s$%s",
				getColumn(Collections.max(totalSummarySheet.idToCol.values())),
				getRow(totalSummarySheet.startRow + offset + summarySheets.size()));

			range.setRefersToFormula(String.format("'%s'!%s:%s", s.getSheetName(), r1, r2));

			final StyleRange tableHeader = new StyleRange(totalSummarySheet.sheet,
				totalSummarySheet.startRow,
				totalSummarySheet.startRow,
				Collections.min(totalSummarySheet.idToCol.values()),
				Collections.max(totalSummarySheet.idToCol.values()));
			tableHeader.setBorder(BorderStyle.MEDIUM);
			tableHeader.setWhiteFillBg();

			autoSizeColumns(s, 20);
			minimumColumnWidth(s, 20, 10);

			return totalSummarySheet;
		}
	}

	private int getMaxStageNum() {
		// Highest last stage over all strategies, or 0 when there are none.
		return IntStream.range(0, excelHelper.getStrategyNodeIds().size()).map(excelHelper::getLastStageNum).max().orElse(0);
	}

	/**
	 * Fetched once and cached. Index 0 is the cost payoff and index 1 is the effectiveness payoff.
	 */
	private int[] getCEPayoffs() {
		if (cePayoffs == null) {
			cePayoffs = excelHelper.getCostEffPayoffs();
		}
		return cePayoffs;
	}

	private String getColumnId(int payoffId) {
		final int[] cePayoffs = getCEPayoffs();
		return excelHelper.isCE() ?
			payoffId == cePayoffs[0] ? "Cost" :
				payoffId == cePayoffs[1] ? "Eff" :
					"Payoff" + payoffId :
			"Payoff"+payoffId;
	}

	private String getPayoffName(int payoffId) {
		final String name = excelHelper.getPayoffName(payoffId);
		// The line break puts the name on a second line in the header cell. An empty name gives
		// just "Payoff 3".
		return String.format("Payoff %s", payoffId + (!name.isEmpty() ? " - \n" + name : ""));
	}

	private DiscountSheet addDiscounting() {
		// no discounting
		if (!excelHelper.isDiscountingEnabled() || excelHelper.getDiscountedPayoffs().isEmpty()) {
			return null;
		}

		final int startRow = 4;
		final int maxStageNum = getMaxStageNum();

		final Map<String, Integer> idToCol = new LinkedHashMap<>();
		int nc = 0;
		idToCol.put("cycle", nc);
		// Column 1 is left empty between the cycle column and the payoff columns. With WCC and
		// payoffs 1 and 2, the columns are cycle 0, Payoff1 2, PayoffHalfStage1 3, Payoff2 4,
		// PayoffHalfStage2 5.
		nc += 2;
		for (int i : excelHelper.getDiscountedPayoffs()) {
			idToCol.put("Payoff" + i, nc++);
			if (excelHelper.isWCC()) {
				idToCol.put("PayoffHalfStage"+i, nc++);
			}
		}
		return new DiscountSheet(startRow, 0, maxStageNum, idToCol);
	}

	private DetailSheet addDetails(final int strategy, final int state, final DetailSheet detailSheet, final SummarySheet summarySheet, final Map<String,String> details) {
		// Returns null for a state without details, so no sheet or columns are created.
		if (details.isEmpty()) {
			return null;
		}
		final Sheet sheet = excelHelper.isSingleSheetPerStrategy()
			? summarySheet.getSheet()
			: workbook.createSheet(String.format("%s State Details", (excelHelper.getStrategyNodeIds().size() > 1 ? (strategy + 1) + "." : "") + (state + 1) + ". "));
		Row r;
		if (!excelHelper.isSingleSheetPerStrategy()) {
			r = getOrCreateRow(sheet, sheet.getLastRowNum());
			if (excelHelper.getStrategyNodeIds().size() > 1) {
				getOrCreateCell(sheet, r.getRowNum(), 0).setCellValue("Strategy");
				getOrCreateCell(sheet, r.getRowNum(), 1).setCellValue(strategy + 1);
				getOrCreateCell(sheet, r.getRowNum(), 2).setCellValue(excelHelper.getNodeLabelById(excelHelper.getStrategyNodeIds().get(strategy)));
				r = getOrCreateRow(sheet, sheet.getLastRowNum() + 1);
			}
			getOrCreateCell(sheet, r.getRowNum(), 0).setCellValue("State");
			getOrCreateCell(sheet, r.getRowNum(), 1).setCellValue(state + 1);
			getOrCreateCell(sheet, r.getRowNum(), 2).setCellValue(excelHelper.getStateNodeLabel(strategy, state));

			if (excelHelper.getMaxTunnels(strategy, state) > 0) {
				r = getOrCreateRow(sheet, sheet.getLastRowNum() + 1);
				getOrCreateCell(sheet, r.getRowNum(), 0).setCellValue("Tunnel Max");
				getOrCreateCell(sheet, r.getRowNum(), 1).setCellValue(excelHelper.getMaxTunnels(strategy, state));
			}

			new StyleRange(sheet, sheet.getFirstRowNum(), r.getRowNum() + 1, 0, 2)
				.setStyle("header");
		}

		int startColIndex = excelHelper.isSingleSheetPerStrategy()
			? detailSheet == null ? summarySheet.getChecksumColumn() + 2 : detailSheet.getLastColumnIndex() + 1
			: 0;

		int nRow = excelHelper.isSingleSheetPerStrategy()
			? excelHelper.getSingleSheetStartRow(strategy)
			: excelHelper.getMaxTunnels(strategy, state) > 0 ? 9 : 7;

		if (!excelHelper.isSingleSheetPerStrategy()) {
			Row r2 = getOrCreateRow(sheet, nRow - 2);

			// The cycle header takes column 0, so the detail columns begin at column 1.
			Cell cc = getOrCreateCell(r2, startColIndex++);
			cc.setCellValue("Cycle (_stage)");
			cc.setCellStyle(styles.get("style1"));

			// cycle values
			String r1 = "";
			String r2s = "";
			final int ll = excelHelper.getLastStageNum(strategy);

			final Name range = workbook.createName();
			// Writes cycle values 0 through the last stage into column 0, starting at row nRow.
			for (int i = 0; i != ll + 1; i++) {
				r = getOrCreateRow(sheet, r2.getRowNum() + i + 2);
				Cell c1 = getOrCreateCell(r, 0);
				c1.setCellValue(i);
				if (i == 0) {
					r1 = String.format("$%s$%s", getColumn(c1.getColumnIndex()), getRow(c1.getRowIndex() + 1));
				} else if (i == ll) {
					r2s = String.format("$%s$%s", getColumn(c1.getColumnIndex()), getRow(c1.getRowIndex() + 1));
				}
			}
			// The name is scoped to this sheet, so every state detail sheet can define its own
			// "cycle".
			range.setNameName("cycle");
			range.setSheetIndex(workbook.getSheetIndex(sheet.getSheetName()));
			range.setRefersToFormula(String.format("'%s'!%s:%s", sheet.getSheetName(), r1, r2s));
			final StyleRange sr = new StyleRange(sheet, r2.getRowNum() + 1, r2.getRowNum() + 2 + ll, 0, 0);
			sr.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
			sr.setWhiteFillBg();
		}
		final DetailSheet currentDetails = new DetailSheet(sheet, strategy, state, nRow, startColIndex, details, summarySheet);
		currentDetails.fillRewardFormulas(strategy, excelHelper);
		return currentDetails;
	}

	private static final String[] variableHeadersInputs = {
		"Description",
		"Value",
		"Reference in DradaLia"
	};
	private int[] cePayoffs = null;

	private enum SheetType {
		INPUTS, EXTRAS, ORIGINAL_DATA
	}

	private enum LegendType {
		/**
		 * The style keys name entries in the shared cell style map, such as the "green" used for
		 * the WTP cell.
		 */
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
		PARAMETERS, REDEFINED_PARAMETERS, FORMULAS
	}
}
