/*
 * Draws a one-way sensitivity analysis of ICER values as a JS chart, and can rebuild that chart in
 * place when the willingness-to-pay value changes. extractData puts axis titles, WTP and
 * asymptotes into the chart config, then calls extractFromDB. That method runs two queries: one
 * gives ICER points grouped into one series per strategy, the other gives threshold rows.
 * createData turns the series into a nested array string and stores the series names and threshold
 * x-values in the config. When the options are applied, the chart is either re-rendered, or, if
 * WTP changed, the analysis is re-run and data, actions and chart are refreshed. The fields filled
 * by extractData are later passed to combine actions through createCombinableInfo, so extractData
 * must run before those are used.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.sensitivity.SensitivityReportWriter;
import com.dradalia.treeagepro.report.sensitivity.SensitivityReportsUtil.ICERSeriesData;
import com.dradalia.treeagepro.report.sensitivity.SensitivityReportsUtil.ICERThresholdData;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel.TPSection;
import com.dradalia.treeagepro.ui.reports.CombinableInfo;
import com.dradalia.treeagepro.ui.reports.ICombinable;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityMetadataReport;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityOneWayBaseReport;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityOneWayJSChartReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.StrategyFormatContributor;
import com.dradalia.treeagepro.ui.reports.viewers.ThresholdFormatContributor;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * ICER JSChart report
 * 
 *
 */
public class SensitivityICERJS extends JSChartReportViewer<Pair<List<ICERSeriesData>, List<ICERThresholdData>>> implements ICombinable {
  /**
   * Filled with the model first and then the series name. The doubled backslash leaves a literal
   * backslash-n in the string, which is an escape sequence once it sits inside JSON text.
   */
  static final String METADATA_TEMPLATE = "Model: %s\\nState: %s"; //$NON-NLS-1$
  /**
   * Key under which createCombinableInfo stores the dataset pair; SensitivityICERJSCombined reads
   * the pair back from its data provider parameters under the same key.
   */
  public static final String DATASET_PARAM = "SensitivityICERDataset"; //$NON-NLS-1$

  /**
   * Matched by index with metadataSourceModels, and getSeriesMetadata pairs the two lists by
   * position. In this class it holds a single entry, the chart title.
   */
  protected List<String> metadataSeriesNames;
  protected List<String> metadataSourceModels;
  /**
   * Last extracted series and thresholds, kept so createCombinableInfo can pass them on.
   */
  protected Pair<List<ICERSeriesData>, List<ICERThresholdData>> dataset;
  
  @Override
  protected String createData(Pair<List<ICERSeriesData>, List<ICERThresholdData>> data) {
    // Each ICERSeriesData becomes a double[n][2] array of (x, y) points, and the outer array keeps
    // the series order of data.left().
    double[][][] points = data.left().stream().map(d -> d.points()).map(a -> Collections2.transform(a, p -> new double[] { p.x(), p.y() }))
        .map(c -> c.toArray(new double[c.size()][2])).toArray(double[][][]::new);
    // One collector is used for both levels, so points and series are each wrapped in brackets and
    // separated by ", ".
    Collector<CharSequence, ?, String> collector = Collectors.joining(", ", "[", "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    // Two series with points (1,2),(3,4) and (5,6) give "[[[1, 2], [3, 4]], [[5, 6]]]", with each
    // number as written by JSChartConfig.format.
    String seriesValue = Arrays.stream(points)
        .map(a -> Arrays.stream(a).map(p -> "[" + JSChartConfig.format(p[0]) + ", " + JSChartConfig.format(p[1]) + "]").collect(collector)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        .collect(collector);
    // Names are set in the same order as the point arrays, so the legend entry at index i matches
    // series i.
    getChartConfig().setSeriesNames(List.copyOf(Collections2.transform(data.left(), d -> d.seriesName())));
    // Only the variable value, which is the x position, of each threshold reaches the chart.
    List<Double> thresholds = data.right().stream().map(d -> d.var()).toList();
    getChartConfig().setThresholds(thresholds);

    return seriesValue;
  }

  @Override
  protected List<IAction> getReportActions(ReportHelper helper, boolean openInNews) {
    String variableId = (String) helper.getParameters().get("variableId"); //$NON-NLS-1$

    Stream.Builder<IAction> builder = Stream.<IAction>builder();

    // The combine action is offered only when the baseline strategy is hidden, the same flag that
    // accepts() requires of other editors.
    if (getParameters(helper).getBooleanParam("hideBaselineStrategy")) { //$NON-NLS-1$
      builder.add(getCombineAction());
    }

    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    
    // The threshold text report is added only when createData stored a non-empty threshold list,
    // so the result depends on data having been built first.
    if (!getChartConfig().getThresholds().orElse(List.of()).isEmpty()) {
      builder.add(SensitivityOneWayBaseReport.createThresholdAction(Messages.SensitivityBaseReport_Thresholds_TextReport, "sensitivity-text-1way-thresholds", PrefConst.Attributes.ICE, helper)); //$NON-NLS-1$
    }
    builder.add(SensitivityOneWayBaseReport.createTextAction("sensitivity-1way-CE-text", helper)); //$NON-NLS-1$
    // Lets the user re-run this chart's analysis with different strategy settings for the same
    // variable.
    builder.add(new SensitivityOneWayICERAction(page, helper, Messages.SensitivityBaseReport_ChangeStrategiesSettings, variableId, null, "sensitivity-1way-CE-ICE-chart", true)); //$NON-NLS-1$
    builder.add(SensitivityMetadataReport.getAction(helper));
    
    return builder.build().toList();
  }

  @Override
  protected TPSection createPlotArea(Composite parent, ReportHelper helper) {
    TPSection section = chartControlsPanel.getCreateSection("Chart Options"); //$NON-NLS-1$

    Composite body = section.getClient();
    ChartControlsPanel.addSeparator(body);

    Composite subBody = ChartControlsPanel.createComposite(body);
    GridLayoutHelper.onGridLayout(subBody).numColumns(2).marginBottom(0).verticalSpacing(8);
    
    Composite wtpComposite = ChartControlsPanel.createComposite(subBody);
    GridLayoutHelper.onGridLayout(wtpComposite).horizontalSpacing(8).numColumns(2).marginHeight(4);
    
    // The data keys on the check boxes match the names later passed to controller.getSelection
    // when options are applied.
    Button wtpCheck = DialogUtilities.createCheckBox(wtpComposite, "WTP", getChartConfig().isShowWTP(), 1); //$NON-NLS-1$
    wtpCheck.setData("showWTPLine"); //$NON-NLS-1$
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(wtpCheck);
    
    Text wtpText = DialogUtilities.createText(wtpComposite);
    wtpText.setData("WTPText"); //$NON-NLS-1$
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(100, SWT.DEFAULT).applyTo(wtpText);
    
    // The asymptote check box is created only when the config holds asymptote values set by
    // extractData.
    if (!getChartConfig().getAssymptotes().orElse(List.of()).isEmpty()) {
      Button showAssymptotes = DialogUtilities.createCheckBox(subBody, "Show Assymptotes", getChartConfig().isShowAssymptotes(), 1); //$NON-NLS-1$
      showAssymptotes.setData("showAssymptotes"); //$NON-NLS-1$
    }
    
    SensitivityICEROptionsController controller = new SensitivityICEROptionsController(
        helper.getTreePreferences(), section);
    // A refresh copies the current chart config back into the controls.
    controller.setRefreshListener(() -> controller.fill(getChartConfig()));

    // Pushes the controller's WTP into the config, then runs the state, data, legend, threshold,
    // asymptote and WTP-line scripts one after another. Each runs synchronously before the next
    // starts.
    Runnable renderAll = () -> {
      getChartConfig().setWTP(controller.getWTP());
      getJSRenderer().executeSync(getChartConfig().getSetStateScript());
      getJSRenderer().executeSync(getChartConfig().getRenderDataScript());
      getJSRenderer().executeSync(getChartConfig().getRenderLegendScript());
      getJSRenderer().executeSync(getChartConfig().getRenderThreshScript());
      getJSRenderer().executeSync(getChartConfig().getRenderAssymptotesScript());
      getJSRenderer().executeSync(getChartConfig().getRenderWTPScript());
    };
    controller.setApplyListener(() -> {
      // Applying options after the viewer has closed does nothing.
      if (isClosed) { return; }
      
      getChartConfig().setShowAssymptotes(controller.getSelection("showAssymptotes")); //$NON-NLS-1$
      getChartConfig().setShowWTP(controller.getSelection("showWTPLine")); //$NON-NLS-1$

      // The threshold query filters on wtp, so a new WTP needs a fresh analysis run; otherwise
      // only the display flags changed and re-rendering is enough.
      if (!getChartConfig().getWTP().orElse(null).equals(controller.getWTP())) {
        String variableId = (String) helper.getDataContextInput().getReportParameters().getDataProviderParameters()
            .get("variableId"); //$NON-NLS-1$
        // An action that targets this report's own ID, writes the new WTP into both the data
        // provider and the design parameters, and updates this viewer through postRunHook.
        SensitivityOneWayICERAction action = new SensitivityOneWayICERAction(
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), helper, "Change WTP", //$NON-NLS-1$
            variableId, null, getReportID(), false) {
          @Override
          protected boolean setReportParameters(IReportContextEditorInput<AnalysisParams> input) {
            input.getReportParameters().getDataProviderParameters().put("willingnessToPay", //$NON-NLS-1$
                controller.getWTP());
            input.getReportParameters().getReportDesignParameters().put("willingnessToPay", //$NON-NLS-1$
                controller.getWTP());
            return true;
          }

          @Override
          protected void postRunHook(AnalysisReportEditorInput input) {
            ReportHelper helper = new ReportHelper(input);
            // Re-reads data using a helper over the new run's input. A null result, which
            // extractData returns after an SQL error, leaves the chart untouched.
            Pair<List<ICERSeriesData>, List<ICERThresholdData>> extracted = SensitivityICERJS.this.extractData(helper);
            if (extracted == null) {
              return;
            }
            String data = SensitivityICERJS.this.createData(extracted);
            SensitivityICERJS.this.getChartConfig().setChartJSONData(data);
            // The actions section is emptied and rebuilt from the new helper, so its actions refer
            // to the re-run parameters rather than the old ones.
            Composite body = SensitivityICERJS.this.chartControlsPanel.getCreateSection("Actions / Reports") //$NON-NLS-1$
                .getClient();
            Arrays.stream(body.getChildren()).forEach(c -> c.dispose());
            
            SensitivityICERJS.this.makeActionsReportContributions(null, null, null, helper, false);
            body.layout(true, true);
            // Runs after the new JSON data is set, so every script draws the refreshed series and
            // thresholds.
            renderAll.run();
          }
        };
        // Report opening is switched off; the refreshed results reach this viewer through
        // postRunHook instead.
        action.setDoOpenReport(false);
        action.run();
      } else {
        renderAll.run();
      }
    });

    // The first refresh fills the controls from the config through the refresh listener set above.
    controller.refresh();

    return section;
  }

  @Override
  protected void createPlotFormatArea(TPSection body) {
    // After strategy formatting is applied, the threshold, asymptote and WTP overlays are drawn
    // again, the same three scripts subRender adds.
    new StrategyFormatContributor<SensitivityICERConfig>(body, this::getChartConfig, this::getJSRenderer) {
      @Override
      protected void postApply() {
        SensitivityICERJS.this.getJSRenderer().executeSync(SensitivityICERJS.this.getChartConfig().getRenderThreshScript());
        SensitivityICERJS.this.getJSRenderer().executeSync(SensitivityICERJS.this.getChartConfig().getRenderAssymptotesScript());
        SensitivityICERJS.this.getJSRenderer().executeSync(SensitivityICERJS.this.getChartConfig().getRenderWTPScript());
      }
    }.fill(this::getChartConfig);
    super.createPlotFormatArea(body);
  }
  
  @Override
  protected TPSection createThresholdFormatArea(Composite parent, ReportHelper helper) {
    TPSection section = chartControlsPanel.getCreateSection("Thresholds"); //$NON-NLS-1$
    new ThresholdFormatContributor<>(section, this::getChartConfig, this::getJSRenderer, helper.getTreePreferences(), "Show Thresholds"); //$NON-NLS-1$
    return section;
  }
  
  @Override
  protected void setUpChartConfig(ReportHelper helper, boolean outputToPDF) {
    super.setUpChartConfig(helper, outputToPDF);
    // Only PDF output switches the Y axis to the cost-effectiveness number format from the tree
    // preferences.
    if (outputToPDF) {
      getChartConfig().setNumericFormatY(helper.getTreePreferences().getCostEffectivenessNF());
    }
  }
  
  @Override
  protected void subRender(Function<String, Object> executeSync) {
    // The base rendering runs first, and the threshold, asymptote and WTP scripts then draw on top
    // of it in that order.
    super.subRender(executeSync);
    executeSync.apply(getChartConfig().getRenderThreshScript());
    executeSync.apply(getChartConfig().getRenderAssymptotesScript());
    executeSync.apply(getChartConfig().getRenderWTPScript());
  }
  
  @Override
  protected Pair<List<ICERSeriesData>, List<ICERThresholdData>> extractData(ReportHelper helper) {
    ReportParameters parameters = getReportParameters(helper);
    TreePreferencesCache prefs = helper.getTreePreferences();
    try {
      DatabaseManager dbManager = helper.getDatabaseManager();
      String modelName = helper.getDataContextInput().getModelName();
      
      // One series name (the chart title) and one source model, copied to the same length so both
      // lists stay aligned by index.
      metadataSeriesNames = List.of(getChartTitle(helper));
      metadataSourceModels = List.copyOf(Collections.nCopies(metadataSeriesNames.size(), modelName));
      
      Map<String, Object> params = parameters.getDataProviderParameters();
      
      Object assymp = params.get("asymptotes"); //$NON-NLS-1$
      // Asymptotes are applied only when the parameter is a List; any other value leaves the
      // config unchanged.
      if (assymp instanceof List) {
        getChartConfig().setAssymp((List<Double>) assymp);
      }
      
      String variable = (String) params.get("variableId"); //$NON-NLS-1$
      // X axis is titled with the variable ID, Y axis with the preference-defined
      // cost-effectiveness name for ICER.
      getChartConfig().setAxesTitles(new Pair<>(variable, prefs.getCEName("ICER", true))); //$NON-NLS-1$
      getChartConfig().setWTPNumericFormat(TreePreferencesUtils.getWTPFormat(prefs));
      // Null when the parameter is absent, since the cast accepts null.
      getChartConfig().setWTP((Double) params.get("willingnessToPay")); //$NON-NLS-1$
      
      dataset = extractFromDB(dbManager, parameters);
      
      return dataset;
    } catch (SQLException e) {
      LoggingUtil.getLog().error("", e); //$NON-NLS-1$
    }
    
    return null;
  }
  
  public final static Pair<List<ICERSeriesData>, List<ICERThresholdData>> extractFromDB(DatabaseManager dbManager, ReportParameters parameters) throws SQLException {
    Map<String, Object> params = parameters.getDataProviderParameters();
    String comparator = (String) params.get("comparator"); //$NON-NLS-1$
    String baseline = (String) params.get("baseline"); //$NON-NLS-1$
    String varName = (String) params.get("variableId"); //$NON-NLS-1$
    
    // Points are grouped by (strategy name, strategy index), and each key's list keeps the rows in
    // query order.
    ListMultimap<Pair<String, Integer>, DoublePoint> listMap = ArrayListMultimap.create();
    
    String query1 = getQuery(parameters);
    ResultSet resultSet = dbManager.execute(query1);

    // Each row of the ICER query becomes a key and a point (variable value, incremental CE).
    JDBCUtil.resultSetToStream(() -> resultSet, rs -> {
      double varVal = rs.getDouble("VARIABLE"); //$NON-NLS-1$
      int index = rs.getInt("STRATEGYINDEX"); //$NON-NLS-1$
      String strategy = rs.getString("STRATEGY"); //$NON-NLS-1$
      double icer = rs.getDouble("INCRCE"); //$NON-NLS-1$
      Pair<String, Integer> key = new Pair<>(strategy, index);
      DoublePoint value = new DoublePoint(varVal, icer);
      return new Pair<>(key, value);
    }).forEach(p -> listMap.put(p.left(), p.right()));

    List<ICERSeriesData> seriesData = new ArrayList<>();
    for (Pair<String, Integer> key : listMap.keySet()) {
      // With a single series the name is "comparator vs. baseline" from the parameters, for
      // example "A vs. B"; with several series each takes its strategy name.
      String seriesName = listMap.keySet().size() == 1 ? comparator + " vs. " + baseline : key.left(); //$NON-NLS-1$
      seriesData.add(new ICERSeriesData(seriesName, varName, new ArrayList<>(listMap.get(key))));
    }
    
    String query2 = getQuery2(parameters);
    ResultSet resultSet2 = dbManager.execute(query2);
    
    // Each threshold row becomes (attribute name, variable value, expected value).
    List<ICERThresholdData> thresholdData = JDBCUtil.resultSetToStream(() -> resultSet2, rs -> {
      String attch = rs.getString("ATTRIBUTENAME"); //$NON-NLS-1$
      double varVal = rs.getDouble("VARIABLE"); //$NON-NLS-1$
      double expVal = rs.getDouble("EXPVALUE"); //$NON-NLS-1$
      return new ICERThresholdData(attch, varVal, expVal);
    }).toList();

    return new Pair<>(seriesData, thresholdData);
  }

  @Override
  protected String getReportID() {
    return "sensitivity-1way-CE-ICE-chart"; //$NON-NLS-1$
  }
  
  @Override
  protected List<String> getDependencies() {
    return List.of("standard-xy"); //$NON-NLS-1$
  }

  @Override
  public String getChartTitle(ReportHelper helper) {
    return SensitivityOneWayJSChartReport.getChartTitle(helper, true, false);
  }
  
  private static String getQuery(ReportParameters parameters) {
    return SensitivityReportWriter.getICERQuery(parameters);
  }
  
  /**
   * Threshold rows are read from a table whose name depends on the hide-baseline flag and on the
   * strategy indices, filtered to the ICE attribute, the variable and the WTP.
   */
  protected static String getQuery2(ReportParameters parameters) {
    Map<String, Object> params = parameters.getDataProviderParameters();

    Integer comparatorIndex = (Integer) params.get("comparatorIndex"); //$NON-NLS-1$
    Integer baselineIndex = (Integer) params.get("baselineIndex"); //$NON-NLS-1$
    
    boolean hideBaseline = parameters.getBooleanParam("hideBaselineStrategy"); //$NON-NLS-1$
    Double wtp = (Double) params.get("willingnessToPay"); //$NON-NLS-1$
    String tableName = "SensitivityThresholds"; //$NON-NLS-1$
    
    String varName = (String) params.get("variableId"); //$NON-NLS-1$
    
    // For example, hideBaseline with comparatorIndex 2 and baselineIndex 0 gives
    // "SensitivityThresholdsHideBaseline_2_0".
    if (hideBaseline) {
      tableName += "HideBaseline"; //$NON-NLS-1$
    }
    // The index suffix is added only when both indices are present.
    if (comparatorIndex != null && baselineIndex != null) {
      tableName += "_" + comparatorIndex + "_" + baselineIndex; //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    // quotes in the variable name are doubled so they stay inside the SQL literal
    String query = "SELECT * FROM " + tableName + " WHERE AttributeName='" + PrefConst.Attributes.ICE.getSqlName() //$NON-NLS-1$ //$NON-NLS-2$
        + "' AND VariableName='" + String.valueOf(varName).replace("'", "''") + "' AND wtp=" + JSChartConfig.format(wtp); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    
    return query;
  }

  @Override
  protected SensitivityICERConfig createChartConfig(String chartTitle, ReportHelper helper) {
    return new SensitivityICERConfig(chartTitle, false);
  }

  @Override
  protected SensitivityICERConfig createChartConfig(JSChartConfig config) {
    // Copy construction; the cast requires the given config to be a SensitivityICERConfig.
    return new SensitivityICERConfig((SensitivityICERConfig) config);
  }

  @Override
  protected SensitivityICERConfig getChartConfig() {
    return (SensitivityICERConfig) super.getChartConfig();
  }
  
  @Override
  public String getCombinableID() {
    // The string form of the series name list, for example "[Title]" for a single title.
    return metadataSeriesNames.toString();
  }
  
  @Override
  public boolean accepts(IEditorReference editor) {
    // The other editor's input is cast to an analysis report input, and it is accepted only when
    // its parameters hide the baseline strategy.
    var input = (IReportContextEditorInput<AnalysisParams>) editor.getEditor(true).getEditorInput();
    return input.getReportParameters().getBooleanParam("hideBaselineStrategy"); //$NON-NLS-1$
  }

  @Override
  public CombinableInfo createCombinableInfo() {
    // Keys match those SensitivityICERJSCombined reads. Guava's ImmutableMap.of rejects null
    // values, so extractData must have set all three fields first.
    return new CombinableInfo("", ImmutableMap.of( //$NON-NLS-1$
        "metadataSourceModel", metadataSourceModels, //$NON-NLS-1$
        "metadataSeriesNames", metadataSeriesNames, //$NON-NLS-1$
        "D3_OverridenStrategies", getChartConfig().getSeriesPairs(), //$NON-NLS-1$
        DATASET_PARAM, dataset));
  }
  
  protected List<String> getSeriesMetadata() {
    // Produces one entry per source model index, with model and series name JSON-escaped before
    // substitution, so metadataSeriesNames must be at least as long as metadataSourceModels.
    return IntStream.range(0, metadataSourceModels.size()).mapToObj(i -> {
      String model = metadataSourceModels.get(i);
      String seriesName = metadataSeriesNames.get(i);
      return METADATA_TEMPLATE.formatted(StringUtil.escapeJSONString(model), StringUtil.escapeJSONString(seriesName));
    }).toList();
  }

  @Override
  public IAction createCombineAction(IWorkbenchPage page, IReportContextEditorInput<?> input,
      List<CombinableInfo> combinableInfos) {
    return new SensitivityICERCombineAction(page, input, combinableInfos);
  }
}
