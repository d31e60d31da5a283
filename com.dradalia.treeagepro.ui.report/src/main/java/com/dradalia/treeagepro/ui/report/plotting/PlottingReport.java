/*
 * Renders an XY chart whose content comes entirely from the report's data provider parameters: the
 * series, their presentation properties, the axis scale identifiers, the axis titles and the title
 * are each read by key through getDataParam. extractData pulls the series list, and createData
 * copies the settings into the chart configuration and returns the series as JSON. The toolbar
 * offers one action, which converts a chosen series into a table of x and y values. Parameter
 * sections appear only when the SHOW_PARAMS key holds a value.
 */
package com.dradalia.treeagepro.ui.report.plotting;

import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.ui.report.actions.ConvertSeriesToTableAction;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.StrategyFormatContributor;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

/**
 * JavaScript based plotting report
 *
 */
public final class PlottingReport extends XYChartReportViewer {
    /**
     * Keys looked up in the data provider parameters; the provider must store values of the types
     * the readers cast to, for example a list of XYChartSeries under SERIES_DATA.
     */
    public static final String TITLE_PARAM = "title_param";
    public static final String SERIES_DATA = "series_data";
    public static final String SERIES_PROPERTIES = "series_props";
    public static final String SCALE_X = "scale_x";
    public static final String SCALE_Y = "scale_y";
    public static final String AXES_TITLES = "axes_titles";
    public static final String SHOW_PARAMS = "show_params";


    @Override
    protected List<XYChartSeries> extractData(ReportHelper helper) {
        // The stored series list is returned as is and is looked up again on each call rather than
        // cached.
        return getDataParam(helper, SERIES_DATA);
    }

    @Override
    protected String createData(List<XYChartSeries> data){
        // Only the overload that also receives the helper is supported, because every chart
        // setting here is read from the helper's parameters.
        throw new UnsupportedOperationException();
    }

    @Override
    protected String createData(List<XYChartSeries> data, ReportHelper helper) {
        //set series names
        getChartConfig().setSeriesNames(data.stream().map(XYChartSeries::name).toList());

        //apply series properties
        List seriesProperties = getDataParam(helper, SERIES_PROPERTIES);
        getChartConfig().setSeriesPresentations(seriesProperties);

        // Scaling stays automatic; the scale configs below are chosen from the identifiers stored
        // under SCALE_X and SCALE_Y.
        getChartConfig().setManualScale(false);

        getChartConfig().setScaleConfigX(JSChartConfig.ScaleConfig.getById(getDataParam(helper, SCALE_X)));
        getChartConfig().setScaleConfigY(JSChartConfig.ScaleConfig.getById(getDataParam(helper, SCALE_Y)));

        //keep numeric format from the previous chart configs
        getChartConfig().setNumericFormatY(getChartConfig().getNumericFormatY());

        //set plot title
        getChartConfig().setTitle(getTitle(helper));

        //set axes titles
        getChartConfig().setAxesTitles(getDataParam(helper, AXES_TITLES));

        //clear the intervals
        Arrays.fill(getChartConfig().getIntervals(), 0d);

        // Only the series go into the JSON; names, presentation, scales and titles reach the chart
        // through the configuration set above.
        return JSChartConfig.seriesToJSON(data);
    }

    @Override
    public void makeContributions(IToolBarManager mgr, IContributionManager mbar, Composite parent, ReportHelper helper, boolean brief) {
        //contribute the parameter sections only when requested by the data provider
        if (getDataParam(helper, SHOW_PARAMS) != null) {
            // Without SHOW_PARAMS the superclass adds neither parameter sections nor toolbar
            // contributions; any non-null value turns them on.
            super.makeContributions(mgr, mbar, parent, helper, brief);
        }
    }

    @Override
    protected List<IAction> getReportActions(ReportHelper helper, boolean hasActiveInput) {
        return List.of(
                getConvertToTableAction(helper))
        ;
    }

    @Override
    protected ChartControlsPanel.TPSection createPlotArea(Composite parent, ReportHelper helper) {
        // The section is expanded so the chart options are visible without a click.
        ChartControlsPanel.TPSection plotSect = chartControlsPanel.getCreateSection("Chart Options");
        plotSect.setExpanded(true);
        return plotSect;
    }

    @Override
    protected void createPlotFormatArea(ChartControlsPanel.TPSection plotSect){
        // Strategy format controls go into the section before the superclass adds its own format
        // controls.
        new StrategyFormatContributor<>(plotSect, this::getChartConfig, this::getJSRenderer, false, true)
                .fill(this::getChartConfig);

        super.createPlotFormatArea(plotSect);
    }

    private static <T> T getDataParam(ReportHelper helper, String key) {
        // The cast to the caller's expected type is unchecked, so a stored value of another type
        // fails with ClassCastException where the result is used, not here.
        return (T) getReportParameters(helper).getDataProviderParameters().get(key);
    }

    @Override
    public String getTitle(ReportHelper helper) {
        return getDataParam(helper, TITLE_PARAM);
    }

    public IAction getConvertToTableAction(ReportHelper helper) {
        return new ConvertSeriesToTableAction(helper) {
            @Override
            public List<String> getSeriesNames() {
                // The names come from the chart configuration, which createData fills from the
                // series list.
                return PlottingReport.this.getChartConfig().getSeriesNames().get();
            }

            @Override
            public List<List<Double>> getData(List<Integer> seriesIndexes) throws SQLException {
                // The series are read again from the helper on each call, so the indexes match the
                // order of the SERIES_DATA list.
                List<XYChartSeries> series = PlottingReport.this.extractData(helper);

                //only single series need to be extracted
                int index = seriesIndexes.get(0);
                // Only the first requested index is used, and an empty index list throws
                // IndexOutOfBoundsException before this point.
                XYChartSeries chartSeries = series.get(index);

                //parse series
                List<List<Double>> rows = new ArrayList<>();
                for (DoublePoint pointData : chartSeries.points()) {
                    // Each point becomes a two-cell row, x then y; points (1, 2) and (3, 4) give
                    // rows [1, 2] and [3, 4].
                    rows.add(List.of(pointData.x(), pointData.y()));
                }
                return rows;
            }
        };
    }

    @Override
    protected void setUpChartConfig(ReportHelper helper, boolean isRunReportAction) {
        super.setUpChartConfig(helper, isRunReportAction);
        // Set after the superclass setup so log scaling stays disabled whatever that setup chose.
        getChartConfig().setLogScaleAlwaysDisabled(true);
    }
}
