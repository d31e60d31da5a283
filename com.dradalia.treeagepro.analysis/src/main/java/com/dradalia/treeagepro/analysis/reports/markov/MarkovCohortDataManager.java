/*
 * Turns Markov cohort output into report tables. createTables reads two flags from the report
 * design parameters. It always creates and fills the Summary table, choosing the plain or WCC
 * column set. When an extended report is requested, it also builds the Details table. Each table's
 * columns are a fixed list followed by a repeating group per extra attribute from
 * OutputTableColumns, and the matching fill method must bind values in exactly that order and
 * count. fillStateProbTable reads Summary back into StateProbData, so it can run only after
 * Summary exists. create picks the cost-effectiveness subclass or this class from the output.
 */
package com.dradalia.treeagepro.analysis.reports.markov;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.IterableUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.emf.common.util.Enumerator;

public class MarkovCohortDataManager extends DatabaseManager implements IPackagedReportFilterItem {

  /**
   * The simple class name of this class, returned by getSubClassName.
   */
  static final String PACKAGED_REPORT_NAME = MarkovCohortDataManager.class.getSimpleName(); // $NON-NLS-1$

  public static final String COHORT_BASIC_TABLE = "Summary"; // $NON-NLS-1$
  /**
   * NodeType <> 'EntryNode' is unknown in SQL for NULL, so the explicit IS NULL check is what
   * keeps rows without a node type. Rows whose type is EntryNode are dropped, and the rest come
   * back sorted by stage, then chain, state and tunnel.
   */
  public static final String COHORT_BASIC_TABLE_QUERY = "SELECT * FROM " + COHORT_BASIC_TABLE + " WHERE NodeType IS NULL OR NodeType <> 'EntryNode' "
      + " ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex"; // $NON-NLS-1$
  public static final String COHORT_EXTENDED_TABLE = "Details"; // $NON-NLS-1$
  /**
   * The fill methods number EventID 1, 2, 3… in insertion order, so this query returns Details
   * rows in the order they were written.
   */
  public static final String COHORT_EXTENDED_TABLE_QUERY = "SELECT * FROM " + COHORT_EXTENDED_TABLE + " ORDER BY EventID"; // $NON-NLS-1$
  public static final String COHORT_PARTSA_SURVIVAL = "MarkovSurvival"; // $NON-NLS-1$
  public static final String STATE_PROB_TABLE = "StateProbData"; // $NON-NLS-1$
  /**
   * Eight columns, matching the eight placeholders bound in fillStateProbTable. Stage is DOUBLE
   * here although Summary declares it INT.
   */
  public static final String STATE_PROB_COLUMNS = "(Stage DOUBLE, MarkovIndex INT, MarkovName VARCHAR, StateIndex INT, TunnelIndex INT, State VARCHAR, NodeType VARCHAR, Probability DOUBLE)"; // $NON-NLS-1$
  public static final String STATE_PROB_TABLE_QUERY = "SELECT * FROM " + STATE_PROB_TABLE
      + " ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex";

  public String getSubClassName() {
    return PACKAGED_REPORT_NAME;
  }

  @Override
  public void saveParams(Map<String, Object> params) {
    super.saveParams(params);

  }

  @Override
  public void loadParams(IAdapterFactory adapterInjector, Map<String, Object> params) {
    super.loadParams(adapterInjector, params);
  }

  /**
   * Source of every row written by the fill methods. Only the three-argument constructor sets it,
   * so createTables needs an instance built that way.
   */
  protected transient MarkovCohortOutput output;

  /**
   * Number of extra attributes. It sizes both the repeating column groups and the binding loops,
   * so every per-attribute array an item holds must have at least this many entries.
   */
  int extraPayoffCols;

  /**
   * Markov Cohort Trace table column definitions.
   *
   */
  static final class OutputTableColumns {

    /**
     * Definitions - COHORT_BASIC_COLUMNS
     */
    static final List<String> COHORT_BASIC_COLUMNS = List.of(
        "stage INT", // $NON-NLS-1$
        "markovIndex INT", // $NON-NLS-1$
        "markovName VARCHAR", // $NON-NLS-1$
        "markovWeight DOUBLE", // $NON-NLS-1$
        "nodeID INT", // $NON-NLS-1$
        "stateIndex INT", // $NON-NLS-1$
        "tunnelIndex INT", // $NON-NLS-1$
        "state VARCHAR", // $NON-NLS-1$
        "nodeType VARCHAR", // $NON-NLS-1$
        "probability DOUBLE", // $NON-NLS-1$
        "reward DOUBLE", // $NON-NLS-1$
        "transRewards DOUBLE", // $NON-NLS-1$
        "stageRewards DOUBLE", // $NON-NLS-1$
        "totalRewards DOUBLE" // $NON-NLS-1$
    );

    /**
     * Definitions - COHORT_BASIC_COLUMNS_WCC
     */
    static final List<String> COHORT_BASIC_COLUMNS_WCC = List.of(
        "stage INT", // $NON-NLS-1$
        "markovIndex INT", // $NON-NLS-1$
        "markovName VARCHAR", // $NON-NLS-1$
        "markovWeight DOUBLE", // $NON-NLS-1$
        "nodeID INT", // $NON-NLS-1$
        "stateIndex INT", // $NON-NLS-1$
        "tunnelIndex INT", // $NON-NLS-1$
        "state VARCHAR", // $NON-NLS-1$
        "nodeType VARCHAR", // $NON-NLS-1$
        "probability DOUBLE", // $NON-NLS-1$
        "cycleRewardsBeforeWCC DOUBLE", // $NON-NLS-1$
        "cycleRewardsAfterWCC DOUBLE", // $NON-NLS-1$
        "startupEventRewards DOUBLE", // $NON-NLS-1$
        "transitionRewards DOUBLE", // $NON-NLS-1$
        "stageRewards DOUBLE", // $NON-NLS-1$
        "totalRewards DOUBLE" // $NON-NLS-1$
    );

    /**
     * Definitions - COHORT_EXTENDED_COLUMNS
     */
    static final List<String> COHORT_EXTENDED_COLUMNS = List.of(
        "stage INT", // $NON-NLS-1$
        "markovName VARCHAR", // $NON-NLS-1$
        "nodeID INT", // $NON-NLS-1$
        "parentNodeID INT", // $NON-NLS-1$
        "stateIndex INT", // $NON-NLS-1$
        "eventID INT", // $NON-NLS-1$
        "nodeName VARCHAR", // $NON-NLS-1$
        "nodeType VARCHAR", // $NON-NLS-1$
        "probability DOUBLE", // $NON-NLS-1$
        "rewardUndisc DOUBLE", // $NON-NLS-1$
        "rewardDisc DOUBLE", // $NON-NLS-1$
        "reward DOUBLE", // $NON-NLS-1$
        "stageRewards DOUBLE", // $NON-NLS-1$
        "totalRewards DOUBLE" // $NON-NLS-1$
    );

    /**
     * Definitions - COHORT_EXTENDED_COLUMNS_WCC
     */
    static final List<String> COHORT_EXTENDED_COLUMNS_WCC = List.of(
        "stage INT", // $NON-NLS-1$
        "markovName VARCHAR", // $NON-NLS-1$
        "nodeID INT", // $NON-NLS-1$
        "parentNodeID INT", // $NON-NLS-1$
        "stateIndex INT", // $NON-NLS-1$
        "eventID INT", // $NON-NLS-1$
        "nodeName VARCHAR", // $NON-NLS-1$
        "nodeType VARCHAR", // $NON-NLS-1$
        "probability DOUBLE", // $NON-NLS-1$
        "cycleRewardsUndisc DOUBLE", // $NON-NLS-1$
        "cycleRewardsDisc DOUBLE", // $NON-NLS-1$
        "cycleRewardsBeforeWCC DOUBLE", // $NON-NLS-1$
        "cycleRewardsAfterWCC DOUBLE", // $NON-NLS-1$
        "startupRewards DOUBLE", // $NON-NLS-1$
        "eventRewardsUndisc DOUBLE", // $NON-NLS-1$
        "eventRewardsDisc DOUBLE", // $NON-NLS-1$
        "eventRewards DOUBLE", // $NON-NLS-1$
        "stageRewards DOUBLE", // $NON-NLS-1$
        "totalRewards DOUBLE" // $NON-NLS-1$
    );

    /**
     * Builds one parenthesised column-definition string rather than a list. For count 2 the result
     * is " (stage INT, stateIndex INT, attribute1 DOUBLE, stageAttribute1 DOUBLE, totalAttribute1
     * DOUBLE, attribute2 DOUBLE, stageAttribute2 DOUBLE, totalAttribute2 DOUBLE)". For count 0 it
     * is just the two leading columns.
     */
    static String getExtraPayoffsColumns(final int count) {
      final var sb = new StringBuilder(" (stage INT, stateIndex INT"); // $NON-NLS-1$
      for (int i = 0; i < count; i++) {
        // The loop index is zero-based but the names use i + 1, so suffixes start at 1.
        sb.append(", attribute").append(i + 1).append(" DOUBLE"); // $NON-NLS-1$
        sb.append(", stageAttribute").append(i + 1).append(" DOUBLE"); // $NON-NLS-1$
        sb.append(", totalAttribute").append(i + 1).append(" DOUBLE"); // $NON-NLS-1$
      }
      sb.append(")"); // $NON-NLS-1$
      return sb.toString();
    }

    /**
     * 
     * Returns the basic extra payoff columns.
     * 
     */
    static List<String> getBasicExtraPayoffsColumns(final int count) {
      // Emits four columns per attribute, grouped by attribute: for count 2, attribute1,
      // transAttribute1, stageAttribute1, totalAttribute1, then the same four with suffix 2.
      // fillBasicExtraColumns binds in this order, and fillBasicTable's factor of 4 counts them.
      final Stream.Builder<String> builder = Stream.builder();
      for (int i = 1; i <= count; i++) {
        builder.add("attribute" + i + " DOUBLE"); // $NON-NLS-1$
        builder.add("transAttribute" + i + " DOUBLE"); // $NON-NLS-1$
        builder.add("stageAttribute" + i + " DOUBLE"); // $NON-NLS-1$
        builder.add("totalAttribute" + i + " DOUBLE"); // $NON-NLS-1$
      }
      // A count of zero yields an empty list, leaving only the fixed columns.
      return builder.build().toList();
    }

    /**
     * 
     * Returns a list of strings with the extra payoffs extended columns.
     * 
     */
    static List<String> getExtendedExtraPayoffsColumns(final int count) {
      // Five columns per attribute, in the order fillExtendedExtraColumns binds them.
      // fillExtendedTable's factor of 5 relies on this width.
      final Stream.Builder<String> builder = Stream.builder();
      for (int i = 1; i <= count; i++) {
        builder.add("attributeUndisc" + i + " DOUBLE");
        builder.add("attributeDisc" + i + " DOUBLE");
        builder.add("attribute" + i + " DOUBLE"); // $NON-NLS-1$
        builder.add("stageAttribute" + i + " DOUBLE"); // $NON-NLS-1$
        builder.add("totalAttribute" + i + " DOUBLE"); // $NON-NLS-1$
      }
      return builder.build().toList();
    }

    /**
     * 
     * Returns a list of strings with the WCC basic extra payoffs columns.
     * 
     */
    static List<String> getBasicWCCExtraPayoffsColumns(final int count) {
      // Six columns per attribute, matching fillBasicWCCExtraColumns and the factor of 6 in
      // fillBasicTableWCC.
      final Stream.Builder<String> builder = Stream.builder();
      for (int i = 1; i <= count; i++) {
        builder.add("cycleAttributeBeforeWCC" + i + " DOUBLE");
        builder.add("cycleAttributeAfterWCC" + i + " DOUBLE");
        builder.add("startupEventAttribute" + i + " DOUBLE");
        builder.add("transitionAttribute" + i + " DOUBLE");
        builder.add("stageAttribute" + i + " DOUBLE"); // $NON-NLS-1$
        builder.add("totalAttribute" + i + " DOUBLE"); // $NON-NLS-1$
      }
      return builder.build().toList();
    }

    /**
     * 
     * Returns a list of strings with the WCC extended extra payoffs columns.
     * 
     */
    static List<String> getExtendedWCCExtraPayoffsColumns(final int count) {
      // Ten columns per attribute, matching fillExtendedWCCExtraColumns and the factor of 10 in
      // fillExtendedTableWCC.
      final Stream.Builder<String> builder = Stream.builder();
      for (int i = 1; i <= count; i++) {
        builder.add("cycleAttributeUndisc" + i + " DOUBLE");
        builder.add("cycleAttributeDisc" + i + " DOUBLE");
        builder.add("cycleAttributeBeforeWCC" + i + " DOUBLE");
        builder.add("cycleAttributeAfterWCC" + i + " DOUBLE");
        builder.add("startupAttribute" + i + " DOUBLE");
        builder.add("eventAttributeUndisc" + i + " DOUBLE");
        builder.add("eventAttributeDisc" + i + " DOUBLE");
        builder.add("eventAttribute" + i + " DOUBLE"); // $NON-NLS-1$
        builder.add("stageAttribute" + i + " DOUBLE"); // $NON-NLS-1$
        builder.add("totalAttribute" + i + " DOUBLE"); // $NON-NLS-1$
      }
      return builder.build().toList();
    }
  }


  /**
   * Return either a cost-effectiveness or a plain Markov cohort version of the report data manager object.
   */
  public static MarkovCohortDataManager create(final MarkovCohortOutput output) {
    // The method declares no checked exceptions. Anything the constructors or output throw is
    // passed to ErrorHandler.wrap and rethrown in unchecked form.
    try {
      final boolean isCE = output.isCE();
      // The tag becomes the file prefix; the suffix passed is empty.
      final String nameTag = getTempFileName(isCE);
      if (isCE) {
        return new MarkovCohortCostEffDataManager(output, nameTag, ""); // $NON-NLS-1$
      } else {
        return new MarkovCohortDataManager(output, nameTag, ""); // $NON-NLS-1$
      }
    } catch (final Exception e) {
      throw ErrorHandler.wrap(e);
    }
  }

  /**
   * Returns "MK-CE." for cost-effectiveness output and "MK." otherwise. create passes this as the
   * file prefix.
   */
  public static String getTempFileName(final boolean isCE) {
    return isCE ? "MK-CE." : "MK."; //$NON-NLS-1$
  }

  /**
   * Creates the reporting manager for Markov output.
   * 
   * @param output The collection of objects that holds the reporting information.
   * @param prefix The prefix for the output file
   * @param suffix The suffix for the output file
   */
  public MarkovCohortDataManager(final MarkovCohortOutput output, final String prefix, final String suffix) throws Exception {
    // Prefix and suffix go to the DatabaseManager constructor.
    super(prefix, suffix);
    this.output = output;
    // The attribute count is copied once from the tree preferences. A later preference change does
    // not resize this instance's tables.
    this.extraPayoffCols = output.getParams().getTree().getPreferences().getReportExtraAttributes();
  }

  /**
   * Leaves output null and extraPayoffCols at 0.
   */
  public MarkovCohortDataManager() {
    super();
  }

  /**
   * Creates the raw report tables and fills in data.
   * 
   */
  public void createTables(final ReportParameters params) throws SQLException {

    // A missing key yields null, and firstNonNull turns it into false. A value stored under the
    // key that is not a Boolean fails the cast.
    final Boolean isExtendedReportNeeded = MoreObjects.firstNonNull((Boolean) params.getReportDesignParameters().get("extendedReport"), false);
    final Boolean isWCCEnabled = MoreObjects.firstNonNull((Boolean) params.getReportDesignParameters().get("wccEnabled"), false);

    // The WCC flag selects the column list and the fill method together. Mixing one branch's
    // columns with the other's fill would misalign every parameter. Summary is created in both
    // branches.
    if (isWCCEnabled) {
      createTable(COHORT_BASIC_TABLE, Iterables.concat(OutputTableColumns.COHORT_BASIC_COLUMNS_WCC, OutputTableColumns.getBasicWCCExtraPayoffsColumns(this.extraPayoffCols)));
      fillBasicTableWCC();
    } else {
      createTable(COHORT_BASIC_TABLE, Iterables.concat(OutputTableColumns.COHORT_BASIC_COLUMNS, OutputTableColumns.getBasicExtraPayoffsColumns(this.extraPayoffCols)));
      fillBasicTable();
    }

    // Details is built only on request, and its layout also follows the WCC flag. Example: no WCC,
    // extended on, 2 attributes gives Summary 14 + 8 = 22 columns and Details 14 + 10 = 24.
    if (isExtendedReportNeeded) {
      if (isWCCEnabled) {
        createTable(COHORT_EXTENDED_TABLE, Iterables.concat(OutputTableColumns.COHORT_EXTENDED_COLUMNS_WCC, OutputTableColumns.getExtendedWCCExtraPayoffsColumns(this.extraPayoffCols)));
        fillExtendedTableWCC();
      } else {
        createTable(COHORT_EXTENDED_TABLE, Iterables.concat(OutputTableColumns.COHORT_EXTENDED_COLUMNS, OutputTableColumns.getExtendedExtraPayoffsColumns(this.extraPayoffCols)));
        fillExtendedTable();
      }
    }
  }

  /**
   * Fills in basic table with non WCC data.
   * 
   */
  private void fillBasicTable() throws SQLException {

    // The placeholder count must equal the created column count: 14 fixed plus 4 per attribute.
    // With 3 attributes that is 26.
    final PreparedStatement statement = prepareInsertRequest(COHORT_BASIC_TABLE,
        OutputTableColumns.COHORT_BASIC_COLUMNS.size() + 4 * this.extraPayoffCols);

    // Each item becomes one row, and the same prepared statement is reused for all of them.
    for (final var item : IterableUtil.asIterable(output.getNonWCCReportDataItems())) {
      // col is pre-incremented before each bind, so the first JDBC parameter index is 1. After the
      // 14 fixed binds col is 14, and the extra columns continue from 15.
      int col = 0;
      statement.setInt(++col, item.stage);
      statement.setInt(++col, item.markovIndex);
      statement.setString(++col, item.markovName);
      statement.setDouble(++col, item.markovWeight);
      statement.setInt(++col, item.nodeID);
      statement.setInt(++col, item.stateIndex);
      statement.setInt(++col, item.tunnelIndex);
      statement.setString(++col, item.state);
      // Prefers nodeSubtype and falls back to nodeType. The stored text is the enumerator's name.
      // Guava's firstNonNull throws NullPointerException if both are null.
      statement.setString(++col, ((Enumerator) MoreObjects.firstNonNull(item.nodeSubtype, item.nodeType)).getName());
      statement.setObject(++col, item.probability);
      statement.setObject(++col, item.stateRewards);
      statement.setObject(++col, item.transitionRewards);
      statement.setObject(++col, item.stageRewards);
      statement.setObject(++col, item.totalRewards);
      // Extra attribute values follow the fixed columns, matching the concatenation order used in
      // createTables.
      fillBasicExtraColumns(statement, item, col);

      // Runs the insert for this item. Every parameter is set again on the next pass.
      statement.execute();
    }
  }

  /**
   * Runs the static version against this manager's own database.
   */
  protected void fillStateProbTable() throws SQLException {
    fillStateProbTable(this);

  }

  /**
   * Reads Summary through COHORT_BASIC_TABLE_QUERY, so entry-node rows are skipped and rows arrive
   * sorted. Summary must already exist, which createTables ensures. StateProbData is then created
   * and filled row by row.
   */
  public static void fillStateProbTable(DatabaseManager dbm) throws SQLException {
    final ResultSet rs = dbm.execute(COHORT_BASIC_TABLE_QUERY);
    dbm.createTable(STATE_PROB_TABLE, STATE_PROB_COLUMNS);
    final PreparedStatement statement = dbm.prepareInsertRequest(STATE_PROB_TABLE, 8);
    while (rs.next()) {
      // Stage is read as an int and stored as a double to fit the DOUBLE column.
      statement.setDouble(1, rs.getInt("STAGE"));
      statement.setInt(2, rs.getInt("MARKOVINDEX"));
      statement.setString(3, rs.getString("MARKOVNAME"));
      statement.setInt(4, rs.getInt("STATEINDEX"));
      statement.setInt(5, rs.getInt("TUNNELINDEX"));
      statement.setString(6, rs.getString("STATE"));
      // JDBC looks up result-set column labels without regard to case. That is why this mixed-case
      // name and the upper-case names above both match the columns created in lower camel case.
      statement.setString(7, rs.getString("NodeType"));
      statement.setDouble(8, rs.getDouble("PROBABILITY"));
      statement.execute();
    }
  }

  /**
   * Fills in extra columns of the non WCC cohort trace.
   * 
   */
  void fillBasicExtraColumns(final PreparedStatement statement, final MarkovNonWCCReportDataItem item, int col) throws SQLException {
    // Per attribute, the order is state, transition, stage, total, matching
    // getBasicExtraPayoffsColumns.
    for (int i = 0; i < this.extraPayoffCols; i++) {
      statement.setDouble(++col, item.stateExtraRewards[i]);
      statement.setDouble(++col, item.transitionExtraRewards[i]);
      statement.setDouble(++col, item.stageExtraRewards[i]);
      statement.setDouble(++col, item.totalExtraRewards[i]);
    }
  }

  /**
   * Fills in non WCC extended table.
   * 
   */
  private void fillExtendedTable() throws SQLException {

    // 14 fixed columns plus 5 per attribute.
    final PreparedStatement statement = prepareInsertRequest(COHORT_EXTENDED_TABLE, OutputTableColumns.COHORT_EXTENDED_COLUMNS.size() + 5 * this.extraPayoffCols);

    // Row counter shared across the loop. It supplies EventID as 1, 2, 3… in iteration order, and
    // COHORT_EXTENDED_TABLE_QUERY sorts on it.
    int i = 0;
    for (final var item : IterableUtil.asIterable(output.getNonWCCExtendedReportDataItems())) {
      int col = 0;
      statement.setInt(++col, item.stage);
      statement.setString(++col, item.markovName);
      statement.setInt(++col, item.nodeID);
      // parentNodeID and stateIndex are bound with setObject rather than setInt, so their field
      // values are passed through as objects.
      statement.setObject(++col, item.parentNodeID);

      statement.setObject(++col, item.stateIndex);
      // Pre-increment makes the first row's EventID 1.
      statement.setInt(++col, ++i);
      statement.setString(++col, item.node);
      statement.setString(++col, ((Enumerator) MoreObjects.firstNonNull(item.nodeSubtype, item.nodeType)).getName());
      statement.setDouble(++col, item.probability);
      statement.setObject(++col, item.rewardFullUndiscounted);
      statement.setObject(++col, item.rewardFullDiscounted);
      statement.setObject(++col, item.reward);
      statement.setObject(++col, item.stageRewards);
      statement.setObject(++col, item.totalRewards);
      fillExtendedExtraColumns(statement, item, col);
      statement.execute();
    }
  }

  /**
   * Fills in non WCC Extended table extra columns.
   * 
   */
  void fillExtendedExtraColumns(final PreparedStatement statement, final MarkovNonWCCExtendedReportDataItem item, int col) throws SQLException {
    for (int i = 0; i < this.extraPayoffCols; i++) {
      // The two full-value arrays may be absent. In that case a null is bound for each attribute
      // instead of indexing into the array.
      statement.setObject(++col, (item.extraFullUndiscounted == null) ? null : item.extraFullUndiscounted[i]);
      statement.setObject(++col, (item.extraFullDiscounted == null) ? null : item.extraFullDiscounted[i]);
      // The remaining three arrays are indexed directly, so they must be present with at least
      // extraPayoffCols entries.
      statement.setDouble(++col, item.extraRewards[i]);
      statement.setDouble(++col, item.stageExtraRewards[i]);
      statement.setDouble(++col, item.totalExtraRewards[i]);
    }
  }

  /**
   * Fills in WCC table.
   * 
   */
  private void fillBasicTableWCC() throws SQLException {

    // 16 fixed columns plus 6 per attribute. For example, 2 attributes gives 28 placeholders.
    final PreparedStatement statement = prepareInsertRequest(COHORT_BASIC_TABLE, OutputTableColumns.COHORT_BASIC_COLUMNS_WCC.size() + 6 * this.extraPayoffCols);

    for (final var item : IterableUtil.asIterable(output.getWCCReportDataItems())) {
      int col = 0;
      statement.setInt(++col, item.stage);
      statement.setInt(++col, item.markovIndex);
      statement.setString(++col, item.markovName);
      statement.setDouble(++col, item.markovWeight);
      statement.setInt(++col, item.nodeID);
      statement.setInt(++col, item.stateIndex);
      statement.setInt(++col, item.tunnelIndex);
      statement.setString(++col, item.state);
      // Same subtype-before-type choice as in the non-WCC fill.
      statement.setString(++col, ((Enumerator) MoreObjects.firstNonNull(item.nodeSubtype, item.nodeType)).getName());
      statement.setDouble(++col, item.probability);
      statement.setObject(++col, item.cycleRewardsBeforeWCC);
      statement.setObject(++col, item.cycleRewardsAfterWCC);
      statement.setObject(++col, item.startupEventRewards);
      statement.setObject(++col, item.transitionRewards);
      statement.setObject(++col, item.stageRewards);
      statement.setObject(++col, item.totalRewards);
      // Extra columns start after the 16 fixed ones.
      fillBasicWCCExtraColumns(statement, item, col);
      statement.execute();
    }
  }

  /**
   * Fills in WCC table extra columns.
   * 
   */
  void fillBasicWCCExtraColumns(final PreparedStatement statement, final MarkovWCCReportDataItem item, int col) throws SQLException {

    for (int i = 0; i < this.extraPayoffCols; i++) {
      // Every array here is null-checked. A missing array yields a null parameter for that
      // attribute instead of an exception.
      statement.setObject(++col, (item.cycleExtraRewardsBeforeWCC == null) ? null : item.cycleExtraRewardsBeforeWCC[i]);
      statement.setObject(++col, (item.cycleExtraRewardsAfterWCC == null) ? null : item.cycleExtraRewardsAfterWCC[i]);
      statement.setObject(++col, (item.startupEventExtraRewards == null) ? null : item.startupEventExtraRewards[i]);
      statement.setObject(++col, (item.transitionExtraRewards == null) ? null : item.transitionExtraRewards[i]);
      statement.setObject(++col, (item.stageExtraRewards == null) ? null : item.stageExtraRewards[i]);
      statement.setObject(++col, (item.totalExtraRewards == null) ? null : item.totalExtraRewards[i]);
    }
  }

  /**
   * Fills in WCC Extended table
   * 
   */
  private void fillExtendedTableWCC() throws SQLException {

    // 19 fixed columns plus 10 per attribute. With 1 attribute that is 29 placeholders.
    final PreparedStatement statement = prepareInsertRequest(COHORT_EXTENDED_TABLE, OutputTableColumns.COHORT_EXTENDED_COLUMNS_WCC.size() + 10 * this.extraPayoffCols);

    // Same sequential EventID numbering as the non-WCC extended table.
    int i = 0;

    for (final var item : IterableUtil.asIterable(output.getWCCExtendedReportDataItems())) {
      int col = 0;
      statement.setInt(++col, item.stage);
      statement.setString(++col, item.markovName);
      statement.setInt(++col, item.nodeID);
      statement.setObject(++col, item.parentNodeID);

      statement.setObject(++col, item.stateIndex);
      // EventID takes the next counter value, starting at 1.
      statement.setInt(++col, ++i);
      statement.setString(++col, item.node);
      statement.setString(++col, ((Enumerator) MoreObjects.firstNonNull(item.nodeSubtype, item.nodeType)).getName());
      statement.setObject(++col, item.probability);
      statement.setObject(++col, item.cycleRewardsFullUndiscountedBeforeWCC);
      statement.setObject(++col, item.cycleRewardsFullDiscountedBeforeWCC);
      statement.setObject(++col, item.cycleRewardsBeforeWCC);
      statement.setObject(++col, item.cycleRewardsAfterWCC);
      statement.setObject(++col, item.startupRewards);
      statement.setObject(++col, item.eventRewardsFullUndiscounted);
      statement.setObject(++col, item.eventRewardsFullDiscounted);
      statement.setObject(++col, item.eventRewards);
      statement.setObject(++col, item.stageRewards);
      statement.setObject(++col, item.totalRewards);
      // Extra columns continue from parameter 20.
      fillExtendedWCCExtraColumns(statement, item, col);
      statement.execute();
    }

  }

  /**
   * Fills in WCC Extended table extra columns.
   * 
   */
  void fillExtendedWCCExtraColumns(final PreparedStatement statement, final MarkovWCCExtendedReportDataItem item, int col) throws SQLException {

    for (int i = 0; i < this.extraPayoffCols; i++) {
      // As in the other WCC fill, each array is null-checked, and an absent array binds null for
      // that attribute's column.
      statement.setObject(++col, (item.cycleExtraFullUndiscountedBeforeWCC == null) ? null : item.cycleExtraFullUndiscountedBeforeWCC[i]);
      statement.setObject(++col, (item.cycleExtraFullDiscountedBeforeWCC == null) ? null : item.cycleExtraFullDiscountedBeforeWCC[i]);
      statement.setObject(++col, (item.cycleExtraBeforeWCC == null) ? null : item.cycleExtraBeforeWCC[i]);
      statement.setObject(++col, (item.cycleExtraAfterWCC == null) ? null : item.cycleExtraAfterWCC[i]);
      statement.setObject(++col, (item.startupExtraRewards == null) ? null : item.startupExtraRewards[i]);
      statement.setObject(++col, (item.eventExtraFullUndiscounted == null) ? null : item.eventExtraFullUndiscounted[i]);
      statement.setObject(++col, (item.eventExtraFullDiscounted == null) ? null : item.eventExtraFullDiscounted[i]);
      statement.setObject(++col, (item.eventExtraRewards == null) ? null : item.eventExtraRewards[i]);
      statement.setObject(++col, (item.stageExtraRewards == null) ? null : item.stageExtraRewards[i]);
      statement.setObject(++col, (item.totalExtraRewards == null) ? null : item.totalExtraRewards[i]);
    }
  }
}
