/*
 * Draws net monetary benefit against willingness-to-pay as one XY series per strategy.
 * extractDataImpl takes the SimpleParams from the report's data context, evaluates the NMB rows or
 * reuses those already cached on the params, and groups them by strategy name. evaluate runs the
 * cost-effectiveness analysis and computes one row for each strategy at each WTP step. save stores
 * the cached rows in the report parameters under "nmbVsWTPdata", and load turns them back into
 * chart JSON when a saved report is reopened.
 */
package com.dradalia.treeagepro.ui.reports.costeff;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEAnalysisParams;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEDecisionInfo;
import com.dradalia.treeagepro.analysis.reports.costeffect.NMBvsWTPData;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.StrategyFormatContributor;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Chart of net monetary benefit against willingness-to-pay, one series per strategy.
 */
public class NMBWTPJSChartReport
        extends XYChartReportViewer {

    /**
     * Expands the section and adds the strategy format controls before the base class adds its
     * own, so the strategy controls appear first.
     */
    @Override
    protected void createPlotFormatArea(ChartControlsPanel.TPSection section) {
        section.setExpanded(true);
        new StrategyFormatContributor<>(section,
                                        this::getChartConfig,
                                        this::getJSRenderer).fill(this::getChartConfig);
        super.createPlotFormatArea(section);
    }

    @Override
    protected List<XYChartSeries> extractData(final ReportHelper helper) {
        return extractDataImpl(helper);
    }

    /**
     * Static so the same grouping can run without a viewer instance; it mutates the params by
     * caching the evaluated rows on them.
     */
    public static List<XYChartSeries> extractDataImpl(final ReportHelper context) {
        final IReportContextEditorInput context2 = context.getDataContextInput();
        // Returns null, not an empty list, when the context object is not a SimpleParams.
        if (!(context2.getContextObject() instanceof SimpleParams simpleParams)) {
            return null;
        }
        final List<NMBvsWTPData> result;
        // Results are cached on the params, so evaluation runs once and later calls reuse it.
        if (simpleParams.getResult() == null) {
            result = evaluate(simpleParams);
            simpleParams.setResult(result);
        }
        else {
            result = (List<NMBvsWTPData>) simpleParams.getResult();
        }

        // LinkedHashMap keeps strategies in first-seen order; since evaluate emits strategies
        // inside each wtp step, every series gets its points in wtp order.
        Map<String, XYChartSeries> map = new LinkedHashMap<>();
        for (final NMBvsWTPData currentVal : result) {
            // A strategy name seen again reuses its series, so each name yields exactly one
            // series.
            XYChartSeries known = map.computeIfAbsent(currentVal.getStrategy(), name -> new XYChartSeries(name, new ArrayList<>()));
            known.points().add(new DoublePoint(currentVal.getWtp(), currentVal.getNmb()));
        }
        // List.copyOf returns an unmodifiable list.
        return List.copyOf(map.values());
    }

    /**
     * Evaluates NMB for each strategy at each WTP step, writing a "NMB vs. WTP" heading to the
     * calculation console first.
     */
    private static List<NMBvsWTPData> evaluate(final SimpleParams simpleParams) {
        ConsoleManager.getInstance().getCalcConsole().write("NMB vs. WTP", true);
        final CEAnalysisParams emParamsMC;
        // Plain SimpleParams are wrapped in a new CEAnalysisParams, while ones that already are
        // CEAnalysisParams are used directly.
        if (simpleParams instanceof CEAnalysisParams) {
            emParamsMC = (CEAnalysisParams) simpleParams;
        }
        else {
            emParamsMC = new CEAnalysisParams(simpleParams);
        }

        // The cast assumes run() on CEAnalysisParams returns a CEAnalysis; any other return type
        // throws ClassCastException.
        final CEAnalysisParams.CEAnalysis analysis = (CEAnalysisParams.CEAnalysis) emParamsMC.run();
        final CEDecisionInfo ceDecisionInfo = analysis.execute();
        AnalysisUtilities.writeStatisticsDynamicLinks(emParamsMC.getPrimarySelection());

        final List<NMBvsWTPData> out = new ArrayList<>();
        // Strategies are taken in this sorted order, which becomes the order of the series in the
        // chart.
        final List<Strategy> strategies = ceDecisionInfo.getStrategiesSorted();
        // These three options must be present: unboxing a missing one throws NullPointerException.
        final int wtps = (Integer) simpleParams.getOptions().get("willingnessToPayIntervals");
        final double rangeLow = (Double) simpleParams.getOptions().get("willingnessToPayLow");
        final double rangeHigh = (Double) simpleParams.getOptions().get("willingnessToPayHigh");
        // Only invertIncrementalEff may be absent; it defaults to false.
        final boolean invertIncrementalEff = (Boolean) Optional.ofNullable(simpleParams.getOptions()
                                                                                   .get("invertIncrementalEff"))
                .orElse(false);

        // The WTP steps are whatever MathUtils.fromTo yields for the low and high bounds with wtps
        // as its third argument.
        for (final double wtp : MathUtils.fromTo(rangeLow, rangeHigh, wtps)) {
            for (final Strategy currentStr : strategies) {
                // NMB is wtp times effectiveness minus cost; with wtp 50000, eff 2 and cost 30000
                // this gives 70000, or -130000 when invertIncrementalEff negates the
                // effectiveness.
                out.add(new NMBvsWTPData(currentStr.getName(),
                                         wtp,
                                         wtp * (invertIncrementalEff ? -currentStr.getEff() : currentStr.getEff()) -
                                         currentStr.getCost()));
            }
        }
        return out;
    }

    @Override
    protected void setUpChartConfig(ReportHelper helper, boolean isMarkersEnabled) {
        super.setUpChartConfig(helper, isMarkersEnabled);
        // Axis titles and number formats from the tree preferences are applied only when markers
        // are enabled; otherwise the base setup is left as is.
        if (isMarkersEnabled) {
            getChartConfig().setAxesTitles(new Pair<>("Willingness-to-Pay",
                                                      helper.getTreePreferences().getNMBName(true)));
            getChartConfig().setNumericFormatX(helper.getTreePreferences().getCostEffectivenessNF());
            getChartConfig().setNumericFormatY(helper.getTreePreferences().getCostNF());
        }
    }

    @Override
    public String getChartTitle(ReportHelper context) {
        // Uses the default title when the base title is null or empty.
        return Optional.ofNullable(super.getChartTitle(context))
                .filter(Predicate.not(Strings::isNullOrEmpty))
                .orElse("NMB vs. Willingness-to-Pay");
    }

    @Override
    protected boolean load(ReportHelper context) {
        boolean success = super.load(context);
        // The key must match the one save writes, or saved data is never found.
        Object preLoadedData = getReportParameters(context).getDataProviderParameters().get("nmbVsWTPdata");
        // Saved data, when present, replaces the chart JSON; the element type is not checked, so
        // non-NMBvsWTPData entries fail only when they are read.
        if (preLoadedData instanceof List) {
            List<NMBvsWTPData> data = (List<NMBvsWTPData>) preLoadedData;
            // Groups the saved rows into one series per strategy name, with each point taken from
            // the row's wtp and nmb.
            List<XYChartSeries> serieses = data.stream()
                    .collect(XYChartSeries.collector(NMBvsWTPData::getStrategy,
                                                     nmbVsWTPData -> new DoublePoint(nmbVsWTPData.getWtp(),
                                                                                     nmbVsWTPData.getNmb())));
            getChartConfig().setChartJSONData(createData(serieses));
        }
        // The result reflects only the base load, whether or not saved data was applied.
        return success;
    }


    @Override
    public void save(ReportHelper context) {
        // The base state is saved first, then the NMB rows are added to the same report
        // parameters.
        super.save(context);
        ReportParameters parameters = getReportParameters(context);
        Object object = context.getDataContextInput().getContextObject();
        // Nothing is stored when the context object is not a SimpleParams, so a later load keeps
        // the chart JSON from the base class.
        if (object instanceof SimpleParams params) {
            // Saves the cached result, which is null if the data was never evaluated.
            parameters.getDataProviderParameters().put("nmbVsWTPdata", params.getResult());
        }
    }

}
