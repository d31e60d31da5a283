/*
 * Draws Markov state-probability or PartSA survival curves from data placed in the report's data
 * provider parameter map under the key constants below. `extractData` collects the main series
 * plus up to four overlays clipped to the main series' x range. It assigns curve types, names,
 * colours and line styles per series, then fixes the scale from 0 to the time horizon on x and 0
 * to 1 on y. `REPORT_ID` selects the PartSA or state-probability chart config. The parameter
 * toolbar is contributed only when `SHOW_PARAMS` is set.
 */
package com.dradalia.treeagepro.ui.report.markovplotter;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.reports.AnalysisReportInputParams;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.graph.CurveType;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovStateProbChartConfig;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.ui.reports.partsa.MarkovPartSAChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public final class MarkovPlottingReport extends XYChartReportViewer {

    /**
     * The value "markov-partsa-survival" under this key selects the PartSA chart config; any other
     * value gives the state-probability config.
     */
    public static final String REPORT_ID = "reportId";

    public static final String TITLE_PARAM = "title_param";

    // Chart series data.
    public static final String SERIES_DATA = "series_data";
    /**
     * Read as a Boolean; any value other than `TRUE`, including absence, means normal mode.
     */
    public static final String SENSITIVITY_MODE = "sensitivity_mode";

    // Two Overlaid Lookup table graphs.
    public static final String TABLE1_CURVE_TYPE = "table1CurveType";
    public static final String TABLE2_CURVE_TYPE = "table2CurveType";

    // Time Horizon = maximum of the X axis.
    public static final String TIME_HORIZON = "timeHorizon";
    /**
     * Expects a list of four nullable entries: slots 0 and 1 for table overlays, slots 2 and 3 for
     * distribution overlays.
     */
    public static final String OVERLAY_SERIES = "overlaySeries";

    /**
     * When defined, the report shows its parameter contributions.
     */
    public static final String SHOW_PARAMS = "show_params";

    public static AnalysisReportEditorInput createReportInput(TreeDocument document) {
        final var reportParams = new AnalysisReportInputParams();
        reportParams.setName(EMFUtil.getResourceName(document));
        final var analysisReportInput = new AnalysisReportEditorInput(reportParams, "markov-plot-report", 0L);
        // Preferences come from the document's active preference set when the input is created.
        analysisReportInput.setTreePreferences(new TreePreferencesCache(document.getActivePreferencesSet()));
        return analysisReportInput;
    }

    @Override
    protected List<XYChartSeries> extractData(ReportHelper helper) {
        // `extractDBData` appends to these two lists in step with the returned data, so entry i of
        // each describes series i.
        List<CurveType> curveTypes = new ArrayList<>();
        List<SeriesPresentation.PaletteColor> paletteColors = new ArrayList<>();

        List<XYChartSeries> data = extractDBData(helper, curveTypes, paletteColors);
        final boolean sensitivityMode = Boolean.TRUE.equals(getDataParam(helper, SENSITIVITY_MODE));

        getChartConfig().setSeriesCurveTypes(curveTypes);
        getChartConfig().setSeriesNames(data.stream().map(XYChartSeries::name).toList());
        // In sensitivity mode, width and dash depend on position within each min, base, max
        // triple; overlays appended after the main series are styled by their own index in the
        // same way.
        getChartConfig().setSeriesPresentations(IntStream.range(0, paletteColors.size()).mapToObj(i ->
                        new SeriesPresentation(
                                0,
                                paletteColors.get(i),
                                SeriesPresentation.Symbol.CIRCLE,
                                1,
                                paletteColors.get(i),
                                MarkovPlottingReport.getChartLineWidth(sensitivityMode, i),
                                MarkovPlottingReport.getChartLineDashArray(sensitivityMode, i),
                                false)
                ).toList());

        // Without a time horizon the min/max array stays four nulls; otherwise x runs from 0 to
        // the horizon and y from 0 to 1.
        final Double timeHorizon = getDataParam(helper, TIME_HORIZON);
        getChartConfig().setManualScale(false);
        Double[] minMax = new Double[4];
        if (timeHorizon != null) {
            minMax = new Double[] { 0.0, timeHorizon, 0.0, 1.0 };
        }
        getChartConfig().setMinMax(minMax);
        setScale(minMax);
        return data;
    }

    public static List<XYChartSeries> extractDBData(
            ReportHelper reportHelper,
            List<CurveType> curveTypes,
            List<SeriesPresentation.PaletteColor> paletteColors) {

        // Main series are required; a missing entry fails in the stream below.
        List<XYChartSeries> series = getDataParam(reportHelper, SERIES_DATA);
        List<XYChartSeries> overlaySeries = getDataParam(reportHelper, OVERLAY_SERIES);
        final boolean sensitivityMode = Boolean.TRUE.equals(getDataParam(reportHelper, SENSITIVITY_MODE));

        // xmax comes from the main series only, and overlays are clipped to it. Series without
        // points, such as a PartSA Dead column, are skipped.
        final double xmax = series.stream().filter(s -> !s.points().isEmpty())
                .mapToDouble(s -> s.points().stream().mapToDouble(DoublePoint::x).max().getAsDouble())
                .max().getAsDouble();

        // Main series are always drawn with linear curves.
        curveTypes.addAll(Collections.nCopies(series.size(), CurveType.LINEAR));
        List<XYChartSeries> data = new ArrayList<>(series);

        for (int i = 0; i < series.size(); i++) {
            // In sensitivity mode each triple shares one colour: indices 0, 1 and 2 get colour 0
            // and indices 3, 4 and 5 get colour 1.
            paletteColors.add(SeriesPresentation.PaletteColor.getColor(sensitivityMode ? i / 3 : i));
        }

        // add overlay series with fixed colors
        final SeriesPresentation.PaletteColor[] starndardColorPalette = new SeriesPresentation.PaletteColor[] {
                SeriesPresentation.PaletteColor.VIOLET,
                SeriesPresentation.PaletteColor.MAGENTA,
                SeriesPresentation.PaletteColor.BROWN,
                SeriesPresentation.PaletteColor.PERU
        };

        if (overlaySeries == null) {
            return data;
        }

        // Reads exactly four entries, so the overlay list must have at least four elements.
        for (int i = 0; i < 4; i++) {
            XYChartSeries xyChartSeries = overlaySeries.get(i);
            if (xyChartSeries == null) {
                continue;
            }
            data.add(limitSeries(xyChartSeries, xmax));
            // Table overlays use the curve type derived from each table's lookup method;
            // distribution overlays are drawn as linear curves.
            if (i == 0) {
                curveTypes.add(getDataParam(reportHelper, TABLE1_CURVE_TYPE));
            } else if (i == 1) {
                curveTypes.add(getDataParam(reportHelper, TABLE2_CURVE_TYPE));
            } else {
                curveTypes.add(CurveType.LINEAR);
            }
            paletteColors.add(starndardColorPalette[i]);
        }
        return data;
    }

    private static XYChartSeries limitSeries(XYChartSeries xyChartSeries, double xmax) {
        // A series lying wholly at or beyond `xmax`, or ending at or before it, is returned
        // unchanged.
        if (xyChartSeries.points().getFirst().x() >= xmax
                || xyChartSeries.points().getLast().x() <= xmax) {
            return xyChartSeries;
        }

        List<DoublePoint> limitedPoints = new ArrayList<>();
        DoublePoint lastPoint = xyChartSeries.points().get(0);
        // Points before `xmax` are kept. At the first point at or beyond it, a point at `xmax` is
        // interpolated linearly from the previous point, and the loop stops there. For example,
        // (0,1), (10,0.5), (20,0) with `xmax` 15 becomes (0,1), (10,0.5), (15,0.25).
        for (final DoublePoint p : xyChartSeries.points()) {
            if (p.x() < xmax) {
                limitedPoints.add(p);
            } else {
                // The denominator is never zero here, because `p.x() >= xmax` while the previous
                // point lies below `xmax`.
                double ymax = lastPoint.y() + (p.y() - lastPoint.y()) * (xmax - lastPoint.x()) / (p.x() - lastPoint.x());
                limitedPoints.add(new DoublePoint(xmax, ymax));
                break;
            }
            lastPoint = p;
        }

        return new XYChartSeries(xyChartSeries.name(), limitedPoints);
    }

    public static boolean isPartSA(ReportHelper reportHelper) {
        final Object reportId = getDataParam(reportHelper, REPORT_ID);
        return "markov-partsa-survival".equals(reportId);
    }

    @Override
    protected StandardXYChartConfig createChartConfig(String resourceName, ReportHelper reportHelper) {
        if (isPartSA(reportHelper)) {
           return new MarkovPartSAChartConfig(resourceName);
        } else {
            return new MarkovStateProbChartConfig(resourceName, false);
        }
    }

    @Override
    protected String getReportID() {
        return "markov-graph-state-probability";
    }

    @Override
    protected List<String> getDependencies() {
        return List.of("standard-xy");
    }

    @Override
    protected String createData(List<XYChartSeries> series, ReportHelper reportHelper) {
        getChartConfig().setNumericFormatY(getChartConfig().getNumericFormatY());
        getChartConfig().setTitle(getTitle(reportHelper));
        // Zeroing the intervals in place clears any interval settings left in the chart config.
        Arrays.fill(getChartConfig().getIntervals(), 0.0);

        // The chart receives the series as JSON; names, curve types and presentations were already
        // set on the config in `extractData`.
        return JSChartConfig.seriesToJSON(series);
    }

    @Override
    public void makeContributions(
            IToolBarManager toolBarManager,
            IContributionManager viewMenu,
            Composite parent,
            ReportHelper reportHelper,
            boolean parametersNeedzLayout) {
        // Do not show parameters by default in internal reports,
        // where param SHOW_PARAMS is not defined.
        if (getDataParam(reportHelper, SHOW_PARAMS) != null) {
            super.makeContributions(toolBarManager, viewMenu, parent, reportHelper, parametersNeedzLayout);
        }
    }

    /**
     * The result type is inferred at each call site, so a stored value of another type fails with
     * `ClassCastException` where it is assigned.
     */
    @SuppressWarnings("unchecked")
    private static <T> T getDataParam(ReportHelper reportHelper, String name) {
        return (T) getReportParameters(reportHelper).getDataProviderParameters().get(name);
    }

    @Override
    public String getTitle(ReportHelper reportHelper) {
        // Returns null when no title parameter was set.
        return getDataParam(reportHelper, TITLE_PARAM);
    }
    public static int getChartLineWidth(boolean sensitivityMode, int i) {
        if (sensitivityMode) {
            // Only the base member of each triple (i % 3 == 1) is drawn 2 wide; min and max lines
            // are 1 wide.
            return (i % 3) == 1 ? 2 : 1;
        } else {
            return 2;
        }
    }

    public static String getChartLineDashArray(boolean sensitivityMode, int i) {
        if (sensitivityMode) {
            // The base line is solid; the min line uses dash pattern "4 3" and the max line "8 6".
            return (i % 3) == 1 ? null : ((i % 3) == 0 ? "4 3" : "8 6");
        } else {
            return null;
        }
    }
}
