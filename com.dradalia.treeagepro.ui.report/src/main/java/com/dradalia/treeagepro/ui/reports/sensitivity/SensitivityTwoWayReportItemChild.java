/*
 * Represents one strategy row beneath a root item. It maps each variable1 value to the strategy's
 * value, which is net benefit for cost-effectiveness and the plain value otherwise. It optionally
 * holds Cost/Eff rows keyed by attribute name. The constructor links the row into its parent, so
 * creating one is enough to make it visible in the tree.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import java.util.HashMap;
import java.util.Map;

public class SensitivityTwoWayReportItemChild {
	protected SensitivityTwoWayReportItem parent;
	/**
	 * Keyed by the variable1 value; a column whose value has no row in the results gets null from
	 * getValue.
	 */
	protected Map<Double, Double> values;
	protected String strategy;
	private Integer strategyIndex;
	protected Map<String, SensitivityTwoWayReportItemCEChild> children;

	public SensitivityTwoWayReportItemChild(SensitivityTwoWayReportItem parent, String strategy,
			Integer strategyIndex) {
		super();
		this.parent = parent;
		this.strategy = strategy;
		this.setStrategyIndex(strategyIndex);

		this.values = new HashMap<Double, Double>();
		// Keyed by getStrategy(), so strategy must be set first; a second child with the same name
		// replaces this one in the parent.
		parent.setChild(this);
	}

	protected String getStrategy() {
		return strategy;
	}

	/**
	 * Does not re-key the parent's children map.
	 */
	protected void setStrategy(String strategy) {
		this.strategy = strategy;
	}

	protected Double getValue(Double variable) {
		return values.get(variable);
	}

	protected void setValue(Double secVal, Double val) {
		values.put(secVal, val);
	}

	/**
	 * @param strategyIndex the strategyIndex to set
	 */
	public void setStrategyIndex(Integer strategyIndex) {
		this.strategyIndex = strategyIndex;
	}

	/**
	 * @return the strategyIndex
	 */
	public Integer getStrategyIndex() {
		return strategyIndex;
	}
	

	/**
	 * Stays null until the first setCEChild; hasChildren in the content provider relies on that
	 * null to report a leaf.
	 */
	protected Map<String, SensitivityTwoWayReportItemCEChild> getCEChildren() {
		return children;
	}

	protected void setCEChild(SensitivityTwoWayReportItemCEChild child) {
		if (children == null) {
			this.children = new HashMap<String, SensitivityTwoWayReportItemCEChild>();
		}
		children.put(child.getAttribute(), child);
	}

	protected SensitivityTwoWayReportItemCEChild getCEChild(String Attribute) {
		if (children != null) return children.get(Attribute);
		return null;
	}
}
