package com.dradalia.treeagepro.oi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracker data: initial value and the modifications at the selected node.
 */
public final class Tracker implements Serializable
{
	private static final long serialVersionUID = 399078816369195697L;

	private String name;
	private String originalName;
	private double initialValue;
	private String description;
	private String comment;
	private boolean showInTree;
	private List<TrackerModification> nodeModifications = new ArrayList<TrackerModification>();

	/**
	 * Gets the tracker name.
	 * 
	 * @return the tracker name.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Sets the tracker name.
	 * 
	 * @param name the tracker name to set.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Gets the name under which the tracker is stored in the tree; null defines a new tracker.
	 * 
	 * @return the name under which the tracker is stored in the tree; null defines a new tracker.
	 */
	public String getOriginalName()
	{
		return this.originalName;
	}

	/**
	 * Sets the name under which the tracker is stored in the tree; null defines a new tracker.
	 * 
	 * @param originalName the name under which the tracker is stored in the tree; null defines a new tracker to set.
	 */
	public void setOriginalName(String originalName)
	{
		this.originalName = originalName;
	}

	/**
	 * Gets the initial value.
	 * 
	 * @return the initial value.
	 */
	public double getInitialValue()
	{
		return this.initialValue;
	}

	/**
	 * Sets the initial value.
	 * 
	 * @param initialValue the initial value to set.
	 */
	public void setInitialValue(double initialValue)
	{
		this.initialValue = initialValue;
	}

	/**
	 * Gets the tracker description.
	 * 
	 * @return the tracker description.
	 */
	public String getDescription()
	{
		return this.description;
	}

	/**
	 * Sets the tracker description.
	 * 
	 * @param description the tracker description to set.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Gets the tracker comment.
	 * 
	 * @return the tracker comment.
	 */
	public String getComment()
	{
		return this.comment;
	}

	/**
	 * Sets the tracker comment.
	 * 
	 * @param comment the tracker comment to set.
	 */
	public void setComment(String comment)
	{
		this.comment = comment;
	}

	/**
	 * Gets whether the tracker is shown in the tree.
	 * 
	 * @return whether the tracker is shown in the tree.
	 */
	public boolean isShowInTree()
	{
		return this.showInTree;
	}

	/**
	 * Sets whether the tracker is shown in the tree.
	 * 
	 * @param showInTree whether the tracker is shown in the tree to set.
	 */
	public void setShowInTree(boolean showInTree)
	{
		this.showInTree = showInTree;
	}

	/**
	 * Gets the modifications at nodes.
	 * 
	 * @return the modifications at nodes.
	 */
	public List<TrackerModification> getNodeModifications()
	{
		return this.nodeModifications;
	}

	/**
	 * Sets the modifications at nodes.
	 * 
	 * @param nodeModifications the modifications at nodes to set.
	 */
	public void setNodeModifications(List<TrackerModification> nodeModifications)
	{
		this.nodeModifications = nodeModifications;
	}
}
