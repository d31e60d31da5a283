package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.dradalia.runtime.TestModels.TreeEditing.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.dradalia.model.tree.Table;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.PostAnalysis;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.basic.OverUnderProb;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.ui.dialogs.SelectNodesDialog;
import com.dradalia.treeagepro.ui.dialogs.SelectNodesManager;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.actions.CollapseSubtreeAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.DisplayEVPI;
import com.dradalia.treeagepro.ui.editors.diagram.actions.DisplayOverUnderProbabilities;
import com.dradalia.treeagepro.ui.editors.diagram.actions.DisplayPayoffRangeAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.DisplayTreeTableAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ExpandEntireSubtreeAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ExpandSubtreeOnceAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ExpandTreeTableAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.HardCollapseSubtreeAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.RollBackAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.SelectNodesAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.SelectRootAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.SelectSubtreeAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ShowNodeIDAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.SkipGenerationAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.UnskipGenerationAction;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.ExpectedValueEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.ExpectedValueLabelParser;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.core.util.TreeDiagramBuilder;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

/**
 * The tree diagram editor's display jobs in the running program (development mode, no licence): selecting, collapsing
 * and expanding, skipped generations, node IDs, tree tables, single calculations and roll-back. Each test opens the
 * model the diagram builder saves (Choice over Treat, a chance node with Cured 0.3 → 100 and Not cured → 50, and
 * Wait → 60) and runs the job's action as its command does; where the licensed editor installs the edit policies the
 * job acts through, they are installed first ({@link OnDisplay#editable}), never by making a licence valid.
 */
class TreeViewJobsInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    /** Runs the body on the display thread; each dialog it opens is kept (title and texts) and answered by {@link #answer}. */
    abstract static class OnDisplay<T> implements Callable<List<Object>> {
        final List<String> dialogs = new ArrayList<>();

        abstract T onDisplay() throws Exception;

        /** Answers a dialog as the user would; closes it unless a test says otherwise. */
        void answer(Shell shell, Dialog dialog) throws Exception {
            dialog.close();
        }

        @Override
        public List<Object> call() throws Exception {
            List<Object> answer = new ArrayList<>();
            answer.add(runOnDisplay(this::onDisplay, (shell, dialog) -> {
                dialogs.add(shell.getText() + "\n" + texts(shell));
                answer(shell, dialog);
            }, dialogs));
            answer.add(dialogs);
            return answer;
        }

        static String texts(Composite composite) {
            StringBuilder text = new StringBuilder();
            for (Control c : composite.getChildren()) {
                if (c instanceof Label label && !label.getText().isEmpty()) {
                    text.append(label.getText()).append('\n');
                } else if (c instanceof Text t) {
                    text.append(t.getText()).append('\n');
                } else if (c instanceof Composite child) {
                    text.append(texts(child));
                }
            }
            return text.toString();
        }

        static <C extends Control> List<C> findAll(Control control, Class<C> type) {
            List<C> found = new ArrayList<>();
            if (type.isInstance(control) && control.isVisible()) {
                found.add(type.cast(control));
            }
            if (control instanceof Composite composite) {
                for (Control child : composite.getChildren()) {
                    found.addAll(findAll(child, type));
                }
            }
            return found;
        }

        static void press(Shell shell, String text) {
            Button button = findAll(shell, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst()
                    .orElseThrow(() -> new AssertionError("no button " + text));
            button.setSelection(true);
            button.notifyListeners(SWT.Selection, new Event());
        }

        /** The builder's model (see the class comment) saved as Models/name.trex and open in the tree editor. */
        static TreeDiagramEditor open(String name, TreeDocument document) throws Exception {
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Models");
            if (!project.exists()) {
                project.create(null);
            }
            project.open(null);
            IFile file = project.getFile(name + ".trex");
            TestModels.Trex.save(document, file.getLocation().toString());
            file.refreshLocal(IResource.DEPTH_ZERO, null);
            TreeDiagramEditor editor = (TreeDiagramEditor) IDE.openEditor(page(), file);
            settle();
            return editor;
        }

        static TreeDiagramEditor open(String name) throws Exception {
            return open(name, TestModels.decisionTree("0.3"));
        }

        /** The node part of the node labelled so. */
        static TreeNodeEditPart part(TreeDiagramEditor editor, String label) {
            return ((List<?>) layer(editor).getChildren()).stream().filter(TreeNodeEditPart.class::isInstance).map(TreeNodeEditPart.class::cast)
                    .filter(p -> label.equals(p.getSemanticNode().getLabel())).findFirst().orElseThrow(() -> new AssertionError("no part " + label));
        }

        static void select(TreeDiagramEditor editor, EditPart... parts) {
            editor.getDiagramGraphicalViewer().setSelection(new StructuredSelection(parts));
            settle();
        }

        /** The labels of the selected node parts. */
        static List<String> selected(TreeDiagramEditor editor) {
            return editor.getDiagramGraphicalViewer().getSelectedEditParts().stream().filter(TreeNodeEditPart.class::isInstance)
                    .map(p -> ((TreeNodeEditPart) p).getSemanticNode().getLabel()).toList();
        }

        /** The labels of the nodes the diagram shows (their parts' figures visible). */
        static List<String> shown(TreeDiagramEditor editor) {
            return ((List<?>) layer(editor).getChildren()).stream().filter(TreeNodeEditPart.class::isInstance).map(TreeNodeEditPart.class::cast)
                    .filter(p -> p.getFigure().isVisible()).map(p -> p.getSemanticNode().getLabel()).toList();
        }

    }

    @SuppressWarnings("unchecked")
    private static <T> T value(List<Object> answer) {
        return (T) answer.get(0);
    }

    @SuppressWarnings("unchecked")
    private static List<String> dialogs(List<Object> answer) {
        return (List<String>) answer.get(1);
    }

    /** Select Root with Cured selected, then Select Subtree with Treat selected: the selection after each (Select Subtree leaves out the subtree's own node). */
    public static final class Selecting extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = open("Selecting");
            select(editor, part(editor, "Cured"));
            run(new SelectRootAction(page()));
            List<Object> states = new ArrayList<>(List.of(selected(editor)));
            select(editor, part(editor, "Treat"));
            run(new SelectSubtreeAction(page()));
            states.add(selected(editor));
            return states;
        }
    }

    @Test
    void theRootAndASubtreeAreSelected() throws Exception {
        assertEquals(List.of(List.of("Choice"), List.of("Not cured", "Cured")),
                value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, Selecting.class)));
    }

    /**
     * The Select Nodes dialog (its action) answered on each page in turn, on the model with the variable pCure defined
     * at the root: by type (chance nodes, as it opens), by name (containing "cure"), by position (right-most nodes) and
     * by variable (pCure): the selection after each.
     */
    public static final class SelectNodes extends OnDisplay<List<Object>> {
        String pageId;

        @Override
        List<Object> onDisplay() throws Exception {
            TreeDocument document = TestModels.decisionTree("0.3");
            TestModels.variable(document, "pCure", "0.3");
            TreeDiagramEditor editor = open("SelectNodes", document);
            List<Object> states = new ArrayList<>();
            for (String id : List.of(SelectNodesManager.NODE_TYPE_PAGE, SelectNodesManager.NODE_NAME_PAGE, SelectNodesManager.POSITION_PAGE,
                    SelectNodesManager.VARIABLE_PAGE)) {
                pageId = id;
                select(editor, part(editor, "Wait"));
                run(new SelectNodesAction(page()));
                states.add(selected(editor));
            }
            return states;
        }

        @Override
        void answer(Shell shell, Dialog dialog) throws Exception {
            if (dialog instanceof SelectNodesDialog nodes) {
                nodes.getTreeViewer().setSelection(new StructuredSelection(nodes.getPreferenceManager().find(pageId)));
                if (SelectNodesManager.NODE_NAME_PAGE.equals(pageId)) {
                    findAll(shell, Text.class).get(0).setText("cure");
                } else if (SelectNodesManager.POSITION_PAGE.equals(pageId)) {
                    findAll(shell, Button.class).forEach(b -> b.setSelection(false));
                    press(shell, Messages.dlg_SelectNodesByPositionPage_RightMostNodes);
                }
                press(shell, shell.getDefaultButton().getText());
            } else {
                dialog.close();
            }
        }
    }

    @Test
    void theSelectNodesDialogSelectsByTypeNamePositionAndVariable() throws Exception {
        assertEquals(List.of(List.of("Treat"), List.of("Cured", "Not cured"), List.of("Cured", "Not cured", "Wait"), List.of("Choice")),
                value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, SelectNodes.class)));
    }

    /**
     * Collapse Subtree on Treat, then Expand Subtree Once; Collapse Subtree on the root, then Expand Entire Subtree; Hard
     * Collapse on the root (Treat's children lose their views), Expand Subtree Once on it, then on the hard-collapsed Treat
     * (refused: its command expands no hard-collapsed node), then the workbench's Undo twice (the hard collapse undone
     * brings Treat's children back with new views): the nodes shown after each, with whether Treat is (hard) collapsed.
     */
    public static final class CollapseExpand extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = open("CollapseExpand");
            editable(editor);
            List<Object> states = new ArrayList<>();
            select(editor, part(editor, "Treat"));
            run(new CollapseSubtreeAction(page()));
            states.add(List.of(shown(editor), TreeEditUtil.isCollapsed(part(editor, "Treat"))));
            run(new ExpandSubtreeOnceAction(page()));
            states.add(shown(editor));
            select(editor, part(editor, "Choice"));
            run(new CollapseSubtreeAction(page()));
            states.add(shown(editor));
            run(new ExpandEntireSubtreeAction(page()));
            states.add(shown(editor));
            run(new HardCollapseSubtreeAction(page()));
            states.add(List.of(shown(editor), TreeEditUtil.isHardCollapsed(part(editor, "Treat"))));
            run(new ExpandSubtreeOnceAction(page()));
            states.add(shown(editor));
            select(editor, part(editor, "Treat"));
            run(new ExpandSubtreeOnceAction(page()));
            states.add(List.of(shown(editor), TreeEditUtil.isHardCollapsed(part(editor, "Treat"))));
            for (int i = 0; i < 2; i++) {
                page().getWorkbenchWindow().getService(org.eclipse.ui.handlers.IHandlerService.class).executeCommand("org.eclipse.ui.edit.undo", null);
                settle();
            }
            states.add(List.of(shown(editor), TreeEditUtil.isHardCollapsed(part(editor, "Treat"))));
            return states;
        }
    }

    @Test
    void subtreesAreCollapsedAndExpanded() throws Exception {
        assertEquals(List.of(List.of(List.of("Choice", "Treat", "Wait"), true), List.of("Choice", "Treat", "Cured", "Not cured", "Wait"),
                List.of("Choice"), List.of("Choice", "Treat", "Cured", "Not cured", "Wait"), List.of(List.of("Choice"), true),
                List.of("Choice", "Treat", "Wait"), List.of(List.of("Choice", "Treat", "Wait"), true),
                List.of(List.of("Choice", "Treat", "Cured", "Not cured", "Wait"), false)),
                value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, CollapseExpand.class)));
    }

    /** Skip Generation on Wait, twice, then Unskip Generation: Wait's generation gap after each. */
    public static final class SkipGeneration extends OnDisplay<List<Integer>> {
        @Override
        List<Integer> onDisplay() throws Exception {
            TreeDiagramEditor editor = open("Skip");
            editable(editor);
            TreeNodeEditPart wait = part(editor, "Wait");
            select(editor, wait);
            List<Integer> gaps = new ArrayList<>();
            run(new SkipGenerationAction(page()));
            gaps.add(TreeViewUtil.getGenerationGap(wait.getNotationNode()));
            run(new SkipGenerationAction(page()));
            gaps.add(TreeViewUtil.getGenerationGap(wait.getNotationNode()));
            run(new UnskipGenerationAction(page()));
            gaps.add(TreeViewUtil.getGenerationGap(wait.getNotationNode()));
            return gaps;
        }
    }

    @Test
    void generationsAreSkippedAndUnskipped() throws Exception {
        assertEquals(List.of(1, 2, 1), value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, SkipGeneration.class)));
    }

    /** Show Node ID run twice: Treat's label on the diagram after each, and the editor's setting. */
    public static final class ShowNodeId extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = open("NodeIds");
            List<Object> states = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                run(new ShowNodeIDAction(page()));
                states.add(labelText(part(editor, "Treat")));
                states.add(editor.getTreePreferences().getBoolean("showNodeID"));
            }
            return states;
        }

        static String labelText(EditPart part) {
            return findAllLabels(((org.eclipse.gef.GraphicalEditPart) part).getFigure());
        }

        static String findAllLabels(org.eclipse.draw2d.IFigure figure) {
            StringBuilder text = new StringBuilder();
            if (figure instanceof org.eclipse.gmf.runtime.draw2d.ui.figures.WrappingLabel label) {
                text.append(label.getText()).append('|');
            } else if (figure instanceof org.eclipse.draw2d.Label label) {
                text.append(label.getText()).append('|');
            }
            for (Object child : figure.getChildren()) {
                text.append(findAllLabels((org.eclipse.draw2d.IFigure) child));
            }
            return text.toString();
        }
    }

    @Test
    void nodeIdsAreShownAndHidden() throws Exception {
        List<Object> states = value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ShowNodeId.class));
        assertEquals(List.of("Treat (id:2)||", true, "Treat||", false), states);
    }

    /**
     * A one-column table 'rates' shown in the tree by Display Tree Table, then hidden again; then Expand Tree Table's
     * dialog answered with its expand button: whether the table shows in the tree after each, then the document's
     * variables and distributions and the table's column count.
     */
    public static final class TreeTables extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = open("Tables");
            TreeDocument document = root().getDocument();
            Table table = TreeFactory.eINSTANCE.createTable();
            table.setNameID("rates");
            table.setColumnsCount(1);
            for (int i = 1; i <= 2; i++) {
                TableRow row = TreeFactory.eINSTANCE.createTableRow();
                row.setIndex(i);
                row.getValues().add(i / 10.0);
                table.getRows().add(row);
            }
            EMFUtil.doInTransaction(document, false, () -> document.getTables().add(table));
            List<Object> states = new ArrayList<>();
            new DisplayTreeTableAction(editor, table).run();
            settle();
            states.add(table.isShowInTree());
            new DisplayTreeTableAction(editor, table).run();
            settle();
            states.add(table.isShowInTree());
            run(new ExpandTreeTableAction(page()));
            states.addAll(List.of(document.getVariables().stream().map(v -> v.getNameID()).toList(),
                    document.getDistributions().stream().map(d -> d.getNameID()).toList(), table.getColumnsCount()));
            return states;
        }

        @Override
        void answer(Shell shell, Dialog dialog) throws Exception {
            press(shell, shell.getDefaultButton().getText());
        }
    }

    @Test
    void aTreeTableIsShownAndItsExpandDialogOpens() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, TreeTables.class);
        assertEquals(List.of(true, false, List.of("varCol_rates"), List.of("dist_rates"), 3), value(answer), dialogs(answer).toString());
    }

    /**
     * Payoff range of the root, over/under probabilities of Treat (target 60, given in its dialog) and EVPI of Treat, as
     * their actions compute them: the reports they show (over/under is refused without a licence to analyse); then,
     * behind that check, the over/under report the action's parameters make for target 60.
     */
    public static final class Calculations extends OnDisplay<String> {
        @Override
        String onDisplay() throws Exception {
            TreeDiagramEditor editor = open("Calculations");
            select(editor, part(editor, "Choice"));
            new DisplayPayoffRangeAction(page()).run();
            select(editor, part(editor, "Treat"));
            new DisplayOverUnderProbabilities(page()).run();
            new DisplayEVPI(page()).run();
            AnalysisNode node = TreeNodeProxyUtilities.getAnalysisNode(part(editor, "Treat").getSemanticNode());
            AnalysisBase.CalcRequirements requirements = node.setCalcReq(null);
            PostAnalysis.preAnalysis(requirements);
            Method internal = OverUnderProb.OverUnderParams.class.getDeclaredMethod("runInternal");
            internal.setAccessible(true);
            return ((OverUnderProb) internal.invoke(new OverUnderProb.OverUnderParams(node, 60, false, requirements))).getReport();
        }

        @Override
        void answer(Shell shell, Dialog dialog) throws Exception {
            if (dialog instanceof org.eclipse.jface.dialogs.InputDialog && shell.getText().equals(Messages.dlg_DisplayOverUnderProbabilities_TargetValue)) {
                findAll(shell, Text.class).get(0).setText("60");
                press(shell, shell.getDefaultButton().getText());
            } else {
                dialog.close();
            }
        }
    }

    @Test
    void payoffRangeOverUnderProbabilitiesAndEvpiAreReported() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, Calculations.class);
        List<String> reports = dialogs(answer);
        assertEquals(4, reports.size(), String.join("\n=====\n", reports));
        assertTrue(reports.get(0).contains("Lowest potential value\t50") && reports.get(0).contains("Highest potential value\t100"), reports.get(0));
        // refused without a licence to analyse (the parameters run nothing, the action reports the missing result)
        assertTrue(reports.get(2).startsWith("Error"), reports.get(2));
        // perfect information on Treat's outcome: 0.3 * 100 + 0.7 * 60 = 72 against 65
        assertTrue(reports.get(3).contains("(72 - 65)") && reports.get(3).matches("(?s).* = 7\\s.*"), reports.get(3));
        String report = value(answer);
        assertTrue(report.contains("at or above 60.0 : 0.3") && report.contains("below 60.0 : 0.7"), report);
    }

    /**
     * Roll Back: its action is refused (no licence to analyse); behind that check, its job run on the root as the action
     * schedules it: whether the editor is in roll-back mode and the root's expected value box on the diagram.
     */
    public static final class RollBack extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = open("RollBack");
            RollBackAction action = new RollBackAction(page());
            action.run();
            settle();
            List<Object> states = new ArrayList<>(List.of(editor.isRollback()));
            var job = Class.forName(RollBackAction.class.getName() + "$RollbackJob").getDeclaredConstructors()[0];
            job.setAccessible(true);
            org.eclipse.core.runtime.jobs.Job rollback = (org.eclipse.core.runtime.jobs.Job) job.newInstance(action,
                    TreeNodeProxyUtilities.getAnalysisNode(root()), null);
            ((org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer) editor.getDiagramGraphicalViewer()).enableUpdates(false);
            rollback.schedule();
            long end = System.currentTimeMillis() + 30_000;
            while ((rollback.getState() != org.eclipse.core.runtime.jobs.Job.NONE || !editor.isRollback()) && System.currentTimeMillis() < end) {
                settle();
                Thread.sleep(50);
            }
            settle();
            states.add(editor.isRollback());
            states.add(layer(editor).getExpectedValues().stream().map(ev -> ev.isRollbackMode() + ":" + ShowNodeId.labelText(ev)).toList().toString());
            return states;
        }
    }

    @Test
    void rollBackModeIsShownOnTheDiagram() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, RollBack.class);
        List<Object> states = value(answer);
        assertTrue(dialogs(answer).get(0).contains("The license does not support analysis."), dialogs(answer).toString());
        assertEquals(List.of(false, true), states.subList(0, 2));
        // Treat: 0.3 * 100 + 0.7 * 50 = 65 against Wait's 60; each outcome's value with its path probability
        assertTrue(String.valueOf(states.get(2)).startsWith("[true: Treat: 65.00 |") && String.valueOf(states.get(2)).contains("true: 100.00; P = 0.300 |"),
                states.toString());
    }

    /**
     * A model whose expected value boxes sit at their nodes' outputs (offset 0, 0 in the file), opened: each terminal
     * node's box on the diagram, its size against its preferred size.
     */
    public static final class BoxesAtTheirNodes extends OnDisplay<List<String>> {
        @Override
        List<String> onDisplay() throws Exception {
            TreeDiagramBuilder builder = new TreeDiagramBuilder(TestModels.decisionTree("0.3"));
            builder.build();
            builder.getDiagram().eAllContents().forEachRemaining(o -> {
                if (o instanceof org.eclipse.gmf.runtime.notation.Node n && "ExpectedValue".equals(n.getType())) {
                    ((org.eclipse.gmf.runtime.notation.Bounds) n.getLayoutConstraint()).setX(0);
                    ((org.eclipse.gmf.runtime.notation.Bounds) n.getLayoutConstraint()).setY(0);
                }
            });
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Models");
            if (!project.exists()) {
                project.create(null);
            }
            project.open(null);
            IFile file = project.getFile("BoxesAtNodes.trex");
            builder.save(file.getLocation().toString());
            file.refreshLocal(IResource.DEPTH_ZERO, null);
            TreeDiagramEditor editor = (TreeDiagramEditor) IDE.openEditor(page(), file);
            settle();
            return layer(editor).getExpectedValues().stream()
                    .filter(ev -> ev.getTreeNodeEditPart().getSemanticNode().getChildren().isEmpty())
                    .map(ev -> ev.getTreeNodeEditPart().getSemanticNode().getLabel() + " " + ev.getFigure().getSize().equals(ev.getFigure().getPreferredSize())
                            + " " + ev.getFigure().getSize())
                    .toList();
        }
    }

    @Test
    void expectedValueBoxesAtTheirNodesAreLaidOutAtTheirSize() throws Exception {
        List<String> boxes = value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, BoxesAtTheirNodes.class));
        assertEquals(3, boxes.size(), boxes.toString());
        assertTrue(boxes.stream().allMatch(box -> box.contains(" true ")), boxes.toString());
    }

    /** A node's view that has lost its node (as while the node is being removed): its expected value box refreshed. */
    public static final class BoxOfANodeWithoutElement extends OnDisplay<String> {
        @Override
        String onDisplay() throws Exception {
            TreeDiagramEditor editor = open("BoxWithoutNode");
            TreeNodeEditPart cured = part(editor, "Cured");
            ExpectedValueEditPart box = layer(editor).getExpectedValues().stream().filter(ev -> ev.getTreeNodeEditPart() == cured).findFirst().orElseThrow();
            EMFUtil.doInTransaction(root(), false, () -> cured.getNotationNode().setElement(null));
            settle();
            try {
                box.refresh();
                return "refreshed";
            } catch (RuntimeException e) {
                return e.toString();
            }
        }
    }

    @Test
    void theBoxOfANodeWithoutElementIsRefreshed() throws Exception {
        assertEquals("refreshed", value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, BoxOfANodeWithoutElement.class)));
    }

    /**
     * A model opened and its editor closed: how many listeners of its expected value labels' parser the tree's
     * preferences hold, while open and once closed.
     */
    public static final class ParserAfterClose extends OnDisplay<List<Long>> {
        @Override
        List<Long> onDisplay() throws Exception {
            TreeDiagramEditor editor = open("ParserAfterClose");
            java.lang.reflect.Field field = com.dradalia.treeagepro.preferences.TreePreferences.class.getDeclaredField("propertyListeners");
            field.setAccessible(true);
            java.beans.PropertyChangeSupport listeners = (java.beans.PropertyChangeSupport) field.get(editor.getTreePreferences());
            java.util.function.Supplier<Long> parsers = () -> java.util.Arrays.stream(listeners.getPropertyChangeListeners())
                    .filter(l -> l.getClass().getName().startsWith(ExpectedValueLabelParser.class.getName())).count();
            long whileOpen = parsers.get();
            page().closeEditor(editor, false);
            settle();
            return List.of(whileOpen, parsers.get());
        }
    }

    @Test
    void theExpectedValueLabelsStopListeningToTheTreePreferencesWhenTheirEditorCloses() throws Exception {
        assertEquals(List.of(1L, 0L), value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ParserAfterClose.class)));
    }
}
