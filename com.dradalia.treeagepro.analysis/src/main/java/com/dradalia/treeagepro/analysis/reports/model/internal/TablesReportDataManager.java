/*
 * Lists the tables of a tree document, marks each one unused or not, and also reports names that
 * look like table references but match no defined table. The constructor indexes the tables by
 * lower-cased name and copies them all into the unused set. findTreeElementUses then fills the
 * missing-name map and narrows both sets. fillTables writes one row per defined table, then one
 * row per missing name, with the Missing column set to "MISSING".
 */
package com.dradalia.treeagepro.analysis.reports.model.internal;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.reports.TreeElementReportDataManager;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.ReportParameters;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides data for Tables report.
 */
public final class TablesReportDataManager
    extends TreeElementReportDataManager {

  private final Map<String, Table> tables = new HashMap<>();
  private final Map<String, Table> tablesUnused = new HashMap<>();
  /**
   * Keys are the referenced names that match no table. The map is empty when the tree has no
   * active root node.
   */
  private Map<String, Object> tablesMissing;

  public TablesReportDataManager(TreeDocument tree, IReportContextInput<?> context,
      String dataProviderId, String reportTitle)
      throws Exception {
    super(tree, context, dataProviderId, reportTitle);

    for (Table t : tree.getTables()) {
      tables.put(t.getNameID().toLowerCase(), t);
    }

    tablesUnused.putAll(tables);

    findTreeElementUses();
  }

  private void findTreeElementUses() {
    // With no active root node, no use search runs. The missing map is empty and no table is
    // flagged UNUSED.
    if (tree.getActiveRootNode() == null) {
      tablesMissing = new HashMap<>();
      tablesUnused.clear();
      return;
    }

    // The adapter is asked for uses that match these two patterns. The keys of the returned map
    // are the names that were found.
    tablesMissing = tree.getDocumentParseablesAdapter().findTreeElementUses("[\\w_]+", "\\[");
    List<String> tablesMissingFiltered = new ArrayList<>();
    List<String> tablesFound = new ArrayList<>();

    for (String s : tablesMissing.keySet()) {
      String lowerCase = s.toLowerCase();

      // A name is dropped if it matches a table case-insensitively, or if it only differs in case
      // from a name already kept. Example: keys "Cost" and "cost" with no table named cost:
      // whichever comes first in HashMap order stays, and the other is removed.
      if (tablesMissingFiltered.contains(lowerCase) || tables.containsKey(lowerCase)) {
        tablesFound.add(s);
      } else {
        tablesMissingFiltered.add(lowerCase);
      }
    }

    for (Table t : tables.values()) {
      List<?> uses = tree.getDocumentParseablesAdapter().findTreeElementUses(t, 1);

      if (!uses.isEmpty()) {
        tablesUnused.remove(t.getNameID().toLowerCase());
      }
    }

    // Removal happens after the loop, because removing keys while iterating over keySet would
    // break the iteration.
    for (String s : tablesFound) {
      tablesMissing.remove(s);
    }
  }

  @Override
  protected void createTables() throws SQLException {
    createTable("Tables", "(" +
        "Name VARCHAR, " +
        "Description VARCHAR, " +
        "Unused VARCHAR, " +
        "Missing VARCHAR, " +
        "Comment VARCHAR)");
  }

  @Override
  protected void fillTables(ReportParameters params) throws SQLException {
    PreparedStatement ps = prepareInsertRequest("Tables", 5);

    // Iterates in HashMap order, so rows are not sorted here.
    for (Table t : tables.values()) {
      ps.setString(1, t.getNameID());
      ps.setString(2, t.getLabelTrimmed());
      ps.setString(3, tablesUnused.containsKey(t.getNameID().toLowerCase()) ? "UNUSED" : "");
      ps.setString(4, "");
      ps.setString(5, t.getCommentTrimmed());
      ps.execute();
    }

    for (String name : tablesMissing.keySet()) {
      ps.setString(1, name);
      ps.setString(2, "");
      ps.setString(3, "");
      ps.setString(4, "MISSING");
      ps.setString(5, "");
      ps.execute();
    }
  }
}
