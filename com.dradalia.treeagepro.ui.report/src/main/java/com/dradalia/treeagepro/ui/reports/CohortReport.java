/*
 * Shows the Markov cohort table: every row of the Cohort table becomes a tree-structured report
 * item, and the items are laid out as a table. One ordered list of payoff indices is built once
 * and shared by the row reader and the column definitions. Slot i of each item's four value arrays
 * therefore lines up with column group i + 1. Simple trees lead with the active payoff,
 * cost-effectiveness trees lead with cost then effectiveness, and other trees lead with an empty
 * placeholder. The extra payoffs follow in every case.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.ColumnGroup;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortExtendedReportItem;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportColumn;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportColumnAccessor;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.OptionalInt;
import java.util.stream.Stream;
import java.util.stream.Stream.Builder;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public final class CohortReport extends DBTextReportViewer
{
  @Override
  protected ResultSet getResultSet(ReportHelper helper) throws SQLException {
    // All columns are selected, because the extra payoff columns to read depend on the tree's
    // preferences.
    return getDatabaseManager(helper).execute("SELECT * FROM Cohort");//$NON-NLS-1$
  }

  @Override
  public void fillDataArea(Composite dataArea, ReportHelper helper) {
    dataArea.setLayout(new FillLayout());
    // This list is computed once and passed to both the items and the column accessor, so array
    // positions and column groups cannot drift apart.
    final List<OptionalInt> payoffIndices = getPayoffIndices(helper);
    MarkovCohortReportCommon.createTable(dataArea, MarkovCohortReportCommon.fillChildren(fillItemsList(helper, payoffIndices)),
        new CohortReportColumnAccessor(helper, payoffIndices), null, true, false, 1, MarkovCohortReportCommon.ReportType.EXTENDED_REPORT);
  }

  /**
   * @return the list containing the indices of the payoffs used in the Cohort.
   *         Simple trees start with the index of the active payoff, C/E trees
   *         (@see {@link ReportHelper#isCE}) with the index of the cost and the
   *         index of the effectiveness, all other trees with an empty
   *         OptionalInt. The indices of the extra payoffs follow.
   */
  private static List<OptionalInt> getPayoffIndices(final ReportHelper helper) {
    final Builder<OptionalInt> streamBuilder = Stream.builder();
    final TreePreferencesCache prefs = helper.getTreePreferences();
    // Example: a cost-effectiveness tree with extra payoffs 3 and 5 gives [cost, effectiveness, 3,
    // 5].
    if (helper.isSimple()) {
      // other regular tree
      streamBuilder.add(OptionalInt.of(prefs.activePayoff()));
    } else if (helper.isCE()) {
      // Cost/Effectiveness tree
      streamBuilder.add(OptionalInt.of(prefs.costPayoffCE()));
      streamBuilder.add(OptionalInt.of(prefs.effectivenessPayoffCE()));
    } else {
      // other tree types
      streamBuilder.add(OptionalInt.empty());
    }

    // add the indexes of the extra payoffs
    for (final int payoffIndex : TreePreferencesUtils.getExtraPayoffs(prefs)) {
      streamBuilder.add(OptionalInt.of(payoffIndex));
    }

    return streamBuilder.build().toList();
  }

  private List<CohortReportItem> fillItemsList(final ReportHelper helper, final List<OptionalInt> payoffIndices) {
    // The supplier passed to resultSetToList cannot declare SQLException, so any failure is
    // rethrown unchecked and reaches the caller as the original exception.
    return JDBCUtil.resultSetToList(() -> {
      try {
        return getResultSet(helper);
      } catch (Throwable e) {
        throw rethrow(e);
      }
    }, (ResultSet resultSet) -> {
      // getObject with a cast keeps SQL NULL as null, whereas getInt would give 0. A column of
      // another Java type fails the cast.
      final Integer nodeId = (Integer) resultSet.getObject("NodeId");
      final Integer parentNodeId = (Integer) resultSet.getObject("ParentNodeId");
      final String nodeName = resultSet.getString("NodeName");
      final Enumerator nodeType = MarkovCohortReportCommon.getNodeTypeFromResultSet(resultSet);
      final Double probability = (Double) resultSet.getObject("Probability");

      // All four arrays have one slot per payoff index. Slots the result set leaves NULL stay null
      // and are shown as empty cells.
      final Double[] payoffEntries = new Double[payoffIndices.size()];
      final Double[] payoffEntriesWeighted = new Double[payoffIndices.size()];
      final Double[] payoffs = new Double[payoffIndices.size()];
      final Double[] payoffsScenarioImpact = new Double[payoffIndices.size()];

      // set the values of the leading payoffs
      int indexOffset;
      if (helper.isCE()) {
        // if is Cost/Effectiveness the first payoffs are the reserved indices
        // for cost and effectiveness
        payoffEntries[0] = (Double) resultSet.getObject("CostEntry");
        payoffEntriesWeighted[0] = (Double) resultSet.getObject("CostEntryWeighted");
        payoffs[0] = (Double) resultSet.getObject("Cost");
        payoffsScenarioImpact[0] = (Double) resultSet.getObject("CostScenarioImpact");

        payoffEntries[1] = (Double) resultSet.getObject("EffectivenessEntry");
        payoffEntriesWeighted[1] = (Double) resultSet.getObject("EffectivenessEntryWeighted");
        payoffs[1] = (Double) resultSet.getObject("Effectiveness");
        payoffsScenarioImpact[1] = (Double) resultSet.getObject("EffectivenessScenarioImpact");

        indexOffset = 2;
      } else {
        // Simple trees and other trees both read the plain Payoff columns into slot 0, including
        // the tree types whose slot 0 index is empty.
        payoffEntries[0] = (Double) resultSet.getObject("PayoffEntry");
        payoffEntriesWeighted[0] = (Double) resultSet.getObject("PayoffEntryWeighted");
        payoffs[0] = (Double) resultSet.getObject("Payoff");
        payoffsScenarioImpact[0] = (Double) resultSet.getObject("PayoffScenarioImpact");

        indexOffset = 1;
      }

      // set the extra payoff values, whose columns are named after the payoff's index
      for (int i = indexOffset; i < payoffIndices.size(); i++) {
        // Slots from indexOffset onward always hold present indices, so getAsInt cannot fail here.
        // Example: index 3 reads ExtraPayoffEntry3, ExtraPayoffEntryWeighted3, ExtraPayoff3 and
        // ExtraPayoffScenarioImpact3.
        final String payoffIndex = Integer.toString(payoffIndices.get(i).getAsInt());
        payoffEntries[i] = (Double) resultSet.getObject("ExtraPayoffEntry" + payoffIndex);
        payoffEntriesWeighted[i] = (Double) resultSet.getObject("ExtraPayoffEntryWeighted" + payoffIndex);
        payoffs[i] = (Double) resultSet.getObject("ExtraPayoff" + payoffIndex);
        payoffsScenarioImpact[i] = (Double) resultSet.getObject("ExtraPayoffScenarioImpact" + payoffIndex);
      }

      return new CohortReportItem(nodeId, parentNodeId, nodeName, nodeType, probability, payoffEntries, payoffEntriesWeighted, payoffs,
          payoffsScenarioImpact);
    });
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Generic casts are erased, so this cast does not check the type. The original throwable is
    // thrown without being wrapped. The RuntimeException return type only lets callers write
    // "throw rethrow(e)" so the compiler sees the branch end.
    throw (T) thrown;
  }

  // static classes to facilitate the formatting and filling of the columns
  private static final class CohortReportColumnAccessor extends MarkovCohortReportColumnAccessor<CohortReportItem> {
    private final List<OptionalInt> payoffIndices;

    CohortReportColumnAccessor(final ReportHelper helper, final List<OptionalInt> payoffIndices) {
      super(helper);
      this.payoffIndices = payoffIndices;
    }

    @Override
    public List<MarkovCohortReportColumn<CohortReportItem>> columns() {
      final TreePreferencesCache prefs = helper.getTreePreferences();
      final NumericFormatting numericFormattingHelper = prefs.getNumericFormattingHelper();
      final NumericFormatInfo probabilityNF = prefs.getProbabilityNF();

      final Builder<MarkovCohortReportColumn<CohortReportItem>> streamBuilder = Stream.builder();

      // Group 0 holds the node name and path probability. Each payoff then gets its own group,
      // numbered from 1.
      int columnGroupIndex = 0;
      streamBuilder.add(new MarkovCohortReportColumn<>("Node", ColumnGroup.LEFT, columnGroupIndex, item -> item.nodeName));// $NON-NLS-1$
      // A null probability is shown as an empty string rather than being formatted.
      streamBuilder.add(new MarkovCohortReportColumn<>("Path\nProbability", ColumnGroup.LEFT, columnGroupIndex, item -> item.probability == null
          ? "" //$NON-NLS-1$
          : numericFormattingHelper.format(item.probability, probabilityNF)));
      columnGroupIndex++;

      // each index of the potential OptionalInt corresponds to an index of the
      // payoff that is fetched from the ResultSet

      for (final int i : IterableUtil.fromUntil(0, payoffIndices.size())) {
        // create a group of columns for each payoff
        final OptionalInt payoffIndex = payoffIndices.get(i);
        // A present index uses that payoff's own format. The empty placeholder falls back to the
        // expected value format.
        final NumericFormatInfo numericFormat = payoffIndex.isPresent()
            ? MarkovCohortReportCommon.getFormat(helper.getTreePreferences(), payoffIndex.getAsInt())
            : prefs.getNumericFormat(PrefConst.Attributes.EV);

        // add the columns with the correct methods for the payoff's index
        streamBuilder.add(new MarkovCohortReportExtraPayoffColumn<>("%s\nEntry", payoffIndex, columnGroupIndex, //$NON-NLS-1$
            item -> item.payoffEntries[i] == null ? "" : numericFormattingHelper.format(item.payoffEntries[i], numericFormat))); //$NON-NLS-1$
        streamBuilder.add(new MarkovCohortReportExtraPayoffColumn<>("%s\nEntry\nWeighted", payoffIndex, columnGroupIndex, item -> item.payoffEntriesWeighted[i] == null //$NON-NLS-1$
            ? "" //$NON-NLS-1$
            : numericFormattingHelper.format(item.payoffEntriesWeighted[i], numericFormat)));
        streamBuilder.add(new MarkovCohortReportExtraPayoffColumn<>("%s\nRollback EV", payoffIndex, columnGroupIndex, item -> item.payoffs[i] == null //$NON-NLS-1$
            ? "" //$NON-NLS-1$
            : numericFormattingHelper.format(item.payoffs[i], numericFormat)));
        streamBuilder.add(new MarkovCohortReportExtraPayoffColumn<>("%s\nScenario EV\nWeighted", payoffIndex, columnGroupIndex, //$NON-NLS-1$
            item -> item.payoffsScenarioImpact[i] == null ? "" : numericFormattingHelper.format(item.payoffsScenarioImpact[i], numericFormat))); //$NON-NLS-1$

        columnGroupIndex++;
      }
      return streamBuilder.build().toList();
    }
  }

  /**
   * Holds one cohort row. The four arrays are indexed by payoff position, just as the accessor's
   * payoffIndices list is.
   */
  private static final class CohortReportItem extends MarkovCohortExtendedReportItem<CohortReportItem> {
    final String nodeName;
    final Double probability;
    final Double[] payoffEntries;
    final Double[] payoffEntriesWeighted;
    final Double[] payoffs;
    final Double[] payoffsScenarioImpact;

    CohortReportItem(final Integer nodeId, final Integer parentNodeId, final String nodeName, final Enumerator nodeType, final Double probability,
        final Double[] payoffEntries, final Double[] payoffEntriesWeighted, final Double[] payoffs, final Double[] payoffsScenarioImpact) {
      // The item type is always REGULAR. The last argument is 1 for rows without a node id and 0
      // for all others.
      super(MarkovCohortReportItemType.REGULAR, null, nodeId, parentNodeId, null, nodeType, (nodeId == null) ? 1 : 0);
      this.nodeName = nodeName;
      this.probability = probability;
      this.payoffEntries = payoffEntries;
      this.payoffEntriesWeighted = payoffEntriesWeighted;
      this.payoffs = payoffs;
      this.payoffsScenarioImpact = payoffsScenarioImpact;
    }
  }
}
