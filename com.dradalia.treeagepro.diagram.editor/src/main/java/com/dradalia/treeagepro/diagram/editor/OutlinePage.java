/*
 * An outline view page that shows a scrollable thumbnail of the editor's diagram in place of a
 * tree. The editor calls setSynchronizer before the page creates its control, and the viewer is
 * added to that synchronizer when the control is built and removed on dispose. The thumbnail is
 * deactivated and cleared either when the page is disposed or when the editor's viewer control is
 * disposed, whichever comes first.
 */
package com.dradalia.treeagepro.diagram.editor;

import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.parts.ScrollableThumbnail;
import org.eclipse.draw2d.parts.Thumbnail;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.IPageSite;

final class OutlinePage extends ContentOutlinePage {
	/**
	 * The canvas that hosts the thumbnail and serves as this page's control.
	 */
	private Canvas overview;

	private Thumbnail thumbnail;

	private DisposeListener disposeListener;

	private SelectionSynchronizer synchronizer;

	OutlinePage(DiagramEditor editor, EditPartViewer viewer) {
		super(viewer);
	}

	public void init(IPageSite pageSite) {
		super.init(pageSite);
	}

	public void createControl(Composite parent) {
		overview = new Canvas(parent, SWT.NONE);
		// The thumbnail is built only once, even if the control is created again.
		if (thumbnail == null) {
			initializeOverview();
		}
		thumbnail.setVisible(true);
		hookOutlineViewer();
	}

	public void dispose() {
		unhookOutlineViewer();
		if (thumbnail != null) {
			thumbnail.deactivate();
			thumbnail = null;
		}
		super.dispose();
	}

	public Control getControl() {
		return overview;
	}

	private void hookOutlineViewer() {
		this.synchronizer.addViewer(getViewer());
	}

	private void initializeOverview() {
		LightweightSystem lws = new LightweightSystem(overview);
		RootEditPart rep = getViewer().getRootEditPart();
        
		if (rep instanceof ScalableFreeformRootEditPart) {
			ScalableFreeformRootEditPart root = (ScalableFreeformRootEditPart) rep;
			// The root figure is the viewport, so the thumbnail tracks and moves the editor's
			// visible area.
			this.thumbnail = new ScrollableThumbnail((Viewport) root.getFigure());
			this.thumbnail.setBorder(new MarginBorder(3));
			// Only the printable layers are drawn, so handles and drag feedback stay out of the
			// thumbnail.
			this.thumbnail.setSource(root.getLayer(LayerConstants.PRINTABLE_LAYERS));
			lws.setContents(this.thumbnail);
			// Covers the case where the editor's viewer is disposed before this page.
			disposeListener = new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					if (thumbnail != null) {
						thumbnail.deactivate();
						thumbnail = null;
					}
				}
			};
			getViewer().getControl().addDisposeListener(disposeListener);
		}
	}

	private void unhookOutlineViewer() {
		synchronizer.removeViewer(getViewer());
		// A listener is removed only from a live control, since SWT rejects calls on a disposed
		// widget.
		if (disposeListener != null && !getViewer().getControl().isDisposed()) {
			getViewer().getControl().removeDisposeListener(disposeListener);
		}
	}

	public void setSynchronizer(SelectionSynchronizer sync) {
		synchronizer = sync;
	}

}
