/*
 * Collects per-stage Markov cohort results for a report by running a cohort analysis from one
 * analysis node and keeping per-stage, per-state and per-transition values. The constructor sets
 * up the calculation requirements, registers this object on the Markov info data while
 * `calcSubtreeEVs` runs, and then stores the analysis. Each `addGraphData` call appends one stage
 * atom to `stageAtoms` and records the Markov's state names once. `adjustGraphDataWCC` adds extra
 * reward to the latest stage atom. The `get*ReportDataItems` streams then flatten the stage atoms
 * into report rows, pairing each state atom with its recorded state info by position.
 */
package com.dradalia.treeagepro.analysis.reports.markov;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.PostAnalysis;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateCache;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovStateImpl;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovTransition;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovTransitionCache;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensDimension;
import com.dradalia.treeagepro.analysis.tree.ITreeCalculationPreferences;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.SimpleEVStore;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.IterableUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Acts both as a storable report filter item (through `saveParams`/`loadParams`) and as an adapter
 * factory that creates data managers for the report.
 */
public class MarkovCohortOutput extends AnalysisBase implements IPackagedReportFilterItem, IAdapterFactory {

    /**
     * Serves as both the subclass name and the key under which report parameters carry this
     * object.
     */
    public static final String PACKAGED_REPORT_NAME = MarkovCohortOutput.class.getSimpleName();

    public static final String PACKAGED_REPORT_KEY = PACKAGED_REPORT_NAME;

    // report options
    public static final String PARAM_EXTRA_PAYOFFS = "extraPayoffs";
    /**
     * Option key read in the constructor and parsed with `Boolean.parseBoolean`, so a missing or
     * non-"true" value turns collapsing off.
     */
    public static final String PARAM_COLLAPSE_TEMPS = "collapseTemps";
    public static final String PARAM_USE_SUM_FOR_COHORT = "useSumForCohort";

    /**
     * The packaged report name doubles as the subclass name.
     */
    @Override public String getSubClassName() {
        return PACKAGED_REPORT_NAME;
    }

    @Override public final String getSuperClassKey() {
        return PACKAGED_REPORT_KEY;
    }

    /**
     * Only these seven fields round-trip through saved parameters; the keys must match those read
     * in `loadParams`.
     */
    @Override public void saveParams(Map<String, Object> params) {
        final IPackagedReportFilterItem.Saver saver = new Saver(this);
        saver.put(params, "db", db);
        saver.put(params, "analysisNodeInfo", analysisNodeInfo);
        saver.put(params, "markovs", markovs);
        saver.put(params, "hasTemps", hasTemps);
        saver.put(params, "isCE", isCE);
        saver.put(params, "collapseTemps", collapseTemps);
        saver.put(params, "useSumForCohort", useSumForCohort);
    }

    /**
     * Restores the fields written by `saveParams`. Fields not listed, such as `stageAtoms`,
     * `params` and `treeDoc`, keep the values of the instance this is called on.
     */
    @Override public void loadParams(IAdapterFactory adapterFactory, Map<String, Object> params) {
        final IPackagedReportFilterItem.Loader loader = new Loader(adapterFactory, this);

        db = loader.get(params, "db");
        analysisNodeInfo = loader.get(params, "analysisNodeInfo");
        markovs = loader.get(params, "markovs");
        hasTemps = loader.get(params, "hasTemps");
        isCE = loader.get(params, "isCE");
        collapseTemps = loader.get(params, "collapseTemps");
        useSumForCohort = loader.get(params, "useSumForCohort");

    }

    /**
     * Only the exact report name of the data manager yields an adapter, and each match gets a
     * fresh manager. Every other object, and null, yields null. `adapterType` is not consulted.
     */
    @Override public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (adaptableObject == null)
            return null;

        // each use gets a new instance
        if (adaptableObject.equals(MarkovCohortDataManager.PACKAGED_REPORT_NAME)) {
            return new MarkovCohortDataManager();
        }

        return null;
    }

    /**
     * Lists the single adapter type that `getAdapter` can produce.
     */
    @Override public Class[] getAdapterList() {
        return new Class[]{MarkovCohortDataManager.class};
    }

    /**
     * Names one reported state row. `tunnelIndex` 0 is the state itself, and 1 and up are its
     * temporary tunnel copies.
     */
    public record MarkovStateInfo(NodeInfo nodeInfo, int stateIndex, int tunnelIndex) implements Serializable {}

    /**
     * `markovIndex` is the position in which the Markov node was first seen, and `weight` is the
     * path probability from `getMarkovWeight`. Both are fixed when the entry is created.
     */
    public record MarkovInfo(int markovIndex, String name, double weight, List<MarkovStateInfo> states) implements Serializable {}

    /**
     * Replaced in the constructor by a subtype-specific copy when the analysis is stored.
     */
    private SimpleParams params;
    private AnalysisNode analysisNode;
    private NodeInfo analysisNodeInfo;
    private TreeDocumentProxy treeDoc;

    /**
     * Indexed by markov node cache index.
     */
    private Map<Integer, MarkovInfo> markovs;

    private boolean isCE;
    /**
     * Holds one entry per `graphFullReport` call, in call order; `adjustGraphDataWCC` always works
     * on the last one.
     */
    private ArrayList<MStageAtom> stageAtoms;

    /**
     * Initialised to false in the constructor and never set elsewhere in this class.
     */
    private boolean hasTemps;

    private boolean collapseTemps;
    public boolean useSumForCohort;

    private TreeGlobalsCache tgc;
    /**
     * Set to null by the first `prepareGC` call, which is what makes a second call release the
     * remaining fields instead.
     */
    private AnalysisBase.CalcRequirements cr;

    /**
     * Created on first request, then reused.
     */
    protected MarkovCohortDataManager db;

    /**
     * Leaves every field unset; meant to be filled by `loadParams`.
     */
    public MarkovCohortOutput() {
    }

    public MarkovCohortOutput(AnalysisNode analysisNode, boolean extendedReport, SimpleParams params) {
        this(analysisNode, extendedReport, params, null);
    }

    /**
     * Runs the whole analysis during construction. Any failure is recorded in the error data
     * rather than thrown, so callers should check `isError()` afterwards.
     */
    public MarkovCohortOutput(AnalysisNode analysisNode, boolean extendedReport, SimpleParams params, SensDimension sensDim) {
        this.params = params;
        setMonitor(params.getMonitor());
        // Reads the option before the analysis runs, because `graphFullReport` and
        // `saveStateNames` branch on it.
        this.collapseTemps = Boolean.parseBoolean((String)params.getOptions().get(PARAM_COLLAPSE_TEMPS));

        hasTemps = false;

        // A `LinkedHashMap` keeps Markov nodes in first-seen order, which matches the
        // `markovIndex` values handed out in `graphFullReport`.
        markovs = new LinkedHashMap<>();

        treeDoc = analysisNode.getTreeDocumentProxy();
        this.analysisNode = analysisNode;

        analysisNodeInfo = NodeInfo.getNodeInfo(analysisNode.getTreeNodeMaster());

        stageAtoms = new ArrayList<>();

        isCE = treeDoc.getPreferences().isCE();

        // Obtains fresh calculation requirements from the analysis node; `tgc` and the error data
        // are taken from them.
        cr = analysisNode.setCalcReq(null);

        // init tree globals cache
        tgc = cr.getTreeGlobalsCachePreCalc();

        setErrorData(getCalcRequirements().getErrorData());

        // If the utility check fails, the constructor stops here with an error message: no
        // analysis runs, `markovs` stays empty and nothing is stored.
        if (treeDoc.getPreferences().CheckUtil() == false) {
            getErrorData().setErrorMessage("Utility function check failed.");
            return;
        }

        // Applies the sensitivity dimension to the calculation requirements before preparation, so
        // the cohort is computed at that value.
        if (sensDim != null)
            sensDim.pushIntoVariable(cr, 1);

        // preparation
        PostAnalysis.preAnalysis(getCalcRequirements(), this);

        // The Markov info data points back to this object only while `calcSubtreeEVs` runs, and is
        // reset to null right after so the reference is not left behind.
        if (isError() == false) {

            // store state information about original tree
            // and then do analysis
            getCalcRequirements().getMarkovInfoData().currentMGraph = this;
            getCalcRequirements().getMarkovInfoData().extendedReport = extendedReport;
            this.analysisNode.calcSubtreeEVs(getCalcRequirements());
            getCalcRequirements().getMarkovInfoData().currentMGraph = null;
        }

        if (getCalcRequirements().isError() == false) {
            PostAnalysis.postAnalysis(getCalcRequirements(), this);
        }

        // Rebuilds the parameters with the MARKOV or MARKOV_EXTENDED subtype. If that constructor
        // throws, the exception is logged and the original parameters are stored instead.
        if (!params.isFromAbstract() && !getCalcRequirements().isError()) {
            try {
                final SimpleParams params2 = new SimpleParams(this.analysisNode,
                        extendedReport ? StoredAnalysisPrefs.AnalysisSubtype.MARKOV_EXTENDED : StoredAnalysisPrefs.AnalysisSubtype.MARKOV);
                params2.setMonitor(params.getMonitor());
                params = params2;
            } catch (UnsupportedOperationException ignored) {
                LoggingUtil.getLog().error("", ignored);
            }

            // A failure to store the analysis is logged and swallowed, so the computed report data
            // is still usable.
            try {
                params.storeNewAnalysis();
            } catch (Exception ignored) {
                LoggingUtil.getLog().error("", ignored);
            }
        }
    }

    @Override public AnalysisNode getAnalysisNode() {
        return analysisNode;
    }

    public boolean hasTemps() {
        return hasTemps;
    }

    /**
     * Releases memory in two steps. The first call drops the calculation requirements and globals
     * cache; a later call, made once `cr` is null, clears the stage atoms, the parameters and the
     * node references.
     */
    @Override public void prepareGC() {
        if (getCalcRequirements() != null) {
            getCalcRequirements().prepareGC();
            cr = null;
            tgc = null;
        } else {
            super.prepareGC();
            stageAtoms.clear();
            params.prepareGC();
            treeDoc = null;
            analysisNode = null;
        }
    }

    /**
     * @return {@code true} if the node needs to be expanded.
     */
    public boolean addGraphData(MarkovAnalysisNode markovAnalysisNode, boolean extendedReport) {
        graphFullReport(markovAnalysisNode, extendedReport);
        saveStateNames(markovAnalysisNode);

        return false;
    }

    /**
     * Fills the state list only on the first call for a given Markov node. Later calls find it
     * non-empty and return, so later stages reuse the same names.
     */
    private void saveStateNames(MarkovAnalysisNode markovAnalysisNode) {
        // Relies on `graphFullReport` having created the entry first; `addGraphData` calls it
        // before this method.
        final List<MarkovStateInfo> stateNames = markovs.get(markovAnalysisNode.getCacheIndex()).states;
        if (!stateNames.isEmpty())
            return;

        // insert state name(s)
        for (int i = 0; i < markovAnalysisNode.getKids().size(); i++) {
            IAnalysisNodeProxy stateNode = markovAnalysisNode.getKids().get(i);
            final NodeInfo nodeInfo = NodeInfo.getNodeInfo(stateNode.getTreeNodeMaster(), TreeNodeProxyUtilities.getLinearEvent(stateNode, 0));
            stateNames.add(new MarkovStateInfo(nodeInfo, i, 0));
        }

        // Tunnel rows are added after all the main states. A state with 3 temporary states adds
        // entries for tunnel 1 and tunnel 2, named from the state's own name. When tunnels are
        // collapsed, no tunnel rows exist.
        if (!collapseTemps) {
            for (int startStateIndex = 0; startStateIndex < markovAnalysisNode.getStates().size(); startStateIndex++) {
                final MarkovState startMarkovState = markovAnalysisNode.getStates().get(startStateIndex);
                final int numberOfTemporaryStates = startMarkovState.getTunnelMaxTempStates();
                if (numberOfTemporaryStates > 1) {
                    for (int tunnelIndex = 1; tunnelIndex < numberOfTemporaryStates; tunnelIndex++) {
                        final String startStateName = TreeNodeProxyUtilities.getLinearEvent(startMarkovState.getMarkovProxy(), 0);
                        final NodeInfo nodeInfo = NodeInfo.getNodeInfo(startMarkovState.getMarkovProxy().getTreeNodeMaster(),
                            MarkovStateImpl.makeTunnelName(startStateName, tunnelIndex));
                        stateNames.add(new MarkovStateInfo(nodeInfo, startStateIndex, tunnelIndex));
                    }
                }
            }
        }
    }

    /**
     * Multiplies the branch probabilities on the path from the Markov node up to the analysis
     * node. Label parents are passed through, and any other non-chance parent ends the walk. For
     * example, a Markov node on a 0.5 branch under a chance node, which itself hangs from a 0.3
     * branch of another chance node, gets a weight of 0.15.
     */
    private double getMarkovWeight(MarkovAnalysisNode markovAnalysisNode) {
        double probNow = 1.0;
        AnalysisNode node = markovAnalysisNode;
        // The walk also stops at the root, so a Markov node outside the analysis node's subtree is
        // weighted by its whole path to the root.
        while (node != analysisNode && node.getParentNode() != null) {
            final AnalysisNode parent = node.getParentNode();
            final NodeType nodeType = parent.getType();
            // The probability of `node`, not `parent`, is used, because it is the branch leaving
            // the chance parent.
            if (nodeType == NodeType.CHANCE_NODE)
                probNow *= node.getNodeCache().getProbNow();
            else if (nodeType != NodeType.LABEL_NODE)
                break;
            node = node.getParentNode();
        }
        return probNow;
    }

    /**
     * Add one Markov graph's data to the main graph data.
     */
    private void graphFullReport(MarkovAnalysisNode markovNode, boolean extendedReport) {
        int markovCacheIndex = markovNode.getCacheIndex();

        MarkovInfo mi = markovs.get(markovCacheIndex);

        // The weight is computed on every call but only used when the entry is first created;
        // later stages keep the first weight.
        final double probNow = getMarkovWeight(markovNode);

        // `markovs.size()` before insertion gives sequential indices 0, 1, 2… in first-seen order.
        if (mi == null) {
            mi = new MarkovInfo(markovs.size(), markovNode.getLabelTrimmed(), probNow, new ArrayList<>());
            markovs.put(markovCacheIndex, mi);
        }

        // init report level values
        short maxAttrToCalc = (treeDoc.getPreferences().getReportExtraAttributes() > 0) ? treeDoc.getPreferences().MaxAttrToCalc() : 0;
        // Extra attributes are allocated only when the preferences ask the report to show them;
        // otherwise the stores hold just the base values.
        final EVStore stageRwd = new SimpleEVStore(maxAttrToCalc);
        // The current stage number is read from the globals identifier table, so each call records
        // the stage that is being calculated at that moment.
        final int pgid = tgc.getIdentifierTables().gMarkovStage.getValueRawInt();

        // add new graph to main stage atoms
        final MStageAtom stageAtom = new MStageAtom(pgid, markovCacheIndex, maxAttrToCalc, tgc, extendedReport);

        // state atoms - main conditions
        for (MarkovState markovState : markovNode.getStates()) {
            final int maxStates = markovState.getTunnelMaxTempStates();
            // Only states that actually have tunnels (more than one temporary state) are
            // collapsed, and only when the option is on.
            final boolean collapseTunnel = collapseTemps && maxStates > 1;

            MarkovStateCache mcache = markovState.getMarkovStateCache(0);

            // One store is reused across the loop: `set` overwrites it with the base state's stage
            // reward before the tunnel stages are added.
            stageRwd.set(mcache.stageRwd);

            // With collapsing, the probability sums tunnel 0 through the last one. For example,
            // 0.10 + 0.05 + 0.02 gives 0.17 for a state with three temporary states.
            double prob = mcache.getLastStageProb();
            if (collapseTunnel) {
                for (int tunnelIndex = 1; tunnelIndex < maxStates; tunnelIndex++) {
                    final MarkovStateCache cache = markovState.getMarkovStateCache(tunnelIndex);
                    prob += cache.getLastStageProb();
                    stageRwd.incr(cache.stageRwd);
                }
            }

            MStateAtom stateAtom = new MStateAtom(pgid, maxAttrToCalc, prob, mcache, stageRwd, extendedReport,
                markovState.getMarkovSubtreeCacheIndex(), markovState.getTreeNode().getTreeNodeMaster().getNodeType(),
                markovState.getTreeNode().getTreeNodeMaster().getNodeSubtype(), collapseTunnel);

            // tally collapsed values
            if (collapseTunnel) {
                // Adds each tunnel's rewards into the state atom so that the single collapsed row
                // carries the totals. Reward stores that the atom did not allocate (null) are
                // skipped.
                for (int tunnelIndex = 1; tunnelIndex < maxStates; tunnelIndex++) {
                    final MarkovStateCache cache = markovState.getMarkovStateCache(tunnelIndex);
                    if (stateAtom.stateReward != null)
                        stateAtom.stateReward.incr(cache.stateReward);
                    if (stateAtom.startupReward != null)
                        stateAtom.startupReward.incr(cache.startupReward);
                    if (stateAtom.eventReward != null)
                        stateAtom.eventReward.incr(cache.eventReward);
                    if (stateAtom.startupEventReward != null)
                        stateAtom.startupEventReward.incr(cache.startupEventReward);
                    if (stateAtom.transitionReward != null)
                        stateAtom.transitionReward.incr(cache.transitionReward);
                    if (stateAtom.cycleRewardBeforeWCC != null)
                        stateAtom.cycleRewardBeforeWCC.incr(cache.cycleRewards.getFirst());
                    if (stateAtom.cycleRewardAfterWCC != null)
                        stateAtom.cycleRewardAfterWCC.incr(cache.cycleRewards.getFirst());
                }
            }

            // The atom is registered under the tunnel-0 cache, which is the key
            // `adjustGraphDataWCC` uses to find collapsed states.
            stageAtom.addState(mcache, stateAtom);

            // Transitions for tunnel 0 are added right after their state; with collapsing,
            // `addTransition` folds all tunnels into them.
            addTransitions(stageAtom, markovState, maxAttrToCalc, 0, maxStates);
        }

        // temp states
        if (!collapseTemps) {
            // Tunnel state atoms are appended after all the main state atoms. This is the same
            // order in which `saveStateNames` lists tunnel rows, and the report streams pair the
            // two lists by position.
            for (MarkovState markovState : markovNode.getStates()) {
                final int maxStates = markovState.getTunnelMaxTempStates();
                for (int tunnelIndex = 1; tunnelIndex < maxStates; tunnelIndex++) {
                    final MarkovStateCache cache = markovState.getMarkovStateCache(tunnelIndex);
                    final double prob = cache.getLastStageProb();
                    // The node ID is the state's subtree cache index offset by the tunnel index,
                    // so tunnel copies get distinct IDs.
                    stageAtom.addState(cache, new MStateAtom(pgid, maxAttrToCalc, prob, cache, cache.stageRwd, extendedReport,
                        markovState.getMarkovSubtreeCacheIndex() + tunnelIndex, markovState.getTreeNode().getTreeNodeMaster().getNodeType(),
                        markovState.getTreeNode().getTreeNodeMaster().getNodeSubtype(), false));

                    addTransitions(stageAtom, markovState, maxAttrToCalc, tunnelIndex, maxStates);
                }
            }
        }

        stageAtoms.add(stageAtom);
    }

    private void addTransitions(MStageAtom stageAtom, MarkovState markovState, int maxAttrToCalc, int tunnelIndex, int maxStates) {
        // Transitions are gathered only for extended reports, going by the flag set in the
        // constructor.
        if (cr.getMarkovInfoData().extendedReport) {
            for (IAnalysisNodeProxy child : markovState.getMarkovProxy().getKids()) {
                addTransition(stageAtom, child, maxAttrToCalc, tunnelIndex, maxStates);
            }
        }
    }

    /**
     * Walks the transition subtree below a state depth-first, adding one atom per node that has a
     * cache for this tunnel.
     */
    private void addTransition(MStageAtom stageAtom, IAnalysisNodeProxy node, int maxAttrToCalc, int tunnelIndex, int maxStates) {
        MarkovSubtreeNode proxy = (MarkovSubtreeNode)node;
        MarkovTransition markovTransition = (MarkovTransition)proxy.getMarkovStateOrTransition();

        // This must match the decision in `graphFullReport`, so that collapsed states get
        // collapsed transitions.
        boolean collapseTunnel = collapseTemps && maxStates > 1;
        String baseTransitionName = TreeNodeProxyUtilities.getLinearEvent(proxy, 0);
        // Tunnel transitions get the tunnel-suffixed name; tunnel 0 keeps the plain name.
        String transitionName = tunnelIndex == 0 ? baseTransitionName : MarkovStateImpl.makeTunnelName(baseTransitionName, tunnelIndex);
        MarkovSubtreeNode parent = (MarkovSubtreeNode)proxy.getParentNode();
        // Child and parent IDs are both shifted by the tunnel index, so that the links stay within
        // one tunnel copy.
        int childIndex = markovTransition.getMarkovSubtreeCacheIndex() + tunnelIndex;
        NodeType nodeType = node.getTreeNodeMaster().getNodeType();
        NodeSubtype nodeSubtype = node.getTreeNodeMaster().getNodeSubtype();
        // A transition without a subtree parent is linked to ID 0.
        int parentIndex = parent == null ? 0 : parent.getMarkovStateOrTransition().getMarkovSubtreeCacheIndex() + tunnelIndex;
        // When collapsing, the tunnel-0 cache decides whether an atom is made at all. Caches
        // missing for the other tunnels are simply skipped in the sums.
        MarkovTransitionCache mcache = markovTransition.getMarkovTransitionCacheOrNull(collapseTunnel ? 0 : tunnelIndex);
        if (mcache != null) {
            MTransitionAtom transitionAtom;

            // Sums the probability over all tunnels, then reloads the tunnel-0 cache, because the
            // loop left `mcache` at the last tunnel.
            if (collapseTunnel) {
                double prob = mcache.prob;
                for (int j = 1; j < maxStates; j++) {
                    mcache = markovTransition.getMarkovTransitionCacheOrNull(j);
                    if (mcache != null) {
                        prob += mcache.prob;
                    }
                }

                mcache = markovTransition.getMarkovTransitionCacheOrNull(0);

                transitionAtom = new MTransitionAtom(transitionName, prob, maxAttrToCalc, mcache, childIndex, parentIndex, nodeType, nodeSubtype, collapseTunnel);

                // collapse extra tunnel temp states data
                for (int j = 1; j < maxStates; j++) {
                    mcache = markovTransition.getMarkovTransitionCacheOrNull(j);
                    if (mcache != null) {
                        transitionAtom.transitionReward.incr(mcache.transitionReward);
                    }
                }
            } else {
                // Without collapsing, the probability and rewards come straight from this tunnel's
                // cache.
                transitionAtom = new MTransitionAtom(transitionName, mcache.prob, maxAttrToCalc, mcache, childIndex, parentIndex, nodeType, nodeSubtype, collapseTunnel);
            }

            stageAtom.addTransition(transitionAtom);
        }

        // The recursion goes on even when this node has no cache, so deeper transitions are still
        // reported.
        for (IAnalysisNodeProxy child : proxy.getKids()) {
            addTransition(stageAtom, child, maxAttrToCalc, tunnelIndex, maxStates);
        }
    }

    /**
     * Adds a reward amount to the current stage's total and stage rewards, and to the matching
     * state atom. It needs at least one stage atom, and a state atom whose `stateReward`,
     * `stageReward` and `cycleRewardAfterWCC` are non-null.
     */
    public void adjustGraphDataWCC(final EVStore stageRwdCurrent, final MarkovState s, final MarkovStateCache mcache, final int tunnelIndex) {

        // The index works out to `size() - 1`, the most recently added stage atom.
        MStageAtom markovAtomCurrentStage = stageAtoms.get(stageAtoms.size() - 2 + 1);

        markovAtomCurrentStage.getTotalRwd().incr(stageRwdCurrent);
        markovAtomCurrentStage.getStageRwd().incr(stageRwdCurrent);

        MStateAtom stateAtom;

        // Collapsed tunnel states have no atoms of their own, so their amounts go to the atom
        // keyed by the base state cache.
        if (collapseTemps && tunnelIndex > 0) {
            stateAtom = markovAtomCurrentStage.getState(s.getMarkovStateCacheNoTunnel());
        } else {
            stateAtom = markovAtomCurrentStage.getState(mcache);
        }

        stateAtom.stateReward.incr(stageRwdCurrent);
        stateAtom.stageReward.incr(stageRwdCurrent);
        stateAtom.cycleRewardAfterWCC.incr(stageRwdCurrent);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<MStageAtom> getReportData() {
        return stageAtoms;
    }

    public SimpleParams getParams() {
        return params;
    }

    /**
     * Created lazily on first request and then reused; `loadParams` may set it in advance.
     */
    public MarkovCohortDataManager getTemporaryDatabase() {
        if (db == null) {
            db = MarkovCohortDataManager.create(this);
        }
        return db;
    }

    public boolean isCE() {
        return isCE;
    }

    /**
     * Produces one row per state per stage. Probabilities and rewards are scaled by the Markov's
     * weight, so the rows show each Markov's share of the whole analysis.
     */
    public Stream<MarkovWCCReportDataItem> getWCCReportDataItems() {
        return stageAtoms.stream().flatMap(msa ->
            {
                final MarkovInfo markovInfo = markovs.get(msa.getMarkovCacheIndex());
                // Rows follow the recorded state-info order, and each is paired by index with the
                // stage's state atom list.
                return IntStream.range(0, markovInfo.states.size()).mapToObj(stateIndex -> {
                    final MStateAtom msta = msa.getStates().get(stateIndex);
                    final MarkovStateInfo stateInfo = markovInfo.states.get(stateIndex);
                    // For example, a weight of 0.15 and a state probability of 0.4 give 0.06.
                    final double actualNodeProb = markovInfo.weight * msta.prob;
                    final EVStore actualNodeRwdCycle = copyAndMultiply(msta.cycleRewardBeforeWCC, markovInfo.weight);
                    final EVStore actualNodeRwdWCC = copyAndMultiply(msta.cycleRewardAfterWCC, markovInfo.weight);
                    final EVStore actualNodeRwdER = copyAndMultiply(msta.startupEventReward, markovInfo.weight);
                    final EVStore actualNodeRwdTransition = copyAndMultiply(msta.transitionReward, markovInfo.weight);
                    final EVStore actualStageRwd = copyAndMultiply(msa.getStageRwd(), markovInfo.weight);
                    final EVStore actualTotalRwd = copyAndMultiply(msa.getTotalRwd(), markovInfo.weight);
                    return new MarkovWCCReportDataItem(msa.getStage(), markovInfo.markovIndex, markovInfo.name, markovInfo.weight, stateInfo.stateIndex, stateInfo.tunnelIndex, msta.nodeID,
                        stateInfo.nodeInfo.getName(), msta.nodeType, msta.nodeSubtype, actualNodeProb,
                        actualNodeRwdCycle, actualNodeRwdWCC, actualNodeRwdER, actualNodeRwdTransition, actualStageRwd, actualTotalRwd);
                });
            }
        );
    }

    /**
     * Extended rows are not weighted: state rows, sorted by state then tunnel index, are followed
     * by transition rows, which carry null state and tunnel indices and a parent node ID.
     */
    public Stream<MarkovWCCExtendedReportDataItem> getWCCExtendedReportDataItems() {
        // With no Markov recorded, this returns an empty stream.
        if (markovs.isEmpty())
            return Stream.empty();

        return stageAtoms.stream().flatMap(msa -> {
            final MarkovInfo markovInfo = markovs.get(msa.getMarkovCacheIndex());
            return Stream.<MarkovWCCExtendedReportDataItem>concat(
                IntStream.range(0, markovInfo.states.size()).mapToObj(stateIndex -> {
                    final MStateAtom msta = msa.getStates().get(stateIndex);
                    final MarkovStateInfo stateInfo = markovInfo.states.get(stateIndex);
                    return new MarkovWCCExtendedReportDataItem(msa.getStage(), markovInfo.name(), stateInfo.stateIndex, stateInfo.tunnelIndex, msta.nodeID,
                        null, stateInfo.nodeInfo.getName(),
                        msta.nodeType, msta.nodeSubtype, msta.prob, msta.cycleRewardBeforeWCCFullUndiscounted, msta.cycleRewardBeforeWCCFullDiscounted, msta.cycleRewardBeforeWCC, msta.cycleRewardAfterWCC, msta.startupReward, msta.eventRewardFullUndiscounted, msta.eventRewardFullDiscounted, msta.eventReward, msa.getStageRwd(), msa.getTotalRwd());
                }).sorted(Comparator.<MarkovWCCExtendedReportDataItem>comparingInt(msaf -> msaf.stateIndex).thenComparingInt(msaf -> msaf.tunnelIndex)),
                msa.getTransitions().stream().map(msta -> {
                    // Transition rows carry only transition rewards; the state-only reward columns
                    // are null.
                    return new MarkovWCCExtendedReportDataItem(msa.getStage(), markovInfo.name(), null, null, msta.nodeID,
                        msta.parentNodeID, msta.name,
                        msta.nodeType, msta.nodeSubtype, msta.prob, null, null, null, null, null, msta.transitionRewardFullUndiscounted, msta.transitionRewardFullDiscounted, msta.transitionReward, msa.getStageRwd(), msa.getTotalRwd());
                })
            );
        });
    }

    /**
     * Same as the WCC rows, but reporting state and transition rewards instead of cycle, WCC and
     * event rewards.
     */
    public Stream<MarkovNonWCCReportDataItem> getNonWCCReportDataItems() {
        return stageAtoms.stream().flatMap(msa ->
            {
                final MarkovInfo markovInfo = markovs.get(msa.getMarkovCacheIndex());
                return IntStream.range(0, markovInfo.states.size()).mapToObj(stateIndex -> {
                    final MStateAtom msta = msa.getStates().get(stateIndex);
                    final MarkovStateInfo stateInfo = markovInfo.states.get(stateIndex);
                    // The Markov weight scales the probability and every reward column alike.
                    final double actualNodeProb = markovInfo.weight * msta.prob;
                    final EVStore actualNodeRwdMarkov = copyAndMultiply(msta.stateReward, markovInfo.weight);
                    final EVStore actualNodeRwdTransition = copyAndMultiply(msta.transitionReward, markovInfo.weight);
                    final EVStore actualStageRwd = copyAndMultiply(msa.getStageRwd(), markovInfo.weight);
                    final EVStore actualTotalRwd = copyAndMultiply(msa.getTotalRwd(), markovInfo.weight);
                    return new MarkovNonWCCReportDataItem(msa.getStage(), markovInfo.markovIndex, markovInfo.name, markovInfo.weight, stateInfo.stateIndex, stateInfo.tunnelIndex, msta.nodeID,
                        stateInfo.nodeInfo.getName(), msta.nodeType, msta.nodeSubtype, actualNodeProb,
                        actualNodeRwdMarkov, actualNodeRwdTransition, actualStageRwd, actualTotalRwd);
                });
            }
        );
    }

    /**
     * Unweighted, like the WCC extended rows: sorted state rows first, then the stage's
     * transitions.
     */
    public Stream<MarkovNonWCCExtendedReportDataItem> getNonWCCExtendedReportDataItems() {
        if (markovs.isEmpty())
            return Stream.empty();

        return stageAtoms.stream().flatMap(msa -> {
            final MarkovInfo markovInfo = markovs.get(msa.getMarkovCacheIndex());
            return Stream.<MarkovNonWCCExtendedReportDataItem>concat(
                IntStream.range(0, markovInfo.states.size()).mapToObj(stateIndex -> {
                    final MStateAtom msta = msa.getStates().get(stateIndex);
                    final MarkovStateInfo stateInfo = markovInfo.states.get(stateIndex);
                    return new MarkovNonWCCExtendedReportDataItem(msa.getStage(), markovInfo.name(), stateInfo.stateIndex, stateInfo.tunnelIndex, msta.nodeID,
                        null, stateInfo.nodeInfo.getName(),
                        msta.nodeType, msta.nodeSubtype, msta.prob, msta.stateRewardFullUndiscounted, msta.stateRewardFullDiscounted, msta.stateReward, msa.getStageRwd(), msa.getTotalRwd());
                }).sorted(Comparator.<MarkovNonWCCExtendedReportDataItem>comparingInt(msaf -> msaf.stateIndex).thenComparingInt(msaf -> msaf.tunnelIndex)),
                msa.getTransitions().stream().map(msta -> {
                    // Transition rows use their own name and the parent node ID instead of a
                    // recorded state info.
                    return new MarkovNonWCCExtendedReportDataItem(msa.getStage(), markovInfo.name(), null, null, msta.nodeID,
                        msta.parentNodeID, msta.name,
                        msta.nodeType, msta.nodeSubtype, msta.prob, msta.transitionRewardFullUndiscounted, msta.transitionRewardFullDiscounted, msta.transitionReward, msa.getStageRwd(), msa.getTotalRwd());
                })
            );
        });
    }

    /**
     * A null store stays null, so columns that were never allocated show as empty.
     */
    private static EVStore copyAndMultiply(EVStore evStore, double probNow) {
        if (evStore == null)
            return null;
        // Works on a copy so that the stored atom values are not changed by the scaling.
        final EVStore evStoreCopy = evStore.copy();
        evStoreCopy.multBy(probNow);
        return evStoreCopy;
    }

    public NodeInfo getAnalysisNodeInfo() {
        return analysisNodeInfo;
    }

    public Map<Integer, MarkovInfo> getMarkovs() {
        return markovs;
    }

    /**
     * Uses the state list of the first Markov recorded; `iterator().next()` throws
     * `NoSuchElementException` when none exists.
     */
    public List<NodeInfo> getStates() {
        final MarkovInfo first = markovs.values().iterator().next();
        return IterableUtil.mapList(first.states, markovStateInfo -> markovStateInfo.nodeInfo);
    }

    // -------------------------------------------------------------------------------
    // AnalysisBase implementation
    // -------------------------------------------------------------------------------

    final public AnalysisBase.CalcRequirements getCalcRequirements() {
        return cr;
    }

    public ITreeCalculationPreferences getTreeCalculationPrefs() {
        return cr.getPrefs();
    }

    // --------------------------------------------------------------
    // Utility methods for the report code

    public static List<NodeInfo> getMarkovStates(ReportParameters rp) {
        List<NodeInfo> markovStates;
        Map<String, Object> params = rp.getDataProviderParameters();
        // The report parameters may carry the output object itself under the packaged report key.
        MarkovCohortOutput mds = (MarkovCohortOutput)params.get(MarkovCohortOutput.PACKAGED_REPORT_KEY);
        if (mds == null) {
            // no output object: take the state names passed in the parameters
            markovStates = (List<NodeInfo>)params.get("markovStates");
        } else {
            // As in `getStates`, the first Markov's states are used, and at least one Markov entry
            // must exist.
            final MarkovInfo first = mds.markovs.values().iterator().next();
            markovStates = IterableUtil.mapList(first.states, markovStateInfo -> markovStateInfo.nodeInfo);
        }
        return markovStates;
    }

    /**
     * Returns true only when an output object is present and its flag is set; a missing object
     * counts as false.
     */
    public static boolean useSumForCohort(ReportParameters rp) {
        Map<String, Object> params = rp.getDataProviderParameters();
        final MarkovCohortOutput mds = (MarkovCohortOutput)params.get(MarkovCohortOutput.PACKAGED_REPORT_KEY);
        if (mds != null && mds.useSumForCohort)
            return true;
        return false;
    }

}
