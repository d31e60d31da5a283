/*
 * Defines the diagram editor's palette root and its tool entries. initToolbar fills a given group
 * with one toolbar that holds a selection tool, made the palette default, followed by zoom-in,
 * zoom-out and zoom-to-100% entries. Each ZoomEntry builds a tool that acts on a zoom manager,
 * either on a primary-button release or, for 100%, as soon as it is activated. The 100% tool
 * relies on the selection tool being the toolbar's first child, so the order of additions in
 * initToolbar must be kept.
 */
package com.dradalia.treeagepro.diagram.editor.palette;

import com.dradalia.treeagepro.diagram.editor.DiagramEditor;
import com.dradalia.treeagepro.diagram.editor.action.ZoomAction;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import org.eclipse.gef.Tool;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PaletteToolbar;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.tools.AbstractTool;
import org.eclipse.gef.tools.ConnectionDragCreationTool;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Cursor;

public class DiagramPalette extends PaletteRoot
{

	protected void initToolbar(PaletteGroup group)
	{
		// create toolbar group
		PaletteToolbar toolbar = new PaletteToolbar("");
		group.add(toolbar);
				
		// create set of toolbar tools
		SelectionToolEntry selectionTool = new SelectionToolEntry();
		toolbar.add(selectionTool);
		setDefaultEntry(selectionTool);
		
		toolbar.add(new ZoomEntry(ZoomEntry.ZoomType.ZOOM_IN));
		toolbar.add(new ZoomEntry(ZoomEntry.ZoomType.ZOOM_OUT));
		toolbar.add(new ZoomEntry(ZoomEntry.ZoomType.ZOOM_100));
		
	}
	
	public static class ConnectionCreationTool extends ConnectionDragCreationTool
	{
		public ConnectionCreationTool()
		{
			// Unloading when finished sends the palette back to its default entry after one
			// connection is made.
			applyProperty(PROPERTY_UNLOAD_WHEN_FINISHED, true);
		}
	}
	
	protected static class ZoomEntry extends ToolEntry
	{
		enum ZoomType
		{
			/**
			 * Each cursor is built from the 16-pixel image with its hotspot at the top-left corner
			 * and a null device, once when the enum is initialised.
			 */
			ZOOM_IN("Zoom In",		ZoomAction.ZOOM_IN_IMG_16,	ZoomAction.ZOOM_IN_IMG_24, 	new Cursor(null, ZoomAction.ZOOM_IN_IMG_16.getImageData(), 0, 0)), 
			ZOOM_OUT("Zoom Out",	ZoomAction.ZOOM_OUT_IMG_16,	ZoomAction.ZOOM_OUT_IMG_24, new Cursor(null, ZoomAction.ZOOM_OUT_IMG_16.getImageData(), 0, 0)),
			/**
			 * ZOOM_100 has no cursor, so refreshCursor passes null to setCursor for it.
			 */
			ZOOM_100("Zoom to 100%",ZoomAction.ZOOM_100_IMG_16,ZoomAction.ZOOM_100_IMG_24, null);
			
			private final String label;
			private final ImageDescriptor image16;
			private final ImageDescriptor image24;
			final Cursor cursor;
			
			ZoomType(String label, ImageDescriptor image16, ImageDescriptor image24, Cursor cursorImage)
			{
				this.label = label;
				this.image16 = image16;
				this.image24 = image24;
				this.cursor = cursorImage;
			}
		}
		
		final ZoomType zoomType;
		
		public ZoomEntry(ZoomType zoomType)
		{
			super(zoomType.label, null, zoomType.image16, zoomType.image24);
			this.zoomType = zoomType;
		}
		
		@Override
		public Tool createTool()
		{
			return new AbstractTool()
			{
				@Override
				protected void refreshCursor()
				{
					setCursor(zoomType.cursor);
				}

				@Override
				protected String getCommandName()
				{
					return "Zoom";
				}
				
				@Override
				public void activate()
				{
					// Zoom to 100% acts on activation and needs no click: it sets the active
					// editor's zoom to 1, then switches to the toolbar's first child, the
					// selection tool added first in initToolbar.
					if(zoomType == ZoomType.ZOOM_100)
					{
						((DiagramEditor)CommonEditorsUtil.getActiveEditor()).getZoomManager().setZoom(1);
						getDomain().getPaletteViewer().setActiveTool((ToolEntry) getParent().getChildren().get(0));
					}
				}
				
				@Override
				protected boolean handleButtonUp(int button)
				{
					// Only button 1 zooms, but releases of every button are reported as handled.
					if(button == 1)
					{	
						ScalableFreeformRootEditPart viewer = (ScalableFreeformRootEditPart)getCurrentViewer().getRootEditPart();
						if(zoomType == ZoomType.ZOOM_IN)
							ZoomAction.zoomIn(viewer.getZoomManager());
						else if(zoomType == ZoomType.ZOOM_OUT)
							ZoomAction.zoomOut(viewer.getZoomManager());
					}
					
					return true;
				}				
			};
		}
	}
}
