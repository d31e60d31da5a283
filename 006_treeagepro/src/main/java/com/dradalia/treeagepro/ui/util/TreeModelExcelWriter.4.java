package com.dradalia.treeagepro.ui.util;

import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.dradalia.treeagepro.util.ExcelHelper;

import java.awt.Color;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFColor;

public final class TreeModelExcelWriter extends ExcelWriter {

	/**
	 * Shading of odd payoff column groups
	 */
	private static final XSSFColor PEACHPUFF_SHADING = new XSSFColor(new Color(255, 228, 214));
	/**
	 * Shading of odd tunnel state blocks
	 */
	private static final XSSFColor LIGHTBLUE_SHADING = new XSSFColor(new Color(225, 245, 255));
	private final ExcelHelper excelHelper;
	/**
	 * Matches the tunnel placeholder "~_tunnel~" in formulas
	 */
	private final Pattern tunnelPattern = Pattern.compile(String.format("[~](%s)[~]", "_tunnel"));

	/**
	 * Fills the cohort percent cell of the current node of the given sheet
	 * @param sheet detail sheet
	 * @param sheets all detail sheets
	 * @param lastStage last stage number
	 */
	private void fillCohortPercCells(DetailSheet sheet, List<DetailSheet> sheets, int lastStage) {
		Cell cohortPercNodeCell = sheet.getAdapter().getCohortPercNodeCell();
		String formula = "";
		boolean isStateNode = ((String) excelHelper.getStateIds(sheet.strategy).get(sheet.state))
				.equals(sheet.getAdapter().getNodeId());
		// A state node after cycle 0 gets its inflow from the previous stage. Every other node
		// except those on the last stage uses its cohort formula. A non-state node on the last
		// stage keeps an empty formula and its cell is left unwritten.
		if (sheet.getAdapter().getCycle() != 0 && isStateNode) {
			formula = sheet.getAdapter().stageStateProb(sheet.getAdapter().getCycle(), sheets);
		} else if (sheet.getAdapter().getCycle() != lastStage) {
			formula = sheet.getAdapter().getCohortFormula(sheet.getAdapter().getNodeId());
		}
		if (isStateNode && sheet.getAdapter().isUseSummarySheet()) {
			if (sheet.getAdapter().getCycle() == 0) {
				// The formula must go to the summary sheet before the next line replaces it with a
				// reference back to the summary cell.
				sheet.summarySheet.setStateFormula(sheet.state, sheet.getAdapter().getCycle(), formula);
				formula = sheet.summarySheet.getStateRef(sheet.state, sheet.getAdapter().getCycle());
			} else {
				// From cycle 1 on, the direction reverses: the summary sheet points at this detail
				// cell.
				String reference = String.format("'%s'!%s%s", sheet.getSheet().getSheetName(),
						getColumn(sheet.getCohortPercNodeCol(sheet.getAdapter().getNodeId()).intValue()),
						getRow(cohortPercNodeCell.getRowIndex() + 1));
				sheet.summarySheet.setStateFormula(sheet.state, sheet.getAdapter().getCycle(), reference);
			}
		}
		// An empty formula leaves the cell untouched. A formula that fails processing is only
		// logged, so filling goes on with the next node.
		if (!Strings.isNullOrEmpty(formula)) {
			String processed = sheet.getAdapter().processNodeIdFormula(cohortPercNodeCell.getRowIndex(), formula);
			if (!Strings.isNullOrEmpty(processed)) {
				cohortPercNodeCell.setCellFormula(verifyExcelFormula(processed));
			} else {
				System.err.println("Could't create formula for " + sheet.getAdapter().getNodeId());
			}
		}
		// Runs on every call, whether or not a formula was written.
		sheet.getAdapter().generateTunnelStateSummary();
	}

	/**
	 * @param formula formula to check
	 * @return the formula, if it fits into the Excel formula length limit
	 */
	private static String verifyExcelFormula(String formula) {
		// A longer formula is rejected with an exception instead of being written into the cell.
		if (formula.length() > 8192) {
			throw new RuntimeException("The resulting formula exceeds the maximum length of 8192 charachers. Please simplify your formulas or use shorter variable/table names");
		}
		return formula;
	}

	/**
	 * Fills reward, summary and tunnel reward cells of the given payoff
	 * @param sheet detail sheet
	 * @param sheets all detail sheets
	 * @param payoff payoff index
	 * @param lastStage last stage number
	 */
	private void fillRewardCells(DetailSheet sheet, List<DetailSheet> sheets, int payoff, int lastStage) {
		for (String node : sheet.getCohortNodes()) {
			// Covers stages 0..lastStage inclusive. If lastStage is 0, stage 0 gets FINAL_REWARD,
			// because that test comes first.
			for (int stage = 0; stage != lastStage + 1; stage++) {
				sheet.getAdapter().setData(payoff, stage, node);
				if (!excelHelper.isWCC()) {
					String rewardFormula = sheet.getAdapter()
							.getRewardFormula(stage == lastStage ? ExcelHelper.MarkovStateRewardType.FINAL_REWARD
							: stage == 0 ? ExcelHelper.MarkovStateRewardType.INITIAL_REWARD
							: ExcelHelper.MarkovStateRewardType.INCREMENTAL_REWARD);
					// The continue also skips generateTunnelRewardSummary for this node and stage.
					if (Strings.isNullOrEmpty(rewardFormula)) {
						continue;
					}
					String processed = sheet.getAdapter().processNodeIdFormula(sheet.startRow + stage, rewardFormula);
					if (!processed.isEmpty()) {
						sheet.getAdapter().getRewardNodeCell().setCellFormula(verifyExcelFormula(processed));
					}
				} else {
					sheet.getAdapter().getRewardNodeColWCC().setCellFormulas(lastStage);
				}
				sheet.getAdapter().generateTunnelRewardSummary();
			}
		}
		Integer totalOrPayoffColumn = sheet.getTotalOrPayoffColumn(payoff);
		if (sheet.getTotalColumnOffset(payoff) != null) {
			for (int stage = 0; stage != lastStage + 1; stage++) {
				sheet.getAdapter().setData(payoff, stage);
				Cell summaryNodeCell = sheet.getAdapter().getSummaryNodeCell();
				String summaryFormula = sheet.getAdapter().getSummaryFormula();
				if (!Strings.isNullOrEmpty(summaryFormula)) {
					summaryNodeCell.setCellFormula(verifyExcelFormula(summaryFormula));
				}
				sheet.getAdapter().generateTunnelTotalSummary();
			}
		}
		if (totalOrPayoffColumn != null) {
			for (int stage = 0; stage != lastStage + 1; stage++) {
				sheet.getAdapter().setData(payoff, stage);
				sheet.getAdapter().setTunnelRewards(sheet.summarySheet, totalOrPayoffColumn);
			}
		}
	}

	/**
	 * Fills and formats all detail sheets of the given strategy
	 * @param strategy strategy index
	 * @param sheets all detail sheets
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void fillDetailSheets(int strategy, List<DetailSheet> sheets) {
		int lastStageNum = excelHelper.getLastStageNum(strategy);
		for (DetailSheet sheet : sheets) {
			if (sheet.strategy != strategy) {
				continue;
			}
			DetailSheetWrapper adapter = sheet.getAdapter();
			// All cohort cells of all stages and nodes are filled before any reward cell of this
			// sheet.
			for (int stage = 0; stage != lastStageNum + 1; stage++) {
				for (String node : sheet.getCohortNodes()) {
					adapter.setData(stage, node);
					adapter.forEachTunnelState(() -> fillCohortPercCells(sheet, sheets, lastStageNum));
				}
			}
			for (Integer payoff : (List<Integer>) (List) excelHelper.getPayoffsInd()) {
				adapter.forEachTunnelState(() -> fillRewardCells(sheet, sheets, payoff, lastStageNum));
			}
		}
		// Headers and styles are written only after every sheet of the strategy has been filled.
		formatDetailSheets(strategy, sheets);
	}

	/**
	 * Writes headers, borders and shading of the detail sheets of the given strategy
	 * @param strategy strategy index
	 * @param sheets all detail sheets
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void formatDetailSheets(int strategy, List<DetailSheet> sheets) {
		int lastStageNum = this.excelHelper.getLastStageNum(strategy);
		for (DetailSheet sheet : sheets) {
			if (sheet.strategy != strategy) {
				continue;
			}
			for (Integer column : sheet.getAdapter().getCohortPercColumns()) {
				// Header layout above the body: startRow-5 title, -4 "Cohort %" and payoff titles,
				// -3 node paths, -2 node labels. The body spans startRow..startRow+lastStage.
				getOrCreateRow(sheet.getSheet(), sheet.startRow - 4);
				getOrCreateCell(sheet.getSheet(), sheet.startRow - 4, column.intValue()).setCellValue("Cohort %");
				new ExcelWriter.StyleRange(sheet.getSheet(), true, sheet.startRow - 4, sheet.startRow - 4,
						column.intValue(), column.intValue() + sheet.getCohortNodes().size() - 1).setStyle("style2");
				Row pathRow = getOrCreateRow(sheet.getSheet(), sheet.startRow - 3);
				setRowValues(pathRow, column,
						Collections2.transform(sheet.getCohortNodes(), node -> _lambda$14(strategy, (String) node)));
				fillStyleRow(pathRow, styles.get("style1"), column.intValue(), sheet.getCohortNodes().size() - 1);
				pathRow.getCell(column).getCellStyle().setBorderLeft(BorderStyle.THIN);
				pathRow.getCell(column.intValue() + sheet.getCohortNodes().size() - 1).getCellStyle()
						.setBorderRight(BorderStyle.THIN);
				Row labelRow = getOrCreateRow(sheet.getSheet(), sheet.startRow - 2);
				fillStyleRow(labelRow, styles.get("style1"), column.intValue(), sheet.getCohortNodes().size() - 1);
				setRowValues(labelRow, column.intValue(),
						Collections2.transform(sheet.getCohortNodes(), this.excelHelper::getNodeLabelById));
			}
			sheet.getAdapter().forEachTunnelAndTotalState(() -> {
				List<ExcelWriter.StyleRange> shadedRanges = Lists.newArrayList();
				for (Integer payoff : (List<Integer>) (List) this.excelHelper.getPayoffsInd()) {
					Integer totalOrPayoffColumn = sheet.getTotalOrPayoffColumn(payoff);
					// Adds one column for "State Total". For example, payoffColumn 10 with 3
					// reward columns gives reward columns 10..12, total column 13, and range end
					// 10 + 3 - 1 + 1 = 13.
					int hasTotal = sheet.getTotalColumnOffset(payoff.intValue()) != null ? 1 : 0;
					Integer payoffColumn = sheet.getAdapter().getPayoffColumn(payoff);
					int rewardColumns = this.excelHelper.isWCC() ? sheet.getWCCRewardColsNumber(payoff.intValue())
							: sheet.getPayoffNodesNumber(payoff.intValue());
					for (String node : sheet.getCohortNodes()) {
						sheet.getAdapter().setData(payoff.intValue(), -1, node);
						if (!this.excelHelper.isWCC()) {
							Integer rewardNodeCol = sheet.getAdapter().getRewardNodeCol(payoff, node);
							if (rewardNodeCol != null) {
								Cell labelCell = getOrCreateCell(sheet.getSheet(), sheet.startRow - 2,
										rewardNodeCol.intValue());
								labelCell.setCellValue(this.excelHelper.getNodeLabelById(node));
								setCellStyle(labelCell, "style1");
								Cell pathCell = getOrCreateCell(sheet.getSheet(), sheet.startRow - 3,
										rewardNodeCol.intValue());
								pathCell.setCellValue(String.format("%s\n%s", this.excelHelper.getNodePath(node),
										this.excelHelper.getStateIds(strategy).contains(node) ? "State" : "Transition"));
								setCellStyle(pathCell, "style1");
							}
							continue;
						}
						sheet.getAdapter().getRewardNodeColWCC().fillHeaderCells(node, "style1");
					}
					if (sheet.getTotalColumnOffset(payoff) != null) {
						getOrCreateCell(sheet.getSheet(), sheet.startRow - 3, payoffColumn.intValue() + rewardColumns)
								.setCellValue("State/Trans");
						getOrCreateCell(sheet.getSheet(), sheet.startRow - 2, payoffColumn.intValue() + rewardColumns)
								.setCellValue("State Total");
						new ExcelWriter.StyleRange(sheet.getSheet(), sheet.startRow - 3, sheet.startRow - 2,
								payoffColumn.intValue() + rewardColumns, payoffColumn.intValue() + rewardColumns)
								.setStyle("style1");
					}
					// The payoff title row is merged across the reward and total columns only when
					// a total column exists.
					if (hasTotal != 0) {
						sheet.getSheet()
								.addMergedRegion(new CellRangeAddress(sheet.startRow - 4, sheet.startRow - 4,
								payoffColumn, payoffColumn.intValue() + rewardColumns));
						new ExcelWriter.StyleRange(sheet.getSheet(), sheet.startRow - 4, sheet.startRow - 4,
								payoffColumn.intValue(), payoffColumn.intValue() + rewardColumns).setStyle("align_c_b");
					}
					String payoffName = this.excelHelper.getPayoffName(payoff);
					if (totalOrPayoffColumn != null) {
						Cell titleCell = getOrCreateCell(sheet.getSheet(), sheet.startRow - 4,
								payoffColumn.intValue());
						titleCell.setCellValue(String.format("Payoff %s", payoff)
								+ (!payoffName.isEmpty() ? " - " + payoffName : ""));
						titleCell.setCellStyle(styles.get("align_c_b"));
						ExcelWriter.StyleRange headerRange = new ExcelWriter.StyleRange(sheet.getSheet(),
								sheet.startRow - 4, sheet.startRow - 2, payoffColumn.intValue(),
								payoffColumn.intValue() + rewardColumns - 1 + hasTotal);
						headerRange.setBorder(BorderStyle.MEDIUM);
						ExcelWriter.StyleRange bodyRange = new ExcelWriter.StyleRange(sheet.getSheet(),
								sheet.startRow - 1, sheet.startRow + lastStageNum, payoffColumn.intValue(),
								payoffColumn.intValue() + rewardColumns - 1 + hasTotal);
						bodyRange.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
						bodyRange.setWhiteFillBg();
						// Odd payoff indices are shaded. The shading is applied after the tunnel
						// block, so these ranges are styled last.
						if (payoff.intValue() % 2 != 0) {
							shadedRanges.add(bodyRange);
							shadedRanges.add(headerRange);
						}
					}
				}
				int firstStateColumn = (Integer) sheet.getAdapter().getStateRange().left();
				int lastStateColumn = (Integer) sheet.getAdapter().getStateRange().right();
				int startRow = sheet.startRow;
				int endRow = sheet.startRow + lastStageNum;
				// The title row at startRow-5 is written only for sheets with tunnels or in
				// single-sheet-per-strategy mode.
				if (sheet.getMaxTunnels() > 0 || this.excelHelper.isSingleSheetPerStrategy()) {
					Cell titleCell = getOrCreateCell(sheet.getSheet(), startRow - 5, firstStateColumn);
					String title;
					if (this.excelHelper.isSingleSheetPerStrategy()) {
						if (sheet.getMaxTunnels() > 0) {
							title = String.format("%s - State %s %s",
									this.excelHelper.getNodeLabelById((String) this.excelHelper.getStateIds(strategy)
									.get(sheet.state)),
									this.excelHelper.getNodePath((String) this.excelHelper.getStateIds(strategy)
									.get(sheet.state)),
									sheet.getAdapter().getTunnel() == 0 ? "Summary"
									: String.format("Tunnel State %d", Integer.valueOf(sheet.getAdapter().getTunnel())));
						} else {
							title = String.format("%s - State %s",
									this.excelHelper.getNodeLabelById((String) this.excelHelper.getStateIds(strategy)
									.get(sheet.state)),
									this.excelHelper.getNodePath((String) this.excelHelper.getStateIds(strategy)
									.get(sheet.state)));
						}
					} else {
						title = sheet.getAdapter().getTunnel() == 0 ? "State Summary"
								: String.format("Tunnel State %d", Integer.valueOf(sheet.getAdapter().getTunnel()));
					}
					titleCell.setCellValue(title);
					ExcelWriter.StyleRange titleRange = new ExcelWriter.StyleRange(sheet.getSheet(), true,
							startRow - 5, startRow - 5, firstStateColumn, lastStateColumn);
					titleRange.setStyle("style2");
					titleRange.setBorder(BorderStyle.MEDIUM);
				}
				new ExcelWriter.StyleRange(sheet.getSheet(), startRow - 1, endRow, firstStateColumn, lastStateColumn)
						.setBorder(BorderStyle.MEDIUM, BorderStyle.DOUBLE);
				ExcelWriter.StyleRange headerRange = new ExcelWriter.StyleRange(sheet.getSheet(), startRow - 4,
						startRow - 2, firstStateColumn, lastStateColumn);
				headerRange.setBorder(BorderStyle.MEDIUM);
				headerRange.setWhiteFillBg();
				// Only odd tunnel numbers are shaded, so tunnel 0, the summary, never is.
				if (sheet.getAdapter().getTunnel() % 2 != 0) {
					ExcelWriter.StyleRange tunnelRange = new ExcelWriter.StyleRange(sheet.getSheet(), startRow - 5,
							endRow, firstStateColumn, lastStateColumn);
					tunnelRange.setShading(LIGHTBLUE_SHADING);
					tunnelRange.setWhiteFillBg();
				}
				for (ExcelWriter.StyleRange range : shadedRanges) {
					range.setShading(PEACHPUFF_SHADING);
				}
			});
			if (!this.excelHelper.isSingleSheetPerStrategy()) {
				// Freezes column A and every row through the label row, so headers stay visible
				// while scrolling.
				sheet.getSheet().createFreezePane(1, sheet.startRow - 1, 1, sheet.startRow - 1);
				// The index is 0-based, so the column count is one more.
				autoSizeColumns(sheet.getSheet(), sheet.getLastColumnIndex().intValue() + 1);
			}
		}
	}

	/**
	 * @param sum current sum, {@code null} gives an empty result
	 * @param term term to add
	 * @return sum with the term appended
	 */
	private static String appendSum(String sum, String term) {
		// A null sum yields "" even when a term is given, and a null term leaves the sum as it is.
		// appendSum("A1", "B1") gives "A1 + B1", and appendSum("", "B1") gives "B1".
		if (sum == null) {
			return "";
		}
		if (term == null) {
			return sum;
		}
		if (!sum.isEmpty()) {
			sum = sum + " + ";
		}
		return sum + term;
	}

	/**
	 * Builds the sum of the cohort percent cells of the previous stage that jump into the state of the given sheet
	 * @param sheet detail sheet of the target state
	 * @param stage stage number
	 * @param sheets all detail sheets
	 * @param skipSameState {@code true} to leave out nodes of the same state
	 * @return probability formula
	 */
	private String stageStateProb(DetailSheet sheet, int stage, List<DetailSheet> sheets, boolean skipSameState) {
		// Starting from "0" keeps the formula valid when no node jumps into the state. The isEmpty
		// branch below is never taken, so the result always reads "0 + ref + ...".
		String formula = "0";
		for (DetailSheet source : sheets) {
			// Stage s sits on row startRow + s, so this is the row of the previous stage. getRow
			// takes the 1-based row, hence row + 1 below.
			int row = source.startRow + stage - 1;
			List<?> jumpToStateNodes = excelHelper.getJumpToStateNodes(sheet.strategy, source.state, sheet.state);
			for (String node : source.getCohortNodes()) {
				if (jumpToStateNodes.contains(node)) {
					int column = source.getCohortPercNodeCol(node);
					String reference = String.format("%s%s", getColumn(column), getRow(row + 1));
					// References into another state's sheet are sheet-qualified, and same-state
					// references stay local. With skipSameState the same-state inflow is left to
					// the tunnel chain instead.
					if (source.state != sheet.state) {
						reference = String.format("'%s'!%s", source.getSheet().getSheetName(), reference);
					} else if (skipSameState) {
						continue;
					}
					formula = formula.isEmpty() ? reference : formula + " + " + reference;
				}
			}
		}
		return formula;
	}

	/**
	 * Builds the probability formula of the current tunnel state of the given sheet
	 * @param stage stage number
	 * @param sheet detail sheet
	 * @param sheets all detail sheets
	 * @return probability formula
	 */
	private String stageStateTunnelProb(int stage, DetailSheet sheet, List<DetailSheet> sheets) {
		int row = sheet.startRow + stage - 1;
		// Every other tunnel starts from "0" and adds the previous tunnel's cells. With no
		// jump-to-state nodes the result is just "0".
		String formula = "0";
		// Tunnel 1 takes the inflow from other states only, because same-state nodes are skipped.
		// If tunnel 1 is also the last tunnel, it goes on to add the cohort that stays in the
		// state.
		if (sheet.getAdapter().tunnel == 1) {
			formula = stageStateProb(sheet, stage, sheets, true);
			if (sheet.getAdapter().tunnel != sheet.getMaxTunnels()) {
				return formula;
			}
		}
		List<?> jumpToStateNodes = excelHelper.getJumpToStateNodes(sheet.strategy, sheet.state, sheet.state);
		for (String node : sheet.getCohortNodes()) {
			if (jumpToStateNodes.contains(node)) {
				int prevTunnel = sheet.getPrevTunnel(sheet.getAdapter().tunnel);
				String reference = String.format("%s%s",
						getColumn(sheet.getCohortPercNodeCol(prevTunnel, node).intValue()), getRow(row + 1));
				// the last tunnel also keeps the cohort that stays in it
				if (sheet.getAdapter().tunnel == sheet.getMaxTunnels() && sheet.getMaxTunnels() != prevTunnel) {
					reference = reference + String.format(" + %s%s",
							getColumn(sheet.getCohortPercNodeCol(sheet.getMaxTunnels(), node).intValue()),
							getRow(row + 1));
				}
				formula = formula.isEmpty() ? reference : formula + " + " + reference;
			}
		}
		return formula;
	}

	/**
	 * Replaces the tunnel placeholder of the formula with the tunnel number
	 * @param sheet detail sheet
	 * @param tunnel tunnel number
	 * @param formula formula to process
	 * @return processed formula
	 */
	private String processTunnelFormula(DetailSheet sheet, int tunnel, String formula) {
		Matcher matcher = tunnelPattern.matcher(formula);
		String result = formula;
		// Replaces every "~_tunnel~" with the number. A formula without the placeholder comes back
		// unchanged.
		if (matcher.find() && matcher.groupCount() > 0) {
			result = matcher.replaceAll(Matcher.quoteReplacement(String.valueOf(tunnel)));
		}
		return result;
	}

	/**
	 * @return half-cycle correction formula: average of the cell and the cell below it
	 */
	private String wcc(int column, int row) {
		// Averages the cell at the 0-based row and the one beneath it.
		return String.format("(%s)/2",
				String.format("%s%s + %s%s", getColumn(column), getRow(row + 1), getColumn(column), getRow(row + 2)));
	}

	/**
	 * @return formula multiplied by the discount factor, or the formula unchanged if either is empty
	 */
	private static String discount(String formula, String factor) {
		if (!Strings.isNullOrEmpty(formula) && !Strings.isNullOrEmpty(factor)) {
			// The parentheses make the factor multiply the whole formula: "A1 + B1" with "0.97"
			// gives "(A1 + B1)*0.97".
			return String.format("(%s)*%s", formula, factor);
		}
		return formula;
	}

	/**
	 * @return sum of both formulas, or whichever of them is not empty
	 */
	private static String wccStartup(String formula, String startup) {
		// If both are empty, startup is returned as it is, which may be null.
		return !Strings.isNullOrEmpty(formula) && !Strings.isNullOrEmpty(startup)
				? String.format("%s + %s", formula, startup)
				: Strings.isNullOrEmpty(formula) ? startup : formula;
	}
}
