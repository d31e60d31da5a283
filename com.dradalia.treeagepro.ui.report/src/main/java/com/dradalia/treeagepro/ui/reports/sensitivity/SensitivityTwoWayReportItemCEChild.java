/*
 * Represents a Cost or Eff row beneath a strategy child, with one value per variable1 value.
 * attributeIndex selects the label formatting: 0 means cost, 1 means effectiveness, and any other
 * value falls back to regional formatting.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import java.util.HashMap;
import java.util.Map;

public class SensitivityTwoWayReportItemCEChild {
	protected SensitivityTwoWayReportItemChild parent;
	protected Map<Double, Double> values;
	protected String attribute;

	private Integer attributeIndex;

	public SensitivityTwoWayReportItemCEChild(SensitivityTwoWayReportItemChild parent, String attribute, Integer aIndex) {
		super();
		this.parent = parent;
		this.attribute = attribute;
		this.setAttributeIndex(aIndex);

		this.values = new HashMap<Double, Double>();
		// Registration is keyed by getAttribute(), so attribute must be assigned before this call;
		// an existing row with the same attribute is replaced.
		parent.setCEChild(this);
	}

	protected String getAttribute() {
		return attribute;
	}

	/**
	 * Changing the attribute later does not re-key the parent's map, so getCEChild would still
	 * find this row under the old name.
	 */
	protected void setAttribute(String strategy) {
		this.attribute = strategy;
	}

	protected Double getValue(Double variable) {
		return values.get(variable);
	}

	protected void setValue(Double secVal, Double val) {
		values.put(secVal, val);
	}

	/**
	 * @param attributeIndex
	 *            the attributeIndex to set
	 */
	public void setAttributeIndex(Integer attributeIndex) {
		this.attributeIndex = attributeIndex;
	}

	/**
	 * @return the attributeIndex
	 */
	public Integer getAttributeIndex() {
		return attributeIndex;
	}
}
