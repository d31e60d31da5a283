/*
 * Keyword holding a mutable double that can be set, added to or scaled in place; getValue boxes
 * the current raw value.
 */
package com.dradalia.treeagepro.identifiers;

/**
 * A keyword for which getValue returns a Double
 * 
 */
public final class TreeSpecialKeywordDouble extends TreeSpecialKeyword {
	private double valueRawDouble;
	
	public TreeSpecialKeywordDouble(String name, Double value) {
		super(name);
		// Unboxing means a null value throws NullPointerException here.
		valueRawDouble = value;
	}

	@Override
	public Double getValue() {
		return valueRawDouble;
	}

	public double getValueRawD() {
		return valueRawDouble;
	}

	public void setValueRawD(double value) {
		this.valueRawDouble = value;
	}

	public void incrValueRawD(double value) {
		this.valueRawDouble += value;
	}

	/**
	 * Scales in place; for example, 4.0 scaled by 0.5 becomes 2.0.
	 */
	public void multValueRawD(double mult) {
		this.valueRawDouble *= mult;
	}
}
