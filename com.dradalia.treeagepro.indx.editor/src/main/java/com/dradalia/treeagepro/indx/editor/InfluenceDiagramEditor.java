/*
 * Plugs influence diagrams into the shared diagram editor by overriding its factory and setup
 * hooks for edit parts, palette, context menu, item providers and actions. When a diagram opens,
 * createResource yields the EMF resource and seeds a missing file with an empty diagram.
 * initializeGraphicalViewerContents then attaches the model adapter and wires copy, cut and paste
 * to viewer events. That wiring looks actions up in the registry filled by createActions, so those
 * actions must already be registered.
 */
package com.dradalia.treeagepro.indx.editor;

import com.dradalia.treeagepro.diagram.editor.DiagramEditor;
import com.dradalia.treeagepro.diagram.editor.action.RemoveBendpointAction;
import com.dradalia.treeagepro.diagram.editor.action.StraightenArcAction;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.Properties;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;
import com.dradalia.treeagepro.indx.editor.action.AddArcAction;
import com.dradalia.treeagepro.indx.editor.action.ConvertToTreeAction;
import com.dradalia.treeagepro.indx.editor.action.CopyAction;
import com.dradalia.treeagepro.indx.editor.action.CutAction;
import org.eclipse.gef.ui.actions.DeleteAction;
import com.dradalia.treeagepro.indx.editor.action.OpenNodeAction;
import com.dradalia.treeagepro.indx.editor.action.PasteAction;
import com.dradalia.treeagepro.indx.editor.dialog.InfluencePreferencesManager;
import com.dradalia.treeagepro.indx.editor.factory.InfluenceEditPartFactory;
import com.dradalia.treeagepro.indx.editor.part.ContainerEditPart;
import com.dradalia.treeagepro.indx.model.Container;
import com.dradalia.treeagepro.indx.model.impl.InfluenceAdapter;
import com.dradalia.treeagepro.indx.model.provider.IndxItemProviderAdapterFactory;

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
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.actions.PrintAction;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.SaveAction;
import org.eclipse.gef.ui.actions.SelectAllAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Influence Diagram editor
 * 
 */
public class InfluenceDiagramEditor extends DiagramEditor {
	/**
	 * OldInfluenceDiagramLauncher opens this editor with the same literal string, so the two must
	 * stay equal.
	 */
	public static final String ID = "com.dradalia.treeagepro.indx.editor.InfluenceDiagramEditor";
	
	public static final String CONTEXT_ID = "com.dradalia.treeagepro.ui.editors.indx.diagramEditorContext";
	
	@Override
	protected String[] getContentTypes() {
		return new String[] {"com.dradalia.indx"};
	}

	@Override
	protected String getContextID() {
		return CONTEXT_ID;
	}

	@Override
	protected EditPartFactory getEditPartFactory() {
		return new InfluenceEditPartFactory();
	}

	@Override
	protected ContextMenuProvider getContextMenyProvider() {
		return new InfluenceDiagramContextMenuProvider(getGraphicalViewer(), getActionRegistry());	
	}
	
	@Override
	protected void initializeGraphicalViewerContents() {
		// Called first, since the lines below read the container field and the viewer's root edit
		// part.
		super.initializeGraphicalViewerContents();
		// The InfluenceAdapter then receives EMF notifications from the model root; the cast
		// requires that root to be an indx Container.
		container.getContainer().eAdapters().add(new InfluenceAdapter((Container) container.getContainer()));
		// Looked up by the standard workbench ids, so CopyAction and CutAction must register under
		// them and implement ISelectionChangedListener to follow the viewer's selection.
		getGraphicalViewer().addSelectionChangedListener((ISelectionChangedListener)getActionRegistry().getAction(ActionFactory.COPY.getId()));
		getGraphicalViewer().addSelectionChangedListener((ISelectionChangedListener)getActionRegistry().getAction(ActionFactory.CUT.getId()));
		// register paste action as MouseListener on view
		((AbstractGraphicalEditPart)getGraphicalViewer().getRootEditPart()).getFigure().addMouseListener((MouseListener)getActionRegistry().getAction(ActionFactory.PASTE.getId()));
		GraphicalViewerKeyHandler keyHandler = (GraphicalViewerKeyHandler)getKeyHandler();
		getGraphicalViewer().setKeyHandler(keyHandler);
	}
	
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapterType) {
		// Requests for ContainerEditPart get the viewer's top-level contents edit part; other
		// types go to the superclass.
		if (adapterType.equals(ContainerEditPart.class))
			return getGraphicalViewer().getRootEditPart().getContents();
		else
			return super.getAdapter(adapterType);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected void createActions() {
		IAction action;

		// GEF re-evaluates actions in getSelectionActions on selection changes, those in
		// getStackActions on command stack changes and those in getPropertyActions on property
		// changes. ConvertToTreeAction, SelectAllAction and PrintAction join no list, so those
		// events never refresh them.
		action = new OpenNodeAction(this);
		getActionRegistry().registerAction(action);
		getSelectionActions().add(action.getId());
		
		action = new ConvertToTreeAction(this);
		getActionRegistry().registerAction(action);
		
		action = new CopyAction(this);
		getActionRegistry().registerAction(action);
		getSelectionActions().add(action.getId());
         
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
		
		action = new AddArcAction(this);
		getActionRegistry().registerAction(action);
		getSelectionActions().add(action.getId());
		// AddArcAction is in both lists, so selection changes and each executed, undone or redone
		// command refresh it.
		getStackActions().add(action.getId());
		
		action = new UndoAction(this);
		getActionRegistry().registerAction(action);
		getStackActions().add(action.getId());
		
		action = new RedoAction(this);
		getActionRegistry().registerAction(action);
		getStackActions().add(action.getId());
		
		action = new SelectAllAction(this);
		getActionRegistry().registerAction(action);
		
		action = new DeleteAction(this);
		getActionRegistry().registerAction(action);
		getSelectionActions().add(action.getId());

		action = new SaveAction(this);
		getActionRegistry().registerAction(action);
		// Refreshed on property changes, which is how save follows the editor's dirty state.
		getPropertyActions().add(action.getId());

		action = new PrintAction(this);
		getActionRegistry().registerAction(action);
		
	}
	
	@Override
	protected PaletteRoot getPaletteRoot() {
		return new InfluenceDiagramPalette();
	}	
	
	@Override
	protected AdapterFactory getAdapterFactoryProvider() {
		return new IndxItemProviderAdapterFactory();
	}
	
	@Override
	protected void setProperties(Properties properties) {
		super.setProperties(properties);
		// Runs after the superclass call, so the editor already holds the new properties when it
		// is passed to initPreferences.
		InfluencePreferencesManager.initPreferences(this);
	}
	
	@Override
	protected Resource createResource(IFile file) throws Exception {
		ResourceSet resourceSet = new ResourceSetImpl();
		if (file.exists()) {
			// An existing file gets a resource bound to its location URI; createResource does not
			// read the file, so its contents are not loaded here.
			return resourceSet.createResource(URI.createURI(file.getLocationURI().toString()));
		}
		// A missing file is first created empty, with force set and no progress monitor, before
		// the initial diagram is written into it.
		file.create(new ByteArrayInputStream(new byte[0]), true, null);
		Resource resource = resourceSet.createResource(URI.createURI(file.getLocationURI().toString()));
		ContainerView containerView = InfluenceModelUtil.INSTANCE.createContainer();
		Properties properties = ViewFactory.eINSTANCE.createProperties();
		// The new document has three top-level roots in this order: the container view, the model
		// container it wraps, and an empty Properties object.
		resource.getContents().add(containerView);
		resource.getContents().add(containerView.getContainer());
		resource.getContents().add(properties);
		// Saved at once so a new diagram is a complete document on disk; a save failure propagates
		// out of this method.
		resource.save(null);
		return resource;
	}
}
