package com.dradalia.treeagepro.oi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of a table: its index and column values.
 */
public final class TableRow implements Serializable
{
	private static final long serialVersionUID = 8764670616864374697L;

	private double index;
	private List<Double> values = new ArrayList<Double>();

	/**
	 * Gets the row index.
	 * 
	 * @return the row index.
	 */
	public double getIndex()
	{
		return this.index;
	}

	/**
	 * Sets the row index.
	 * 
	 * @param index the row index to set.
	 */
	public void setIndex(double index)
	{
		this.index = index;
	}

	/**
	 * Gets the column values.
	 * 
	 * @return the column values.
	 */
	public List<Double> getValues()
	{
		return this.values;
	}

	/**
	 * Sets the column values.
	 * 
	 * @param values the column values to set.
	 */
	public void setValues(List<Double> values)
	{
		this.values = values;
	}
}
