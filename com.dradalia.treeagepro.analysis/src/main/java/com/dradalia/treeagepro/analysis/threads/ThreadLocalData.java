/*
 * Holds one calculation thread's working state for a tree. That state is its thread index, the
 * tree proxy, the node where analysis starts, a node cache manager and the Markov caches keyed by
 * state number or subtree id. The constructor picks the start node and, when asked, builds the
 * caches through checkNodeCaches. checkNodeCaches makes a fresh AnalysisNodeCacheFactory for that
 * node while holding a lock on the proxy. Callers then read the caches through the getters, and
 * prepareGC drops the references once the thread's work ends.
 */
package com.dradalia.treeagepro.analysis.threads;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovStateCache;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovSubtreeOptimalsCache;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovTransitionCache;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeCacheManager;
import com.dradalia.treeagepro.analysis.node.internal.MarkovRootCache;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisNodeCacheFactory;
import com.dradalia.treeagepro.core.analysis.IThreadAnalysisData;
import com.dradalia.treeagepro.util.WrappedException;
import com.dradalia.treeagepro.util.math.DistStats;

import gnu.trove.map.TIntDoubleMap;
import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntDoubleHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.HashMap;

public class ThreadLocalData implements IThreadAnalysisData {
	
	private final int threadIndex;
	
	/**
	 * Also the lock that checkNodeCaches synchronizes on, so threads sharing one proxy build their
	 * caches one at a time; prepareGC sets it to null.
	 */
	private TreeDocumentProxy treeDocumentProxy;

	/**
	 * Replaced by a new factory each time checkNodeCaches builds caches, so a factory passed to
	 * the constructor or to setCacheFactory only holds until then.
	 */
	private AnalysisNodeCacheFactory cacheFactory;
	private AnalysisBase.CalcRequirements calcRequirements;

	// primitive int keys mapped to primitive double calculated values
	private TIntDoubleMap markovSubtreeProbCacheList;
	private TIntDoubleMap markovSubtreeTimeCacheList;
	// indexed by state number
	private MarkovStateCache[] markovStateCacheList;
	// indexed by subtree ids
	private MarkovRootCache[] markovRootCacheList;
	// indexed by subtree ids
	private TIntObjectMap<MarkovTransitionCache> markovTransitionCacheList;
	// indexed by subtree ids
	private MarkovSubtreeOptimalsCache[] markovSubtreeOptimalsCacheList;

	/**
	 * Null until checkNodeCaches first runs; checkNodeCaches uses that null to tell a first build
	 * from a later rebuild, and getAnalysisNodeCache needs it set.
	 */
	private AnalysisNodeCacheManager cacheManager;
	
	
	private AnalysisNode startAnalysisNode;
	
	
	public int getThreadIndex() {
		return threadIndex;
	}
	
	/**
	 * The first attempt always starts from the root. first is true only when the given node is the
	 * root, and otherwise the expression picks the root as well. Example: given a non-root node N,
	 * attempt one uses the root; if it throws, first becomes true and attempt two uses N. A
	 * failure on the second attempt, or on the first when N is the root, is rethrown. Exceptions
	 * other than WrappedException are wrapped in one.
	 */
	public ThreadLocalData(AnalysisNode startAnalysisNode1, TreeDocumentProxy proxy, int threadIndex1, boolean createCaches,
			AnalysisNodeCacheFactory cache) {
		this.treeDocumentProxy = proxy;
		this.cacheFactory = cache;
		this.threadIndex = threadIndex1;
		boolean first = startAnalysisNode1 != null && proxy.getRootAnalysisNode() == startAnalysisNode1;
		// on failure retry once, starting from the given node
		for (;;) {
			try {
				this.startAnalysisNode = first && startAnalysisNode1 != null ? startAnalysisNode1 : proxy.getRootAnalysisNode();
				if (createCaches) {
					checkNodeCaches(this.startAnalysisNode);
				}
				break;
			} catch (WrappedException e) {
				if (!first) {
					first = true;
				} else {
					throw e;
				}
			} catch (Exception e) {
				if (!first) {
					first = true;
				} else {
					throw new WrappedException(e);
				}
			}

		}
	}

	
	/**
	 * On the first call it builds caches for the current start node and ignores the argument.
	 * Later calls switch to the argument and rebuild everything, unless the argument is null or
	 * the current start node has no parent node; in those cases the existing caches are kept.
	 */
	public void checkNodeCaches(AnalysisNode startAnalysisNode1) {
		if (this.cacheManager != null) {
			if (startAnalysisNode1 == null || this.startAnalysisNode.getParentNode() == null) {
				return;
			}
			this.startAnalysisNode = startAnalysisNode1;
		}
		synchronized (treeDocumentProxy) {
			this.cacheFactory = new AnalysisNodeCacheFactory(startAnalysisNode);
			cacheFactory.setPolicies();

			this.cacheManager = cacheFactory.createAnalysisNodeCache();

			// allocate the Markov caches
			markovSubtreeProbCacheList = new TIntDoubleHashMap();
			markovSubtreeTimeCacheList = new TIntDoubleHashMap();
			markovStateCacheList = cacheFactory.createMarkovStateList();
			markovTransitionCacheList = new TIntObjectHashMap<>();
			markovRootCacheList = cacheFactory.createMarkovRootCache();

			// The optimals array is created only for trees with Markov decision processes;
			// otherwise the field keeps whatever it held, which starts as null.
			if (cacheFactory.hasMarkovDecisionProcesses()) {
				markovSubtreeOptimalsCacheList = cacheFactory.createMarkovSubtreeOptimalsCache();
			}
		}
	}
	

	public void deactivate() {
		AnalysisNodeCacheFactory.deactivate(startAnalysisNode);
	}

	public TreeDocumentProxy getTreeDocumentProxy() {
		return treeDocumentProxy;
	}

	public void setCacheFactory(AnalysisNodeCacheFactory cacheFactory1) {
		this.cacheFactory = cacheFactory1;
	}

	public AnalysisNodeCacheFactory getCacheFactory() {
		return cacheFactory;
	}

	public void setCalcRequirements(AnalysisBase.CalcRequirements calcRequirements1) {
		this.calcRequirements = calcRequirements1;
	}

	public AnalysisBase.CalcRequirements getCalcRequirements() {
		return calcRequirements;
	}

	/**
	 * Clears the references so the caches can be reclaimed. Afterwards the getters return null and
	 * the object must not be used for another calculation. cacheFactory, threadIndex and nodeStats
	 * are left unchanged.
	 */
	@Override
	public void prepareGC() {
		this.markovRootCacheList = null;
		this.markovSubtreeProbCacheList = null;
		this.markovSubtreeTimeCacheList = null;
		this.markovSubtreeOptimalsCacheList = null;
		this.cacheManager = null;
		this.markovStateCacheList = null;
		this.markovTransitionCacheList = null;
		this.startAnalysisNode = null;
		this.calcRequirements = null;
		this.treeDocumentProxy = null;
	}

	public AnalysisNodeCacheManager getAnalysisNodeCacheList() {
		return this.cacheManager;
	}

	/**
	 * Requires the caches to exist, since it calls get on the manager directly.
	 */
	public AnalysisNodeCache getAnalysisNodeCache(int nodeId) {
		return getAnalysisNodeCacheList().get(nodeId);
	}

	public TIntDoubleMap getMarkovSubtreeProbCacheList() {
		return markovSubtreeProbCacheList;
	}

	public TIntDoubleMap getMarkovSubtreeTimeCacheList() {
		return markovSubtreeTimeCacheList;
	}

	public MarkovStateCache[] getMarkovStateCacheList() {
		return markovStateCacheList;
	}

	public MarkovRootCache[] getMarkovRootCacheList() {
		return markovRootCacheList;
	}

	public TIntObjectMap<MarkovTransitionCache> getMarkovTransitionCacheList() {
		return markovTransitionCacheList;
	}

	/**
	 * An array set here is replaced if checkNodeCaches later builds one for a tree with Markov
	 * decision processes.
	 */
	public void setMarkovSubtreeOptimalsCacheList(
			MarkovSubtreeOptimalsCache[] markovSubtreeOptimalsCacheList1) {
		this.markovSubtreeOptimalsCacheList = markovSubtreeOptimalsCacheList1;
	}

	public MarkovSubtreeOptimalsCache[] getMarkovSubtreeOptimalsCacheList() {
		return markovSubtreeOptimalsCacheList;
	}
	
	/** Data used in one markov calculation*/
	public HashMap<AnalysisNode, DistStats []> nodeStats = new HashMap<>();

}
