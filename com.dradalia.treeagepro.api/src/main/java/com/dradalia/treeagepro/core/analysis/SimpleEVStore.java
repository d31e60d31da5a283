/*
 * EVStore backed by plain fields and a double array whose length is fixed at construction. It also
 * derives net monetary and net health benefit from a cost-effectiveness threshold.
 */
package com.dradalia.treeagepro.core.analysis;

import java.util.Arrays;

public final class SimpleEVStore extends EVStore {
	
	private double ev;
	private double cost;
	private double eff;
	private final double[] extraValues;
		
	public SimpleEVStore(int size){
		extraValues = new double[size];
	}
	
	@Override
	public double getExtraValue(int i) {
		return extraValues[i];
	}
	
	@Override
	public void setExtraValue(int i, double value) {
		extraValues[i] = value;
	}
	
	/**
	 * Returns a copy, so changes to the result do not reach the stored extras.
	 */
	@Override
	public double[] getExtraValues() {
		return Arrays.copyOf(extraValues, extraValues.length);
	}
	
	@Override
	public int getExtraValuesLength() {
		return extraValues.length;
	}

	@Override
	public double getEV() {
		return ev;
	}

	@Override
	public double getCost() {
		return cost;
	}

	@Override
	public double getEff() {
		return eff;
	}

	@Override
	public void setEV(double ev) {
		this.ev = ev;
	}

	@Override
	public void setCost(double cost) {
		this.cost = cost;
	}

	@Override
	public void setEff(double eff) {
		this.eff = eff;
	}
	
	/**
	 * Example: a threshold of 50000 with eff 2 and cost 30000 gives 50000 * 2 - 30000 = 70000.
	 */
	public double getNetMonetaryBenefit(double costEffectivenessThreshold){
		return costEffectivenessThreshold * getEff() - getCost();
	}
	
	/**
	 * The same example gives 2 - 30000 / 50000 = 1.4. A zero threshold makes the division infinite
	 * or NaN.
	 */
	public double getNetHealthBenefit(double costEffectivenessThreshold){
		return getEff() - getCost() / costEffectivenessThreshold;
	}
	
	@Override public String toString() {
		return "["+ev+", "+cost+", "+eff+
				(extraValues.length==0 ? "" : ", "+Arrays.toString(extraValues))+
				"]";
	}
}
