/*
 * Mutable holder of the per-tree settings for a sensitivity run, with plain getters and setters
 * and no logic of its own.
 */
package com.dradalia.treeagepro.analysis.sensitivity.internal;

public final class SensitivityTreeParams
{
	// num branches per decision node
	private int numKids;
	private boolean isDecis;
	
	// CE vs CT
	private boolean isCE;
	private boolean invertIncrEff;
	/**
	 * The only field without accessors; callers read and write it directly.
	 */
	public int extraPayoffCols;

	public SensitivityTreeParams() {
	}
	
	public SensitivityTreeParams(SensitivityTreeParams other) {
		copyFrom(other);
	}

	/**
	 * Copies all five fields, and the copy constructor relies on it, so a new field must be added
	 * here or every copy loses it.
	 */
	public void copyFrom(SensitivityTreeParams other) {
		isCE = other.isCE;
		isDecis = other.isDecis;
		numKids = other.numKids;
		invertIncrEff = other.invertIncrEff;
		extraPayoffCols = other.extraPayoffCols;
	}
	
	public void setNumKids(int numKids) {
		this.numKids = numKids;
	}
	
	public int getNumKids() {
		return numKids;
	}
	
	public void setDecis(boolean isDecis) {
		this.isDecis = isDecis;
	}
	
	public boolean isDecis() {
		return isDecis;
	}
	
	public void setCE(boolean isCE) {
		this.isCE = isCE;
	}
	
	public boolean isCE() {
		return isCE;
	}
	
	public void setInvertIncrEff(boolean invert) {
		this.invertIncrEff = invert;
	}
	
	public boolean isInvertIncrEff() {
		return invertIncrEff;
	}
}
