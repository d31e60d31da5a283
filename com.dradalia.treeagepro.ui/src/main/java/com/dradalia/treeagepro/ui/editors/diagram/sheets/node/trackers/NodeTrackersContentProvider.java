/*
 * Supplies a JFace tree viewer with the trackers of one input tree node. The input node expands
 * into DEFINED and UNDEFINED groups unless it is the root. DEFINED lists the node's tracker
 * modifications, and UNDEFINED lists document trackers that have no modification. INHERITED
 * expands to ancestor nodes, each expanding into its own modifications. The node and its document
 * are captured in inputChanged, so every other method relies on that call having stored a node
 * first.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node.trackers;

import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.node.trackers.NodeTrackersConstants.TrackersGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class NodeTrackersContentProvider implements ITreeContentProvider {

  private TreeNode node;
  private TreeDocument treeDocument;

  @Override
  public Object[] getChildren(Object element) {
    if (element.equals(node)) {
      if (SemanticUtil.isRoot(node)) {
        return new Object[0];
      }
      return new Object[] {
          TrackersGroup.DEFINED, TrackersGroup.UNDEFINED
      };
    } else if (element == TrackersGroup.DEFINED) {
      return getDefinedTrackers(node);
    } else if (element == TrackersGroup.INHERITED) {
      return getParentNodes().toArray();
    } else if (element == TrackersGroup.UNDEFINED) {
      return getUndefinedTrackers();
    } else if (element instanceof TreeNode) {
      return getDefinedTrackers((TreeNode)element);
    }
    // Elements outside these cases have no children and yield null rather than an empty array.
    return null;
  }

  @Override
  public Object getParent(Object element) {
    if (element instanceof Integer) {
      return node;
    }
    if (element instanceof TrackerModification) {
      return TrackersGroup.DEFINED;
    }
    if (element instanceof Tracker) {
      return TrackersGroup.UNDEFINED;
    }
    return null;
  }

  @Override
  public boolean hasChildren(Object element) {
    if (element.equals(node)) {
      return !SemanticUtil.isRoot(node);
    }
    if (element == TrackersGroup.DEFINED) {
      // Missing Markov data and a null modification list both mean no defined trackers, matching
      // the empty array that getDefinedTrackers returns in those cases.
      if (node.getMarkovData() == null) {
        return false;
      }
      if (node.getMarkovData().getModifications() == null) {
        return false;
      }
      return !node.getMarkovData().getModifications().isEmpty();
    }
    if (element == TrackersGroup.UNDEFINED) {
      if (node.getMarkovData() == null) {
        return !treeDocument.getTrackers().isEmpty();
      }
      if (node.getMarkovData().getModifications() == null) {
        return !treeDocument.getTrackers().isEmpty();
      }
      // Counts are compared here, so the group has children whenever the number of modifications
      // differs from the number of document trackers.
      return node.getMarkovData().getModifications().size() != treeDocument.getTrackers().size();
    }
    if (element == TrackersGroup.INHERITED) {
      if (getParentNodes().size() > 0) {
        return true;
      }
      return false;
    }
    if (element instanceof TreeNode) {
      if (((TreeNode)element).getDefinitions().size() > 0) {
        return true;
      }
      return false;
    }
    return false;
  }

  @Override
  public Object[] getElements(Object element) {
    return getChildren(element);
  }

  @Override
  public void dispose() {
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    // Inputs that are not a TreeNode attached to a document are ignored, leaving the previous node
    // and document in place.
    if (newInput instanceof TreeNode && ((TreeNode)newInput).getDocument() != null) {
      this.node = (TreeNode)newInput;
      this.treeDocument = node.getDocument();
    }
  }

  private ArrayList<TreeNode> getParentNodes() {
    ArrayList<TreeNode> res = new ArrayList<TreeNode>();
    TreeNode parent = this.node.getParent();
    while (parent != null) {
      res.add(parent);
      parent = parent.getParent();
    }
    // Ancestors are collected nearest first and then reversed so the root comes first; for root R,
    // child A and input N the result is R, A.
    Collections.reverse(res);
    return res;
  }

  private Object[] getUndefinedTrackers() {
    ArrayList<Tracker> trackers = new ArrayList<>(treeDocument.getTrackers());
    Optional.ofNullable(node.getMarkovData())
        .map(MarkovAnalysisData::getModifications)
        .ifPresent(mars -> mars.forEach(mar -> trackers.remove(treeDocument.findTracker(mar.getTracker()))));

    return trackers.toArray();
  }

  private Object[] getDefinedTrackers(TreeNode node) {
    return Optional.ofNullable(node.getMarkovData())
        .map(MarkovAnalysisData::getModifications)
        .map(List::toArray)
        .orElse(new Object[0]);
  }
}
