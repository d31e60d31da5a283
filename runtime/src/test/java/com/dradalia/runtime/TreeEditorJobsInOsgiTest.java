package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.dradalia.runtime.TestModels.TreeEditing.*;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.concurrent.Callable;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.resource.impl.DESCipherImpl;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.ClipboardContentsHelper;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.ClipboardManager;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalActionId;
import org.eclipse.gmf.runtime.common.ui.services.action.global.GlobalActionContext;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.PasteViewRequest;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.internal.util.DiagramIOUtil;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.gef.requests.ForwardedRequest;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.MarkovNonAbsorbingStateData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.PlayerMode;
import com.dradalia.model.tree.PlayerSettings;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;
import com.dradalia.treeagepro.ui.commands.SaveAsEntireImageHandler;
import com.dradalia.treeagepro.ui.dialogs.PasswordSaveDialog;
import com.dradalia.treeagepro.ui.dialogs.SaveAsImageDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditorSaveHelper;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ConvertMarkovToDESAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ConvertPartSAtoMarkov;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ConvertToExcelAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ConvertToWCCAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ConvertToSTDAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.CopyToImageAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.CreateCloneMasterAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.EditTreePreferencesAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.EnterDesignPasswordAction;
import com.dradalia.treeagepro.ui.saveimage.SaveFormat;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.actions.DisplayExpectedValueAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.DisplayPathProbabilityAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.DisplayStandardDeviationAction;
import com.dradalia.treeagepro.ui.editors.diagram.commands.SetCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.CloneSynchronizerEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.ExternalSubtreeEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeDocumentContainerEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeNodeContainerEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.providers.EditDiagramGlobalActionHandler;
import com.dradalia.treeagepro.ui.editors.diagram.providers.TreeFileDocumentProvider;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;

/**
 * The tree diagram editor's jobs behind its licence gates, in the running program (development mode, no licence), on model
 * files of the workspace made from the EmptyTree template (a decision root): each test starts where the gated action
 * hands over (the command, the edit helper, the action's run or the dialog), never by making a licence valid.
 */
class TreeEditorJobsInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    /** Runs the body on the display thread, closing each dialog it opens as it shows and keeping the dialog's texts. */
    abstract static class OnDisplay<T> implements Callable<List<Object>> {
        final List<String> dialogs = new ArrayList<>();
        /** What the user answers the next dialogs: "" presses the default button, other text is typed first. */
        final Deque<String> answers = new ArrayDeque<>();
        String waiting = "";

        abstract T onDisplay() throws Exception;

        /** Answers a dialog as the user would (an answer of {@link #answers}), or closes it. */
        void answer(Shell shell, Dialog dialog) throws Exception {
            if (answers.isEmpty()) {
                dialog.close();
                return;
            }
            Table table = find(shell, Table.class);
            if (table != null && table.getSelectionCount() == 0 && table.getItemCount() > 0) {
                table.setSelection(0);
                Event event = new Event();
                event.item = table.getItem(0);
                table.notifyListeners(SWT.Selection, event);
            }
            Text text = find(shell, Text.class);
            if (!answers.peek().isEmpty() && text != null && !answers.peek().equals(text.getText())) {
                text.setText(answers.peek());
            }
            Button ok = shell.getDefaultButton();
            waiting = (table == null ? "" : "rows selected " + table.getSelectionCount()) + (text == null ? " no text" : " text '" + text.getText() + "'")
                    + (ok == null ? " no default button" : " default button enabled " + ok.isEnabled());
            if (ok != null && ok.isEnabled()) {
                answers.pop();
                ok.notifyListeners(SWT.Selection, new Event());
            }
        }

        @Override
        public List<Object> call() throws Exception {
            List<Object> answer = new ArrayList<>();
            answer.add(runOnDisplay(this::onDisplay, (shell, dialog) -> {
                String seen = shell.getText() + "\n" + texts(shell);
                if (dialogs.isEmpty() || !dialogs.get(dialogs.size() - 1).equals(seen)) {
                    dialogs.add(seen);
                }
                answer(shell, dialog);
                if (shell.isDisposed()) {
                    PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell().forceActive();
                }
            }, dialogs));
            answer.add(dialogs);
            return answer;
        }

        private static String texts(Composite composite) {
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

        static <C extends Control> C find(Composite composite, Class<C> type) {
            for (Control c : composite.getChildren()) {
                if (type.isInstance(c) && c.isVisible() && (!(c instanceof Text t) || t.getEditable())) {
                    return type.cast(c);
                }
                if (c instanceof Composite child && find(child, type) != null) {
                    return find(child, type);
                }
            }
            return null;
        }







        /** Treat (chance: Cured 0.25 paying 100, Not cured paying 20) and Wait (chance) under the root, in that order. */
        static List<TreeNode> treatAndWait(TreeNode root) {
            TreeNode treat = branch(root, NodeType.CHANCE_NODE, "Treat", null, null);
            return List.of(treat, branch(treat, NodeType.TERMINAL_NODE, "Cured", "0.25", "100"),
                    branch(treat, NodeType.TERMINAL_NODE, "Not cured", "#", "20"), branch(root, NodeType.CHANCE_NODE, "Wait", null, null));
        }


        static TreeNodeEditPart rootPart(TreeDiagramEditor editor) {
            return (TreeNodeEditPart) ((TreeDocumentEditPart) editor.getDiagramEditPart()).getTreeDocumentEditPart().getChildren().get(0);
        }

        /** Runs the workbench command (its handler in the active part). */
        static void execute(String commandId) throws Exception {
            page().getWorkbenchWindow().getService(IHandlerService.class).executeCommand(commandId, null);
        }

        /** Makes the root a Markov cohort: everyone starts Well, each cycle 10% die (Dead absorbs), Well earns 1 per cycle, 3 stages. */
        static void markovModel(TreeNode root) {
            TreeFactory f = TreeFactory.eINSTANCE;
            root.setNodeType(NodeType.MARKOV_NODE);
            root.setLabel("Cohort");
            TerminationCondition term = f.createTerminationCondition();
            term.setSet(1);
            term.setValue("_stage >= 3");
            root.getTerminations().add(term);
            TreeNode well = branch(root, NodeType.CHANCE_NODE, "Well", "1", null);
            MarkovNonAbsorbingStateData wellData = f.createMarkovNonAbsorbingStateData();
            wellData.getRewards().add(rewards("1"));
            well.setMarkovData(wellData);
            jump(branch(well, NodeType.TERMINAL_NODE, "Stay", "0.9", null), "Well");
            jump(branch(well, NodeType.TERMINAL_NODE, "Die", "0.1", null), "Dead");
            TreeNode dead = branch(root, NodeType.TERMINAL_NODE, "Dead", "0", null);
            MarkovStateData deadData = f.createMarkovStateData();
            deadData.getRewards().add(rewards("0"));
            dead.setMarkovData(deadData);
        }

        static StateRewards rewards(String perCycle) {
            StateRewards r = TreeFactory.eINSTANCE.createStateRewards();
            r.setSet(1);
            r.getInitOrAdd().setValue("0");
            r.getIncrOrAdd().setValue(perCycle);
            r.getFinalOrAdd().setValue("0");
            return r;
        }

        static void jump(TreeNode transition, String state) {
            MarkovJumpTransitionData data = TreeFactory.eINSTANCE.createMarkovJumpTransitionData();
            data.setMarkovJumpState(state);
            transition.setMarkovData(data);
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

    /**
     * A label change run as the editor runs its commands (the command the label's parser makes, on the editor's command
     * stack and editing domain), then the workbench's Undo and Redo in the editor: the label and dirty state after each.
     */
    public static final class UndoRedo extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("UndoRedo");
            editor.getDiagramEditDomain().getDiagramCommandStack().execute(new ICommandProxy(
                    new SetCommand(editor.getEditingDomain(), root(), TreePackage.Literals.TREE_ELEMENT__LABEL, "Treatment")));
            settle();
            List<Object> states = new ArrayList<>(List.of(String.valueOf(root().getLabel()), editor.isDirty()));
            execute("org.eclipse.ui.edit.undo");
            settle();
            states.addAll(List.of(String.valueOf(root().getLabel()), editor.isDirty()));
            execute("org.eclipse.ui.edit.redo");
            settle();
            states.addAll(List.of(String.valueOf(root().getLabel()), editor.isDirty()));
            return states;
        }
    }

    @Test
    void aModelChangeIsUndoneAndRedoneInTheEditor() throws Exception {
        assertEquals(List.of("Treatment", true, "null", false, "Treatment", true), value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, UndoRedo.class)));
    }

    /**
     * Expected value and standard deviation of the selected root, and the path probability of Cured, as their actions
     * compute them, on Treat (chance: Cured 0.25 → 100, Not cured → 20) against Wait (30): the reports they show.
     */
    public static final class SingleCalculations extends OnDisplay<Void> {
        @Override
        Void onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("Calculations");
            List<View> views = addWithViews(editor, root -> {
                TreeNode treat = branch(root, NodeType.CHANCE_NODE, "Treat", null, null);
                TreeNode cured = branch(treat, NodeType.TERMINAL_NODE, "Cured", "0.25", "100");
                branch(treat, NodeType.TERMINAL_NODE, "Not cured", "#", "20");
                branch(root, NodeType.TERMINAL_NODE, "Wait", null, "30");
                return List.of(treat, cured);
            });
            editor.getDiagramGraphicalViewer().setSelection(new StructuredSelection(rootPart(editor)));
            new DisplayExpectedValueAction(page()).run();
            new DisplayStandardDeviationAction(page()).run();
            editor.getDiagramGraphicalViewer().setSelection(new StructuredSelection(editor.getDiagramGraphicalViewer().getEditPartRegistry().get(views.get(1))));
            new DisplayPathProbabilityAction(page()).run();
            return null;
        }
    }

    @Test
    void singleCalculationsOnANodeReportTheirValues() throws Exception {
        List<String> reports = dialogs(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, SingleCalculations.class));
        assertEquals(3, reports.size(), reports.toString());
        // the decision takes the better strategy: 0.25 * 100 + 0.75 * 20 = 40 against 30
        assertTrue(reports.get(0).contains("EV = 40") && reports.get(0).contains("Treat"), reports.get(0));
        // the spread of the optimal path: sqrt(0.25 * 60^2 + 0.75 * 20^2) = 34.64
        assertTrue(reports.get(1).contains("34.6"), reports.get(1));
        // the chance of reaching Cured: 0.25 (the decision's branch is taken)
        assertTrue(reports.get(2).contains("0.25"), reports.get(2));
    }
    /**
     * Markov to state-transition diagram: the conversion the action runs on the selected Markov node (behind its licence
     * check); the editor it opens and the states and transitions the saved diagram holds.
     */
    public static final class MarkovToStateDiagram extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            openModel("MarkovSTD");
            EMFUtil.doInTransaction(root(), false, () -> markovModel(root()));
            run(new ConvertToSTDAction(page()));
            var editor = page().getActiveEditor();
            String saved = Files.readString(((IFileEditorInput) editor.getEditorInput()).getFile().getLocation().toFile().toPath());
            return List.of(editor.getSite().getId(), saved.contains("name=\"Well\"") && saved.contains("name=\"Dead\"") && saved.contains("<connections") ? "states" : saved);
        }
    }

    @Test
    void aMarkovNodeConvertsToAStateTransitionDiagram() throws Exception {
        assertEquals(List.of("com.dradalia.treeagepro.stdx.editor.editorID", "states"),
                value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, MarkovToStateDiagram.class)));
    }

    /**
     * Markov to DES: the conversion the action runs on the selected Markov node (behind its licence checks); the new model
     * it opens: the DES node's states, each with the transitions it jumps along.
     */
    public static final class MarkovToDES extends OnDisplay<List<String>> {
        @Override
        List<String> onDisplay() throws Exception {
            openModel("MarkovDES");
            EMFUtil.doInTransaction(root(), false, () -> markovModel(root()));
            run(new ConvertMarkovToDESAction(page()));
            List<String> states = new ArrayList<>();
            for (TreeNode base : root().getChildren()) {
                for (TreeNode state : base.getChildren()) {
                    states.add(base.getLabel() + "/" + state.getLabel() + ":" + state.getNodeType() + state.getChildren().stream()
                            .map(t -> " " + t.getLabel() + "->" + ((com.dradalia.model.tree.DESJumpTransitionData) t.getMarkovData()).getDESJumpState()).collect(Collectors.joining()));
                }
            }
            return states;
        }
    }

    @Test
    void aMarkovNodeConvertsToADiscreteEventModel() throws Exception {
        // Well's stay (not a "#" branch) becomes an event back to Well; every live state may end at the termination condition
        assertEquals(List.of("DES Base/Well:TimeNode EVENT ? \u2212 Stay->Well Die->Dead Termination Condition->Termination Condition",
                "DES Base/Dead:TerminalNode", "DES Base/Termination Condition:TerminalNode"), value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, MarkovToDES.class)));
    }

    /**
     * WCC: Convert to WCC as its action's command runs it (the tree preference it sets makes the tree layer convert the
     * state rewards): Well's rewards (startup, rate, fixed; initial, incremental, final) before and after.
     */
    public static final class Wcc extends OnDisplay<List<String>> {
        @Override
        List<String> onDisplay() throws Exception {
            openModel("Wcc");
            EMFUtil.doInTransaction(root(), false, () -> markovModel(root()));
            StateRewards well = ((MarkovStateData) root().getChildren().get(0).getMarkovData()).getRewards().get(0);
            List<String> states = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                states.add(Arrays.asList(well.getStartup(), well.getRate(), well.getFixed(), well.getInit(), well.getIncr(), well.getFinal()).stream()
                        .map(r -> r == null ? "-" : String.valueOf(r.getValue())).collect(Collectors.joining(",")));
                if (i == 0) {
                    run(new ConvertToWCCAction(page()));
                    settle();
                }
            }
            return states;
        }
    }

    @Test
    void markovRewardsConvertToWcc() throws Exception {
        // the rate takes the incremental reward, startup and fixed rewards are 0
        assertEquals(List.of("-,-,-,0,1,0", "0,1,0,0,1,0"), value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, Wcc.class)));
    }

    /**
     * PartSA to Markov: the conversion the action runs on the selected partitioned survival node (behind its licence check),
     * with the complex formulas its dialog offers for two curves (PFS, OS), 10 years: the new model's states, PFS's
     * transitions, its reward rate and the membership and transition formulas defined at the Markov root.
     */
    public static class PartSAToMarkov extends OnDisplay<List<String>> {
        @Override
        List<String> onDisplay() throws Exception {
            openModel("PartSA" + curves().size());
            EMFUtil.doInTransaction(root(), false, () -> {
                root().setNodeType(NodeType.PART_SA_NODE);
                root().setLabel("Cancer");
                TerminationCondition horizon = TreeFactory.eINSTANCE.createTerminationCondition();
                horizon.setValue("10");
                root().getTerminations().add(horizon);
                for (String curve : curves()) {
                    MarkovStateData data = TreeFactory.eINSTANCE.createMarkovStateData();
                    StateRewards cost = SemanticUtil.getPartSAStateRewardsOrCreate(1, data);
                    cost.getRateOrAdd().setValue("100");
                    data.getRewards().add(cost);
                    branch(root(), NodeType.CHANCE_NODE, curve.split(":")[0], curve.split(":")[1], null).setMarkovData(data);
                }
            });
            answers.add("");
            run(new ConvertPartSAtoMarkov(page()));
            TreeNode markov = root();
            TreeNode pfs = markov.getChildren().get(0);
            var doc = markov.getDocument();
            return List.of(markov.getLabel() + ":" + markov.getNodeType(),
                    markov.getChildren().stream().map(TreeNode::getLabel).collect(Collectors.joining(",")),
                    pfs.getChildren().stream().map(t -> t.getLabel() + "=" + (t.getProb() == null ? null : t.getProb().getValue())).collect(Collectors.joining(",")),
                    ((MarkovStateData) pfs.getMarkovData()).getRewards().get(0).getRate().getValue(),
                    SemanticUtil.getVariableRootDefinition(doc.findVariable("memb_S" + curves().size())),
                    SemanticUtil.getVariableRootDefinition(doc.findVariable("pS1toS2")));
        }

        List<String> curves() {
            return List.of("PFS:DistSurv(1)", "OS:DistSurv(2)");
        }
    }

    /** The same conversion of a model with one curve (OS). */
    public static final class PartSAToMarkovOneCurve extends PartSAToMarkov {
        @Override
        List<String> curves() {
            return List.of("OS:DistSurv(1)");
        }
    }

    @Test
    void aPartitionedSurvivalModelConvertsToMarkov() throws Exception {
        assertEquals(List.of("Markov - Cancer:MarkovNode", "PFS,OS,Dead", "Stay in PFS=#,Transition to OS=pS1toS2,Transition to Dead=0", "100 / CyclesPerYear",
                // those in OS are between the two curves at the cycle's time; PFS loses its share of who leaves it by the next cycle
                "distsurv(2.0; _stage / CyclesPerYear) - distsurv(1.0; _stage / CyclesPerYear)", "if (memb_S1=0; 0; (memb_S1 - memb_S1_Forw1) / memb_S1)"), value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, PartSAToMarkov.class)));
        // with one curve its state's transition to Dead gets the same formula
        List<String> oneCurve = value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, PartSAToMarkovOneCurve.class));
        assertEquals(List.of("OS,Dead", "Stay in OS=#,Transition to Dead=pS1toS2"), oneCurve.subList(1, 3), oneCurve.toString());
        assertEquals("if (memb_S1=0; 0; (memb_S1 - memb_S1_Forw1) / memb_S1)", oneCurve.get(5), oneCurve.toString());
    }

    /**
     * Markov to Excel: the conversion the action runs on the selected Markov node (behind its licence check), its options
     * confirmed (run on the display thread while the conversion job runs and asks for the editor from its own thread): the
     * workbook it writes beside the model, read back; each sheet's name and text cells.
     */
    public static final class MarkovToExcel extends OnDisplay<String> {
        @Override
        String onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("MarkovExcel");
            EMFUtil.doInTransaction(root(), false, () -> markovModel(root()));
            answers.add("");
            run(new ConvertToExcelAction(page()));
            long end = System.currentTimeMillis() + 60_000;
            while (dialogs.stream().noneMatch(d -> d.startsWith("Success") || d.contains("Error")) && System.currentTimeMillis() < end) {
                if (!Display.getCurrent().readAndDispatch()) {
                    Thread.sleep(20);
                }
            }
            return ((IFileEditorInput) editor.getEditorInput()).getFile().getLocation().removeLastSegments(1).append("MarkovExcel-TreeModel.xlsm").toOSString();
        }
    }

    @Test
    void aMarkovModelConvertsToAnExcelWorkbook() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, MarkovToExcel.class);
        List<String> sheets = new ArrayList<>();
        try (var workbook = WorkbookFactory.create(new java.io.File((String) value(answer)), null, true)) {
            for (var sheet : workbook) {
                StringBuilder cells = new StringBuilder(sheet.getSheetName() + ":");
                sheet.forEach(row -> row.forEach(cell -> cells.append(cell.getCellType() == CellType.STRING ? cell.getStringCellValue() + "|" : "")));
                sheets.add(cells.toString());
            }
        }
        assertTrue(dialogs(answer).toString().contains("Excel model created at"), dialogs(answer).toString());
        assertEquals(List.of("Inputs & Results", "Calcs", "State Trans Diag", "Original Data & Results"),
                sheets.stream().map(sheet -> sheet.substring(0, sheet.indexOf(':'))).toList());
        // the cohort's two states, each with its column of state proportions
        assertTrue(sheets.get(1).contains("Well - State 1|Dead - State 2|Cohort State Proportions|") && sheets.get(1).contains("Cycle|Well|Dead|"), sheets.get(1));
    }

    /**
     * Encrypted model: Save As Encrypted is refused (no licence); behind that gate the model is written as the helper writes
     * it (zipped, ciphered with the password's hash), then opened: the editor asks the password again until it is right.
     */
    public static final class EncryptedModel extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("Secret");
            EMFUtil.doInTransaction(root(), false, () -> root().setLabel("Secret label"));
            TreeDiagramEditorSaveHelper.doSaveAsEncrypted(editor, true, ((IFileEditorInput) editor.getEditorInput()).getFile());
            IFile trcx = ((IFileEditorInput) editor.getEditorInput()).getFile().getParent().getFile(new Path("Secret.trcx"));
            trcx.create(new java.io.ByteArrayInputStream(new byte[0]), true, null);
            DiagramIOUtil.save(editor.getEditingDomain(), trcx, (Diagram) editor.getDiagramDocument().getContent(), new NullProgressMonitor(),
                    Map.of("ZIP", true, "CIPHER", new DESCipherImpl(PasswordSaveDialog.toHexHash("s3cret"))));
            page().closeEditor(editor, false);
            trcx.refreshLocal(0, null);
            boolean plain = new String(Files.readAllBytes(trcx.getLocation().toFile().toPath())).contains("Secret label");
            answers.addAll(List.of("wrong", "s3cret"));
            TreeDiagramEditor reopened = (TreeDiagramEditor) IDE.openEditor(page(), trcx);
            return List.of(plain, root().getLabel(), reopened.getEditorInput().getName());
        }
    }

    @Test
    void anEncryptedModelIsSavedAndOpensWithItsPassword() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, EncryptedModel.class);
        assertEquals(List.of(false, "Secret label", "Secret.trcx"), value(answer));
        List<String> dialogs = dialogs(answer);
        assertTrue(dialogs.get(0).contains("Saving is not available"), dialogs.toString());
        // the password is asked, refused once and asked again
        assertEquals(2, dialogs.stream().filter(d -> d.startsWith("Secret.trcx")).count(), dialogs.toString());
    }

    /**
     * The original copy of a model: the first backup of Models/Backed.trex keeps it, zipped, as zOrig.Backed.trez (in
     * the backups folder, by default); a later backup, after the model changed, leaves that copy as the model first was.
     */
    public static final class OriginalCopy extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("Backed");
            IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
            page().closeEditor(editor, false);
            java.nio.file.Path model = file.getLocation().toFile().toPath();
            byte[] first = Files.readAllBytes(model);
            TreeFileDocumentProvider.backupFile(file, false);
            Files.writeString(model, "<changed/>");
            TreeFileDocumentProvider.backupFile(file, false);
            java.nio.file.Path copy;
            try (var found = Files.find(model.getParent(), 2, (path, attributes) -> path.endsWith("zOrig.Backed.trez"))) {
                copy = found.findFirst().orElseThrow();
            }
            try (var zip = new java.util.zip.ZipInputStream(Files.newInputStream(copy))) {
                zip.getNextEntry();
                return List.of(Arrays.equals(first, zip.readAllBytes()));
            }
        }
    }

    @Test
    void theOriginalCopyOfAModelIsKeptOverLaterBackups() throws Exception {
        assertEquals(List.of(true), value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, OriginalCopy.class)));
    }

    /**
     * A player model (locked for design): written as the player-model export writes it (behind its licence check), then
     * opened; the design password entered through the action unlocks it and shows its design view.
     */
    public static final class DesignPassword extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("Player");
            EMFUtil.doInTransaction(root(), false, () -> {
                PlayerSettings settings = TreeFactory.eINSTANCE.createPlayerSettings();
                settings.setMode(PlayerMode.ON);
                settings.setEditorPassword(PasswordSaveDialog.toHexHash("design"));
                root().getDocument().setPlayerSettings(settings);
            });
            IFile trvx = ((IFileEditorInput) editor.getEditorInput()).getFile().getParent().getFile(new Path("Player.trvx"));
            trvx.create(new java.io.ByteArrayInputStream(new byte[0]), true, null);
            DiagramIOUtil.save(editor.getEditingDomain(), trvx, (Diagram) editor.getDiagramDocument().getContent(), new NullProgressMonitor(),
                    TreeDiagramResourceFactory.getTRVXoptions());
            page().closeEditor(editor, false);
            trvx.refreshLocal(0, null);
            TreeDiagramEditor player = (TreeDiagramEditor) IDE.openEditor(page(), trvx);
            TreeDiagramResource resource = (TreeDiagramResource) ((Diagram) player.getDiagramDocument().getContent()).eResource();
            boolean lockedBefore = !resource.isValidated();
            answers.add("design");
            run(new EnterDesignPasswordAction(page()));
            return List.of(lockedBefore, resource.isValidated(), page().findView("com.dradalia.treeagepro.ui.views.PlayerDesign") != null);
        }
    }

    @Test
    void theDesignPasswordUnlocksAPlayerModel() throws Exception {
        assertEquals(List.of(true, true, true), value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, DesignPassword.class)));
    }

    /**
     * Save Entire Diagram As Image on a root with branches: its copy-to-image action on the parts the command takes, past
     * its file dialog (the image path given), with the image settings confirmed at the size they offer: that size and
     * the height of the tree's nodes, the PDF made from the GMF stand-in's SVG (SVGUtil: Batik and iText) and the SVG.
     */
    public static final class SaveAsImage extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("Image");
            addWithViews(editor, OnDisplay::treatAndWait);
            List<IGraphicalEditPart> parts = new SaveAsEntireImageHandler().getElements(editor.getDiagramEditPart());
            CopyToImageAction action = new CopyToImageAction(page()) {
                @Override
                protected List getOperationSet() {
                    return parts;
                }
            };
            action.init();
            Method save = CopyToImageAction.class.getDeclaredMethod("runCopyToImageUI", SaveAsImageDialog.class, org.eclipse.core.runtime.IPath.class, SaveFormat.class);
            save.setAccessible(true);
            var bounds = CopyToImageAction.getImageBounds(parts);
            var nodes = rootPart(editor).getFigure().getBounds().getCopy();
            parts.stream().filter(TreeNodeEditPart.class::isInstance).forEach(p -> nodes.union(p.getFigure().getBounds()));
            List<Object> result = new ArrayList<>(List.of(bounds.width, bounds.height, nodes.height));
            for (SaveFormat format : List.of(SaveFormat.PDF, SaveFormat.SVG)) {
                java.nio.file.Path file = Files.createTempFile("tree", "." + format.getFileExtensions().get(0));
                answers.add("");
                save.invoke(action, new SaveAsImageDialog(editor.getSite().getShell(), format, bounds.width, bounds.height), Path.fromOSString(file.toString()), format);
                result.add(Files.readAllBytes(file));
            }
            action.dispose();
            return result;
        }
    }

    @Test
    void theDiagramIsSavedAsAnImage() throws Exception {
        List<Object> result = value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, SaveAsImage.class));
        int width = (Integer) result.get(0);
        int height = (Integer) result.get(1);
        assertTrue(height <= (Integer) result.get(2) + 20, "offered " + width + " x " + height + ", the nodes' height " + result.get(2));
        com.lowagie.text.pdf.PdfReader pdf = new com.lowagie.text.pdf.PdfReader((byte[]) result.get(3));
        assertEquals(List.of(1, (float) width, (float) height), List.of(pdf.getNumberOfPages(), pdf.getPageSize(1).getWidth(), pdf.getPageSize(1).getHeight()));
        assertTrue(new String(pdf.getPageContent(1), java.nio.charset.StandardCharsets.ISO_8859_1).contains("\nS\n"), "the PDF strokes the branches");
        String svg = new String((byte[]) result.get(4), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(svg.startsWith("<?xml") && svg.contains("<svg") && svg.contains("width=\"" + width + "\""), svg.substring(0, Math.min(300, svg.length())));
        for (String label : List.of("Treat", "Cured", "Not cured", "Wait")) {
            assertTrue(svg.contains(">" + label + "</text>"), label + " not in the SVG");
        }
    }

    /**
     * Tree preferences: the dialog Edit Tree Preferences opens shows each of its pages (the built-in ones and those the
     * extension point adds); the pages that do not open, and the page names.
     */
    public static final class TreePreferencePages extends OnDisplay<Void> {
        final List<String> shown = new ArrayList<>();
        final List<String> failed = new ArrayList<>();
        private String lastCheck;

        @Override
        Void onDisplay() throws Exception {
            openModel("Preferences");
            run(new EditTreePreferencesAction(page()));
            dialogs.add(0, String.join(",", failed));
            dialogs.add(1, String.join(",", shown));
            dialogs.add(2, String.valueOf(lastCheck));
            return null;
        }

        private boolean visiting;

        /** Shows each page in turn (later on the display thread, so the questions a page asks are answered meanwhile), then closes. */
        @Override
        void answer(Shell shell, Dialog dialog) throws Exception {
            if (!(dialog instanceof PreferenceDialog preferences)) {
                dialog.close();
            } else if (!visiting) {
                visiting = true;
                Method showPage = PreferenceDialog.class.getDeclaredMethod("showPage", IPreferenceNode.class);
                showPage.setAccessible(true);
                shell.getDisplay().asyncExec(() -> {
                    List<IPreferenceNode> nodes = new ArrayList<>(preferences.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER));
                    // a new model has one payoff set enabled, so the cost-effectiveness page cannot take two different
                    // sets and cannot be left: it comes last
                    nodes.sort(java.util.Comparator.comparing(n -> n.getLabelText().equals("Cost-Effectiveness")));
                    for (IPreferenceNode n : nodes) {
                        boolean ok;
                        try {
                            ok = (Boolean) showPage.invoke(preferences, n) && n.getPage() != null && n.getPage().getControl() != null;
                        } catch (ReflectiveOperationException e) {
                            ok = false;
                        }
                        (ok ? shown : failed).add(n.getLabelText());
                    }
                    lastCheck = ((org.eclipse.jface.dialogs.DialogPage) preferences.getSelectedPage()).getErrorMessage();
                    dialog.close();
                });
            }
        }
    }

    @Test
    void everyTreePreferencesPageOpens() throws Exception {
        List<String> result = dialogs(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, TreePreferencePages.class));
        assertEquals("", result.get(0), "pages that did not open");
        List<String> pages = Arrays.asList(result.get(1).split(","));
        assertTrue(pages.size() > 30 && pages.containsAll(List.of("Markov", "Monte Carlo Seeding", "Roll back")), pages.toString());
        assertEquals("The cost and effectiveness payoffs must differ.", result.get(2), "the last page's check");
    }

    /** A numeric formatting group (of the Numeric Formatting page) made in a shell, then the shell closed: its labels' own fonts, released or not. */
    public static final class NumericFormattingFonts extends OnDisplay<List<Boolean>> {
        @Override
        List<Boolean> onDisplay() {
            Shell shell = new Shell();
            Composite group = (Composite) new com.dradalia.treeagepro.ui.widgets.NumericFormattingGroup(shell, null).getChildren()[0];
            List<org.eclipse.swt.graphics.Font> fonts = Arrays.stream(group.getChildren()).filter(Label.class::isInstance).map(Control::getFont)
                    .filter(font -> !font.equals(shell.getFont())).distinct().toList();
            shell.dispose();
            return fonts.stream().map(org.eclipse.swt.graphics.Font::isDisposed).toList();
        }
    }

    @Test
    void theNumericFormattingGroupReleasesItsFontsWithItsDialog() throws Exception {
        assertEquals(List.of(true, true), value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, NumericFormattingFonts.class)));
    }

    /** The property views of the selected root: each view's current tab and the sections it shows. */
    public static final class PropertyViews extends OnDisplay<List<String>> {
        @Override
        List<String> onDisplay() throws Exception {
            openModel("Properties");
            List<String> shown = new ArrayList<>();
            for (String id : List.of("NodeProperties", "Payoffs", "Comments", "CloneProperties")) {
                try {
                    var view = (PageBookView) page().showView("com.dradalia.treeagepro.ui.views." + id);
                    settle();
                    var current = view.getCurrentPage();
                    shown.add(id + ":" + (current instanceof TabbedPropertySheetPage tabs && tabs.getCurrentTab() != null
                            ? Arrays.stream(tabs.getCurrentTab().getSections()).map(x -> x.getClass().getSimpleName()).collect(Collectors.joining("+"))
                            : String.valueOf(current)));
                } catch (Throwable e) {
                    shown.add(id + ":" + e);
                }
            }
            return shown;
        }
    }

    @Test
    void thePropertyViewsShowTheirSections() throws Exception {
        assertEquals(List.of("NodeProperties:GeneralSection", "Payoffs:PayoffsNodeSection",
                "Comments:CommentsSection", "CloneProperties:ClonesSection"), value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, PropertyViews.class)));
    }
    /**
     * Clones through the tree layer's clone synchronizer (the policy the clone actions' requests reach in a licensed editor;
     * here behind the editing gate): Treat (chance: Cured, Not cured) is made a master (its name answered in the command's
     * dialog), attached to Wait, then Wait is
     * detached. The master's name and index, and Wait's master index after attach and after detach.
     */
    public static final class Clones extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("Clones");
            TreeDocumentTreeEditPart layer = layer(editor);
            List<View> views = addWithViews(editor, OnDisplay::treatAndWait);
            var registry = editor.getDiagramGraphicalViewer().getEditPartRegistry();
            TreeNodeEditPart treat = (TreeNodeEditPart) registry.get(views.get(0));
            TreeNodeEditPart wait = (TreeNodeEditPart) registry.get(views.get(3));
            CloneSynchronizerEditPolicy clones = new CloneSynchronizerEditPolicy();
            clones.setHost(layer);
            clones.activate();
            var stack = editor.getDiagramEditDomain().getDiagramCommandStack();

            // Create Clone Master's command: it asks the master's name, gives the document's next free index, registers it
            answers.add("Treatment master");
            stack.execute(clones.getCommand(new ForwardedRequest("create_clone_master", treat)));
            List<Object> states = new ArrayList<>(List.of(String.valueOf(treat.getSemanticNode().getCloneMasterName()),
                    treat.getSemanticNode().getCloneMasterIndex()));
            ForwardedRequest attach = new ForwardedRequest("attach_clone", wait);
            attach.getExtendedData().put("treeagepro.param.masterRootNode", treat);
            stack.execute(clones.getCommand(attach));
            states.add(wait.getSemanticNode().getAttachToCloneMaster());
            states.add(clones.getCommand(new ForwardedRequest("detach_clone", wait)) != null);
            ForwardedRequest detach = new ForwardedRequest("detach_clone", wait);
            detach.getExtendedData().put("treeagepro.param.createDetachedCloneCopy", false);
            stack.execute(clones.getCommand(detach));
            states.add(wait.getSemanticNode().getAttachToCloneMaster());
            return states;
        }
    }

    @Test
    void aSubtreeBecomesACloneMasterIsAttachedAndDetached() throws Exception {
        assertEquals(List.of("Treatment master", 1, 1, true, 0), value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, Clones.class)));
    }

    /**
     * Create Clone Master on Treat selected with its branches Cured and Not cured, under a root with three branches
     * (Treat, Wait, Later): the nodes its action works on.
     */
    public static final class CloneMasterOfABranch extends OnDisplay<List<String>> {
        @Override
        List<String> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("CloneBranch");
            List<View> views = addWithViews(editor, root -> {
                List<TreeNode> nodes = new ArrayList<>(treatAndWait(root));
                nodes.add(branch(root, NodeType.CHANCE_NODE, "Later", null, null));
                return nodes;
            });
            var registry = editor.getDiagramGraphicalViewer().getEditPartRegistry();
            editor.getDiagramGraphicalViewer().setSelection(new StructuredSelection(views.subList(0, 3).stream().map(registry::get).toList()));
            Method set = CreateCloneMasterAction.class.getDeclaredMethod("createOperationSet");
            set.setAccessible(true);
            List<?> parts = (List<?>) set.invoke(new CreateCloneMasterAction(page()));
            return parts.stream().map(p -> ((TreeNodeEditPart) p).getSemanticNode().getLabel()).toList();
        }
    }

    @Test
    void aBranchSelectedWithItsNodesIsTheCloneMastersSubtree() throws Exception {
        assertEquals(List.of("Treat"), value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, CloneMasterOfABranch.class)));
    }

    /**
     * Numbered clipboards: Treat (chance: Cured, Not cured) copied in Tree Clipboard 2, Cured in Tree Clipboard 1 (each
     * chosen through its command), then with clipboard 2 chosen again pasted under Wait, as Edit's Copy and Paste run them
     * when editing is licensed (the diagram's global action handler, behind the editing gate, with the container policies a
     * licensed editor installs). The active clipboard after choosing 2, the nodes Paste then finds on the clipboard, and
     * its answer: the unlicensed install's node limit refuses it, leaving Wait without children.
     */
    public static final class NumberedClipboards extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("Clipboards");
            TreeDocumentTreeEditPart layer = layer(editor);
            List<View> views = addWithViews(editor, OnDisplay::treatAndWait);
            var registry = editor.getDiagramGraphicalViewer().getEditPartRegistry();
            TreeNodeEditPart treat = (TreeNodeEditPart) registry.get(views.get(0));
            TreeNodeEditPart wait = (TreeNodeEditPart) registry.get(views.get(3));
            layer.installEditPolicy("ContainerEditPolicy", new TreeDocumentContainerEditPolicy());
            wait.installEditPolicy("ContainerEditPolicy", new TreeNodeContainerEditPolicy());
            TreeNodeEditPart cured = (TreeNodeEditPart) registry.get(views.get(1));
            var edit = new EditDiagramGlobalActionHandler();

            execute("com.dradalia.treeagepro.ui.diagram.command.treeClipboard2");
            List<Object> states = new ArrayList<>(List.of(EditDiagramGlobalActionHandler.getActiveClipboard()));
            edit.getCommand(new GlobalActionContext(editor, new StructuredSelection(treat), "Copy", GlobalActionId.COPY)).execute(new NullProgressMonitor(), null);
            execute("com.dradalia.treeagepro.ui.diagram.command.treeClipboard1");
            edit.getCommand(new GlobalActionContext(editor, new StructuredSelection(cured), "Copy", GlobalActionId.COPY)).execute(new NullProgressMonitor(), null);
            execute("com.dradalia.treeagepro.ui.diagram.command.treeClipboard2");
            // what Paste would paste: the views on the system clipboard as the tree layer reads them
            var data = ClipboardManager.getInstance().getClipboardData("Drawing Surface", ClipboardContentsHelper.getInstance());
            states.add(TreeEditUtil.getPasteViews(new PasteViewRequest(data)).stream().map(v -> ((TreeNode) v.getElement()).getLabel()).toList());
            try {
                edit.getCommand(new GlobalActionContext(editor, new StructuredSelection(wait), "Paste", GlobalActionId.PASTE));
                states.add("pasted");
            } catch (IllegalStateException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                states.add(cause.getMessage());
            }
            states.add(wait.getSemanticNode().getChildren().size());
            return states;
        }
    }

    @Test
    void aSubtreeIsCopiedToANumberedClipboardAndPasted() throws Exception {
        // clipboard 2 gives back Treat although Cured was copied since (in clipboard 1)
        assertEquals(List.of(2, List.of("Treat"), "Node limit reached", 0), value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, NumberedClipboards.class)));
    }

    /**
     * External subtree through the tree layer's external-subtree policy (behind the editing gate): the subtree under the
     * label node Sub is detached into Models/Treat.subx. The file's nodes, Sub's resource path and the node views left (the subtree's are deleted).
     */
    public static final class ExternalSubtree extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("External");
            TreeDocumentTreeEditPart layer = layer(editor);
            List<View> views = addWithViews(editor, root -> {
                TreeNode sub = branch(root, NodeType.LABEL_NODE, "Sub", null, null);
                TreeNode treat = branch(sub, NodeType.CHANCE_NODE, "Treat", null, null);
                return List.of(sub, treat, branch(treat, NodeType.TERMINAL_NODE, "Cured", "0.25", "100"),
                        branch(treat, NodeType.TERMINAL_NODE, "Not cured", "#", "20"));
            });
            TreeNodeEditPart sub = (TreeNodeEditPart) editor.getDiagramGraphicalViewer().getEditPartRegistry().get(views.get(0));
            ExternalSubtreeEditPolicy external = new ExternalSubtreeEditPolicy();
            external.setHost(layer);
            external.activate();
            var stack = editor.getDiagramEditDomain().getDiagramCommandStack();
            IFile subx = ((IFileEditorInput) editor.getEditorInput()).getFile().getParent().getFile(new Path("Treat.subx"));

            ForwardedRequest detach = new ForwardedRequest("detach_subtree", sub);
            detach.getExtendedData().put("file", subx);
            stack.execute(external.getCommand(detach));
            settle();
            String saved = Files.readString(subx.getLocation().toFile().toPath());
            List<Object> states = new ArrayList<>(List.of(saved.contains("Cured") && saved.contains("Not cured"),
                    String.valueOf(sub.getSemanticNode().getResourcePath()).endsWith("Treat.subx")));
            states.add(views.stream().filter(v -> v.getDiagram() != null).map(v -> ((TreeNode) v.getElement()).getLabel()).toList());
            return states;
        }
    }

    @Test
    void anExternalSubtreeIsDetachedToAFile() throws Exception {
        assertEquals(List.of(true, true, List.of("Sub")), value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ExternalSubtree.class)));
    }
    /**
     * Fixed probability to varying risk (a conversion the program allows without an editing licence): the command, with
     * pDie (0.2 at the root) chosen in its dialog and the model's cycle length (1), defines the rate, the shape and the
     * Weibull distribution and makes pDie a transition probability of the distribution.
     */
    public static final class VaryingRisk extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            openModel("VaryingRisk");
            TreeNode root = root();
            EMFUtil.doInTransaction(root, false, () -> {
                Variable pDie = TreeFactory.eINSTANCE.createVariable();
                pDie.setNameID("pDie");
                root.getDocument().getVariables().add(pDie);
                SemanticUtil.defineVariable(root, pDie, "0.2", null);
                // the Markov cycle length the dialog offers
                com.dradalia.treeagepro.preferences.TreePreferencesUtils.setPref(root.getDocument().getActivePreferencesSet(),
                        "globalDiscountingMarkovCycleLength", "1");
            });
            answers.add("");
            execute("com.dradalia.treeagepro.ui.diagram.convertFixedProbabilityToVaryingRisk");
            var doc = root.getDocument();
            var dist = doc.findDistribution("pDie_dist");
            return List.of(SemanticUtil.getVariableRootDefinition(doc.findVariable("pDie")),
                    Double.parseDouble(SemanticUtil.getVariableRootDefinition(doc.findVariable("pDie_rate"))),
                    SemanticUtil.getVariableRootDefinition(doc.findVariable("pDie_shape")), String.valueOf(dist == null ? null : dist.getType()));
        }
    }

    @Test
    void aFixedProbabilityConvertsToAVaryingRisk() throws Exception {
        List<Object> result = value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, VaryingRisk.class));
        assertEquals("DistTransProb(\"pDie_dist\"; _stage; 1)", result.get(0));
        // the constant rate of a 0.2 probability per cycle of 1: -ln(0.8)
        assertEquals(-Math.log(0.8), (Double) result.get(1), 1e-9);
        assertEquals(List.of("1", "WEIBULL"), result.subList(2, 4));
    }

    /** A player model file that does not load (its bytes are no model) opened in the editor: the error the editor shows, with its causes. */
    public static final class BrokenPlayerModel extends OnDisplay<List<String>> {
        @Override
        List<String> onDisplay() throws Exception {
            IFile model = ((IFileEditorInput) openModel("PlayerBase").getEditorInput()).getFile();
            IFile trvx = model.getParent().getFile(new Path("Broken.trvx"));
            trvx.create(new java.io.ByteArrayInputStream("not a model".getBytes()), true, null);
            var part = IDE.openEditor(page(), trvx);
            var error = (org.eclipse.core.runtime.IStatus) part.getClass().getMethod("getError").invoke(part);
            List<String> shown = new ArrayList<>(List.of(part.getClass().getSimpleName()));
            for (Throwable t = error.getException(); t != null; t = t.getCause()) {
                shown.add(t.getClass().getSimpleName());
            }
            return shown;
        }
    }

    @Test
    void aPlayerModelThatDoesNotLoadShowsItsLoadFailure() throws Exception {
        List<String> shown = value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, BrokenPlayerModel.class));
        assertEquals("ErrorEditorPart", shown.get(0), shown.toString());
        assertTrue(shown.contains("IOWrappedException") && !shown.contains("NullPointerException"), shown.toString());
    }

    /**
     * The object interface's Save As (its tree provider's saveLocalTree, called off the display thread as the interface's
     * server calls it) to a path where a folder of that name stands: whether the caller is told that it failed.
     */
    public static final class SaveOverAFolder implements Callable<String> {
        @Override
        public String call() throws Exception {
            TestModels.ReportSteps.ui(() -> openModel("SaveOverFolder"));
            java.nio.file.Path folder = Files.createDirectories(Files.createTempDirectory("models").resolve("Copy.trex"));
            try {
                new com.dradalia.treeagepro.ui.util.UITreeProvider().saveLocalTree(folder.toString());
                return "saved";
            } catch (Exception e) {
                return "failed";
            }
        }
    }

    @Test
    void aSaveAsThatCannotWriteItsPathFails() throws Exception {
        assertEquals("failed", WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, SaveOverAFolder.class));
    }
}
