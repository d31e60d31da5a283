/*
 * Pins down rules outside the generated accessors that other code relies on. These cover
 * TreeNode's numeric feature IDs, clone-master indexes, preference sets that ignore case, and the
 * search and rewrite of expression text. They also cover tracker modifications held in Markov
 * data, removal of a mirrored correlation, one-line labels, and edits routed through the broker's
 * resource owner. Most tests start from TreeModelJobsTest.smallTree and assume its shape: five
 * nodes, pA defined twice, and one table, tracker and distribution.
 */
package com.dradalia.model.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.event.TreeDocumentEventBroker;
import com.dradalia.model.tree.event.TreeDocumentParseablesAdapter;
import com.dradalia.model.tree.impl.TreeNodeImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Rules of the hand-written operations that callers rely on.
 */
class TreeModelRulesTest {

	private static final TreeFactory F = TreeFactory.eINSTANCE;

	@Test
	void numericFeatureIdsOfTreeNodeMatchTheirCallers() {
		TreeDocument doc = TreeModelJobsTest.smallTree();
		TreeNode root = doc.getActiveRootNode();
		TreeNode terminal = root.getChildren().get(0).getChildren().get(0);
		// Gives the root a value in the features the loop below unsets, so each unset has
		// something to remove.
		root.setMarkovData(F.createMarkovAnalysisData());
		root.getTerminations().add(F.createTerminationCondition());
		root.setProb(F.createProbability());

		// TreeDiagramEditor.clearTreeResources
		for (TreeNode node : doc.getAllNodes()) {
			// The IDs are raw ints, so renumbering TreeNode's features would unset other features
			// with no compile error. The assertions after the loop tie these IDs to their effects.
			for (int id : new int[] { 14, 15, 17, 13, 18, 16, 8 }) {
				((TreeNodeImpl) node).eUnset(id);
			}
		}
		assertNull(root.getProb());
		assertNull(root.getMarkovData());
		assertTrue(root.getChildren().isEmpty() && root.getDefinitions().isEmpty() && root.getTerminations().isEmpty()
				&& root.getResampledDistributions().isEmpty());
		assertFalse(terminal.isSetPayoffs());
		// The terminal ends up with no parent as well as no payoffs.
		assertNull(terminal.getParent());

		// ExpectedValueLabelParser relabels on 3, 4, 10 and 18
		assertEquals(TreePackage.TREE_NODE__ATTRIBUTES, 3);
		assertEquals(TreePackage.TREE_NODE__DOCUMENT, 4);
		assertEquals(TreePackage.TREE_NODE__NODE_TYPE, 10);
		assertEquals(TreePackage.TREE_NODE__PAYOFFS, 18);
	}

	@Test
	void cloneMastersAreFoundByIndex() {
		TreeDocument doc = TreeModelJobsTest.smallTree();
		TreeNode master = doc.getActiveRootNode().getChildren().get(0);
		TreeNode copy = doc.getActiveRootNode().getChildren().get(1);
		// No node has a clone master index yet, so the first free index is 1.
		assertEquals(1, doc.getFreeCloneMasterIndex());

		master.setCloneMasterIndex(1);
		master.setCloneMasterName("shared");
		doc.getAllNodes().get(4).setCloneMasterIndex(2);
		// With indexes 1 and 2 taken, the next free index is 3.
		assertEquals(3, doc.getFreeCloneMasterIndex());
		assertNull(copy.getCloneMaster());

		// Attaching to index 1 finds A. Attaching to 7, which no node holds, gives null instead of
		// failing.
		copy.setAttachToCloneMaster(1);
		assertSame(master, copy.getCloneMaster());
		copy.setAttachToCloneMaster(7);
		assertNull(copy.getCloneMaster());
	}

	@Test
	void preferencesIgnoreCase() {
		TreePreferencesSet set = F.createTreePreferencesSet();
		set.putIgnoreCase(pref("mainPayoff", "1"));
		set.putIgnoreCase(pref("calcType", "simple"));
		// A name that matches in another case replaces the old entry in its place. The call
		// returns the old preference, the list stays at two entries, and position 0 takes the new
		// spelling, MAINPAYOFF.
		Preference replaced = set.putIgnoreCase(pref("MAINPAYOFF", "2"));

		assertEquals("1", replaced.getValue());
		assertEquals(2, set.getPrefs().size());
		assertEquals("MAINPAYOFF", set.getPrefs().get(0).getName());
		assertEquals("2", set.getIgnoreCase("mainpayoff").getValue());
		Map<String, Preference> map = set.getMapIgnoreCase();
		// The map's keys are lower-cased and follow the list order.
		assertEquals(List.of("mainpayoff", "calctype"), new ArrayList<>(map.keySet()));
		// removeIgnoreCase returns the removed preference, whose name keeps its stored spelling.
		assertEquals("calcType", set.removeIgnoreCase("CALCTYPE").getName());
		assertNull(set.getIgnoreCase("calcType"));
	}

	private static Preference pref(String name, String value) {
		Preference pref = F.createPreference();
		pref.setName(name);
		pref.setValue(value);
		return pref;
	}

	@Test
	void parseablesAreSearchedAndEdited() {
		TreeDocument doc = TreeModelJobsTest.smallTree();
		TreeNode terminal = doc.getAllNodes().get(2);
		Payoff other = F.createPayoff();
		other.setValue("pAB + cost.pA");
		terminal.getPayoffs().add(other);
		TreeDocumentParseablesAdapter adapter = doc.getDocumentParseablesAdapter();

		// two definitions of pA plus the two probabilities naming it; "pAB" and "cost.pA" are other names
		List<Parseable> uses = adapter.findTreeElementUses(doc.findVariable("pA"), -1);
		// The four uses are the two definitions and the two terminal probabilities.
		assertEquals(4, uses.size());
		assertFalse(uses.contains(other));
		// A non-negative second argument narrows the search: with 1, only one of the four uses
		// remains.
		assertEquals(1, adapter.findTreeElementUses(doc.findVariable("pA"), 1).size());
		// No parseable names the tracker, so the search for it is empty.
		assertTrue(adapter.findTreeElementUses(doc.getTrackers().get(0), -1).isEmpty());

		// With a word-character name pattern followed by an opening bracket, only tCost in the
		// mean parameter matches. The result maps that name to the list of parseables using it.
		Map<String, Object> tables = adapter.findTreeElementUses("[\\w_]+", "\\[");
		assertEquals(List.of("tCost"), new ArrayList<>(tables.keySet()));
		assertEquals(List.of(doc.getDistributions().get(0).getParams().get(0)), tables.get("tCost"));

		terminal.getPayoffs().get(0).setValue("1.5*cost");
		// The dot is replaced as literal text, not as a regex, in every parseable of the document,
		// so "1.5" becomes "1,5" and "cost.pA" becomes "cost,pA".
		adapter.replaceStringInParseable(".", ",");
		assertEquals("1,5*cost", terminal.getPayoffs().get(0).getValue());
		assertEquals("pAB + cost,pA", other.getValue());
	}

	@Test
	void trackerModificationsLiveInTheAnalysisData() {
		TreeDocument doc = TreeModelJobsTest.smallTree();
		TreeNode node = doc.getActiveRootNode();
		Tracker tracker = doc.getTrackers().get(0);
		// Without Markov data a node has neither a modifications list nor a matching modification.
		assertNull(node.getTrackerModificationsOrNull());
		assertNull(node.findTrackerModification(tracker));

		MarkovStateData data = F.createMarkovStateData();
		node.setMarkovData(data);
		TrackerModification modification = F.createTrackerModification();
		// The modification names the tracker as Visits while the tracker is visits, and the lookup
		// still matches it.
		modification.setTracker("Visits");
		data.getModifications().add(modification);

		assertSame(modification, node.findTrackerModification(tracker));
		// The container is the tree node, not the MarkovStateData that holds the modification
		// directly.
		assertSame(node, modification.getContainer());
		assertEquals(1, node.getTrackerModificationsOrNull().size());

		StateRewards rewards = F.createStateRewards();
		data.getRewards().add(rewards);
		// getRateOrAdd creates the rate reward on the first call and returns the same object after
		// that.
		StateReward rate = rewards.getRateOrAdd();
		assertSame(rate, rewards.getRateOrAdd());
		assertSame(rewards, rate.getContainer());
	}

	@Test
	void removeCorrelationDropsOnlyTheMirror() {
		Variable a = F.createVariable();
		Variable b = F.createVariable();
		Correlation ab = correlation(b, CorrelationType.POSITIVE);
		a.getCorrelations().add(ab);
		b.getCorrelations().add(correlation(a, CorrelationType.POSITIVE));
		b.getCorrelations().add(correlation(a, CorrelationType.NEGATIVE));

		// Removing ab from a keeps a's own entry and removes from b only the mirror of the same
		// type, POSITIVE, so b's NEGATIVE correlation stays.
		a.removeCorrelation(ab);

		assertEquals(List.of(ab), a.getCorrelations());
		assertEquals(1, b.getCorrelations().size());
		assertEquals(CorrelationType.NEGATIVE, b.getCorrelations().get(0).getType());
	}

	private static Correlation correlation(Variable to, CorrelationType type) {
		Correlation correlation = F.createCorrelation();
		correlation.setVariable(to);
		correlation.setType(type);
		return correlation;
	}

	@Test
	void labelsAreTrimmedToOneLine() {
		TreeNode node = F.createTreeNode();
		// A label that was never set trims to the empty string, not null.
		assertEquals("", node.getLabelTrimmed());
		node.setLabel("  Treat\r\nearly\n");
		// Line breaks become single spaces and both ends are trimmed: "  Treat\r\nearly\n" gives
		// "Treat early".
		assertEquals("Treat early", node.getLabelTrimmed());
	}

	@Test
	void changesOfAnalysisCodeGoThroughTheResourceOwner() {
		TreeDocument doc = TreeModelJobsTest.smallTree();
		TreeDocumentEventBroker broker = doc.getDocumentEventBroker();
		Table table = F.createTable();

		// With no resource owner set, addEObject applies the change at once, and the new table
		// lands after the existing one at index 1.
		broker.addEObject(doc, TreePackage.Literals.TREE_DOCUMENT__TABLES, table, null);
		assertSame(table, doc.getTables().get(1));

		List<TreeDocumentEventBroker.ChangeEObject> handed = new ArrayList<>();
		// Once an owner is set, the broker hands the owner a ChangeEObject instead of editing the
		// model.
		broker.setResourceOwner((observable, arg) -> handed.add((TreeDocumentEventBroker.ChangeEObject) observable));
		long stamp = doc.getModificationStamp();
		broker.addEObject(table, TreePackage.Literals.TABLE__ROWS, List.of(F.createTableRow()), null);

		// The owner received exactly one change for the table, while the rows stay empty and the
		// modification stamp is unchanged.
		assertEquals(1, handed.size());
		assertSame(table, handed.get(0).elementToEdit);
		assertTrue(table.getRows().isEmpty());
		assertEquals(stamp, doc.getModificationStamp());
	}
}
