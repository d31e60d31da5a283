// Stand-in for GMF's DiagramRootEditPart: the root of a diagram viewer: zoomable freeform layers (printable ones: primary, connections,
// decorations), the diagram's map mode and preference hint
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.draw2d.ui.internal.figures.ConnectionLayerEx;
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

	@Override
	protected void createLayers(LayeredPane layeredPane) {
		super.createLayers(layeredPane);
		layeredPane.add(new FreeformLayer(), DECORATION_UNPRINTABLE_LAYER);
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
