/*
 * Specializes the shared diagram editor for .stdx state diagrams by supplying the content type,
 * context id, edit part factory, palette, item provider factory and context menu. createActions
 * registers the diagram's own actions before calling the superclass. configureGraphicalViewer
 * attaches copy and cut to selection changes and paste to mouse events on the root figure, so
 * those actions must already be registered. createResource either returns a resource for an
 * existing file or writes a fresh empty model into a new one.
 */
package com.dradalia.treeagepro.stdx.editor;

import com.dradalia.treeagepro.diagram.editor.DiagramEditor;
import com.dradalia.treeagepro.diagram.editor.action.RemoveBendpointAction;
import com.dradalia.treeagepro.diagram.editor.action.StraightenArcAction;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.Properties;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;
import com.dradalia.treeagepro.stdx.editor.action.AddArcAction;
import com.dradalia.treeagepro.stdx.editor.action.ConvertToMarkovAction;
import com.dradalia.treeagepro.stdx.editor.action.CopyAction;
import com.dradalia.treeagepro.stdx.editor.action.CutAction;
import com.dradalia.treeagepro.stdx.editor.action.OpenNodeAction;
import com.dradalia.treeagepro.stdx.editor.action.PasteAction;
import com.dradalia.treeagepro.stdx.editor.dialog.StatePreferencesManager;
import com.dradalia.treeagepro.stdx.editor.factory.StateEditPartFactory;
import com.dradalia.treeagepro.stdx.model.StdxFactory;
import com.dradalia.treeagepro.stdx.model.StdxPackage;
import com.dradalia.treeagepro.stdx.model.provider.StdxItemProviderAdapterFactory;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.jface.action.IAction;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Editor for state diagrams of content type com.dradalia.stdx, built on the shared DiagramEditor.
 */
public final class StateDiagramEditor extends DiagramEditor
{

	/**
	 * Extension identifier.
	 */
	public static final String	ID			="com.dradalia.treeagepro.stdx.editor.editorID";

	// Identifiers
	private static final String	CONTEXT_ID	="com.dradalia.treeagepro.ui.editors.stdx.diagramEditorContext";

	public StateDiagramEditor()
	{
		// Forces the state model's EMF package to initialize when the editor is constructed.
		StdxPackage.eINSTANCE.eClass();
	}

	@Override
	protected String[] getContentTypes()
	{
		return new String[] { "com.dradalia.stdx" };
	}

	@Override
	protected String getContextID()
	{
		return StateDiagramEditor.CONTEXT_ID;
	}

	@Override
	protected EditPartFactory getEditPartFactory()
	{
		return new StateEditPartFactory();
	}

	@Override
	protected ContextMenuProvider getContextMenyProvider()
	{
		// A new provider is built on each call. Its action lookups happen when the menu is built,
		// so actions missing from the registry at that moment come back as null.
		return new StateDiagramContextMenuProvider(getGraphicalViewer(), getActionRegistry());
	}

	@Override
	protected void configureGraphicalViewer()
	{
		super.configureGraphicalViewer();
		// The cast requires the viewer's root edit part set up by the superclass to be a
		// ScalableFreeformRootEditPart.
		final ScalableFreeformRootEditPart rootEditPart =
				(ScalableFreeformRootEditPart) getGraphicalViewer().getRootEditPart();

		// Copy/paste actions listening
		getGraphicalViewer().addSelectionChangedListener(
				(ISelectionChangedListener) getActionRegistry().getAction(
						ActionFactory.COPY.getId()));
		getGraphicalViewer().addSelectionChangedListener(
				(ISelectionChangedListener) getActionRegistry().getAction(ActionFactory.CUT.getId()));
		// Paste follows mouse events on the root figure rather than selection changes, so
		// PasteAction must be a draw2d MouseListener. Copy and cut must likewise be
		// ISelectionChangedListeners, or these casts throw.
		rootEditPart.getFigure().addMouseListener(
				(MouseListener) getActionRegistry().getAction(ActionFactory.PASTE.getId()));
		// The superclass key handler is cast to GraphicalViewerKeyHandler and set on the viewer
		// after the listeners are attached.
		GraphicalViewerKeyHandler keyHandler = (GraphicalViewerKeyHandler) getKeyHandler();

		getGraphicalViewer().setKeyHandler(keyHandler);
	}

	@Override
	protected void createActions()
	{
		// Actions added to the selection actions list are refreshed by the GEF editor when the
		// selection changes.
		IAction action = new OpenNodeAction(this);
		getActionRegistry().registerAction(action);
		getSelectionActions().add(action.getId());

		// Copy is not put in the selection actions list; it follows selection through the listener
		// added in configureGraphicalViewer.
		action = new CopyAction(this);
		getActionRegistry().registerAction(action);
		// Action copy cannot be undone, so doesn't belong to stack actions.

		action = new CutAction(this);
		getActionRegistry().registerAction(action);
		getSelectionActions().add(action.getId());

		action = new PasteAction(this);
		getActionRegistry().registerAction(action);
		getSelectionActions().add(action.getId());

		action = new RemoveBendpointAction(this);
		getActionRegistry().registerAction(action);
		getSelectionActions().add(action.getId());

		action = new StraightenArcAction(this);
		getActionRegistry().registerAction(action);
		getSelectionActions().add(action.getId());

		action = new ConvertToMarkovAction(this);
		getActionRegistry().registerAction(action);
		getSelectionActions().add(action.getId());

		// AddArc is the only action here that is also added to stack actions, which GEF refreshes
		// when the command stack changes.
		action = new AddArcAction(this);
		getActionRegistry().registerAction(action);
		getSelectionActions().add(action.getId());
		getStackActions().add(action.getId());

		// The superclass runs only after all of the diagram actions above are in the registry.
		super.createActions();
	}

	@Override
	protected PaletteRoot getPaletteRoot()
	{
		return new StateDiagramPalette();
	}

	@Override
	protected AdapterFactory getAdapterFactoryProvider()
	{
		// A new item provider factory is returned on each call.
		return new StdxItemProviderAdapterFactory();
	}

	@Override
	protected void setProperties(Properties properties)
	{
		super.setProperties(properties);

		// initPreferences runs after super.setProperties, so the superclass has already handled
		// these properties when preferences are applied to this editor.
		StatePreferencesManager.initPreferences(this);
	}

	@Override
	protected Resource createResource(IFile file) throws Exception
	{
		ResourceSet resourceSet = new ResourceSetImpl();
		// For an existing file, the resource is only created here; nothing is loaded into it in
		// this method.
		if (file.exists())
		{
			return resourceSet.createResource(URI.createURI(file.getLocationURI().toString()));
		}
		else
		{
			// New file: write an empty state diagram model into it
			file.create(new ByteArrayInputStream(new byte[0]), true, null);
			// The file was first created empty so that it exists in the workspace. The model is
			// then built with the same three roots, in the same order, as
			// CreateDiagramHandler.createDiagram.
			Resource diagramResource =
					resourceSet.createResource(URI.createURI(file.getLocationURI().toString()));

			ContainerView viewContainer = ViewFactory.eINSTANCE.createContainerView();
			Properties properties = ViewFactory.eINSTANCE.createProperties();

			StdxFactory stateFactory = StdxFactory.eINSTANCE;
			viewContainer.setContainer(stateFactory.createStdxContainer());
			diagramResource.getContents().add(viewContainer);
			diagramResource.getContents().add(viewContainer.getContainer());
			diagramResource.getContents().add(properties);

			// Saved right away, so the new file on disk holds the empty model. Unlike the
			// existing-file branch, this resource is returned already filled.
			diagramResource.save(null);
			return diagramResource;
		}
	}
}
