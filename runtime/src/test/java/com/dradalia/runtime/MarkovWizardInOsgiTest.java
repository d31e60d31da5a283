package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The ui.markov bundle: the Markov model wizard's last step ("Create a new Markov Tree") in the running program: from
 * the wizard's default data (Pre-Progression, Post-Progression, Dead; time horizon 120) its model generator builds the
 * Markov tree and opens it in the tree diagram editor.
 */
class MarkovWizardInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    @Test
    void wizardBuildsAMarkovModelAndOpensIt() throws Exception {
        WORKBENCH.runIn("com.dradalia.treeagepro.ui.markov", CreateMarkovTree.class);
    }

    @Test
    void horizonOfAThousandStagesIsWrittenInFull() throws Exception {
        WORKBENCH.runIn("com.dradalia.treeagepro.ui.markov", ThousandStages.class);
    }

    /** The generator writes the horizon 1000 as "1000" (a compact number format wrote "1K"). */
    public static final class ThousandStages implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            Class<?> dataClass = Class.forName(CreateMarkovTree.WIZARD + "MarkovWizardData");
            Constructor<?> newData = dataClass.getDeclaredConstructor();
            newData.setAccessible(true);
            Object data = newData.newInstance();
            var horizon = dataClass.getDeclaredField("timeHorizon");
            horizon.setAccessible(true);
            horizon.setDouble(data, 1000);
            Method generate = Class.forName(CreateMarkovTree.WIZARD + "MarkovModelWizardModelGenerator")
                    .getDeclaredMethod("generateTreeDocument", dataClass, boolean.class);
            generate.setAccessible(true);
            TreeDocument doc = (TreeDocument) generate.invoke(null, data, true);
            assertEquals("_stage = 1000", doc.getActiveRootNode().getChildren().get(0).getTerminations().get(0).getValue());
            return null;
        }
    }

    public static final class CreateMarkovTree implements Callable<Void> {
        private static final String WIZARD = "com.dradalia.treeagepro.ui.markov.wizard.";

        @Override
        public Void call() throws Exception {
            // the wizard's data and generator are package-private: reached as the wizard dialog reaches them
            Class<?> dataClass = Class.forName(WIZARD + "MarkovWizardData");
            Constructor<?> newData = dataClass.getDeclaredConstructor();
            newData.setAccessible(true);
            Object data = newData.newInstance();
            Method generate = Class.forName(WIZARD + "MarkovModelWizardModelGenerator")
                    .getDeclaredMethod("generateMarkovTree", dataClass);
            generate.setAccessible(true);

            Object[] result = new Object[2];
            // asynchronously: on a failure the generator shows an error dialog, which would block a syncExec
            CountDownLatch done = new CountDownLatch(1);
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                try {
                    result[0] = generate.invoke(null, data);
                    result[1] = EditorsUtil.getActiveTreeDiagramDocument();
                } catch (InvocationTargetException e) {
                    result[0] = e.getCause();
                } catch (ReflectiveOperationException e) {
                    result[0] = e;
                } finally {
                    done.countDown();
                }
            });
            if (!done.await(1, TimeUnit.MINUTES)) {
                // the error dialog's own event loop runs this: close it, so the workbench can close
                var display = PlatformUI.getWorkbench().getDisplay();
                display.syncExec(() -> display.getActiveShell().close());
                throw new AssertionError("the generator did not return: it showed an error (see the log)");
            }
            if (result[0] instanceof Throwable t) {
                throw new AssertionError(t);
            }
            assertEquals(Boolean.TRUE, result[0]);
            TreeDocument doc = (TreeDocument) result[1];
            assertNotNull(doc, "the new Markov tree is open in the active editor");

            TreeNode root = doc.getActiveRootNode();
            assertEquals(NodeType.DECISION_NODE, root.getNodeType());
            TreeNode markov = root.getChildren().get(0);
            assertEquals(NodeType.MARKOV_NODE, markov.getNodeType());
            assertEquals("_stage = 120", markov.getTerminations().get(0).getValue());
            List<TreeNode> states = markov.getChildren();
            assertEquals(List.of("Pre-Progression", "Post-Progression", "Dead"),
                    states.stream().map(TreeNode::getLabelTrimmed).toList());
            // the cohort starts in the first state
            assertEquals(List.of("1", "0", "0"), states.stream().map(s -> s.getProb().getValue()).toList());
            // each named transition's probability is a variable p<short name>; the unnamed one (staying) is left to the user
            assertEquals(java.util.Arrays.asList(null, "pProgress", "pDie_Pre_Prog"),
                    states.get(0).getChildren().stream().map(t -> t.getProb() == null ? null : t.getProb().getValue()).toList());
            assertEquals(List.of("pDie_Post_Prog", "pDie_Pre_Prog", "pProgress"),
                    doc.getVariables().stream().map(Variable::getNameID).sorted().toList());
            return null;
        }
    }
}
