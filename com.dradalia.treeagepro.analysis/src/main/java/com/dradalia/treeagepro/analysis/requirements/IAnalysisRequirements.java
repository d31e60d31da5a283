/*
 * Declares what an analysis run needs from its calculation context: scratch and new EV stores,
 * preference-derived flags, calc type, regional settings, weights and utility conversions,
 * thread-local data, debugging state, and the nested holders defined in CalcRequirementsData. It
 * also carries mutable per-run state that callers set and read back in pairs, such as the
 * probability sum, the current Markov cohort and the tree globals cache.
 */
package com.dradalia.treeagepro.analysis.requirements;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovCohort;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.parser.internal.DebugPaneParserInfo;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.threads.ThreadLocalData;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.preferences.DebuggingState;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCalcReqData;
import com.dradalia.treeagepro.util.math.RegionalSettings;

/** Consolidates all of the required variables to run an analysis
 */
public interface IAnalysisRequirements {
    void prepareGC();

    EVStore getTempEVStore();

    EVStore getTempEVStore2();

    DebugPaneParserInfo getDebugPaneParserInfo(ParserBag parserBag);

    AnalysisBase getAnalysis();

    boolean preCalcChecks(AnalysisNode self);

    void resetEVType(TreePreferencesCalcReqData.ExpValType evtype);

    EVStore createEVStore();

    double getWeight(int attr);

    int simplePayoff();

    /**
     * Value conversions depend on the node passed, not only on the value.
     */
    double EVToUtility(double value, AnalysisNode self);

    double UtilityToCE(double value, AnalysisNode node);

    void setDebuggingState(DebuggingState debuggingState);

    DebuggingState getDebuggingState();

    /**
     * The behavior is one of errorDefault, ignorePath or returnZero.
     */
    CalcRequirementsData.UnterminatedPathsBehavior getUnterminatedPaths();

    void setUnterminatedPaths(CalcRequirementsData.UnterminatedPathsBehavior behavior);

    /**
     * These getters return the CalcRequirementsData holders, whose public fields callers read and
     * write directly.
     */
    CalcRequirementsData.MarkovInfoCalcReqs getMarkovInfoData();

    void resetTreeGlobalsCache();

    int getThreadIndex();

    boolean isCE();

    boolean isWCC();

    boolean evalProbReturnCache();

    PrefConst.CalcType getCalcType();

    RegionalSettings getRegionalSettings();

    ThreadLocalData getThreadLocalData();

    CalcRequirementsData.SimulationInfoCalcReqs getSimInfoData();

    CalcRequirementsData.TreePreferenceCalcReqs getTreePrefsData();

    void setTreeGlobalsCache(TreeGlobalsCache treeGlobalsCache);

    CalcRequirementsData.CheckSumsCalcReqs getCheckSumsData();

    void setProbSum(double probSum);

    double getProbSum();

    void setCurrMarkov(MarkovCohort markovElement);

    MarkovCohort getCurrMarkov();

    TreeDocumentProxy getTreeDoc();

    TreeGlobalsCache getTreeGlobalsCache();
}
