package com.dradalia.treeagepro.oi;

import java.io.Serializable;

/**
 * This class represents a dynamic link input.
 */
public final class DynamicLinkInput implements Serializable
{
	/**
	 * The fixed serialVersionUID keeps earlier serialized instances readable. Changing it breaks
	 * deserialization.
	 */
	private static final long serialVersionUID = -5206876347006687861L;

	private String workbookFile;
	private String variableName;
	private String rangeName;
	private String description;

	/**
	 * Gets the input workbook file.
	 * 
	 * @return the input workbook file.
	 */
	public String getWorkbookFile()
	{
		// Like every string getter here, this maps null to an empty string. An unset value and an
		// empty one therefore look the same to callers.
		return this.workbookFile == null ? "" : this.workbookFile;
	}

	/**
	 * Sets the input workbook file.
	 * 
	 * @param workbookFile the input workbook file to set.
	 */
	public void setWorkbookFile(String workbookFile)
	{
		this.workbookFile = workbookFile;
	}

	/**
	 * Gets the input variable name.
	 * 
	 * @return the input variable name.
	 */
	public String getVariableName()
	{
		return this.variableName == null ? "" : this.variableName;
	}

	/**
	 * Sets the input variable name.
	 * 
	 * @param variableName the input variable name to set.
	 */
	public void setVariableName(String variableName)
	{
		this.variableName = variableName;
	}

	/**
	 * Gets the input range name.
	 * 
	 * @return the input range name.
	 */
	public String getRangeName()
	{
		return this.rangeName == null ? "" : this.rangeName;
	}

	/**
	 * Sets the input range name.
	 * 
	 * @param rangeName the input range name to set.
	 */
	public void setRangeName(String rangeName)
	{
		this.rangeName = rangeName;
	}

	/**
	 * Gets the description.
	 * 
	 * @return the description.
	 */
	public String getDescription()
	{
		return this.description == null ? "" : this.description;
	}

	/**
	 * Sets the description.
	 * 
	 * @param description the description to set.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}
}
