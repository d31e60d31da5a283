/*
 * Starts the program once for the whole class and checks its workbench through Callable bodies
 * that runIn is given with WorkbenchRuntime.UI_BUNDLE; the tests compare the strings or string
 * lists those bodies return. Most bodies extend OnDisplay, which runs onDisplay on the display
 * thread with syncExec and hands back its result or rethrows its exception. OpenModelFile instead
 * waits on the calling thread and polls ActiveEditor, so the display stays free to open the file
 * meanwhile. The tests run in @Order sequence on one shared workbench, so the editors and the
 * active perspective each test leaves behind are still there for the next one.
 */
package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;

/**
 * The program started with its application and product (in development mode, behind the licence checks): the
 * workbench window, the perspectives, a new model, opening a model file and the Window menu.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorkbenchInOsgiTest {

    /**
     * Static, so JUnit registers it at class level and every ordered test talks to the same
     * running program.
     */
    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    /** Runs the body on the display thread and hands its result (or its failure) back. */
    abstract static class OnDisplay<T> implements Callable<T> {
        /**
         * Runs on the display thread; any Exception it throws reaches the caller of call instead
         * of being lost there.
         */
        abstract T onDisplay() throws Exception;

        @Override
        public T call() throws Exception {
            // One-element arrays let the lambda hand out a value and a failure: it can capture
            // only effectively final locals, and a Runnable can neither return nor throw checked
            // exceptions.
            Object[] result = new Object[1];
            Exception[] failure = new Exception[1];
            // syncExec blocks until the runnable has finished on the display thread, so both
            // arrays are filled by the time it returns.
            PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                try {
                    result[0] = onDisplay();
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            if (failure[0] != null) {
                throw failure[0];
            }
            // The cast is unchecked; a body whose result does not fit T fails only where the
            // caller uses the value.
            @SuppressWarnings("unchecked")
            T t = (T) result[0];
            return t;
        }

        /**
         * Only called from within onDisplay, where the display thread can see the active window.
         */
        static IWorkbenchWindow window() {
            return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        }

        static IWorkbenchPage page() {
            return window().getActivePage();
        }

        /** The editor's id, its title (the model file's name) and whether its diagram shows a tree document with a root node. */
        static String describe(IEditorPart editor) {
            // Other editors, and null, are described by String.valueOf, so a missing editor yields
            // "null" rather than an exception.
            if (!(editor instanceof TreeDiagramEditor tree)) {
                return String.valueOf(editor);
            }
            // False when the diagram's element is not a TreeDocument or has no roots, for example
            // "<editor id> Opened.trex true" for a model file with a root.
            boolean hasRoot = tree.getDiagram().getElement() instanceof TreeDocument document && !document.getRoots().isEmpty();
            return editor.getSite().getId() + " " + editor.getTitle() + " " + hasRoot;
        }
    }

    public static final class WindowState extends OnDisplay<List<String>> {
        @Override
        List<String> onDisplay() {
            // Each entry carries a prefix (title:, menu:, analysis:, perspective:, view:) so the
            // test can check them with one containsAll.
            List<String> state = new ArrayList<>();
            state.add("title:" + window().getShell().getText());
            for (var item : window().getShell().getMenuBar().getItems()) {
                // Removes mnemonic ampersands, so "&File" compares as "File".
                state.add("menu:" + item.getText().replace("&", ""));
                if (item.getText().replace("&", "").equals("Analysis")) {
                    // the menu's entries, as they are when it opens
                    item.getMenu().notifyListeners(org.eclipse.swt.SWT.Show, new org.eclipse.swt.widgets.Event());
                    for (var entry : item.getMenu().getItems()) {
                        // Keeps only the text before the tab, dropping any shortcut:
                        // "text\tshortcut" becomes "text".
                        state.add("analysis:" + entry.getText().replace("&", "").split("\t")[0]);
                    }
                }
            }
            state.add("perspective:" + page().getPerspective().getId());
            for (IViewReference view : page().getViewReferences()) {
                state.add("view:" + view.getId());
            }
            return state;
        }
    }

    @Test
    @Order(1)
    void windowOpensWithMenusAndTheInitialPerspectiveViews() throws Exception {
        List<String> state = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, WindowState.class);
        assertTrue(state.containsAll(List.of("menu:File", "menu:Edit", "menu:Node", "menu:Subtree", "menu:Tree",
                "menu:Values", "menu:Analysis", "menu:Window", "menu:Help", "analysis:One-Way Sensitivity Analysis",
                "analysis:Monte Carlo Simulation: Trials", "analysis:Markov Cohort", "analysis:Price Threshold Analysis",
                "analysis:Survival Curves", "analysis:Web Sharing Options...",
                "perspective:com.dradalia.treeagepro.ui.modelBuildingPerspective",
                "view:com.dradalia.treeagepro.ui.views.ProjectNavigator", "view:com.dradalia.treeagepro.ui.views.Explorer",
                "view:com.dradalia.treeagepro.ui.views.Evaluator", "view:com.dradalia.treeagepro.ui.views.VariableProperties")),
                state.toString());
        // The title is always the first entry, since onDisplay adds it before anything else.
        assertTrue(state.get(0).contains("(Development Mode)"), state.get(0));
    }

    /** Shows every perspective the runtime declares; the ids it could not show, with the reason. */
    public static final class ShowEachPerspective extends OnDisplay<List<String>> {
        @Override
        List<String> onDisplay() {
            List<String> failures = new ArrayList<>();
            var registry = PlatformUI.getWorkbench().getPerspectiveRegistry();
            for (var perspective : registry.getPerspectives()) {
                // Caught per perspective so one that fails to open is reported and the others are
                // still tried.
                try {
                    PlatformUI.getWorkbench().showPerspective(perspective.getId(), window());
                    // A show that returns without error but leaves another perspective active also
                    // counts as a failure.
                    if (!perspective.getId().equals(page().getPerspective().getId())) {
                        failures.add(perspective.getId() + " not active");
                    }
                } catch (Exception e) {
                    failures.add(perspective.getId() + ": " + e);
                }
            }
            return failures;
        }
    }

    public static final class PerspectiveIds extends OnDisplay<List<String>> {
        @Override
        List<String> onDisplay() {
            List<String> ids = new ArrayList<>();
            for (var perspective : PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives()) {
                ids.add(perspective.getId());
            }
            return ids;
        }
    }

    @Test
    @Order(2)
    void eachPerspectiveOpens() throws Exception {
        // An empty failure list alone would also pass with no perspectives registered, so the
        // expected ids are checked separately.
        assertEquals(List.of(), WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, ShowEachPerspective.class));
        assertTrue(WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, PerspectiveIds.class).containsAll(List.of(
                "com.dradalia.treeagepro.ui.simplePerspective", "com.dradalia.treeagepro.ui.advancedPerspective",
                "com.dradalia.treeagepro.ui.analysisPerspective", "com.dradalia.treeagepro.ui.modelBuildingPerspective",
                "com.dradalia.treeagepro.ui.markovModelingPerspective", "com.dradalia.treeagepro.ui.treeBuildingPerspective")));
    }

    /** The New Model command, without the setup wizard question; the editor it leaves active. */
    public static final class NewModel extends OnDisplay<String> {
        @Override
        String onDisplay() throws Exception {
            // With this preference set to "never", the command runs without the setup wizard
            // question.
            PlatformUI.getPreferenceStore().setValue("wbAskWizard", "never");
            window().getService(IHandlerService.class).executeCommand("com.dradalia.treeagepro.ui.command.newTree", null);
            return describe(page().getActiveEditor());
        }
    }

    @Test
    @Order(3)
    void newModelOpensTheEmptyTreeTemplateInTheTreeEditor() throws Exception {
        // Pattern.quote makes the dots in the editor id literal; an editor "<id> Untitled3 true"
        // matches.
        String editor = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, NewModel.class);
        // a new model is an untitled file of the workspace's temporary folder
        assertTrue(editor.matches(java.util.regex.Pattern.quote(TreeDiagramEditor.ID) + " Untitled\\d+ true"), editor);
    }

    /** The active editor, as describe gives it. */
    public static final class ActiveEditor extends OnDisplay<String> {
        @Override
        String onDisplay() {
            return describe(page().getActiveEditor());
        }
    }

    /**
     * Hands a model file outside the workspace to the program as the system does (an SWT OpenDocument event),
     * then waits for the program to open it; the active editor then.
     */
    public static final class OpenModelFile implements Callable<String> {
        @Override
        public String call() throws Exception {
            // A new temporary folder outside the workspace; the name Opened.trex is what the
            // polling loop and the test look for in the editor title.
            Path file = Files.createTempDirectory("models").resolve("Opened.trex");
            // The model's content is the empty tree template that the UI bundle carries.
            try (InputStream template = com.dradalia.treeagepro.ui.Activator.getDefault().getBundle()
                    .getEntry("/tretemplates/EmptyTree.tretemplate").openStream()) {
                Files.copy(template, file);
            }
            Display display = PlatformUI.getWorkbench().getDisplay();
            // sendEvent is not public, so it is reached through reflection to dispatch the event
            // as the platform would.
            Method sendEvent = Display.class.getDeclaredMethod("sendEvent", int.class, Event.class);
            sendEvent.setAccessible(true);
            // The event must be dispatched on the display thread.
            display.syncExec(() -> {
                Event event = new Event();
                event.text = file.toString();
                try {
                    sendEvent.invoke(display, SWT.OpenDocument, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            // Polls at most 60 times, 500 ms apart (about 30 s), outside the display thread; the
            // last description is returned even without a match, so a failing assertion shows
            // which editor was active instead.
            String editor = "";
            for (int i = 0; i < 60 && !editor.contains("Opened.trex"); i++) {
                Thread.sleep(500);
                editor = new ActiveEditor().call();
            }
            return editor;
        }
    }

    @Test
    @Order(4)
    void openModelFileOpensItInTheTreeEditor() throws Exception {
        assertEquals(TreeDiagramEditor.ID + " Opened.trex true", WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, OpenModelFile.class));
    }

    /**
     * The Window menu as it opens: its items, the items of its Views pull-down as that opens, and whether the view
     * its Budget Impact item opens (clicked as a user clicks it) was open before and is open after.
     */
    public static final class WindowMenu extends OnDisplay<List<String>> {
        @Override
        List<String> onDisplay() {
            List<String> shown = new ArrayList<>();
            // Recorded before the menu is touched, so the test can tell the click opened the view.
            String budgetImpact = "com.dradalia.treeagepro.ui.views.BudgetImpact";
            shown.add("open before:" + (page().findView(budgetImpact) != null));
            for (var item : window().getShell().getMenuBar().getItems()) {
                if (item.getText().replace("&", "").equals("Window")) {
                    // Show first lets the menu build its entries, as when a user opens it.
                    item.getMenu().notifyListeners(SWT.Show, new Event());
                    for (MenuItem entry : item.getMenu().getItems()) {
                        String text = entry.getText().replace("&", "").split("\t")[0];
                        shown.add(text);
                        // Only a cascading entry has a sub-menu; it too is sent Show so its items
                        // exist before they are read.
                        if (text.equals("Views") && entry.getMenu() != null) {
                            entry.getMenu().notifyListeners(SWT.Show, new Event());
                            for (MenuItem view : entry.getMenu().getItems()) {
                                shown.add("Views/" + view.getText());
                            }
                        } else if (text.equals("Budget Impact")) {
                            // A Selection event on the item acts as a user's click and should open
                            // the Budget Impact view.
                            entry.notifyListeners(SWT.Selection, new Event());
                        }
                    }
                }
            }
            shown.add("open after:" + (page().findView(budgetImpact) != null));
            return shown;
        }
    }

    @Test
    @Order(5)
    void windowMenuShowsTheViewsByNameAndOpensThem() throws Exception {
        List<String> shown = WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, WindowMenu.class);
        // containsAll, so the order of entries and any extra entries do not matter.
        assertTrue(shown.containsAll(List.of("open before:false", "Views", "Views/Evaluator", "Views/Project Navigator",
                "Views/More", "Project Navigator", "Explorer", "Evaluator", "Probability Wheel", "Outline",
                "Validation Log", "Budget Impact", "Dashboard", "open after:true")), shown.toString());
    }
}
