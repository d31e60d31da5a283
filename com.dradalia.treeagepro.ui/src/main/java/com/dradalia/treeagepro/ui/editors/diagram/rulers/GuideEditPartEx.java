/*
 * Supplies the ruler guide edit part for the tree diagram: it is selectable, draws no guide line
 * across the diagram, and gets a custom drag tracker. Dragging the guide is always treated as a
 * move. Double-clicking it finds the nodes attached to the guide through the guide's node map and
 * looks up their edit parts in the active tree diagram editor's registry. It then moves the guide
 * through the ruler provider's move command so that the guide sits past the widest variables box
 * among those nodes.
 */
package com.dradalia.treeagepro.ui.editors.diagram.rulers;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.VariablesAndMarkovInfoEditPart;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.internal.ui.rulers.GuideEditPart;
import org.eclipse.gef.tools.DragEditPartsTracker;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.gmf.runtime.notation.Guide;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.graphics.Cursor;

public class GuideEditPartEx extends GuideEditPart
{
  public GuideEditPartEx(Object model)
  {
    super(model);
  }

  protected void createEditPolicies()
  {
    // The only policy installed is the custom drag guide policy under the primary drag role, which
    // handles the guide's drag requests.
    installEditPolicy("PrimaryDrag Policy", new DragGuidePolicyEx());
  }

  public boolean isSelectable()
  {
    return true;
  }

  public DragTracker getDragTracker(Request req)
  {
    // Returned fresh for each request; the anonymous subclass customises the cursor, the move test
    // and double-click handling.
    return new DragEditPartsTracker(this)
    {
            protected Cursor calculateCursor()
            {
                // In tracker state 8 the cursor is forced to NO; in every other state it uses the
                // edit part's current cursor.
                if (isInState(8))
                    return Cursors.NO;
                else
                    return GuideEditPartEx.this.getCurrentCursor();
            }

            protected boolean isMove()
            {
                // Answering true makes the tracker build move requests for every drag, whatever
                // modifier keys are held.
                return true;
            }

            protected void executeCommand(Command command)
            {
                super.executeCommand(command);
            }

            private void redraw()
            {
                IFigure mainFigure = null;

                Map map = EditorsUtil.getActiveTreeDiagramEditor().getDiagramEditPart().getViewer().getEditPartRegistry();

                for (Iterator iterator1 = ((Guide)getModel()).getNodeMap().keySet().iterator(); iterator1.hasNext() && mainFigure == null;)
                {
                    Node node1 = (Node)iterator1.next();
                    List list2 = node1.getPersistedChildren();
                    for (Iterator iterator2 = list2.iterator(); iterator2.hasNext();)
                    {
                        Node node2 = (Node)iterator2.next();
                        String s = node2.getType();
                        if ("TreeNode_Variables".equals(s))
                        {
                            VariablesAndMarkovInfoEditPart part = (VariablesAndMarkovInfoEditPart) map.get(node2);
                            Rectangle guideRect = getFigure().getBounds();
                            mainFigure = part.getFigure().getParent();
                            break;
                        }
                    }
                }

                if (mainFigure != null)
                {
                    IFigure figure = null;
                    for (; mainFigure != null; mainFigure = mainFigure.getParent())
                    {
                        if (mainFigure.getLayoutManager() != null)
                        {
                            mainFigure.invalidate();
                            mainFigure.validate();
                            break;
                        }
                    }
                }
            }

            protected boolean handleNativeDragFinished(DragSourceEvent event)
            {
            	
               return super.handleNativeDragFinished(event);
            }

            // Moves the guide just past the right edge of the widest variables box attached to it.
            protected boolean handleDoubleClick(int which)
            {
                // Sentinel value that survives only if no variables child is found, so the guide
                // is then left where it is.
                int size = Integer.MIN_VALUE;
                ZoomManager zoomManager = getZoomManager();

                Map map = EditorsUtil.getActiveTreeDiagramEditor().getDiagramEditPart().getViewer().getEditPartRegistry();

                // Each key of the guide's node map is a node attached to this guide; only their
                // persisted children are searched.
                for (Iterator iterator1 = ((Guide)getModel()).getNodeMap().keySet().iterator(); iterator1.hasNext();)
                {
                    Node node1 = (Node)iterator1.next();
                    List list2 = node1.getPersistedChildren();
                    for (Iterator iterator2 = list2.iterator(); iterator2.hasNext();)
                    {
                        Node node2 = (Node)iterator2.next();
                        String s = node2.getType();
                        if ("TreeNode_Variables".equals(s))
                        {
                            VariablesAndMarkovInfoEditPart part = (VariablesAndMarkovInfoEditPart) map.get(node2);
                            Rectangle guideRect = getFigure().getBounds();
                            IFigure treeNodeFigure = part.getFigure();
                            IMapMode map1 = MapModeUtil.getMapMode(treeNodeFigure);
                            // The right edge is taken from the preferred width rather than the
                            // current bounds width, so it covers the box's full content.
                            int rightEdge = treeNodeFigure.getBounds().x + treeNodeFigure.getPreferredSize().width;
                            // Logical units are mapped to device pixels and then scaled by the
                            // zoom so they can be compared with the guide figure's on-screen x.
                            int targetPoint = zoomManager == null ? map1.LPtoDP(rightEdge) : (int)Math.round(map1.LPtoDP(rightEdge) * zoomManager.getZoom());
                            // The target leaves a 10 pixel gap: a box with x 100 and width 200
                            // maps to 300, and at zoom 1.5 that becomes 450; a guide at x 400 then
                            // gives 450 + 10 - 400 = 60.
                            int target = targetPoint + 10 - guideRect.x;
                            size = Math.max(target, size);
                        }
                    }
                }

                // Nothing is moved when no variables box was found or when the guide already sits
                // exactly at the target.
                if (size == Integer.MIN_VALUE || size == 0)
                    return true;
                else
                {
                    // The screen offset is divided by the zoom before the move command is built,
                    // so the earlier 60 at zoom 1.5 becomes a move of 40.
                    int offset = zoomManager == null ? size : (int)Math.round((double)size / zoomManager.getZoom());
                    executeCommand(getRulerProvider().getMoveGuideCommand(getModel(), offset));
                    return true;
                }
            }

        };
  }

  protected GuideEditPart.GuideLineFigure createGuideLineFigure()
  {
    GuideEditPart.GuideLineFigure line = super.createGuideLineFigure();
    // The guide line figure is still created but hidden, so only the marker on the ruler is
    // visible.
    line.setVisible(false);
    return line;
  }

  public void setFocus(boolean focus)
  {
    super.setFocus(focus);
  }
}
