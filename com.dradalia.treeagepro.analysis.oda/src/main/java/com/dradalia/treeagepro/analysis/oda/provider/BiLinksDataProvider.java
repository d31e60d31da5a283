/*
 * Builds report rows for a tree's dynamic links to a spreadsheet. evaluate reads the active
 * preference set and opens a links provider for the configured workbook. It then adds one
 * BiLinkBean per output link, input link and statistics link, in that order. Columns come from
 * BiLinkBean's bean properties, and the constructor replaces their labels with a fixed display
 * list. Any exception during evaluation is logged and the rows gathered so far are returned, so a
 * partial or empty list can reach the result set without an error.
 */
package com.dradalia.treeagepro.analysis.oda.provider;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.oda.impl.BiLinkBean;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.core.util.AttributesHelper;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.dlink.DynamicLinksProvider;
import com.dradalia.treeagepro.dlink.DynamicLinksProviderFactory;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs.LinkOutput;
import com.dradalia.treeagepro.util.math.DistStats;

import java.beans.BeanInfo;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.datatools.connectivity.oda.OdaException;

public class BiLinksDataProvider extends BeanAnalysisDataProvider{

    public static final String ID = "bilinks-data"; //$NON-NLS-1$

    public BiLinksDataProvider() {
        // The String overload of getBeanInfo ignores its argument and introspects BiLinkBean.
        super(ID, getBeanInfo(ID), getPropertyNames(getBeanInfo(ID)));
        // setLabels asserts that the label count equals the property count, so these six labels
        // must line up by position with BiLinkBean's properties in descriptor order.
        this.setLabels(getBeanLabels(ID));
    }

    private String[] getBeanLabels(String id) {
        // The id is unused; labels are matched to properties by position, not by name.
        return new String[] {"Description", "Excel Cell", "Index", "input", "Excel Value", "DradaLia Variable"};
    }

    /**
     * A String argument selects this overload; a Class argument selects the inherited helper.
     */
    private static BeanInfo getBeanInfo(String siteAnalysisName) {
        return getBeanInfo(BiLinkBean.class);

    }

    /**
     * Collects the dynamic link outputs, inputs and statistics outputs of the
     * tree's active preferences set together with their current spreadsheet
     * values.
     *
     * @param parameters
     *            the decision tree analysis parameters
     * @return a list of the dynamic link items; errors are logged and the
     *         items collected so far are returned
     * @throws OdaException
     *             if executing the analysis failed
     */
    @Override
    @SuppressWarnings("unchecked")
    protected List<?> evaluate(AnalysisParams parameters) throws OdaException
    {
        List<BiLinkBean> outputs = new ArrayList<BiLinkBean>();

        try {
            TreeDocument model = parameters.getTree().getTreeDocument();
            TreePreferencesSet preferences = model.getActivePreferencesSet();
            DynamicLinkPrefs dlinkPrefs = new DynamicLinkPrefs(preferences);

                DynamicLinksProvider dlinks;
                // The workbook path from the preferences is made absolute against the model before
                // the provider is requested.
                String path = DynamicLinksProviderFactory.FilePathAdaptor.toAbsolutePath(dlinkPrefs.getFile(), model);
                dlinks = DynamicLinksProviderFactory.getDynamicLinksProvider(path, true, model);

                // linksToVarMap pairs each output link with a tree variable name, and rows follow
                // the returned map's iteration order.
                Map<LinkOutput, String> linksMap = DynamicLinkPrefs.linksToVarMap(model, dlinkPrefs.getLinkOutputs());
                Iterator<Map.Entry<LinkOutput, String>> mapIt = linksMap.entrySet().iterator();
                while (mapIt.hasNext())
                {
                    Map.Entry<LinkOutput,String> cost = mapIt.next();

                    LinkOutput link = cost.getKey();
                    String var = cost.getValue();

                    // The index is narrowed with shortValue, and the cell value is read from the
                    // workbook when the row is built and turned into text with String.valueOf.
                    outputs.add(BiLinkBean.createOutput(
                            link.getIndex().shortValue(),
                            link.getExcelVariable(),
                            var,
                            String.valueOf(dlinks.getCellValue(link.getExcelVariable())),
                            link.getDescription()))
                    ;
                }

                List<DynamicLinkPrefs.DynamicLinkInputToSpreadsheet> linksIn = dlinkPrefs.getLinkInputs();
                Iterator<DynamicLinkPrefs.DynamicLinkInputToSpreadsheet> listIt = linksIn.iterator();
                while (listIt.hasNext())
                {
                    DynamicLinkPrefs.DynamicLinkInputToSpreadsheet input = listIt.next();
                    String var = input.getTreeVariable();

                    outputs.add(BiLinkBean.createInput(
                            input.getExcelVariable(),
                            var,
                            String.valueOf(dlinks.getCellValue(input.getExcelVariable())),
                            input.getDescription()))
                    ;
                }

                List<DynamicLinkPrefs.DynamicLinkStatisticsInput> linksStats = dlinkPrefs.getLinkStatistics();

                // Supplies the tree's payoff, tracker and distribution names, which label the
                // statistics rows.
                AttributesHelper attributesHelper = new AttributesHelper(model,
                        parameters.getTreePreferencesCache());
                for (DynamicLinkPrefs.DynamicLinkStatisticsInput stat : linksStats) {
                    // Stays "Undefined" when the attribute code matches no known payoff, tracker
                    // or distribution.
                    String gridValue = "Undefined";
                    String fullName = stat.attribute;

                    // Attribute codes are a letter plus a suffix. "P" and "D" take a 1-based
                    // number, so "P2" selects payoffs[1]; "T" takes a tracker name compared
                    // case-insensitively.
                    if (fullName.startsWith("P"))
                    {
                        // A non-numeric suffix throws NumberFormatException, and "P0" would index
                        // -1; either way the outer catch logs it and the remaining links are
                        // skipped.
                        int i = Integer.parseInt(fullName.substring(1));
                        if(i <= attributesHelper.payoffs.length)
                            gridValue = attributesHelper.payoffs[i - 1];
                    }
                    else if (fullName.startsWith("T"))
                    {
                        String i = fullName.substring(1);
                        for (String usedTracker : attributesHelper.trackers) {
                            // The loop does not stop on a match, so if names repeat, the last
                            // match sets the label.
                            if (usedTracker.equalsIgnoreCase(i)) {
                                gridValue = "Tracker " + usedTracker;
                            }
                        }
                    }
                    else if (fullName.startsWith("D"))
                    {
                        int i = Integer.parseInt(fullName.substring(1));
                        if(i <= attributesHelper.distributions.length)
                            gridValue = attributesHelper.distributions[i - 1];
                    }
                    // stat.statistic is used as an ordinal into StatsBasic.values(); an
                    // out-of-range value throws and ends evaluation through the outer catch.
                    outputs.add(BiLinkBean.createStatsOutput(
                            stat.strategy,
                            stat.getExcelVariable(),
                            gridValue,
                            DistStats.StatsBasic.values()[stat.statistic].title,
                            stat.getDescription()
                    ));
                }

        } catch (Exception e) {
            // The error is logged with an empty message and the method still returns normally.
            LoggingUtil.getLog().error("", e);
        }

        // Rows added before any failure stay in the list.
        return outputs;
    }
}
