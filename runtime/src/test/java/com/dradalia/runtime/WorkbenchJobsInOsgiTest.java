/*
 * Tests the running workbench by handing task classes to a shared runtime, which runs each in the
 * UI bundle and returns a string or list of strings built from what the program shows. Most tasks
 * run their body on the display thread through OnDisplay, which posts a poll every 300 ms that
 * closes JFace dialogs and answers native GTK choosers through Chooser. The tests run in their
 * declared order and share workspace state. The Alpha project made in test 2 is closed and then
 * reopened. Later tests add models to the Models project, and the search run by SearchModel is
 * read back by ReplaceOnlyAHeading.
 */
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
import java.util.Optional;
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
import org.eclipse.swt.SWT;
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

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.internal.Workbench;
import org.osgi.framework.BundleContext;

import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.ui.configurators.ConsoleCustomizer;
import com.dradalia.treeagepro.ui.configurators.ConsoleWrapper;
import com.dradalia.treeagepro.ui.configurators.DradaLiaConsole;
import com.dradalia.treeagepro.ui.search.EditorResults;
import com.dradalia.treeagepro.ui.search.FindReplacePanel;
import com.dradalia.treeagepro.ui.search.ReplaceRefactoring;
import com.dradalia.treeagepro.ui.search.SearchDialog;
import com.dradalia.treeagepro.ui.search.SearchQuery;
import com.dradalia.treeagepro.ui.search.SearchResult;
import com.dradalia.treeagepro.ui.search.SearchResultData;
import com.dradalia.treeagepro.ui.search.SearchResultPage;
import com.dradalia.treeagepro.ui.views.TreeNodeSelectionViewPart;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure;
import com.dradalia.treeagepro.ui.views.ProjectNavigator;

/**
 * More jobs of the running program (development mode, behind the start's licence checks): application preferences,
 * workspace projects, search, compare, consoles, files on the command line, the model views and the support log zip.
 * Native file and folder choosers are answered as a user would, by choosing a path in them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorkbenchJobsInOsgiTest {

    /**
     * Static, so one running workbench serves every ordered test in this class; each test passes
     * it the bundle to run in and a task class whose result it asserts on.
     */
    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    /**
     * Runs the body on the display thread; a dialog it opens is handed to {@link #dialogShown} as it shows (by default
     * its texts are kept in {@link #dialogs} and it is closed), and a native file chooser is answered with
     * {@link #choose}. The result is the body's result.
     */
    abstract static class OnDisplay<T> implements Callable<T> {
        /**
         * Gets one entry, the dialog's label texts, each time the default dialogShown sees a
         * dialog; because that method also closes the dialog, each dialog normally adds one entry.
         */
        final List<String> dialogs = new ArrayList<>();
        /** The path to choose in a native file or folder chooser, or null. */
        String choose;

        /**
         * The body run on the display thread; its return value or thrown exception completes the
         * future that call waits on.
         */
        abstract T onDisplay() throws Exception;

        /**
         * Closing the dialog ends its modal event loop, so whatever call in the body opened it can
         * return and the body can go on.
         */
        void dialogShown(Shell shell, Dialog dialog) {
            dialogs.add(texts(shell));
            dialog.close();
        }

        @Override
        public T call() throws Exception {
            // Must run off the display thread: on it, the queued body and polls could not run
            // while this method sleeps, so after 60 s get would throw TimeoutException.
            Display display = PlatformUI.getWorkbench().getDisplay();
            CompletableFuture<T> result = new CompletableFuture<>();
            // asyncExec rather than syncExec keeps this thread free to post polls while the body
            // is blocked in a command or a modal dialog; those polls run inside that dialog's
            // nested event loop.
            display.asyncExec(() -> {
                try {
                    result.complete(onDisplay());
                } catch (Throwable t) {
                    result.completeExceptionally(t);
                }
            });
            // The deadline is 60 s. If the body has not finished by then, the loop ends and get
            // below waits one more second before throwing TimeoutException.
            long end = System.currentTimeMillis() + 60_000;
            while (!result.isDone() && System.currentTimeMillis() < end) {
                // A new poll is posted on each pass; polls that pile up while the display is busy
                // all run later, each seeing the shells as they are then.
                display.asyncExec(() -> {
                    for (Shell shell : display.getShells()) {
                        // JFace windows keep themselves in their shell's data, so this finds open
                        // JFace dialogs; a native GTK chooser is not matched here and is handled
                        // by Chooser.
                        if (shell.isVisible() && shell.getData() instanceof Dialog dialog) {
                            dialogShown(shell, dialog);
                        }
                    }
                    if (choose != null) {
                        // again while the chooser shows: it accepts once it has gone to the path
                        Chooser.answer(choose);
                    }
                });
                // 300 ms between polls, so a 60 s deadline gives up to about 200 polls.
                Thread.sleep(300);
            }
            try {
                return result.get(1, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                // An Exception thrown by the body is rethrown as it is, so the test reports it
                // directly; an Error stays wrapped in the ExecutionException.
                throw e.getCause() instanceof Exception ex ? ex : e;
            }
        }

        /**
         * Walks the controls depth-first and keeps each non-empty Label text on its own line;
         * buttons, text fields and other non-Label leaves add nothing.
         */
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

        /**
         * The first workbench window's active page; with no window open, the array index throws.
         */
        static IWorkbenchPage page() {
            return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
        }

        /**
         * Runs the command by id in the first window with no triggering event; it returns only
         * when the handler does, so any modal dialog the handler opens has to be closed by a poll
         * first.
         */
        static void execute(String command) throws Exception {
            PlatformUI.getWorkbench().getWorkbenchWindows()[0].getService(IHandlerService.class).executeCommand(command, null);
        }
    }

    /** The native (GTK) file chooser: chooses a path in the open chooser dialog and accepts it. */
    static final class Chooser {
        /**
         * Called from every poll while choose is set. It acts on the first visible GTK file
         * chooser only, and does nothing when none is showing. It takes two steps over several
         * polls: first it navigates to the path, then, once the chooser reports that path as
         * chosen, it accepts it.
         */
        static void answer(String path) {
            try {
                Class<?> gtk = Class.forName("org.eclipse.swt.internal.gtk.GTK");
                Class<?> gtk3 = Class.forName("org.eclipse.swt.internal.gtk3.GTK3");
                Class<?> os = Class.forName("org.eclipse.swt.internal.gtk.OS");
                // The GList of top-level windows is allocated for the caller, so it is freed after
                // the walk; freeing the list leaves the windows themselves alone.
                long list = (long) gtk.getMethod("gtk_window_list_toplevels").invoke(null);
                boolean answered = false;
                // Walks the list by its next pointers until the end (0) or until one chooser has
                // been handled.
                for (long l = list; l != 0 && !answered; l = (long) os.getMethod("g_list_next", long.class).invoke(null, l)) {
                    long window = (long) os.getMethod("g_list_data", long.class).invoke(null, l);
                    // A widget's name defaults to its GTK type name, which is how the chooser
                    // dialog is recognised.
                    long name = (long) gtk.getMethod("gtk_widget_get_name", long.class).invoke(null, window);
                    if ("GtkFileChooserDialog".equals(org.eclipse.swt.internal.Converter.cCharPtrToJavaString(name, false))
                            && (boolean) gtk.getMethod("gtk_widget_get_visible", long.class).invoke(null, window)) {
                        File file = new File(path);
                        // The filename is 0 while nothing is chosen yet. Accepting only on an
                        // exact match of the absolute path stops the dialog from closing on a
                        // folder the chooser has not reached yet.
                        long chosen = (long) gtk3.getMethod("gtk_file_chooser_get_filename", long.class).invoke(null, window);
                        if (chosen != 0 && file.getAbsolutePath().equals(org.eclipse.swt.internal.Converter.cCharPtrToJavaString(chosen, false))) {
                            // the accept response (GTK_RESPONSE_ACCEPT), as the dialog's accept button gives it
                            os.getMethod("g_signal_emit_by_name", long.class, byte[].class, long.class)
                                    .invoke(null, window, "response\0".getBytes(StandardCharsets.US_ASCII), -3L);
                        } else {
                            // goes to the folder, or to the file's folder selecting the file (the chooser reads folders in the background)
                            byte[] uri = (file.toURI().toString() + "\0").getBytes(StandardCharsets.UTF_8);
                            // Folders use the current-folder call; anything else, including a path
                            // that doesn't exist, uses set_uri. File.toURI percent-encodes the
                            // path, so "Example Models/Rock Climber.trex" is sent as
                            // "Example%20Models/Rock%20Climber.trex", ending in a NUL for the C
                            // side.
                            gtk3.getMethod(file.isDirectory() ? "gtk_file_chooser_set_current_folder_uri" : "gtk_file_chooser_set_uri",
                                    long.class, byte[].class).invoke(null, window, uri);
                        }
                        // Marks the chooser as handled so the walk stops after it, whether this
                        // poll navigated or accepted.
                        answered = true;
                    }
                }
                os.getMethod("g_list_free", long.class).invoke(null, list);
            } catch (ReflectiveOperationException e) {
                // Any reflection failure, for example when the GTK3 binding classes aren't there,
                // is rethrown unchecked from inside the display-thread poll.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Model files and projects of the workspace. */
    static final class Models {
        /** A model file of a workspace project: the EmptyTree template whose decision root is labelled. */
        static IFile model(IProject project, String name, String rootLabel) throws Exception {
            // The template is read from the UI bundle on every call, so each model starts from the
            // same text.
            String template;
            try (InputStream in = com.dradalia.treeagepro.ui.Activator.getDefault().getBundle()
                    .getEntry("/tretemplates/EmptyTree.tretemplate").openStream()) {
                template = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            IFile file = project.getFile(name);
            // Adds a label attribute to the first self-closing roots tag. [^/]* stops at the first
            // slash, so a tag such as <roots a="x"/> becomes <roots a="x" label="Treatment A"/>.
            // If no tag matches, the text is left as it was and the root stays unlabelled. The
            // label goes into the XML as written.
            String text = template.replaceFirst("<roots ([^/]*)/>", "<roots $1 label=\"" + rootLabel + "\"/>");
            // IFile.create fails when the file already exists, so each test uses its own file name
            // (Searched, Compared, Viewed) in the shared Models project.
            file.create(new java.io.ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
            return file;
        }

        /**
         * Makes the project on first use and opens it every time, so later tests can reuse the
         * Models project made by an earlier one.
         */
        static IProject project(String name) throws Exception {
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
            if (!project.exists()) {
                project.create(null);
            }
            project.open(null);
            return project;
        }
    }

    // ---- application preferences

    /** The Application Preferences command; the pages its dialog lists. */
    public static final class ApplicationPreferences extends OnDisplay<List<String>> {
        /**
         * Filled by dialogShown while the preference dialog shows; onDisplay returns it once
         * execute comes back.
         */
        final List<String> pages = new ArrayList<>();

        @Override
        void dialogShown(Shell shell, Dialog dialog) {
            // The whole page tree is recorded, parents before their children, before
            // super.dialogShown closes the dialog.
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
            // Blocks until a poll has recorded and closed the preference dialog, so pages is
            // complete when returned.
            execute("com.dradalia.treeagepro.ui.command.applicationPreferences");
            return pages;
        }
    }

    @Test
    @Order(1)
    void applicationPreferencesListTheProgramsPages() throws Exception {
        // Only checks that these pages are there; other pages may also be listed.
        List<String> pages = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ApplicationPreferences.class);
        // built-in pages (the key bindings page needs the program's key scheme active) and pages contributed through
        // the program's extension point
        assertTrue(pages.containsAll(List.of("General", "Keys", "Workbench", "Analysis tools", "Python", "Distributed Processing")),
                pages.toString());
    }

    // ---- workspace projects

    /** New Project, choosing an empty folder outside the workspace; the projects then. */
    public static final class CreateProject extends OnDisplay<List<String>> {
        /**
         * Runs before the body: it makes a new temp folder holding an empty subfolder Alpha (for
         * example projects123/Alpha), which polls give to the folder chooser; the test then
         * expects a project named Alpha.
         */
        public CreateProject() throws Exception {
            choose = Files.createDirectories(Files.createTempDirectory("projects").resolve("Alpha")).toString();
        }

        @Override
        List<String> onDisplay() throws Exception {
            // Each workspace project is reported with its state, for example "Alpha open".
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
            // Reads the state first and runs the opposite command, so the test's two calls close
            // Alpha (false) and then open it again (true).
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Alpha");
            boolean open = project.isOpen();
            new OnDisplay<Void>() {
                @Override
                Void onDisplay() throws Exception {
                    ProjectNavigator navigator = (ProjectNavigator) page().showView("com.dradalia.treeagepro.ui.views.ProjectNavigator");
                    // Refreshing first lets the navigator hold an item for a project made since it
                    // last updated, so the selection finds it.
                    navigator.getCommonViewer().refresh();
                    navigator.selectReveal(new StructuredSelection(project));
                    execute(open ? "com.dradalia.treeagepro.ui.command.closeProject" : "com.dradalia.treeagepro.ui.command.openProject");
                    return null;
                }
            }.call();
            // The state may change after the command returns, so this waits up to 100 × 100 ms =
            // 10 s off the display thread. On timeout it returns the unchanged state, which fails
            // the assertion.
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
        // Depends on CreateProject having left Alpha open in the same runtime.
        assertEquals(false, WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, CloseOrOpenProject.class));
        assertEquals(true, WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, CloseOrOpenProject.class));
    }

    // ---- search

    /**
     * Searches the open model for a node's text through the program's search page; the matches of its query, as the
     * result page labels them.
     */
    public static final class SearchModel implements Callable<String> {
        @Override
        public String call() throws Exception {
            new OnDisplay<Void>() {
                @Override
                Void onDisplay() throws Exception {
                    // A new model whose decision root is labelled Treatment A; the lowercase
                    // search text below is expected to match it.
                    IDE.openEditor(page(), Models.model(Models.project("Models"), "Searched.trex", "Treatment A"), true);
                    // The search page is built in a throwaway shell, not in the search dialog; the
                    // query it starts keeps running after the shell is disposed.
                    Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
                    try {
                        SearchDialog search = new SearchDialog();
                        search.createControl(shell);
                        // Only the shell's direct children are scanned, and every Combo among them
                        // gets the search text.
                        for (Control control : shell.getChildren()) {
                            if (control instanceof Combo what) {
                                what.setText("treatment");
                            }
                        }
                        search.performAction();
                    } finally {
                        shell.dispose();
                    }
                    return null;
                }
            }.call();
            // Waits up to 30 s, checking every 200 ms, because the query runs in the background.
            long end = System.currentTimeMillis() + 30_000;
            while (System.currentTimeMillis() < end) {
                // getQueries may also hold queries from earlier runs; the first finished
                // SearchQuery with a non-empty result wins.
                for (var query : NewSearchUI.getQueries()) {
                    SearchResult result = query instanceof SearchQuery ? (SearchResult) query.getSearchResult() : null;
                    // the query runs in the background: done once it has reported its editors
                    if (result != null && !NewSearchUI.isQueryRunning(query) && !result.getResults().isEmpty()) {
                        // Built as count, then " in " and the file name for each editor, then ": "
                        // and the page's text for each match. For example, one match in
                        // Searched.trex gives "1 match in Searched.trex: Tree Node label:
                        // Treatment A". The word match is not pluralised.
                        StringBuilder found = new StringBuilder(result.getNumberOfMatches() + " match");
                        for (EditorResults editor : result.getResults()) {
                            found.append(" in ").append(editor.getPath().lastSegment());
                            for (EditorResults.ResultEntry entry : editor.getAllNodesResults()) {
                                for (SearchResultData data : entry.getValue()) {
                                    // the result page's text of the match
                                    Method text = SearchResultPage.class.getDeclaredMethod("getDataText", SearchResultData.class);
                                    text.setAccessible(true);
                                    found.append(": ").append(text.invoke(null, data));
                                }
                            }
                        }
                        return found.toString();
                    }
                }
                Thread.sleep(200);
            }
            // After the deadline, each query's class, running flag and result are joined with no
            // separators, so the failed assertion shows what was there.
            StringBuilder queries = new StringBuilder("no search ran:");
            for (var query : NewSearchUI.getQueries()) {
                queries.append(' ').append(query.getClass().getSimpleName()).append(NewSearchUI.isQueryRunning(query)).append(query.getSearchResult());
            }
            return queries.toString();
        }
    }

    /**
     * Replace with only an editor's heading selected (it holds no match of its own) replaces nothing: the searched
     * node keeps its label.
     */
    public static final class ReplaceOnlyAHeading extends OnDisplay<String> {
        @Override
        String onDisplay() throws Exception {
            // Keeps the last SearchQuery with results. If there is none, result stays null and the
            // next step throws, so this depends on SearchModel having run first in test 3.
            SearchResult result = null;
            for (var query : NewSearchUI.getQueries()) {
                if (query instanceof SearchQuery && !((SearchResult) query.getSearchResult()).getResults().isEmpty()) {
                    result = (SearchResult) query.getSearchResult();
                }
            }
            EditorResults editor = result.getResults().get(0);
            // The first match of the first node entry; its node's label is read after the replace
            // to see whether it changed.
            SearchResultData match = editor.getAllNodesResults().get(0).getValue().get(0);
            Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
            try {
                // The panel covers the refactoring of the whole result; what it replaces depends
                // on its selection.
                FindReplacePanel panel = new FindReplacePanel(new ReplaceRefactoring(result), shell, SWT.NONE);
                for (Control control : panel.getChildren()) {
                    // Every Combo directly under the panel gets the replacement text Changed.
                    if (control instanceof Combo with) {
                        with.setText("Changed");
                    }
                }
                // A throwaway tree item whose data is the EditorResults itself, as an editor's
                // heading row carries it, with no single match attached.
                TreeItem heading = new TreeItem(new org.eclipse.swt.widgets.Tree(shell, SWT.NONE), SWT.NONE);
                heading.setData(editor);
                panel.setSelection(new Object[] {heading});
                panel.replaceSelected();
            } finally {
                shell.dispose();
            }
            // Still "Treatment A" when replacing a heading alone changes nothing.
            return match.getNode().getLabel();
        }
    }

    @Test
    @Order(3)
    void searchFindsTextInTheOpenModel() throws Exception {
        assertEquals("1 match in Searched.trex: Tree Node label: Treatment A", WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, SearchModel.class));
        // Replace with only the editor's heading selected replaces nothing
        assertEquals("Treatment A", WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ReplaceOnlyAHeading.class));
    }

    // ---- compare

    /** Compares the open model with another model file chosen in the file chooser; the compare editor's input then. */
    public static final class CompareModels extends OnDisplay<String> {
        public CompareModels() throws Exception {
            // The other model goes outside the workspace with root Treatment B, while the open one
            // has Treatment A, so the compare is expected to find differences.
            Path other = Files.createTempDirectory("compare").resolve("Other.trex");
            try (InputStream in = com.dradalia.treeagepro.ui.Activator.getDefault().getBundle()
                    .getEntry("/tretemplates/EmptyTree.tretemplate").openStream()) {
                Files.writeString(other, new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        .replaceFirst("<roots ([^/]*)/>", "<roots $1 label=\"Treatment B\"/>"));
            }
            // Polls give this path to the file chooser that the compare command opens.
            choose = other.toString();
        }

        @Override
        String onDisplay() throws Exception {
            IDE.openEditor(page(), Models.model(Models.project("Models"), "Compared.trex", "Treatment A"), true);
            execute("com.dradalia.treeagepro.ui.diagram.compareModels");
            // The body's result is unused; the overridden call waits for the compare editor.
            return null;
        }

        @Override
        public String call() throws Exception {
            // Runs the command with dialogs and the chooser handled, then returns here once the
            // command has come back.
            super.call();
            // Probes up to 100 × 200 ms = 20 s; each probe is a separate display-thread task with
            // no path to choose.
            for (int i = 0; i < 100; i++) {
                String compared = new OnDisplay<String>() {
                    @Override
                    String onDisplay() throws Exception {
                        IEditorPart editor = page().getActiveEditor();
                        if (editor != null && editor.getEditorInput() instanceof CompareEditorInput input && input.getCompareResult() != null) {
                            Object result = input.getCompareResult();
                            // getCompareResult is typed Object, so its kind is read by reflection
                            // and compared with Differencer.NO_CHANGE.
                            int kind = (int) result.getClass().getMethod("getKind").invoke(result);
                            return input.getTitle() + (kind != Differencer.NO_CHANGE ? " differ" : " same");
                        }
                        return null;
                    }
                }.call();
                if (compared != null) {
                    return compared;
                }
                Thread.sleep(200);
            }
            return "no compare editor";
        }
    }

    @Test
    @Order(4)
    void compareShowsTheDifferencesOfTwoModelFiles() throws Exception {
        String compared = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, CompareModels.class);
        assertTrue(compared.contains("Compared.trex") && compared.contains("Other.trex") && compared.endsWith(" differ"), compared);
    }

    // ---- consoles

    /**
     * The consoles the program made at start; a report line and a calculation line of the second thread written
     * through the core's console manager (after an analysis asked for two threads); the console view's page then.
     */
    public static final class Consoles implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            List<String> state = new ArrayList<>();
            // Names of the consoles known to the platform console manager when this runs, made
            // during start.
            for (var console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
                state.add(console.getName());
            }
            // The text is formatted with its argument: "Report {0} written" with "one" is expected
            // as "Report one written".
            ConsoleManager.getInstance().getReportConsole().write("Report {0} written", true, "one");
            // Set up for two threads, the calculation console is expected to hold two documents;
            // the write below goes to index 1, the second thread's.
            ConsoleCustomizer.setupCalcConsole(Optional.of(2));
            ((ConsoleWrapper) ConsoleManager.getInstance().getCalcConsole()).write(1, "thread two rolled back", false);
            for (var console : List.of(ConsoleManager.getInstance().getReportConsole(), ConsoleManager.getInstance().getCalcConsole())) {
                DradaLiaConsole shown = ((ConsoleWrapper) console).getConsole();
                // Flushed before reading, so the text just written is in the documents. Each entry
                // is "name index: trimmed text", so an empty document gives "Calculation trace
                // console 0: ".
                shown.flushPendingPartitions();
                for (var document : shown.getDocuments()) {
                    state.add(shown.getName() + " " + shown.getDocuments().indexOf(document) + ": " + document.get().trim());
                }
            }
            // Only showing the view needs the display thread; the writes above ran on the caller's
            // thread.
            IConsoleView view = new OnDisplay<IConsoleView>() {
                @Override
                IConsoleView onDisplay() throws Exception {
                    return (IConsoleView) page().showView(IConsoleConstants.ID_CONSOLE_VIEW);
                }
            }.call();
            // the view makes the pages of added consoles in the background
            String page = "";
            // Up to 40 × 250 ms = 10 s, asking the view each time to display the calculation
            // console, until its page is a MultiTabConsolePage. Otherwise the last page name seen
            // is kept and fails the assertion.
            for (int i = 0; i < 40 && !page.equals("page: MultiTabConsolePage"); i++) {
                Thread.sleep(250);
                page = new OnDisplay<String>() {
                    @Override
                    String onDisplay() {
                        view.display(((ConsoleWrapper) ConsoleManager.getInstance().getCalcConsole()).getConsole());
                        return "page: " + ((PageBookView) view).getCurrentPage().getClass().getSimpleName();
                    }
                }.call();
            }
            state.add(page);
            return state;
        }
    }

    @Test
    @Order(5)
    void consolesShowWhatTheProgramWrites() throws Exception {
        List<String> state = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, Consoles.class);
        assertTrue(state.containsAll(List.of("Report console", "Object interface console", "Calculation trace console",
                "Report console 0: Report one written", "Calculation trace console 0: ",
                "Calculation trace console 1: thread two rolled back", "page: MultiTabConsolePage")), state.toString());
    }

    // ---- files on the command line

    /**
     * A model file given on the program's command line: the command line the framework hands on gets the file, and
     * the program's start step that reads it runs (as at start); the active editor then.
     */
    public static final class CommandLineFile implements Callable<String> {
        @Override
        public String call() throws Exception {
            // A plain copy of the empty template, with no root label; only the file name is
            // checked.
            Path file = Files.createTempDirectory("commandline").resolve("FromCommandLine.trex");
            try (InputStream in = com.dradalia.treeagepro.ui.Activator.getDefault().getBundle()
                    .getEntry("/tretemplates/EmptyTree.tretemplate").openStream()) {
                Files.copy(in, file);
            }
            BundleContext context = com.dradalia.treeagepro.ui.Activator.getDefault().getBundle().getBundleContext();
            // The framework's environment service; its current non-framework arguments are saved
            // so they can be put back afterwards.
            EnvironmentInfo environment = context.getService(context.getServiceReference(EnvironmentInfo.class));
            String[] args = environment.getNonFrameworkArgs();
            // setAppArgs is looked up on the runtime class, since the EnvironmentInfo interface
            // doesn't declare it.
            Method setAppArgs = environment.getClass().getMethod("setAppArgs", String[].class);
            // The cast to Object passes the array as the single argument instead of spreading it
            // as varargs.
            setAppArgs.invoke(environment, (Object) new String[] {file.toString()});
            try {
                new OnDisplay<Void>() {
                    @Override
                    Void onDisplay() throws Exception {
                        // The workbench's advisor is private, so reflection is used to call
                        // postStartup again as at start, when the program reads its arguments.
                        Method advisor = Workbench.class.getDeclaredMethod("getAdvisor");
                        advisor.setAccessible(true);
                        ((WorkbenchAdvisor) advisor.invoke(Workbench.getInstance())).postStartup();
                        return null;
                    }
                }.call();
                String editor = "";
                // Up to 100 × 200 ms = 20 s for a diagram editor titled FromCommandLine.trex to
                // become active.
                for (int i = 0; i < 100 && !editor.equals("FromCommandLine.trex"); i++) {
                    Thread.sleep(200);
                    editor = new OnDisplay<String>() {
                        @Override
                        String onDisplay() {
                            return page().getActiveEditor() instanceof TreeDiagramEditor tree ? tree.getTitle() : "";
                        }
                    }.call();
                }
                return editor;
            } finally {
                // Puts the saved arguments back even when opening failed, so later start steps
                // don't see the temp file.
                setAppArgs.invoke(environment, (Object) args);
            }
        }
    }

    @Test
    @Order(6)
    void aModelFileOnTheCommandLineOpens() throws Exception {
        assertEquals("FromCommandLine.trex", WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, CommandLineFile.class));
    }

    // ---- views

    /** Opens a model and shows the model views; what each shows then. */
    public static final class ModelViews implements Callable<List<String>> {
        /**
         * Also fixes the order of the result list; each entry is reported by the text after the
         * id's last dot, for example Explorer.
         */
        static final List<String> VIEWS = List.of("com.dradalia.treeagepro.ui.views.ProjectNavigator",
                "com.dradalia.treeagepro.ui.views.Explorer", "com.dradalia.treeagepro.ui.views.Evaluator",
                "com.dradalia.treeagepro.ui.views.ProbabilityView", "com.dradalia.treeagepro.ui.ContentOutline",
                "com.dradalia.treeagepro.ui.views.ValidationLogView", "com.dradalia.treeagepro.ui.views.Dashboard");

        @Override
        public List<String> call() throws Exception {
            // A one-element array lets the display-thread body hand the new file out, since the
            // anonymous class can only capture effectively final locals.
            IFile[] file = new IFile[1];
            new OnDisplay<Void>() {
                @Override
                Void onDisplay() throws Exception {
                    file[0] = Models.model(Models.project("Models"), "Viewed.trex", "Treatment V");
                    IEditorPart editor = IDE.openEditor(page(), file[0], true);
                    for (String id : VIEWS) {
                        page().showView(id);
                    }
                    // showView activates each view it shows, so the editor is activated again for
                    // the views to follow it.
                    page().activate(editor);
                    return null;
                }
            }.call();
            // the views follow the editor in the background: until each shows something
            List<String> shown = List.of();
            // Repeats at least once and then while any view shows "-" or a MessagePage, the page a
            // PageBookView shows when no part page is available; it stops after 40 × 500 ms = 20
            // s.
            for (int i = 0; i < 40 && (shown.isEmpty() || shown.stream().anyMatch(v -> v.endsWith(": -") || v.endsWith("MessagePage"))); i++) {
                Thread.sleep(500);
                shown = shownByViews(file[0]);
            }
            return shown;
        }

        static List<String> shownByViews(IFile file) throws Exception {
            return new OnDisplay<List<String>>() {
                @Override
                List<String> onDisplay() throws Exception {
                    List<String> shown = new ArrayList<>();
                    for (String id : VIEWS) {
                        IViewPart view = page().findView(id);
                        String name = id.substring(id.lastIndexOf('.') + 1);
                        if (view instanceof ProjectNavigator navigator) {
                            // Expanding the project one level creates the child items, so
                            // testFindItem can find the file.
                            navigator.getCommonViewer().expandToLevel(file.getProject(), 1);
                            shown.add(name + ": " + (navigator.getCommonViewer().testFindItem(file) != null ? file.getName() : "-"));
                        } else if (view instanceof PageBookView book) {
                            // The class of the page the view shows for the editor, for example
                            // TreeDiagramExplorer.
                            shown.add(name + ": " + book.getCurrentPage().getClass().getSimpleName());
                        } else if (view instanceof TreeNodeSelectionViewPart nodeView) {
                            // getSelectedNode is private, so reflection is used; a view with no
                            // node selected reports "-".
                            Method selected = TreeNodeSelectionViewPart.class.getDeclaredMethod("getSelectedNode");
                            selected.setAccessible(true);
                            TreeNode node = (TreeNode) selected.invoke(nodeView);
                            shown.add(name + ": " + (node == null ? "-" : node.getLabel()));
                        } else {
                            // Any other view is reported by its toString, or "null" when the view
                            // is not open.
                            shown.add(name + ": " + view);
                        }
                    }
                    return shown;
                }
            }.call();
        }
    }

    @Test
    @Order(7)
    void theModelViewsShowTheOpenModel() throws Exception {
        assertEquals(List.of("ProjectNavigator: Viewed.trex", "Explorer: TreeDiagramExplorer", "Evaluator: Treatment V",
                "ProbabilityView: Treatment V", "ContentOutline: ThumbnailOutlineView", "ValidationLogView: ValidationPage",
                "Dashboard: DashboardPage"), WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ModelViews.class));
    }

    // ---- support log zip

    /** Create Support Log File, choosing a folder; the entries of the zip it writes there. */
    public static final class SupportLogZip extends OnDisplay<List<String>> {
        public SupportLogZip() throws Exception {
            // The folder chooser is given this new temp folder, and the zip is expected in it as
            // log.zip.
            choose = Files.createTempDirectory("support").toString();
        }

        @Override
        List<String> onDisplay() throws Exception {
            // the platform log holds at least this entry
            Platform.getLog(com.dradalia.treeagepro.ui.Activator.getDefault().getBundle()).info("support request");
            // Reading the zip directly after this relies on the command having written it by the
            // time it returns; if the file is missing, opening the ZipFile throws.
            execute("com.dradalia.treeagepro.ui.command.createErrorLogFile");
            List<String> entries = new ArrayList<>();
            try (ZipFile zip = new ZipFile(new File(choose, "log.zip"))) {
                // Entry names as stored, for example ".log".
                zip.stream().forEach(entry -> entries.add(entry.getName()));
            }
            return entries;
        }
    }

    @Test
    @Order(8)
    void theSupportLogZipHoldsTheLogs() throws Exception {
        List<String> entries = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, SupportLogZip.class);
        assertTrue(entries.contains(".log"), entries.toString());
    }

    // ---- example models

    /**
     * The tutorials bundle's first start in the new workspace: the Example Models project and its models; then Open
     * Example Model, choosing one of them in the folder it opens on, and the editor it opens.
     */
    public static final class ExampleModels extends OnDisplay<List<String>> {
        /**
         * Only a handle; the project may not exist yet when this runs.
         */
        final IProject examples = ResourcesPlugin.getWorkspace().getRoot().getProject("Example Models");

        /**
         * Waits up to 300 × 100 ms = 30 s for the start's copy to reach Rock Climber.trex before
         * the chooser path is fixed.
         */
        public ExampleModels() throws Exception {
            // the start's job copies them
            for (int i = 0; i < 300 && !examples.getFile("Rock Climber.trex").exists(); i++) {
                Thread.sleep(100);
            }
            // The absolute file-system path under the workspace location; the chooser opened by
            // Open Example Model is answered with it.
            choose = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("Example Models/Rock Climber.trex").toOSString();
        }

        @Override
        List<String> onDisplay() throws Exception {
            List<String> seen = new ArrayList<>();
            for (var member : examples.members()) {
                // Leaves out dot entries such as the project description file, so only the models
                // are listed.
                if (!member.getName().startsWith(".")) {
                    seen.add(member.getName());
                }
            }
            execute("com.dradalia.treeagepro.ui.command.openExampleModel");
            // The third entry is the opened editor's input name, expected to be the chosen Rock
            // Climber.trex.
            seen.add(page().getActiveEditor().getEditorInput().getName());
            TestModels.TreeEditing.settle();
            // each node's shelf (the line under its name) is painted only within its bounds
            for (Object part : ((TreeDiagramEditor) page().getActiveEditor()).getDiagramGraphicalViewer().getEditPartRegistry().values()) {
                if (part instanceof TreeNodeEditPart node && node.getFigure() instanceof TreeNodeFigure figure) {
                    var shelf = figure.getShelf();
                    // A node whose shelf start or end lies outside the shelf's bounds adds a line,
                    // which makes the list differ from the three expected entries.
                    if (!shelf.getBounds().contains(shelf.getStart()) || !shelf.getBounds().contains(shelf.getEnd())) {
                        seen.add("shelf not painted: " + figure.getNodeLabel().getText());
                    }
                }
            }
            // Closes without asking to save, so the next test starts with no editors open.
            page().closeAllEditors(false);
            return seen;
        }
    }

    @Test
    @Order(9)
    void theExampleModelsProjectHoldsTheModelsOpenExampleModelOffers() throws Exception {
        assertEquals(List.of("Airline Problem.trex", "Rock Climber.trex", "Rock Climber.trex"),
                WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ExampleModels.class));
    }

    // ---- a model opened from its file: the diagram's units (HiMetric) shown at their device size

    /**
     * File > Open Model on a copy of the Rock Climber example whose chance node North face holds a note (as the legal
     * model wizard writes notes), chosen in the chooser; then what the diagram shows at 100% zoom and at 200%, in pixels.
     */
    public static final class OpenedFromFile extends OnDisplay<List<String>> {
        /**
         * A notation note placed on the chance node. Its description holds two lines, Rope and
         * Weather, split by an XML newline reference, and its bounds give no size.
         */
        static final String NOTE = "<persistedChildren xmi:id=\"_note1\" type=\"Note\">"
                + "<persistedChildren xmi:id=\"_note1d\" type=\"Description\"/>"
                + "<styles xsi:type=\"notation:ShapeStyle\" xmi:id=\"_note1s\" description=\"Rope&#xA;Weather\"/>"
                + "<styles xsi:type=\"notation:TextStyle\" xmi:id=\"_note1t\"/>"
                + "<layoutConstraint xsi:type=\"notation:Bounds\" xmi:id=\"_note1b\"/></persistedChildren>";

        public OpenedFromFile() throws Exception {
            String model;
            try (InputStream in = Platform.getBundle("com.dradalia.treeagepro.tutorials").getEntry("/tutorials/Rock Climber.trex").openStream()) {
                model = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Path file = Files.createTempDirectory("opened").resolve("Climb.trex");
            // The note goes in right after the opening tag of the first ChanceNode element, making
            // it that node's first child.
            Files.writeString(file, model.replaceFirst("(<persistedChildren [^>]*type=\"ChanceNode\"[^>]*>)", "$1" + NOTE));
            choose = file.toString();
        }

        static org.eclipse.draw2d.geometry.Rectangle absolute(org.eclipse.draw2d.IFigure figure) {
            // Copied first because translateToAbsolute changes the rectangle in place and would
            // otherwise move the figure's own bounds.
            org.eclipse.draw2d.geometry.Rectangle r = figure.getBounds().getCopy();
            figure.translateToAbsolute(r);
            return r;
        }

        @Override
        List<String> onDisplay() throws Exception {
            execute("com.dradalia.treeagepro.ui.command.openTree");
            TestModels.TreeEditing.settle();
            var viewer = ((TreeDiagramEditor) page().getActiveEditor()).getDiagramGraphicalViewer();
            List<String> seen = new ArrayList<>();
            TreeNodeFigure weather = null;
            for (Object part : viewer.getEditPartRegistry().values()) {
                // For each terminal node's payoff, the gap from the node's output point to the
                // payoff's left edge, in absolute pixels. For example, output at x 300 and payoff
                // at x 312 gives 12, "beside it"; a payoff at x 290 gives "-10 px away".
                if (part instanceof com.dradalia.treeagepro.ui.editors.diagram.editparts.ExpectedValueEditPart payoff
                        && payoff.getTreeNodeEditPart().getSemanticNode().getNodeType() == com.dradalia.model.tree.NodeType.TERMINAL_NODE) {
                    TreeNodeFigure terminal = payoff.getTreeNodeEditPart().getTreeNodeFigure();
                    org.eclipse.draw2d.geometry.Point output = terminal.getOutput();
                    terminal.translateToAbsolute(output);
                    int gap = absolute(payoff.getFigure()).x - output.x;
                    seen.add("payoff of " + terminal.getNodeLabel().getText() + (gap >= 0 && gap < 40 ? " beside it" : " " + gap + " px away"));
                } else if (part instanceof org.eclipse.gmf.runtime.diagram.ui.editparts.NoteEditPart note) {
                    int line = org.eclipse.draw2d.FigureUtilities.getFontMetrics(note.getPrimaryChildEditPart() instanceof org.eclipse.gef.GraphicalEditPart text
                            ? text.getFigure().getFont() : null).getHeight();
                    int height = absolute(note.getFigure()).height;
                    // The note must be taller than two lines and under three lines plus 20 px;
                    // with 15 px lines that means a height from 31 to 64 px.
                    seen.add("note " + (height > 2 * line && height < 3 * line + 20 ? "as tall as its two lines" : height + " px tall, lines of " + line + " px"));
                } else if (part instanceof TreeNodeEditPart node && "Weather turns".equals(node.getTreeNodeFigure().getNodeLabel().getText())) {
                    // Kept for the click and zoom checks; if no node has this label, it stays null
                    // and those checks throw.
                    weather = node.getTreeNodeFigure();
                }
            }
            // Sorting removes any dependence on the registry's order; the click and zoom lines are
            // added afterwards, so they stay last as the test expects.
            java.util.Collections.sort(seen);
            // a click on the node's symbol finds the node; at 200% the symbol is twice as large on screen
            org.eclipse.draw2d.geometry.Rectangle symbol = absolute(weather.getMarker());
            // The symbol's centre is in the viewer control's coordinates, which findObjectAt
            // takes.
            var found = viewer.findObjectAt(symbol.getCenter());
            seen.add("click " + (found instanceof TreeNodeEditPart n ? n.getTreeNodeFigure().getNodeLabel().getText() : found));
            var zoom = ((org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramRootEditPart) viewer.getRootEditPart()).getZoomManager();
            // Zoom 2 is 200%; the symbol is measured again once the diagram has been redrawn.
            zoom.setZoom(2);
            TestModels.TreeEditing.settle();
            int zoomed = absolute(weather.getMarker()).width;
            // Allows 2 px of rounding: a 20 px symbol counts as twice as wide at 38 to 42 px.
            seen.add("zoom 2: " + (Math.abs(zoomed - 2 * symbol.width) <= 2 ? "twice as wide" : symbol.width + " px to " + zoomed + " px"));
            page().closeAllEditors(false);
            return seen;
        }
    }

    @Test
    @Order(10)
    void openModelShowsTheDiagramsLogicalUnitsAtTheirDeviceSize() throws Exception {
        assertEquals(List.of("note as tall as its two lines", "payoff of Injured beside it", "payoff of Reach the summit beside it",
                "payoff of Retreat safely beside it", "payoff of Ridge route beside it", "click Weather turns", "zoom 2: twice as wide"),
                WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, OpenedFromFile.class));
    }

    // ---- a clicked node of a model opened from its file shows that it is selected (behind the editing licence check)

    /**
     * File > Open Model on a copy of Rock Climber, with the edit policies that editing installs; then clicks on the canvas
     * as a user does: a node's symbol, another node's, the empty canvas, then Subtree > Select Subtree. After each step,
     * which of the chance nodes North face and Weather turns the canvas shows filled.
     */
    public static final class ClickedNodes extends OnDisplay<List<String>> {
        public ClickedNodes() throws Exception {
            Path file = Files.createTempDirectory("clicked").resolve("Climb.trex");
            try (InputStream in = Platform.getBundle("com.dradalia.treeagepro.tutorials").getEntry("/tutorials/Rock Climber.trex").openStream()) {
                // A plain copy without the note, so only the selection drawing differs between
                // steps.
                Files.copy(in, file);
            }
            choose = file.toString();
        }

        /**
         * The events go straight to the canvas's listeners, not through the OS, so the point is in
         * the canvas's own coordinates: a move with no button, then press and release of button 1.
         */
        static void click(Control canvas, org.eclipse.draw2d.geometry.Point at) {
            for (int type : new int[] {org.eclipse.swt.SWT.MouseMove, org.eclipse.swt.SWT.MouseDown, org.eclipse.swt.SWT.MouseUp}) {
                org.eclipse.swt.widgets.Event event = new org.eclipse.swt.widgets.Event();
                event.x = at.x;
                event.y = at.y;
                event.button = type == org.eclipse.swt.SWT.MouseMove ? 0 : 1;
                canvas.notifyListeners(type, event);
                TestModels.TreeEditing.settle();
            }
        }

        /** The nodes whose symbol the canvas shows filled: most of the symbol's box in the symbol's colour. */
        static String filled(Control canvas, TreeNodeEditPart... nodes) {
            // Snapshots what the canvas paints into an image of the canvas's size; the pixel data
            // is taken out before the image is disposed.
            org.eclipse.swt.graphics.Image image = new org.eclipse.swt.graphics.Image(canvas.getDisplay(), canvas.getSize().x, canvas.getSize().y);
            org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(image);
            canvas.print(gc);
            gc.dispose();
            org.eclipse.swt.graphics.ImageData pixels = image.getImageData();
            image.dispose();
            List<String> filled = new ArrayList<>();
            for (TreeNodeEditPart node : nodes) {
                org.eclipse.draw2d.Shape symbol = node.getTreeNodeFigure().getMarker();
                // The symbol's own background colour is what a filled symbol is compared with.
                org.eclipse.swt.graphics.RGB colour = symbol.getBackgroundColor().getRGB();
                org.eclipse.draw2d.geometry.Rectangle box = OpenedFromFile.absolute(symbol);
                int inColour = 0;
                // Every pixel of the symbol's box must lie inside the canvas, since getPixel
                // throws for points outside the image.
                for (int x = box.x; x < box.right(); x++) {
                    for (int y = box.y; y < box.bottom(); y++) {
                        org.eclipse.swt.graphics.RGB rgb = pixels.palette.getRGB(pixels.getPixel(x, y));
                        // A pixel counts when its summed RGB differences are under 90. For
                        // example, (210,95,60) against (200,100,50) gives 10+5+10 = 25, which
                        // counts.
                        inColour += Math.abs(rgb.red - colour.red) + Math.abs(rgb.green - colour.green) + Math.abs(rgb.blue - colour.blue) < 90 ? 1 : 0;
                    }
                }
                // More than half the box must match; a 20×20 box needs over 200 of its 400 pixels.
                if (2 * inColour > box.width * box.height) {
                    filled.add(node.getTreeNodeFigure().getNodeLabel().getText());
                }
            }
            return filled.isEmpty() ? "none filled" : String.join(", ", filled) + " filled";
        }

        @Override
        List<String> onDisplay() throws Exception {
            execute("com.dradalia.treeagepro.ui.command.openTree");
            TestModels.TreeEditing.settle();
            TreeDiagramEditor editor = (TreeDiagramEditor) page().getActiveEditor();
            // Installs the edit policies that editing uses, so clicks select nodes as they do for
            // a user.
            TestModels.TreeEditing.editable(editor);
            var viewer = editor.getDiagramGraphicalViewer();
            Control canvas = viewer.getControl();
            TreeNodeEditPart northFace = null;
            TreeNodeEditPart weather = null;
            for (Object part : viewer.getEditPartRegistry().values()) {
                if (part instanceof TreeNodeEditPart node && "North face".equals(node.getTreeNodeFigure().getNodeLabel().getText())) {
                    northFace = node;
                } else if (part instanceof TreeNodeEditPart node && "Weather turns".equals(node.getTreeNodeFigure().getNodeLabel().getText())) {
                    weather = node;
                }
            }
            List<String> seen = new ArrayList<>();
            click(canvas, OpenedFromFile.absolute(weather.getTreeNodeFigure().getMarker()).getCenter());
            seen.add("Weather turns clicked: " + filled(canvas, northFace, weather));
            click(canvas, OpenedFromFile.absolute(northFace.getTreeNodeFigure().getMarker()).getCenter());
            seen.add("North face clicked: " + filled(canvas, northFace, weather));
            // Half-way across and 40 px above the bottom edge, a point expected to hold no figure,
            // so the click clears the selection.
            click(canvas, new org.eclipse.draw2d.geometry.Point(canvas.getSize().x / 2, canvas.getSize().y - 40));
            seen.add("empty canvas clicked: " + filled(canvas, northFace, weather));
            // North face is selected again first, because Select Subtree works on the page's
            // current selection.
            click(canvas, OpenedFromFile.absolute(northFace.getTreeNodeFigure().getMarker()).getCenter());
            TestModels.TreeEditing.run(new com.dradalia.treeagepro.ui.editors.diagram.actions.SelectSubtreeAction(page()));
            seen.add("North face's subtree selected: " + filled(canvas, northFace, weather));
            // Closes without asking to save, so the test leaves no editors open.
            page().closeAllEditors(false);
            return seen;
        }
    }

    @Test
    @Order(11)
    void aClickedNodeShowsItIsSelected() throws Exception {
        assertEquals(List.of("Weather turns clicked: Weather turns filled", "North face clicked: North face filled",
                "empty canvas clicked: none filled", "North face's subtree selected: Weather turns filled"),
                WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ClickedNodes.class));
    }
}
