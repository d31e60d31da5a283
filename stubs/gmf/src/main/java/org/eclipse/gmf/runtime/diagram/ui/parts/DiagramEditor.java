// Stand-in for GMF's DiagramEditor: a GEF editor (with flyout palette) showing a notation diagram: the viewer's root part comes from the
// edit part service, its contents is the diagram; commands run on the editing domain's undo history
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.gef.rulers.RulerProvider;
import org.eclipse.gef.ui.rulers.RulerComposite;
import org.eclipse.gmf.runtime.diagram.ui.internal.ruler.DiagramRuler;
import org.eclipse.gmf.runtime.diagram.ui.internal.ruler.DiagramRulerProvider;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapModeHolder;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.gmf.runtime.notation.GuideStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IDiagramPreferenceSupport;
import org.eclipse.gmf.runtime.diagram.ui.services.editpart.EditPartService;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

public abstract class DiagramEditor extends GraphicalEditorWithFlyoutPalette implements IDiagramWorkbenchPart, ITabbedPropertySheetPageContributor {
	private final boolean hasFlyoutPalette;
	/**
	 * This stub keeps the store in memory only, so it is never loaded or saved; GMF's editor backs
	 * it with a file, so viewer settings persist for each diagram.
	 */
	private final PreferenceStore workspaceViewerPreferenceStore = new PreferenceStore();
	private RulerComposite rulerComposite;
	private KeyHandler keyHandler;
	private PaletteRoot paletteRoot;

	public DiagramEditor() {
		this(true);
	}

	public DiagramEditor(boolean hasFlyoutPalette) {
		this.hasFlyoutPalette = hasFlyoutPalette;
		setEditDomain(new DiagramEditDomain(this));
	}

	public abstract TransactionalEditingDomain getEditingDomain();

	@Override
	public abstract Diagram getDiagram();

	@Override
	public DiagramEditPart getDiagramEditPart() {
		GraphicalViewer viewer = getGraphicalViewer();
		return viewer == null ? null : (DiagramEditPart) viewer.getContents();
	}

	@Override
	public IDiagramGraphicalViewer getDiagramGraphicalViewer() {
		return (IDiagramGraphicalViewer) getGraphicalViewer();
	}

	@Override
	public IDiagramEditDomain getDiagramEditDomain() {
		return (IDiagramEditDomain) getEditDomain();
	}

	public String getContributorId() {
		return getSite() == null ? getClass().getName() : getSite().getId();
	}

	/**
	 * Null in this stub, so createPartControl activates no context; GMF's editor returns its
	 * diagram context id here.
	 */
	public String getContextID() {
		return null;
	}

	protected PreferencesHint getPreferencesHint() {
		return PreferencesHint.USE_DEFAULTS;
	}

	protected IPreferenceStore getWorkspaceViewerPreferenceStore() {
		return workspaceViewerPreferenceStore;
	}

	@Override
	protected void createGraphicalViewer(Composite parent) {
		setRulerComposite(new RulerComposite(parent, SWT.NONE));
		DiagramGraphicalViewer viewer = new DiagramGraphicalViewer();
		viewer.createControl(getRulerComposite());
		setGraphicalViewer(viewer);
		configureGraphicalViewer();
		hookGraphicalViewer();
		initializeGraphicalViewer();
		getRulerComposite().setGraphicalViewer(viewer);
	}

	@Override
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		DiagramGraphicalViewer viewer = (DiagramGraphicalViewer) getGraphicalViewer();
		RootEditPart root = EditPartService.getInstance().createRootEditPart(getDiagram());
		if (root instanceof IDiagramPreferenceSupport support) {
			support.setPreferencesHint(getPreferencesHint());
		}
		viewer.setRootEditPart(root);
		viewer.setEditPartFactory(EditPartService.getInstance());
		viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer).setParent(getKeyHandler()));
		viewer.hookWorkspacePreferenceStore(getWorkspaceViewerPreferenceStore());
	}

	@Override
	protected void initializeGraphicalViewer() {
		super.initializeGraphicalViewer();
		initializeGraphicalViewerContents();
	}

	protected void initializeGraphicalViewerContents() {
		getDiagramGraphicalViewer().setContents(getDiagram());
		loadRulers();
	}

	/** Ruler providers over the diagram's guide style, when it has one (shown as the workspace viewer preferences say). */
	protected void loadRulers() {
		Diagram diagram = getDiagram();
		GuideStyle guides = diagram == null ? null : (GuideStyle) diagram.getStyle(NotationPackage.Literals.GUIDE_STYLE);
		GraphicalViewer viewer = getGraphicalViewer();
		if (guides == null || viewer == null) {
			return;
		}
		IMapMode mapMode = viewer.getRootEditPart() instanceof IMapModeHolder h ? h.getMapMode() : MapModeUtil.getMapMode();
		// Both rulers are fixed to pixel units in this stub, whereas GMF's editor takes the ruler
		// unit from the workspace viewer preferences.
		DiagramRulerProvider horizontal = new DiagramRulerProvider(getEditingDomain(), new DiagramRuler(true, guides, RulerProvider.UNIT_PIXELS), mapMode);
		DiagramRulerProvider vertical = new DiagramRulerProvider(getEditingDomain(), new DiagramRuler(false, guides, RulerProvider.UNIT_PIXELS), mapMode);
		horizontal.init();
		vertical.init();
		viewer.setProperty(RulerProvider.PROPERTY_HORIZONTAL_RULER, horizontal);
		viewer.setProperty(RulerProvider.PROPERTY_VERTICAL_RULER, vertical);
		viewer.setProperty(RulerProvider.PROPERTY_RULER_VISIBILITY,
				getWorkspaceViewerPreferenceStore().getBoolean(org.eclipse.gmf.runtime.diagram.ui.preferences.IPreferenceConstants.PREF_SHOW_RULERS));
	}

	protected void clearGraphicalViewerContents() {
		if (getGraphicalViewer() != null && getGraphicalViewer().getContents() != null) {
			getGraphicalViewer().getContents().deactivate();
			getGraphicalViewer().setContents(null);
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		hookUndoRedo();
		String contextId = getContextID();
		if (contextId != null && getSite() != null) {
			org.eclipse.ui.contexts.IContextService contexts = getSite().getService(org.eclipse.ui.contexts.IContextService.class);
			if (contexts != null) {
				contexts.activateContext(contextId);
			}
		}
	}

	/** Points the workbench undo and redo at the editing domain's undo context. */
	protected void hookUndoRedo() {
		DiagramCommandStack stack = getDiagramEditDomain().getDiagramCommandStack();
		if (stack.getUndoContext() != null && getEditorSite() != null) {
			getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.UNDO.getId(), new UndoActionHandler(getSite(), stack.getUndoContext()));
			getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.REDO.getId(), new RedoActionHandler(getSite(), stack.getUndoContext()));
		}
	}

	@Override
	protected Control getGraphicalControl() {
		return rulerComposite != null ? rulerComposite : super.getGraphicalControl();
	}

	protected RulerComposite getRulerComposite() {
		return rulerComposite;
	}

	protected void setRulerComposite(RulerComposite rulerComposite) {
		this.rulerComposite = rulerComposite;
	}

	protected KeyHandler getKeyHandler() {
		if (keyHandler == null) {
			keyHandler = new KeyHandler();
			org.eclipse.jface.action.IAction delete = getActionRegistry().getAction(ActionFactory.DELETE.getId());
			if (delete != null) {
				keyHandler.put(KeyStroke.getPressed(SWT.DEL, 127, 0), delete);
			}
			org.eclipse.jface.action.IAction directEdit = getActionRegistry().getAction(GEFActionConstants.DIRECT_EDIT);
			if (directEdit != null) {
				keyHandler.put(KeyStroke.getPressed(SWT.F2, 0), directEdit);
			}
		}
		return keyHandler;
	}

	@Override
	protected PaletteRoot getPaletteRoot() {
		if (paletteRoot == null) {
			paletteRoot = new PaletteRoot();
			PaletteGroup tools = new org.eclipse.gef.palette.PaletteToolbar("Tools");
			SelectionToolEntry select = new SelectionToolEntry();
			tools.add(select);
			tools.add(new MarqueeToolEntry());
			paletteRoot.add(tools);
			paletteRoot.setDefaultEntry(select);
			org.eclipse.gmf.runtime.diagram.ui.services.palette.PaletteService.getInstance().contributeToPalette(this, paletteRoot);
			applyCustomizationsToPalette(paletteRoot);
		}
		return paletteRoot;
	}

	protected void applyCustomizationsToPalette(PaletteRoot paletteRoot) {
	}

	protected int getInitialPaletteSize() {
		return 125;
	}

	@Override
	protected org.eclipse.gef.ui.palette.FlyoutPaletteComposite.FlyoutPreferences getPalettePreferences() {
		org.eclipse.gef.ui.palette.FlyoutPaletteComposite.FlyoutPreferences prefs = super.getPalettePreferences();
		if (prefs.getPaletteWidth() <= 0) {
			prefs.setPaletteWidth(getInitialPaletteSize());
		}
		if (!hasFlyoutPalette) {
			prefs.setPaletteState(8);
		}
		return prefs;
	}

	@Override
	protected SelectionSynchronizer getSelectionSynchronizer() {
		return super.getSelectionSynchronizer();
	}

	protected ZoomManager getZoomManager() {
		return (ZoomManager) getGraphicalViewer().getProperty(ZoomManager.class.toString());
	}

	protected IProgressMonitor getProgressMonitor() {
		IProgressMonitor pm = getEditorSite() == null ? null : getEditorSite().getActionBars().getStatusLineManager().getProgressMonitor();
		return pm != null ? pm : new NullProgressMonitor();
	}

	@Override
	public Object getAdapter(Class type) {
		if (type == IDiagramGraphicalViewer.class || type == GraphicalViewer.class) {
			return getGraphicalViewer();
		}
		if (type == DiagramEditPart.class) {
			return getDiagramEditPart();
		}
		if (type == ZoomManager.class && getGraphicalViewer() != null) {
			return getZoomManager();
		}
		if (type == org.eclipse.emf.edit.domain.IEditingDomainProvider.class) {
			return (org.eclipse.emf.edit.domain.IEditingDomainProvider) this::getEditingDomain;
		}
		if (type == org.eclipse.core.commands.operations.IUndoContext.class) {
			return getDiagramEditDomain().getDiagramCommandStack().getUndoContext();
		}
		if (type == org.eclipse.ui.views.properties.IPropertySheetPage.class) {
			return new org.eclipse.gmf.runtime.diagram.ui.properties.views.PropertiesBrowserPage(this);
		}
		if (type == TransactionalEditingDomain.class) {
			return getEditingDomain();
		}
		return super.getAdapter(type);
	}

	@Override
	public void setFocus() {
		if (getGraphicalViewer() != null && getGraphicalViewer().getControl() != null) {
			getGraphicalViewer().getControl().setFocus();
		}
	}

	@Override
	public void dispose() {
		getDiagramEditDomain().getDiagramCommandStack().dispose();
		super.dispose();
	}

	@Override
	protected void setInput(IEditorInput input) {
		super.setInput(input);
	}
}
