/*
 * Represents one root row of the two-way table: a single variable2 value and its strategy
 * children, keyed by strategy name. The static variableNames and secValues are shared across all
 * instances. The content provider writes them after reading the results, and the label provider
 * reads secValues to turn a column index into a variable1 value.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensitivityTwoWayReportItem {
	protected Double variableValue;
	protected Map<String, SensitivityTwoWayReportItemChild> children;

	protected static String[] variableNames;
	/**
	 * Holds the sorted distinct variable1 values; column index n (n ≥ 1) reads secValues.get(n -
	 * 1).
	 */
	protected static List<Double> secValues;

	public SensitivityTwoWayReportItem(Double variableValue) {
		super();
		this.variableValue = variableValue;
	}

	protected Double getVariableValue() {
		return variableValue;
	}

	protected void setVariableValue(Double variableValue) {
		this.variableValue = variableValue;
	}

	protected static String[] getVariableNames() {
		return variableNames;
	}

	protected static void setVariableNames(String[] variableNames) {
		SensitivityTwoWayReportItem.variableNames = variableNames;
	}

	protected static List<Double> getSecValues() {
		return secValues;
	}

	protected static void setSecValues(List<Double> secValues) {
		SensitivityTwoWayReportItem.secValues = secValues;
	}

	protected Map<String, SensitivityTwoWayReportItemChild> getChildren() {
		return children;
	}

	/**
	 * Creates the map on first use. A child with the same strategy name replaces the earlier one.
	 */
	protected void setChild(SensitivityTwoWayReportItemChild child) {
		if (children == null) {
			this.children = new HashMap<String, SensitivityTwoWayReportItemChild>();
		}
		children.put(child.getStrategy(), child);
	}

	/**
	 * Returns null both before any child exists and when the name is absent.
	 */
	protected SensitivityTwoWayReportItemChild getChild(String strategy) {
		if (children != null) return children.get(strategy);
		return null;
	}
}
