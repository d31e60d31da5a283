package com.dradalia.treeagepro.diagram.editor.action;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.MouseWheelHandler;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * <p>
 * Zoom-in and Zoom-out actions.
 * </p>
 */
public class ZoomAction extends Action {

	/** Action and command IDs */
	public static final String ZOOM_IN_ID = "com.dradalia.ui.zoom_in";
	public static final String ZOOM_OUT_ID = "com.dradalia.ui.zoom_out";
	public static final String ZOOM_100_ID = "com.dradalia.ui.zoom_100";

	/** Images used for the zoom actions */
	public static final ImageDescriptor ZOOM_IN_IMG_16 = AbstractUIPlugin
			.imageDescriptorFromPlugin("com.dradalia.treeagepro.diagram.editor", "/icons/zoomplus.png");
	public static final ImageDescriptor ZOOM_IN_IMG_24 = AbstractUIPlugin
			.imageDescriptorFromPlugin("com.dradalia.treeagepro.diagram.editor", "/icons/zoomplus_24.png");
	public static final ImageDescriptor ZOOM_OUT_IMG_16 = AbstractUIPlugin
			.imageDescriptorFromPlugin("com.dradalia.treeagepro.diagram.editor", "/icons/zoomminus.png");
	public static final ImageDescriptor ZOOM_OUT_IMG_24 = AbstractUIPlugin
			.imageDescriptorFromPlugin("com.dradalia.treeagepro.diagram.editor", "/icons/zoomminus_24.png");
	public static final ImageDescriptor ZOOM_100_IMG_16 = AbstractUIPlugin
			.imageDescriptorFromPlugin("com.dradalia.treeagepro.diagram.editor", "/icons/zoom100.png");
	public static final ImageDescriptor ZOOM_100_IMG_24 = AbstractUIPlugin
			.imageDescriptorFromPlugin("com.dradalia.treeagepro.diagram.editor", "/icons/zoom100_24.png");

	/**
	 * {@link MouseWheelHandler} implementation for zooming the diagram.
	 */
	public static class WheelHandler implements MouseWheelHandler {
		/**
		 * Holds no state, so one shared instance serves every viewer.
		 */
		public static final WheelHandler INSTANCE = new WheelHandler();

		@Override
		public void handleMouseWheel(final Event event, final EditPartViewer viewer) {
			final ZoomManager zoomManager = (ZoomManager) viewer.getProperty(ZoomManager.class.toString());
			if (zoomManager != null) {
				// Any positive count zooms in; zero or a negative count zooms out.
				if (event.count > 0) {
					zoomIn(zoomManager);
				} else {
					zoomOut(zoomManager);
				}
				// Set only when a ZoomManager was found, so viewers without one keep their default
				// wheel handling.
				event.doit = false;
			}
		}
	}

	/*
	 * Sets ten fixed zoom levels, each a factor of 1.25 apart (1.25^-3 up to 1.25^6),
	 * so that each zoom in or out step moves to a distinct level.
	 */
	public static void setZoomLevels(final ZoomManager zoomMgr) {
		// Index 3 gives 1.25^0 = 1.0, so 100% is one of the levels. The range runs from 0.512 up
		// to about 3.81.
		final double[] zoomLevels = new double[10];
		for (int i = 0; i < zoomLevels.length; i++) {
			zoomLevels[i] = Math.pow(1.25, (i - 3));
		}
		zoomMgr.setZoomLevels(zoomLevels);
	}

	public static void zoomIn(final ZoomManager zoomMgr) {
		// ZoomManager steps to the next level in the list set above. At the top or bottom level
		// the zoom stays where it is.
		zoomMgr.zoomIn();
	}

	public static void zoomOut(final ZoomManager zoomMgr) {
		zoomMgr.zoomOut();
	}

	/** ZoomManager which handles zooming behaviour */
	protected ZoomManager zoomManager;

	/**
	 * Creates a zoom action.
	 *
	 * @param label
	 *            The label for this zoom Action
	 * @param img
	 *            The image for this zoom Action
	 * @param zm
	 *            ZoomManager which handles the zooming behaviour for this Action
	 * @param toolTip
	 *            The tooltip associated with this Action
	 * @param id
	 *            The ID of this Action, also used as its action definition ID
	 */
	public ZoomAction(
				final String label,
				final ImageDescriptor img,
				final ZoomManager zm,
				final String toolTip,
				final String id) {
		super(label, img);
		setToolTipText(toolTip);
		setId(id);

		// the ID doubles as the command ID the action is bound to
		setActionDefinitionId(id);

		// Kept by reference, so run acts on the zoom of the viewer that owns this manager.
		this.zoomManager = zm;
	}

	/**
	 * Performs the zoom operation selected by this action's ID.
	 */
	public void run() {
		// Dispatch is by ID, so an action created with any other ID does nothing when run.
		if (getId().equals(ZoomAction.ZOOM_100_ID)) {
			zoomManager.setZoom(1.0d);
		} else if (getId().equals(ZoomAction.ZOOM_IN_ID)) {
			zoomIn(zoomManager);
		} else if (getId().equals(ZoomAction.ZOOM_OUT_ID)) {
			zoomOut(zoomManager);
		}
	}
}
