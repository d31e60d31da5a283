/*
 * Reads PartSA survival curve points from a report database table into a multimap keyed by state
 * name and index, then turns them into a JSON array of series and axis bounds on the chart config.
 * extractData must run first. It records the database path, loads crossover thresholds from the
 * design parameters, and fills the parallel model and series-name lists. createData renders the
 * multimap that extractData returns, and getCombinableID and createCombinableInfo read the fields
 * extractData set. A table conversion action queries the same table again and groups Y values by
 * X.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.BaseReportInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.report.actions.ConvertSeriesToTableAction;
import com.dradalia.treeagepro.ui.report.actions.ScaleXAxisAction;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.CombinableInfo;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.StrategyFormatContributor;
import com.dradalia.treeagepro.ui.reports.viewers.ThresholdFormatContributor;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.NameIndex;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;

public final class PartSASurvivalJSReport extends PartSAGraphReport {
    /**
     * Design-parameter key for a list of maps whose "VARIABLE" entry is a Double.
     * PartSASurvivalJSReportAction.createDatabase writes it in that shape, and extractData reads
     * it back as chart thresholds.
     */
    public static final String THRESHOLDS = "thresholds";

    /**
     * The doubled backslash leaves a literal backslash-n in the Java string, so the line break is
     * a JSON escape and not a real newline. getSeriesMetadata fills both %s slots with
     * JSON-escaped text.
     */
    public static final String METADATA_TEMPLATE = "Model: %s\\nState: %s";

    /**
     * Index i of this list and of metadataSourceModels together describe series i. Both lists are
     * assigned only in extractData.
     */
    private List<String> metadataSeriesNames;
    private List<String> metadataSourceModels;
    private String databasePath;

    public PartSASurvivalJSReport() {
        super(true);
    }

    @Override
    protected String createData(Multimap<NameIndex, DoublePoint> data) {
        // data is null when extractData caught an SQLException, so the chart receives an empty
        // string.
        if (data == null)
            return "";

        // The names and the JSON built below both follow data.keySet() order, so name i labels
        // array entry i.
        getChartConfig().setSeriesNames(processDuplicates(data.keySet().stream().map(NameIndex::name).toList()));
        // Holds xMin, xMax, yMin and yMax. Each starts at the opposite infinity so the first point
        // sets all four, and with no points they stay infinite.
        Double[] minMax = { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
        for (DoublePoint point : data.values()) {
            minMax[0] = Math.min(point.x(), minMax[0]);
            minMax[1] = Math.max(point.x(), minMax[1]);
            minMax[2] = Math.min(point.y(), minMax[2]);
            minMax[3] = Math.max(point.y(), minMax[3]);
        }
        getChartConfig().setMinMax(minMax);
        // Each key's point list becomes one JSON array, and the arrays are joined as "[a, b,
        // ...]".
        return data.keySet().stream().map(i -> JSChartConfig.pointsToJSON(data.get(i)))
                .collect(Collectors.joining(", ", "[", "]"));
    }

    private static List<String> processDuplicates(List<String> seriesList) {
        // if there are duplicate names, change them to be unique
        List<String> newSeriesNames;
        // A size mismatch against the set means at least one name repeats; Set.copyOf also rejects
        // null names. When that happens every name is numbered, not just the repeats:
        // ["Alive","Dead","Alive"] becomes ["1. Alive","2. Dead","3. Alive"].
        if (seriesList.size() != Set.copyOf(seriesList).size()) {
            newSeriesNames = IntStream.range(0, seriesList.size())
                    .mapToObj(i -> (i + 1) + ". " + seriesList.get(i))
                    .toList();
        } else {
            newSeriesNames = seriesList;
        }
        return newSeriesNames;
    }

    @Override
    protected List<IAction> getReportActions(ReportHelper helper, boolean copy) {
        return List.of(getCombineAction(), getConvertToTableAction(helper), new ScaleXAxisAction(helper, getChartConfig()));
    }

    @Override
    protected Multimap<NameIndex, DoublePoint> extractData(final ReportHelper helper) {
        ReportParameters params = getReportParameters(helper);
        try {
            final DatabaseManager dm = helper.getDatabaseManager();
            databasePath = dm.getDatabasePath();

            String threshold = THRESHOLDS;
            Object o = params.getReportDesignParameters().get(threshold);
            // Each element is cast to a Map and its "VARIABLE" value to Double. Elements of
            // another shape raise ClassCastException, which the SQLException handler below does
            // not catch.
            if (o instanceof List)
                getChartConfig().setThresholds(
                        IterableUtil.mapList((List<?>) o, e -> ((Double) ((Map<?, ?>) e).get("VARIABLE")).doubleValue()));

            Multimap<NameIndex, DoublePoint> extractFromDB = extractFromDB(dm, PartSASurvivalJSReportAction.SURVIVAL_TABLE);

            Object o2 = params.getDataProviderParameters().get("metadataSourceModel");
            Object o3 = params.getDataProviderParameters().get("metadataSeriesNames");
            // Both parameters must be lists, and their elements are taken as strings without
            // checking. Only this branch pushes series metadata to the chart config.
            if (o2 instanceof List && o3 instanceof List) {
                // derive series names and metadata from the input parameters
                metadataSourceModels = (List<String>) o2;
                metadataSeriesNames = (List<String>) o3;
                getChartConfig().setSeriesMetadata(getSeriesMetadata());
            } else {
                // this is a new report graph being displayed, take the series names from the database
                // note that there will always be only one source model in this scenario
                String modelName = ((BaseReportInput) helper.getDataContextInput()).getModelName();
                // The names come from the table's keys in first-seen order, and each one is paired
                // with the same model name.
                metadataSeriesNames = extractFromDB.keySet().stream().map(NameIndex::name).toList();
                metadataSourceModels = List.copyOf(Collections.nCopies(metadataSeriesNames.size(), modelName));
            }
            return extractFromDB;
        } catch (SQLException e) {
            // Returning null makes createData produce an empty chart data string.
            LoggingUtil.getLog().error("", e);
            return null;
        }
    }

    private List<String> getSeriesMetadata() {
        // The loop runs over the length of metadataSourceModels, so metadataSeriesNames must be at
        // least as long. Example: models ["A"] and names ["Alive"] give ["Model: A\nState:
        // Alive"].
        return IntStream.range(0, metadataSourceModels.size()).mapToObj(
                i -> METADATA_TEMPLATE.formatted(
                        StringUtil.escapeJSONString(metadataSourceModels.get(i)),
                        StringUtil.escapeJSONString(metadataSeriesNames.get(i)))).toList();
    }

    /**
     * Each row becomes a (NameIndex(State, StateIndex), (X, Y)) pair. ImmutableListMultimap keeps
     * keys in first-seen order and each key's points in row order. Rows sharing a state name but
     * not an index form separate keys.
     */
    public static Multimap<NameIndex, DoublePoint> extractFromDB(final DatabaseManager dm, String tableName) throws SQLException {
        ResultSet rs = dm.execute(getQuery(tableName));
        return JDBCUtil.resultSetToStream(
                () -> rs,
                r -> {
                    double x = r.getDouble("X");
                    double y = r.getDouble("Y");
                    String state = r.getString("State");
                    int stateIndex = r.getInt("StateIndex");
                    return new Pair<>(new NameIndex(state, stateIndex), new DoublePoint(x, y));
                }).collect(ImmutableListMultimap.toImmutableListMultimap(Pair::left, Pair::right));
    }

    @Override
    protected String getReportID() {
        // Matches the ID that PartSASurvivalJSReportAction.getReportDataContext passes to its
        // editor input.
        return "partsa-survival";
    }

    @Override
    public String getChartTitle(ReportHelper helper) {
        return "PartSA Survival Curves";
    }

    @Override
    protected void createPlotFormatArea(ChartControlsPanel.TPSection graphArea) {
        // The strategy format controls are added to the section before the inherited plot format
        // controls.
        new StrategyFormatContributor<>(graphArea, this::getChartConfig, this::getJSRenderer, false, true)
                .fill(this::getChartConfig);
        super.createPlotFormatArea(graphArea);
    }

    @Override
    protected ChartControlsPanel.TPSection createThresholdFormatArea(Composite parent, ReportHelper helper) {
        ChartControlsPanel.TPSection lineArea = null;
        // The Crossovers section exists only when at least one threshold was loaded; otherwise
        // null is returned.
        if (getChartConfig().getThresholds().orElse(List.of()).size() > 0) {
            lineArea = chartControlsPanel.getCreateSection("Crossovers");
            new ThresholdFormatContributor<>(lineArea, this::getChartConfig, this::getJSRenderer, helper.getTreePreferences(), "Show Crossovers");
        }
        return lineArea;
    }

    @Override
    public String getCombinableID() {
        // Uses the list's toString, such as "[Alive, Dead]", so it depends on extractData having
        // set the list.
        return metadataSeriesNames.toString();
    }

    @Override
    public CombinableInfo createCombinableInfo() {
        // These keys are the ones extractData reads, so a report built from this info takes the
        // parameter branch there.
        return new CombinableInfo(
                databasePath,
                ImmutableMap.of(
                    "metadataSourceModel", metadataSourceModels,
                    "metadataSeriesNames", metadataSeriesNames,
                    "D3_OverridenStrategies", getChartConfig().getSeriesPairs(),
                    "metadataTableName", PartSASurvivalJSReportAction.SURVIVAL_TABLE));
    }

    @Override
    public IAction createCombineAction(IWorkbenchPage page, IReportContextEditorInput<?> mainInput, List<CombinableInfo> combinableList) {
        return new PartSACombinedAction(page, mainInput, combinableList, true);
    }

    public IAction getConvertToTableAction(ReportHelper helper) {
        return new ConvertSeriesToTableAction(helper){
            @Override
            public List<String> getSeriesNames() {
                // Optional.get throws if createData has not yet set the series names.
                return getChartConfig().getSeriesNames().get();
            }



            private String getQuery() {
                // Sorting by X and then StateIndex puts each time point's rows together, with
                // states in index order.
                return "SELECT * FROM " + PartSASurvivalJSReportAction.SURVIVAL_TABLE + " ORDER BY X, StateIndex";
            }

            @Override
            public List<List<Double>> getData(List<Integer> stateIndices) throws SQLException {
                final ResultSet rs = helper.getDatabaseManager().execute(getQuery());
                List<List<Double>> outerList = new ArrayList<>();
                Double prevX = null;
                List<Double> innerList = null;
                while (rs.next()) {
                    double time = rs.getDouble("X");
                    // A new row starts whenever X changes, using exact double comparison. Example:
                    // rows (0, idx0, 1.0), (0, idx1, 0.0), (1, idx0, 0.8) with stateIndices [0,1]
                    // give [[0, 1.0, 0.0], [1, 0.8]].
                    if (prevX == null || time != prevX) {
                        prevX = time;
                        innerList = new ArrayList<>();
                        outerList.add(innerList);
                        innerList.add(time);
                    }
                    int stateIndex = rs.getInt("STATEINDEX");
                    // Y values of state indices not requested are skipped, so rows may differ in
                    // length.
                    if (stateIndices.contains(stateIndex)) {
                        innerList.add(rs.getDouble("Y"));
                    }
                }
                // The result set is closed only when the loop finishes without an exception.
                rs.close();
                return outerList;
            }
        };
    }
}
