/*
 * Builds a new tree document from the values read out of a legacy document. The constructor
 * creates an empty document and reads calc prefs from it. Afterwards finishTreeDocument must be
 * called with the root node importer. It reads the calc prefs again and fixes document-level
 * preferences. It then creates the trackers, variables and correlations, resolves clone masters,
 * distributions and links, and walks every node importer to attach variable definitions and branch
 * comments. Last, it saves the extra 200x prefs map into the active preference set as one string.
 */
package com.dradalia.treeagepro.v200x.importing.readtre;

import com.dradalia.model.tree.Correlation;
import com.dradalia.model.tree.CorrelationType;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.impl.TreeDocumentImpl;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreeCalcPreferencesUtils;
import com.dradalia.treeagepro.preferences.TreeCalcPrefsReader;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.v200x.importing.INodeImporter;
import com.dradalia.treeagepro.v200x.importing.IVariableDefinitionImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.distributions.DistSamplerImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.AnalysisAbstractImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.nodes.CloneImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.nodes.NodeCommentImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.nodes.NodeImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.RollbackColumnImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.utils.ImportUtilities;
import com.dradalia.treeagepro.v200x.importing.readtre.values.LinkDDEImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.LinkExcelImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.VariableImporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory representation for legacy importer and factory for creating EMF {@link TreeDocument}.
 */
public class TreeDataImporter {

	// initialized by constructor argument
	public final TreeDocument treeDocument;
	/**
	 * Source of the legacy data; defineVariables looks variable, tracker and user function names
	 * up in this importer's tree document.
	 */
	public final TreeDocumentProxyImporter documentImporter;

	/**
	 * Stays null until finishTreeDocument sets it; resolveNodeElements walks the node importers
	 * starting from here.
	 */
	private NodeImporter docRoot;
	/**
	 * Read from treeDocument both at construction and in finishTreeDocument; copyVariables passes
	 * it to getHigh and getLow to compute sensitivity ranges.
	 */
	private final TreeCalcPrefsReader calcPrefs;
	/**
	 * Shared string map that StoreExtra200xPrefs fills and then writes out, using its toString
	 * form, as a single preference.
	 */
	private final HashMap<String, String> extraPrefs;

	/** Setup data structures for reading tree document elements, variables, etc. */
	TreeDataImporter(TreeDocumentProxyImporter modelDocImporter) {
		this.documentImporter = modelDocImporter;
		// Must be assigned in the constructor because the field is final, even though its
		// declaration comes later in the class.
		this.data = modelDocImporter.data;
		treeDocument = SemanticUtil.createEmptyDocument();

		calcPrefs = new TreeCalcPrefsReader(); // init a new calc prefs structure from the data in treeDocument
		extraPrefs = new HashMap<String, String>();
		// Reads from the freshly created empty document, so at this point the reader holds only
		// what that document starts with.
		getCalcPrefs().read(treeDocument);
	}

	/** Data read from the legacy document. */
	private final TreeDocumentProxyImporter.TreeDocumentData data;

	/**
	 * Called once the tree has loaded to make any final document composition
	 * changes.
	 */
	void finishTreeDocument(NodeImporter docRoot) {
		// Stored so that resolveNodeElements, which runs later in this method, has a root to walk
		// from.
		this.docRoot = docRoot;

		// Reads again from the document in its current state, so the high and low values computed
		// in copyVariables use these values rather than those read in the constructor.
		getCalcPrefs().read(treeDocument);

		getCalcPrefs().getRegionalSettings();
		// Document-level elements are resolved first, so trackers and variables exist before
		// per-node definitions are matched by name.
		resolveTreeElements();

		resolveNodeElements();

        // The constructor of this object does all the work, and the instance itself is not kept.
        new StoreExtra200xPrefs();
	}


	/**
	 * Its field initializer binds prefs to the shared extraPrefs map before the constructor body
	 * runs, so put writes straight into that map.
	 */
	private class StoreExtra200xPrefs {
        HashMap<String, String> prefs = getExtraPrefs();

		public StoreExtra200xPrefs() {
			// zoom factor
			put("zoomFact", data.zoomFact);
			// The map is stored in HashMap.toString form, for example {zoomFact=1.5} when zoomFact
			// is 1.5.
			TreePreferencesUtils.setPref(treeDocument.getActivePreferencesSet(), "Extra200xPreferences", prefs.toString());
		}

        /**
         * Stores o.toString(), so a null value throws a NullPointerException.
         */
        HashMap<String, String> put(String k, Object o) {
        	prefs.put(k, o.toString());
        	return prefs;
        }
    }



	private void resolveTreeElements() {
		// Fixes calcType and the sample lists on the active set; the returned set is then used by
		// the two steps that follow.
		final TreePreferencesSet pset = fixPreferences();

		rollbackColumnPreferences(pset);
		resolveStoredAnalysisAbstracts(pset);

		resolveCloneMasters();
		copyVariables();
		// Runs after copyVariables, so the document's variable list is already filled for the
		// distribution and link steps.
		DistSamplerImporter.resolveDists(treeDocument, data.distSamps.vect);

		// re-resolve dynamic excel links
		LinkExcelImporter.resolveDynamicLinks(data, treeDocument.getVariables());

		LinkDDEImporter.resolveOldDDELinks(data);
	}

	private void resolveStoredAnalysisAbstracts(TreePreferencesSet pset) {
		StoredAnalysisPrefs sa_prefs = new StoredAnalysisPrefs(pset);
		// Legacy stored analyses are appended to the list from getItems, after any items it
		// already holds, and saveItems then writes them back to the set.
		List list = sa_prefs.getItems();

		for (AnalysisAbstractImporter sa : data.abstracts.vect)
			list.add(sa.getStoredAnalysis());

		sa_prefs.saveItems();
	}

	private void rollbackColumnPreferences(TreePreferencesSet pset) {
		// If the legacy document has no column data, no terminal columns are added.
		if (data.docColumns == null)
			return;

		int i = 0;
		for (RollbackColumnImporter rbc : data.docColumns.getVect()) {
			// The index is incremented before use, so columns are numbered from 1 and the first
			// custom format key is "terminalColumnItem1".
			i++;
			PrefConst.ColumnNFData nfData = new PrefConst.ColumnNFData();
			nfData.columnNF = rbc.getNfType();

			if (rbc.getCustomNF() != null)
				nfData.customNF = rbc.getCustomNF().setNFPrefs(pset, "terminalColumnItem" + i);

			// The algorithm is always WEIGHTED; the custom-font flag and the font prefs are set
			// only when the column has a custom font.
			TreeCalcPreferencesUtils.addTerminalColumn(pset, i, rbc.getHeader(), rbc.getType(),
					rbc.getCustomCalc(), PrefConst.ColumnAlgorithm.WEIGHTED, nfData,
					rbc.getCustomFont() != null,
					rbc.getCustomFont() != null ? rbc.getCustomFont().setFontPrefs(pset, null) : null, true);
		}

	}

	/** Run data and prefs fixes. */
	private TreePreferencesSet fixPreferences() {
		final TreePreferencesSet pset = treeDocument.getActivePreferencesSet();
		pset.setNameID("Pref. set 1");
		// convert a legacy numeric calcType to its named value
		String calcType = TreePreferencesUtils.getPref(pset, "calcType");
		try {
			switch (Integer.parseInt(calcType)) {
			case 1:
				calcType = PrefConst.V_COST_EFFECTIVENESS;
				break;
			case 2:
				calcType = PrefConst.V_BENEFIT_COST;
				break;
			case 3:
				calcType = PrefConst.V_MULTI_ATTRIBUTE;
				break;
			default:
				calcType = PrefConst.V_SIMPLE;
				break;
			}
		}
		catch (NumberFormatException e) {
			// not numeric: keep the value as it is
		}
		TreePreferencesUtils.setPref(pset, "calcType", calcType);

		// Converts the semicolon list to bracketed comma form; for example "a;b;" becomes
		// "[a;b;]", then "[a;b]", then "[a,b]", which drops the trailing separator.
		String prefs = data.calcPrefs.getMonteSampleSomeList();
		if (prefs != null && !prefs.isEmpty()) {
			prefs = "[" + prefs + "]";
			prefs = prefs.replace(";]", "]").replace(";", ",");

			// The V09 key is always overwritten, but the plain key is set only when it is still
			// empty, so an existing value there is kept.
			TreePreferencesUtils.setPref(pset, "monteSampleDistributionsV09", prefs);
			if (StringUtil.isEmpty(TreePreferencesUtils.getPref(pset, "monteSampleDistributions")))
				TreePreferencesUtils.setPref(pset, "monteSampleDistributions", prefs);
		}

		return pset;
	}

	/**
	 * Runs once for each node importer in the walk and returns true for every node.
	 */
	private class ResolveNodeElementsCallBack implements ImportUtilities.NodeImporterActionFunc {
		@Override
		public boolean myMethod(INodeImporter nodeImporter, Object o) {
			// Only importers that carry variable definitions get them resolved.
			if (nodeImporter.getVariables() != null)
				defineVariables(nodeImporter);

			// only nodes can have nodeRareData
			if (nodeImporter instanceof NodeImporter)
				if (((NodeImporter)nodeImporter).nodeRareData != null)
					resolveNodeRareData((NodeImporter)nodeImporter);

			return true;
		}
	}

	/** Places node specific information into the treeDocument before the doc is really modeled. */
	private void resolveNodeElements() {
		ImportUtilities.ForAllNodeImporters.run(new ResolveNodeElementsCallBack(), docRoot, null, false);
	}

	/**
	 * Resolves each name in turn. A document variable gives a VariableDefinition. Failing that, a
	 * tracker found by its fixed name gives a TrackerModification, and a user function found by
	 * its fixed name gives a VariableDefinition. Names matching none of these are reported on
	 * stderr and skipped. Values are trimmed, and comments are copied only when they are non-null.
	 */
	private void defineVariables(INodeImporter nodeImporter) {
		final TreeDocumentImpl doc = documentImporter.getTreeDocument();
		final Collection<IVariableDefinitionImporter> defimps = nodeImporter.getVariables();
		final Collection<VariableDefinition> varDefs = new ArrayList<VariableDefinition>();
		final Collection<TrackerModification> cmvDefs = new ArrayList<TrackerModification>();
		final TreeNode treeNode = nodeImporter.getRealNode(); //node importer may be clone, so need create model node to resolve definitions.

		for (IVariableDefinitionImporter idata : defimps) {
			Variable v = doc.findVariable(idata.getName());
			if (v == null) {
				Tracker t = doc.findTracker(idata.getFixedTrackerName());
				if (t == null) {

					Variable u = doc.findVariable(idata.getFixedUserFunctionName());
					if (u == null) {
						System.err.println("Unable to create tracker or variable ?: " + idata.getName());
						continue;
					}
					else {
						// This represents a user function.
						VariableDefinition vd = TreeFactory.eINSTANCE.createVariableDefinition();
						vd.setVariable(u.getNameID());
						vd.setValue(idata.getValue().trim());
						if (idata.getDefComment() != null)
							vd.setComment(idata.getDefComment());

						varDefs.add(vd);
					}

				}
				else {
					TrackerModification trackerMod = TreeFactory.eINSTANCE.createTrackerModification();
					trackerMod.setTracker(t.getNameID());
					trackerMod.setValue(idata.getValue().trim());
					if (idata.getDefComment() != null)
						trackerMod.setComment(idata.getDefComment());

					cmvDefs.add(trackerMod);
				}
			}
			else {
				VariableDefinition vd = TreeFactory.eINSTANCE.createVariableDefinition();
				vd.setVariable(v.getNameID());
				vd.setValue(idata.getValue().trim());
				if (idata.getDefComment() != null)
					vd.setComment(idata.getDefComment());

				varDefs.add(vd);
			}

		}

		// Definitions are added in the order their names were read.
		if (varDefs.size() > 0)
			treeNode.getDefinitions().addAll(varDefs);

		// Markov data is created only when the node has no Markov data and has tracker
		// modifications to hold.
		if (cmvDefs.size() > 0) {
			if (treeNode.getMarkovData() == null)
				treeNode.setMarkovData(TreeFactory.eINSTANCE.createMarkovAnalysisData());
			treeNode.getMarkovData().getModifications().addAll(cmvDefs);
		}
	}

	// legacy handling of branch comments stored on the parent node
	private void resolveNodeRareData(NodeImporter nodeImporter) {
		// Any exception is logged, and the node keeps whatever comments were already assigned.
		try {
			NodeCommentImporter nodeRareData = nodeImporter.nodeRareData.getNodeBranchComments();
			if (nodeRareData != null) {

				List<NodeCommentImporter.NodeCommentItem> nodeList = nodeRareData.getItems();
				int idx = 0;

				// comments are assigned to the children in order; stop when the list runs out
				for (TreeNode child : nodeImporter.getRealNode().getChildren()) {
					// Example: with three children and two comments, the third child keeps its
					// comment and the method returns; comments beyond the number of children are
					// ignored.
					if (nodeList.size() < (idx + 1))
						return;

					NodeCommentImporter.NodeCommentItem nci = nodeList.get(idx);
					child.setComment(nci.getTxt());
					idx++;
				}
			}
		}
		catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	private void resolveCloneMasters() {
		final TreeNode treeRoot = treeDocument.getActiveRootNode();

		// Each clone importer's saved path is followed from the active root, and the master name
		// is recorded on the node found there.
		for (CloneImporter clones : documentImporter.data.clones.vect.values()) {
			TreeNode cloneNode = StructuralUtil.readPathToNode(treeRoot, clones.getTempNodePath());
			//make note of clone master name
			cloneNode.setCloneMasterName(clones.getName());
		}
	}

	/**
	 * Two passes over the map: every tracker and variable is created first, so that the
	 * correlation pass can find any target variable whatever the map's iteration order.
	 */
	private void copyVariables() {
		// do this first...
		for (Map.Entry<String, VariableImporter> entry : documentImporter.data.varList.vect.entrySet()) {
			VariableImporter vi = entry.getValue();
			if (vi.IsTracker()) {
				Tracker t = TreeFactory.eINSTANCE.createTracker();

				t.setNameID(vi.getName());
				t.setComment(vi.getComment());
				t.setLabel(vi.getShortDesc());
				// Any positive shown value means the item is displayed in the tree.
				t.setShowInTree(vi.getShown() > 0);
				t.setDefaultValue(vi.getFixMCInit());
				treeDocument.getTrackers().add(t);
			}
			else {
				Variable v = TreeFactory.eINSTANCE.createVariable();

				v.setNameID(vi.getName());
				v.setComment(vi.getComment());
				v.setLabel(vi.getShortDesc());
				v.setShowInTree(vi.getShown() > 0);

				if (vi.getCategories() != null)
					v.getCategories().addAll(vi.getCategories());

				// a single sensitivity range is created per variable
				double high = vi.getHigh(getCalcPrefs());
				double low = vi.getLow(getCalcPrefs());
				ValueRange vr = TreeFactory.eINSTANCE.createValueRange();
				vr.setHighValue(high);
				vr.setLowValue(low);
				vr.setIntervals(vi.getIntervals());
				v.getSensitivityRanges().add(vr);

				treeDocument.getVariables().add(v);
			}
		}

		// now correls...
		for (Map.Entry<String, VariableImporter> entry : documentImporter.data.varList.vect.entrySet()) {
			VariableImporter vi = entry.getValue();
			if (vi.getCorrels() != null) {
				for (VariableImporter.CorrelationImporter ci : vi.getCorrels().vect) {
					// The owning variable is looked up by getNameU, and its correlation partner by
					// getNmU; each correlation entry adds one Correlation to the owner.
					Variable vU = treeDocument.findVariable(vi.getNameU());
					Variable vU2 = treeDocument.findVariable(ci.getNmU());

					Correlation corr = TreeFactory.eINSTANCE.createCorrelation();
					corr.setVariable(vU2);
					// getInverse() > 0 maps to a positive correlation
					corr.setType(ci.getInverse() > 0 ? CorrelationType.POSITIVE : CorrelationType.NEGATIVE);
					vU.getCorrelations().add(corr);
				}
			}
		}
	}

	/** Returns the calc prefs importer from this importer. */
	public TreeCalcPrefsReader getCalcPrefs() {
		return calcPrefs;
	}

	/** Returns the extra prefs mapped to value strings. */
	public HashMap<String, String> getExtraPrefs() {
		return extraPrefs;
	}
}
