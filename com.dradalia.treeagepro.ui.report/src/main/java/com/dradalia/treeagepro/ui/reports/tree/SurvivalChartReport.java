/*
 * Plots a survival table as the first chart series and an overlay series second. A
 * distribution-derived series can be added after those. For models with tables, it adds sections
 * that report a goodness of fit between the overlay and recreated survival tables. When the
 * checkbox is ticked, the same sections also compare the recreated table against a chosen
 * distribution. All inputs are read from the report's data-provider parameter map. The overlay
 * listener writes "distSeries" into that map before refreshing, so extractData and createData pick
 * up the extra series on the same pass.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.google.common.collect.Lists;
import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.DistSamplerAnalyze;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.graph.CurveType;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.identifiers.TreeTableTable;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.util.SurvivalUtils;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.util.Arrays;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public final class SurvivalChartReport extends XYChartReportViewerWithOnScaleCallback {

  /**
   * Assigned only when the tree document has tables. While null, updateDataArea refreshes
   * directly.
   */
  private SimpleSelectionListener overlayUpdateListener;

  @Override
  protected List<XYChartSeries> extractData(final ReportHelper reportHelper) {
    final List<List<Double>> data = getDataParam(reportHelper, "data");
    final XYChartSeries overlayData = getDataParam(reportHelper, "overlayData");
    final List<String> columnLabels = getDataParam(reportHelper, "columnLabels");
    // The y axis label is the first column label, or "Value" when no labels are stored.
    final String columnTitle = columnLabels == null ? "Value" : columnLabels.get(0);

    final Double tableMin = getDataParam(reportHelper, "tableMin");
    final Double tableMax = getDataParam(reportHelper, "tableMax");

    // Chart bounds are set only when both table bounds are stored. They are passed with the min
    // and max of each data row's first value.
    if (tableMin != null && tableMax != null) {
      final DoubleSummaryStatistics dataStatistics = data.stream()
                                                         .mapToDouble(doubles -> doubles.get(0))
                                                         .summaryStatistics();
      getChartConfig().setMinMax(dataStatistics.getMin(),
                                 dataStatistics.getMax(),
                                 tableMin,
                                 tableMax);
    }

    final CurveType tableCurveType = getDataParam(reportHelper, "tableCurveType");
    // Curve types line up with the series by position: table type for the data, linear for the
    // overlay.
    final List<CurveType> curveTypes = Lists.newArrayList(tableCurveType, CurveType.LINEAR);
    final List<XYChartSeries> chartSeries = Lists.newArrayList(new XYChartSeries(columnTitle,
                                                                                 data.stream().map(DoublePoint::new).toList()),
                                                               overlayData);
    final XYChartSeries[] distributionSeries = getDataParam(reportHelper, "distSeries");
    // "distSeries" exists only while the compare checkbox was ticked and the comparison produced a
    // series. Its entries are appended, and one more linear curve type is added.
    if (distributionSeries != null) {
      chartSeries.addAll(Arrays.asList(distributionSeries));
      curveTypes.add(CurveType.LINEAR);
    }
    getChartConfig().setSeriesCurveTypes(curveTypes);

    return chartSeries;
  }

  @Override
  protected String createData(final List<XYChartSeries> chartSeries) {
    // Names are taken from the series in the order extractData built them.
    getChartConfig().setSeriesNames(IterableUtil.mapList(chartSeries, XYChartSeries::name));
    final SeriesPresentation.PaletteColor chartColor = SeriesPresentation.PaletteColor.getAllColors().get(0);
    final SeriesPresentation.PaletteColor overlayColor = SeriesPresentation.PaletteColor.GOLDEN_ROD;

    // Styles match series by position: the first palette colour for the data and goldenrod for the
    // overlay, both with width 2.
    final List<SeriesPresentation> seriesPresentations = Lists.newArrayList(new SeriesPresentation(
                                                                                    0,
                                                                                    chartColor,
                                                                                    SeriesPresentation.Symbol.CIRCLE,
                                                                                    0,
                                                                                    chartColor,
                                                                                    2),
                                                                            new SeriesPresentation(
                                                                                    0,
                                                                                    overlayColor,
                                                                                    SeriesPresentation.Symbol.CIRCLE,
                                                                                    0,
                                                                                    overlayColor,
                                                                                    2));

    // More than two series means distribution series were appended, so one red presentation is
    // added.
    if (chartSeries.size() > 2) {
      final SeriesPresentation.PaletteColor distColor = SeriesPresentation.PaletteColor.RED;
      seriesPresentations.add(new SeriesPresentation(
                                      0,
                                      distColor,
                                      SeriesPresentation.Symbol.CIRCLE,
                                      0,
                                      distColor,
                                      2));
    }

    getChartConfig().setSeriesPresentations(seriesPresentations);
    return JSChartConfig.seriesToJSON(chartSeries);
  }

  @Override
  public void updateDataArea(final ReportHelper reportHelper) {
    // Going through the listener recomputes the goodness-of-fit labels and distSeries, and the
    // listener itself calls the superclass refresh at its end.
    if (overlayUpdateListener != null) {
      overlayUpdateListener.widgetSelected();
    } else {
      super.updateDataArea(reportHelper);
    }
  }

  @Override
  public boolean exportToExcelSupported() {
    return false;
  }

  private static <T> T getDataParam(final ReportHelper reportHelper, final String key) {
    return (T) getReportParameters(reportHelper).getDataProviderParameters().get(key);
  }

  @Override
  protected void setUpChartConfig(final ReportHelper reportHelper, final boolean update) {
    // Axis titles are only set on an update pass. They use the default column or "Index" for x,
    // and the first column label or "Value" for y.
    if (update) {
      final Object xTitleObject = getDataParam(reportHelper, "defaultColumn");
      final List<String> columnLabels = getDataParam(reportHelper, "columnLabels");
      final String yTitle = columnLabels == null ? "Value" : columnLabels.get(0);
      final String xTitle = (String) Objects.requireNonNullElse(xTitleObject, "Index");
      getChartConfig().setAxesTitles(new Pair<>(xTitle, yTitle));
    }
    super.setUpChartConfig(reportHelper, update);
  }

  @Override
  protected String getChartTitle(final ReportHelper reportHelper) {
    return "Table " + getDataParam(reportHelper, "table") + " (Survival Curve)";
  }

  @Override
  public void makeContributions(final IToolBarManager toolBarManager,
                                final IContributionManager dataContributionManager,
                                final Composite composite,
                                final ReportHelper reportHelper,
                                final boolean update) {
    super.makeContributions(toolBarManager, dataContributionManager, composite, reportHelper, update);
    // Opens the panel sections at indexes 0, 2 and 3 after super has created them.
    chartControlsPanel.expandSections(List.of(ImmutableIntArray.of(0), ImmutableIntArray.of(2), ImmutableIntArray.of(3)));
  }

  @Override
  protected void makeSectionsContributions(final Composite composite, final ReportHelper reportHelper) {
    final ChartControlsPanel.TPSection plotArea = createPlotArea(composite, reportHelper);
    createPlotFormatArea(plotArea);
    createAxesArea(composite, reportHelper);
    createOverlayArea(reportHelper);
  }

  /**
   * Builds the two comparison sections and their shared listener. It returns early, creating
   * nothing, when the document has no tables.
   */
  private void createOverlayArea(final ReportHelper reportHelper) {
    TreeDocument treeDocument = getDataParam(reportHelper, "treeDocument");
    if (treeDocument.getTables().isEmpty()) return;

    final Composite composite = ChartControlsPanel.createComposite(chartControlsPanel.getCreateSection("Recreated Survival from Hazard Table").getClient());
    GridLayoutHelper.onGridLayout(composite).marginHeight(5);

    Label goodnessOfFeedLabel = WidgetFactory.label(SWT.WRAP)
                                             .layoutData(GridDataFactory.fillDefaults().create())
                                             .create(composite);

    final Composite composite2 = ChartControlsPanel.createComposite(chartControlsPanel.getCreateSection("Recreated Survival from Distribution").getClient());
    GridLayoutHelper.onGridLayout(composite2).marginHeight(5).verticalSpacing(10).numColumns(3);

    final Button diffButton = DialogUtilities.createCheckBox(composite2, "Compare with Distribution", false);
    // With no distributions, the checkbox stays disabled and the comparison label explains why.
    boolean haveDistributions = !treeDocument.getDistributions().isEmpty();
    diffButton.setEnabled(haveDistributions);

    final Combo distributionCombo = new Combo(composite2, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
    distributionCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    distributionCombo.setEnabled(false);

    // Names are sorted case-insensitively, so index 0 is the first name in that order.
    treeDocument.getDistributions().stream().map(TreeElement::getNameID).sorted(String.CASE_INSENSITIVE_ORDER).forEach(distributionCombo::add);
    distributionCombo.select(0);

    Label distributionComparisonLabel = WidgetFactory.label(SWT.WRAP)
            .layoutData(GridDataFactory.fillDefaults().grab(false, true).span(3,1).create())
            .create(composite2);

    if (!haveDistributions) distributionComparisonLabel.setText("There are no distributions in the model");

    // Rebuilds both comparisons, then refreshes the chart. It runs on checkbox and combo changes,
    // at creation, and from updateDataArea.
    overlayUpdateListener = () -> {
      TreeTableDefinition surv1 = SurvivalUtils.getSurvivalLookupTable((XYChartSeries) getDataParam(reportHelper, "overlayData"));
      TreeTableDefinition recreatedSurv = SurvivalUtils.getSurvivalLookupTable((List) getDataParam(reportHelper, "data"));
      setGofLabelAndTooltip(goodnessOfFeedLabel, SurvivalUtils.calculateGoF(surv1, recreatedSurv),
                "Goodness of Feed between original and recreated from hazard survival functions");
      boolean diff = diffButton.getSelection();
      distributionCombo.setEnabled(diff);
      // Removed first, so unticking the checkbox, or a failure before the put below, leaves no
      // distribution series on the chart.
      getReportParameters(reportHelper).getDataProviderParameters().remove("distSeries");

      // Kept visible when there are no distributions so the explanatory message still shows.
      distributionComparisonLabel.setVisible(!haveDistributions || diff);

      if (diff) {//set gof and add dist series
        try {
          // The distribution series is cut off at the recreated table's upper index.
          double endTime = recreatedSurv.getData().getIndexRangeHigh();
          DistributionSampler distributionSampler = treeDocument.findDistribution(distributionCombo.getText());
          AnalysisNode analysisNode = TreeNodeProxyUtilities.getAnalysisNode(treeDocument.getActiveRootNode());
          // Builds an evaluation context from a dummy analysis on the active root node so the
          // sampler can resolve table references.
          AnalysisBase.CalcRequirements calcRequirements = AnalysisBase.createDummyAnalysis().createDummyCalcRequirements(analysisNode.getTreeDocumentProxy(), 1);
          TreeTableTable treeTables = ((ITreeGlobalsCache) calcRequirements.getTreeGlobalsCacheCurrent()).getIdentifierTables().getTables();
          DistSamplerAnalyze sampler = new DistSamplerAnalyze(distributionSampler, treeTables, calcRequirements, analysisNode);
          // A distribution whose range starts above 0 gets an error label instead of a fit, but
          // its series is still added below.
          if (sampler.getDistribution().range(0, false).leftBound() > 0.0) {
            setGofError(distributionComparisonLabel, "Selected distribution's minimum value is greater then 0");
          } else {
            setGofLabelAndTooltip(distributionComparisonLabel, SurvivalUtils.calculateGoF(recreatedSurv, SurvivalUtils.getDistSurvivalLookupTable(sampler, endTime)),
                      "Goodness of Feed between recreated survival and selected distribution");
          }
          getReportParameters(reportHelper).putDataProviderParameter("distSeries", SurvivalUtils.getDistributionSeries(sampler, Optional.of(endTime)));
        } catch (Exception e) {
          // Any failure shows its message, and distSeries stays removed if the failure came before
          // the put.
          setGofError(distributionComparisonLabel, e.getMessage());
        }
      }

      // Calls the superclass directly because this class's updateDataArea would run this listener
      // again without end.
      super.updateDataArea(reportHelper);
    };

    diffButton.addSelectionListener(overlayUpdateListener);
    distributionCombo.addSelectionListener(overlayUpdateListener);
    overlayUpdateListener.widgetSelected();
  }

  private static void setGofLabelAndTooltip(final Label label, final double gof, final String tip) {
    // Shows the natural log of the fit to six decimals, for example gof 0.01 gives -4.605170,
    // while the tooltip keeps the raw value.
    label.setText("RMS GoF: " + String.format("%6f", Math.log(gof)));
    label.setToolTipText(tip + "\n\nRaw GoF = " + String.format("%6f", gof));
  }

  /**
   * Puts the same message in both the label text and the tooltip, replacing any earlier fit.
   */
  private static void setGofError(final Label label, final String errorMessage) {
    label.setText(errorMessage);
    label.setToolTipText(errorMessage);
  }
}
