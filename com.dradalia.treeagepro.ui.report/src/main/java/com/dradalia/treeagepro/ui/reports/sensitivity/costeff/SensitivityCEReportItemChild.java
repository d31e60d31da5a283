/*
 * Carries one strategy's cost, effectiveness, their incremental values, cost-effectiveness,
 * incremental cost-effectiveness, net monetary benefit and dominance at one variable value, and
 * links itself into its parent's strategy map when created.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

public class SensitivityCEReportItemChild implements Comparable<SensitivityCEReportItemChild>{
	protected SensitivityCEReportItem parent;
	protected String strategy;
	protected double cost;
	protected double incrCost;
	protected double eff;
	protected double incrEff;
	protected double CE;
	protected double IncrCE;
	protected double nmb;
	protected String dominance;
	
	public SensitivityCEReportItemChild(SensitivityCEReportItem parent, String name) {
		this.parent = parent;
		this.strategy = name;
		// Must run after strategy is set, since the parent keys the child by getStrategy; parent
		// must not be null.
		parent.setChild(this);
	}
	
	public SensitivityCEReportItem getParent() {
		return parent;
	}
	/**
	 * Only changes the back-reference: the child stays in the old parent's map and is not added to
	 * the new one.
	 */
	public void setParent(SensitivityCEReportItem parent) {
		this.parent = parent;
	}
	public String getStrategy() {
		return strategy;
	}
	/**
	 * Renaming does not re-key the parent's map, which keeps the old strategy as the key.
	 */
	public void setStrategy(String name) {
		this.strategy = name;
	}
	public double getCost() {
		return cost;
	}
	public void setCost(double cost) {
		this.cost = cost;
	}
	public double getIncrCost() {
		return incrCost;
	}
	public void setIncrCost(double incrCost) {
		this.incrCost = incrCost;
	}
	public double getEff() {
		return eff;
	}
	public void setEff(double eff) {
		this.eff = eff;
	}
	public double getIncrEff() {
		return incrEff;
	}
	public void setIncrEff(double incrEff) {
		this.incrEff = incrEff;
	}
	public double getCE() {
		return CE;
	}
	public void setCE(double ce) {
		this.CE = ce;
	}
	public double getIncrCE() {
		return IncrCE;
	}
	public void setIncrCE(double incrCE) {
		this.IncrCE = incrCE;
	}
	public void setDominance(String dominance) {
		this.dominance = dominance;
	}
	public String getDominance() {
		return dominance;
	}
	public double getNMB() {
		return nmb;
	}
	public void setNMB(double nmb) {
		this.nmb = nmb;
	}
	
	/**
	* Orders children by cost; returns 0 for the same instance or equal costs.
	*/
	public int compareTo(SensitivityCEReportItemChild otherItem) {
		if (this == otherItem)
			return 0;
		
		 // Example: costs 150 and 200 give a negative result, so the cheaper strategy sorts first.
		 return Double.compare(cost, otherItem.cost);
	}
}
