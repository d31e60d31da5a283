/*
 * Report action that builds an HTML report of the tree's dynamic links, with one bean for each
 * link output, each link input and each statistics output. setReportParameters evaluates the links
 * through a DynamicLinksProvider opened on the link file from the active preference set, and
 * stores the bean list as the data-provider parameter BILINK_BEANS. The action is always enabled
 * and its refresh does nothing.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.core.util.AttributesHelper;
import com.dradalia.treeagepro.dlink.DynamicLinksProvider;
import com.dradalia.treeagepro.dlink.DynamicLinksProviderFactory;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.report.BiLinksReportWriter;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.util.math.DistStats;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IWorkbenchPage;

public class BiLinksReportAction extends AbstractReportAction {

    public BiLinksReportAction(IWorkbenchPage page) {
        super(page);
        setText("BiLinks Report Action");
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void refresh() { }

    @Override
    protected IReportContextEditorInput<?> getReportDataContext() {
        // The context is an analysis input for the current tree node with report id bilinks-html.
        return new AnalysisReportEditorInput(getTreeNode(), "bilinks-html", 0);
    }

    @Override
    protected boolean setReportParameters(IReportContextEditorInput<?> input) {
        AnalysisParams analysisParams = (AnalysisParams) input.getContextObject();
        ReportParameters reportParameters = input.getReportParameters();

        try {
            List<BiLinksReportWriter.BiLinkBean> beans = evaluate(analysisParams);
            reportParameters.putDataProviderParameter("BILINK_BEANS", beans);
            return true;
        } catch (CoreException e) {
            // Provider failures are rethrown unchecked, so no report opens when link values cannot
            // be read.
            throw new RuntimeException(e);
        }
    }

    private static List<BiLinksReportWriter.BiLinkBean> evaluate(AnalysisParams params) throws CoreException {

        // Beans keep the order in which they are added: outputs, then inputs, then statistics.
        Stream.Builder<BiLinksReportWriter.BiLinkBean> builder = Stream.builder();

        TreeDocument treeDocument = params.getTree().getTreeDocument();
        TreePreferencesSet treePreferencesSet = treeDocument.getActivePreferencesSet();
        DynamicLinkPrefs dlinkPrefs = new DynamicLinkPrefs(treePreferencesSet);

        // The link file path is made absolute with respect to the tree document before the
        // provider is obtained.
        DynamicLinksProvider provider = DynamicLinksProviderFactory.getDynamicLinksProvider(
            DynamicLinksProviderFactory.FilePathAdaptor.toAbsolutePath(dlinkPrefs.getFile(), treeDocument),
            true,
            treeDocument);

        for (var entry : DynamicLinkPrefs.linksToVarMap(treeDocument, dlinkPrefs.getLinkOutputs()).entrySet()) {
            var output = entry.getKey();
            String label = entry.getValue();

            // The displayed value is read from the provider cell named by the output's Excel
            // variable and converted with String.valueOf.
            BiLinksReportWriter.BiLinkBean bean = BiLinksReportWriter.BiLinkBean.createOutput(
                    output.getIndex().shortValue(),
                    output.getExcelVariable(),
                    label,
                    String.valueOf(provider.getCellValue(output.getExcelVariable())),
                    output.getDescription());

            builder.add(bean);
        }

        for (var input : dlinkPrefs.getLinkInputs()) {
            BiLinksReportWriter.BiLinkBean bean = BiLinksReportWriter.BiLinkBean.createInput(
                    input.getExcelVariable(),
                    input.getTreeVariable(),
                    String.valueOf(provider.getCellValue(input.getExcelVariable())),
                    input.getDescription());

            builder.add(bean);
        }

        List<DynamicLinkPrefs.DynamicLinkStatisticsInput> statistics = dlinkPrefs.getLinkStatistics();
        AttributesHelper helper = new AttributesHelper(treeDocument, params.getTreePreferencesCache());
        for (var is : statistics) {
            String label = "Undefined";
            String attr = is.attribute;
            // The attribute's first letter picks the label source: P3 takes payoffs[2], D2 takes
            // distributions[1], and Tname takes the tracker equal to name ignoring case; anything
            // unmatched stays Undefined.
            if (attr.startsWith("P")) {
                int idx = Integer.parseInt(attr.substring(1));
                // Indices are 1-based, so an index above the array length leaves the label
                // Undefined.
                if (idx <= helper.payoffs.length) {
                    label = helper.payoffs[idx - 1];
                }
            } else if (attr.startsWith("T")) {
                String name = attr.substring(1);
                for (String t : helper.trackers) {
                    // The loop does not break, so when several trackers match, the last one wins.
                    if (t.equalsIgnoreCase(name)) {
                        label = "Tracker " + t;
                    }
                }
            } else if (attr.startsWith("D")) {
                int idx = Integer.parseInt(attr.substring(1));

                if (idx <= helper.distributions.length) {
                    label = helper.distributions[idx - 1];
                }
            }
            // is.statistic indexes the array from DistStats.getStaticsicsArray to give the
            // statistic entry placed in the bean.
            BiLinksReportWriter.BiLinkBean bean = BiLinksReportWriter.BiLinkBean.createStatsOutput(
                    is.strategy,
                    is.getExcelVariable(),
                    label,
                    DistStats.getStaticsicsArray()[is.statistic],
                    is.getDescription());

            builder.add(bean);
        }

        return builder.build().toList();
    }

    @Override
    protected boolean canGetReportDataContext() {
        return true;
    }

    @Override
    protected String getEnabledTooltip() {
        return "Create BiLinks Report";
    }
}
