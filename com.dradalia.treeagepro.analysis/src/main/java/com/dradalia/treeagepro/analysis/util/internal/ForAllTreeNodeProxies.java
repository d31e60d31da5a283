/*
 * Runs depth-first walks over analysis node trees and applies a caller-supplied action to each
 * visited node. The three run overloads handle plain proxy trees, optimal-path subtrees and Markov
 * state/transition subtrees. Each walk acts on a clone root, but descends into its children only
 * when descendClones is set. The optimal and Markov walks also poll the action's keepGoing, so a
 * single action object can end the whole walk early.
 */
package com.dradalia.treeagepro.analysis.util.internal;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovStateOrTransitionImpl;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.core.util.SemanticUtil;

import java.util.List;

public final class ForAllTreeNodeProxies {

  public static interface MarkovSubtreeActionFunc {
    void myMethod(MarkovStateOrTransitionImpl markovStateOrTransition, Object caller);
    boolean keepGoing();
  }

  public static interface OptimalSubtreeActionFunc {
    void myMethod(AnalysisNode analysisNodeProxy, Object optimal);
    boolean keepGoing();
  }

  public static abstract class TreeNodeProxyActionFunc {
    protected abstract boolean myMethodPre(IAnalysisNodeProxy root);
    protected void myMethodPost(IAnalysisNodeProxy root) {}

    /**
     * Subclasses can override this to filter or reorder the children that get walked.
     */
    protected List<IAnalysisNodeProxy> getKids(IAnalysisNodeProxy root) {
      return root.getKids();
    }

    protected void myMethod(IAnalysisNodeProxy root, boolean descendClones) {
      // The result only decides whether myMethodPost runs after the children; it never prunes
      // descent.
      boolean doPost = myMethodPre(root);

      // Walk tree, performing action at every node in tree.  Unless
      // descendClones is set, do not descend into the children of a
      // clone root.
      if (descendClones || !SemanticUtil.isCloneRoot(root.getTreeNodeMaster())) {
        for (IAnalysisNodeProxy kid : getKids(root)) {
          this.myMethod(kid, descendClones);
        }
      }

      if (doPost) {
        myMethodPost(root);
      }
    }

  }

  private ForAllTreeNodeProxies() {
  }

  public static void run(TreeNodeProxyActionFunc action, IAnalysisNodeProxy root,
      boolean descendClones) {
    action.myMethod(root, descendClones);
  }

  // At decision, logic, nadir and time nodes only the optimal children are visited;
  // descendClones controls whether clone roots' children are visited
  public static void run(OptimalSubtreeActionFunc action, AnalysisNode root, Object optimal,
      boolean descendClones) {
    // Checked before acting, so once keepGoing is false every later call returns at once.
    if (!action.keepGoing()) {
      return;
    }

    action.myMethod(root, optimal);

    if (descendClones == false && SemanticUtil.isCloneRoot(root.getTreeNodeMaster())) {
      return;
    }

    // Any other node type, such as a terminal, falls through and its children are not visited.
    switch (root.getType()) {

      case CHANCE_NODE:
      case LABEL_NODE:
      case SUMMATION_NODE:
        // Every kid must be an AnalysisNode, or the cast throws ClassCastException.
        for (IAnalysisNodeProxy kid : root.getKids())
          run(action, (AnalysisNode) kid, optimal, descendClones);
        break;
      case DECISION_NODE:
      case LOGIC_NODE:
      case NADIR_NODE:
      case TIME_NODE:
        // Optimals must already be computed in the node cache; a null list aborts the walk.
        List optimalsList = root.getNodeCache().getOptimals();
        if (optimalsList == null)
          throw new UnsupportedOperationException();

        for (IAnalysisNodeProxy kid : root.getKids()) {
          if (optimalsList.contains(kid))
            run(action, (AnalysisNode) kid, optimal, descendClones);
        }
        break;
    }

  }

  public static void run(MarkovSubtreeActionFunc action,
      MarkovStateOrTransitionImpl root, Object markovTrunkProxy, boolean descendClones) {
    // The root is always acted on, because keepGoing is checked only before each child.
    action.myMethod(root, markovTrunkProxy);

    MarkovSubtreeNode rootProxy = root.getMarkovProxy();
    if (rootProxy.getType() == NodeType.TERMINAL_NODE)
      return;

    if (descendClones == false && SemanticUtil.isCloneRoot(rootProxy.getTreeNodeMaster())) {
      return;
    }

    for (IAnalysisNodeProxy kidNode : rootProxy.getKids()) {
      MarkovSubtreeNode kidProxy = (MarkovSubtreeNode) kidNode;
      if (!action.keepGoing()) {
        break;
      }
      // Each child proxy is mapped back to its state or transition, and markovTrunkProxy passes
      // through unchanged.
      run(action, (MarkovStateOrTransitionImpl) kidProxy.getMarkovStateOrTransition(), markovTrunkProxy, descendClones);
    }

  }
}
