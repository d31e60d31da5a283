package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.branch;
import static com.dradalia.runtime.TestModels.decisionTree;
import static com.dradalia.runtime.TestModels.document;
import static com.dradalia.runtime.TestModels.node;
import static com.dradalia.runtime.TestModels.numbered;
import static com.dradalia.runtime.TestModels.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.runtime.TestModels.Trex;
import com.dradalia.treeagepro.oi.AnalysisType;
import com.dradalia.treeagepro.oi.DradaLiaProApplication;
import com.dradalia.treeagepro.oi.Report;
import com.dradalia.treeagepro.oi.Status;
import com.dradalia.treeagepro.oi.Tree;
import com.dradalia.treeagepro.oi.Variable;
import com.dradalia.treeagepro.oi.rmi.IApplication;
import com.dradalia.treeagepro.oi.rmi.INode;
import com.dradalia.treeagepro.oi.rmi.ITree;
import com.dradalia.treeagepro.oi.rmi.client.RMIClient;
import com.dradalia.treeagepro.oi.server.internal.Application;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The Object Interface (the oi and oi.server bundles) on a model in the running program (development mode; the OI
 * server bundle is started by the main UI's startup hook). A client on localhost opens a model file through the RMI
 * services the server binds, which reach the tree editor through the ui bundle's tree provider (the treeprovider
 * contribution), reads and sets a variable and reads the roll-back value. The install has no licence: the analyses are
 * refused by Tree.runAnalysis; behind that gate the analyses it dispatches to run on the open model (as the JSON-RPC
 * server does, on a server Application). The model: Treat (chance: Cured 100 with pCure, Not cured 50) against Wait
 * (60); pCure 0.3 at the root.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ObjectInterfaceModelInWorkbenchTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    static final String SERVER = "com.dradalia.treeagepro.oi.server";

    @Test
    @Order(1)
    void clientOpensAModelSetsAVariableAndGetsTheAnalysesNumbers() throws Exception {
        WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, Settle.class);
        WORKBENCH.runIn(SERVER, ModelCalls.class);
    }

    /**
     * The oi bundle's script engine, as the stored-analysis page runs a sequence's script (in a job, with the tree's
     * stored analyses and the UI runner): run("ExpectedValue") runs that stored analysis (expected value at the root)
     * on the model the first test left open (pCure 0.4), whose report shows Treat's 70; the object interface's runner
     * runs it by name too.
     */
    @Test
    @Order(2)
    void scriptEngineRunsAStoredAnalysisOfTheScript() throws Exception {
        List<String> shown = WORKBENCH.runIn("com.dradalia.treeagepro.ui.report", StoredAnalysisScript.class);
        assertTrue(shown.stream().anyMatch(text -> text.contains("EV = 70")), shown.toString());
    }

    /**
     * A script's client over JSON-RPC opens a model whose later branches have subtrees of their own, and gets its tree:
     * each node's type, id, label and children, without the parent.
     */
    @Test
    @Order(3)
    void jsonRpcClientOpensAModelAndGetsItsTree() throws Exception {
        String file = WORKBENCH.runIn(SERVER, BranchedModel.class);
        ObjectMapper mapper = new ObjectMapper();
        try (java.net.Socket socket = new java.net.Socket("localhost", 1200)) {
            JsonNode opened = ObjectInterfaceInOsgiTest.request(mapper, socket.getOutputStream(), socket.getInputStream(),
                "{\"jsonrpc\":\"2.0\",\"method\":\"Tree.openTree\",\"params\":[" + mapper.writeValueAsString(file) + "],\"id\":1}");
            assertEquals("true", String.valueOf(opened.get("result")), opened.toString());
            JsonNode tree = ObjectInterfaceInOsgiTest.request(mapper, socket.getOutputStream(), socket.getInputStream(),
                "{\"jsonrpc\":\"2.0\",\"method\":\"Tree.getDetachedTree\",\"params\":[],\"id\":2}");
            assertEquals(mapper.readTree("""
                {"type":"DecisionNode","id":"Node1","label":"Choice","children":[
                  {"type":"TerminalNode","id":"Node2","label":"Wait","children":[]},
                  {"type":"ChanceNode","id":"Node3","label":"Treat","children":[
                    {"type":"ChanceNode","id":"Node4","label":"Respond","children":[
                      {"type":"TerminalNode","id":"Node5","label":"Cured","children":[]},
                      {"type":"TerminalNode","id":"Node6","label":"Not cured","children":[]}]},
                    {"type":"TerminalNode","id":"Node7","label":"No response","children":[]}]}]}
                """), tree.get("result"), tree.toString());
        }
    }

    /** Choice: Wait, or Treat (chance: Respond (chance: Cured, Not cured), No response), saved as a .trex file. */
    public static final class BranchedModel implements Callable<String> {
        @Override
        public String call() throws Exception {
            TreeNode root = node(NodeType.DECISION_NODE, "Choice");
            branch(root, NodeType.TERMINAL_NODE, "Wait", null);
            TreeNode treat = branch(root, NodeType.CHANCE_NODE, "Treat", null);
            TreeNode respond = branch(treat, NodeType.CHANCE_NODE, "Respond", "0.5");
            branch(respond, NodeType.TERMINAL_NODE, "Cured", "0.5");
            branch(respond, NodeType.TERMINAL_NODE, "Not cured", "#");
            branch(treat, NodeType.TERMINAL_NODE, "No response", "#");
            String file = Files.createTempDirectory("oi").resolve("Branched.trex").toString();
            Trex.save(numbered(document(root)), file);
            return file;
        }
    }

    public static final class StoredAnalysisScript implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            org.eclipse.swt.widgets.Display display = org.eclipse.ui.PlatformUI.getWorkbench().getDisplay();
            TreeDocument[] doc = new TreeDocument[1];
            display.syncExec(() -> doc[0] = com.dradalia.treeagepro.ui.editors.util.EditorsUtil.getTreeDiagramDocument(
                com.dradalia.treeagepro.ui.editors.util.EditorsUtil.getActiveTreeDiagramEditor()));
            StoredAnalysisPrefs prefs = new StoredAnalysisPrefs(doc[0].getActivePreferencesSet());
            StoredAnalysisPrefs.StoredAnalysis ev = new StoredAnalysisPrefs.StoredAnalysis(StoredAnalysisPrefs.AnalysisType.ASIMPLE);
            ev.setName("ExpectedValue");
            ev.setMap(com.google.common.collect.ImmutableMap.of("analysis", "EV", "node", "$"));
            prefs.getItems().add(ev);
            // kept in the open model's preferences, as the stored-analysis page keeps it, in a write transaction
            var domain = (org.eclipse.emf.transaction.TransactionalEditingDomain) org.eclipse.emf.transaction.util.TransactionUtil.getEditingDomain(doc[0]);
            display.syncExec(() -> domain.getCommandStack().execute(new org.eclipse.emf.transaction.RecordingCommand(domain) {
                @Override
                protected void doExecute() {
                    prefs.saveItems();
                }
            }));
            var runner = com.dradalia.treeagepro.ui.reports.sequences.StoredAnalysisRunnerUI.get(doc[0], null);
            com.dradalia.treeagepro.oi.impl.ScriptEngine engine = new com.dradalia.treeagepro.oi.impl.ScriptEngine(prefs, runner);
            // then the object interface's runner finds it by name through the runner provider the ui.report bundle
            // contributes, on the tree provider's thread as the server's Tree service runs it behind its licence check
            var runner2 = new com.dradalia.treeagepro.report.util.ObjectInterfaceAnalysisRunner();
            runner2.setTreeProvider(new com.dradalia.treeagepro.ui.util.UITreeProvider());
            Report[] viaObjectInterface = new Report[1];
            java.util.concurrent.CompletableFuture<Void> done = java.util.concurrent.CompletableFuture.runAsync(() -> {
                try {
                    engine.eval("run(\"ExpectedValue\");");
                } catch (javax.script.ScriptException e) {
                    throw new IllegalStateException(e);
                }
                display.syncExec(() -> viaObjectInterface[0] = runner2.runStoredAnalysis("ExpectedValue", false));
            });
            List<String> shown = new java.util.ArrayList<>();
            long end = System.currentTimeMillis() + 60_000;
            while (!done.isDone() && System.currentTimeMillis() < end) {
                display.syncExec(() -> {
                    for (org.eclipse.swt.widgets.Shell shell : display.getShells()) {
                        if (shell.isVisible() && shell.getData() instanceof org.eclipse.jface.dialogs.Dialog dialog) {
                            shown.add(texts(shell));
                            dialog.close();
                        }
                    }
                });
                Thread.sleep(100);
            }
            done.get(1, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals(Status.OK, viaObjectInterface[0].getStatus(), viaObjectInterface[0].getMessage());
            return shown;
        }

        private static String texts(org.eclipse.swt.widgets.Composite composite) {
            StringBuilder text = new StringBuilder();
            for (org.eclipse.swt.widgets.Control c : composite.getChildren()) {
                if (c instanceof org.eclipse.swt.widgets.Label label) {
                    text.append(label.getText()).append('\n');
                } else if (c instanceof org.eclipse.swt.widgets.Text t) {
                    text.append(t.getText()).append('\n');
                } else if (c instanceof org.eclipse.swt.widgets.Composite child) {
                    text.append(texts(child));
                }
            }
            return text.toString();
        }
    }

    /**
     * The start's messages (dialogs) are closed and the workbench window is made the active one, as a user and a window
     * manager would leave it; the tree provider acts on the active window's tree editor.
     */
    public static final class Settle implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            org.eclipse.swt.widgets.Display display = org.eclipse.ui.PlatformUI.getWorkbench().getDisplay();
            for (int i = 0; i < 20; i++) {
                display.syncExec(() -> {
                    for (org.eclipse.swt.widgets.Shell shell : display.getShells()) {
                        if (shell.isVisible() && shell.getData() instanceof org.eclipse.jface.window.Window dialog
                            && !(dialog instanceof org.eclipse.ui.IWorkbenchWindow)) {
                            dialog.close();
                        }
                    }
                    org.eclipse.ui.PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell().forceActive();
                });
                Thread.sleep(100);
            }
            return null;
        }
    }

    public static final class ModelCalls implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            RMIClient client = server();
            String file = model();
            DradaLiaProApplication app = new DradaLiaProApplication((IApplication) client.lookupRemoteObject(IApplication.REGISTRY_NAME),
                (ITree) client.lookupRemoteObject("com.dradalia.treeagepro.oi.Tree"), (INode) client.lookupRemoteObject("com.dradalia.treeagepro.oi.Node"));
            Tree tree = app.getTree(file);
            assertTrue(tree.isValid(), file);
            assertEquals(file, tree.getFileName());

            Variable pCure = tree.getVariable("pCure");
            assertEquals("0.3", pCure.getRootDefinition().getValue());
            assertEquals(65, (Double) tree.getRoot().expVal().getValue("expectedValue"), 1e-9);
            pCure.getRootDefinition().setValue("0.4");
            tree.updateVariable(pCure);
            assertEquals("0.4", tree.getVariable("pCure").getRootDefinition().getValue());
            // Treat: 0.4 * 100 + 0.6 * 50
            assertEquals(70, (Double) tree.getRoot().expVal().getValue("expectedValue"), 1e-9);

            // the analyses are refused without a licence
            String root = tree.getRoot().getNameId();
            try {
                tree.runAnalysis(AnalysisType.rankings, Map.of(), tree.getRoot());
                throw new AssertionError("analysis ran without a licence");
            } catch (RuntimeException e) {
                assertEquals("The license does not support analysis.", e.getMessage());
            }

            // behind the gate: what Tree.runAnalysis dispatches to, on a server application's Tree service
            com.dradalia.treeagepro.oi.server.internal.Tree service = new Application().getTreeService();
            Report rollback = behindGate(service, "rollback", new Class<?>[] {boolean.class}, true);
            assertEquals(Status.OK, rollback.getStatus(), rollback.getMessage());
            List<List<Object>> ranks = behindGate(service, "rankings", root, Map.of()).getTextReport().getRows();
            assertEquals(List.of("Treat", 70.0, "Wait", 60.0), List.of(ranks.get(0).get(1), number(ranks.get(0).get(2)), ranks.get(1).get(1), number(ranks.get(1).get(2))));

            Report monteCarlo = behindGate(service, "monteCarlo", root, new HashMap<>(Map.of("ObjectInterface", "true", "trials", "200")));
            assertEquals(List.of("Statistic", "Treat", "Wait"), monteCarlo.getTextReport().getHeaders());
            Map<Object, List<Object>> stats = new HashMap<>();
            monteCarlo.getTextReport().getRows().forEach(row -> stats.put(row.get(0), row));
            assertEquals(List.of(200.0, 200.0), List.of(number(stats.get("Size (n)").get(1)), number(stats.get("Size (n)").get(2))));
            double mean = number(stats.get("Mean").get(1));
            assertTrue(mean > 55 && mean < 85, "Treat " + mean);
            assertEquals(60, number(stats.get("Mean").get(2)), 1e-9);
            assertEquals("1=Treat,2=Wait", monteCarlo.getValue("strategiesMap"));

            Report sensitivity = behindGate(service, "sensitivity", root,
                new HashMap<>(Map.of("ObjectInterface", "true", "variable", "pCure", "low", "0", "high", "1", "intervals", "2")));
            Map<String, Double> treat = new HashMap<>();
            for (List<Object> row : sensitivity.getTextReport().getRows()) {
                if ("Treat".equals(row.get(1))) {
                    treat.put(String.valueOf(row.get(0)), number(row.get(3)));
                }
            }
            // Treat at pCure 0, 0.5 and 1: 50, 75, 100
            assertEquals(Map.of("0.0", 50.0, "0.5", 75.0, "1.0", 100.0), treat);
            return null;
        }

        static double number(Object value) {
            return Double.parseDouble(String.valueOf(value));
        }

        static Report behindGate(Object service, String analysis, String node, Map<String, String> options) throws Exception {
            return behindGate(service, analysis, new Class<?>[] {String.class, Map.class}, node, options);
        }

        static Report behindGate(Object service, String analysis, Class<?>[] types, Object... args) throws Exception {
            Method m = service.getClass().getDeclaredMethod(analysis, types);
            m.setAccessible(true);
            try {
                return (Report) m.invoke(service, args);
            } catch (InvocationTargetException e) {
                throw (Exception) e.getCause();
            }
        }

        /** The RMI client of the server the program started, once its registry answers. */
        static RMIClient server() throws Exception {
            long end = System.currentTimeMillis() + 60_000;
            while (true) {
                RMIClient client = new RMIClient("localhost", RMIClient.localRmiPort);
                if (client.checkAvailability()) {
                    return client;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("Object Interface server not up", client.getError());
                }
                Thread.sleep(200);
            }
        }

        /** The model saved as a .trex file outside the workspace. */
        static String model() throws Exception {
            TreeDocument doc = numbered(decisionTree("pCure"));
            variable(doc, "pCure", "0.3");
            String file = Files.createTempDirectory("oi").resolve("Choice.trex").toString();
            Trex.save(doc, file);
            return file;
        }
    }
}
