/*
 * Evaluates a node function, returning one node's result chosen by an attribute code while another
 * calculation is under way. The constructor takes the thread's data, requirements, preferences and
 * pre-calculation globals cache once. doNodeFunc guards recursion depth with a counter on that top
 * globals cache, prepares a nested globals cache, runs nodeFuncDoCalc and then nodeFuncPostCalc,
 * which must follow to undo the counter increment and to surface errors.
 */
package com.dradalia.treeagepro.analysis.node.internal;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;
import com.dradalia.treeagepro.analysis.threads.ThreadLocalData;
import com.dradalia.treeagepro.analysis.threads.ThreadLocalStorage;
import com.dradalia.treeagepro.analysis.tree.internal.NestedTGCacheData;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.analysis.tree.internal.TreePreferencesAnalyze;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.functions.NodeFunctions;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordInt;

/**
 * Perform model functions
 */
public class NodeFunctionAnalysis extends AnalysisBase {
    public enum NodeFuncStat {
        getMean,
        cacheStats_getMean,
        cacheStats_getMedian,
        cacheStats_getMode,
        cacheStats_getStdDev,
        cacheStats_get10,
        cacheStats_get90,
        cacheStats_get025,
        cacheStats_get975
        ;
    }
    protected ThreadLocalData data;
    protected AnalysisBase.CalcRequirements calcRequirements;
    protected TreeDocumentProxy td;
    protected AnalysisNodeImpl calc;
    protected int attr;
    protected TreeGlobalsCache topTGC;
    protected TreePreferencesAnalyze prefs;

    protected static final int MAX_NODE_FUNC_RECURSE = 100;

    public NodeFunctionAnalysis(AnalysisNodeImpl calcIn, int attrIn) {
        data = (ThreadLocalData) ThreadLocalStorage.getData(calcIn.getTreeDocumentProxy());
        calcRequirements = data.getCalcRequirements();
        td = calcIn.getTreeDocumentProxy();
        calc = calcIn;
        attr = attrIn;
        prefs = calcRequirements.getPrefs();
        topTGC = calcRequirements.getTreeGlobalsCachePreCalc();
    }

    @Override
    public AnalysisNode getAnalysisNode() {return calc;}

    public double doNodeFunc() {
        // Node function (different than node attribute)
        boolean needNestableTGC = false;
        TreeSpecialKeywordInt ctNestedTGC = topTGC.getIdentifierTables().ctNestedTGC;
        // A positive counter means this call runs inside another node function and needs a
        // nestable cache; a value of 101 or more aborts.
        if (ctNestedTGC.getValueRawInt() > 0) {
            needNestableTGC = true;
            if (ctNestedTGC.getValueRawInt() > MAX_NODE_FUNC_RECURSE) {
                throw new EvaluationException("Too many recursions in function Node");
            }
        }
        calcRequirements.getThreadLocalData().checkNodeCaches(td.getRootAnalysisNode());
        TreeGlobalsCache tgcEffective = calcRequirements.getTreeGlobalsCacheCurrent();
        boolean incrementedCT = false;
        NestedTGCacheData cacheData = tgcEffective.getNestedCacheData();
        // A null or different nested cache means this level was not yet entered, so the counter is
        // raised and the flag lets nodeFuncPostCalc lower it. Example: counter 0 and no nested
        // cache gives counter 1, the nested cache set to tgcEffective, and counter 0 after the
        // post step.
        if (cacheData.getNestedTGC() != tgcEffective) {
            ctNestedTGC.incrValueRawInt(1);
            incrementedCT = true;
        }
        if (needNestableTGC) {
            // A new globals cache derived from tgcEffective is built only if none exists; an
            // existing one is reused.
            if (cacheData.getNestedTGC() == null) {
                cacheData.setNestedTGC(new TreeGlobalsCache(calcRequirements, tgcEffective, null));
            }
        } else {
            cacheData.setNestedTGC(tgcEffective);
        }

        TreeSpecialKeywordInt calcerCT = tgcEffective.getIdentifierTables().ctNestedTGC;
        TreeSpecialKeywordInt threadIndex = tgcEffective.getIdentifierTables().threadIndex;
        // Copies the depth and the top cache's thread index into the effective cache's tables,
        // which may be a different object from topTGC.
        calcerCT.setValueRawInt(ctNestedTGC.getValueRawInt());
        threadIndex.setValueRawInt(topTGC.getThreadIndex());

        double retVal = nodeFuncDoCalc(tgcEffective);
        nodeFuncPostCalc(tgcEffective, needNestableTGC, incrementedCT);
        return retVal;
    }

    protected void nodeFuncPostCalc(TreeGlobalsCache tgcUsed, boolean needNestableTGC, boolean incrementedCT) {
        // Throws when the requirements report an error, so a failed inner calculation returns no
        // value.
        if (calcRequirements.isError()) {throw new EvaluationException("Unable to perform Node calculation");}
        if (incrementedCT) {
            topTGC.getIdentifierTables().ctNestedTGC.incrValueRawInt(-1);
        }
    }

    protected double nodeFuncDoCalc(TreeGlobalsCache nodeFuncTGC) {
        nodeFuncTGC.getNestedCacheData().getNestedTGC().runningTrial = false;

        double retVal;

        AnalysisNodeCache cache = calc.getNodeCache();
        // The cached-cost and cached-effectiveness codes read the stored expected value without
        // recalculating; under cost-effectiveness they are replaced below.
        if (attr == NodeFunctions.NodeFuncAttr.useCache_getCost.paramValue ||
                attr == NodeFunctions.NodeFuncAttr.useCache_getEff.paramValue) {
            retVal = cache.getExpValNow();
        }
        else if (prefs.calcPrefs.reportExtraAttr && attr > 0 && attr <= prefs.calcPrefs.maxAttrToCalc.intValue() &&
                !(prefs.isCE() && prefs.calcPrefs.ceEffPayoff.intValue() == attr)) {
            // Extra attributes 1 through maxAttrToCalc are read from the EV store, except the
            // effectiveness payoff attribute in cost-effectiveness; the subtree is calculated
            // first only when nothing is stored. With maxAttrToCalc 3, attr 2 reads extra value 2,
            // while attr 0 gets a full calculation.
            if (!calc.getAnalysisData().isEvStored()) {
                calc.calcSubtreeEVs(calcRequirements);
            }
            retVal = cache.getEVStore().getExtra(attr);
        } else {
            retVal = calc.calcSubtreeEVs(calcRequirements);
        }

        // Under cost-effectiveness the result becomes the cache's cost or effectiveness; the calc
        // codes were freshly calculated above, the cache codes use what was stored.
        if (calcRequirements.isCE()) {
            if (attr == NodeFunctions.NodeFuncAttr.calcCE_getCost.paramValue ||
                    attr == NodeFunctions.NodeFuncAttr.useCache_getCost.paramValue) {
                retVal = cache.getCostNow();
            }
            else if (attr == NodeFunctions.NodeFuncAttr.useCache_getEff.paramValue ||
                    attr == NodeFunctions.NodeFuncAttr.calcCE_getEff.paramValue) {
                retVal = cache.getEffNow();
            }
        }
        return retVal;
    }

}
