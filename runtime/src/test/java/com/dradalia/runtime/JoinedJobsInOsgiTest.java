/*
 * Runs jobs inside the started workbench: each is a Callable handed to WORKBENCH.runIn together
 * with the bundle that hosts it, and the test checks what the job returns. Most jobs go through
 * OnDisplay. Its call posts the body to the display thread and then polls every 300 ms. Each round
 * it records and closes each visible dialog, accepts the image-size dialog, and answers the GTK
 * file chooser through Chooser when a path is set. Two tests carry @Order because they share
 * state: the influence editor opened by the first is the one SaveImage draws into. SaveImage
 * exports that diagram twice, as SVG and as PDF, and the test reads both files back for the labels
 * and a dashed arc.
 */
package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.treeagepro.diagram.editor.DiagramEditor;
import com.dradalia.treeagepro.diagram.editor.command.CreateNodeCommand;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.indx.editor.InfluenceModelUtil;
import com.dradalia.treeagepro.indx.editor.command.CreateArcCommand;
import com.dradalia.treeagepro.indx.editor.command.SetArcDataCommand;
import com.dradalia.treeagepro.indx.model.InfluenceArc;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Jobs joined to their hosts, run after the program's start (whose BindingsCustomizer keeps only the commands of the
 * product's categories): the influence and state-diagram commands, the Markov model wizard's command (refused
 * without a licence), the tree's Define New Variable and Spreadsheet Links commands, and Save Entire Diagram As Image in the influence
 * diagram editor.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JoinedJobsInOsgiTest {

    /**
     * Static, so one workbench serves all tests and open editors carry over from one test to the
     * next.
     */
    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    @Test
    @Order(1)
    void newInfluenceDiagramCommandOpensTheEditor() throws Exception {
        // The job returns the active editor's site id after the create-diagram command has run.
        assertEquals("com.dradalia.treeagepro.indx.editor.InfluenceDiagramEditor",
                WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, NewInfluenceDiagram.class));
    }

    @Test
    @Order(2)
    void saveEntireDiagramAsImageWritesTheInfluenceDiagram() throws Exception {
        // Both exports go to one temp folder; the job runs once per file name and takes its output
        // path from the system property set just before.
        Path folder = Files.createTempDirectory("joined");
        for (String name : List.of("influence.svg", "influence.pdf")) {
            System.setProperty("joined.image", folder.resolve(name).toString());
            List<String> dialogs = WORKBENCH.runIn("com.dradalia.treeagepro.indx.editor", SaveImage.class);
            // The image-size dialog must have shown on each run; OnDisplay accepts it with OK so
            // the export goes on.
            assertTrue(dialogs.contains("SimpleSaveAsImageDialog"), dialogs.toString());
        }
        // The SVG must hold each node label as the content of a text element, and the gray arc
        // with a 7,5 dash pattern.
        String svg = Files.readString(folder.resolve("influence.svg"));
        for (String label : List.of("Treat", "Outcome")) {
            assertTrue(svg.contains(">" + label + "</text>"), label + " not in " + svg);
        }
        assertTrue(svg.contains("stroke-dasharray=\"7,5\""), "the gray arc is dashed: " + svg);
        // The PDF must have one page whose content sets the same 7 5 dash with the d operator;
        // ISO-8859-1 maps each byte to one char, so the operator text reads unchanged.
        PdfReader pdf = new PdfReader(Files.readAllBytes(folder.resolve("influence.pdf")));
        assertEquals(1, pdf.getNumberOfPages());
        assertTrue(new String(pdf.getPageContent(1), StandardCharsets.ISO_8859_1).contains("[7 5 ]0 d"), "the gray arc is dashed in the PDF");
    }

    @Test
    void addStateCommandAddsAState() throws Exception {
        // The state editor's contents must have one child after one addState command.
        assertEquals("1", WORKBENCH.runIn("com.dradalia.treeagepro.stdx.editor", AddState.class));
    }

    @Test
    void markovModelWizardCommandAsksForTheLicence() throws Exception {
        List<String> dialogs = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, MarkovWizard.class);
        // The refusal shows as a dialog; texts() captured its label text, which must hold the
        // licence message.
        assertTrue(dialogs.toString().contains("requires a license with active maintenance"), dialogs.toString());
    }

    @Test
    void defineNewVariableCommandOpensTheVariableDialog() throws Exception {
        List<String> dialogs = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, DefineNewVariable.class);
        // The command must have opened this dialog, recorded by its simple class name.
        assertTrue(dialogs.contains("AddChangeVariableDialog"), dialogs.toString());
    }

    @Test
    void spreadsheetLinksCommandOpensTheModelPreferences() throws Exception {
        List<String> dialogs = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, SpreadsheetLinks.class);
        // The command must have opened the tree preferences dialog.
        assertTrue(dialogs.contains("TreePreferencesDialog"), dialogs.toString());
    }

    /**
     * Runs the body on the display thread; each dialog that shows is recorded (its class, then its label texts) and
     * closed, except the image-size dialog, which is accepted, and the progress dialog, which is left to finish; a native file chooser is answered with {@link #choose}.
     */
    abstract static class OnDisplay implements Callable<List<String>> {
        /**
         * For each dialog seen: its class name, then its joined label text; written only by
         * runnables on the display thread.
         */
        final List<String> dialogs = new ArrayList<>();
        /**
         * Path the native file chooser is answered with; while it is null the chooser is left
         * alone.
         */
        String choose;

        abstract void onDisplay() throws Exception;

        @Override
        public List<String> call() throws Exception {
            // The body runs through asyncExec, so this thread stays free to post the dialog
            // handlers; when the body blocks in a modal dialog, the dialog's own event loop runs
            // those handlers and closes it.
            Display display = PlatformUI.getWorkbench().getDisplay();
            CompletableFuture<Void> done = new CompletableFuture<>();
            display.asyncExec(() -> {
                try {
                    onDisplay();
                    done.complete(null);
                } catch (Throwable t) {
                    done.completeExceptionally(t);
                }
            });
            // Polling gives up 60 seconds after it starts.
            long end = System.currentTimeMillis() + 60_000;
            // a dialog opened later (asyncExec) by the job is waited for a little after the body has returned
            long settle = 0;
            // The loop runs while the body runs and then six more rounds (about 1.8 s at 300 ms);
            // settle++ counts only once done is true, because the || short-circuits before that.
            while (System.currentTimeMillis() < end && (!done.isDone() || settle++ < 6)) {
                display.asyncExec(() -> {
                    for (Shell shell : display.getShells()) {
                        // The shell's data is the JFace dialog that owns it; progress dialogs are
                        // skipped so a running job can finish.
                        if (shell.isVisible() && shell.getData() instanceof Dialog dialog && !(dialog instanceof ProgressMonitorDialog)) {
                            dialogs.add(dialog.getClass().getSimpleName());
                            dialogs.add(texts(shell));
                            // The image-size dialog gets OK; every other dialog gets Cancel.
                            press(dialog, dialog.getClass().getSimpleName().equals("SimpleSaveAsImageDialog")
                                    ? IDialogConstants.OK_ID : IDialogConstants.CANCEL_ID);
                        }
                    }
                    // Checked each round, since the chooser may appear at any time after the body
                    // has returned.
                    if (choose != null) {
                        Chooser.answer(choose);
                    }
                });
                Thread.sleep(300);
            }
            try {
                // The body has finished here unless the 60 seconds ran out, in which case get
                // times out after one more second.
                done.get(1, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                // Rethrows the body's own Exception so the test sees it directly; an Error stays
                // wrapped in the ExecutionException.
                throw e.getCause() instanceof Exception ex ? ex : e;
            }
            return dialogs;
        }

        /**
         * Calls Dialog's protected buttonPressed so the dialog's own handling of that button runs,
         * as for a click; if reflection fails, the dialog is just closed.
         */
        static void press(Dialog dialog, int button) {
            try {
                Method m = Dialog.class.getDeclaredMethod("buttonPressed", int.class);
                m.setAccessible(true);
                m.invoke(dialog, button);
            } catch (ReflectiveOperationException e) {
                dialog.close();
            }
        }

        /**
         * Walks the control tree depth first and joins each Label's text with a newline; other
         * leaf controls add nothing.
         */
        static String texts(Composite composite) {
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

        /**
         * Takes the active page of the first workbench window.
         */
        static IWorkbenchPage page() {
            return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
        }

        /**
         * Runs a command by its id through the window's handler service, with no triggering event.
         */
        static void execute(String command) throws Exception {
            page().getWorkbenchWindow().getService(IHandlerService.class).executeCommand(command, null);
        }

        /**
         * Creates the Models project if it is missing and opens it in either case, so files can be
         * created in it.
         */
        static IProject models() throws Exception {
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Models");
            if (!project.exists()) {
                project.create(null);
            }
            project.open(null);
            return project;
        }
    }

    public static final class NewInfluenceDiagram implements Callable<String> {
        @Override
        public String call() throws Exception {
            // A one-element array, so the anonymous body can hand the id back out.
            String[] id = new String[1];
            // The anonymous OnDisplay's call is run on this thread to reuse its dialog polling;
            // after it returns, id[0] holds what the body read.
            new OnDisplay() {
                @Override
                void onDisplay() throws Exception {
                    execute("com.dradalia.treeagepro.indx.editor.createDiagram");
                    id[0] = page().getActiveEditor().getSite().getId();
                }
            }.call();
            return id[0];
        }
    }

    /** In the influence editor left open by the test before, given Treat and Outcome joined by a gray arc. */
    public static final class SaveImage extends OnDisplay {
        {
            // Instance initializer: the path is read when the job object is built, after the test
            // has set the property for this run.
            choose = System.getProperty("joined.image");
        }

        @Override
        void onDisplay() throws Exception {
            DiagramEditor editor = (DiagramEditor) page().getActiveEditor();
            ContainerView view = editor.getModel();
            // Nodes are added only when the diagram is empty, so the second run (PDF) exports the
            // diagram the first run built.
            if (view.getNodes().isEmpty()) {
                CommandStack stack = (CommandStack) editor.getAdapter(CommandStack.class);
                // The arc command is built before its nodes exist; its source and target are set
                // once both nodes are on the diagram.
                CreateArcCommand arc = new CreateArcCommand(InfluenceModelUtil.INSTANCE.createArc(), view);
                for (String name : List.of("Treat", "Outcome")) {
                    NodeView node = InfluenceModelUtil.INSTANCE.createNode(name.equals("Treat") ? InfluenceNodeType.DECISION : InfluenceNodeType.CHANCE);
                    // x is 10 + 140 times the node count so far, so Treat sits at 10 and Outcome
                    // at 150.
                    stack.execute(new CreateNodeCommand(node, view, new Rectangle(10 + 140 * view.getNodes().size(), 10, 60, 40), 0, name));
                }
                arc.setSource(view.getNodes().get(0));
                arc.setTarget(view.getNodes().get(1));
                stack.execute(arc);
                // The single arc is made gray with no name, which the test looks for as a dashed
                // line in both files.
                stack.execute(new SetArcDataCommand((InfluenceArc) view.getConnections().get(0).getConnection(), null, true, null));
            }
            // Exports through the command id, as the menu would; the size dialog and chooser it
            // opens are answered by the polling.
            execute("com.dradalia.treeagepro.ui.command.saveAsEntireImage");
        }
    }

    public static final class AddState implements Callable<String> {
        @Override
        public String call() throws Exception {
            String[] states = new String[1];
            new OnDisplay() {
                @Override
                void onDisplay() throws Exception {
                    // states.stdx in the Models project; the editor that is active after the next
                    // steps is read as this state diagram's.
                    IFile file = models().getFile("states.stdx");
                    // the code behind the New command's licence gate
                    com.dradalia.treeagepro.stdx.editor.CreateDiagramHandler.createDiagram(file);
                    execute("com.dradalia.treeagepro.stdx.editor.command.addState");
                    GraphicalViewer viewer = page().getActiveEditor().getAdapter(GraphicalViewer.class);
                    // Counts the children of the viewer's contents edit part and returns the count
                    // as text.
                    states[0] = String.valueOf(viewer.getContents().getChildren().size());
                }
            }.call();
            return states[0];
        }
    }

    public static final class MarkovWizard extends OnDisplay {
        @Override
        void onDisplay() throws Exception {
            // The dialog this may show is recorded by OnDisplay and checked by the test.
            execute("com.dradalia.treeagepro.ui.markov.newMarkovModelWizard");
        }
    }

    public static final class DefineNewVariable extends OnDisplay {
        @Override
        void onDisplay() throws Exception {
            openModel("variables");
            execute("com.dradalia.treeagepro.ui.diagram.command.defineNewVariable");
        }

        /** A new model file (from the EmptyTree template) open in the tree editor. */
        static void openModel(String name) throws Exception {
            // The new .trex file is filled from the EmptyTree template in the ui bundle, then
            // opened in its editor.
            IFile file = models().getFile(name + ".trex");
            try (InputStream template = com.dradalia.treeagepro.ui.Activator.getDefault().getBundle()
                    .getEntry("/tretemplates/EmptyTree.tretemplate").openStream()) {
                file.create(template, true, null);
            }
            IDE.openEditor(page(), file);
        }
    }

    public static final class SpreadsheetLinks extends OnDisplay {
        @Override
        void onDisplay() throws Exception {
            // The same template model under another file name, then the links command on it.
            DefineNewVariable.openModel("links");
            execute("com.dradalia.treeagepro.ui.diagram.editLinksPreferences");
        }
    }

    /** The native (GTK) save chooser: goes to the new file's folder and name, then accepts it. */
    static final class Chooser {
        /**
         * Reaches GTK through SWT's internal classes by reflection and looks for a visible
         * top-level GtkFileChooserDialog among all windows.
         */
        static void answer(String path) {
            try {
                Class<?> gtk = Class.forName("org.eclipse.swt.internal.gtk.GTK");
                Class<?> gtk3 = Class.forName("org.eclipse.swt.internal.gtk3.GTK3");
                Class<?> os = Class.forName("org.eclipse.swt.internal.gtk.OS");
                // The list of top-level windows is walked with g_list_next and freed at the end
                // with g_list_free.
                long list = (long) gtk.getMethod("gtk_window_list_toplevels").invoke(null);
                for (long l = list; l != 0; l = (long) os.getMethod("g_list_next", long.class).invoke(null, l)) {
                    long window = (long) os.getMethod("g_list_data", long.class).invoke(null, l);
                    long name = (long) gtk.getMethod("gtk_widget_get_name", long.class).invoke(null, window);
                    if ("GtkFileChooserDialog".equals(org.eclipse.swt.internal.Converter.cCharPtrToJavaString(name, false))
                            && (boolean) gtk.getMethod("gtk_widget_get_visible", long.class).invoke(null, window)) {
                        File file = new File(path);
                        long chosen = (long) gtk3.getMethod("gtk_file_chooser_get_filename", long.class).invoke(null, window);
                        // If the chooser already shows the target path, its response signal is
                        // emitted with -3 to accept it; otherwise the chooser is set to the folder
                        // and name, and a later poll finds the path and accepts it.
                        if (chosen != 0 && file.getAbsolutePath().equals(org.eclipse.swt.internal.Converter.cCharPtrToJavaString(chosen, false))) {
                            os.getMethod("g_signal_emit_by_name", long.class, byte[].class, long.class)
                                    .invoke(null, window, "response\0".getBytes(StandardCharsets.US_ASCII), -3L);
                        } else {
                            // a new file: the chooser goes to its folder and takes its name
                            gtk3.getMethod("gtk_file_chooser_set_current_folder_uri", long.class, byte[].class)
                                    .invoke(null, window, (file.getParentFile().toURI() + "\0").getBytes(StandardCharsets.UTF_8));
                            // GTK takes C strings, so each string passed in ends with a zero byte.
                            gtk.getMethod("gtk_file_chooser_set_current_name", long.class, byte[].class)
                                    .invoke(null, window, (file.getName() + "\0").getBytes(StandardCharsets.UTF_8));
                        }
                        // Only the first visible chooser is answered in each call.
                        break;
                    }
                }
                os.getMethod("g_list_free", long.class).invoke(null, list);
            } catch (ReflectiveOperationException e) {
                // Any reflective failure, such as the GTK classes being absent, is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }
    }
}
