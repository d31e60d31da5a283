/*
 * Wraps an existing tree document in a copy whose active root is one synthetic terminal node.
 * Tables, distributions and trackers are still read from the wrapped tree. The constructor walks
 * down from the real root to find the node that the synthetic root reports as its parent. It also
 * copies each active preference by name and value into a new preferences set, so the copy holds
 * its own Preference objects. equals treats the wrapped document as equal to this wrapper.
 */
package com.dradalia.treeagepro.analysis.reports.basic;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.impl.TreeDocumentImpl;
import com.dradalia.model.tree.impl.TreeNodeImpl;

import org.eclipse.emf.common.util.EList;

class DetachedTree extends TreeDocumentImpl {
	private final TreeDocument tree;
	private final TreeNode root;
	private final TreePreferencesSet prefs;
	private final DetachedNode node;
	private TreeNode start;
	
	public DetachedTree(TreeDocument tree) {
		this.tree = tree;
		root = start = tree.getActiveRootNode();
		// walk down single-child chains, stopping before a Markov node
		while ((start.getChildren().size() == 1) &&
				!start.getNodeType().equals(NodeType.MARKOV_NODE) && 
			!start.getChildren().get(0).getNodeType().equals(NodeType.MARKOV_NODE))
			start = start.getChildren().get(0);
		// start can be a Markov node here only if the real root is one, because the loop never
		// steps into a Markov child. In that case the synthetic node gets a null parent.
		start = start.getNodeType().equals(NodeType.MARKOV_NODE) ? null : start; 
		node = new DetachedNode();
		
		prefs = TreeFactory.eINSTANCE.createTreePreferencesSet();
		EList<Preference> myPrefs = prefs.getPrefs();
		for (Preference oPref : tree.getActivePreferencesSet().getPrefs()) {
			Preference my = TreeFactory.eINSTANCE.createPreference();
			my.setName(oPref.getName());
			my.setValue(oPref.getValue());
			myPrefs.add(my);
		}
	}
	@Override
	public boolean equals(Object tree) { return (this == tree || this.tree == tree); }	
	@Override
	public TreeNode getActiveRootNode() { return node; }
	@Override
	public EList<Table> getTables() { return this.tree.getTables(); }
	@Override
	public EList<DistributionSampler> getDistributions() { return this.tree.getDistributions(); }
	@Override
	public EList<Tracker> getTrackers() { return this.tree.getTrackers(); }
	@Override
	public TreePreferencesSet getActivePreferencesSet() { return prefs; }

	class DetachedNode extends TreeNodeImpl  {
		private boolean override = true;
		
		public DetachedNode() {
			EList<Payoff> payoffs = getPayoffs();
			for (int i = 0; i < 20; i++) {
				Payoff payoff = TreeFactory.eINSTANCE.createPayoff();
				payoff.setSet(i+1);
				payoff.setValue("0");
				payoffs.add(payoff);
			}
		}
		@Override
		public TreeDocument getDocument() { return DetachedTree.this; }
		@Override
		public EList<VariableDefinition> getVariableDefinitionsOrNull() { 
			// Variable definitions come from the real root, so variables defined there stay
			// visible from the synthetic node.
			return DetachedTree.this.root.getVariableDefinitionsOrNull();
		}
		/**
		 * The parent is the last node of the single-child chain below the real root, or null when
		 * that root is a Markov node.
		 */
		@Override
		public TreeNode getParent() { return DetachedTree.this.start; }
		@Override
		public NodeType getNodeType() { return NodeType.TERMINAL_NODE; }
		@Override
		public EList<Payoff> getPayoffs() { return super.getPayoffs(); }
		public void setDocumentOverride(boolean bl) { override = bl; }
	}
}
