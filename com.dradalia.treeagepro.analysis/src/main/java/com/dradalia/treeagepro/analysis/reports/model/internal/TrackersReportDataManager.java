/*
 * Reports each tracker of a tree document, with whether it is used, its default value and its
 * first modification. The constructor indexes the trackers by lower-cased name and marks them all
 * unused. findTreeElementUses then clears the unused mark for each tracker that has any use and
 * collects the modifications aimed at that tracker. fillTables builds a TreeTrackerReportInfo per
 * tracker from these two shared maps and writes one row into the "Trackers" table. With no
 * trackers, the constructor returns early and fillTables writes nothing.
 */
package com.dradalia.treeagepro.analysis.reports.model.internal;

import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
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
 * Provides data for Trackers report.
 */
public final class TrackersReportDataManager extends TreeElementReportDataManager {
  /**
   * Derives one row's values from the maps filled by findTreeElementUses, so it has to be created
   * after the constructor finishes.
   */
  private final class TreeTrackerReportInfo {
    private Boolean unused = false;
    private String formula = "";
    private final double value;
    private String definedAt = "";
    private String definitionInfo = "";

    private TreeTrackerReportInfo(Tracker v) {
      value = v.getDefaultValue();

      if (trackersUnused.containsKey(v.getNameID().toLowerCase())) {
        unused = true;
      }

      // firstDefinitions is keyed by the exact name, not the lower-cased one.
      List<TrackerModification> first = firstDefinitions.get(v.getNameID());

      if ((first != null) && !first.isEmpty()) {
        TrackerModification mod = first.get(0);
        formula = mod.getValue();

        // The element shown in DefinedAt is the container of the modification's container. Its
        // name and label are joined as "name: label".
        TreeElement e = (TreeElement) mod.getContainer().eContainer();

        definedAt = e.getNameID() + ": " + e.getLabelTrimmed();
        // Keeps the empty default when the modification has no comment.
        definitionInfo = mod.getComment() != null ? mod.getComment() : definitionInfo;
      }
    }
  }

  /**
   * A list can be present but empty when a tracker's uses include modifications of other trackers
   * only. The info class checks for this.
   */
  private final Map<String, List<TrackerModification>> firstDefinitions = new HashMap<>();
  private final Map<String, Tracker> trackers = new HashMap<>();
  private final Map<String, Tracker> trackersUnused = new HashMap<>();

  public TrackersReportDataManager(TreeDocument tree, IReportContextInput<?> context, String dataProviderId,
      String reportTitle)
      throws Exception {
    super(tree, context, dataProviderId, reportTitle);

    if (tree.getTrackers().isEmpty()) {
      return;
    }

    for (Tracker t : tree.getTrackers()) {
      trackers.put(t.getNameID().toLowerCase(), t);
    }

    trackersUnused.putAll(trackers);

    findTreeElementUses();
  }

  private void findTreeElementUses() {
    for (Tracker v : trackers.values()) {
      List<?> uses = tree.getDocumentParseablesAdapter().findTreeElementUses(v, -1);

      // Any use, including a modification, marks the tracker as used.
      if (!uses.isEmpty()) {
        trackersUnused.remove(v.getNameID().toLowerCase());

        for (Object use : uses) {
          if (use instanceof TrackerModification tm) {
            List<TrackerModification> first = firstDefinitions.get(v.getNameID());

            if (first == null) {
              first = new ArrayList<>();
              firstDefinitions.put(v.getNameID(), first);
            }

            // Only modifications that target this tracker, compared case-insensitively, are
            // recorded. The first one recorded becomes the formula and definition shown in the
            // report.
            if (tm.getTracker().equalsIgnoreCase(v.getNameID())) {
              first.add(tm);
            }
          }
        }
      }
    }
  }

  @Override
  protected void createTables() throws SQLException {
    createTable("Trackers", "(" +
        "Name VARCHAR, " +
        "Description VARCHAR, " +
        "Unused VARCHAR, " +
        "InitialValue VARCHAR, " +
        " DefinedAt VARCHAR, " +
        "Formula VARCHAR, " +
        "Val VARCHAR, " +
        "DefinitionInfo VARCHAR, " +
        " Comment VARCHAR)");
  }

  @Override
  protected void fillTables(ReportParameters params) throws SQLException {
    PreparedStatement ps = prepareInsertRequest("Trackers", 9);

    for (Tracker v : trackers.values()) {
      TreeTrackerReportInfo info = new TreeTrackerReportInfo(v);

      ps.setString(1, v.getNameID());
      ps.setString(2, v.getLabelTrimmed());
      ps.setString(3, info.unused ? "UNUSED" : "");
      // Column 4 and column 7 both receive the tracker's default value.
      ps.setDouble(4, info.value);
      ps.setString(5, info.definedAt);
      ps.setString(6, info.formula);
      ps.setDouble(7, info.value);
      ps.setString(8, info.definitionInfo);
      ps.setString(9, v.getCommentTrimmed());
      ps.execute();
    }
  }
}
