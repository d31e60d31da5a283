package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.cohort;
import static com.dradalia.runtime.TestModels.document;
import static com.dradalia.runtime.TestModels.node;
import static com.dradalia.runtime.TestModels.numbered;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.MarkovCohortAnalysisJob;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportEditor;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;
import com.dradalia.treeagepro.util.Pair;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The ui.report bundle's BIRT chart viewers in the running program: the Markov state reward chart (report
 * "markov-graph-state-reward") opens in the report editor after a cohort analysis, and its viewer draws the chart on an
 * SWT image through the chart device "dv.SWT", as it does on screen and for the clipboard and image export.
 * The model: a chance node splits the cohort between two Markov models (Young, Old), each Well (reward 1 a cycle,
 * 10% die each cycle) and Dead, for 3 cycles.
 */
class ChartViewerInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    @Test
    void markovStateRewardChartIsDrawnOnAnSwtImage() throws Exception {
        WORKBENCH.runIn("com.dradalia.treeagepro.ui.report", Body.class);
    }

    public static final class Body implements Callable<Void> {
        static final TreeFactory F = TreeFactory.eINSTANCE;

        @Override
        public Void call() throws Exception {
            TreeNode root = node(NodeType.CHANCE_NODE, "Groups");
            markov(root, "Young");
            markov(root, "Old");
            TreeDocument doc = numbered(document(root));
            AnalysisReportEditorInput input = new AnalysisReportEditorInput(root, "markov-graph-state-reward", 0);
            input.setReportParameters(new ReportParameters());
            MarkovCohortAnalysisJob job = new MarkovCohortAnalysisJob(input);
            IStatus status = job.run(new NullProgressMonitor());
            assertTrue(status.isOK(), status::getMessage);
            job.storeData(new NullProgressMonitor(), input.getReportParameters());

            byte[][] png = new byte[1][];
            Exception[] failure = new Exception[1];
            PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                try {
                    var page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    ReportEditorFactory.openReportEditor(page, input);
                    IEditorPart editor = page.getActiveEditor();
                    assertInstanceOf(ReportEditor.class, editor);
                    ChartReportViewer viewer = editor.getAdapter(ChartReportViewer.class);
                    viewer.saveToImageAsync(null, 400, 300, new Pair<>(1.0, 1.0), (bytes, format) -> png[0] = bytes);
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            if (failure[0] != null) {
                throw failure[0];
            }
            // the viewer labels the series by Markov model and state with its own query on the cohort's table
            Object query = input.getReportParameters().getDataProviderParameters().get("query");
            assertTrue(String.valueOf(query).contains("CONCAT(MarkovName, ': ', State)"), String.valueOf(query));
            assertNotNull(png[0], "no chart drawn");
            ImageData image = new ImageLoader().load(new ByteArrayInputStream(png[0]))[0];
            Set<Integer> colours = new HashSet<>();
            for (int y = 0; y < image.height; y++) {
                for (int x = 0; x < image.width; x++) {
                    colours.add(image.getPixel(x, y));
                }
            }
            // background, axes and text, and the series' lines: far more than a blank image's one colour
            assertTrue(colours.size() > 5, colours.size() + " colours");
            return null;
        }

        /** A Markov model under the parent at probability 0.5: everyone starts Well; Well earns 1 a cycle. */
        static void markov(TreeNode parent, String label) {
            TreeNode markov = cohort(label, "3");
            markov.setProb(F.createProbability());
            markov.getProb().setValue("0.5");
            parent.getChildren().add(markov);
        }
    }
}
