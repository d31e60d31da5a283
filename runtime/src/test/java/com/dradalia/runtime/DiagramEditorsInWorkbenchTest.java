package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.diagram.editor.DiagramEditor;
import com.dradalia.treeagepro.diagram.editor.editpart.BaseContainerEditPart;
import com.dradalia.treeagepro.ui.editors.util.CommandUtils;
import com.dradalia.treeagepro.ui.intro.LaunchPadHandlerConfig;

import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The influence-diagram (the indx.editor bundle) and state-transition (the stdx.editor bundle) editors in the running
 * program: a new diagram opens in its editor (for the state diagram, the code behind the New command's licence gate),
 * and the states the Add State command adds show in the viewer; without a licence the state diagram stays read-only.
 * The launch pad's "Create new" tab lists both New commands, and its influence diagram entry, run as its button runs
 * it, opens a new influence diagram.
 */
class DiagramEditorsInWorkbenchTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    @Test
    void newDiagramsOpenInTheirEditors() throws Exception {
        assertEquals("com.dradalia.treeagepro.indx.editor.InfluenceDiagramEditor 0 true",
                WORKBENCH.runIn("com.dradalia.treeagepro.indx.editor", NewInfluenceDiagram.class));
        assertEquals("com.dradalia.treeagepro.stdx.editor.editorID 2 false",
                WORKBENCH.runIn("com.dradalia.treeagepro.stdx.editor", NewStateDiagramWithTwoStates.class));
    }

    @Test
    void launchPadCreatesAnInfluenceDiagram() throws Exception {
        assertEquals("com.dradalia.treeagepro.indx.editor.InfluenceDiagramEditor 0 true",
                WORKBENCH.runIn("com.dradalia.treeagepro.indx.editor", InfluenceDiagramFromLaunchPad.class));
    }

    /** Runs the body on the display thread; hands back its result or its failure. */
    abstract static class OnDisplay implements Callable<String> {
        abstract void onDisplay() throws Exception;

        @Override
        public String call() throws Exception {
            Throwable[] failure = new Throwable[1];
            PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                try {
                    onDisplay();
                } catch (Throwable e) {
                    failure[0] = e;
                }
            });
            if (failure[0] != null) {
                throw new IllegalStateException(failure[0]);
            }
            return describe();
        }

        static IFile newFile(String extension) throws Exception {
            ResourcesManager files = ResourcesManager.getInstance();
            IFile file = files.createTempFile(files.getTempFileName() + extension, null);
            file.delete(true, null);
            return file;
        }

        /** The active editor's id, the number of nodes its viewer shows and whether the diagram may be edited. */
        static String describe() {
            String[] result = new String[1];
            PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                DiagramEditor editor = (DiagramEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
                GraphicalViewer viewer = (GraphicalViewer) editor.getAdapter(GraphicalViewer.class);
                result[0] = editor.getSite().getId() + " " + viewer.getContents().getChildren().size() + " "
                        + ((BaseContainerEditPart) viewer.getContents()).isEditable();
            });
            return result[0];
        }
    }

    public static final class NewInfluenceDiagram extends OnDisplay {
        @Override
        void onDisplay() throws Exception {
            com.dradalia.treeagepro.indx.editor.CreateDiagramHandler.createDiagram(newFile(".indx"));
        }
    }

    public static final class NewStateDiagramWithTwoStates extends OnDisplay {
        @Override
        void onDisplay() throws Exception {
            com.dradalia.treeagepro.stdx.editor.CreateDiagramHandler.createDiagram(newFile(".stdx"));
            new com.dradalia.treeagepro.stdx.editor.AddStateHandler().execute(null);
            new com.dradalia.treeagepro.stdx.editor.AddStateHandler().execute(null);
        }
    }

    /** The launch pad's "Create new" entries as LaunchPadComposite reads them; a button runs its entry's command. */
    public static final class InfluenceDiagramFromLaunchPad extends OnDisplay {
        @Override
        void onDisplay() {
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
            List<String> create = LaunchPadHandlerConfig.findConfigs(true).stream()
                    .filter(config -> LaunchPadHandlerConfig.CREATE_TAB_ID.equals(config.tabId))
                    .map(config -> config.commandId).toList();
            assertTrue(create.contains("com.dradalia.treeagepro.stdx.editor.command.createDiagram"), create::toString);
            assertTrue(create.contains("com.dradalia.treeagepro.indx.editor.createDiagram"), create::toString);
            CommandUtils.executeCommandById("com.dradalia.treeagepro.indx.editor.createDiagram");
        }
    }
}
