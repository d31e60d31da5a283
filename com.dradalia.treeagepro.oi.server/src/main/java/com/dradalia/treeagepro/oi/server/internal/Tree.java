/*
 * Serves the ITree remote interface by turning each call into work on the tree document held by an
 * ITreeProvider. Analyses go to an IAnalysisRunner, most of them wrapped in a SyncRunnableAnalysis
 * so the caller gets the runner's Report back; rollback and over/under probability are computed
 * here on analysis nodes instead. Variables, trackers, tables, distributions and dynamic links are
 * copied between the document's model objects and the oi transfer objects. Edits to these and to
 * the calculation settings are committed as AbstractEMFOperations through
 * treeProvider.executeCommand, and exceptions from that call go to the remote console. The update
 * methods find the model object by originalName and write the final name back into both name
 * fields, so resending the same object edits the same model object.
 */
package com.dradalia.treeagepro.oi.server.internal;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.basic.OverUnderProb;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.oi.AnalysisType;
import com.dradalia.treeagepro.oi.DetachedNode;
import com.dradalia.treeagepro.oi.Distribution;
import com.dradalia.treeagepro.oi.DynamicLinkInput;
import com.dradalia.treeagepro.oi.DynamicLinkOutput;
import com.dradalia.treeagepro.oi.Report;
import com.dradalia.treeagepro.oi.Status;
import com.dradalia.treeagepro.oi.Table;
import com.dradalia.treeagepro.oi.TableRow;
import com.dradalia.treeagepro.oi.Tracker;
import com.dradalia.treeagepro.oi.Variable;
import com.dradalia.treeagepro.oi.impl.IAnalysisRunner;
import com.dradalia.treeagepro.oi.impl.ITreeProvider;
import com.dradalia.treeagepro.oi.impl.SyncRunnableAnalysis;
import com.dradalia.treeagepro.oi.impl.SyncRunnableSimpleAnalysis;
import com.dradalia.treeagepro.oi.rmi.ITree;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs.DynamicLinkInputToSpreadsheet;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs.DynamicLinkOutputFromSpreadsheet;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.distributions.DistributionUtilities;

import java.rmi.RemoteException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.emf.workspace.AbstractEMFOperation;

/**
 * Keeps no document state of its own; the document, the selection and the rollback flag are read
 * from the provider on each call, so they always reflect the provider's current tree.
 */
public class Tree implements ITree {

	/**
	 * Supplies the namespace and the delete-on-close setting used by openTree and close, and the
	 * main application object they lock on or close the namespace through.
	 */
	private final Application app;
	private final ITreeProvider treeProvider;
	private final IAnalysisRunner analysisRunner;

	/**
	 * The runner is given the same provider here, so analyses it runs and edits made by this class
	 * act on the same provider.
	 */
	public Tree(ITreeProvider treeProvider, IAnalysisRunner analysisRunner, Application app) {
		this.treeProvider = treeProvider;
		this.analysisRunner = analysisRunner;
		this.analysisRunner.setTreeProvider(treeProvider);
		this.app = app;
	}

	protected ITreeProvider getTreeProvider() {
		return treeProvider;
	}

	@Override
	public String getTopTreeFileName() {
		// A provider that reports no file name yields null instead of a path string.
		IPath fileName = treeProvider.getFileName();
		return fileName == null ? null : fileName.toOSString();
	}

	@Override
	public Report runStoredAnalysisSync(String storedAnalysisFileName, boolean openReport) {
		// The license check runs before anything is scheduled; the anonymous subclass supplies
		// only the runner call and its getSleep value, and the caller receives whatever Report the
		// runner produced.
		AnalysisUtilities.checkLicense(getTreeProvider().getTreeDocument());
		SyncRunnableAnalysis<Report> analysis = new SyncRunnableAnalysis<Report>() {

			@Override
			protected Report createOutput() {
				return analysisRunner.runStoredAnalysis(storedAnalysisFileName, openReport);
			}

			@Override
			protected long getSleep() {
				return 100;
			}
		};
		analysis.run(treeProvider);
		return analysis.getOutput();
	}

	@Override
	public Report runStoredAnalysis(String storedAnalysisFileName, boolean openReport) {
		AnalysisUtilities.checkLicense(getTreeProvider().getTreeDocument());
		// The analysis is only queued on the provider's thread, so the method returns a fresh OK
		// report at once and the caller never sees the runner's report or any failure inside it.
		treeProvider.runInProviderThread(() -> {
			analysisRunner.runStoredAnalysis(storedAnalysisFileName, openReport);
		});
		return new Report(Status.OK);
	}

	@Override
	public Report runAnalysis(AnalysisType analysisType, Map<String, String> params, String nodeId) {
		AnalysisUtilities.checkLicense(getTreeProvider().getTreeDocument());
		// The parameters are copied so the caller's map is never changed by the entry added below;
		// a null map becomes an empty one.
		Map<String,String> paramsL10N;
		if(params != null) paramsL10N = Maps.newHashMap(params);
		else paramsL10N = Maps.newHashMap();
		// The key is added as "true" only when absent; a caller value, even "false", is kept.
		if(paramsL10N.get("ObjectInterface") == null) {
			paramsL10N.put("ObjectInterface",Boolean.TRUE.toString());
		}
		
		// The switch expression has one arm per AnalysisType, so adding a constant to that enum
		// makes this fail to compile until an arm is added.
		return switch(analysisType) {
		case monteCarlo -> monteCarlo(nodeId, paramsL10N);
		// Only the "enable" entry is read; when it is absent Boolean.parseBoolean(null) gives
		// false, which requests rollback off.
		case rollback -> rollback(Boolean.parseBoolean(paramsL10N.get("enable")));
		case tornado -> tornado(nodeId, paramsL10N);
		case sensitivity -> sensitivity(nodeId, paramsL10N);
		case sensitivityNetBen -> sensitivityNetBen(nodeId, paramsL10N);
		case costEffectivenes -> costEffectiveness(nodeId, paramsL10N);
		case markov -> markov(nodeId, paramsL10N);
		// targetValue must be present and numeric, otherwise Double.parseDouble throws
		// (NullPointerException when absent, NumberFormatException for text such as "abc"); a
		// missing inLowerRange reads as false.
		case overUnder -> overUnder(
			nodeId, Double.parseDouble(paramsL10N.get("targetValue")), Boolean.parseBoolean(paramsL10N.get("inLowerRange"))
		);
		case rankings -> rankings(nodeId, paramsL10N);
		};
	}

	/**
	 * Checks for a document and an active root, then toggles rollback only when the requested
	 * state differs from the provider's flag, polling until the calculation has recorded its time.
	 */
	private Report rollback(boolean enable) {
		Report report = new Report();
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null) {
			report.setStatus(Status.NOT_TREE);
			return report;
		}
		TreeNode root = doc.getActiveRootNode();
		if(root == null) {
			report.setStatus(Status.NO_ROOT_NODE);
			return report;
		}
		boolean currentEnable = treeProvider.isRollback();
		// For example enable true while the provider already reports rollback on returns the
		// untouched report without any calculation.
		if(currentEnable == enable) return report;
		SyncRunnableSimpleAnalysis analysis = new SyncRunnableSimpleAnalysis(report, root) {
			@Override
			protected void doCalculation() throws Exception {
				AnalysisNode analysisRoot = TreeNodeProxyUtilities.getAnalysisNode(root);
				analysisRoot.getTreeDocumentProxy().toggleRollback(new NullProgressMonitor());
				analysisRoot.getAnalysisData().getNodeCalcErrorData();
			}
		};
		treeProvider.runInProviderThread(analysis);
		// The loop ends once the report holds a nonzero calc time; if this thread is interrupted
		// it logs and returns the report as it stands.
		while(report.getCalcTime() == 0) {
			try { Thread.sleep(50); }
			catch (InterruptedException e) {
				LoggingUtil.getLog().error("", e);
				break;
			}
		}
		// The provider's flag is flipped only after a successful calculation, so a failed toggle
		// leaves it unchanged.
		if(report.getStatus() == Status.OK) {
			treeProvider.setRollback(!currentEnable);
		}
		return report;
	}

	/**
	 * This and the other runner-based wrappers below differ only in the IAnalysisRunner method
	 * called and the getSleep value; run(treeProvider) executes the subclass and getOutput hands
	 * back the runner's report.
	 */
	private Report costEffectiveness(String nodeId,Map<String,String> params) {
		SyncRunnableAnalysis<Report> analysis = new SyncRunnableAnalysis<Report>() {

			@Override
			protected Report createOutput() {
				return analysisRunner.costEffectiveness(nodeId, params);
			}

			@Override
			protected long getSleep() {
				return 20;
			}
		};
		analysis.run(treeProvider);

		return analysis.getOutput();
	}

	private Report markov(String nodeId,Map<String,String> params) {
		SyncRunnableAnalysis<Report> analysis = new SyncRunnableAnalysis<Report>() {

			@Override
			protected Report createOutput() {
				return analysisRunner.markov(nodeId, params);
			}

			@Override
			protected long getSleep() {
				return 100;
			}
		};
		analysis.run(treeProvider);

		return analysis.getOutput();
	}

	private Report rankings(String nodeId,Map<String,String> params) {
		SyncRunnableAnalysis<Report> analysis = new SyncRunnableAnalysis<Report>() {

			@Override
			protected Report createOutput() {
				return analysisRunner.rankings(nodeId, params);
			}

			@Override
			protected long getSleep() {
				return 200;
			}
		};
		analysis.run(treeProvider);

		return analysis.getOutput();
	}

	@SuppressWarnings("rawtypes")
	private Report monteCarlo(String nodeId,Map<String,String> params) {
		SyncRunnableAnalysis<Report> analysis = new SyncRunnableAnalysis<Report>() {

			@Override
			protected Report createOutput() {
				return analysisRunner.monteCarlo(nodeId, params);
			}

			@Override
			protected long getSleep() {
				return 200;
			}
		};
		analysis.run(treeProvider);

		return analysis.getOutput();
	}

	@Override
	public Status isSensAnalysisReady(String nodeId) {
		return analysisRunner.isSensReady(nodeId);
	}

	private Report sensitivity(String nodeId,Map<String,String> params) {
		SyncRunnableAnalysis<Report> analysis = new SyncRunnableAnalysis<Report>() {

			@Override
			protected Report createOutput() {
				return analysisRunner.sensitivity(nodeId, params);
			}

			@Override
			protected long getSleep() {
				return 100;
			}
		};
		analysis.run(treeProvider);

		return analysis.getOutput();
	}

	private Report sensitivityNetBen(String nodeId,Map<String,String> params) {
		SyncRunnableAnalysis<Report> analysis = new SyncRunnableAnalysis<Report>() {

			@Override
			protected Report createOutput() {
				return analysisRunner.sensitivityNetBen(nodeId, params);
			}

			@Override
			protected long getSleep() {
				return 100;
			}
		};
		analysis.run(treeProvider);

		return analysis.getOutput();
	}

	private Report tornado(String nodeId,Map<String,String> params) {
		SyncRunnableAnalysis<Report> analysis = new SyncRunnableAnalysis<Report>() {

			@Override
			protected Report createOutput() {
				return analysisRunner.tornado(nodeId, params);
			}

			@Override
			protected long getSleep() {
				return 200;
			}
		};
		analysis.run(treeProvider);

		return analysis.getOutput();
	}

	/**
	 * Unlike the runner-based analyses, this resolves the node itself, runs OverUnderProb on its
	 * analysis node and fills the report directly; a missing document or node returns a status
	 * report with no calculation.
	 */
	private Report overUnder(String nodeId, double targetValue, boolean inLowerRange) {
		Report report = new Report();
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null) {
			report.setStatus(Status.NOT_TREE);
			return report;
		}
		TreeNode node = SemanticUtil.findNode(doc, nodeId);
		if(node == null) {
			report.setStatus(Status.NODE_NOT_FOUND);
			return report;
		}
		SyncRunnableSimpleAnalysis doCalc = new SyncRunnableSimpleAnalysis(report, node) {

			@Override
			protected void doCalculation() throws Exception {
				AnalysisNode aNode = TreeNodeProxyUtilities.getAnalysisNode(node);
				OverUnderProb overUnderProb = (OverUnderProb) new OverUnderProb.OverUnderParams(
					aNode, targetValue, inLowerRange, null).run();
				// On error the report gets ANALYSIS_FAILED and the error summary and no values;
				// otherwise it gets four values, the over and under texts and their probabilities.
				if(overUnderProb.isError()) {
					output.setStatus(Status.ANALYSIS_FAILED);
					output.setMessage(overUnderProb.getErrorData().getErrorSummary());
				}
				else {
					output.addValue("overText", overUnderProb.getOverText());
					output.addValue("overProb", overUnderProb.getOverProb());
					output.addValue("underText", overUnderProb.getUnderText());
					output.addValue("underProb", overUnderProb.getUnderProb());
				}
			}
		};
		doCalc.run(treeProvider);
		return report;
	}

	@Override
	public Report createReport(String reportFileName, String category, Map<String, String> params) {
		return analysisRunner.createReport(reportFileName, category, params);
	}

	@Override
	public Status saveAsRptx(String reportFileName,Map<String,String> params) {
		return analysisRunner.saveAsRptx(reportFileName,params);
	}

	@Override
	public String getCalculationMethod() {
		// Returns the stored "calcType" preference string, which setCalculationMethod writes as
		// the enum constant name, for example "ct_costEff".
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null) return null;
		TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(doc);
		return prefs.get("calcType");
	}

	@Override
	public void setCalculationMethod(int calcType, int parameter1, int parameter2) {
		final TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null) return;
		// An int with no matching CalcType makes getByValue return null, and the method returns
		// without writing anything.
		final PrefConst.CalcType calcTypeEnum = PrefConst.CalcType.getByValue(calcType);
		if(calcTypeEnum == null) return;
		AbstractEMFOperation operation = new AbstractEMFOperation(
			TransactionUtil.getEditingDomain(doc),"Update Variables") {

			@Override
			protected IStatus doExecute(
				IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(doc);
				TreePreferencesUtils.setPref(prefs.getPrefsSet(), "calcType",
					calcTypeEnum.name());
				String param1 = null;
				String param2 = null;
				// Each type maps to its payoff preference keys: ct_simple uses one, ct_costEff and
				// ct_benCost two, and any other type writes only calcType. For example ct_costEff
				// with 1 and 2 stores ceCostPayoff "1" and ceEffPayoff "2", while ct_simple
				// ignores parameter2.
				switch(calcTypeEnum) {
					case ct_simple -> param1 = "mainPayoff";
					case ct_costEff -> {
						param1 = "ceCostPayoff";
						param2 = "ceEffPayoff";
					}
					case ct_benCost -> {
						param1 = "bcBenPayoff";
						param2 = "bcCostPayoff";
					}
				}
				if(param1 != null) {
					TreePreferencesUtils.setPref(
						prefs.getPrefsSet(), param1, String.valueOf(parameter1));
				}
				if(param2 != null) {
					TreePreferencesUtils.setPref(
						prefs.getPrefsSet(), param2, String.valueOf(parameter2));
				}
				// The values cache is refreshed after the commit, so it is rebuilt from the
				// preferences just written.
				prefs.commit();
				prefs.updateValuesCache();
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
		// A failing command is only written to the remote console; the caller gets no signal.
		try { treeProvider.executeCommand(operation); }
		catch (Exception e) {
			ConsoleManager.getInstance().getRemoteConsole().write(e.toString(), false);
		}
	}

	/**
	 * Sequence entries are filtered out and the remaining names are collected into a mutable
	 * ArrayList in the runner's order.
	 */
	public List<String> getStoredAnalyses() throws RemoteException {
		return analysisRunner.getStoredAnalyses().stream()
			.filter(s -> !s.isSequence())
			.map(StoredAnalysisPrefs.StoredAnalysis::getNameFixed)
			.collect(Collectors.toCollection(ArrayList::new));
	}

	@Override
	public boolean defineVariable(Variable variable) {
		if(variable == null) return false;
		// Clearing the original name makes updateVariables create a new model variable instead of
		// editing one with this name; if the name is already taken the new variable receives a
		// generated name. True is returned even when the command fails.
		variable.setOriginalName(null);
		updateVariable(variable);
		return true;
	}

	@Override
	public Variable getVariable(String name) {
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null) return null;
		TreeNode activeRoot = doc.getActiveRootNode();
		TreeNode selectedNode = treeProvider.getSelectedNode();
		// The name is trimmed before lookup, so a null name throws NullPointerException; an
		// unknown name gives null through toExtVariable.
		com.dradalia.model.tree.Variable modelVariable = doc.findVariable(name.trim());
		return toExtVariable(modelVariable, activeRoot, selectedNode);
	}

	@Override
	public List<Variable> getVariables() {
		TreeDocument doc = treeProvider.getTreeDocument();
		// The empty result here is Collections.emptyList, which cannot be added to, unlike the
		// list built by the helper.
		if(doc == null || doc.getVariables().isEmpty()) return Collections.emptyList();
		TreeNode selectedNode = treeProvider.getSelectedNode();
		return getVariables(doc, selectedNode);
	}

	@Override
	public List<String> getVariableNamesAtNode(String nodeId) {
		List<String> variableNames = new ArrayList<>();
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null) return variableNames;
		TreeNode node = SemanticUtil.findNode(doc, nodeId);
		if(node == null) return variableNames;
		for(VariableDefinition varDefs : node.getDefinitions()) {
			variableNames.add(varDefs.getVariable());
		}
		return variableNames;
	}

	@Override
	public List<Variable> getVariables(List<String> names) {
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null || doc.getVariables().isEmpty()) return Collections.emptyList();
		List<Variable> filteredVariables = new ArrayList<>();
		TreeNode activeRoot = doc.getActiveRootNode();
		// Each name is trimmed and names with no variable are skipped silently; the result is
		// sorted case-insensitively by name, not kept in request order, so a request for "b" and
		// "A" returns A then b.
		for (String name : names) {
			com.dradalia.model.tree.Variable modelVariable = doc.findVariable(name.trim());
			if(modelVariable != null) {
				Variable extVariable = toExtVariable(
					modelVariable, activeRoot, treeProvider.getSelectedNode());
				filteredVariables.add(extVariable);
			}
		}
		filteredVariables.sort(sorter);
		return filteredVariables;
	}

	/**
	 * Converts every document variable with its root definition and, when the selection is not the
	 * root, the selected node's definition, then sorts by lowercase name.
	 */
	protected List<Variable> getVariables(TreeDocument doc, TreeNode selectedNode) {
		List<Variable> variables = new ArrayList<>();
		TreeNode activeRootNode = doc.getActiveRootNode();
		for(com.dradalia.model.tree.Variable modelVar : doc.getVariables()) {
			Variable extVar = toExtVariable(modelVar, activeRootNode, selectedNode);
			variables.add(extVar);
		}
		variables.sort(sorter);
		return variables;
	}
	
	protected List<com.dradalia.treeagepro.oi.VariableDefinition> getVariableDefinitions(TreeNode node) {
		List<com.dradalia.treeagepro.oi.VariableDefinition> definitions = new ArrayList<>();
		// A node without definitions yields null here, which becomes an empty list for the caller.
		List<VariableDefinition> treageNodeVarDefs = node.getVariableDefinitionsOrNull();
		if(treageNodeVarDefs == null) return definitions;
		for(VariableDefinition d : treageNodeVarDefs) {
			com.dradalia.treeagepro.oi.VariableDefinition def = toExtVarDef(node, d);
			definitions.add(def);
		}
		return definitions;
	}

	/**
	 * Name and originalName both get the model nameID, so sending the result back to
	 * updateVariables edits this same variable.
	 */
	private Variable toExtVariable(
		com.dradalia.model.tree.Variable modelVar, TreeNode rootNode, TreeNode selectedNode) {
		if(modelVar == null) return null;
		Variable extVar = new Variable();
		extVar.setName(modelVar.getNameID());
		extVar.setOriginalName(modelVar.getNameID());
		extVar.setDescription(modelVar.getLabel());
		extVar.setComment(modelVar.getComment());
		extVar.setShowInTree(modelVar.isShowInTree());
		// Only the first sensitivity range is exposed, which is the position updateVariables
		// inserts a new range at.
		if(!modelVar.getSensitivityRanges().isEmpty()) {
			ValueRange valueRange = modelVar.getSensitivityRanges().get(0);
			extVar.setLowValue(valueRange.getLowValue());
			extVar.setHighValue(valueRange.getHighValue());
			extVar.setIntervals(valueRange.getIntervals());
		}
		com.dradalia.treeagepro.oi.VariableDefinition rootDef = toExtVarDef(rootNode, modelVar);
		if(rootDef != null) {
			extVar.setRootDefinition(rootDef);
		}
		// The comparison is by identity; when the selection is the root the root definition
		// already covers it, so no node definition is added, and when it differs at most one is.
		if(selectedNode != rootNode) {
			com.dradalia.treeagepro.oi.VariableDefinition nodeDef = toExtVarDef(selectedNode, modelVar);
			if(nodeDef != null) {
				extVar.setNodeDefinitions(Collections.singletonList(nodeDef));
			}
		}
		return extVar;
	}

	private com.dradalia.treeagepro.oi.VariableDefinition toExtVarDef(
		TreeNode node, com.dradalia.model.tree.Variable modelVar) {
		// A null node, such as no active root or no selection, and a node without a definition for
		// this variable both give null, which callers skip.
		if(node == null) return null;
		VariableDefinition nodeVarDef = node.findVariableDefinition(modelVar);
		if(nodeVarDef == null) return null;
		return toExtVarDef(node, nodeVarDef);
	}

	private com.dradalia.treeagepro.oi.VariableDefinition toExtVarDef(
		TreeNode node, VariableDefinition nodeVarDef) {
		com.dradalia.treeagepro.oi.VariableDefinition extVarDef
			= new com.dradalia.treeagepro.oi.VariableDefinition();
		// The node id is the node's nameID, which updateVariables resolves back through
		// SemanticUtil.findNode.
		extVarDef.setNodeId(node.getNameID());
		extVarDef.setVariable(nodeVarDef.getVariable());
		extVarDef.setValue(nodeVarDef.getValue());
		extVarDef.setComment(nodeVarDef.getComment());
		return extVarDef;
	}

	@Override
	public void defineRootVariable(String variableName, String value) {
		// The variable is fetched through getVariable so originalName is set and the update edits
		// it in place; an unknown name does nothing.
		Variable variable = getVariable(variableName);
		if(variable == null) return;
		// A new root definition starts without node id or variable; updateVariables fills both
		// once it defines the value on the active root.
		if(variable.getRootDefinition() == null) {
			variable.setRootDefinition(new com.dradalia.treeagepro.oi.VariableDefinition());
		}
		// getVariable also filled in the selected node's definition, so the update below writes
		// that definition again with its current value.
		variable.getRootDefinition().setValue(value);
		updateVariable(variable);
	}

	@Override
	public Variable updateVariable(Variable variable) {
		if(variable == null) return null;
		// updateVariables returns the list it was given, so the result is the passed object
		// itself, renamed in place.
		List<Variable> updated = updateVariables(Collections.singletonList(variable));
		return updated.isEmpty() ? null : updated.get(0);
	}

	@Override
	public List<Variable> updateVariables(List<Variable> vars) {
		// A null document or list gives an empty list; otherwise the same list comes back with
		// each entry carrying its final name, whether or not the command succeeded.
		final TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null || vars == null) return Collections.emptyList();
		final TreeNode rootNode = doc.getActiveRootNode();
		AbstractEMFOperation operation = new AbstractEMFOperation(
			TransactionUtil.getEditingDomain(doc),"Update Variables") {

			@Override
			protected IStatus doExecute(
				IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				for (Variable var : vars) {
					com.dradalia.model.tree.Variable modelVar = null;
					// A missing or stale original name makes the lookup fail, and a new variable
					// is appended to the document.
					if(var.getOriginalName() != null) {
						modelVar = doc.findVariable(var.getOriginalName());
					}
					if(modelVar == null) {
						modelVar = TreeFactory.eINSTANCE.createVariable();
						doc.getVariables().add(modelVar);
					}
					String nameID;
					// For example a requested "cost" that passes the uniqueness check is kept, a
					// clashing "cost" is replaced by generateUniqueNameID built from it, and a
					// null or blank name gets generateVariableNameID.
					if(var.getName() != null && !var.getName().trim().isEmpty()) {
						nameID = var.getName();
						if(SemanticUtil.isUniqueNameVariableTrackerTableDist(
							doc, nameID, modelVar)) {
							modelVar.setNameID(nameID);
						}
						else {
							nameID = SemanticUtil.generateUniqueNameID(doc, doc.getVariables(), nameID);
							modelVar.setNameID(nameID);
						}
					}
					else {
						nameID = SemanticUtil.generateVariableNameID(doc);
						modelVar.setNameID(nameID);
					}
					// Label, comment and show-in-tree are overwritten from the transfer object
					// even when its values are null.
					modelVar.setLabel(var.getDescription());
					modelVar.setComment(var.getComment());
					modelVar.setShowInTree(var.isShowInTree());
					// A range is written only when either bound is above zero, so low 0 and high
					// 10 is stored while 0 and 0 is not; it goes in at position 0, ahead of any
					// earlier ranges, which is where toExtVariable reads.
					if(var.getLowValue() > 0 || var.getHighValue() > 0) {
						ValueRange valueRange = TreeFactory.eINSTANCE.createValueRange();
						valueRange.setLowValue(var.getLowValue());
						valueRange.setHighValue(var.getHighValue());
						valueRange.setIntervals(var.getIntervals());
						modelVar.getSensitivityRanges().add(0, valueRange);
					}
					// Without an active root the root definition is skipped; otherwise the
					// transfer object's definition is updated with the root's id and the final
					// variable name.
					if(rootNode != null && var.getRootDefinition() != null) {
						SemanticUtil.defineVariable(
							rootNode, modelVar,
							var.getRootDefinition().getValue(), var.getRootDefinition().getComment());
						var.getRootDefinition().setNodeId(rootNode.getNameID());
						var.getRootDefinition().setVariable(modelVar.getNameID());
					}
					// Each node definition receives the final variable name even when its node id
					// matches no node, in which case only the define step is skipped.
					if(!var.getNodeDefinitions().isEmpty()) {
						for (com.dradalia.treeagepro.oi.VariableDefinition nodeDef : var.getNodeDefinitions()) {
							nodeDef.setVariable(modelVar.getNameID());
							TreeNode node = SemanticUtil.findNode(doc, nodeDef.getNodeId());
							if(node == null) continue;
							SemanticUtil.defineVariable(
								node, modelVar, nodeDef.getValue(), nodeDef.getComment());
						}
					}
					// Writing the final name to both fields lets the caller resend the same object
					// as an edit instead of a new variable.
					var.setName(modelVar.getNameID());
					var.setOriginalName(modelVar.getNameID());
				}
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
		try { treeProvider.executeCommand(operation); }
		catch (Exception e) {
			ConsoleManager.getInstance().getRemoteConsole().write(e.toString(), false);
		}
		return vars;
	}

	@Override
	public boolean deleteVariable(String name) {
		// Returns false for no document, a null or unknown name, or a failing command, and true
		// once the removal command has run.
		final TreeDocument doc = treeProvider.getTreeDocument();
		if (doc == null || name == null) return false;
		final com.dradalia.model.tree.Variable modelVariable = doc.findVariable(name);
		if (modelVariable == null) return false;
		AbstractEMFOperation operation = new AbstractEMFOperation(
			TransactionUtil.getEditingDomain(doc),"Delete Variable") {

			@Override
			protected IStatus doExecute(
				IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				doc.getVariables().remove(modelVariable);
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
		try {
			treeProvider.executeCommand(operation);
			return true;
		}
		catch (Exception e) {
			ConsoleManager.getInstance().getRemoteConsole().write(e.toString(), false);
		}
		return false;
	}

	@Override
	public boolean defineTracker(Tracker tracker) {
		if(tracker == null) return false;
		// Clearing the original name makes updateTrackers create a new tracker, with a generated
		// name if the requested one is taken; true is returned regardless of the command's
		// outcome.
		tracker.setOriginalName(null);
		updateTracker(tracker);
		return true;
	}

	@Override
	public Tracker getTracker(String name) {
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null) return null;
		TreeNode selectedNode = treeProvider.getSelectedNode();
		// Unlike getTrackers, a selected root node is kept here, so its modification of the
		// tracker is reported.
		com.dradalia.model.tree.Tracker modelTracker = doc.findTracker(name.trim());
		return toExtTracker(modelTracker, selectedNode);
	}

	@Override
	public List<Tracker> getTrackers() {
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null || doc.getTrackers().isEmpty()) return Collections.emptyList();
		List<Tracker> extTrackers = new ArrayList<>();
		TreeNode selectedNode = treeProvider.getSelectedNode();
		// A selected root counts as no selection, so root modifications are not reported in this
		// list.
		if(selectedNode == doc.getActiveRootNode()) selectedNode = null;
		for(com.dradalia.model.tree.Tracker modelTracker : doc.getTrackers()) {
			Tracker extTracker = toExtTracker(modelTracker, selectedNode);
			if(extTracker != null) extTrackers.add(extTracker);
		}
		return extTrackers;
	}

	/**
	 * Reports at most one node modification, for the given node, and copies the tracker's default
	 * value as the initial value.
	 */
	private Tracker toExtTracker(com.dradalia.model.tree.Tracker modelTracker,
			TreeNode modifiedNode) {
		if(modelTracker == null) return null;
		Tracker extTracker = new Tracker();
		extTracker.setName(modelTracker.getNameID());
		extTracker.setOriginalName(modelTracker.getNameID());
		extTracker.setInitialValue(modelTracker.getDefaultValue());
		extTracker.setDescription(modelTracker.getLabel());
		extTracker.setComment(modelTracker.getComment());
		extTracker.setShowInTree(modelTracker.isShowInTree());
		if(modifiedNode != null) {
			TrackerModification nodeTrckModif = modifiedNode.findTrackerModification(modelTracker);
			if(nodeTrckModif != null) {
				com.dradalia.treeagepro.oi.TrackerModification extTrackerModif
					= new com.dradalia.treeagepro.oi.TrackerModification();
				extTrackerModif.setNodeId(modifiedNode.getNameID());
				extTrackerModif.setTracker(nodeTrckModif.getTracker());
				extTrackerModif.setValue(nodeTrckModif.getValue());
				extTrackerModif.setComment(nodeTrckModif.getComment());
				extTracker.setNodeModifications(Collections.singletonList(extTrackerModif));
			}
		}
		return extTracker;
	}

	@Override
	public List<Tracker> getTrackers(List<String> names) {
		// Names are trimmed and unknown ones skipped; unlike getVariables the result keeps the
		// request order and is not sorted.
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null || doc.getTrackers().isEmpty()) return Collections.emptyList();
		List<Tracker> extTrackers = new ArrayList<>();
		TreeNode selectedNode = treeProvider.getSelectedNode();
		if(selectedNode == doc.getActiveRootNode()) selectedNode = null;
		for (String name : names) {
			com.dradalia.model.tree.Tracker modelTracker = doc.findTracker(name.trim());
			if(modelTracker != null) {
				extTrackers.add(toExtTracker(modelTracker, selectedNode));
			}
		}
		return extTrackers;
	}

	@Override
	public Tracker updateTracker(Tracker tracker) {
		if(tracker == null) return null;
		List<Tracker> updated = updateTrackers(Collections.singletonList(tracker));
		return updated.isEmpty() ? null : updated.get(0);
	}

	@Override
	public List<Tracker> updateTrackers(List<Tracker> trackers) {
		// Follows the same lookup, naming and write-back steps as updateVariables, but writes the
		// tracker's default value and has no root definition or sensitivity range.
		final TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null || trackers == null) return Collections.emptyList();
		AbstractEMFOperation operation = new AbstractEMFOperation(
			TransactionUtil.getEditingDomain(doc),"Update Trackers") {

			@Override
			protected IStatus doExecute(
				IProgressMonitor monitor, IAdaptable info) {
				for (Tracker tracker : trackers) {
					com.dradalia.model.tree.Tracker modelTracker = null;
					if(tracker.getOriginalName() != null) {
						modelTracker = doc.findTracker(tracker.getOriginalName());
					}
					if(modelTracker == null) {
						modelTracker = TreeFactory.eINSTANCE.createTracker();
						doc.getTrackers().add(modelTracker);
					}
					String nameID;
					if(tracker.getName() != null && !tracker.getName().trim().isEmpty()) {
						nameID = tracker.getName();
						if(SemanticUtil.isUniqueNameVariableTrackerTableDist(
							doc, nameID, modelTracker)) {
							modelTracker.setNameID(nameID);
						}
						else {
							nameID = SemanticUtil.generateUniqueNameID(doc, doc.getTrackers(), nameID);
							modelTracker.setNameID(nameID);
						}
					}
					else {
						nameID = SemanticUtil.generateTrackerNameID(doc);
						modelTracker.setNameID(nameID);
					}
					modelTracker.setLabel(tracker.getDescription());
					modelTracker.setComment(tracker.getComment());
					modelTracker.setShowInTree(tracker.isShowInTree());
					modelTracker.setDefaultValue(tracker.getInitialValue());
					// Each modification receives the final tracker name; one whose node id matches
					// no node is skipped and the rest are applied through
					// SemanticUtil.defineTracker.
					if(!tracker.getNodeModifications().isEmpty()) {
						for (com.dradalia.treeagepro.oi.TrackerModification nodeTrackerMod : tracker.getNodeModifications()) {
							nodeTrackerMod.setTracker(modelTracker.getNameID());
							TreeNode node = SemanticUtil.findNode(doc, nodeTrackerMod.getNodeId());
							if(node == null) continue;
							SemanticUtil.defineTracker(
								node, modelTracker, nodeTrackerMod.getValue(), nodeTrackerMod.getComment());
						}
					}
					tracker.setName(modelTracker.getNameID());
					tracker.setOriginalName(modelTracker.getNameID());
				}
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
		try { treeProvider.executeCommand(operation); }
		catch (Exception e) {
			ConsoleManager.getInstance().getRemoteConsole().write(e.toString(), false);
		}
		return trackers;
	}

	@Override
	public boolean deleteTracker(String name) {
		// Returns false for no document, a null or unknown name, or a failing command, and true
		// once the removal command has run.
		final TreeDocument doc = treeProvider.getTreeDocument();
		if (doc == null || name == null) return false;
		final com.dradalia.model.tree.Tracker modelTracker = doc.findTracker(name);
		if (modelTracker == null) return false;
		AbstractEMFOperation operation = new AbstractEMFOperation(
			TransactionUtil.getEditingDomain(doc),"Delete Tracker") {

			@Override
			protected IStatus doExecute(
				IProgressMonitor monitor, IAdaptable info) {
				doc.getTrackers().remove(modelTracker);
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
		try {
			treeProvider.executeCommand(operation);
			return true;
		}
		catch (Exception e) {
			ConsoleManager.getInstance().getRemoteConsole().write(e.toString(), false);
		}
		return false;
	}

	@Override
	public List<Table> getTables() {
		// Every table is returned with its row data.
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null || doc.getTables().isEmpty()) return Collections.emptyList();
		List<Table> extTables = new ArrayList<>();
		for(com.dradalia.model.tree.Table modelTable : doc.getTables()) {
			extTables.add(toExtTable(modelTable, true));
		}
		return extTables;
	}

	@Override
	public Table getTable(String name, boolean includeTableData) {
		// The name is used as given, without the trimming applied to variables and trackers; an
		// unknown name gives null.
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null) return null;
		com.dradalia.model.tree.Table modelTable = doc.findTable(name);
		return toExtTable(modelTable, includeTableData);
	}

	@Override
	public Table updateTable(Table extTable) {
		// Follows the lookup-or-create pattern of the other updates; the rows, column count and
		// default column are rebuilt from the transfer object and written back to it.
		final TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null) return null;
		AbstractEMFOperation operation = new AbstractEMFOperation(
			TransactionUtil.getEditingDomain(doc),"Update Table") {

			@Override
			protected IStatus doExecute(
				IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				com.dradalia.model.tree.Table modelTable = null;
				if(extTable.getOriginalName() != null) {
					modelTable = doc.findTable(extTable.getOriginalName());
				}
				if(modelTable == null) {
					modelTable = TreeFactory.eINSTANCE.createTable();
					doc.getTables().add(modelTable);
				}
				String nameID;
				// The requested name is trimmed; unlike variables, a clashing name is replaced by
				// generateTableNameID rather than a name derived from the requested one.
				if(!StringUtil.isEmpty(extTable.getName())) {
					nameID = extTable.getName().trim();
					if(SemanticUtil.isUniqueNameVariableTrackerTableDist(
						doc, nameID, modelTable)) {
						modelTable.setNameID(nameID);
					}
					else {
						nameID = SemanticUtil.generateTableNameID(doc);
						modelTable.setNameID(nameID);
					}
				}
				else {
					nameID = SemanticUtil.generateTableNameID(doc);
					modelTable.setNameID(nameID);
				}
				modelTable.setLabel(extTable.getDescription());
				modelTable.setComment(extTable.getComment());
				// An unknown lookup method code falls back to ROW_COL_INTERPOLATE.
				TableMissingRowColLookup lookupMethod = TableMissingRowColLookup.get(
					extTable.getLookupMethod());
				modelTable.setLookupMethod(lookupMethod != null
					? lookupMethod : TableMissingRowColLookup.ROW_COL_INTERPOLATE);
				// The off-edge code 1 turns on index-edge checking, 2 turns on zero when out of
				// range, and any other value turns both off; toExtTable maps the flags back to the
				// same codes.
				modelTable.setCheckIndexEdges(extTable.getOffEdge() == 1);
				modelTable.setUseZeroIfOutOfRange(extTable.getOffEdge() == 2);
				// Existing rows are replaced wholesale rather than merged, so rows missing from
				// the transfer object are dropped.
				modelTable.getRows().clear();
				int maxColumnCount = 0;
				for (TableRow extRow : extTable.getRows()) {
					com.dradalia.model.tree.TableRow modelRow = TreeFactory.eINSTANCE.createTableRow();
					modelRow.setIndex(extRow.getIndex());
					modelRow.getValues().addAll(extRow.getValues());
					modelTable.getRows().add(modelRow);
					if(maxColumnCount < modelRow.getValues().size()) {
						maxColumnCount = modelRow.getValues().size();
					}
				}
				// The column count is the longest row, so rows of 3 and 5 values give 5 columns; a
				// requested default column of 0 or 7 then becomes 1 while 4 is kept, and a table
				// without rows gets 0 columns and default column 1.
				modelTable.setColumnsCount(maxColumnCount);
				if(extTable.getDefaultColumn() < 1 || extTable.getDefaultColumn() > maxColumnCount) {
					modelTable.setDefaultColumn(1);
				}
				else {
					modelTable.setDefaultColumn(extTable.getDefaultColumn());
				}
				// The stored count, default column and final name are copied back so the caller
				// sees what was actually saved.
				extTable.setColumnsCount(modelTable.getColumnsCount());
				extTable.setDefaultColumn(modelTable.getDefaultColumn());
				extTable.setOriginalName(modelTable.getNameID());
				extTable.setName(modelTable.getNameID());
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
		try { treeProvider.executeCommand(operation); }
		catch (Exception e) {
			ConsoleManager.getInstance().getRemoteConsole().write(e.toString(), false);
		}
		return extTable;
	}

	@Override
	public boolean tableExists(String name) {
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null) return false;
		com.dradalia.model.tree.Table modelTable = doc.findTable(name);
		return modelTable != null;
	}

	private static Table toExtTable(com.dradalia.model.tree.Table modelTable,
			boolean includeTableData) {
		// Index-edge checking wins when both model flags are set, giving off-edge 1; rows are
		// copied only when includeTableData is true.
		if(modelTable == null) return null;
		Table extTable = new Table();
		extTable.setOriginalName(modelTable.getNameID());
		extTable.setName(modelTable.getNameID());
		extTable.setDescription(modelTable.getLabel());
		extTable.setComment(modelTable.getComment());
		extTable.setLookupMethod(modelTable.getLookupMethod().getValue());
		extTable.setColumnsCount(modelTable.getColumnsCount());
		extTable.setDefaultColumn(modelTable.getDefaultColumn());
		extTable.setOffEdge(modelTable.isCheckIndexEdges() ? 1 : modelTable.isUseZeroIfOutOfRange() ? 2 : 0);
		if(includeTableData && !modelTable.getRows().isEmpty()) {
			for (com.dradalia.model.tree.TableRow modelRow : modelTable.getRows()) {
				TableRow extRow = new TableRow();
				extRow.setIndex(modelRow.getIndex());
				extRow.getValues().addAll(modelRow.getValues());
				extTable.getRows().add(extRow);
			}
		}
		return extTable;
	}

	@Override
	public List<Distribution> getDistributions() {
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null) return Collections.emptyList();
		List<Distribution> extDists = new ArrayList<>();
		for(DistributionSampler modelSampler : doc.getDistributions()) {
			// hasSubtype gives 1 when a non-empty "subtype" parameter exists, and that decides
			// whether the first parameter is hidden from the caller.
			boolean hasSubtype = hasSubtype(modelSampler.getParams()) == 1;
			extDists.add(toExtDistribution(modelSampler, hasSubtype));
		}
		return extDists;
	}

	@Override
	public List<Distribution> getDistributions(List<String> distNames) {
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null) return Collections.emptyList();
		List<Distribution> extDists = new ArrayList<>();
		for (String name : distNames) {
			// Names are trimmed, unknown ones are skipped, and the request order is kept.
			DistributionSampler modelSampler = doc.findDistribution(name.trim());
			if(modelSampler != null) {
				int hasSubtype = this.hasSubtype(modelSampler.getParams());
				extDists.add(toExtDistribution(modelSampler, hasSubtype == 1));
			}
		}
		return extDists;
	}

	private static Distribution toExtDistribution(DistributionSampler modelSampler,
			boolean hasSubtype) {
		// The type literal and sampling rate value are what updateDistributions resolves back
		// through DistributionType.get and DistributionSamplingRate.get.
		if(modelSampler == null) return null;
		Distribution extDist = new Distribution();
		extDist.setName(modelSampler.getNameID());
		extDist.setOriginalName(modelSampler.getNameID());
		extDist.setIndex(modelSampler.getIndex());
		extDist.setDescription(modelSampler.getLabel());
		extDist.setTypeLiteral(modelSampler.getType().getLiteral());
		extDist.setSamplingRate(modelSampler.getSamplingRate().getValue());
		extDist.setParameters(toExtDistParams(modelSampler, hasSubtype));
		return extDist;
	}

	private static List<Map.Entry<String, String>> toExtDistParams(
		DistributionSampler modelSampler, boolean hasSubtype) {
		List<DistSampParameter> nodeParams = modelSampler.getParams();
		List<Map.Entry<String,String>> extDistParams = new ArrayList<>();
		// With a subtype the first model parameter is skipped; the subList is a view of the model
		// list, and only name and value pairs are copied out.
		List<DistSampParameter> params = nodeParams.subList(hasSubtype ? 1 : 0, nodeParams.size());
		for(DistSampParameter param : params) {
			extDistParams.add(new AbstractMap.SimpleEntry<>(param.getName(), param.getValue()));
		}
		// For integer-or-real types an extra entry carrying the first model parameter's value is
		// appended last; for example subtype "1", a "3", b "7" yields a 3, b 7, then the selector
		// entry with "1".
		if(DistributionUtilities.hasIntegerOrRealParams(modelSampler.getType())) {
			extDistParams.add(new AbstractMap.SimpleEntry<>(
				"Integer - 1, Real - 2", nodeParams.get(0).getValue()));
		}
		return extDistParams;
	}

	@Override
	public List<Distribution> updateDistributions(List<Distribution> distributions) {
		// Without a document or a list the input is returned unchanged, so a null list comes back
		// as null.
		final TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null || distributions == null) return distributions;
		AbstractEMFOperation operation = new AbstractEMFOperation(
			TransactionUtil.getEditingDomain(doc),"Update Distributions") {

			@Override
			protected IStatus doExecute(
				IProgressMonitor monitor, IAdaptable info) {
				for(Distribution extDist : distributions) {
					DistributionSampler modelSampler = null;
					boolean isNew = false;
					if(extDist.getOriginalName() != null) {
						modelSampler = doc.findDistribution(extDist.getOriginalName());
					}
					if(modelSampler == null) {
						modelSampler =TreeFactory.eINSTANCE.createDistributionSampler();
						doc.getDistributions().add(modelSampler);
						isNew = true;
					}
					// The index is set before naming because a generated name is built from the
					// sampler's index.
					modelSampler.setIndex(extDist.getIndex());
					String nameID = extDist.getName();
					// A blank name gets a name generated from the index, a clashing one gets a
					// unique name derived from it, and any other name is kept.
					if(nameID == null || nameID.trim().isEmpty()) {
						nameID = SemanticUtil.generateDistributionNameID(doc, modelSampler.getIndex());
					}
					else if(!SemanticUtil.isUniqueNameVariableTrackerTableDist(
						doc, nameID, modelSampler)) {
						nameID=SemanticUtil.generateUniqueNameID(doc,doc.getDistributions(),nameID);
					}
					modelSampler.setNameID(nameID);
					modelSampler.setLabel(extDist.getDescription());
					// An unknown type literal falls back to NORMAL.
					DistributionType type = DistributionType.get(extDist.getTypeLiteral());
					if(type == null) {
						type = DistributionType.NORMAL;
					}
					int defaultSubType = 1;
					List<Map.Entry<String, String>> entryParams = extDist.getParameters();
					// An existing sampler of the same type keeps its parameter list and only
					// values are overwritten; a type change or a new sampler rebuilds the list
					// from scratch.
					boolean preserveValues = modelSampler.getType() == type && !isNew;
					if(preserveValues) {
						List<DistSampParameter> params = modelSampler.getParams();
						int offset = hasSubtype(params);
						// Values are matched by position, and entry names are ignored; for example
						// with a subtype at offset 1, params subtype, p1, p2 and entries "5" and
						// "" set p1 to 5 and leave p2, since blank values are skipped.
						for(int i=offset;i<params.size();i++) {
							DistSampParameter nodeParam = params.get(i);
							if(entryParams.size() > i - offset
							   && !StringUtil.isEmpty(entryParams.get(i - offset).getValue())) {
								nodeParam.setValue(entryParams.get(i - offset).getValue());
							}
						}
						// The third entry is read as the integer-or-real selector and only "1" or
						// "2" are accepted; it is written to the first model parameter, matching
						// where toExtDistParams appends that entry for a type with two parameters
						// after the subtype.
						if(entryParams.size() > 2 && DistributionUtilities.hasIntegerOrRealParams(modelSampler.getType())) {
							String value = entryParams.get(2).getValue();
							if("1".equals(value) || "2".equals(value)) {
								params.get(0).setValue(value);
							}
						}
						// Carrying the offset on makes the reply hide the first parameter only
						// when a subtype is actually present.
						defaultSubType = offset;
					}
					else {
						modelSampler.setType(type);
						modelSampler.getParams().clear();
						int subTypeValue = 1;
						// A BETA whose first two values both parse as integers keeps subtype 1, so
						// "2" and "3" give 1 while "2.5" and "3" give 2; fewer than two entries
						// makes get throw IndexOutOfBoundsException.
						if(modelSampler.getType().equals(DistributionType.BETA)) {
							if(!isInt(entryParams.get(0).getValue())
									|| !isInt(entryParams.get(1).getValue())) {
								subTypeValue = 2;
							}
						}
						// The subtype is always the first rebuilt parameter, which matches
						// defaultSubType staying 1 so the reply skips it.
						DistSampParameter subType = createDistParam("subtype", Integer.toString(subTypeValue));
						modelSampler.getParams().add(subType);
						String[] distParamIds = DistributionConst
							.getParameterIDs(type, subTypeValue);
						// Parameter ids come from DistributionConst for the type and subtype;
						// entries beyond their count are ignored and missing ones become "0".
						for (int i = 0; i < distParamIds.length; i++) {
							String name = distParamIds[i];
							String value;
							if(entryParams.size() > i) {
								value = entryParams.get(i).getValue();
							}
							else {
								value = "0";
							}
							DistSampParameter param = createDistParam(name, value);
							modelSampler.getParams().add(param);
						}
					}
					// An unknown sampling rate keeps the sampler's current rate and reports it
					// back in the transfer object instead of failing.
					DistributionSamplingRate samplingRate
						= DistributionSamplingRate.get(extDist.getSamplingRate());
					if(samplingRate == null) {
						extDist.setSamplingRate(modelSampler.getSamplingRate().getValue());
					}
					else {
						modelSampler.setSamplingRate(samplingRate);
					}
					// The parameters are regenerated from the model so the caller sees the values
					// actually stored.
					extDist.setParameters(toExtDistParams(modelSampler, defaultSubType == 1));
					extDist.setName(modelSampler.getNameID());
					extDist.setOriginalName(modelSampler.getNameID());
				}
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
		try { treeProvider.executeCommand(operation); }
		catch (Exception e) {
			ConsoleManager.getInstance().getRemoteConsole().write(e.toString(), false);
		}
		return distributions;
	}

	private int hasSubtype(List<DistSampParameter> params) {
		// Returns 1 only when a "subtype" parameter exists with a non-empty value, and 0
		// otherwise; callers use the number both as a flag and as a list offset.
		String subtype = DistributionUtilities.getParameter(params, "subtype")
			.map(DistSampParameter::getValue).orElse("");
		return Strings.isNullOrEmpty(subtype) ? 0 : 1;
	}

	/**
	 * Accepts only text Integer.parseInt takes, so "3" is true while "3.5" and "3.0" are false,
	 * and null is false because parseInt(null) throws NumberFormatException.
	 */
	private static boolean isInt(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch(NumberFormatException ex) {
			return false;
		}
	}

	private static DistSampParameter createDistParam(String name, String value) {
		DistSampParameter param = TreeFactory.eINSTANCE.createDistSampParameter();
		param.setName(name);
		param.setValue(value);
		return param;
	}

	@Override
	public boolean selectRootNode() {
		return treeProvider.selectRootNode();
	}

	@Override
	public DetachedNode getDetachedTree() {
		// start from the leftmost leaf and walk siblings and parents back up
		TreeNode tnode = treeProvider.getTreeDocument().getRoots().get(0);
		// The descent follows the first child at each level, so the walk starts at the leftmost
		// leaf of the first root.
		while(tnode.getChildren() != null && !tnode.getChildren().isEmpty()) {
			tnode = tnode.getChildren().get(0);
		}

		DetachedNode dvNode = fillNode(new DetachedNode(), tnode);

		// The walk rebuilds the tree bottom-up. fillNode gives each node without a parent a fresh
		// empty one that holds it, and that parent is filled in only when the walk climbs to it.
		// Siblings are attached to their predecessor's parent object, so they all end up under the
		// same detached parent.
		// Climbing above the top node makes fillNode return null, which leaves the result without
		// a parent and ends the loop on the next pass.
		while(true) {
			if(tnode == null) break;
			// After a subtree is finished the walk moves to the next sibling, or climbs to the
			// parent when there is none.
			TreeNode tNextNode = StructuralUtil.nextSibling(tnode);
			if (tNextNode == null) {
				tnode = tnode.getParent();
				// This fills the parent left by fillNode (or set on the way down) in place rather
				// than replacing it. Any siblings already added to it keep their link.
				dvNode.setParent(fillNode(dvNode.getParent(), tnode));
				// After climbing, the current copy is added to the filled parent, which becomes
				// current, so the next pass looks for that parent's sibling.
				DetachedNode q = dvNode.getParent();
				if(q != null) {
					q.addChild(dvNode);
					dvNode = q;
				}
			}
			else {
				tnode = tNextNode;
				DetachedNode q = dvNode;

				dvNode = fillNode(new DetachedNode(), tnode);
				q.getParent().addChild(dvNode);
				dvNode.setParent(q.getParent());

				// The walk descends to the sibling's leftmost leaf before it goes on to the next
				// sibling.
				while(!tnode.getChildren().isEmpty()) {
					tnode = tnode.getChildren().get(0);

					q = dvNode;
					dvNode = fillNode(new DetachedNode(), tnode);
					dvNode.setParent(q);
					q.addChild(dvNode);
				}
			}
		}

		// For example a root R with leaf children A and B starts at A, adds B under A's parent,
		// climbs to R by filling that parent, and once the climb goes past R the copy of R is
		// returned.
		return dvNode;
	}

	/**
	 * The empty parent set here, holding the node as its child, is only a placeholder. It gets
	 * overwritten either by setParent or by being filled in place when the walk climbs. A node
	 * that has a parent keeps it. A null tnode returns null without touching the given node.
	 */
	private static DetachedNode fillNode(DetachedNode node, TreeNode tnode) {
		if(tnode == null) return null;
		// The node type is stored as its name string, next to the node's nameID and label.
		node.setType(tnode.getNodeType().getName());
		node.setId(tnode.getNameID());
		node.setLabel(tnode.getLabel());
		if(node.getParent() == null) {
			node.setParent(new DetachedNode());
			node.getParent().addChild(node);
		}
		return node;
	}

	@Override
	public boolean openTree(String fileName) {
		try {
			// Without a namespace the tree is opened directly, without locking.
			if(app.getNamespace() == null || app.getNamespace().isEmpty()) {
				return treeProvider.openLocalTree(fileName);
			}
			// Locking on the main application object keeps namespaced opens from running alongside
			// other code that locks the same object.
			synchronized (app.getMainApp()) {
				boolean opened = treeProvider.openLocalTree(fileName);
				// For example "model.trex" with namespace "s1" becomes "model.s1.trex", and every
				// ".trex" occurrence is replaced; the provider's tree is saved under that name
				// only when the open fails.
				String fileNameClone = fileName.replace(".trex", "."+app.getNamespace() + ".trex");
				if(!opened) {
					treeProvider.saveLocalTree(fileNameClone);
				}
				return opened;
			}
		}
		catch (Exception e) {
			// Any exception is logged and reported as false.
			LoggingUtil.getLog().error("", e);
			return false;
		}
	}

	@Override
	public boolean saveTree(String fileName) {
		try {
			// Exceptions are turned into false without being logged.
			treeProvider.saveLocalTree(fileName);
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}

	@Override
	public boolean close() {
		// The namespace is closed on the main application first, before the provider deletes or
		// closes the tree; an exception from that step is logged and gives false.
		if(app.getNamespace() != null && !app.getNamespace().isEmpty()) {
			app.getMainApp().closeNamespace(app.getNamespace());
		}
		try {
			if(app.isDeleteOnClose()) {
				return treeProvider.delete();
			}
			else {
				return treeProvider.close();
			}
		}
		catch (Exception e) {
			LoggingUtil.getLog().error("", e);
			return false;
		}
	}

	@Override
	public String getDistributionTypeLiterals() {
		// Literals are joined in enum declaration order with commas and no spaces.
		StringBuilder b = new StringBuilder();
		for(DistributionType type : DistributionType.values()) {
			if(!b.isEmpty()) b.append(',');
			b.append(type.getLiteral());
		}
		return b.toString();
	}

	@Override
	public void addDynamicLinkOutput(DynamicLinkOutput linkOutput) {
		// Nothing happens without a document, workbook file or range name; the getIndex value is
		// unboxed below, so it must not be null.
		final TreeDocument doc = treeProvider.getTreeDocument();
		if (doc == null || linkOutput.getWorkbookFile() == null
			|| linkOutput.getRangeName() == null) return;
		final DynamicLinkPrefs dynamicLinks = new DynamicLinkPrefs(doc.getActivePreferencesSet());
		setLinksWorkbookFile(dynamicLinks, linkOutput.getWorkbookFile());
		DynamicLinkOutputFromSpreadsheet linkOutputSheet = null;
		Integer linkOutputIndex = linkOutput.getIndex();
		List<DynamicLinkOutputFromSpreadsheet> linkOutputs = dynamicLinks.getLinkOutputs();
		// Only a positive index is looked up by index.
		if(linkOutputIndex > 0) {
			for(DynamicLinkOutputFromSpreadsheet sheet : linkOutputs) {
				if(linkOutputIndex.equals(sheet.getIndex())) {
					linkOutputSheet = sheet;
					break;
				}
			}
		}
		if(linkOutputIndex == 0) {
			DynamicLinkPrefs.sortAndGetNewLinkOutputIndex(linkOutputs);
		}
		// A case-insensitive range-name match replaces any index match found above.
		for(DynamicLinkOutputFromSpreadsheet sheet : linkOutputs) {
			if(linkOutput.getRangeName().equalsIgnoreCase(sheet.getExcelVariable())) {
				linkOutputSheet = sheet;
				break;
			}
		}
		// A new output gets its index from sortAndGetNewLinkOutputIndex; an existing one only has
		// its description replaced.
		if(linkOutputSheet == null) {
			linkOutputSheet = new DynamicLinkOutputFromSpreadsheet(
				DynamicLinkPrefs.sortAndGetNewLinkOutputIndex(linkOutputs),
				linkOutput.getRangeName(), linkOutput.getVariableName(),
				linkOutput.getDescription()
			);
			linkOutputs.add(linkOutputSheet);
		}
		else {
			linkOutputSheet.setDescription(linkOutput.getDescription());
		}
		final String variableName = linkOutput.getVariableName();
		final com.dradalia.model.tree.Variable modelVariable = doc.findVariable(variableName);
		// The definition goes on the active root or on the selected node; with no such node only
		// the preferences are saved.
		final TreeNode targetNode = linkOutput.isAtRootNode()
			? doc.getActiveRootNode() : treeProvider.getSelectedNode();
		final Integer index = linkOutputSheet.getIndex();
		AbstractEMFOperation operation = new AbstractEMFOperation(
			TransactionUtil.getEditingDomain(doc),"Add Link Output") {

			@Override
			protected IStatus doExecute(
				IProgressMonitor monitor, IAdaptable info) {
				// The preferences are saved inside the transaction, then the variable is created
				// if missing and defined as "bilink(index)", for example "bilink(3)", the text
				// selectBilinkNodes searches for.
				dynamicLinks.saveItems();
				if(targetNode != null) {
					com.dradalia.model.tree.Variable variable = modelVariable;
					if(variable == null) {
						variable = SemanticUtil.createVariable(doc, variableName);
					}
					if(variable != null) {
						SemanticUtil.defineVariable(
							targetNode, variable, "bilink(" + index + ")", null);
					}
				}
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
		try { treeProvider.executeCommand(operation); }
		catch (Exception e) {
			ConsoleManager.getInstance().getRemoteConsole().write(e.toString(), false);
		}
	}

	@Override
	public void addDynamicLinkInput(DynamicLinkInput linkInput) {
		TreeDocument doc = treeProvider.getTreeDocument();
		// Unlike link outputs, an input requires an existing variable and never creates one.
		if (doc == null || linkInput.getWorkbookFile() == null
			|| linkInput.getRangeName() == null || linkInput.getVariableName() == null) return;
		if(doc.findVariable(linkInput.getVariableName()) == null) return;
		final DynamicLinkPrefs dynamicLinks = new DynamicLinkPrefs(doc.getActivePreferencesSet());
		setLinksWorkbookFile(dynamicLinks, linkInput.getWorkbookFile());
		DynamicLinkInputToSpreadsheet linkInputSheet = null;
		List<DynamicLinkInputToSpreadsheet> linkInputs = dynamicLinks.getLinkInputs();
		// Range names match case-insensitively; a match has its description and tree variable
		// replaced, otherwise a new input is appended.
		for(DynamicLinkInputToSpreadsheet sheet : linkInputs) {
			if(linkInput.getRangeName().equalsIgnoreCase(sheet.getExcelVariable())) {
				linkInputSheet = sheet;
				break;
			}
		}
		if(linkInputSheet == null) {
			linkInputSheet = new DynamicLinkInputToSpreadsheet(
				linkInput.getVariableName(), linkInput.getRangeName(), linkInput.getDescription()
			);
			dynamicLinks.getLinkInputs().add(linkInputSheet);
		}
		else {
			linkInputSheet.setDescription(linkInput.getDescription());
			linkInputSheet.setTreeVariable(linkInput.getVariableName());
		}
		AbstractEMFOperation operation = new AbstractEMFOperation(
			TransactionUtil.getEditingDomain(doc),"Add Link Input") {

			@Override
			protected IStatus doExecute(
				IProgressMonitor monitor, IAdaptable info) {
				// Only the preferences are saved; no node definition is written for an input.
				dynamicLinks.saveItems();
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
		try { treeProvider.executeCommand(operation); }
		catch (Exception e) {
			ConsoleManager.getInstance().getRemoteConsole().write(e.toString(), false);
		}
	}

	private static void setLinksWorkbookFile(DynamicLinkPrefs links, String fileName) {
		links.setFile(fileName);
	}

	@Override
	public String getDynamicLinksSourceFile() {
		DynamicLinkPrefs dynLink = getDynamicLinkPreferences();
		if(dynLink == null || dynLink.getFile() == null) return null;
		return dynLink.getFile();
	}

	@Override
	public List<DynamicLinkInput> getDynamicLinkInputs() {
		DynamicLinkPrefs dynLink = getDynamicLinkPreferences();
		if(dynLink == null || dynLink.getLinkInputs() == null) return Collections.emptyList();
		List<DynamicLinkInput> dynLinkInputs = new ArrayList<>();
		for(DynamicLinkInputToSpreadsheet input : dynLink.getLinkInputs()) {
			dynLinkInputs.add(toDynamicLinkInput(input));
		}
		return dynLinkInputs;
	}

	@Override
	public List<DynamicLinkOutput> getDynamicLinkOutputs() {
		DynamicLinkPrefs dynLink = getDynamicLinkPreferences();
		if(dynLink == null || dynLink.getLinkOutputs() == null) return Collections.emptyList();
		List<DynamicLinkOutput> dynLinkOutputs = new ArrayList<>();
		for(DynamicLinkOutputFromSpreadsheet input : dynLink.getLinkOutputs()) {
			dynLinkOutputs.add(toDynamicLinkOutput(input));
		}
		return dynLinkOutputs;
	}

	private static DynamicLinkInput toDynamicLinkInput(DynamicLinkInputToSpreadsheet input) {
		// Copies the tree variable, range name and description.
		DynamicLinkInput dynInput = new DynamicLinkInput();
		dynInput.setVariableName(input.getTreeVariable());
		dynInput.setRangeName(input.getExcelVariable());
		dynInput.setDescription(input.getDescription());
		return dynInput;
	}

	private static DynamicLinkOutput toDynamicLinkOutput(DynamicLinkOutputFromSpreadsheet output) {
		DynamicLinkOutput dynOutput = new DynamicLinkOutput();
		dynOutput.setRangeName(output.getExcelVariable());
		dynOutput.setDescription(output.getDescription());
		// The index is copied only when the preference has one.
		if(output.getIndex()!=null) dynOutput.setIndex(output.getIndex());
		return dynOutput;
	}

	private DynamicLinkPrefs getDynamicLinkPreferences() {
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null) return null;
		return new DynamicLinkPrefs(doc.getActivePreferencesSet());
	}

	@Override
	public int selectBilinkNodes(String rangeName) {
		// Finds the first output whose range name matches case-insensitively and selects the
		// active nodes whose definitions contain its "bilink(n)" text; no document, range name or
		// match gives 0.
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc == null) return 0;
		DynamicLinkPrefs dynPrefs = new DynamicLinkPrefs(doc.getActivePreferencesSet());
		if(rangeName == null || dynPrefs == null || dynPrefs.getLinkOutputs() == null) return 0;
		String outIndex = null;
		for(DynamicLinkOutputFromSpreadsheet sheet : dynPrefs.getLinkOutputs()) {
			if(rangeName.equalsIgnoreCase(sheet.getExcelVariable())) {
				outIndex = sheet.getIndex().toString();
				break;
			}
		}
		if(outIndex == null) return 0;
		// Containment is plain substring matching: "bilink(1)" is not found in "bilink(12)", but
		// it is found in an expression such as "bilink(1)*2".
		String linkVariable = "bilink(" + outIndex + ")";
		List<TreeNode> nodes = new ArrayList<>();
		// The break adds each node once, however many of its definitions mention the link.
		for(TreeNode node : doc.getActiveNodes()) {
			for(VariableDefinition def : node.getDefinitions()) {
				if(def.getValue() == null || !def.getValue().contains(linkVariable)) continue;
				nodes.add(node);
				break;
			}
		}
		// The provider's result is returned as is; selectNode treats 0 as failure.
		return treeProvider.selectTreeNodes(nodes.toArray(new TreeNode[0]));
	}

	@Override
	public void generateTreeImage(String path) {
		// Only the first root is rendered, and a document without roots writes no image.
		if(treeProvider.getTreeDocument().getRoots().isEmpty()) return;
		new TreeRenderer(treeProvider.getTreeDocument().getRoots().get(0)).saveImage(path);
	}

	@Override
	public String getRootNode() {
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc==null) return null;
		TreeNode root = doc.getActiveRootNode();
		return root==null? null : root.getNameID();
	}

	@Override
	public String getNodeByPath(String relativePath) {
		// The path is resolved from the active root by StructuralUtil; a missing document, root or
		// target node gives null.
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc==null) return null;
		TreeNode root = doc.getActiveRootNode();
		if(root==null) return null;
		TreeNode node = StructuralUtil.getRelativeNode(root, relativePath);
		return node==null? null : node.getNameID();
	}

	@Override
	public String getSelectedNode() {
		TreeNode node = treeProvider.getSelectedNode();
		return node==null? null : node.getNameID();
	}

	@Override
	public boolean nodeExists(String nodeID) {
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc==null) return false;
		TreeNode node = SemanticUtil.findNode(doc, nodeID);
		if(node==null) return false;
		return true;
	}

	@Override
	public boolean selectNode(String nodeID) {
		TreeDocument doc = treeProvider.getTreeDocument();
		if(doc==null) return false;
		TreeNode node = SemanticUtil.findNode(doc, nodeID);
		if(node==null) return false;
		TreeNode[] tnodes = new TreeNode[]{node};
		// A result of 0 from the provider is reported as false.
		int result = treeProvider.selectTreeNodes(tnodes);
		if(result==0) return false;
		return true;
	}

	/**
	 * Orders variables case-insensitively by name, so a variable with a null name throws; as an
	 * instance field it is set during construction even though it is declared last.
	 */
	private final Comparator<Variable> sorter = Comparator.comparing(v -> v.getName().toLowerCase());
}
