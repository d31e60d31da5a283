package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionType;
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
import com.dradalia.treeagepro.d3js.JSBrowser;
import com.dradalia.treeagepro.analysis.montecarlo.MonteParams;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.report.actions.AbstractReportAction;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.MonteCarloBaseAction;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.MonteCarloTrialsAction;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityOneWayReportAction;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportEditor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import javafx.embed.swt.FXCanvas;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * The models the test bodies build. {@link OsgiRuntime#runIn} and {@link WorkbenchRuntime#runIn} define this class and
 * its nested classes again beside the body, so they are built of the bundle's classes. The class itself needs only the
 * tree model; {@link Trex} the diagram builder, {@link Analyses} the analysis and report bundles, {@link ReportSteps} the
 * report UI in the running workbench, {@link Workbooks} POI.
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

    /** A distribution sampler with the index, type and parameters (name, value, ...), added to the document. */
    public static void sampler(TreeDocument doc, String name, int index, DistributionType type, String... params) {
        DistributionSampler d = F.createDistributionSampler();
        d.setNameID(name);
        d.setIndex(index);
        d.setType(type);
        for (int i = 0; i < params.length; i += 2) {
            DistSampParameter p = F.createDistSampParameter();
            p.setName(params[i]);
            p.setValue(params[i + 1]);
            d.getParams().add(p);
        }
        doc.getDistributions().add(d);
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

    /** Workbooks the spreadsheet link tests link to, written in the test's JVM with POI. */
    public static final class Workbooks {
        private Workbooks() {
        }

        /**
         * An .xlsx workbook with the cells of the dlink.ooffice bundle's links.ods: Sheet1 B1 = 0.25 named Rate, B2 =
         * B1*2 named Doubled.
         */
        public static Path links(Path workbook) throws Exception {
            try (var wb = new XSSFWorkbook(); var out = Files.newOutputStream(workbook)) {
                var sheet = wb.createSheet("Sheet1");
                var first = sheet.createRow(0);
                first.createCell(0).setCellValue("rate");
                first.createCell(1).setCellValue(0.25);
                sheet.createRow(1).createCell(1).setCellFormula("B1*2");
                for (String[] n : new String[][] {{"Rate", "Sheet1!$B$1"}, {"Doubled", "Sheet1!$B$2"}}) {
                    var name = wb.createName();
                    name.setNameName(n[0]);
                    name.setRefersToFormula(n[1]);
                }
                wb.write(out);
            }
            return workbook;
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

    /**
     * The report actions' steps behind their licence checks and the UI the report tests read, in the running
     * workbench; needs the report UI bundle (ui.report) and its JavaScript chart browser.
     */
    public static final class ReportSteps {
        private ReportSteps() {
        }

        /** The sensitivity action's steps behind its licence check: its job with its listener, scheduled. */
        static Object runSensitivity(Object action, AnalysisReportEditorInput input) throws Exception {
            Job job = call(action, SensitivityOneWayReportAction.class, "createJob", input);
            call(action, SensitivityOneWayReportAction.class, "addJobChangeListener", input, job);
            job.schedule();
            return null;
        }

        /** What the script gives (split at |) in the web page of the editor's first JavaScript chart, once it gives something. */
        static List<String> chart(IEditorPart editor, String script) throws Exception {
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            while (true) {
                String result = ui(() -> {
                    FXCanvas canvas = find(editor.getSite().getShell(), FXCanvas.class);
                    Object value = canvas == null || canvas.getScene() == null ? null
                        : ((JSBrowser) canvas.getScene().getRoot()).getWebView().getEngine().executeScript(script);
                    return value == null ? "" : value.toString();
                });
                if (!result.isEmpty() && !result.equals("0")) {
                    return List.of(result.split("\\|"));
                }
                assertTrue(System.currentTimeMillis() < end, "the chart shows nothing");
                Thread.sleep(200);
            }
        }

        /** The model saved with its diagram as a workspace file and open in the tree editor, its root selected. */
        static void openModel(TreeDocument doc, String name) throws Exception {
            ui(() -> {
                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Models");
                if (!project.exists()) {
                    project.create(null);
                }
                project.open(null);
                IFile file = project.getFile(name + ".trex");
                Trex.save(doc, file.getLocation().toString());
                file.refreshLocal(IResource.DEPTH_ZERO, null);
                TreeDiagramEditor editor = (TreeDiagramEditor) IDE.openEditor(page(), file);
                editor.getDiagramGraphicalViewer().setSelection(new StructuredSelection(
                    ((TreeDocumentEditPart) editor.getDiagramEditPart()).getTreeDocumentEditPart().getChildren().get(0)));
                return null;
            });
        }

        /** The report action as the command's handler makes it, on the page of the tree editor. */
        static Object action(Class<?> type) throws Exception {
            return ui(() -> type.getConstructor(IWorkbenchPage.class).newInstance(page()));
        }

        /** Calls the action's step (declared by the class, with the arguments) on the UI thread. */
        @SuppressWarnings("unchecked")
        static <T> T call(Object action, Class<?> declaring, String step, Object... args) throws Exception {
            return ui(() -> {
                for (java.lang.reflect.Method m : declaring.getDeclaredMethods()) {
                    if (m.getName().equals(step) && m.getParameterCount() == args.length) {
                        m.setAccessible(true);
                        return (T) m.invoke(action, args);
                    }
                }
                throw new NoSuchMethodException(step);
            });
        }

        /**
         * The open model's (doc's) Monte Carlo trials (seed 3) run as the command does, with its strategies as the setup
         * dialog gives them, up to the dashboard it opens.
         */
        static IEditorPart dashboard(TreeDocument doc, int trials) throws Exception {
            Object action = action(MonteCarloTrialsAction.class);
            AnalysisReportEditorInput input = call(action, AbstractReportAction.class, "getReportDataContext");
            ReportParameters params = input.getReportParameters();
            params.putDataProviderParameter("seedRandomNumberGenerator", true);
            params.putDataProviderParameter("generatorSeed", 3);
            params.putDataProviderParameter("numTrials", trials);
            params.putDataProviderParameter("strategiesMap", MonteParams.getStrategiesMap(doc.getActiveRootNode()));
            return opened(() -> call(action, MonteCarloBaseAction.class, "doJob", input));
        }

        /** Runs the step, then waits for the report editor it opens (through its jobs). */
        static IEditorPart opened(Callable<?> step) throws Exception {
            IEditorPart before = ui(() -> page().getActiveEditor());
            step.call();
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2);
            while (true) {
                IEditorPart editor = ui(() -> page().getActiveEditor());
                if (editor != before && editor instanceof ReportEditor) {
                    return editor;
                }
                assertTrue(System.currentTimeMillis() < end, "no report opened");
                Thread.sleep(200);
            }
        }

        static IWorkbenchPage page() {
            return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        }

        static <T extends Control> List<T> findAll(Control control, Class<T> type) {
            List<T> found = new ArrayList<>();
            if (type.isInstance(control)) {
                found.add(type.cast(control));
            }
            if (control instanceof Composite composite) {
                for (Control child : composite.getChildren()) {
                    found.addAll(findAll(child, type));
                }
            }
            return found;
        }

        static <T extends Control> T find(Control control, Class<T> type) {
            if (type.isInstance(control) && control.isVisible()) {
                return type.cast(control);
            }
            if (control instanceof Composite composite) {
                for (Control child : composite.getChildren()) {
                    T found = find(child, type);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** The visible shell with the title, once it is open. */
        static Shell shell(String title) throws Exception {
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            while (true) {
                Shell shell = ui(() -> Arrays.stream(PlatformUI.getWorkbench().getDisplay().getShells())
                    .filter(s -> s.isVisible() && title.equals(s.getText())).findFirst().orElse(null));
                if (shell != null) {
                    return shell;
                }
                assertTrue(System.currentTimeMillis() < end, title + " not open");
                Thread.sleep(200);
            }
        }

        static Button button(Composite control, String label) {
            for (Button button : findAll(control, Button.class)) {
                if (label.equals(button.getText())) {
                    return button;
                }
            }
            throw new AssertionError("no button " + label);
        }

        /** The rows (header first) of the first NatTable the editor shows, once it shows one. */
        static List<List<String>> natTable(IEditorPart editor) throws Exception {
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            while (true) {
                List<List<String>> rows = ui(() -> {
                    NatTable table = find(editor.getSite().getShell(), NatTable.class);
                    if (table == null) {
                        return null;
                    }
                    List<List<String>> result = new ArrayList<>();
                    for (int r = 0; r < table.getRowCount(); r++) {
                        List<String> row = new ArrayList<>();
                        for (int c = 0; c < table.getColumnCount(); c++) {
                            Object value = table.getDataValueByPosition(c, r);
                            row.add(value == null ? "" : value.toString());
                        }
                        result.add(row);
                    }
                    return result;
                });
                if (rows != null && rows.size() > 1) {
                    return rows;
                }
                assertTrue(System.currentTimeMillis() < end, "no table shown");
                Thread.sleep(200);
            }
        }

        /** Runs on the UI thread; its result, or its failure rethrown here. */
        static <T> T ui(Callable<T> body) throws Exception {
            Object[] result = new Object[1];
            Exception[] failure = new Exception[1];
            PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                try {
                    result[0] = body.call();
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            if (failure[0] != null) {
                throw failure[0];
            }
            @SuppressWarnings("unchecked")
            T t = (T) result[0];
            return t;
        }
    }

    /** The tree editor steps of the editor job tests, on the display thread (a model file made from the EmptyTree template). */
    public static final class TreeEditing {
        private TreeEditing() {
        }

        /** What a test answers a dialog its body opens. */
        interface DialogAnswer {
            void answer(Shell shell, org.eclipse.jface.dialogs.Dialog dialog) throws Exception;
        }

        /**
         * Runs the body on the display thread; meanwhile each dialog it opens (progress dialogs aside) is handed to the
         * answer, or closed when answering fails (the failure kept with the dialogs). The body's result, or its failure
         * rethrown.
         */
        static <T> T runOnDisplay(Callable<T> body, DialogAnswer answer, List<String> dialogs) throws Exception {
            org.eclipse.swt.widgets.Display display = PlatformUI.getWorkbench().getDisplay();
            java.util.concurrent.CompletableFuture<T> result = new java.util.concurrent.CompletableFuture<>();
            display.asyncExec(() -> {
                try {
                    result.complete(body.call());
                } catch (Throwable t) {
                    result.completeExceptionally(t);
                }
            });
            long end = System.currentTimeMillis() + 90_000;
            while (!result.isDone() && System.currentTimeMillis() < end) {
                display.syncExec(() -> {
                    for (Shell shell : display.getShells()) {
                        if (shell.isVisible() && shell.getData() instanceof org.eclipse.jface.dialogs.Dialog dialog
                                && !(dialog instanceof org.eclipse.jface.dialogs.ProgressMonitorDialog)) {
                            try {
                                answer.answer(shell, dialog);
                            } catch (Exception e) {
                                dialogs.add(e.toString());
                                dialog.close();
                            }
                        }
                    }
                });
                Thread.sleep(200);
            }
            try {
                return result.get(1, TimeUnit.SECONDS);
            } catch (java.util.concurrent.ExecutionException e) {
                throw e.getCause() instanceof Exception ex ? ex : e;
            } catch (java.util.concurrent.TimeoutException e) {
                throw new AssertionError("not done; dialogs " + dialogs, e);
            }
        }

        /** Runs the events the last step queued (as the display would before the user's next step). */
        static void settle() {
            while (org.eclipse.swt.widgets.Display.getCurrent().readAndDispatch()) {
                // next event
            }
        }

        /** Runs an action's work as its handler would once the action is enabled (behind the enablement's gates). */
        static void run(Object action) throws Exception {
            for (Class<?> c = action.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    java.lang.reflect.Method doRun = c.getDeclaredMethod("doRun", org.eclipse.core.runtime.IProgressMonitor.class);
                    doRun.setAccessible(true);
                    doRun.invoke(action, new org.eclipse.core.runtime.NullProgressMonitor());
                    settle();
                    return;
                } catch (NoSuchMethodException e) {
                    // declared higher up
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ex ? ex : e;
                }
            }
            throw new NoSuchMethodException("doRun");
        }

        static IWorkbenchPage page() {
            return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
        }

        static TreeNode root() {
            return com.dradalia.treeagepro.ui.editors.util.EditorsUtil.getTreeDiagramDocument(
                com.dradalia.treeagepro.ui.editors.util.EditorsUtil.getActiveTreeDiagramEditor()).getActiveRootNode();
        }

        static com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart layer(TreeDiagramEditor editor) {
            return ((TreeDocumentEditPart) editor.getDiagramEditPart()).getTreeDocumentEditPart();
        }

        /** A new model file (Models/name.trex, from the EmptyTree template) open in the tree editor, its root selected. */
        static TreeDiagramEditor openModel(String name) throws Exception {
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Models");
            if (!project.exists()) {
                project.create(null);
            }
            project.open(null);
            IFile file = project.getFile(name + ".trex");
            try (java.io.InputStream template = com.dradalia.treeagepro.ui.Activator.getDefault().getBundle()
                    .getEntry("/tretemplates/EmptyTree.tretemplate").openStream()) {
                file.create(template, true, null);
            }
            TreeDiagramEditor editor = (TreeDiagramEditor) IDE.openEditor(page(), file);
            editor.getDiagramGraphicalViewer().setSelection(new StructuredSelection(layer(editor).getChildren().get(0)));
            settle();
            return editor;
        }

        /**
         * Adds what build makes under the root in one transaction, gives each node it returns its view in the tree layer
         * (as the editor's commands do) and lets the diagram show them; returns those views.
         */
        static List<org.eclipse.gmf.runtime.notation.View> addWithViews(TreeDiagramEditor editor,
                java.util.function.Function<TreeNode, List<TreeNode>> build) throws Exception {
            TreeNode root = root();
            var layer = layer(editor);
            List<org.eclipse.gmf.runtime.notation.View> views = new ArrayList<>();
            com.dradalia.treeagepro.core.util.EMFUtil.doInTransaction(root, false, () -> {
                for (TreeNode n : build.apply(root)) {
                    views.add(org.eclipse.gmf.runtime.diagram.core.services.ViewService.getInstance().createNode(
                        new org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter(n), layer.getNotationView(), n.getNodeType().toString(), -1, true,
                        com.dradalia.treeagepro.ui.Activator.PREFERENCES_HINT));
                }
            });
            layer.refresh();
            settle();
            return views;
        }

        /**
         * Installs the edit policies the tree layer and its node parts install when editing is licensed (in
         * createDefaultEditPolicies, behind LicenseModeUtil.canEdit): the tree policies of the layer with the semantic and
         * creation policies of its bases, and each node's policies (among them the forwarding of its requests to the layer).
         */
        static void editable(TreeDiagramEditor editor) throws Exception {
            com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart layer = layer(editor);
            layer.installEditPolicy("Tree Layout", new com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeLayoutEditPolicy());
            layer.installEditPolicy(org.eclipse.gmf.runtime.diagram.ui.editpolicies.EditPolicyRoles.SEMANTIC_ROLE, new org.eclipse.gmf.runtime.diagram.ui.editpolicies.SemanticEditPolicy());
            layer.installEditPolicy("CreationPolicy", new org.eclipse.gmf.runtime.diagram.ui.editpolicies.CreationEditPolicy());
            layer.installEditPolicy("ContainerEditPolicy", new com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeDocumentContainerEditPolicy());
            layer.installEditPolicy("Replace Semantic Node", new com.dradalia.treeagepro.ui.editors.diagram.editpolicies.ReplaceSemanticElementEditPolicy());
            layer.installEditPolicy("Tree Connections", new com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeConnectionsEditPolicy());
            layer.installEditPolicy("Clones Syncronizer", new com.dradalia.treeagepro.ui.editors.diagram.editpolicies.CloneSynchronizerEditPolicy());
            layer.installEditPolicy("Change Node Type", new com.dradalia.treeagepro.ui.editors.diagram.editpolicies.ChangeNodeTypeEditPolicy());
            layer.installEditPolicy("Change Node Coherence", new com.dradalia.treeagepro.ui.editors.diagram.editpolicies.ChangeNodeCoherencePolicy());
            layer.installEditPolicy("Markov External Subtree", new com.dradalia.treeagepro.ui.editors.diagram.editpolicies.ExternalSubtreeEditPolicy());
            layer.installEditPolicy("Expected Value Creator", new com.dradalia.treeagepro.ui.editors.diagram.editpolicies.ExpectedValueCreatorEditPolicy());
            java.lang.reflect.Field forwarded = com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart.class.getDeclaredField("forvardedPolicies");
            forwarded.setAccessible(true);
            java.lang.reflect.Method component = com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart.class.getDeclaredMethod("createComponentEditPolicy");
            component.setAccessible(true);
            var layout = Class.forName(com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart.class.getName() + "$TreeNodeLayoutEditPolicy").getDeclaredConstructor();
            layout.setAccessible(true);
            for (Object child : layer.getChildren()) {
                if (child instanceof com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart node) {
                    node.installEditPolicy("SemanticPolicy", new com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeNodeSemanticEditPolicy());
                    node.installEditPolicy("GraphicalNodeEditPolicy", new com.dradalia.treeagepro.ui.editors.diagram.editpolicies.BaseGraphicalNodeEditPolicy());
                    node.installEditPolicy("ContainerEditPolicy", new com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeNodeContainerEditPolicy());
                    node.installEditPolicy("ComponentEditPolicy", (org.eclipse.gef.EditPolicy) component.invoke(null));
                    node.installEditPolicy("LayoutEditPolicy", (org.eclipse.gef.EditPolicy) layout.newInstance());
                    node.installEditPolicy("Forward To Parent Policy", new com.dradalia.treeagepro.ui.editors.diagram.editpolicies.ForwardEditPolicy(layer, (Object[]) forwarded.get(null)));
                    node.installEditPolicy("Collapsible Body Policy", new com.dradalia.treeagepro.ui.editors.diagram.editpolicies.CollapsibleNodeEditPolicy());
                    node.installEditPolicy("Notes Binding", new com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeNodeNoteDragDropEditPolicy(node));
                }
            }
        }

        /** Adds a branch to the model (a change behind the editing gate), with its node id as the node edit helper gives it. */
        static TreeNode branch(TreeNode parent, NodeType type, String label, String prob, String payoff) {
            TreeNode n = payoff == null ? TestModels.branch(parent, type, label, prob) : TestModels.branch(parent, type, label, prob, payoff);
            n.setNameID(com.dradalia.treeagepro.core.util.SemanticUtil.generateNodeNameID(parent.getDocument()));
            return n;
        }

        static TreeNode branch(TreeNode parent, NodeType type, String label, String prob) {
            return branch(parent, type, label, prob, null);
        }
    }
}
