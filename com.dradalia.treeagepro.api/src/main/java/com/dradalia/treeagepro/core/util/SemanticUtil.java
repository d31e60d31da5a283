package com.dradalia.treeagepro.core.util;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.graph.Traverser;
import com.dradalia.model.tree.Blending;
import com.dradalia.model.tree.CalibrationSet;
import com.dradalia.model.tree.CalibrationTarget;
import com.dradalia.model.tree.DESJumpTransitionData;
import com.dradalia.model.tree.DESTransitionData;
import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.FlexType;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.Probability;
import com.dradalia.model.tree.StateReward;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TransitionReward;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.VariableSet;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.ast.ASTVariable;
import com.dradalia.treeagepro.core.util.l10n.Messages;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.preferences.PartSAPrefs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.tables.AbstractTableProvider;
import com.dradalia.treeagepro.tables.TableUpdateJob;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Semantic utilities for tree model.
 */
public final class SemanticUtil {

	private SemanticUtil() {
	}

	public static final String NODE_NAME_ID_PREFIX = "Node";
	public static final String VARIABLE_NAME_ID_PREFIX = "Variable";
	public static final String TRACKER_NAME_ID_PREFIX = "Tracker";
	public static final String DISTRIBUTION_NAME_ID_PREFIX = "Distribution";
	public static final String TABLE_NAME_ID_PREFIX = "Table";
	public static final String DEFAULT_TREE_PREFERENCES_NAME_ID = "Pref. set 1";

	/**
	 * Orders by name ignoring case. TREE_ELEMENT_NAME_ID_V200X_ORDER below instead upper-cases
	 * before comparing.
	 */
	public static final Comparator<TreeElement> TREE_ELEMENT_COMPARATOR = Comparator.comparing(
			TreeElement::getNameID, String.CASE_INSENSITIVE_ORDER);

	public static final Comparator<TreeElement> TREE_ELEMENT_NAME_ID_V200X_ORDER =
			Comparator.comparing(element -> element.getNameID().toUpperCase());

	/**
	 * Compares variable and tracker names, upper-cased, across both kinds. Any other pair of types
	 * compares as equal.
	 */
	public static final Comparator<Parseable> DEFINITION_NAME_ID_V200X_ORDER = (a, b) -> {
		if (a instanceof VariableDefinition && b instanceof VariableDefinition) {
			return (((VariableDefinition) a).getVariable().toUpperCase()).compareTo(((VariableDefinition) b).getVariable()
					.toUpperCase());
		} else if (a instanceof TrackerModification && b instanceof VariableDefinition) {
			return (((TrackerModification) a).getTracker().toUpperCase()).compareTo(((VariableDefinition) b).getVariable()
					.toUpperCase());
		} else if (a instanceof VariableDefinition && b instanceof TrackerModification) {
			return (((VariableDefinition) a).getVariable().toUpperCase()).compareTo(((TrackerModification) b).getTracker()
					.toUpperCase());
		} else if (a instanceof TrackerModification && b instanceof TrackerModification) {
			return (((TrackerModification) a).getTracker().toUpperCase()).compareTo(((TrackerModification) b).getTracker()
					.toUpperCase());
		}
		return 0;
	};

	/**
	 * Weak keys let a closed document and its cached counters be collected together. Values map a
	 * name prefix to the highest number handed out for that prefix.
	 */
	private static final Map<TreeDocument, HashMap<String, Integer>> maxNums = new WeakHashMap<>();

	public static final String REGEX_CASE_INSENSITIVE = "(?i)";
	public static final String IDENTIFIER_REGEX = "[a-zA-Z_][\\w_]*";

	public static TreeDocument createEmptyDocument() {
		TreeDocument doc = TreeFactory.eINSTANCE.createTreeDocument();
		doc.setCategoriesRoot(TreeFactory.eINSTANCE.createCategory());
		TreePreferencesSet defaultPreferencesSet = TreeFactory.eINSTANCE.createTreePreferencesSet();
		TreePreferencesUtils.setupSerializedPrefs(defaultPreferencesSet);
		defaultPreferencesSet.setNameID(DEFAULT_TREE_PREFERENCES_NAME_ID);
		doc.getPreferenceSets().add(defaultPreferencesSet);
		setupDocument(doc);
		return doc;
	}

	/**
	 * @param node
	 * @return <code>true</code> if preferences registered in node document specify WCC method.
	 */
	public static boolean isWCC(TreeNode node) {
		return TreePreferencesRegistry.getTreePreferences(node.getDocument()).isWCCMethod();
	}

	public static TreeDocument createDocument(TreeNode rootNode) {
		return createDocument(rootNode, null);
	}

	/**
	 * Create a new tree document with preferences set specified by {@code prefsSet}. If {@code prefsSet} is missing,
	 * default set will be used.
	 * 
	 * @param rootNode
	 *            node that will be used as a root for resulting document.
	 * @param prefsSet
	 *            preferences set inside result document, can be <code>null</code>.
	 * @return newly created document.
	 */
	public static TreeDocument createDocument(TreeNode rootNode, TreePreferencesSet prefsSet) {
		TreeDocument doc = SemanticUtil.createEmptyDocument();
		// An anonymous root becomes a chance node so the document has a typed root.
		if (rootNode.getNodeType() == NodeType.ANONYMOUS_NODE) {
			rootNode.setNodeType(NodeType.CHANCE_NODE);
		}
		doc.getRoots().add(rootNode);

		// A given set replaces the default set entirely rather than joining it.
		if (prefsSet != null) {
			doc.getPreferenceSets().clear();
			doc.getPreferenceSets().add(prefsSet);
		}

		return doc;
	}

	/**
	 * Update newly created tree document or loaded from file document:
	 * <li>fill "attachToCloneMaster" field
	 * <li>fill "parent" field of child node
	 * <li>fill "nameID" field
	 * 
	 * @param document
	 *            that describes the tree.
	 */
	public static void setupDocument(TreeDocument document) {
		if (document.getActiveRootNode() != null) {
			document.getCloneMasters();

			introduceToChildren(document.getActiveRootNode());
			fixNodesNameID(document);
			fixEmptyEventAndTimeRewards(document.getActiveRootNode());
			fixLocale(document);
		}

		if (document.eIsSet(TreePackage.Literals.TREE_DOCUMENT__CALIBRATION_SETS)) {
			// Only the first calibration set's "analysisType" fills in targets that have no type.
			CalibrationSet set = document.getCalibrationSets().getFirst();
			String analysisType = set.getCalibrationParameter().get("analysisType");
			for (CalibrationTarget target : set.getTargets()) {
				if (target.getType() == null) {
					target.setType(analysisType);
				}
			}
		}

		new TableUpdateJob(document.getTables(), AbstractTableProvider.CfgUpdateMode.once_per_session).schedule();
	}

	/**
	 * The default locale is written only when the active set has no locale at all.
	 */
	private static void fixLocale(TreeDocument document) {
		TreePreferencesSet activePreferencesSet = document.getActivePreferencesSet();

		String name = "locale";
		Object prefOrNull = TreePreferencesUtils.getPrefOrNull(activePreferencesSet, name);
		if (prefOrNull == null) {
			TreePreferencesUtils.setPref(activePreferencesSet, name, PrefConst.getDefault(name));
		}
	}

	private static void fixNodesNameID(TreeDocument document) {
		List<TreeNode> nodes = document.getAllNodes();
		for (TreeNode node : nodes) {
			if (StringUtil.isEmpty(node.getNameID())) {
				node.setNameID(generateUniqueNameID(document, nodes, NODE_NAME_ID_PREFIX));
			}
		}
	}

	/**
	 * Only DES subtrees are patched, each walked in full breadth-first. Outside them the recursion
	 * keeps looking for DES nodes.
	 */
	private static void fixEmptyEventAndTimeRewards(TreeNode subtreeRoot) {
		if (subtreeRoot.getNodeSubtype() == NodeSubtype.DES_NODE) {
			for (TreeNode node : TREE_NODE_SEMANTIC_TRAVERSER.breadthFirst(subtreeRoot)) {
				if (node.getMarkovData() instanceof MarkovStateData) {
					fixEmptyEventAndTimeRewards(((MarkovStateData) node.getMarkovData()).getRewards());
				} else if (node.getMarkovData() instanceof DESTransitionData) {
					fixEmptyEventAndTimeRewards(((DESTransitionData) node.getMarkovData()).getRewards());
				}
			}
		} else {
			for (TreeNode child : subtreeRoot.getChildren()) {
				fixEmptyEventAndTimeRewards(child);
			}
		}
	}

	/**
	 * Missing fixed and rate rewards become "0". Values that are present are left alone.
	 */
	private static void fixEmptyEventAndTimeRewards(EList<StateRewards> rewards) {
		for (StateRewards sr : rewards) {
			if (sr.getFixed() == null) {
				sr.getFixedOrAdd().setValue("0");
			}
			if (sr.getRate() == null) {
				sr.getRateOrAdd().setValue("0");
			}
		}
	}

	/**
	 * Walk through whole tree and make two manipulations:
	 * <li>fill in parent field like inverse link to reference child nodes
	 * <li>fix "attachToCloneMaster"
	 * 
	 * @param root
	 *            node
	 */
	private static void introduceToChildren(TreeNode root) {
		if (root.isSetCloneMasterIndex()) {
			root.setCloneMasterIndex(root.getCloneMasterIndex());
		}

		// An attachment survives only if some clone master in the document has the same index.
		// Otherwise it becomes 0, which isCloneRoot treats as not a clone.
		if (root.isSetAttachToCloneMaster()) {
			int oldValue = root.getAttachToCloneMaster();
			// keep the attachment only if a matching clone master exists
			int toSet = 0;

			TreeDocument document = root.getDocument();

			if (document != null) {
				for (TreeNode node : document.getCloneMasters()) {
					if (node.getCloneMasterIndex() == oldValue) {
						toSet = oldValue;
						break;
					}
				}
			}
			root.setAttachToCloneMaster(toSet);
		}

		for (TreeNode child : root.getChildren()) {
			/*
			 * set actual value only if it was not set yet!
			 */
			if (child.getParent() == null)
				child.setParent(root);
			introduceToChildren(child);
		}
	}

	/**
	 * A null document counts as unique. The except element is skipped by identity.
	 */
	public static boolean isDistributionIndexUnique(TreeDocument doc, int index, TreeElement except) {
		if (doc == null) {
			return true;
		}
		for (DistributionSampler smp : doc.getDistributions()) {
			if (smp.getIndex() == index && smp != except) {
				return false;
			}
		}
		return true;
	}

	public static String generateNodeNameID(TreeDocument document) {
		List<TreeNode> allNodes = document.getAllNodes();
		return generateUniqueNameID(document, allNodes, NODE_NAME_ID_PREFIX);
	}

	public static String generateNodeNameID(TreeDocument document, String except) {
		List<TreeNode> allNodes = document.getAllNodes();
		return generateUniqueNameID(document, allNodes,
				Collections.<String> singletonList(except), NODE_NAME_ID_PREFIX);
	}

	public static String generateVariableNameID(TreeDocument document) {
		List<Variable> variables = document.getVariables();
		return generateUniqueNameID(document, variables, VARIABLE_NAME_ID_PREFIX);
	}

	public static String generateTrackerNameID(TreeDocument document) {
		List<Tracker> trackers = document.getTrackers();
		return generateUniqueNameID(document, trackers, TRACKER_NAME_ID_PREFIX);
	}

	/**
	 * Prefers "Distribution" plus the index when that name is free, so names can follow indices.
	 */
	public static String generateDistributionNameID(TreeDocument document, int index) {
		String name = DISTRIBUTION_NAME_ID_PREFIX + index;
		if (isUniqueNameVariableTrackerTableDist(document, name, null)) {
			return name;
		}
		List<DistributionSampler> distributions = document.getDistributions();
		name = generateUniqueNameID(document, distributions, DISTRIBUTION_NAME_ID_PREFIX);
		return name;
	}

	public static String generateTableNameID(TreeDocument document) {
		List<Table> tables = document.getTables();
		return generateUniqueNameID(document, tables, TABLE_NAME_ID_PREFIX);
	}

	public static String generateUniqueNameID(TreeDocument document, List<? extends TreeElement> elements,
			String prefix) {
		return generateUniqueNameID(document, elements, Collections.<String> emptyList(), prefix);
	}

	/**
	 * Throws IllegalArgumentException unless the name starts with "Node". A non-numeric suffix
	 * throws NumberFormatException. For example, "Node42" gives 42.
	 */
	public static int getIDFromNameID(String nameID) {
		Preconditions.checkArgument(nameID.startsWith(NODE_NAME_ID_PREFIX), "nameID must start with %s",
				NODE_NAME_ID_PREFIX);
		return Integer.parseInt(nameID.substring(NODE_NAME_ID_PREFIX.length()));
	}

	public static String getNodeID(TreeNode node) {
		String nameID = node.getNameID();
		return nameID == null ? "" : Integer.toString(getIDFromNameID(nameID));
	}

	/**
	 * For example, label "Treat" with "Node5" gives "Treat (id:5)", and an empty label gives
	 * "(id:5)".
	 */
	public static String getNodeLabelWithID(TreeNode node) {
		String nameID = node.getNameID();
		String label = node.getLabelTrimmed();
		if (nameID == null) {
			return label;
		}
		int tid = getIDFromNameID(nameID);
		StringBuilder buf = new StringBuilder();
		if (!Strings.isNullOrEmpty(label)) {
			buf.append(label).append(' ');
		}
		buf.append("(id:").append(tid).append(")");
		return buf.toString();

	}

	/**
	 * Always at least 1 and one past the highest index. For example, indices 1 and 4 give 5, and
	 * no distributions give 1.
	 */
	public static int generateUniqueDistributionIndex(TreeDocument treeDocument) {
		int maxIndex = 1;
		for (DistributionSampler sampler : treeDocument.getDistributions()) {
			if (sampler.getIndex() >= maxIndex) {
				maxIndex = sampler.getIndex() + 1;
			}
		}
		return maxIndex;
	}

	/**
	 * Picks the next free "prefix + number" name. The highest number used so far is cached per
	 * document and prefix, so repeated calls need no rescan. For example, with Node1, Node3 and
	 * Node7 present the scan finds 7, this returns "Node8" and caches 8, and the next call gives
	 * "Node9" without scanning.
	 */
	private static <E extends TreeElement> String generateUniqueNameID(TreeDocument document, List<E> elements,
			List<String> except, String prefix) {
		Integer maxName = 0;
		HashMap<String, Integer> maxNumsPerPrefix = maxNums.get(document);
		if (maxNumsPerPrefix == null) {
			maxNumsPerPrefix = new HashMap<>();
			maxNums.put(document, maxNumsPerPrefix);
		}
		// An empty list always restarts numbering at 1 and leaves the cache untouched. So the
		// first element of a kind is "Prefix1" even if an old cached value exists.
		if (elements.isEmpty()) {
			maxName = 0;
		} else {
			maxName = maxNumsPerPrefix.get(prefix);
			if (maxName == null) {
				maxName = iterateToMaxElementNum(elements, prefix);
			}
		}

		maxName++;
		// Names in the except list are skipped before the document-wide check. Callers can reserve
		// a name that is not yet in the document.
		for (; except.contains(prefix + maxName); maxName++);
		String name = prefix + maxName;
		// The name must also be free among variables, functions, trackers, tables, distributions
		// and blendings. A node name can therefore never shadow one of those identifiers.
		while (!isUniqueNameVariableTrackerTableDist(document, name, null)) {
			maxName++;
			name = prefix + maxName;
		}
		// The final number is cached only when the list was non-empty, matching the rescan rule
		// above.
		if (!elements.isEmpty()) {
			maxNumsPerPrefix.put(prefix, maxName);
		}
		return name;
	}

	public static String functionToString(com.dradalia.model.tree.Function function) {
		return formatFunctionHeader(function) + "=" + function.getBody() + ";";
	}

	public static String formatFunctionHeader(com.dradalia.model.tree.Function function) {
		StringBuilder sb = new StringBuilder(40);
		sb.append(function.getNameID()).append('(').append(Joiner.on("; ").join(function.getArguments())).append(')');
		return sb.toString();
	}

	/**
	 * Check the name is valid or not
	 * 
	 * @param name
	 *            to check the validation.
	 * @return <code>true</code> if validation is ok, or <code>false</code>
	 *         otherwise.
	 */
	public static boolean isValidNameVariableTrackerTableDist(String name) {
		// The trimmed name must start with a letter or underscore, followed by word characters.
		// For example, "_a1" is valid and "1a" is not.
		return Pattern.matches(REGEX_CASE_INSENSITIVE + IDENTIFIER_REGEX, name.trim());
	}

	/**
	 * Check the name is not taken by variable, function, tracker, table, distribution or blending
	 * in the given tree document.
	 * 
	 * @param tremDocument
	 *            document.
	 * @param name
	 *            to check the uniqueness
	 * @param except
	 *            ignoring variable, tracker, table and distribution
	 * @return <code> true</code> if the name is unique in whole tree document
	 *         or <code>false</code> otherwise.
	 */
	public static boolean isUniqueNameVariableTrackerTableDist(TreeDocument tremDocument, String name, TreeElement except) {
		// Blendings are compared only when no other element matched, and ignoring case.
		boolean result = findVariableTrackerTableDist(tremDocument, name, except) != null;
		if (!result) {
			for (Blending semBlending : tremDocument.getBlendings()) {
				if (semBlending.getName().equalsIgnoreCase(name)) {
					return false;
				}
			}
		}
		return !result;
	}

	/**
	 * Find variable, function, tracker, table or distribution by given name as identifier
	 * inside the document.
	 * 
	 * @param tremDocument
	 *            document.
	 * @param name
	 *            name to search.
	 * @param except
	 *            exception to search.
	 * @return variable, function, tracker, table or distribution has the given name, or
	 *         <code> null</code> if nothing was found.
	 */
	public static TreeElement findVariableTrackerTableDist(TreeDocument tremDocument, String name, TreeElement except) {
		// Search order is variable, function, tracker, table, distribution. The except element is
		// skipped only as that exact object, so a same-named element of another kind is still
		// returned.
		name = name.trim();
		Variable semVariable = tremDocument.findVariable(name);
		if (semVariable != except && semVariable != null) {
			return semVariable;
		}
		com.dradalia.model.tree.Function semFunction = tremDocument.findFunction(name);
		if (semFunction != except && semFunction != null) {
			return semFunction;
		}
		Tracker semTracker = tremDocument.findTracker(name);
		if (semTracker != except && semTracker != null) {
			return semTracker;
		}
		Table semTable = tremDocument.findTable(name);
		if (semTable != except && semTable != null) {
			return semTable;
		}
		DistributionSampler semDistributionSampler = tremDocument.findDistribution(name);
		if (semDistributionSampler != except && semDistributionSampler != null) {
			return semDistributionSampler;
		}
		return null;
	}

	/**
	 * A name whose text after the prefix is not an integer counts as 0. This includes a name
	 * shorter than the prefix, where substring throws. For example, with prefix "Node", "Node12"
	 * gives 12 and "Root" gives 0.
	 */
	private static <E extends TreeElement> int iterateToMaxElementNum(List<E> elements, String prefix) {
		int result = 0;
		for (TreeElement e : elements) {
			int curr = 0;
			if (e.getNameID() != null) {
				try {
					curr = Integer.parseInt(e.getNameID().substring(prefix.length()));
				} catch (Exception ex) {
				}
			}
			result = Math.max(result, curr);
		}
		return result;
	}

	public static ValueRange getSensitivityRangeOrTemp(Variable variable) {
		if (variable.getSensitivityRanges().isEmpty()) {
			/*
			 * return a not-null range value object without saving it into the
			 * document.
			 */
			return TreeFactory.eINSTANCE.createValueRange();
		}
		return variable.getSensitivityRanges().get(0);
	}

	public static ValueRange addSensitivityRange(Variable variable, double low, double high) {
		ValueRange range = TreeFactory.eINSTANCE.createValueRange();
		range.setLowValue(low);
		range.setHighValue(high);
		variable.getSensitivityRanges().add(range);
		return range;
	}

	public static TreeDocument getTreeDocument(EObject semObject) {
		Object root = EcoreUtil.getRootContainer(semObject);
		if (root instanceof TreeDocument) {
			return (TreeDocument) root;
		}
		return null;
	}

	/**
	 * Remove first (planning in "root" direction) definition of given variable in
	 * path between {@code startPoint} and tree root.
	 * 
	 * @param startPoint
	 *            node that will be used as start point.
	 * @param variableNameId
	 *            variable name.
	 * @return node has been update or <code> null</code> if nothing was update.
	 */
	public static TreeNode removeFirstDefinitionInPath(final TreeNode startPoint, final String variableNameId) {
		// Starts at the given node itself and stops at the first definition found going up.
		TreeNode node = startPoint;
		while (node != null) {
			VariableDefinition toRemove = findVariableDefinition(node, variableNameId);
			if (toRemove != null) {
				node.getDefinitions().remove(toRemove);
				return node;
			}
			node = node.getParent();
		}
		return null;
	}

	/**
	 * Find the definition of the named variable on the node, ignoring case.
	 */
	public static VariableDefinition findVariableDefinition(TreeNode node, String variableNameId) {

		VariableDefinition result = null;
		// Matching ignores case and returns the first hit. A null node gives null.
		EList<VariableDefinition> varDefs = node != null ? node.getVariableDefinitionsOrNull() : null;
		if (varDefs != null) {
			for (VariableDefinition var : varDefs) {
				if (var.getVariable().equalsIgnoreCase(variableNameId)) {
					result = var;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Remove a variable definition if it exists.
	 */
	public static void removeVariableDefinition(final TreeNode toNode, final String varNameID) {
		if (toNode == null || toNode.getDocument() == null) {
			return;
		}
		removeVariableDefinition(toNode, toNode.getDocument().findVariable(varNameID));
	}

	/**
	 * Remove a variable definition if it exists.
	 */
	public static void removeVariableDefinition(final TreeNode toNode, final Variable variable) {
		if (toNode == null) {
			return;
		}
		EList<VariableDefinition> definitions = toNode.getVariableDefinitionsOrNull();
		if (definitions != null) {
			definitions.remove(toNode.findVariableDefinition(variable));
		}
	}

	/**
	 * Define variable for node.
	 * 
	 * @param toNode
	 *            node.
	 * @param variable
	 *            variable to define.
	 * @param varValue
	 *            variable value.
	 * @param comment
	 *            variable comment.
	 * @return update variable definition.
	 */
	public static VariableDefinition defineVariable(final TreeNode toNode, final Variable variable,
			final String varValue, final String comment) {
		return defineVariable(toNode, variable, varValue, comment, false);
	}

	/**
	 * Define variable for node.
	 * 
	 * @param toNode
	 *            node.
	 * @param variable
	 *            variable to define.
	 * @param varValue
	 *            variable value.
	 * @param comment
	 *            variable comment.
	 * @param propagateEdit
	 *            whether to propagate this variable's edit in the active tree
	 *            document.
	 * @return update variable definition.
	 */
	public static VariableDefinition defineVariable(final TreeNode toNode, final Variable variable,
			final String varValue, final String comment, boolean propagateEdit) {
		if (toNode == null || variable == null) {
			return null;
		}
		List<VariableDefinition> definitions = toNode.getDefinitions();
		VariableDefinition out = toNode.findVariableDefinition(variable);
		if (out == null) {
			out = TreeFactory.eINSTANCE.createVariableDefinition();
			out.setVariable(variable.getNameID());
			definitions.add(out);
		} else {
			// Keeps the stored name in step with the variable's current name, including a change
			// of case only.
			if (variable.getNameID() != null && !variable.getNameID().equals(out.getVariable())) {
				out.setVariable(variable.getNameID());
			}
		}
		// Captured before the overwrite so propagation can compare old and new values.
		String oldDef = out.getValue();
		// varValue must be non-null. A value that is blank after trimming removes the definition
		// and makes the method return null.
		out.setValue(varValue.trim());
		// A null comment keeps the existing comment.
		if (comment != null) {
			out.setComment(comment);
		}
		if (out.getValue().isEmpty()) {
			removeVariableDefinition(toNode, variable);
			out = null;
		} else if (propagateEdit) {
			propagateVariableDefinition(toNode, variable, oldDef, out);
		}
		return out;
	}

	private static void propagateVariableDefinition(TreeNode toNode, Variable variable, String oldDef,
			VariableDefinition newdef) {
		// Only root-node definitions propagate, and only when the value actually changed.
		if (toNode.getDocument().getActiveRootNode() != toNode || newdef.getValue().equals(oldDef)) {
			return;
		}

		List<VariableSet> referrers = null;
		List<VariableDefinition> affectedDefs = null;
		List<VariableSet> defaultReferrers = null;
		// Only inactive variable sets are examined. Each one defining the variable is listed as a
		// referrer, and those still holding the old value are marked as defaults.
		for (VariableSet varSet : toNode.getDocument().getVariableSets()) {
			// Skip the active variable set.
			if (!varSet.isActive()) {
				VariableDefinition affectedVarDef = varSet.getDefinitions().stream()
						.filter(definition -> definition.getVariable().equalsIgnoreCase(variable.getNameID())).findFirst()
						.orElse(null);
				if (affectedVarDef != null) {
					if (referrers == null) {
						referrers = new ArrayList<>();
					}
					referrers.add(varSet);
					if (affectedDefs == null) {
						affectedDefs = new ArrayList<>();
					}
					affectedDefs.add(affectedVarDef);
					if (Objects.equals(oldDef, affectedVarDef.getValue())) {
						if (defaultReferrers == null) {
							defaultReferrers = new ArrayList<>();
						}
						defaultReferrers.add(varSet);
					}
				}
			}
		}

		// The dialog opens only if some set still holds the old value. SWT's Display.getCurrent
		// returns null off the UI thread, so this must run on it.
		if (defaultReferrers != null && !defaultReferrers.isEmpty()) {
			VariableDefinitionChangedDialog dialog = new VariableDefinitionChangedDialog(Display.getCurrent()
					.getActiveShell(), referrers, affectedDefs, defaultReferrers, newdef.getValue());
			if (dialog.open() == Window.OK) {
				dialog.getSelectedVarDefs().forEach(vd -> vd.setValue(newdef.getValue()));
			}
		}
	}

	/**
	 * Creates a variable with given name id and adds it to the given document. If name is not unique
	 * in document, cares about uniqueness.
	 * 
	 * @param document
	 *            that must contain newly created variable.
	 * @param name
	 *            for new variable.
	 * @return created variable.
	 */
	public static Variable createVariable(TreeDocument document, String name) {
		// A taken name is replaced by a generated one. With no document there is no check and the
		// variable is not added anywhere.
		Variable result = TreeFactory.eINSTANCE.createVariable();
		if (document != null) {
			if (!isUniqueNameVariableTrackerTableDist(document, name, null)) {
				name = generateVariableNameID(document);
			}
		}
		result.setNameID(name);
		if (document != null) {
			document.getVariables().add(result);
		}
		SemanticUtil.getSensitivityRangeOrTemp(result);
		return result;
	}

	/**
	 * Set probability for node; create {@link Probability} if it missed or update if not.
	 * 
	 * @param node
	 *            which probability must be set.
	 * @param value
	 *            of probability.
	 */
	public static void setProb(TreeNode node, String value) {
		Objects.requireNonNull(node);
		// A blank value clears the probability. Other values are stored untrimmed.
		if (value == null || value.trim().isEmpty()) {
			node.setProb(null);
		} else if (node.getProb() == null) {
			Probability p = TreeFactory.eINSTANCE.createProbability();
			p.setValue(value);
			node.setProb(p);
		} else {
			node.getProb().setValue(value);
		}
	}

	/**
	 * Set a payoff for given node.
	 * 
	 * @param node
	 *            which payoff must be set.
	 * @param set
	 *            set number in payoff.
	 * @param value
	 *            of payoff.
	 */
	public static void setPayoff(TreeNode node, int set, String value) {
		boolean payOffToSetFound = false;
		// Only the first payoff with the set number is updated; otherwise one is appended.
		for (Payoff payoff : node.getPayoffs()) {
			if (payoff.getSet() == set) {
				payoff.setValue(value);
				payOffToSetFound = true;
				break;
			}
		}
		if (!payOffToSetFound) {
			Payoff payoff = TreeFactory.eINSTANCE.createPayoff();
			payoff.setSet(set);
			payoff.setValue(value);
			node.getPayoffs().add(payoff);
		}
	}

	public static String getVariableRootDefinition(Variable variable) {
		TreeDocument doc = variable.getDocument();
		TreeNode rootNode = doc.getActiveRootNode();
		if (rootNode != null) {
			VariableDefinition vd = rootNode.findVariableDefinition(variable);
			if (vd != null) {
				return vd.getValue();
			}
		}
		return "";
	}

	public static TrackerModification defineTracker(TreeNode toNode, Tracker tracker, String trackerVal,
			String comment) {
		if (toNode == null || tracker == null) {
			return null;
		}
		// A blank value removes the modification. A node with no Markov data gets plain analysis
		// data to hold it.
		if (trackerVal == null || trackerVal.trim().isEmpty()) {
			removeTrackerModification(toNode, tracker);
			return null;
		}
		TrackerModification trackerMod = toNode.findTrackerModification(tracker);

		if (trackerMod == null) {
			trackerMod = TreeFactory.eINSTANCE.createTrackerModification();
			trackerMod.setTracker(tracker.getNameID());
			MarkovAnalysisData markovData = toNode.getMarkovData();
			if (markovData == null) {
				markovData = TreeFactory.eINSTANCE.createMarkovAnalysisData();
				toNode.setMarkovData(markovData);
			}
			markovData.getModifications().add(trackerMod);
		} else if (tracker.getNameID() != null && !tracker.getNameID().equals(trackerMod.getTracker())) {
			trackerMod.setTracker(tracker.getNameID());
		}
		trackerMod.setValue(trackerVal.trim());
		if (comment != null) {
			trackerMod.setComment(comment);
		}
		return trackerMod;
	}

	public static void removeTrackerModification(final TreeNode toNode, final String varNameID) {
		if (toNode == null || toNode.getDocument() == null) {
			return;
		}
		removeTrackerModification(toNode, toNode.getDocument().findTracker(varNameID));
	}

	public static void removeTrackerModification(final TreeNode toNode, final Tracker tracker) {
		if (toNode == null) {
			return;
		}
		EList<TrackerModification> modifications = toNode.getTrackerModificationsOrNull();
		if (modifications != null) {
			modifications.remove(toNode.findTrackerModification(tracker));
		}
	}

	public static boolean isCloneRoot(TreeNode node) {
		if (node.getAttachToCloneMaster() > 0)
			return true;
		return false;
	}

	public static EClass getMarkovDataType(TreeNode node) {
		MarkovAnalysisData markovData = node.getMarkovData();
		return markovData == null ? TreePackage.Literals.MARKOV_ANALYSIS_DATA : markovData.eClass();
	}

	/**
	 * The expected class follows from the position. Under a Markov node, a terminal child is a
	 * state and any other child a non-absorbing state. Under a node that already carries state or
	 * transition data, the node is a transition, with the jump variant for terminals and the DES
	 * variant inside a DES subtree. Everywhere else it is plain analysis data.
	 */
	public static EClass getMarkovDataTypeExpected(TreeNode node) {
		TreeNode parent = node.getParent();
		if (parent != null) {
			if (parent.getNodeType().equals(NodeType.MARKOV_NODE)) {
				if (node.getNodeType().equals(NodeType.TERMINAL_NODE)) {
					return TreePackage.Literals.MARKOV_STATE_DATA;
				} else { // non-terminal node (absorbing or non-absorbing) is a
							 // MarkovNonAbsorbingState.
					return TreePackage.Literals.MARKOV_NON_ABSORBING_STATE_DATA;
				}
			} else if (getMarkovDataType(parent) != TreePackage.Literals.MARKOV_ANALYSIS_DATA) {
				if (node.getNodeType().equals(NodeType.TERMINAL_NODE)) {
					return MarkovStructuralUtil.isOnDESSubtree(node) ? TreePackage.Literals.DES_JUMP_TRANSITION_DATA
							: TreePackage.Literals.MARKOV_JUMP_TRANSITION_DATA;
				} else { // non-terminal node (absorbing or non-absorbing) is a
							 // Markov transition.
					return MarkovStructuralUtil.isOnDESSubtree(node) ? TreePackage.Literals.DES_TRANSITION_DATA
							: TreePackage.Literals.MARKOV_TRANSITION_DATA;
				}
			}
		}
		return TreePackage.Literals.MARKOV_ANALYSIS_DATA;
	}

	/**
	 * This method adjust markov data for node according its position. If node's
	 * markov data is not of the expected type it will be substituted by
	 * {@link MarkovAnalysisData} of proper type. For example: node is under
	 * {@link NodeType#MARKOV_NODE} and is {@link NodeType#TERMINAL_NODE} then
	 * old markov data will be replaced with {@link MarkovStateData}.
	 * Partitioned survival nodes and their states are refreshed separately.
	 * 
	 * @param node
	 *            which markov analysis data is adjusted by node position.
	 */
	public static void refreshMarkovData(final TreeNode node) {
		if (node.getNodeType() == NodeType.PART_SA_NODE || MarkovStructuralUtil.isPartSAState(node)) {
			refreshPartSA(node);
		} else {
			refreshMarkovData(node, false, false);
		}
	}

	/**
	 * This method adjust markov data for node according its position. See here {@link #refreshMarkovData(TreeNode)} for
	 * details.
	 * 
	 * @param node
	 *            which markov analysis data is adjusted by node position.
	 * @param toDES
	 *            whether rewards are converted to DES form.
	 * @param fromDES
	 *            whether rewards are converted from DES form.
	 */
	public static void refreshMarkovData(final TreeNode node, boolean toDES, boolean fromDES) {
		// Conversion is judged only on the direct children of the node. It is then applied to
		// every node refreshed by both passes below.
		boolean convertPossible = (toDES || fromDES) && desRewardsConversionPossible(node, toDES);

		// We refresh subtree nodes that have changed subtype,
		// if it is belongs to Markov subtree, refresh parent markov nodes and
		// terminals.
		refreshMarkovData(node, convertPossible, toDES, fromDES, 1);
		// The second pass starts at the root Markov node and descends only through Markov nodes
		// (phase 0). Parent state and terminal data is re-derived after the subtree has changed.
		if (MarkovStructuralUtil.isOnMarkovSubtree(node)) {
			refreshMarkovData(MarkovStructuralUtil.findRootMarkovNode(node), convertPossible, toDES, fromDES, 0);
		}
	}

	/**
	 * @param node
	 *            which markov analysis data is adjusted by node position.
	 * @param convertPossible
	 * @param toDES
	 * @param fromDES
	 * @param phase
	 *            1 - refresh the whole subtree,
	 *            0 - descend only through Markov nodes
	 */
	private static void refreshMarkovData(final TreeNode node, boolean convertPossible, boolean toDES, boolean fromDES,
			int phase) {
		// A partitioned survival node keeps its own data and stops the recursion here;
		// refreshPartSA handles it instead. Only its termination refresh below can still run.
		if (node.getNodeType() != NodeType.PART_SA_NODE) {

			refreshMarkovDataInternal(node, convertPossible, toDES, fromDES, phase);
		}

		if (node.getNodeType() == NodeType.MARKOV_NODE) {
			refreshMarkovTerminations(node.getDocument(), node);
		}
	}

	public static void refreshMarkovTerminations(TreeDocument document) {
		refreshMarkovTerminations(document, null);
	}

	public static void refreshPartSA(final TreeNode node) {
		if (node.getNodeType() == NodeType.PART_SA_NODE) {
			getTimeHorizon(node);
			node.getChildren().forEach(SemanticUtil::refreshPartSA);
		} else if (node.getMarkovData() == null) {
			node.setMarkovData(TreeFactory.eINSTANCE.createMarkovStateData());
		}
	}

	/**
	 * Get appropriate terminationCondition index (in a EList<TerminationCondition>
	 * ) for calculationType.
	 * @param calctype
	 * @param mainPayoffSet
	 * @return index
	 */
	public static int getTerminationConditionIndex(PrefConst.CalcType calctype, int mainPayoffSet) {
		// Cost-effectiveness uses slot 0, simple analysis uses the main payoff set number, and
		// every other type uses slot 1. For example, simple with main payoff 3 gives 3, named
		// "Term Simple 3".
		int index;
		switch (calctype) {
			case ct_costEff:
				index = 0;
				break;
			case ct_simple:
				index = mainPayoffSet;
				break;
			default:
				index = 1;
		}
		return index;
	}
	
	/**
	 * Get name of the Termination Condition for the given index (in EList<TerminationCondition>).
	 * @param index
	 * @return name
	 */
	public static String getTerminationConditionName(int index) {
		// Slot 1 serves both simple payoff 1 and the other calculation types, which the name
		// reflects.
		String rv;
		if (index == 0) {
			rv = "Term Cost-Eff";
		} else if (index == 1) {
			rv = "Term Simple 1, Ben-Cost, Multi-Attr";
		} else {
			rv = "Term Simple " + index;
		}
		return rv;
	}

	/**
	 * A null node means the whole active tree. A document without an active root is left
	 * unchanged.
	 */
	private static void refreshMarkovTerminations(TreeDocument document, TreeNode node) {
		if (node == null) {
			node = document.getActiveRootNode();
			if (node == null) {
				return;
			}
		}
		TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(document);
		PrefConst.CalcType calctype = PrefConst.CalcType.getByName(TreePreferencesUtils.getPref(prefs.getPrefsCache(),
				"calcType"));
		int mainPayoffSet = TreePreferencesUtils.getInt(prefs.getPrefsCache(), "mainPayoff");
		fixMissingTerminations(node, calctype, getTerminationConditionIndex(calctype, mainPayoffSet));
	}

	private static void refreshMarkovDataInternal(final TreeNode node, boolean convertPossible, boolean toDES,
			boolean fromDES, int phase) {

		// Expected type depends on the parent, so parents must already be refreshed before
		// children. The top-down recursion below keeps that order.
		EClass expectedMarkovDataType = getMarkovDataTypeExpected(node);
		MarkovAnalysisData old = null;

		if (!expectedMarkovDataType.equals(getMarkovDataType(node))) {
			old = node.getMarkovData();
			MarkovAnalysisData newMarkovData;
			if (old == null) {
				newMarkovData = (MarkovAnalysisData) EcoreUtil.create(expectedMarkovDataType);
			} else {
				// ConvertCopier copies the old data into the expected class, carrying over the
				// features both classes share.
				EMFUtil.ConvertCopier firstLevel = new EMFUtil.ConvertCopier(Collections.singletonMap(old,
						expectedMarkovDataType));
				newMarkovData = (MarkovAnalysisData) firstLevel.copy(old);
			}
			node.setMarkovData(newMarkovData);
			MarkovAnalysisData markovData = node.getMarkovData();

			// The jump state lives under different feature names in the DES and Markov jump
			// classes, so it is carried across by hand.
			if (markovData instanceof DESJumpTransitionData && old instanceof MarkovJumpTransitionData) {
				((DESJumpTransitionData) markovData).setDESJumpState(((MarkovJumpTransitionData) old).getMarkovJumpState());
			} else if (markovData instanceof MarkovJumpTransitionData && old instanceof DESJumpTransitionData) {
				((MarkovJumpTransitionData) markovData).setMarkovJumpState(((DESJumpTransitionData) old).getDESJumpState());
			}

			// Rewards are moved between state data and DES transition data because both hold
			// StateRewards lists.
			if (markovData instanceof DESTransitionData && old instanceof MarkovStateData) {
				copyRewards(((MarkovStateData) old).getRewards(), ((DESTransitionData) markovData).getRewards());
			} else if (markovData instanceof MarkovStateData && old instanceof DESTransitionData) {
				copyRewards(((DESTransitionData) old).getRewards(), ((MarkovStateData) markovData).getRewards());
			}
		}

		// Uses the pre-replacement data "old", which is null when the type was already correct.
		if (convertPossible) {
			convertRewards(node, toDES, fromDES, old);
		}

		if (phase == 1 || (phase == 0 && MarkovStructuralUtil.isMarkovNode(node))) {
			for (TreeNode child : node.getChildren()) {
				refreshMarkovData(child, convertPossible, toDES, fromDES, phase);
			}
		}
	}

	private static void copyRewards(List<StateRewards> sourceRewards, List<StateRewards> targetRewards) {
		targetRewards.clear();
		targetRewards.addAll(sourceRewards);
	}

	/**
	 * State rewards are converted only when the document does not use the WCC method. Transition
	 * rewards are converted from the old data because the new transition data starts without the
	 * other form's rewards.
	 */
	private static void convertRewards(TreeNode node, boolean toDES, boolean fromDES, MarkovAnalysisData old) {
		if ((fromDES || toDES) && node.getMarkovData() instanceof MarkovStateData) {
			if (!isWCC(node)) {
				MarkovStateData stateData = (MarkovStateData) node.getMarkovData();
				if (toDES) {
					convertStateRewardsToDES(stateData.getRewards());
				} else if (fromDES) {
					convertStateRewardsFromDES(stateData.getRewards());
				}
			}
		} else if (fromDES && old instanceof DESTransitionData && node.getMarkovData() instanceof MarkovTransitionData) {
			convertTransitionRewardsFromDES((MarkovTransitionData) node.getMarkovData(),
					((DESTransitionData) old).getRewards());
		} else if (toDES && old instanceof MarkovTransitionData && node.getMarkovData() instanceof DESTransitionData) {
			convertTransitionRewardsToDES((DESTransitionData) node.getMarkovData(), ((MarkovTransitionData) old).getRewards());
		}
	}

	/**
	 * To DES: startup and fixed become 0 and rate takes the old incremental value. For example,
	 * incr "cDrug" gives rate "cDrug".
	 */
	private static void convertStateRewardsToDES(List<StateRewards> rewards) {
		for (StateRewards rewardSet : rewards) {
			rewardSet.setStartup(createZeroStateReward());
			rewardSet.setFixed(createZeroStateReward());
			rewardSet.setRate(copyStateReward(rewardSet.getIncr()));
		}
	}

	/**
	 * From DES: init and final become 0 and incr takes the old rate value.
	 */
	private static void convertStateRewardsFromDES(List<StateRewards> rewards) {
		for (StateRewards rewardSet : rewards) {
			rewardSet.setInit(createZeroStateReward());
			rewardSet.setIncr(copyStateReward(rewardSet.getRate()));
			rewardSet.setFinal(createZeroStateReward());
		}
	}

	/**
	 * The DES fixed reward becomes the transition reward, with "0" when it is missing. DES rates
	 * have no transition counterpart and are dropped.
	 */
	private static void convertTransitionRewardsFromDES(MarkovTransitionData toMarkovData,
			List<StateRewards> fromDESRewards) {
		for (StateRewards fromDESRewardSet : fromDESRewards) {
			TransitionReward toTR = getTransitionReward(fromDESRewardSet.getSet(), toMarkovData);
			if (fromDESRewardSet.getFixed() == null) {
				toTR.setValue("0");
			} else {
				toTR.setValue(fromDESRewardSet.getFixed().getValue());
				toTR.setComment(fromDESRewardSet.getFixed().getComment());
			}
		}
	}

	/**
	 * Each Markov transition reward becomes the DES fixed reward, with a null value stored as "0".
	 * Rate is always 0.
	 */
	private static void convertTransitionRewardsToDES(DESTransitionData toDESData,
			List<TransitionReward> fromMarkovRewards) {
		for (TransitionReward fromMark : fromMarkovRewards) {
			StateRewards toDES = getStateRewards(fromMark.getSet(), toDESData, true);
			StateReward rate = createZeroStateReward();

			StateReward fixed = TreeFactory.eINSTANCE.createStateReward();
			fixed.setValue(MoreObjects.firstNonNull(fromMark.getValue(), "0"));
			fixed.setComment(fromMark.getComment());

			toDES.setFixed(fixed);
			toDES.setRate(rate);
		}
	}

	/**
	 * Conversion is refused as soon as any child state already holds a non-zero value in a slot
	 * the conversion would overwrite. Empty and "0" count as unset.
	 */
	private static boolean desRewardsConversionPossible(TreeNode stateNode, boolean toDES) {
		for (final TreeNode sibling : stateNode.getChildren()) {
			MarkovAnalysisData source = sibling.getMarkovData();
			if (source instanceof MarkovStateData) {
				for (final StateRewards rewards : ((MarkovStateData) source).getRewards()) {
					if (toDES) {
						if (!isStateRewardEmpty(rewards.getStartup()) || !isStateRewardEmpty(rewards.getFixed())
								|| !isStateRewardEmpty(rewards.getRate())) {
							return false;
						}
					} else {
						if (!isStateRewardEmpty(rewards.getInit()) || !isStateRewardEmpty(rewards.getIncr())
								|| !isStateRewardEmpty(rewards.getFinal())) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns false when there is no non-DES Markov state at all. It also returns false when any
	 * state already holds a value in a slot that conversion to the requested form would overwrite.
	 */
	public static boolean wccRewardsConversionPossible(TreeDocument doc, boolean wccFormatted) {
		boolean stateExists = false;
		for (final TreeNode node : getSubtreeNodes(doc.getActiveRootNode())) {
			if (node.getMarkovData() != null && node.getMarkovData() instanceof MarkovStateData
					&& !MarkovStructuralUtil.isOnDESSubtree(node)) {
				stateExists = true;
				for (final StateRewards rewards : ((MarkovStateData) node.getMarkovData()).getRewards()) {
					if (wccFormatted) {
						if (!isStateRewardEmpty(rewards.getStartup()) || !isStateRewardEmpty(rewards.getFixed())
								|| !isStateRewardEmpty(rewards.getRate())) {
							return false;
						}
					} else {
						if (!isStateRewardEmpty(rewards.getInit()) || !isStateRewardEmpty(rewards.getIncr())
								|| !isStateRewardEmpty(rewards.getFinal())) { // check to see if no rewards present
							return false;
						}
					}
				}
			}
		}
		return stateExists;
	}

	public static void convertStateRewardsToWCC(List<StateRewards> sourceRewardlist) {
		for (StateRewards rewardSet : sourceRewardlist) {
			rewardSet.setStartup(createZeroStateReward()); // set STARTUP to 0
			rewardSet.setFixed(createZeroStateReward()); // set FIXED to 0
			rewardSet.setRate(copyStateReward(rewardSet.getIncr())); // set RATE to prev INCR value
		}
	}

	/**
	 * From WCC, a zero or empty rate gives zero init, incr and final. A parseable rate r gives
	 * init = 0.5 * (r), incr = r and final = 0.5 * (r). For example, rate "c" gives init "0.50 *
	 * (c)" with the document's decimal format. An unparseable rate leaves the set unchanged, and
	 * every set must have a rate.
	 */
	public static void convertStateRewardsFromWCC(List<StateRewards> sourceRewardlist,
			TreePreferencesCache prefs) {
		NumericFormatting numericFormating = prefs.getNumericFormattingHelper();

		for (StateRewards rewardSet : sourceRewardlist) {
			final StateReward rate = rewardSet.getRate();
			if (Strings.isNullOrEmpty(rate.getValue()) || rate.getValue().equals("0")) { // check if rate is zero,
				rewardSet.setInit(createZeroStateReward()); // set INIT to 0
				rewardSet.setIncr(createZeroStateReward()); // set INCR to 0
				rewardSet.setFinal(createZeroStateReward()); // set FINAL to 0
			} else if (isParseable(rate.getValue(), numericFormating)) {
				StateReward init = copyStateReward(rate); // create a copy of rate
				StateReward incr = copyStateReward(rate);
				StateReward fin = copyStateReward(rate);

				init.setValue(numericFormating.formatDouble(0.5, 2) + " * (" + init.getValue() + ")"); // init = 0.5*rate
				fin.setValue(numericFormating.formatDouble(0.5, 2) + " * (" + fin.getValue() + ")"); // fin = 0.5*rate

				rewardSet.setInit(init);
				rewardSet.setIncr(incr);
				rewardSet.setFinal(fin);
			}

		}
	}

	/**
	 * A null AST and a runtime parse error both count as not parseable.
	 */
	private static boolean isParseable(String expression, NumericFormatting numericFormating) {
		try {
			ASTNode node = Parser.parse(expression, numericFormating);
			if (node != null) {
				return true;
			} else {
				return false;
			}
		} catch (RuntimeException e) {
			return false;
		}
	}
	
	/**
	 * Matches only when the whole definition is a single identifier naming a distribution,
	 * compared ignoring case. Parse errors from Parser.parse are not caught here.
	 */
	public static Optional<DistributionSampler> getVarDefDistribution(String varDefValue, TreePreferencesCache prefs, TreeDocument document) {
		if (document != null) {
			ASTNode ast = Parser.parse(varDefValue, prefs.getNumericFormattingHelper());
			if (ast instanceof ASTVariable) {
				String ident = ((ASTVariable) ast).getIdentifier();
				for (DistributionSampler dist : document.getDistributions())
					if (ident.equalsIgnoreCase(dist.getNameID())) {
						return Optional.of(dist);
					}
			}
		}
		return Optional.empty();
	}
	
	private static boolean isStateRewardEmpty(StateReward stateReward) {
		return stateReward == null || Strings.isNullOrEmpty(stateReward.getValue()) || stateReward.getValue().equals("0");
	}

	private static StateReward createZeroStateReward() {
		StateReward zeroReward = TreeFactory.eINSTANCE.createStateReward();
		zeroReward.setValue("0");
		return zeroReward;
	}

	private static StateReward copyStateReward(StateReward toCopy) {
		if (toCopy == null) {
			return createZeroStateReward();
		}
		final StateReward copy = TreeFactory.eINSTANCE.createStateReward();
		copy.setValue(toCopy.getValue());
		copy.setComment(toCopy.getComment());
		return copy;
	}

	/**
	 * Walk trough rewards and if all rewards values are empty string removes them from
	 * list. Remove rewards from {@link MarkovTransitionData} if all rewards are deleted.
	 * 
	 * @param markovData
	 *            which rewards must be fixed.
	 * @see #getTransitionReward(TreeNode, int, boolean)
	 */
	public static void fixEmptyTransitionRewards(MarkovTransitionData markovData) {

		boolean found = false;

		for (TransitionReward rew : markovData.getRewards()) {
			if (!StringUtil.isEmpty(rew.getValue())) {
				found = true;
			}
		}
		// If any reward has a value, only the empty ones are removed. If none has a value, the
		// rewards feature is unset rather than left as an empty list.
		if (found) {
			markovData.getRewards().removeIf(rew -> StringUtil.isEmpty(rew.getValue()));
		} else {
			markovData.unsetRewards();
		}
	}

	/**
	 * Get {@link TransitionReward} for transition-{@link MarkovAnalysisData}.
	 * <p>
	 * <b>WARNING.</b> this method can do some change in node's data:
	 * 
	 * <li>if no {@link TransitionReward} with given set was found and
	 * <code>remove</code> is <code>false</code> then new
	 * {@link TransitionReward} with given set will be added in rewards EList of
	 * data.</li>
	 * <li>if {@link TransitionReward} for given set was found and
	 * <code>remove</code> is <code>true</code> then
	 * {@link TransitionReward} with given set will be removed from rewards EList
	 * of data.</li>
	 * <li>if {@link TransitionReward#getValue()} for set-rewards is empty string
	 * then the same rewards will be removed.</li>
	 * </p>
	 * 
	 * @param owner
	 *            {@link TreeNode} owner of transition data.
	 * @param set
	 *            set of rewards.
	 * @param remove
	 *            whether reward is to be removed.
	 * @return {@link TransitionReward} with given set if <code>remove</code> is
	 *         <code>false</code> or <code>null</code> otherwise.
	 * @see MarkovTransitionData
	 */
	public static TransitionReward getTransitionReward(TreeNode owner, int set, boolean remove) {
		TransitionReward rew = null;
		// Throws ClassCastException unless the node carries transition data.
		MarkovTransitionData data = (MarkovTransitionData) owner.getMarkovData();
		for (TransitionReward search : data.getRewards()) {
			if (search.getSet() == set) {
				rew = search;
				break;
			}
		}
		if (rew == null) {
			if (!remove) {
				rew = TreeFactory.eINSTANCE.createTransitionReward();
				rew.setSet(set);
				data.getRewards().add(rew);
			}
		} else if (remove) {
			data.getRewards().remove(rew);
			rew = null;
		}
		// Cleanup runs on every remove request, even when no reward with that set existed.
		if (remove) {
			fixEmptyTransitionRewards(data);
		}
		return rew;
	}

	/**
	 * Get {@link TransitionReward} for given {@link MarkovTransitionData}.
	 * <p>
	 * <b>WARNING.</b> if <code>data</code> doesn't contain rewards for given set then it will be added to the
	 * <code>data</code>.
	 * </p>
	 * 
	 * @param set
	 *            set of rewards.
	 * @param data
	 *            data that must contain requested transition rewards set.
	 * @return rewards for given set.
	 */
	public static TransitionReward getTransitionReward(int set, MarkovTransitionData data) {
		TransitionReward rew = null;
		for (TransitionReward search : data.getRewards()) {
			if (search.getSet() == set) {
				rew = search;
				break;
			}
		}
		if (rew == null) {
			rew = TreeFactory.eINSTANCE.createTransitionReward();
			rew.setSet(set);
			data.getRewards().add(rew);
		}
		return rew;
	}

	/**
	 * Get {@link StateRewards} for desTransition-{@link MarkovAnalysisData}.
	 * 
	 * @param set
	 *            set of rewards.
	 * @param data
	 *            that must contain requested set.
	 * @param toWCC
	 *            whether startup, fixed and rate rewards of a newly created set are also filled with 0
	 * @return {@link StateRewards} with given set, added to <code>data</code> if missing.
	 * @see DESTransitionData
	 */
	public static StateRewards getStateRewards(int set, DESTransitionData data, boolean toWCC) {
		StateRewards rew = null;
		for (StateRewards search : data.getRewards()) {
			if (search.getSet() == set) {
				rew = search;
				break;
			}
		}
		// A new set is zero-filled before it is added, so it is never seen half-initialised.
		if (rew == null) {
			rew = TreeFactory.eINSTANCE.createStateRewards();
			fillZeroMarkovRewards(rew, toWCC);
			rew.setSet(set);
			data.getRewards().add(rew);
		}
		return rew;
	}

	/**
	 * Get {@link StateRewards} for markovState-{@link MarkovAnalysisData}.
	 * <p>
	 * <b>WARNING.</b> if <code>data</code> doesn't contain rewards for given set then it will be added to the node
	 * <code>owner</code>.
	 * </p>
	 * 
	 * @param markovData
	 *            data that contains required set rewards.
	 * @param owner
	 *            node that contains required set rewards.
	 * @param set
	 *            set of rewards.
	 * @return {@link StateRewards} with given set.
	 * @see MarkovStateData
	 */
	public static StateRewards getStateRewards(TreeNode owner, int set, MarkovStateData markovData) {
		MarkovStateData data = markovData;
		// Missing data is created from the node type: terminal nodes get state data and all other
		// nodes get non-absorbing state data.
		if (data == null) {
			if (owner.getNodeType().equals(NodeType.TERMINAL_NODE)) {
				data = TreeFactory.eINSTANCE.createMarkovStateData();
			} else {
				data = TreeFactory.eINSTANCE.createMarkovNonAbsorbingStateData();
			}
			owner.setMarkovData(data);
		}
		StateRewards rew = null;
		for (StateRewards search : data.getRewards()) {
			if (search.getSet() == set) {
				rew = search;
				break;
			}
		}
		if (rew == null) {
			rew = TreeFactory.eINSTANCE.createStateRewards();
			// The WCC slots are filled only when the document uses the WCC method.
			fillZeroMarkovRewards(rew, isWCC(owner));
			rew.setSet(set);
			data.getRewards().add(rew);
		}
		return rew;
	}

	/**
	 * Init, incr and final are always set to "0". Startup, fixed and rate are added too in WCC
	 * form.
	 */
	public static void fillZeroMarkovRewards(StateRewards rew, boolean wcc) {
		rew.getInitOrAdd().setValue("0");
		rew.getIncrOrAdd().setValue("0");
		rew.getFinalOrAdd().setValue("0");
		if (wcc) {
			rew.getStartupOrAdd().setValue("0");
			rew.getFixedOrAdd().setValue("0");
			rew.getRateOrAdd().setValue("0");
		}
	}

	public static Optional<StateRewards> getPartSAStateRewards(int set, MarkovStateData data) {
		return data.getRewards().stream().filter(rewardSet -> rewardSet.getSet() == set).findFirst();
	}

	/**
	 * A new partitioned survival reward set gets only startup and rate, both "0".
	 */
	public static StateRewards getPartSAStateRewardsOrCreate(int set, MarkovStateData data) {
		return getPartSAStateRewards(set, data).orElseGet(
				() -> {
					StateRewards rewards = TreeFactory.eINSTANCE.createStateRewards();
					rewards.setSet(set);
					rewards.getStartupOrAdd().setValue("0");
					rewards.getRateOrAdd().setValue("0");
					data.getRewards().add(rewards);
					return rewards;
				});
	}

	/**
	 * Get {@link TerminationCondition} for given terminationCondition set.
	 * <p>
	 * <b>WARNING.</b> this method can do some change in node data:
	 * <li>if no {@link TerminationCondition} with given set was found and
	 * <code>remove</code> is <code>false</code> then new
	 * {@link TerminationCondition} with given set will be added into termination
	 * EList of data.</li>
	 * <li>if {@link TerminationCondition} for given set was found and
	 * <code>remove</code> is <code>true</code> then
	 * {@link TerminationCondition} with given set will be removed from terminations
	 * EList of data.</li>
	 * </p>
	 * 
	 * @param owner
	 *            of {@link TerminationCondition}.
	 * @param set
	 *            to search.
	 * @param remove
	 *            whether terminationCondition will be removed or not.
	 * @return requested term.
	 * @see MarkovAnalysisData
	 */
	public static TerminationCondition getTerminationCondition(TreeNode owner, int set, boolean remove) {
		TerminationCondition termination = null;
		// Existing conditions are searched only on Markov nodes. For any other non-null owner a
		// new default condition is always created and added when remove is false.
		if (owner != null && owner.getNodeType().equals(NodeType.MARKOV_NODE)) {
			for (TerminationCondition search : owner.getTerminations()) {
				if (search.getSet() == set) {
					termination = search;
					break;
				}
			}
		}
		// A null owner gets a detached default that is not added anywhere. The remove branch runs
		// only after a match, so owner is non-null there.
		if (termination == null && !remove) {
			termination = createDefaultTerminationCondition(owner, set);
			if (owner != null) {
				owner.getTerminations().add(termination);
			}
		} else if (termination != null && remove) {
			owner.getTerminations().remove(termination);
			termination = null;
		}
		return termination;
	}

	/**
	 * Throws for anything but a partitioned survival node. The time horizon is created on first
	 * use from the document preference, empty when unset, and is always the first termination.
	 */
	public static TerminationCondition getTimeHorizon(TreeNode node) {
		if (node.getNodeType() != NodeType.PART_SA_NODE) {
			throw new IllegalArgumentException();
		}
		EList<TerminationCondition> terminations = node.getTerminations();
		if (terminations.isEmpty()) {
			TreePreferencesSet prefs = node.getDocument().getActivePreferencesSet();
			String defaultTH = TreePreferencesUtils.getPrefOrDefault(prefs, "partSADefaultTimeHorizon", "");
			TerminationCondition toSet = TreeFactory.eINSTANCE.createTerminationCondition();
			toSet.setValue(MoreObjects.firstNonNull(defaultTH, ""));
			terminations.add(toSet);
		}
		return terminations.get(0);
	}

	/**
	 * Sets the default time horizon preference of the given set; a blank value is replaced by the
	 * application default.
	 * @param tpSet
	 * @param timeHorizon
	 */
	public static void setDefaultTimeHorizon(final TreePreferencesSet tpSet, String timeHorizon) {
		// A null or blank value stores the application default.
		if (timeHorizon == null || timeHorizon.isBlank()) {
			timeHorizon = PrefConst.getDefault("partSADefaultTimeHorizon");
		}
		TreePreferencesUtils.setPref(tpSet, "partSADefaultTimeHorizon", timeHorizon);
	}

	/**
	 * Returns the crossover behavior stored in the node attributes, {@code STOP} if none is set.
	 */
	public synchronized static PartSAPrefs.PartSACrossoverBehavior getCrossoverBehavior(TreeNode node) {
		// valueOf throws IllegalArgumentException for a stored name that is not a constant.
		String result = node.getAttributes().get("partSACrossoverBehavior");
		if (result == null) {
			return PartSAPrefs.PartSACrossoverBehavior.STOP;
		}
		return PartSAPrefs.PartSACrossoverBehavior.valueOf(result);
	}

	/**
	 * Returns the state under curve stored in the node attributes, or a name derived from the node label.
	 */
	public static String getStateUnderCurve(final TreeNode node) {
		// For example, label "PFS" gives "State under Curve PFS".
		String result = node.getAttributes().get("partSAStateUnderCurve");
		if (Strings.isNullOrEmpty(result)) {
			result = "State under Curve " + node.getLabelTrimmed();
		}
		return result;
	}

	/**
	 * Descent stops at the first Markov node. isChildNodeAllowed never allows a Markov node below
	 * another Markov node, so none is missed.
	 */
	public static void fixMissingTerminations(TreeNode node, PrefConst.CalcType calcType, int setNo) {
		if (node.getNodeType() != NodeType.MARKOV_NODE) {
			for (TreeNode child : node.getChildren()) {
				fixMissingTerminations(child, calcType, setNo);
			}
		} else {
			EList<TerminationCondition> terminations = node.getTerminations();
			if (findTermination(terminations, setNo) == null) {
				TerminationCondition defaultTermSet = createDefaultTerminationCondition(node, setNo);
				terminations.add(defaultTermSet);
			}
		}
	}

	public static void setTerminationConditionsRecursively(final TreeNode node, final String value,
			final NodeSubtype subtype) {

		if (node.getNodeType() == NodeType.MARKOV_NODE && node.getNodeSubtype() == subtype) {
			setTerminationConditions(node, value);
		}
		for (TreeNode child : node.getChildren()) {
			setTerminationConditionsRecursively(child, value, subtype);
		}
	}

	public static void setTerminationConditions(final TreeNode node, final String value) {
		for (TerminationCondition cond : node.getTerminations()) {
			cond.setValue(value);
		}
	}

	/**
	 * The preference defaults apply only when the preference is absent. A null owner always gets
	 * the Markov stage rule.
	 */
	private static TerminationCondition createDefaultTerminationCondition(TreeNode owner, int set) {

		TerminationCondition newTerminationCondition = TreeFactory.eINSTANCE.createTerminationCondition();
		newTerminationCondition.setSet(set);
		if (owner == null) {
			newTerminationCondition.setValue("_stage = 120");
		} else if (owner.getNodeSubtype() == NodeSubtype.DES_NODE) {
			newTerminationCondition.setValue(TreePreferencesUtils.getPrefOrDefault(owner.getDocument().getActivePreferencesSet(),
					"desDefaultTerminationCondition", "_time >= 120"));
		} else {
			newTerminationCondition.setValue(TreePreferencesUtils.getPrefOrDefault(owner.getDocument().getActivePreferencesSet(),
					"markovDefaultTerminationCondition", "_stage = 120"));
		}
		newTerminationCondition.setComment("Default condition must be modified to correct rule for model.");
		return newTerminationCondition;
	}

	private static TerminationCondition findTermination(EList<TerminationCondition> terminations, int calcType) {
		if (terminations == null || terminations.isEmpty()) {
			return null;
		}
		for (TerminationCondition term : terminations) {
			if (term.getSet() == calcType) {
				return term;
			}
		}
		return null;
	}

	public static boolean isRoot(TreeNode node) {
		return node != null && node.getDocument() != null && node.getDocument().getActiveRootNode() != null
				&& node == node.getDocument().getActiveRootNode();
	}

	/**
	 * The comparison is exact and case-sensitive.
	 */
	public static boolean isUnique(EList<TreePreferencesSet> prefs, String name) {
		for (TreePreferencesSet pref : prefs) {
			if (StringUtil.nz(pref.getNameID()).equals(name)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Starts from the parent, so the node itself is never returned. Null means no external subtree
	 * above.
	 */
	public static TreeNode getExternalSubtreeRoot(TreeNode node) {
		TreeNode parent = node.getParent();
		while (parent != null && !isExternalSubtreeNode(parent)) {
			parent = parent.getParent();
		}
		return parent;
	}

	public static boolean isInExternalSubtree(TreeNode node) {
		if (node != null && node.getDocument() != null && node.getDocument().getActiveRootNode() != null) {
			return false;
		}
		return true;
	}

	public static boolean isExternalSubtreeNode(TreeNode node) {
		return node.getNodeType().equals(NodeType.LABEL_NODE) && node.getResourcePath() != null
				&& !node.getResourcePath().isEmpty();
	}

	public static String getVariableDescriptionByName(TreeDocument document, String variableNameId) {
		Variable var = document.findVariable(variableNameId);
		if (var != null) {
			String desc = var.getLabel();
			if (desc != null && !desc.isEmpty()) {
				return desc;
			}
		}
		return variableNameId;
	}

	public static boolean isMarkovTree(TreeDocument document) {
		if (document.getActiveRootNode() == null) {
			return false;
		}
		for (TreeNode node : document.getActiveNodes()) {
			if (node.getNodeType().equals(NodeType.MARKOV_NODE)) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsPythonScript(TreeDocument document) {
		// Matches a function header such as "def name(". Variable definitions are scanned only
		// when the document has variables.
		Pattern pattern = Pattern.compile("(def\\s+[\\w]+\\s*[(])");
		for (DistributionSampler dist : document.getDistributions()) {
			for (DistSampParameter distSampPar : dist.getParams()) {
				if (pattern.matcher(distSampPar.getValue()).find()) {
					return true;
				}
			}
		}
		if (!document.getVariables().isEmpty()) {
			for (TreeNode node : document.getAllNodes()) {
				EList<VariableDefinition> vars = node.getVariableDefinitionsOrNull();
				if ((vars != null) && (!vars.isEmpty())) {
					for (VariableDefinition vd : vars) {
						if (pattern.matcher(vd.getValue()).find()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public static Table cloneTable(Table source, String copyName) {
		Table copy = EcoreUtil.copy(source);
		copy.setNameID(copyName);
		return copy;
	}

	public static TreeNode findNode(TreeDocument doc, String nodeNameID) {
		if (doc != null && nodeNameID != null) {
			for (TreeNode searchNode : doc.getAllNodes()) {
				if (searchNode.getNameID().equals(nodeNameID)) {
					return searchNode;
				}
			}
		}
		return null;
	}

	public static <A extends TreeElement> Optional<A> findTreeElementByName(Iterable<A> iterator, String name) {
		for (A a : iterator) {
			if (name.equalsIgnoreCase(a.getNameID())) {
				return Optional.<A> of(a);
			}
		}
		return Optional.empty();
	}

	/**
	 * Guava's forTree assumes no node is reachable twice; the children relation of the tree
	 * guarantees this.
	 */
	public static final Traverser<TreeNode> TREE_NODE_SEMANTIC_TRAVERSER = Traverser.<TreeNode> forTree(
			(semTreeNode) -> semTreeNode.getChildren());

	/**
	 * The iterator returned by this method will iterate across elements in the order of a breadth-first traversal.
	 *
	 * @param root
	 * @return
	 */
	public static Iterable<TreeNode> getSubtreeNodes(TreeNode root) {
		return TREE_NODE_SEMANTIC_TRAVERSER.breadthFirst(root);
	}

	/**
	 * Get all subsequent nodes, including root itself.
	 * 
	 * @param root
	 *            node which subsequent nodes must be retrieved.
	 * @return list that contains subsequent nodes.
	 */
	public static List<TreeNode> getAllSiblings(TreeNode root) {
		List<TreeNode> toBeReturned = new ArrayList<>(Collections.singletonList(root));
		collectSiblings(toBeReturned, root);
		return toBeReturned;
	}

	/**
	 * Each node's children are appended as a block before recursing. So the order is root, its
	 * children, then each child's descendants in turn.
	 */
	private static void collectSiblings(List<TreeNode> list, TreeNode root) {
		list.addAll(root.getChildren());
		if (!root.getChildren().isEmpty()) {
			for (TreeNode sub : root.getChildren()) {
				collectSiblings(list, sub);
			}
		} else {
			return;
		}
	}

	public static boolean hasDesNode(TreeDocument document) {
		for (TreeNode nd : getSubtreeNodes(document.getActiveRootNode())) {
			if (nd.getNodeSubtype() == NodeSubtype.DES_NODE || nd.getNodeType() == NodeType.TIME_NODE) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasPartSANode(TreeDocument document) {
		return Iterables.any(getSubtreeNodes(document.getActiveRootNode()),
				node -> node.getNodeType() == NodeType.PART_SA_NODE);
	}

	/**
	 * Collects the nearest node on the path from {@code node} to the root that defines the variable,
	 * then all nodes below {@code node} that define it.
	 * @param var
	 * @param node
	 * @param definitionNodes
	 */
	public static void getDefinitionsInContext(Variable var, TreeNode node, List<TreeNode> definitionNodes) {
		// The nearest definer on the path includes the node itself. The subtree search excludes
		// it, so it is never added twice.
		TreeNode iter = node;
		while (iter != null) {
			if (iter.findVariableDefinition(var) != null) {
				definitionNodes.add(iter);
				break;
			}
			iter = iter.getParent();
		}
		getDefinitionsInSubtree(var, node, definitionNodes);
	}

	/**
	 * Find definitions in subtree, excluding subtree root.
	 * 
	 * @param var
	 *            Variable to look for in definitions.
	 * @param subtreeRoot
	 *            root of subtree to search in.
	 * @param definitionNodes
	 *            all the nodes found.
	 */
	public static void getDefinitionsInSubtree(Variable var, TreeNode subtreeRoot, List<TreeNode> definitionNodes) {
		for (TreeNode subnode : subtreeRoot.getChildren()) {
			if (subnode.findVariableDefinition(var) != null) {
				definitionNodes.add(subnode);
			}
			getDefinitionsInSubtree(var, subnode, definitionNodes);
		}
	}

	/**
	 * Return the number of clones in this node's subtree.
	 */
	public static int countClones(TreeNode root) {
		// First pass walks the subtree without entering clones, collecting each clone root met.
		Deque<TreeNode> nonCloneRoot = new ArrayDeque<>(root.getChildren()); // auto-grow
		Deque<TreeNode> clones = new ArrayDeque<>(); // auto-grow

		while (!nonCloneRoot.isEmpty()) {
			TreeNode toVisit = nonCloneRoot.pop();
			if (toVisit.getAttachToCloneMaster() > 0) {
				clones.add(toVisit);
			} else {
				nonCloneRoot.addAll(toVisit.getChildren());
			}
		}
		// Starts negative so the clone roots themselves cancel out. Only the nodes reached below
		// them are counted, with nested clones followed into their masters. For example, one clone
		// whose master has three leaf children gives -1 + 1 + 3 = 3.
		int out = -clones.size();
		while (!clones.isEmpty()) {
			out++;
			TreeNode clone = clones.pop();
			if (clone.getAttachToCloneMaster() > 0) {
				clone = clone.getCloneMaster();
			}
			clones.addAll(clone.getChildren());
		}
		return out;
	}

	/**
	 * Returns the localized display name of the flex type.
	 */
	public static String getFlexTypeDisplayName(final FlexType type) {
		final String result;

		switch (type) {
			case DEFAULT:
				result = Messages.FlexType_Default;
				break;
			case NOT_ALLOW:
				result = Messages.FlexType_NotAllow;
				break;
			case ALLOW:
				result = Messages.FlexType_Allow;
				break;
			case NORMALIZE:
				result = Messages.FlexType_Normalize;
				break;
			default:
				result = "Unknown flex type: " + type.getName();
				break;
		}

		return (result);
	}

	/**
	 * This just returns whether a TreeNode can change its FlexType. A CHANCE or MARKOV Node can change FlexType to
	 * or from DEFAULT, NOT_ALLOW, ALLOW, or NORMALIZE
	 * @return
	 */
	public static boolean canChangeFlexType(final TreeNode node) {
		boolean rv = false;
		NodeType type = node.getNodeType();
		if (type == NodeType.CHANCE_NODE || type == NodeType.MARKOV_NODE) {
			rv = true;
		}
		return rv;
	}
	/**
	 * Return the {@link NodeType} for the given name. Need to check for subtype as well.
	 * @param name
	 * @return {@link NodeType}
	 */
	public static NodeType getNodeTypeByName(String name) {
		// A name that is not a node type is read as a subtype and mapped to its parent type. An
		// unmapped subtype throws IllegalArgumentException.
		NodeType result = NodeType.getByName(name);
		if (result == null) {
			result = getParentType(NodeSubtype.getByName(name));
		}
		return result;
	}
	
	public static NodeType getParentType(final NodeSubtype subtype) {
		switch (subtype) {
		case DES_NODE:
			return NodeType.MARKOV_NODE;
		case ENTRY_NODE:
			return NodeType.CHANCE_NODE;
		case STOP_NODE:
			return NodeType.LOGIC_NODE;
		default:
			throw new IllegalArgumentException("Unknown node subtype: " + subtype);
		}
	}

	/**
	 * Remove DistributionSampler from TreeDocument and from all nodes.
	 * 
	 * @param document
	 *            TreeDocument containing the sampler.
	 * @param sampler
	 *            Sampler to remove.
	 */
	public static void removeDistributionSampler(TreeDocument document, DistributionSampler sampler) {
		// Resampling references are removed from every root, not only the active one.
		document.getDistributions().remove(sampler);
		for (TreeNode root : document.getRoots()) {
			for (TreeNode node : TREE_NODE_SEMANTIC_TRAVERSER.depthFirstPreOrder(root)) {
				node.getResampledDistributions().remove(sampler);
			}
		}
	}

	public static boolean isChildNodeAllowed(NodeType type, NodeSubtype nodeSubtype, TreeNode parent) {
		// No parent allows every type. Below a partitioned survival node only terminals are
		// allowed.
		if (parent == null) {
			return true;
		}

		if (type != NodeType.TERMINAL_NODE && MarkovStructuralUtil.hasParentOfType(parent, NodeType.PART_SA_NODE)) {
			return false;
		}

		boolean result;
		switch (type) {
		case CHANCE_NODE:
			// && binds tighter than ||. So a chance node is allowed with no subtype, or as an
			// entry node directly under a plain Markov node.
			result = (nodeSubtype == null || nodeSubtype == NodeSubtype.ENTRY_NODE
					&& (parent.getNodeType() == NodeType.MARKOV_NODE && parent.getNodeSubtype() == null));
			break;
		case MARKOV_NODE:
		case SUMMATION_NODE:
		case PART_SA_NODE:
			result = !(MarkovStructuralUtil.isMarkovOrOnMarkov(parent)) && parent.getNodeSubtype() == null && parent.getNodeType() != NodeType.TIME_NODE;
			break;
		case LOGIC_NODE:
			// A logic node is allowed with no subtype, or as a stop node under a plain Markov node
			// or anywhere in a pure Markov subtree.
			result = nodeSubtype == null
					|| nodeSubtype == NodeSubtype.STOP_NODE
					&& ((parent.getNodeType() == NodeType.MARKOV_NODE && parent.getNodeSubtype() == null) || MarkovStructuralUtil.isOnPureMarkovSubtree(parent));
			break;
		case DECISION_NODE:
			result = !(MarkovStructuralUtil.isDESOrOnDES(parent)) && parent.getNodeSubtype() == null && parent.getNodeType() != NodeType.TIME_NODE;
			break;
		case TIME_NODE:
			result = MarkovStructuralUtil.isDESOrOnDES(parent);
			break;
		case TERMINAL_NODE:
		case LABEL_NODE:
			result = true;
			break;
		default:
			result = parent.getNodeSubtype() != NodeSubtype.DES_NODE;
			break;
		}
		return result;
	}
	
	/**
	 * Check if node can change type with given type and subtype.
	 * 
	 * @param newType
	 *            new type for node.
	 * @param newSubtype
	 *            new subtype for node, it also can be <b>null</b>.
	 * @param node
	 *            that is being checked.
	 * @return <b>true</b> if node can change type, else <b>false</b>.
	 */
	public static boolean canChangeNodeType(NodeType newType, NodeSubtype newSubtype, TreeNode node) {
		if (!isChildNodeAllowed(newType, newSubtype, node.getParent())) {
			return false;
		}
		// A Markov node may not contain Markov, summation or partitioned survival children. A DES
		// node further excludes decision, stop and entry children, and a plain Markov node
		// excludes time children.
		if (newType == NodeType.MARKOV_NODE) {
			if (MarkovStructuralUtil.hasMarkovNodeChild(node) || MarkovStructuralUtil.hasNodeChildOfType(node.getChildren(), NodeType.SUMMATION_NODE) || MarkovStructuralUtil.hasNodeChildOfType(node.getChildren(), NodeType.PART_SA_NODE)) {
				return false;
			} else if (newSubtype == NodeSubtype.DES_NODE) {
				return (!MarkovStructuralUtil.hasNodeChildOfType(node.getChildren(), NodeType.DECISION_NODE))
						&& (!MarkovStructuralUtil.hasNodeChildOfSubtype(node.getChildren(), NodeSubtype.STOP_NODE))
						&& (!MarkovStructuralUtil.hasNodeOfSubtype(node.getChildren(), NodeSubtype.ENTRY_NODE));
			} else {
				return !MarkovStructuralUtil.hasNodeChildOfType(node.getChildren(), NodeType.TIME_NODE);
			}
		} else if (MarkovStructuralUtil.hasNodeOfSubtype(node.getChildren(), NodeSubtype.ENTRY_NODE)) {
			return false;
		} else {
			boolean result;
			switch (newType) {
			case CHANCE_NODE:
				result = newSubtype == null
						|| (newSubtype == NodeSubtype.ENTRY_NODE && (
								MarkovStructuralUtil.isMarkovState(node)
								|| node.getNodeSubtype() == NodeSubtype.ENTRY_NODE
								|| node.getParent() == null));
				break;
			case PART_SA_NODE:
				// A partitioned survival node may only have terminal children.
				result = !MarkovStructuralUtil.hasNodeChildWhere(node.getChildren(), tn -> tn.getNodeType() != NodeType.TERMINAL_NODE);
				break;
			case LOGIC_NODE:
				result = newSubtype == null
						|| (newSubtype == NodeSubtype.STOP_NODE && (
								MarkovStructuralUtil.isMarkovOrOnMarkov(node)
								|| node.getParent() == null));
				break;
			case TERMINAL_NODE:
				result = node.getChildren().isEmpty();
				break;
			case DECISION_NODE:
				result = !MarkovStructuralUtil.hasNodeChildOfType(node.getChildren(), NodeType.TIME_NODE);
				break;
			case LABEL_NODE:
				result = node.getChildren().size() <= 1;
				break;
			default:
				result = true;
			}
			return result;
		}
	}

	/**
	 * Decision and nadir node have similar rules.
	 * 
	 * @param node
	 *            that is being checked.
	 * @return <b>true</b> if it is decision-type node, else <b>false</b>
	 */
	public static boolean isDecisionNode(TreeNode node) {
		NodeType nodeType = node.getNodeType();
		return (nodeType == NodeType.DECISION_NODE) || (nodeType == NodeType.NADIR_NODE);
	}

	/**
	 * Calculate number of vertices in subtree starting from given node. If {@code includeCloneMasters} is
	 * <b>true</b>, the subtree of a clone's master is counted in place of the clone. Else a clone counts as a
	 * single node.
	 * 
	 * @param node
	 *            root of subtree.
	 * @param includeCloneMasters
	 *            whether clone-masters must be included or not.
	 * @return number of nodes in subtree.
	 */
	public static int getSutreeNodesCount(TreeNode node, boolean includeCloneMasters) {
		// The node counts as 1. If it is a clone and masters are included, the master's children
		// are counted in its place.
		int result = 1;
		if (isCloneRoot(node)) {
			if (!includeCloneMasters) {
				return result;
			} else {
				node = node.getCloneMaster();
			}
		}
		for (TreeNode child : node.getChildren()) {
			result += getSutreeNodesCount(child, includeCloneMasters);
		}
		return result;
	}

	/**
	 * Return all parsable element from the tree.
	 */
	public static Iterable<Parseable> getAllParseables(TreeDocument document) {
		// Node parseables are computed lazily on each iteration. Distribution parameters are
		// collected once, when this is called.
		Iterable<Parseable> nodeParseables = FluentIterable.from(document.getActiveNodes()).transformAndConcat(node -> {
			List<Parseable> nodeParseablesList = new ArrayList<>();
			if (node.getVariableDefinitionsOrNull() != null) {
				nodeParseablesList.addAll(node.getDefinitions());
			}
			if (node.getTrackerModificationsOrNull() != null) {
				nodeParseablesList.addAll(node.getTrackerModificationsOrNull());
			}
			if (node.getProb() != null) {
				nodeParseablesList.add(node.getProb());
			}
			if (node.isSetPayoffs()) {
				nodeParseablesList.addAll(node.getPayoffs());
			}
			if (node.getNodeType().equals(NodeType.MARKOV_NODE)) {
				nodeParseablesList.addAll(node.getTerminations());
			} else if (MarkovStructuralUtil.isOnMarkovSubtree(node)) {
				MarkovAnalysisData ma = node.getMarkovData();
				if (ma instanceof MarkovTransitionData) {
					EList<TransitionReward> rewards = ((MarkovTransitionData) ma).getRewardsOrNull();
					if (rewards != null) {
						nodeParseablesList.addAll(rewards);
					}
				} else if (ma instanceof MarkovStateData) {
					for (final StateRewards rewards : ((MarkovStateData) ma).getRewards()) {
						nodeParseablesList.add(rewards.getInit());
						nodeParseablesList.add(rewards.getIncr());
						nodeParseablesList.add(rewards.getFinal());
					}
				} else if (ma instanceof DESTransitionData) {
					for (final StateRewards rewards : ((DESTransitionData) ma).getRewards()) {
						nodeParseablesList.add(rewards.getFixed());
						nodeParseablesList.add(rewards.getRate());
					}
				}
			}
			return nodeParseablesList;
		});

		List<Parseable> variedParseables = new ArrayList<>();
		for (DistributionSampler dist : document.getDistributions()) {
			variedParseables.addAll(dist.getParams());
		}

		return Iterables.concat(nodeParseables, variedParseables);
	}

	/**
	 * Simplified creation of a transactional command
	 *
	 * @param domain - Editingdomain
	 * @param label - String containing the command label
	 * @param execute - command supplier (COMMAND METHOD)
	 * @param undo - undo supplier (UNDO COMMAND METHOD)
	 * @return {@link AbstractTransactionalCommand}
	 */
	public static AbstractTransactionalCommand newTransactionalCommand(TransactionalEditingDomain domain, String label, Supplier<CommandResult> execute, Supplier<IStatus> undo) {
		return new AbstractTransactionalCommand(domain, label, Collections.emptyList()) {

			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
				return execute.get();
			}

			@Override
			protected IStatus doUndo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				return undo.get();
			}

		};
	}

	/**
	 * Generic check to see if this treeElement can be edited on the web
	 * 
	 * @param elem {@link TreeElement}
	 * @return boolean - true if attribute editOnWeb exists or the old presenterCanEdit exists
	 */
	public static boolean canEditOnWeb(TreeElement elem) {
		// Either attribute counts, with parseBoolean ignoring case. Clearing only removes
		// "editOnWeb", so a stored "presenterCanEdit" of true still allows editing.
		return Boolean.parseBoolean(elem.getAttributes().get("editOnWeb")) || Boolean.parseBoolean(elem.getAttributes().get("presenterCanEdit"));
	}

	public static void setEditOnWeb(TreeElement elem, boolean editOnWeb) {
		if (editOnWeb) {
			elem.getAttributes().put("editOnWeb", Boolean.TRUE.toString());
		} else {
			elem.getAttributes().removeKey("editOnWeb");
		}
	}
	
	/**
	 * Holder class: the bundle lookup runs once, on first use, under the JVM's
	 * class-initialisation locking. Outside OSGi the value is always true.
	 */
	interface IsCEEnabled {
		boolean IS_CE_ENABLED = !EMFPlugin.IS_OSGI_RUNNING || Platform.getBundle("com.dradalia.treeagepro.ce") != null;
	}
	
	public static boolean isCEEnabled() {
		return IsCEEnabled.IS_CE_ENABLED;
	}
}
