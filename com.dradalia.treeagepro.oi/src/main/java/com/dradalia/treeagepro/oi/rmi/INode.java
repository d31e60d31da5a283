/*
 * Remote interface for reading and editing one tree node over RMI, with every call able to fail
 * with RemoteException. Nodes and branches are named by strings, and expVal and evaluate return a
 * Report.
 */
package com.dradalia.treeagepro.oi.rmi;

import com.dradalia.treeagepro.oi.Report;
import com.dradalia.treeagepro.oi.VariableDefinition;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface INode extends Remote {

	public static final String REGISTRY_NAME = "com.dradalia.treeagepro.oi.Node";

	/**
	 * evaluate takes the same expression as expVal plus a second string argument.
	 */
	public Report expVal(String expressionString) throws RemoteException;

	public Report evaluate(String expressionString, String closedFormPassword) throws RemoteException;

	public String getPath(String delimiter) throws RemoteException;

	public String getLabel(String formulaString) throws RemoteException;

	/**
	 * The new label comes first, and the formula string second, as in getLabel.
	 */
	public void setLabel(String nodeLabel, String formulaString) throws RemoteException;

	public void setVariableDefinition(String variable, String formulaString, String reserved) throws RemoteException;

	/**
	 * Set Variable Definitions<br>
	 * 
	 * @param seperator
	 *            separator
	 * @param variableDefinitions
	 *            List of variable definitions.
	 */
	public void setVariableDefinitions(String seperator, List<VariableDefinition> variableDefinitions) throws RemoteException;

	public VariableDefinition getVariableDefinition(String variable, String formula) throws RemoteException;

	public List<VariableDefinition> getVariableDefinitions(String labelSeparator) throws RemoteException;

	public String getProbability(String branch) throws RemoteException;

	/**
	 * The formula comes before the branch, the reverse of getProbability's single-argument form.
	 */
	public void setProbability(String formulaString, String branch) throws RemoteException;

	/**
	 * Branch number comes first here, but last in setPayoff, after the formula and payoff index.
	 */
	public String getPayoff(String branchNumber, int payoff) throws RemoteException;

	public void setPayoff(String formulaString, int payoff, String branchNumber) throws RemoteException;

	/**
	 * Returns a raw int code, not an enum.
	 */
	public int getNodeType(String reserved) throws RemoteException;

	public boolean isCollapsed(String reserved) throws RemoteException;

	public void setCollapsed(String reserved, boolean value) throws RemoteException;

	public int getBranchesNumber(String reserved) throws RemoteException;

	/**
	 * Returns the related node as a string, the same form ITree uses for node ids.
	 */
	public String getRelativeNode(String relative, String reserved) throws RemoteException;

	public boolean branchExists(String branch, String reserved) throws RemoteException;

	/**
	 * The int branch index is the second argument, while getRelativeNode and branchExists put
	 * their reserved string last.
	 */
	public String getBranchByIndex(String reserved, int branchNumber) throws RemoteException;

	public void setStrategyExcluded(String reserved, boolean value) throws RemoteException;

	public boolean isStrategyExcluded(String reserved) throws RemoteException;

}
