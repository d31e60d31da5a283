/*
 * Shows price-threshold analysis results as a tree table and adds report and graph actions to the
 * menu. Each method gets its results from the helper through getResults. fillDataArea turns each
 * variable set into one parent row, with any further rows as its children, and flattens all sets
 * into one list. getColumns then builds the columns from the tree's preferences. makeContributions
 * adds a variable-set diff report only when there are several sets. It adds a graph action only
 * when some row found a threshold.
 */
package com.dradalia.treeagepro.ui.report.pricethreshold;

import com.google.common.collect.Collections2;
import com.dradalia.treeagepro.analysis.pricethreshold.PriceThresholdAnalysis;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportTreeItem;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public final class PriceThresholdReport
  extends AbstractPriceThresholdReport
{
  @Override
  public void makeContributions(
    IToolBarManager toolBarManager,
    IContributionManager menuManager,
    Composite parent,
    ReportHelper helper,
    boolean isRunning)
  {
    // The page is looked up once here and captured by the actions, which may run much later.
    IWorkbenchPage page =
      PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    PriceThresholdAnalysis.PriceThresholdAnalysisResults results = getResults(helper);

    // With a single variable set there is nothing to compare, so the diff report is not offered.
    if (results.variableSets().size() > 1)
    {
      menuManager.add(AnalysisDatabaseReportAction.createAction(
        "Variable Set Diffs",
        "price-threshold-variables",
        page,
        helper));
    }

    // the graph is only offered if at least one variable set found a threshold
    if (!Collections2
      .filter(results.variableSets(),
        vs -> !Collections2.filter(vs.rows(), r -> r.threshold() != null).isEmpty())
      .isEmpty())
    {
      menuManager.add(new Action("Price vs. WTP Graph")
      {
        @Override
        public void run()
        {
          // need to ask for the variable set of interest, if there are
          // multiple variable sets
          PriceThresholdGraphDialog pgDialog =
            new PriceThresholdGraphDialog(
              IterableUtil.mapList(
                results.variableSets(),
                PriceThresholdAnalysis.PriceThresholdAnalysisVariableSet::name));

          // With exactly one variable set the || short-circuits and the dialog is never shown, but
          // its report parameters are still appended below. If the user cancels the dialog, both
          // the parameter append and the chart are skipped.
          if (results.variableSets().size() == 1
            || pgDialog.open() == Window.OK)
          {
            // The parameters must be on the shared data context input before the chart action is
            // created and run.
            helper
              .getDataContextInput()
              .getReportParameters()
              .appendReportDesignParameters(
                pgDialog.getReportParameters());

            AnalysisDatabaseReportAction.createAction(
              "Graph",
              "price-threshold-chart",
              page,
              helper)
              .run();
          }
        }
      });
    }
  }

  @Override
  public void fillDataArea(Composite parent, ReportHelper dataContext)
  {
    parent.setLayout(new FillLayout());

    PriceThresholdAnalysis.PriceThresholdAnalysisResults results = getResults(dataContext);
    // The index of each variable set becomes the groupIndex of every item built from it. Baseline
    // price and ICER are set only where the name passed in is non-empty, which is the first row of
    // each set, so child rows show blank baselines. For example, set "A" with three rows gives
    // A(base values), ""(nulls), ""(nulls). The flattened list holds all three items.
    List<PriceThresholdReportItem> allItems =
      IterableUtil.flattenList(IterableUtil.mapListWithIndex(
        results.variableSets(),
        (set, idx) -> getItems(
          set.name(),
          set.rows(),
          (n, r) -> new PriceThresholdReportItem(
            idx,
            n,
            n.isEmpty() ? null : set.basePriceValue(),
            n.isEmpty() ? null : set.baseICER(),
            r.wtp(),
            r.threshold(),
            r.iterations()))));

    List<ReportColumn<PriceThresholdReportItem>> columns =
      getColumns(dataContext, results);
    NatTableUtil.NatTableColumnAccessor<PriceThresholdReportItem, ?> columnAccessor =
      new NatTableUtil.NatTableColumnAccessor<>(columns);
    TreeLayer treeLayer =
      NatTableUtil.createTreeLayer(allItems, columnAccessor, columns, true);
    NatTableUtil.NatTableColumnHeaderDataProvider columnHeaderDataProvider =
      new NatTableUtil.NatTableColumnHeaderDataProvider(columns);

    NatTableUtil.createSimpleTreeTable(
      parent,
      columnHeaderDataProvider,
      treeLayer,
      columnAccessor,
      true,
      Optional.of(0));
  }

  /**
   * Columns come out in a fixed order: set name, baseline value, ICER baseline, WTP, an optional
   * calculation count, then threshold.
   */
  private static List<ReportColumn<PriceThresholdReportItem>> getColumns(
    ReportHelper reportHelper,
    PriceThresholdAnalysis.PriceThresholdAnalysisResults results)
  {
    TreePreferencesCache prefs = reportHelper.getTreePreferences();
    NumericFormatPrefs decoratorPreferences = new NumericFormatPrefs(prefs);
    NumericFormatting format = prefs.getNumericFormattingHelper();
    var varName = results.variableName();
    var template = "Threshold (%s)";
    // For example, a variable named drugCost gives the title "Threshold (drugCost)".
    String thresholdColumnTitle = String.format(template, varName);
    Stream.Builder<ReportColumn<PriceThresholdReportItem>> b = Stream.builder();
    b.add(
      new ReportColumn<>(
        "Variable Set",
        0,
        rowData -> rowData.variableSetName));
    // A null baseline renders as an empty string; this is how child rows end up blank in this
    // column.
    b.add(
      new ReportColumn<>(
        results.variableName() + " baseline",
        1,
        rowData -> rowData.basePriceValue == null
          ? ""
          : format.decorateVar(decoratorPreferences, rowData.basePriceValue)));
    b.add(
      new ReportColumn<>(
        "ICER baseline",
        1,
        rowData -> rowData.baseICER == null
          ? ""
          : reportHelper.formatWTP(rowData.baseICER)));
    b.add(
      new ReportColumn<>(
        "WTP",
        1,
        rowData -> reportHelper.formatWTP(rowData.wtp)));

    // The calculation count column appears only when this tree preference is true, and then it
    // sits between WTP and threshold.
    if (prefs.getBoolean("priceThresholdShowCalculationCount"))
    {
      b.add(
        new ReportColumn<>(
          "Calculation count",
          1,
          rowData -> Integer.toString(rowData.iterations)));
    }

    // A null threshold means the search found none, and it is shown as text rather than a blank
    // cell.
    b.add(
      new ReportColumn<>(
        thresholdColumnTitle,
        1,
        rowData -> rowData.threshold == null
          ? "No threshold found"
          : format.decorateVar(decoratorPreferences, rowData.threshold)));
    // Stream.toList returns an unmodifiable list.
    return b.build().toList();
  }

  // the first row carries the variable set name; any further rows become its children
  private static List<PriceThresholdReportItem> getItems(
    String variableSetName,
    List<PriceThresholdAnalysis.PriceThresholdAnalysisRow> rows,
    BiFunction<String, PriceThresholdAnalysis.PriceThresholdAnalysisRow, PriceThresholdReportItem> creator)
  {
    // rows.get(idx) is the same row as r. An empty rows list gives an empty result and no parent.
    List<PriceThresholdReportItem> children =
      IterableUtil.mapListWithIndex(
        rows,
        (r, idx) -> creator
          .apply(idx == 0 ? variableSetName : "", rows.get(idx)));

    // A set with only one row gets no children. With three rows, item 0 gets items 1 and 2 as
    // children at depth 1. The returned list still holds all three, and the children list is a
    // subList view backed by it.
    if (children.size() > 1)
    {
      children.get(0).children = children.subList(1, children.size());
      children.get(0).children.forEach(c -> c.depth = 1);
    }

    return children;
  }

  /**
   * A single table row. The nullable Doubles stand for "not shown" (baselines) or "not found"
   * (threshold).
   */
  private static final class PriceThresholdReportItem
    extends ReportTreeItem<PriceThresholdReportItem>
  {
    private final int groupIndex;
    private final String variableSetName;
    private final Double basePriceValue;
    private final Double baseICER;
    private final double wtp;
    private final Double threshold;
    private final int iterations;



    private PriceThresholdReportItem(
      int groupIndex,
      String variableSetName,
      Double basePriceValue,
      Double baseICER,
      double wtp,
      Double threshold,
      int iterations)
    {
      this.groupIndex = groupIndex;
      this.variableSetName = variableSetName;
      this.basePriceValue = basePriceValue;
      this.baseICER = baseICER;
      this.wtp = wtp;
      this.threshold = threshold;
      this.iterations = iterations;
    }

    /**
     * The argument is ignored; the result is always the index of the variable set this item came
     * from.
     */
    public int groupIndex(int ignored)
    {
      return groupIndex;
    }
  }
}
