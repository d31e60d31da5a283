package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

/**
 * The tree diagram editor's jobs in the running program (development mode, behind the start's licence checks) on a model
 * file of the workspace made from the EmptyTree template (a decision root). The install has no licence: editing, saving
 * and analysis are refused by the program's own gates, and those refusals are the tested answers; saving and reopening
 * are tested behind the save gate, through the editor's document provider.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TreeEditorInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    /**
     * Runs the body on the display thread; a dialog it opens (a message or an error) is closed as it shows, its texts
     * kept in {@link #dialogs}. The result is the body's result and the dialogs' texts.
     */
    abstract static class OnDisplay<T> implements Callable<List<Object>> {
        final List<String> dialogs = new ArrayList<>();

        abstract T onDisplay() throws Exception;

        @Override
        public List<Object> call() throws Exception {
            Display display = PlatformUI.getWorkbench().getDisplay();
            CompletableFuture<T> result = new CompletableFuture<>();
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
                        if (shell.isVisible() && shell.getData() instanceof Dialog dialog) {
                            dialogs.add(texts(shell));
                            dialog.close();
                            // the workbench window becomes the active one again, as a window manager would make it
                            PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell().forceActive();
                        }
                    }
                });
                Thread.sleep(100);
            }
            try {
                List<Object> answer = new ArrayList<>();
                answer.add(result.get(1, java.util.concurrent.TimeUnit.SECONDS));
                answer.add(dialogs);
                return answer;
            } catch (ExecutionException e) {
                throw e.getCause() instanceof Exception ex ? ex : e;
            }
        }

        private static String texts(Composite composite) {
            StringBuilder text = new StringBuilder();
            for (Control c : composite.getChildren()) {
                if (c instanceof Label label && !label.getText().isEmpty()) {
                    text.append(label.getText()).append('\n');
                } else if (c instanceof Composite child) {
                    text.append(texts(child));
                }
            }
            return text.toString();
        }

        static IWorkbenchPage page() {
            return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
        }

        static TreeDiagramEditor editor() {
            return EditorsUtil.getActiveTreeDiagramEditor();
        }

        static TreeNode root() {
            return EditorsUtil.getTreeDiagramDocument(editor()).getActiveRootNode();
        }

        /** The model file (Models/Tree.trex, made from the EmptyTree template) open in the tree editor, the root selected. */
        static TreeDiagramEditor openModel() throws Exception {
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Models");
            if (!project.exists()) {
                project.create(null);
            }
            project.open(null);
            IFile file = project.getFile("Tree.trex");
            if (!file.exists()) {
                try (InputStream template = com.dradalia.treeagepro.ui.Activator.getDefault().getBundle()
                        .getEntry("/tretemplates/EmptyTree.tretemplate").openStream()) {
                    file.create(template, true, null);
                }
            }
            TreeDiagramEditor editor = (TreeDiagramEditor) IDE.openEditor(page(), file);
            editor.getDiagramGraphicalViewer().setSelection(new StructuredSelection(rootPart(editor)));
            return editor;
        }

        static TreeNodeEditPart rootPart(TreeDiagramEditor editor) {
            return (TreeNodeEditPart) ((TreeDocumentEditPart) editor.getDiagramEditPart()).getTreeDocumentEditPart().getChildren().get(0);
        }

        /** The command's handler runs, or answers that it is not enabled. */
        static String execute(String commandId) throws Exception {
            try {
                page().getWorkbenchWindow().getService(IHandlerService.class).executeCommand(commandId, null);
                return "executed";
            } catch (NotEnabledException e) {
                return "not enabled";
            }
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

    /** Add Branch on the selected root: whether it ran, the root's children, whether the root has its editing policies. */
    public static final class AddBranch extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel();
            String run = execute("com.dradalia.treeagepro.ui.diagram.command.addBranch");
            return List.of(run, root().getChildren().size(), rootPart(editor).getEditPolicy("ContainerEditPolicy") == null);
        }
    }

    @Test
    @Order(1)
    void addBranchIsRefusedWithoutAnEditingLicence() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, AddBranch.class);
        // the unlicensed install may not edit: the action is off, the node keeps no branch and has no editing policies
        assertEquals(List.of("not enabled", 0, true), value(answer));
    }

    /** Change To Chance Node on the selected (decision) root: whether it ran, the root's type. */
    public static final class ChangeType extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            openModel();
            String run = execute("com.dradalia.treeagepro.ui.diagram.command.changeTypeToChanceNode");
            return List.of(run, root().getNodeType().toString());
        }
    }

    @Test
    @Order(2)
    void changeNodeTypeIsRefusedWithoutAnEditingLicence() throws Exception {
        assertEquals(List.of("not enabled", "DecisionNode"), value(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ChangeType.class)));
    }

    /**
     * The label and the probability of the root edited as the in-place editor commits them: the parser of each label edit
     * part makes the command from the text. The labels have no direct-edit policy; the commands, the label and the
     * probability after.
     */
    public static final class EditLabelAndProbability extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel();
            TreeNodeEditPart rootPart = rootPart(editor);
            var label = (org.eclipse.gmf.runtime.diagram.ui.editparts.TextCompartmentEditPart) rootPart.getChildBySemanticHint("TreeNode_Label");
            var probability = (org.eclipse.gmf.runtime.diagram.ui.editparts.TextCompartmentEditPart) rootPart.getChildBySemanticHint("TreeNode_Probability");
            ICommand setLabel = label.getParser().getParseCommand(new EObjectAdapter(root()), "Treatment", 0);
            ICommand setProbability = probability.getParser().getParseCommand(new EObjectAdapter(root()), "0.25", 0);
            return List.of(label.getEditPolicy(EditPolicy.DIRECT_EDIT_ROLE) == null, setLabel.canExecute(), setProbability.canExecute(),
                    String.valueOf(root().getLabel()), String.valueOf(root().getProb()), label.getEditText());
        }
    }

    @Test
    @Order(3)
    void editingTheLabelAndTheProbabilityIsRefusedWithoutALicence() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, EditLabelAndProbability.class);
        List<Object> result = value(answer);
        assertEquals(List.of(true, false, false, "null", "null"), result.subList(0, 5));
        // the label shows the node's (empty) label, read by its parser from the node
        assertEquals("", result.get(5));
        // each refusal tells the user why
        assertEquals(2, dialogs(answer).stream().filter(d -> d.contains("with the current license")).count(), dialogs(answer).toString());
    }

    /**
     * Save: the editor refuses it (no licence); behind that gate the editor's document provider saves a change made to
     * the model, and the file reopened shows it.
     */
    public static final class SaveAndReopen extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel();
            IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
            boolean saveAllowed = editor.isSaveAsAllowed();
            long before = file.getLocation().toFile().lastModified();
            editor.doSave(new NullProgressMonitor());
            boolean untouched = file.getLocation().toFile().lastModified() == before;

            EMFUtil.doInTransaction(root(), false, () -> root().setLabel("Saved label"));
            boolean dirty = editor.isDirty();
            editor.getDocumentProvider().saveDocument(new NullProgressMonitor(), editor.getEditorInput(), editor.getDiagramDocument(), true);
            page().closeEditor(editor, false);
            openModel();
            return List.of(saveAllowed, untouched, dirty, root().getLabel(), editor() != editor);
        }
    }

    @Test
    @Order(4)
    void saveIsRefusedAndTheSavedModelReopensWithTheChange() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, SaveAndReopen.class);
        assertEquals(List.of(false, true, true, "Saved label", true), value(answer));
        assertEquals(1, dialogs(answer).stream().filter(d -> d.contains("Saving is not available")).count(), "the refusal is told: " + dialogs(answer));
    }

    /** Roll Back on the open model: whether the command ran and the editor is in roll-back mode after. */
    public static final class RollBack extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel();
            String run = execute("com.dradalia.treeagepro.ui.diagram.rollBack");
            return List.of(run, editor.isRollback());
        }
    }

    @Test
    @Order(5)
    void rollBackIsRefusedWithoutAnAnalysisLicence() throws Exception {
        List<Object> answer = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, RollBack.class);
        assertEquals(List.of("executed", false), value(answer));
        assertTrue(dialogs(answer).stream().anyMatch(d -> d.contains("The license does not support analysis.")), dialogs(answer).toString());
    }
}
