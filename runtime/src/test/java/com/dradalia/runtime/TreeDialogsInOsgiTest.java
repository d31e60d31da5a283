package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.nebula.widgets.richtext.RichTextEditor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.impl.TreeDocumentImpl;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.PayoffsData;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoPrefs.ParentIndexChild;
import com.dradalia.treeagepro.preferences.PrefConst.CalcType;
import com.dradalia.treeagepro.ui.dialogs.DefineTerminationDialog;
import com.dradalia.treeagepro.ui.dialogs.DistributionsDialog;
import com.dradalia.treeagepro.ui.dialogs.bayes.BayesRevisionDialog;
import com.dradalia.treeagepro.ui.dialogs.JumpStateDialog;
import com.dradalia.treeagepro.ui.dialogs.MultiPayoffsDialog;
import com.dradalia.treeagepro.ui.dialogs.PayoffsDialog;
import com.dradalia.treeagepro.ui.dialogs.nodecomments.NodeCommentsDialog;
import com.dradalia.treeagepro.ui.dialogs.pages.ReplaceRegionalSettingsDialog;
import com.dradalia.treeagepro.ui.dialogs.tables.TableDialog;
import com.dradalia.treeagepro.ui.dialogs.variables.AddChangeTrackerDialog;
import com.dradalia.treeagepro.ui.dialogs.variables.AddChangeVariableDialog;
import com.dradalia.treeagepro.ui.dialogs.variables.VariableGeneralPropertiesPage;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables.ExportTablesDialog;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables.ImportTablesDialog;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables.rows.RowsEditor;
import com.dradalia.treeagepro.ui.editors.multipage.TreePackageCreator;
import com.dradalia.treeagepro.ui.editors.multipage.TreePackageEditor;
import com.dradalia.treeagepro.ui.editors.tables.TablesEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

/**
 * The tree editor's definition and node dialogs, the tables dialogs, the global tables and package editors, the
 * formula content assist, zoom and back/forward navigation in the running program (development mode, no licence), on a model the test makes from the
 * EmptyTree template. The dialogs are opened as their actions open them (the actions' editing gate is passed over) and
 * driven through their widgets; refusals of the unlicensed install are the tested answers where the dialog asks.
 */
class TreeDialogsInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    /** Runs the body on the display thread; a message dialog that opens meanwhile is closed, its texts kept. */
    abstract static class OnDisplay implements Callable<List<Object>> {
        final List<String> dialogs = new ArrayList<>();

        abstract List<Object> onDisplay() throws Exception;

        @Override
        public List<Object> call() throws Exception {
            Display display = PlatformUI.getWorkbench().getDisplay();
            CompletableFuture<List<Object>> result = new CompletableFuture<>();
            display.asyncExec(() -> {
                try {
                    result.complete(onDisplay());
                } catch (Throwable t) {
                    result.completeExceptionally(t);
                }
            });
            long end = System.currentTimeMillis() + 60_000;
            while (!result.isDone() && System.currentTimeMillis() < end) {
                display.syncExec(() -> {
                    for (Shell shell : display.getShells()) {
                        if (shell.isVisible() && shell.getData() instanceof Dialog dialog && !OPENED.contains(dialog)) {
                            dialogs.add(texts(shell));
                            dialog.close();
                        }
                    }
                });
                Thread.sleep(100);
            }
            try {
                List<Object> answer = new ArrayList<>(result.get(1, TimeUnit.SECONDS));
                answer.add(dialogs);
                return answer;
            } catch (ExecutionException e) {
                throw e.getCause() instanceof Exception ex ? ex : e;
            }
        }

        private static String texts(Composite composite) {
            StringBuilder text = new StringBuilder();
            for (Control c : composite.getChildren()) {
                if (c instanceof Label label) {
                    text.append(label.getText()).append('\n');
                } else if (c instanceof Composite child) {
                    text.append(texts(child));
                }
            }
            return text.toString();
        }

        /** The model file Models/<name>.trex (from the EmptyTree template) open in the tree editor: its document. */
        static TreeDocument openModel(String name) throws Exception {
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Models");
            if (!project.exists()) {
                project.create(null);
            }
            project.open(null);
            IFile file = project.getFile(name + ".trex");
            if (!file.exists()) {
                try (InputStream template = com.dradalia.treeagepro.ui.Activator.getDefault().getBundle()
                        .getEntry("/tretemplates/EmptyTree.tretemplate").openStream()) {
                    file.create(template, true, null);
                }
            }
            IDE.openEditor(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage(), file);
            return EditorsUtil.getTreeDiagramDocument(EditorsUtil.getActiveTreeDiagramEditor());
        }

        /** The dialogs the test bodies open; the others (messages, questions) are closed as they show. */
        static final java.util.Set<Window> OPENED = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

        /** Opens the dialog without blocking. */
        static <D extends Window> D open(D dialog) {
            OPENED.add(dialog);
            dialog.setBlockOnOpen(false);
            dialog.open();
            return dialog;
        }

        /** Opens the dialog as its callers do (blocking), running the action on the display while it is open. */
        static int openBlocking(Window dialog, Runnable whileOpen) {
            OPENED.add(dialog);
            Display.getCurrent().asyncExec(whileOpen);
            return dialog.open();
        }

        /** The controls of a type under the composite, in order. */
        static <C extends Control> List<C> controls(Composite composite, Class<C> type) {
            List<C> found = new ArrayList<>();
            for (Control c : composite.getChildren()) {
                if (type.isInstance(c)) {
                    found.add(type.cast(c));
                }
                if (c instanceof Composite child) {
                    found.addAll(controls(child, type));
                }
            }
            return found;
        }

        /** Clicks the button of the dialog's shell that has the id (as a user would). */
        static void press(Shell shell, int id) {
            for (Button button : controls(shell, Button.class)) {
                if (Integer.valueOf(id).equals(button.getData())) {
                    button.notifyListeners(SWT.Selection, new Event());
                    return;
                }
            }
            throw new IllegalStateException("no button " + id);
        }

        /** Clicks the push button with the text. */
        static void click(Shell shell, String text) {
            controls(shell, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new Event());
        }

        /** Adds a two-row table 'rates' (index, one column) to the document. */
        static Table addTable(TreeDocument document, String name) {
            Table table = TreeFactory.eINSTANCE.createTable();
            table.setNameID(name);
            for (int i = 1; i <= 2; i++) {
                TableRow row = TreeFactory.eINSTANCE.createTableRow();
                row.setIndex(i);
                row.getValues().add(i / 10.0);
                table.getRows().add(row);
            }
            EMFUtil.doInTransaction(document, false, () -> document.getTables().add(table));
            return table;
        }
    }

    /**
     * A variable with its root definition, a tracker and a distribution (its mean edited in the parameters table)
     * defined through their dialogs: the counts, the root's definition of the variable, the distribution's type and
     * parameters.
     */
    public static final class DefineElements extends OnDisplay {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDocument document = openModel("Define");
            TreeNode root = document.getActiveRootNode();
            AddChangeVariableDialog variable = open(new AddChangeVariableDialog(document, root, true));
            ((VariableGeneralPropertiesPage) variable.getGeneralPage()).setTextName("pCure");
            // the unlicensed install shows the formula read-only (a viewer): the definition is set behind that gate
            StyledText formula = controls(variable.getShell(), StyledText.class).get(0);
            boolean formulaEnabled = formula.getEnabled();
            formula.setText("0.4*2");
            press(variable.getShell(), IDialogConstants.OK_ID);

            AddChangeTrackerDialog tracker = open(new AddChangeTrackerDialog(document, false));
            press(tracker.getShell(), IDialogConstants.OK_ID);

            // the first parameter of the (normal) distribution edited in its table's cell editor
            DistributionsDialog distribution = open(new DistributionsDialog(document, null));
            var parameters = controls(distribution.getShell(), org.eclipse.swt.widgets.Table.class).stream()
                    .filter(t -> t.getItemCount() > 0 && t.getItem(0).getData().getClass().getSimpleName().equals("DistributionsDialogParameter"))
                    .findFirst().orElseThrow();
            var viewer = ((org.eclipse.jface.viewers.ViewerColumn) parameters.getColumn(1).getData("org.eclipse.jface.columnViewer")).getViewer();
            viewer.editElement(parameters.getItem(0).getData(), 1);
            controls(parameters, StyledText.class).get(0).setText("12");
            viewer.applyEditorValue();
            press(distribution.getShell(), IDialogConstants.OK_ID);

            var defined = document.findVariable("pCure");
            var definition = root.findVariableDefinition(defined);
            return List.of(formulaEnabled, document.getVariables().size(), definition == null ? "none" : definition.getValue(),
                    document.getTrackers().size(), document.getDistributions().size(),
                    document.getDistributions().isEmpty() ? "none" : document.getDistributions().get(0).getType().toString(),
                    document.getDistributions().isEmpty() ? List.of() : document.getDistributions().get(0).getParams().stream().map(p -> p.getName() + "=" + p.getValue()).toList());
        }
    }

    @Test
    void variableTrackerAndDistributionAreDefinedThroughTheirDialogs() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, DefineElements.class);
        assertEquals(List.of(false, 1, "0.4*2", 1, 1, "NORMAL", List.of("subtype=1", "mean=12", "stddev=1")), answer.subList(0, 7),
                answer.toString());
    }

    /**
     * Tables: the table dialog's OK is refused (no editing licence); behind it, the rows editor of the tables sheet
     * pastes a spreadsheet's tab-separated clipboard text into a table; the export dialog writes the table to a tables
     * file and the import dialog reads it back into the model under a new name, again when its path is edited after
     * the file was listed.
     */
    public static final class Tables extends OnDisplay {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDocument document = openModel("Tables");
            TableDialog dialog = open(new TableDialog(null, document));
            dialog.getGeneralTablesGroup().setTextName("refused");
            press(dialog.getShell(), IDialogConstants.OK_ID);
            boolean refused = document.findTable("refused") == null;

            Table table = addTable(document, "rates");
            Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
            RowsEditor rows = new RowsEditor(shell);
            rows.setInput(null, document);
            rows.setTreeTable(table);
            rows.setEnabled(true);
            Clipboard clipboard = new Clipboard(shell.getDisplay());
            clipboard.setContents(new Object[] {"Year\tRate\n1\t0.5\n2\t0.25\n5\t0.125\n"}, new Transfer[] {TextTransfer.getInstance()});
            clipboard.dispose();
            for (ToolItem item : controls(rows, ToolBar.class).get(0).getItems()) {
                if (Messages.dlg_DialogUtilites_PasteTableToolTip.equals(item.getToolTipText())) {
                    item.notifyListeners(SWT.Selection, new Event());
                }
            }
            shell.dispose();
            List<Double> pasted = new ArrayList<>();
            table.getRows().forEach(r -> { pasted.add(r.getIndex()); pasted.addAll(r.getValues()); });

            String file = ResourcesPlugin.getWorkspace().getRoot().getProject("Models").getLocation().append("rates.tblx").toOSString();
            ExportTablesDialog export = open(new ExportTablesDialog(null, document));
            controls(export.getShell(), Text.class).get(0).setText(file);
            click(export.getShell(), Messages.dlg_DialogUtilites_SelectAll);
            press(export.getShell(), IDialogConstants.OK_ID);

            ImportTablesDialog importing = open(new ImportTablesDialog(null, document));
            Text path = controls(importing.getShell(), Text.class).get(0);
            path.setText(file);
            Event enter = new Event();
            enter.keyCode = SWT.CR;
            path.notifyListeners(SWT.KeyDown, enter);
            click(importing.getShell(), Messages.dlg_DialogUtilites_SelectAll);
            press(importing.getShell(), IDialogConstants.OK_ID);
            Table imported = document.findTable("new_rates");

            // the path is edited after the file was listed, without Enter: OK imports the listed file's tables
            ImportTablesDialog again = open(new ImportTablesDialog(null, document));
            Text againPath = controls(again.getShell(), Text.class).get(0);
            againPath.setText(file);
            againPath.notifyListeners(SWT.KeyDown, enter);
            click(again.getShell(), Messages.dlg_DialogUtilites_SelectAll);
            againPath.setText(file.replace("rates.tblx", "missing.tblx"));
            press(again.getShell(), IDialogConstants.OK_ID);
            Table importedAgain = document.findTable("new_new_rates");
            return List.of(refused, table.getIndexColumnLabel() + " " + table.getColumnsCount() + " " + table.getColumnLabels(),
                    pasted, imported == null ? "none" : imported.getRows().size() + " rows",
                    importedAgain == null ? "none" : importedAgain.getRows().size() + " rows");
        }
    }

    @Test
    void tablesArePastedExportedAndImported() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, Tables.class);
        assertEquals(List.of(true, "Year 1 [Rate]", List.of(1.0, 0.5, 2.0, 0.25, 5.0, 0.125), "3 rows", "3 rows"),
                answer.subList(0, 5), answer.toString());
        assertTrue(answer.get(5).toString().contains("with the current license"), "the refusal is told: " + answer.get(5));
    }

    /**
     * Variables pasted from a spreadsheet's clipboard (name, root definition per tab-separated row) in the variables
     * sheet's dialog, on a model with a variable 'cost': the rows it offers checked (an invalid and a repeated name are
     * left out) and their warnings.
     */
    public static final class PasteVariables extends OnDisplay {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDocument document = openModel("Paste");
            var cost = TreeFactory.eINSTANCE.createVariable();
            cost.setNameID("cost");
            EMFUtil.doInTransaction(document, false, () -> document.getVariables().add(cost));
            Clipboard clipboard = new Clipboard(Display.getCurrent());
            clipboard.setContents(new Object[] {"pCure\t0.4\tfrom the trial\nCost\t1200\n2nd\t3\npcure\t0.5\n"},
                    new Transfer[] {TextTransfer.getInstance()});
            clipboard.dispose();
            var dialog = open(new com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.PasteFromExcelDialog(null, document));
            press(dialog.getShell(), IDialogConstants.OK_ID);
            return List.of(dialog.getSelectedVariableItems().stream().map(i -> i.name + "=" + i.rootDefinition + " " + i.warning).toList());
        }
    }

    @Test
    void variablesArePastedFromASpreadsheetsClipboard() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, PasteVariables.class);
        assertEquals(List.of("pCure=0.4 null", "Cost=1200 Variable is already defined"), answer.get(0), answer.toString());
    }

    /**
     * Node dialogs on a terminal branch the test adds to the root: the comments dialog saves the text of its rich-text
     * editor as the node's comment; the payoffs dialog sets the payoff its table holds; the payoffs dialog for several
     * nodes keeps the payoff of a set that is not enabled.
     */
    public static final class NodeDialogs extends OnDisplay {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDocument document = openModel("Nodes");
            TreeNode branch = TreeFactory.eINSTANCE.createTreeNode();
            branch.setNodeType(com.dradalia.model.tree.NodeType.TERMINAL_NODE);
            EMFUtil.doInTransaction(document, false, () -> document.getActiveRootNode().getChildren().add(branch));

            NodeCommentsDialog comments = open(new NodeCommentsDialog(List.of(branch), branch, 0));
            controls(comments.getShell(), RichTextEditor.class).get(0).setText("<p>Cured after <b>one</b> year</p>");
            press(comments.getShell(), IDialogConstants.OK_ID);

            PayoffsDialog payoffs = open(new PayoffsDialog(null, branch, false));
            var table = controls(payoffs.getShell(), org.eclipse.swt.widgets.Table.class).get(0);
            ((PayoffsData) table.getItem(0).getData()).setValue("cost*2");
            press(payoffs.getShell(), IDialogConstants.OK_ID);
            String first = branch.getPayoffs().isEmpty() ? "none" : branch.getPayoffs().get(0).getValue();
            EMFUtil.doInTransaction(document, false, () -> SemanticUtil.setPayoff(branch, 3, "x"));
            press(open(new MultiPayoffsDialog(null, List.of(branch), false)).getShell(), IDialogConstants.OK_ID);
            return List.of(String.valueOf(branch.getComment()), first,
                    branch.getPayoffs().stream().map(p -> p.getSet() + "=" + p.getValue()).sorted().toList());
        }
    }

    @Test
    void nodeCommentsAndPayoffsAreSetThroughTheirDialogs() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, NodeDialogs.class);
        assertEquals(List.of("<p>Cured after <b>one</b> year</p>", "cost*2", List.of("1=cost*2", "3=x")), answer.subList(0, 3), answer.toString());
    }

    /**
     * The separators dialog of the regional settings page on a model with the payoff "max(cost;2)": the custom option
     * with the pair ";" to "," entered in its table, then Proceed; the payoff afterwards. The unlicensed install refuses
     * the replacement of the pairs the dialog read (it edits the model).
     */
    public static final class ReplaceSeparators extends OnDisplay {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDocument document = openModel("Separators");
            TreeNode branch = TreeFactory.eINSTANCE.createTreeNode();
            branch.setNodeType(com.dradalia.model.tree.NodeType.TERMINAL_NODE);
            EMFUtil.doInTransaction(document, false, () -> {
                document.getActiveRootNode().getChildren().add(branch);
                SemanticUtil.setPayoff(branch, 1, "max(cost;2)");
            });
            ReplaceRegionalSettingsDialog dialog = open(new ReplaceRegionalSettingsDialog(null, (TreeDocumentImpl) document));
            for (Button radio : controls(dialog.getShell(), Button.class)) {
                if ((radio.getStyle() & SWT.RADIO) != 0) {
                    radio.setSelection(ReplaceRegionalSettingsDialog.V_CUSTOM_INVERSION.equals(radio.getData()));
                    radio.notifyListeners(SWT.Selection, new Event());
                }
            }
            com.dradalia.treeagepro.ui.widgets.TableEditor pairs = controls(dialog.getShell(), com.dradalia.treeagepro.ui.widgets.TableEditor.class).get(0);
            pairs.addItem(";", ",");
            pairs.refresh();
            press(dialog.getShell(), IDialogConstants.OK_ID);
            return List.of(branch.getPayoffs().get(0).getValue());
        }
    }

    @Test
    void theCustomSeparatorPairsEnteredInTheTableAreRefusedWithoutAnEditingLicence() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ReplaceSeparators.class);
        assertEquals("max(cost;2)", answer.get(0), answer.toString());
        assertTrue(answer.get(1).toString().contains("with the current license"), "the refusal is told: " + answer.get(1));
    }

    /**
     * The jump state dialog on the terminal node of a Markov model the test builds (a Markov node with states Well and
     * Dead, a terminal branch under Well): the states it offers, and the jump state the node has after Dead is chosen.
     */
    public static final class JumpState extends OnDisplay {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDocument document = openModel("Markov");
            TreeNode markov = node(com.dradalia.model.tree.NodeType.MARKOV_NODE, "Cohort");
            TreeNode well = node(com.dradalia.model.tree.NodeType.CHANCE_NODE, "Well");
            TreeNode terminal = node(com.dradalia.model.tree.NodeType.TERMINAL_NODE, "Stay");
            EMFUtil.doInTransaction(document, false, () -> {
                document.getActiveRootNode().getChildren().add(markov);
                markov.getChildren().add(well);
                markov.getChildren().add(node(com.dradalia.model.tree.NodeType.TERMINAL_NODE, "Dead"));
                well.getChildren().add(terminal);
            });
            JumpStateDialog dialog = open(new JumpStateDialog(null, terminal));
            var table = controls(dialog.getShell(), org.eclipse.swt.widgets.Table.class).get(0);
            List<String> offered = Arrays.stream(table.getItems()).map(org.eclipse.swt.widgets.TableItem::getText).toList();
            table.setSelection(1);
            table.notifyListeners(SWT.Selection, new Event());
            press(dialog.getShell(), IDialogConstants.OK_ID);
            return List.of(offered, terminal.getMarkovData() instanceof com.dradalia.model.tree.MarkovJumpTransitionData jump
                    ? jump.getMarkovJumpState() : "none");
        }
    }

    @Test
    void theJumpStateDialogSetsTheTerminalsJumpState() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, JumpState.class);
        assertEquals(List.of(List.of("Well", "Dead"), "Dead"), answer.subList(0, 2), answer.toString());
    }

    /**
     * The Bayes revision dialog (three conditions, three test results) on the root: priors and conditional
     * probabilities typed in its cells, the grid of inverted and joint probabilities it shows.
     */
    public static final class BayesRevision extends OnDisplay {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDocument document = openModel("Bayes");
            BayesRevisionDialog dialog = open(new BayesRevisionDialog(null, document.getActiveRootNode()));
            List<StyledText> cells = controls(dialog.getShell(), StyledText.class);
            String[] values = {"0.2", "0.7", "0.2", null, "0.3", "0.4", "0.4", null, null, "0.1", "0.3"};
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) {
                    cells.get(i).setText(values[i]);
                }
            }
            List<String> before = controls(dialog.getShell(), Text.class).stream().map(Text::getText).toList();
            controls(dialog.getShell(), org.eclipse.swt.widgets.Link.class).get(0).notifyListeners(SWT.Selection, new Event());
            List<String> grid = new ArrayList<>(controls(dialog.getShell(), Text.class).stream().map(Text::getText).toList());
            grid.removeAll(before);
            dialog.close();
            return List.of(cells.size(), grid);
        }
    }

    @Test
    void theBayesRevisionDialogShowsTheRevisedProbabilities() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, BayesRevision.class);
        // P(result) per result, then P(condition | result) and P(condition and result) per condition and result
        assertEquals(List.of(12, List.of("0.31", "0.31", "0.38", "0.452", "0.129", "0.053", "0.387", "0.387", "0.158",
                "0.161", "0.484", "0.789", "0.14", "0.04", "0.02", "0.12", "0.12", "0.06", "0.05", "0.15", "0.3")),
                answer.subList(0, 2), answer.toString());
    }

    /**
     * The termination condition dialog of a Markov node: its OK is refused without an editing licence (the condition
     * stays); behind that gate the dialog stores the condition typed in its expression editor.
     */
    public static final class Termination extends OnDisplay {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDocument document = openModel("Termination");
            TreeNode markov = node(com.dradalia.model.tree.NodeType.MARKOV_NODE, "Cohort");
            var condition = TreeFactory.eINSTANCE.createTerminationCondition();
            condition.setSet(1);
            condition.setValue("_stage >= 5");
            EMFUtil.doInTransaction(document, false, () -> {
                document.getActiveRootNode().getChildren().add(markov);
                markov.getTerminations().add(condition);
            });
            var element = new ParentIndexChild("MarkovSubtreeNodePropsSection_TerminationCondition", 0, condition);
            // the dialog runs in the command its open() makes: it is driven while it blocks
            DefineTerminationDialog refused = new DefineTerminationDialog(markov, CalcType.ct_simple, element);
            int refusedCode = openBlocking(refused, () -> {
                controls(refused.getShell(), StyledText.class).get(0).setText("_stage >= 40");
                press(refused.getShell(), IDialogConstants.OK_ID);
            });
            String afterRefusal = condition.getValue();

            // behind the gate: OK as the dialog performs it
            Runnable[] ok = new Runnable[1];
            DefineTerminationDialog dialog = new DefineTerminationDialog(markov, CalcType.ct_simple, element) {
                {
                    ok[0] = this::okPressed;
                }
            };
            int code = openBlocking(dialog, () -> {
                controls(dialog.getShell(), StyledText.class).get(0).setText("_stage >= 40");
                ok[0].run();
            });
            return List.of(refusedCode, afterRefusal, code, condition.getValue());
        }
    }

    @Test
    void theTerminationDialogIsRefusedAndStoresTheConditionBehindTheGate() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, Termination.class);
        assertEquals(List.of(Window.CANCEL, "_stage >= 5", Window.OK, "_stage >= 40"), answer.subList(0, 4), answer.toString());
        assertTrue(answer.get(4).toString().contains("You have changed the Markov termination condition."), answer.toString());
    }

    /**
     * Zoom In, Zoom 100% on the diagram (the document selected) and Back, Forward between two open models: the zoom
     * after each, the model in front after each.
     */
    public static final class ZoomAndNavigation extends OnDisplay {
        @Override
        List<Object> onDisplay() throws Exception {
            openModel("First");
            openModel("Second");
            TreeDiagramEditor editor = EditorsUtil.getActiveTreeDiagramEditor();
            editor.getDiagramGraphicalViewer().setSelection(new org.eclipse.jface.viewers.StructuredSelection(editor.getDiagramEditPart()));
            var zoom = ((org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramRootEditPart) editor.getDiagramGraphicalViewer()
                    .getRootEditPart()).getZoomManager();
            var handlers = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getService(org.eclipse.ui.handlers.IHandlerService.class);
            handlers.executeCommand("com.dradalia.treeagepro.ui.diagram.zoomIn", null);
            double zoomedIn = zoom.getZoom();
            handlers.executeCommand("com.dradalia.treeagepro.ui.diagram.zoom100", null);
            double reset = zoom.getZoom();

            var page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
            handlers.executeCommand("com.dradalia.treeagepro.ui.command.back", null);
            String back = page.getActiveEditor().getTitle();
            handlers.executeCommand("com.dradalia.treeagepro.ui.command.forward", null);
            return List.of(zoomedIn > 1.0, reset, back, page.getActiveEditor().getTitle());
        }
    }

    @Test
    void theDiagramZoomsAndTheEditorsAreNavigatedBackAndForward() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ZoomAndNavigation.class);
        assertEquals(List.of(true, 1.0, "First.trex", "Second.trex"), answer.subList(0, 4), answer.toString());
    }

    /**
     * The formula editor's content assist (the unlicensed install's read-only formula gets none: the processor the
     * editor installs is asked behind that gate) on a model with a variable 'pCure', a table 'pTable': what it proposes for
     * "p" and for "ma".
     */
    public static final class ContentAssist extends OnDisplay {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDocument document = openModel("Assist");
            var variable = TreeFactory.eINSTANCE.createVariable();
            variable.setNameID("pCure");
            EMFUtil.doInTransaction(document, false, () -> document.getVariables().add(variable));
            addTable(document, "pTable");
            var processor = new ParseableContentAssistProcessor(document.getActiveRootNode());
            Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
            TextViewer viewer = new TextViewer(shell, SWT.NONE);
            viewer.setDocument(new Document("2*p"));
            List<String> forP = Arrays.stream(processor.computeCompletionProposals(viewer, 3))
                    .map(ICompletionProposal::getDisplayString).toList();
            viewer.setDocument(new Document("ma"));
            List<String> forMa = Arrays.stream(processor.computeCompletionProposals(viewer, 2))
                    .map(ICompletionProposal::getDisplayString).toList();
            shell.dispose();
            return List.of(forP, forMa);
        }
    }

    @Test
    void contentAssistProposesTheModelsNamesAndFunctions() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ContentAssist.class);
        List<?> forP = (List<?>) answer.get(0);
        List<?> forMa = (List<?>) answer.get(1);
        assertTrue(forP.size() >= 2 && String.valueOf(forP.get(0)).startsWith("pCure") && String.valueOf(forP.get(1)).startsWith("pTable"), forP.toString());
        assertTrue(forMa.stream().anyMatch(p -> String.valueOf(p).toLowerCase().startsWith("max")), forMa.toString());
    }

    /** The tables file the export writes opens in the global tables editor; a package of the model in the package editor. */
    public static final class Editors extends OnDisplay {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDocument document = openModel("Packaged");
            TreeDiagramEditor tree = EditorsUtil.getActiveTreeDiagramEditor();
            var page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Models");
            String tables = project.getLocation().append("global.tblx").toOSString();
            addTable(document, "rates");
            ExportTablesDialog export = open(new ExportTablesDialog(null, document));
            controls(export.getShell(), Text.class).get(0).setText(tables);
            click(export.getShell(), Messages.dlg_DialogUtilites_SelectAll);
            press(export.getShell(), IDialogConstants.OK_ID);
            IEditorPart tablesEditor = IDE.openEditor(page, project.getFile("global.tblx"));

            new TreePackageCreator(tree.getDiagram()).createPackage(project.getLocation().append("model.projx").toOSString());
            project.refreshLocal(1, null);
            IDE.openEditor(page, project.getFile("model.projx"));
            IEditorPart active = page.getActiveEditor();
            return List.of(tablesEditor.getClass().getSimpleName(),
                    tablesEditor instanceof TablesEditor t ? t.getTitle() : "none",
                    active.getClass().getSimpleName(),
                    active instanceof TreePackageEditor p && p.getContentProvider() != null ? p.getContentProvider().getContents().size() : -1);
        }
    }

    @Test
    void theGlobalTablesAndThePackageEditorsOpenTheirFiles() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, Editors.class);
        assertEquals(List.of("TablesEditor", "global.tblx", "TreePackageEditor"), answer.subList(0, 3), answer.toString());
        assertTrue((Integer) answer.get(3) >= 1, answer.toString());
    }

    /** A tree preferences page saves a combo viewer left without a selection (its other fields after it): what is stored. */
    public static final class UnselectedComboViewer extends OnDisplay {
        @Override
        List<Object> onDisplay() {
            com.dradalia.model.tree.TreePreferencesSet prefs = TreeFactory.eINSTANCE.createTreePreferencesSet();
            Shell shell = new Shell();
            try {
                org.eclipse.jface.viewers.ComboViewer viewer = new org.eclipse.jface.viewers.ComboViewer(shell);
                viewer.setContentProvider(org.eclipse.jface.viewers.ArrayContentProvider.getInstance());
                viewer.setInput(new String[] {"1", "2"});
                new com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage() {
                    {
                        setPreferencesSet(prefs, null);
                    }

                    @Override
                    protected Control createControls(Composite parent) {
                        return parent;
                    }

                    @Override
                    protected void fillFields() {
                    }

                    @Override
                    protected void saveFields() {
                        set("method", viewer);
                        set("after", "saved");
                    }
                }.saveFields();
            } finally {
                shell.dispose();
            }
            return List.of(com.dradalia.treeagepro.preferences.TreePreferencesUtils.getPref(prefs, "method", "none"),
                    com.dradalia.treeagepro.preferences.TreePreferencesUtils.getPref(prefs, "after", "none"));
        }
    }

    @Test
    void aComboViewerWithoutASelectionIsSavedEmpty() throws Exception {
        assertEquals(List.of("", "saved"), WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, UnselectedComboViewer.class).subList(0, 2));
    }
}
