/*
 * Diagram note shape whose sizes come from device-pixel constants converted through the map mode.
 * A resize that would shrink the note within the minimum size is replaced by one that lands
 * exactly on that size, and dragging never snaps. Editing policies are installed only when the
 * license mode allows editing. Unless the view carries a custom font flag, the text font and color
 * follow a legacy tree preference, or else the diagram default font, and the nested description
 * part reapplies them on each visual refresh.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.BaseGraphicalNodeEditPolicy;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.FontDataEx;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.ResizableShapeEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.figures.NoteFigure;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramColorRegistry;
import org.eclipse.gmf.runtime.diagram.ui.tools.DragEditPartsTrackerEx;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.gmf.runtime.gef.ui.figures.NodeFigure;
import org.eclipse.gmf.runtime.notation.BooleanValueStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;

public class NoteEditPart extends org.eclipse.gmf.runtime.diagram.ui.editparts.NoteEditPart {
	
	/**
	 * Calls refreshFont after each visual refresh, so the preference-based font and color replace
	 * what the parent class set.
	 */
	public static class NoteDescriptionEditPart extends DescriptionCompartmentEditPart {
		public NoteDescriptionEditPart(View view) {
			super(view);
		}
		
		@Override
		protected void refreshVisuals() {
			super.refreshVisuals();
			NoteEditPart.refreshFont(this);
		}
		
	}
	
	/**
	 * Both sizes are in device pixels and are converted to logical units where they are applied.
	 */
	public static final Dimension MINIMUM_SIZE = new Dimension(20, 13);
	public static final Dimension DEFAULT_SIZE = new Dimension(150, 13);
	
	public NoteEditPart(View view) {
		super(view);
	}
	
	@Override
	protected void createDefaultEditPolicies() {
		// When editing is not allowed, no policies are installed at all, not even the inherited
		// ones.
		if (LicenseModeUtil.canEdit()) {
			super.createDefaultEditPolicies();
			// The inherited connection handles are removed, and node connection requests go to
			// BaseGraphicalNodeEditPolicy instead.
			removeEditPolicy("ConnectionHandlesPolicy");
			installEditPolicy("GraphicalNodeEditPolicy", new BaseGraphicalNodeEditPolicy());
		}
	}
	
	@Override
	protected NodeFigure createNodeFigure() {
		NoteFigure figure = (NoteFigure)super.createNodeFigure();
		
		Dimension defaultSize = DEFAULT_SIZE.getCopy();
		// DPtoLP converts in place, which is why a copy of the shared constant is taken first.
		getMapMode().DPtoLP(defaultSize);
		figure.setDefaultSize(defaultSize);
		
		Dimension minimumSize = MINIMUM_SIZE.getCopy();
		getMapMode().DPtoLP(minimumSize);
		figure.setMinimumSize(minimumSize);
		
		// contains is true when the minimum is at least as large in both directions. With the
		// shown constants, 20 x 13 against 150 x 13 fails on width, so the default stays 150 wide.
		if (minimumSize.contains(figure.getDefaultSize())) figure.setDefaultSize(minimumSize);
		
		return figure;
	}
	
	@Override
	public EditPolicy getPrimaryDragEditPolicy() {
		return new ResizableShapeEditPolicy() {
			
			@Override
			protected Command getResizeCommand(ChangeBoundsRequest request) {
				NoteFigure figure = (NoteFigure)NoteEditPart.this.getNodeFigure();
				
				Dimension size = figure.getSize().getCopy();
				MapModeUtil.getMapMode(figure).LPtoDP(size);
				
				// The check runs in device pixels to match MINIMUM_SIZE. For example, size 60 x 30
				// with delta -50 x -20 gives 10 x 10, which lies inside 20 x 13, so the delta
				// becomes -40 x -17 and the note ends at exactly 20 x 13. A resize that leaves one
				// side above the minimum, such as to 10 x 40, keeps its requested delta.
				if (MINIMUM_SIZE.contains(size.getExpanded(request.getSizeDelta()))) {
					request.setSizeDelta(MINIMUM_SIZE.getCopy().shrink(size.width, size.height));
				}
				
				return super.getResizeCommand(request);
			}
			
		};
	}
	
	@Override
	public DragTracker getDragTracker(Request request) {
		return new DragEditPartsTrackerEx(this) {
			
			protected void snapPoint(ChangeBoundsRequest request) {
				//Not Snapping for Note figure
			}
			
		};
	}
	
	protected void refreshFont() {
		// Only a DescriptionCompartmentEditPart primary child gets the font; any other child is
		// left as is.
		EditPart child = this.getPrimaryChildEditPart();
		if (child instanceof DescriptionCompartmentEditPart) refreshFont((DescriptionCompartmentEditPart)child);
	}
	
	private static void refreshFont(DescriptionCompartmentEditPart editPart) {
		// The custom_font flag is read from the parent note's view, not the compartment's own
		// view; when it is true, the figure's current font and color are left untouched.
		BooleanValueStyle style = (BooleanValueStyle)((GraphicalEditPart)editPart.getParent()).getNotationView().getNamedStyle(NotationPackage.Literals.BOOLEAN_VALUE_STYLE, "custom_font");
		if (style != null && style.isBooleanValue()) return;
		
		IFigure figure = editPart.getFigure();
		
		Color color = DiagramColorRegistry.getInstance().getColor(0);
		FontData font = null;
		
		// The legacy preference supplies both font and color. Without it, the font comes from the
		// diagram preference store and the color stays the registry value taken above.
		String oldPreference = EditorsUtil.getTreePreferences(editPart).get("fontNote_1_0_0");
		if (oldPreference != null) {
			FontDataEx fontDataEx = new FontDataEx(oldPreference);
			color = fontDataEx.getColor();
			
			font = fontDataEx.getFontData();
		} else {
			IPreferenceStore preferenceStore = (IPreferenceStore)editPart.getDiagramPreferencesHint().getPreferenceStore();
			font = PreferenceConverter.getFontData(preferenceStore, "Appearance.defaultFont");
		}
		
		// The font is created through the viewer's resource manager rather than directly.
		figure.setFont(editPart.getViewer().getResourceManager().createFont(FontDescriptor.createFrom(font)));
		figure.setForegroundColor(color);
	}
	
}
