/*
 * Two-way sensitivity item extended with the value of a third varied input, which the three-way
 * report uses to slice the results.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

public class Sensitivity3WayItem extends Sensitivity2WayItem {
	public final double variable3;

	public Sensitivity3WayItem(final int strategy, final String strategyName, final double var1, final double var2, final double var3, final double val) {
		super(strategy, strategyName, var1, var2, val);
		variable3 = var3;
	}
}
