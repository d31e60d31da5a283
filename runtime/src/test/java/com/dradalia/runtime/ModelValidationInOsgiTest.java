/*
 * Runs the validation bundle's checks on small in-memory models, one scenario per test. Each test
 * stores a scenario name in a system property and runs the Checks job inside the validation
 * bundle, where call invokes the public method of that name by reflection. model() builds a chance
 * node with one branch lacking a probability and an unused variable, then builds its diagram.
 * run(job) collects every status a job reports, grouped by processor, and returns only after the
 * job has finished, so the scenarios can assert on complete lists.
 */
package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeDiagramBuilder;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.validation.ModelValidation;
import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationJob;
import com.dradalia.treeagepro.validation.ValidationStatus;
import com.dradalia.treeagepro.validation.ValidationStatus.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.eclipse.gmf.runtime.notation.Diagram;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The validation bundle: model validation with the checks registered on its validator extension point (inside OSGi). */
class ModelValidationInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    @Test
    void validatesAModelAndListsEachChecksFindings() throws Exception {
        run("validate");
    }

    @Test
    void checksAreListedAndEnabledThroughTheTreePreferences() throws Exception {
        run("preferences");
    }

    @Test
    void markovToExcelPreCheckRejectsCellLikeNames() throws Exception {
        run("excel");
    }

    @Test
    void faults() throws Exception {
        run("faults");
    }

    @Test
    void aSamplerWhoseCheckFailsIsAnErrorAndTheNextSamplerIsStillChecked() throws Exception {
        run("samplers");
    }

    private static void run(String scenario) throws Exception {
        // The property is the only channel from the test to the job, so it must be set before
        // runIn and cleared in finally so that a failing scenario does not leak its name into the
        // next test.
        System.setProperty(Checks.SCENARIO, scenario);
        try {
            OSGI.runIn("com.dradalia.treeagepro.validation", Checks.class);
        } finally {
            System.clearProperty(Checks.SCENARIO);
        }
    }

    public static final class Checks implements Callable<Void> {
        static final String SCENARIO = "validation.test.scenario";
        static final String PACKAGE = "com.dradalia.treeagepro.validation.processors.";

        @Override
        public Void call() throws Exception {
            // getMethod sees only public methods, so each scenario method must be public with no
            // parameters; an unknown name fails with NoSuchMethodException wrapped by the runtime.
            getClass().getMethod(System.getProperty(SCENARIO)).invoke(this);
            return null;
        }

        /** A chance node whose second branch has no probability, and a variable nothing uses. */
        static Diagram model() {
            TreeFactory f = TreeFactory.eINSTANCE;
            TreeNode root = f.createTreeNode();
            root.setNodeType(NodeType.CHANCE_NODE);
            TreeDocument doc = SemanticUtil.createDocument(root);
            // The second entry is null, so that branch gets no Probability object at all, which is
            // what the missing-probability check reports.
            for (String p : new String[] {"0.4", null}) {
                TreeNode branch = f.createTreeNode();
                branch.setNodeType(NodeType.TERMINAL_NODE);
                if (p != null) {
                    branch.setProb(f.createProbability());
                    branch.getProb().setValue(p);
                }
                root.getChildren().add(branch);
            }
            Variable unused = f.createVariable();
            unused.setNameID("unusedCost");
            doc.getVariables().add(unused);
            SemanticUtil.setupDocument(doc);
            TreeDiagramBuilder builder = new TreeDiagramBuilder(doc);
            builder.build();
            return builder.getDiagram();
        }

        /** Runs the job and collects the statuses each check sent, by processor class (simple name). */
        static Map<String, List<ValidationStatus>> run(ValidationJob job) throws InterruptedException {
            Map<String, List<ValidationStatus>> found = new java.util.LinkedHashMap<>();
            job.addValidationListener((config, status) -> found
                    .computeIfAbsent(config.getProcessorClass().substring(PACKAGE.length()), k -> new ArrayList<>()).add(status));
            job.schedule();
            // join blocks until the job ends, so every listener call has been made before the map
            // is returned.
            job.join();
            return found;
        }

        static List<Status> severities(List<ValidationStatus> statuses) {
            return statuses.stream().map(ValidationStatus::getSeverity).collect(Collectors.toList());
        }

        public void validate() throws Exception {
            Diagram diagram = model();
            TreeDocument doc = (TreeDocument) diagram.getElement();
            ValidationJob job = new ModelValidation().createValidationJob(null, diagram, doc.getActivePreferencesSet());
            Map<String, List<ValidationStatus>> found = run(job);
            // 14 is the number of checks registered on the extension point, each reporting at
            // least one status.
            assertEquals(14, found.size(), found::toString);
            List<ValidationStatus> prob = found.get("MissingProbabilityProcessor");
            // The sequence is START, a single VALIDATION_ERROR for the one branch without a
            // probability, then FINISH.
            assertEquals(List.of(Status.START, Status.VALIDATION_ERROR, Status.FINISH), severities(prob));
            // The finding carries the offending node itself: child 1, the branch created with a
            // null probability.
            assertSame(((TreeNode) doc.getActiveRootNode().getChildren().get(1)), prob.get(1).getExtendedData());
            assertEquals("Probability is missing.", prob.get(1).getMessage());
            assertTrue(found.get("UnusedVariablesProcessor").stream()
                    .anyMatch(s -> s.getSeverity() == Status.WARNING && s.getMessage().contains("unusedCost")), found::toString);
            // Both branches are terminal nodes, so the end-node check finds nothing and reports
            // SUCCESS between START and FINISH.
            assertEquals(List.of(Status.START, Status.SUCCESS, Status.FINISH), severities(found.get("EndNodesProcessor")));
        }

        public void preferences() throws Exception {
            Diagram diagram = model();
            TreeDocument doc = (TreeDocument) diagram.getElement();
            ModelValidation validation = new ModelValidation();
            List<ValidationConfig> configs = validation.getConfigs(doc.getActivePreferencesSet());
            assertEquals(14, configs.size());
            assertTrue(configs.stream().allMatch(ValidationConfig::isEnabled));
            // A check is switched off by a preference keyed by its full processor class name with
            // the value "false".
            TreePreferencesUtils.setPref(doc.getActivePreferencesSet(), PACKAGE + "MissingProbabilityProcessor", "false");
            // The configs are fetched again after the preference change; the list read before it
            // still shows the check enabled.
            ValidationConfig prob = validation.getConfigs(doc.getActivePreferencesSet()).stream()
                    .filter(c -> c.getProcessorClass().endsWith("MissingProbabilityProcessor")).findFirst().orElseThrow();
            assertFalse(prob.isEnabled());
            Map<String, List<ValidationStatus>> found = run(validation.createValidationJob("trex", diagram, doc.getActivePreferencesSet()));
            // 13 is the 14 registered checks minus the one disabled above, and the disabled one
            // sends no status at all.
            assertEquals(13, found.size());
            assertFalse(found.containsKey("MissingProbabilityProcessor"));
            // No registered check lists the "indx" file type, so none apply to it.
            assertTrue(validation.getConfigsForType("indx").isEmpty());
        }

        public void excel() throws Exception {
            TreeDocument doc = (TreeDocument) model().getElement();
            // "AB12" reads like a spreadsheet cell reference (column AB, row 12), the kind of
            // variable name the Markov-to-Excel check must reject.
            doc.getVariables().get(0).setNameID("AB12");
            ValidationConfig config = new ValidationConfig("Markov to Excel Conversion Validation",
                    PACKAGE + "ExcelConversionValidationProcessor", new String[] {"trex"}, "Tree Node");
            // This job is built on the document with one hand-made config, so only the Excel
            // conversion check runs.
            List<ValidationStatus> found = run(new ValidationJob(doc, List.of(config))).get("ExcelConversionValidationProcessor");
            assertTrue(found.stream().anyMatch(s -> s.getSeverity() == Status.VALIDATION_ERROR && String.valueOf(s.getMessage()).contains("AB12")),
                    () -> found.stream().map(ValidationStatus::getMessage).toList().toString());
        }

        public void faults() throws Exception {
            // a check that cannot be built is reported, and the others still run
            Diagram diagram = model();
            ValidationConfig missing = new ValidationConfig("Missing", PACKAGE + "NoSuchProcessor", new String[] {"trex"}, "x");
            ValidationConfig prob = new ValidationConfig("Probabilities", PACKAGE + "MissingProbabilityProcessor", new String[] {"trex"}, "x");
            Map<String, List<ValidationStatus>> found = run(new ValidationJob(diagram, List.of(missing, prob)));
            // A class that cannot be loaded produces a single PROCESSOR_ERROR, with no START or
            // FINISH around it.
            assertEquals(List.of(Status.PROCESSOR_ERROR), severities(found.get("NoSuchProcessor")));
            // The second config still runs after the first fails, and its finding is at index 1,
            // after START.
            assertEquals(Status.VALIDATION_ERROR, found.get("MissingProbabilityProcessor").get(1).getSeverity());

            // a jump-state finding says so (not "payoff is missing")
            TreeDocument doc = (TreeDocument) diagram.getElement();
            TreeNode root = doc.getActiveRootNode();
            // The root becomes a Markov node whose one state is a chance node with Markov state
            // data and a terminal child that has no jump state set.
            root.setNodeType(NodeType.MARKOV_NODE);
            TreeNode state = TreeFactory.eINSTANCE.createTreeNode();
            state.setNodeType(NodeType.CHANCE_NODE);
            state.setMarkovData(TreeFactory.eINSTANCE.createMarkovStateData());
            TreeNode terminal = TreeFactory.eINSTANCE.createTreeNode();
            terminal.setNodeType(NodeType.TERMINAL_NODE);
            state.getChildren().add(terminal);
            root.getChildren().add(state);
            // setupDocument runs again after the tree was changed, before the next job.
            SemanticUtil.setupDocument(doc);
            ValidationConfig jump = new ValidationConfig("Jumps", PACKAGE + "MissingJumpStateProcessor", new String[] {"trex"}, "x");
            List<ValidationStatus> jumps = run(new ValidationJob(diagram, List.of(jump))).get("MissingJumpStateProcessor");
            assertEquals(List.of(Status.START, Status.VALIDATION_ERROR, Status.FINISH), severities(jumps));
            assertEquals("Jump state is missing.", jumps.get(1).getMessage());
            // The finding points at the terminal node, the node lacking the jump state.
            assertSame(terminal, jumps.get(1).getExtendedData());
        }

        /**
         * A multi-normal sampler as the distributions dialog writes it, whose matrix an object interface client then set
         * to numbers ([[1,0.5],[0.5,1]], the dialog writes quoted cells), and a normal sampler whose mean uses zzz, which
         * is defined nowhere: the matrix check fails on the first, which is an error of that sampler, and the second is
         * still checked; the run does not report success.
         */
        public void samplers() throws Exception {
            Diagram diagram = model();
            TreeDocument doc = (TreeDocument) diagram.getElement();
            // Parameters are given as name and value pairs; the matrix cells are bare numbers,
            // unlike the quoted Mean and SD cells.
            TestModels.sampler(doc, "Risks", 1, DistributionType.MULTI_NORMAL, "Type", "\"COVARIANCE\"", "Mean", "[[\"0\",\"0\"]]",
                "SD", "[[\"1\",\"1\"]]", "Matrix", "[[1,0.5],[0.5,1]]", "MatrixVariateNames", "");
            TestModels.sampler(doc, "Cost", 2, DistributionType.NORMAL, "subtype", "0", "mean", "zzz", "stddev", "1");
            ValidationConfig samplers = new ValidationConfig("Distributions", PACKAGE + "DistributionParametersProcessor",
                new String[] {"trex"}, "x");
            List<ValidationStatus> found = run(new ValidationJob(diagram, List.of(samplers))).get("DistributionParametersProcessor");
            List<String> messages = found.stream().map(s -> s.getSeverity() + " " + s.getMessage()).toList();
            // One VALIDATION_ERROR per sampler, Risks before Cost, so the failing matrix check
            // does not stop the second sampler from being checked, and no SUCCESS appears.
            assertEquals(List.of(Status.START, Status.VALIDATION_ERROR, Status.VALIDATION_ERROR, Status.FINISH), severities(found),
                messages::toString);
            // The first error is prefixed with its sampler's name, "Risks".
            assertTrue(found.get(1).getMessage().startsWith("Risks: "), messages::toString);
            // The second error names both the sampler and the undefined name it uses.
            assertTrue(found.get(2).getMessage().contains("\"Cost\" uses \"zzz\""), messages::toString);
        }
    }
}
