package com.dradalia.treeagepro.oi;

import java.io.Serializable;

/**
 * Modification of a tracker at one node.
 */
public final class TrackerModification implements Serializable
{
	private static final long serialVersionUID = 1299160207805447498L;

	private String nodeId;
	private String tracker;
	private String value;
	private String comment;

	/**
	 * Gets the id of the node holding the modification.
	 * 
	 * @return the id of the node holding the modification.
	 */
	public String getNodeId()
	{
		return this.nodeId;
	}

	/**
	 * Sets the id of the node holding the modification.
	 * 
	 * @param nodeId the id of the node holding the modification to set.
	 */
	public void setNodeId(String nodeId)
	{
		this.nodeId = nodeId;
	}

	/**
	 * Gets the name of the modified tracker.
	 * 
	 * @return the name of the modified tracker.
	 */
	public String getTracker()
	{
		return this.tracker;
	}

	/**
	 * Sets the name of the modified tracker.
	 * 
	 * @param tracker the name of the modified tracker to set.
	 */
	public void setTracker(String tracker)
	{
		this.tracker = tracker;
	}

	/**
	 * Gets the modification expression.
	 * 
	 * @return the modification expression.
	 */
	public String getValue()
	{
		return this.value;
	}

	/**
	 * Sets the modification expression.
	 * 
	 * @param value the modification expression to set.
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * Gets the modification comment.
	 * 
	 * @return the modification comment.
	 */
	public String getComment()
	{
		return this.comment;
	}

	/**
	 * Sets the modification comment.
	 * 
	 * @param comment the modification comment to set.
	 */
	public void setComment(String comment)
	{
		this.comment = comment;
	}
}
