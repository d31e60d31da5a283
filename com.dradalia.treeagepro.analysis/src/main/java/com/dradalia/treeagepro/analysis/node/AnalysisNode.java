/*
 * Declares what an analysis tree node offers during rollback, verification and Monte Carlo: its
 * per-node cache, its calculation data, its expected-value stores, branch and path probabilities,
 * and evaluation of expressions. The node classes in this package hold their children as
 * IAnalysisNodeProxy and cast them to this type to call localExpVal and getNodeCache.
 */
package com.dradalia.treeagepro.analysis.node;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.threads.AnalysisBatch;
import com.dradalia.treeagepro.core.analysis.EVStore;

import java.util.Map;

public interface AnalysisNode extends IAnalysisNodeProxy {

	@Override
	AnalysisNode getParentNode();

	AnalysisNodeCache getNodeCache();
	
	double lastStageProb(int stages);
	
	double recalculatePathProb(AnalysisBase.CalcRequirements calcRequirements, boolean calcPartialProb);
	
	boolean isOptimal();
	
	Double cachedPathProb(Double prob, Map<AnalysisNode,Object> alreadyAccumulated);
	
	double calcSubtreeEVs(AnalysisBase.CalcRequirements calcRequirements);
		
	AnalysisBase.CalcRequirements setCalcReq(AnalysisBase.CalcRequirements calcRequirements);
		
	double calcBranchProb(AnalysisBase.CalcRequirements calcRequirements);
	
	AnalysisNodeCalculationData getAnalysisData();
	
	void setCacheIndex(int cacheIndex);
	
	boolean isDecis();
	
	EVStore getEVStore();
	
	void prepareGC();
	
	/**
	 * Chance, decision and label nodes call this on each child during rollback. They pass along
	 * the same stashGain and read getEV() from the store returned.
	 */
	EVStore localExpVal(EVStore stashGain, AnalysisBase.CalcRequirements calcReq);
	
	Object evaluate(String getAttrValueBool, boolean coerceToNumericResult);
	
	double evaluateNumeric(String expr, boolean forceIntegral);
	
	EVStore calculateParentsStore(AnalysisBase.CalcRequirements calcReq, boolean useCache);
	
	EVStore calculateLocalMontePayoffs(AnalysisBatch analysisBatch);
	
}
