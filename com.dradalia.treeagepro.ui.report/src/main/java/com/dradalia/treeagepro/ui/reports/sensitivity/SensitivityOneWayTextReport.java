/*
 * Shows one-way sensitivity results as an expandable NatTable tree and adds menu actions for
 * ordering strategies and viewing metadata. fillDataArea queries the database through getResultSet
 * and reads the extra payoff indices and the row items from that result. It then builds the
 * columns with getColumns and hands rows and columns to NatTableUtil to make the tree table. Which
 * columns appear depends on whether the report is cost-effectiveness and on how many strategies
 * the sensitivity output holds. createStrategiesOrderAction is public and static, so it can be
 * called without a viewer instance.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.sensitivity.SensitivityTextReportUtil;
import com.dradalia.treeagepro.report.sensitivity.SensitivityTextReportUtil.SensitivityTextReportChildItem;
import com.dradalia.treeagepro.report.sensitivity.SensitivityTextReportUtil.SensitivityTextReportItem;
import com.dradalia.treeagepro.report.sensitivity.TornadoReport;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityStrategyOrderAction;
import com.dradalia.treeagepro.ui.reports.OrderComposite;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ContributionsHelper;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.ui.util.NatTableUtil.NatTableColumnAccessor;
import com.dradalia.treeagepro.ui.util.NatTableUtil.NatTableColumnHeaderDataProvider;
import com.dradalia.treeagepro.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("unused")
public class SensitivityOneWayTextReport extends DBTextReportViewer {
  @Override
  public void makeContributions(IToolBarManager toolBarManager,
      IContributionManager menuManager,
      Composite parent,
      ReportHelper parameters,
      boolean needActions) {

    // Base contributions are made first. The sensitivity actions are added only when needActions
    // is true, with the order action before the metadata action.
    super.makeContributions(toolBarManager, menuManager, parent, parameters, needActions);

    if (needActions) {
      createStrategiesOrderAction(parameters, menuManager);
      SensitivityMetadataReport.addAction(menuManager, parameters);
    }
  }

  @Override
  public void fillDataArea(Composite composite, ReportHelper parameters) {
    TreePreferencesCache prefs = parameters.getTreePreferences();
    SensitivityOutput output = TornadoReport.getSensitivityOutput(parameters);
    // A missing sensitivity output counts as zero strategies, which drops every incremental, ICER
    // and dominance column in getColumns.
    int strategyCount = output == null ? 0 : output.getStrategyCt();
    List<Integer> extraPayoffs;
    Pair<List<SensitivityTextReportItem>, String[]> tmp;
    // The result set is closed at the end of this block, so the items must be read from it here.
    // Extra payoffs are read from the same result set before the items are. Any SQLException is
    // rethrown unchecked.
    try (ResultSet resultSet = getResultSet(parameters)) {
      extraPayoffs = SensitivityTextReportUtil.getExtraPayoffs(resultSet);

      composite.setLayout(new FillLayout());

      // Data & columns fill
      tmp = SensitivityTextReportUtil.getOneWayReportItems(parameters, prefs, resultSet);
    } catch (SQLException e) { throw new RuntimeException(e); }
    List<SensitivityTextReportItem> rows = tmp.left();
    // tmp.right()[0] becomes varName, the header of the first column, so the array must have at
    // least one entry.
    List<ReportColumn<SensitivityTextReportItem>> columns = getColumns(tmp.right()[0], parameters, prefs, strategyCount, extraPayoffs);

    NatTableColumnAccessor<SensitivityTextReportItem, ?> columnAccessor =
        new NatTableColumnAccessor<>(columns);

    // The same columns list feeds the tree layer, the accessor and the header provider below, so
    // cell values and headers line up by position.
    TreeLayer layer = NatTableUtil.createTreeLayer(rows, columnAccessor, columns, true);

    NatTableUtil.createSimpleTreeTable(
        composite,
        new NatTableColumnHeaderDataProvider<>(columns),
        layer,
        columnAccessor,
        true);
  }

  @Override
  protected ResultSet getResultSet(ReportHelper parameters) {
    try {
      // Returns an open result set that the caller must close, as fillDataArea does with
      // try-with-resources.
      return getDatabaseManager(parameters).execute(SensitivityTextReportUtil.getOneWayQuery(parameters));
    } catch (SQLException e) { throw new RuntimeException(e); }
  }

  /**
   * Builds the columns in display order: the first column shows item.values[0] in regional format
   * under varName, and a strategy column follows. For a cost-effectiveness report, cost,
   * effectiveness, NMB and C/E are always present. Incremental cost and effectiveness, ICER and
   * dominance are added only with more than one strategy, so 3 strategies give 10 columns before
   * extra payoffs and 1 strategy gives 6. Otherwise the main payoff follows, plus its increment
   * when there are several strategies. One column per extra payoff index comes last.
   */
  private static List<ReportColumn<SensitivityTextReportItem>> getColumns(String varName,
      ReportHelper reportHelper,
      TreePreferencesCache prefs,
      int strategyCount,
      List<Integer> extraPayoffs) {
    Stream.Builder<ReportColumn<SensitivityTextReportItem>> b = Stream.builder();

    b.add(new ReportColumn<>(varName, 0, item -> prefs.formatRegional(item.values[0])));

    b.add(new ReportColumn<>(Messages.SensitivityReport_Strategy, 0, SensitivityTextReportItem::formatStrategy));

    if (reportHelper.isCE()) {
      String costName = prefs.getCostName(false);
      b.add(new ReportColumn<>(costName, 1, item -> item.formatCost(prefs)));
      if (strategyCount > 1) {
        b.add(new ReportColumn<>("Incr. " + costName, 1, item -> item.formatIncrCost(prefs)));
      }

      String effName = prefs.getEffName(false);
      b.add(new ReportColumn<>(effName, 1, item -> item.formatEff(prefs)));
      if (strategyCount > 1) {
        b.add(new ReportColumn<>("Incr. " + effName, 1, item -> item.formatIncrEff(prefs)));
        b.add(new ReportColumn<>("ICER", 1, item -> item.formatICER(prefs)));
      }
      b.add(new ReportColumn<>("NMB", 1, item -> item.formatNMB(prefs)));
      b.add(new ReportColumn<>(Messages.SensitivityReport_CostEffectiveness, 1, item -> item.formatCE(prefs)));

      if (strategyCount > 1) {
        b.add(new ReportColumn<>(Messages.SensitivityReport_dominance, 1, SensitivityTextReportItem::formatDominance));
      }
    } else {
      NumericFormatting numericFormatter = prefs.getNumericFormattingHelper();
      String mainPayoffName = prefs.getMainPayoffName("Value", false);
      // Only child items carry payoff values, so parent rows of the tree show an empty cell here
      // and in the incremental and extra payoff columns.
      b.add(new ReportColumn<>(mainPayoffName, 1, item -> item instanceof SensitivityTextReportChildItem childItem ? numericFormatter.formatMainPayoff(prefs, childItem.cost, true) : ""));

      if (strategyCount > 1) {
        b.add(new ReportColumn<>("Incr. " + mainPayoffName, 1, item -> item instanceof SensitivityTextReportChildItem childItem ? numericFormatter.formatMainPayoff(prefs, childItem.incrCost, true) : ""));
      }
    }

    // Each extra payoff value is looked up by the payoff index i itself and formatted with that
    // payoff's own numeric format.
    extraPayoffs.forEach(i -> b.add(new ReportColumn<>(TreePreferencesUtils.getPayoffNameAny(i, prefs), 1, item -> item instanceof SensitivityTextReportChildItem childItem ? prefs.getNumericFormattingHelper().format(childItem.extraPayoffs.get(i), prefs.getPayoffNF(i)) : "")));

    return b.build().toList();
  }

  private static void addAction(IContributionManager menuManager, String title, String aKeys, ReportHelper parameters) {
    addAction(menuManager, new SensitivityReportAction(title, aKeys, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), parameters.getDataContextInput()));
  }

  private static void addAction(IContributionManager menuManager, IAction action) {
    addAction(menuManager, "Graphs\\?", action);
  }

  private static void addAction(IContributionManager menuManager, String aKeys, IAction action) {
    ContributionsHelper.contributeAction(menuManager, aKeys, _aKeys -> action);
  }

    /**
     * Adds a strategy order action only when the output has more than one strategy. The list
     * starts with every strategy label. When the data provider parameters hold both
     * comparatorIndex and baselineIndex, the list is cut down to those strategies, so indices 0
     * and 2 out of three keep two items. If either value is missing, all strategies stay.
     */
    public static void createStrategiesOrderAction(ReportHelper parameters, IContributionManager menuManager) {
      //create the action
      SensitivityOutput sensOutput = TornadoReport.getSensitivityOutput(parameters);
      if (sensOutput != null && sensOutput.getStrategyCt() > 1) {    //no actions if just one strategy
        // All strategies by default
        List<OrderComposite.Item> items = OrderComposite.Item.get(List.copyOf(sensOutput.getStrategyInfo().getNodeLabels()));

        Map<String, Object> dataProvideParameters = parameters.getDataContextInput().getReportParameters().getDataProviderParameters();
        Integer comparatorIndex = (Integer) dataProvideParameters.get("comparatorIndex");
        Integer baselineIndex = (Integer) dataProvideParameters.get("baselineIndex");
        if (comparatorIndex != null && baselineIndex != null) {
          items = items.stream().filter(item -> item.index == comparatorIndex || item.index == baselineIndex).toList();
        }

        menuManager.add(new SensitivityStrategyOrderAction(
          parameters.getDataContextInput().getReportId(),
          parameters.getDataContextInput(),
          items
        ));
      }
  }
}
