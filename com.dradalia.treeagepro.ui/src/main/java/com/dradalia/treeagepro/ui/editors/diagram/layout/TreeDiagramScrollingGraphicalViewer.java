/*
 * Provides the scrolling graphical viewer for the tree diagram editor, on a canvas whose smooth
 * scrolls pause the diagram part's layout while they run. It drops some selection listeners and
 * all focus listeners, and can change the selection list without notifying anyone. Revealing a
 * part exposes it through each ancestor's helper, maps its bounds to viewport coordinates and
 * scrolls the smallest distance that shows them. Unhooking tears down the update manager and root
 * figure, and a reflective reset replaces the edit-part maps.
 */
package com.dradalia.treeagepro.ui.editors.diagram.layout;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.views.ThumbnailOutlineView;

import java.lang.reflect.Field;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.ExposeHelper;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.FreeformGraphicalRootEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.parts.ElementToEditPartsMap;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;

public class TreeDiagramScrollingGraphicalViewer extends DiagramGraphicalViewer
{
	
	/**
	 * The canvas reuses this viewer's lightweight system, and the diagram part must be a
	 * TreeDocumentEditPart or the cast in scrollSmoothTo throws.
	 */
	public TreeDiagramScrollingGraphicalViewer (final Composite composite, final TreeDiagramEditor treeDiagramEditor)
	{
		// Create ScrollPane (FigureCanvas)
		setControl(new FigureCanvas(composite, getLightweightSystem())
			{
				@Override
				public void scrollSmoothTo (final int x, final int y)
				{
					((TreeDocumentEditPart) treeDiagramEditor.getDiagramEditPart()).setIsLayoutPaused(true);
					// The finally block resumes layout even if the scroll throws, so a failed
					// scroll cannot leave layout paused.
					try
					{
						super.scrollSmoothTo(x, y);
					}
					finally
					{
						((TreeDocumentEditPart) treeDiagramEditor.getDiagramEditPart()).setIsLayoutPaused(false);
					}
				}

				// Any listener passed here is dropped, so nothing added through this method hears
				// the canvas's focus changes.
				@Override
				public void addFocusListener (final FocusListener listener)
				{
					// focus listeners are ignored
				}
			});
		
		if (getFigureCanvas() == null)
			return;
		
		final IFigure rootFigure = getRootFigure();
		// A Viewport root becomes the canvas viewport itself; any other figure is set as contents.
		if (rootFigure instanceof Viewport)
			
			getFigureCanvas().setViewport((Viewport) rootFigure);
		else
			getFigureCanvas().setContents(rootFigure);
	}
	
	@Override
	public void enableUpdates (final boolean enabled)
	{
		super.enableUpdates(enabled);
		// Keeps the thumbnail outline's update state in step with this viewer's.
		ThumbnailOutlineView.enableUpdates(this, enabled);
	}
	
	/**
	 * Adds the part directly to the selection list without notifying listeners.
	 */
	public void addToSelectionEx (final TreeNodeEditPart node)
	{
		// The contains check keeps the list free of duplicates; the part's selected state and
		// selection listeners are left untouched.
		if (!selection.contains(node)) selection.add(node);
	}
	
	public void removeFromSelectionEx (final TreeNodeEditPart node)
	{
		selection.remove(node);
	}
	
	/**
	 * Ignores listeners of the router, align, arrange and select-all actions.
	 */
	@Override
	public void addSelectionChangedListener (final ISelectionChangedListener listener)
	{
		final String klassName = listener.getClass().getName();
		// Matching is by the suffix of the class name, so any listener class whose name ends this
		// way is skipped.
		if (klassName.endsWith("RouterAction") || klassName.endsWith("AlignAction") || klassName.endsWith("ArrangeAction")
			|| klassName.endsWith("SelectAllAction")) { return; }
		super.addSelectionChangedListener(listener);
	}
	
	/**
	 * @see org.eclipse.gef.EditPartViewer#reveal(org.eclipse.gef.EditPart)
	 */
	@Override
	public void reveal (EditPart part)
	{
		// Tree node parts that are not selected are not revealed.
		if ((part instanceof TreeNodeEditPart) && (part.getSelected() == EditPart.SELECTED_NONE)) return;
		
		if (part instanceof TreeDocumentTreeEditPart)
		{
			// The primary child may be null, which the next check turns into an early return.
			part = ((TreeDocumentTreeEditPart) part).getPrimaryChildEditPart();
		}			
		if ((getControl() == null) || (part == null) || (part.getParent() == null) || (part instanceof TreeDocumentEditPart)) return;
		
		// Flushing validates the figures so the bounds read below are current.
		EditPart ancestor = part.getParent();

		// Make sure the part is visible in the viewer. This forces the viewer to validate.
		ancestor.getViewer().flush();
			
			// Every ancestor up to the root gets a chance to expose the part, not only the nearest
			// one.
			while (ancestor != null)
			{
				final ExposeHelper helper = ancestor.getAdapter(ExposeHelper.class);
				if (helper != null)
					helper.exposeDescendant(part);
				ancestor = ancestor.getParent();
			}
		final AccessibleEditPart acc = part.getAdapter(AccessibleEditPart.class);
		
		if (acc != null)
			getControl().getAccessible().setFocus(acc.getAccessibleID());
			
		final Viewport viewport = getFigureCanvas().getViewport();
			final IFigure scrollTarget = ((GraphicalEditPart) part).getFigure();
		Rectangle requestRect = scrollTarget.getBounds().getCopy();
		
		// Each parent translates the bounds into its own parent's coordinates until they are
		// relative to the viewport; the expand then adds a 5-pixel margin, e.g. (100,50,40,20)
		// becomes (95,45,50,30).
		IFigure f = scrollTarget.getParent();
		while (f != null && f != viewport)
		{
			f.translateToParent(requestRect);
			f = f.getParent();
		}
		requestRect.expand(5, 5);
		
		final Dimension vSize = viewport.getClientArea().getSize();
		{
			final Point topLeft = requestRect.getTopLeft();
			// Example with a 200x100 client area at view location (0,0): a request (295,45,50,30)
			// gives bottomRight (345,75) minus (200,100) = (145,-25), so x = min(295, max(145,0))
			// = 145 aligns the right edge, while y = min(45, max(-25,0)) = 0 leaves y unchanged.
			final Point bottomRight = requestRect.getBottomRight().translate(vSize.getNegated());
			
			final Point scrollPoint = new Point();
			if (vSize.width < requestRect.width)
				scrollPoint.x = Math.min(topLeft.x, Math.max(bottomRight.x, viewport.getViewLocation().x));
			else
				scrollPoint.x = Math.min(topLeft.x, Math.max(bottomRight.x, viewport.getViewLocation().x));
			if (vSize.height < requestRect.height)
				scrollPoint.y = Math.min(topLeft.y, Math.max(bottomRight.y, viewport
					.getViewLocation().y));
			else
				scrollPoint.y = Math.min(topLeft.y, Math.max(bottomRight.y, viewport
					.getViewLocation().y));
				
			// Calls the overridden scrollSmoothTo, so layout stays paused during the scroll.
			getFigureCanvas().scrollSmoothTo(scrollPoint.x, scrollPoint.y);
		}
	}
	
	@Override
	protected void unhookControl ()
	{
		super.unhookControl();
		// Disposes the update manager, erases and drops the root figure after the superclass
		// unhook, then deactivates a freeform root part.
		getLightweightSystem().getUpdateManager().dispose();
		getLightweightSystem().getRootFigure().erase();
		setRootFigure(null);
		
		if (getRootEditPart() instanceof FreeformGraphicalRootEditPart) getRootEditPart().deactivate();
	}
	
	@SuppressWarnings("rawtypes" /* untyped from api */)
	public void clearEditPartsMap ()
	{
		try
		{
			// clear the registry and replace the element map of the superclass
			getEditPartRegistry().clear();
			// The registry is cleared first, so if the reflective step fails and is logged, the
			// registry stays empty while the old element map remains.
			final Field elementToPartsMapField = org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer.class
				.getDeclaredField("elementToEditPartsMap"); //$NON-NLS-1$
			elementToPartsMapField.setAccessible(true);
			elementToPartsMapField.set(this, new ElementToEditPartsMap());
		}
		catch (final SecurityException e)
		{
			LoggingUtil.getLog().error("", e);
		}
		catch (final NoSuchFieldException e)
		{
			LoggingUtil.getLog().error("", e);
		}
		catch (final IllegalArgumentException e)
		{
			LoggingUtil.getLog().error("", e);
		}
		catch (final IllegalAccessException e)
		{
			LoggingUtil.getLog().error("", e);
		}
	}
	
	@Override
	public LightweightSystem getLightweightSystem ()
	{
		// Declared public, this override lets code outside the class reach the viewer's
		// lightweight system.
		return super.getLightweightSystem();
	}
	
}
