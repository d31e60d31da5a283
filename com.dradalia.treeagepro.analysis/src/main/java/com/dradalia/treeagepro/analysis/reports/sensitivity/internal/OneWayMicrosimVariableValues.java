/*
 * Holds a two-level lookup from variable value to strategy key to a mutable map of named results.
 * Empty maps are created on first access, so callers can read and write without checks. Strategy
 * keys are text, either a one-based index or a special-strategy alias, and the one-argument getEVs
 * always uses key '1'.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.internal;

import java.util.HashMap;
import java.util.Map;

public class OneWayMicrosimVariableValues {
        /**
         * Keyed by Double, so a lookup must use exactly the same value the data was stored under;
         * 2.2 and 2.2000000000000002 are different keys.
         */
        private Map<Double, Map<String, Map<String,Object> >> varValuesToStrategyEVs
                    = new HashMap<Double, Map<String, Map<String,Object>>>();

    public Map<String, Object> getEVs(SpecialStrategies specialStrategy, Double varIndex) {
        return getStrategyEVs(specialStrategy.strategyAlias, varIndex);
    }

    public Map<String, Object> getEVs(Double varIndex) {
        return getStrategyEVs(String.valueOf(1), varIndex);
    }

    public Map<String, Object> getEVs(Integer strategyIndex, Double varIndex) {
        return getStrategyEVs(strategyIndex.toString(), varIndex);
    }

    /**
     * Returns the live inner map, so a caller's puts change the stored data. Numeric indexes and
     * aliases share one key space.
     */
    private Map<String, Object> getStrategyEVs(String strategyIndex, Double varIndex) {
        Map<String, Map<String,Object>> allStrategyEVs = getStrategyEVsMap(varIndex);
        Map<String, Object> specificStrategyEVs = allStrategyEVs.get(strategyIndex);
        if(specificStrategyEVs == null) {
            specificStrategyEVs = new HashMap<String, Object>();
            allStrategyEVs.put(strategyIndex, specificStrategyEVs);
        }
        return specificStrategyEVs;
    }

    private Map<String, Map<String, Object>> getStrategyEVsMap(Double varIndex) {
        Map<String, Map<String, Object>> strategyMap = varValuesToStrategyEVs.get(varIndex);
        if(strategyMap == null) {
            strategyMap = new HashMap<String, Map<String, Object>>();
            varValuesToStrategyEVs.put(varIndex, strategyMap);
        }
        return strategyMap;
    }

    /**
     * The aliases match the keys fillRankings uses, so the dominated and undominated strategies
     * sit beside the numbered strategies under the same variable value.
     */
    public static enum SpecialStrategies {
        DOMINATED("dominated"),
        UNDOMINATED("undominated");

        private String strategyAlias;

        private SpecialStrategies(String strategyAlias) {
            this.strategyAlias = strategyAlias;
        }

        public String getStrategyAlias() {
            return strategyAlias;
        }
    }
}
