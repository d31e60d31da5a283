package com.dradalia.treeagepro.oi;

import java.io.Serializable;

/**
 * Definition of a variable at one node, as passed to and from the object interface.
 */
public final class VariableDefinition implements Serializable
{
	private static final long serialVersionUID = 4331094357628463811L;

	private String nodeId;
	private String variable;
	private String value;
	private String comment;

	/**
	 * Gets the id of the node holding the definition.
	 * 
	 * @return the id of the node holding the definition.
	 */
	public String getNodeId()
	{
		return this.nodeId;
	}

	/**
	 * Sets the id of the node holding the definition.
	 * 
	 * @param nodeId the id of the node holding the definition to set.
	 */
	public void setNodeId(String nodeId)
	{
		this.nodeId = nodeId;
	}

	/**
	 * Gets the name of the defined variable.
	 * 
	 * @return the name of the defined variable.
	 */
	public String getVariable()
	{
		return this.variable;
	}

	/**
	 * Sets the name of the defined variable.
	 * 
	 * @param variable the name of the defined variable to set.
	 */
	public void setVariable(String variable)
	{
		this.variable = variable;
	}

	/**
	 * Gets the definition expression.
	 * 
	 * @return the definition expression.
	 */
	public String getValue()
	{
		return this.value;
	}

	/**
	 * Sets the definition expression.
	 * 
	 * @param value the definition expression to set.
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * Gets the definition comment.
	 * 
	 * @return the definition comment.
	 */
	public String getComment()
	{
		return this.comment;
	}

	/**
	 * Sets the definition comment.
	 * 
	 * @param comment the definition comment to set.
	 */
	public void setComment(String comment)
	{
		this.comment = comment;
	}
}
