/*
 * Keyword holding a mutable int counter whose reported value can be shifted to one-based.
 */
package com.dradalia.treeagepro.identifiers;

/**
 * A keyword for which getValue returns an Integer
 * 
 */
public class TreeSpecialKeywordInt extends TreeSpecialKeyword {
	
	private int valueRaw;
	private final boolean oneBasedInt;
	
	public TreeSpecialKeywordInt(String name, Integer value, boolean oneBasedInt) {
		super(name);
		// Unboxing means a null value throws NullPointerException here.
		this.valueRaw = value;
		this.oneBasedInt = oneBasedInt;
	}

	@Override
	public Number getValue() {
		// With oneBasedInt set, the value is shifted by one, so a raw 4 is reported as 5; the raw
		// getter, setter and increments always use the unshifted value.
		return oneBasedInt ? 1 + valueRaw : valueRaw;
	}

	public int getValueRawInt() {
		return valueRaw;
	}

	public void setValueRawInt(int valueRaw) {
		this.valueRaw = valueRaw;
	}

	public void incr() {
		valueRaw++;
	}

	public void incrValueRawInt(int incrBy) {
		valueRaw += incrBy;
	}

}
