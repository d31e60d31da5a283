/*
 * Remote node service: each call resolves a node id against the tree provider's current document
 * and then reads it, changes it or runs an analysis on it. A lookup miss never throws: readers
 * return null, 0, false or an empty list, and setters simply return. Every edit is wrapped in an
 * AbstractEMFOperation on the document's editing domain and passed to the provider through
 * execute, which writes failures to the remote console instead of raising them. evaluate and
 * expVal fill a Report through SyncRunnableSimpleAnalysis subclasses whose doCalculation writes
 * into output.
 */
package com.dradalia.treeagepro.oi.server.internal;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCalculationData;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.tree.ITreeCalculationPreferences;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.oi.Report;
import com.dradalia.treeagepro.oi.Status;
import com.dradalia.treeagepro.oi.VariableDefinition;
import com.dradalia.treeagepro.oi.impl.SyncRunnableSimpleAnalysis;
import com.dradalia.treeagepro.oi.rmi.INode;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.emf.workspace.AbstractEMFOperation;

public class Node implements INode {
	/**
	 * This is the shared tree service, and its tree provider supplies the document that every
	 * lookup and edit here works on.
	 */
	private final Tree treeService;

	public Node(Tree treeService) {
		this.treeService = treeService;
	}

	@Override
	public Report evaluate(String nodeId, String expression) {
		Report report = new Report();
		TreeNode treeNode = findTreeNode(nodeId);
		// Node lookup is checked before the expression, so an unknown id reports NODE_NOT_FOUND
		// even when the expression is blank as well.
		if (treeNode == null) {
			report.setStatus(Status.NODE_NOT_FOUND);
		} else {
			// A whitespace-only expression such as "  " trims to length 0 and gives BAD_PARAM.
			if (expression == null || expression.trim().length() == 0) {
				report.setStatus(Status.BAD_PARAM);
			} else {
				new SyncRunnableSimpleAnalysis(report, treeNode) {
					@Override
					protected void doCalculation() throws Exception {
						
						AnalysisNode analysisNode = TreeNodeProxyUtilities.getAnalysisNode(treeNode);
						
						AnalysisNodeCalculationData raCalcData = analysisNode.getAnalysisData();
						// When earlier calculation data exists, its error details go into the
						// message, and the request's error flag is cleared before the new
						// evaluation runs.
						if (raCalcData != null && raCalcData.getCalcReq() != null) {
							if (raCalcData.getNodeCalcErrorData() != null) {
								output.setMessage(raCalcData.getNodeCalcErrorData().getErrorDetails());
							}

							raCalcData.getCalcReq().getErrorData().setError(false);
					
						}

						// The value is stored under the key "result".
						output.addValue("result", analysisNode.evaluate(expression, false));

					}
				}.createOutput();
			}
		}
		return report;
	}

	@Override
	public Report expVal(String nodeId) {
		Report report = new Report();
		TreeNode treeNode = findTreeNode(nodeId);
		if (treeNode == null) {
			report.setStatus(Status.NODE_NOT_FOUND);
		} else {
			// The label is added before the calculation is started.
			report.addValue("nodeLabel", treeNode.getLabelTrimmed());
			new SyncRunnableSimpleAnalysis(report, treeNode) {
				
				@Override
				protected void doCalculation() throws Exception {
					AnalysisNode analysisNode = TreeNodeProxyUtilities.getAnalysisNode(treeNode);
					ITreeCalculationPreferences prefs = analysisNode.getTreeDocumentProxy().getPreferences();

					// The EV analysis settings are stored for this node before the subtree is
					// calculated.
					SimpleParams p = new SimpleParams(analysisNode, StoredAnalysisPrefs.AnalysisSubtype.EV);
					p.storeNewAnalysis();

					// calcSubtreeEVs fills the node cache that the values below are read from.
					analysisNode.calcSubtreeEVs(null);
					output.addValue("expectedValue", analysisNode.getNodeCache().getExpValNow());
					// Cost and effectiveness are added only when the tree's preferences are
					// cost-effectiveness.
					if (prefs.isCE()) {
						output.addValue("cost", analysisNode.getNodeCache().getCostNow());
						output.addValue("effectiveness", analysisNode.getNodeCache().getEffNow());
					}
					CalculationErrorData nodeCalcErrorData = analysisNode.getAnalysisData().getNodeCalcErrorData();
					if (nodeCalcErrorData != null && nodeCalcErrorData.isError()) {
						output.setMessage(nodeCalcErrorData.getErrorDetails());
					}
					// prepareGC is called only after every value has been copied into the output.
					analysisNode.prepareGC();
				}
			}.createOutput();
		}
		return report;
	}

	@Override
	public String getRelativeNode(String nodeId, final String relativePath) {
		TreeNode node = findTreeNode(nodeId);
		if (node == null) {
			return null;
		}
		// StructuralUtil resolves the path, and this returns null when no node matches it.
		TreeNode relativeNode = StructuralUtil.getRelativeNode(node, relativePath);
		if (relativeNode != null) {
			return relativeNode.getNameID();
		}
		return null;
	}

	@Override
	public String getBranchByIndex(String nodeId, int branchNumber) {
		TreeNode node = findTreeNode(nodeId);
		if (node == null) {
			return null;
		}
		List<TreeNode> children = node.getChildren();
		// The index is zero-based: with 3 children, 2 returns the third child's name id and 3
		// returns null.
		if (branchNumber < children.size()) {
			return children.get(branchNumber).getNameID();
		}
		return null;
	}

	@Override
	public boolean branchExists(String nodeId, String branchId) {
		TreeNode node = findTreeNode(nodeId);
		if (node == null) {
			return false;
		}

		List<TreeNode> children = node.getChildren();

		for (TreeNode tn : children) {
			// The match is an exact, case-sensitive comparison of name ids.
			if (tn.getNameID().equals(branchId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getBranchesNumber(String nodeId) {
		TreeNode node = findTreeNode(nodeId);
		if (node == null) {
			return 0;
		}
		return node.getChildren().size();
	}

	@Override
	public String getPath(String nodeId) {
		TreeNode node = findTreeNode(nodeId);
		if (node == null) {
			return null;
		}
		return StructuralUtil.writePathToNode(node, null, true);
	}

	@Override
	public String getPayoff(String nodeId, int set) {
		TreeNode node = findTreeNode(nodeId);
		if (node == null) {
			return null;

		}
		// The first payoff whose set number equals set wins, and a set with no payoff gives null.
		for (Payoff payoff : node.getPayoffs()) {
			if (payoff.getSet() == set) {
				return payoff.getValue();
			}
		}
		return null;
	}

	@Override
	public String getProbability(String nodeId) {
		TreeNode node = findTreeNode(nodeId);
		if (node == null) {
			return null;
		}
		// A node with no probability object returns null instead of throwing.
		if (node.getProb() == null) {
			return null;
		}
		return node.getProb().getValue();
	}

	@Override
	public int getNodeType(String nodeId) {
		TreeNode node = findTreeNode(nodeId);
		if (node == null) {
			return 0;
		}
		// This returns the enum's int value, and 0 is also what a missing node gives.
		return node.getNodeType().getValue();
	}

	@Override
	public boolean isCollapsed(String nodeId) {
		return this.treeService.getTreeProvider().isCollapsed(findTreeNode(nodeId));
	}

	@Override
	public void setCollapsed(String nodeId, boolean collapsed) {
		this.treeService.getTreeProvider().setCollapsed(findTreeNode(nodeId), collapsed);
	}

	@Override
	public String getLabel(String nodeId) throws RemoteException {
		TreeNode node = findTreeNode(nodeId);
		if (node == null) {
			return null;
		}
		return node.getLabel();
	}

	@Override
	public void setLabel(String nodeId, final String label) {
		final TreeNode treeNode = findTreeNode(nodeId);
		if (treeNode == null) {
			return;
		}
		// The label change runs as an EMF operation, so it goes through the provider's command
		// execution on the document's editing domain.
		execute(new AbstractEMFOperation(TransactionUtil.getEditingDomain(treeNode.getDocument()), "Set Label") {
			@Override
			protected IStatus doExecute(IProgressMonitor monitor, IAdaptable adaptable) throws ExecutionException {
				treeNode.setLabel(label);
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		});
	}

	@Override
	public void setPayoff(String nodeId, final int set, final String value) {
		final TreeNode treeNode = findTreeNode(nodeId);
		if (treeNode == null) {
			return;
		}
		// Only terminal nodes outside a Markov subtree take payoffs, and other nodes are skipped
		// without notice.
		if (!(NodeType.TERMINAL_NODE == treeNode.getNodeType()) || MarkovStructuralUtil.isOnMarkovSubtree(treeNode)) {
			return;
		}

		int payoffCount = TreePreferencesUtils.getNumberOfEnabledPayoffs(treeNode.getDocument().getActivePreferencesSet());
		// Only sets above the enabled count are rejected: with 3 enabled payoffs, set 3 is written
		// and set 4 is ignored.
		if (set > payoffCount) {
			return;
		}
		execute(new AbstractEMFOperation(TransactionUtil.getEditingDomain(treeNode.getDocument()), "Set Payoff") {
			@Override
			protected IStatus doExecute(IProgressMonitor monitor, IAdaptable adaptable) throws ExecutionException {
				SemanticUtil.setPayoff(treeNode, set, value);
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		});
	}

	@Override
	public void setProbability(String nodeId, final String value) {
		final TreeNode treeNode = findTreeNode(nodeId);
		if (treeNode == null) {
			return;
		}
		// A node for which StructuralUtil reports no probability is left unchanged.
		if (!StructuralUtil.hasProbability(treeNode)) {
			return;
		}
		execute(new AbstractEMFOperation(TransactionUtil.getEditingDomain(treeNode.getDocument()), "Set Probability") {
			@Override
			protected IStatus doExecute(IProgressMonitor monitor, IAdaptable adaptable) throws ExecutionException {
				SemanticUtil.setProb(treeNode, value);
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		});
	}

	@Override
	public void setVariableDefinition(String nodeId, final String varNameId, final String value) {
		final TreeNode treeNode = findTreeNode(nodeId);
		if (treeNode == null) {
			return;
		}
		execute(new AbstractEMFOperation(TransactionUtil.getEditingDomain(treeNode.getDocument()), "Set Variable Definition") {
			@Override
			protected IStatus doExecute(IProgressMonitor monitor, IAdaptable adaptable) throws ExecutionException {
				TreeDocument td = treeNode.getDocument();
				// An unknown variable is created inside the same operation, so creating and
				// defining it run as one command.
				Variable variable = td.findVariable(varNameId);
				if (variable == null) {
					variable = SemanticUtil.createVariable(td, varNameId);
				}
				SemanticUtil.defineVariable(treeNode, variable, value, null);
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		});
	}

	/**
	 * Ids resolve against whatever document the provider holds when the call is made, so there is
	 * no caching between calls.
	 */
	private TreeNode findTreeNode(String nodeId) {
		TreeDocument treeDocument = this.treeService.getTreeProvider().getTreeDocument();
		return SemanticUtil.findNode(treeDocument, nodeId);
	}

	/**
	 * This returns true when the command runs and false when it throws. The exception text goes to
	 * the remote console and is not passed on to the remote caller.
	 */
	private boolean execute(AbstractEMFOperation emfOperation) {
		try {
			this.treeService.getTreeProvider().executeCommand(emfOperation);
			return true;
		} catch (Exception e) {
			ConsoleManager.getInstance().getRemoteConsole().write(e.toString(), false);
			return false;
		}
	}

	@Override
	public VariableDefinition getVariableDefinition(String nodeId, String varNameID) throws RemoteException {
		List<VariableDefinition> varDefs = getVariableDefinitions(nodeId);
		if (varDefs == null) {
			return null;
		}
		// This is a linear scan that returns the first definition whose variable name equals
		// varNameID.
		for (VariableDefinition varDef : varDefs) {
			if (varDef.getVariable().equals(varNameID)) {
				return varDef;
			}
		}
		return null;
	}

	@Override
	public List<VariableDefinition> getVariableDefinitions(String nodeId) throws RemoteException {
		TreeNode node = findTreeNode(nodeId);
		if (node == null) {
			// An unknown node gives an empty list, not null.
			return Collections.emptyList();
		}
		return this.treeService.getVariableDefinitions(node);
	}

	@Override
	public void setVariableDefinitions(String nodeId, final List<VariableDefinition> vds) throws RemoteException {
		final TreeNode treeNode = findTreeNode(nodeId);
		if (treeNode == null) {
			return;
		}

		final TreeDocument doc = treeNode.getDocument();
		// All definitions in the list are applied inside a single operation.
		execute(new AbstractEMFOperation(TransactionUtil.getEditingDomain(treeNode.getDocument()), "Set Variable Definitions") {
			@Override
			protected IStatus doExecute(IProgressMonitor monitor, IAdaptable adaptable) throws ExecutionException {
				for (VariableDefinition vd : vds) {
					Variable variable = null;
					if (vd.getVariable() != null) {
						variable = doc.findVariable(vd.getVariable());
					}
					// A name not found in the document, or a missing name, creates a new variable,
					// which is added to the document before it is named.
					if (variable == null) {
						variable = TreeFactory.eINSTANCE.createVariable();
						doc.getVariables().add(variable);
					}
					// A blank name gets a generated name id. A name that passes the uniqueness
					// check is kept, and otherwise a unique variant of it is generated.
					if (vd.getVariable() != null && !vd.getVariable().trim().isEmpty()) {
						if (SemanticUtil.isUniqueNameVariableTrackerTableDist(doc, vd.getVariable(), variable)) {
							variable.setNameID(vd.getVariable());
						} else {
							variable.setNameID(SemanticUtil.generateUniqueNameID(doc, doc.getVariables(), vd.getVariable()));
						}
					} else {
						variable.setNameID(SemanticUtil.generateVariableNameID(doc));
					}
					SemanticUtil.defineVariable(treeNode, variable, vd.getValue(), vd.getComment());
				}
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		});
	}

	@Override
	public void setStrategyExcluded(String nodeId, final boolean isExcluded) throws RemoteException {
		final TreeNode treeNode = findTreeNode(nodeId);
		if (treeNode == null) {
			return;
		}
		TreeNode parent = treeNode.getParent();
		// Exclusion is allowed only for branches whose parent is a decision or nadir node, and the
		// root and all other nodes are ignored.
		if (parent == null || (parent.getNodeType() != NodeType.DECISION_NODE && parent.getNodeType() != NodeType.NADIR_NODE)) {
			return;
		}

		execute(new AbstractEMFOperation(TransactionUtil.getEditingDomain(treeNode.getDocument()), "Exclude strategy") {
			@Override
			protected IStatus doExecute(IProgressMonitor monitor, IAdaptable adaptable) throws ExecutionException {
				treeNode.setStrategyExcluded(isExcluded);
					
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		});
		
	}

	@Override
	public boolean isStrategyExcluded(String nodeId) throws RemoteException {
		TreeNode treeNode = findTreeNode(nodeId);
		if (treeNode == null) {
			return false;
		}
		return treeNode.isStrategyExcluded();
	}
}
