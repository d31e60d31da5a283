/*
 * Builds, for one node, an ordered list pairing each tracker modification with its tracker
 * definition, its tracker variable and its parsed expression, then evaluates them in that order.
 * getTrackerParseables returns null when there are no modifications. Otherwise the constructor
 * resolves each one, records an error and stops at the first tracker name the document lacks, and
 * sorts by the tracker-modification-order preference. doTrackerActions gets the list from the node
 * proxy and parses every entry through one shared ParserBag, stopping at the first parse error.
 * updateTrackerValue writes each result into its tracker variable before the next entry is parsed
 * and echoes the value to debug output.
 */
package com.dradalia.treeagepro.analysis.node.internal;

import com.dradalia.model.tree.Debug;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParseableAnalyze;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.util.internal.DebugPaneConsole;
import com.dradalia.treeagepro.core.util.NodeStrings;
import com.dradalia.treeagepro.identifiers.TreeTracker;
import com.dradalia.treeagepro.identifiers.TreeTrackerTable;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * 	Info related to TreeTracker calculation on a node. This class provides a wrapped 
 *  List of related TreeTracker, Tracker, and ParseableAnalyze objects and takes care of 
 *  their ordering and parsing. 
 */
public final class TrackerParseableList {
	private static final class TrackerParseable implements Comparable<TrackerParseable> {
		private final Tracker tracker;
		private final TreeTracker treeTracker;
		private final ParseableAnalyze parseableAnalyze;
		private final int priority;
		
		private TrackerParseable(Tracker tracker, ParseableAnalyze parseableAnalyze, 
				TreeTracker treeTracker, int priority) {
			this.tracker = tracker;
			this.treeTracker = treeTracker;
			this.parseableAnalyze = parseableAnalyze;
			this.priority = priority;
		}
		
		/**
		 * For example, priorities 2 and 5 give -3, so the priority-2 entry sorts first. When
		 * priorities are not in use every priority is 0, so the order is by name alone.
		 */
		@Override
		public int compareTo(TrackerParseable that) {
			/**
			 * 	Comparison, priority first, then name order in tables
			 */
			int ret = this.priority - that.priority;
			if (ret == 0) {
				ret = StringUtil.getComparatorByNameID(false).compare(tracker, that.tracker);
			}
			return ret;
		}	
	}

	/**
	 * Filled only by the constructor, in the order in which doTrackerActions later evaluates the
	 * entries.
	 */
	private final ArrayList<TrackerParseable> trackerParseables = new ArrayList<TrackerParseable>();
	
	/**
	 * 	Get TrackerParseableList or null
	 */
	public static TrackerParseableList getTrackerParseables(List<TrackerModification> trackerModifications,
			AnalysisBase.CalcRequirements calcRequirements, IAnalysisNodeProxy nodeProxy) {
		 // null array or empty -> null value
		if (trackerModifications == null || trackerModifications.isEmpty()) return null;

		return new TrackerParseableList(trackerModifications, calcRequirements, nodeProxy);		
	}

	private TrackerParseableList(List<TrackerModification> trackerModifications, AnalysisBase.CalcRequirements calcRequirements, IAnalysisNodeProxy nodeProxy) {
		TreeDocument document = calcRequirements.getTreeDoc().getTreeDocument(); 
		TreeTrackerTable trackerTable = calcRequirements.getTreeGlobalsCache().getIdentifierTables().getTrackers();
	
		PrefConst.TrackerModificationOrder orderPref = calcRequirements.getSimInfoData().trackerModificationOrder();
		boolean usePriorities = orderPref == PrefConst.TrackerModificationOrder.PRIORITY_ASCENDING || 
				orderPref == PrefConst.TrackerModificationOrder.PRIORITY_DESCENDING;
		
		for (TrackerModification trackerMod : trackerModifications) {
			Tracker tracker = document.findTracker(trackerMod.getTracker());
			// The error is recorded on calcRequirements and construction stops. The list keeps
			// only the entries added before the missing tracker and is still returned to the
			// caller.
			if (tracker == null) {
				calcRequirements.setError("Invisible tracker modification exists at node '" + nodeProxy.getLabelTrimmed() + "':\n" +
					"\n" +
					"{T} " + trackerMod.getTracker() + " = " + trackerMod.getValue() + "\n" +
					"\n" +
					"No matching tracker name found in the tree. Please recreate a " +
					"tracker of the same name in the tree properties, to make modifications " +
					"visible. Then it can be deleted if not needed.", nodeProxy);
				return;
			}
			
			TreeTracker utrakker = trackerTable.getVariable(tracker.getNameID()); //unique tracker variable table entry 
			ParseableAnalyze parseableTracker = ParseableAnalyze.getInstance(trackerMod, calcRequirements.getTreeGlobalsCache().getTree().getNumericFormatting());
			// A priority of 0 for non-priority orders makes compareTo fall through to the name
			// comparison.
			int priority = usePriorities ? tracker.getPriority(): 0;
			this.trackerParseables.add(new TrackerParseable(tracker, parseableTracker, utrakker, priority));
		}

		if (trackerModifications.size()==1 || orderPref.equals(PrefConst.TrackerModificationOrder.MODEL_SIMPLE_ORDER)) {
			return; // a single modification or model order needs no sorting
		}
		
		// Sorting is ascending. The reverse alphabetical and descending priority modes then
		// reverse the whole list, so names that share a priority also come out in reverse order.
		Collections.sort(trackerParseables);
		if (orderPref.equals(PrefConst.TrackerModificationOrder.REVERSE_ALPHA_DEFAULT) || 
				orderPref.equals(PrefConst.TrackerModificationOrder.PRIORITY_DESCENDING)) {
			Collections.reverse(trackerParseables);		
		}
		this.trackerParseables.trimToSize(); // compact - frozen.
	}

	/**
	 * Runs only when both the Markov info and this node report trackers. A single ParserBag serves
	 * every modification, and the loop returns at the first one that leaves the bag in error, so
	 * later trackers keep their old values.
	 */
	public static void doTrackerActions(AnalysisBase.CalcRequirements calcRequirements, IAnalysisNodeProxy nodeProxy) {
		if (!calcRequirements.getMarkovInfoData().hasTrackers || !nodeProxy.hasTrackers()) return;

		TrackerParseableList trackerParseableList = nodeProxy.getTrackerParseables(calcRequirements);
		ParserBag bag = ParserBagFactory.getParserBag(nodeProxy, calcRequirements, NodeStrings.whatString(NodeStrings.PWhat.pwhat_tracker));
		for (TrackerParseable trackerParseable : trackerParseableList.trackerParseables) {
			updateTrackerValue(trackerParseable, calcRequirements, bag, nodeProxy);
			if (bag.isError()) {
				calcRequirements.setError(bag.getParserErrorInfo().getErrorDetails(), nodeProxy);
				return;
			}
		}
	}

	private static void updateTrackerValue(TrackerParseable trackerParseableList, AnalysisBase.CalcRequirements calcRequirements, ParserBag bag, IAnalysisNodeProxy nodeProxy) {
		// Each parser must update its tracker variable one at a time so the next parser can use any modified values
		TreeTracker trackerVariable = trackerParseableList.treeTracker;
		double newTrackerValue = bag.parseDouble(trackerParseableList.parseableAnalyze); 

		// update parser identifier
		String trackerName = trackerVariable.getName(); // for debug
		trackerVariable.setValueRawD(newTrackerValue);
        // The value is formatted to 9 digits only if a debug path actually asks for the string.
        Supplier<String> trackerValueString = () -> calcRequirements.getPrefs().getNumericFormatting().formatDouble(newTrackerValue, 9);
        // Global debug appends one line to the current thread's debug pane. Otherwise, selected
        // debug emits a parsing line for each of this node's modifications that names this
        // tracker, ignoring case, and is marked for debug.
        if (calcRequirements.isGlobalDebug() && calcRequirements.getDebugPaneParserInfo(bag).isValidDebugOutput(calcRequirements)) {
			String line = MessageFormat.format("'{T}' {0} = {1}", trackerName, trackerValueString.get());
			DebugPaneConsole.displayAnyInDebugPane(calcRequirements.getTreeGlobalsCachePreCalc().getThreadIndex(), "", line, false); // standard append to debug
        } else if (calcRequirements.isSelectedDebug()) {
			List<TrackerModification> nodeTrackerModifications = nodeProxy.getTreeNodeMaster().getTrackerModificationsOrNull();
			if (nodeTrackerModifications != null) {
				nodeTrackerModifications.stream()
					.filter(trackerModification -> trackerModification.getTracker().equalsIgnoreCase(trackerName))
					.filter(Debug::isDebug)
					.forEach(trackerModification -> calcRequirements.getDebugPaneParserInfo(bag).parsingLine(trackerName, trackerValueString.get(), 0));
			}
        }
	}
}
