/*
 * Restores the sensitivity variables of a saved analysis from a StoredAnalysis. The data comes
 * either from a key/value map or from an older flat list of strings read in order through an
 * iterator. The static factory resolves the analysed node and picks the tornado subclass or this
 * class by analysis type. The constructor creates the dimensions and then fills them from
 * whichever format is present. The iterator is shared through sli, so each reader must consume
 * exactly the items its file version wrote, or every later field is read out of place. Money scale
 * and willingness to pay are filled on the way for the getters.
 */
package com.dradalia.treeagepro.analysis.sensitivity.internal;

import com.google.common.collect.ImmutableMap;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs.AnalysisType;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs.StoredAnalysis;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.EMap;

public class SensitivityStoredAnalysisVariableUtil extends SensVariableUtil {
	/*
	 * the stored items are only read while the object is constructed
	 */
	protected final Iterator<String> sli;
	protected final TreeDocumentProxy tree;
	
	/**
	 * Chooses which legacy fields the old-format reader expects; the map format ignores it.
	 */
	protected FileVersion storedVersion;
	/**
	 * Number of variables with stored data: 1 to 3 for plain sensitivity, or the variable count
	 * for tornado; it can be lower than the number of dimensions.
	 */
	protected int numItems;
	
	/**
	 * Kept as an int; isMoneyScale treats any positive value as true, and it stays 0 unless a
	 * reader sets it.
	 */
	protected int moneyScale;
	/**
	 * Stays null until a format reader assigns it.
	 */
	protected Double willingnessToPay;

	/* incremental sensitivity settings */
	protected boolean isIncr;
	protected TreeNode baseline;
	protected TreeNode comparator;

	/**
	 * Markers that can stand in place of a node path in the old format: the risk one stores the
	 * utility coefficient instead of a node, and the default one resolves to the root.
	 */
	private static final String RISK_PREF_HINT = "$$ Risk Pref $$";
	private static final String DOC_DEFAULT_HINT = "$$ Doc Default $$";
		
	/**
	 * The node path comes from the first iterator item when there is no map, otherwise from the
	 * "node" property. Tornado types take their count from the next item or from the size of
	 * "variables". Other types use 1, 2 or 3 by type, e.g. ASENSMICRO2WAY gives 2.
	 */
	public static SensVariableUtil createStoredAnalysisVariableUtil(StoredAnalysis storedAnalysis, TreeDocumentProxy ptd) {
		Iterator<String> stored = storedAnalysis.getData().iterator();
		
		final ImmutableMap<String, String> sAnRestoredMap = storedAnalysis.getMap();
		
		// In the old format this read consumes the first item, so the constructor starts reading
		// after it; for tornado it also starts after the count read below.
		final TreeNode stNmNode = StructuralUtil.readPathToNode(
									ptd.getRootAnalysisNode().getTreeNodeMaster(),
									sAnRestoredMap == null ?  stored.next() 
											: 	
											StoredAnalysisPrefs.getRequiredProperty(
													sAnRestoredMap, 
													"node"
											)
				  		);
		
		SensitivityStoredAnalysisVariableUtil analysisVariableUtil;
		AnalysisType ofType = storedAnalysis.getType();
		if (ofType == AnalysisType.ATORNADO || ofType == AnalysisType.ATORNADOMICRO)
		{
			int numItems;
			if (sAnRestoredMap == null) {
				numItems = Integer.parseInt(stored.next());
			} else {
				List<String> varsList = StoredAnalysisPrefs.getRequiredListProperty(sAnRestoredMap, "variables");

				numItems = varsList.size();
			}

			analysisVariableUtil = new TornadoStoredAnalysisVariableUtil(
					TreeNodeProxyUtilities.getAnalysisNode(stNmNode),
					ptd, stored, sAnRestoredMap, numItems, storedAnalysis.getStoredVers());
		} else {
			int numItems = 1;
			if (ofType == AnalysisType.ASENS2WAY || ofType == AnalysisType.ASENSMICRO2WAY) {
				numItems = 2;
			} else if (ofType == AnalysisType.ASENS3WAY || ofType == AnalysisType.ASENSMICRO3WAY) {
				numItems = 3;
			}
			analysisVariableUtil = new SensitivityStoredAnalysisVariableUtil(
					TreeNodeProxyUtilities.getAnalysisNode(stNmNode), ptd,  stored,
					sAnRestoredMap, numItems, storedAnalysis.getStoredVers());
		}
		return analysisVariableUtil;
	}
	
	protected SensitivityStoredAnalysisVariableUtil(AnalysisNode n, TreeDocumentProxy tdp,
			Iterator<String> stored, ImmutableMap<String,String> sAnRestoredPropertiesMap,
			int numItems, FileVersion storedVersion) {
		super(n);
		sli = stored;
		this.numItems = numItems;
		tree = tdp;
		this.storedVersion = storedVersion;

		// at least three dimensions are always created
		int sensDims = Math.max(numItems, 3);
		for (int i = 0; i < sensDims; ++i)
			addDim(0);

		if (sAnRestoredPropertiesMap == null) {
			// The tornado subclass overrides this, and it runs inside this constructor, so the
			// override can rely only on fields assigned above.
			initFromOldFormat();
		} else {
			final List<String> variablesList = StoredAnalysisPrefs.getRequiredListProperty(sAnRestoredPropertiesMap, "variables");
			// The map must list exactly as many variables as the analysis type implies, otherwise
			// a RuntimeException is thrown.
			if (variablesList.size() != numItems) {
				throw new RuntimeException("Wrong number of variables specified. Expected " + numItems +
										   ", actual: " + variablesList.size());
			}
			
			for (int i = 0; i < numItems; ++i) {
				final String str = variablesList.get(i);
				final Variable foundVariable = tdp.getTreeDocument().findVariable(str);
				if (foundVariable == null) {
					throw new RuntimeException("Variable " + str + " doesn't exist");
				}
				// Per-variable keys are the variable name plus a suffix, e.g. variable "pCure" is
				// read from "pCure.low", "pCure.high", "pCure.intervals" and "pCure.definitions".
				final double lower = StoredAnalysisPrefs.getRequiredDoubleProperty(sAnRestoredPropertiesMap, str + ".low");
				final double upper = StoredAnalysisPrefs.getRequiredDoubleProperty(sAnRestoredPropertiesMap, str + ".high");
				
				final int numIntervals = StoredAnalysisPrefs.getRequiredIntProperty(sAnRestoredPropertiesMap, str + ".intervals");
				if (numIntervals <= 0) {
					throw new RuntimeException("Non-positive number of intervals specified for property " + str + ".intervals");
				}
				
				final TreePreferencesCache prefsCache = n.getTreeDocumentProxy().getPreferences().getTreePreferencesCache();
				// The base value is the numeric root definition of the variable, evaluated at the
				// analysed node with the tree preferences.
				final Double baseValue = TreeNodeProxyUtilities.getVariableDefinitionNumeric(prefsCache, n.getTreeNodeMaster(), SemanticUtil.getVariableRootDefinition(foundVariable));
				final SensVar var = dim(i).addSensVar(foundVariable, lower, upper, baseValue, null);

				dim(i).setIntervals(numIntervals);
				// Definitions are ';'-separated node paths, each resolved from the analysis root;
				// its master tree node is added to the define-at list, so "a;b" adds two nodes.
				final List<String> definitionsStringsList = StoredAnalysisPrefs.getListProperty(sAnRestoredPropertiesMap, str + ".definitions", ";")
						/* the default is the root <=> $ */
						.orElse(List.of("$"));
				final AnalysisNode anRoot = tdp.getRootAnalysisNode();
				definitionsStringsList.stream()
						.map(s -> TreeNodeProxyUtilities.readPathToNode(anRoot, s).getTreeNodeMaster())
						.forEach(tn -> var.getDefineAt().add(tn));
				
				// When the key is absent the money scale defaults to 1 (true).
				moneyScale = StoredAnalysisPrefs.getBooleanProperty(sAnRestoredPropertiesMap, "moneyScale")
								.orElse(true) ? 1 : 0;
				
				// orElseGet only looks up the preference WTP at the analysed node when "wtp" is
				// missing.
				willingnessToPay = StoredAnalysisPrefs.getDoubleProperty(sAnRestoredPropertiesMap, "wtp")
						.orElseGet(() -> TreePreferencesUtils.getWTP(n.getTreeNodeMaster(), prefsCache));
			}
		}
	}

	/**
	 * Fills the nodes at which a variable is defined from the iterator.
	 * 
	 * @param nodes the sensitivity variable receiving the nodes
	 * @param stored the list of items
	 * @param tree the tree document
	 * @return true if we found the nodes, else false
	 */
	private static boolean nodeVarsFromAbstract(SensVar nodes, Iterator<String> stored, TreeDocumentProxy tree) {
		int numNodes;
		List<TreeNode> varNodes = nodes.getDefineAt();
		// Block layout: a count, then per entry a node path followed by a value that is skipped.
		// For example, count 2 then "@", value, path, value adds the root and the node at that
		// path.
		numNodes = Integer.parseInt(stored.next());
		EMap<IAnalysisNodeProxy, Parseable> defns = nodes.getDefinitions();

		/* stored is a list of pairs of names */
		IAnalysisNodeProxy anRoot = tree.getRootAnalysisNode();
		for (int i = 0; i < numNodes; ++i) {
			String curNode = stored.next();
			final IAnalysisNodeProxy an;

			// Returning early leaves the rest of the block unread, so the iterator stops partway
			// through it.
			if (curNode == null || curNode.isEmpty()) {
				return false;
			}
			// A risk-preference entry adds a definition under a null key, holding the utility
			// coefficient as text, and it has no trailing value item to skip.
			if (curNode.equals(RISK_PREF_HINT)) {
				System.err.println("does riskPrefHint and null key work");
				final VariableDefinition vd = TreeFactory.eINSTANCE.createVariableDefinition();
				vd.setValue(Double.toString(tree.getPreferences().utilPrefs.getUtilCoeff()));
				defns.put(null, vd);
			} else {
				if ( curNode.equals(DOC_DEFAULT_HINT)
				   || curNode.equals("@") ) {
					an = anRoot;
				} else {
					an = TreeNodeProxyUtilities.readPathToNode(anRoot, curNode);
				} 

				// An unresolved path ends the block with false.
				if (an == null) {
					return false;
				} else {
					varNodes.add(an.getTreeNodeMaster());
				}

				// the stored value is not used
				stored.next();
			}
		}
		return true;
	}

	/**
	 * Reads a count, then for each simultaneous variable its name, low and high values, and a node
	 * block. With restoringFromPastFileVersion true, index starts at 1, because the dimension's
	 * first variable was already read: count 3 then reads two entries (index 1 and 2).
	 */
	protected boolean sensDimensionFromAbstract(SensDimension dim, boolean restoringFromPastFileVersion) {
		int numVar;

		int index = (restoringFromPastFileVersion) ? 1 : 0;
		numVar = Integer.parseInt(sli.next());
		/* stored is a list of pairs of names */
		while (index++ < numVar) {

			String curNode =  sli.next();
			// A null name stops reading and reports failure to the caller.
			if(null == curNode) {
				return false;
			}

			SensVar v = dim.addSensVar(
					tree.getTreeDocument().findVariable(curNode),
					Double.parseDouble(sli.next()),
					Double.parseDouble(sli.next()),
					null, null);

			if (!nodeVarsFromAbstract(v, sli, tree)) {
				return false;
			}
		}

		return true;
	}
	
	public Double getWillingnessToPay() {
		return willingnessToPay;
	}

	public boolean isMoneyScale() {
		if (moneyScale > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Old layout: the names, then low and high per variable, then intervals per variable, then
	 * node blocks per variable. After that come the simultaneous variables, skipped items, the
	 * money scale and the WTP, each gated by storedVersion. The method returns true on every path;
	 * failures only stop further reads.
	 */
	protected boolean initFromOldFormat()
	{
		String[] curNode = new String[numItems];
		curNode[0] = sli.next();
		if (numItems >= 2) {
			curNode[1] = sli.next();
		}
		if (numItems >= 3) {
			curNode[2] = sli.next();
		}
	
		// read in variables and their ranges
		SensVar[] v = new SensVar[numItems];
		v[0] = dim(0).addSensVar(
			tree.getTreeDocument().findVariable(curNode[0]),
			Double.parseDouble(sli.next()),
			Double.parseDouble(sli.next()),
			null, null);
		if (numItems >= 2) {
			v[1] = dim(1).addSensVar(
				tree.getTreeDocument().findVariable(curNode[1]),
				Double.parseDouble(sli.next()),
				Double.parseDouble(sli.next()),
				null, null);
		}
		if (numItems >= 3) {
			v[2] = dim(2).addSensVar(
				tree.getTreeDocument().findVariable(curNode[2]),
				Double.parseDouble(sli.next()),
				Double.parseDouble(sli.next()),
				null, null);
		}
	
		// read variable sensitivity precision
		dim(0).setIntervals(Integer.parseInt(sli.next()));
		if (numItems >= 2) {
			dim(1).setIntervals(Integer.parseInt(sli.next()));
		}
		if (numItems >= 3) {
			dim(2).setIntervals(Integer.parseInt(sli.next()));
		}
		// From v35 on, single-variable files carry one extra item before the node blocks.
		if (numItems == 1 && storedVersion.gte(FileRevision.v35)) {
			sli.next();	// unused parameter
		}

		// get tree nodes where the variables occur
		boolean failed = false;
		failed = !nodeVarsFromAbstract(v[0], sli, tree);
		if (numItems >= 2) {
			// |= still calls the reader after an earlier failure, so every variable's node block
			// is consumed.
			failed |= !nodeVarsFromAbstract(v[1], sli, tree);
		}
		if (numItems >= 3) {
			failed |= !nodeVarsFromAbstract(v[2], sli, tree);
		}

		// Files older than 3.0b2 are not read any further.
		if (storedVersion.gte(FileRevision.v30b2) && !failed) {

			// simultaneous variables are only stored by newer file versions
			if (storedVersion.gt(FileRevision.v35b2)) {

				// Passes true because each dimension's first variable was read above.
				failed = !sensDimensionFromAbstract(dim(0), true);

				if (numItems >= 2) {
					failed |= !sensDimensionFromAbstract(dim(1), true);
				}
				if (numItems >= 3) {
					failed |= !sensDimensionFromAbstract(dim(2), true);
				}
			}

			sli.next(); // not used

			if (numItems == 1) {
				/* options that are not used */
				if (storedVersion.gt(FileRevision.v30b2)) {
					sli.next();
					sli.next();
					sli.next();
				}

				// The money scale is read only for single-variable files from v500 on, only after
				// no failure, and only if items remain. It follows one skipped item and is parsed
				// as a double then truncated, e.g. "1.0" gives 1.
				if (storedVersion.gte(FileRevision.v500)) {
					if ( !failed && sli.hasNext() ){
						// not used
						sli.next();

						moneyScale = (int) Double.parseDouble( sli.next() );
					}
				}
			}

			// This applies to any number of variables; if the list is exhausted, WTP becomes 0.0,
			// while a failure above leaves it null.
			willingnessToPay = sli.hasNext() ? Double.parseDouble(sli.next()) : 0.0d;
		}

		return true;
	}
}
