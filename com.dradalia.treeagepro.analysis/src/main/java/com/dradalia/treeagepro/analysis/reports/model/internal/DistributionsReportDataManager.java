/*
 * Builds the rows of a report that lists each distribution in a tree document and stores them in a
 * "Distributions" table. getRows can first look up where each distribution is used, then sorts the
 * distributions by index and turns each into one record of display strings. The constructor builds
 * the rows once, using the numeric formatting from the preferences held by cr. Later, createTables
 * defines the table columns and fillTables writes one table row per record, in the same column
 * order.
 */
package com.dradalia.treeagepro.analysis.reports.model.internal;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.impl.TreeDocumentImpl;
import com.dradalia.treeagepro.analysis.reports.TreeElementReportDataManager;
import com.dradalia.treeagepro.analysis.reports.basic.DistributionParams;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.math.distributions.Distribution;
import com.dradalia.treeagepro.util.math.distributions.DistributionUtilities;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides data for Distributions report.
 */
public final class DistributionsReportDataManager extends TreeElementReportDataManager {
  /**
   * One report line as display strings. The sampler is kept in dist for callers that need more
   * than the text, but fillTables does not write it. The unused field is null when uses were not
   * looked up.
   */
  public static record DistributionsReportRow(DistributionSampler dist, int index, String name, String type,
      String mean, String range, String samplingRate, String parameters, String description, String comment,
      String unused) {
  }

  private final List<DistributionsReportRow> rows;

  public DistributionsReportDataManager(TreeDocument tree, IReportContextInput<?> context, String dataProviderId,
      String reportTitle) throws Exception {
    super(tree, context, dataProviderId, reportTitle);

    // Rows are computed once here, with use lookup on, so fillTables only copies them into the
    // table.
    rows = getRows(tree, cr.getPrefs().getNumericFormatting(), true);
  }

  /**
   * @param isFindUses true to check whether each distribution is used
   */
  public static List<DistributionsReportRow> getRows(TreeDocument tree, NumericFormatting nf, boolean isFindUses) {
    // Stays null when isFindUses is false, which makes the Unused column null instead of an empty
    // string.
    Map<String, Object> unusedDistributions = null;

    if (isFindUses) {
      // Keys are lower-cased names, so names that differ only in case share one key and the last
      // one wins.
      Map<String, DistributionSampler> distributions = new HashMap<>();
      unusedDistributions = new HashMap<>();

      if (!tree.getDistributions().isEmpty()) {
        for (DistributionSampler d : tree.getDistributions()) {
          distributions.put(d.getNameID().toLowerCase(), d);
        }

        unusedDistributions.putAll(distributions);

        for (DistributionSampler d : distributions.values()) {
          // This cast requires the document to be a TreeDocumentImpl. Any use found clears the
          // lower-cased name from the unused map.
          List<?> uses = ((TreeDocumentImpl) tree).getDocumentParseablesAdapter().findTreeElementUses(d, -1);

          if (!uses.isEmpty()) {
            unusedDistributions.remove(d.getNameID().toLowerCase());
          }
        }
      }
    }

    // A lambda can only capture a variable that is effectively final, and unusedDistributions is
    // reassigned above, so it is copied here.
    Map<String, Object> finalUnusedDistributions = unusedDistributions;

    List<DistributionsReportRow> rows = tree.getDistributions().stream()
        .sorted(Comparator.comparingInt(DistributionSampler::getIndex))
        .map(dist -> {
          DistributionParams dp = new DistributionParams(dist, dist.getDocument());
          // The range can be null, and then the Range column is null too.
          Distribution.DistributionRange range = dp.getRange();

          return new DistributionsReportRow(dist, dist.getIndex(), dist.getNameID(),
              dist.getType().getName(),
              formatEV(nf, dp.getExpectedValue()),
              range == null ? null : formatRange(nf, range),
              DistributionUtilities.getSamplingRateName(dist.getSamplingRate()),
              dp.getDistSamplerParamsString(),
              dist.getLabelTrimmed(),
              dist.getCommentTrimmed(),
              finalUnusedDistributions == null ? null :
                  (finalUnusedDistributions.containsKey(dist.getNameID().toLowerCase()) ? "Not referenced by name" : ""));
        })
        .toList();

    return rows;
  }

  @Override
  protected void createTables() throws SQLException {
    createTable("Distributions", "(" +
        "Index INT, " +
        "Name VARCHAR, " +
        "Type VARCHAR, " +
        "Mean VARCHAR, " +
        "Range VARCHAR, " +
        "Sampling_Rate VARCHAR, " +
        "Parameters VARCHAR, " +
        "Description VARCHAR, " +
        "Comment VARCHAR, " +
        "Unused VARCHAR)");
  }

  @Override
  protected void fillTables(ReportParameters params) throws SQLException {
    // Ten placeholders, bound in the same order as the columns declared in createTables.
    PreparedStatement ps = prepareInsertRequest("Distributions", 10);

    for (DistributionsReportRow r : rows) {
      int n = 1;
      ps.setInt(n++, r.index());
      ps.setString(n++, r.name());
      ps.setString(n++, r.type());
      ps.setString(n++, r.mean());
      ps.setString(n++, r.range());
      ps.setString(n++, r.samplingRate());
      ps.setString(n++, r.parameters());
      ps.setString(n++, r.description());
      ps.setString(n++, r.comment());
      ps.setString(n++, r.unused());
      ps.execute();
    }
  }

  /**
   * Formats the mean with the same settings as the range bounds, so both columns read alike.
   */
  public static String formatEV(NumericFormatting nf, double expectedValue) {
    return formatNumber(nf, expectedValue);
  }


  /**
   * Produces "[low; high]" when the range is full, or "~[low; high]" when range.full() is false.
   * Both bounds go through formatNumber.
   */
  public static String formatRange(NumericFormatting nf, Distribution.DistributionRange range) {
    return "%s[%s; %s]".formatted(range.full() ? "" : "~",
        formatNumber(nf, range.leftBound()),
        formatNumber(nf, range.rightBound()));
  }

  private static String formatNumber(NumericFormatting nf, double number) {
    return nf.formatDouble(number, true, 7, false);
  }
}
