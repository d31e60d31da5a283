/*
 * An abstract GEF editor with a flyout palette that edits a ContainerView diagram stored in an EMF
 * resource. Subclasses supply the content types, edit part factory, context menu, adapter factory,
 * context id and resource creation. setFileEditorInput loads the resource before the viewer
 * exists, and the private doSave writes the container view, its underlying container and the
 * Properties back at indexes 0, 1 and 2. Save As writes to the new file first and switches the
 * input only on success. The property sheet maps view objects to their model objects and unwraps
 * EMF value wrappers.
 */
package com.dradalia.treeagepro.diagram.editor;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.diagram.editor.action.ZoomAction;
import com.dradalia.treeagepro.diagram.editor.editpart.BaseContainerEditPart;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.Properties;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;
import com.dradalia.treeagepro.ui.editor.IDiagramEditor;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.MouseWheelHandler;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.gef.internal.InternalGEFPlugin;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.DirectEditAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite;
import org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gef.ui.properties.UndoablePropertySheetEntry;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetPage;

public abstract class DiagramEditor extends GraphicalEditorWithFlyoutPalette implements IDiagramEditor {
	/* The resource backing the edited file. */
	private Resource resource;

	/**
	 * Root view read from index 0 of the resource; set to null when loading throws, and the viewer
	 * then gets null contents.
	 */
	protected ContainerView container;

	/**
	 * Read from index 2 of the resource, or freshly created and appended when the file holds only
	 * two entries.
	 */
	protected Properties properties;

	/**
	 * Replaced by a new page on every IContentOutlinePage request.
	 */
	private OutlinePage outlinePage;

	/**
	 * Created on the first property sheet request and reused after that.
	 */
	private PropertySheetPage propertyPage;

    /**
     * Passed to the Save As dialog to restrict the chosen file's type.
     */
    protected abstract String[] getContentTypes();
	
	protected abstract EditPartFactory getEditPartFactory();

	protected abstract ContextMenuProvider getContextMenyProvider();

	protected abstract AdapterFactory getAdapterFactoryProvider();
	
	/**
	 * Activated once the part control exists, so key bindings scoped to it apply in this editor.
	 */
	protected abstract String getContextID();

	public DiagramEditor() {
		super();
		// GEF takes the command stack from the edit domain, so it must be set before the viewer is
		// built or any save or property edit uses getCommandStack.
		setEditDomain(new DefaultEditDomain(this));
	}

    public void createPartControl(Composite parent) {
    	super.createPartControl(parent);
    	//Activate context
    	IContextService contextService = getSite().getService(IContextService.class);
    	// With no context service, the context is simply not activated.
    	if(contextService!=null) {
    		contextService.activateContext(getContextID());
    	}
	}
	
	public ContainerView getModel() {
		return container;
	}

	/**
	 * Each view is looked up in the viewer's edit part registry. A view with no edit part is skipped.
	 * The selection is applied later on the UI thread, and Display.getCurrent() is
	 * null when called off that thread.
	 */
	public void selectByViews(List<?> views) {
		final List<EditPart> newSelection = new ArrayList<>();
		for (Object item : views) {
			// The registry is keyed by model object, so each item must be the same view object
			// that was given to its edit part.
			EditPart part = (EditPart) getGraphicalViewer().getEditPartRegistry().get(item);
			if (part != null) {
				newSelection.add(part);
			}
		}
		
		Display.getCurrent().asyncExec(() -> getGraphicalViewer().setSelection(new StructuredSelection(newSelection)));
	}

	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		ScrollingGraphicalViewer viewer = (ScrollingGraphicalViewer) getGraphicalViewer();
		// This root edit part owns the ZoomManager, and getZoomManager casts to it, so it must be
		// installed before getZoomManager is called below.
		ScalableFreeformRootEditPart rootEditPart = new ScalableFreeformRootEditPart();
		viewer.setEditPartFactory(getEditPartFactory());
		viewer.setContextMenu(getContextMenyProvider());

		viewer.setRootEditPart(rootEditPart);
		
		if (viewer.getControl() instanceof FigureCanvas) {
			((FigureCanvas)viewer.getControl()).setScrollBarVisibility(FigureCanvas.ALWAYS);
		}

		ZoomManager zoomManager = getZoomManager();
		// Zoom levels are set before any zoom action is built on the same manager.
		ZoomAction.setZoomLevels(zoomManager);
		ZoomAction zoomAction = new ZoomAction(GEFMessages.ZoomIn_Label, ZoomAction.ZOOM_IN_IMG_16, zoomManager, GEFMessages.ZoomIn_Tooltip, "com.dradalia.ui.zoom_in");
		getActionRegistry().registerAction(zoomAction);
		
		zoomAction = new ZoomAction(GEFMessages.ZoomOut_Label, ZoomAction.ZOOM_OUT_IMG_16, zoomManager, GEFMessages.ZoomOut_Tooltip, "com.dradalia.ui.zoom_out");
		getActionRegistry().registerAction(zoomAction);
		
		zoomAction = new ZoomAction("Zoom to &100%", ZoomAction.ZOOM_100_IMG_16, zoomManager, "Zoom to 100%", "com.dradalia.ui.zoom_100");
		getActionRegistry().registerAction(zoomAction);
		
		// The bendpoint removal action also listens for mouse events on the root figure.
		rootEditPart.getFigure().addMouseListener((MouseListener)getActionRegistry().getAction("RemoveBendpointAction"));
	}
	
	public ZoomManager getZoomManager() {
		// Valid only after configureGraphicalViewer has installed a ScalableFreeformRootEditPart.
		return ((ScalableFreeformRootEditPart) getGraphicalViewer().getRootEditPart()).getZoomManager();
	}

	protected void initializeGraphicalViewer() {
		super.initializeGraphicalViewer();
		initializeGraphicalViewerContents();
	}

	protected void initializeGraphicalViewerContents() {
		GraphicalViewer viewer = getGraphicalViewer();
		// container is null when the last load failed.
		viewer.setContents(container);

		// Ctrl plus mouse wheel goes to the zoom wheel handler and no longer scrolls.
		viewer.setProperty(MouseWheelHandler.KeyGenerator.getKey(SWT.CONTROL), ZoomAction.WheelHandler.INSTANCE);
	}

	protected KeyHandler getKeyHandler() {
		// An existing handler on the viewer is reused so bindings are added to it rather than
		// replacing it.
		GraphicalViewerKeyHandler keyHandler = (GraphicalViewerKeyHandler) getGraphicalViewer().getKeyHandler();
		if (keyHandler == null) {
			keyHandler = new GraphicalViewerKeyHandler(getGraphicalViewer());
		}
		ActionRegistry actionRegistry = getActionRegistry();
		DirectEditAction action = new DirectEditAction(this);
		actionRegistry.registerAction(action);
		// Adding the id to the selection actions makes its enabled state follow the selection, so
		// F2 works only when an editable part is selected.
		getSelectionActions().add(action.getId());
		((ScalableFreeformRootEditPart) getGraphicalViewer().getRootEditPart()).getZoomManager();
		keyHandler.put(KeyStroke.getPressed(SWT.DEL, SWT.DEL, 0), getActionRegistry().getAction(ActionFactory.DELETE.getId()));

		// The key codes 61 and 45 are the char values of '=' and '-', so Ctrl+= zooms in and
		// Ctrl+- zooms out.
		keyHandler.put(KeyStroke.getPressed('=', 61, SWT.CONTROL), getActionRegistry().getAction(GEFActionConstants.ZOOM_IN));
		keyHandler.put(KeyStroke.getPressed('-', 45, SWT.CONTROL), getActionRegistry().getAction(GEFActionConstants.ZOOM_OUT));
		keyHandler.put(KeyStroke.getPressed(SWT.F2, 0), getActionRegistry().getAction(GEFActionConstants.DIRECT_EDIT));
		
		keyHandler.put(KeyStroke.getPressed('c', SWT.CONTROL), getActionRegistry().getAction(ActionFactory.COPY.getId()));
		keyHandler.put(KeyStroke.getPressed('v', SWT.CONTROL), getActionRegistry().getAction(ActionFactory.PASTE.getId()));
		keyHandler.put(KeyStroke.getPressed('x', SWT.CONTROL), getActionRegistry().getAction(ActionFactory.CUT.getId()));
		return keyHandler;
	}

	protected FlyoutPaletteComposite.FlyoutPreferences getPalettePreferences() {
		FlyoutPaletteComposite.FlyoutPreferences preferences =
				FlyoutPaletteComposite.createFlyoutPreferences(InternalGEFPlugin.getDefault().getPluginPreferences());
		// An unset palette state defaults to pinned open
		if (preferences.getPaletteState() == 0) {
			preferences.setPaletteState(FlyoutPaletteComposite.STATE_PINNED_OPEN);
		}
		return preferences;
	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	public void doSaveAs() {
		// true lets the dialog save outside the workspace; doSaveAsInWorkspace passes false.
		doSaveAs(new NullProgressMonitor(), true);
	}

	public void doSaveAsInWorkspace() {
		doSaveAs(new NullProgressMonitor(), false);
	}

	public void doSaveAs(IProgressMonitor progressMonitor, boolean allowFileSystemSaveAs) {
		// When the license mode forbids saving, nothing happens and the monitor is left untouched.
		if (!LicenseModeUtil.isSaveAllowed(true)) {
			return;
		}
		IFile file = null;
		try {
			// The flag is stored on the shared manager before the dialog opens so the dialog can
			// read it.
			ResourcesManager.getInstance().setAllowFileSystemSaveAs(allowFileSystemSaveAs);
			file = FileDialogs.saveAsFile(getSite().getShell(), "Save as...", ((IFileEditorInput) getEditorInput()).getFile(), progressMonitor, getContentTypes());
		} catch (CoreException e) {
			// A CoreException is only logged; file stays null and the case below treats it like a
			// cancelled dialog.
			LoggingUtil.getLog().error("", e);
		}

		if (file == null) {
			if (progressMonitor != null) {
				progressMonitor.setCanceled(true);
			}
			return;
		}

		IEditorInput newInput = new FileEditorInput(file);
		// Picking a file that is open in any editor on the page, this one included, gives a
		// warning and cancels.
		IEditorPart opened = getSite().getPage().findEditor(newInput);
		if (opened != null) {
			MessageDialog.openWarning(getSite().getShell(), "Error while save as...", "The target file already opened");
			if (progressMonitor != null) {
				progressMonitor.setCanceled(true);
			}
			return;
		}

		// The private doSave cancels the monitor on failure, so the input is switched only after a
		// successful write.
		doSave((IFileEditorInput) newInput, progressMonitor);
		if (progressMonitor != null && progressMonitor.isCanceled()) {
			return;
		}
		// This reloads the saved file into a new resource and, since an input already exists,
		// resets the viewer contents.
		setFileEditorInput((IFileEditorInput) newInput);
	}

	public void doSave(IProgressMonitor monitor) {
		if (resource == null) {
			return;
		}
		if (!LicenseModeUtil.isSaveAllowed(true)) {
			return;
		}
		// Temporary files always go through Save As so the user chooses a real location.
		if (ResourcesManager.getInstance().isFileTemporary(((IFileEditorInput) getEditorInput()).getFile())) {
			doSaveAs(monitor, true);
		} else {
			doSave((IFileEditorInput) getEditorInput(), monitor);
		}
	}

	private void doSave(IFileEditorInput editorInput, IProgressMonitor monitor) {
		try {
			// The URI is moved to the target file, so one resource object can serve both Save and
			// Save As.
			resource.setURI(URI.createURI(editorInput.getFile().getLocationURI().toString()));
			// Contents are rebuilt in the order setFileEditorInput reads them: view at 0,
			// underlying container at 1, properties at 2.
			resource.getContents().clear();
			resource.getContents().add(container);
			resource.getContents().add(container.getContainer());
			if (properties != null) {
				resource.getContents().add(properties);
			}
			resource.save(null);
			// Marking the save point makes the stack clean, so the editor is no longer reported
			// dirty.
			getCommandStack().markSaveLocation();
			monitor.done();
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
			monitor.setCanceled(true);
		}
	}

	protected void setInput(IEditorInput input) {
		// Other input kinds are ignored, leaving resource and container unset.
		if (input instanceof IFileEditorInput) {
			setFileEditorInput((IFileEditorInput) input);
		}
	}

	protected void setFileEditorInput(IFileEditorInput input) {
		IFile file = input.getFile();
		try {
			// A depth-zero refresh syncs only this file with the file system before loading.
			file.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
			resource = createResource(file);
			resource.load(null);
			container = (ContainerView) resource.getContents().get(0);
			// Example: a file saved with properties has 3 entries, so index 2 is read; an older
			// file with 2 entries gets a new Properties appended so the next save writes it.
			if (resource.getContents().size() > 2) {
				Properties properties = (Properties) resource.getContents().get(2);
				setProperties(properties);
			} else {
				Properties properties = ViewFactory.eINSTANCE.createProperties();
				setProperties(properties);
				resource.getContents().add(properties);
			}
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
			container = null;
		}
		// The part name is set even when loading failed.
		setPartName(input.getFile().getLocation().lastSegment());

		// On the first call during init there is no old input and no viewer yet; on later calls,
		// such as after Save As, the viewer is given the reloaded container.
		IEditorInput oldInput = getEditorInput();
		super.setInput(input);
		if (oldInput != null) {
			initializeGraphicalViewerContents();
		}
	}

	abstract protected Resource createResource(IFile file) throws Exception;

	public void commandStackChanged(EventObject event) {
		// Every command stack change refreshes the dirty flag shown in the editor tab.
		firePropertyChange(IEditorPart.PROP_DIRTY);
		super.commandStackChanged(event);
	}

	public Object getAdapter(Class type) {
		if (type == IContentOutlinePage.class) {
			outlinePage = new OutlinePage(this, getGraphicalViewer());
			// The synchronizer must be set before the page creates its control, because hooking
			// the outline uses it.
			outlinePage.setSynchronizer(getSelectionSynchronizer());
			return outlinePage;
		}

		if (type == ZoomManager.class) {
			// ScalableFreeformRootEditPart stores its ZoomManager as a viewer property under this
			// string key.
			return getGraphicalViewer().getProperty(ZoomManager.class.toString());
		}
		if (type.equals(IPropertySheetPage.class)) {

			if (propertyPage == null) {
				propertyPage = new PropertySheetPage();
				IPropertySourceProvider psProvider = new IPropertySourceProvider() {
					final IPropertySourceProvider modelPropertySourceProvider = new AdapterFactoryContentProvider(
							getAdapterFactoryProvider());
					public IPropertySource getPropertySource(Object object) {
						IPropertySource result;
						if (object instanceof EditPart) {
							EditPart editPart = (EditPart) object;
							Object model = editPart.getModel();
							// View objects are mapped to their domain objects, so the sheet edits
							// the node, connection or container and not its view; the model must
							// be an EObject.
							result = modelPropertySourceProvider.getPropertySource(adaptViewToModel((EObject) model));
						} else {
							result = modelPropertySourceProvider.getPropertySource(object);
						}

						if (result != null) {
							// Non-null sources are wrapped so EMF value wrappers never reach the
							// sheet.
							return new UnwrappingPropertySource(result);
						}

						return null;
					}
				};
				// Edits from the sheet run as commands on the editor's stack, which makes them
				// undoable and marks the editor dirty.
				UndoablePropertySheetEntry root = new UndoablePropertySheetEntry(getCommandStack());
				root.setPropertySourceProvider(psProvider);
				propertyPage.setRootEntry(root);
			}
			return propertyPage;
		}
		if (type.equals(BaseContainerEditPart.class)) {
			// Returns the contents edit part under the root, the one built for container.
			return getGraphicalViewer().getRootEditPart().getContents();
		}

		return super.getAdapter(type);
	}

	/**
	 * Delegates every call to the wrapped source, except that getEditableValue and
	 * getPropertyValue return the editable value inside an EMF PropertyValueWrapper in place of
	 * the wrapper itself.
	 */
	public static final class UnwrappingPropertySource implements IPropertySource {
		private final IPropertySource source;

		public UnwrappingPropertySource(IPropertySource source) {
			this.source = source;
		}

		public Object getEditableValue() {
			if (source.getEditableValue() instanceof ItemPropertyDescriptor.PropertyValueWrapper wrapper) {
				return wrapper.getEditableValue(null);
			}
			return source.getEditableValue();
		}

		public IPropertyDescriptor[] getPropertyDescriptors() {
			return source.getPropertyDescriptors();
		}

		public Object getPropertyValue(Object id) {
			if (source.getPropertyValue(id) instanceof ItemPropertyDescriptor.PropertyValueWrapper wrapper) {
				return wrapper.getEditableValue(null);
			}
			return source.getPropertyValue(id);
		}

		public boolean isPropertySet(Object id) {
			return source.isPropertySet(id);
		}

		public void resetPropertyValue(Object id) {
			source.resetPropertyValue(id);
		}

		public void setPropertyValue(Object id, Object value) {
			source.setPropertyValue(id, value);
		}
	}

	/**
	 * Connection views map to their connection, node views to their node, container views to their
	 * container; any other object is returned unchanged.
	 */
	private static EObject adaptViewToModel(EObject model) {
		if (model instanceof ConnectionView)
			return ((ConnectionView) model).getConnection();
		if (model instanceof NodeView)
			return ((NodeView) model).getNode();
		if (model instanceof ContainerView)
			return ((ContainerView) model).getContainer();
		return model;
	}

	public Properties getProperties() {
		return properties;
	}

	protected void setProperties(Properties properties2) {
		properties = properties2;
	}
}
