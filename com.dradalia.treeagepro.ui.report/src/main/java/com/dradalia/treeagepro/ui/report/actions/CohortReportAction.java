/*
 * Builds a cohort report for one selected chance, label or terminal node. It climbs from that node
 * to the top of its branch below the nearest decision node or tree root, checks every node in that
 * branch, runs the expected-value calculation, then writes one database row per node plus a
 * summary row and passes the input to openReport. Every stage shares one CalcRequirements object
 * that carries errors, and doRun checks it after each stage, so the first failure stops the chain
 * and goes to checkCalculationErrors. Rows are written depth-first, parents before children, and
 * each row's cohort size is derived from its parent's.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.graph.Traverser;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase.CalcRequirements;
import com.dradalia.treeagepro.analysis.PostAnalysis;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.SimpleEVStore;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;

public final class CohortReportAction extends AbstractReportAction {
	
	public CohortReportAction(IWorkbenchPage activePage) {
		super(activePage);
	}

	/**
	 * Each call builds a new input for the selected tree node; doRun calls it once and reuses that
	 * instance for preferences, data-provider parameters and openReport.
	 */
	@Override
	protected IReportContextEditorInput<?> getReportDataContext() {
		return new AnalysisReportEditorInput(getTreeNode(), "cohort", 0L);
	}

	/**
	 * The report is offered only for a single selection whose tree node is not a decision node,
	 * not Markov or on a Markov branch, and not accepted by MarkovStructuralUtil.isPartSAState.
	 */
	@Override
	protected boolean canGetReportDataContext() {
		if(getStructuredSelection().size()>1) {
			return false;
		}
		final TreeNode treeNode = getTreeNode();
		return treeNode != null && !SemanticUtil.isDecisionNode(treeNode) && 
				!MarkovStructuralUtil.isMarkovOrOnMarkov(treeNode) && 
				!MarkovStructuralUtil.isPartSAState(treeNode);
	}

	/**
	 * Returns a lazy depth-first pre-order walk over getKids with the root first; Guava's forTree
	 * expects no node to be reachable twice.
	 */
	private static Iterable<IAnalysisNodeProxy> subtreeNodes(AnalysisNode subtreeRoot) {
		return Traverser.<IAnalysisNodeProxy>forTree(
				n -> n.getKids()).depthFirstPreOrder(subtreeRoot);
	}

	/**
	 * The same three types are accepted for ancestors in getRootNode and for every node in
	 * checkSubtree.
	 */
	private static boolean isAllowedNodeType(NodeType nodeType) {
		return nodeType == NodeType.CHANCE_NODE
				|| nodeType == NodeType.LABEL_NODE
				|| nodeType == NodeType.TERMINAL_NODE;
	}
	
	/**
	 * Reports failure by recording an error against n in calcReq rather than throwing, so callers
	 * must test calcReq.isError afterwards.
	 */
	private static void unsupportedNodeType(CalcRequirements calcReq, IAnalysisNodeProxy n) {
		calcReq.setError("Cannot calculate cohort for " + n.getType().getName(), n);
	}

	/**
	 * Stops at the first node that is not an AnalysisNodeImpl or has another type, so at most one
	 * error is recorded; the root and the calculation node are part of the walk and are checked
	 * too.
	 */
	private static void checkSubtree(AnalysisNode subtreeRoot, CalcRequirements calcReq) {
		for(IAnalysisNodeProxy n : subtreeNodes(subtreeRoot)) {
			if(!(n instanceof AnalysisNodeImpl) || !isAllowedNodeType(n.getType())) {
				unsupportedNodeType(calcReq, n);
				return;
			}
		}
	}

	/**
	 * Walks parent links and returns the highest node reached before a decision-node parent or the
	 * tree root. For Decision, Chance A, Chance B, Terminal T, starting at T it moves to B, then
	 * to A, and returns A because A's parent is a decision node. A parent of any other type
	 * records an error against its child and returns null, so a null result always comes with an
	 * error set.
	 */
	private static AnalysisNode getRootNode(AnalysisNode calculationNode, CalcRequirements calcReq) {
		for(AnalysisNode n = calculationNode, parentNode; n != null; n = parentNode) {
			parentNode = n.getParentNode();
			if(parentNode == null || SemanticUtil.isDecisionNode(parentNode.getTreeNodeMaster())) {
				return n;
			}
			if(!isAllowedNodeType(parentNode.getType())) {
				unsupportedNodeType(calcReq, n);
				return null;
			}
		}
		return null;
	}

	@Override
	protected void doRun(IProgressMonitor monitor) {
		final IReportContextEditorInput<?> reportContextEditorInput = getReportDataContext();
		final AnalysisNode calculationNode = getAnalysisNode();
		// The CalcRequirements returned here is shared by every later step and collects their
		// errors.
		final CalcRequirements calcReq = calculationNode.setCalcReq(null);
		try {
			final AnalysisNode rootNode = getRootNode(calculationNode, calcReq);
			if(calcReq.isError()) {
				checkCalculationErrors(calcReq.getErrorData());
				return;
			}
			// rootNode is non-null here because getRootNode returns null only after recording the
			// error caught above.
			checkSubtree(rootNode, calcReq);
			if(calcReq.isError()) {
				checkCalculationErrors(calcReq.getErrorData());
				return;
			}
			// The cohort size comes from the report's tree preferences and scales every row
			// written by fillCohortTable.
			double totalSize = TreePreferencesUtils.getCohortSize(reportContextEditorInput.getTreePreferences());
			
			PostAnalysis.preAnalysis(calcReq);
			if(calcReq.isError()) {
				checkCalculationErrors(calcReq.getErrorData());
				return;
			}

			// The root's parents store, computed with the flag false, feeds localExpVal;
			// fillCohortTable then reads the EV stores and probabilities from the node caches of
			// this subtree.
			final EVStore rootParentsStore = rootNode.calculateParentsStore(calcReq, false);
			if(calcReq.isError()) {
				checkCalculationErrors(calcReq.getErrorData());
				return;
			}
			
			rootNode.localExpVal(rootParentsStore, calcReq);
			if(calcReq.isError()) {
				checkCalculationErrors(calcReq.getErrorData());
				return;
			}
			// Forcing the root probability to 1 makes the root row's cohort equal to totalSize,
			// because its probNow is parentCohortSize times this value.
			rootNode.getNodeCache().setProbNow(1);
			fillCohortTable(reportContextEditorInput, rootNode, calcReq, totalSize);
			PostAnalysis.postAnalysis(calcReq);
			
			if(calcReq.isError()) {
				checkCalculationErrors(calcReq.getErrorData());
				return;
			}
			
			openReport(reportContextEditorInput);
		} catch(Exception ex) {
			LoggingUtil.getLog().error("", ex);
			CalculationErrorData calcErrorData = calcReq.getErrorData();
			if(!calcErrorData.isError()) {
				calcErrorData.setError(true);
				calcErrorData.setErrorMessage(ex.getMessage());
			}
			checkCalculationErrors(calcErrorData);
		}
	}
	
	/**
	 * Writes the table "Cohort" through a new DatabaseManager and hands its path to the report as
	 * the "databasePath" data-provider parameter. Columns are five node columns, then eight for
	 * cost-effectiveness or four otherwise, then four for each extra payoff index; a non-CE tree
	 * with extra payoffs [2] gives 5 + 4 + 4 = 13 columns. fillTableRecursively and fillSummary
	 * fill values by position, so their order must match this list exactly.
	 */
	private static void fillCohortTable(IReportContextEditorInput<?> reportContextEditorInput,
			AnalysisNode rootNode, CalcRequirements calcReq, double totalSize) 
					throws Exception {
		DatabaseManager dbManager = new DatabaseManager("COHORT.", "");
		reportContextEditorInput.getReportParameters().putDataProviderParameter("databasePath", dbManager.getDatabasePath());
		
		final List<Integer> extraPayoffsIndices = TreePreferencesUtils.getExtraPayoffs(reportContextEditorInput.getTreePreferences());
		
		List<String> columnDescsList = Lists.newArrayList(
				"NodeId INT", "ParentNodeId INT", "NodeName VARCHAR", "NodeType VARCHAR", "Probability DOUBLE");
		if(calcReq.isCE()) {
			columnDescsList.add("CostEntry DOUBLE");
			columnDescsList.add("CostEntryWeighted DOUBLE");
			columnDescsList.add("Cost DOUBLE");
			columnDescsList.add("CostScenarioImpact DOUBLE");
			columnDescsList.add("EffectivenessEntry DOUBLE");
			columnDescsList.add("EffectivenessEntryWeighted DOUBLE");
			columnDescsList.add("Effectiveness DOUBLE");
			columnDescsList.add("EffectivenessScenarioImpact DOUBLE");
		} else  {
			columnDescsList.add("PayoffEntry DOUBLE");
			columnDescsList.add("PayoffEntryWeighted DOUBLE");
			columnDescsList.add("Payoff DOUBLE");
			columnDescsList.add("PayoffScenarioImpact DOUBLE");
		}
		for(int epi : extraPayoffsIndices) {
			columnDescsList.add("ExtraPayoffEntry" + epi + " DOUBLE");
			columnDescsList.add("ExtraPayoffEntryWeighted" + epi + " DOUBLE");
			columnDescsList.add("ExtraPayoff" + epi + " DOUBLE");
			columnDescsList.add("ExtraPayoffScenarioImpact" + epi + " DOUBLE");
		}
		dbManager.createTable("Cohort", columnDescsList);
		
		// One prepared statement is reused for every row and closed when the try block ends.
		try(PreparedStatement preparedStatement = dbManager.prepareInsertRequest(
				"Cohort", columnDescsList.size())) {
			// Two accumulators sized from the root's extra values length: the first sums
			// cohort-weighted entry values, the second sums cohort-weighted values at terminal
			// nodes; both become the summary row.
			SimpleEVStore extraEVStore = new SimpleEVStore(rootNode.getNodeCache().getEVStore().getExtraValuesLength());
			SimpleEVStore scenarioExtraEVStore = new SimpleEVStore(rootNode.getNodeCache().getEVStore().getExtraValuesLength());
			// totalSize is passed twice, once as the fixed cohort total and once as the root's
			// parent cohort size.
			fillTableRecursively(rootNode, rootNode, preparedStatement, extraPayoffsIndices, calcReq, totalSize, totalSize, extraEVStore, scenarioExtraEVStore);
			fillSummary(preparedStatement, extraEVStore, scenarioExtraEVStore, extraPayoffsIndices, calcReq);
		}
	}
	
	/**
	 * Each row's probNow is the number of cohort members reaching the node: the parent's cohort
	 * times the node cache's getProbNow. With totalSize 1000, root 1000 × 1 = 1000; a child with
	 * 0.3 gets 300; its child with 0.5 gets 150. Under a label node the child keeps the parent's
	 * 300.
	 */
	private static void fillTableRecursively(AnalysisNode rootNode, AnalysisNode currentNode, PreparedStatement preparedStatement, 
			List<Integer> extraPayoffsIndices, CalcRequirements calcReq, double totalSize, double parentCohortSize, EVStore extraEVStore, EVStore scenarioEVStore) throws SQLException {
		final AnalysisNodeCache nc = currentNode.getNodeCache();
		// children of a label node keep the parent's cohort size unchanged
		final double probNow =
			parentCohortSize * ((currentNode.getParentNode() != null) && (currentNode.getParentNode().getType() == NodeType.LABEL_NODE) ? 
									1 : currentNode.getNodeCache().getProbNow());
		
		final EVStore evStore = nc.getEVStore();
		// With no entry store, the entry and weighted-entry columns get SQL NULL and nothing is
		// added to extraEVStore.
		final EVStore evEntryStore = nc.getEntryEVStoreOrNull();
		int column = 1;
		final boolean isTerminalNode = currentNode.getType() == NodeType.TERMINAL_NODE;
		preparedStatement.setInt(column++, currentNode.getCacheIndex());
		// The root row gets a null parent id even when the root has a parent, so the report's
		// hierarchy starts at the root.
		preparedStatement.setObject(column++, 
				(currentNode == rootNode) ? null : currentNode.getParentNode().getCacheIndex());
		preparedStatement.setString(column++, currentNode.getLabelTrimmed());
		// The subtype name is used when the type is null; Guava's firstNonNull throws if both are
		// null.
		preparedStatement.setString(column++, MoreObjects.firstNonNull(currentNode.getType(), currentNode.getSubtype()).getName());
		preparedStatement.setDouble(column++, probNow);
		if(calcReq.isCE()) {
			preparedStatement.setObject(column++, evEntryStore == null ? null : evEntryStore.getCost());
			preparedStatement.setObject(column++, evEntryStore == null ? null : evEntryStore.getCost() * probNow);
			// The plain value column scales the node's expected value by the whole cohort
			// (totalSize), while the scenario-impact column, filled only for terminal nodes,
			// scales it by the cohort reaching that node.
			preparedStatement.setDouble(column++, evStore.getCost() * totalSize);
			preparedStatement.setObject(column++, isTerminalNode ? evStore.getCost() * probNow : null);
			preparedStatement.setObject(column++, evEntryStore == null ? null : evEntryStore.getEff());
			preparedStatement.setObject(column++, evEntryStore == null ? null : evEntryStore.getEff() * probNow);
			preparedStatement.setDouble(column++, evStore.getEff() * totalSize);
			preparedStatement.setObject(column++, isTerminalNode ? evStore.getEff() * probNow : null);
			if(evEntryStore != null) {
				extraEVStore.incrCost(evEntryStore.getCost() * probNow);
				extraEVStore.incrEff(evEntryStore.getEff() * probNow);
			}
			if(isTerminalNode) {
				scenarioEVStore.incrCost(evStore.getCost() * probNow);
				scenarioEVStore.incrEff(evStore.getEff() * probNow);
			}
		} else  {
			preparedStatement.setObject(column++, evEntryStore == null ? null : evEntryStore.getEV());
			preparedStatement.setObject(column++, evEntryStore == null ? null : evEntryStore.getEV() * probNow);
			preparedStatement.setDouble(column++, evStore.getEV() * totalSize);
			preparedStatement.setObject(column++, isTerminalNode ? evStore.getEV() * probNow : null);
			if(evEntryStore != null) {
				extraEVStore.incrEV(evEntryStore.getEV() * probNow);
			}
			if(isTerminalNode) {
				scenarioEVStore.incrEV(evStore.getEV() * probNow);
			}
		}
		for(int epi : extraPayoffsIndices) {
			preparedStatement.setObject(column++, evEntryStore == null ? null : evEntryStore.getExtra(epi));
			preparedStatement.setObject(column++, evEntryStore == null ? null : evEntryStore.getExtra(epi) * probNow);
			preparedStatement.setDouble(column++, evStore.getExtra(epi) * totalSize);
			preparedStatement.setObject(column++, isTerminalNode ? evStore.getExtra(epi) * probNow : null);
			if(evEntryStore != null) {
				extraEVStore.incrExtra(epi, evEntryStore.getExtra(epi) * probNow);
			}
			if(isTerminalNode) {
				scenarioEVStore.incrExtra(epi, evStore.getExtra(epi) * probNow);
			}
		}
		// Each node's row is executed before its children are visited, which gives the pre-order
		// row order.
		preparedStatement.execute();
		
		for(IAnalysisNodeProxy n : currentNode.getKids()) {
			// The cast relies on checkSubtree having required every node in the subtree to be an
			// AnalysisNodeImpl.
			fillTableRecursively(rootNode, (AnalysisNode) n, preparedStatement, extraPayoffsIndices, calcReq, totalSize, probNow, extraEVStore, scenarioEVStore);
		}
	}
	
	/**
	 * Writes one row named "Summary" after all node rows, with nulls in the id, type and
	 * probability columns. Only the weighted-entry and scenario-impact positions hold totals,
	 * taken from the two accumulators, in the same column order as createTable.
	 */
	private static void fillSummary(PreparedStatement preparedStatement, EVStore extraEVStore, 
			EVStore scenarioEVStore, List<Integer> extraPayoffsIndices, CalcRequirements calcReq) throws SQLException {
		int column = 1;
		preparedStatement.setObject(column++, null); //node id
		preparedStatement.setObject(column++, null); //parent node id
		preparedStatement.setString(column++, "Summary"); //node name
		preparedStatement.setString(column++, null); //node type
		preparedStatement.setObject(column++, null); //probability
		if(calcReq.isCE()) {
			preparedStatement.setObject(column++, null); //cost entry
			preparedStatement.setDouble(column++, extraEVStore.getCost());
			preparedStatement.setObject(column++, null); //cost
			preparedStatement.setDouble(column++, scenarioEVStore.getCost());
			preparedStatement.setObject(column++, null); //eff entry
			preparedStatement.setDouble(column++, extraEVStore.getEff());
			preparedStatement.setObject(column++, null); //effectiveness
			preparedStatement.setDouble(column++, scenarioEVStore.getEff());
		} else  {
			preparedStatement.setObject(column++, null); //payoff entry
			preparedStatement.setDouble(column++, extraEVStore.getEV());
			preparedStatement.setObject(column++, null); //payoff
			preparedStatement.setDouble(column++, scenarioEVStore.getEV());
		}
		for(int epi : extraPayoffsIndices) {
			preparedStatement.setObject(column++, null);
			preparedStatement.setDouble(column++, extraEVStore.getExtra(epi));
			preparedStatement.setObject(column++, null);
			preparedStatement.setDouble(column++, scenarioEVStore.getExtra(epi));
		}
		preparedStatement.execute();
	}
	
	@Override
	protected String getEnabledTooltip() {
		return "Create Decision Tree Pathway Report";
	}
	
	/**
	 * The fixed message is used only when the superclass gives no disabled tooltip.
	 */
	@Override
	protected Optional<String> getDisabledTooltip() {
		return super.getDisabledTooltip()
				.or(() -> Optional.of("Enabled only for Chance, Label or Terminal nodes"));
	}
}
