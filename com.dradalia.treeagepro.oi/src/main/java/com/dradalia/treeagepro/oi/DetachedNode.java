package com.dradalia.treeagepro.oi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable node representation.
 */
public final class DetachedNode implements Serializable
{
	/**
	 * The fixed serialVersionUID lets previously serialized nodes still deserialize. Changing it
	 * makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 4264111524887297613L;

	private String type;
	private String id;
	private String label;
	
	/**
	 * Parent and children are both non-transient, so serializing any node also writes its parent
	 * chain and every child reachable from it.
	 */
	private DetachedNode parent;
	private List<DetachedNode> children;
	
	/**
	 * Creates a new node object.
	 * 
	 * @param type node type.
	 * @param id node id.
	 * @param label node label.
	 * @param parent parent node.
	 * @param children list of children nodes.
	 */
	public DetachedNode(String type, String id, String label, DetachedNode parent, List<DetachedNode> children)
	{
		this.setType(type);
		this.setId(id);
		this.setLabel(label);
		
		this.setParent(parent);
		this.children = children;
		
		// A null list is replaced here, and no setter replaces it later, so getChildren never
		// returns null.
		if (this.children == null)
		{
			this.children = new ArrayList<DetachedNode>();
		}
	}
	
	/**
	 * Creates an empty node object.
	 */
	public DetachedNode()
	{
		this.children = new ArrayList<DetachedNode>();
	}
	
	/**
	 * Gets this node type.
	 * 
	 * @return this node type.
	 */
	public String getType()
	{
		// A null field is returned as an empty string, so callers cannot tell an unset type from
		// an empty one.
		return this.type == null ? "" : this.type;
	}
	
	/**
	 * Gets this node id.
	 * 
	 * @return this node id.
	 */
	public String getId()
	{
		return this.id == null ? "" : this.id;
	}
	
	/**
	 * Gets this node label.
	 * 
	 * @return this node label.
	 */
	public String getLabel()
	{
		return this.label == null ? "" : this.label;
	}
	
	/**
	 * Gets this node parent node.
	 * 
	 * @return this node parent node.
	 */
	public DetachedNode getParent()
	{
		return this.parent;
	}
	
	/**
	 * Gets this node children.
	 * 
	 * @return this node children.
	 */
	public List<DetachedNode> getChildren()
	{
		// Returns the live list. Items added through it skip the duplicate check in addChild.
		return this.children;
	}
	
	/**
	 * Adds a child node to this node.
	 * 
	 * @param child child node.
	 */
	public void addChild(DetachedNode child)
	{
		// Duplicates are found with equals, which this class does not override, so only the same
		// instance is skipped. The child's parent is not set here.
		if (!this.children.contains(child))
		{
			this.children.add(child);
		}
	}
	
	/**
	 * Sets the specified node as parent node.
	 * 
	 * @param node parent node.
	 */
	public void setParent(DetachedNode node)
	{
		this.parent = node;
	}
	
	/**
	 * Sets this node type.
	 * 
	 * @param type node type.
	 */
	public void setType(String type)
	{
		this.type = type;
	}
	
	/**
	 * Sets this node id.
	 * 
	 * @param id node id.
	 */
	public void setId(String id)
	{
		this.id = id;
	}
	
	/**
	 * Sets this node label.
	 * 
	 * @param label node label.
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}
}
