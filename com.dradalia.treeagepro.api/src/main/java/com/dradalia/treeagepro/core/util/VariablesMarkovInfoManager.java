package com.dradalia.treeagepro.core.util;

import com.google.common.base.Strings;
import com.dradalia.model.tree.ArrayRow;
import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.DESTransitionData;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.Function;
import com.dradalia.model.tree.MarkovBinding;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.impl.MarkovNonAbsorbingStateDataImpl;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.util.l10n.Messages;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.HighlightInfo;
import com.dradalia.treeagepro.util.SearchTextMatcher;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.EList;
import org.eclipse.osgi.util.NLS;

/**
 * This class handles the logic behind the decorator for a node that will
 * specifically be represented in one of the tree diagram windows
 *
 */
public final class VariablesMarkovInfoManager {
	private static final String NL_ELLIPSES="\n ...";

	private HighlightInfo hlInfo;
	private SearchTextMatcher stm;

	private String payoffs;
	private String variables;
	private String markovInfo;
	private String partSAInfo;
	private String bindings;
	private String distributions;
	private String trackers;
	private String trackersIV;
	private String customFunctionsString;

	private final TreeNode node;
	private TreePreferences treePreferences;
	private final boolean useExternalPreferences;
	private final TreeDocument document;
	private int definitionsTotalCharsRemaining = 100_000;

	private static final String SEPARATOR_PREFIX = Messages.VariablesMarkovInfoManager_SeparatorPrefix;

	/**
	 * Map the given key to a non-parameterized text.
	 *
	 * NOTE: Keep this in sync with {@link #getMarkovNameForParentIndexChild(TreeDocument, VariablesMarkovInfoPrefs.ParentIndexChild, boolean)}
	 *
	 * @param key The message key to lookup.
	 * @return The translated string. If the key entered is not mapped, an empty string is returned instead.
	 */
	public static String getNameForString(Object key) {
		// Unknown keys keep this empty name.
		String name = "";
		if (key.equals("MarkovSubtreeNodePropsSection_TerminationCondition")) {
			name = Messages.VariablesMarkovInfoManager_TerminationConditions;
		}
		else if (key.equals("MarkovSubtreeNodePropsSection_RewardsActive")) {
			name = Messages.VariablesMarkovInfoManager_Rewards;
		}
		else if (key.equals("MarkovSubtreeNodePropsSection_RewardsMulti")) {
			name = Messages.VariablesMarkovInfoManager_RewardsMulti;
		}
		else if (key.equals("MarkovSubtreeNodePropsSection_InitialProbability")) {
			name = Messages.VariablesMarkovInfoManager_InitialProbability;
		}
		else if (key.equals("MarkovSubtreeNodePropsSection_JumpState")) {
			name = Messages.VariablesMarkovInfoManager_JumpState;
		}
		else if (key.equals("MarkovSubtreeNodePropsSection_TunnelMax")) {
			name = Messages.VariablesMarkovInfoManager_TunnelMax;
		}
		else if (key.equals("MarkovSubtreeNodePropsSection_TunnelState")) {
			name = Messages.VariablesMarkovInfoManager_TunnelState;
		}
		else if (key.equals("MarkovSubtreeNodePropsSection_CalculateInitialProbability")) {
			name = Messages.VariablesMarkovInfoManager_CalcInitProb;
		}

		return name;
	}


	/**
	 * Returns the label for an element of a Markov or DES node, based on the kind
	 * of the element and its payoff index.
	 *
	 * The reward labels are formed as "<kind> <payoff name>", e.g. Init, Incr, Final, Trans,
	 * Time, Startup, Cycle or Event; the termination condition has its own label.
	 *
	 * @return The proper label as appropriate, or an empty string for unknown kinds.
	 *
	 * NOTE: Keep this in sync with {@link #getNameForString(Object)}
	 */
	public static String getMarkovNameForParentIndexChild(TreeDocument document, VariablesMarkovInfoPrefs.ParentIndexChild child,
			boolean applyDiscounting) {

		TreePreferences treePreferences = VariablesMarkovInfoPrefs.getTreePreferences(document);

		String res = "";

		final Integer index = child.getIndex();
		final String payoffName = getPayoffName(treePreferences, index);

		if (child.getParent().equals("MarkovSubtreeNodePropsSection_InitialReward")) {
			res= getRewardLabel(Messages.VariablesMarkovInfoManager_Init, payoffName, treePreferences, index, applyDiscounting);
		}
		else if (child.getParent().equals("MarkovSubtreeNodePropsSection_IncrementalReward")) {
			res= getRewardLabel(Messages.VariablesMarkovInfoManager_Incr, payoffName, treePreferences, index, applyDiscounting);
		}
		else if (child.getParent().equals("MarkovSubtreeNodePropsSection_FinalReward")) {
			res= getRewardLabel(Messages.VariablesMarkovInfoManager_Final, payoffName, treePreferences, index, applyDiscounting);
		}
		else if (child.getParent().equals("DESSubtreeNodePropsSection_TimeReward")) {
			res= getRewardLabel("Time", payoffName, treePreferences, index, applyDiscounting);
		}
		else if (child.getParent().equals("MarkovSubtreeNodePropsSection_TransitionReward")) {
			res= getRewardLabel(Messages.VariablesMarkovInfoManager_Trans, payoffName, treePreferences, index, applyDiscounting);
		}
		else if (child.getParent().equals("MarkovSubtreeNodePropsSection_TerminationCondition")) {
			res=Messages.VariablesMarkovInfoManager_TerminationCondition;
		}
		else if (child.getParent().equals("MarkovSubtreeNodePropsSection_StartupReward")) {
			res= getRewardLabel("Startup", payoffName, treePreferences, index, applyDiscounting);
		}
		else if (child.getParent().equals("MarkovSubtreeNodePropsSection_CycleReward")) {
			res= getRewardLabel("Cycle", payoffName, treePreferences, index, applyDiscounting);
		}
		else if (child.getParent().equals("MarkovSubtreeNodePropsSection_EventReward")) {
			res= getRewardLabel("Event", payoffName, treePreferences, index, applyDiscounting);
		}

		return res;
	}

	public static String getRewardLabel(String prefix, String payoffName, TreePreferences treePreferences, Integer index,
			boolean applyDiscounting) {

		// Example: prefix "Init" and payoff name "Cost" give "Init Cost".
		return getRewardLabel(prefix + " " + payoffName, treePreferences, index, applyDiscounting);
	}

	public static String getRewardLabel(String basePayoffString, TreePreferences treePreferences, Integer index,
			boolean applyDiscounting) {

		if (applyDiscounting) {
			final boolean globalDiscountingActive = treePreferences.getBoolean("useGlobalDiscounting");
			final String discountRateString = treePreferences.get("globalDiscountingDiscountRate" + index);

			if (globalDiscountingActive && !Strings.isNullOrEmpty(discountRateString)) {
				// The suffix is added only when global discounting is on and a rate is set for
				// this payoff. Example: index 2 is looked up as "globalDiscountingDiscountRate2".
				return basePayoffString + " (Discounted)";
			}
		}

		return basePayoffString;
	}

	public VariablesMarkovInfoManager(TreeNode n) {
		this(n, null);
	}

	public VariablesMarkovInfoManager(TreeNode n, TreePreferences p) {
		this.node = n;
		this.document = n.getDocument();
		this.treePreferences = p;

		// only look up the document's preferences if none were given externally
		useExternalPreferences = p != null;
	}

	/**
	 * Returns the hlInfo
	 */
	public HighlightInfo getHighlightInfo() {
		return hlInfo;
	}

	/**
	 * Sets the hlInfo and {@link #stm}.
	 */
	public void setHighlightInfo(HighlightInfo hlInfo) {
		this.hlInfo = hlInfo;
		if (hlInfo != null) {
			stm = HighlightInfo.getSearchTextMatcher(hlInfo.getTreeElement());
		}
		else {
			stm = null;
		}
	}

	/**
	 * Returns a formatted info string, containing all the latest info
	 * pieces calculated up to this point (recalculate by {@link #calculateInfoStrings(boolean, EVStore)}).
	 */
	public String getVariablesMarkovInfo() {

		// never any info displayed in node, return an empty string immediately
		if (getTreePreferences().getBoolean("hideAllNodeTexts")) {
			return "";
		}

		// definitions shown at nodes; payoffs are added regardless
		final boolean defsFBN = getTreePreferences().get("displayDefinitionsAtNodes").
			equalsIgnoreCase(PrefConst.V_SHOW);

		final StringBuilder info = new StringBuilder();

		if (defsFBN && hasVariables()) {
			info.append(this.variables);
		}

		if (defsFBN && hasCustomFunctions()) {
			if (!info.isEmpty()) {
				info.append("\n");
			}

			info.append(this.customFunctionsString);
		}

		// Payoffs are shown even when definitions at nodes are hidden.
		if (!this.payoffs.isEmpty()) {
			if (!info.isEmpty()) {
				info.append("\n");
			}

			info.append(this.payoffs);
		}

		if (defsFBN) {
			if (hasDistributions() && getTreePreferences().getBoolean("showNamedDistributions")) {
				if (!info.isEmpty()) {
					info.append("\n");
				}

				if (hlInfo != null) {
					// Records where the section starts in the combined text, so highlight
					// positions taken within the section can be placed correctly.
					hlInfo.addOffset("distributions", info.length());
				}

				info.append(this.distributions);
			}

			if (hasTrackers()) {
				if (!info.isEmpty()) {
					info.append("\n");
				}

				if (hlInfo != null) {
					hlInfo.addOffset("trackers", info.length());
				}

				info.append(this.trackers);
			}

			if (hasTrackersIV() && getTreePreferences().getBoolean("showTrackerInitialValue")) {
				if (!info.isEmpty()) {
					info.append("\n");
				}

			if (hlInfo != null) {
				hlInfo.addOffset("trackersIV", info.length());
			}

			info.append(this.trackersIV);
			}

			if (hasMarkovInfo() && getTreePreferences().getBoolean("showMarkovInformation")) {
				if (!info.isEmpty()) {
					info.append("\n");
				}

				if (hlInfo != null) {
					hlInfo.addOffset("markov", info.length());
				}

				info.append(this.markovInfo);
			}

			if (!this.partSAInfo.isEmpty()) {
				if (!info.isEmpty()) {
					info.append("\n");
				}

				info.append(this.partSAInfo);
			}


			if ((hasBindings() && getTreePreferences().getBoolean("showMarkovInformation"))) {
				if (!info.isEmpty()) {
					info.append("\n");
				}

				info.append(this.bindings);
			}
		}

		// Custom functions text begins with its own newline, so when it comes first the leading
		// newline is dropped.
		if (!info.isEmpty() && info.charAt(0) == '\n') {
			return info.substring(1);
		}
		return info.toString();
	}

	public boolean hasDESInfo() {
		return MarkovStructuralUtil.isDESOrOnDES(node);
	}

	public boolean hasBindings() {
		return !bindings.isEmpty();
	}

	public boolean hasVariables() {
		return !variables.isEmpty();
	}

	public boolean hasMarkovInfo() {
		return !markovInfo.isEmpty();
	}

	public boolean hasTrackers() {
		return !trackers.isEmpty();
	}

	public boolean hasTrackersIV() {
		return !trackersIV.isEmpty();
	}

	public boolean hasDistributions() {
		return !distributions.isEmpty();
	}

	public boolean hasCustomFunctions() {
		return !customFunctionsString.isEmpty();
	}

	/**
	 * (Re)Calculates the info strings to show at this point in time.
	 *
	 * One of the expensive parts of this class, so its calculations should only be performed when absolutely required.
	 *
	 * @param requireListener If <code>true</code>, nothing is calculated unless the document has a change
	 * 			notification listener attached.
	 * @see #getVariablesMarkovInfo()
	 */
	public void calculateInfoStrings(boolean requireListener, EVStore store) {
		// An early return leaves the info strings at their previous values, which are null before
		// the first completed calculation. The has... methods and getVariablesMarkovInfo need at
		// least one completed run.
		if (document == null || (requireListener && document.getDocumentEventBroker().getOnChangeNotification() == null)) {
			return;
		}

		if (hlInfo != null) {
			hlInfo.clearHighlightPositions();
		}

		// The budget is reset on every calculation, because each builder consumes it.
		definitionsTotalCharsRemaining = getTreePreferences().getInt("definitionsTotalCharsLimit");
		if (definitionsTotalCharsRemaining < 0) {
			// no limit: nothing is trimmed
			this.variables = getVariablesInfoString();
			this.payoffs = getPayoffsInfoString(store);
			this.distributions = getDistributionsInfoString();
			this.trackers = getTrackersInfoString();
			this.trackersIV = getTrackersIVInfoString();

			this.bindings = getBindingsInfoString();
			this.markovInfo = getMarkovInfoString();
			this.partSAInfo = getPartSAInfoString();
			this.customFunctionsString = getCustomFunctionsString();
		}
		else {
			// calculations must take place in the order of importance
			calculateInfoStringsTrimmed(store);
		}
	}

	/**
	 * Calculates the text definitions for the node and trim them accordingly, if need be.
	 */
	private void calculateInfoStringsTrimmed(EVStore store) {
		int definitionsLimit = getTreePreferences().getInt("definitionsTotalCharsLimit");

		variables = getVariablesInfoString();
		payoffs = getPayoffsInfoString(store);

		// Distributions are not trimmed; they only shrink what is left for trackers. Example:
		// limit 500 and 320 chars of variables leave 180, and 100 chars of distributions then
		// leave 80. The value is clamped at zero so later comparisons never see a negative budget.
		definitionsTotalCharsRemaining = Math.max(0, definitionsLimit - variables.length());

		distributions = getDistributionsInfoString();

		definitionsTotalCharsRemaining = Math.max(0, definitionsLimit - variables.length() - distributions.length());

		trackers = getTrackersInfoString();

		// Variables are cut back only when trackers are non-empty, the variables text is longer
		// than the trackers text, and the trackers don't fit the remaining budget. Example: limit
		// 500, variables 320, distributions 100, so 80 remain; trackers of 130 chars overshoot by
		// 50, so variables are cut to 270 chars plus the ellipsis.
		if (!trackers.isEmpty() && variables.length() > trackers.length() &&
				(definitionsTotalCharsRemaining - trackers.length()) < 0) {
			// Any ellipsis the variables builder already appended is removed first, so the cut is
			// measured on the plain text and the marker appears only once.
			variables = variables.replace(NL_ELLIPSES, "");

			// Math.max keeps at least one character of the variables text when the overshoot is
			// larger than the text.
			variables = variables.substring(0, Math.
					max(1, variables.length() - (trackers.length() - definitionsTotalCharsRemaining))) + NL_ELLIPSES;
		}

			// Records what remains after variables, distributions and trackers, again clamped at
			// zero.
			definitionsTotalCharsRemaining = Math.max(0, definitionsLimit - variables.length() - distributions.length() - trackers.length());

		// show settings for trackers IV
		trackersIV = getTrackersIVInfoString();

		// Any tracker ellipsis is moved to the end and followed by a "[more trackers]" line, so
		// the marker never sits mid-text.
		if (trackers.contains(NL_ELLIPSES)) {
			trackers = trackers.replace(NL_ELLIPSES, "");

			trackers = trackers + NL_ELLIPSES + "\n [more trackers]" + NL_ELLIPSES;
		}

		if (variables.contains(NL_ELLIPSES)) {
			variables = variables.replace(NL_ELLIPSES, "");
			// Removing the ellipsis can leave an empty line; this collapses it before the "[more
			// variables]" trailer is added.
			variables = variables.replace("\n\n", "\n");

			variables = variables + NL_ELLIPSES + "\n [more variables]" + NL_ELLIPSES;
		}

		bindings = getBindingsInfoString();

		// no limit imposed on rewards -- make them complete
		markovInfo = getMarkovInfoString();

		partSAInfo = getPartSAInfoString();

		customFunctionsString = getCustomFunctionsString();
	}

	/**
	 * Returns the list of formatted variables definitions in the document.
	 */
	public String getVariablesInfoString() {

		// get list of var defs
		List<VariableDefinition> defs = node.getVariableDefinitionsOrNull();

		// return empty for nodes with no var defs
		if (defs == null || defs.isEmpty()) { return ""; }

		// get alphabetical list of var defs
		List<VariableDefinition> sortedDefs;
		sortedDefs = new ArrayList<>(defs);
		// Sorting is case-insensitive, and a null variable name sorts as empty.
		sortedDefs.sort(Comparator.comparing(vd -> Strings.nullToEmpty(vd.getVariable()), String.CASE_INSENSITIVE_ORDER));

		StringBuilder buf = new StringBuilder();

		// categories map: category - list of elements (name, value)
		HashMap<Category, List<Object[]>> categories = new HashMap<>();
		boolean isCategoriesPref = getTreePreferences().getBoolean("categoriesInTreeWindow");

		// iterate over defs
		for (VariableDefinition def : sortedDefs) {

			// skip def if no var or value is null
			if (StringUtil.isEmpty(def.getVariable()) || def.getValue() == null) { continue; }

			Variable var = document.findVariable(def.getVariable());
			if (var == null || !var.isShowInTree()) {
				continue;
			}

			// Adding stops once the text has passed the remaining budget; the entry that crosses
			// it is still kept, so the text can exceed the budget by one line.
			if (definitionsTotalCharsRemaining >= 0 && buf.length() > definitionsTotalCharsRemaining) {
				buf.append(NL_ELLIPSES);
				break;
			}

			// v = value
			String name = def.getVariable();
			String v = StringUtil.expressionToCompactString(trimPythonFunction(def.getValue()));

			final int definitionLineCharsLimit = getTreePreferences().getInt("definitionLineCharsLimit");
			// A line at or over the limit is cut; an empty value is never cut. Example: limit 30,
			// name "rate" (4 chars), 40-char value: 30 - 1 - 4 = 25 chars are kept, then "...".
			// Because name plus value is at least the limit, the end index never passes the
			// value's length.
			if (definitionLineCharsLimit <= (name.length() + v.length()) && !v.isEmpty()) {
				// apply the limit: need room for the name and space, the name of the variable and the ellipses (minus
				// one for the "="
				v = v.substring(0, Math.max(1, definitionLineCharsLimit - 1 - name.length())) + "...";
			}

			// An element in several categories is listed once under each of them.
			if (isCategoriesPref && !var.getCategories().isEmpty()) {
				for (Category category : var.getCategories()) {
					if (!categories.containsKey(category)) {
						categories.put(category, new ArrayList<>());
					}

					categories.get(category).add(new Object[]{name, v, var});
				}
			}
			else {
				// append to buffer
				if (!buf.isEmpty()) {
					buf.append("\n");
				}
				buf.append(" ");

				appendKeyValue(var, buf, name, v, "variables");
			}
		}

		appendCategoriesInfo(buf, categories);

		return buf.toString();
	}

	/**
	 * Appends "name = value" to the buffer, handling highlighting.
	 */
	private void appendKeyValue(TreeElement el, StringBuilder buf, String name, String value, String groupName) {
		boolean useSearchTextMatcher = true;
		if (hlInfo != null && hlInfo.getTreeElement().equals(el)) {
			useSearchTextMatcher = false;

			// Entries placed under categories pass a null group, so the group is taken from the
			// element's type; the switch in isGroupVisible needs a non-null name.
			groupName = (groupName == null) ? "" : groupName;
			if (groupName.isEmpty()) {
				if (el instanceof Variable) {
					groupName = "variables";
				} else if (el instanceof Tracker) {
					groupName = "trackers";
				} else if (el instanceof DistributionSampler) {
					groupName = "distributions";
				}
			}

			// If the group is hidden, nothing is appended for this entry, not even its text.
			if (!isGroupVisible(groupName)) {
				return;
			}

			int s = buf.length();
			// When the highlighted element is this entry, the whole "name = value" span is marked.
			// Example: at buffer position 10 with name "p" and value "0.5", the span is 10 to 17.
			int e = buf.length() + name.length() + value.length() + " = ".length();
			hlInfo.addHighlightPos(groupName, new int[]{s, e});
		}

		// stm is set only together with a non-null hlInfo, so hlInfo can be used here.
		if (stm != null && useSearchTextMatcher) {
			List<int[]> offsets = stm.getSearchStringInd(value);
			if (!offsets.isEmpty()) {
				groupName = (groupName == null) ? "" : groupName;
				if (groupName.isEmpty()) {
					if (el instanceof Variable) {
						groupName = "variables";
					} else if (el instanceof Tracker) {
						groupName = "trackers";
					} else if (el instanceof DistributionSampler) {
						groupName = "distributions";
					}
				}

				if (!isGroupVisible(groupName)) {
					return;
				}

				for (int[] offset : offsets) {
					// Match offsets are relative to the value, so they are shifted past the
					// current buffer end, the name and " = ". Example: at position 10, name "p"
					// and a match at 0–3 in the value give 14–17.
					int s = buf.length() + " = ".length() + offset[0] + name.length();
					int e = buf.length() + " = ".length() + offset[1] + name.length();

					hlInfo.addHighlightPos(groupName, new int[]{s, e});
				}
			}
		}

		// Positions above are taken from the buffer length before this append, so the append must
		// come last.
		buf.append(name).append(" = ").append(value);
	}

	/**
	 * Appends a value to the buffer, handling highlighting.
	 */
	private void appendValue(StringBuilder buf, String value, String groupName) {
		if (stm != null) {
			List<int[]> offsets = stm.getSearchStringInd(value);
			if (!offsets.isEmpty()) {
				groupName = (groupName == null) ? "" : groupName;
				if (!isGroupVisible(groupName)) {
					return;
				}

				for (int[] offset : offsets) {
					// Offsets are relative to the value, so they are shifted by the buffer length
					// before the value is appended.
					int s = buf.length() + offset[0];
					int e = buf.length() + offset[1];

					hlInfo.addHighlightPos(groupName, new int[]{s, e});
				}
			}
		}

		buf.append(value);
	}

	/**
	 * Checks if the given group of display text is currently active.
	 *
	 * For example, if "distributions" is chosen to not be shown, this method will return <code>false</code>.
	 *
	 * @param groupName Name of the group to check. Unknown key will return <code>true</code>.
	 *
	 * @return <code>true</code> if the group is currently displayed, <code>false</code> if the group is not shown.
	 */
	private boolean isGroupVisible(String groupName) {
		boolean visible = true;

		// Variables, trackers and any unknown group are always visible; only these four groups
		// depend on a preference.
		switch (groupName) {
		case "markov":
			visible = getTreePreferences().getBoolean("showMarkovInformation");
			break;
		case "bindings":
			visible = getTreePreferences().getBoolean("showMarkovInformation");
			break;
		case "trackersIV":
			visible = getTreePreferences().getBoolean("showTrackerInitialValue");
			break;
		case "distributions":
			visible = getTreePreferences().getBoolean("showNamedDistributions");
			break;
		default:
			break;
		}

		return visible;
	}

	/**
	 * Returns the list of formatted tracker modifications in the document.
	 */
	public String getTrackersInfoString() {

		// get list of tracker mods
		// skip label if no trackers
		// skip label for Root node
		List<TrackerModification> mods = SemanticUtil.isRoot(node) ? null : node.getTrackerModificationsOrNull();

		// return empty for nodes with no tracker mods
		if (mods == null || mods.isEmpty()) { return ""; }

		// get alphabetical list of tracker mods
		List<TrackerModification> sortedMods;
		sortedMods = new ArrayList<>(mods);
		sortedMods.sort(Comparator.comparing(mod -> Strings.nullToEmpty(mod.getTracker()), String.CASE_INSENSITIVE_ORDER));

		StringBuilder buf = new StringBuilder();

		// categories map: category - list of elements (name, value)
		HashMap<Category, List<Object[]>> categories = new HashMap<>();
		boolean isCategoriesPref = getTreePreferences().getBoolean("categoriesInTreeWindow");

		// size limit
		final int definitionsLimit = getTreePreferences().getInt("definitionsTotalCharsLimit");

		// iterate over mods
		for (TrackerModification mod : sortedMods) {

			Tracker tracker = document.findTracker(mod.getTracker());
			String expression = mod.getValue();

			// skip checks
			if (expression == null || tracker == null || !tracker.isShowInTree()) { continue; }

			// Trackers stop when the text passes the total limit, or when it is both longer than
			// the variables text and past the remaining budget. This reads the variables field, so
			// variables must be assigned before this method runs; both calculation paths do so.
			if (definitionsLimit >= 0 && (buf.length() > definitionsLimit ||
					(buf.length() > variables.length() && buf.length() > definitionsTotalCharsRemaining))) {
				buf.append(NL_ELLIPSES);
				break;
			}

			// v = value
			String name = Messages.VariablesMarkovInfoManager_trackerPrefix + tracker.getNameID();
			String v = StringUtil.expressionToCompactString(expression);

			int definitionLineCharsLimit = getTreePreferences().getInt("definitionLineCharsLimit");
			// Same per-line cut as for variables, measured with the tracker prefix included in the
			// name.
			if (definitionLineCharsLimit <= (name.length() + v.length()) && !v.isEmpty()) {
				// apply the limit: need room for the name and space, the name of the tracker and the ellipses
				// (minus one for the "="
				v = v.substring(0, Math.max(1, definitionLineCharsLimit - 1 - name.length())) + "...";
			}

			if (isCategoriesPref && !tracker.getCategories().isEmpty()) {
				for (Category category : tracker.getCategories()) {
					if (!categories.containsKey(category)) {
						categories.put(category, new ArrayList<>());
					}

					categories.get(category).add(new Object[]{name, v, tracker});
				}
			}
			else {
				// append to buffer
				buf.append("\n").append(" ");

				appendKeyValue(tracker, buf, name, v, "trackers");
			}
		}

		appendCategoriesInfo(buf, categories);

		// builds info string
		if (buf.isEmpty()) { return ""; }

		String res;
		String s = " " + String.format("%s%s", SEPARATOR_PREFIX, Messages.VariablesMarkovInfoManager_Trackers);

		if (hlInfo != null) {
			// Highlight positions were taken relative to the body; the header length is recorded
			// so they can be shifted past the header prefixed below.
			hlInfo.addOffset("trackers", s.length());
		}

		res = s + buf.toString();

		return res;
	}

	/**
	 * Returns distribution strings of all distributions that have a name assigned
	 */
	public String getDistributionsInfoString() {

		// only the root node shows the document's distributions
		if (!SemanticUtil.isRoot(node)) {
			return "";
		}

		final EList<DistributionSampler> docDistribs = document.getDistributions();
		if (docDistribs == null || docDistribs.isEmpty()) {
			return "";
		}

		final List<DistributionSampler> sampledDistributions = new ArrayList<>(docDistribs);
		sampledDistributions.sort(StringUtil.getComparatorByNameID(false));

		final StringBuilder builder = new StringBuilder(" ");

		builder.append(SEPARATOR_PREFIX).
		 append(Messages.VariablesMarkovInfoManager_Distributions);

		// categories map: category - list of elements (name, label, element)
		HashMap<Category, List<Object[]>> categories = new HashMap<>();
		TreePreferences treePrefs = getTreePreferences();

		for (DistributionSampler distrib : sampledDistributions) {
			if (!StringUtil.isEmpty(distrib.getNameID())) {
				final String label = NLS.bind(Messages.VariablesMarkovInfoManager_NamedDist, distrib.getIndex());
				if (treePrefs.getBoolean("categoriesInTreeWindow") &&
						!distrib.getCategories().isEmpty()) {
					for (Category category : distrib.getCategories()) {
						if (!categories.containsKey(category)) {
							categories.put(category, new ArrayList<>());
						}

						categories.get(category).add(new Object[]{distrib.getNameID(), label, distrib});
					}
				}
				else {
					builder.append("\n").append(" ");

					appendKeyValue(distrib, builder, distrib.getNameID(), label, "distributions");
				}
			}
		}

		appendCategoriesInfo(builder, categories);

		return builder.toString();
	}

	/**
	 * Returns the list of formatted markov binding info strings for the special state prefix notation in the document.
	 */
	public String getBindingsInfoString() {
		// no label for non-markov nodes and Markov nodes with no bindings
		if (node.getMarkovData() == null) {
			return "";
		}

		final List<MarkovBinding> bindings = node.getMarkovStateBindingsOrNull();

		if (bindings == null || bindings.isEmpty()) {
			return "";
		}

		final List<MarkovBinding> sortedBindings = new ArrayList<>(bindings);

		sortedBindings.sort(Comparator.comparing(binding -> Strings.nullToEmpty(binding.getName()), String.CASE_INSENSITIVE_ORDER));

		StringBuilder buf = new StringBuilder();

		final String s = " " + String.format("%s%s", SEPARATOR_PREFIX, Messages.VariablesMarkovInfoManager_StateBinds);

		for (MarkovBinding binding : sortedBindings) {
			buf.append("\n").append(" ");

			String value = binding.getValueTrimmed();

			buf.append(binding.getName()).append(">>");
			appendValue(buf, value, "bindings");
		}

		// The header is added only when there are bindings; each line reads "name>>value".
		return buf.isEmpty() ? "" : s + buf;
	}

	/**
	 * Return list of formatted tracker initial values in the document.
	 */
	public String getTrackersIVInfoString() {
		// only the root node shows the trackers' initial values
		if (!SemanticUtil.isRoot(node)) { return ""; }

		List<Tracker> docTrackers = document.getTrackers();
		if (docTrackers == null || docTrackers.isEmpty()) { return ""; }

		List<Tracker> sortedTrackers = new ArrayList<>(docTrackers);

		sortedTrackers.sort(StringUtil.getComparatorByNameID(false));

		StringBuilder buf = new StringBuilder();

		TreePreferences treePrefs = getTreePreferences();
		for (Tracker tracker : sortedTrackers) {
			if (tracker.isShowInTree()) {
				// Initial values use the regional number format from the preferences cache.
				String v = treePrefs.getPrefsCache().formatRegional(tracker.getDefaultValue());

				buf.append("\n").append(" ");

				appendKeyValue(tracker, buf, tracker.getNameID(), v, "trackersIV");
			}
		}

		// builds info string
		if (buf.isEmpty()) { return ""; }

		String res;
		String s = " " + String.format("%s%s", SEPARATOR_PREFIX, Messages.VariablesMarkovInfoManager_TrackersIV);

		if (hlInfo != null) {
			hlInfo.addOffset("trackersIV", s.length());
		}

		res = s + buf.toString();

		return res;
	}

	/**
	 * Returns a formatted info string for this node's Markov info.
	 *
	 * Markov nodes show their termination condition; state and transition nodes show their
	 * non-zero rewards. If there is nothing to show, the empty string is returned instead.
	 *
	 * @see #generateRewardsInfo(boolean)
	 */
	public String getMarkovInfoString() {
		String result;

		if (node.getNodeType() == NodeType.MARKOV_NODE) {
			VariablesMarkovInfoPrefs.ParentIndexChild pair;
			pair = VariablesMarkovInfoPrefs.createTerminationCondition(node);

			StringBuilder res = new StringBuilder(" ");
			res.append("\n").append(" ");
			res.append(getMarkovNameForParentIndexChild(document, pair, false));
			res.append(": ");

			// The cast relies on createTerminationCondition always returning a
			// TerminationCondition child.
			String expression = ((TerminationCondition)pair.getChild()).getValue();
			appendValue(res, StringUtil.expressionToCompactString(expression), "markov");

			String infoName = node.getNodeSubtype() == NodeSubtype.DES_NODE ?
					Messages.VariablesMarkovInfoManager_DESInfo : Messages.VariablesMarkovInfoManager_MarkovInfo;
			String s = SEPARATOR_PREFIX + infoName;

			if (hlInfo != null) {
				hlInfo.addOffset("markov", s.length());
			}

			result = s + res;
		} else {
			// Entry nodes show no rewards, even when they hold state or transition data.
			result = (node.getNodeSubtype() != NodeSubtype.ENTRY_NODE && (node.getMarkovData() instanceof MarkovStateData ||
					  node.getMarkovData() instanceof DESTransitionData || node.getMarkovData() instanceof MarkovTransitionData)) ?
					 generateRewardsInfo(false) : "";
		}

		return result;
	}

	/**
	 * Builds and returns the PartSA info string of this node: the time horizon of a PartSA node,
	 * or the state under curve and non-zero rewards of a PartSA state.
	 */
	public String getPartSAInfoString() {
		String result;

		if (node.getNodeType() == NodeType.PART_SA_NODE) {
			TerminationCondition tc;

			tc = SemanticUtil.getTimeHorizon(node);

			// The time horizon is expected to be present on every PartSA node.
			result = SEPARATOR_PREFIX + Messages.PartSAInfo + "\n " + Messages.PartSAInfo_TimeHorizon + ": " + tc.getValue();
		} else if (MarkovStructuralUtil.isPartSAState(node)) {
			String stateUnderCurve;
			List<VariablesMarkovInfoPrefs.ParentIndexChild> rewards;

			stateUnderCurve = node.getAttributes().get("partSAStateUnderCurve");
			rewards = PartSAInfoPrefs.createRewardsList(node, true);


			StringBuilder label = new StringBuilder(128);

			if (!Strings.isNullOrEmpty(stateUnderCurve)) {
				label.append("\n");
				label.append(" ");
				label.append(Messages.PartSAInfo_StateUnderCurve);
				label.append(": ");
				label.append(stateUnderCurve);
			}

			for (VariablesMarkovInfoPrefs.ParentIndexChild pair : rewards) {
				if (pair.getChild() instanceof List<?>) {
					List<?> values;

					@SuppressWarnings("unchecked")
					List<ArrayRow> temp = (List<ArrayRow>)pair.getChild();
					values = temp;

					if (!values.isEmpty()) {
						label.append("\n");
						label.append(" ");

						label.append(PartSAInfoPrefs.getLabelForParentIndexChild(node.getDocument(), pair, true, false));
						label.append(": ");

						// Each array row goes on its own line, indented four spaces, as "index:
						// value".
						for (ArrayRow row : temp) {
   						label.append("\n");
   						label.append(" ");
   						label.append(" ");
   						label.append(" ");
						  label.append(row.getIndex());
						  label.append(": ");
						  label.append(row.getValue());
						}
					}
				} else {
					String value;
					if (pair.getChild() instanceof Parseable) {
						value = ((Parseable)pair.getChild()).getValue();
					} else {
						// Children that are neither lists nor Parseable are expected to be
						// non-null Strings; a null would fail in the empty check below.
						value = (String)pair.getChild();
					}

					// skip empty and zero values
					if (value.isEmpty() || value.equals("0")) {
						continue;
					}

					label.append("\n");
					label.append(" ");

					label.append(PartSAInfoPrefs.getLabelForParentIndexChild(node.getDocument(), pair, true, false));
					label.append(": ");
					label.append(value);
				}

			}

			// insert label if we have any entries
			if (!label.isEmpty()) {
				// The header goes in front only when at least one line was added; every line
				// already starts with a newline.
				label.insert(0, SEPARATOR_PREFIX + Messages.PartSAInfo);
			}

			result = label.toString();
		} else {
			result = "";
		}

		return result;
	}

	/**
	 * Returns a formatted info string for custom functions.
	 */
	public String getCustomFunctionsString() {
		// Only the root node shows custom functions.
		if (!node.isRoot() || document.getFunctions().isEmpty()) {
			return "";
		}

		// get list of functions
		List<Function> functions = document.getFunctions();

		StringBuilder buf = new StringBuilder();
		// The buffer already holds the header, so every function starts on a new line.
		buf.append("\n").append(SEPARATOR_PREFIX).append("Custom functions");

		// categories map: category - list of elements (name, value)
		HashMap<Category, List<Object[]>> categories = new HashMap<>();
		boolean isCategoriesPref = getTreePreferences().getBoolean("categoriesInTreeWindow");

		for (Function f : functions) {
			if(!Strings.isNullOrEmpty(f.getNameID())) {
				if (f.isShowInTree()) {
					if (isCategoriesPref && !f.getCategories().isEmpty()) {
						for (Category category : f.getCategories()) {
							if (!categories.containsKey(category)) {
								categories.put(category, new ArrayList<>());
							}

							categories.get(category).add(
									new Object[]{SemanticUtil.formatFunctionHeader(f), f.getBody() + ";", f});
						}
					}
					else {
						// append to buffer
						if (!buf.isEmpty()) {
							buf.append("\n");
						}
						buf.append(" ");
						// Functions are written directly and get no highlight positions.
						buf.append(SemanticUtil.functionToString(f));
					}
				}
			}
		}

		appendCategoriesInfo(buf, categories);

		return buf.toString();
	}

	private void appendCategoriesInfo(StringBuilder buf, HashMap<Category, List<Object[]>> categoriesModel) {
		if (getTreePreferences().getBoolean("categoriesInTreeWindow")) {
			// Only categories reachable from the document's category root are listed, sorted
			// case-insensitively.
			document.getCategoriesRoot().getSubcategories().stream()
			.sorted(Comparator.comparing(Category::getName, String.CASE_INSENSITIVE_ORDER))
			.forEach(category -> appendElementsWithCategory(buf, categoriesModel, category, "   "));
		}
	}

	private void appendElementsWithCategory(
		StringBuilder buf,
		HashMap<Category, List<Object[]>> categoriesModel,
		Category category,
		String offset) {

		// A category heading is written only when the category or one of its subcategories holds
		// entries; each level adds three spaces of indent.
		if (hasElementsInSubcategories(categoriesModel, category)) {
			buf.append("\n").append(offset);

			buf.append(SEPARATOR_PREFIX).append(category.getName());

			if (categoriesModel.containsKey(category)) {
				for (Object[] entry : categoriesModel.get(category)) {
					buf.append("\n").append(offset);

					// Every builder stores name, text and element, so all three are present.
					if (entry.length > 2) {
						appendKeyValue((TreeElement) entry[2], buf, (String) entry[0], (String) entry[1], null);
					}
				}
			}

			List<Category> subcategories = new ArrayList<>(category.getSubcategories());
			subcategories.sort(Comparator.comparing(c -> Strings.nullToEmpty(c.getName()), String.CASE_INSENSITIVE_ORDER));

			for (Category c : subcategories) {
				appendElementsWithCategory(buf, categoriesModel, c, offset + "   ");
			}
		}
	}

	private static boolean hasElementsInSubcategories(HashMap<Category, List<Object[]>> model, Category category) {
		if (model.containsKey(category)) {
			return true;
		}

		if (category.getSubcategories().isEmpty()) {
			return false;
		}

		for (Category subcategory : category.getSubcategories()) {
			if (hasElementsInSubcategories(model, subcategory)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Builds and returns a string that represents and formats the rewards on this node.
	 * @return The rewards info, or an empty string if there is nothing to show.
	 */
	private String generateRewardsInfo(boolean includeZero) {
		final StringBuilder res = new StringBuilder();

		if (node.getMarkovData() instanceof MarkovNonAbsorbingStateDataImpl) {
			final MarkovNonAbsorbingStateDataImpl simple = (MarkovNonAbsorbingStateDataImpl)node.getMarkovData();

			final int tempStatesCount = simple.getTunnelMaxTempStates();

			// A tunnel maximum of one or less is not shown.
			if (tempStatesCount > 1) {
				String tunnelStates = Integer.toString(tempStatesCount);

				if (simple.isTempStatesCalcInitialProbs()) {
					tunnelStates += " (" + Messages.VariablesMarkovInfoManager_CalcInitProb_short + ")";
				}

				if (res.isEmpty()) {
					res.append(" ").append(SEPARATOR_PREFIX);
					res.append(Messages.VariablesMarkovInfoManager_MarkovInfo);
				}

				res.append("\n").append(" ");
				res.append(Messages.VariablesMarkovInfoManager_TunnelMax);
				res.append(": ");
				res.append(tunnelStates);
			}
		}

		final boolean showType = getTreePreferences().getInt("showMarkovType") == 1;
		List<VariablesMarkovInfoPrefs.ParentIndexChild> pairs = VariablesMarkovInfoPrefs.createRewardsList(node, includeZero, showType, true);
		int index = 0;
		String labelName = "";

		final String label = MarkovStructuralUtil.isOnDESSubtree(node) ? Messages.VariablesMarkovInfoManager_DESInfo
				: Messages.VariablesMarkovInfoManager_MarkovInfo;

		if (!pairs.isEmpty()) {
			if (res.isEmpty()) {
				labelName = String.format(" %s%s", SEPARATOR_PREFIX, label);
			}
			else {
				// When the tunnel line already wrote the header, no new label is added.
				index = res.length();
			}

			for (VariablesMarkovInfoPrefs.ParentIndexChild pair : pairs) {
				String v = "";

				if (pair.getChild() instanceof Parseable) {
					v = ((Parseable) pair.getChild()).getValue();
				}
				else if (pair.getChild() instanceof String) {
					v = (String) pair.getChild();
				}

				v = StringUtil.expressionToCompactString(v);

				// skip empty values, and zero values unless requested
				if (v.isEmpty() || (v.equals("0") && !includeZero)) {
					continue;
				}

				res.append("\n").append(" ");
				res.append(getMarkovNameForParentIndexChild(node.getDocument(), pair, false));
				res.append(": ");

				appendValue(res, v, "markov");
			}

			if (hlInfo != null) {
				// The offset covers the new label, if any; positions already count any tunnel
				// text in the buffer.
				hlInfo.addOffset("markov", labelName.length());
			}
		}

		// append label only if we have entries
		return res.isEmpty() ? "" : labelName + res;
	}


	private static String trimPythonFunction(String v) {
		// A Python definition is shown as its header only, for example "def f(x): return x"
		// becomes "(F) def f(x)...".
		if (v != null && v.startsWith("def ") && v.contains(":")) {
			return "(F) " + v.substring(0, v.indexOf(':')) + "...";
		}

		return v;
	}

	public TreeDocument getDocument() {
		return document;
	}

	/**
	 * Document preferences are read again on each call unless preferences were given in the
	 * constructor, so preference changes apply without a new manager.
	 */
	private TreePreferences getTreePreferences() {
		if (document != null && !useExternalPreferences) {
			treePreferences = VariablesMarkovInfoPrefs.getTreePreferences(document);

		}
		return treePreferences;
	}

	/**
	 * Returns all the payoff values at this node; with an EV store, the calculated values are used.
	 *
	 * @return The appropriate set of payoffs per current CalculationMethod.
	 *         If EV or none of the parameters apply, the main payoff is returned.
	 */
	public String getPayoffsInfoString(EVStore store) {
		// payoffs are shown only if enabled and not on a Markov subtree or PartSA state
		if (!treePreferences.getBoolean("displayPayoffsName") ||
			treePreferences.get("displayDefinitionsAtNodes").equalsIgnoreCase(PrefConst.V_HIDE_PAYOFFS_TOO) ||
			(store == null && node.getNodeType() != NodeType.TERMINAL_NODE && !treePreferences.getAllowPayoffsPriorToTerminalNodes()) ||
			MarkovStructuralUtil.isOnMarkovSubtree(node) || MarkovStructuralUtil.isPartSAState(node)) {
			return "";
		}

		final Stream.Builder<String> builder = Stream.builder();

		// Add core payoffs for non-terminal nodes without calculated values, or when desired (pref)
		if ((store == null && node.getNodeType() != NodeType.TERMINAL_NODE) || treePreferences.getBoolean("displayActivePayoffsBelowTerminalNodes")) {
			if (treePreferences.isCostEffectivenessCalcMethod()) {
				appendPayoffCostEff(builder, node, treePreferences, store);
			}
			else if (treePreferences.isBenefitCostCalcMethod()) {
				appendPayoffBenCost(builder, node, treePreferences);
			}
			else if (treePreferences.isMultiAttributeCalcMethod()) {
				appendPayoffMultiAttr(builder, node, treePreferences, -1);
			}
			else {
				appendPayoff(builder, node, treePreferences, treePreferences.getInt("mainPayoff"), PrefConst.Attributes.EV, store);
			}
		}

		// Always add extra payoffs if desired
		appendExtraPayoffs(builder, node, treePreferences, store);

		// Lines keep the order in which they were added; each already starts with a space.
		return builder.build().collect(Collectors.joining("\n"));
	}

	private static void appendPayoffBenCost(Stream.Builder<String> stream, TreeNode node, TreePreferences pfCache) {
		appendPayoff(stream, node, pfCache, pfCache.getInt("bcBenPayoff"), null, null);
		appendPayoff(stream, node, pfCache, pfCache.getInt("bcCostPayoff"), null, null);
	}

	private static void appendPayoffMultiAttr(Stream.Builder<String> stream, TreeNode node, TreePreferences pfCache, int skipPayoffNum) {
		final int payoffs = TreePreferencesUtils.getNumberOfEnabledPayoffs(pfCache.getPrefsSet());

		// Payoff numbers are one-based and inclusive; passing -1 skips none.
		for (int n = 1; n <= payoffs; ++n) {
			if (n != skipPayoffNum && pfCache.isPayoffWeighted(n)) {
				appendPayoff(stream, node, pfCache, n, null, null);
			}
		}
	}

	private static void appendPayoffCostEff(Stream.Builder<String> stream, TreeNode node, TreePreferences pfCache, EVStore store) {
	   final int costEffPayoffNum = pfCache.getInt("ceEffPayoff");

	   if (pfCache.getBoolean("useAttributesWeights")) {
		   // The effectiveness payoff is left out of the weighted list because it is appended on
		   // its own just below.
		   appendPayoffMultiAttr(stream, node, pfCache, costEffPayoffNum);
	   }
	   else {
		   appendPayoff(stream, node, pfCache, pfCache.getInt("ceCostPayoff"), PrefConst.Attributes.COST, store);
	   }

	   appendPayoff(stream, node, pfCache, costEffPayoffNum, PrefConst.Attributes.EFF, store);
	}

	private static void appendExtraPayoffs(Stream.Builder<String> stream, TreeNode node, TreePreferences pfCache, EVStore store) {
	   if (pfCache.getBoolean("displayExtraPayoffs")) {
		   // Under these calculation methods, weighted payoffs are left out of the extra list.
		   final boolean skipWeighted = pfCache.isMultiAttributeCalcMethod() || pfCache.isCEMultiCostCalcMethod();

			for (int n : pfCache.getExtraPayoffs()) {
				if (!skipWeighted || !pfCache.isPayoffWeighted(n)) {
					appendPayoff(stream, node, pfCache, n, null, store);
				}
			}
	   }
	}

	/**
	 * Appends a SINGLE payoff or attribute, depending on the provided attribute parameter.
	 */
	private static void appendPayoff(Stream.Builder<String> builder, TreeNode node, TreePreferences pfCache, int payoffNum, PrefConst.Attributes attr, EVStore store) {
		// With an EV store the calculated value is used, and the label gets an " EV" suffix;
		// without one the node's own expression is used.
		final String payoffValue = (store == null) ? getPayoff(node, payoffNum).orElse(null) : getValueFromEVStore(pfCache.getPrefsCache(), payoffNum, attr, store);

		if (payoffValue != null) {
			builder.add(" " + getPayoffName(pfCache, payoffNum) + ((store != null) ? " EV" : "") + ": " + payoffValue);
		}
	}

	private static String getValueFromEVStore(TreePreferencesCache pfCache, int payoffNum, PrefConst.Attributes attr, EVStore store) {
		if (attr == PrefConst.Attributes.EV) {
		 return pfCache.getNumericFormattingHelper().formatMainPayoff(pfCache, store.getEV(), false);
		}
		else if (attr == PrefConst.Attributes.COST) {
			return pfCache.getNumericFormattingHelper().formatCost(pfCache, store.getCost(), false);
		}
		else if (attr == PrefConst.Attributes.EFF) {
			return pfCache.getNumericFormattingHelper().formatEffectiveness(pfCache, store.getEff(), false);
		}
		else {
			// A null attribute means the value of payoff number payoffNum itself.
			return pfCache.getNumericFormattingHelper().formatPayoffN(pfCache, payoffNum, store.getExtra(payoffNum), false);
		}
	}

	/**
	 * Returns the compact string of the requested payoff, or an empty Optional if it is not found or empty.
	 */
	public static Optional<String> getPayoff(TreeNode node, int payoffNum) {
		// Only the first payoff with a matching set is used; an empty compact value becomes an
		// empty Optional, so no line is added.
		return node.getPayoffs().stream()
				.filter(payoff -> payoff.getSet() == payoffNum)
				.findFirst()
				.map(Payoff::getValue)
				.map(StringUtil::expressionToCompactString)
				.map(Strings::emptyToNull);
	}

	/**
	 * Returns the name of the given payoff.
	 *
	 * Can either be the default "Payoff x" or a user-assigned name.
	 */
	private static String getPayoffName(TreePreferences pfCache, int payoffNumber) {
		// "Payoff x" is the fallback name
		return pfCache.getPayoffName(payoffNumber, "Payoff " + payoffNumber);
	}
}
