/*
 * Builds the one-way sensitivity tables for a microsimulation from aggregated results held by a
 * separate database manager. The constructor first maps strategy indexes to names. It then runs
 * one join over the EV, distribution, tracker and extra-payoff statistics and loads every row into
 * an in-memory OneWayMicrosimVariableValues keyed by variable value and strategy, while also
 * writing cost, effectiveness or EV into the sensitivity output arrays. The create and fill
 * methods later read only that in-memory store, through OneWayMicrosimItemData, to emit INSERT
 * statements for the simple, CE sensitivity and CE decision tables. Because loading happens in the
 * constructor, those methods see only what the join returned at construction time.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.internal;

import com.dradalia.treeagepro.analysis.reports.costeffect.CEStrategy;
import com.dradalia.treeagepro.analysis.reports.costeffect.internal.CEDecisionInfoImpl;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst.CEType;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

public class OneWayMicrosimTablesBuilder extends OneWayTablesBuilder {
    /**
     * Joins each EV statistic row with its iteration info and with the distribution, tracker and
     * extra-payoff rows of the same statistic and iteration, keeping only statistic index 0. The
     * WHERE conditions on the left-joined tables drop any row that has no match in them.
     */
    protected static String JOIN_SENS_MICROSIM_SQL = "select SENSEV.*, EV.*, TR.*, DIST.*, PAY.* from ((((" +
            "EVSTATSVARICOL as EV join SENSVARIABLEINFO AS SENSEV ON EV.SENSITIVITYITERATION = SENSEV.SENSITIVITYITERATION " +
            ") left join DISTSTATSVARICOL as DIST on EV.STATISTIC = DIST.STATISTIC) " +
            " left join TRACKERSTATSVARICOL as TR on EV.STATISTIC = TR.STATISTIC) " +
            "left join EXTRAPAYSTATSVARICOL as PAY on EV.STATISTIC = PAY.STATISTIC) " +
            "inner join STATISTICSINDEXES as IX on EV.STATISTIC = IX.STATISTIC where  DIST.SENSITIVITYITERATION = EV.SENSITIVITYITERATION " +
            "and TR.SENSITIVITYITERATION = EV.SENSITIVITYITERATION and PAY.SENSITIVITYITERATION  = EV.SENSITIVITYITERATION and IX.INDEX = 0 " +
            "order by IX.INDEX";

    /**
     * %s takes the iteration number, and %% becomes a literal %. Names ending in 'dominated' are
     * excluded, and that pattern also matches names ending in 'undominated'.
     */
    protected static String RANKINGS_SQL = "SELECT DISTINCT * FROM CEDecisionInfo WHERE SENSITIVITYITERATION  = %s AND NOT STRATEGYNAME LIKE('%%dominated')";
    protected static String STRATEGIES_SQL = "SELECT * FROM STRATEGIES";

    private static String CE_DECISION_INSERT = "INSERT INTO CEDecisionInfo VALUES ";
    static String CE_SENSITIVITY_INSERT = "INSERT INTO SensitivityCE VALUES ";

    private DatabaseManager aggregatedManager;
    /**
     * Maps strategy index to strategy name; filled once by fillStrategies.
     */
    private Map<Integer, String> strategiesRev = new HashMap<Integer, String>();

    /**
     * In-memory store filled by AggregatedDataMapper during construction and read by every
     * table-building method.
     */
    private OneWayMicrosimVariableValues valuesMaps = new OneWayMicrosimVariableValues();

    /**
     * Order matters: aggregatedManager must be set before fillStrategies and fillData query it,
     * and fillData must finish before any create or fill method reads valuesMaps.
     */
    public OneWayMicrosimTablesBuilder(SensitivityMicrosimulationDataManager manager) {
        super(manager, 0);
        aggregatedManager = manager.aggregatedManager;
        fillStrategies();
        fillData();
    }

    /**
     * Reads INDEX and STRATEGY from each row of the strategies table. The inner column loop writes
     * the same pair once per column, so the map holds one entry per distinct index, and a later
     * row replaces an earlier row with the same index. An SQL error is only logged and leaves the
     * map partly filled.
     */
    private void fillStrategies() {
        try {
            ResultSet allStrategies = aggregatedManager.execute(STRATEGIES_SQL);
            int nColumns = allStrategies.getMetaData().getColumnCount();
            while(allStrategies.next()) {
                for (int i = 1; i <= nColumns; i++) {
                    Integer strategyIndex = allStrategies.getInt("INDEX");
                    String strategyName = allStrategies.getString("STRATEGY");
                    strategiesRev.put(strategyIndex, strategyName);
                }
            }
            allStrategies.close();
        } catch (SQLException e) {
            LoggingUtil.getLog().error("", e);
        }
    }

    @Override
    protected void createSimple() throws SQLException {
        out.create1WayValuesList(CEType.NOT_CETYPE);
        items = new ArrayList<>();
        StringBuilder sb = new StringBuilder( "INSERT INTO SensitivitySimple  VALUES ");
        for (int iValue = 0; iValue < varValues.size(); iValue++) {
            Double varValue = varValues.get(iValue);
            for (int iStrategyToOrder = 0; iStrategyToOrder < branches; iStrategyToOrder++) {
                Map<String, Object> evs = valuesMaps.getEVs(iStrategyToOrder + 1, varValue);
                Double ev = (Double) evs.get("EV");

                String optionName = optionNames.get(iStrategyToOrder);
                StringBuffer sbItem = new StringBuffer( "(" );
                sbItem.append( varValue ).append( ", " );
                sbItem.append( "'" ).append( varName ).append( "'" ).append( ", " );
                sbItem.append( iStrategyToOrder ).append( ", " );
                sbItem.append( "'" ).append( optionName ).append( "'" ).append( ", " );
                // An EV that is missing from the map is appended as the text null.
                sbItem.append( ev );
                items.add( sbItem.append( ")" ) );
            }
        }
        StringBuffer values = new StringBuffer( items.toString() );
        // The list's toString wraps the tuples in brackets and separates them with ', '. Dropping
        // the first and last character leaves a plain VALUES list.
        sb.append( values.substring( 1, values.length() - 1 ) );
        execute( sb.toString() );
        varColTodo();
    }

    @Override
    public void fillCESensitivity() throws SQLException {
        for (int iValue = 0; iValue < varValues.size(); iValue++) {
            CEDecisionInfoImpl diImpl = new CEDecisionInfoImpl( out, iValue, varNumber );
            Double varValue = varValues.get(iValue);
            for (int iStrategyToOrder = 0; iStrategyToOrder < branches; iStrategyToOrder++) {
                CEStrategy st = diImpl.getStrategiesSorted().get( iStrategyToOrder );
                execute( createOneSensitivityItem(varName, varValue, st).toString() );
            }
        }
    }

    /**
     * Writes the value, variable name, original order, strategy name, cost, effectiveness,
     * cost-to-effectiveness ratio, incremental cost, incremental effectiveness, incremental CE and
     * marginal text, in that column order.
     */
    private StringBuilder createOneSensitivityItem(String varName, Double varValue, CEStrategy st) {
        StringBuilder sb = new StringBuilder( CE_SENSITIVITY_INSERT );
        sb.append( " (" );
        OneWayMicrosimItemData data = new OneWayMicrosimItemData(valuesMaps, varValue, st);

        double dominant;
        // The ratio falls back to cost when effectiveness is zero: cost 1200 with eff 0 stores
        // 1200, and with eff 4 stores 300. Unboxing throws if both the stored value and the
        // strategy's fallback are null.
        if(data.eff == 0) {
            dominant = data.cost;
        } else {
            dominant = data.cost / data.eff;
        }

        sb.append( varValue ).append( "," )
                .append( "'" ).append( varName ).append( "'" ).append( ", " )
                .append( st.getOrigOrder() ).append( ", " )
                .append( "'" ).append( st.getName() ).append("'").append(", ")
                .append( data.cost ).append(", ")
                .append( data.eff ).append(", ")
                .append( dominant ).append(", ")
                .append(data.incrCost).append(", ")
                .append(data.incrEff).append(", ")
                .append(data.incrCE).append(", ")
                .append( "'" ).append(data.marg).append("'");
        sb.append( ")" );
        return sb;
    }

    @Override
    public void fillCEDecisionTable() throws SQLException {
        MathUtils.DecimalDigitFormat df = MathUtils.createDigitTrimmer(true);
        for (int iValue = 0; iValue < varValues.size(); iValue++) {
            CEDecisionInfoImpl diImpl = new CEDecisionInfoImpl( out, iValue, 0 );
            List<CEStrategy> cesl = diImpl.createTableData();
            Double varValue = varValues.get(iValue);
            int iStrategy = 0;
            for (CEStrategy st : cesl) {
                createOneDecisionItem(varName, df, varValue, iStrategy, st);
                iStrategy++;
            }
        }
    }

    /**
     * Column order is value, variable name, strategy name, cost, eff, incremental cost,
     * incremental eff, incremental CE, marginal text, average CE, original order, rank and subset.
     * Text columns are wrapped in single quotes.
     */
    private void createOneDecisionItem(String varName, MathUtils.DecimalDigitFormat df, Double varValue, int iStrategy, CEStrategy st) throws SQLException {
        OneWayMicrosimItemData data = new OneWayMicrosimItemData(valuesMaps, varValue, st);
        StringBuilder sb;
        sb = new StringBuilder();
        sb.setLength( 0 );
        sb.append( CE_DECISION_INSERT );
        sb.append( " (" );
        sb.append(df.format(varValue)).append( "," ).append( "'" ).append( varName ).append( "'" ).append( "," );
        sb.append( "'" ).append( st.getStrategyName() ).append( "'" ).append( "," );
        sb.append(df.format(data.cost)).append( "," );
        sb.append(df.format(data.eff)).append( "," );
        sb.append(df.format(data.incrCost)).append( "," );
        sb.append(df.format(data.incrEff)).append( "," );
        sb.append(df.format(data.incrCE)).append( "," );
        sb.append( "'" ).append(data.marg ).append("'").append(",");
        sb.append(df.format(data.avgCE)).append( "," );
        sb.append( st.getOrigOrder() ).append( "," );
        sb.append( st.getRank() ).append( "," );
        sb.append( "'" ).append( data.subset ).append( "'" );
        sb.append( ")" );
        iStrategy++;
        execute( sb.toString() );
    }

    private void fillData() {
        new AggregatedDataMapper().fill();
    }

    /**
     * Walks the join result once. For each row it rebuilds the rankings for that row's iteration,
     * stores every recognised column under its strategy and variable value, and then copies the
     * entries for the dominated and undominated strategies.
     */
    private class AggregatedDataMapper {
        final private static String STRATEGYNAME = "STRATEGYNAME";
        final private static String STRATEGYINDEX = "STRATEGYINDEX";
        final private static String ORIGORDER = "ORIGORDER";

        private ResultSet allDataRS;

        /**
         * Keyed by 'dominated', 'undominated', or the one-based original order as text; it is
         * replaced on every result row.
         */
        private HashMap<String,Map> rankings;

        public AggregatedDataMapper() {
            try {
                // If the query fails, the error is only logged.
                allDataRS = aggregatedManager.execute(JOIN_SENS_MICROSIM_SQL);
            } catch (SQLException e) {
                LoggingUtil.getLog().error("", e);
            }
        }

        private void fill() {
            try {
                int nColumns = allDataRS.getMetaData().getColumnCount();
                while(allDataRS.next()) {
                    // A fresh map per row means the rankings always belong to the current
                    // iteration.
                    rankings = new HashMap<String, Map>();
                    if(manager.isCE())
                        fillRankings();
                    Double varValue = allDataRS.getDouble("VARIABLEVALUE");
                    // SENSITIVITYITERATION is one-based in the database and becomes a zero-based
                    // slot in the output arrays, so iteration 1 writes slot 0. The assertion
                    // rejects zero or negative iterations.
                    int iteration = allDataRS.getInt("SENSITIVITYITERATION") - 1;
                    Assert.isLegal(iteration >= 0, "Non matching interval values");

                    // Every column is offered to fillValues; only names matching the strategy
                    // patterns are stored.
                    for (int i = 1; i <= nColumns; i++) {
                        fillValues(iteration, varValue, i);
                    }
                    fillDominance(varValue);
                }
                allDataRS.close();
            } catch (SQLException e) {
                LoggingUtil.getLog().error("", e);
            }
        }

        /**
         * Queries the decision info for the current row's iteration. Each strategy's incremental
         * figures, subset and marginal text are stored under its one-based original order; for
         * example, ORIGORDER 2 becomes index 3 and key '3'. A later row with the same key replaces
         * an earlier one.
         */
        private void fillRankings() throws SQLException {
            final int sensIteration = allDataRS.getInt("SENSITIVITYITERATION");
            ResultSet rs = aggregatedManager.execute(String.format(RANKINGS_SQL, sensIteration));
            while(rs.next()) {
                String strategyName = rs.getString("STRATEGYNAME");
                Integer origorder = 1 + rs.getInt("ORIGORDER");
                String subset = rs.getString("SUBSET");
                Double incrcost = rs.getDouble("INCRCOST");
                Double increff = rs.getDouble("INCREFF");
                Double incrce = rs.getDouble("INCRCE");
                Double avgce = rs.getDouble("AVGCE");
                String marginalSpecial = rs.getString("MARGINALSPECIAL");
                Map<String, Object> strategyInfo = new HashMap<String, Object>();
                strategyInfo.put(STRATEGYINDEX, origorder);
                if(incrcost != null) strategyInfo.put("INCRCOST", incrcost);
                if(incrcost != null) strategyInfo.put("INCREFF", increff);
                if(incrcost != null) strategyInfo.put("INCRCE", incrce);
                if(incrcost != null) strategyInfo.put("AVGCE", avgce);
                if(subset != null) strategyInfo.put("SUBSET", subset);
                if(marginalSpecial != null) strategyInfo.put("MARGINALSPECIAL", marginalSpecial);
                String dominanceType;
                // 'undominated' must be tested first because it also contains 'dominated'. In both
                // cases the name is kept so the entry can be found by alias.
                if(subset.contains("undominated")) {
                    dominanceType = "undominated";
                    strategyInfo.put(STRATEGYNAME, strategyName);
                } else if(subset.contains("dominated")) {
                    dominanceType = "dominated";
                    strategyInfo.put(STRATEGYNAME, strategyName);
                } else {
                    dominanceType = origorder.toString();
                }
                rankings.put(dominanceType, strategyInfo);
            }
            rs.close();
        }

        /**
         * Stores the column's value through getSimple or getCE. Only in CE mode, and only for
         * per-strategy columns, is an index returned; the ranking figures for that index are then
         * copied into the same strategy map. This happens once per matching column of that
         * strategy.
         */
        private void fillValues(int iteration, Double varValue, int i) throws SQLException {
            Integer strategyIndex = null;
            if(!manager.isCE())
                strategyIndex = getSimple(iteration, varValue, i);
            else
                strategyIndex = getCE(iteration, varValue, i);
            if (strategyIndex != null && manager.isCE()) {
                Map<String, Object> strategyRank = rankings.get(strategyIndex.toString());
                Double incrcost = (Double) strategyRank.get("INCRCOST");
                Double increff = (Double) strategyRank.get("INCREFF");
                Double incrce = (Double) strategyRank.get("INCRCE");
                Double avgce = (Double) strategyRank.get("AVGCE");
                String marginalSpecial = (String) strategyRank.get("MARGINALSPECIAL");
                String sub = (String) strategyRank.get("SUBSET");
                Map<String, Object> strategyResults = valuesMaps.getEVs(strategyIndex, varValue);
                strategyResults.put("INCRCOST", incrcost);
                strategyResults.put("INCREFF", increff);
                strategyResults.put("INCRCE", incrce);
                strategyResults.put("AVGCE", avgce);
                strategyResults.put("MARGINALSPECIAL", marginalSpecial);
                strategyResults.put("SUBSET", sub);
            }
        }

        private void copyToSensitivityOutput(double value, CEType ct, int strategy, int iteration) {
            // strategy is one-based and becomes the zero-based slot; iteration is already
            // zero-based.
            out.get1WayValues(ct, strategy - 1)[iteration] = value;
        }

        /**
         * The strategy number follows a fixed prefix. 'COST_STRATEGY_' is 14 characters, so
         * COST_STRATEGY_3 gives 3; the EFF and NMB prefixes are 13 characters. Plain COST, EFF or
         * NMB columns are stored under strategy 1 and return null, so no ranking is merged for
         * them. NMB values are kept in the map only and are not copied to the output arrays.
         */
        private Integer getCE(int iteration, Double varValue, int i) throws SQLException {
            String columnName = allDataRS.getMetaData().getColumnName(i);
            //store EVs per strategies first
            Integer index = null;
            if (columnName.startsWith("COST_STRATEGY_")) {
                index = Integer.valueOf(columnName.substring(14));
                double value = allDataRS.getDouble(i);
                valuesMaps.getEVs(index, varValue).put("COST", value);
                copyToSensitivityOutput(value, CEType.CETYPE_COST, index, iteration);
            }//there is no strategy id in microsim
            else if (columnName.equalsIgnoreCase("COST")) { //hack
                double value = allDataRS.getDouble(i);
                valuesMaps.getEVs(varValue).put("COST", value);
                copyToSensitivityOutput(value, CEType.CETYPE_COST, 1, iteration);
            } else if (columnName.startsWith("EFF_STRATEGY_")) {
                index = Integer.valueOf(columnName.substring(13));
                double value = allDataRS.getDouble(i);
                valuesMaps.getEVs(index, varValue).put("EFF", value);
                copyToSensitivityOutput(value, CEType.CETYPE_EFF, index, iteration);
            }//again hack
            else if (columnName.equalsIgnoreCase("EFF")) {
                double value = allDataRS.getDouble(i);
                valuesMaps.getEVs(varValue).put("EFF", value);
                copyToSensitivityOutput(value, CEType.CETYPE_EFF, 1, iteration);
            } else if (columnName.startsWith("NMB_STRATEGY_")) {
                index = Integer.valueOf(columnName.substring(13));
                double value = allDataRS.getDouble(i);
                valuesMaps.getEVs(index, varValue).put("NMB", value);
            }//ugly, again
            else if (columnName.equalsIgnoreCase("NMB")) {
                double value = allDataRS.getDouble(i);
                valuesMaps.getEVs(varValue).put("NMB", value);
            }
            return index;
        }

        /**
         * Any column containing 'EV_STRATEGY' is parsed from character 12 onward, which suits
         * names beginning 'EV_STRATEGY_'; for example, EV_STRATEGY_2 gives 2. A plain EV column
         * goes to strategy 1.
         */
        private Integer getSimple(int iteration, Double varValue, int i) throws SQLException {
            String columnName = allDataRS.getMetaData().getColumnName(i);
            //store EVs per strategies first
            Integer index = null;
            if (columnName.contains("EV_STRATEGY")) {
                index = Integer.valueOf(columnName.substring(12));
                double value = allDataRS.getDouble(i);
                valuesMaps.getEVs(index, varValue).put("EV", value);
                copyToSensitivityOutput(value, CEType.NOT_CETYPE, index, iteration);
            }//there is no strategy id in microsim
            else if (columnName.equalsIgnoreCase("EV")) { //hack
                double value = allDataRS.getDouble(i);
                valuesMaps.getEVs(varValue).put("EV", value);
                copyToSensitivityOutput(value, CEType.NOT_CETYPE, 1, iteration);
            }
            return index;
        }

        /**
         * Runs after all columns of a row, so the maps being copied are complete.
         */
        private void fillDominance(Double varValue) {
            oneDominance(varValue, OneWayMicrosimVariableValues.SpecialStrategies.DOMINATED);
            oneDominance(varValue, OneWayMicrosimVariableValues.SpecialStrategies.UNDOMINATED);
        }

        /**
         * Copies every value of the strategy recorded under the alias into the alias's own map for
         * this variable value, so readers can look it up as dominated or undominated. Nothing
         * happens when the rankings have no entry under that alias.
         */
        private void oneDominance(Double varValue, OneWayMicrosimVariableValues.SpecialStrategies specialStrategy) {
            Map<String, Object> currentStrategyMap = rankings.get(specialStrategy.getStrategyAlias());
            if(currentStrategyMap != null) {
                Integer si = (Integer)currentStrategyMap.get(STRATEGYINDEX);
                Map<String, Object> orig = valuesMaps.getEVs(si, varValue);
                Map<String, Object> echo = valuesMaps.getEVs(specialStrategy, varValue);
                echo.putAll(orig);
            }
        }
    }
}
