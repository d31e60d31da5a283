/*
 * Checks the influence diagram model in two ways. The first test builds a container whose nodes,
 * branches, variable, arcs and influences are all created through the factory. It saves the
 * container as XMI to a byte stream, reloads it into a fresh resource set, and compares the result
 * with EcoreUtil.equals and with targeted checks. The second test attaches InfluenceAdapter to a
 * container and checks that each arc's influences follow branch additions and removals on its
 * nodes.
 */
package com.dradalia.treeagepro.indx.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.treeagepro.indx.model.impl.InfluenceAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.jupiter.api.Test;

class IndxModelTest {
	/**
	 * Every helper and test builds its objects through this single factory instance.
	 */
	private static final IndxFactory F = IndxFactory.eINSTANCE;

	/**
	 * One new Branch is created for each name, in order, and all branches are attached before the
	 * node joins the container.
	 */
	private static InfluenceNode node(Container c, String name, InfluenceNodeType type, String... branches) {
		InfluenceNode n = F.createInfluenceNode();
		n.setName(name);
		n.setType(type);
		for (String b : branches) {
			Branch branch = F.createBranch();
			branch.setName(b);
			n.getBranches().add(branch);
		}
		c.getNodes().add(n);
		return n;
	}

	/**
	 * The ends are set before the arc is added, and adapterFollowsBranchChanges relies on this
	 * order.
	 */
	private static InfluenceArc arc(Container c, InfluenceNode source, InfluenceNode target) {
		InfluenceArc a = F.createInfluenceArc();
		a.setSource(source);
		a.setTarget(target);
		c.getConnections().add(a);
		return a;
	}

	private static ResourceSet resourceSet() {
		ResourceSet rs = new ResourceSetImpl();
		// Each call returns a new resource set that maps the indx extension to XMI and registers
		// the package, so the loaded copy shares no objects with the saved one.
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("indx", new XMIResourceFactoryImpl());
		rs.getPackageRegistry().put(IndxPackage.eNS_URI, IndxPackage.eINSTANCE);
		return rs;
	}

	/** Job: build an influence diagram through the factory, save it as XMI and load it back. */
	@Test
	void savedDiagramReloadsEqual() throws Exception {
		Container c = F.createContainer();
		InfluenceNode decision = node(c, "Treat", InfluenceNodeType.DECISION, "Drug", "Surgery");
		InfluenceNode chance = node(c, "Outcome", InfluenceNodeType.CHANCE, "Well", "Sick", "Dead");
		InfluenceNode deterministic = node(c, "Cost", InfluenceNodeType.DETERMINISTIC);
		InfluenceNode value = node(c, "Utility", InfluenceNodeType.VALUE);
		chance.setComment("per year");

		Variable variable = F.createVariable();
		variable.setName("cost");
		variable.setValue("100");
		variable.setRange(new ValueRange(50, 150.5));
		c.getVariables().add(variable);
		deterministic.setVariable(variable);

		InfluenceArc custom = arc(c, decision, chance);
		custom.setName("treatment effect");
		Influence first = F.createInfluence();
		// Every attribute of this influence is given a non-default value, so each one must be
		// saved to survive the reload.
		first.setType(InfluenceType.CUSTOM);
		first.setProbs(false);
		first.setConditioningBranch(decision.getBranches().get(0));
		first.getConditionedBranches().addAll(List.of(chance.getBranches().get(0), chance.getBranches().get(2)));
		custom.getInfluences().add(first);
		custom.getInfluences().add(F.createInfluence()); // all defaults
		InfluenceArc gray = arc(c, chance, value);
		gray.setGray(true);
		arc(c, deterministic, value);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The URI only names the resource: save writes to the byte stream, and load reads from it.
		Resource saved = resourceSet().createResource(URI.createURI("mem:/test.indx"));
		saved.getContents().add(c);
		saved.save(out, null);

		Resource loaded = resourceSet().createResource(URI.createURI("mem:/test.indx"));
		loaded.load(new ByteArrayInputStream(out.toByteArray()), null);
		Container copy = (Container) loaded.getContents().get(0);

		assertNotSame(c, copy);
		// Compares the two trees structurally, including the references, and prints the XMI if the
		// check fails.
		assertTrue(EcoreUtil.equals(c, copy), () -> out.toString());

		// Index 2 is the deterministic node because the node list keeps insertion order.
		InfluenceNode copyDeterministic = (InfluenceNode) copy.getNodes().get(2);
		// The reloaded reference must resolve to the variable held by the copy, not to a separate
		// object.
		assertSame(copy.getVariables().get(0), copyDeterministic.getVariable());
		assertEquals(150.5, copyDeterministic.getVariable().getRange().getHighValue());
		Influence copyDefault = ((InfluenceArc) copy.getConnections().get(0)).getInfluences().get(1);
		// No attribute of this influence was set, so eIsSet is false for each one and the reload
		// yields SYMM, true and true from the defaults.
		assertEquals(InfluenceType.SYMM, copyDefault.getType());
		assertTrue(copyDefault.isProbs() && copyDefault.isValues());
		// The converter walks arcs from node.getSourceConnections(), which is not saved.
		assertEquals(2, copy.getNodes().get(1).getSourceConnections().size() + copy.getNodes().get(1).getTargetConnections().size());
	}

	/** Job: the editor's InfluenceAdapter keeps one influence per source branch as branches change. */
	@Test
	void adapterFollowsBranchChanges() {
		Container c = F.createContainer();
		InfluenceNode decision = node(c, "Treat", InfluenceNodeType.DECISION, "Drug", "Surgery");
		InfluenceNode chance = node(c, "Outcome", InfluenceNodeType.CHANCE, "Well", "Sick");
		c.eAdapters().add(new InfluenceAdapter(c));

		InfluenceArc a = arc(c, decision, chance);
		// The source node has two branches (Drug, Surgery), so the arc gets two influences.
		assertEquals(2, a.getInfluences().size());
		// A second arc from the same node: its ends are set (as CreateArcCommand does) before it is added.
		InfluenceNode value = node(c, "Utility", InfluenceNodeType.VALUE, "QALY");
		// The target has only one branch, yet the arc still gets two influences, because the count
		// follows the source node.
		assertEquals(2, arc(c, decision, value).getInfluences().size());

		Influence custom = a.getInfluences().get(0);
		custom.setType(InfluenceType.CUSTOM);
		custom.getConditionedBranches().addAll(chance.getBranches());

		Branch third = F.createBranch();
		decision.getBranches().add(third);
		// A third branch on the source raises the influences of arc a from 2 to 3.
		assertEquals(3, a.getInfluences().size());

		Branch sick = chance.getBranches().get(1);
		chance.getBranches().remove(sick);
		// Removing Sick from the target also removes it from the custom influence, so only Well
		// remains.
		assertEquals(List.of(chance.getBranches().get(0)), custom.getConditionedBranches());

		chance.getBranches().clear();
		// Once the target has no branches, arc a has no influences, even though the source still
		// has three branches.
		assertTrue(a.getInfluences().isEmpty());
	}
}
