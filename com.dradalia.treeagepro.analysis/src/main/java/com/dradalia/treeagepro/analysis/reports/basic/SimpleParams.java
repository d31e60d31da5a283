package com.dradalia.treeagepro.analysis.reports.basic;

import com.google.common.collect.ImmutableMap;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.BaseAnalysisParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;

import java.util.Iterator;
import java.util.List;

/**
 * Parameters for a simple analysis that needs no additional inputs beyond a node. 
 * This class does double duty as the report type for the simple reports. The {@link #getAnalysisSubtype()}
 * specifies a particular simple report.
 */
public class SimpleParams extends BaseAnalysisParams {

	/** The sub-type of the simple analysis. Only one. */
	private StoredAnalysisPrefs.AnalysisSubtype analysisSubtype;
	
	/**
	 * Construct a simple analysis parameter thing.
	 * @param node The node on which to run the analysis.
	 */
	public SimpleParams(AnalysisNode node) {
		super(node);
	}
	
	/**
	 * @param node Tree node on which to run the analysis.
	 */
	public SimpleParams(TreeNode node) {
		super(TreeNodeProxyUtilities.getAnalysisNode(node));
	}
	
	/**
	 * @param node Node to run on
	 * @param subType Specific analysis type
	 */
	public SimpleParams(AnalysisNode node, StoredAnalysisPrefs.AnalysisSubtype subType) {
		super(node);
		analysisSubtype = subType;
	}
	
	/**
	 * Construct parameters from stored analysis.
	 * @param storedAnalysis Saved analysis
	 * @param document The document for the analysis
	 */
	public SimpleParams(StoredAnalysisPrefs.StoredAnalysis storedAnalysis, TreeDocumentProxy document){
		super(storedAnalysis, document);
		ImmutableMap<String, String> map = storedAnalysis.getMap();
		if (null != map) {
			// Map form: the subtype id and a single node path are both required keys.
			analysisSubtype = StoredAnalysisPrefs.AnalysisSubtype.getById(StoredAnalysisPrefs.getRequiredProperty(map, "analysis"));
			String pathStr = StoredAnalysisPrefs.getRequiredProperty(map, "node");
			AnalysisNode node = (AnalysisNode)TreeNodeProxyUtilities.readPathToNode(document.getRootAnalysisNode(), pathStr);
			selection.add(node);
		} else {
			// Legacy list form: a legacy code, a node count, then that many node paths in order.
			Iterator<String> iter = storedAnalysis.getData().iterator();
			int legacy = Integer.parseInt(iter.next());
			analysisSubtype = StoredAnalysisPrefs.AnalysisSubtype.getByLegacyCode(legacy);
			int numNodes = Integer.parseInt(iter.next());
			AnalysisNode rootNode = document.getRootAnalysisNode();
			// Pre-decrement runs exactly numNodes times; a count of zero or less reads no paths.
			while (--numNodes >= 0) {
				String pathExpr = iter.next();
				AnalysisNode node = (AnalysisNode) TreeNodeProxyUtilities.readPathToNode(rootNode, pathExpr);
				selection.add(node);
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 * Specialized for simple analysis.
	 */
	@Override
	public void storeNewAnalysisInternal() {
		List<AnalysisNode> sels = getSelection();
		// Only the first selected node is stored; with no selection the path "$" is written.
		String nodeExpr = sels.isEmpty() ? "$" : TreeNodeProxyUtilities.writePathToNode(sels.get(0), null, true);
		toStoredAnalysis.setMap(ImmutableMap.of(
	   			"analysis", getAnalysisSubtype().getId(),
	   			"node", nodeExpr
	   		));
	}
	
	@Override
	protected AnalysisBase runInternal() {
		// This analysis does no calculation. It only exposes the first selected node, or null when
		// nothing is selected.
		return new AnalysisBase() {
			
			@Override
			public AnalysisNode getAnalysisNode() {
				return getSelection().isEmpty() ? null : getSelection().get(0);
			}
		};
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public StoredAnalysisPrefs.AnalysisType getAnalysisType() {
		// Returns null until a subtype is set.
		return analysisSubtype == null ? null : StoredAnalysisPrefs.AnalysisType.ASIMPLE;
	}
	
	/**
	 * @return The specific flavoring of the report, if it matters.
	 */
	public StoredAnalysisPrefs.AnalysisSubtype getAnalysisSubtype() {
		return analysisSubtype;
	}
	
	/**
	 * @param subType New sub-type
	 */
	public void setAnalysisSubtype(StoredAnalysisPrefs.AnalysisSubtype subType) {
		analysisSubtype = subType;
	}
}
