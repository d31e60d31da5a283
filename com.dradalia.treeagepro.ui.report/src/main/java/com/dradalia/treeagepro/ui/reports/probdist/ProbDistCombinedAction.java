/*
 * Builds the editor input for a report that merges the probability distributions of several
 * combinable reports into one. getEditorInput reads the ProbDistData stored under "probDistData"
 * in each CombinableInfo's metadata and folds them together with combineDataItems. The result is
 * one distribution of summed values, sorted by value and labelled with every strategy name. That
 * distribution goes into a new ProbDistParams, and a new ReportParameters flagged "isCombined" is
 * attached to the returned input.
 */
package com.dradalia.treeagepro.ui.reports.probdist;

import com.dradalia.treeagepro.analysis.reports.probdist.ProbDistParams;
import com.dradalia.treeagepro.graph.histogram.ProbDistData;
import com.dradalia.treeagepro.graph.histogram.ProbDistDataItem;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.CombinableInfo;
import com.dradalia.treeagepro.ui.reports.ReportAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.ui.IWorkbenchPage;

public class ProbDistCombinedAction extends ReportAction {

    private final List<CombinableInfo> combinableInfos;

    public ProbDistCombinedAction(IWorkbenchPage page, IReportContextInput<?> input,
            List<CombinableInfo> combinableInfos) {
        super("Combine with other report", "probdist", page, input);
        this.combinableInfos = combinableInfos;
    }

    @Override
    protected AnalysisReportEditorInput getEditorInput() {
        // The first info seeds the fold, so combinableInfos must hold at least one entry; an empty
        // list makes get(0) throw IndexOutOfBoundsException.
        var pd1 = (ProbDistData)combinableInfos.get(0).getMetadata().get("probDistData");
        var dateItems = pd1.getValues();
        var prefix = "Combined " + pd1.getStrategy();
        // Each later distribution multiplies the item count: 2 items combined with 3 gives 6, and
        // a further 2-item distribution gives 12, while the title grows to "Combined A & B & C".
        for (var i = 1; i < combinableInfos.size(); i++) {
            var pd2 = (ProbDistData)combinableInfos.get(i).getMetadata().get("probDistData");
            var otherDataItems = pd2.getValues();
            prefix = prefix + " & " + pd2.getStrategy();
            dateItems = combineDataItems(dateItems, otherDataItems);
        }
        var params = new ProbDistParams(List.of(), false, false);

        // The base input is used only as the source of data provider parameters, tree preferences,
        // model name and report parameters.
        var editorInput = super.getEditorInput();

        params.setDataProviderParams(editorInput.getReportParameters().getDataProviderParameters());
        // The cross product comes out in first-array order, so sorting by value is what puts the
        // combined items in ascending value order.
        Arrays.sort(dateItems, Comparator.comparing((ProbDistDataItem it) -> it.value));
        params.setProbDistDataList(List.of(new ProbDistData(prefix, dateItems)));
        params.setTreePreferencesCache(editorInput.getTreePreferences());
        params.setName(editorInput.getModelName());

        var input = new AnalysisReportEditorInput(params, getReportId(), 0);
        var rParams = new ReportParameters(editorInput.getReportParameters());
        // ProbDistHistogramJS.getChartTitle checks this flag to title the chart "Combined
        // Probability Distribution".
        rParams.putDataProviderParameter("isCombined", true);
        input.setReportParameters(rParams);
        return input;
    }

    /**
     * Pairs every item of the first array with every item of the second, adding values and
     * multiplying probabilities, e.g. (value 1, prob 0.5) with (value 10, prob 0.2) gives (value
     * 11, prob 0.1) labelled "a | b". The result has n*m items, and equal sums are not merged.
     */
    private ProbDistDataItem[] combineDataItems(ProbDistDataItem[] dateItems, ProbDistDataItem[] otherDataItems) {
        List<ProbDistDataItem> result = new ArrayList<>();
        for (var di1 : dateItems) {
            double prob1 = di1.getProb();
            double val1 = di1.getValue();
            for (var di2 : otherDataItems) {
                double prob2 = di2.getProb();
                double val2 = di2.getValue();
                result.add(new ProbDistDataItem(val1 + val2, prob1 * prob2, 0, di1.label + " | " + di2.label));
            }
        }
        return result.toArray(new ProbDistDataItem[0]);
    }
}
