/*
 * Immutable value object whose public final fields, set once by the constructor, hold a strategy
 * index and name, two variable values and a result value.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

class Sensitivity2WayItem {
	public final int strategyIndex;
	public final String strategyName;
	public final double variable1;
	public final double variable2;
	public final double value;

	public Sensitivity2WayItem( int strategyIndex, String strategyName, double variable1, double variable2, double value ) {
		this.strategyIndex = strategyIndex;
		this.strategyName = strategyName;
		this.variable1 = variable1;
		this.variable2 = variable2;
		this.value = value;
	}
}
