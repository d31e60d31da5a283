/*
 * Serializable calculation state kept for one node: its cache, its calculation requirements, its
 * optimal-children list, its error data, an EV-stored flag and a cache index.
 */
package com.dradalia.treeagepro.analysis.node;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.io.Serializable;
import java.util.List;

public interface AnalysisNodeCalculationData extends Serializable {
	
	AnalysisNodeCache getNodeCache();

	/**
	 * Decision nodes add their chosen children straight into the returned list, so callers depend
	 * on it being modifiable.
	 */
	List<IAnalysisNodeProxy> resetOptimals();
	
	void setCalcRequirements(AnalysisBase.CalcRequirements calcRequirements);
	
	void setCalcReq(AnalysisBase.CalcRequirements calcReq);

	AnalysisBase.CalcRequirements getCalcReq();

	boolean hasEV();

	double getBranchProbNow();

	CalculationErrorData getNodeCalcErrorData();

	boolean isNodeCalcError();

	void setEvStored(boolean b);

	boolean isEvStored();

	int getCacheIndex();

	void prepareGC();

	
}
