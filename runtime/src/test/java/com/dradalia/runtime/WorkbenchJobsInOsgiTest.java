package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.PageBookView;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.views.ProjectNavigator;

/**
 * More jobs of the running program (development mode, behind the start's licence checks): application preferences,
 * workspace projects, search, compare, consoles, files on the command line, the model views and the support log zip.
 * Native file and folder choosers are answered as a user would, by choosing a path in them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorkbenchJobsInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    /**
     * Runs the body on the display thread; a dialog it opens is handed to {@link #dialogShown} as it shows (by default
     * its texts are kept in {@link #dialogs} and it is closed), and a native file chooser is answered with
     * {@link #choose}. The result is the body's result.
     */
    abstract static class OnDisplay<T> implements Callable<T> {
        final List<String> dialogs = new ArrayList<>();
        /** The path to choose in a native file or folder chooser, or null. */
        String choose;

        abstract T onDisplay() throws Exception;

        void dialogShown(Shell shell, Dialog dialog) {
            dialogs.add(texts(shell));
            dialog.close();
        }

        @Override
        public T call() throws Exception {
            Display display = PlatformUI.getWorkbench().getDisplay();
            CompletableFuture<T> result = new CompletableFuture<>();
            display.asyncExec(() -> {
                try {
                    result.complete(onDisplay());
                } catch (Throwable t) {
                    result.completeExceptionally(t);
                }
            });
            long end = System.currentTimeMillis() + 20_000;
            while (!result.isDone() && System.currentTimeMillis() < end) {
                display.asyncExec(() -> {
                    for (Shell shell : display.getShells()) {
                        if (shell.isVisible() && shell.getData() instanceof Dialog dialog) {
                            dialogShown(shell, dialog);
                        }
                    }
                    if (choose != null) {
                        // again while the chooser shows: it accepts once it has gone to the path
                        Chooser.answer(choose);
                    }
                });
                Thread.sleep(300);
            }
            if (!result.isDone()) {
                for (var e : Thread.getAllStackTraces().entrySet()) {
                    if (e.getKey().getName().equals("application")) {
                        for (var f : e.getValue()) System.out.println("DEBUG at " + f);
                    }
                }
                display.syncExec(() -> {
                    org.eclipse.swt.graphics.Image image = new org.eclipse.swt.graphics.Image(display, display.getBounds());
                    org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(display);
                    gc.copyArea(image, 0, 0);
                    gc.dispose();
                    org.eclipse.swt.graphics.ImageLoader loader = new org.eclipse.swt.graphics.ImageLoader();
                    loader.data = new org.eclipse.swt.graphics.ImageData[] {image.getImageData()};
                    loader.save("/tmp/ui_shot.png", org.eclipse.swt.SWT.IMAGE_PNG);
                });
            }
            try {
                return result.get(1, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                throw e.getCause() instanceof Exception ex ? ex : e;
            }
        }

        static String texts(Composite composite) {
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

        static void execute(String command) throws Exception {
            PlatformUI.getWorkbench().getWorkbenchWindows()[0].getService(IHandlerService.class).executeCommand(command, null);
        }
    }

    /** The native (GTK) file chooser: chooses a path in the open chooser dialog and accepts it. */
    static final class Chooser {
        static boolean answer(String path) {
            try {
                Class<?> gtk = Class.forName("org.eclipse.swt.internal.gtk.GTK");
                Class<?> gtk3 = Class.forName("org.eclipse.swt.internal.gtk3.GTK3");
                Class<?> os = Class.forName("org.eclipse.swt.internal.gtk.OS");
                long list = (long) gtk.getMethod("gtk_window_list_toplevels").invoke(null);
                boolean answered = false;
                for (long l = list; l != 0 && !answered; l = (long) os.getMethod("g_list_next", long.class).invoke(null, l)) {
                    long window = (long) os.getMethod("g_list_data", long.class).invoke(null, l);
                    long name = (long) gtk.getMethod("gtk_widget_get_name", long.class).invoke(null, window);
                    if ("GtkFileChooserDialog".equals(org.eclipse.swt.internal.Converter.cCharPtrToJavaString(name, false))
                            && (boolean) gtk.getMethod("gtk_widget_get_visible", long.class).invoke(null, window)) {
                        File file = new File(path);
                        long chosen = (long) gtk3.getMethod("gtk_file_chooser_get_filename", long.class).invoke(null, window);
                        if (chosen != 0 && file.getAbsolutePath().equals(org.eclipse.swt.internal.Converter.cCharPtrToJavaString(chosen, false))) {
                            // the accept response (GTK_RESPONSE_ACCEPT), as the dialog's accept button gives it
                            os.getMethod("g_signal_emit_by_name", long.class, byte[].class, long.class)
                                    .invoke(null, window, "response\0".getBytes(StandardCharsets.US_ASCII), -3L);
                        } else {
                            // goes to the folder, or to the file's folder selecting the file (the chooser reads folders in the background)
                            byte[] uri = (file.toURI().toString() + "\0").getBytes(StandardCharsets.UTF_8);
                            gtk3.getMethod(file.isDirectory() ? "gtk_file_chooser_set_current_folder_uri" : "gtk_file_chooser_set_uri",
                                    long.class, byte[].class).invoke(null, window, uri);
                        }
                        answered = true;
                    }
                }
                os.getMethod("g_list_free", long.class).invoke(null, list);
                return answered;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A model file of a workspace project: the EmptyTree template whose decision root is labelled. */
    static IFile model(IProject project, String name, String rootLabel) throws Exception {
        String template;
        try (InputStream in = com.dradalia.treeagepro.ui.Activator.getDefault().getBundle()
                .getEntry("/tretemplates/EmptyTree.tretemplate").openStream()) {
            template = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        IFile file = project.getFile(name);
        String text = template.replaceFirst("<roots ([^/]*)/>", "<roots $1 label=\"" + rootLabel + "\"/>");
        file.create(new java.io.ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
        return file;
    }

    static IProject project(String name) throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (!project.exists()) {
            project.create(null);
        }
        project.open(null);
        return project;
    }

    // ---- application preferences

    /** The Application Preferences command; the pages its dialog lists. */
    public static final class ApplicationPreferences extends OnDisplay<List<String>> {
        final List<String> pages = new ArrayList<>();

        @Override
        void dialogShown(Shell shell, Dialog dialog) {
            if (dialog instanceof PreferenceDialog preferences) {
                for (TreeItem item : preferences.getTreeViewer().getTree().getItems()) {
                    add(item);
                }
            }
            super.dialogShown(shell, dialog);
        }

        private void add(TreeItem item) {
            pages.add(item.getText());
            for (TreeItem child : item.getItems()) {
                add(child);
            }
        }

        @Override
        List<String> onDisplay() throws Exception {
            execute("com.dradalia.treeagepro.ui.command.applicationPreferences");
            return pages;
        }
    }

    @Test
    @Order(1)
    void applicationPreferencesListTheProgramsPages() throws Exception {
        List<String> pages = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ApplicationPreferences.class);
        // built-in pages and pages other parts contribute through the program's extension point
        assertTrue(pages.containsAll(List.of("Python", "Distributed Processing")), pages.toString());
        assertTrue(pages.size() > 8, pages.toString());
    }

    // ---- workspace projects

    /** New Project, choosing an empty folder outside the workspace; the projects then. */
    public static final class CreateProject extends OnDisplay<List<String>> {
        public CreateProject() throws Exception {
            choose = Files.createDirectories(Files.createTempDirectory("projects").resolve("Alpha")).toString();
        }

        @Override
        List<String> onDisplay() throws Exception {
            execute("com.dradalia.treeagepro.ui.command.createProject");
            List<String> projects = new ArrayList<>();
            for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
                projects.add(project.getName() + (project.isOpen() ? " open" : " closed"));
            }
            return projects;
        }
    }

    /** Selects the project in the Project Navigator and runs Close Project or Open Project; whether it is open then. */
    public static final class CloseOrOpenProject implements Callable<Boolean> {
        @Override
        public Boolean call() throws Exception {
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Alpha");
            boolean open = project.isOpen();
            new OnDisplay<Void>() {
                @Override
                Void onDisplay() throws Exception {
                    ProjectNavigator navigator = (ProjectNavigator) page().showView("com.dradalia.treeagepro.ui.views.ProjectNavigator");
                    navigator.getCommonViewer().refresh();
                    navigator.selectReveal(new StructuredSelection(project));
                    execute(open ? "com.dradalia.treeagepro.ui.command.closeProject" : "com.dradalia.treeagepro.ui.command.openProject");
                    return null;
                }
            }.call();
            for (int i = 0; i < 100 && project.isOpen() == open; i++) {
                Thread.sleep(100);
            }
            return project.isOpen();
        }
    }

    @Test
    @Order(2)
    void projectsAreCreatedClosedAndOpened() throws Exception {
        List<String> projects = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, CreateProject.class);
        assertTrue(projects.contains("Alpha open"), projects.toString());
        assertEquals(false, WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, CloseOrOpenProject.class));
        assertEquals(true, WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, CloseOrOpenProject.class));
    }
}
