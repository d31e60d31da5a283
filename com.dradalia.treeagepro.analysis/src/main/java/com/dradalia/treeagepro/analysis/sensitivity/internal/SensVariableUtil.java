/*
 * Builds and holds the sensitivity axes for a node's analysis. root is the tree's root analysis
 * node, which SensVar uses to collect definitions, and selection holds the analysed node. The
 * interval and parameter-map constructors always create three dimensions, each through addDim. The
 * parameter-map path builds WayData from the map and adds each given variable to its matching
 * dimension. A dimension may have intervals only if every earlier one does; for example (5, 0, 3)
 * is rejected.
 */
package com.dradalia.treeagepro.analysis.sensitivity.internal;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.core.analysis.WayData;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Initializes sensitivity variables based on the current tree variables. Performs all necessary actions to ready itself for usage in the sensitivity processor. Has a direct relation to the AnalysisNode.
 */
public class SensVariableUtil implements IPackagedReportFilterItem {
	final public static String PACKAGED_REPORT_NAME = SensVariableUtil.class.getSimpleName();
	final public static String PACKAGED_REPORT_KEY = PACKAGED_REPORT_NAME;

	@Override
	public String getSuperClassKey() {
		return PACKAGED_REPORT_KEY;
	}

	@Override
	public String getSubClassName() {
		return PACKAGED_REPORT_NAME;
	}

	@Override
	public void loadParams(IAdapterFactory af, Map<String, Object> m) {
		Loader ppvl = new Loader(af, this);
		sensitivityDimensions = new ArrayList<SensDimension>();
		// Rebuilds only the dimension list; root stays null after loading through the no-argument
		// constructor.
		ppvl.getList(m, "sensitivityDimensions", sensitivityDimensions, 50000, true); // delegate to packaged report
	}

	@Override
	public void saveParams(Map<String, Object> m) {
		Saver ppvi = new Saver(this);
		ppvi.putList(m, "sensitivityDimensions", sensitivityDimensions, true);
	}

	public ArrayList<SensDimension> sensitivityDimensions;

	protected AnalysisNode root;
	protected List<TreeNode> selection = new ArrayList<TreeNode>();

	public SensVariableUtil() {
		this.root = null;
	} // required by packaged report

	public SensVariableUtil(AnalysisNode node) {
		this.root = node.getTreeDocumentProxy().getRootAnalysisNode();
		selection.add(node.getTreeNodeMaster());
		sensitivityDimensions = new ArrayList<SensDimension>();

	}

	public SensVariableUtil(AnalysisNode node, int intervals1, int intervals2, int intervals3) {
		this(node);

		if ((intervals3 > 0 && intervals2 <= 0) || (intervals2 > 0 && intervals1 <= 0)) {
			throw new RuntimeException("Intervals need to be coherent.");
		}

		addDim(intervals1);
		addDim(intervals2);
		addDim(intervals3);
	}

	public SensVariableUtil(AnalysisNode node, Map<String, Object> m) {
		this(node);
		TreeDocument td = node.getTreeDocumentProxy().getTreeDocument();
		TreeNode root = node.getTreeNodeMaster();
		init(WayData.createFromParameters((Integer) m.get("variablesNum"), m, td, root));
	}

	/**
	 * After this call getRoot and getSelection return null.
	 */
	public void prepareGC() {
		for (SensDimension s : sensitivityDimensions) {
			s.prepareGC();
		}
		root = null;
		selection = null;
	}

	/* create the list of sensVars given the list of vars in the properties */
	protected void init(List<WayData> variables) {
		final int numVars = variables.size();
		// The first variable is required; an empty list fails at get(0).
		short intervals1 = variables.get(0).getIntervals(), intervals2 = 0, intervals3 = 0;

		if (numVars > 1) {
			intervals2 = variables.get(1).getIntervals();
		}

		if (numVars > 2) {
			intervals3 = variables.get(2).getIntervals();
		}

		if ((intervals3 > 0 && intervals2 <= 0) || (intervals2 > 0 && intervals1 <= 0)) {
			throw new RuntimeException("Intervals need to be coherent.");
		}

		addDim(intervals1);
		addDim(intervals2);
		addDim(intervals3);

		// addSensVarIfRange may add nothing for a zero-width range, leaving a dimension that has
		// intervals but no variables.
		dim(0).addSensVarIfRange(variables.get(0));

		if (numVars > 1) {
			dim(1).addSensVarIfRange(variables.get(1));
		}

		if (numVars > 2) {
			dim(2).addSensVarIfRange(variables.get(2));
		}
	}

	public SensDimension addDim(int intervals) {
		SensDimension dim = new SensDimension(this, intervals);
		sensitivityDimensions.add(dim);
		return dim;
	}

	public SensDimension dim(int i) {
		return sensitivityDimensions.get(i);
	}

	public AnalysisNode getRoot() {
		return root;
	}

	public List<TreeNode> getSelection() {
		return selection;
	}

	/**
	 * Gets the number of variables that are in use with this sensitivity.
	 * 
	 * @return number of sensitivity variables
	 */
	public int getVariablesCount() {
		// Counts dimensions that hold at least one variable, so correlated variables sharing a
		// dimension count once.
		int sensVarCount = 0;
		for (SensDimension dim : sensitivityDimensions) {
			if (dim.numSensVars() > 0) {
				++sensVarCount;
			}
		}
		return sensVarCount;
	}
}
