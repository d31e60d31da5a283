package com.dradalia.treeagepro.indx.editor;

import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.Properties;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Creates a new influence diagram in a temporary file and opens it in the editor.
 * 
 * 
 */
public final class CreateDiagramHandler extends AbstractHandler {

    public Object execute(final ExecutionEvent event) throws ExecutionException {
        try {
            // The temp file gets the .indx extension, and the empty diagram is written into it.
            createDiagram(ResourcesManager.getInstance().createTempFile(
                ResourcesManager.getInstance().getTempFileName() + ".indx", null)); //$NON-NLS-1$
        } catch (Exception e) {
            // Any failure, whether creating the file, saving it or opening the editor, surfaces as
            // an ExecutionException.
            throw new ExecutionException("Error", e);
        }
        return null;
    }

    /**
     * Writes an empty diagram model to the given file and opens an editor on it.
     * 
     * @param file
     *            the file to write the diagram to
     * @throws Exception
     *             if the creation was unsuccessful
     */
    public static void createDiagram(IFile file) throws Exception {
        // Writes a new diagram with three top-level roots: the root view, its model container and
        // an empty Properties object.
        ResourceSet rs = new ResourceSetImpl();
        Resource res = rs.createResource(URI.createURI(file.getLocationURI().toString()));
        ContainerView rootView = InfluenceModelUtil.INSTANCE.createContainer();
        Properties props = ViewFactory.eINSTANCE.createProperties();
        res.getContents().add(rootView);
        // The container is added as its own root, so it is saved in the same file beside the view.
        res.getContents().add(rootView.getContainer());
        res.getContents().add(props);
        // The file is fully written before the editor opens it.
        res.save(null);

        FileEditorInput input = new FileEditorInput(file);

        // Open an editor on the new file.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .openEditor(input, "com.dradalia.treeagepro.indx.editor.InfluenceDiagramEditor", true);
    }

}
