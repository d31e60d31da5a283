/*
 * Remote interface for working with the open tree over RMI: running analyses and reports, editing
 * variables, trackers, tables and distributions, selecting nodes, file open, save and close, and
 * dynamic links. Every method throws RemoteException, so every caller must handle remote failure.
 * Nodes cross this interface as string ids, not objects, and per-node work goes through INode.
 */
package com.dradalia.treeagepro.oi.rmi;

import com.dradalia.treeagepro.oi.AnalysisType;
import com.dradalia.treeagepro.oi.DetachedNode;
import com.dradalia.treeagepro.oi.Distribution;
import com.dradalia.treeagepro.oi.DynamicLinkInput;
import com.dradalia.treeagepro.oi.DynamicLinkOutput;
import com.dradalia.treeagepro.oi.Report;
import com.dradalia.treeagepro.oi.Status;
import com.dradalia.treeagepro.oi.Table;
import com.dradalia.treeagepro.oi.Tracker;
import com.dradalia.treeagepro.oi.Variable;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public interface ITree extends Remote {

	/**
	 * Lookup name for this service, in the same form as the REGISTRY_NAME constants in
	 * IApplication and INode.
	 */
	public static final String REGISTRY_NAME = "com.dradalia.treeagepro.oi.Tree";
	public static final String OBJECT_INTERFACE = "ObjectInterface";

	public String getTopTreeFileName() throws RemoteException;

	/**
	 * Options travel as string-to-string pairs, and the result comes back as a Report.
	 */
	public Report runAnalysis(AnalysisType analysis, Map<String, String> options, String filespec) throws RemoteException;

	/**
	 * Has the same parameters and return type as runStoredAnalysis, so only the implementation
	 * separates the two.
	 */
	public Report runStoredAnalysisSync(String analysis, boolean openReport) throws RemoteException;

	public Report runStoredAnalysis(String analysis, boolean openReport) throws RemoteException;

	public List<String> getStoredAnalyses() throws RemoteException;

	public Report createReport(String theType, String analysisName, Map<String, String> options) throws RemoteException;

	/**
	 * Returns a Status rather than a boolean, so callers must check its value.
	 */
	public Status isSensAnalysisReady(String analysisName) throws RemoteException;

	/**
	 * The getter returns a String, while the setter takes three ints, so a read value cannot be
	 * passed straight back.
	 */
	public String getCalculationMethod() throws RemoteException;

	public void setCalculationMethod(int value, int method, int sdDecimals) throws RemoteException;
	
	/**
	 * Define and delete return a boolean, while update returns the updated Variable. The list
	 * overloads follow the same shape, and the same pattern repeats for trackers.
	 */
	public boolean defineVariable(Variable variable) throws RemoteException;
	
	public Variable getVariable(String variableName) throws RemoteException;
	
	public List<Variable> getVariables() throws RemoteException;
	
	/**
	 * Selects by name; the no-argument overload above returns them all.
	 */
	public List<Variable> getVariables(List<String> variableNames) throws RemoteException;
	
	public Variable updateVariable(Variable variable) throws RemoteException;
	
	public List<Variable> updateVariables(List<Variable> variables) throws RemoteException;
	
	public boolean deleteVariable(String variableName) throws RemoteException;
	
	public boolean defineTracker(Tracker tracker) throws RemoteException;
	
	public Tracker getTracker(String trackerName) throws RemoteException;
	
	public List<Tracker> getTrackers() throws RemoteException;
	
	public List<Tracker> getTrackers(List<String> trackerNames) throws RemoteException;
	
	public Tracker updateTracker(Tracker tracker) throws RemoteException;
	
	public List<Tracker> updateTrackers(List<Tracker> trackers) throws RemoteException;
	
	public boolean deleteTracker(String trackerName) throws RemoteException;
	
	/**
	 * Tables have no define or delete calls, only get, update and an existence check. includeData
	 * chooses whether getTable returns the table's data.
	 */
	public List<Table> getTables() throws RemoteException;
	
	public Table getTable(String tableName, boolean includeData) throws RemoteException;
	
	public Table updateTable(Table table) throws RemoteException;
	
	public boolean tableExists(String tableName) throws RemoteException;
	
	public List<Distribution> getDistributions() throws RemoteException;
	
	public List<Distribution> getDistributions(List<String> distributionNames) throws RemoteException;

	public List<Distribution> updateDistributions(List<Distribution> distributions) throws RemoteException;
	
	public DetachedNode getDetachedTree() throws RemoteException;
	
	public boolean selectRootNode() throws RemoteException;
	
	/**
	 * Selection and lookups exchange node ids as strings. getRootNode, getSelectedNode and
	 * getNodeByPath return the same kind of id that selectNode and nodeExists accept.
	 */
	public boolean selectNode(String nodeId) throws RemoteException;
	
	public String getRootNode() throws RemoteException;
	
	public String getSelectedNode() throws RemoteException;
	
	public boolean nodeExists(String nodeId) throws RemoteException;
	
	public String getNodeByPath(String pathString) throws RemoteException;
	
	public boolean openTree(String fileSpec) throws RemoteException;
	
	public boolean saveTree(String fileSpec) throws RemoteException;

	public boolean close() throws RemoteException;
	
	public String getDistributionTypeLiterals() throws RemoteException;
	
	public List<DynamicLinkOutput> getDynamicLinkOutputs() throws RemoteException;
	
	public List<DynamicLinkInput> getDynamicLinkInputs() throws RemoteException;
	
	public void addDynamicLinkOutput(DynamicLinkOutput dlo) throws RemoteException;
	
	public void addDynamicLinkInput(DynamicLinkInput dli) throws RemoteException;
	
	public String getDynamicLinksSourceFile() throws RemoteException;
	
	public int selectBilinkNodes(String fromNode) throws RemoteException;
	
	public void generateTreeImage(String filespec) throws RemoteException;
	
	public void defineRootVariable(String expression, String name) throws RemoteException;
	
	public List<String> getVariableNamesAtNode(String nodeId) throws RemoteException;
	
	/**
	 * Returns a Status instead of a boolean, unlike saveTree.
	 */
	public Status saveAsRptx(String filespec, Map<String, String> options) throws RemoteException;

}
