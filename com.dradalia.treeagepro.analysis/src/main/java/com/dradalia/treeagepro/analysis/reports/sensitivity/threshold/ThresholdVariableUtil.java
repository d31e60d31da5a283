/*
 * Builds the one-variable sensitivity setup for a threshold analysis from report parameters. The
 * first way is wrapped in a ThresholdWayData, which receives the tolerance and degree of
 * non-linearity read from the "variable_0" map. ThresholdFinderThresholdAnalysis reads the
 * tolerance back through getThresholdWayData.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.threshold;

import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVariableUtil;
import com.dradalia.treeagepro.core.analysis.ThresholdWayData;
import com.dradalia.treeagepro.core.analysis.WayData;

import java.util.List;
import java.util.Map;

public final class ThresholdVariableUtil extends SensVariableUtil {

	/**
	 * The simple class name, returned as this subclass's name.
	 */
	public static final String PACKAGED_REPORT_NAME = ThresholdVariableUtil.class.getSimpleName();
	@Override
  public String getSubClassName() {
    return PACKAGED_REPORT_NAME;
  }


	public ThresholdVariableUtil(AnalysisNode node, Map<String,Object> parameters) {
		super(node);
		// Asks for one way, so only index 0 is read below.
		List<WayData> wayData = WayData.createFromParameters(1, parameters, node.getTreeDocumentProxy().getTreeDocument(), node.getTreeNodeMaster());
		init(wayData);
		setThresholdWayData(new ThresholdWayData(wayData.get(0)));
		Map variable_0 = (Map)parameters.get("variable_0");
		// The parameter values must be a boxed Double and Integer. Any other type throws
		// ClassCastException.
		getThresholdWayData().setTolerance((Double)variable_0.get("tolerance"));
		getThresholdWayData().setDegreeOfNonLinearity((Integer)variable_0.get("degreeOfNonLinearity"));
	}


	private void setThresholdWayData(ThresholdWayData wayData) {
		threshWay = wayData;
	}


	public ThresholdWayData getThresholdWayData() {
		return threshWay;
	}

	private ThresholdWayData threshWay;
}
