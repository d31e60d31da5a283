package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static com.dradalia.runtime.TestModels.TreeEditing.*;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.gmf.runtime.diagram.ui.editparts.TextCompartmentEditPart;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.ui.dialogs.ProbabilitiesDialog;
import com.dradalia.treeagepro.ui.dialogs.ProbabilitiesDialogEditor;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.actions.AddBranchAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.AddNoteAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ChangeOptimalPathAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ChangeTypeAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ChildrenProbabilityAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ComplementProbabilityAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.DeleteSubtreeAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.EditLabelAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.EditProbabilityAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ExcludeStrategyAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.InsertNodeAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.MoveNodeDownAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.MoveNodeUpAction;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.NoteEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.WrapLabelEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.edithelpers.SubtreeEditHelper;
import com.dradalia.treeagepro.ui.editors.diagram.requests.ReplaceSemanticElementRequest;

/**
 * The tree editor's node-editing jobs as their actions run them (each action's work past its enablement, which the
 * unlicensed install refuses), the licensed editor's edit policies installed ({@link TestModels.TreeEditing#editable}),
 * on the model the diagram builder saves: Choice (decision) over Treat (chance: Cured 0.3, Not cured #) and Wait.
 */
class TreeNodeEditingInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    /** Runs the body on the display thread on a fresh copy of the model; closes each dialog it opens and keeps its title. */
    abstract static class Editing implements Callable<List<Object>> {
        final List<String> dialogs = new ArrayList<>();
        TreeDiagramEditor editor;

        abstract List<Object> edit() throws Throwable;

        com.dradalia.model.tree.TreeDocument model() {
            return TestModels.decisionTree("0.3");
        }

        /** Answers a dialog the job opens; closes it unless a test says otherwise. */
        void answer(Shell shell, Dialog dialog) {
            dialog.close();
        }

        /** Selects the node part labelled label. */
        TreeNodeEditPart select(String label) {
            TreeNodeEditPart part = ((List<?>) layer(editor).getChildren()).stream().filter(TreeNodeEditPart.class::isInstance)
                    .map(TreeNodeEditPart.class::cast).filter(p -> label.equals(p.getSemanticNode().getLabel())).findFirst().orElseThrow();
            editor.getDiagramGraphicalViewer().setSelection(new StructuredSelection(part));
            settle();
            return part;
        }

        /** The tree under node: label, type and probability of each node, children in brackets. */
        static String tree(TreeNode node) {
            return node.getLabel() + ":" + node.getNodeType().getLiteral().replace("Node", "") + (node.getProb() == null ? "" : "=" + node.getProb().getValue())
                    + (node.getChildren().isEmpty() ? "" : node.getChildren().stream().map(Editing::tree).collect(Collectors.joining(",", "[", "]")));
        }

        @Override
        public List<Object> call() throws Exception {
            return runOnDisplay(() -> {
                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Models");
                if (!project.exists()) {
                    project.create(null);
                }
                project.open(null);
                IFile file = project.getFile(getClass().getName().replaceAll(".*\\$", "") + ".trex");
                TestModels.Trex.save(model(), file.getLocation().toString());
                file.refreshLocal(IResource.DEPTH_ZERO, null);
                editor = (TreeDiagramEditor) IDE.openEditor(page(), file);
                settle();
                editable(editor);
                try {
                    return edit();
                } catch (Exception | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new IllegalStateException(t);
                }
            }, (shell, dialog) -> {
                dialogs.add(shell.getText());
                answer(shell, dialog);
            }, dialogs);
        }
    }

    /**
     * Add Branch on Treat, then Insert Node to the left and to the right of Cured: the unlicensed install's node limit
     * refuses each new node (the node edit helper's warning); the warnings and the tree after.
     */
    public static final class AddBranchAndInsert extends Editing {
        @Override
        List<Object> edit() throws Exception {
            List<Object> actions = List.of(new AddBranchAction(page()), new InsertNodeAction(page(), InsertNodeAction.PREFIX + InsertNodeAction.TYPE_LEFT),
                    new InsertNodeAction(page(), InsertNodeAction.PREFIX + InsertNodeAction.TYPE_RIGHT));
            for (Object action : actions) {
                select(action instanceof AddBranchAction ? "Treat" : "Cured");
                try {
                    run(action);
                } catch (RuntimeException e) {
                    // the refusal's command fails after its warning
                }
            }
            return List.of(dialogs, tree(root()));
        }
    }

    @Test
    void newNodesAreRefusedAtTheNodeLimit() throws Exception {
        assertEquals(List.of(List.of("Node limit", "Node limit", "Node limit"), "Choice:Decision[Treat:Chance[Cured:Terminal=0.3,Not cured:Terminal=#],Wait:Terminal]"),
                WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, AddBranchAndInsert.class));
    }

    /**
     * Treat's label and Cured's probability edited in place through their actions (Edit Label, Edit Probability): the
     * label parts take the policies the licensed editor gives them, the cell editor gets the new text and Enter.
     */
    public static final class EditInPlace extends Editing {
        @Override
        List<Object> edit() throws Throwable {
            directEdit(new EditLabelAction(page()), select("Treat").getChildBySemanticHint("TreeNode_Label"), "Treatment");
            directEdit(new EditProbabilityAction(page()), select("Cured").getChildBySemanticHint("TreeNode_Probability"), "0.4");
            return List.of(tree(root()), dialogs);
        }

        /** Runs the action on the label and commits text in the cell editor it opens, as Enter does. */
        void directEdit(Object action, org.eclipse.gef.EditPart label, String text) throws Throwable {
            MethodHandles.privateLookupIn(WrapLabelEditPart.class, MethodHandles.lookup())
                    .findSpecial(TextCompartmentEditPart.class, "createDefaultEditPolicies", MethodType.methodType(void.class), WrapLabelEditPart.class)
                    .invoke((WrapLabelEditPart) label);
            run(action);
            Method getManager = WrapLabelEditPart.class.getDeclaredMethod("getManager");
            getManager.setAccessible(true);
            DirectEditManager manager = (DirectEditManager) getManager.invoke(label);
            Method getCellEditor = DirectEditManager.class.getDeclaredMethod("getCellEditor");
            getCellEditor.setAccessible(true);
            CellEditor cell = (CellEditor) getCellEditor.invoke(manager);
            cell.setValue(text);
            Method setDirty = DirectEditManager.class.getDeclaredMethod("setDirty", boolean.class);
            setDirty.setAccessible(true);
            setDirty.invoke(manager, true);
            Method apply = CellEditor.class.getDeclaredMethod("fireApplyEditorValue");
            apply.setAccessible(true);
            apply.invoke(cell);
            settle();
        }
    }

    @Test
    void labelAndProbabilityAreEditedInPlace() throws Exception {
        // the unlicensed install runs in demo mode: the label parsers refuse each edit with their notice, the tree stays
        assertEquals(List.of("Choice:Decision[Treat:Chance[Cured:Terminal=0.3,Not cured:Terminal=#],Wait:Terminal]", List.of("License Information", "License Information")),
                WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, EditInPlace.class));
    }

    /** Wait changed to a chance node, then Treat to a logic node, each by its Change Type action: the tree after. */
    public static final class ChangeType extends Editing {
        @Override
        List<Object> edit() throws Exception {
            select("Wait");
            run(new ChangeTypeAction(page(), ChangeTypeAction.PREFIX + "ChanceNode"));
            select("Treat");
            run(new ChangeTypeAction(page(), ChangeTypeAction.PREFIX + "LogicNode"));
            return List.of(tree(root()), dialogs);
        }
    }

    @Test
    void nodeTypesAreChanged() throws Exception {
        assertEquals(List.of("Choice:Decision[Treat:Logic[Cured:Terminal=0.3,Not cured:Terminal=#],Wait:Chance]", List.of()), WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ChangeType.class));
    }

    /** In the cohort model (Markov node Cohort over the states Well and Dead), the state Dead changed to a stop node (the logic node's subtype). */
    public static final class ChangeSubtype extends Editing {
        @Override
        com.dradalia.model.tree.TreeDocument model() {
            return TestModels.markovModel("5");
        }

        @Override
        List<Object> edit() throws Exception {
            select("Dead");
            run(new ChangeTypeAction(page(), ChangeTypeAction.PREFIX + "StopNode"));
            TreeNode dead = root().getChildren().get(1);
            return List.of(dead.getLabel(), dead.getNodeType() + "/" + dead.getNodeSubtype(), dialogs);
        }
    }

    @Test
    void aNodeSubtypeIsChanged() throws Exception {
        assertEquals(List.of("Dead", "LogicNode/StopNode", List.of()), WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ChangeSubtype.class));
    }

    /** Treat moved down (below Wait) and back up, then its subtree deleted: the root's tree after each. */
    public static final class MoveAndDelete extends Editing {
        @Override
        List<Object> edit() throws Exception {
            List<Object> states = new ArrayList<>();
            select("Treat");
            run(new MoveNodeDownAction(page()));
            states.add(tree(root()));
            select("Treat");
            run(new MoveNodeUpAction(page()));
            states.add(tree(root()));
            select("Treat");
            run(new DeleteSubtreeAction(page()));
            states.add(tree(root()));
            states.add(dialogs);
            return states;
        }
    }

    @Test
    void branchesAreMovedAndASubtreeDeleted() throws Exception {
        assertEquals(List.of("Choice:Decision[Wait:Terminal,Treat:Chance[Cured:Terminal=0.3,Not cured:Terminal=#]]",
                "Choice:Decision[Treat:Chance[Cured:Terminal=0.3,Not cured:Terminal=#],Wait:Terminal]", "Choice:Decision[Treat:Chance,Wait:Terminal]", List.of()),
                WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, MoveAndDelete.class));
    }

    /** Cured's probability set to the complement ("#"), the optimal path of Choice switched, Treat excluded, a note added to Wait. */
    public static final class NodeMarks extends Editing {
        @Override
        List<Object> edit() throws Exception {
            select("Cured");
            run(new ComplementProbabilityAction(page()));
            TreeNode choice = root();
            select("Choice");
            run(new ChangeOptimalPathAction(page()));
            select("Treat");
            run(new ExcludeStrategyAction(page()));
            TreeNodeEditPart wait = select("Wait");
            run(new AddNoteAction(page()));
            return List.of(tree(root()), root() == choice, root().getChildren().get(0).isStrategyExcluded(), wait.getChildren().stream().filter(NoteEditPart.class::isInstance).count(), dialogs);
        }
    }

    /** Edit Probabilities for All Branches on Treat: Cured's row given 0.6 in its dialog, OK pressed; the dialog and the tree after. */
    public static final class ChildrenProbabilities extends Editing {
        @Override
        List<Object> edit() throws Exception {
            select("Treat");
            run(new ChildrenProbabilityAction(page()));
            return List.of(tree(root()), dialogs);
        }

        @Override
        void answer(Shell shell, Dialog dialog) {
            if (dialog instanceof ProbabilitiesDialog) {
                try {
                    java.lang.reflect.Field editor = ProbabilitiesDialog.class.getDeclaredField("probsEditor");
                    editor.setAccessible(true);
                    ((ProbabilitiesDialogEditor) editor.get(dialog)).getWorkData()[0][1] = "0.6";
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
            } else {
                dialog.close();
            }
        }
    }

    @Test
    void childrenProbabilitiesAreEditedInTheirDialog() throws Exception {
        assertEquals(List.of("Choice:Decision[Treat:Chance[Cured:Terminal=0.6,Not cured:Terminal=#],Wait:Terminal]", List.of("Edit Probabilities for All Branches - Treat")),
                WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ChildrenProbabilities.class));
    }

    @Test
    void probabilitiesOptimalPathExclusionAndNotes() throws Exception {
        assertEquals(List.of("Choice:Nadir[Treat:Chance[Cured:Terminal=#,Not cured:Terminal=#],Wait:Terminal]", true, true, 1L, List.of()), WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, NodeMarks.class));
    }

    /**
     * The subtree edit helper's link commands on Treat: its link to its second child, Not cured, destroyed; a link from
     * it to Wait created; that link (its second) reoriented onto Not cured. The tree after each.
     */
    public static final class SubtreeLinks extends Editing {
        @Override
        List<Object> edit() throws Exception {
            TreeNode treat = select("Treat").getSemanticNode();
            TreeNode notCured = treat.getChildren().get(1);
            TreeNode wait = root().getChildren().get(1);
            var domain = editor.getEditingDomain();
            List<Object> states = new ArrayList<>();
            for (var request : List.of(new org.eclipse.gmf.runtime.emf.type.core.requests.DestroyReferenceRequest(domain, treat, TreePackage.Literals.TREE_NODE__CHILDREN, notCured, false),
                    new org.eclipse.gmf.runtime.emf.type.core.requests.CreateRelationshipRequest(domain, null, treat, wait, null),
                    new org.eclipse.gmf.runtime.emf.type.core.requests.ReorientReferenceRelationshipRequest(domain, treat, notCured, wait,
                            org.eclipse.gmf.runtime.emf.type.core.requests.ReorientReferenceRelationshipRequest.REORIENT_TARGET))) {
                new SubtreeEditHelper().getEditCommand(request).execute(new org.eclipse.core.runtime.NullProgressMonitor(), null);
                states.add(tree(root()));
            }
            return states;
        }
    }

    @Test
    void theSubtreeHelperLinksTheGivenChild() throws Exception {
        assertEquals(List.of("Choice:Decision[Treat:Chance[Cured:Terminal=0.3],Wait:Terminal]", "Choice:Decision[Treat:Chance[Cured:Terminal=0.3,Wait:Terminal]]",
                "Choice:Decision[Treat:Chance[Cured:Terminal=0.3,Not cured:Terminal=#]]"), WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, SubtreeLinks.class));
    }

    /**
     * Wait's semantic element replaced by a new chance node Later, through the replace-semantic-element policy of the
     * tree layer: the tree after, and whether Later's part hangs under Choice's.
     */
    public static final class ReplaceElement extends Editing {
        @Override
        List<Object> edit() throws Exception {
            TreeNode later = TreeFactory.eINSTANCE.createTreeNode();
            later.setNodeType(NodeType.CHANCE_NODE);
            later.setLabel("Later");
            editor.getDiagramEditDomain().getDiagramCommandStack().execute(layer(editor).getCommand(new ReplaceSemanticElementRequest(select("Wait"), later)));
            settle();
            TreeNodeEditPart part = (TreeNodeEditPart) editor.getDiagramGraphicalViewer().getEditPartRegistry().values().stream()
                    .filter(p -> p instanceof TreeNodeEditPart n && n.getSemanticNode() == later).findFirst().orElseThrow();
            return List.of(tree(root()), part.getSemantic().getParent() == select("Choice"), dialogs);
        }
    }

    @Test
    void aReplacedNodeKeepsItsPlaceUnderItsParent() throws Exception {
        assertEquals(List.of("Choice:Decision[Treat:Chance[Cured:Terminal=0.3,Not cured:Terminal=#],Later:Chance]", true, List.of()),
                WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ReplaceElement.class));
    }
}
