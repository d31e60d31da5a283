/*
 * Serializable carrier that moves cost-effectiveness ranking results from RankingsAnalysis to the
 * report writers. It travels through the report's data provider parameters under
 * CE_RANKINGS_STRATEGIES. It holds the plain table data, four category lists derived from the same
 * strategies, and the tracker column names. Writers fetch the instance with get after
 * runCERankings has stored it.
 */
package com.dradalia.treeagepro.report.rankings;

import com.dradalia.treeagepro.report.util.ReportHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public final class CERankingsStrategies implements Serializable {

  public static final String CE_RANKINGS_STRATEGIES = "CERankingsStrategies";

  /**
   * subset holds a dominance label such as "abs. dominated", "ext. dominated" or "all". The
   * filters in RankingsAnalysis match these exact strings.
   */
  public record CERankingsStrategy(String name,
      double cost, double eff,
      double incrCost, double incrEff, double costEff, double icer, double nmb, String marginalSpecial,
      String subset, int rank, int order,
      double[] extraValues,
      double[] trackers)
      implements Serializable {

    /**
     * Only name, subset and extraValues are checked. trackers may be null, which every writer here
     * treats as no tracker cells.
     */
    public CERankingsStrategy {
      Objects.requireNonNull(name);
      Objects.requireNonNull(subset);
      Objects.requireNonNull(extraValues);
    }
  }

	private final List<CERankingsStrategy> tableData;
	private final List<CERankingsStrategy> excludingDominatedStrategies;
  private final List<CERankingsStrategy> allStrategies;
	private final List<CERankingsStrategy> commonBaselineStrategies;
  private final List<CERankingsStrategy> increasingEffectivenessStrategies;

  private final List<String> trackerNames;

  public CERankingsStrategies(
      List<CERankingsStrategy> tableData,
      List<CERankingsStrategy> excludingDominatedStrategies,
      List<CERankingsStrategy> allStrategies,
      List<CERankingsStrategy> commonBaselineStrategies,
      List<CERankingsStrategy> increasingEffectivenessStrategies,
      List<String> trackerNames) {

    this.tableData = Objects.requireNonNull(tableData);
    this.excludingDominatedStrategies = Objects.requireNonNull(excludingDominatedStrategies);
    this.allStrategies = Objects.requireNonNull(allStrategies);
    this.commonBaselineStrategies = Objects.requireNonNull(commonBaselineStrategies);
    this.increasingEffectivenessStrategies = Objects.requireNonNull(increasingEffectivenessStrategies);
    // Unlike the lists above, trackerNames is stored as given; getCEStrategies passes an empty
    // list.
    this.trackerNames = trackerNames;
  }

  public List<CERankingsStrategy> tableData() {
    return tableData;
  }

  public List<CERankingsStrategy> excludingDominatedStrategies() {
    return excludingDominatedStrategies;
  }

  public List<CERankingsStrategy> allStrategies() {
    return allStrategies;
  }

  public List<CERankingsStrategy> commonBaselineStrategies() {
    return commonBaselineStrategies;
  }

  public List<CERankingsStrategy> increasingEffectivenessStrategies() {
    return increasingEffectivenessStrategies;
  }

  public List<String> trackerNames() {
    return trackerNames;
  }

  /**
   * Reads back the object that runCERankings stored under this key. runCERankings must therefore
   * have run with the same report parameters before a writer is constructed. A value of another
   * type fails the cast with a ClassCastException.
   */
  public static CERankingsStrategies get(ReportHelper helper) {
    return (CERankingsStrategies)
        helper
            .getDataContextInput()
            .getReportParameters()
            .getDataProviderParameters()
            .get(CE_RANKINGS_STRATEGIES);
  }
}
