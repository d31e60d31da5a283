/*
 * Holds the state that one batch of a sensitivity analysis shares across threads for a given node:
 * the calculation requirements, the tree globals cache taken from them, and node caches. For a
 * decision node the batch covers each kid whose strategy is not excluded, so kidCt and the
 * nodeCache entries match by index in that filtered order. Any other node counts as one entry with
 * its own cache. Subclasses supply the processor that does the work.
 */
package com.dradalia.treeagepro.analysis.threads;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.internal.DebugPaneSimulationInfo;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.internal.TrackerParseableList;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;

import java.util.stream.Stream;

/**
 * Come here to "run" (i.e., actually do calculations and results processing for) a batch of any kind of sensitivity analysis.
 */
public abstract class AnalysisBatch {

  /*
   * Member variables available on all threads
   */
  public final AnalysisBase.CalcRequirements calcRequirements;
  public TreeGlobalsCache tgc;
  
  public DebugPaneSimulationInfo debugPaneUserInfo;

  protected AnalysisNodeImpl node;
  protected boolean isDecis;
  protected int kidCt;

  protected AnalysisNodeCache[] nodeCache;

  public AnalysisBatch(AnalysisBase.CalcRequirements calcRequirements, AnalysisNode node) {
    this.calcRequirements = calcRequirements;
    this.node = (AnalysisNodeImpl)node;
    this.tgc = calcRequirements.getTreeGlobalsCacheCurrent();

    isDecis = node.isDecis();
    kidCt = isDecis ? (int)getNonExcludedStrategies(node).count() : 1;
    // getNodeCaches reads isDecis, so isDecis must be set first. For example, a decision node with
    // three kids, one of them excluded, gives kidCt 2 and two caches.
    nodeCache = getNodeCaches();
    debugPaneUserInfo = new DebugPaneSimulationInfo(calcRequirements);
  }

  protected static Stream<IAnalysisNodeProxy> getNonExcludedStrategies(AnalysisNode node) {
    return node.getKids().stream().filter(kid -> !kid.getTreeNodeMaster().isStrategyExcluded());
  }

  protected AnalysisNodeCache[] getNodeCaches() {
    if (isDecis) {
      return getNonExcludedStrategies(node).map(kid -> {
        // The cast requires every kid proxy here to be an AnalysisNodeImpl.
        AnalysisNodeImpl ani = (AnalysisNodeImpl)kid;
        return ani.getNodeCache();
      }).toArray(AnalysisNodeCache[]::new);
    } else {
      return new AnalysisNodeCache[] {node.getNodeCache()};
    }
  }

  public void doTrackerActions(IAnalysisNodeProxy root) {
    TrackerParseableList.doTrackerActions(calcRequirements, root);
  }

  public abstract AnalysisProcessor getAnalysisProcessor();

}
