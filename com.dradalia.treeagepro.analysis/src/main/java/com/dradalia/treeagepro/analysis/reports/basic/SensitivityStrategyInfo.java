package com.dradalia.treeagepro.analysis.reports.basic;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Overall Strategy Info for Sensitivity.
 */
public final class SensitivityStrategyInfo implements IPackagedReportFilterItem {
	/** Unique name of this report type. */
	public static final String PACKAGED_REPORT_NAME = SensitivityStrategyInfo.class.getSimpleName();
	/** Key of this report type; same as the unique name. */
	public static final String PACKAGED_REPORT_KEY = PACKAGED_REPORT_NAME;


	/** Maximum length of a linear strategy label. */
	public static final int MAX_LABEL_LINEAR_STR = 20;
	
	
	/** The starting nodes for the sensitivity analysis.  If the analysis base is a decision,
	 * this is a linear list of the child nodes. */
	private transient List<IAnalysisNodeProxy> strategies;
	/** The names (titles) of the strategies. */
	private ArrayList<String> nodeLabels;
	/** Is the root of the sub-tree an actual decision node? */
	private boolean isDecision;
	
	
	@Override
	public String getSuperClassKey() {
		return PACKAGED_REPORT_KEY;
	}


	@Override
	public String getSubClassName() {
		return PACKAGED_REPORT_NAME;
	}


	@Override
	public void loadParams(IAdapterFactory adaptManager, Map<String, Object> params) {
		IPackagedReportFilterItem.Loader loader = new IPackagedReportFilterItem.Loader(adaptManager, this);
		
		// These keys must match those written in saveParams.
		isDecision = (Boolean)loader.get(params, "isDecision");
		
		nodeLabels = new ArrayList<String>();
		// Only labels and the decision flag are restored. The strategies list is transient and is
		// not rebuilt, so a loaded instance returns null from getStrategies.
		loader.getList(params, "nodeLabels", nodeLabels, 100, false);
	}


	@Override
	public void saveParams(Map<String, Object> params) {
		IPackagedReportFilterItem.Saver saver = new IPackagedReportFilterItem.Saver(this);

		saver.put(params, "isDecision", isDecision);
		saver.putList(params, "nodeLabels", nodeLabels, false);
		
	}


	@Override
	public void prepareGC() {
		// Drops only the live node references; the labels and flag remain so the report can still
		// be saved.
		strategies = null;
	}



	/**
	 * Default constructor to make loading happy.
	 */
	public SensitivityStrategyInfo() {
		
	}
	
	/**
	 * Construct the sensitivity strategy info from the analysis.
	 * @param analysis The report being constructed.
	 */
	public SensitivityStrategyInfo(SensitivityAnalysis analysis) {
		AnalysisNode base = analysis.getAnalysisNode();
		strategies = new ArrayList<IAnalysisNodeProxy>();
		nodeLabels = new ArrayList<String>();
		// Under a decision, each child not marked as excluded is a strategy. Otherwise the base
		// itself is the only strategy.
		if (NodeType.DECISION_NODE == base.getType()) {
			isDecision = true;
			for (IAnalysisNodeProxy kid : base.getKids()) {
				if (!kid.getTreeNodeMaster().isStrategyExcluded()) {
					// strategies and nodeLabels are filled together, so they stay index-aligned.
					strategies.add(kid);
					nodeLabels.add(kid.getLabelTrimmed());
				}
			}
		} else {
			strategies.add(base);
			nodeLabels.add(base.getLabelTrimmed());
		}
	}

	/**
	 * @return the strategies
	 */
	public List<IAnalysisNodeProxy> getStrategies() {
		return strategies;
	}

	/**
	 * @return the nodeLabels
	 */
	public List<String> getNodeLabels() {
		return nodeLabels;
	}
	
}
