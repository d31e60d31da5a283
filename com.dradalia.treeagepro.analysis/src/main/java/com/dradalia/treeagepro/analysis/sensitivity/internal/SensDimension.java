/*
 * Holds the variables of one sensitivity axis together with its interval count, and writes
 * interval values into the tree's parser definitions. For a 1-based interval, pushIntoVariable
 * turns the interval into a value for each variable and overrides that variable's definitions, but
 * only at nodes listed in its defineAt. resetVariable clears every collected definition with null,
 * whether or not the node is in defineAt. As a packaged report item it saves and loads the
 * variables, the interval count and the dimension index.
 */
package com.dradalia.treeagepro.analysis.sensitivity.internal;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.core.analysis.WayData;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * A single dimension of the sensitivity analysis.
 */
public class SensDimension implements IPackagedReportFilterItem {
	final public static String PACKAGED_REPORT_NAME = SensDimension.class.getSimpleName();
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
		sensVars = new ArrayList<SensVar>();
		// After loading, each variable is linked back to this dimension, since that reference is
		// transient in SensVar and is not saved.
		ppvl.getList(m, "sensVars", sensVars, 100, true);
		for (SensVar sensVar : sensVars) {
			sensVar.setSensDimension(this);
		}
		intervals = (Integer) ppvl.get(m, "intervals");
		dimensionIndex = (Integer) ppvl.get(m, "dimensionIndex");
	}

	@Override
	public void saveParams(Map<String, Object> m) {
		Saver ppvs = new Saver(this);
		ppvs.putList(m, "sensVars", sensVars, true);
		ppvs.put(m, "intervals", intervals);
		ppvs.put(m, "dimensionIndex", dimensionIndex);
	}

	public void prepareGC() {
		for (SensVar sensVar : sensVars) {
			sensVar.prepareGC();
		}
	}

	private ArrayList<SensVar> sensVars;
	private int intervals;
	private int dimensionIndex;

	private SensVariableUtil sensVariableUtil;

	public SensDimension() {
	} // required by packaged report

	public SensDimension(SensVariableUtil sensVariableUtil, int intervals) {
		this.sensVariableUtil = sensVariableUtil;
		// The index is the list size before this dimension is appended, so the caller must add it
		// right after construction. The first dimension created gets 0.
		dimensionIndex = sensVariableUtil.sensitivityDimensions.size();
		sensVars = new ArrayList<SensVar>();
		this.intervals = intervals;

	}

	public SensVar addSensVar(Variable variable, double low, double high, Double rootDef, List<TreeNode> defineAt) {
		final SensVar rv = new SensVar(this, variable, low, high, rootDef, defineAt);
		sensVars.add(rv);
		return rv;
	}

	public SensVar addSensVarIfRange(WayData varData) {
		ValueRange valueRanges = varData.getValueRange();

		final double valueRangeLow = valueRanges.getLowValue();
		final double valueRangeHigh = valueRanges.getHighValue();

		// A range with equal ends adds nothing, not even correlated variables, and returns null.
		if (valueRangeLow == valueRangeHigh) {
			return null;
		}

		SensVar ret = addSensVar(varData.getVariable(), valueRangeLow, valueRangeHigh, varData.getRootDef(), varData.getDefinedAt());
		// Correlated variables are appended after the main one, so the main variable stays at
		// index 0 for getMainSensVar.
		SensVar.correlsToSensVars(varData, this, sensVariableUtil.getRoot().getTreeDocumentProxy());
		return ret;
	}

	public int numSensVars() {
		return sensVars.size();
	}

	public SensVar getSensVar(int i) {
		return sensVars.get(i);
	}

	public SensVar getMainSensVar() {
		// Returns null when the dimension has no variables.
		return sensVars.isEmpty() ? null : sensVars.get(0);
	}

	/**
	 * The 1-based interval is shifted to a 0-based index, so interval 1 yields each variable's low
	 * value. The method is synchronized on this dimension.
	 */
	public synchronized void pushIntoVariable(AnalysisBase.CalcRequirements calcRequirements, int interval) {
		for (SensVar pavp : sensVars) {
			final double valueToInsert = pavp.getCurrIntervalValue(interval - 1);
			for (Map.Entry<IAnalysisNodeProxy, Parseable> definition : pavp.getDefinitions()) {
				IAnalysisNodeProxy nodeProxy = definition.getKey();
				TreeNode treeNode = nodeProxy.getTreeNodeMaster();
				if (pavp.getDefineAt().contains(treeNode)) {
					ParserBag.updateParserNodeDefinitions(nodeProxy, calcRequirements, pavp.getVariable(), valueToInsert);
				}
			}
		}
	}

	public void resetVariable(AnalysisBase.CalcRequirements calcRequirements) {
		for (SensVar pavp : sensVars) {
			for (Map.Entry<IAnalysisNodeProxy, Parseable> definition : pavp.getDefinitions()) {
				// Passing null removes the pushed override for every collected definition of the
				// variable.
				ParserBag.updateParserNodeDefinitions(definition.getKey(), calcRequirements, pavp.getVariable(), (Double) null);
			}
		}
	}

	public void setIntervals(int intervals) {
		this.intervals = intervals;
	}

	public int getIntervals() {
		return intervals;
	}

	public int getDimensionIndex() {
		return dimensionIndex;
	}

	public SensVariableUtil getSensVariableUtil() {
		return sensVariableUtil;
	}

}
