/*
 * A GMF diagram document editor for tree documents. createGraphicalViewer puts a scrolling tree
 * viewer inside an extended ruler composite and configures it with edit parts, selection, context
 * menu, key handlers, rulers and connection routing. doSetInput loads the input through one
 * document provider shared by all instances, binds the diagram event broker to this editor and
 * asks about Python scripts. Saving is gated by the license mode and by an orphan-node check.
 * Player-locked files hide the diagram behind a label. dispose tears down synchronously only what
 * is tied to the workbench and defers the heavy model and edit-part cleanup to an asyncExec
 * runnable.
 */
package com.dradalia.treeagepro.ui.editors.diagram;

import com.google.common.graph.Traverser;
import com.dradalia.model.tree.PlayerMode;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.event.RollbackNotification;
import com.dradalia.model.tree.event.TreeDocumentEventBroker;
import com.dradalia.model.tree.impl.TreeDocumentImpl;
import com.dradalia.model.tree.impl.TreeNodeImpl;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.compatibility.CompatibilityException;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.SystemUtils;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.preferences.ApplicationPrefs;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.WaitDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.ApplicationPreferencesManager;
import com.dradalia.treeagepro.ui.editor.IDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.actions.SelectRootAction;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.layout.TreeDiagramScrollingGraphicalViewer;
import com.dradalia.treeagepro.ui.editors.diagram.providers.EditDiagramGlobalActionHandler;
import com.dradalia.treeagepro.ui.editors.diagram.providers.DradaLiaDiagramContextMenuProvider;
import com.dradalia.treeagepro.ui.editors.diagram.providers.DradaLiaPalette;
import com.dradalia.treeagepro.ui.editors.diagram.providers.DradaLiaParserProvider;
import com.dradalia.treeagepro.ui.editors.diagram.providers.TreeFileDocumentProvider;
import com.dradalia.treeagepro.ui.editors.diagram.rulers.DiagramRulerProviderEx;
import com.dradalia.treeagepro.ui.editors.diagram.rulers.RulerCompositeEx;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.PropertiesBrowserPageEx;
import com.dradalia.treeagepro.ui.editors.util.DiagramEventBrokerEx;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.editors.util.ObliqueRouterEx;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.ui.views.Explorer;
import com.dradalia.treeagepro.ui.views.ThumbnailOutlineView;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.ImportOldFileUtil;

import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.stream.Stream;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.internal.resources.File;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.ConnectionRouter;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Viewport;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.TransactionalEditingDomainImpl;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PaletteToolbar;
import org.eclipse.gef.ui.actions.DirectEditAction;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.gef.ui.rulers.RulerComposite;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.diagram.core.listener.DiagramEventBroker;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.diagram.core.util.ViewUtil;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IDiagramPreferenceSupport;
import org.eclipse.gmf.runtime.diagram.ui.internal.parts.DirectEditKeyHandler;
import org.eclipse.gmf.runtime.diagram.ui.internal.ruler.DiagramRuler;
import org.eclipse.gmf.runtime.diagram.ui.internal.ruler.DiagramRulerProvider;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.DiagramDocument;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDiagramDocument;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDocument;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDocumentProvider;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.ide.document.FileEditorInputProxy;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.parts.DiagramDocumentEditor;
import org.eclipse.gmf.runtime.draw2d.ui.internal.routers.FanRouter;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.gmf.runtime.notation.impl.NodeImpl;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.internal.ui.history.FileRevisionEditorInput;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableEditor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * DradaLia diagram editor
 */
public class TreeDiagramEditor extends DiagramDocumentEditor implements IDiagramEditor, Observer, IPersistableEditor {

	/**
	 * performSaveAs records the target file here when the volatile "markov_switch_confirm_skip"
	 * flag is on, and resets it to null otherwise. When the editor is later initialised with an
	 * input whose file is the same object (an identity comparison, not equals),
	 * initializeGraphicalViewerContents sets the flag again on that document's preferences.
	 */
	private IFile markovConfirmSkip = null;

	boolean busy = false;
	/**
	 * This is non-null only while the player-lock label is shown. updateEditorEnabling uses it to
	 * avoid creating a second label and to know when the diagram control must be restored.
	 */
	private Label lockMessage;
	/**
	 * Name of the workspace project that getTemplateFile creates on demand and writes templates
	 * into.
	 */
	private final String myTemplatesFolderName = Messages.TreeDiagramEditor_MyTemplates;

	/**
	 * The comparison in initializeGraphicalViewerContents is strict. A tree with 1000 active nodes
	 * opens directly; one with 1001 opens inside a WaitDialog.
	 */
	public static final int PROGRESS_MONITOR_IF_NODES_COUNT = 1_000;

	/** The editor's contribution id. */
	public static final String ID = "com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor"; //$NON-NLS-1$

	/**
	 * The context ID for tree contexts.
	 */
	public static final String CONTEXT_ID = "com.dradalia.treeagepro.ui.editors.treeDiagramContext"; //$NON-NLS-1$

	/**
	 * The popup menu ID.
	 */
	public static final String POPUP_MENU_ID = "treeagepro.ui.editors.diagram.contextMenu";

	/**
	 * Fired by the UI job that setRollback schedules, after viewer updates are re-enabled and the
	 * command stack is flushed.
	 */
	public static final int PROP_ROLLBACK = 4119;

	/**
	 * Passed to TreeDiagramEditorSaveHelper when doSave finds that the input is a temporary file.
	 * It stays null until setInitialFile is called.
	 */
	private IFile initialFile;

	/**
	 * Replaced by a new view on every IContentOutlinePage adapter request, so it holds the most
	 * recently created outline.
	 */
	private ThumbnailOutlineView thumbnailOutlineView;

	/**
	 * Created with a back-reference to this editor and exposed as a public final field.
	 */
	public final TreeDocumentState state = new TreeDocumentState(this);

	/** This editor's key handler. */
	private KeyHandler keyHandler;

	@Override
	public SelectionSynchronizer getSelectionSynchronizer() {
		return super.getSelectionSynchronizer();
	}

	/**
	 * Kept in a field so that stopDocumentListening can remove the same instance that
	 * startDocumentListening added. It reacts only to the "keyboardNavigation" property (matched
	 * case-insensitively) and pushes the new value into the viewer property.
	 */
	private final PropertyChangeListener preferencesListener = event -> {
		if ("keyboardNavigation".equalsIgnoreCase(event.getPropertyName())) {
			setKeyboardNavigationTypeProperty((String) event.getNewValue());
		}
	};

	/**
	 * Constructor.
	 */
	public TreeDiagramEditor() {
		// Passes true to the GMF DiagramDocumentEditor constructor, which requests a flyout
		// palette. getInitialPaletteSize and applyCustomizationsToPalette later customise that
		// palette.
		super(true);
	}//TreeDiagramEditor()

	@Override
	public String getContextID() {
		return CONTEXT_ID;
	}

	@Override
	public String getContributorId() {
		return ID;
	}//getContributorId()

	// ---------------------------------------------------------

	@Override
	protected void setRulerComposite(RulerComposite comp) {
		// The incoming composite is disposed and a RulerCompositeEx is created in the same parent.
		// Because createGraphicalViewer passes a plain RulerComposite through here, the viewer is
		// placed inside the extended composite.
		Composite parent = comp.getParent();
		comp.dispose();
		super.setRulerComposite(new RulerCompositeEx(parent, SWT.NONE));
	}//setRulerComposite()

	@Override
	protected void rebuildStatusLine() {
		// The superclass rebuilds the standard items first, so the tree-specific status entries
		// are added on top of them.
		super.rebuildStatusLine();
		TreeStatusBarManager.updateStatusLine(this);
	}//rebuildStatusLine()

	protected void configureGraphicalViewer() {
		// createGraphicalViewer calls this after hookGraphicalViewer and before
		// initializeGraphicalViewer, so the root edit part, factory and handlers exist before any
		// contents are set. The cast relies on the TreeDiagramScrollingGraphicalViewer created
		// there.
		DiagramGraphicalViewer viewer = (DiagramGraphicalViewer) getDiagramGraphicalViewer();

		//Adjust viewer background color:
		viewer.getControl().setBackground(ColorConstants.listBackground);
		//--------------------------------
		viewer.getControl().addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// re-select the primary selected edit part after resizing to
				// force being scrolling into view.
				@SuppressWarnings("unchecked")
				List<EditPart> selEditParts = viewer.getSelectedEditParts();
                // Only a single selection is revealed again. Empty or multiple selections are left
                // alone. Selecting again after the reveal keeps that part primary once the
                // control's size has changed.
                if (selEditParts.size() == 1) {
                	viewer.reveal(selEditParts.get(0));
                    viewer.select(selEditParts.get(0));
                }
			}
		});

		// The preferences hint is set on the root edit part before it is installed on the viewer,
		// so the root has it from the moment it joins the viewer.
		TreeDiagramRootEditPart rootEditPart = new TreeDiagramRootEditPart(getDiagram());

		((IDiagramPreferenceSupport) rootEditPart).setPreferencesHint(getPreferencesHint());
		viewer.hookWorkspacePreferenceStore(getWorkspaceViewerPreferenceStore());
		viewer.setRootEditPart(rootEditPart);

		// Edit parts vew factory
		viewer.setEditPartFactory(new TreeEditPartFactory());
		viewer.setSelectionManager(new TreeSelectionManager(this));

		// Tree context menu
		DradaLiaDiagramContextMenuProvider diagramContextMenuProvider = new DradaLiaDiagramContextMenuProvider(viewer, this);
		viewer.setContextMenu(diagramContextMenuProvider);
		getSite().registerContextMenu(POPUP_MENU_ID, diagramContextMenuProvider, viewer);

		// The key handlers form a chain: DirectEditKeyHandler, then TreeDiagramViewerKeyHandler,
		// then the editor handler from getKeyHandler that maps F2. A key one handler does not
		// consume is passed to its parent.
		KeyHandler keyHandler = new DirectEditKeyHandler(viewer).setParent(new TreeDiagramViewerKeyHandler(viewer).setParent(getKeyHandler()));
		viewer.setKeyHandler(keyHandler);

		((FigureCanvas) viewer.getControl()).setScrollBarVisibility(FigureCanvas.ALWAYS);

		// The router is taken from the root's connection layer. Only a FanRouter is changed, and
		// ObliqueRouterEx becomes the router it delegates to. Any other router is kept unchanged.
		ConnectionLayer connectionLayer = (ConnectionLayer) LayerManager.Helper.find(rootEditPart).getLayer(LayerConstants.CONNECTION_LAYER);
		ConnectionRouter connectionRouter = connectionLayer.getConnectionRouter();

		if (connectionRouter instanceof FanRouter) {
			((FanRouter) connectionRouter).setNextRouter(new ObliqueRouterEx());
		}

		// Attaches the workbench help context to the viewer control, so context help works while
		// the diagram has focus.
		setHelp();
	}//configureGraphicalViewer()

	public void setHelp() {
		DiagramGraphicalViewer viewer = (DiagramGraphicalViewer) getDiagramGraphicalViewer();
		PlatformUI.getWorkbench().getHelpSystem()
					.setHelp(viewer.getControl(), ViewsHelpContants.HELP_PREFIX + "treeDiagramContext");
	}

	@Override
	protected void initializeGraphicalViewerContents() {
		// The document event broker gets this editor as its resource owner before the superclass
		// creates the edit parts.
		TreeDocument treeDocument = (TreeDocument) getDiagram().getElement();
		treeDocument.getDocumentEventBroker().setResourceOwner(this);

		// This is an identity check against the file stored by a Markov template save-as, so the
		// skip-confirmation flag carries over to the reopened template's preferences.
		if (markovConfirmSkip == ((IFileEditorInput) getEditorInput()).getFile()) {
			getTreePreferences().setVolatileBoolean("markov_switch_confirm_skip", true);
		}

		// For large trees, the superclass content creation runs inside a wait dialog, so the user
		// sees progress while the edit parts are built.
		if (treeDocument.getActiveNodes().size() > PROGRESS_MONITOR_IF_NODES_COUNT) {
			WaitDialog.runWithoutExceptions(Messages.TreeDiagramEditor_TreeDiagramOpening,
					monitor -> super.initializeGraphicalViewerContents());
		} else {
			super.initializeGraphicalViewerContents();
		}

		// The vertical ruler provider is uninitialised and removed outright. The horizontal
		// provider below is uninitialised and replaced by a DiagramRulerProviderEx that wraps the
		// same ruler.
		DiagramRulerProvider vRulerProvider = (DiagramRulerProvider) getDiagramGraphicalViewer().getProperty("vertical ruler");

		if (vRulerProvider != null) {
			vRulerProvider.uninit();
			getDiagramGraphicalViewer().setProperty("vertical ruler", null);
		}

		DiagramRulerProvider hRulerProvider = (DiagramRulerProvider) getDiagramGraphicalViewer().getProperty("horizontal ruler");

		if (hRulerProvider !=null) {
			hRulerProvider.uninit();
			DiagramRulerProviderEx hRulerProviderEx = new DiagramRulerProviderEx(this, (DiagramRuler) hRulerProvider.getRuler());
			hRulerProviderEx.init();
			getDiagramGraphicalViewer().setProperty("horizontal ruler", hRulerProviderEx);
		}

		//!Must be TRUE (by default it's ignored!) !!!
		getDiagramGraphicalViewer().setProperty("ruler$visibility", true);

		// Scrolling or resizing changes the viewport's horizontal and vertical range models. Each
		// change revalidates the tree figure so its layout follows the visible area.
		final Viewport viewport = ((FigureCanvas) getDiagramGraphicalViewer().getControl()).getViewport();
		PropertyChangeListener propertyChangeListener = evt -> getTreeEditPart().getFigure().revalidate();
		viewport.getHorizontalRangeModel().addPropertyChangeListener(propertyChangeListener);
		viewport.getVerticalRangeModel().addPropertyChangeListener(propertyChangeListener);

		// Applies the stored navigation mode once. Later changes arrive through
		// preferencesListener. An unrecognised stored value throws an AssertionError from
		// setKeyboardNavigationTypeProperty.
		setKeyboardNavigationTypeProperty(getTreePreferences().get("keyboardNavigation"));

		// The proxy is registered here and unregistered in the deferred part of dispose.
		TreeDocumentProxy.register(treeDocument);
	}//initializeGraphicalViewerContents()

	/**
	 * The order matters: the ruler composite must exist before the viewer is created inside it,
	 * and the viewer must be hooked and configured before its contents are initialised and it is
	 * attached to the rulers.
	 */
	protected void createGraphicalViewer(Composite parent) {
		setRulerComposite(new RulerComposite(parent, SWT.NONE));
		TreeDiagramScrollingGraphicalViewer viewer = new TreeDiagramScrollingGraphicalViewer(getRulerComposite(), this);

		setGraphicalViewer(viewer);

		hookGraphicalViewer();
		configureGraphicalViewer();
		initializeGraphicalViewer();

		getRulerComposite().setGraphicalViewer(viewer);

		updateEditorEnabling();

		// Clears the modified flag on the first resource of the resource set, so the editor opens
		// clean even if the setup steps above touched the model.
		getEditingDomain().getResourceSet().getResources().get(0).setModified(false);
	}

	/**
	 * Set once the root has been selected on a focus event. Until then, every setFocus call tries
	 * again.
	 */
	private boolean hadFocus = false;

	/**
	 * Accepts null. It removes the broker's variable and Markov listeners and the document's
	 * preferences registry entry, unsets a fixed set of features by ID on every node, then unsets
	 * the document itself. It is called from the deferred dispose runnable and from saveAndReopen.
	 */
	private static void clearTreeResources(TreeDocument treeDocument) {
		if (treeDocument != null) {
			treeDocument.getDocumentEventBroker().clearVariablesAndMarkovChangeListeners();

			TreePreferencesRegistry.removeTreePreferences(treeDocument);

			for (TreeNode node : treeDocument.getAllNodes()) {
				TreeNodeImpl node$Impl = (TreeNodeImpl) node;
				node$Impl.eUnset(14);
				node$Impl.eUnset(15);
				node$Impl.eUnset(17);
				node$Impl.eUnset(13);
				node$Impl.eUnset(18);
				node$Impl.eUnset(16);
				node$Impl.eUnset(8);
			}

			((TreeDocumentImpl) treeDocument).unset();
		}
	}

	/**
	 * Removes every notation node that TreeViewUtil finds from the diagram. For NodeImpl instances
	 * it also unsets a fixed set of features by ID.
	 */
	private static void clearNotationNodes(Diagram diagram) {
		TreeViewUtil.getAllNodes(diagram).forEach(node -> {
			diagram.removeChild(node);
			if (node instanceof NodeImpl) {
				((NodeImpl) node).eUnset(8);
				((NodeImpl) node).eUnset(7);
				((NodeImpl) node).eUnset(6);
				((NodeImpl) node).eUnset(10);
				((NodeImpl) node).eUnset(4);
				((NodeImpl) node).eUnset(8);
			}
		});
	}

	/**
	 * Post-order traversal visits a part only after its children have been walked, so each part's
	 * child list is read before it is cleared. The model is then set to null on every part,
	 * including the starting part.
	 */
	private static void clearEditParts(AbstractEditPart contributionMenuProvider) {
		Traverser.<AbstractEditPart>forTree(p -> (List<AbstractEditPart>) p.getChildren()).depthFirstPostOrder(contributionMenuProvider).forEach(editPart -> {
			editPart.getChildren().clear();
			if (editPart instanceof TreeNodeEditPart) {//Mem leaks cleanup
				((TreeNodeEditPart) editPart).getSourceConnections().clear();
				((TreeNodeEditPart) editPart).getTreeNodeFigure().removeAll();
			}
			editPart.setModel(null);
		});
	}

	/**
	 * Each resource is cast to TreeDiagramResource, unloaded, removed through the iterator and
	 * then disposed. An exception ends the loop and is logged, and the resources not yet reached
	 * stay in the list.
	 */
	private static void clearResources(List<Resource> resources) {
		try {
			for (Iterator<Resource> otherResources = resources.iterator(); otherResources.hasNext();) {
				TreeDiagramResource res = (TreeDiagramResource) otherResources.next();
				res.unload();
				otherResources.remove();
				res.dispose();
			}
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	@Override
	public void dispose() {
		// An editor whose input never produced a diagram has nothing to tear down, so it returns
		// before any of the casts below.
		if (getDiagram() == null) {
			return; // Nothing to dispose
		}

		Diagram diagram = getDiagram();
		TreeDocument treeDocument = diagram != null ? (TreeDocument) diagram.getElement() : null;
		IDiagramGraphicalViewer graphicalViewer = this.getDiagramGraphicalViewer();

		// The synchronous steps undo the workbench-facing hooks: selection, status line items, the
		// selection synchronizer and the event broker's editor reference, which doSetInput set.
		// Everything else is deferred.
		graphicalViewer.deselectAll();

		((WorkbenchWindow) Workbench.getInstance().getActiveWorkbenchWindow()).getStatusLineManager().removeAll();
		getSelectionSynchronizer().removeViewer(graphicalViewer);

		DiagramEventBrokerEx eventBroker = (DiagramEventBrokerEx) DiagramEventBroker.getInstance(getEditingDomain());
		eventBroker.setEditor(null);

		super.dispose();

		// The runnable uses the diagram and tree document captured before super.dispose, and runs
		// on a later UI event cycle.
		Runnable r = () -> {
			DiagramEditPart diagramEditPart = getDiagramEditPart();
			getEditingDomain().dispose();
			getActionRegistry().dispose();

			if (treeDocument != null) {
				TreeDocumentProxy.unregister(treeDocument);
				DradaLiaParserProvider.removeParsers(treeDocument);
			}

			// Uninitialises the DiagramRulerProviderEx installed in
			// initializeGraphicalViewerContents, then removes it from the viewer properties.
			DiagramRulerProvider hRulerProvider = (DiagramRulerProvider) getDiagramGraphicalViewer().getProperty("horizontal ruler");
			hRulerProvider.uninit();
			getDiagramGraphicalViewer().setProperty("horizontal ruler", null);

			// Resource and edit-part cleanup runs only when a diagram edit part exists. The
			// traversal starts from that part's parent, so the root edit part is cleared as well.
			if (diagramEditPart != null) {
				clearResources(getEditingDomain().getResourceSet().getResources());
				clearEditParts((AbstractEditPart) ((AbstractEditPart) diagramEditPart).getParent());
			}

			clearGraphicalViewerContents();

			// The viewer is flushed before its visual-part map, edit-part registry and scrolling
			// viewer's own map are emptied.
			getDiagramGraphicalViewer().flush();
			getDiagramGraphicalViewer().getVisualPartMap().clear();
			getDiagramGraphicalViewer().getEditPartRegistry().clear();
			((TreeDiagramScrollingGraphicalViewer) getDiagramGraphicalViewer()).clearEditPartsMap();

			if (treeDocument != null) {
				clearTreeResources(treeDocument);
			}

			if (getRulerComposite() != null)
				getRulerComposite().dispose();

			// Notation nodes are cleared last, after the edit parts and tree model no longer
			// reference them.
			clearNotationNodes(diagram);
		};

		// asyncExec queues the cleanup to run later on the UI thread and returns without waiting
		// for it.
		PlatformUI.getWorkbench().getDisplay().asyncExec(r);
	}//dispose()

	@Override
	public void setFocus() {
		super.setFocus();
		if (!hadFocus) {
			SelectRootAction selectRootAction = new SelectRootAction(this);

			PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
				if (hadFocus) {
					return;
				}
				selectRootAction.refresh();
				if (selectRootAction.isEnabled()) {
					selectRootAction.run();
					hadFocus = true;
				}
			});
		}
	}

	/**
	 * Checks the current instance for locking
	 */
	public boolean isLocked() {
		// Returns true only when the input name, lowercased, ends with the TRVX extension and the
		// document's player settings exist with mode ON. Returns false when no diagram document is
		// loaded yet.
		IDiagramDocument diagramDocument = getDiagramDocument();
		if (diagramDocument == null) {
			return false;
		}
		Diagram diagram = (Diagram) diagramDocument.getContent();
		TreeDocument treeDocument = (TreeDocument) diagram.getElement();
		if (getEditorInput().getName().toLowerCase().endsWith(TreeDiagramResourceFactory.TRVX_EXTENSION) && treeDocument.getPlayerSettings() != null
				&& treeDocument.getPlayerSettings().getMode() == PlayerMode.ON) {
			return true;
		}
		return false;
	}

	@Override
	protected void updateState(IEditorInput input) {
		// A locked document has edit mode disabled. An unlocked one has edit mode enabled and its
		// figure made visible. The lock label is then updated to match.
		super.updateState(input);
		if (isLocked()) {
			getDiagramEditPart().disableEditMode();
		} else {
			getDiagramEditPart().enableEditMode();
			getDiagramEditPart().getFigure().setVisible(true);
		}
		updateEditorEnabling();
	}

	private void updateEditorEnabling() {
		// The lock label is added to the graphical control's grandparent, next to the control's
		// parent composite.
		Composite parent = getGraphicalControl().getParent().getParent();
		GridData gridData = new GridData();
		gridData.heightHint = 0;

		TreeDocument treeDocument = (TreeDocument) ((Diagram) getDiagramDocument().getContent()).getElement();
		// The lock label is created on each lock and disposed on unlock. The diagram control is
		// hidden by giving it a zero height hint rather than by disposing it.
		if (isLocked() && !treeDocument.getPlayerSettings().isEditorEnabled() && lockMessage == null) {
			getGraphicalControl().getParent().setLayoutData(gridData);
			parent.setLayout(DialogUtilities.createNoSpaceLayout());
			lockMessage = new Label(parent, SWT.WRAP);
			// The font is created per label and disposed by the label's dispose listener, so each
			// lock and unlock cycle frees its own font.
			Font lockFont = new Font(Display.getCurrent(), new FontData("Arial", 14, SWT.NORMAL));
			lockMessage.setFont(lockFont);
			lockMessage.addDisposeListener(e -> lockFont.dispose());
			lockMessage.setText(Messages.PlayerModel_ModelDiagramHidden);
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.horizontalIndent = 50;
			gd.verticalIndent = 50;
			lockMessage.setLayoutData(gd);
			parent.layout();
		} else if (!isLocked() && lockMessage != null) {
			lockMessage.dispose();
			lockMessage = null;
			getGraphicalControl().getParent().setLayoutData(new GridData(GridData.FILL_BOTH));
			parent.layout();
		}
	}

	/**
	 * Wraps a team file-revision input so it also satisfies IFileEditorInput. doSetInput casts the
	 * input to that interface and calls getFile().getLocation() on it.
	 */
	private static class TreeDiagramEditorInput extends FileRevisionEditorInput implements IFileEditorInput {
		TreeFile file;
		FileRevisionEditorInput input;

		TreeDiagramEditorInput(FileRevisionEditorInput inputToUse) throws CoreException {
			super(inputToUse.getFileRevision(), inputToUse.getStorage());
			this.input = inputToUse;
			this.file = new TreeFile();
		}

		@Override
		public IStorage getStorage() throws CoreException {
			return this.input.getStorage();
		}

		@Override
		public IFile getFile() {
			return this.file;
		}

		/**
		 * A workspace File built from the revision URI's path. getFullPath answers the revision
		 * storage's path instead, and returns null after logging when the storage cannot be
		 * obtained.
		 */
		private class TreeFile extends File {
			TreeFile() {
				super(new Path(input.getURI().getPath()), (Workspace) ResourcesPlugin.getWorkspace());
			}

			@Override
			public IPath getFullPath() {
				try {
					return input.getStorage().getFullPath();
				} catch (CoreException e) {
					LoggingUtil.getLog().error("", e);
				}
				return null;
			}
		}
	}//TreeDiagramEditorInput

	@Override
	public void doSetInput(IEditorInput input, boolean releaseEditor) throws CoreException {
		IEditorInput editorInput = input;
		if (getEditorInput() != null) {
			stopDocumentListening();
		}

		if (editorInput instanceof FileRevisionEditorInput) {
			editorInput = new TreeDiagramEditorInput((FileRevisionEditorInput) editorInput);
		}

		// Read here to tell a workbench restore from an explicit open.
		boolean opening = getSite().getPage().getWorkbenchWindow().getWorkbench().isStarting();

		// TRCX file opened:
		if (editorInput.getName().endsWith(TreeDiagramResourceFactory.TRCX_EXTENSION)) {
			if (opening) {
				closeEditor(false);
				return;
			}
			try {
				super.doSetInput(editorInput, releaseEditor);
			} catch (CoreException e) {
				closeEditor(false);
				return;
			}
		} else {
			try {
				// A CompatibilityException closes the editor, but execution continues to the
				// broker binding and the steps after it.
				super.doSetInput(editorInput, releaseEditor);
			} catch (CompatibilityException e) {
				closeEditor(false);
			}
			((DiagramEventBrokerEx) DiagramEventBroker.getInstance(getEditingDomain())).setEditor(this);
		}

		Diagram diagram = this.getDiagram();
		TreeDocument treeDocument = diagram != null ? (TreeDocument) this.getDiagram().getElement() : null;
		// Runs with a null diagram too. checkPython then does nothing.
		checkPython(diagram, treeDocument);

		startDocumentListening();
		// Uses the last segment of the file's location, for example the file name for a file at
		// /work/a/b.trex.
		setPartName(((IFileEditorInput) editorInput).getFile().getLocation().lastSegment());
	}//doSetInput()

	/**
	 * When the document contains a Python script, a UI job is scheduled 500 ms later. It asks the
	 * user, or assumes yes when dialogs are suppressed, and stores the volatile "python.disabled"
	 * flag as the negation of that answer. It then fires the "showPythonQuestion" part property
	 * change.
	 */
	private void checkPython(final Diagram diagram, final TreeDocument treeDocument) {

		if (diagram != null && SemanticUtil.containsPythonScript(treeDocument)) {

			UIJob uiJob = new UIJob(Messages.TreeDiagramEditor_python_detected) {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					boolean confirm = suppressPythonDialogs() || MessageDialog.openQuestion(
							getSite().getPage().getActivePart().getSite().getShell(),
							Messages.TreeDiagramEditor_python_detected,
							Messages.TreeDiagramEditor_enable_python_scripts);

					getTreePreferences().setVolatileBoolean("python.disabled", !confirm);
					firePartPropertyChanged("showPythonQuestion", null, null);

					return Status.OK_STATUS;
				}
			};

			uiJob.schedule(500);
		}
	}

	/**
	 * Dialogs are suppressed when the system suppresses them, or when the application preference
	 * "showPythonQuestion" is true. That preference defaults to false.
	 */
	private static boolean suppressPythonDialogs() {
		return SystemUtils.suppressDialogs() || ApplicationPrefs.getBoolean("showPythonQuestion", false);
	}

	/**
	 * Without a diagram there are no tree preferences to listen to.
	 */
	private void startDocumentListening() {
		// Start listening to preference changes once the diagram is loaded.
		if (getDiagram() != null) {
			getTreePreferences().addPropertyChangeListener(preferencesListener);
		}
	}

	private void stopDocumentListening() {
		// getTreePreferences returns null when no diagram is loaded, for example before the first
		// input is set.
		if (getTreePreferences() != null) {
			getTreePreferences().removePropertyChangeListener(preferencesListener);
		}
	}

	/**
	 * Maps the stored preference value, case-insensitively, to the viewer property. For example
	 * "VTOPBRANCH" becomes "topBranch". A null value sets the property to null, and any other
	 * unknown value throws an AssertionError.
	 */
	private void setKeyboardNavigationTypeProperty(String preferencesValue) {
		String propertyValue = null;

		if (preferencesValue == null) {
			propertyValue = null;
		} else if ("vTopBranch".equalsIgnoreCase(preferencesValue)) {
			propertyValue = "topBranch";
		} else if ("vBottomBranch".equalsIgnoreCase(preferencesValue)) {
			propertyValue = "bottomBranch";
		} else if ("vClosestBranch".equalsIgnoreCase(preferencesValue)) {
			propertyValue = "closestBranch";
		} else {
			throw new AssertionError("Unknown keyboard navigation preference value: " + preferencesValue);
		}

		getDiagramGraphicalViewer().setProperty("tree$keyboardNavigation", propertyValue);
	}

	@Override
	protected KeyHandler getKeyHandler() {
		// The handler is created once, on first use. The direct edit action is registered and
		// added to the selection actions so its enablement follows the selection. F2 with no
		// modifiers triggers it.
		if (keyHandler == null) {
			keyHandler = new KeyHandler();

			IAction directEditAction = new DirectEditAction(this);
			getActionRegistry().registerAction(directEditAction);
			getSelectionActions().add(directEditAction.getId());
			keyHandler.put(KeyStroke.getPressed(SWT.F2, 0), directEditAction);
		}
		return keyHandler;
	}

	@Override
	protected TransactionalEditingDomain createEditingDomain() {
		return TreeDiagramEditingDomainFactory.getInstance().createEditingDomain();
	}

	/**
	 * Static, so every editor instance shares one TreeFileDocumentProvider, created lazily by the
	 * first getDocumentProvider call.
	 */
	private static IDocumentProvider documentProviderInstance;

	@Override
	public IDocumentProvider getDocumentProvider(IEditorInput input) {
		if (documentProviderInstance == null) {
			documentProviderInstance = new TreeFileDocumentProvider();
		}
		return documentProviderInstance;
	}

	@Override
	protected void setDocumentProvider(IEditorInput input) {
		setDocumentProvider(getDocumentProvider(input));
	}

	protected PreferencesHint getPreferencesHint() {
		return Activator.PREFERENCES_HINT;
	}

	@Override
	public boolean isSaveAsAllowed() {
		// Passes false, while the save methods pass true to the same check.
		return LicenseModeUtil.isSaveAllowed(false);
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		// Both the superclass dirty check and the license check must pass for the workbench to
		// offer saving on close.
		if (super.isSaveOnCloseNeeded() && LicenseModeUtil.isSaveAllowed(false)) {
			return true;
		}
		return false;
	}

	@Override
	protected org.eclipse.core.runtime.IProgressMonitor getProgressMonitor() {
		// A monitor left cancelled by an earlier operation is replaced with a NullProgressMonitor,
		// so new operations are not cancelled at once.
		IProgressMonitor progressMonitor = super.getProgressMonitor();
		if (progressMonitor.isCanceled()) {
			progressMonitor = new NullProgressMonitor();
		}
		return progressMonitor;
	}

	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		// Gated first by the license and the saving-limit message. A temporary input file is
		// routed to save-as with file-system locations allowed. Any other file is saved normally
		// only if checkOrphans allows it.
		if (!LicenseModeUtil.isSaveAllowed(true) || TreeDiagramEditorSaveHelper.isSavingLimitedMessage(false)) {
			return;
		}

		if (progressMonitor == null) {
			progressMonitor = getProgressMonitor();
		}
		getDocumentProvider().setProgressMonitor(progressMonitor);

		ResourcesManager.getInstance();
		if (ResourcesManager.isFileTemporary(((IFileEditorInput) getEditorInput()).getFile())) {
			ResourcesManager.getInstance().setAllowFileSystemSaveAs(true);
			performSaveAs(progressMonitor);
		} else if (checkOrphans()) {
			super.doSave(progressMonitor);
		}
	}

	/**
	 * Returns whether saving may continue. A null document or one with at most one root passes
	 * directly. Otherwise a dialog offers choices, and every choice except CANCEL backs up the
	 * file first. SAVE_AND_FIX deletes the orphans and continues. CANCEL selects and reveals the
	 * orphans and stops. DONT_SAVE_AND_FIX selects them but continues. A RuntimeException is
	 * logged and saving continues.
	 */
	private boolean checkOrphans() {
		try {
			TreeDocument treeDocument = EditorsUtil.getTreeDiagramDocument(this);
			List<TreeNode> allOrphanNodes;

			if (treeDocument == null || treeDocument.getRoots().size() <= 1) {
				return true;
			}

			allOrphanNodes = getAllOrphanNodes(treeDocument);

			SaveOrphansChoice choice = OrphansFoundDialog.show(allOrphanNodes);

			if (choice != SaveOrphansChoice.CANCEL) {
				TreeFileDocumentProvider.backupFile(((IFileEditorInput) getEditorInput()).getFile(), true);
			}

			List<TreeNodeEditPart> orphanEditParts = getTreeEditParts(allOrphanNodes);

			if (choice == SaveOrphansChoice.SAVE_AND_FIX) {
				// The delete command is built from the orphans' edit parts and reduced. It may be
				// null, for example when none of the orphans has an edit part.
				ICommand deleteCommand = EditDiagramGlobalActionHandler.getDeleteCommand(this, orphanEditParts).reduce();

				if (deleteCommand != null) {
					try {
						OperationHistoryFactory.getOperationHistory().execute(deleteCommand, null, null);
					} catch (ExecutionException e) {
						throw new RuntimeException(e);
					}
				}

				// Orphans are recomputed after the delete, and any left over are dropped from the
				// document's roots inside a transaction. Only entries that are roots are actually
				// removed.
				List<TreeNode> allOrphansNew = getAllOrphanNodes(treeDocument);

				if (!allOrphansNew.isEmpty()) {
					EMFUtil.doInTransaction(treeDocument, true, () -> treeDocument.getRoots().removeAll(allOrphansNew));
				}
			} else {
				IDiagramGraphicalViewer viewer = getDiagramGraphicalViewer();
				viewer.deselectAll();
				orphanEditParts.forEach(viewer::appendSelection);
				viewer.reveal(viewer.getFocusEditPart());
				if (choice != SaveOrphansChoice.DONT_SAVE_AND_FIX) {
					return false;
				}
			}
		} catch (RuntimeException e) {
			LoggingUtil.getLog().error("", e);
		}

		return true;
	}

	/**
	 * Collects each node reachable breadth-first from every root other than the active root, using
	 * identity comparison. Example: roots A (active) and B, where B has child C, give [B, C].
	 */
	private static List<TreeNode> getAllOrphanNodes(TreeDocument doc) {
		TreeNode activeRootNode = doc.getActiveRootNode();

		Stream.Builder<TreeNode> builder = Stream.builder();

		for (TreeNode node : doc.getRoots()) {
			if (node != activeRootNode) {
				SemanticUtil.TREE_NODE_SEMANTIC_TRAVERSER.breadthFirst(node).forEach(builder);
			}
		}

		return builder.build().toList();
	}

	/**
	 * Orphans without an edit part in this viewer are skipped, so the result may be shorter than
	 * the input list.
	 */
	private List<TreeNodeEditPart> getTreeEditParts(List<TreeNode> orphans) {
		List<TreeNodeEditPart> treeNodeEditParts = new ArrayList<>();
		for (TreeNode orphan : orphans) {
			TreeNodeEditPart treeEditPart = EditorsUtil.getEditPart(this, orphan);
			if (treeEditPart != null) {
				treeNodeEditParts.add(treeEditPart);
			}
		}
		return treeNodeEditParts;
	}

	@Override
	public void doSaveAs() {
		if (!LicenseModeUtil.isSaveAllowed(true) || TreeDiagramEditorSaveHelper.isSavingLimitedMessage(false)) {
			return;
		}

		// Allows file-system locations in the save-as dialog. doSaveAsInWorkspace below sets the
		// same flag to false.
		ResourcesManager.getInstance().setAllowFileSystemSaveAs(true);
		super.doSaveAs();
	}//doSaveAs()

	@Override //alternative to above, saves in workspace
	public void doSaveAsInWorkspace() {
		if (!LicenseModeUtil.isSaveAllowed(true) || TreeDiagramEditorSaveHelper.isSavingLimitedMessage(false)) {
			return;
		}

		ResourcesManager.getInstance().setAllowFileSystemSaveAs(false);
		super.doSaveAs();
	}//doSaveAsInWorkspace()

	protected void performSaveAs(IProgressMonitor progressMonitor) {
		// Used for temporary files from doSave. It passes the initial file recorded through
		// setInitialFile.
		TreeDiagramEditorSaveHelper.performSaveAs(this, progressMonitor, initialFile, null);
	}

	/**
	 * DEPTH_ZERO refreshes only the file itself. Any failure is ignored, so callers cannot tell
	 * whether the refresh happened.
	 */
	static void refreshLocal(IFile file) {
		try {
			file.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
		} catch (Exception e) {
			// do nothing
		}
	}

	@Override
	public String getTitleToolTip() {
		// Prefers the resource URI when it is a file URI, then the input's IFile location. It
		// falls back to the superclass when there is no diagram or neither source is available.
		Diagram diagram = getDiagram();
		if (diagram != null) {
			URI uri = diagram.eResource().getURI();
			if (uri.isFile()) {
				return uri.toFileString();
			}
			IFile file = getEditorInput().getAdapter(IFile.class);
			if (file != null) {
				IPath location = file.getLocation();
				if (location != null) {
					return location.toOSString();
				}
			}
		}
		return super.getTitleToolTip();
	}//getTitleToolTip()

	public ThumbnailOutlineView getThumbnailOutlineView() {
		return thumbnailOutlineView;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Adapters
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public Object getAdapter(Class type) {
		// Each request creates a new property sheet page or explorer. The outline request also
		// replaces thumbnailOutlineView.
		if (type == IPropertySheetPage.class) {
			return new PropertiesBrowserPageEx(this);
		}

		if (type == Explorer.class) {
			return new TreeDiagramExplorer(this);
		}

		if (type == TreePreferences.class) {
			return getTreePreferences();
		}

		if (type == IContentOutlinePage.class) {
			thumbnailOutlineView = new ThumbnailOutlineView(getGraphicalViewer());
			return thumbnailOutlineView;
		}

		// Answers null when the diagram edit part is not a TreeDocumentEditPart.
		if (type == TreeDocument.class) {
			if (getDiagramEditPart() instanceof TreeDocumentEditPart) {
				return ((TreeDocumentEditPart) getDiagramEditPart()).getTreeDocument();
			} else {
				return null;
			}
		}

		return super.getAdapter(type);
	}//getAdapter()

	/**
	 * Preferences are looked up per tree document in the registry and are null while no diagram is
	 * loaded.
	 */
	public TreePreferences getTreePreferences() {
		if (getDiagram() != null) {
			return TreePreferencesRegistry.getTreePreferences((TreeDocument) getDiagram().getElement());
		} else {
			return null;
		}
	}

	/**
	 * getTemplateFile returns null when the user cancels or declines to overwrite, and that null
	 * is passed on unchanged. CoreExceptions from creating the project are wrapped by
	 * ErrorHandler.
	 */
	public void performSaveAsTemplate() {
		try {
			performSaveAs(this.getProgressMonitor(), getTemplateFile());
		} catch (CoreException e) {
			ErrorHandler.wrap(e);
		}
	}

	/**
	 * The Markov skip target is recorded before the license check, so it is updated even when the
	 * save is refused.
	 */
	public void performSaveAs(IProgressMonitor progressMonitor, IFile markovConfirmSkipTemplateFile) {
		if (getTreePreferences().getVolatileBoolean("markov_switch_confirm_skip")) {
			markovConfirmSkip = markovConfirmSkipTemplateFile;
		} else {
			markovConfirmSkip = null;
		}

		if (!LicenseModeUtil.isSaveAllowed(true)) {
			return;
		}

		if (checkOrphans()) {
			TreeDiagramEditorSaveHelper.performSaveAs(this, progressMonitor, markovConfirmSkipTemplateFile);
		}
	}

	/**
	 * Saves the current document to sourceElement, clears the viewer and records the editor
	 * history. It then clears all resources and the tree model inside a transactional command,
	 * flushes the command stack and sets sourceElement as input, which loads it again. Returns
	 * true unless saveDocument or setInput throws.
	 */
	public boolean saveAndReopen(IDocumentProvider sourceProvider, IEditorInput sourceElement, IFile documentFile, IProgressMonitor progressMonitor) throws CoreException {
		sourceProvider.aboutToChange(sourceElement);
		sourceProvider.setProgressMonitor(progressMonitor);
		stopDocumentListening();
		sourceProvider.saveDocument(progressMonitor, sourceElement, sourceProvider.getDocument(getEditorInput()), true);

		clearGraphicalViewerContents();

		IEditorDescriptor defaultEditor = IDE.getEditorDescriptor(documentFile);
		Workbench.getInstance().getEditorHistory().add(sourceElement, defaultEditor);
		sourceProvider.changed(sourceElement);
		Diagram diagram = getDiagram();

		// After clearGraphicalViewerContents, getDiagram may return null, so the diagram is taken
		// from the viewer's contents model instead.
		if (diagram == null) {
			diagram = (Diagram) ((DiagramGraphicalViewer) getGraphicalViewer()).getContents().getModel();
		}

		TreeDocument doc = diagram != null ? (TreeDocument) diagram.getElement() : null;
		EList<Resource> resources = getEditingDomain().getResourceSet().getResources();

		// Resources are cleared inside a transactional command on the editing domain
		AbstractTransactionalCommand clearResources = new AbstractTransactionalCommand(getEditingDomain(), "Clear resources", Collections.emptyList()) { //$NON-NLS-1$

			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
				try {
					clearResources(resources);
					clearTreeResources(doc);
				} catch (Exception e) {
					LoggingUtil.getLog().error("", e);
				}
				return CommandResult.newOKCommandResult();
			}
		};

		try {
			clearResources.execute(null, null);
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}

		// Flushing removes undo entries that would otherwise refer to the objects just cleared.
		getEditingDomain().getCommandStack().flush();

		clearResources.dispose();

		setInput(sourceElement);

		return true;
	}

	/**
	 * Assumes the provider is a TreeFileDocumentProvider and the input a FileEditorInputProxy. The
	 * exporter gets a map from every tree node to its notation node, the children of the
	 * "TreeDocument_Notes" view, and the diagram-level note attachments.
	 */
	public DiagramExporter createDiagramExporter() {
		TreeFileDocumentProvider sourceProvider = (TreeFileDocumentProvider) getDocumentProvider();
		FileEditorInputProxy input = (FileEditorInputProxy) getEditorInput();
		IDocument document = sourceProvider.getDocument(input);
		Diagram diagram = ((DiagramDocument) document).getDiagram();

		DiagramExporter diagramExporter = new DiagramExporter(diagram);
		diagramExporter.setAllNodes(createNodesMap(diagram));
		diagramExporter.setUnboundNoteBoxes(getTreeDocumentElements(diagram, "TreeDocument_Notes"));
		diagramExporter.setArrows(getDiagramElements(diagram, ViewType.NOTEATTACHMENT));

		return diagramExporter;
	}

	/**
	 * Views that are not Nodes, or whose element is not a TreeNode, are skipped. If two views
	 * share an element, the later one wins.
	 */
	private static HashMap<TreeNode, Node> createNodesMap(Diagram diagram) {
		HashMap<TreeNode, Node> res = new HashMap<>();

		for (View node : TreeViewUtil.getAllNodes(diagram)) {
			if (node instanceof Node) {
				EObject nodeElement = node.getElement();
				if (nodeElement instanceof TreeNode) {
					res.put((TreeNode) nodeElement, (Node) node);
				}
			}
		}
		return res;
	}

	/**
	 * Returns the direct children of the first diagram child with the given semantic hint. The
	 * result is an empty immutable list when there is no such child or it has no children.
	 */
	public static List<View> getTreeDocumentElements(Diagram diagram, String hint) {
		View child = ViewUtil.getChildBySemanticHint(diagram, hint);
		if (child == null) {
			return Collections.emptyList();
		}

		if (child.getChildren() == null || child.getChildren().isEmpty()) {
			return Collections.emptyList();
		}

		List<View> elements = new ArrayList<>();

		for (Iterator<?> it = child.getChildren().iterator(); it.hasNext();) {
			View node = (View) it.next();
			elements.add(node);
		}
		return elements;
	}

	/**
	 * Only persisted direct children of the diagram are scanned, and their type must equal
	 * elementType exactly.
	 */
	public static List<View> getDiagramElements(Diagram diagram, String elementType) {
		List<View> elements = new ArrayList<>();

		for (Iterator<?> it = diagram.getPersistedChildren().iterator(); it.hasNext();) {
			View child = (View) it.next();
			if (elementType.equals(child.getType())) {
				elements.add(child);
			}
		}
		return elements;
	}

	/**
	 * Null when there is no diagram edit part.
	 */
	private TreeDocumentTreeEditPart getTreeEditPart() {
		TreeDocumentEditPart treeDiagramEditPart = (TreeDocumentEditPart) getDiagramEditPart();
		return treeDiagramEditPart != null ? treeDiagramEditPart.getTreeDocumentEditPart() : null;
	}

	public boolean isRollback() {
		TreeDocumentTreeEditPart treeDocumentEdit = getTreeEditPart();

		if (treeDocumentEdit != null && treeDocumentEdit.isRollbackMode()) {
			return true;			
		}

		return false;
	}

	/**
	 * @param rollback whether the rollback mode should be on
	 * @return the job object to join upon to ensure the rollback update completes; null if the mode was not changed
	 */
	public Job setRollback(boolean rollback) {
		// Does nothing and returns null when there is no tree edit part or the mode is unchanged.
		// Otherwise it switches the mode, broadcasts an unbatched RollbackNotification, and
		// schedules a UI job that re-enables viewer updates, flushes the command stack and fires
		// PROP_ROLLBACK.
		TreeDocumentTreeEditPart treeDocumentEdit = this.getTreeEditPart();

		if (treeDocumentEdit != null && treeDocumentEdit.isRollbackMode() != rollback) {
			treeDocumentEdit.setRollbackMode(rollback);

			((TransactionalEditingDomainImpl) getDiagramEditPart().getEditingDomain()).broadcastUnbatched(new RollbackNotification(this, null, rollback));

			UIJob enablingWaitingJob = new UIJob("Rollback updates...") {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					((DiagramGraphicalViewer) getTreeEditPart().getViewer()).enableUpdates(true);
					getCommandStack().flush();
					firePropertyChange(PROP_ROLLBACK);
					return Status.OK_STATUS;
				}
			};

			enablingWaitingJob.schedule();

			return enablingWaitingJob;
		}

		return null;
	}

	public void setInitialFile(IFile initialFile) {
		this.initialFile = initialFile;
	}

	/**
	 * Returns null when the dialog is cancelled or the user declines to overwrite. Otherwise it
	 * creates the templates project if needed, opens it, and returns a file named from the input
	 * plus the template extension, for example "Budget" plus "." and the extension.
	 */
	private IFile getTemplateFile() throws CoreException {
		// open a dialog for entering template's name
		InputDialog inputDialog = new InputDialog(getSite().getShell(),
				Messages.TreeDiagramEditor_SaveAsATemplate,
				MessageFormat.format(Messages.TreeDiagramEditor_TemplateNotes, TreeDiagramResourceFactory.TRETEMPLATE_EXTENSION) + "\n\n"
						+ Messages.TreeDiagramEditor_TemplateName, Messages.TreeDiagramEditor_newTemplate, null);

		// please note that the user is allowed to use any input name, even
		// incorrect file name.
		if (inputDialog.open() == Window.OK) {
			IProject myTemplatesProject = ResourcesPlugin.getWorkspace().getRoot().getProject(myTemplatesFolderName);

			if (!myTemplatesProject.exists()) {
				myTemplatesProject.create(null);
			}

			myTemplatesProject.open(null);
			IFile templateFile = myTemplatesProject.getFile(MessageFormat.format("{0}." + TreeDiagramResourceFactory.TRETEMPLATE_EXTENSION, //$NON-NLS-1$
					inputDialog.getValue()));

			// Existence is checked on the file system location, so a file present on disk but not
			// yet known to the workspace still triggers the overwrite question.
			if (templateFile.getLocation().toFile().exists()) {
				// if the template exists, will the user replace it?
				if (MessageDialog.openQuestion(getSite().getShell(), Messages.TreeDiagramEditor_OverwriteTemplate, NLS.bind(
						Messages.TreeDiagramEditor_TemplateAlreadyExists,
						inputDialog.getValue()))) {
					return templateFile;
				} else {
					return null;
				}
			}

			return templateFile;
		}
		return null;
	}

	@Override
	public void update(Observable o, Object arg) {
		TreeDocumentEventBroker.ChangeEObject change = (TreeDocumentEventBroker.ChangeEObject) o;
		TransactionalEditingDomain editingDomain = getDiagramDocument().getEditingDomain();

		String label = Messages.dlg_TreeDiagramEditor_ModelSynchUpdate;

		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				AbstractTransactionalCommand recoveryCommand = new AbstractTransactionalCommand(editingDomain, label, Collections.emptyList()) {
					@Override
					protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
						EMFUtil.setFeatureReflectively(change.elementToEdit, change.feature, change.value, change.key);
						return CommandResult.newOKCommandResult();
					}
				};

				recoveryCommand.execute(null, null);
			} catch (ExecutionException e) {
				LoggingUtil.getLog().error("", e);
			}
		});
	}//update

	@Override
	public void restoreState(IMemento memento) {
		String oldFileName = memento.getString("path");
		if (oldFileName == null || oldFileName.isEmpty()) {
			return;
		}

		IPath oldFile = Path.fromOSString(oldFileName);

		ResourcesManager rm;
		try {

			// Page could be not opened yet
			if (getEditorSite().getPage() == null) {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().openPage(null);
			}

			String nameImp = oldFile.removeFileExtension().lastSegment();
			rm = ResourcesManager.getInstance();
			IFile tempFile = rm.createTempFile(nameImp, null);

			ImportOldFileUtil.importOldFile(oldFile.toOSString(), tempFile.getLocation().toOSString(), 0,
					ApplicationPreferencesManager.getUIPreferenceStore());
			if (getEditorInput() instanceof FileEditorInputProxy) {
				((FileEditorInputProxy) getEditorInput()).getFile().touch(null);
			}
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}
	}//restoreState

	@Override
	public void saveState(IMemento memento) {
	}//saveState

	@Override
	protected int getInitialPaletteSize() {
		// In the advanced perspective, the palette starts 100 pixels wide. Elsewhere, or with no
		// active page, the superclass size is used.
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		if (activePage != null && activePage.getPerspective().getId().equals("com.dradalia.treeagepro.ui.advancedPerspective")) {//$NON-NLS-1$
			return 100; //px
		} else {
			return super.getInitialPaletteSize();
		}
	}

	/**
	 * Sets or clears the modified flag on the diagram's resource directly, without going through
	 * the command stack.
	 */
	public void setDirtyResource(boolean dirtyState) {
	    Resource resource = getDiagramDocument().getDiagram().eResource();
	    resource.setModified(dirtyState);
	}//setDirtyResource()

	@Override
	protected void applyCustomizationsToPalette(PaletteRoot paletteRoot) {
		super.applyCustomizationsToPalette(paletteRoot);
		// Assumes the palette root's first child is a PaletteToolbar, and appends a zoom-to-100%
		// entry to it.
		PaletteToolbar pt = (PaletteToolbar) paletteRoot.getChildren().get(0);
		pt.add(new DradaLiaPalette.ZoomTo100Entry(this));
	}//applyCustomizationsToPalette

	@Override
	public ZoomManager getZoomManager() {
		return super.getZoomManager();
	}
}//TreeDiagramEditor
