/*
 * Exercises the tree model from start to finish. smallTree builds a five-node document through the
 * factory, and each test builds its own copy, so no test sees another's edits. The tests check
 * navigation and lookups that ignore case, an XMI save and reload that gives an equal document,
 * and the delivery of change and highlight notifications through the document's event broker. They
 * also check reflective get, set and unset through the package literals. Recorder keeps what
 * reaches the listener, so the assertions can run after the edits.
 */
package com.dradalia.model.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.event.HighlightNotification;
import com.dradalia.model.tree.event.IChangeListener;
import com.dradalia.model.tree.event.IHighlightListener;
import com.dradalia.model.tree.event.TreeDocumentEventBroker;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the tree model: building a document, saving and loading it, events, reflective access.
 */
class TreeModelJobsTest {

	/**
	 * One factory instance that every helper and test uses to create model objects.
	 */
	private static final TreeFactory F = TreeFactory.eINSTANCE;

	/** A decision node with two chance branches ending in terminal nodes, a variable, a table, a tracker, a distribution. */
	static TreeDocument smallTree() {
		// The categories root is set first because the variable is attached to it at the end of
		// the build.
		TreeDocument doc = F.createTreeDocument();
		doc.setCategoriesRoot(F.createCategory());
		// A single preferences set, which buildsSmallTreeThroughFactory expects to be reported as
		// the active one.
		TreePreferencesSet prefs = F.createTreePreferencesSet();
		prefs.setNameID("default");
		Preference pref = F.createPreference();
		pref.setName("mainPayoff");
		pref.setValue("1");
		prefs.getPrefs().add(pref);
		doc.getPreferenceSets().add(prefs);

		// The decision node is the only root, so getActiveRootNode returns it in every test.
		TreeNode decision = node(NodeType.DECISION_NODE, "Decision");
		doc.getRoots().add(decision);
		// Two chance branches, A and B, each hold one terminal, which gives five nodes with the
		// decision node. The tests expect index 2 of getAllNodes to be the first terminal, "A
		// end".
		for (String name : new String[] { "A", "B" }) {
			TreeNode chance = node(NodeType.CHANCE_NODE, name);
			decision.getChildren().add(chance);
			TreeNode terminal = node(NodeType.TERMINAL_NODE, name + " end");
			Probability prob = F.createProbability();
			// Both terminals name pA in their probability, and the parseables test counts these as
			// two of the variable's uses.
			prob.setValue("pA");
			terminal.setProb(prob);
			Payoff payoff = F.createPayoff();
			payoff.setSet(1);
			// The payoff expression is stored as text and is not evaluated while the model is
			// built.
			payoff.setValue("cost*2");
			terminal.getPayoffs().add(payoff);
			chance.getChildren().add(terminal);
		}

		Variable variable = F.createVariable();
		variable.setNameID("pA");
		variable.setLabel("probability of A");
		doc.getVariables().add(variable);
		// pA is defined twice: 0.3 on the decision node and 0.6 on chance node B, so a lookup from
		// B must find B's own value.
		decision.getDefinitions().add(definition("pA", "0.3"));
		decision.getChildren().get(1).getDefinitions().add(definition("pA", "0.6"));

		Table table = F.createTable();
		table.setNameID("tCost");
		table.setLookupMethod(TableMissingRowColLookup.ROW_COL_INTERPOLATE);
		// Row i holds two copies of 10*i, so row 2 holds [20.0, 20.0], which the reload test
		// checks.
		for (int i = 0; i < 3; i++) {
			TableRow row = F.createTableRow();
			row.setIndex(i);
			row.getValues().add(10.0 * i);
			row.getValues().add(10.0 * i);
			table.getRows().add(row);
		}
		doc.getTables().add(table);

		Tracker tracker = F.createTracker();
		tracker.setNameID("visits");
		tracker.setDefaultValue(0.5);
		doc.getTrackers().add(tracker);

		DistributionSampler dist = F.createDistributionSampler();
		dist.setNameID("dCost");
		dist.setIndex(1);
		dist.setType(DistributionType.NORMAL);
		dist.setSamplingRate(DistributionSamplingRate.SAMPLE1ST_ORDER_TRIALS);
		DistSampParameter mean = F.createDistSampParameter();
		mean.setName("mean");
		// The mean parameter reads table tCost with brackets, and the parseables test finds this
		// parameter as the only use of tCost.
		mean.setValue("tCost[1; 1]");
		dist.getParams().add(mean);
		doc.getDistributions().add(dist);
		// The sampler is contained in the document and also referenced by the decision node. After
		// a reload the test expects both to be the same object, so the reference must resolve
		// inside the loaded resource.
		decision.getResampledDistributions().add(dist);
		variable.getCategories().add(doc.getCategoriesRoot());
		return doc;
	}

	static TreeNode node(NodeType type, String label) {
		TreeNode node = F.createTreeNode();
		node.setNodeType(type);
		node.setLabel(label);
		return node;
	}

	static VariableDefinition definition(String variable, String value) {
		VariableDefinition definition = F.createVariableDefinition();
		definition.setVariable(variable);
		definition.setValue(value);
		return definition;
	}

	@Test
	void buildsSmallTreeThroughFactory() {
		TreeDocument doc = smallTree();

		TreeNode root = doc.getActiveRootNode();
		assertEquals(NodeType.DECISION_NODE, root.getNodeType());
		assertTrue(root.isRoot());
		// Counts the decision node, two chance nodes and two terminals.
		assertEquals(5, doc.getAllNodes().size());
		TreeNode terminal = root.getChildren().get(0).getChildren().get(0);
		assertSame(root.getChildren().get(0), terminal.getParent());
		assertSame(doc, terminal.getDocument());
		// Lookups by name ignore case: PA, pa, tcost and VISITS find the objects stored as pA,
		// tCost and visits.
		assertSame(doc.getVariables().get(0), doc.findVariable("PA"));
		assertEquals("0.6", root.getChildren().get(1).findVariableDefinition(doc.findVariable("pa")).getValue());
		// A definition's container is the node whose definitions list holds it.
		assertSame(root, root.getDefinitions().get(0).getContainer());
		assertSame(doc.getTables().get(0), doc.findTable("tcost"));
		assertSame(doc.getTrackers().get(0), doc.findTracker("VISITS"));
		assertSame(doc.getDistributions().get(0), doc.findDistribution("dCost"));
		assertSame(doc.getPreferenceSets().get(0), doc.getActivePreferencesSet());
	}

	@Test
	void savesToXmiAndLoadsBackEqual(@TempDir Path dir) throws Exception {
		TreeDocument doc = smallTree();
		// The trex extension lets the extension map below pick the XMI factory for this file.
		URI uri = URI.createFileURI(dir.resolve("small.trex").toString());

		ResourceSet saveSet = new ResourceSetImpl();
		// The factory registration belongs to this resource set only, which is why the load set
		// repeats it.
		saveSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("trex", new XMIResourceFactoryImpl());
		Resource out = saveSet.createResource(uri);
		out.getContents().add(doc);
		out.save(null);
		// The saved text must name the package namespace URI so that a loader can map the elements
		// back to this package.
		assertTrue(Files.readString(dir.resolve("small.trex")).contains(TreePackage.eNS_URI));

		// A fresh resource set makes getResource read the file instead of returning the resource
		// already held in memory.
		ResourceSet loadSet = new ResourceSetImpl();
		loadSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("trex", new XMIResourceFactoryImpl());
		Resource in = loadSet.getResource(uri, true);
		EObject loaded = in.getContents().get(0);

		// EcoreUtil.equals compares contents and values in depth, not object identity.
		assertTrue(EcoreUtil.equals(doc, loaded));
		TreeDocument loadedDoc = (TreeDocument) loaded;
		assertSame(loadedDoc.getDistributions().get(0), loadedDoc.getActiveRootNode().getResampledDistributions().get(0));
		assertEquals(List.of(20.0, 20.0), loadedDoc.getTables().get(0).getRows().get(2).getValues());
	}

	/**
	 * onChange gets no argument, so it reads the current notification back from the broker. The
	 * broker field must therefore be set before any event fires.
	 */
	static class Recorder implements IChangeListener, IHighlightListener {
		final List<Notification> changes = new ArrayList<>();
		final List<Object> highlights = new ArrayList<>();
		TreeDocumentEventBroker broker;

		@Override
		public void onChange() {
			changes.add(broker.getOnChangeNotification());
		}

		@Override
		public void onHighlight(Object element) {
			highlights.add(element);
		}
	}

	@Test
	void changeAndHighlightEventsReachListener() {
		TreeDocument doc = smallTree();
		TreeNode node = doc.getActiveRootNode().getChildren().get(1);
		Recorder recorder = new Recorder();
		recorder.broker = doc.getDocumentEventBroker();
		// Registers for changes relevant to node B only, so the later edit of the decision node's
		// definition must not reach the recorder.
		recorder.broker.addVariablesAndMarkovChangeListener(recorder, node);

		node.findVariableDefinition("pA").setValue("0.7");
		doc.getActiveRootNode().getDefinitions().get(0).setValue("0.1");

		// Only B's edit arrives. Outside a delivery the broker reports no current notification.
		assertEquals(1, recorder.changes.size());
		assertEquals("0.7", recorder.changes.get(0).getNewValue());
		assertNull(recorder.broker.getOnChangeNotification());

		Variable variable = doc.getVariables().get(0);
		// A highlight notification carries TRUE to highlight and FALSE to clear. The listener
		// receives the element and then null, and neither one counts as a change.
		variable.eNotify(new HighlightNotification(variable, null, Boolean.TRUE));
		variable.eNotify(new HighlightNotification(variable, null, Boolean.FALSE));
		assertEquals(java.util.Arrays.asList(variable, null), recorder.highlights);
		assertEquals(1, recorder.changes.size());
	}

	@Test
	void reflectiveAccessByLiterals() {
		TreeDocument doc = smallTree();
		TreeNode terminal = doc.getAllNodes().get(2);

		// CLONE_MASTER_INDEX is unsettable, so after eUnset isSetCloneMasterIndex reports false
		// instead of only returning a default.
		terminal.eSet(TreePackage.Literals.TREE_NODE__CLONE_MASTER_INDEX, 3);
		assertTrue(terminal.eIsSet(TreePackage.Literals.TREE_NODE__CLONE_MASTER_INDEX));
		assertEquals(3, terminal.eGet(TreePackage.Literals.TREE_NODE__CLONE_MASTER_INDEX));
		terminal.eUnset(TreePackage.Literals.TREE_NODE__CLONE_MASTER_INDEX);
		assertFalse(terminal.isSetCloneMasterIndex());

		// The payoffs list counts as set because smallTree added a payoff to this terminal.
		assertTrue(terminal.eIsSet(TreePackage.Literals.TREE_NODE__PAYOFFS));
		terminal.eUnset(TreePackage.Literals.TREE_NODE__PAYOFFS);
		assertFalse(terminal.isSetPayoffs());

		terminal.eSet(TreePackage.Literals.TREE_ELEMENT__LABEL, "renamed");
		assertEquals("renamed", terminal.getLabel());
		terminal.getProb().eSet(TreePackage.Literals.PROBABILITY__VALUE, "1-pA");
		assertEquals("1-pA", terminal.getProb().getValue());
		// The document feature can be read reflectively and gives the owning document.
		assertSame(doc, terminal.eGet(TreePackage.Literals.TREE_ELEMENT__DOCUMENT));
		assertEquals(NodeType.TERMINAL_NODE, terminal.eGet(TreePackage.Literals.TREE_NODE__NODE_TYPE));

		TableRow row = doc.getTables().get(0).getRows().get(1);
		// eSet on a many-valued feature replaces the whole content with the given values, and
		// duplicates are kept.
		row.eSet(TreePackage.Literals.TABLE_ROW__VALUES, List.of(1.0, 2.0, 2.0));
		assertEquals(List.of(1.0, 2.0, 2.0), row.getValues());

		// EcoreUtil.create builds an instance from the class literal without calling a factory
		// method by name.
		DESJumpTransitionData jump = (DESJumpTransitionData) EcoreUtil.create(TreePackage.Literals.DES_JUMP_TRANSITION_DATA);
		jump.eSet(TreePackage.Literals.DES_JUMP_TRANSITION_DATA__DES_JUMP_STATE, " Dead ");
		// getDESJumpStateTrimmed returns the state with the surrounding spaces removed.
		assertEquals("Dead", jump.getDESJumpStateTrimmed());
		assertNotNull(EcoreUtil.create(TreePackage.Literals.DES_TRANSITION_DATA));

		// Unsetting a containment list on the document empties it.
		doc.eUnset(TreePackage.Literals.TREE_DOCUMENT__TABLES);
		assertTrue(doc.getTables().isEmpty());
	}
}
