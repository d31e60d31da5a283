/*
 * Runs the cost-effectiveness and plain rankings analyses and turns their results into holders the
 * report writers can use. runCERankings executes the analysis and reads willingness to pay. It
 * then converts each strategy into a record with a computed net monetary benefit, derives the
 * category lists, and stores the result in the report parameters. runRankings follows the same
 * pattern for plain rankings. getCostEffectivenessPoints maps strategies to cost/effectiveness
 * points in a fixed order.
 */
package com.dradalia.treeagepro.report.rankings;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.Rankings;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEAnalysisParams;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEDecisionInfo;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEStrategy;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.preferences.CEDecisionPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.rankings.CERankingsStrategies.CERankingsStrategy;
import com.dradalia.treeagepro.report.rankings.RankingsStrategies.RankingsStrategy;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.WrappedException;
import com.dradalia.treeagepro.util.math.DoublePoint;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class RankingsAnalysis {

  public static CERankingsStrategies runCERankings(
      ReportParameters reportParameters,
      SimpleParams simpleParams,
      TreePreferencesCache prefs) {

    // Reuses the parameters when they already are cost-effectiveness parameters; otherwise it
    // wraps the simple parameters.
    CEAnalysisParams params =
        simpleParams instanceof CEAnalysisParams qaParams ? qaParams : new CEAnalysisParams(simpleParams);

    CEDecisionInfo info = ((CEAnalysisParams.CEAnalysis) params.run()).execute();

    AnalysisUtilities.writeStatisticsDynamicLinks(params.getPrimarySelection());

    String wtpStr = TreePreferencesUtils.getPref(prefs, "willingnessToPay");

    // A missing or empty preference gives a null willingness to pay rather than zero.
    Double wtp = Strings.isNullOrEmpty(wtpStr) ? null : prefs.parseDouble(wtpStr);

    CERankingsStrategies strategies =
        getCEStrategies(info.getStrategiesAllTables(), info.createTableData(), prefs, wtp);

    // With null report parameters the result is only returned, and CERankingsStrategies.get will
    // not find it.
    if (reportParameters != null) {
      reportParameters.putDataProviderParameter(CERankingsStrategies.CE_RANKINGS_STRATEGIES, strategies);
    }
    return strategies;
  }

  public static CERankingsStrategies getCEStrategies(
      List<CEStrategy> strategies,
      List<CEStrategy> dataTable,
      TreePreferencesCache prefs,
      Double wtp) {
    CEDecisionPrefs.InvertEffectiveness invertEffectiveness =
        TreePreferencesUtils.getPrefEnum(
            prefs,
            "invertIncrementalEff",
            CEDecisionPrefs.InvertEffectiveness.values(),
            CEDecisionPrefs.InvertEffectiveness.eff_inv_none);

    // Only eff_inv_incr inverts effectiveness. eff_inv_none, the default when the preference is
    // absent, and every other value leave effectiveness as it is.
    boolean invertEff = invertEffectiveness == CEDecisionPrefs.InvertEffectiveness.eff_inv_incr;

    var extraPayoffs = TreePreferencesUtils.getExtraPayoffs(prefs);

    List<CERankingsStrategy> allStrategies =
        convertFromCEStrategies(strategies, wtp, invertEff, extraPayoffs);

    List<CERankingsStrategy> tableData =
        convertFromCEStrategies(dataTable, wtp, invertEff, extraPayoffs);

    // This path has no trackers, so the tracker name list is empty.
    return getCERankingsStrategies(allStrategies, tableData, prefs, invertEff, List.of());
  }

  private static List<CERankingsStrategy> convertFromCEStrategies(
      List<CEStrategy> input, Double wtp, boolean invertEff, List<Integer> extraPayoffs) {

    return IterableUtil.mapList(input, e -> convertCEStrategy(e, wtp, invertEff, extraPayoffs));
  }

  public static CERankingsStrategies getCERankingsStrategies(
      List<CERankingsStrategy> strategies,
      List<CERankingsStrategy> dataTable,
      TreePreferencesCache prefs,
      boolean invertEff,
      List<String> trackersNames) {
    // Every category below derives from this filtered list, so none of them contains an entry
    // whose subset is "all". The dataTable list is passed through unfiltered.
    List<CERankingsStrategy> allStrategies = getCEAllStrategies(strategies);

    List<CERankingsStrategy> excludingDominatedStrategies =
        getCEExcludingDominatedStrategies(allStrategies);

    List<CERankingsStrategy> commonBaselineStrategies;
    // When the preference is off, the list is left empty, and the writer then emits no rows for
    // that category.
    if (prefs.getBoolean("showCommonBaseline")) {
      commonBaselineStrategies = getCECommonBaselineStrategies(allStrategies, invertEff);
    } else {
      commonBaselineStrategies = ImmutableList.of();
    }
    List<CERankingsStrategy> increasingEffectivenessStrategies;
    if (prefs.getBoolean("showIncreasingEff")) {
      increasingEffectivenessStrategies = getCEIncrEffStrategies(allStrategies);
    } else {
      increasingEffectivenessStrategies = ImmutableList.of();
    }

    return new CERankingsStrategies(
        dataTable,
        excludingDominatedStrategies,
        allStrategies,
        commonBaselineStrategies,
        increasingEffectivenessStrategies,
        trackersNames);
  }

  private static List<CERankingsStrategy> getCEAllStrategies(
      List<CERankingsStrategy> strategies) {
    return strategies.stream()
        .filter(item -> !item.subset().equals("all"))
        .toList();
  }

  private static List<CERankingsStrategy> getCEExcludingDominatedStrategies(
      List<CERankingsStrategy> strategies) {
    // The four subset labels that count as dominated.
    var dominatedStates = List.of("abs. dominated", "ext. dominated", "min eff", "max cost");

    var result =
        strategies.stream()
            .filter(item -> !dominatedStates.contains(item.subset()))
            .toList();

    // The filtered list is returned only when at least one strategy was removed. Example: subsets
    // [undominated, ext. dominated, undominated] give two entries. If all three are undominated,
    // the result is empty, which the writer reads as "no dominance".
    if (result.size() < strategies.size()) {
      return result;
    } else {
      return List.of();
    }
  }

  private static List<CERankingsStrategy> getCECommonBaselineStrategies(
      List<CERankingsStrategy> strategies, boolean invertCE) {

    // The first entry is the baseline, so the list must not be empty. The baseline's own row gets
    // an incremental cost, incremental effectiveness and ICER of zero.
    double baselineCost = strategies.get(0).cost();
    double baselineEff = strategies.get(0).eff();

    return IterableUtil.mapList(
        strategies,
        item -> {
          double incrCost = item.cost() - baselineCost;
          double incrEff;
          // Example: baseline cost 100 and eff 2, item cost 160 and eff 5. This gives incrCost 60,
          // incrEff 3 and ICER 20. With inversion, incrEff becomes -3 and the ICER -20.
          if (invertCE) {
            incrEff = baselineEff - item.eff();
          } else {
            incrEff = item.eff() - baselineEff;
          }

          double icer;
          if (incrEff == 0) {
            // No effectiveness difference from the baseline: report an ICER of zero
            icer = 0;
          } else {
            icer = incrCost / incrEff;
          }

          // Only the incremental values and the ICER are replaced; costEff, nmb, subset, rank and
          // order are copied unchanged.
          return new CERankingsStrategy(
              item.name(),
              item.cost(),
              item.eff(),
              incrCost,
              incrEff,
              item.costEff(),
              icer,
              item.nmb(),
              item.marginalSpecial(),
              item.subset(),
              item.rank(),
              item.order(),
              item.extraValues(),
              item.trackers());
        });
  }

  private static List<CERankingsStrategy> getCEIncrEffStrategies(
      List<CERankingsStrategy> strategies) {
    // Sorts ascending by effectiveness. Incremental fields keep the values computed for the
    // original order, which is why the writer blanks them for this category.
    return ImmutableList.sortedCopyOf(Comparator.comparing(CERankingsStrategy::eff), strategies);
  }

  public static RankingsStrategies runRankings(
      AnalysisNode analysisRoot,
      ReportParameters reportParameters,
      SimpleParams simpleParams,
      TreePreferencesCache prefs) {

    Rankings rankings = new Rankings(analysisRoot);

    // An analysis error stops the run before anything is written or stored.
    if (rankings.isError()) {
      throw new WrappedException.WrappedNodeException(null, rankings.getErrorData());
    }

    AnalysisUtilities.writeStatisticsDynamicLinks(simpleParams.getPrimarySelection());

    List<Strategy> strategies = rankings.getDecisionInfo().getStrategiesSorted();
    RankingsStrategies result = getStrategies(strategies, prefs);

    if (reportParameters != null) {
      // Stored so RankingsReportWriter can find it; null report parameters skip storing.
      reportParameters.putDataProviderParameter("RankingsStrategies", result);
    }

    return result;
  }

  public static RankingsStrategies getStrategies(
      List<Strategy> strategies, TreePreferencesCache prefs) {
    List<Integer> extraPayoffs = TreePreferencesUtils.getExtraPayoffs(prefs);

    List<RankingsStrategy> converted =
        IterableUtil.mapList(strategies, e -> convertStrategy(e, extraPayoffs));

    // Plain rankings have no trackers, so the tracker name list is empty.
    return new RankingsStrategies(converted, List.of());
  }

  private static CERankingsStrategy convertCEStrategy(
      CEStrategy item, Double wtp, boolean invertEff, List<Integer> extraPayoffs) {
    // The net monetary benefit is computed from cost, effectiveness, willingness to pay and the
    // inversion flag.
    double nmb = MathUtils.nmb(item.getCost(), item.getEff(), wtp, invertEff);

    // Extra payoff values follow the order of the preference list. The writer builds its column
    // names from that same list, so values and headers line up.
    double[] extraVal = new double[extraPayoffs.size()];
    for (int i = 0; i < extraPayoffs.size(); i++) {
      extraVal[i] = item.payoff(extraPayoffs.get(i));
    }

    // The record's costEff field is filled from getEV, icer from getIncrCE and order from
    // getOrigOrder. trackers is always null.
    return new CERankingsStrategy(
        item.getName(),
        item.getCost(),
        item.getEff(),
        item.getIncrCost(),
        item.getIncrEff(),
        item.getEV(),
        item.getIncrCE(),
        nmb,
        item.getMarginalSpecial(),
        item.getSubset(),
        item.getRank(),
        item.getOrigOrder(),
        extraVal,
        null);
  }

  private static RankingsStrategy convertStrategy(Strategy item, List<Integer> extraPayoffs) {
    double[] extraVal = new double[extraPayoffs.size()];
    for (int i = 0; i < extraPayoffs.size(); i++) {
      extraVal[i] = item.payoff(extraPayoffs.get(i));
    }

    return new RankingsStrategy(
        item.getRank(),
        item.getName(),
        item.getEV(),
        item.getMarginalValue(),
        extraVal,
        null);
  }

  /**
   * Booleans sort false before true. This puts regular strategies first, ordered by order, then
   * the "dominated"/"all" entry, and last the "undominated"/"all" entry. dropWhile removes only
   * the leading run of "all" entries; later ones stay. The TreeMap uses the same comparator, so
   * two regular strategies with equal order share one key. Example: two strategies both with order
   * 2 become one key holding two points.
   */
  public static ImmutableMap<CERankingsStrategy, List<DoublePoint>> getCostEffectivenessPoints(
      List<CERankingsStrategy> strategies) {

    var comp =
        Comparator.comparing(
                (CERankingsStrategy strategy) ->
                    strategy.name().equals("undominated") && strategy.subset().equals("all"))
            .thenComparing(
                strategy ->
                    strategy.name().equals("dominated") && strategy.subset().equals("all"))
            .thenComparingInt(strategy -> strategy.subset().equals("all") ? 0 : strategy.order());

    return ImmutableMap.copyOf(
        strategies.stream()
            .dropWhile(p -> p.subset().equals("all"))
            .sorted(comp)
            .collect(
                Collectors.groupingBy(
                    Function.identity(),
                    () -> new TreeMap<>(comp),
                    Collectors.mapping(
                        p -> new DoublePoint(p.cost(), p.eff()),
                        Collectors.toList()))));
  }
}
