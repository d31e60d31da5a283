package com.dradalia.treeagepro.oi;

import java.io.Serializable;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Distribution data.
 */
public final class Distribution implements Serializable
{
	/**
	 * The fixed serialVersionUID keeps earlier serialized instances readable. Changing it breaks
	 * deserialization.
	 */
	private static final long serialVersionUID = 2305482950353567082L;

	private int excelIndex;

	private int index;
	private String name;
	private String originalName;
	private String description;
	private int samplingRate;
	private String typeLiteral;

	/**
	 * A list of entries rather than a map keeps insertion order and allows repeated keys.
	 */
	private List<Entry<String, String>> parameters;

	/**
	 * Gets the distribution index in the drop down list.
	 * 
	 * @return the distribution index in the drop down list.
	 */
	public int getExcelIndex()
	{
		return this.excelIndex;
	}

	/**
	 * Sets the distribution index in the drop down list.
	 * 
	 * @param excelIndex the distribution index in the drop down list to set.
	 */
	public void setExcelIndex(int excelIndex)
	{
		this.excelIndex = excelIndex;
	}

	/**
	 * Gets the distribution index in drop down list or in the variable dialog.
	 * 
	 * @return the distribution index in drop down list or in the variable
	 *         dialog.
	 */
	public int getIndex()
	{
		return this.index;
	}

	/**
	 * Sets the index in drop down list or in the variable dialog.
	 * 
	 * @param index the index to set.
	 */
	public void setIndex(int index)
	{
		this.index = index;
	}

	/**
	 * Gets the distribution name.
	 * 
	 * @return the name.
	 */
	public String getName()
	{
		return this.name == null ? "" : this.name;
	}

	/**
	 * Sets the distribution name.
	 * 
	 * @param name the name to set.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Gets the original name.
	 * 
	 * @return the original name.
	 */
	public String getOriginalName()
	{
		return this.originalName == null ? "" : this.originalName;
	}

	/**
	 * Sets the original name.
	 * 
	 * @param originalName the original name to set.
	 */
	public void setOriginalName(String originalName)
	{
		this.originalName = originalName;
	}

	/**
	 * Gets the distribution description.
	 * 
	 * @return the description.
	 */
	public String getDescription()
	{
		return this.description == null ? "" : this.description;
	}

	/**
	 * Sets the distribution description.
	 * 
	 * @param description the description to set.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Gets the distribution sampling rate.
	 * 
	 * @return the distribution sampling rate.
	 */
	public int getSamplingRate()
	{
		return this.samplingRate;
	}

	/**
	 * Sets the distribution sampling rate.
	 * 
	 * @param samplingRate the distribution sampling rate to set.
	 */
	public void setSamplingRate(int samplingRate)
	{
		this.samplingRate = samplingRate;
	}

	/**
	 * Gets the distribution type literal.
	 * 
	 * @return the distribution type literal.
	 */
	public String getTypeLiteral()
	{
		return this.typeLiteral == null ? "" : this.typeLiteral;
	}

	/**
	 * Sets the distribution type literal.
	 * 
	 * @param typeLiteral the distribution type literal to set.
	 */
	public void setTypeLiteral(String typeLiteral)
	{
		this.typeLiteral = typeLiteral;
	}

	/**
	 * Gets the distribution parameters.
	 * 
	 * @return the distribution parameters.
	 */
	public List<Entry<String, String>> getParameters()
	{
		// Created on first access, including after setParameters(null), so this getter never
		// returns null.
		if (this.parameters == null)
		{
			this.parameters = new ArrayList<Entry<String, String>>();
		}
		return this.parameters;
	}

	/**
	 * Adds an object to the distribution parameters.
	 * 
	 * @param key key of the object to add.
	 * @param value value of the object to add.
	 */
	public void addParameter(String key, String value)
	{
		// Appends without looking for an existing key, so the same key can appear more than once.
		this.getParameters().add(new SimpleEntry<String, String>(key, value));
	}

	/**
	 * Sets distribution parameters.
	 * 
	 * @param parameters the distribution parameters to set.
	 */
	public void setParameters(List<Entry<String, String>> parameters)
	{
		this.parameters = parameters;
	}

	/**
	 * Sets distribution parameters.
	 * 
	 * @param parameters the distribution parameters to set.
	 */
	public void setParametersMap(Map<String, String> parameters)
	{
		// The old list is dropped before the loop, so a null map throws NullPointerException and
		// leaves an empty list behind.
		this.parameters = new ArrayList<Entry<String, String>>();
		for (Entry<String, String> entry : parameters.entrySet())
		{
			// Each SimpleEntry copies key and value, so later changes to the given map do not
			// reach this list.
			this.parameters.add(new SimpleEntry<String, String>(entry));
		}
	}

	/**
	 * Gets the distribution parameters.
	 * 
	 * @return the distribution parameters.
	 */
	public Map<String, String> getParametersMap()
	{
		// With repeated keys the last entry wins: [(a,1),(a,2)] gives {a=2}. The result is a new
		// map, so changes to it are not stored back.
		Map<String, String> parameters = new HashMap<String, String>();

		for (Entry<String, String> entry : this.getParameters())
		{
			parameters.put(entry.getKey(), entry.getValue());
		}
		return parameters;
	}
}
