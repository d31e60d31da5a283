/*
 * Shows Monte Carlo summary statistics as an expandable table: statistic rows from the summary
 * query are grouped under four headings, with columns for attributes, strategies, trackers,
 * distributions and extra payoffs. fillDataArea builds the table, tags every data column with its
 * strategy, payoff, tracker or distribution, and sorts the distinct payoffs. makeContributions
 * reads those fields to build its filter panel, so it needs fillDataArea to have run first. The
 * confidence level is shared state: the Calculate button changes it and redraws, and cell
 * accessors read it on each render to relabel bound rows and recompute calculatable items.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.evaluation.Variable;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportTreeItem;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.util.ContributionsHelper;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.widgets.AttributesChecker;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.math.DistStats;

import gnu.trove.set.hash.TIntHashSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.hideshow.command.MultiColumnHideCommand;
import org.eclipse.nebula.widgets.nattable.hideshow.command.ShowAllColumnsCommand;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class MonteCarloAllStatsExpandableTextReport extends MonteCarloReportViewer {
  private NatTable table;
  /**
   * Keys are zero-based data column indexes that leave out the leading Statistic column. One key
   * can hold several tags.
   */
  private Multimap<Integer, String> columnTags;
  private TreeLayer dataLayer;
  /**
   * Distinct payoffs with the empty one first, then the present ones in ascending order; the
   * refresher uses this position to map the checker's i-th payoff entry to a tag.
   */
  private List<OptionalInt> payoffs;
  /**
   * Percentage used for bound labels and calculatable items. It starts at 95 to match the entry's
   * initial text, and the Calculate button clamps it to 0 to 99.
   */
  private int confidence = 95;

  /**
   * A tree row is either a heading that owns child rows (adaptableItem null) or a leaf that wraps
   * one statistic item and takes its statistic name as title.
   */
  private static final class StatsTreeItem extends ReportTreeItem<StatsTreeItem> {
    public final String title;
    public final MonteCarloReportCommon.MonteCarloStatsReportItem adaptableItem;

    public StatsTreeItem(String title, List<StatsTreeItem> children) {
      super();
      this.title = title;
      this.children = children;
      this.adaptableItem = null;
    }

    public StatsTreeItem(MonteCarloReportCommon.MonteCarloStatsReportItem adaptableItem) {
      super();
      this.title = adaptableItem.statistic;
      this.adaptableItem = adaptableItem;
      this.children = List.of();
    }

    /**
     * Heading rows fall in group 0 and statistic rows in group 1, whatever the column.
     */
    public int groupIndex(int columnIndex) {
      return this.adaptableItem == null ? 0 : 1;
    }
  }

  /**
   * Heading titles, paired by index with the rows of rootStats, so both arrays must keep the same
   * length and order.
   */
  private static final String[] rootValues =
      new String[]{
          "Main Statistics",
          "Variance Statistics",
          "Calculations Statistics and Quantiles",
          "Mean Statistics - Prediction Inteval"
      };

  /**
   * Statistics listed under each heading in display order; getTreeItems matches them to report
   * items by title.
   */
  private static final DistStats.StatsBasic[][] rootStats =
      new DistStats.StatsBasic[][]{
          new DistStats.StatsBasic[]{DistStats.StatsBasic.MEAN_STAT, DistStats.StatsBasic.SIZE_STAT, DistStats.StatsBasic.SUM_STAT},
          new DistStats.StatsBasic[]{DistStats.StatsBasic.SD_STAT, DistStats.StatsBasic.VAR_STAT, DistStats.StatsBasic.VAR_MEAN_STAT, DistStats.StatsBasic.STD_ERR_MEAN},
          new DistStats.StatsBasic[]{DistStats.StatsBasic.MIN_STAT, DistStats.StatsBasic.P2PT5_STAT, DistStats.StatsBasic.P10_STAT, DistStats.StatsBasic.P50_MED_STAT, DistStats.StatsBasic.P90_STAT, DistStats.StatsBasic.P97PT5_STAT, DistStats.StatsBasic.MAX_STAT},
          new DistStats.StatsBasic[]{DistStats.StatsBasic.LOWER_BOUND, DistStats.StatsBasic.UPPER_BOUND}
      };

  @Override
  public void fillDataArea(Composite composite, ReportHelper helper) {
    composite.setLayout(new FillLayout());
    var mcOutput = MonteCarloOutput.getFromReportParameters(helper.getDataContextInput().getReportParameters());
    // Cost-effectiveness trees get cost, effectiveness and NMB attributes, other trees a single EV
    // attribute; this order sets the column numbering used for the tags below.
    var attributes = helper.isCE() ? List.of(PrefConst.Attributes.COST, PrefConst.Attributes.EFF, PrefConst.Attributes.NMB) : List.of(PrefConst.Attributes.EV);
    //noinspection unchecked
    var strategies = (Map<Integer, NodeInfo>) getParam(helper, "strategiesMap");
    var tp = helper.getTreePreferences();
    var payoffs = TreePreferencesUtils.getExtraPayoffs(tp);
    // The result set is fetched inside a supplier that cannot throw SQLException, so the exception
    // is rethrown unchecked through sneakyThrow instead of being wrapped.
    var statsItems = getTreeItems(MonteCarloReportCommon.getStatReportItems(() -> {
      try {
        return getResultSet(helper);
      } catch (SQLException e) {
        throw sneakyThrow(e);
      }
    }, mcOutput, attributes, payoffs).toList());
    var allColumns = MonteCarloReportCommon.getColumns(tp, mcOutput, "Statistic", (MonteCarloReportCommon.MonteCarloStatsReportItem item) -> item.statistic, attributes, payoffs, strategies, false);
    // The columns are converted so they can read tree rows, whose heading rows have no underlying
    // item.
    var columns = convertToTreeColumns(allColumns);
    var columnAccessor = new NatTableUtil.NatTableColumnAccessor<>(columns);
    dataLayer = NatTableUtil.createTreeLayer(statsItems, columnAccessor, columns, true);
    table = NatTableUtil.createSimpleTreeTable(composite, new NatTableUtil.NatTableColumnHeaderDataProvider<>(columns), dataLayer, columnAccessor, true, Optional.of(0));
    var uniquePayoffs = new HashSet<OptionalInt>();
    // Tags each data column with its strategy (S), payoff (P), tracker (T) and distribution (D) so columns can be hidden by filter
    columnTags = HashMultimap.create();

    // Attribute columns come first, attribute by attribute: with cost, effectiveness and NMB over
    // 2 strategies, columns 0–1 are cost, 2–3 effectiveness and 4–5 NMB. NMB columns get only a
    // strategy tag.
    for (int attr : IterableUtil.fromUntil(0, attributes.size())) {
      for (int strategy : IterableUtil.fromUntil(0, strategies.size())) {
        if (attributes.get(attr) == PrefConst.Attributes.EV) {
          // Without a single active payoff the tag is a bare "P", which matches the empty payoff
          // that the refresher turns back into the same tag.
          columnTags.put(attr * strategies.size() + strategy, "P" + (helper.isSimple() ? tp.activePayoff() : ""));
          uniquePayoffs.add(helper.isSimple() ? OptionalInt.of(tp.activePayoff()) : OptionalInt.empty());
        }
        if (attributes.get(attr) == PrefConst.Attributes.COST) {
          columnTags.put(attr * strategies.size() + strategy, "P" + tp.costPayoffCE());
          uniquePayoffs.add(OptionalInt.of(tp.costPayoffCE()));
        }
        if (attributes.get(attr) == PrefConst.Attributes.EFF) {
          columnTags.put(attr * strategies.size() + strategy, "P" + tp.effectivenessPayoffCE());
          uniquePayoffs.add(OptionalInt.of(tp.effectivenessPayoffCE()));
        }
        columnTags.put(attr * strategies.size() + strategy, "S" + strategy);
      }
    }

    // Tracker columns continue the running index after the attribute columns. With 6 attribute
    // columns, 2 trackers and 2 strategies, tracker 0 takes columns 6–7 and tracker 1 takes 8–9.
    int tracker = strategies.size() * attributes.size();

    for (int iTracker : IterableUtil.fromUntil(0, mcOutput.getMonteLists().getTrackerCount())) {
      for (int s = 0; s < strategies.size(); s++) {
        columnTags.put(tracker, "S" + s);
        columnTags.put(tracker, "T" + iTracker);
        tracker++;
      }
    }

    // Sampled distributions repeat per strategy, with strategy tags, only when the output is split
    // by strategy; otherwise each distribution gets a single block.
    int niter = mcOutput.isDistPerStrategy() ? strategies.size() : 1;
    int[] iterDists = mcOutput.getMonteLists().getSampleTheseDistIndexes();

    if (iterDists != null) {
      for (int iDsIndex : IterableUtil.fromUntil(0, iterDists.length)) {
        for (int s : IterableUtil.fromUntil(0, niter)) {
          // A distribution spans as many columns as getDistsMultiVariate gives at its position,
          // and each of those columns carries the same D index.
          for (int dist : IterableUtil.fromUntil(0, mcOutput.getMonteLists().getDistsMultiVariate()[iDsIndex])) {
            if (mcOutput.isDistPerStrategy()) {
              columnTags.put(tracker, "S" + s);
            }
            columnTags.put(tracker, "D" + iDsIndex);
            tracker++;
          }
        }
      }
    }

    // Extra payoff columns come last, with one column per strategy for each payoff.
    for (int payoff : payoffs) {
      for (int s = 0; s < strategies.size(); s++) {
        columnTags.put(tracker, "S" + s);
        columnTags.put(tracker, "P" + payoff);
        uniquePayoffs.add(OptionalInt.of(payoff));
        tracker++;
      }
    }

    // isPresent false orders before true, so the empty payoff sorts first. The set holds at most
    // one empty, so getAsInt only compares present values.
    this.payoffs = uniquePayoffs.stream().sorted(Comparator.comparing(OptionalInt::isPresent).thenComparing(OptionalInt::getAsInt)).collect(Collectors.toList());
  }

  /**
   * In the first column a heading shows its title and a statistic row shows its label, with "95%"
   * in the lower and upper bound labels replaced by the current confidence. The other columns are
   * blank on headings.
   */
  private List<ReportColumn<StatsTreeItem>> convertToTreeColumns(List<? extends ReportColumn<MonteCarloReportCommon.MonteCarloStatsReportItem>> columns) {
    var relevantColumns = Stream.<ReportColumn<StatsTreeItem>>builder();

    var firstColumn = columns.get(0);
    relevantColumns.add(new ReportColumn<>(firstColumn.label(), firstColumn.groupIndex(), item -> {
      var value = item.adaptableItem == null ? item.title : firstColumn.format(item.adaptableItem);
      if (value.equals(DistStats.StatsBasic.LOWER_BOUND.title) || value.equals(DistStats.StatsBasic.UPPER_BOUND.title)) {
        value = value.replace("95%", this.confidence + "%");
      }
      return value;
    }));

    columns.stream().skip(1).forEach(column ->
        relevantColumns.add(
            new ReportColumn<>(column.label(), column.groupIndex(), item -> {
              // The value is recomputed with the current confidence as a fraction (90 becomes 0.9)
              // each time the cell is read, so a redraw alone refreshes it after the level
              // changes.
              if (item.adaptableItem instanceof MonteCarloReportCommon.CalculatableMonteCarloStatsReportItem) {
                ((MonteCarloReportCommon.CalculatableMonteCarloStatsReportItem) item.adaptableItem).calculate(this.confidence / 100.0);
              }
              return item.adaptableItem == null ? "" : column.format(item.adaptableItem);
            })
        ));

    return relevantColumns.build().toList();
  }

  /**
   * Emits each heading that has at least one match, followed in the returned list by its children,
   * which are also attached to it. Children follow rootStats order; items matching no listed title
   * are dropped.
   */
  private static List<StatsTreeItem> getTreeItems(List<MonteCarloReportCommon.MonteCarloStatsReportItem> items) {
    var treeItemBuilder = Stream.<StatsTreeItem>builder();

    for (int i = 0; i < rootStats.length; ++i) {
      var children = new ArrayList<StatsTreeItem>();

      for (var basicStat : rootStats[i]) {
        for (var item : items) {
          if (item.statistic.equals(basicStat.title)) {
            children.add(new StatsTreeItem(item));
          }
        }
      }

      if (!children.isEmpty()) {
        treeItemBuilder.add(new StatsTreeItem(rootValues[i], List.copyOf(children)));
        children.forEach(treeItemBuilder::add);
      }
    }

    return treeItemBuilder.build().toList();
  }

  @Override
  protected ResultSet getResultSet(ReportHelper helper) throws SQLException {
    // Runs the SQL text stored under the mcSummaryQuery parameter.
    return getDatabaseManager(helper).execute(((String) helper.getParameters().get("mcSummaryQuery")));
  }

  @Override
  public void makeContributions(IToolBarManager toolBarManager, IContributionManager viewMenuManager,
                                Composite resultsContainer, ReportHelper helper, boolean isBaseView) {
    var workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    var activePage = workbenchWindow.getActivePage();

    // Adds a view-menu action that opens the report registered under the given id, using the same
    // helper.
    ContributionsHelper.contributeAction(viewMenuManager, "Data\\Flat Statistics report", id ->
        AnalysisDatabaseReportAction.createAction(id, "montecarlo-all-stats-union-text", activePage, helper));

    var chartPanelComposite = new ChartControlsPanel(resultsContainer).getCreateSection("Preferences").getClient();
    var chartPreferencesComposite = ChartControlsPanel.createComposite(chartPanelComposite);
    chartPreferencesComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(5, 5).margins(0, 10).create());
    new Label(chartPreferencesComposite, SWT.NONE).setText("Confidence level (%):");

    var confidenceControlGroup = DialogUtilities.createComposite(chartPreferencesComposite, 2);
    var confidenceEntry = new Text(confidenceControlGroup, SWT.BORDER);
    confidenceEntry.setText("95");
    confidenceEntry.setLayoutData(GridDataFactory.swtDefaults().hint(100, -1).create());
    var confidenceButton = new Button(confidenceControlGroup, SWT.NONE);
    confidenceButton.setText("Calculate");

    new Label(chartPreferencesComposite, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(
        GridDataFactory.fillDefaults().indent(0, 10).grab(true, false).create());
    new Label(chartPreferencesComposite, SWT.NONE).setText("Strategies to show");

    var checkButtons = new ArrayList<Button>();
    //noinspection unchecked
    var strategies = (Map<Integer, NodeInfo>) getParam(helper, "strategiesMap");

    // Strategy boxes appear only with two or more strategies. With one, checkButtons stays empty
    // and no strategy column is hidden.
    if (strategies.size() > 1) {
      var strategyPanel = new Composite(chartPreferencesComposite, SWT.NONE);
      strategyPanel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).create());
      strategyPanel.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

      // The boxes are created in ascending key order, and box i in the list controls tag "S" + i.
      strategies.keySet().stream()
          .sorted()
          .forEach(keySelected -> checkButtons.add(DialogUtilities.createCheckBox(strategyPanel, strategies.get(keySelected).getName(), true)));

      new Label(chartPreferencesComposite, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(
          GridDataFactory.fillDefaults().indent(0, 10).grab(true, false).create());
    }

    new Label(chartPreferencesComposite, SWT.NONE).setText("Attributes to show");

    var mcOutput = MonteCarloOutput.getFromReportParameters(helper.getDataContextInput().getReportParameters());
    // This gets the payoffs list built by fillDataArea, so that method has to have run first.
    var attributesChecker = new AttributesChecker(
        chartPreferencesComposite, helper.getTreePreferences(), payoffs, mcOutput.getMonteLists().getDistNamesDisplay(), Lists.transform(mcOutput.getTreeTrackers(), Variable::getName));
    attributesChecker.refreshAttributes();
    // Every entry starts checked, which matches a table with no hidden columns.
    attributesChecker.getAllItems().forEach(item -> item.setChecked(true));

    // Rebuilds the whole hidden set from the current state of all controls instead of toggling
    // single columns.
    SimpleSelectionListener refresher = () -> {
      var columnsToHide = new TIntHashSet();
      // Collects every data column that carries the tag, shifted by one to skip the Statistic
      // column.
      var makeColumn = (Consumer<String>) tag -> {
        for (int columnIndex : this.columnTags.keySet()) {
          if (columnTags.get(columnIndex).contains(tag)) {
            // offset by the leading statistic column
            columnsToHide.add(columnIndex + 1);
          }
        }
      };

      var treeNodes = attributesChecker.elements;

      for (int i : IterableUtil.fromUntil(0, checkButtons.size())) {
        if (!checkButtons.get(i).getSelection()) {
          makeColumn.accept("S" + i);
        }
      }

      // Payoff entry i uses the i-th sorted payoff; the empty one gives the bare "P" tag of the
      // unsplit EV columns.
      for (int i : IterableUtil.fromUntil(0, treeNodes[0].length)) {
        if (!attributesChecker.getChecked(treeNodes[0][i])) {
          OptionalInt payoff = this.payoffs.get(i);
          makeColumn.accept("P" + (payoff.isPresent() ? payoff.getAsInt() : ""));
        }
      }

      // Checker node row 2 holds trackers and row 1 holds distributions, matching the T and D tag
      // numbering.
      for (int i = 0; i < treeNodes[2].length; ++i) {
        if (!attributesChecker.getChecked(treeNodes[2][i])) {
          makeColumn.accept("T" + i);
        }
      }

      for (int i : IterableUtil.fromUntil(0, treeNodes[1].length)) {
        if (!attributesChecker.getChecked(treeNodes[1][i])) {
          makeColumn.accept("D" + i);
        }
      }

      // Showing all columns first undoes the earlier hiding, so re-checked boxes bring their
      // columns back before the new set is hidden.
      dataLayer.doCommand(new ShowAllColumnsCommand());
      dataLayer.doCommand(new MultiColumnHideCommand(dataLayer, columnsToHide.toArray()));
    };

    confidenceButton.addSelectionListener((SimpleSelectionListener) () -> {
      try {
        // Non-numeric input is ignored and the last valid value is kept. Numbers are clamped, so
        // 120 becomes 99 and -5 becomes 0.
        this.confidence = Integer.parseInt(confidenceEntry.getText());
        this.confidence = Math.min(Math.max(0, this.confidence), 99);
      } catch (NumberFormatException ignored) {
      }

      // The level is also stored in the report parameters and written back into the entry, which
      // shows the clamped value.
      helper.getParameters().put("confidence_interval", this.confidence);
      confidenceEntry.setText(Integer.toString(this.confidence));
      // A redraw is enough because the cell accessors read the confidence field on each render.
      table.redraw();
    });

    checkButtons.forEach(button -> button.addSelectionListener(refresher));
    attributesChecker.addCheckStateListener(e -> refresher.widgetSelected());
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as an unchecked type at the call site and the cast is erased, so the original
    // exception propagates unchanged; the return type lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
