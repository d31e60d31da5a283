/*
 * Writes one-way sensitivity results for a single variable into report tables, using prepared
 * insert statements from the manager. The constructor fixes the variable's name and its interval
 * values. create then takes the cost-effectiveness path or the simple path according to
 * manager.isCE(). Each path loops over the interval values, and for each value over the strategies
 * or CE strategy rows, binding one parameter per column and adding a batch entry. It then runs the
 * batch once at the end. Extra payoff columns, when the tree preferences list any, follow the
 * fixed columns.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.internal;

import com.dradalia.treeagepro.analysis.reports.costeffect.CEStrategy;
import com.dradalia.treeagepro.analysis.reports.costeffect.internal.CEDecisionInfoImpl;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityDataManager;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * 1Way or interval values table builder
 *
 */
public class OneWayTablesBuilder extends SensitivityTablesBuilder
{
    /**
     * Index of this variable in the manager's variable list; it is also passed to
     * CEDecisionInfoImpl so the CE rows are computed for this variable.
     */
    protected int varNumber;
    protected String varName;
    protected List<Double> varValues;

    public OneWayTablesBuilder(SensitivityDataManager manager, int varNumber)
    {
        super(manager);
        this.varNumber = varNumber;
        varName = manager.getVariableNames().get(varNumber);
        // One group of rows is written per entry of this list, and its index i also selects the
        // matching position in the per-value result arrays.
        varValues = SensitivityDataManager.getIntervalValues(out, varNumber);
    }

    public void create() throws SQLException
    {
        if (manager.isCE())
            createCE();
        else
            createSimple();
    }

    protected void createSimple() throws SQLException
    {
        List<Integer> extras = TreePreferencesUtils.getExtraPayoffs(out.getTreeDoc().getPreferences().getTreePreferencesCache());
        // Five fixed columns plus one per extra payoff; with two extras the statement has 7
        // parameters, and the extras fill parameters 6 and 7.
        PreparedStatement q1 = manager.prepareInsertRequest("SensitivitySimple", 5 + extras.size());

        for (int i = 0; i < varValues.size(); ++i)
        {
            Double varValue = varValues.get(i);

            for (int j = 0; j < branches; ++j)
            {
                q1.setDouble(1, varValue);
                q1.setString(2, varName);
                q1.setInt(3, j);
                q1.setString(4, optionNames.get(j));
                // Expected value of strategy j at the i-th interval value, read from the non-CE
                // result series.
                q1.setDouble(5, out.get1WayValues(PrefConst.CEType.NOT_CETYPE, j)[i]);
                for (int k = 0; k < extras.size(); ++k)
                {
                    // Extra payoff numbers from preferences are 1-based while the extras matrix is
                    // 0-based, so extra 3 reads row 2.
                    int extra = extras.get(k) - 1;
                    q1.setDouble(6 + k, out.getRawDataMatrix_Extras()[extra][j][0][0][i]);
                }
                q1.addBatch();
            }
        }
        // No row reaches the table until this single batch runs; an empty value list leaves the
        // batch empty.
        q1.executeBatch();
    }

    public void createCE() throws SQLException
    {
        // Writes the decision rows first, then the per-strategy sensitivity rows; each method
        // builds a fresh CEDecisionInfoImpl for every interval value.
        fillCEDecisionTable();
        fillCESensitivity();
    }

    //fill CE decision table
    public void fillCEDecisionTable() throws SQLException
    {
        PreparedStatement q1 = manager.prepareInsertRequest("CEDecisionInfo", 13);

        for (int i = 0; i < varValues.size(); ++i)
        {
            CEDecisionInfoImpl ceDecisionInfo = new CEDecisionInfoImpl(out, i, varNumber);
            List<CEStrategy> strategies = ceDecisionInfo.createTableData();
            for (CEStrategy strategy : strategies)
            {
                q1.setDouble(1, varValues.get(i));
                q1.setString(2, varName);
                // Rows named dominated or undominated keep that name, and any other row is labeled
                // with the option name at its original order index.
                String optNames = (!"dominated".equals(strategy.getName()) && !"undominated".equals(strategy.getName()))
                        ? optionNames.get(strategy.getOrigOrder()) : strategy.getName();
                q1.setString(3, optNames);
                q1.setDouble(4, strategy.getCost());
                q1.setDouble(5, strategy.getEff());
                q1.setDouble(6, strategy.getIncrCost());
                q1.setDouble(7, strategy.getIncrEff());
                q1.setDouble(8, strategy.getIncrCE());
                q1.setString(9, strategy.getMarginalSpecial());
                q1.setDouble(10, strategy.getAvgCE());
                q1.setInt(11, strategy.getOrigOrder());
                q1.setInt(12, strategy.getRank());
                q1.setString(13, strategy.getSubset());
                q1.addBatch();
            }
        }
        q1.executeBatch();
    }

    // CE Sensitivity
    public void fillCESensitivity() throws SQLException
    {
        List<Integer> extras = TreePreferencesUtils.getExtraPayoffs(out.getTreeDoc().getPreferences().getTreePreferencesCache());
        // Eleven fixed columns, so the extra payoffs start at parameter 12.
        PreparedStatement q1 = manager.prepareInsertRequest("SensitivityCE", 11 + extras.size());

        for (int i = 0; i < varValues.size(); ++i)
        {
            CEDecisionInfoImpl ceDecisionInfo = new CEDecisionInfoImpl(out, i, varNumber);
            Double varValue = varValues.get(i);
            for (int j = 0; j < branches; ++j)
            {
                // Takes the j-th entry of the sorted strategy list, so rows follow sorted order
                // while column 3 records each strategy's original order.
                CEStrategy strategy = (CEStrategy) ceDecisionInfo.getStrategiesSorted().get(j);
                q1.setDouble(1, varValue);
                q1.setString(2, varName);
                q1.setInt(3, strategy.getOrigOrder());
                q1.setString(4, optionNames.get(strategy.getOrigOrder()));
                q1.setDouble(5, strategy.getCost());
                q1.setDouble(6, strategy.getEff());
                // Average cost per unit of effect, except that a zero effect stores the cost
                // itself instead of dividing: cost 500 with effect 2 stores 250, and cost 500 with
                // effect 0 stores 500.
                q1.setDouble(7, strategy.getEff() == 0 ? strategy.getCost() : strategy.getCost() / strategy.getEff());
                q1.setDouble(8, strategy.getIncrCost());
                q1.setDouble(9, strategy.getIncrEff());
                q1.setDouble(10, strategy.getMarginalValue());
                q1.setString(11, strategy.getMarginalSpecial());
                for (int k = 0; k < extras.size(); ++k)
                {
                    // Extras are read from the strategy's EV store by the preference's own number,
                    // unlike the simple path, which subtracts one to index a matrix.
                    q1.setDouble(12 + k, strategy.getEVStore().getExtra(extras.get(k)));
                }

                q1.addBatch();
            }
        }
        q1.executeBatch();
    }
}
