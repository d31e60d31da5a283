package com.dradalia.treeagepro.v200x.importing;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.FontWrapImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.NoteBoxImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.position.DisplayRectangleImporter;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.LayoutConstraint;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.ShapeStyle;

/**
 * Class to build the tree diagram being imported into Pro.
 *
 */

public final class TreeDiagramBuilder extends com.dradalia.treeagepro.core.util.TreeDiagramBuilder {

  /**
   * Importer for the tree's top node; when null, build() walks no tree and only the clones and
   * built-in views are added.
   */
  private final INodeImporter root;

  /**
   * True when the number of tree nodes exceeds the job's dynamic collapse threshold;
   * deep nodes are then soft-collapsed while building.
   */
  private final boolean collapse;
  /**
   * True when the number of tree nodes exceeds 1000 and the job's hard collapse threshold;
   * collapsed, hard-collapseable nodes then have their subtrees skipped.
   */
  private final boolean hardCollapse;
  /**
   * Number of nodes visited so far by doNode, in depth-first order. The collapse rules compare it
   * against the job's thresholds.
   */
  private int count = 0;
  // Free-standing note boxes, added to the tree document notes node in list order.
  private final List<NoteBoxImporter> noteBoxImporters;
  private final List<NoteBoxImporter.NoteBoxBound> noteBoxBounds;
  private final IImportTreeFileJob importOldFileJob;

  public TreeDiagramBuilder(TreeDocument treeDocument, INodeImporter root, IImportTreeFileJob importOldFileJob) {
    this(treeDocument, root, null, null, importOldFileJob);
  }

  public TreeDiagramBuilder(TreeDocument treeDocument, INodeImporter root, List<NoteBoxImporter> noteBoxImporters, List<NoteBoxImporter.NoteBoxBound> noteBounds, IImportTreeFileJob importOldFileJob) {
    super(treeDocument);
    this.noteBoxImporters = Objects.requireNonNullElse(noteBoxImporters, Collections.<NoteBoxImporter>emptyList());
    this.noteBoxBounds = Objects.requireNonNullElse(noteBounds, Collections.<NoteBoxImporter.NoteBoxBound>emptyList());
    this.root = root;
    this.importOldFileJob = importOldFileJob;
    if ((root != null) && (importOldFileJob != null)) {
      // Decided once here from the total node count and not rechecked during the walk.
      this.collapse = (treeNodes.size() > importOldFileJob.getDynamicCollapseThreshold());
      this.hardCollapse = ((treeNodes.size() > 1000) &&
          treeNodes.size() > importOldFileJob.getHardCollapseThreshold());
    } else {
      this.collapse = this.hardCollapse = false;
    }
  }

  public void build() {
    if (root != null)
      doNode(root, true, 0, 0);
    // Now enter the clone nodes into the tree document tree:
    for (Node clone : (List<Node>) (List) cloneNodes) {
      treeDocumentTree.insertChild(clone);
    }
    doRest();
  }

  private void doRest() {
    // Add the builtins and the user notes...
    // First, the builtin Trees:
    diagram.insertChild(createNode(null, "TreeTables", createBounds(), -1));
    // Free-standing notes go under this node; it is added to the diagram after TreeTables, so
    // TreeTables is always the diagram's earlier child.
    Node treeDocNotes = createTreeDocumentNotes();
    for (NoteBoxImporter noteBoxImporter : noteBoxImporters) {
      treeDocNotes.insertChild(createNote(noteBoxImporter));
    }
    for (NoteBoxImporter.NoteBoxBound bound : noteBoxBounds) {
      // Bound notes hang off the view made for their node during doNode, so this must run after
      // the tree walk.
      Node node = nodes.get(bound.nodeImporter.getRealNode());
      node.insertChild(createBoundNote(bound));
    }
    diagram.insertChild(treeDocNotes);
    diagram.getStyles().add(createDiagramStyle(nodeMaps));
  }

  private void doNode(INodeImporter aNode, boolean isExpanded, int level, int startingGenSlot  ) {
    count++;

    TreeNode newNode = aNode.getRealNode();

    boolean collapsed = false;
    boolean justSoftCollapsed = false;

    // Level counts from 0 at the root. With a threshold of 1000, uncollapsed nodes below level 4
    // are always soft-collapsed, and level-4 nodes are soft-collapsed once more than 800 nodes
    // have been visited.
    if (collapse && (aNode.isCollapsed() == 0)
        && ((level > 4) || ((level > 3) && (count > importOldFileJob.getDynamicCollapseThreshold() * 0.8)))) {
      // Count here is not exactly the final count, since the tree might have cascading hard-collapsed subtrees...
      // but it's close enough
      justSoftCollapsed = true;
      aNode.setCollapsed((byte) 1);
    }
    // We hard-collapse only if
    //   - hard collapse is on and the node is 'hardCollapseable' and collapsed
    //   AND either
    //   - the node is deeper than level 3 and we've visited more than half of the
    //     hard collapse threshold
    //   OR - the node is not expanded, deeper than level 5 and not just soft-collapsed.
    if (hardCollapse && aNode.isHardCollapseable()
        && (aNode.isCollapsed() == 1)
        && (((level > 3) && (count > importOldFileJob.getHardCollapseThreshold() * 0.5))
        || ((!isExpanded) && (level > 5) && (!justSoftCollapsed))))
      collapsed = true;

    // Add new node to parent
    Node rNode = processNode(newNode, (aNode.isCollapsed() > 0), isExpanded, startingGenSlot);

    // A hard-collapsed node still gets its own view above; only its subtree is skipped.
    if (collapsed) {
      return;
    }

    if (aNode.getKids() != null) { // haz kids!

      // Pass new node as parent to each kid
      level++;
      // Kids start one slot past this node's generation gap. For example, slot 2 with a gap of 3
      // puts the kids at slot 6.
      int genGap = TreeViewUtil.getGenerationGap(rNode);
      for (INodeImporter kidNode : aNode.getKids()) {
        // Once a node is collapsed, its whole subtree is built as not expanded.
        doNode(kidNode, isExpanded && aNode.isCollapsed() == 0,
            level, startingGenSlot + genGap + 1);
      }
    }
  }

  /* User-defined (i.e. not builtin and not particular to a node)
   * 'Note Boxes'.
   */
  private static Node createNote(NoteBoxImporter noteBoxImporter) {
    DisplayRectangleImporter noteRect = noteBoxImporter.getBorder();
    // Width and height come from the top-left and bottom-right corners. Each value is scaled by
    // TRANSLATE and then truncated toward zero by the int cast.
    float x = noteRect.tl._x._f, y = noteRect.tl._y._f, w = noteRect.br._x._f - noteRect.tl._x._f, h = noteRect.br._y._f - noteRect.tl._y._f;
    Bounds b = createBounds((int) (DisplayRectangleImporter.TRANSLATE * x),
        (int) (DisplayRectangleImporter.TRANSLATE * y));
    b.setWidth((int) (DisplayRectangleImporter.TRANSLATE * w));
    b.setHeight((int) (DisplayRectangleImporter.TRANSLATE * h));
    return createNote(noteBoxImporter.getText(), noteBoxImporter.getNoteFont(), b);
  }

  private static Node createBoundNote(NoteBoxImporter.NoteBoxBound noteBoxBound) {
    // Bound notes get default bounds rather than a position from the file.
    return createNote(noteBoxBound.text, noteBoxBound.descFontWrap, createBounds());
  }

  private static Node createNote(String text, FontWrapImporter fontWrapImporter,
                                 LayoutConstraint lc) {
    Node note = createNode(null, ViewType.NOTE);
    note.insertChild(createNode(null, "Description"));

    note.setLayoutConstraint(lc);
    List styles = note.getStyles();
    ShapeStyle ss = createShapeStyle(text, 13369343, 6737151, 1);
    // A missing font falls back to the default font wrap.
    if (fontWrapImporter == null)
      fontWrapImporter = FontWrapImporter.DEFAULT_FONT_WRAP;
    // The flags are byte values: only a positive value turns bold or italic on.
    ss.setBold(fontWrapImporter.isBold.byteValue() > 0);
    ss.setFontHeight(fontWrapImporter.pointSize.shortValue());
    ss.setItalic(fontWrapImporter.isItalic.byteValue() > 0);
    ss.setFontName(fontWrapImporter.fontName);
    styles.add(ss);
    styles.add(NOTATION_FACTORY.createTextStyle()); // defaults
    styles.add(NOTATION_FACTORY.createLineTypeStyle());
    return note;
  }
}
