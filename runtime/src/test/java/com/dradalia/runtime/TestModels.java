package com.dradalia.runtime;

import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.MarkovNonAbsorbingStateData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.TreeDiagramBuilder;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;
import com.dradalia.treeagepro.report.ReportParameters;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;

/**
 * The models the test bodies build. {@link OsgiRuntime#runIn} and {@link WorkbenchRuntime#runIn} define this class and
 * its nested classes again beside the body, so they are built of the bundle's classes. The class itself needs only the
 * tree model; {@link Trex} the diagram builder, {@link Analyses} the analysis and report bundles.
 */
public final class TestModels {
    static final TreeFactory F = TreeFactory.eINSTANCE;

    private TestModels() {
    }

    public static TreeNode node(NodeType type, String label) {
        TreeNode n = F.createTreeNode();
        n.setNodeType(type);
        n.setLabel(label);
        return n;
    }

    /** A child of the parent with the probability (none for null) and payoffs for sets 1, 2, ... */
    public static TreeNode branch(TreeNode parent, NodeType type, String label, String prob, String... payoffs) {
        TreeNode n = node(type, label);
        if (prob != null) {
            n.setProb(F.createProbability());
            n.getProb().setValue(prob);
        }
        for (int i = 0; i < payoffs.length; i++) {
            Payoff p = F.createPayoff();
            p.setSet(i + 1);
            p.setValue(payoffs[i]);
            n.getPayoffs().add(p);
        }
        parent.getChildren().add(n);
        return n;
    }

    /** A document of the root, with a preference set. */
    public static TreeDocument document(TreeNode root) {
        TreeDocument doc = F.createTreeDocument();
        doc.getPreferenceSets().add(F.createTreePreferencesSet());
        doc.getRoots().add(root);
        return doc;
    }

    /** The document with node ids as the editor gives them (Node1, Node2, ...). */
    public static TreeDocument numbered(TreeDocument doc) {
        int id = 1;
        for (TreeNode n : doc.getAllNodes()) {
            n.setNameID("Node" + id++);
        }
        return doc;
    }

    /** Treat (chance: Cured 100 with pCure, Not cured 50) against Wait (60). */
    public static TreeDocument decisionTree(String pCure) {
        TreeNode root = node(NodeType.DECISION_NODE, "Choice");
        TreeNode treat = branch(root, NodeType.CHANCE_NODE, "Treat", null);
        branch(treat, NodeType.TERMINAL_NODE, "Cured", pCure, "100");
        branch(treat, NodeType.TERMINAL_NODE, "Not cured", "#", "50");
        branch(root, NodeType.TERMINAL_NODE, "Wait", null, "60");
        return document(root);
    }

    /** A document variable defined at the root. */
    public static void variable(TreeDocument doc, String name, String value) {
        Variable v = F.createVariable();
        v.setNameID(name);
        doc.getVariables().add(v);
        VariableDefinition d = F.createVariableDefinition();
        d.setVariable(name);
        d.setValue(value);
        doc.getActiveRootNode().getDefinitions().add(d);
    }

    /** Everyone starts Well; each cycle 10% die, the rest stay; Well earns 1 per cycle; stop at the given stage. */
    public static TreeDocument markovModel(String stages) {
        return numbered(document(cohort("Cohort", stages)));
    }

    /** The Markov node of {@link #markovModel}, labelled, without a parent. */
    public static TreeNode cohort(String label, String stages) {
        TreeNode markov = node(NodeType.MARKOV_NODE, label);
        TerminationCondition term = F.createTerminationCondition();
        term.setSet(1);
        term.setValue("_stage >= " + stages);
        markov.getTerminations().add(term);
        TreeNode well = branch(markov, NodeType.CHANCE_NODE, "Well", "1");
        MarkovNonAbsorbingStateData wellData = F.createMarkovNonAbsorbingStateData();
        wellData.getRewards().add(rewards("1"));
        well.setMarkovData(wellData);
        jump(branch(well, NodeType.TERMINAL_NODE, "Stay", "0.9"), "Well");
        jump(branch(well, NodeType.TERMINAL_NODE, "Die", "0.1"), "Dead");
        TreeNode dead = branch(markov, NodeType.TERMINAL_NODE, "Dead", "0");
        MarkovStateData deadData = F.createMarkovStateData();
        deadData.getRewards().add(rewards("0"));
        dead.setMarkovData(deadData);
        return markov;
    }

    private static StateRewards rewards(String incr) {
        StateRewards r = F.createStateRewards();
        r.setSet(1);
        r.getInitOrAdd().setValue("0");
        r.getIncrOrAdd().setValue(incr);
        r.getFinalOrAdd().setValue("0");
        return r;
    }

    private static void jump(TreeNode transition, String state) {
        MarkovJumpTransitionData data = F.createMarkovJumpTransitionData();
        data.setMarkovJumpState(state);
        transition.setMarkovData(data);
    }

    /** Model files (.trex), as the diagram builder writes them. */
    public static final class Trex {
        private Trex() {
        }

        /** Saves the document with the diagram the builder makes for it. */
        public static void save(TreeDocument doc, String path) throws Exception {
            TreeDiagramBuilder builder = new TreeDiagramBuilder(doc);
            builder.build();
            builder.save(path);
        }

        /** The model file loaded: the document, then its diagram. */
        public static TreeDiagramResource load(String path) throws Exception {
            TreeDiagramResource resource = TreeDiagramResourceFactory.createTreeDiagramResource(URI.createFileURI(path));
            resource.load(null);
            return resource;
        }
    }

    /** What the analyses are handed. */
    public static final class Analyses {
        private Analyses() {
        }

        public static AnalysisNode root(TreeDocument doc) {
            return TreeDocumentProxy.getAdapter(doc).getRootAnalysisNode();
        }

        /** Dimension n of a sensitivity analysis as the dialogs hand it on (report parameters variable_n). */
        public static Map<String, Object> sensitivityRange(ReportParameters params, int n, String variable, double low,
            double high, int intervals) {
            Map<String, Object> dimension = new HashMap<>();
            dimension.put("variable", variable);
            dimension.put("rangeLo", low);
            dimension.put("rangeHi", high);
            dimension.put("intervals", intervals);
            params.putDataProviderParameter("variable_" + n, dimension);
            params.putDataProviderParameter("variablesNum", n + 1);
            return dimension;
        }
    }
}
