/*
 * Creates a new empty state diagram in a temporary .stdx file and opens it in the state diagram
 * editor. execute checks the license mode first and quietly does nothing if that check fails;
 * otherwise it passes the temp file to createDiagram. createDiagram is public and static and
 * builds the diagram into whatever file it is given. Any exception along the way is rethrown
 * wrapped in an ExecutionException.
 */
package com.dradalia.treeagepro.stdx.editor;

import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.Properties;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;
import com.dradalia.treeagepro.diagram.viewmodel.ViewPackage;
import com.dradalia.treeagepro.stdx.model.StdxContainer;
import com.dradalia.treeagepro.stdx.model.StdxFactory;
import com.dradalia.treeagepro.stdx.model.StdxPackage;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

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
 * Creates a new state diagram in a temporary file and opens it in the editor.
 */
public final class CreateDiagramHandler extends AbstractHandler
{

	/**
	 * The constructor.
	 */
	public CreateDiagramHandler()
	{}

	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		try {
			// A failed license check returns null without creating a file or showing anything from
			// this handler.
			if (!LicenseModeUtil.isActiveMaintenanceOrAnnual(true)) {
				return null;
			}
			IFile diagramFile =
					ResourcesManager
							.getInstance()
							.createTempFile(
									ResourcesManager.getInstance().getTempFileName() + ".stdx",
									null);
			createDiagram(diagramFile);
			return null;
		} catch (Exception e) {
			// The original exception is kept as the cause; the message text itself is only
			// "Error".
			throw new ExecutionException("Error", e);
		}

	}

	public static void createDiagram(IFile diagramFile) throws Exception
	{
		// Touching eINSTANCE makes both EMF packages initialize before the resource is created and
		// filled.
		StdxPackage.eINSTANCE.eClass();
		ViewPackage.eINSTANCE.eClass();

		ResourceSet resourceSet = new ResourceSetImpl();
		// The resource URI is built from the file's location URI, so saving writes directly to the
		// temp file on disk.
		Resource diagramResource =
				resourceSet.createResource(URI.createURI(diagramFile.getLocationURI().toString()));

		StdxFactory nodeFactory = StdxFactory.eINSTANCE;
		StdxContainer container = nodeFactory.createStdxContainer();
		ContainerView viewContainer = ViewFactory.eINSTANCE.createContainerView();
		Properties properties = ViewFactory.eINSTANCE.createProperties();
		viewContainer.setContainer(container);

		// The roots are added in this order: the view container, its model container, then
		// properties. StateDiagramEditor.createResource adds the same three roots for a missing
		// file, so the editor sees the same layout from either path.
		diagramResource.getContents().add(viewContainer);
		diagramResource.getContents().add(viewContainer.getContainer());
		diagramResource.getContents().add(properties);
		// Saving happens before opening, so the editor loads the contents just written to disk.
		diagramResource.save(null);

		FileEditorInput fileEditorInput = new FileEditorInput(diagramFile);
		// The true argument activates the newly opened editor.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.openEditor(fileEditorInput, StateDiagramEditor.ID, true);

	}
}
