package com.dradalia.treeagepro.oi;

import java.io.Serializable;

/**
 * This class represents DLink Outputs in the model
 */
public class DynamicLinkOutput implements Serializable
{
	/**
	 * The fixed serialVersionUID keeps earlier serialized instances readable. Changing it breaks
	 * deserialization.
	 */
	private static final long serialVersionUID = 6902492306894909602L;

	private String workbookFile;
	/**
	 * An unset index reads as 0, which cannot be told apart from an index that was set to 0.
	 */
	private int index;
	private String rangeName;
	private String description;
	private String variableName;
	/**
	 * Defaults to false until setAtRootNode(true) is called.
	 */
	private boolean atRootNode;

	/**
	 * Gets the output workbook file.
	 * 
	 * @return the output workbook file.
	 */
	public String getWorkbookFile()
	{
		// A null field is returned as an empty string, so callers never get null from the string
		// getters.
		return this.workbookFile == null ? "" : this.workbookFile;
	}

	/**
	 * Sets the output workbook file.
	 * 
	 * @param workbookFile the output workbook file to set.
	 */
	public void setWorkbookFile(String workbookFile)
	{
		this.workbookFile = workbookFile;
	}

	/**
	 * Gets the index.
	 * 
	 * @return the index.
	 */
	public int getIndex()
	{
		return this.index;
	}

	/**
	 * Sets the index.
	 * 
	 * @param index the index to set.
	 */
	public void setIndex(int index)
	{
		this.index = index;
	}

	/**
	 * Gets the output range name.
	 * 
	 * @return the output range name.
	 */
	public String getRangeName()
	{
		return this.rangeName == null ? "" : this.rangeName;
	}

	/**
	 * Sets the output range name.
	 * 
	 * @param rangeName the output range name to set.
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

	/**
	 * Gets the output variable name.
	 * 
	 * @return the output variable name.
	 */
	public String getVariableName()
	{
		return this.variableName == null ? "" : this.variableName;
	}

	/**
	 * Sets the output variable name.
	 * 
	 * @param variableName the output variable name to set.
	 */
	public void setVariableName(String variableName)
	{
		this.variableName = variableName;
	}

	/**
	 * Returns true if this is an output variable directly branching from root
	 * node.
	 * 
	 * @return true if this is an output variable directly branching from root
	 *         node.
	 */
	public boolean isAtRootNode()
	{
		return atRootNode;
	}

	/**
	 * Sets this output to be at root node or not.
	 * 
	 * @param atRootNode the atRootNode to set.
	 */
	public void setAtRootNode(boolean atRootNode)
	{
		this.atRootNode = atRootNode;
	}
}
