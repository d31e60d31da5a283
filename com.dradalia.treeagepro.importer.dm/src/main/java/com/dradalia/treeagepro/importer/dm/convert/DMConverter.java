package com.dradalia.treeagepro.importer.dm.convert;

import com.dradalia.model.tree.MarkovBinding;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.MarkovNonAbsorbingStateData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.StateReward;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TransitionReward;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.impl.TreeFactoryImpl;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.importer.dm.l10n.Messages;
import com.dradalia.treeagepro.importer.dm.util.ForAllSubtree;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DMConverter {

	/*
	 * This class converts the DM nodes collected by the import processor
	 * into DradaLia Pro tree nodes.
	 */

	List<DMNode> dmNodes;
	private DMImportProcessor proc;
	private DMImportOptions dmImporter;

	private HashMap<String, Variable> docVars;

	public DMConverter(DMImportProcessor proc) {

		this.proc = proc;
		dmImporter = proc.getImportOpts();

		dmNodes = proc.getDMNodes();
		docVars = proc.getDocVarsUp();

		/**********************************************************************
		 ** go ahead, select a root! here.
		 */
		getRoot();
		if (proc.getMsgs().Err())
			return;

		// do _anything_ that has to be done at the dm-structure level.

		// some calibration of individual nodes.
		int i = 0;
		int n = dmNodes.size();
		while (i < n)
			dmNodes.get(i++).fixValues();

		/**********************************************************************
		 ** found it. now convert. 
		 */
		boolean useClones = dmImporter.isUseClones();
		DMNode dmTemp = new DMNode(proc);
		// Cloning decisions in convSubtree rely on DMNode.docNode being null for every node not
		// yet converted; dmTemp becomes the root of a parallel DM tree that mirrors the built
		// DradaLia tree.
		TreeNode t = convSubtree(proc.getRoot(), null, dmTemp);
		
		// shift this root into place
		
		proc.setRoot(dmTemp);
		proc.setDocRootTreeNode(t);

		// Adjustment needs the finished tree and the document root set above. stripUnunsedVars
		// walks that same root, so it must come after.
		adjustSubtree(proc.getDocRootTreeNode());
		
		// last two.
		stripUnunsedVars();
		setDocPrefs();
		
		// re-reference variables.
		//
		EList<Variable> vars = proc.getFinalTreeDoc().getVariables();
		// Whatever remains in docVars after stripping is added to the document's variable list.
		for (Map.Entry<String, Variable> v : docVars.entrySet()) {
			vars.add(v.getValue());
		}
	}
	
	/********************************************************************
	 ** Root Finding and Selection methods
	 */

	public static class DGetDMRoot extends Dialog {

		// receives a list of DMnodes, returns the selected one.
		
		ArrayList<DMNode> nodes;

		public static final int DIALOG_WIDTH = 780;
		public static final int DIALOG_HEIGHT = 520;

		DMNode Root() {
			return nodes.get(stor);
		}

		int stor;
		private org.eclipse.swt.widgets.List list;

		DGetDMRoot(Shell parentShell, ArrayList<DMNode> ns) {
			super(parentShell);
			nodes = ns;
			setShellStyle(getShellStyle() | SWT.BORDER | SWT.TITLE | SWT.RESIZE);
		}

		@Override
		public boolean close() {
			// The selection must be read before super.close() disposes the list widget; Root()
			// uses it afterwards.
			stor = list.getSelectionIndex();
			return super.close();
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(Messages.ImportDMFile_sh_DMconvert);
			shell.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Control answer;
			answer = super.createDialogArea(parent);
			Composite exPanel = DialogUtilities.createComposite(parent);
			list = DialogUtilities.createListBoxAndLabel(exPanel, Messages.ImportDMFile_sh_multRoots);
			int c = 0;
			int lim = nodes.size();
			while (c < lim) {
				list.add(nodes.get(c++).name);

			}
			list.select(0);
			return answer;
		}

	}

	void getRoot() {

		int i = 0;
		int n = dmNodes.size();

		ArrayList<DMNode> crop = new ArrayList<DMNode>();
		// collect the roots.
		//
		while (i < n) {
			DMNode dm = dmNodes.get(i++);
			if (dm.isRoot)
				crop.add(dm);
		}

		// With no node marked as root, conversion stops with dm_recurs, and the constructor
		// returns before building anything.
		if (crop.size() == 0)
			proc.setError(DMImportProcessor.DMErr.dm_recurs);
		else if (crop.size() > 1) {
			// make the user choose one....

			DGetDMRoot dGetRoot;
			// Display.getCurrent() is null off the UI thread, so root selection must run on it.
			dGetRoot = new DGetDMRoot(Display.getCurrent().getActiveShell(), crop);
			dGetRoot.open();
			proc.setRoot(dGetRoot.Root());
		} else
			proc.setRoot(crop.get(0));
	}

	/********************************************************************
	 ** Tree Building methods
	 */

	// NB: DM nodes that go into the tree are referenced in TWO ways: as
	// DMNodes in the conversion tree, and by their BRANCHES in DM.
	// in 'convSubtree' any DMNode already marked with a docNode is
	// considered to have been converted, and a clone is attached beneath
	// it instead of crawling it again.

	TreeNode convSubtree(DMNode dmr, TreeNode trParent, DMNode dmpr) {
		if (proc.getMsgs().Err())
			return null;

		TreeNode t = TreeFactory.eINSTANCE.createTreeNode();

		t.setNameID(SemanticUtil.generateNodeNameID(proc.getFinalTreeDoc()));

		// The top call reuses dmpr as its own mirror node; deeper calls create a fresh mirror node
		// and record it under dmpr as a branch.
		DMNode dmt = trParent != null ? new DMNode(proc) : dmpr;

		if (trParent != null) {
			// attach it, and record the branch in the conversion tree.

			trParent.getChildren().add(t);

			DMBranch b = new DMBranch(proc);
			b.kid = dmt;
			dmpr.branches.add(b);
		} else {
			stuffDocVarsIntoRoot(t);
			proc.getFinalTreeDoc().getRoots().add(t);
		}

		addNodeData(t, dmr);
		dmt.docNode = t;

		boolean useClones = dmImporter.isUseClones();

		// On a repeat visit with clones enabled, the new node gets only label, type and payoffs
		// and is not crawled; doClone later attaches it to the first occurrence.
		if (dmr.docNode == null || !useClones) {

			// this node is not attached to a clone master so put all the data
			// in and crawl its children.

			dmr.docNode = t;

			ArrayList<DMBranch> bs = dmr.branches;
			int i = 0;
			while (i < bs.size() && !proc.getMsgs().Err()) {
				DMBranch b = bs.get(i++);

				// This must be read before the recursive call, because convSubtree sets
				// b.kid.docNode to the node it builds; reading it afterwards would treat every
				// child as already converted.
				boolean clone = b.kid.docNode != null;
				TreeNode team = convSubtree(b.kid, t, dmt);

				if (clone && b.kid.typ != NodeType.TERMINAL_NODE && useClones) {
					doClone(b.kid, team);
				}

				addBranchData(team, b);

			}

		}

		return t;

	}

	void doClone(DMNode dt, TreeNode nt) {

		// verify
		//
		TreeNode cmNode = dt.docNode;
		// If any ancestor of the new node carries the same label, attaching would make the clone
		// contain itself. Each such name is recorded only once and the node stays unattached.
		TreeNode cmtr = nt.getParent();
		while (cmtr != null) {
			if (cmtr.getLabel().equals(dt.name)) {
				// this case would make a non-ending clone, so
				// no clone is added. but we do record the fact.

				if (!proc.getRecursiveClones().contains(dt.name))
					proc.getRecursiveClones().add(dt.name);
				return;
			}
			cmtr = cmtr.getParent();
		}

		String cloneName = NLS.bind(Messages.ImportDMFile_sh_cloneName, dt.name);
		int cmi = cmNode.getCloneMasterIndex();
		// An index below 1 means the first occurrence is not a clone master yet, so it is promoted
		// once using the document's next free index; later repeats reuse that index.
		if (cmi < 1) {
			// this wasn't preceeded bya clone master. so make the existing
			// occurrence into a clone master.

			cmNode.setCloneMasterName(cloneName);
			cmi = cmNode.getDocument().getFreeCloneMasterIndex();
			cmNode.setCloneMasterIndex(cmi);

			proc.cloneMasters.add(cmNode);
		}
		nt.setAttachToCloneMaster(cmi);

	}

	void adjustSubtree(TreeNode t) {
		adjustNode(t);
		// Children of a node attached to a clone master are not adjusted, so a shared subtree is
		// adjusted only through its master.
		if (t.getAttachToCloneMaster() > 0)
			return;
		Iterator<TreeNode> cs = t.getChildren().iterator();
		while (cs.hasNext()) {
			adjustSubtree(cs.next());
		}
	}

	static String vStop = "m_STOP";
	static String vMax = "m_CYCMAX";
	static String vMin = "m_CYCMIN";
	static String vSum = "m_CYCSUM";

	void adjustNode(TreeNode t) {

		if (t.getNodeType().equals(NodeType.MARKOV_NODE)) {
			TreeNode stopDef = SemanticUtil.removeFirstDefinitionInPath(t, vStop);
			TreeNode maxDef = SemanticUtil.removeFirstDefinitionInPath(t, vMax);
			TreeNode minDef = SemanticUtil.removeFirstDefinitionInPath(t, vMin);
			TreeNode sumDef = SemanticUtil.removeFirstDefinitionInPath(t, vSum);

			boolean stp = stopDef != null;
			boolean mx = maxDef != null;
			boolean mi = minDef != null;
			boolean sm = sumDef != null;

			String kondition;

			// Builds the Markov termination text from the m_ definitions, which are removed from
			// the path. m_STOP alone overrides the rest. With m_CYCMIN, m_CYCMAX and m_CYCSUM in a
			// non-CE import: "_stage >= m_CYCMIN & (_stage >= m_CYCMAX | _stage_reward <
			// m_CYCSUM)". With none of them: "_stage_reward < 0.0001".
			String sumVal = "0.0001";
			String tst = "";
			String cyc = "";
			if (stp)
				kondition = vStop;
			else {
				if (mi)
					tst = "_stage >= " + vMin + " & ";
				if (mx) {
					if (sm)
						cyc = tst + "(" + "_stage >= " + vMax + " | {0} < " + "{1})";
					else
						cyc = tst + "_stage >= " + vMax;
				} else
					cyc = tst + "{0} < {1}";
				if (sm)
					sumVal = vSum;

				String stageReward;
				if (proc.isCE())
					stageReward = "_stage_eff";
				else
					stageReward = "_stage_reward";

				kondition = NLS.bind(cyc, stageReward, sumVal);
			}
			SemanticUtil.getTerminationCondition(t, proc.isCE() ? 0 : 1, false).setValue(kondition);

			this.dmCheckMarkovBindings(t);
		} else if (MarkovStructuralUtil.isMarkovState(t)) {
			// ensure these are valid rewards.
			MarkovStateData mk = (MarkovStateData) t.getMarkovData();
			// A state with no Markov data gets zero initial, incremental and final rewards: reward
			// sets 2 and 1 for CE, set 1 otherwise.
			if (mk == null) {
				StateRewards srs;
				int rType = proc.isCE() ? 2 : 1;
				while (rType > 0) {
					srs = SemanticUtil.getStateRewards(t, rType--, mk);
					StateReward sr1, sr2, sr3;
					sr1 = srs.getInitOrAdd();
					sr2 = srs.getIncrOrAdd();
					sr3 = srs.getFinalOrAdd();

					sr1.setValue("0");
					sr2.setValue("0");
					sr3.setValue("0");
				}
			}
		}

		// per option, a chance node with explicit probabilities but no hash
		// mark gets a hash mark on the last branch examined.

		if (dmImporter.isExplicitHashMark() && t.getNodeType().equals(NodeType.CHANCE_NODE)) {
			int i = 0;
			int lim = t.getChildren().size();
			boolean hashFound = false;
			boolean implicitProbs = true;
			TreeNode t2 = null;
			// The scan stops at the first "#". When none is found, t2 is the last child, and it is
			// given "#" only when at least one child has an explicit probability and there are two
			// or more children.
			while (i < lim && !hashFound) {
				t2 = t.getChildren().get(i++);
				if (t2.getProb() != null && !t2.getProb().getValue().isEmpty()) {
					implicitProbs = false;

					hashFound = t2.getProb().getValue().equals("#");
				}
			}

			if (!hashFound && !implicitProbs && t2 != null && lim > 1) {
				String message = "Required hash probability added at branch: " + t2.getLabel();
				proc.getHasMarkReplacements().add(message);
				SemanticUtil.setProb(t2, "#");
			}

		}

	}

	static final ForAllSubtree.TreeNodeActionFunc _resetTermBind = new ForAllSubtree.TreeNodeActionFunc() {

		@Override
		public boolean keepGoing() {
			return false;
		}
		@Override
		protected boolean myMethodPre(TreeNode who, Object context) {
			if(!who.getNodeType().equals(NodeType.TERMINAL_NODE)) {
				return true;
			}
			ArrayList<String> bindings = (ArrayList<String>) context;
			
			MarkovJumpTransitionData mjd = (MarkovJumpTransitionData) who.getMarkovData();
			// Matching is on the upper-cased, trimmed jump state. A match becomes the expression
			// "=NAME", so the jump resolves through the binding.
			if(bindings.contains(mjd.getMarkovJumpStateTrimmed().toUpperCase())) {
				mjd.setMarkovJumpState("=" + mjd.getMarkovJumpStateTrimmed());
			}
			return true;
		}

		@Override
		protected void myMethodPost(TreeNode who, Object context) {
			return;
		}

	};
	static final ForAllSubtree.TreeNodeActionFunc _collectTransNodes = new ForAllSubtree.TreeNodeActionFunc() {
		
		@Override
		public boolean keepGoing() {
			return true;
		}

		@Override
		protected boolean myMethodPre(TreeNode who, Object context) {
			if(!who.getNodeType().equals(NodeType.TERMINAL_NODE)) {
				return true;
			} else if(who.getParent().getNodeType().equals(NodeType.MARKOV_NODE)) {
				return true;
			}
			ArrayList<String> states = (ArrayList<String>) context;
			
			// A terminal below a Markov state, but not a direct child of the Markov node, turns
			// its first payoff into a jump state and loses its payoffs, so it needs at least one
			// payoff.
			String s = who.getPayoffs().get(0).getValue();
			MarkovJumpTransitionData mctm = TreeFactoryImpl.eINSTANCE
					.createMarkovJumpTransitionData();
			who.setMarkovData(mctm);
			mctm.setMarkovJumpState(s);
			who.unsetPayoffs();

			if (!states.contains(s.toUpperCase())) {
				states.add(s.toUpperCase());
			}

			return true;
		}

		@Override
		protected void myMethodPost(TreeNode who, Object context) {
			return;
		}

	};

	static ForAllSubtree.TreeNodeActionFunc _checkMBind = new ForAllSubtree.TreeNodeActionFunc() {

		public boolean keepGoing() {
			return true;
		}

		protected boolean myMethodPre(TreeNode who, Object context) {
			@SuppressWarnings("unchecked")
			ArrayList<ArrayList<String>> cs = (ArrayList<ArrayList<String>>) context;
			
			ArrayList<String> childTexts = cs.get(0);
			ArrayList<String> stateBindings = cs.get(1);
			ArrayList<String> bindings = cs.get(2);

			
			for(String binding : stateBindings) {
				VariableDefinition aVarDef = SemanticUtil.findVariableDefinition(who,  binding);
				
				// A binding is recorded only when a visible definition of that state name has a
				// value equal, ignoring case, to one of the Markov node's child labels.
				if(aVarDef != null) {
					String value = aVarDef.getValue();
					// does a child exist with this value?
					if(childTexts.contains(value.toUpperCase())) {
						TreeNode hefty = SemanticUtil.removeFirstDefinitionInPath(who, binding);

						// record and find the string/statename.
						
						MarkovBinding aBinding = TreeFactory.eINSTANCE
								.createMarkovBinding();
						aBinding.setName(binding);
						aBinding.setValue(value);
						who.getMarkovData().getStateBindings().add(aBinding);
						
						if(!bindings.contains(binding)) {
							bindings.add(binding);
							// does this binding label point at this child?
							if(childTexts.contains(binding)) {
								// kick out a binding
								boolean gotBind = false;
								EList<MarkovBinding> mbs = MarkovStructuralUtil.getMarkovRoot(who)
										.getMarkovStateBindingsOrNull();
								if(mbs != null) {
									for(MarkovBinding b : mbs) {
										if(b.getName().equalsIgnoreCase(value)) {
											gotBind = true;
											break;
										}
									}
								}
								if(!gotBind) {
									 MarkovBinding aBinding2 = TreeFactory.eINSTANCE
									 		.createMarkovBinding();
									 aBinding2.setName(binding);
									 aBinding2.setValue(value);
									 who.getMarkovData().getStateBindings().add(aBinding2);
								}
							}
						}
					}
				}
			}

			return true;
		}

		protected void myMethodPost(TreeNode who, Object context) {
			return;
		}
	};

	void dmCheckMarkovBindings(TreeNode t) {

		ArrayList<String> states = new ArrayList<String>();
		ArrayList<String> childTitles = new ArrayList<String>();
		ArrayList<String> stateTitles = new ArrayList<String>();

		// Order matters: _checkMBind reads index 0 as child labels, index 1 as the collected jump
		// states, and index 2 as the output list of bound names that _resetTermBind consumes.
		ArrayList<ArrayList<String>> context = new ArrayList<ArrayList<String>>();
		context.add(childTitles);
		context.add(states);
		context.add(stateTitles);

		// collect every state from every base jump:
		ForAllSubtree.run(t, states, _collectTransNodes);

		// collect all the names of the children.
		for(TreeNode child : t.getChildren()) {
			childTitles.add(child.getLabelTrimmed().toUpperCase());
		}

		// turn matching definitions into state bindings and collect the
		// bound names.
		ForAllSubtree.run(t, context, _checkMBind);

		// replaces jump states that name a bound variable with the
		// expression '=<name>'.
		
		ForAllSubtree.run(t, stateTitles, _resetTermBind);

	}

	/********************************************************************
	 ** Do the low level stuff of building the new tree, pruning, and keeping
	 ** track of what means what.
	 */

	void stuffDocVarsIntoRoot(TreeNode aRoot) {
		/*
		 * now, shift all non-empty document-level definitions into the root.
		 */

		int defLim = docVars.size();

		for (Map.Entry<String, VariableDefinition> ev : proc.getDocVarsDefs().entrySet()) {
			VariableDefinition vd = ev.getValue();
			if (vd == null)
				continue;
			String theDef = vd.getValue();
			// Null or empty definitions are left in the map.
			if (theDef.isEmpty())
				continue;
			VariableDefinition vdup = SemanticUtil.findVariableDefinition(aRoot, vd.getVariable()
					);
			if (vdup == null)
				aRoot.getDefinitions().add(vd);
			// The entry is cleared even when the root already had a definition, so each document
			// definition is moved at most once.
			ev.setValue(null);
		}

	}

	void addNodeData(TreeNode trdate, DMNode dmdate) {

		trdate.setLabel(dmdate.name);
		trdate.setNodeType(dmdate.typ);

		if (dmdate.typ.equals(NodeType.TERMINAL_NODE)) {
			int n = dmdate.payoffs.size();
			for (int i = 0; i < n; i++) {
				// Payoff sets are numbered from 1 in list order. For example, payoffs {"c","e"}
				// become set 1 "c" and set 2 "e".
				Payoff p = TreeFactory.eINSTANCE.createPayoff();
				p.setSet(i + 1);
				p.setValue(dmdate.payoffs.get(i));
				trdate.getPayoffs().add(p);
			}
		}

		if (dmdate.cmt != null && !dmdate.cmt.isEmpty()) {
			// comments are not carried into the tree.
		}

	}

	void addBranchData(TreeNode bt, DMBranch db) {

		if(db.prob != null)
				SemanticUtil.setProb(bt, db.prob);

		Iterator<VariableDefinition> id = db.bindings.iterator();
		while (id.hasNext()) {
			VariableDefinition dv = id.next();

			VariableDefinition vdef = TreeFactory.eINSTANCE.createVariableDefinition();
			vdef.setVariable(dv.getVariable());
			vdef.setValue(dv.getValue());
			bt.getDefinitions().add(vdef);
		}

		if (db.hasRewards) {
			// stuff 'em right in.
			int r = 0;
			// Rewards are read three per set in order init, incr, final, and set 2 is filled
			// first. For CE, rewards[0..2] go to set 2 and rewards[3..5] to set 1, so the array
			// must hold 6 entries (3 otherwise).
			int rType = proc.isCE() ? 2 : 1;
			while (rType > 0) {
				StateRewards srs = SemanticUtil.getStateRewards(bt, rType--, (MarkovStateData) bt.getMarkovData());
				StateReward sr1, sr2, sr3;
				sr1 = srs.getInitOrAdd();
				sr2 = srs.getIncrOrAdd();
				sr3 = srs.getFinalOrAdd();

				sr1.setValue(db.rewards[r++]);
				sr2.setValue(db.rewards[r++]);
				sr3.setValue(db.rewards[r++]);
			}
			if (db.mTunnels > 0) {
				((MarkovNonAbsorbingStateData) bt.getMarkovData()).setTunnelMaxTempStates(db.mTunnels);
			}
		}

		if (db.hasTolls) {
			MarkovTransitionData mctm = (MarkovTransitionData) bt.getMarkovData();
			if (mctm == null) {
				mctm = TreeFactory.eINSTANCE.createMarkovTransitionData();
				bt.setMarkovData(mctm);
			}

			TransitionReward reward;
			// toll1 is set 1, toll2 is set 2
			reward = TreeFactory.eINSTANCE.createTransitionReward();
			reward.setSet(1);
			// tolls must hold at least two entries.
			reward.setValue(db.tolls[0]);
			mctm.getRewards().add(reward);
			reward = TreeFactory.eINSTANCE.createTransitionReward();
			reward.setSet(2);
			reward.setValue(db.tolls[1]);
			mctm.getRewards().add(reward);
		}

	}
	
	void stripUnunsedVars() {
		
		ArrayList<String> purge = new ArrayList<String>();
		
		for(Map.Entry<String, Variable> e : this.docVars.entrySet()) {
			// context[1] becomes non-null once any node resolves a definition for the name; names
			// that no node defines are removed from docVars.
			String[] context = new String[] {e.getKey(), null};
			
			go = true;
			ForAllSubtree.run(proc.getDocRootTreeNode(), context, this._findUsedVar);
			if(context[1] == null) {
				purge.add(e.getKey());
			}
		}
		
		for(String s : purge) {
			docVars.remove(s);
		}
			
	}
	
	// Cleared by _findUsedVar when it finds a definition, which ends that walk; set before each walk.
	boolean go;

	ForAllSubtree.TreeNodeActionFunc _findUsedVar = new ForAllSubtree.TreeNodeActionFunc() {

		public boolean keepGoing() {
			return go;
		}

		protected boolean myMethodPre(TreeNode who, Object context) {
			String[] sats = (String[]) context;
			
			if(sats[1] != null)
				return false;

			VariableDefinition vf = SemanticUtil.findVariableDefinition(who,
					sats[0]);
			
			if(vf == null) 
				return true;
			
			 else {
				 sats[1] = "used";
				 go = false;
				 return false;
			}
		}
		
		protected void myMethodPost(TreeNode who, Object context) {
			return;
		}

	};

	void setDocPrefs() {
		TreePreferencesSet prefs = proc.getFinalTreeDoc().getActivePreferencesSet();

		if (proc.isCE()) {
			// For CE, payoff 1 is cost and payoff 2 is effectiveness; otherwise payoff 1 is the
			// only one used.
			TreePreferencesUtils.setPref(prefs, "calcType", PrefConst.V_COST_EFFECTIVENESS);
			TreePreferencesUtils.setPref(prefs, "ceCostPayoff", "1");
			TreePreferencesUtils.setPref(prefs, "ceEffPayoff", "2");
			TreePreferencesUtils.setPref(prefs, "forPayoff1evDecPlaces", "2");
			TreePreferencesUtils.setPref(prefs, "forPayoff1chopOffKMBPercent", "0");
			TreePreferencesUtils.setPref(prefs, "forPayoff2evDecPlaces", "3");
			TreePreferencesUtils.setPref(prefs, "forPayoff2chopOffKMBPercent", "0");
		} else {
			TreePreferencesUtils.setPref(prefs, "calcType", PrefConst.V_SIMPLE);
			TreePreferencesUtils.setPref(prefs, "mainPayoff", "1");
			
			TreePreferencesUtils.setPref(prefs, "forPayoff1evDecPlaces", "3");
			TreePreferencesUtils.setPref(prefs, "forPayoff1chopOffKMBPercent", "0");

		}

	}

}
