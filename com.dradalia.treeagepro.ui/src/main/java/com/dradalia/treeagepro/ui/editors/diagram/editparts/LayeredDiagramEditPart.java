package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.ChildrenDelegateEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure;

import java.util.Iterator;

import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramRootEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.gmf.runtime.draw2d.ui.figures.WrappingLabel;
import org.eclipse.gmf.runtime.draw2d.ui.text.TextFlowEx;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Diagram part whose figure is a transparent layered pane. Page breaks follow the content of the
 * printable layers.
 */
public class LayeredDiagramEditPart extends DiagramEditPart {

	public LayeredDiagramEditPart(View anObject) {
		super(anObject);
	}

	protected void createDefaultEditPolicies() {
		// Only the delegate policy is installed; the inherited defaults are not, because super is
		// not called.
		installEditPolicy("Delegate Policy",
				new ChildrenDelegateEditPolicy());
	}
  

  final protected IFigure createFigure() {
      FreeformLayeredPane aLayeredPane = new FreeformLayeredPane();
      aLayeredPane.setOpaque(false);
      aLayeredPane.addLayoutListener(new LayoutListener.Stub() {
          // Update the location of the page breaks, when the diagram layout is
          // finally completed.
          public void postLayout(IFigure container) {
              updatePageBreaksLocation();
          }
      });

      return aLayeredPane;
  }
    
    protected void updatePageBreaksLocation() {
	    // A part that is detached from its parent or root has no viewer to update.
	    if (getParent() == null || getRoot() == null)
	        return;

	    DiagramGraphicalViewer aViewer = (DiagramGraphicalViewer) getRoot()
	            .getViewer();
	    IPreferenceStore store = aViewer.getWorkspaceViewerPreferenceStore();
	    // A missing store or the view page breaks preference being off leaves the page breaks
	    // where they are.
	    if (store == null || !store.getBoolean("viewpagebreaks"))
	        return;

	    // Position the page breaks to the bounds of the top level figures,
	    // not counting the empty space that surrounds them.
	    ((DiagramRootEditPart) getRoot()).getPageBreakEditPart().resize(
	        getTrimmedBounds(getLayer("Printable Layers")));
	}
	 
	/**
     * Get the bounds of the figure trimmed to exclude those without
     * physical elements projected inside. Tree nodes, text flows and
     * wrapping labels yield their own bounds.
     * 
     * @param figure the given figure
     * @return bounds of the figure trimmed to exclude those without
     * physical elements projected inside.
     */
     private Rectangle getTrimmedBounds(IFigure figure) {
         Rectangle layerBounds = new Rectangle();
         // Bounds are built bottom-up from descendants. A figure with no matching descendant gives
         // an empty rectangle.
         if (!figure.getChildren().isEmpty()) {
             for (Iterator it = (figure.getChildren()).iterator(); it.hasNext();) {
                 layerBounds.union(getTrimmedBounds((IFigure) it.next()));
             }
         }
         // The check comes after the recursion, so for these figure types the descendants' bounds
         // are computed and then discarded in favour of the figure's own bounds.
         if (figure instanceof TreeNodeFigure
        			|| figure instanceof TextFlowEx
        			|| figure instanceof WrappingLabel) {
             return figure.getBounds();
         }
         return layerBounds;
     }
  
}
