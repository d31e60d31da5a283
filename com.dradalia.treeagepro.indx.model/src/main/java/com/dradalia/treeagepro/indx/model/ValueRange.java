package com.dradalia.treeagepro.indx.model;

/**
 * The instance class of the '<em><b>Value Range</b></em>' data type: the low and high values of a
 * variable's sensitivity range. The factory reads and writes it as "low,high".
 *
 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getValueRange()
 * @see com.dradalia.treeagepro.indx.model.impl.IndxFactoryImpl#createValueRangeFromString
 */
public final class ValueRange {
	private final double lowValue;

	private final double highValue;

	public ValueRange(double lowValue, double highValue) {
		this.lowValue = lowValue;
		this.highValue = highValue;
	}

	public double getLowValue() {
		return lowValue;
	}

	public double getHighValue() {
		return highValue;
	}

	/**
	 * A data type value: EMF compares attribute values with equals (EcoreUtil.equals).
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof ValueRange other
				&& Double.compare(lowValue, other.lowValue) == 0
				&& Double.compare(highValue, other.highValue) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Double.hashCode(lowValue) + Double.hashCode(highValue);
	}

} //ValueRange
