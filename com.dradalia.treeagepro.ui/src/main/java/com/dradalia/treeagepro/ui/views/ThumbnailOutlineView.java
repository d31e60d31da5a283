/*
 * Shows a scaled, scrollable thumbnail of the main diagram viewer inside an outline page.
 * createControl makes a Canvas, and initializeOverview hosts a ScrollableThumbnailFigure in it
 * through a LightweightSystem. The figure tracks the root viewport and paints the scalable layers.
 * A dispose listener on the main viewer's control deactivates the thumbnail when that control goes
 * away. The static enableUpdates finds the active editor's view and switches it on or off, moving
 * to the UI thread first if needed.
 */
package com.dradalia.treeagepro.ui.views;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.layout.TreeDiagramScrollingGraphicalViewer;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.Viewport;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramRootEditPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Provides thumbnail overview of the main view.
 */
public class ThumbnailOutlineView extends ContentOutlinePage implements IAdaptable {

	private Canvas overview;

	private ScrollableThumbnailFigure thumbnail;
	private DisposeListener disposeListener;
	private LightweightSystem lws;

	/**
	 * Returns quietly when there is no active editor or its thumbnail view's control is already
	 * disposed. Any exception from the switch is logged, not rethrown. The assert is only checked
	 * when assertions are enabled.
	 */
	public static void enableUpdates(TreeDiagramScrollingGraphicalViewer viewer, boolean enable) {

		TreeDiagramEditor activeEditor = EditorsUtil.getActiveTreeDiagramEditor();
		if (activeEditor == null) {
			return;
		}
		ThumbnailOutlineView thumbnailView = activeEditor == null ? null : activeEditor
				.getThumbnailOutlineView();
		// nothing to update when the view is missing or already disposed
		if (thumbnailView == null || thumbnailView.getControl().isDisposed()) {
			return;
		}
		try {
			assert activeEditor.getDiagramGraphicalViewer() == viewer;
			thumbnailView.enableUpdatesInUI(enable);
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	/**
	 * Constructor of the viewer.
	 * 
	 * @param viewer
	 *            the main viewer
	 */
	public ThumbnailOutlineView(EditPartViewer viewer) {
		super(viewer);
	}

	private void enableUpdatesInUI(final boolean enable) {
		// Display.getCurrent() is non-null only on a UI thread. Elsewhere a UIJob runs the switch
		// later on the UI thread, so this method returns before the change takes effect.
		if (Display.getCurrent() != null) {
			enableUpdates(enable);
		} else {
			new UIJob("") { //$NON-NLS-1$
				public IStatus runInUIThread(IProgressMonitor monitor) {
					enableUpdates(enable);
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}

	public void enableUpdates(boolean enable) {
		if (enable) {
			activate();
		} else {
			deactivate();
		}
	}

	/**
	 * This is method is called by the page book view.
	 * 
	 * @param parent
	 *            top level control
	 */
	public void createControl(Composite parent) {
		overview = new Canvas(parent, SWT.NONE);
		initializeOverview();
	}

	@Override
	public void setFocus() {
		super.setFocus();
		// Help registration is deferred with asyncExec. If the help view is open and visible, a
		// SWT.Help event is sent to this control so the help shows this view's context.
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				PlatformUI.getWorkbench().getHelpSystem().setHelp(overview, ViewsHelpContants.MODEL_OVERVIEW);
				PlatformUI.getWorkbench().getHelpSystem().setHelp(getViewer().getControl(), ViewsHelpContants.MODEL_OVERVIEW);
				
				IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("org.eclipse.help.ui.HelpView"); //$NON-NLS-1$
				boolean visible = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().isPartVisible(part);
				if (part != null && visible) {
					getControl().notifyListeners(SWT.Help, new Event());
				}
			}
		});
	}

	public Object getAdapter(Class type) {
		return null;
	}

	public Control getControl() {
		return overview;
	}

	@Override
	public void dispose() {
		Control viewerControl = getViewer().getControl();
		// The listener is removed only while the viewer control is alive. Once that control is
		// disposed, its listener has already run.
		if (disposeListener != null && viewerControl != null && !viewerControl.isDisposed()) {
			viewerControl.removeDisposeListener(disposeListener);
		}
		if (thumbnail != null) {
			thumbnail.deactivate(); // Remove listeners
			thumbnail = null;
		}
		super.dispose();
	}

	protected void initializeOverview() {
		// The LightweightSystem must exist before createThumbnail, which installs the figure as
		// its contents.
		lws = new LightweightSystem(overview);
		createThumbnail();
		disposeListener = new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				// remove the listeners and clear memory
				if (thumbnail != null) {
					thumbnail.deactivate(); // Remove listeners
					thumbnail = null;
				}
			}
		};
		getViewer().getControl().addDisposeListener(disposeListener);
	}

	private void createThumbnail() {
		// Assumes the root edit part is a DiagramRootEditPart whose figure is a Viewport; any
		// other kind fails the cast.
		DiagramRootEditPart rootEditPart = (DiagramRootEditPart) getViewer().getRootEditPart();
		thumbnail = new ScrollableThumbnailFigure((Viewport) rootEditPart.getFigure());
		thumbnail.setSource(rootEditPart.getLayer(LayerConstants.SCALABLE_LAYERS));
		lws.setContents(thumbnail);
	}

	public void deactivate() {
		if (thumbnail == null) {
			return;
		}
		// The thumbnail is disabled first and released only if it was enabled. A thumbnail that
		// was already disabled stays in place, and activate treats it as needing recreation.
		boolean wasEnabled = thumbnail.isEnabled();
		thumbnail.setEnabled(false);
		overview.setEnabled(false);
		if (wasEnabled) {
			thumbnail.deactivate();
			thumbnail = null;
		}
	}

	public void activate() {
		if (overview == null || overview.isDisposed()) {
			return;
		}

		// Nothing happens off the UI thread. A thumbnail that is null or disabled is rebuilt
		// before both it and the canvas are enabled.
		if (Display.getCurrent() != null) {
			// recreate the thumbnail if needed
			if (thumbnail == null || !thumbnail.isEnabled()) {
				createThumbnail();
			}
			thumbnail.setEnabled(true);
			overview.setEnabled(true);
		}
	}
}
