/*
 * Gathers one strategy's cost-effectiveness figures at one variable value. It reads that
 * strategy's map from OneWayMicrosimVariableValues, and for each of the eight figures it falls
 * back to the strategy's own value when the map has no entry. The package-private fields are read
 * directly by OneWayMicrosimTablesBuilder.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.internal;

import com.dradalia.treeagepro.analysis.reports.costeffect.CEStrategy;

import java.util.Map;

public class OneWayMicrosimItemData {
    Double cost;
    Double eff;

    Double incrCost;
    Double incrEff;
    Double incrCE;
    Double avgCE;
    String marg;
    String subset;

    public OneWayMicrosimItemData(OneWayMicrosimVariableValues valuesMaps, Double varIndex, CEStrategy strategy) {
        // The +1 matches the one-based strategy keys used when the tables builder stores values,
        // so original order 0 reads key '1'. getEVs creates an empty map when none exists, so an
        // absent value arrives here as null and triggers the fallback.
        Map<String, Object> evMap = valuesMaps.getEVs(1 + strategy.getOrigOrder(), varIndex);
        cost = (Double)evMap.get("COST");
        eff = (Double)evMap.get("EFF");
        incrCost = (Double)evMap.get("INCRCOST");
        incrEff = (Double)evMap.get("INCREFF");
        incrCE = (Double)evMap.get("INCRCE");
        avgCE = (Double)evMap.get("AVGCE");
        marg = (String)evMap.get("MARGINALSPECIAL");
        subset = (String)evMap.get("SUBSET");
        if (cost == null)
            cost = strategy.getCost();
        if (eff == null)
            eff = strategy.getEff();

        if (incrCost == null)
            incrCost = strategy.getIncrCost();
        if (incrEff == null)
            incrEff = strategy.getIncrEff();
        if (incrCE == null)
            incrCE = strategy.getMarginalValue();
        if (avgCE == null)
            avgCE = strategy.getAvgCE();
        if (marg == null)
            marg = strategy.getMarginalSpecial();
        if (subset == null)
            subset = strategy.getSubset();
    }
}
