/*
 * Describes one variable on a sensitivity axis: its name, its low-to-high range, an interval width
 * derived from the dimension's interval count, and the definitions of that variable collected from
 * the tree root. Interval values are interpolated linearly from low, except the index equal to the
 * interval count, which returns high exactly. A negative correlation reverses the range of the
 * correlated variable. Only the scalar fields are saved and loaded; the variable, dimension link
 * and definitions are transient. prepareGC drops both the definitions and defineAt.
 */
package com.dradalia.treeagepro.analysis.sensitivity.internal;

import com.dradalia.model.tree.Correlation;
import com.dradalia.model.tree.CorrelationType;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.analysis.WayData;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.emf.common.util.EMap;

/**
 * A single parameter in a single dimension of the sensitivity analysis.
 */
public final class SensVar implements IPackagedReportFilterItem {
	final public static String PACKAGED_REPORT_NAME = SensVar.class.getSimpleName();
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
		varName = (String) ppvl.get(m, "varName");
		varNameU = (String) ppvl.get(m, "varNameU");
		description = (String) ppvl.get(m, "description");
		low = (Double) ppvl.get(m, "low");
		high = (Double) ppvl.get(m, "high");
		intervalWidth = (Double) ppvl.get(m, "intervalWidth");
		rootDef = (Double) ppvl.get(m, "rootDef");
	}

	@Override
	public void saveParams(Map<String, Object> m) {
		Saver ppvs = new Saver(this);
		ppvs.put(m, "varName", varName);
		ppvs.put(m, "varNameU", varNameU);
		ppvs.put(m, "description", description);
		ppvs.put(m, "low", low);
		ppvs.put(m, "high", high);
		ppvs.put(m, "intervalWidth", intervalWidth);
		ppvs.put(m, "rootDef", rootDef);
	}

	public void prepareGC() {
		definitions = null;
		defineAt = null;
	}

	private String varName;

	private String varNameU;
	private String description; // Trimmed Variable Label
	private double low;
	private double high;
	private Double rootDef; // may be null if no root def at this variable
	private double intervalWidth;

	private transient Variable variable;
	private transient SensDimension sensDimension;
	private transient PrefConst.CEType linearDetected;
	private List<TreeNode> defineAt;

	private transient EMap<IAnalysisNodeProxy, Parseable> definitions;

	public SensVar() {
	} // required by packaged report

	public SensVar(SensDimension sensDimension, Variable variable, double low, double high, Double rootDef, List<TreeNode> defineAt) {
		this.sensDimension = sensDimension;
		this.variable = variable;
		// A null defineAt becomes an empty list, so getVarBase and pushIntoVariable can rely on a
		// list.
		this.defineAt = defineAt == null ? new ArrayList<TreeNode>() : defineAt;
		this.description = variable.getLabelTrimmed();
		this.varName = variable.getNameID();
		this.varNameU = varName;
		// Keeps an upper-case copy of the name alongside the original.
		varNameU = varNameU.toUpperCase();
		this.low = low;
		this.high = high;
		this.rootDef = rootDef;
		// Width uses the dimension's interval count at construction time. Example: low 0, high 10,
		// 4 intervals gives a width of 2.5.
		this.intervalWidth = (high - low) / getIntervals();

		// Definitions of this variable are gathered starting from the sensitivity root node.
		SensitivityVariablesCollector.VariablesCollectorLeftAndRight variablesCollector = new SensitivityVariablesCollector.VariablesCollectorLeftAndRight(sensDimension.getSensVariableUtil().getRoot(), variable);
		this.definitions = variablesCollector.getDefinitions();
	}

	public static void correlsToSensVars(WayData varData, SensDimension sensDim, TreeDocumentProxy tdp) {
		List<Correlation> correls = varData.getCorrelations();
		for (Correlation correl : correls) {
			Variable parallelVar = correl.getVariable();

			// Only the first sensitivity range of the correlated variable is used.
			double rangeLow = parallelVar.getSensitivityRanges().get(0).getLowValue();
			double rangeHigh = parallelVar.getSensitivityRanges().get(0).getHighValue();

			// noinspection IfMayBeConditional
			if (correl.getType() == CorrelationType.POSITIVE) {
				// Correlated variables reuse the main variable's root definition and defineAt
				// nodes.
				sensDim.addSensVar(parallelVar, rangeLow, rangeHigh, varData.getRootDef(), varData.getDefinedAt());
			} else {
				// For a non-positive correlation the bounds are swapped, so the correlated
				// variable moves from high to low while the main one rises.
				sensDim.addSensVar(parallelVar, rangeHigh, rangeLow, varData.getRootDef(), varData.getDefinedAt());
			}
		}
	}

	public String getVarName() {
		return varName;
	}

	public double getLow() {
		return low;
	}

	public double getHigh() {
		return high;
	}

	public Double getRootDef() {
		return rootDef;
	}

	public String getVarBase() {
		// Returns an empty string when no node is listed; otherwise the definition value at the
		// first node.
		return defineAt.isEmpty() ? "" : SemanticUtil.findVariableDefinition(defineAt.get(0), varName).getValue();
	}

	public Variable getVariable() {
		return variable;
	}

	public double getCurrIntervalValue(int interval) {
		// Example with low 0, width 2.5 and 4 intervals: index 2 gives 5.0, and index 4 returns
		// high (10) directly without multiplying.
		if (sensDimension.getIntervals() == interval) {
			return high;
		}
		// inside series
		double addend = interval * intervalWidth;
		return low + addend;

	}

	public double getIntervalWidth() {
		return intervalWidth;
	}

	public int getIntervals() {
		return sensDimension.getIntervals();
	}

	public EMap<IAnalysisNodeProxy, Parseable> getDefinitions() {
		return definitions;
	}

	public int getDimensionIndex() {
		return sensDimension.getDimensionIndex();
	}

	public List<TreeNode> getDefineAt() {
		return defineAt;
	}

	public String getDescription() {
		return description;
	}

	public void setSensDimension(SensDimension sensDimension) {
		this.sensDimension = sensDimension;
	}

	public PrefConst.CEType getLinearDetected() {
		return linearDetected;
	}

	public void setLinearDetected(PrefConst.CEType linearDetected) {
		this.linearDetected = linearDetected;
	}

}
