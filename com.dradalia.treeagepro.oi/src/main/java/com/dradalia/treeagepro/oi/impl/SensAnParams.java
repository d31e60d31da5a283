/*
 * A serializable holder for a one-way sensitivity setting: variable name, low and high bounds,
 * interval count, and the ids of its definition nodes. The setters do no validation.
 */
package com.dradalia.treeagepro.oi.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class SensAnParams implements Serializable {

	private String variable;		// name
	private double low;
	private double high;
	private int intervals;
	private List<String> defNodeIds;

	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public int getIntervals() {
		return intervals;
	}

	public void setIntervals(int intervals) {
		this.intervals = intervals;
	}

	/**
	 * Replaces a null list, including one set through setDefNodeIds(null), with an empty list and
	 * returns the stored list itself. Changes a caller makes to the returned list persist in this
	 * object.
	 */
	public List<String> getDefNodeIds() {
		if(defNodeIds == null) {
			defNodeIds = new ArrayList<>();
		}
		return defNodeIds;
	}

	public void setDefNodeIds(List<String> defNodeIds) {
		this.defNodeIds = defNodeIds;
	}
}
