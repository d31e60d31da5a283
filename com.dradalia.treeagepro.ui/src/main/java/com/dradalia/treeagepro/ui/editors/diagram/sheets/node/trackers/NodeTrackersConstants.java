/*
 * Shared constants for the node trackers sheet: three tree groups, the column indices 0 to 2, and
 * the matching column property keys.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node.trackers;

public final class NodeTrackersConstants {

  public static enum TrackersGroup {
    DEFINED,
    UNDEFINED,
    INHERITED
  }

  public static final int NAME_COLUMN = 0;
  public static final int VALUE_COLUMN = 1;
  public static final int COMMENT_COLUMN = 2;

  public static final String NAME_PROPERTY = "name"; // NON-NLS-1$
  public static final String VALUE_PROPERTY = "value"; // NON-NLS-1$
  public static final String COMMENT_PROPERTY = "comment"; // NON-NLS-1$
  private NodeTrackersConstants() {
  }
}
