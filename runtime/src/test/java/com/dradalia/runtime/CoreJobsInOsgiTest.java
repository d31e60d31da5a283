/*
 * Runs two bodies in separate bundles through OsgiRuntime. One finds the jdt bundle's
 * "org.eclipse.ui.startup" contribution, runs it, and checks that the default Java VM keeps its
 * id. The other adds five named, indexed distributions to a fresh document and builds identifier
 * tables for its root. It then checks means, densities, CDFs and sample means against closed
 * forms, and checks that formulas reach the same samplers. A distribution with an invalid shape is
 * only refused when it is used.
 */
package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.montecarlo.DistSamplerAnalyze;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.util.math.RegionalSettings;
import com.dradalia.treeagepro.util.math.distributions.Distribution;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.ui.IStartup;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The api bundle's probability distributions and the jdt bundle's startup hook inside OSGi. Their only sampler is the
 * analysis bundle's, so the body runs there and reaches them the way the tree-elements editor and the distribution
 * dialogs do: the identifier tables built for a document hold one sampler per distribution of the document.
 */
class CoreJobsInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    @Test
    void distributionsAreSampledWithTheirDensityCdfAndMean() throws Exception {
        OSGI.runIn("com.dradalia.treeagepro.analysis", Distributions.class);
    }

    @Test
    void startupHookKeepsTheDefaultJavaVm() throws Exception {
        OSGI.runIn("com.dradalia.treeagepro.jdt", JavaVm.class);
    }

    /**
     * The jdt bundle's startup hook, found through the workbench's startup extension as the workbench finds it. JDT has
     * detected the running Java as the default VM, so the hook leaves it in place.
     */
    public static final class JavaVm implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            // Stays null if the jdt bundle contributes no startup class, so the earlyStartup call
            // then throws and fails the test; with several contributions the last one wins.
            IStartup hook = null;
            for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup")) {
                if ("com.dradalia.treeagepro.jdt".equals(e.getContributor().getName())) {
                    hook = (IStartup) e.createExecutableExtension("class");
                }
            }
            IVMInstall before = JavaRuntime.getDefaultVMInstall();
            // The check needs a default VM whose install location is an existing directory; the id
            // comparison below is then against this VM.
            assertTrue(before != null && before.getInstallLocation().isDirectory());
            hook.earlyStartup();
            assertEquals(before.getId(), JavaRuntime.getDefaultVMInstall().getId());
            return null;
        }
    }

    public static final class Distributions implements Callable<Void> {
        @Override
        public Void call() {
            TreeNode root = TreeFactory.eINSTANCE.createTreeNode();
            root.setNodeType(NodeType.CHANCE_NODE);
            TreeDocument doc = SemanticUtil.createDocument(root);
            // Arguments are name, index, type, then parameter name/value pairs; index 1 is what
            // "DistProb(1; 12)" refers to below.
            TestModels.sampler(doc, "dNormal", 1, DistributionType.NORMAL, "mean", "10", "stddev", "2");
            TestModels.sampler(doc, "dGamma", 2, DistributionType.GAMMA, "alpha", "4", "lambda", "0.5");
            TestModels.sampler(doc, "dBeta", 3, DistributionType.BETA, "subtype", "2", "alpha", "8", "beta", "4");
            // Alpha -1 is not rejected when it is added or when the tables are built; the refusal
            // is checked at the end.
            TestModels.sampler(doc, "dBad", 4, DistributionType.GAMMA, "alpha", "-1", "lambda", "1");
            TestModels.sampler(doc, "dPoisson", 5, DistributionType.POISSON, "subtype", "0", "lambda", "1000");
            // Built after all five samplers are added, since the tables hold one sampler per
            // distribution present in the document.
            ParserIdentifierTables ids = TreeNodeProxyUtilities.newIdentifierTables(root);

            Distribution normal = distribution(ids, "dNormal");
            assertEquals(10, normal.expVal(0), 1e-12);
            // Density at the mean is 1/(σ√(2π)) with σ = 2, about 0.19947; the CDF at 12 is Φ(1),
            // one σ above the mean.
            assertEquals(1 / (2 * Math.sqrt(2 * Math.PI)), normal.density(10, 0), 1e-12);
            assertEquals(0.8413447, normal.cumulativeProb(12, 0), 1e-6);
            assertSampleMean(normal, 10, 0.1);

            Distribution gamma = distribution(ids, "dGamma");
            // Rate form: mean α/λ = 4/0.5 = 8; density at 8 is λ^α x^(α−1) e^(−λx)/Γ(α) =
            // 0.5⁴·8³·e⁻⁴/3!.
            assertEquals(8, gamma.expVal(0), 1e-12);
            assertEquals(Math.pow(0.5, 4) * 8 * 8 * 8 * Math.exp(-4) / 6, gamma.density(8, 0), 1e-12);
            // With integer α = 4 the CDF is 1 − e^(−λx) Σ_{k=0..3} (λx)^k/k!; λx = 4 gives the
            // terms 1, 4, 8 and 32/3.
            assertEquals(1 - Math.exp(-4) * (1 + 4 + 8 + 32 / 3.0), gamma.cumulativeProb(8, 0), 1e-9);
            assertSampleMean(gamma, 8, 0.2);

            Distribution beta = distribution(ids, "dBeta");
            // Mean α/(α+β) = 8/12; valueAt(0.5) is the quantile, so its CDF must return 0.5.
            assertEquals(8 / 12.0, beta.expVal(0), 1e-12);
            assertEquals(0.5, beta.cumulativeProb(beta.valueAt(0.5, 0), 0), 1e-9);
            assertSampleMean(beta, 8 / 12.0, 0.01);

            // a rate whose e^-rate is below the smallest double is still sampled
            Distribution poisson = distribution(ids, "dPoisson");
            // The preemptive timeout fails the test if sampling never returns; the tolerance of 1
            // is about 4.5 standard errors, since √(1000/20000) ≈ 0.22.
            assertTimeoutPreemptively(Duration.ofSeconds(60), () -> assertSampleMean(poisson, 1000, 1));

            // formulas reach the same samplers by index or name
            Evaluator formulas = Evaluator.create(root, new NumericFormatting(new RegionalSettings(Locale.US)));
            assertEquals(normal.cumulativeProb(12, 0), formulas.evaluateNumeric("DistProb(1; 12)", ids), 1e-12);
            assertEquals(gamma.valueAt(0.9, 0), formulas.evaluateNumeric("DistValue(\"dGamma\"; 0.9)", ids), 1e-12);

            // a shape that must be positive is refused when the distribution is used
            Distribution bad = distribution(ids, "dBad");
            // The shape is only checked when the distribution is used: sample() throws with a
            // message containing "not positive", and expVal(0) throws too.
            RuntimeException refused = assertThrows(RuntimeException.class, bad::sample);
            assertTrue(refused.getMessage().contains("not positive"), refused::getMessage);
            assertThrows(RuntimeException.class, () -> bad.expVal(0));
            return null;
        }

        private static Distribution distribution(ParserIdentifierTables ids, String name) {
            // Table lookups use the lower-cased name, and the entry is cast to the analysis
            // bundle's sampler to get its distribution.
            return ((DistSamplerAnalyze) ids.getDistribution(name.toLowerCase())).getDistribution();
        }

        private static void assertSampleMean(Distribution d, double mean, double tolerance) {
            double sum = 0;
            // With 20000 draws the standard error is σ/√n ≈ σ/141: about 0.014 for the normal,
            // 0.028 for the gamma (σ = 4) and 0.0009 for the beta (σ ≈ 0.13), far inside the
            // tolerances passed in.
            int n = 20000;
            for (int i = 0; i < n; i++) {
                sum += d.sample();
            }
            assertEquals(mean, sum / n, tolerance);
        }
    }
}
