/*
 * Derives chart parameter maps for sensitivity reports from the data provider parameters held by
 * the report helper. It covers baseline expected values for cost, effectiveness and NMB,
 * comparator-minus-baseline differences, the ICER baseline, and strategy labels. Stored parameter
 * names carry 1-based strategy suffixes such as "baselineEVCost2", while callers pass 0-based
 * indexes that are shifted by one here. With a single strategy, the unsuffixed names are read
 * instead. The nested records carry chart series data and are Serializable.
 */
package com.dradalia.treeagepro.report.sensitivity;

import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Doubles;
import com.dradalia.treeagepro.analysis.reports.basic.SensitivityStrategyInfo;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.math.DoublePoint;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class SensitivityReportsUtil {

    /**
     * One INMB series: its plotted points, the threshold positions along it, and the WTP it was
     * drawn at.
     */
    public record INMBSeriesData(
            String seriesName, String variable, List<DoublePoint> points, List<Double> thresholds, Double wtp
    ) implements Serializable { }

    public record ICERThresholdData(String attr, Double var, Double expValue) implements Serializable { }

    /**
     * updateName returns a new record that shares the same variable and points references and
     * changes only the name.
     */
    public record ICERSeriesData(String seriesName, String variable, List<DoublePoint> points) implements Serializable {
        public ICERSeriesData updateName(String newName) {
            return new ICERSeriesData(newName, variable, points);
        }
    }


    /**
     * When indexes is null, index becomes -1: the baseline is then picked across all strategies
     * and the key is plain "baselineEV". Otherwise indexes[0] is 0-based, so {1} yields key
     * "baselineEV2". Any attribute other than COST or EFF takes the NMB branch, where
     * willingnessToPay is unboxed to double and so must be non-null.
     */
    public static ImmutableMap<String, Object> getParameters(PrefConst.Attributes attribute, ReportHelper helper,
                                                             int[] indexes, Double willingnessToPay)
    {
        int index = indexes == null ? -1 : indexes[0];
        Double baselineEV;
        if (attribute == PrefConst.Attributes.COST) {
            baselineEV = SensitivityReportsUtil.getBaselineCost(helper, index);
        } else if (attribute == PrefConst.Attributes.EFF) {
            baselineEV = SensitivityReportsUtil.getBaselineEffectiveness(helper, index);
        } else {
            // Net Monetary Benefit
            baselineEV = SensitivityReportsUtil.getBaselineNMB(helper, index, willingnessToPay);
        }
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        // The key is left out when no baseline could be found, since ImmutableMap rejects null
        // values.
        if (baselineEV != null) {
            builder.put("baselineEV" + (index<0? "" : (index+1)), baselineEV);
        }

        if (attribute == PrefConst.Attributes.NMB) {
            builder.put("willingnessToPay", willingnessToPay);
        }

        return builder.build();
    }

    /**
     * indexes holds {comparator, baseline}, both 0-based. For example, with label "baselineEVCost"
     * and indexes {2, 0}, baselineEV becomes the value of baselineEVCost3 minus the value of
     * baselineEVCost1. If the baseline value is absent, only the strategy entries are returned.
     * When the baseline is present, the comparator value must be too, or unboxing throws.
     */
    public static ImmutableMap<String, Object> getIncrParameters(ReportHelper helper, String attributeValueLabel, int[] indexes) {
        int comparatorIndex = indexes[0] + 1;
        int baselineIndex = indexes[1] + 1;
        ImmutableMap<String, Object> strategiesParams =
                SensitivityReportsUtil.getStrategies(helper, comparatorIndex, baselineIndex);
        Map<String, Object> dataProviderParameters = helper.getDataContextInput().getReportParameters().getDataProviderParameters();
        Double baselineEV = (Double) dataProviderParameters.get(attributeValueLabel + baselineIndex);
        if (baselineEV == null) {
            return strategiesParams;
        }
        // comparator EV - baseline EV
        double diff = (Double) dataProviderParameters.get(attributeValueLabel + comparatorIndex) - baselineEV;
        return ImmutableMap.<String, Object>builder()
                .putAll(strategiesParams)
                .put("baselineEV", diff)
                .build();
    }

    public static ImmutableMap<String, Object> getINMBParameters(ReportHelper helper, int[] indexes, Double willingnessToPay) {
        boolean invertEff = isInvertEff(helper);
        boolean monetaryScale = isMonetaryScale(helper);
        int comparatorIndex = indexes[0] + 1;
        int baselineIndex = indexes[1] + 1;
        var builder = ImmutableMap.<String, Object>builder();
        ImmutableMap<String, Object> strategiesParams =
                SensitivityReportsUtil.getStrategies(helper, comparatorIndex, baselineIndex);
        // Put first and always; ImmutableMap.Builder rejects a null value, so willingnessToPay
        // must be set.
        builder.put("willingnessToPay", willingnessToPay);
        builder.putAll(strategiesParams);
        Map<String, Object> dataProviderParameters = helper.getDataContextInput().getReportParameters().getDataProviderParameters();
        Double baselineEVCost = (Double) dataProviderParameters.get("baselineEVCost" + baselineIndex);
        // Only the baseline cost is checked; once it is present, the baseline effectiveness and
        // both comparator values are unboxed and must exist.
        if(baselineEVCost == null) {
            return builder.build();
        }
        double baselineEVEff = (Double) dataProviderParameters.get("baselineEVEff" + baselineIndex);

        //diff between mean net benefit of the incremental strategy and the mean net benefit of baseline strategy
        double lastNMB = MathUtils.netBenefit(baselineEVCost, baselineEVEff, monetaryScale, willingnessToPay, invertEff);
        // baselineEV is the comparator's net benefit minus the baseline's net benefit, both
        // computed at the same WTP and scale flags.
        double firstNMB = MathUtils.netBenefit((Double) dataProviderParameters.get("baselineEVCost" + comparatorIndex),
                (Double) dataProviderParameters.get("baselineEVEff" + comparatorIndex), monetaryScale, willingnessToPay, invertEff);

        return builder.put("baselineEV", firstNMB - lastNMB).build();
    }

    public static ImmutableMap<String, Object> getICERParameters(ReportHelper helper, int[] indexes, Double willingnessToPay) {
        var builder = ImmutableMap.<String, Object>builder();
        if (indexes != null) {
            int comparatorIndex = indexes[0] + 1;
            int baselineIndex = indexes[1] + 1;
            ImmutableMap<String, Object> strategiesParams =
                    SensitivityReportsUtil.getStrategies(helper, comparatorIndex, baselineIndex);
            builder.putAll(strategiesParams);
            Map<String, Object> dataProviderParameters = helper.getDataContextInput().getReportParameters().getDataProviderParameters();
            // For example, indexes {1, 0} looks up "baselineICER_2_1".
            String paramName = "baselineICER" + '_' + comparatorIndex + '_' + baselineIndex;
            Double baselineICER = (Double) dataProviderParameters.get(paramName);
            if (baselineICER != null) {
                builder.put("baselineEV", baselineICER);
            }
        }

        // Always added, even when indexes is null, so a null willingnessToPay makes the builder
        // throw; hideBaselineStrategy is always true in this map.
        builder.put("willingnessToPay", willingnessToPay);
        builder.put("hideBaselineStrategy", true);

        return builder.build();
    }

    /**
     * Takes 1-based indexes but reads the node label list 0-based, hence the minus one.
     */
    private static ImmutableMap<String, Object> getStrategies(ReportHelper helper, int comparatorIndex, int baselineIndex) {
        SensitivityStrategyInfo strategyInfo = TornadoReport.getSensitivityOutput(helper).getStrategyInfo();
        String comparator = strategyInfo.getNodeLabels().get(comparatorIndex - 1);
        String baseline = strategyInfo.getNodeLabels().get(baselineIndex - 1);
        return ImmutableMap.of("comparatorIndex", comparatorIndex,
                "baselineIndex", baselineIndex, "comparator", comparator, "baseline", baseline);
    }

    /**
     * One strategy or fewer reads the unsuffixed names. A negative index takes the largest NMB
     * across all strategies. Otherwise index + 1 selects one strategy. For example, with 3
     * strategies and index -1, strategies 1 to 3 are evaluated, and if any one is missing cost or
     * effectiveness the result is null.
     */
    public static Double getBaselineNMB(ReportHelper helper, int baselineIndex, double willingnessToPay) {
        int sensitivityStrategyCt = TornadoReport.getSensitivityOutput(helper).getStrategyCt();
        boolean invertEff = isInvertEff(helper);
        boolean monetaryScale = isMonetaryScale(helper);

        if (sensitivityStrategyCt <= 1) {
            //single strategy: use unindexed param names
            return getNMB(helper, willingnessToPay, invertEff, monetaryScale, "baselineEVCost", "baselineEVEff");
        }
        else if (baselineIndex < 0) {
            // 'baseline' is determined by the maximum NMB
            double[] nmbs = new double[sensitivityStrategyCt];
            for (int i = 1; i <= sensitivityStrategyCt; i++) {
                Double nmb = getNMB(helper, willingnessToPay, invertEff, monetaryScale, "baselineEVCost" + i,
                        "baselineEVEff" + i);
                if (nmb == null) {
                    return null;
                }
                nmbs[i-1] = nmb;
            }
            return Doubles.max(nmbs);
        }
        else {
            //use dataProviderParameters
            return getNMB(helper, willingnessToPay, invertEff, monetaryScale, "baselineEVCost" + (baselineIndex+1),
                    "baselineEVEff" + (baselineIndex+1));
        }
    }

    /**
     * Returns null when either parameter is missing, so callers can tell missing data apart from a
     * computed value.
     */
    private static Double getNMB(ReportHelper helper, double willingnessToPay, boolean invertEff, boolean monetaryScale,
                                 String baselineEVCostParamName, String baselineEVEffParamName) {
        Double cost = (Double) getParam(helper, baselineEVCostParamName);
        Double eff = (Double) getParam(helper, baselineEVEffParamName);
        if (cost == null || eff == null) {
            return null;
        }
        return MathUtils.netBenefit(cost, eff, monetaryScale, willingnessToPay, invertEff);
    }

    /**
     * Same three cases as getBaselineNMB, but with no explicit baseline the cheapest strategy's
     * cost is used.
     */
    public static Double getBaselineCost(ReportHelper helper, int baselineIndex) {
        int sensitivityStrategyCt = TornadoReport.getSensitivityOutput(helper).getStrategyCt();

        if (sensitivityStrategyCt <= 1) {
            //single strategy: use unindexed param names
            return (Double)getParam(helper, "baselineEVCost");
        }
        else if (baselineIndex < 0) {
            // 'baseline' is determined by the minimum cost
            double[] values = new double[sensitivityStrategyCt];
            for (int i = 1; i <= sensitivityStrategyCt; i++) {
                Double entry = (Double) getParam(helper, "baselineEVCost" + i);
                if (entry == null) {
                    return null;
                }
                values[i-1] = entry;
            }
            return Doubles.min(values);
        }
        else {
            //use dataProviderParameters
            return (Double) getParam(helper, "baselineEVCost" + (baselineIndex+1));
        }
    }

    /**
     * Same three cases; with no explicit baseline, the best effectiveness is taken, which is the
     * minimum when effectiveness is inverted.
     */
    public static Double getBaselineEffectiveness(ReportHelper helper, int baselineIndex) {
        int sensitivityStrategyCt = TornadoReport.getSensitivityOutput(helper).getStrategyCt();
        boolean invertEff = isInvertEff(helper);

        if (sensitivityStrategyCt <= 1) {
            //single strategy: use unindexed param names
            return (Double) getParam(helper, "baselineEVEff");
        }
        else if (baselineIndex < 0) {
            double[] values = new double[sensitivityStrategyCt];
            for (int i = 1; i <= sensitivityStrategyCt; i++) {
                Double entry = (Double) getParam(helper, "baselineEVEff" + i);
                if (entry == null) {
                    return null;
                }
                values[i-1] = entry;
            }
            // minimum if effectiveness is inverted, otherwise maximum
            return invertEff ? Doubles.min(values) : Doubles.max(values);
        }
        else {
            //use dataProviderParameters
            return (Double) getParam(helper, "baselineEVEff" + (baselineIndex+1));
        }
    }

    /**
     * For example, baselineIndex 0 and parameterIndex 2 give "baselineEV1_2", while baselineIndex
     * -1 gives "baselineEV_2".
     */
    public static Double getBaselineExtraPayoff(ReportHelper helper, int baselineIndex, int parameterIndex) {
        return (Double) getParam(helper, "baselineEV" + (baselineIndex<0? "" : (baselineIndex+1)) + "_" + parameterIndex);
    }

    private static boolean isInvertEff(ReportHelper helper) {
        Boolean invertEff = (Boolean) getParam(helper, "invertIncrementalEff");
        // Defaults to false when the parameter was never set.
        return Objects.requireNonNullElse(invertEff, false);
    }

    private static boolean isMonetaryScale(ReportHelper helper) {
        Boolean monetaryScale = (Boolean) getParam(helper, "monetaryScale");
        // Defaults to true when absent, the opposite of the invertEff default.
        return Objects.requireNonNullElse(monetaryScale, true);
    }

    private static Object getParam(ReportHelper helper, String paramName) {
        return helper.getDataContextInput().getReportParameters().getDataProviderParameters().get(paramName);
    }

}
