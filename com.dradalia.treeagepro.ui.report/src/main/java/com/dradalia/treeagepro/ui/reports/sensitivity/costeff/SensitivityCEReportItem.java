/*
 * Holds one variable value of the sensitivity analysis and the strategy rows computed at that
 * value, keyed by strategy name. Children attach themselves through setChild when they are
 * constructed.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import java.util.HashMap;

public class SensitivityCEReportItem implements Comparable<SensitivityCEReportItem> {

	protected double var;
	protected String variableName;
	protected HashMap<String, SensitivityCEReportItemChild> children;
	
	public SensitivityCEReportItem(double var, String vname) {
		this.var = var;
		this.variableName = vname;
	}
	
	protected void setChild(SensitivityCEReportItemChild child) {
		// The map is created on first use, so getChildren returns null until a child is attached.
		if (children == null) {
			children = new HashMap<String, SensitivityCEReportItemChild>();
		}
		children.put(child.getStrategy(), child);
	}
	
	public HashMap<String, SensitivityCEReportItemChild> getChildren() {
		return children;
	}

	public double getVar() {
		return var;
	}

	public void setVar(double var) {
		this.var = var;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	/**
	* Orders items by variable value; returns 0 for the same instance or equal values.
	*/
	public int compareTo(SensitivityCEReportItem otherItem) {
		if (this == otherItem)
			return 0;
		
		 // Double.compare puts -0.0 before 0.0 and NaN after all other values.
		 return Double.compare(var, otherItem.var);
	}
}
