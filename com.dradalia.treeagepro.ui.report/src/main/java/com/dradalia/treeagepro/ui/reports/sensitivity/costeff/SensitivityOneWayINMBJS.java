/*
 * Builds the one-way sensitivity chart of incremental net monetary benefit for one comparator and
 * baseline pair, and lets it be combined with other such charts. extractData runs the inherited
 * extraction. It then reads the pair, the variable and the willingness-to-pay from the data
 * provider parameters and caches three things: an INMBSeriesData list, and matching lists of
 * series names and source models. getCombinableID, createCombinableInfo and getSeriesMetadata read
 * those cached fields, so extractData must run before any of them; until then the fields are null.
 * SensitivityINMBCombineAction does the combining itself.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.sensitivity.SensitivityINMBReportWriter;
import com.dradalia.treeagepro.report.sensitivity.SensitivityReportsUtil;
import com.dradalia.treeagepro.ui.reports.CombinableInfo;
import com.dradalia.treeagepro.ui.reports.ICombinable;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityMetadataReport;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityOneWayJSChartReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A sensitivity CE report showing the results of a <em>one-way</em>
 * sensitivity analysis, displayed as an ICER line graph using a variable in a
 * cost-effectiveness model that is rendered using JavaScript. This class shows
 * incremental net monetary benefit for a given willingness to pay amount.
 */
public class SensitivityOneWayINMBJS extends SensitivityOneWayJSChartReport implements ICombinable {

    /**
     * In Java source, \\n is a backslash followed by n, so each formatted entry holds an escaped
     * newline for embedding in a script string, not a real line break. The first %s takes the
     * model name and the second takes the series name.
     */
    static final String METADATA_TEMPLATE = "Model: %s\\nState: %s";

    /**
     * Report parameter for passing incremental net benefit data from data
     * collector
     */
    public static final String DATASET_PARAM = "SensitivityICERDataset";

    /**
     * Report parameter for passing variable details from data collector
     */
    public static final String VARIABLE_PARAM = "SensVariableParam";

    /**
     * Holds one series title per chart, filled by extractData; the entry at index i pairs with
     * metadataSourceModels at the same index.
     */
    protected List<String> metadataSeriesNames;

    /**
     * Holds the source model name repeated once per series name, so after extractData this list
     * has the same length as metadataSeriesNames.
     */
    protected List<String> metadataSourceModels;

    /**
     * Holds the single-element INMB series list that combine mode receives under DATASET_PARAM.
     */
    protected List<SensitivityReportsUtil.INMBSeriesData> dataset;

    @Override
    protected List<IAction> getReportActions(ReportHelper helper, boolean showMedian) {
        // Offers combining and the metadata report only, with no threshold action, in line with
        // getThresholdsQuery returning null.
        return List.of(getCombineAction(), SensitivityMetadataReport.getAction(helper));
    }

    @Override
    protected Pair<List<XYChartSeries>, List<Double>> extractData(ReportHelper helper) {
        Pair<List<XYChartSeries>, List<Double>> pair = super.extractData(helper);
        // When the parent yields no data, this returns null and the cached fields keep their
        // previous values.
        if (pair == null) return null;
        ReportParameters reportParameters = getReportParameters(helper);
        Map<String, Object> dataProviderParameters = reportParameters.getDataProviderParameters();

        String comparator = (String) dataProviderParameters.get("comparator");
        String baseline = (String) dataProviderParameters.get("baseline");
        String variableId = (String) dataProviderParameters.get("variableId");
        // Unboxing throws NullPointerException if willingnessToPay is absent. Only the first chart
        // series' points are kept, together with the pair's right-hand values, and the label reads
        // "B vs. A" for comparator B and baseline A.
        double willingnessToPay = (Double) reportParameters.getDataProviderParameters().get("willingnessToPay");
        // provide incremental net benefit dataset for combining in compare mode
        dataset = List.of(new SensitivityReportsUtil.INMBSeriesData(
                comparator + " vs. " + baseline,
                variableId,
                pair.left().get(0).points(),
                pair.right(),
                willingnessToPay));

        String sourceModel = helper.getDataContextInput().getModelName();
        metadataSeriesNames = List.of(getChartTitle(helper));
        // Sizing nCopies to the series list keeps the two lists parallel; with the single title
        // here, both are one-element lists.
        metadataSourceModels = List.copyOf(Collections.nCopies(metadataSeriesNames.size(), sourceModel));
        return pair;
    }

    @Override
    protected PrefConst.Attributes getAttribute() {
        return PrefConst.Attributes.INMB;
    }

    @Override
    protected String getTextReportId() {
        return "sensitivity-text-1way";
    }

    @Override
    public String getChartTitle(ReportHelper helper) {
        return SensitivityOneWayJSChartReport.getChartTitle(helper, true, true);
    }

    @Override
    protected String getQuery(ReportHelper helper) {
        return SensitivityINMBReportWriter.getQuery(getReportParameters(helper));
    }

    @Override
    protected String getThresholdsQuery(ReportParameters parameters) {
        // Returns null to mean this report has no thresholds query.
        return null;
    }

    @Override
    protected void setUpChartConfig(ReportHelper helper, boolean showMedian) {
        super.setUpChartConfig(helper, showMedian);
        if (showMedian) {
            // When showMedian is set, the y axis uses the tree's cost number format, since INMB is
            // a monetary amount.
            getChartConfig().setNumericFormatY(helper.getTreePreferences().getCostNF());
        }
    }
    
    @Override
    public String getCombinableID() {
        // Uses the list's toString, e.g. "[Title]", as the ID, so it depends only on the chart
        // title and charts with equal titles return equal IDs.
        return metadataSeriesNames.toString();
    }

    @Override
    public CombinableInfo createCombinableInfo() {
        // Packs the cached metadata lists, the chart's strategy pairs and the INMB dataset into
        // one immutable map. ImmutableMap.of rejects null values, so this throws if extractData
        // has not filled the fields.
        return new CombinableInfo("",
                                  ImmutableMap.of("metadataSourceModel", metadataSourceModels,
                                                  "metadataSeriesNames", metadataSeriesNames,
                                                  "D3_OverridenStrategies", getChartConfig().getSeriesPairs(),
                                                  DATASET_PARAM, dataset));
    }

    /**
     * @return list of strings of the form "Model: ..." encode model names and
     *         line series names, suitable for embedding in C3 report.
     */
    protected List<String> getSeriesMetadata() {
        // Iterates over the indices of the source model list and reads the same index from
        // metadataSeriesNames, relying on the two lists having equal lengths. Both strings are
        // JSON-escaped before being placed in the template.
        return IntStream
                .range(0, metadataSourceModels.size())
                .mapToObj(i -> METADATA_TEMPLATE.formatted(
                        StringUtil.escapeJSONString(metadataSourceModels.get(i)),
                        StringUtil.escapeJSONString(metadataSeriesNames.get(i))))
                .toList();
    }
    
    @Override
    public IAction createCombineAction(IWorkbenchPage page, IReportContextEditorInput<?> input,
            List<CombinableInfo> combinables) {
        // Passes the page, the input and all collected CombinableInfo entries to the combine
        // action.
        return new SensitivityINMBCombineAction(page, input, combinables);
    }
}
