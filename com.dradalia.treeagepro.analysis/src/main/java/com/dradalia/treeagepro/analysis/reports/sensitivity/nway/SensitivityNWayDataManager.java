/*
 * Builds the database tables behind two-way and three-way sensitivity reports, and the chart
 * settings that go with them. createTables first creates and fills the shared tables through the
 * superclass. It then creates one N-way table, chosen by the inherited isCE flag and variablesNum,
 * and inserts one row per grid point per strategy. Each table's columns are a fixed list plus one
 * "Payoff_n DOUBLE" column for each extra payoff number in the tree preferences. updateParameters
 * works separately: it builds axis ranges, steps and a title from the first two sensitivity
 * dimensions and stores them under chart keys that depend on variablesNum. A variablesNum other
 * than 2 or 3 creates no N-way table, inserts no rows and stores no chart properties.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.nway;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityDataManager;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensDimension;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVar;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVariableUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.GraphTools;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Sensitivity Reports: Elements vs Threeway, Elements vs TwoWay
 *
 */
public class SensitivityNWayDataManager extends SensitivityDataManager {
    /**
     * Table name passed both to createTable in createNWayTables and to prepareInsertRequest in
     * fill2WayCE, so the rows land in the table just created.
     */
    public static final String SENSITIVITY_CE_2WAY = "SensitivityCETwoWay";
    public static final String SENSITIVITY_SIMPLE_2WAY_VARCOL = "SensitivitySimpleTwoWayVarCol";
    public static final String SENSITIVITY_SIMPLE_3WAY = "SensitivitySimpleThreeWay";
    public static final String SENSITIVITY_CE_3WAY = "SensitivityCEThreeWay";

    public static final String SENSITIVITY_SIMPLE_3WAY_VARCOL = "SensitivitySimpleThreeWayVarCol";

    /**
     * The variable count is handed to the superclass, which exposes it as variablesNum; only 2 and
     * 3 lead to work in this class.
     */
    public SensitivityNWayDataManager(SensitivityOutput output, String name, String label, int _variablesNum) throws Exception {
        super(output, name, label, _variablesNum);
    }
    
    /**
     * Column definitions in "name SQL_TYPE" form, one list per table kind; interface fields are
     * implicitly public static final. The list order fixes the 1-based parameter indexes the fill
     * methods use, and extra payoff columns are appended after the last entry.
     */
    public interface OutputNWayTableColumns {
        /**
         * Simple two-way: val is parameter 7, so extra payoffs start at parameter 8.
         */
        List<String> SENSITIVITY_SIMPLE_2WAY = List.of("variable1 DOUBLE",
                "variable2 DOUBLE",
                "variable1Name VARCHAR",
                "variable2Name VARCHAR",
                "strategyIndex INT",
                "strategy VARCHAR",
                "val DOUBLE"
        );
        /**
         * Cost-effectiveness two-way: cost and eff take parameters 7 and 8, and extra payoffs
         * start at 9.
         */
        List<String> SENSITIVITY_CE_2WAY = List.of("variable1 DOUBLE",
                "variable2 DOUBLE",
                "variable1Name VARCHAR",
                "variable2Name VARCHAR",
                "strategyIndex INT",
                "strategy VARCHAR",
                "cost DOUBLE",
                "eff DOUBLE"
        );

        /**
         * Simple three-way: val is parameter 9, and extra payoffs start at 10.
         */
        List<String> SENSITIVITY_SIMPLE_3WAY = List.of("variable1 DOUBLE",
                "variable2 DOUBLE",
                "variable3 DOUBLE",
                "variable1Name VARCHAR",
                "variable2Name VARCHAR",
                "variable3Name VARCHAR",
                "strategyIndex INT",
                "strategy VARCHAR",
                "val DOUBLE"
        );
        /**
         * Cost-effectiveness three-way: cost and eff take parameters 9 and 10, and extra payoffs
         * start at 11.
         */
        List<String> SENSITIVITY_CE_3WAY = List.of("variable1 DOUBLE",
                "variable2 DOUBLE",
                "variable3 DOUBLE",
                "variable1Name VARCHAR",
                "variable2Name VARCHAR",
                "variable3Name VARCHAR",
                "strategyIndex INT",
                "strategy VARCHAR",
                "cost DOUBLE",
                "eff DOUBLE"
        );
    }

    @Override
    public void createTables(ReportParameters params) throws SQLException {
        // Each table must be created before its fill step, since the fill methods only insert
        // rows.
        createCommonTables();
        fillCommonTables(params);
        createNWayTables();
        fillNWayTables();
    }
    
    /**
     * Any NullPointerException raised while reading dimensions, variables or the
     * willingness-to-pay value is caught and logged, so the design parameters can be left without
     * the chart entries.
     */
    @Override
    public void updateParameters(ReportParameters params) {
        Map<String, Object> designParams = params.getReportDesignParameters();
        
        try {
            Map<String, Object> d2wayChartProps = new HashMap<>();
            List<SensDimension> dimensions = getSensitivityOutput().getSensVariableUtil().sensitivityDimensions;
            
            // The first dimension always drives the x axis and the second the y axis, even for
            // three-way output.
            SensVar var1 = dimensions.get(0).getMainSensVar();
            double xMin = var1.getLow();
            double xMax = var1.getHigh();
            // Steps are interval counts, not step sizes; the size is worked out below as range
            // over intervals.
            double xSteps = dimensions.get(0).getIntervals();

            String labelTrimmed = var1.getVariable().getLabelTrimmed();
            // With no trimmed label the bare variable name is the title; otherwise the label is
            // passed through getLinearString with 40 and followed by the name in parentheses.
            String xAxisTitle = labelTrimmed.isEmpty() ? var1.getVarName() :
                    (StringUtil.getLinearString(labelTrimmed, 40) + " (" + var1.getVarName()+")");

            SensVar var2 = dimensions.get(1).getMainSensVar();
            double yMin = var2.getLow();
            double yMax = var2.getHigh();
            double ySteps = dimensions.get(1).getIntervals();
            
            labelTrimmed = var2.getVariable().getLabelTrimmed();
            String yAxisTitle = labelTrimmed.isEmpty() ? var2.getVarName() :
                    (StringUtil.getLinearString(labelTrimmed, 40) + " (" + var2.getVarName()+")");

            // Major unit is (max - min) / intervals; for example low 0, high 10 and 5 intervals
            // give a step of 2.
            GraphTools.putReportDesignAxesOptions(d2wayChartProps, xMin, xMax, (xMax-xMin)/xSteps, null, xAxisTitle,
                    yMin, yMax, (yMax-yMin)/ySteps, null, yAxisTitle);
 
            String title = "Sensitivity Analysis on "+var1.getVarName()+" and "+var2.getVarName();
            if (isCE){
                // The report design parameters are checked first, and the data provider parameters
                // are used only when the design value is null.
                Double wtp = (Double)params.getReportDesignParameters().get("willingnessToPay");
                if (wtp == null) {
                    wtp = (Double)params.getDataProviderParameters().get("willingnessToPay");
                }
                // formatWTP is also reached when both lookups return null.
                title += " \n(Net Benefit, WTP=" + formatWTP(wtp) + ")";
            }
            d2wayChartProps.put("ChartTitle", title);

            if (variablesNum == 2) {
                // The same property map is stored under both the plain key and, for
                // cost-effectiveness, the NMB key, so both charts share one set of axes and one
                // title.
                designParams.put("sens2wayXYisoChart", d2wayChartProps);
                if (isCE) designParams.put("sens2wayNMBXYisoChart", d2wayChartProps);
            } else if (variablesNum == 3) {
                designParams.put("sens3wayXYisoChart", d2wayChartProps);
                if (isCE) designParams.put("sens3wayNMBXYisoChart", d2wayChartProps);
            }
        }
        catch (NullPointerException ne){
            LoggingUtil.getLog().error("", ne);
        }
    }

    /**
     * Without a tree document proxy the value is shown with Double.toString; otherwise it is
     * formatted using the tree's preference cache.
     */
    private String formatWTP(Double wtp) {
        return getSensitivity().getTreeDocumentProxy() == null ? wtp.toString() :
            TreePreferencesUtils.formatWTP(getSensitivity().getTreeDocumentProxy().getPreferences().getTreePreferencesCache(), wtp);
    }

    private void createNWayTables() throws SQLException {
        // Extra payoff numbers come from the tree preferences and are turned into column names, so
        // number 3 becomes "Payoff_3 DOUBLE".
        var extraPayoffNums = TreePreferencesUtils.getExtraPayoffs(getSensitivityOutput().getTreeDoc().getPreferences().getTreePreferencesCache());
        List<String> cols = extraPayoffNums.stream().map((i) -> "Payoff_" + String.valueOf(i) + " DOUBLE").toList();

        // The same four-way choice, on isCE and variablesNum, is made again in fillNWayTables; the
        // two must stay in step so each fill method targets the table that was created.
        if (!isCE) {
            if (variablesNum == 2) {
                createTable("SensitivitySimpleTwoWay",
                        Stream.concat(OutputNWayTableColumns.SENSITIVITY_SIMPLE_2WAY.stream(), cols.stream()).toList());
            } else if (variablesNum == 3) {
                createTable(SENSITIVITY_SIMPLE_3WAY,
                        Stream.concat(OutputNWayTableColumns.SENSITIVITY_SIMPLE_3WAY.stream(), cols.stream()).toList());
            }
        } else {
            if (variablesNum == 2) {
                createTable(SENSITIVITY_CE_2WAY,
                        Stream.concat(OutputNWayTableColumns.SENSITIVITY_CE_2WAY.stream(), cols.stream()).toList());
            } else if (variablesNum == 3) {
                createTable(SENSITIVITY_CE_3WAY,
                        Stream.concat(OutputNWayTableColumns.SENSITIVITY_CE_3WAY.stream(), cols.stream()).toList());
            }
        }
    }

    private void fillNWayTables() throws SQLException {
        if (isCE) {
            if (variablesNum == 2){
                fill2WayCE();
            } else if (variablesNum == 3){
                fill3WayCE();
            }
        } else {
            if (variablesNum == 2){
                fill2WaySimple();
            } else if (variablesNum == 3){
                fill3WaySimple();
            }
        }
    }

    /**
     * Writes one row for every combination of the three dimensions' interval values and every
     * strategy. For example, 3 x 4 x 2 intervals and 2 strategies give 48 inserts.
     */
    private void fill3WayCE() throws SQLException {
        int branchCt = getSensitivity().getNumBranches();
        final List<String> strategyNames = getOptionNames();
        List<Double> dataD1 = getIntervalValues(getSensitivityOutput(), 0);
        List<Double> dataD2 = getIntervalValues(getSensitivityOutput(), 1);
        List<Double> dataD3 = getIntervalValues(getSensitivityOutput(), 2);

        final SensVariableUtil data_ = getSensitivityOutput().getSensVariableUtil();
        final String var1Name = data_.dim(0).getMainSensVar().getVarName();
        final String var2Name = data_.dim(1).getMainSensVar().getVarName();
        final String var3Name = data_.dim(2).getMainSensVar().getVarName();

        // Each list holds one array per strategy, indexed [third dim][second dim][first dim],
        // which is the reverse of the loop nesting order.
        final List<double[][][]> chartData0 = getSensitivityOutput().create3WayValuesList(PrefConst.CEType.CETYPE_COST);
        final List<double[][][]> chartData1 = getSensitivityOutput().create3WayValuesList(PrefConst.CEType.CETYPE_EFF);
        
        int eloCount = getSensitivityOutput().getExtraPayoffsCt(); 
        var extraPayoffNums = TreePreferencesUtils.getExtraPayoffs(getSensitivityOutput().getTreeDoc().getPreferences().getTreePreferencesCache());

        // The parameter count is derived from getExtraPayoffsCt, while the loop below binds one
        // parameter per entry of extraPayoffNums.
        PreparedStatement ps = prepareInsertRequest(SENSITIVITY_CE_3WAY, 10 + (eloCount > 0 ? eloCount - 2 : 0));

        for (int i = 0; i < dataD1.size(); i++) {
            for (int k = 0; k < dataD2.size(); k++) {
                for (int k2 = 0; k2 < dataD3.size(); k2++) {
                    // Strategy index j selects both the value arrays and the name from
                    // getOptionNames, so that list is expected to hold at least branchCt names.
                    for (int j = 0; j != branchCt; j++) {
                        ps.setDouble(1, dataD1.get(i));
                        ps.setDouble(2, dataD2.get(k));
                        ps.setDouble(3, dataD3.get(k2));
                        ps.setString(4, var1Name);
                        ps.setString(5, var2Name);
                        ps.setString(6, var3Name);
                        ps.setInt(7, j);
                        ps.setString(8, strategyNames.get(j));
                        // Cost and effectiveness go to parameters 9 and 10, matching the column
                        // order in SENSITIVITY_CE_3WAY.
                        ps.setDouble(9, chartData0.get(j)[k2][k][i]);
                        ps.setDouble(10, chartData1.get(j)[k2][k][i]);
                        for (int l=0; l < extraPayoffNums.size(); l++){
                            // Extra payoff numbers are 1-based, hence the -1 when indexing the
                            // extras matrix, which is laid out
                            // [payoff][strategy][third][second][first].
                            ps.setDouble(11+l, getSensitivityOutput().getRawDataMatrix_Extras()[extraPayoffNums.get(l)-1][j][k2][k][i]);
                        }

                        // Each row is executed on its own; the prepared statement is reused, with
                        // every parameter bound again for each row.
                        ps.execute();
                    }
                }
            }
        }
    }

    /**
     * Two-way counterpart of fill3WayCE: one row per first-dimension value, second-dimension value
     * and strategy.
     */
    private void fill2WayCE() throws SQLException {
        int branchCt = getSensitivity().getNumBranches();
        final List<String> strategyNames = getOptionNames();
        List<Double> dataD1 = getIntervalValues(getSensitivityOutput(), 0);
        List<Double> dataD2 = getIntervalValues(getSensitivityOutput(), 1);

        final SensVariableUtil data_ = getSensitivityOutput().getSensVariableUtil();
        final String var1Name = data_.dim(0).getMainSensVar().getVarName();
        final String var2Name = data_.dim(1).getMainSensVar().getVarName();

        // Per-strategy arrays are indexed [second dim][first dim].
        final List<double[][]> chartData0 = getSensitivityOutput().create2WayValuesList(PrefConst.CEType.CETYPE_COST);
        final List<double[][]> chartData1 = getSensitivityOutput().create2WayValuesList(PrefConst.CEType.CETYPE_EFF);
        int eloCount = getSensitivityOutput().getExtraPayoffsCt();
        var extraPayoffNums = TreePreferencesUtils.getExtraPayoffs(getSensitivityOutput().getTreeDoc().getPreferences().getTreePreferencesCache());

        // As in the three-way case, the parameter count comes from getExtraPayoffsCt, while
        // binding follows extraPayoffNums.
        PreparedStatement ps = prepareInsertRequest(SENSITIVITY_CE_2WAY, 8 + (eloCount > 0 ? eloCount - 2 : 0));
        for (int i = 0; i < dataD1.size(); i++) {
            for (int k = 0; k < dataD2.size(); k++) {
                for (int j = 0; j != branchCt; j++) {
                    ps.setDouble(1, dataD1.get(i));
                    ps.setDouble(2, dataD2.get(k));
                    ps.setString(3, var1Name);
                    ps.setString(4, var2Name);
                    ps.setInt(5, j);
                    ps.setString(6, strategyNames.get(j));
                    ps.setDouble(7, chartData0.get(j)[k][i]);
                    ps.setDouble(8, chartData1.get(j)[k][i]);
                    for (int l=0; l < extraPayoffNums.size(); l++){
                        // Two-way output occupies index 0 of the extras matrix's third-dimension
                        // slot.
                        ps.setDouble(9+l, getSensitivityOutput().getRawDataMatrix_Extras()[extraPayoffNums.get(l)-1][j][0][k][i]);
                    }
                    ps.execute();
                }
            }
        }
    }

    /**
     * Non-CE three-way fill: a single value column takes the place of cost and effectiveness, so
     * extra payoffs shift down to start at parameter 10.
     */
    private void fill3WaySimple() throws SQLException {
        int branchCt = getSensitivity().getNumBranches();
        final List<String> strategyNames = getOptionNames();
        List<Double> dataD1 = getIntervalValues(getSensitivityOutput(), 0);
        List<Double> dataD2 = getIntervalValues(getSensitivityOutput(), 1);
        List<Double> dataD3 = getIntervalValues(getSensitivityOutput(), 2);

        final SensVariableUtil data_ = getSensitivityOutput().getSensVariableUtil();
        final String var1Name = data_.dim(0).getMainSensVar().getVarName();
        final String var2Name = data_.dim(1).getMainSensVar().getVarName();
        final String var3Name = data_.dim(2).getMainSensVar().getVarName();

        // NOT_CETYPE asks for the plain payoff values per strategy, with the same
        // [third][second][first] layout as the CE lists.
        final List<double[][][]> chartData = getSensitivityOutput().create3WayValuesList(PrefConst.CEType.NOT_CETYPE);
        int eloCount = getSensitivityOutput().getExtraPayoffsCt();
        var extraPayoffNums = TreePreferencesUtils.getExtraPayoffs(getSensitivityOutput().getTreeDoc().getPreferences().getTreePreferencesCache());

        // Here the count is 9 plus one less than getExtraPayoffsCt when that is positive.
        PreparedStatement ps = prepareInsertRequest(SENSITIVITY_SIMPLE_3WAY, 9 + (eloCount > 0 ? eloCount - 1 : 0));
        for (int i = 0; i < dataD1.size(); i++) {
            for (int k = 0; k < dataD2.size(); k++) {
                for (int k2 = 0; k2 < dataD3.size(); k2++) {
                    for (int j = 0; j != branchCt; j++) {
                        ps.setDouble(1, dataD1.get(i));
                        ps.setDouble(2, dataD2.get(k));
                        ps.setDouble(3, dataD3.get(k2));
                        ps.setString(4, var1Name);
                        ps.setString(5, var2Name);
                        ps.setString(6, var3Name);
                        ps.setInt(7, j);
                        ps.setString(8, strategyNames.get(j));
                        ps.setDouble(9, chartData.get(j)[k2][k][i]);

                        for (int l=0; l < extraPayoffNums.size(); l++){
                            // Same 1-based payoff lookup as the CE case, using the full
                            // three-index grid position.
                            ps.setDouble(10+l, getSensitivityOutput().getRawDataMatrix_Extras()[extraPayoffNums.get(l)-1][j][k2][k][i]);
                        }

                        ps.execute();
                    }
                }
            }
        }
    }

    /**
     * Non-CE two-way fill, writing to the table created under the literal name
     * "SensitivitySimpleTwoWay".
     */
    private void fill2WaySimple() throws SQLException {
        int branchCt = getSensitivity().getNumBranches();
        final List<String> strategyNames = getOptionNames();
        List<Double> dataD1 = getIntervalValues(getSensitivityOutput(), 0);
        List<Double> dataD2 = getIntervalValues(getSensitivityOutput(), 1);

        final SensVariableUtil data_ = getSensitivityOutput().getSensVariableUtil();
        final String var1Name = data_.dim(0).getMainSensVar().getVarName();
        final String var2Name = data_.dim(1).getMainSensVar().getVarName();

        final List<double[][]> chartData = getSensitivityOutput().create2WayValuesList(PrefConst.CEType.NOT_CETYPE);
        var extraPayoffNums = TreePreferencesUtils.getExtraPayoffs(getSensitivityOutput().getTreeDoc().getPreferences().getTreePreferencesCache());

        // The parameter count here is 7 plus the number of extra payoff columns, matching the
        // created table exactly; one extra payoff gives 8 parameters.
        PreparedStatement ps = prepareInsertRequest("SensitivitySimpleTwoWay", 7 + extraPayoffNums.size());
        for (int i = 0; i < dataD1.size(); i++) {
            for (int k = 0; k < dataD2.size(); k++) {
                for (int j = 0; j != branchCt; j++) {
                    ps.setDouble(1, dataD1.get(i));
                    ps.setDouble(2, dataD2.get(k));
                    ps.setString(3, var1Name);
                    ps.setString(4, var2Name);
                    ps.setInt(5, j);
                    ps.setString(6, strategyNames.get(j));
                    // Value for strategy j at grid point (first index i, second index k), read as
                    // [k][i].
                    ps.setDouble(7, chartData.get(j)[k][i]);
                    for (int l=0; l<extraPayoffNums.size(); l++){
                        // Extra payoffs are bound from parameter 8 onward, reading third-dimension
                        // slot 0 as in fill2WayCE.
                        ps.setDouble(8+l, getSensitivityOutput().getRawDataMatrix_Extras()[extraPayoffNums.get(l)-1][j][0][k][i]);
                    }
                    ps.execute();
                }
            }
        }
    }
}
