/*
 * Builds a one-way sensitivity line chart: extractData queries the sensitivity tables into one
 * series per strategy plus a list of threshold x values, and createData writes the series names
 * and thresholds into the shared chart config before serializing the series to JSON.
 * getReportActions and createThresholdFormatArea read the thresholds back from that config, so
 * they only see them once createData has run. Threshold lines are drawn by a separate script, run
 * after the base chart in subRender and again whenever strategy formatting or threshold options
 * are applied. Subclasses change the data by overriding getQuery, getFields, getAttribute,
 * setUpAxesTitles and extractData.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.sensitivity.costeff.ThresholdsController;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.StrategyFormatContributor;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;

/**
 * The chart data pairs the series with the threshold x values; a null series list means no data,
 * while an empty threshold list just hides the threshold features.
 */
public class SensitivityOneWayJSChartReport extends JSChartReportViewer<Pair<List<XYChartSeries>, List<Double>>> {

    @Override
    protected String createData(Pair<List<XYChartSeries>, List<Double>> data) {
        // Returning null here covers a failed query, since extractData then returns null.
        if (data == null || data.left() == null) return null;
        final List<XYChartSeries> chartData = data.left();
        final List<Double> thresholds = data.right();
        // Series names are stored in the same order as the series JSON built below.
        getChartConfig().setSeriesNames(chartData.stream().map(XYChartSeries::name).toList());
        getChartConfig().setThresholds(thresholds);
        return JSChartConfig.seriesToJSON(chartData);
    }

    @Override
    protected List<IAction> getReportActions(ReportHelper helper, boolean forDashboard) {
        Stream.Builder<IAction> builder = Stream.builder();
        builder.add(SensitivityMetadataReport.getAction(helper));
        // An absent and an empty threshold list are treated alike, so the threshold text action is
        // only offered when at least one threshold was found.
        if (!getChartConfig().getThresholds().orElse(List.of()).isEmpty()) {
            builder.add(SensitivityOneWayBaseReport.createThresholdAction(Messages.SensitivityBaseReport_Thresholds_TextReport,
                    "sensitivity-text-1way-thresholds",
                    getAttribute(), helper));
        }
        // The text report takes the variable id from the design parameters, not from the data
        // provider parameters used by the queries.
        builder.add(SensitivityOneWayBaseReport.createTextAction(
                (String) getReportParameters(helper).getReportDesignParameters().get("variableId"),
                Messages.SensitivityBaseReport_TextReport,
                getTextReportId(),
                helper));
        return builder.build().toList();
    }

    /**
     * The attribute drives getFields, the default y axis title, the threshold branch in
     * extractData and the threshold text action; this base uses expected value.
     */
    protected PrefConst.Attributes getAttribute() {
        return PrefConst.Attributes.EV;
    }

    protected String getTextReportId() {
        return "sensitivity-text-1way";
    }

    @Override
    protected void createPlotFormatArea(ChartControlsPanel.TPSection section) {
        new StrategyFormatContributor<SensitivityOneWayConfig>(section, this::getChartConfig, this::getJSRenderer) {
            @Override
            protected void postApply() {
                //strategy filtering implies threshold refresh as well
                SensitivityOneWayJSChartReport.this.getJSRenderer()
                        .executeSync(SensitivityOneWayJSChartReport.this.getChartConfig().getRenderThreshScript());
            }
        }.fill(this::getChartConfig);
        super.createPlotFormatArea(section);
    }

    @Override
    protected ChartControlsPanel.TPSection createThresholdFormatArea(Composite client, ReportHelper helper) {
        // With no thresholds the method returns null and no threshold section is created.
        if (!getChartConfig().getThresholds().orElse(List.of()).isEmpty()) {
            ChartControlsPanel.TPSection section = chartControlsPanel.getCreateSection("Thresholds");
            Composite content = section.getClient();
            Composite options = ChartControlsPanel.createComposite(content);
            GridLayoutHelper.onGridLayout(content).marginTop(8);
            GridLayoutHelper.onGridLayout(options).numColumns(1).marginBottom(8).verticalSpacing(8);
            //the data keys let the controller find the widgets
            DialogUtilities.createCheckBox(options, "Show Thresholds", getChartConfig().isShowThreshold(), 1)
                    .setData("showThresholds");
            Composite decimals = ChartControlsPanel.createComposite(options);
            GridLayoutHelper.onGridLayout(decimals).numColumns(2).verticalSpacing(8).horizontalSpacing(8);
            DialogUtilities.createSpinnerAndLabel(decimals, "Decimal Places").setData("decimalPlaces_");
            DialogUtilities.createCheckBox(options, "Add trailing zeroes", false).setData("trailingZeroes_");
            DialogUtilities.createCheckBox(options, "Use thousands separator", false).setData("thousandsSeparator_");
            ThresholdsController<SensitivityOneWayConfig> controller = new ThresholdsController<>(section);
            // Refresh copies the config into the widgets and apply does the reverse, so the config
            // stays the one source for both the panel and the renderer.
            controller.setRefreshListener(() -> controller.fill(getChartConfig()));
            controller.setApplyListener(() -> {
                //handle numbers
                getChartConfig().setShowThreshold(controller.getSelection("showThresholds"));
                getChartConfig().setThresholdNumericFormat(controller.getThresholdsNumericFormat());
                //set local changes to the renderer
                getJSRenderer().executeSync(getChartConfig().getSetStateScript());
                // The state script runs first so the threshold script draws with the new show flag
                // and number format.
                getJSRenderer().executeSync(getChartConfig().getRenderThreshScript());
            });
            // The initial refresh fills the new widgets from the current config.
            controller.refresh();
            return section;
        }
        return null;
    }

    @Override
    protected void subRender(Function<String, Object> execute) {
        super.subRender(execute);
        //render the thresholds after the base chart
        execute.apply(getChartConfig().getRenderThreshScript());
    }

    @Override
    protected Pair<List<XYChartSeries>, List<Double>> extractData(ReportHelper helper) {
        final ReportParameters reportParameters = getReportParameters(helper);
        // A null result means the query failed and was already logged, so the chart gets no data.
        List<XYChartSeries> points = extractDBData(helper, getFields(helper), getQuery(helper));
        if (points == null) {
            return null;
        }
        // Stays empty when a single strategy is selected or when no threshold is found.
        List<Double> thresholds = List.of();
        //strategy filter means there is only one series, and thresholds are irrelevant
        if (getStrategy(reportParameters) == null) {
            // Incremental attributes other than ICE take at most one threshold, from
            // MathUtils.findIncrThreshold on the first series' points; all other attributes read
            // the SensitivityThresholds rows. The empty check keeps get(0) from failing when there
            // are no series.
            try {
                //thresholds for incremental are handled differently
                if (getAttribute().isIncremental() && getAttribute() != PrefConst.Attributes.ICE && !points.isEmpty()) {
                    //find the intercept of the first series, if present
                    Double intercept = MathUtils.findIncrThreshold(points.get(0).points());
                    // No intercept leaves the list empty rather than holding a null.
                    if (intercept != null) {
                        thresholds = List.of(intercept);
                    }
                } else {
                    String thresholdQuery = getThresholdsQuery(reportParameters);
                    if (thresholdQuery != null) {
                        ResultSet resultSet = helper.getDatabaseManager().execute(thresholdQuery);
                        // Each threshold row contributes its VARIABLE column, in the order the
                        // query returns rows.
                        thresholds = JDBCUtil.resultSetToStream(() -> resultSet, rs -> rs.getDouble("VARIABLE")).toList();
                    }
                }
            } catch (SQLException e) {
                // A failing threshold query discards the whole chart, not just the thresholds.
                LoggingUtil.getLog().error("", e);
                return null;
            }
        }

        return new Pair<>(points, thresholds);
    }

    @Override
    protected void setUpChartConfig(ReportHelper helper, boolean forDashboard) {
        super.setUpChartConfig(helper, forDashboard);
        if (forDashboard) {
            ReportParameters reportParameters = getReportParameters(helper);
            String variableName = getVariableLabel(helper);
            //mark the variable if it has any correlations
            Map<String, Object> parameters = (Map<String, Object>) reportParameters.getReportDesignParameters().get("variable_0");
            if (parameters != null && parameters.get("correlations") != null) {
                //only the first correlation is shown
                List<String> list = (List<String>) parameters.get("correlations");
                if (!list.isEmpty()) {
                    // E.g. variable rate with correlations [cost, age] is labelled rate
                    // (correlated: [cost]).
                    variableName += " (correlated: [" + list.get(0) + "])";
                }
            }

            setUpAxesTitles(variableName, helper);

            if (helper.isSimple()) {
                // Simple models format y values with the tree's value number format.
                getChartConfig().setNumericFormatY(helper.getTreePreferences().getValueNF());
            }
        }
    }

    /**
     * The default y title is the preference payoff name for getAttribute; subclasses replace it.
     */
    protected void setUpAxesTitles(String variableName, ReportHelper helper) {
        String yName = helper.getTreePreferences().getPayoffName(getAttribute(), true);
        getChartConfig().setAxesTitles(new Pair<>(variableName, yName));
    }

    /**
     * Headers name the columns by role: the first gives x, the second the series name and the
     * third y, and rows are grouped into series by XYChartSeries.collector. Returns null after
     * logging when the query fails.
     */
    public static List<XYChartSeries> extractDBData(ReportHelper helper, List<String> headers, String query) {
        try {
            DatabaseManager databaseManager = helper.getDatabaseManager();
            return JDBCUtil.resultSetToStream(() -> databaseManager.execute(query), rs -> rs)
                    .collect(XYChartSeries.collector(rs -> rs.getString(headers.get(1)),
                            rs -> new DoublePoint(rs.getDouble(headers.get(0)), rs.getDouble(headers.get(2)))));
        } catch (SQLException e) {
            LoggingUtil.getLog().error("", e);
        }
        return null;
    }

    /**
     * EV and AVERAGE_CE read the ExpValue and CE columns; every other attribute uses its SQL name
     * as the y column.
     */
    protected List<String> getFields(ReportHelper helper) {
        PrefConst.Attributes attribute = getAttribute();
        String s = attribute.getSqlName();
        if (attribute == PrefConst.Attributes.EV) {
            s = "ExpValue";
        } else if (attribute == PrefConst.Attributes.AVERAGE_CE) {
            s = "CE";
        }
        return List.of("Variable", "Strategy", s);
    }

    @Override
    protected String getReportID() {
        return "sensitivity-1way-CE-ICE-chart";
    }

    @Override
    protected List<String> getDependencies() {
        return List.of("standard-xy");
    }

    @Override
    public String getChartTitle(ReportHelper helper) {
        return getChartTitle(helper, false, false);
    }

    /**
     * Prefers the display name and falls back to the variable id; the result is null only when
     * both are missing.
     */
    public static String getVariableLabel(ReportHelper helper) {
        var params = getReportParameters(helper);
        String varName = (String) params.getReportDesignParameters().get("variableName");
        if (varName == null) {
            //fall back to the variable id
            varName = (String) params.getReportDesignParameters().get("variableId");
        }
        return varName;
    }

    /**
     * E.g. variable rate, comparator A, baseline B and both flags set give Sensitivity Analysis:
     * rate, then a new line with A vs. B, then the formatted WTP in parentheses. Each part is
     * skipped when its values are missing.
     */
    public static String getChartTitle(ReportHelper helper, boolean forIncremental, boolean forCE) {
        ReportParameters reportParameters = getReportParameters(helper);
        String baseTitle = "Sensitivity Analysis";

        String variableName = getVariableLabel(helper);
        if (variableName != null) {
            baseTitle += ": " + variableName;
        }

        Map<String, Object> reportParams = reportParameters.getDataProviderParameters();
        if (forIncremental) {
            String c = (String) reportParams.get("comparator");
            String b = (String) reportParams.get("baseline");
            // The comparator line needs both names; one alone adds nothing.
            if (c != null && b != null) {
                baseTitle += "\n" + c + " vs. " + b;
            }
        }

        if (forCE) {
            Double wtp = (Double) reportParams.get("willingnessToPay");
            if (wtp != null) {
                baseTitle += " (WTP=" + helper.formatWTP(wtp) + ")";
            }
        }
        return baseTitle;
    }

    protected String getQuery(ReportHelper helper) {
        return getQuerySimple(getReportParameters(helper));
    }

    @SuppressWarnings("SqlNoDataSourceInspection")
    public static String getQuerySimple(ReportParameters reportParameters) {
        final Map<String, Object> reportParams = reportParameters.getDataProviderParameters();
        final String variableId = (String) reportParams.get("variableId");
        Integer strategyIndex = getStrategy(reportParameters);
        String baseQuery = "SELECT * FROM SensitivitySimple WHERE VariableName='" + escapeSql(variableId) + "'";
        String filter = (strategyIndex == null) ? "" : " AND StrategyIndex=" + strategyIndex;
        String orderBy = " ORDER BY StrategyIndex, Variable";

        return baseQuery + filter + orderBy;
    }

    @SuppressWarnings("SqlNoDataSourceInspection")
    protected String getThresholdsQuery(ReportParameters reportParameters) {
        final Map<String, Object> reportParams = reportParameters.getDataProviderParameters();
        final String variableId = (String) reportParams.get("variableId");
        return "SELECT * FROM SensitivityThresholds WHERE VariableName = '" + escapeSql(variableId) + "'";
    }

    /**
     * Doubles single quotes so the value can be embedded in an SQL string literal.
     */
    protected static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Read from the design parameters, unlike the variable id used by the queries; null means no
     * strategy filter.
     */
    protected static Integer getStrategy(ReportParameters reportParams) {
        return (Integer) reportParams.getReportDesignParameters().get("strategyIndex");
    }

    @Override
    protected SensitivityOneWayConfig createChartConfig(final String html, ReportHelper helper) {
        // The report viewer passes false as the second argument, where the dashboard chart passes
        // true.
        return new SensitivityOneWayConfig(html, false);
    }

    @Override
    protected SensitivityOneWayConfig createChartConfig(JSChartConfig original) {
        // The original must be a SensitivityOneWayConfig or the cast fails.
        return new SensitivityOneWayConfig((SensitivityOneWayConfig) original);
    }

    @Override
    protected SensitivityOneWayConfig getChartConfig() {
        return (SensitivityOneWayConfig) super.getChartConfig();
    }
}
