package com.dradalia.treeagepro.oi;

import java.rmi.RemoteException;
import java.util.List;

/**
 * moTree node or branch.
 */
public final class Node
{
	/**
	 * Only the id is held locally. Every property is read from or written to the node service on
	 * each call, so nothing here is cached.
	 */
	private final String nameId;
	private final DradaLiaProApplication app;
	private final boolean valid;
	
	/**
	 * Creates a new node.
	 * 
	 * @param app DradaLiaPro application in charge.
	 * @param nameId the node identifier.
	 * @param valid whether is a valid node or not.
	 */
	Node(DradaLiaProApplication app, String nameId, boolean valid)
	{
		this.app = app;
		this.nameId = nameId;
		// A null id always makes the node invalid, whatever the caller passed.
		this.valid = valid && nameId != null;
	}
	
	/**
	 * Indicates whether this is a valid node or not.
	 * 
	 * @return whether this is a valid node or not.
	 */
	public boolean isValid()
	{
		return this.valid;
	}

	/**
	 * Gets this node's name identifier.
	 * 
	 * @return the node name id.
	 */
	public String getNameId()
	{
		return this.nameId == null ? "" : this.nameId;
	}

	/**
	 * Gets the label of this node.
	 * 
	 * @return the label of this node.
	 * @throws RemoteException if any communication error occurs.
	 */
	public String getLabel() throws RemoteException
	{
		try
		{
			String s;
			// A null label from the service is returned as an empty string.
			return (s = app.getNodeService().getLabel(this.nameId)) == null ? "" : s;
		}
		catch (RemoteException e)
		{
			// Every remote call records the error on the application first, then rethrows it so
			// the caller still sees the exception.
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Sets this node label.
	 * 
	 * @param label node label to set.
	 * @throws RemoteException if any communication error occurs.
	 */
	public void setLabel(String label) throws RemoteException
	{
		try
		{
			// No validity check is made before remote calls. An invalid node's id is passed to the
			// service as is.
			app.getNodeService().setLabel(this.nameId, label);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Gets the specified data value for this node.
	 * 
	 * @param stat statistics to get.
	 * @return the report with the specified data value.
	 * @throws RemoteException if any communication error occurs.
	 */
	public Report evaluate(String stat) throws RemoteException
	{
		try
		{
			return app.getNodeService().evaluate(this.nameId, stat);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Gets the expected value of this node.
	 * 
	 * @return a Report with the result.
	 * @throws RemoteException if any communication error occurs.
	 */
	public Report expVal() throws RemoteException
	{
		try
		{
			return app.getNodeService().expVal(this.nameId);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Gets the branch of this node with the given index.
	 * 
	 * @param index index to find.
	 * @return the branch with the given index.
	 * @throws RemoteException if any communication error occurs.
	 */
	public Node getBranchByIndex(int index) throws RemoteException
	{
		try
		{
			// The node counts as valid unless the service returns a null id. The returned id is
			// not checked any further.
			return new Node(this.app, app.getNodeService().getBranchByIndex(this.nameId, index), true);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Gets the number of branches in node.
	 * 
	 * @return the number of branches in node.
	 * @throws RemoteException if any communication error occurs.
	 */
	public int getBranchesNumber() throws RemoteException
	{
		try
		{
			return app.getNodeService().getBranchesNumber(this.nameId);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Gets the child branch with the specified branch name of this node.
	 * 
	 * @param branchName name of the branch.
	 * @return the child branch with the specified branch name of this node.
	 * @throws RemoteException if any communication error occurs.
	 */
	public Node getBranchNode(String branchName) throws RemoteException
	{
		try
		{
			// Existence is checked first. The node keeps branchName as its id even when the branch
			// is missing, and is then invalid.
			boolean valid = app.getNodeService().branchExists(this.nameId, branchName);
			return new Node(this.app, branchName, valid);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Gets the relative node.
	 * 
	 * @param path full path of the node, in an expression format.
	 * @return the relative node.
	 * @throws RemoteException if any communication error occurs.
	 */
	public Node getRelativeNode(String path) throws RemoteException
	{
		try
		{
			// As in getBranchByIndex, validity rests only on the returned id being non-null.
			return new Node(this.app, app.getNodeService().getRelativeNode(this.nameId, path), true);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Gets the path of this node.
	 * 
	 * @return the path to this node, in an expression format.
	 * @throws RemoteException if any communication error occurs.
	 */
	public String getPath() throws RemoteException
	{
		try
		{
			String s;
			return (s = app.getNodeService().getPath(this.nameId)) == null ? "" : s;
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Gets the payoff of the specified index for the current node.
	 * 
	 * @param index index of the payoff to get.
	 * @return the payoff of the specified index for the current node.
	 * @throws RemoteException if any communication error occurs.
	 */
	public String getPayoff(int index) throws RemoteException
	{
		try
		{
			String s;
			// A null payoff from the service is returned as an empty string.
			return (s = app.getNodeService().getPayoff(this.nameId, index)) == null ? "" : s;
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Sets the payoff for this terminal node.
	 * 
	 * @param index index of the payoff to set.
	 * @param payoff payoff to set.
	 * @throws RemoteException if any communication error occurs.
	 */
	public void setPayoff(int index, String payoff) throws RemoteException
	{
		try
		{
			app.getNodeService().setPayoff(this.nameId, index, payoff);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Gets the probability from parent node to this node.
	 * 
	 * @return the probability from parent node to this node.
	 * @throws RemoteException if any communication error occurs.
	 */
	public String getProbability() throws RemoteException
	{
		try
		{
			String s;
			return (s = app.getNodeService().getProbability(this.nameId)) == null ? "" : s;
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Sets the probability from parent node to this node.
	 * 
	 * @param probability probability to set in node.
	 * @throws RemoteException if any communication error occurs.
	 */
	public void setProbability(String probability) throws RemoteException
	{
		try
		{
			app.getNodeService().setProbability(this.nameId, probability);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Gets the type of this node.
	 * 
	 * @return the type of this node.
	 * @throws RemoteException if any communication error occurs.
	 */
	public int getType() throws RemoteException
	{
		try
		{
			// The raw integer from the service is returned without mapping.
			return app.getNodeService().getNodeType(this.nameId);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Gets the definition for this node of the given name.
	 * 
	 * @param varname name of the variable to get.
	 * @return a VariableDefinition object representing the definition.
	 * @throws RemoteException if any communication error occurs.
	 */
	public VariableDefinition getVariableDefinition(String varname) throws RemoteException
	{
		try
		{
			return this.app.getNodeService().getVariableDefinition(this.nameId, varname);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Gets the definition of this node for all the variables.
	 * 
	 * @return a list of VariableDefinition objects representing the definitions.
	 * @throws RemoteException if any communication error occurs.
	 */
	public List<VariableDefinition> getVariableDefinitions() throws RemoteException
	{
		try
		{
			return this.app.getNodeService().getVariableDefinitions(this.nameId);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Sets the definition for this node of the given variable name .
	 * 
	 * @param varname name of variable to set.
	 * @param definition definition to set.
	 * @throws RemoteException if any communication error occurs.
	 */
	public void setVariableDefinition(String varname, String definition) throws RemoteException
	{
		try
		{
			this.app.getNodeService().setVariableDefinition(this.nameId, varname, definition);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Sets the given variable definitions for this node.
	 * 
	 * @param definitions definitions to set.
	 * @throws RemoteException if any communication error occurs.
	 */
	public void setVariableDefinitions(List<VariableDefinition> definitions) throws RemoteException
	{
		try
		{
			this.app.getNodeService().setVariableDefinitions(this.nameId, definitions);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}
	
	/**
	 * Indicates if this node is collapsed or not.
	 * 
	 * @return true if this node is collapsed.
	 * @throws RemoteException if any communication error occurs.
	 */
	public boolean isCollapsed() throws RemoteException
	{
		try
		{
			return this.app.getNodeService().isCollapsed(this.nameId);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Sets the collapsed state of this node.
	 * 
	 * @param collapsed whether the node is collapsed or not.
	 * @throws RemoteException if any communication error occurs.
	 */
	public void setCollapsed(boolean collapsed) throws RemoteException
	{
		try
		{
			this.app.getNodeService().setCollapsed(this.nameId, collapsed);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Sets if this node is excluded in strategy.
	 * 
	 * @param excluded whether the node is excluded or not.
	 * @throws RemoteException if any communication error occurs.
	 */
	public void setStrategyExcluded(boolean excluded) throws RemoteException
	{
		try
		{
			this.app.getNodeService().setStrategyExcluded(this.nameId, excluded);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}

	/**
	 * Indicates whether this node is excluded in strategy.
	 * 
	 * @return whether this node is excluded in strategy.
	 * @throws RemoteException if any communication error occurs.
	 */
	public boolean isStrategyExcluded() throws RemoteException
	{
		try
		{
			return this.app.getNodeService().isStrategyExcluded(this.nameId);
		}
		catch (RemoteException e)
		{
			this.app.setError(e, null);
			throw e;
		}
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// An invalid node equals no object, itself included. Checking valid first ensures nameId
		// is non-null before equals runs.
		return this.valid && obj instanceof Node && this.nameId.equals(((Node) obj).getNameId()); 
	}

	@Override
	public int hashCode()
	{
		return getNameId().hashCode();
	}
}
