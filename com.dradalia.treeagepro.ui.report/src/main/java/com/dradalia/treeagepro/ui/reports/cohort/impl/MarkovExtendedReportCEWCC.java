/*
 * Builds an extended Markov cohort report from the rows of the Details table, with cost,
 * effectiveness and extra-payoff columns under the CE / WCC rules. getDataAsync runs the query
 * from getResultSet and passes the result to fillItemsList, which groups the rows by stage through
 * the inherited getItemsFromResultSet. createItem maps one row to a REGULAR item. fillItemsList
 * then emits, for each stage, a SUMMARY row followed by that stage's rows, and finally one overall
 * SUMMARY row and one NODE_SUMMARY row per node with sums over all stages. fillDataAreaAsync draws
 * that finished list through the column accessor, and the number of enabled payoffs sets the
 * length of every extra-payoff array.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.AsyncReportViewer;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.MathUtils;

import gnu.trove.map.TIntDoubleMap;
import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntDoubleHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/** The Extended report for Markov.
 * CE / WCC rules. */
public class MarkovExtendedReportCEWCC extends
    MarkovCohortReport<MarkovExtendedReportCEWCC.ExtendedCEWCCItem>
    implements AsyncReportViewer<List<MarkovExtendedReportCEWCC.ExtendedCEWCCItem>> {

  /**
   * Describes the report's columns. Each column pairs a header label, a column group, a group
   * index and a lambda that turns one item into the cell text; the value lambdas give an empty
   * string when their field or array is null.
   */
  static final class ExtendedCEWCCItemColumnPropertyAccessor
      extends MarkovCohortReportCommon.MarkovCohortReportColumnAccessor<ExtendedCEWCCItem> {

    /**
     * Only hands the helper to the base accessor; columns() later reads it back as this.helper to
     * reach the tree preferences.
     */
    ExtendedCEWCCItemColumnPropertyAccessor(final ReportHelper reportHelper) {
      super(reportHelper);
    }

    /**
     * Builds a new list on every call. columnIndex is a group index, not a column position: it is
     * 0 for the three left columns, 1 for all cost columns, 2 for all effectiveness columns, then
     * 3, 4, and so on for each extra payoff. It advances once per group. Each payoff group has 8
     * columns, plus 2 discounted entry columns when its payoff number is in
     * payoffsWithDiscountingRates. For example, with discounting on cost only and one extra payoff
     * there are 3 + 10 + 8 + 8 = 29 columns.
     */
    @Override
    public List<MarkovCohortReportCommon.MarkovCohortReportColumn<ExtendedCEWCCItem>> columns() {
      // nf is shared by every value lambda below, and each group fetches its own NumericFormatInfo
      // for its payoff number once and captures it.
      final TreePreferencesCache treeInfo = this.helper.getTreePreferences();
      final NumericFormatting nf =
          treeInfo.getNumericFormattingHelper();
      // The builder keeps insertion order, so the order of the add calls is the left-to-right
      // column order. The build().toList() at the end gives an unmodifiable list.
      final Stream.Builder<MarkovCohortReportCommon.MarkovCohortReportColumn<ExtendedCEWCCItem>> columns =
          Stream.builder();

      // Node, stage and cohort all use group index 0, which is advanced only after the cohort
      // column.
      int columnIndex = 0;
      // Unlike the value columns, the node name is returned as is, with no empty-string
      // substitution for null.
      columns.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("State/Transition",
          MarkovCohortReportCommon.ColumnGroup.LEFT,
          columnIndex, item -> item.node));
      // REGULAR rows always carry a stage number, because createItem reads it with getInt, and
      // stage summary rows carry their stage number. Only the overall SUMMARY row and the
      // NODE_SUMMARY rows have a null stage and show "Summary" here.
      columns.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("Stage",
          MarkovCohortReportCommon.ColumnGroup.LEFT,
          columnIndex, item -> item.stage == null ? "Summary"
          : Integer.toString(item.stage)));
      // Every row built in fillItemsList and fillSummaryItems passes a null cohort, so this cell
      // is blank on them. REGULAR rows read it with getDouble, so a SQL NULL shows as 0 there.
      // cohortColumnLabel and probFormat come from the base class.
      columns.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(cohortColumnLabel,
          MarkovCohortReportCommon.ColumnGroup.LEFT,
          columnIndex, item -> item.cohort == null ? "" :
          nf.format(item.cohort, probFormat)));
      // Moves to group index 1 for the cost columns.
      columnIndex++;

      {
        // The cost group uses the payoff number the preferences return for CE cost, both to pick
        // the number format and to test for a discounting rate.
        final int costPayoffNumber =
            treeInfo.costPayoffCE();
        final NumericFormatInfo costFormat =
            MarkovCohortReportCommon.getFormat(treeInfo, costPayoffNumber);
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                "%s\nCycle\nEntry", MarkovCohortReportCommon.ColumnGroup.COST, columnIndex,
                item -> item.costCycleFormulaUndisc == null ? "" :
                    nf.format(item.costCycleFormulaUndisc, costFormat)));
        // The discounted cycle entry column exists only when this payoff has a discounting rate;
        // otherwise the undiscounted entry column stands alone.
        if (payoffsWithDiscountingRates.contains(costPayoffNumber)) {
          columns.add(
              new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                  "%s\nCycle\nEntry\nDisc", MarkovCohortReportCommon.ColumnGroup.COST, columnIndex,
                  item -> item.costCycleFormulaDisc == null ? "" :
                      nf.format(item.costCycleFormulaDisc, costFormat)));
        }
        // discName is given a discounted and a plain label for the same payoff number. The cell
        // shows costCycleBeforeWCC under either label.
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                discName(costPayoffNumber, "%s\nCycle\nCohort Disc\nbefore WCC",
                    "%s\nCycle\nCohort\nbefore WCC"), MarkovCohortReportCommon.ColumnGroup.COST, columnIndex,
                item -> item.costCycleBeforeWCC == null ? "" :
                    nf.format(item.costCycleBeforeWCC, costFormat)));
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                discName(costPayoffNumber, "%s\nCycle\nCohort Disc\nafter WCC",
                    "%s\nCycle\nCohort\nafter WCC"), MarkovCohortReportCommon.ColumnGroup.COST, columnIndex,
                item -> item.costCycleAfterWCC == null ? "" :
                    nf.format(item.costCycleAfterWCC, costFormat)));
        // Startup values are filled on REGULAR rows and summed into stage, overall and node
        // summary rows.
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportColumn<>("%s\nStartup\nCohort",
                MarkovCohortReportCommon.ColumnGroup.COST,
                columnIndex, item -> item.costStartup == null ? "" :
                nf.format(item.costStartup, costFormat)));
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportColumn<>("%s\nEvent\nEntry",
                MarkovCohortReportCommon.ColumnGroup.COST, columnIndex, item -> item.costEventFormulaUndisc == null
                ? "" : nf.format(item.costEventFormulaUndisc, costFormat)));
        // Same discounting condition as the cycle entry column, applied to the event entry.
        if (payoffsWithDiscountingRates.contains(costPayoffNumber)) {
          columns.add(
              new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                  "%s\nEvent\nEntry\nDisc", MarkovCohortReportCommon.ColumnGroup.COST, columnIndex,
                  item -> item.costEventFormulaDisc == null ? "" :
                      nf.format(item.costEventFormulaDisc, costFormat)));
        }
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                discName(costPayoffNumber, "%s\nEvent\nCohort\nDisc", "%s\nEvent\nCohort"),
                MarkovCohortReportCommon.ColumnGroup.COST, columnIndex,
                item -> item.costEvent == null ? "" : nf.format(item.costEvent,
                    costFormat)));
        // The Stage and Cum cells show only on SUMMARY rows. REGULAR rows read STAGECOST and
        // TOTALCOST but leave these cells blank, and NODE_SUMMARY rows hold null for them anyway.
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                "Stage\n%s", MarkovCohortReportCommon.ColumnGroup.COST, columnIndex,
                item -> item.itemType != MarkovCohortReportItemType.SUMMARY
                    || item.stageCost == null ? "" :
                    nf.format(item.stageCost, costFormat)));
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                "Cum\n%s", MarkovCohortReportCommon.ColumnGroup.COST, columnIndex,
                item -> item.itemType != MarkovCohortReportItemType.SUMMARY
                    || item.cumCost == null ? "" :
                    nf.format(item.cumCost, costFormat)));
        // Moves to group index 2 for the effectiveness columns.
        columnIndex++;
      }

      {
        // The effectiveness group repeats the cost layout, with group EFF and the CE effectiveness
        // payoff number for the format and the discounting test.
        final int effectivenessPayoffNumber =
            treeInfo.effectivenessPayoffCE();
        final NumericFormatInfo effFormat =
            MarkovCohortReportCommon.getFormat(treeInfo, effectivenessPayoffNumber);
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                "%s\nCycle\nEntry", MarkovCohortReportCommon.ColumnGroup.EFF, columnIndex,
                item -> item.effCycleFormulaUndisc == null ? "" :
                    nf.format(item.effCycleFormulaUndisc, effFormat)));
        // Discounted entry column only when the effectiveness payoff has a discounting rate.
        if (payoffsWithDiscountingRates.contains(
            effectivenessPayoffNumber)) {
          columns.add(
              new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                  "%s\nCycle\nEntry\nDisc", MarkovCohortReportCommon.ColumnGroup.EFF,
                  columnIndex, item -> item.effCycleFormulaDisc == null ? "" :
                  nf.format(item.effCycleFormulaDisc, effFormat)));
        }
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                discName(effectivenessPayoffNumber, "%s\nCycle\nCohort Disc\nbefore WCC",
                    "%s\nCycle\nCohort\nbefore WCC"), MarkovCohortReportCommon.ColumnGroup.EFF, columnIndex,
                item -> item.effCycleBeforeWCC == null ? "" :
                    nf.format(item.effCycleBeforeWCC, effFormat)));
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                discName(effectivenessPayoffNumber, "%s\nCycle\nCohort Disc\nafter WCC",
                    "%s\nCycle\nCohort\nafter WCC"), MarkovCohortReportCommon.ColumnGroup.EFF, columnIndex,
                item -> item.effCycleAfterWCC == null ? "" :
                    nf.format(item.effCycleAfterWCC, effFormat)));
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                "%s\nStartup\nCohort", MarkovCohortReportCommon.ColumnGroup.EFF, columnIndex,
                item -> item.effStartup == null ? "" :
                    nf.format(item.effStartup, effFormat)));
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                "%s\nEvent\nEntry", MarkovCohortReportCommon.ColumnGroup.EFF, columnIndex,
                item -> item.effEventFormulaUndisc == null ? "" :
                    nf.format(item.effEventFormulaUndisc, effFormat)));
        if (payoffsWithDiscountingRates.contains(
            effectivenessPayoffNumber)) {
          columns.add(
              new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                  "%s\nEvent\nEntry\nDisc", MarkovCohortReportCommon.ColumnGroup.EFF, columnIndex,
                  item -> item.effEventFormulaDisc == null ? "" :
                      nf.format(item.effEventFormulaDisc, effFormat)));
        }
        // The event cohort value is summed on every row, whether or not it has a state index, in
        // both the stage and the node totals.
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                discName(effectivenessPayoffNumber, "%s\nEvent\nCohort\nDisc",
                    "%s\nEvent\nCohort"), MarkovCohortReportCommon.ColumnGroup.EFF,
                columnIndex,
                item -> item.effEvent == null ? "" :
                    nf.format(item.effEvent, effFormat)));
        // As with cost, Stage and Cum are rendered only for SUMMARY rows.
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                "Stage\n%s",
                MarkovCohortReportCommon.ColumnGroup.EFF, columnIndex, item -> item.itemType
                != MarkovCohortReportItemType.SUMMARY || item.stageEff == null
                ? "" : nf.format(item.stageEff, effFormat)));
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
                "Cum\n%s", MarkovCohortReportCommon.ColumnGroup.EFF, columnIndex,
                item -> item.itemType
                    != MarkovCohortReportItemType.SUMMARY
                    || item.cumEff == null
                    ? "" : nf.format(item.cumEff, effFormat)));
        // Extra payoff groups start at group index 3.
        columnIndex++;
      }

      // One column group is added per extra payoff, in the order getExtraPayoffs returns them.
      for (final Integer payoffNumber_ :
          TreePreferencesUtils.getExtraPayoffs(treeInfo)) {
        // Unboxed once so the lambdas capture a primitive int for the index arithmetic.
        final int payoffNumber = payoffNumber_;
        final NumericFormatInfo extraRewardFormat =
            MarkovCohortReportCommon.getFormat(treeInfo, payoffNumber);
        // Extra-payoff arrays are indexed by payoffNumber - 1, so payoff numbers count from 1; for
        // example, payoff 3 reads element 2. Each array has one element per enabled payoff, so
        // every extra payoff number must be at most that count. Only a null array blanks the cell;
        // a 0.0 element is still formatted.
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(
                "%s\nCycle\nEntry",
                payoffNumber, columnIndex, item -> item.cycleExtraFormulaUndisc
                == null ? "" : nf.format(
                    item.cycleExtraFormulaUndisc[payoffNumber - 1],
                    extraRewardFormat)));
        // The discounted cycle entry column is added only for extra payoffs that have a
        // discounting rate.
        if (payoffsWithDiscountingRates.contains(payoffNumber)) {
          columns.add(
              new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(
                  "%s\nCycle\nEntry\nDisc", payoffNumber, columnIndex,
                  item -> item.cycleExtraFormulaDisc == null ? "" :
                      nf.format(item.cycleExtraFormulaDisc[payoffNumber - 1],
                          extraRewardFormat)));
        }

        // Before-WCC and after-WCC columns appear for every extra payoff, with discName choosing
        // between the two labels.
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(
                discName(payoffNumber, "%s\nCycle\nCohort Disc\nbefore WCC",
                    "%s\nCycle\nCohort\nbefore WCC"),
                payoffNumber, columnIndex,
                item -> item.cycleExtraBeforeWCC == null ? "" : nf.format(
                    item.cycleExtraBeforeWCC[payoffNumber - 1],
                    extraRewardFormat)));
        columns.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(
            discName(payoffNumber, "%s\nCycle\nCohort Disc\nafter WCC",
                "%s\nCycle\nCohort\nafter WCC"), payoffNumber, columnIndex,
            item -> item.cycleExtraAfterWCC == null ? ""
                : nf.format(item.cycleExtraAfterWCC[payoffNumber - 1],
                extraRewardFormat)));
        // On overall and stage summary rows this reads the summed startup array. On NODE_SUMMARY
        // rows it reads the node's array and is blank when the node had none.
        columns.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>("%s\nStartup\nCohort",
            payoffNumber, columnIndex,
            item -> item.startupExtraRewards == null ? "" :
                nf.format(item.startupExtraRewards[payoffNumber - 1],
                    extraRewardFormat)));
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>("%s\nEvent\nEntry",
                payoffNumber, columnIndex,
                item -> item.eventExtraFormulaUndisc == null ? "" :
                    nf.format(item.eventExtraFormulaUndisc[payoffNumber - 1],
                        extraRewardFormat)));
        // Same discounting condition, applied to the event entry.
        if (payoffsWithDiscountingRates.contains(payoffNumber)) {
          columns.add(
              new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(
                  "%s\nEvent\nEntry\nDisc",
                  payoffNumber, columnIndex,
                  item -> item.eventExtraFormulaDisc == null ? "" :
                      nf.format(item.eventExtraFormulaDisc[payoffNumber - 1],
                          extraRewardFormat)));
        }
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(
                discName(payoffNumber, "%s\nEvent\nCohort\nDisc", "%s\nEvent\nCohort"),
                payoffNumber, columnIndex,
                item -> item.eventExtraRewards == null ? "" : nf.format(
                    item.eventExtraRewards[payoffNumber - 1],
                    extraRewardFormat)));
        // Stage and Cum for extra payoffs follow the SUMMARY-only rule of the cost and
        // effectiveness groups.
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(
                "Stage\n%s", payoffNumber, columnIndex,
                item -> item.itemType != MarkovCohortReportItemType.SUMMARY
                    || item.stageExtraRewards == null ? "" : nf.format(
                    item.stageExtraRewards[payoffNumber - 1],
                    extraRewardFormat)));
        columns.add(
            new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(
                "Cum\n%s", payoffNumber, columnIndex,
                item -> item.itemType != MarkovCohortReportItemType.SUMMARY
                    || item.cumExtraRewards == null ? "" : nf.format(
                    item.cumExtraRewards[payoffNumber - 1], extraRewardFormat)));
        // The next extra payoff gets its own group index.
        columnIndex++;
      }

      // The result has the fixed left columns, then cost, then effectiveness, then each extra
      // payoff group.
      return columns.build().toList();
    }
  }

  /**
   * One report row. It is either a REGULAR row made by createItem, or a SUMMARY or NODE_SUMMARY
   * row made in fillItemsList and fillSummaryItems. Boxed Double fields and nullable arrays let a
   * missing value stay null and render blank. Summary rows fill only the after-WCC cycle, startup,
   * event cohort, stage and cumulative values and leave the entry and before-WCC fields null.
   * children and depth are base-class fields assigned after construction.
   */
  static final class ExtendedCEWCCItem extends
      MarkovCohortReportCommon.MarkovCohortExtendedReportItem<ExtendedCEWCCItem> {

    /**
     * Text for the State/Transition column. Stage and overall summary rows put the Markov name
     * here.
     */
    final String node;

    /**
     * Read from PROBABILITY on REGULAR rows; null on every summary row.
     */
    final Double cohort;

    /**
     * Cost formula values for the cycle entry, undiscounted and discounted, read from
     * CYCLECOSTUNDISC and CYCLECOSTDISC.
     */
    final Double costCycleFormulaUndisc;
    final Double costCycleFormulaDisc;
    /**
     * Cohort cycle cost before and after WCC. Only the after-WCC value is summed into summary
     * rows.
     */
    final Double costCycleBeforeWCC;
    final Double costCycleAfterWCC;

    final Double costStartup;

    /**
     * Event cost: the entry formula values undiscounted and discounted, then the cohort value from
     * EVENTCOST that the summaries add up.
     */
    final Double costEventFormulaUndisc;
    final Double costEventFormulaDisc;
    final Double costEvent;

    /**
     * Read from STAGECOST and TOTALCOST. Stage summary rows copy them from their stage's first
     * row.
     */
    final Double stageCost;
    final Double cumCost;

    /**
     * Effectiveness counterparts of the cost fields, read from the EFFECTIVENESS columns and
     * summed the same way.
     */
    final Double effCycleFormulaUndisc;
    final Double effCycleFormulaDisc;
    final Double effCycleBeforeWCC;
    final Double effCycleAfterWCC;

    final Double effStartup;

    final Double effEventFormulaUndisc;
    final Double effEventFormulaDisc;
    final Double effEvent;

    final Double stageEff;
    final Double cumEff;

    /**
     * Extra-payoff counterparts. Each array has one element per enabled payoff, indexed by payoff
     * number minus one, or is null when absent.
     */
    final double[] cycleExtraFormulaUndisc;
    final double[] cycleExtraFormulaDisc;
    final double[] cycleExtraBeforeWCC;
    final double[] cycleExtraAfterWCC;

    final double[] startupExtraRewards;

    final double[] eventExtraFormulaUndisc;
    final double[] eventExtraFormulaDisc;
    final double[] eventExtraRewards;

    final double[] stageExtraRewards;
    final double[] cumExtraRewards;

    /**
     * The parameter order follows the report's column layout, not the base constructor. stage
     * comes before node and nodeType here but is passed last to super, so every positional call
     * must follow this list. Arrays are kept by reference, so summing into them later changes the
     * row.
     */
    ExtendedCEWCCItem(
        final MarkovCohortReportItemType itemType,
        final String markovName, final Integer nodeID, final Integer parentNodeID,
        final Integer stateIndex, final Integer stage, final String node,
        final Enumerator nodeType, final Double cohort,

        final Double costCycleFormulaUndisc,
        final Double costCycleFormulaDisc,
        final Double costCycleBeforeWCC,
        final Double costCycleAfterWCC,

        final Double costStartup,

        final Double costEventFormulaUndisc,
        final Double costEventFormulaDisc,
        final Double costEvent,

        final Double stageCost, final Double cumCost,

        final Double effCycleFormulaUndisc,
        final Double effCycleFormulaDisc,
        final Double effCycleBeforeWCC,
        final Double effCycleAfterWCC,

        final Double effStartup,

        final Double effEventFormulaUndisc,
        final Double effEventFormulaDisc,
        final Double effEvent,

        final Double stageEff, final Double cumEff,

        final double[] cycleExtraFormulaUndisc,
        final double[] cycleExtraFormulaDisc,
        final double[] cycleExtraBeforeWCC,
        final double[] cycleExtraAfterWCC,

        final double[] startupExtraRewards,

        final double[] eventExtraFormulaUndisc,
        final double[] eventExtraFormulaDisc,
        final double[] eventExtraRewards,

        final double[] stageExtraRewards, final double[] cumExtraRewards) {
      super(itemType, markovName, nodeID, parentNodeID, stateIndex, nodeType, stage);
      this.node = node;
      this.cohort = cohort;
      this.costCycleFormulaUndisc = costCycleFormulaUndisc;
      this.costCycleFormulaDisc = costCycleFormulaDisc;
      this.costCycleBeforeWCC = costCycleBeforeWCC;
      this.costCycleAfterWCC = costCycleAfterWCC;
      this.costStartup = costStartup;
      this.costEventFormulaUndisc = costEventFormulaUndisc;
      this.costEventFormulaDisc = costEventFormulaDisc;
      this.costEvent = costEvent;
      this.stageCost = stageCost;
      this.cumCost = cumCost;
      this.effCycleFormulaUndisc = effCycleFormulaUndisc;
      this.effCycleFormulaDisc = effCycleFormulaDisc;
      this.effCycleBeforeWCC = effCycleBeforeWCC;
      this.effCycleAfterWCC = effCycleAfterWCC;
      this.effStartup = effStartup;
      this.effEventFormulaUndisc = effEventFormulaUndisc;
      this.effEventFormulaDisc = effEventFormulaDisc;
      this.effEvent = effEvent;
      this.stageEff = stageEff;
      this.cumEff = cumEff;
      this.cycleExtraFormulaUndisc = cycleExtraFormulaUndisc;
      this.cycleExtraFormulaDisc = cycleExtraFormulaDisc;
      this.cycleExtraBeforeWCC = cycleExtraBeforeWCC;
      this.cycleExtraAfterWCC = cycleExtraAfterWCC;
      this.startupExtraRewards = startupExtraRewards;
      this.eventExtraFormulaUndisc = eventExtraFormulaUndisc;
      this.eventExtraFormulaDisc = eventExtraFormulaDisc;
      this.eventExtraRewards = eventExtraRewards;
      this.stageExtraRewards = stageExtraRewards;
      this.cumExtraRewards = cumExtraRewards;
    }

  }

  /**
   * Rows come back ordered by EventID. A SQLException is rethrown as an unchecked RuntimeException
   * with the original as its cause.
   */
  @Override
  protected ResultSet getResultSet(final ReportHelper helper) {
    try {
      return getDatabaseManager(helper).execute("SELECT * FROM Details ORDER BY EventID");
    } catch (final SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * The count of enabled payoffs becomes payoffCount, the length of every extra-payoff array in
   * the report. Failures while building rows are logged inside fillItemsList, so this returns
   * whatever rows were built before the failure.
   */
  @Override
  public List<ExtendedCEWCCItem> getDataAsync(final ReportHelper helper) {
    return fillItemsList(getResultSet(helper), TreePreferencesUtils.getEnabledPayoffs(helper
    .getTreePreferences()).size());
  }

  /**
   * FillLayout makes the single table fill the data area. elements is the list from getDataAsync,
   * used as given.
   */
  @Override
  public void fillDataAreaAsync(final Composite dataArea,
      final ReportHelper helper, final List<ExtendedCEWCCItem> elements) {
    dataArea.setLayout(new FillLayout());

    // The accessor is built per call from the helper, so the column set reflects the preferences
    // at drawing time.
    MarkovCohortReportCommon.createTable(dataArea, elements,
        new ExtendedCEWCCItemColumnPropertyAccessor(helper),
        MarkovCohortReportCommon.ReportType.EXTENDED_REPORT);
  }

  /**
   * Maps the current result-set row to a single REGULAR item. It never calls next, so moving the
   * cursor is up to the caller.
   */
  @Override
  ExtendedCEWCCItem createItem(final ResultSet resultSet, final int payoffCount)
      throws SQLException {
    final String markovName = resultSet.getString("MARKOVNAME");
    // getInt returns 0 for SQL NULL, so NODEID and STAGE are never null on REGULAR rows. getObject
    // on PARENTNODEID and STATEINDEX keeps null, and a null state index keeps the row out of the
    // cycle and startup sums in fillItemsList.
    final int nodeId = resultSet.getInt("NODEID");
    final Integer parentNodeId = (Integer) resultSet.getObject("PARENTNODEID");
    final Integer stateIndex = (Integer) resultSet.getObject("STATEINDEX");
    final int stage = resultSet.getInt("STAGE");
    final String node = resultSet.getString("NODENAME");
    final Enumerator nodeType = MarkovCohortReportCommon.getNodeTypeFromResultSet(resultSet);

    // getDouble turns a SQL NULL into 0.0, so the cohort cell of a REGULAR row is never blank.
    final double cohort = resultSet.getDouble("PROBABILITY");
    // getObject with a cast keeps SQL NULL as null so the cell stays blank. The cast needs the
    // driver to return Double for these columns, or it throws ClassCastException.
    final Double costCycleFormulaUndisc =
        (Double) resultSet.getObject("CYCLECOSTUNDISC");
    final Double costCycleFormulaDisc =
        (Double) resultSet.getObject("CYCLECOSTDISC");
    final Double costCycleBeforeWCC =
        (Double) resultSet.getObject("CYCLECOSTBEFOREWCC");
    final Double costCycleAfterWCC =
        (Double) resultSet.getObject("CYCLECOSTAFTERWCC");
    final Double costStartup = (Double) resultSet.getObject("STARTUPCOST");
    final Double costEventFormulaUndisc =
        (Double) resultSet.getObject("EVENTCOSTUNDISC");
    final Double costEventFormulaDisc =
        (Double) resultSet.getObject("EVENTCOSTDISC");
    final Double costEvent = (Double) resultSet.getObject("EVENTCOST");
    final Double stageCost = (Double) resultSet.getObject("STAGECOST");
    final Double cumCost = (Double) resultSet.getObject("TOTALCOST");
    final Double effCycleFormulaUndisc =
        (Double) resultSet.getObject("CYCLEEFFECTIVENESSUNDISC");
    final Double effCycleFormulaDisc =
        (Double) resultSet.getObject("CYCLEEFFECTIVENESSDISC");
    final Double effCycleBeforeWCC =
        (Double) resultSet.getObject("CYCLEEFFECTIVENESSBEFOREWCC");
    final Double effCycleAfterWCC =
        (Double) resultSet.getObject("CYCLEEFFECTIVENESSAFTERWCC");
    final Double effStartup = (Double) resultSet.getObject("STARTUPEFFECTIVENESS");
    final Double effEventFormulaUndisc =
        (Double) resultSet.getObject("EVENTEFFECTIVENESSUNDISC");
    final Double effEventFormulaDisc =
        (Double) resultSet.getObject("EVENTEFFECTIVENESSDISC");
    final Double effEvent = (Double) resultSet.getObject("EVENTEFFECTIVENESS");
    final Double stageEff = (Double) resultSet.getObject("STAGEEFFECTIVENESS");
    final Double cumEff = (Double) resultSet.getObject("TOTALEFFECTIVENESS");

    // getExtraPayoffs is given the column stem and payoffCount for each of the ten extra-payoff
    // value kinds, matching the ten array fields.
    final double[] cycleExtraRewardsFormulaUndisc =
        getExtraPayoffs(resultSet, "CYCLEATTRIBUTEUNDISC", payoffCount);
    final double[] cycleExtraRewardsFormulaDisc =
        getExtraPayoffs(resultSet, "CYCLEATTRIBUTEDISC", payoffCount);
    final double[] cycleExtraBeforeWCC =
        getExtraPayoffs(resultSet, "CYCLEATTRIBUTEBEFOREWCC", payoffCount);
    final double[] cycleExtraAfterWCC =
        getExtraPayoffs(resultSet, "CYCLEATTRIBUTEAFTERWCC", payoffCount);
    final double[] startupExtraRewards =
        getExtraPayoffs(resultSet, "STARTUPATTRIBUTE", payoffCount);
    final double[] eventExtraRewardsFormulaUndisc =
        getExtraPayoffs(resultSet, "EVENTATTRIBUTEUNDISC", payoffCount);
    final double[] eventExtraRewardsFormulaDisc =
        getExtraPayoffs(resultSet, "EVENTATTRIBUTEDISC", payoffCount);
    final double[] eventExtraRewards =
        getExtraPayoffs(resultSet, "EVENTATTRIBUTE", payoffCount);
    final double[] stageExtraRewards =
        getExtraPayoffs(resultSet, "STAGEATTRIBUTE", payoffCount);
    final double[] cumExtraRewards =
        getExtraPayoffs(resultSet, "TOTALATTRIBUTE", payoffCount);

    // Arguments must follow the constructor order exactly. Nearly all are Double or double[], so a
    // swap still compiles and silently moves a value into another column.
    return new ExtendedCEWCCItem(MarkovCohortReportItemType.REGULAR, markovName, nodeId, parentNodeId, stateIndex,
        stage, node, nodeType, cohort, costCycleFormulaUndisc,
        costCycleFormulaDisc, costCycleBeforeWCC, costCycleAfterWCC,
        costStartup, costEventFormulaUndisc, costEventFormulaDisc, costEvent,
        stageCost, cumCost, effCycleFormulaUndisc, effCycleFormulaDisc,
        effCycleBeforeWCC, effCycleAfterWCC, effStartup,
        effEventFormulaUndisc, effEventFormulaDisc, effEvent,
        stageEff, cumEff, cycleExtraRewardsFormulaUndisc,
        cycleExtraRewardsFormulaDisc, cycleExtraBeforeWCC, cycleExtraAfterWCC,
        startupExtraRewards, eventExtraRewardsFormulaUndisc,
        eventExtraRewardsFormulaDisc, eventExtraRewards, stageExtraRewards,
        cumExtraRewards);
  }

  /** Builds a summary row per stage followed by its items, then an overall
   * summary row with per-node totals accumulated over all stages. */
  private List<ExtendedCEWCCItem> fillItemsList(final ResultSet resultSet,
      final int payoffCount) {
    // Receives, in order, each stage's summary row and rows, then the overall row and the node
    // rows. After an exception it is returned as far as it was filled.
    final List<ExtendedCEWCCItem> list = new ArrayList<>();
    try {
      // LinkedHashMap keeps node ids in first-seen order, which becomes the order of the
      // NODE_SUMMARY rows. A later name for the same id replaces the value but keeps the position.
      Map<Integer, String> ids = new LinkedHashMap<>();
      // This and the maps below are keyed by nodeID and accumulate over all stages.
      TIntObjectMap<Enumerator> nodeTypes = new TIntObjectHashMap<>();

      // Object maps return null for a node never put, so a node with no cycle or startup value
      // gets a blank cell in its summary.
      TIntObjectMap<Double> costCycleAfterWCC = new TIntObjectHashMap<>();
      TIntObjectMap<Double> costStartup = new TIntObjectHashMap<>();
      // A TIntDoubleHashMap returns its no-entry value, 0.0 by default, for an absent key. So
      // event sums need no first-time check, and a node without event values still shows 0 in its
      // summary.
      TIntDoubleMap costEvent = new TIntDoubleHashMap();

      TIntObjectMap<Double> effCycleAfterWCC = new TIntObjectHashMap<>();
      TIntObjectMap<Double> effStartup = new TIntObjectHashMap<>();
      TIntDoubleMap effEvent = new TIntDoubleHashMap();

      TIntObjectMap<double[]> cycleExtraRewardsAfterWCC =
          new TIntObjectHashMap<>();
      TIntObjectMap<double[]> startupExtraRewards = new TIntObjectHashMap<>();
      TIntObjectMap<double[]> eventExtraRewards = new TIntObjectHashMap<>();

      // Overall sums of the stage totals for the final SUMMARY row.
      double totalCostAfterWCC = 0.0;
      double totalCostStartup = 0.0;
      double totalCostEvent = 0.0;
      // totalCost, totalEff and totalExtraRewards are not sums. They are overwritten from each
      // stage's first row, so the last stage with a non-null cumulative value wins.
      double totalCost = 0.0;

      double totalEffAfterWCC = 0.0;
      double totalEffStartup = 0.0;
      double totalEffEvent = 0.0;
      double totalEff = 0.0;

      // Zero-filled arrays of payoffCount length; each stage's sums are added into them element by
      // element.
      double[] totalExtraRewardsAfterWCC = new double[payoffCount];
      double[] totalExtraRewardsStartup = new double[payoffCount];
      double[] totalExtraRewardsEvent = new double[payoffCount];
      double[] totalExtraRewards = new double[payoffCount];

      // Holds the parent id from the latest stage that listed the node.
      TIntObjectMap<Integer> parentNodeIds = new TIntObjectHashMap<>();

      // Each pair holds a stage number and that stage's rows.
      final List<Pair<Integer, List<ExtendedCEWCCItem>>> items =
          getItemsFromResultSet(resultSet, payoffCount);

      for (final Pair<Integer, List<ExtendedCEWCCItem>> stage :
          items) {
        final int stageNumber = stage.left();
        // The list returned by fillChildren, not stage.right(), is what gets summed, added to the
        // report and given to getRoots.
        final List<ExtendedCEWCCItem> stageItems = MarkovCohortReportCommon.fillChildren(stage.right());

        // These stay null until the first non-null value, so a stage with no value of a kind shows
        // a blank cell rather than 0.0.
        Double stageCostAfterWCC = null;
        Double stageCostStartup = null;
        Double stageCostEvent = null;

        Double stageEffAfterWCC = null;
        Double stageEffStartup = null;
        Double stageEffEvent = null;

        double[] stageExtraRewardsAfterWCC = null;
        double[] stageExtraRewardsStartup = null;
        double[] stageExtraRewardsEvent = null;

        for (final ExtendedCEWCCItem extendedItem : stageItems) {
          // Cycle-after-WCC and startup values count only on rows with a state index, while the
          // event values below count on every row. Example: a state row with costCycleAfterWCC 10
          // and costEvent 2, plus a row without a state index with costCycleAfterWCC 4 and
          // costEvent 3, give stageCostAfterWCC 10 and stageCostEvent 5.
          if (extendedItem.stateIndex != null) {
            if (extendedItem.costCycleAfterWCC != null) {
              if (stageCostAfterWCC == null) {
                stageCostAfterWCC = 0.0;
              }
              stageCostAfterWCC += extendedItem.costCycleAfterWCC;
            }
            if (extendedItem.costStartup != null) {
              if (stageCostStartup == null) {
                stageCostStartup = 0.0;
              }
              stageCostStartup += extendedItem.costStartup;
            }
            if (extendedItem.effCycleAfterWCC != null) {
              if (stageEffAfterWCC == null) {
                stageEffAfterWCC = 0.0;
              }
              stageEffAfterWCC += extendedItem.effCycleAfterWCC;
            }
            if (extendedItem.effStartup != null) {
              if (stageEffStartup == null) {
                stageEffStartup = 0.0;
              }
              stageEffStartup += extendedItem.effStartup;
            }
            // The stage array is allocated at payoffCount length on first use, then each row's
            // array is added into it element-wise.
            if (extendedItem.cycleExtraAfterWCC != null) {
              if (stageExtraRewardsAfterWCC == null) {
                stageExtraRewardsAfterWCC = new double[payoffCount];
              }
              MathUtils.addDoubleArrays(stageExtraRewardsAfterWCC,
                  extendedItem.cycleExtraAfterWCC);
            }
            if (extendedItem.startupExtraRewards != null) {
              if (stageExtraRewardsStartup == null) {
                stageExtraRewardsStartup = new double[payoffCount];
              }
              MathUtils.addDoubleArrays(stageExtraRewardsStartup,
                  extendedItem.startupExtraRewards);
            }
          }

          if (extendedItem.costEvent != null) {
            if (stageCostEvent == null) {
              stageCostEvent = 0.0;
            }
            stageCostEvent += extendedItem.costEvent;
          }
          if (extendedItem.effEvent != null) {
            if (stageEffEvent == null) {
              stageEffEvent = 0.0;
            }
            stageEffEvent += extendedItem.effEvent;
          }
          if (extendedItem.eventExtraRewards != null) {
            if (stageExtraRewardsEvent == null) {
              stageExtraRewardsEvent = new double[payoffCount];
            }
            MathUtils.addDoubleArrays(stageExtraRewardsEvent,
                extendedItem.eventExtraRewards);
          }
        }

        // Reading index 0 needs at least one row in the stage. With an empty list this throws, the
        // catch logs it, and the report keeps only the rows added before.
        if (stageItems.get(0).cumCost != null) {
          totalCost = stageItems.get(0).cumCost;
        }
        if (stageItems.get(0).cumEff != null) {
          totalEff = stageItems.get(0).cumEff;
        }
        if (stageItems.get(0).cumExtraRewards != null) {
          // This assigns the reference, so the overall row later shares this array with the
          // stage's first row.
          totalExtraRewards = stageItems.get(0).cumExtraRewards;
        }

        // The stage summary has null node id, parent id and state index, and the Markov name as
        // both markovName and display text. It takes the after-WCC, startup and event sums from
        // the loop above, and the stage and cumulative values from the stage's first row.
        final ExtendedCEWCCItem stageItem =
            new ExtendedCEWCCItem(MarkovCohortReportItemType.SUMMARY, stageItems.get(0).markovName, null, null,
                null, stageNumber, stageItems.get(0).markovName, NodeType.MARKOV_NODE, null,
                null, null, null, stageCostAfterWCC, stageCostStartup,
                null, null, stageCostEvent, stageItems.get(0).stageCost,
                stageItems.get(0).cumCost, null, null, null, stageEffAfterWCC,
                stageEffStartup, null, null, stageEffEvent,
                stageItems.get(0).stageEff, stageItems.get(0).cumEff, null, null, null,
                stageExtraRewardsAfterWCC, stageExtraRewardsStartup, null, null,
                stageExtraRewardsEvent, stageItems.get(0).stageExtraRewards,
                stageItems.get(0).cumExtraRewards);
        // The stage rows are both nested under the summary through children and added flat to the
        // list right after it.
        stageItem.children = MarkovCohortReportCommon.getRoots(stageItems);

        list.add(stageItem);
        list.addAll(stageItems);

        // A second pass over the same rows keeps per-node totals over all stages, with the same
        // state-index rule as the stage sums.
        for (final ExtendedCEWCCItem extendedItem : stageItems) {
          ids.put(extendedItem.nodeID, extendedItem.node);
          nodeTypes.put(extendedItem.nodeID, extendedItem.nodeType);
          if (extendedItem.stateIndex != null) {
            if (extendedItem.costCycleAfterWCC != null) {
              // requireNonNullElse supplies 0.0 for a node's first value. Example: node 7 with 2.5
              // in stage 1 and 1.5 in stage 2 ends at 4.0.
              costCycleAfterWCC.put(extendedItem.nodeID, Objects.requireNonNullElse(
                  costCycleAfterWCC.get(extendedItem.nodeID), 0.0)
                  + extendedItem.costCycleAfterWCC);
            }
            if (extendedItem.costStartup != null) {
              costStartup.put(extendedItem.nodeID, Objects.requireNonNullElse(
                  costStartup.get(extendedItem.nodeID), 0.0) + extendedItem.costStartup);
            }
            if (extendedItem.effCycleAfterWCC != null) {
              effCycleAfterWCC.put(extendedItem.nodeID, Objects.requireNonNullElse(
                  effCycleAfterWCC.get(extendedItem.nodeID), 0.0)
                  + extendedItem.effCycleAfterWCC);
            }
            if (extendedItem.effStartup != null) {
              effStartup.put(extendedItem.nodeID, Objects.requireNonNullElse(
                  effStartup.get(extendedItem.nodeID), 0.0) + extendedItem.effStartup);
            }
            // The node's array is created at payoffCount length on first use, then summed in
            // place; the map keeps the same array object.
            if (extendedItem.cycleExtraAfterWCC != null) {
              if (!cycleExtraRewardsAfterWCC.containsKey(extendedItem.nodeID)) {
                cycleExtraRewardsAfterWCC.put(extendedItem.nodeID, new double[payoffCount]);
              }
              MathUtils.addDoubleArrays(cycleExtraRewardsAfterWCC.get(extendedItem.nodeID),
                  extendedItem.cycleExtraAfterWCC);
            }
            if (extendedItem.startupExtraRewards != null) {
              if (!startupExtraRewards.containsKey(extendedItem.nodeID)) {
                startupExtraRewards.put(extendedItem.nodeID, new double[payoffCount]);
              }
              MathUtils.addDoubleArrays(startupExtraRewards.get(extendedItem.nodeID),
                  extendedItem.startupExtraRewards);
            }
          }
          if (extendedItem.costEvent != null) {
            // Relies on the 0.0 no-entry value for a node's first event value.
            costEvent.put(extendedItem.nodeID, costEvent.get(extendedItem.nodeID) + extendedItem.costEvent);
          }
          if (extendedItem.effEvent != null) {
            effEvent.put(extendedItem.nodeID, effEvent.get(extendedItem.nodeID) + extendedItem.effEvent);
          }
          if (extendedItem.eventExtraRewards != null) {
            if (!eventExtraRewards.containsKey(extendedItem.nodeID)) {
              eventExtraRewards.put(extendedItem.nodeID, new double[payoffCount]);
            }
            MathUtils.addDoubleArrays(eventExtraRewards.get(extendedItem.nodeID),
                extendedItem.eventExtraRewards);
          }

          // Runs for every row, so the last stage seen sets the node's parent id, which may be
          // null.
          parentNodeIds.put(extendedItem.nodeID, extendedItem.parentNodeID);
        }

        // Null stage sums count as zero, so the overall row shows 0 where no stage had a value,
        // unlike the blank cells on stage rows.
        totalCostAfterWCC += (stageCostAfterWCC == null) ? 0.0
                : stageCostAfterWCC;
        totalCostStartup += (stageCostStartup == null) ? 0.0 : stageCostStartup;
        totalCostEvent += (stageCostEvent == null) ? 0.0 : stageCostEvent;

        totalEffAfterWCC += (stageEffAfterWCC == null) ? 0.0 : stageEffAfterWCC;
        totalEffStartup += (stageEffStartup == null) ? 0.0 : stageEffStartup;
        totalEffEvent += (stageEffEvent == null) ? 0.0 : stageEffEvent;

        // The overall extra-payoff arrays always exist; only stages that had values add to them.
        if (stageExtraRewardsAfterWCC != null) {
          MathUtils.addDoubleArrays(totalExtraRewardsAfterWCC,
              stageExtraRewardsAfterWCC);
        }
        if (stageExtraRewardsStartup != null) {
          MathUtils.addDoubleArrays(totalExtraRewardsStartup,
              stageExtraRewardsStartup);
        }
        if (stageExtraRewardsEvent != null) {
          MathUtils.addDoubleArrays(totalExtraRewardsEvent,
              stageExtraRewardsEvent);
        }
      }

      // Runs inside the try, so a failure while building the summaries is also logged and leaves a
      // partial list.
      fillSummaryItems(list, ids, nodeTypes, costCycleAfterWCC, costStartup,
          costEvent, totalCostAfterWCC, totalCostStartup, totalCostEvent,
          totalCost, effCycleAfterWCC, effStartup, effEvent, totalEffAfterWCC,
          totalEffStartup, totalEffEvent, totalEff, cycleExtraRewardsAfterWCC,
          startupExtraRewards, eventExtraRewards, totalExtraRewardsAfterWCC,
          totalExtraRewardsStartup, totalExtraRewardsEvent, totalExtraRewards,
          parentNodeIds);
    } catch (final Exception ex) {
      // Logs with an empty message and continues. The caller gets no exception, only the rows
      // built so far.
      LoggingUtil.getLog().error("", ex);
    }
    return list;
  }

  private static void fillSummaryItems(final List<ExtendedCEWCCItem> list,
      final Map<Integer, String> ids,
      final TIntObjectMap<Enumerator> nodeTypes,
      final TIntObjectMap<Double> costCycleAfterWCC,
      final TIntObjectMap<Double> costStartup,
      final TIntDoubleMap costEvent,
      final double totalCostAfterWCC, final double totalCostStartup,
      final double totalCostEvent, final double totalCost,
      final TIntObjectMap<Double> effCycleAfterWCC,
      final TIntObjectMap<Double> effStartup,
      final TIntDoubleMap effEvent,
      final double totalEffAfterWCC, final double totalEffStartup,
      final double totalEffEvent, final double totalEff,
      final TIntObjectMap<double[]> cycleExtraRewardsAfterWCC,
      final TIntObjectMap<double[]> startupExtraRewards,
      final TIntObjectMap<double[]> eventExtraRewards,
      final double[] totalExtraRewardsAfterWCC,
      final double[] totalExtraRewardsStartup,
      final double[] totalExtraRewardsEvent, final double[] totalExtraRewards,
      final TIntObjectMap<Integer> parentNodeIds) {
    // The overall row takes its display name from the last row in the list, so the list must not
    // be empty. With no stages, list.get(-1) throws and the caller's catch logs it. Its stage is
    // null, so the Stage column shows "Summary". totalCost fills both stageCost and cumCost, and
    // the same goes for effectiveness and the extra-payoff arrays.
    final ExtendedCEWCCItem totalItem =
        new ExtendedCEWCCItem(MarkovCohortReportItemType.SUMMARY, null, null, null, null, null,
            list.get(list.size() - 1).markovName, NodeType.MARKOV_NODE, null, null,
            null, null, totalCostAfterWCC, totalCostStartup, null, null,
            totalCostEvent, totalCost, totalCost, null, null, null,
            totalEffAfterWCC, totalEffStartup, null, null, totalEffEvent,
            totalEff, totalEff, null, null, null, totalExtraRewardsAfterWCC,
            totalExtraRewardsStartup, null, null, totalExtraRewardsEvent,
            totalExtraRewards, totalExtraRewards);
    // The overall row goes in before the node rows, which follow it in the list.
    list.add(totalItem);

    // Node rows are collected in the first-seen order kept by ids.
    final Stream.Builder<ExtendedCEWCCItem> summaries = Stream.builder();
    for (final Map.Entry<Integer, String> idToNodeName : ids.entrySet()) {
      final int nodeId = idToNodeName.getKey();
      // Null when the node's last seen row had no parent id.
      final Integer parentNodeId = parentNodeIds.get(nodeId);
      final String nodeName = idToNodeName.getValue();

      // A NODE_SUMMARY row carries node id, parent id, name, type and the node's after-WCC,
      // startup and event sums. Its stage and cumulative fields are null. Event values come from
      // TIntDoubleMap as primitives and are autoboxed, so they are never null here.
      final ExtendedCEWCCItem summaryItem =
          new ExtendedCEWCCItem(MarkovCohortReportItemType.NODE_SUMMARY, null, nodeId, parentNodeId, null, null,
              nodeName, nodeTypes.get(nodeId), null, null, null, null,
              costCycleAfterWCC.get(nodeId), costStartup.get(nodeId), null, null,
              costEvent.get(nodeId), null, null, null, null, null,
              effCycleAfterWCC.get(nodeId), effStartup.get(nodeId), null, null,
              effEvent.get(nodeId), null, null, null, null, null,
              cycleExtraRewardsAfterWCC.get(nodeId),
              startupExtraRewards.get(nodeId), null, null,
              eventExtraRewards.get(nodeId), null, null);
      // Every node row gets depth 1 before fillChildren and getRoots process the list.
      summaryItem.depth = 1;
      summaries.add(summaryItem);
    }

    // The list from fillChildren is what gets appended and what getRoots reads for the overall
    // row's children.
    final List<ExtendedCEWCCItem> nodes =
        MarkovCohortReportCommon.fillChildren(summaries.build().toList());
    totalItem.children = MarkovCohortReportCommon.getRoots(nodes);
    // Node rows form the last part of the report, after the overall row.
    list.addAll(nodes);
  }

}
