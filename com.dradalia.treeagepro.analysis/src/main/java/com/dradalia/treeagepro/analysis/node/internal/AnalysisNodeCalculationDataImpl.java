/*
 * Keeps a node's calculation state that is not tied to one thread: its cache index, its
 * calculation requirements and a flag saying whether expected values were stored. The per-thread
 * numbers are fetched on demand by looking up cacheIndex in the node's thread data, so the same
 * object reads a different cache depending on that thread data. Error state is read from the
 * requirements' error data.
 */
package com.dradalia.treeagepro.analysis.node.internal;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCalculationData;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.threads.ThreadLocalData;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Home for the node's calculation data
 */
public class AnalysisNodeCalculationDataImpl implements AnalysisNodeCalculationData {
    private static final long serialVersionUID = -7102064197242454858L;
    /**
     * Transient, so serialization does not write it and it is null after readObject until set
     * again; while it is null, no calculation error is reported.
     */
    transient AnalysisBase.CalcRequirements calcReq;
    private final int cacheIndex;
    private final AnalysisNodeImpl analysisNode;
    boolean evStored;

    public AnalysisNodeCalculationDataImpl(int cacheIdx, AnalysisNodeImpl analysisNode) {
        cacheIndex = cacheIdx;
        this.analysisNode = analysisNode;
    }

    private void readObjectNoData() {
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject ();
    }

    @Override
    public AnalysisNodeCache getNodeCache() {
        // Returns null when the node has no thread data; getBranchProbNow checks for that case.
        ThreadLocalData threadData = analysisNode.getThreadData();
        if (threadData == null) {
            return null;
        }
        return threadData.getAnalysisNodeCache(cacheIndex);
    }

    @Override
    public final List<IAnalysisNodeProxy> resetOptimals() {
        // Clears the cache's own list in place and returns it, so optimals the caller adds go
        // straight into the node cache.
        List<IAnalysisNodeProxy> lst = getNodeCache().getOptimals();
        if (!lst.isEmpty()) {lst.clear();}
        return lst;
    }

    @Override
    public void setCalcRequirements(AnalysisBase.CalcRequirements calcRequirements) {
        calcReq = calcRequirements;

    }

    @Override
    public void setCalcReq(AnalysisBase.CalcRequirements calcReq) {
        this.calcReq = calcReq;
    }

    @Override
    public AnalysisBase.CalcRequirements getCalcReq() {
        return calcReq;
    }

    @Override
    public boolean hasEV() {
        ThreadLocalData threadData = analysisNode.getThreadData();
        // All must hold: the flag was set, thread data exists, the index is non-negative
        // (AnalysisNodeTempCalculationData uses -1) and the thread's cache manager reports values
        // for the index; only then does a calculation error decide the result.
        if (!evStored || threadData == null || cacheIndex < 0 || !threadData.getAnalysisNodeCacheList().hasEV(cacheIndex)) {
            return false;
        }
        return !isNodeCalcError();
    }

    @Override
    public double getBranchProbNow() {
        AnalysisNodeCache cache = getNodeCache();
        // -1 signals that no cache was found for this node.
        return cache != null ? cache.getProbNow() : -1;
    }

    @Override
    public CalculationErrorData getNodeCalcErrorData() {
        if (calcReq != null && calcReq.getErrorData() != null && calcReq.getErrorData().isError()) {
            return calcReq.getErrorData();
        }
        return null;
    }

    @Override
    public boolean isNodeCalcError() {
        if (calcReq != null && calcReq.getErrorData() != null && calcReq.getErrorData().isError()) {
            return true;
        }
        return false;
    }

    @Override
    public void setEvStored(boolean evStored) {
        this.evStored = evStored;
    }

    @Override
    public boolean isEvStored() {
        return evStored;
    }

    @Override
    public int getCacheIndex() {
        return cacheIndex;
    }

    @Override
    public void prepareGC() {
        if (calcReq != null) {
            calcReq.prepareGC();
        }
    }
}
