package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.walker.EditPartVisitor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.jface.preference.PreferencePage;

/**
 * Base class for all "Select Node" preference pages.
 */
public abstract class SelectNodesBasePage extends PreferencePage
{
  /**
   * Set from outside; the root filter and the orphan search read it, so it must be set before OK
   * is pressed.
   */
  private TreeDocument treeDocument;

  /**
   * A new page starts invalid, and performOk changes nothing until the page is marked valid.
   */
  public SelectNodesBasePage()
  {
    // Page starts out invalid
    setValid(false);
  }

  public SelectNodesBasePage(final String pageTitle)
  {
    this();
    setTitle(pageTitle);
  }

  public TreeDocument getTreeDocument()
  {
    return treeDocument;
  }

  public void setTreeDocument(final TreeDocument treeDocument)
  {
    this.treeDocument = treeDocument;
  }

  /**
   * Decides, for each node edit part reached while walking a search root, whether it joins the
   * selection.
   */
  interface TreeNodeFilter
  {
    boolean test(TreeNodeEditPart nodeEditPart);
  }

  /**
   * Always resolves through the currently active tree diagram editor, so it reflects whichever
   * editor is active when called.
   */
  static EditPartViewer getViewer()
  {
    return EditorsUtil.getActiveTreeDiagramEditor().getDiagramGraphicalViewer();
  }

  /**
   * Subclass responsibility! Subclasses should return a filter for use in performOk!
   *
   * @return a filter that tests whether a TreeNodeEditPart should be selected
   */
  TreeNodeFilter getNodeFilter()
  {
    // performOk calls test on this filter for every visited node, so a page that can be valid must
    // return a non-null filter.
    return null;
  }

  /**
   * Sub-classes: override this if the page searches the roots other than the active root node.
   *
   * @return true if a page returns orphan tree node editparts
   */
  boolean isOrphanNodeFilter()
  {
    return false;
  }

  /**
   * Runs when the user clicks OK
   * <p>
   * Selects the matching nodes, adding to the existing selection if ADD_SELECTION is true,
   * and scrolls the focus part into view
   */
  @Override
  public boolean performOk()
  {
    if (isValid())
    {
      // All Select Nodes pages only change the selection
      EditPartViewer viewer = getViewer();
      // Fetched once, before any walking, so every node in one OK pass is tested by the same
      // filter.
      TreeNodeFilter filter = getNodeFilter();
      List<TreeNodeEditPart> allRootEditParts = new ArrayList<>();

      // The search scope comes from one of three sources, in this priority: non-active roots, the
      // selected branches, or the active root alone.
      if (isOrphanNodeFilter())
      {
        // Roots other than the active root node
        final TreeDiagramEditor editor = EditorsUtil.getActiveTreeDiagramEditor();
        for (final TreeNode root : treeDocument.getRoots())
        {
          // The active root is excluded, so only the other roots of the document are walked.
          if (root != treeDocument.getActiveRootNode())
          {
            TreeNodeEditPart treeNodeEP = EditorsUtil.getEditPart(editor, root);
            // Roots with no edit part in the active editor are skipped.
            if (treeNodeEP != null)
            {
              allRootEditParts.add(treeNodeEP);
            }
          }
        }
      }
      // search within the selected branches
      else if (getPreferenceStore().getBoolean("SEARCH_BRANCHES")) //$NON-NLS-1$
      {
        viewer.getSelectedEditParts();
        // Each selected node becomes a search root. They are gathered before the possible
        // deselectAll below, so the old selection still defines the scope when it is replaced.
        for (Object object : viewer.getSelectedEditParts())
        {
          if (object instanceof TreeNodeEditPart)
          {
            allRootEditParts.add((TreeNodeEditPart) object);
          }
        }
      }
      else
      {
        TreeNodeEditPart treeNodeEP = EditorsUtil.getActiveTreeDiagramRootNode();

        if (treeNodeEP != null)
        {
          allRootEditParts.add(treeNodeEP);
        }
      }

      // Clearing has to happen before matches are appended, or the old selection would stay
      // alongside the new one.
      if (!getPreferenceStore().getBoolean("ADD_SELECTION")) //$NON-NLS-1$
      {
        // Clear the selection (e.g. do NOT add to selection)
        viewer.deselectAll();
      }

      // walk over all roots, test whether to add them to selection
      for (TreeNodeEditPart rootTreeNodeEP : allRootEditParts)
      {
        rootTreeNodeEP.accept(new EditPartVisitor()
        {
          @Override
          public void visit(final TreeNodeEditPart nodeEditPart)
          {
            if (filter.test(nodeEditPart))
            {
              viewer.appendSelection(nodeEditPart);
            }
          }
        });
      }
      // scroll the focus part into view
      viewer.reveal(viewer.getFocusEditPart());
    }
    // Returns true whether or not anything was selected, so the page never blocks OK.
    return true;
  }
}
