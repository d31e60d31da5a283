/*
 * Checks the program's property editing inside a running workbench: each test hands a Callable
 * body to the workbench extension's runIn with the UI bundle's name and compares what the body
 * returns. The table body moves onto the display thread. It builds a model file from a bundled
 * template, adds two variables, selects the diagram's root and opens the view. It then paints
 * every NatTable under the view's current page and collects which of the two names appear as cell
 * values. The formula body sets text through a property descriptor on a fresh rewards object and
 * reports what is stored.
 */
package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.PageBookView;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

/**
 * The NatTable property sections in the running program (development mode, no licence: viewing is allowed): a model
 * from the EmptyTree template with two variables, its root selected, the Variable Properties view open.
 */
class PropertySectionsInWorkbenchTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    /** The variable names the NatTable of the Variable Properties view shows in its cells. */
    public static final class VariablesTable implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            Display display = PlatformUI.getWorkbench().getDisplay();
            // The work is posted to the display and the caller waits here. A throw inside
            // completes the future exceptionally, so get rethrows it wrapped in an
            // ExecutionException, and after two minutes get gives up with a TimeoutException.
            CompletableFuture<List<String>> result = new CompletableFuture<>();
            display.asyncExec(() -> {
                try {
                    result.complete(onDisplay());
                } catch (Throwable t) {
                    result.completeExceptionally(t);
                }
            });
            return result.get(2, TimeUnit.MINUTES);
        }

        private static List<String> onDisplay() throws Exception {
            IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Models");
            // The project is created only when it is absent, so a later body in the same workspace
            // reuses it. It is opened either way, because a newly created project starts closed.
            if (!project.exists()) {
                project.create(null);
            }
            project.open(null);
            IFile file = project.getFile("Variables.trex");
            try (InputStream template = com.dradalia.treeagepro.ui.Activator.getDefault().getBundle()
                    .getEntry("/tretemplates/EmptyTree.tretemplate").openStream()) {
                // The file's contents are the template's bytes, read from the UI plugin's own
                // bundle entry.
                file.create(template, true, null);
            }
            TreeDiagramEditor editor = (TreeDiagramEditor) IDE.openEditor(page, file);
            TreeDocument document = EditorsUtil.getTreeDiagramDocument(editor);
            EMFUtil.doInTransaction(document, false, () -> {
                for (String name : List.of("pCure", "cost")) {
                    var variable = TreeFactory.eINSTANCE.createVariable();
                    variable.setNameID(name);
                    document.getVariables().add(variable);
                }
            });
            // The first child of the document's edit part is taken as the root, so a diagram
            // without children fails here with an index error.
            EditPart root = (EditPart) ((TreeDocumentEditPart) editor.getDiagramEditPart()).getTreeDocumentEditPart().getChildren().get(0);
            editor.getDiagramGraphicalViewer().setSelection(new StructuredSelection(root));
            var view = (PageBookView) page.showView("com.dradalia.treeagepro.ui.views.VariableProperties");
            // Pending events are drained after the view opens and again after the editor is
            // activated, so that queued UI work such as selection notices is handled before the
            // page's control is read.
            settle();
            page.activate(editor);
            settle();
            Control control = view.getCurrentPage().getControl();
            List<NatTable> tables = new ArrayList<>();
            find(control, tables);
            // A sorted set makes the result independent of cell and table order and drops repeats.
            // With both names found, the join gives "cost,pCure".
            TreeSet<String> shown = new TreeSet<>();
            for (NatTable table : tables) {
                // painted as on screen, but through the table's layers (its own painter logs a failure and goes on)
                Image image = new Image(table.getDisplay(), 400, 200);
                GC gc = new GC(image);
                try {
                    table.getLayer().getLayerPainter().paintLayer(table, gc, 0, 0, new Rectangle(0, 0, 400, 200), table.getConfigRegistry());
                } finally {
                    gc.dispose();
                    image.dispose();
                }
                // Values are read by position, and only the two names added above are kept; any
                // other cell value is ignored.
                for (int row = 0; row < table.getRowCount(); row++) {
                    for (int column = 0; column < table.getColumnCount(); column++) {
                        Object value = table.getDataValueByPosition(column, row);
                        if (value instanceof String s && List.of("pCure", "cost").contains(s)) {
                            shown.add(s);
                        }
                    }
                }
            }
            // For example, one table showing both variables yields ["1 table(s)", "cost,pCure"],
            // the list the test expects.
            return List.of(tables.size() + " table(s)", String.join(",", shown));
        }

        /**
         * Searches depth first and stops at a NatTable, so tables nested inside another table's
         * children are not collected.
         */
        private static void find(Control control, List<NatTable> tables) {
            if (control instanceof NatTable table) {
                tables.add(table);
            } else if (control instanceof Composite composite) {
                for (Control child : composite.getChildren()) {
                    find(child, tables);
                }
            }
        }

        /**
         * Runs twenty rounds, each dispatching events until none is waiting. Display.getCurrent is
         * null off the display thread, so this must only be called from onDisplay.
         */
        private static void settle() {
            for (int i = 0; i < 20; i++) {
                while (Display.getCurrent().readAndDispatch()) {
                    // next event
                }
            }
        }
    }

    @Test
    void theVariablePropertiesViewShowsTheModelsVariablesInItsNatTable() throws Exception {
        assertEquals(List.of("1 table(s)", "cost,pCure"), WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, VariablesTable.class));
    }

    /** A formula typed in a formula property whose feature (not the probability) holds none yet: the formula stored. */
    public static final class NewFormula implements Callable<String> {
        @Override
        public String call() {
            var rewards = TreeFactory.eINSTANCE.createStateRewards();
            // The descriptor targets the rewards' init feature, which is still empty on a fresh
            // object, and receives the formula as text.
            new com.dradalia.treeagepro.ui.properties.descriptors.ParseableSimplePropertyDescriptor(rewards,
                    com.dradalia.model.tree.TreePackage.Literals.STATE_REWARDS__INIT, "Initial").setPropertyValue("cost * 2");
            // Returns "none" when setting the value left the feature unset; otherwise it returns
            // the stored formula's text.
            return rewards.getInit() == null ? "none" : rewards.getInit().getValue();
        }
    }

    @Test
    void aFormulaTypedForAFeatureHoldingNoneIsStored() throws Exception {
        assertEquals("cost * 2", WORKBENCH.runIn(WorkbenchRuntime.UI_BUNDLE, NewFormula.class));
    }
}
