package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.dradalia.runtime.TestModels.TreeEditing.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.dialogs.SaveAsImageDialog;
import com.dradalia.treeagepro.ui.dialogs.bayes.BayesRevisionDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditorSaveHelper;
import com.dradalia.treeagepro.ui.editors.diagram.actions.AttachSubtreeAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.CopyToImageAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.LoadSubtreeAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ShowBayesRevisionWizardAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.UnloadSubtreeAction;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.saveimage.SaveFormat;

/**
 * More tree diagram editor jobs behind their licence gates, in the running program (development mode, no licence), on
 * model files of the workspace made from the EmptyTree template: external subtrees, the Bayes revision wizard, tree
 * packages, save in workspace and copy to HTML. Each test starts where the gated action hands over (the action's run, its
 * command or the dialog), never by making a licence valid.
 */
class TreeEditorMoreInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    /** Runs the body on the display thread; each dialog it opens is answered by {@link #answer} and its title kept. */
    abstract static class OnDisplay<T> implements Callable<T> {
        final List<String> dialogs = new ArrayList<>();

        abstract T onDisplay() throws Exception;

        /** Answers a dialog as the user would; closes it unless a test says otherwise. */
        void answer(Shell shell, Dialog dialog) throws Exception {
            dialog.close();
        }

        @Override
        public T call() throws Exception {
            return runOnDisplay(this::onDisplay, (shell, dialog) -> {
                if (dialogs.isEmpty() || !dialogs.get(dialogs.size() - 1).equals(shell.getText())) {
                    dialogs.add(shell.getText());
                }
                answer(shell, dialog);
            }, dialogs);
        }






        static TreeNodeEditPart part(TreeDiagramEditor editor, Object view) {
            return (TreeNodeEditPart) editor.getDiagramGraphicalViewer().getEditPartRegistry().get(view);
        }

        static void select(TreeDiagramEditor editor, EditPart part) {
            editor.getDiagramGraphicalViewer().setSelection(new StructuredSelection(part));
            settle();
        }


        /** The label node Sub over Treat (chance: Cured 0.25, Not cured) under the root. */
        static List<TreeNode> subtree(TreeNode root) {
            TreeNode sub = branch(root, NodeType.LABEL_NODE, "Sub", null);
            TreeNode treat = branch(sub, NodeType.CHANCE_NODE, "Treat", null);
            return List.of(sub, treat, branch(treat, NodeType.TERMINAL_NODE, "Cured", "0.25"), branch(treat, NodeType.TERMINAL_NODE, "Not cured", "#"));
        }

        static <C extends Control> List<C> findAll(Control control, Class<C> type) {
            List<C> found = new ArrayList<>();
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

        static Button button(Shell shell, String text) {
            return findAll(shell, Button.class).stream().filter(b -> b.isVisible() && b.isEnabled() && text.equals(b.getText())).findFirst()
                    .orElseThrow(() -> new AssertionError("no button " + text + " in " + findAll(shell, Button.class).stream().map(Button::getText).toList()));
        }

        static void press(Button button) {
            if (button.getStyle() == (button.getStyle() | SWT.CHECK)) {
                button.setSelection(!button.getSelection());
            }
            button.notifyListeners(SWT.Selection, new Event());
        }
    }

    /**
     * External subtrees as the licensed editor runs them (its edit policies installed, see {@link TestModels.TreeEditing#editable}):
     * the label nodes Sub (over Treat: Cured, Not cured) and Later (over Wait) detached into Models/Treat.subx and
     * Models/Wait.subx (the request the Detach action sends once its file is chosen), then Load Subtree run on Sub and
     * Attach Subtree on Later, then Unload Subtree on Sub, as their commands run them; after detaching and after each, both nodes' children (with their
     * children), whether each is still external, and how many node parts the tree shows. Last Treat.subx in the external
     * subtree editor: the labels of its tree, before and after its Add Branch on Treat.
     */
    public static final class ExternalSubtrees extends OnDisplay<List<String>> {
        @Override
        List<String> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("Subtrees");
            List<View> views = addWithViews(editor, root -> {
                List<TreeNode> nodes = new ArrayList<>(subtree(root));
                TreeNode later = branch(root, NodeType.LABEL_NODE, "Later", null);
                nodes.addAll(List.of(later, branch(later, NodeType.TERMINAL_NODE, "Wait", null)));
                return nodes;
            });
            TreeNodeEditPart sub = part(editor, views.get(0));
            TreeNodeEditPart later = part(editor, views.get(4));
            editable(editor);
            IFile model = ((IFileEditorInput) editor.getEditorInput()).getFile();
            for (TreeNodeEditPart node : List.of(sub, later)) {
                Request detach = new Request("detach_subtree");
                detach.getExtendedData().put("file", model.getParent().getFile(new Path(node.getSemanticNode().getChildren().get(0).getLabel() + ".subx")));
                editor.getDiagramEditDomain().getDiagramCommandStack().execute(node.getCommand(detach));
                settle();
            }
            List<String> states = new ArrayList<>(List.of(state(editor, sub, later)));
            select(editor, sub);
            run(new LoadSubtreeAction(page()));
            states.add(state(editor, sub, later));
            select(editor, later);
            run(new AttachSubtreeAction(page()));
            states.add(state(editor, sub, later));
            select(editor, sub);
            run(new UnloadSubtreeAction(page()));
            states.add(state(editor, sub, later));
            IEditorPart external = IDE.openEditor(page(), model.getParent().getFile(new Path("Treat.subx")));
            settle();
            org.eclipse.swt.widgets.Tree tree = findAll(external.getSite().getShell(), org.eclipse.swt.widgets.Tree.class).stream()
                    .filter(t -> !t.isDisposed() && t.getItemCount() > 0 && "Treat".equals(t.getItem(0).getText())).findFirst().orElseThrow();
            states.add(external.getClass().getSimpleName() + ":" + labels(tree.getItems()));
            // Add Branch of its tool bar on Treat
            var addBranch = new com.dradalia.treeagepro.ui.editors.subtree.actions.AddBranchAction();
            addBranch.selectionChanged(null, new StructuredSelection(tree.getItem(0)));
            addBranch.run(null);
            settle();
            states.add(labels(tree.getItems()) + (external.isDirty() ? " dirty" : ""));
            return states;
        }

        private static String state(TreeDiagramEditor editor, TreeNodeEditPart... nodes) {
            long parts = layer(editor).getChildren().stream().filter(TreeNodeEditPart.class::isInstance).count();
            return java.util.Arrays.stream(nodes).map(TreeNodeEditPart::getSemanticNode)
                    .map(n -> n.getLabel() + "[" + labels(n) + "]" + (SemanticUtil.isExternalSubtreeNode(n) ? " external" : "")).collect(Collectors.joining(" ")) + " " + parts;
        }

        private static String labels(TreeNode node) {
            return node.getChildren().stream().map(c -> c.getLabel() + (c.getChildren().isEmpty() ? "" : "(" + labels(c) + ")")).collect(Collectors.joining(","));
        }

        private static String labels(org.eclipse.swt.widgets.TreeItem[] items) {
            return java.util.Arrays.stream(items).map(i -> i.getText() + (i.getItemCount() == 0 ? "" : "(" + labels(i.getItems()) + ")")).collect(Collectors.joining(","));
        }
    }

    @Test
    void externalSubtreesAreDetachedLoadedAndAttached() throws Exception {
        // the root and the two label nodes are left after detaching; Load brings Treat's three nodes back, linked to the
        // file; Attach brings Wait and unlinks Later; Unload takes Treat's nodes away again, Sub still linked
        assertEquals(List.of("Sub[] external Later[] external 3", "Sub[Treat(Cured,Not cured)] external Later[] external 6",
                "Sub[Treat(Cured,Not cured)] external Later[Wait] 7", "Sub[] external Later[Wait] 4", "ExternalSubtreeEditor:Treat(Cured,Not cured)", "Treat(Cured,Not cured,,) dirty"),
                WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ExternalSubtrees.class));
    }

    /**
     * Detach Subtree (the request as in {@link ExternalSubtrees}) on the label node Sub over Treat, itself a clone master
     * (index 2), whose children are Again, a clone of the master Master (index 1, over Done) that stays outside the
     * subtree, and Cured: in the saved Models/Treat.subx, the root's label and the master Again finds, with its children.
     */
    public static final class DetachClones extends OnDisplay<List<String>> {
        @Override
        List<String> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("Clones");
            List<View> views = addWithViews(editor, root -> {
                TreeNode master = branch(root, NodeType.CHANCE_NODE, "Master", null);
                master.setCloneMasterIndex(1);
                TreeNode sub = branch(root, NodeType.LABEL_NODE, "Sub", null);
                TreeNode treat = branch(sub, NodeType.CHANCE_NODE, "Treat", null);
                treat.setCloneMasterIndex(2);
                TreeNode again = branch(treat, NodeType.CHANCE_NODE, "Again", "#");
                again.setAttachToCloneMaster(1);
                return List.of(master, branch(master, NodeType.TERMINAL_NODE, "Done", null), sub, treat, branch(treat, NodeType.TERMINAL_NODE, "Cured", "0.25"), again);
            });
            editable(editor);
            IFile subx = ((IFileEditorInput) editor.getEditorInput()).getFile().getParent().getFile(new Path("Treat.subx"));
            Request detach = new Request("detach_subtree");
            detach.getExtendedData().put("file", subx);
            editor.getDiagramEditDomain().getDiagramCommandStack().execute(part(editor, views.get(2)).getCommand(detach));
            settle();
            var saved = new org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl(org.eclipse.emf.common.util.URI.createURI(subx.getLocationURI().toString()));
            saved.load(null);
            com.dradalia.model.tree.TreeDocument doc = (com.dradalia.model.tree.TreeDocument) saved.getContents().get(0);
            TreeNode master = doc.getActiveRootNode().getChildren().get(0).getCloneMaster();
            return List.of(doc.getActiveRootNode().getLabel(), master == null ? "no master" : master.getLabel() + master.getChildren().stream().map(TreeNode::getLabel).toList());
        }
    }

    @Test
    void aDetachedSubtreeKeepsTheMastersOfItsClones() throws Exception {
        assertEquals(List.of("Treat", "Master[Done]"), WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, DetachClones.class));
    }

    /**
     * The Bayes revision wizard as its action runs it on the selected test node (behind the action's licence check): Test
     * (chance: Positive, Negative, each with Disease and No disease) with the node roles the wizard guesses, a prior of
     * 0.1, a sensitivity of 0.9 and a specificity of 0.8 entered; Finish creates the revised probabilities. Each branch's
     * probability (the new variable's name) and the value of its definition.
     */
    public static final class BayesWizard extends OnDisplay<List<String>> {
        @Override
        List<String> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("Bayes");
            List<View> views = addWithViews(editor, root -> {
                TreeNode test = branch(root, NodeType.CHANCE_NODE, "Test", null);
                List<TreeNode> nodes = new ArrayList<>(List.of(test));
                for (String result : List.of("Positive", "Negative")) {
                    TreeNode r = branch(test, NodeType.CHANCE_NODE, result, null);
                    nodes.addAll(List.of(r, branch(r, NodeType.TERMINAL_NODE, "Disease", null), branch(r, NodeType.TERMINAL_NODE, "No disease", null)));
                }
                return nodes;
            });
            select(editor, part(editor, views.get(0)));
            run(new ShowBayesRevisionWizardAction(page()));
            TreeNode test = part(editor, views.get(0)).getSemanticNode();
            var evaluator = com.dradalia.treeagepro.evaluation.Evaluator.create(test,
                    com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities.newIdentifierTables(test).getNumericFormattingHelper());
            var tables = com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities.newIdentifierTables(test);
            List<String> probs = new ArrayList<>();
            for (TreeNode n : test.getDocument().getAllNodes()) {
                if (n.getProb() != null && n.getProb().getValue() != null) {
                    String name = n.getProb().getValue();
                    probs.add(n.getLabel() + "=" + name + "=" + String.format("%.4f", evaluator.evaluateNumeric(name, tables)));
                }
            }
            return probs;
        }

        @Override
        void answer(Shell shell, Dialog dialog) throws Exception {
            if (!(dialog instanceof WizardDialog wizard)) {
                dialog.close();
            } else if (wizard.getCurrentPage().getNextPage() != null) {
                press(button(shell, IDialogConstants.NEXT_LABEL));
            } else {
                List<Combo> entries = findAll(shell, Combo.class);
                entries.get(0).setText("0.1");
                entries.get(1).setText("0.9");
                entries.get(2).setText("0.8");
                press(button(shell, IDialogConstants.FINISH_LABEL));
            }
        }
    }

    @Test
    void theBayesRevisionWizardCreatesTheRevisedProbabilities() throws Exception {
        // P(positive) = 0.1 * 0.9 + 0.9 * 0.2 = 0.27; P(disease | positive) = 0.09 / 0.27; P(disease | negative) = 0.01 / 0.73
        assertEquals(List.of("Positive=_pTstPos=0.2700", "Disease=_pTruePos=0.3333", "No disease=_pFalsePos=0.6667",
                "Negative=_pTstNeg=0.7300", "Disease=_pFalseNeg=0.0137", "No disease=_pTrueNeg=0.9863"),
                WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, BayesWizard.class));
    }

    /**
     * The Bayes revision dialog's Create step on the test node Test, the editor's licensed edit policies installed (see
     * {@link TestModels.TreeEditing#editable}): priors and conditional probabilities typed in its cells, Create pressed. It adds the
     * result branches through Add Branch, whose node creation the unlicensed install refuses at its node limit: the
     * warning it shows and Test's branches after.
     */
    public static final class BayesCreate extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("BayesCreate");
            List<View> views = addWithViews(editor, root -> List.of(branch(root, NodeType.CHANCE_NODE, "Test", null)));
            editable(editor);
            TreeNode test = part(editor, views.get(0)).getSemanticNode();
            BayesRevisionDialog dialog = new BayesRevisionDialog(null, test);
            dialog.setBlockOnOpen(false);
            dialog.open();
            List<StyledText> cells = findAll(dialog.getShell(), StyledText.class);
            String[] values = {"0.2", "0.7", "0.2", null, "0.3", "0.4", "0.4", null, null, "0.1", "0.3"};
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) {
                    cells.get(i).setText(values[i]);
                }
            }
            try {
                press(button(dialog.getShell(), com.dradalia.treeagepro.ui.l10n.Messages.dlg_BayesRevisionDialog_CreateBayesSubtree));
            } catch (RuntimeException e) {
                // with no branch added, the creator's next step finds none
            }
            if (!dialog.getShell().isDisposed()) {
                dialog.close();
            }
            return List.of(List.copyOf(dialogs), test.getChildren().size());
        }

        @Override
        void answer(Shell shell, Dialog dialog) throws Exception {
            if (!(dialog instanceof BayesRevisionDialog)) {
                dialogs.add(findAll(shell, org.eclipse.swt.widgets.Label.class).stream().map(org.eclipse.swt.widgets.Label::getText)
                        .filter(t -> !t.isEmpty()).collect(Collectors.joining("|")));
                dialog.close();
            }
        }
    }

    @Test
    void theBayesRevisionDialogsCreateIsRefusedAtTheNodeLimit() throws Exception {
        List<Object> result = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, BayesCreate.class);
        // the warning's title and text, then the failed branch command
        assertTrue(java.util.Collections.indexOfSubList((List<?>) result.get(0), List.of("Node limit", "Unable to create additional node")) >= 0, result.toString());
        assertEquals(0, result.get(1));
    }

    /**
     * Save As Package, as its command runs it on a model whose label node Sub links the external subtree Models/Pack.subx
     * (detached as in {@link ExternalSubtrees}): the package's entries, the subtree path the packed model holds, whether
     * the model is left unchanged; then the package opened: its editor and the files it shows.
     */
    public static final class TreePackage extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("Pack");
            List<View> views = addWithViews(editor, OnDisplay::subtree);
            TreeNodeEditPart sub = part(editor, views.get(0));
            editable(editor);
            IFile model = ((IFileEditorInput) editor.getEditorInput()).getFile();
            Request detach = new Request("detach_subtree");
            detach.getExtendedData().put("file", model.getParent().getFile(new Path("Pack.subx")));
            editor.getDiagramEditDomain().getDiagramCommandStack().execute(sub.getCommand(detach));
            editor.doSave(new NullProgressMonitor());
            settle();
            String path = sub.getSemanticNode().getResourcePath();
            page().getWorkbenchWindow().getService(IHandlerService.class).executeCommand("com.dradalia.treeagepro.ui.command.saveAsPackage", null);
            IFile projx = model.getParent().getFile(new Path("Pack.projx"));
            List<Object> states = new ArrayList<>();
            try (var zip = new java.util.zip.ZipFile(projx.getLocation().toFile())) {
                states.add(zip.stream().map(java.util.zip.ZipEntry::getName).sorted().toList());
                String packed = new String(zip.getInputStream(zip.getEntry("tree.trex")).readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                var m = java.util.regex.Pattern.compile("resourcePath=\"([^\"]*)\"").matcher(packed);
                states.add(m.find() ? m.group(1) : packed);
            }
            states.add(path.equals(sub.getSemanticNode().getResourcePath()) && !editor.isDirty());
            IDE.openEditor(page(), projx);
            IEditorPart opened = page().getActiveEditor();
            states.add(opened.getClass().getSimpleName());
            states.add(((com.dradalia.treeagepro.ui.editors.multipage.TreePackageEditor) opened).getContentProvider().getContents().stream()
                    .map(IFile::getName).sorted().toList());
            return states;
        }
    }

    @Test
    void aModelIsSavedAsAPackageAndThePackageOpens() throws Exception {
        assertEquals(List.of(List.of("subtrees/subtree 1.subx", "tree.trex"), "subtrees/subtree%201.subx", true, "TreePackageEditor",
                List.of("subtree 1.subx", "tree.trex")), WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, TreePackage.class));
    }

    /**
     * Save In Workspace: its command is refused (no licence); behind that gate and the file dialog, the model is saved as
     * the helper saves it into the file the dialog gives (Saved/Copy.trex, a new project of the workspace), then opened
     * again. The refusal's title, the editor's file after saving, and the root label the reopened model shows.
     */
    public static final class SaveInWorkspace extends OnDisplay<List<String>> {
        @Override
        List<String> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("ToSave");
            EMFUtil.doInTransaction(root(), false, () -> root().setLabel("Saved root"));
            page().getWorkbenchWindow().getService(IHandlerService.class).executeCommand("com.dradalia.treeagepro.ui.command.saveInWorkspace", null);
            settle();
            List<String> states = new ArrayList<>(List.of(String.join("|", dialogs)));
            IProject saved = ResourcesPlugin.getWorkspace().getRoot().getProject("Saved");
            saved.create(null);
            saved.open(null);
            IFile copy = saved.getFile("Copy.trex");
            TreeDiagramEditorSaveHelper.performSaveAs(editor, new NullProgressMonitor(), copy);
            settle();
            states.add(((IFileEditorInput) editor.getEditorInput()).getFile().getFullPath().toString());
            page().closeAllEditors(false);
            IDE.openEditor(page(), copy);
            states.add(root().getLabel());
            return states;
        }
    }

    @Test
    void aModelIsSavedInAWorkspaceProjectAndReopened() throws Exception {
        assertEquals(List.of("License Information", "/Saved/Copy.trex", "Saved root"), WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, SaveInWorkspace.class));
    }

    /**
     * Copy to HTML: Save As Image's copy-to-image action on the selected root, past its file dialog (Image.png given),
     * with Export to HTML ticked in the image settings: the page it writes and the image beside it.
     */
    public static final class CopyToHtml extends OnDisplay<List<Object>> {
        @Override
        List<Object> onDisplay() throws Exception {
            TreeDiagramEditor editor = openModel("Html");
            java.nio.file.Path folder = java.nio.file.Files.createTempDirectory("html");
            CopyToImageAction action = new CopyToImageAction(page());
            action.init();
            Method save = CopyToImageAction.class.getDeclaredMethod("runCopyToImageUI", SaveAsImageDialog.class, org.eclipse.core.runtime.IPath.class, SaveFormat.class);
            save.setAccessible(true);
            var bounds = CopyToImageAction.getImageBounds(List.of((IGraphicalEditPart) layer(editor).getChildren().get(0)));
            boolean saved = (Boolean) save.invoke(action, new SaveAsImageDialog(editor.getSite().getShell(), SaveFormat.PNG, bounds.width, bounds.height),
                    Path.fromOSString(folder.resolve("Image.png").toString()), SaveFormat.PNG);
            action.dispose();
            java.nio.file.Path html = folder.resolve("Image.html");
            return List.of(saved, java.nio.file.Files.exists(html) ? java.nio.file.Files.readString(html) : "no page",
                    java.nio.file.Files.exists(folder.resolve("Image.png")) ? java.nio.file.Files.size(folder.resolve("Image.png")) : 0L);
        }

        @Override
        void answer(Shell shell, Dialog dialog) throws Exception {
            if (dialog instanceof SaveAsImageDialog) {
                press(button(shell, org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramUIMessages.CopyToImageDialog_exportToHTML_label));
                press(shell.getDefaultButton());
            } else {
                dialog.close();
            }
        }
    }

    @Test
    void theDiagramIsCopiedToHtml() throws Exception {
        List<Object> result = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, CopyToHtml.class);
        assertEquals(true, result.get(0));
        assertTrue(String.valueOf(result.get(1)).contains("<img src=\"Image.png\""), String.valueOf(result.get(1)));
        assertTrue((Long) result.get(2) > 8, result.toString());
    }
}
