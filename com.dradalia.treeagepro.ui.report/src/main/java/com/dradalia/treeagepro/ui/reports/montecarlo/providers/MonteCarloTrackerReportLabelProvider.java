/*
 * Supplies cell text for the tracker tree. Iteration rows show only their sample number in column
 * 0. Strategy rows show the strategy name in column 1 and formatted tracker values from column 2
 * onward.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.providers;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;
import java.util.Map;

public class MonteCarloTrackerReportLabelProvider extends MCReportLabelProvider {

    protected List<String> trackerNames;

    private final MathUtils.DecimalDigitFormat[] formats;

    public MonteCarloTrackerReportLabelProvider(Map<Integer, NodeInfo> strategiesMap, List<String> trackerNames,
            MathUtils.DecimalDigitFormat[] formats) {
        super(strategiesMap);
        this.formats = formats;
        this.trackerNames = trackerNames;
    }

    public String getColumnText(Object element, int columnIndex) {
        if (element instanceof MonteCarloTrackerReportItem) {
            MonteCarloTrackerReportItem mcItem = (MonteCarloTrackerReportItem) element;
            if (columnIndex == 0) {     //sample number column
                // The sample number is cast to int, so 12.0 displays as "12". Other columns of an
                // iteration row fall through to the empty string at the end.
                return String.valueOf((int) mcItem.getSampleNum());
            }
        }
        if (element instanceof MonteCarloTrackerReportItem.MonteCarloTrackerReportItemChild) {
            MonteCarloTrackerReportItem.MonteCarloTrackerReportItemChild mcChild = (MonteCarloTrackerReportItem.MonteCarloTrackerReportItemChild) element;
            switch (columnIndex) {
            case 0:
                return "";
            case 1:
                // The strategy number must be a key in strategiesMap; a missing key makes get
                // return null and getName throw.
                return getStrategiesMap().get(mcChild.getStrategy()).getName();
            default:
                // Column index minus 2 gives the tracker index, so column 4 shows tracker 2. Every
                // tracker column uses formats[0].
                return formats[0].format(mcChild.getFinalValue(columnIndex-2));
            }
        }
        return "";
    }

}
