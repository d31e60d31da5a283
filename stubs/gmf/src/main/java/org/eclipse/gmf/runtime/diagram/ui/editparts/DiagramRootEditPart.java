// Stand-in for GMF's DiagramRootEditPart: the root of a diagram viewer: zoomable freeform layers (printable ones: primary, connections,
// decorations), the diagram's map mode and preference hint; the scaled layers give their figures the map mode: the figures are in its
// logical units and are shown at their device size, the zoom on top
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.ScalableFreeformLayeredPane;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.draw2d.ui.internal.figures.ConnectionLayerEx;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.MapModeGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.internal.mapmode.DiagramMapModeUtil;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapModeHolder;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeTypes;
import org.eclipse.gmf.runtime.notation.MeasurementUnit;

public class DiagramRootEditPart extends ScalableFreeformRootEditPart implements org.eclipse.gmf.runtime.diagram.ui.internal.editparts.ZoomableEditPart, IDiagramPreferenceSupport, IMapModeHolder {
	public static final String DECORATION_PRINTABLE_LAYER = "Decoration Printable Layer";
	public static final String DECORATION_UNPRINTABLE_LAYER = "Decoration Unprintable Layer";

	private final IMapMode mapMode;
	private PreferencesHint preferencesHint = PreferencesHint.USE_DEFAULTS;
	private org.eclipse.gmf.runtime.diagram.ui.internal.editparts.PageBreakEditPart pageBreakEditPart;

	public DiagramRootEditPart() {
		this(MeasurementUnit.PIXEL_LITERAL);
	}

	public DiagramRootEditPart(MeasurementUnit unit) {
		mapMode = unit == MeasurementUnit.HIMETRIC_LITERAL ? MapModeTypes.HIMETRIC_MM : MapModeTypes.IDENTITY_MM;
	}

	@Override
	public IMapMode getMapMode() {
		return mapMode;
	}

	/** The grid, the printable layers, the unprintable decorations and the scaled feedback, in the diagram's logical units. */
	@Override
	protected ScalableFreeformLayeredPane createScaledLayers() {
		ScalableFreeformLayeredPane layers = new MapModeLayers();
		layers.add(createGridLayer(), GRID_LAYER);
		layers.add(getPrintableLayers(), PRINTABLE_LAYERS);
		layers.add(new FreeformLayer(), DECORATION_UNPRINTABLE_LAYER);
		FreeformLayer feedback = new FreeformLayer();
		feedback.setEnabled(false);
		layers.add(feedback, SCALED_FEEDBACK_LAYER);
		return layers;
	}

	/**
	 * Layers whose figures take the diagram's map mode: one logical unit is shown at its device size times the zoom, and text and
	 * images at their device size times the zoom. (They are made while the root is constructed: the map mode is read when used.)
	 */
	private final class MapModeLayers extends ScalableFreeformLayeredPane implements IMapModeHolder {

		@Override
		public IMapMode getMapMode() {
			return DiagramRootEditPart.this.getMapMode();
		}

		/** Device pixels per logical unit, with the zoom. */
		private double deviceScale() {
			return getScale() * DiagramMapModeUtil.getScale(getMapMode());
		}

		@Override
		public Rectangle getClientArea(Rectangle rect) {
			rect.setBounds(getBounds());
			rect.crop(getInsets());
			double s = deviceScale();
			rect.width = (int) (rect.width / s);
			rect.height = (int) (rect.height / s);
			rect.x = (int) (rect.x / s);
			rect.y = (int) (rect.y / s);
			return rect;
		}

		@Override
		public void translateToParent(Translatable t) {
			t.performScale(deviceScale());
		}

		@Override
		public void translateFromParent(Translatable t) {
			t.performScale(1 / deviceScale());
		}

		@Override
		protected void paintClientArea(Graphics graphics) {
			if (getChildren().isEmpty()) {
				return;
			}
			if (getBorder() != null && !getBorder().isOpaque()) {
				graphics.clipRect(getBounds().getCropped(getInsets()));
			}
			MapModeGraphics g = new MapModeGraphics(graphics, getMapMode());
			g.scale(getScale());
			g.pushState();
			paintChildren(g);
			g.dispose();
			graphics.restoreState();
		}
	}

	/** The layers that printing and image export paint: primary, connections, printable decorations. */
	@Override
	protected LayeredPane createPrintableLayers() {
		FreeformLayeredPane layers = new FreeformLayeredPane();
		layers.add(new FreeformLayer(), PRIMARY_LAYER);
		layers.add(new ConnectionLayerEx(), CONNECTION_LAYER);
		layers.add(new FreeformLayer(), DECORATION_PRINTABLE_LAYER);
		return layers;
	}

	@Override
	public void setPreferencesHint(PreferencesHint preferenceHint) {
		this.preferencesHint = preferenceHint;
	}

	@Override
	public PreferencesHint getPreferencesHint() {
		return preferencesHint;
	}

	@Override
	public void zoomIn() {
		if (getZoomManager().canZoomIn()) {
			getZoomManager().zoomIn();
		}
	}

	@Override
	public void zoomIn(org.eclipse.draw2d.geometry.Point center) {
		zoomIn();
	}

	@Override
	public void zoomOut() {
		if (getZoomManager().canZoomOut()) {
			getZoomManager().zoomOut();
		}
	}

	@Override
	public void zoomOut(org.eclipse.draw2d.geometry.Point center) {
		zoomOut();
	}

	@Override
	public void zoomTo(double zoom, org.eclipse.draw2d.geometry.Point center) {
		getZoomManager().setZoom(zoom);
	}

	/** The page breaks, shown on the unprintable decoration layer. */
	public org.eclipse.gmf.runtime.diagram.ui.internal.editparts.PageBreakEditPart getPageBreakEditPart() {
		if (pageBreakEditPart == null) {
			pageBreakEditPart = new org.eclipse.gmf.runtime.diagram.ui.internal.editparts.PageBreakEditPart();
			pageBreakEditPart.setParent(this);
			getLayer(DECORATION_UNPRINTABLE_LAYER).add(pageBreakEditPart.getFigure());
		}
		if (getViewer() instanceof org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer v) {
			pageBreakEditPart.setPageSize(org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.PageInfoHelper
					.getPageSize(v.getWorkspaceViewerPreferenceStore(), getMapMode()));
		}
		return pageBreakEditPart;
	}
}
