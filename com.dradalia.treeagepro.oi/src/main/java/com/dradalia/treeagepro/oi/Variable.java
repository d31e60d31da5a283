package com.dradalia.treeagepro.oi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Variable data: root definition and the definitions at the selected node.
 */
public final class Variable implements Serializable
{
	private static final long serialVersionUID = 7046442948254641125L;

	private String name;
	private String originalName;
	private String description;
	private String comment;
	private boolean showInTree;
	private double lowValue;
	private double highValue;
	private short intervals;
	private VariableDefinition rootDefinition;
	private List<VariableDefinition> nodeDefinitions = new ArrayList<VariableDefinition>();

	/**
	 * Gets the variable name.
	 * 
	 * @return the variable name.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Sets the variable name.
	 * 
	 * @param name the variable name to set.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Gets the name under which the variable is stored in the tree; null defines a new variable.
	 * 
	 * @return the name under which the variable is stored in the tree; null defines a new variable.
	 */
	public String getOriginalName()
	{
		return this.originalName;
	}

	/**
	 * Sets the name under which the variable is stored in the tree; null defines a new variable.
	 * 
	 * @param originalName the name under which the variable is stored in the tree; null defines a new variable to set.
	 */
	public void setOriginalName(String originalName)
	{
		this.originalName = originalName;
	}

	/**
	 * Gets the variable description.
	 * 
	 * @return the variable description.
	 */
	public String getDescription()
	{
		return this.description;
	}

	/**
	 * Sets the variable description.
	 * 
	 * @param description the variable description to set.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Gets the variable comment.
	 * 
	 * @return the variable comment.
	 */
	public String getComment()
	{
		return this.comment;
	}

	/**
	 * Sets the variable comment.
	 * 
	 * @param comment the variable comment to set.
	 */
	public void setComment(String comment)
	{
		this.comment = comment;
	}

	/**
	 * Gets whether the variable is shown in the tree.
	 * 
	 * @return whether the variable is shown in the tree.
	 */
	public boolean isShowInTree()
	{
		return this.showInTree;
	}

	/**
	 * Sets whether the variable is shown in the tree.
	 * 
	 * @param showInTree whether the variable is shown in the tree to set.
	 */
	public void setShowInTree(boolean showInTree)
	{
		this.showInTree = showInTree;
	}

	/**
	 * Gets the low value of the sensitivity range.
	 * 
	 * @return the low value of the sensitivity range.
	 */
	public double getLowValue()
	{
		return this.lowValue;
	}

	/**
	 * Sets the low value of the sensitivity range.
	 * 
	 * @param lowValue the low value of the sensitivity range to set.
	 */
	public void setLowValue(double lowValue)
	{
		this.lowValue = lowValue;
	}

	/**
	 * Gets the high value of the sensitivity range.
	 * 
	 * @return the high value of the sensitivity range.
	 */
	public double getHighValue()
	{
		return this.highValue;
	}

	/**
	 * Sets the high value of the sensitivity range.
	 * 
	 * @param highValue the high value of the sensitivity range to set.
	 */
	public void setHighValue(double highValue)
	{
		this.highValue = highValue;
	}

	/**
	 * Gets the number of intervals of the sensitivity range.
	 * 
	 * @return the number of intervals of the sensitivity range.
	 */
	public short getIntervals()
	{
		return this.intervals;
	}

	/**
	 * Sets the number of intervals of the sensitivity range.
	 * 
	 * @param intervals the number of intervals of the sensitivity range to set.
	 */
	public void setIntervals(short intervals)
	{
		this.intervals = intervals;
	}

	/**
	 * Gets the definition at the root node.
	 * 
	 * @return the definition at the root node.
	 */
	public VariableDefinition getRootDefinition()
	{
		return this.rootDefinition;
	}

	/**
	 * Sets the definition at the root node.
	 * 
	 * @param rootDefinition the definition at the root node to set.
	 */
	public void setRootDefinition(VariableDefinition rootDefinition)
	{
		this.rootDefinition = rootDefinition;
	}

	/**
	 * Gets the definitions at other nodes.
	 * 
	 * @return the definitions at other nodes.
	 */
	public List<VariableDefinition> getNodeDefinitions()
	{
		return this.nodeDefinitions;
	}

	/**
	 * Sets the definitions at other nodes.
	 * 
	 * @param nodeDefinitions the definitions at other nodes to set.
	 */
	public void setNodeDefinitions(List<VariableDefinition> nodeDefinitions)
	{
		this.nodeDefinitions = nodeDefinitions;
	}
}
