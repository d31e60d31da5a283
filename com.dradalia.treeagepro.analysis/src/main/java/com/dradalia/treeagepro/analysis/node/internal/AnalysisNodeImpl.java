/*
 * Abstract base for the analysis-side proxy of a model tree node, with one concrete subclass per
 * node type; a node below a Markov node is given the proxy of that Markov node. Each node holds
 * calculation data (cache index, EV store, current CalcRequirements), and subclasses supply the
 * type-specific EV and Monte Carlo logic. Expected values flow calcSubtreeEVs → setCalcReq →
 * calculateParentsStore → localExpVal → calculateEV and the subclass calculateAndStoreEVs →
 * setOutputEV. Branch probabilities are parsed per child and written into each child's node cache,
 * where cachedPathProb, evalProb and getBranchProbability read them back. Parent links are cut and
 * restored around clone-subtree serialization and rebuilt after Java deserialization.
 */
package com.dradalia.treeagepro.analysis.node.internal;

import com.dradalia.model.tree.FlexType;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.Probability;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.AnalysisBase.CalcRequirements;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovStateImpl;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCalculationData;
import com.dradalia.treeagepro.analysis.node.ChanceAnalysisNode;
import com.dradalia.treeagepro.analysis.node.DESAnalysisNode;
import com.dradalia.treeagepro.analysis.node.DecisionAnalysisNode;
import com.dradalia.treeagepro.analysis.node.LabelAnalysisNode;
import com.dradalia.treeagepro.analysis.node.LogicAnalysisNode;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.NadirAnalysisNode;
import com.dradalia.treeagepro.analysis.node.PartSAAnalysisNode;
import com.dradalia.treeagepro.analysis.node.SummationAnalysisNode;
import com.dradalia.treeagepro.analysis.node.TerminalAnalysisNode;
import com.dradalia.treeagepro.analysis.node.TimeAnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.AnalysisNodeBase;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.NodeEvaluator;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.parser.internal.ParseableAnalyze;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.reports.basic.PathProb;
import com.dradalia.treeagepro.analysis.threads.AnalysisBatch;
import com.dradalia.treeagepro.analysis.threads.ThreadLocalData;
import com.dradalia.treeagepro.analysis.threads.ThreadLocalStorage;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.SimpleEVStore;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.NodeStrings;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.parser.util.ParserEvaluationException;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCalcReqData;
import com.dradalia.treeagepro.preferences.TreePreferencesCalcReqData.ExpValType;
import com.dradalia.treeagepro.util.ErrorInfo;
import com.dradalia.treeagepro.util.WrappedException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public abstract class AnalysisNodeImpl extends AnalysisNodeBase implements AnalysisNode{

	/**
	 * Filled lazily by init from the facade's document adapter; rebuildDeserializedTree reassigns
	 * it for descendants after deserialization.
	 */
	private TreeDocumentProxy treeDocumentProxy;

	/**
	 * Null until setCacheIndex or setTemporaryAnalysisData runs; getCacheIndex, getExpectedValues,
	 * getBranchProbability and setCalcReq with a non-null argument read it without a null check,
	 * so one of those setters must run first.
	 */
	private AnalysisNodeCalculationDataImpl analysisData;
	protected AnalysisNodeImpl parentNode;

	/**
	 * Per-caller nesting counters for the recursion guard in checkNodeFunctionCount; created on
	 * the first increment.
	 */
	private HashMap<Integer, Integer> nodeFunctionCount;

	/**
	 * Depth-first, pre-order search that compares master tree nodes by identity; returns the first
	 * match, or null when no proxy in the subtree wraps targetNode.
	 */
	public static IAnalysisNodeProxy findProxyNodeInSubtree(TreeNode targetNode, IAnalysisNodeProxy subtreeRoot) {
		if (subtreeRoot.getTreeNodeMaster() == targetNode) {
			return subtreeRoot;
		}
		for (IAnalysisNodeProxy childNode : subtreeRoot.getKids()) {
			IAnalysisNodeProxy foundNode = findProxyNodeInSubtree(targetNode, childNode);
			if (foundNode != null) {
				return foundNode;
			}
		}
		return null;
	}

	/**
	 * Registers the new node as the document's root analysis node when the source node has no
	 * parent; the test uses the source node, not the Markov node it may be mapped to.
	 */
	public static AnalysisNodeImpl createAnalysisNode(TreeNode aSourceTreeNode, AnalysisNodeImpl parent) {
		AnalysisNodeImpl newNode = createProxyNode(aSourceTreeNode, parent);
		if (aSourceTreeNode.getParent() == null) {
			newNode.getTreeDocumentProxy().setRootAnalysisNode(newNode);
		}
		return newNode;
	}
	public static AnalysisNodeImpl createProxyNode(TreeNode aSourceTreeNode, AnalysisNodeImpl parent) {
		TreeNode treeNodeMaster = aSourceTreeNode;
		// nodes below a Markov node are represented by their Markov node
		boolean isBelowMarkovNode = treeNodeMaster.getNodeType() != NodeType.MARKOV_NODE && MarkovStructuralUtil.isOnMarkovSubtree(treeNodeMaster);
		if (isBelowMarkovNode) {
			// Relies on isOnMarkovSubtree having found a Markov ancestor; e.g. a terminal two
			// levels under a Markov node climbs twice and gets a MarkovAnalysisNode.
			while (treeNodeMaster.getNodeType() != NodeType.MARKOV_NODE) {
				treeNodeMaster = treeNodeMaster.getParent();
			}
		}
		AnalysisNodeImpl node = createAnalysisNode(treeNodeMaster.getNodeType(), treeNodeMaster.getNodeSubtype());
		// The facade is created before init because init reads treeNodeFacade for the document
		// adapter, probability parseable and modifications.
		TreeNodeFacade.create(treeNodeMaster, node, parent);
		node.init();
		return node;
	}

	/**
	 * Maps node type to subclass; a Markov node with the DES subtype gets DESAnalysisNode, and
	 * ANONYMOUS_NODE yields null.
	 */
	private static AnalysisNodeImpl createAnalysisNode(NodeType nodeType, NodeSubtype subtype) {
		return switch (nodeType) {
			case ANONYMOUS_NODE -> null;
			case CHANCE_NODE -> new ChanceAnalysisNode();
			case DECISION_NODE -> new DecisionAnalysisNode();
			case TERMINAL_NODE -> new TerminalAnalysisNode();
			case MARKOV_NODE -> subtype == NodeSubtype.DES_NODE
					? new DESAnalysisNode()
					: new MarkovAnalysisNode();
			case NADIR_NODE -> new NadirAnalysisNode();
			case LOGIC_NODE -> new LogicAnalysisNode();
			case LABEL_NODE -> new LabelAnalysisNode();
			case SUMMATION_NODE -> new SummationAnalysisNode();
			case TIME_NODE -> new TimeAnalysisNode();
			case PART_SA_NODE -> new PartSAAnalysisNode();
		};
	}

	/**
	 * Restores links after deserialization: a kid's parent is set only when missing, every
	 * descendant gets the given document proxy, and the node passed in keeps its own. Markov nodes
	 * are not walked here but handed to MarkovStateImpl, which rebuilds their state structure.
	 */
	public static void rebuildDeserializedTree(TreeDocumentProxy treeDocumentProxy, AnalysisNodeImpl node) {
		if ((node.kids != null) && !(node instanceof MarkovAnalysisNode)) {
			for (IAnalysisNodeProxy child: node.getKids()) {
				AnalysisNodeImpl kid = (AnalysisNodeImpl) child;
				if (kid.getParentNode() == null) {
					kid.parentNode = node;
				}
				kid.treeDocumentProxy = treeDocumentProxy;
				rebuildDeserializedTree(treeDocumentProxy, kid);
			}
		} else if (node instanceof MarkovAnalysisNode) {
			MarkovStateImpl.rebuildDeserializedTree((MarkovAnalysisNode) node);
		}
	}

	protected AnalysisNodeImpl() {
		super();
	}

	/**
	 * Called via serialization
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
	/**
	 * Called  via deserialization
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();

		// Same condition as in init, so a deserialized node gets the same tracker setup as a
		// freshly built one.
		List<?> modifications = treeNodeFacade.getModifications();
		if (modifications != null && !modifications.isEmpty()) {
			//Reset thread local as de-serialization does not preserve it.
			trackerParseables = new ThreadLocal<>();
		}
	}

	/**
	 * Base answer for nodes without Markov state probabilities.
	 */
	@Override
	public double getStateProb(int bagIndex, int[] variableIndices, MarkovStateOrTransition markovStateOrThreshold) {
		return 0.0d;
	}

	/**
	 * Thread-local data is looked up per document proxy, so separate documents keep separate data.
	 */
	public ThreadLocalData getThreadData() {
		return (ThreadLocalData) ThreadLocalStorage.getData(getTreeDocumentProxy());
	}

	/**
	 * Safe to call again: the document proxy is only filled when null. The root has no incoming
	 * branch, so only non-root nodes get a probability parseable.
	 */
	protected void init() {
		if (treeDocumentProxy == null) {
			treeDocumentProxy = treeNodeFacade.getTreeDocumentAdapter();
		}
		if (treeNodeFacade.getTreeNodeMaster().getParent() != null) {
			probabilityParseable = treeNodeFacade.getProbabilityParseable(
					getTreeDocumentProxy().getNumericFormatting());
		}
		List<?> modifications = treeNodeFacade.getModifications();
		if (modifications != null && !modifications.isEmpty()) {
			trackerParseables = new ThreadLocal<>();
		}
	}

	/**
	 * True when the kid list has not been built yet but the master has children, or has a positive
	 * attach-to-clone-master value.
	 */
	public boolean needKids() {
		if ( (kids == null) && (!(getTreeNodeMaster().getChildren().isEmpty()) || (getTreeNodeMaster().getAttachToCloneMaster() > 0) ) ) {
			return true;
		}
		return false;
	}

	@Override
	public AnalysisNodeImpl getParentNode() {
		return parentNode;
	}
	@Override
	public void setParentNode(IAnalysisNodeProxy parent) {
		parentNode = (AnalysisNodeImpl) parent;
	}

	@Override
	public TreeDocumentProxy getTreeDocumentProxy() {
		return treeDocumentProxy;
	}

	/**
	 * Expects kids to be non-null; clearing both the proxy kids and the facade kids makes needKids
	 * report true again for a node with children.
	 */
	public void clear() {
		kids.clear();
		kids = null;
		treeNodeFacade.setTreeNodeKids(null);
	}

	/**
	 * Markov nodes never expose a first kid; for other nodes kids must already be built.
	 */
	public AnalysisNodeImpl getFirstKid() {
		if (this instanceof MarkovAnalysisNode || (kids.isEmpty()) ) {
			return null;
		}
		return (AnalysisNodeImpl) kids.get(0);
	}

	/**
	 * Walks the subtree depth-first, clearing the stored-EV flag and the calc requirements so that
	 * the next getExpectedValues recomputes.
	 */
	public void resetValues() {
		if (kids != null) {
			for (IAnalysisNodeProxy kid : kids) {
				kid.resetValues();
			}
		}
		if (analysisData != null) {
			analysisData.setEvStored(false);
			analysisData.setCalcReq(null);
		}
	}

	/**
	 * Returns null for an index at or past the end; a negative index reaches List.get and throws.
	 */
	public AnalysisNodeImpl getKid(int index) {
		if (getKids().size() > index)
			return (AnalysisNodeImpl) getKids().get(index);
		return null;
	}
	public AnalysisNodeCache getNodeCache() {
		return analysisData != null? analysisData.getNodeCache() : null;
	}

	/**
	 * This base version runs no check of its own: it only forwards to the kids, and only when no
	 * error is recorded and the checksums are not limited to one generation.
	 */
	@Override
	public void verifySubtree(CalcRequirements calcReq) {
		if (!calcReq.isError()) {
			if (!(calcReq.getCheckSumsData().oneGenOnly)) {
				if (kids != null) {
					for (IAnalysisNodeProxy kid : kids) {
						kid.verifySubtree(calcReq);
					}
					return;
				}
			}
		}
	}

	@Override
	public double lastStageProb(int variableIndex) {
		return 0.0;
	}

	/**
	 * PathProb multiplies branch probabilities between this node and the root; fEvaluateToSelf
	 * decides whether this node's own branch is included.
	 */
	@Override
	public double recalculatePathProb(CalcRequirements calcReq, boolean fEvaluateToSelf) {
		CalcRequirements calcRequirements = setCalcReq(calcReq);
		return new PathProb(calcRequirements).getPathProbBetween(this, getTreeDocumentProxy().getRootAnalysisNode(), fEvaluateToSelf);
	}

	/**
	 * True only when the parent is a decision or logic node whose cache lists this node among its
	 * optimals; any exception, such as missing parent analysis data, yields false.
	 */
	public boolean isOptimal() {
		boolean isOptimal = false;
		try {
			if (parentNode instanceof DecisionAnalysisNode || parentNode instanceof LogicAnalysisNode) {
				AnalysisNodeCache cache = parentNode.getAnalysisData().getNodeCache();
				if (cache.getOptimals().contains(this)) {
					return true;
				}
			}
		}  catch (Exception e) { }
		return isOptimal;
	}

	@Override
	public Double cachedPathProb(Double probNow, Map<AnalysisNode, Object> decisionNodeCaches) {
		AnalysisNode prevNode = this;
		AnalysisNode currentNode = getParentNode();
		double pathProbBetween = 1.0;
		var rootAnalysisNode = getTreeDocumentProxy().getRootAnalysisNode();
		// The second test never changes inside the loop: it makes the root answer 1.0 at once.
		while (currentNode != null && this != rootAnalysisNode) {
			switch (currentNode.getType()) {
				case ANONYMOUS_NODE:
					break;
				case TERMINAL_NODE:
					break;
				case DECISION_NODE:
				case NADIR_NODE:
				case SUMMATION_NODE:
					AnalysisNodeCache nodeCache = prevNode.getNodeCache();
					if (nodeCache != null) {
						// Tests whether this node, not prevNode, is among the optimals of
						// prevNode's cache; if not, the factor is skipped, leaving the product
						// unchanged.
						if (nodeCache.getOptimals().contains(this)) {
							if (probNow == null) {
								return null;
							}
							pathProbBetween *= probNow;
						}
					}
					break;
				case LOGIC_NODE:
				case CHANCE_NODE, TIME_NODE:
					// A cache supplied for the child overrides the child's own branch probability.
					AnalysisNodeCache cache = decisionNodeCaches == null? null: (AnalysisNodeCache) decisionNodeCaches.get(prevNode);
					if (cache != null) {
						pathProbBetween *= cache.getProbNow();
					} else {
						double branchProability = prevNode.getBranchProbability(0 ,0);
						pathProbBetween *= branchProability;
					}
					break;
				case MARKOV_NODE:
					return null;
				case LABEL_NODE:
					break;
				default:
					break;
			}
			prevNode = currentNode;
			currentNode = currentNode.getParentNode();
		}
		return pathProbBetween;
	}

	@Override
	public final double calcSubtreeEVs(CalcRequirements calcReq) {
		if (calcReq != null || analysisData == null || !analysisData.hasEV()) {
	        CalcRequirements calcRequirements = setCalcReq(calcReq);
	        localExpVal(calculateParentsStore(calcRequirements, false), calcRequirements);
		}
		EVStore store = getNodeCache().getEVStore();
		return store.getEV();
	}

	@Override
	public EVStore calculateParentsStore(CalcRequirements calcRequirements, boolean fEvaluateToSelf) {
		if (calcRequirements.getPrefs().allowPayoffsPriorToTerminalNodes()) {
			int numPayoffs = getNodeCache().getEVStore().getExtraValuesLength();
			EVStore parentsStore = new SimpleEVStore(numPayoffs);
			AnalysisNodeImpl currentNode = fEvaluateToSelf? this : getParentNode();
			if (currentNode != null) {
				Deque<AnalysisNodeImpl> nodes = new ArrayDeque<>();
				while (currentNode != null) {
					nodes.addFirst(currentNode);
					currentNode = currentNode.getParentNode();
				}
				// One scratch store is reset per ancestor and added into parentsStore, so each
				// node's payoffs are counted once.
				SimpleEVStore nodeStore = new SimpleEVStore(numPayoffs);
				double ev = 0;
				for (AnalysisNodeImpl node : nodes) {
					nodeStore.reset();
					ev += node.calculateEV(nodeStore, calcRequirements, true);
					parentsStore.incr(nodeStore);
				}
				setOutputEV(parentsStore, calcRequirements, ev);
			}
			return parentsStore;
		}
		return null;
	}

	/**
	 * Releases the calc requirements held by this node so their resources can be collected; the
	 * node then has none until setCalcReq runs again.
	 */
	@Override
	public void prepareGC() {
		if (analysisData != null) {
		CalcRequirements calcRequirements = analysisData.getCalcReq();
			if (calcRequirements != null) {
				calcRequirements.prepareGC();
				analysisData.setCalcReq(null);
			}
		}
	}

	@Override
	public final EVStore localExpVal(EVStore parentsStore, CalcRequirements calcReq) {
		final CalcRequirements calcRequirements = setCalcReq(calcReq);

		if (calcRequirements.preCalcChecks(this)) {

			EVStore nodeEVStore = getNodeCache().getEVStore();
			nodeEVStore.reset();

			try {
				analysisData.setEvStored(false);

				// Called for its effect alone, ahead of the subclass calculation; the returned
				// list is discarded.
				getKids();

				if (parentsStore == null) {
					// terminal or root node
					double ev = calculateAndStoreEVs(null, nodeEVStore, calcRequirements);
					setOutputEV(nodeEVStore, calcRequirements, ev);
					if (getType() == NodeType.TERMINAL_NODE) {
						// entry values are stored for terminal nodes only
						getNodeCache().getEntryEVStore().set(nodeEVStore);
					}
				}
				else if (getType() == NodeType.TERMINAL_NODE) {
					// terminal node
					double ev = calculateAndStoreEVs(null, nodeEVStore, calcRequirements);
					setOutputEV(nodeEVStore, calcRequirements, ev);
					getNodeCache().getEntryEVStore().set(nodeEVStore);
					nodeEVStore.incr(parentsStore);
				}
				else {
					// parent's values
					EVStore branchesEVStore = new SimpleEVStore(nodeEVStore.getExtraValuesLength());
					double evToParents = calculateEV(branchesEVStore, calcRequirements, true);
					setOutputEV(branchesEVStore, calcRequirements, evToParents);
					getNodeCache().getEntryEVStore().set(branchesEVStore);
					branchesEVStore.incr(parentsStore);
					if (!calcRequirements.isError()) {
						double ev = calculateAndStoreEVs(branchesEVStore, nodeEVStore,  calcRequirements);
						setOutputEV(nodeEVStore, calcRequirements, ev);
					}
				}

				if (!calcRequirements.isError()) {
					analysisData.setEvStored(true);
				}
				return nodeEVStore;
			}
			catch (WrappedException.WrappedNodeException ew) {
				LoggingUtil.getLog().debug("",ew);
				if (ew.getErrorData() != null) {
					// The labelled block lets codes other than ACTIVE_NOOPTIMALSTRATEGY jump out
					// and rethrow the original exception unchanged; only that code is rewrapped
					// with the calc requirements' error data.
					error: {
						if (ErrorInfo.ActiveErrors.ACTIVE_NOOPTIMALSTRATEGY == ew.getErrorData().getErrorCode()) {
							// An earlier error keeps its message; otherwise the text depends on
							// the EV type, with the generic text for any type other than rollback
							// or normal.
							if (!calcRequirements.isError()) {
								String msg = "Unable to evaluate node/subtree. Check tree structure and expressions.";
								if (calcRequirements.getTreePrefsData().evTyp == ExpValType.ev_rollback) {
									msg = "Optimal strategy not found.";
								}
								if (calcRequirements.getTreePrefsData().evTyp == ExpValType.ev_normal) {
									msg = "Optimal strategy not found at a point within sensitivity analysis range.";
								}
								calcRequirements.setError(msg, this.getTreeNodeMaster());
							}
							throw new WrappedException.WrappedNodeException(ew, calcRequirements.getErrorData());
						} else break error;
					}
				}
				throw ew;
			} catch (Exception e) {
				// Only the first error is recorded. Example: IllegalStateException("x") gives the
				// generic text, a blank line, then "IllegalStateException: x"; a plain
				// RuntimeException omits its class name.
				if (!calcRequirements.isError()) {
					String msg = "Unable to evaluate node/subtree. Check tree structure and expressions.";
					if (e.getMessage() != null && !e.getMessage().isEmpty()) {
						msg += "\n\n";
						if (e.getClass() != RuntimeException.class) {
							msg += e.getClass().getSimpleName() + ": ";
						}
						msg += e.getMessage();
					}
					calcRequirements.setError(msg, this);
				}
				LoggingUtil.getLog().error("", e);
				throw new WrappedException.WrappedNodeException(e, calcRequirements.getErrorData());
			}
		}
		return null;
	}

	@Override
	public EVStore calculateLocalMontePayoffs(AnalysisBatch analysisBatch) {
		EVStore nodeStore = null;
		if (analysisBatch.calcRequirements.getPrefs().allowPayoffsPriorToTerminalNodes()) {
			nodeStore = getNodeCache().getEVStore();
			double ev = calculateEV(nodeStore, analysisBatch.calcRequirements, true);
			setOutputEV(nodeStore, analysisBatch.calcRequirements, ev);
			if (getParentNode() != null) {
				nodeStore.incr(getParentNode().getNodeCache().getEVStore());
			}
		}

		return nodeStore;
	}

	/**
	 * Rollback that computes probabilities only skips payoffs and returns 0. With maxAttrToCalc
	 * above 0 the payoffs are first filled into nodeStore's extras and the result is picked from
	 * them; otherwise each needed payoff is parsed directly.
	 */
	protected double calculateEV(EVStore nodeStore, CalcRequirements calcReq, boolean fromBranchesOnly) {
		if (calcReq.getTreePrefsData().evTyp == ExpValType.ev_rollback &&
				calcReq.getTreePrefsData().calcReqData.getRbcalc() == PrefConst.RollbackCalculates.rbc_probs) {
			return 0.0;
		}
		double ev = 0;
		TreePreferencesCalcReqData pData = calcReq.getTreePrefsData().calcReqData;
		if ( pData.getMaxAttrToCalc() > 0) {
			ev = applyCalcMultiAttribute(calcReq, nodeStore, fromBranchesOnly);
			if (!calcReq.isError()) {
				ev = switch (pData.getCalcType()) {
					case ct_costEff -> {
						double cost = pData.isMultiAttr() ? ev : nodeStore.getExtra(pData.getCostPayoff());
						nodeStore.setCost(cost);
						double eff = nodeStore.getExtra(pData.getEffPayoff());
						nodeStore.setEff(eff);
						// Cost-effectiveness is cost over effect, e.g. 1000 / 4 = 250; an effect
						// of 0 gives an infinite or NaN ratio under Java double arithmetic.
						yield cost / eff;
					}
					case ct_simple -> nodeStore.getExtra(pData.getEffPayoff());
					case ct_benCost -> {
						double eff = nodeStore.getExtra(pData.getBenPayoff());
						nodeStore.setEff(eff);
						double cost = nodeStore.getExtra(pData.getCostPayoff());
						nodeStore.setCost(cost);
						// Net benefit is benefit minus cost, e.g. 5000 − 1200 = 3800.
						yield eff - cost;
					}
					case ct_multiAttr -> ev;
				};
			}
		} else {
			ev = switch (pData.getCalcType()) {
				case ct_simple -> evalPayoff(calcReq, calcReq.simplePayoff(), fromBranchesOnly);
				case ct_costEff -> {
					double cost = pData.isMultiAttr() ? applyCalcMultiAttribute(calcReq, nodeStore, fromBranchesOnly)
							: evalPayoff(calcReq, pData.getCostPayoff(), fromBranchesOnly);
					nodeStore.setCost(cost);
					double benefit = pData.isMultiAttr() ? nodeStore.getExtra(pData.getEffPayoff())
							: evalPayoff(calcReq, pData.getEffPayoff(), fromBranchesOnly);
					nodeStore.setEff(benefit);
					yield cost / benefit;
				}
				case ct_benCost -> {
					double benefitValue = evalPayoff(calcReq, pData.getBenPayoff(), fromBranchesOnly);
					nodeStore.setEff(benefitValue);
					double nmb = benefitValue;
					// After a failed benefit parse the cost is neither stored nor subtracted, so
					// the result is the benefit alone.
					if (!calcReq.isError()) {
						nodeStore.setCost(evalPayoff(calcReq, pData.getCostPayoff(), fromBranchesOnly));
						nmb -= evalPayoff(calcReq, pData.getCostPayoff(), fromBranchesOnly);
					}
					yield nmb;
				}
				case ct_multiAttr -> applyCalcMultiAttribute(calcReq, nodeStore, fromBranchesOnly);
			};
		}
		return ev;
	}

	/**
	 * Returns null when getPayoff finds nothing, so callers must test for null.
	 */
	private ParseableAnalyze getPayoffParseable(int index, boolean fromBranchesOnly) {
		Optional<Payoff> payoff = getPayoff(index, fromBranchesOnly);
	    return payoff.map(payoff1 -> ParseableAnalyze.getInstance(payoff1, getTreeDocumentProxy().getNumericFormatting())).orElse((null));
	  }
	/**
	 * The first payoff of the set with a non-null value decides the result; with fromBranchesOnly
	 * an empty value counts as absent and the search stops there.
	 */
	private Optional<Payoff> getPayoff(int index, boolean fromBranchesOnly) {
		for (Payoff payoff : getTreeNodeMaster().getPayoffs()) {
			if (payoff.getSet() == index && payoff.getValue() != null) {
				return fromBranchesOnly && payoff.getValue().isEmpty()? Optional.empty() : Optional.of(payoff);
			}
		}
		return Optional.empty();
	}

	/**
	 * Order: open the debug context, try the numeric term name when the payoff is missing or empty
	 * and preferences allow it, then parse the payoff itself. A missing payoff reports
	 * PERR_NODE_PAYOFF_EMPTY and yields 0.0; a parse error is shown, but the parsed value is still
	 * returned.
	 */
	private double evalPayoff(CalcRequirements calcReq, int index, boolean fromBranchesOnly) {
		ParserBag payoffBag = ParserBagFactory.getParserBag(this, calcReq, NodeStrings.whatString(
				NodeStrings.PWhat.pwhat_payoffParse));
		double res;

		if (calcReq != null) {
			if (calcReq.isSelectedDebug()) {
				Optional<Payoff> payoff = getPayoff(index, fromBranchesOnly);
				payoff.ifPresent(p -> {
					payoffBag.getDebugConsole().startContext(p);
					payoffBag.getDebugConsole().titleLine(p);
					payoffBag.getDebugConsole().parsingLine(payoffBag.getDebugConsole().getPayoffID(p),
							p.getValue(), 0, false);
				});
			}
		}
		ParseableAnalyze parseable = getPayoffParseable(index, fromBranchesOnly);
		if ((parseable == null || parseable.getValue().isEmpty()) && calcReq.getTreeDoc().getPreferences().AllowTermNameNums()) {
			String termName = getNumericPayoffName(index);
			if (termName != null) {
				res = payoffBag.parseDouble(termName);
				if (!payoffBag.isError()) {
					endDebugContext(calcReq, index, payoffBag, res, fromBranchesOnly);
					return res;
				}
			}
			// The parser pushed for the failed term-name attempt is popped so the payoff parse
			// starts clean.
			if (termName != null) {
				payoffBag.popParser(NodeStrings.whatString(NodeStrings.PWhat.pwhat_payoffParse));
			}
		}
		if (parseable != null) {
			res = payoffBag.parseDouble(parseable);
			if (payoffBag.isError()) {
				payoffBag.showError(parseable.getValue());
			}
			endDebugContext(calcReq, index, payoffBag, res, fromBranchesOnly);
			return res;
		} else {
			payoffBag.showError(calcReq, false, ParserEvaluationException.ParserErr.PERR_NODE_PAYOFF_EMPTY, null);
			endDebugContext(calcReq, index, payoffBag, 0.0, fromBranchesOnly);
			return 0.0;
		}
	}

	/**
	 * Closes the debug context opened in evalPayoff, looking the payoff up with the same arguments
	 * so both refer to the same payoff.
	 */
	private void endDebugContext(CalcRequirements calcReq, int index, ParserBag payoffBag, double res, boolean fromBranchesOnly) {
		if (calcReq != null) {
			if (calcReq.isSelectedDebug()) {
				Optional<Payoff> payoff = getPayoff(index, fromBranchesOnly);
				payoff.ifPresent(p -> {
					payoffBag.getDebugConsole().resultLine(p, res);
					payoffBag.getDebugConsole().endContext(p);
				});
			}
		}
	}

	/**
	 * Lets AnalysisUtilities drive the per-index payoff loop, each index parsed through
	 * evalPayoff.
	 */
	private double applyCalcMultiAttribute(CalcRequirements calcRequirements, EVStore evStore, boolean fromBranchesOnly) {
		return AnalysisUtilities.calculatePayoffs(calcRequirements, evStore, null, false, null,
		        i -> evalPayoff(calcRequirements, i, fromBranchesOnly));
	}

	public abstract EVStore localMonte(AnalysisBatch analysisBatch);

	/**
	 * A null argument means a fresh requirement is built and not stored here by this branch; a
	 * non-null one is stored in analysisData and returned unchanged.
	 */
	@Override
	public CalcRequirements setCalcReq(CalcRequirements calcRequirements) {
		if (calcRequirements == null) {
			// Guards against init running twice when the document proxy is missing.
			synchronized (this) {
				if (treeDocumentProxy == null) {
					init();
				}
			}
			calcRequirements = createCalcReq();
		} else {
			analysisData.setCalcReq(calcRequirements);
		}
		return calcRequirements;
	}

	/**
	 * Serialized on the document proxy and resets the UI-thread data for that document first. The
	 * anonymous AnalysisBase reports this node's parent as its analysis node. Returns null if
	 * creation fails; a failure while reaching the root's data is ignored.
	 */
	private CalcRequirements createCalcReq() {
			synchronized (treeDocumentProxy) {
					ThreadLocalStorage.setDataUIThread(null, treeDocumentProxy);
					CalcRequirements calcRequirements = new AnalysisBase() {

						@Override
						public com.dradalia.treeagepro.analysis.node.AnalysisNode getAnalysisNode() {
							return AnalysisNodeImpl.this.parentNode;
						};
					}.createCalcRequirements(treeDocumentProxy, this);
					if (calcRequirements == null) {
						return null;
				}
				analysisData.setCalcReq(calcRequirements);
				try {
					AnalysisNodeCalculationData anc = treeDocumentProxy.getRootAnalysisNode().getAnalysisData();
					CalcRequirements calcReq = anc.getCalcReq();
					if (calcReq == null) {
						// if the calcreq is not set in root yet, set the calcreq of current node to the root
						// so that future calls don't need to create calcreq again.
						anc.setCalcReq(calcRequirements);
					}
				} catch (Exception e) {
				}
				return calcRequirements;
			}
	}

	/**
	 * parentsStore is null for the root or a terminal node; otherwise it holds the entry EV plus
	 * the ancestors' totals.
	 */
	protected abstract double calculateAndStoreEVs(EVStore parentsStore, EVStore nodeStore, CalcRequirements calcRequirements);

	/**
	 * In cost-effectiveness mode the passed ev is replaced by the store's ratio, after inverting
	 * effectiveness for terminal and Markov nodes, and the monitor is checked for cancellation
	 * when no error is recorded; in other modes ev is stored as given.
	 */
	protected final void setOutputEV(EVStore nodeStore, CalcRequirements calcReq, double ev) {
		if (calcReq.isCE()) {
			NodeType type = treeNodeFacade.getTreeNodeMaster().getNodeType();
			if (type == NodeType.TERMINAL_NODE || type == NodeType.MARKOV_NODE) {
				calcReq.getTreeDoc().invertEffectiveness(nodeStore, calcReq);
			}
			nodeStore.calcRatio();
			ev = nodeStore.getEV();
			if (!calcReq.isError()) {
				getTreeDocumentProxy().checkMonitorIsCancelled(calcReq, this);
			}
		}
		nodeStore.setEV(ev);
	}

	public EVStore getMonteVal(AnalysisBatch analysisBatch) {
	    return localMonte(analysisBatch);
	}

	/**
	 * Each non-remainder child's probability is parsed (calcBranchProb writes it into the child's
	 * cache) and summed; a missing expression or a second remainder stops with an error.
	 */
	protected final void storeBranchProbs(CalcRequirements calcReq) {
		if (calcReq.isError())
			return;

		double sum = 0;
		AnalysisNode remainder = null;
		for (IAnalysisNodeProxy child : kids) {
			AnalysisNode childNode = (AnalysisNode) child;
			if (child.getProbabilityParseable() == null) {
				calcReq.setError(
						"Probability expression is missing at " + getNodeAlias(child.getTreeNodeMaster()),
						child.getTreeNodeMaster());
				return;
			}
			if (child.getProbabilityParseable().isProbRemainder()) {
				if (remainder != null) {
					CheckSums.errorMsg(calcReq, CheckSums.probErr.prob_twoRemaindersErr, this, 0.0);
					return;
				}
				remainder = childNode;
			} else {
				double branchProb = childNode.calcBranchProb(calcReq);
				if (calcReq.isError())
					return;
				sum += branchProb;
			}
		}
		// Normalize example: 0.2 and 0.6 with no remainder scale to 0.25 and 0.75; 0.2 and 0.3
		// plus a remainder stay, and the remainder gets 0.5. A zero sum without remainder is not
		// divided.
		if (getTreeNodeMaster().getProbCoherency() == FlexType.NORMALIZE) {
			if ((remainder == null && sum != 0) || sum > 1) {
				// normalize among supplied probabilities.
				for (IAnalysisNodeProxy child : kids) {
					if (child != remainder) {
						AnalysisNodeCache childCache = ((AnalysisNode) child).getNodeCache();
						childCache.setProbNow(childCache.getProbNow() / sum);
					}
				}
			}
			if (remainder != null) {
				// give remainder whatever is left to 1, or nothing if sum is over 1.
				remainder.getNodeCache().setProbNow(sum > 1 ? 0 : 1 - sum);
			}
			calcReq.setProbSum(1);
		} else {
			if (remainder != null) {
				// if sum is over 1 this gives remainder a negative prob
				remainder.getNodeCache().setProbNow(1 - sum);
				if (sum <= 1) {
					calcReq.setProbSum(1);
				}
			} else {
				// Without a remainder the raw sum is recorded, e.g. 0.2 + 0.6 gives 0.8. With a
				// remainder and a sum above 1, no probability sum is set here.
				calcReq.setProbSum(sum);
			}
		}
	}

	/**
	 * On a parse error the error is shown and 0.0 is returned without touching the cache; on
	 * success the value is written to probNow. The debug context opens only when parsing output
	 * goes to the debug console.
	 */
	@Override
	public double calcBranchProb(CalcRequirements calcReq) {
		ParserBag pb = ParserBagFactory.getParserBag(this, calcReq, NodeStrings.whatString(NodeStrings.PWhat.pwhat_probParse));

		Probability prob = null;
		if(calcReq != null && (probabilityParseable != null)) {
		     if (calcReq.isOutputParsingToDebug()) {
		    	prob = treeNodeFacade.getTreeNodeMaster().getProb();
		    	if (prob != null) {
		    		pb.getDebugConsole().startContext(prob);
		    		pb.getDebugConsole().titleLine(prob);
		    	}
		    }
		}
	    double value = pb.parseDouble(probabilityParseable);
	    if (pb.isError()) {
	      pb.showError(probabilityParseable.getValue());
	      if (prob != null) {		// endContext last in case skipping due to error
	    	  pb.getDebugConsole().resultLine(prob, value);
	    	  pb.getDebugConsole().endContext(prob);
	      }
	      return 0.0;
	    }
	    if (prob != null) {		// endContext last in case skipping due to error
	    	pb.getDebugConsole().resultLine(prob, value);
	    	pb.getDebugConsole().endContext(prob);
	    }
		getNodeCache().setProbNow(value);
	    return value;
	}

	@Override
	public Object evaluate(String expr, boolean validate) {
		return new NodeEvaluator(this).evaluate(expr, validate, null);
	}

	@Override
	public double evaluateNumeric(String expr, boolean validate) {
		return new NodeEvaluator(this).evaluateNumeric(expr, validate, null);
	}

	@Override
	public double evalProb(CalcRequirements calcReq, boolean fEvaluateToSelf) {
	    if (calcReq.isError())
	      return 0.0;

	    AnalysisNodeCache nodeCache = getNodeCache();

	    if (calcReq.evalProbReturnCache())
	      return nodeCache.getProbNow();

	    double prob;

	    if (treeNodeFacade.getProbabilityParseable(getTreeDocumentProxy().getNumericFormatting()) != null
	    		&& probabilityParseable.isProbRemainder()) {
	    	prob = 1.0;
	    	for (var child : parentNode.getKids()) {
	    		if (this != child) {
	    			prob -= ((AnalysisNode) child).calcBranchProb(calcReq);
	    		}
	    	}
	    } else {
	      prob = calcBranchProb(calcReq);
	    }
		nodeCache.setProbNow(prob);
		return prob;
	}

	@Override
	public int checkNodeFunctionCount(boolean isIncrement, int caller) {
		if(isIncrement){
			int count = 0;
			if(nodeFunctionCount != null){
				if(nodeFunctionCount.get(caller) != null) {
					count = nodeFunctionCount.get(caller) + 1;
					if(count > 100) {
						throw new EvaluationException("Node-type function is recursive");
					}
				}
			}

			if(nodeFunctionCount == null) {
				count = 1;
				nodeFunctionCount = new HashMap<Integer, Integer>();
			}
			nodeFunctionCount.put(caller, count);
			return count;
		} else {
			if(nodeFunctionCount.get(caller) != null) {
				nodeFunctionCount.remove(caller);
			}
			return 0;
		}
	}

	/**
	 * The event text is split on literal backslashes; e.g. "12\7" gives "7" for index 1, while
	 * index 2 is out of range and the whole "12\7" is returned.
	 */
	private String getNumericPayoffName(int index) {
		String event = TreeNodeProxyUtilities.getLinearEvent(this, 0);
		String[] names = event.split("\\\\");
		if (names.length > index) {
			event = names[index];
		}
		return event;
	}

	@Override
	public AnalysisNodeCalculationDataImpl getAnalysisData() {
		return analysisData;
	}

	/**
	 * Replaces the data with a temporary wrapper around the given cache, dropping any stored flag
	 * and calc requirements.
	 */
	public void setTemporaryAnalysisData(AnalysisNodeCache nodeCache) {
		analysisData = new AnalysisNodeTempCalculationData(this, nodeCache);
	}

	@Override
	public void setCacheIndex(int index) {
		// Creates fresh calculation data for the index, so earlier EV state is discarded.
		analysisData = new AnalysisNodeCalculationDataImpl(index, this);
	}

	@Override
	public int getCacheIndex() {
		return analysisData.getCacheIndex();
	}

	@Override
	public boolean isDecis() {
		return getType() == NodeType.DECISION_NODE || getType() == NodeType.NADIR_NODE;
	}

	public EVStore getEVStore() {
		return getNodeCache().getEVStore();
	}

	@Override
	public EVStore getExpectedValues() {
		if (analysisData.isEvStored()) {
			return getEVStore();
		}
		calcSubtreeEVs(null);
		return getEVStore();
	}

	/**
	 * When the EV is not stored yet, the path probability is recomputed first with the calc
	 * requirements of the parser bag at bagIndex, so probNow is filled.
	 */
	public double getBranchProbability (int variableIndex, int bagIndex) {
		if (!analysisData.isEvStored()) {
			// probability may not have been calculated yet.
			recalculatePathProb(getParserBagList().getParserBags().get(bagIndex).getContext().cr,true);
		}
		return getNodeCache().getProbNow();
	}

	public void overrideProbabilityParseable(ParseableAnalyze override) {
		this.probabilityParseable = override;
	}

	@Override
	public void deserialize() {
		if (getTreeDocumentProxy().getGlobals().getCloneSubtreeManager().deserialize(this, kids)) {
			if (treeNodeFacade.getTreeNodeKids() != null) {
				for(IAnalysisNodeProxy kid : kids) {
					treeNodeFacade.getKids().add(kid.getTreeNodeFacade());
				}
			}
		}
	}

	private void setParentNode(AnalysisNodeImpl newParent) {
		parentNode = newParent;
	}

	@Override
	public void serialize() {
		for (IAnalysisNodeProxy kid : kids) {
			AnalysisNodeImpl anKid = (AnalysisNodeImpl) kid;
			anKid.setParentNode(null);
		}

		getTreeDocumentProxy().getGlobals().getCloneSubtreeManager().serialize(this, kids);

		for (IAnalysisNodeProxy kid : kids) {
			AnalysisNodeImpl anKid = (AnalysisNodeImpl) kid;
			anKid.setParentNode(this);
		}
	}

	/**
	 * Used in error messages: the trimmed label, or the name ID when the label is empty, in double
	 * quotes; a null node gives the unquoted word null.
	 */
	protected String getNodeAlias(TreeNode rawNode) {
		if (rawNode == null) {
			return "null";
		}
		var label = rawNode.getLabelTrimmed();
		if (label == null || label.isEmpty()) {
			label = rawNode.getNameID();
		}
		return String.format("\"%s\"", label);
	}

	/**
	 * Runs only while a Markov graph is active; the first kid that is not a Markov, chance or
	 * label node records an error and stops the analysis with a RuntimeException.
	 */
	protected void verifyMarkov(CalcRequirements calcRequirements) {
		if (calcRequirements.getMarkovInfoData()!= null && calcRequirements.getMarkovInfoData().currentMGraph != null) {
			for (IAnalysisNodeProxy kid : getKids()) {
				if (Arrays.asList(NodeType.MARKOV_NODE, NodeType.CHANCE_NODE, NodeType.LABEL_NODE).contains(kid.getType())) {
					continue;
				}
				String msg = "Unsupported node type for Markov analysis: " + kid.getType();
				calcRequirements.setError(msg, kid);
				throw new RuntimeException(msg);
			}
		}
	}

}
