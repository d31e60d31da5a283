package com.dradalia.treeagepro.ui.util;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.dradalia.treeagepro.util.ExcelHelper;
import com.dradalia.treeagepro.util.Pair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public final class TreeModelExcelWriter extends ExcelWriter {

    private final ExcelHelper excelHelper;

    /**
     * idToCol maps ids such as "cycle" or "Payoff" plus a payoff id to column indices on the
     * sheet.
     */
    private static class BaseSheet{
        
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

    private final class DiscountSheet extends BaseSheet{

        private static final String PAYOFFHALFSTAGE = "PayoffHalfStage";

        private final int lastStageNum;
        private final int startCol;


        /**
         * The sheet is left null until fill runs, and getDiscRef reads the sheet name, so fill
         * must be called before any reference is requested.
         */
        public DiscountSheet(int startRow, int startCol, int lastStageNum, Map<String, Integer> idToCol) {
            super(null, startRow, idToCol);

            this.lastStageNum = lastStageNum;
            this.startCol = startCol;
        }

        public void fill(Sheet sheet){
            this.sheet = sheet;

            // Keyed by column index, so two ids mapped to one column keep only the last header.
            // Insertion order sets the order headers are written.
            Map<Integer, String> startDiscRef = new LinkedHashMap<>();

            startDiscRef.put(this.idToCol.get(CYCLE), "Cycle");

            for (Integer payoffId: excelHelper.getDiscountedPayoffs()) {
                // Each discounted payoff needs a Payoff column in idToCol. A missing one puts a
                // null key here, which fails when the keys are unboxed below.
                startDiscRef.put(this.idToCol.get(PAYOFF + payoffId), getPayoffName(payoffId));

                Integer chId = this.idToCol.get(PAYOFFHALFSTAGE + payoffId);
                if(chId != null){
                    startDiscRef.put(chId, getPayoffName(payoffId) + "\n(Transition)");
                }
            }

            // The title uses startRow - 4, column headers startRow - 2, and the bordered body
            // starts at startRow - 1, so startRow must be at least 4.
            getOrCreateCell(sheet, this.startRow - 4, 0).setCellValue("Global Discounting");
            new StyleRange(sheet, this.startRow - 4, this.startRow - 3, 0, 2).setStyle("header");

            for (int ch : startDiscRef.keySet() ) {
                Cell cellT = getOrCreateCell(sheet, this.startRow - 2, ch);
                cellT.setCellValue( startDiscRef.get(ch));
                setCellStyle(cellT, "style1");
            }

            String formulaStartRef = "";
            String formulaEndRef = "";
            // Writes cycle numbers 0..lastStageNum into rows startRow..startRow+lastStageNum. Refs
            // add 1 because Excel rows are 1-based: startRow 5 and lastStageNum 10 cover rows
            // 6..16.
            for (int i = 0; i != this.lastStageNum + 1; i++) {
                Row row = getOrCreateRow(sheet, this.startRow + i);
                Cell cell = getOrCreateCell(row, this.startCol);

                cell.setCellValue(i);

                if(i == 0){
                    formulaStartRef = String.format("$%s$%s", getColumn(cell.getColumnIndex()), getRow(cell.getRowIndex() + 1));
                }else if(i == this.lastStageNum){
                    formulaEndRef = String.format("$%s$%s", getColumn(cell.getColumnIndex()), getRow(cell.getRowIndex() + 1));
                }
            }

            // The sheet-scoped name "cycle" spans the whole cycle column with absolute references,
            // so formulas can refer to it by name.
            Name name = workbook.createName();
            name.setNameName("cycle");
            name.setSheetIndex(workbook.getSheetIndex(sheet.getSheetName()));
            name.setRefersToFormula(String.format("'%s'!%s:%s", sheet.getSheetName(), formulaStartRef, formulaEndRef));

            for (Integer payoffId: excelHelper.getDiscountedPayoffs()) {
                Integer payoffCh = this.idToCol.get(PAYOFF + payoffId);

                for (int i = 0; i != this.lastStageNum + 1; i++) {
                    // Rows are fetched, not created, so the cycle loop above must run first;
                    // without it getRow returns null and getOrCreateCell receives no row.
                    Row row = this.sheet.getRow(this.startRow + i);
                    Cell discount = getOrCreateCell(row, payoffCh);

                    discount.setCellFormula(verifyExcelFormula(excelHelper.getPayoffDiscountFormula(payoffId)));
                }

                Integer halfStageCh = this.idToCol.get(PAYOFFHALFSTAGE + payoffId);
                if(halfStageCh != null){
                    for (int i = 0; i != this.lastStageNum + 1; i++) {
                        Row row = this.sheet.getRow(this.startRow + i);
                        Cell discount = getOrCreateCell(row, halfStageCh);

                        discount.setCellFormula(verifyExcelFormula(excelHelper.getPayoffTransitionDiscountFormula(payoffId)));
                    }
                }
            }

            for (String id : this.idToCol.keySet()) {
                int ch = this.idToCol.get(id);

                StyleRange rangeStyleTh = new StyleRange(sheet, this.startRow - 2, this.startRow - 2, ch, ch);
                rangeStyleTh.setBorder(BorderStyle.MEDIUM);
                rangeStyleTh.setWhiteFillBg();

                StyleRange rangeStyleTb = new StyleRange(sheet, this.startRow - 1, this.startRow + this.lastStageNum, ch, ch);
                rangeStyleTb.setBorder(BorderStyle.MEDIUM, BorderStyle.THIN);
                rangeStyleTb.setWhiteFillBg();
            }

            // Freezes the rows above startRow - 1 and the columns left of startCol + 2.
            getSheet().createFreezePane(this.startCol + 2, this.startRow - 1, this.startCol + 2, this.startRow - 1);
        }

        public String getDiscRef(int payoffId, int cycle){
            return getDiscRef(PAYOFF + payoffId, cycle);
        }

        private String getDiscRef(String attr, int cycle){
            Integer payoffKeyCh = this.idToCol.get(attr);

            // An attribute with no column, such as a payoff without a transition column, yields an
            // empty string, not a reference.
            if(payoffKeyCh == null){
                return "";
            }

            // Row is startRow + cycle + 1 in 1-based Excel terms. For example, startRow 5 and
            // cycle 2 give row 8.
            String refersToFormula = String.format("%s%s", getColumn(payoffKeyCh), getRow(this.startRow + cycle + 1));
            return String.format("'%s'!%s", this.sheet.getSheetName(), refersToFormula);
        }

        public String getDiscTransRef(int payoffId, int cycle){
            return getDiscRef(PAYOFFHALFSTAGE + payoffId, cycle);
        }
    }

    /**
     * A mutable cursor over one detail sheet. Each setData overload overwrites only the fields it
     * takes, so the others keep values from earlier calls.
     */
    private class DetailSheetWrapper {

        public final DetailSheet detailSheet;

        private int payoff;
        private String nodeId;
        private int cycle;
        private int tunnel;

        public DetailSheetWrapper(DetailSheet detailSheet) {
            this.detailSheet = detailSheet;
        }

        public void setData( int cycle, final String nodeId){
            this.cycle = cycle;
            this.nodeId = nodeId;
        }

        public void setData( final int payoff, int cycle){

            this.cycle = cycle;
            this.payoff = payoff;
        }

        public void setData( final int payoff, int cycle, final String nodeId){
            this.payoff = payoff;
            this.cycle = cycle;
            this.nodeId = nodeId;
        }

        /**
         * Visits tunnels 1..maxTunnels. With no tunnels the runnable runs once and the current
         * tunnel value is left unchanged.
         */
        public void forEachTunnelState(Runnable runnable){
            if(this.detailSheet.getMaxTunnels() > 0){
                for (int i = 1; i != this.detailSheet.getMaxTunnels() + 1; i++) {
                    this.tunnel = i;
                    runnable.run();
                }
            }else {
                runnable.run();
            }
        }

        /**
         * Also visits tunnel 0 before tunnels 1..maxTunnels.
         */
        public void forEachTunnelAndTotalState(Runnable runnable){
            if(this.detailSheet.getMaxTunnels() > 0){
                for (int i = 0; i != this.detailSheet.getMaxTunnels() + 1; i++) {
                    this.tunnel = i;
                    runnable.run();
                }
            }else {
                runnable.run();
            }
        }

        public Cell getCohortPercNodeCell(){

            if(this.detailSheet.getMaxTunnels() > 0){
                return this.detailSheet.getCohortPercNodeCell(this.tunnel, this.cycle, this.nodeId);
            }

            return this.detailSheet.getCohortPercNodeCell(this.cycle, this.nodeId);
        }

        public String getCohortFormula(final String cohortKey){
            // A tunnel index above cycle + 1 yields the constant "0". For example, tunnel 3 at
            // cycle 1 gives 2 < 3, so no cohort formula is used.
            if(detailSheet.getMaxTunnels() > 0 &&  (getCycle() + 1) < getTunnel() ){
                return "0";
            }

            return this.detailSheet.cohortFormulas.get(cohortKey);
        }

        public String stageStateProb(final int lastStageState, List<DetailSheet> stageSheets){

            if(this.detailSheet.getMaxTunnels() > 0){
                return stageStateTunnelProb(lastStageState, this.detailSheet, stageSheets);
            }

            return TreeModelExcelWriter.this.stageStateProb(this.detailSheet, lastStageState, stageSheets, false);
        }

        public String processNodeIdFormula(final int structId, final String nodeId){
            // Without tunnels, the tunnel formula is built for tunnel 1, while the node formula
            // still receives the stored tunnel value.
            return TreeModelExcelWriter.this.processTunnelFormula(this.detailSheet,
                    this.detailSheet.getMaxTunnels() > 0 ? this.tunnel : 1,
                    TreeModelExcelWriter.this.processNodeIdFormula(this.detailSheet, this.tunnel, structId, nodeId));
        }

        public void generateTunnelStateSummary(){
            if(this.detailSheet.getMaxTunnels() > 0 ){
                String summaryFormula = "";

                // The aggregate cohort cell for this cycle and node becomes the sum of the
                // per-tunnel cells 1..maxTunnels.
                for (int q = 1; q != this.detailSheet.getMaxTunnels() + 1; q++) {
                    summaryFormula = appendSum(summaryFormula, this.detailSheet.getCohortPercNodeCell(q, this.cycle, this.nodeId).getAddress().formatAsString());
                }

                this.detailSheet.getCohortPercNodeCell(this.cycle, this.nodeId).setCellFormula(verifyExcelFormula(summaryFormula));
            }
        }

        public void generateTunnelRewardSummary(){
            if(excelHelper.isWCC()){
                generateTunnelRewardSummaryWCC();
                return;
            }

            // Tunnel 1 is the single trigger, so the summed cell for this cycle, payoff and node
            // is written once, not once per tunnel pass.
            if(this.detailSheet.getMaxTunnels() > 0 && this.tunnel == 1){
                String summaryFormula = "";

                for (int q = 1; q != this.detailSheet.getMaxTunnels() + 1; q++) {
                    if(!summaryFormula.isEmpty()){
                        summaryFormula += " + ";
                    }

                    summaryFormula += this.detailSheet.getRewardNodeCell(q, this.cycle, this.payoff, this.nodeId).getAddress().formatAsString();
                }

                this.detailSheet.getRewardNodeCell(this.cycle, this.payoff, this.nodeId).setCellFormula(verifyExcelFormula(summaryFormula));
            }
        }

        public void generateTunnelRewardSummaryWCC(){
            if(this.detailSheet.getMaxTunnels() > 0 && this.tunnel == 1){
                List<WCCRewardCol> nodes = new ArrayList<>();

                for (int q = 1; q != this.detailSheet.getMaxTunnels() + 1; q++) {
                    nodes.add(this.detailSheet.getRewardNodeColWCC(q, this.payoff, this.nodeId));
                }

                // Tunnel 0 is the target for the per-tunnel WCC columns of tunnels 1..maxTunnels.
                setTunnelSummary(this.detailSheet.getRewardNodeColWCC(0, this.payoff, this.nodeId), nodes);
            }
        }

        public void setTunnelSummary(WCCRewardCol rewardCell, List<WCCRewardCol> rewardCols){
            // One formula per WCC reward column index 0..3. Null source cells are skipped.
            List<String> summaryFormula = Arrays.asList("", "", "", "");
            for (WCCRewardCol rewardCol : rewardCols) {
                for (int i = 0 ; i < 4; i++) {
                    Cell rc = rewardCol.getRewardNodeCellWCC(i, this.cycle);

                    if(rc != null){
                        summaryFormula.set(i, appendSum(summaryFormula.get(i), rc.getAddress().formatAsString()));
                    }
                }
            }

            for (int i = 0 ; i < 4; i++) {
                Cell rewardCellWCC = rewardCell.getRewardNodeCellWCC(i, this.cycle);
                // A target cell is left untouched when it is null or has no source cells to sum.
                if(rewardCellWCC != null && !Strings.isNullOrEmpty(summaryFormula.get(i)))
                    rewardCellWCC.setCellFormula(verifyExcelFormula(summaryFormula.get(i)));
            }
        }

        public void generateTunnelTotalSummary(){
            if(this.detailSheet.getMaxTunnels() > 0 && this.tunnel == 1){
                String summaryFormula = "";

                for (int q = 1; q != this.detailSheet.getMaxTunnels() + 1; q++) {
                    summaryFormula = appendSum(summaryFormula, this.detailSheet.getSummaryNodeCell(q, this.cycle, this.payoff).getAddress().formatAsString());
                }

                this.detailSheet.getSummaryNodeCell(this.cycle, this.payoff).setCellFormula(verifyExcelFormula(summaryFormula));
            }
        }

        public void setTunnelRewards(SummarySheet summarySheet, Integer cycleCol){
            // Only the untunnelled case or tunnel 1 appends, so each payoff and cycle adds one
            // reference to the summary sheet, not one per tunnel.
            if(this.detailSheet.getMaxTunnels() == 0 || (this.detailSheet.getMaxTunnels() > 0 && this.tunnel == 1)) {
                String refersToFormula = String.format("%s%s", getColumn(cycleCol), getRow(this.detailSheet.startRow + this.cycle + 1));

                summarySheet.appendPayoffFormula(this.payoff, this.cycle,
                        String.format("'%s'!%s", this.detailSheet.getSheet().getSheetName(),
                                refersToFormula));
            }
        }

        public Cell getSummaryNodeCell(){

            if(this.detailSheet.getMaxTunnels() > 0){
                return this.detailSheet.getSummaryNodeCell(this.tunnel, this.cycle, this.payoff);
            }

            return this.detailSheet.getSummaryNodeCell(this.cycle, this.payoff);
        }

        public String getSummaryFormula(){

            if(this.detailSheet.getMaxTunnels() > 0){
                return this.detailSheet.getSummaryFormula(this.tunnel, this.cycle, this.payoff);
            }

            return this.detailSheet.getSummaryFormula(this.cycle, this.payoff);
        }

        public Cell getRewardNodeCell(){
            if(this.detailSheet.getMaxTunnels() > 0){
                return this.detailSheet.getRewardNodeCell(this.tunnel, this.cycle, this.payoff, this.nodeId);
            }

            return this.detailSheet.getRewardNodeCell(this.cycle, this.payoff, this.nodeId);
        }

        public WCCRewardCol getRewardNodeColWCC(){
            if(this.detailSheet.getMaxTunnels() > 0){
                return this.detailSheet.getRewardNodeColWCC(this.tunnel, this.payoff, this.nodeId);
            }

            return this.detailSheet.getRewardNodeColWCC(this.payoff, this.nodeId);
        }

        public String getRewardFormula(final ExcelHelper.MarkovStateRewardType rewardType){
            return this.detailSheet.getRewardFormula(payoff, nodeId, rewardType);
        }

        public Pair<Integer, Integer> getStateRange(){
            final int stateLen = this.detailSheet.getStateLastColumnOffset() + 1;

            // Each tunnel owns a block of stateLen columns, with tunnel 0 first. For example, a
            // last offset of 3 gives stateLen 4, so tunnel 2 spans offsets 8..11, then startCol is
            // added.
            final int startCol = stateLen * this.tunnel;
            final int endCol = stateLen * (this.tunnel + 1) - 1;

            return new Pair(startCol + this.detailSheet.startCol, endCol + this.detailSheet.startCol);
        }

        public Integer getPayoffColumn(int payoff){

            final Integer stateLastColumnOffset = this.detailSheet.getStateLastColumnOffset(this.tunnel);
            final Integer payoffColumnOffset = this.detailSheet.getPayoffColumnOffset(payoff);

            if(stateLastColumnOffset != null && payoffColumnOffset != null){
                // Payoff columns follow this tunnel's state columns and one column per cohort key.
                // A missing state or payoff offset returns null instead of a column.
                return this.detailSheet.startCol + stateLastColumnOffset + this.detailSheet.cohortKeys.size() + payoffColumnOffset;
            }

            return null;
        }

        public List<Integer> getCohortPercColumns(){
            // Only the first cohort key is used, so cohortKeys must not be empty.
            final String cohortKey = this.detailSheet.cohortKeys.get(0);

            List<Integer> cohortPercColumns = getCohortPercColumns(cohortKey);

            // With tunnels, the aggregate column is appended after the per-tunnel columns
            // 1..maxTunnels. Missing columns are omitted, not returned as null.
            if(this.detailSheet.getMaxTunnels() > 0){
                final Integer cohortPercNodeCol = this.detailSheet.getCohortPercNodeCol(cohortKey);

                if(cohortPercNodeCol != null){
                    cohortPercColumns.add(cohortPercNodeCol);
                }
            }

            return cohortPercColumns;
        }

        public Integer getRewardNodeCol(int payoff, String nodeId){
            Integer col;

            if(this.detailSheet.getMaxTunnels() > 0){
                col = this.detailSheet.getRewardNodeCol(this.tunnel, payoff, nodeId);
            }else{
                col = this.detailSheet.getRewardNodeCol(payoff, nodeId);
            }

            return col;
        }

        private List<Integer> getCohortPercColumns(final String cohortKey){
            final List<Integer> cohorts = Lists.newArrayList();

            if(this.detailSheet.getMaxTunnels() > 0){
                for (int i = 1; i != this.detailSheet.getMaxTunnels() + 1; i++) {
                    final Integer cohortPercNodeCol = this.detailSheet.getCohortPercNodeCol(i, cohortKey);
                    if(cohortPercNodeCol != null){
                        cohorts.add(cohortPercNodeCol);
                    }
                }

                return cohorts;
            }

            final Integer cohortPercNodeCol = this.detailSheet.getCohortPercNodeCol(cohortKey);

            if(cohortPercNodeCol != null){
                cohorts.add(cohortPercNodeCol);
            }

            return cohorts;
        }

        public int getPayoff() {
            return payoff;
        }

        public String getNodeId() {
            return nodeId;
        }

        public int getCycle() {
            return cycle;
        }

        public int getTunnel() {
            return tunnel;
        }

        public boolean isUseSummarySheet(){
            if(this.detailSheet.getMaxTunnels() > 0){
                // Sum tunnels on first expanded tunnel of each node for multi-tunnels
                return getTunnel() == 1;
            }

            return true;
        }
    }

}
