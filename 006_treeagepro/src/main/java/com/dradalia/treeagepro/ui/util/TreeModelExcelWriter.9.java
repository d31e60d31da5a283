package com.dradalia.treeagepro.ui.util;

import com.dradalia.treeagepro.util.ExcelHelper;
import com.dradalia.treeagepro.util.Triple;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.eclipse.core.runtime.Assert;

public final class TreeModelExcelWriter extends ExcelWriter {
	private final ExcelHelper excelHelper;

	private final class DetailSheet extends BaseSheet {

		private DetailSheetWrapper adapter;

		private final SummarySheet summarySheet;

		public static final int HEADER_OFFSET_NODE_LABEL = 2;

		public static final int HEADER_OFFSET_STATE_TRANSITION = 3;

		public static final int HEADER_OFFSET_COHORT_PERC_PAYOFF = 4;

		public static final int HEADER_OFFSET_TUNNEL_SUMMARY = 5;

		public static final String PAYOFFCOLS = "PayoffCols";

		public static final String TOTAL_COLUMN_PATTERN = "PS%s";

		public static final String REWARD_COLUMN_PAYOFF_NODEID_PATTERN = "P%s_%s";

		public static final String REWARD_COLUMN_PAYOFF_BEFOREWCC_NODEID_PATTERN = "BWCC_P%s_%s";

		public static final String REWARD_COLUMN_PAYOFF_AFTERWCC_NODEID_PATTERN = "AWCC_P%s_%s";

		public static final String REWARD_COLUMN_PAYOFF_STARTUPEVENTWCC_NODEID_PATTERN = "SEWCC_P%s_%s";

		public static final String REWARD_COLUMN_PAYOFF_NODEID_WCC_TRANSITION_PATTERN = "WCCT_P%s_%s";

		/**
		 * the node id must be an ordered list corresponding to the order of the nodes in the node label row
		 */
		public final List<String> cohortKeys;

		private final Map<Integer, Map<String, Triple<String, String, String>>> rewardFormulas = new LinkedHashMap<>();

		public final Map<String, String> cohortFormulas;

		private final int state;

		private final int maxTunnels;

		private final int startCol;

		private final int strategy;

		public DetailSheet(Sheet sheet, int strategy, int state, int startRow, int startCol, Map<String, String> cohortFormulas, SummarySheet summarySheet) {
			// Each detail sheet gets its own column map, filled by fillRewardFormulas.
			super(sheet, startRow, new HashMap<>());
			this.state = state;

			this.startCol = startCol;

			this.cohortFormulas = cohortFormulas;

			this.strategy = strategy;

			// Fixed at construction in the map's iteration order; column positions depend on this
			// order.
			cohortKeys = List.copyOf(cohortFormulas.keySet());

			maxTunnels = excelHelper.getMaxTunnels(strategy, state);

			this.summarySheet = summarySheet;
		}

		public int getMaxTunnels() {
			return maxTunnels;
		}

		public DetailSheetWrapper getAdapter() {
			if (adapter == null) {
				adapter = new DetailSheetWrapper(this);
			}

			return adapter;
		}

		public void fillRewardFormulas(int state, ExcelHelper helper) {
			// Running column offset shared by all payoffs, so each payoff's reward columns follow
			// the previous payoff's total column. Example (non-WCC): payoff 0 with nodes A and B
			// gives P0_A=0, P0_B=1, Payoff0=0, PS0=2, and the next payoff starts at 3.
			final int[] i = { 0 };
			
			for (int payoff : (List<Integer>) (List) helper.getPayoffsInd()) {
				// Reward columns added for this payoff alone, not counting its total column; used
				// to find the payoff's first column.
				int[] payoffCols = { 0 };
				Map<String, Triple<String, String, String>> nodeId_formulas = new LinkedHashMap<>();
				for (final String nodeId : getCohortNodes()) {
					String initFormula = helper.getRewardFormula(state, nodeId, payoff, helper.isWCC() ? ExcelHelper.MarkovStateRewardType.STARTUP_WCC_REWARD : ExcelHelper.MarkovStateRewardType.INITIAL_REWARD);
					String recurrFormula = helper.getRewardFormula(state, nodeId, payoff, helper.isWCC() ? ExcelHelper.MarkovStateRewardType.CYCLE_WCC_REWARD : ExcelHelper.MarkovStateRewardType.INCREMENTAL_REWARD);
					String finalFormula = helper.getRewardFormula(state, nodeId, payoff, helper.isWCC() ? ExcelHelper.MarkovStateRewardType.EVENT_WCC_REWARD : ExcelHelper.MarkovStateRewardType.FINAL_REWARD);

					// A node whose three formulas are all "0", or all empty, gets no column and no
					// entry in rewardFormulas.
					if ((initFormula.equals("0") && recurrFormula.equals("0") && finalFormula.equals("0"))
							|| (initFormula.isEmpty() && recurrFormula.isEmpty() && finalFormula.isEmpty())) {
						continue;
					}
					nodeId_formulas.put(nodeId, Triple.triple(initFormula, recurrFormula, finalFormula));
					if (!helper.isWCC()) {
						idToCol.put(String.format(REWARD_COLUMN_PAYOFF_NODEID_PATTERN, payoff, nodeId), i[0]++);
						payoffCols[0]++;
					} else {
						// In WCC mode a state node gets before and after columns, and a
						// startup/event column only if its initial or final formula is not "0".
						// Any other node gets one transition column.
						if (helper.getStateIds(state).contains(nodeId)) {
							idToCol.put(String.format(REWARD_COLUMN_PAYOFF_BEFOREWCC_NODEID_PATTERN, payoff, nodeId), i[0]++);
							payoffCols[0]++;
							idToCol.put(String.format(REWARD_COLUMN_PAYOFF_AFTERWCC_NODEID_PATTERN, payoff, nodeId), i[0]++);
							payoffCols[0]++;
							// This skip comes after the before and after columns were counted, so
							// payoffCols already includes them.
							if ((nodeId_formulas.get(nodeId).get1().equals("0") && nodeId_formulas.get(nodeId).get3().equals("0")))
								continue;
							idToCol.put(String.format(REWARD_COLUMN_PAYOFF_STARTUPEVENTWCC_NODEID_PATTERN, payoff, nodeId), i[0]++);
							payoffCols[0]++;
						} else {
							idToCol.put(String.format(REWARD_COLUMN_PAYOFF_NODEID_WCC_TRANSITION_PATTERN, payoff, nodeId), i[0]++);
							payoffCols[0]++;
						}
					}
				}
				if (!nodeId_formulas.isEmpty()) {
					// The first reward column of this payoff, found by stepping back over the
					// columns just added.
					idToCol.put(PAYOFF + payoff, i[0] - payoffCols[0]);
					if (helper.isWCC()) {
						idToCol.put(PAYOFFCOLS + payoff, payoffCols[0]);
					}
					// A total column exists only with more than one node or in WCC mode. A
					// single-node non-WCC payoff has none, and getTotalOrPayoffColumn falls back
					// to the payoff column.
					if (nodeId_formulas.size() > 1 || helper.isWCC()) {
						idToCol.put(String.format(TOTAL_COLUMN_PATTERN, payoff), i[0]++);
					}
				}
				// Stored even when empty, so rewardFormulas.get returns an empty map, not null,
				// for a payoff whose nodes were all skipped.
				rewardFormulas.put(payoff, nodeId_formulas);
			}
		}

		public String getRewardFormula(int payoff, String nodeId, ExcelHelper.MarkovStateRewardType formulaType) {
			Map<String, Triple<String, String, String>> nodeFormulas = rewardFormulas.get(payoff);

			if (nodeFormulas == null) {
				return null;
			}

			Triple<String, String, String> nodeTriple = nodeFormulas.get(nodeId);

			if (nodeTriple == null) {
				return null;
			}
			return switch (formulaType) {
				case INITIAL_REWARD, STARTUP_WCC_REWARD -> nodeTriple.get1();
				case INCREMENTAL_REWARD, CYCLE_WCC_REWARD -> nodeTriple.get2();
				case FINAL_REWARD, EVENT_WCC_REWARD -> nodeTriple.get3();
			};
		}

		public Integer getCohortPercNodeCol(String nodeId) {

			int c = cohortKeys.indexOf(nodeId);
			// The node must be one of the cohort nodes; otherwise the Eclipse Assert throws.
			Assert.isTrue(c >= 0);

			return startCol + c;
		}

		public Cell getCohortPercNodeCell(int rowOffset, String nodeId) {
			int cellCol = getCohortPercNodeCol(nodeId);
			return getOrCreateCell(sheet, startRow + rowOffset, cellCol);
		}

		public int getPrevTunnel(int tunnel) {
			// With one tunnel or none, the previous tunnel is always 1.
			return getMaxTunnels() > 1 ? tunnel - 1 : 1;
		}

		public Integer getCohortPercNodeCol(int tunnel, String nodeId) {
			int stateLastCol = getStateLastColumnOffset();
			int c = cohortKeys.indexOf(nodeId);
			Assert.isTrue(c >= 0, "nodeId: " + nodeId);

			// Each tunnel block is getStateLastColumnOffset() + 1 wide. Example: 3 cohort nodes
			// and a highest reward offset of 2 give width 6. Node index 1 in tunnel 2 with
			// startCol 1 lands in column 6*2 + 1 + 1 = 14.
			return (stateLastCol + 1) * tunnel + c + startCol;
		}

		public Cell getCohortPercNodeCell(int tunnel, int rowOffset, String nodeId) {
			if (tunnel == 0) {
				return getCohortPercNodeCell(rowOffset, nodeId);
			}
			int cellCol = getCohortPercNodeCol(tunnel, nodeId);
			Assert.isTrue(cellCol >= 0);
			return getOrCreateCell(sheet, startRow + rowOffset, cellCol);
		}

		public Cell getRewardNodeCell(int tunnel, int rowOffset, int payoff, String nodeId) {
			if (tunnel == 0) {
				return getRewardNodeCell(rowOffset, payoff, nodeId);
			}
			Integer cellCol = getRewardNodeCol(tunnel, payoff, nodeId);
			Assert.isNotNull(cellCol);
			return getOrCreateCell(sheet, startRow + rowOffset, cellCol);
		}

		public Cell getRewardNodeCell(int rowOffset, int payoff, String nodeId) {
			Integer cellCol = getRewardNodeCol(payoff, nodeId);
			Assert.isNotNull(cellCol);

			return getOrCreateCell(sheet, startRow + rowOffset, cellCol);
		}

		public Integer getRewardNodeCol(int tunnel, int payoff, String nodeId) {
			int stateLastCol = getStateLastColumnOffset();
			Integer c = getRewardColumnOffset(payoff, nodeId);
			// In WCC mode no P%s_%s keys exist, so this returns null for every node.
			if (c == null || c < 0)
				return null;

			return (stateLastCol + 1) * tunnel + c + cohortKeys.size() + startCol;
		}

		public Integer getRewardNodeCol(int payoff, String nodeId) {
			Integer c = getRewardColumnOffset(payoff, nodeId);
			if (c == null)
				return null;
			return c + cohortKeys.size() + startCol;
		}

		public WCCRewardCol getRewardNodeColWCC(int tunnel, int payoff, String nodeId) {
			// For tunnel 0 the block width is multiplied by zero anyway, so the offset is skipped.
			int stateLastCol = tunnel == 0 ? 0 : getStateLastColumnOffset();
			Integer[] cols = new Integer[4];
			for (int i = 0; i < 4; i++) {
				Integer c = getRewardColumnOffsetWCC(payoff, nodeId, i);
				c = c == null ? null : (stateLastCol + 1) * tunnel + c + cohortKeys.size() + startCol;
				cols[i] = c;
			}
			// Entries are before-WCC, after-WCC, startup/event and transition; any of them is null
			// when that column was not created.
			return new WCCRewardCol(getAdapter(), cols[0], cols[1], cols[2], cols[3]);
		}

		public WCCRewardCol getRewardNodeColWCC(int payoff, String nodeId) {
			return getRewardNodeColWCC(0, payoff, nodeId);
		}

		/**
		 * Returns the relative (to the start of the 1st payoff column) number of the reward column for the given payoff and node id. If the node id is not found, return null.
		 */
		private Integer getRewardColumnOffset(int payoff, String nodeId) {

			return idToCol.get(String.format(REWARD_COLUMN_PAYOFF_NODEID_PATTERN, payoff, nodeId));

		}

		private Integer getRewardColumnOffsetWCC(int payoff, String nodeId, int index) {
			Integer c = switch (index) {
				case 0 -> idToCol.get(String.format(REWARD_COLUMN_PAYOFF_BEFOREWCC_NODEID_PATTERN, payoff, nodeId));
				case 1 -> idToCol.get(String.format(REWARD_COLUMN_PAYOFF_AFTERWCC_NODEID_PATTERN, payoff, nodeId));
				case 2 -> idToCol.get(String.format(REWARD_COLUMN_PAYOFF_STARTUPEVENTWCC_NODEID_PATTERN, payoff, nodeId));
				case 3 -> idToCol.get(String.format(REWARD_COLUMN_PAYOFF_NODEID_WCC_TRANSITION_PATTERN, payoff, nodeId));
				default -> null;
			};
			return c;
		}

		public String getSummaryFormula(int rowOffset, int payoff) {
			return getSummaryFormula(0, rowOffset, payoff);
		}

		public String getSummaryFormula(int tunnel, int rowOffset, int payoff) {
			Map<String, Triple<String, String, String>> nodeFormulas = rewardFormulas.get(payoff);

			if (nodeFormulas == null) {
				return null;
			}

			Integer totalCol = getTotalColumnOffset(payoff);
			// Callers may ask only for payoffs that have a total column. A single-node non-WCC
			// payoff, or one whose nodes were all skipped, fails here.
			Assert.isTrue(totalCol != null && !nodeFormulas.isEmpty());
			Integer start;
			if (excelHelper.isWCC()) {
				// The sum starts at the first node's after-WCC column, or at its transition column
				// when that node is not a state node. The first node's before-WCC column is
				// therefore left out.
				start = getRewardColumnOffsetWCC(payoff, nodeFormulas.keySet().iterator().next(), 1);
				if (start == null) {
					start = getRewardColumnOffsetWCC(payoff, nodeFormulas.keySet().iterator().next(), 3);
				}
			}

			else
				start = getPayoffColumnOffset(payoff);
			Assert.isNotNull(start, "Unknown error");
			int startCol = cohortKeys.size() + start;
			// Ends at the column just before the total column, so the total never sums itself.
			Integer endCol = totalCol + (cohortKeys.size() - 1);
			int tunnelOffset = (getStateLastColumnOffset() + 1) * tunnel;
			// Rows are passed one higher than the zero-based row used with getOrCreateCell.
			return String.format("SUM(%s)",
					getRange(this.startCol + startCol + tunnelOffset, startRow + rowOffset + 1, this.startCol + endCol + tunnelOffset, startRow + rowOffset + 1)
			);
		}

		public Cell getSummaryNodeCell(int rowOffset, int payoff) {
			return getSummaryNodeCell(0, rowOffset, payoff);
		}

		public int getStateLastColumnOffset(int tunnel) {
			return (getStateLastColumnOffset() + 1) * tunnel;
		}

		public Cell getSummaryNodeCell(int tunnel, int rowOffset, int payoff) {
			int stateLastCol = getStateLastColumnOffset(tunnel);
			Integer nodeCol = getTotalColumnOffset(payoff);
			if (nodeCol == null) {
				return null;
			}
			nodeCol = nodeCol + cohortKeys.size();
			int col = stateLastCol + nodeCol;

			return getOrCreateCell(sheet, startRow + rowOffset, startCol + col);
		}

		public List<String> getCohortNodes() {
			return cohortKeys;
		}

		public Integer getPayoffColumnOffset(int payoff) {
			return idToCol.get(PAYOFF + payoff);
		}

		public int getPayoffRewardColsNum(int payoff) {
			// This count is recorded only in WCC mode; otherwise 0 is returned.
			Integer result = idToCol.get(PAYOFFCOLS + payoff);
			return result == null ? 0 : result;
		}

		public Integer getTotalOrPayoffColumn(int payoff) {
			Integer result = getTotalColumnOffset(payoff);
			if (result == null)
				result = getPayoffColumnOffset(payoff);
			if (result == null)
				return null;
			return startCol + cohortKeys.size() + result;
		}

		public Integer getTotalColumnOffset(int payoff) {
			return idToCol.get(String.format(TOTAL_COLUMN_PATTERN, payoff));
		}

		public int getPayoffNodesNumber(int payoff) {
			Map<String, Triple<String, String, String>> nodeFormulas = rewardFormulas.get(payoff);

			return nodeFormulas == null ? 0 : nodeFormulas.size();
		}

		public int getWCCRewardColsNumber(int payoff) {
			return excelHelper.isWCC() ? getPayoffRewardColsNum(payoff) : 0;
		}

		// Offset of the last column of one tunnel block: cohort columns plus the highest reward column offset.
		private int getStateLastColumnOffset() {
			return cohortKeys.size() + (idToCol.isEmpty() ? -1 : Collections.max(idToCol.values()));
		}

		public Integer getLastColumnIndex() {
			// Tunnel blocks run from 0 to maxTunnels inclusive, so this is the last column of
			// block maxTunnels.
			return startCol + (getStateLastColumnOffset() + 1) * getMaxTunnels() + getStateLastColumnOffset();
		}

	}

	private static class BaseSheet {

		public static final String CYCLE = "cycle";
		public static final String STATE = "State";
		public static final String PAYOFF = "Payoff";
		public static final String CHECKSUM = "checksum";

		protected Sheet sheet;

		protected final int startRow;
		protected final Map<String, Integer> idToCol;

		public BaseSheet(Sheet sheet, int startRow, Map<String, Integer> idToCol) {
			super();
			this.sheet = sheet;
			this.startRow = startRow;
			this.idToCol = idToCol;
		}

		public Sheet getSheet() {
			return sheet;
		}

	}

}
