package com.dradalia.treeagepro.analysis.sensitivity.tornado;

import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVariableUtil;
import com.dradalia.treeagepro.core.analysis.WayData;

import java.util.List;
import java.util.Map;

public final class TornadoVariableUtil extends SensVariableUtil
{
	public TornadoVariableUtil(AnalysisNode analysisNode, Map<String, Object> params, int numVariables)
	{
		super(analysisNode);

		// "variablesNum" decides how many variable entries are read from params.
		final List<WayData> wayDataList = WayData.createFromParameters(numVariables, params,
			analysisNode.getTreeDocumentProxy().getTreeDocument(), analysisNode.getTreeNodeMaster());

		init(wayDataList);
	}
	
	@Override
	protected void init(final List<WayData> wayDataList)
	{
		final int numVars = wayDataList.size();
		// At least three dimensions always exist. For example, one variable gives its own
		// dimension plus two dimensions with 0 intervals.
		int numSensVars = Math.max(numVars, 3);

		//Always create at least three dimensions; the ones without data are left empty

		for (int i = 0; i < numSensVars; i++)
		{	
			if (i >= numVars)
				addDim(0);
			else
			{
				WayData wd = wayDataList.get(i);

				//add a sensitivity dimension and, if it has a range, its sensitivity variable
				addDim(wd.getIntervals()).addSensVarIfRange(wd);
			}
		}
	}
}
