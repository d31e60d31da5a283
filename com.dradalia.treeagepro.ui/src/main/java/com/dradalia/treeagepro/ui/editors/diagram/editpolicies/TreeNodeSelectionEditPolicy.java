package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;

import java.util.List;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.NonResizableEditPolicyEx;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;

/**
 * Operative tree methods for SelectionEditPolicy of TreeNode objects
 *
 */
public class TreeNodeSelectionEditPolicy extends NonResizableEditPolicyEx
{
   /**
    * Edit parts being dragged, recorded when change bounds feedback is shown.
    */
   private List<?> dragSelectedEditParts;

   /**
    * A move is targeted at the parent, which moves all the selected nodes together.
    */
   @Override
   public EditPart getTargetEditPart( Request request )
   {
      if( REQ_MOVE.equals( request.getType() ) ) {
         return this.getHost().getParent();
      } else {
         return super.getTargetEditPart( request );
      }
   }
   
   protected TreeNodeEditPart getTreeNodeEditPart(){
      return (TreeNodeEditPart)this.getHost();
   }

   /**
    * @see org.eclipse.gef.editpolicies.SelectionEditPolicy#showPrimarySelection()
    */
   protected void showPrimarySelection()
   {
      // The primary label marker shows only when this node is the sole selection; in a
      // multi-selection only the figure highlight is shown.
      setPrimaryLabelSelection( isSingleSelection() );
      setFigureSelection( true );
   }

   /**
    * @see org.eclipse.gef.editpolicies.SelectionEditPolicy#showSelection()
    */
   protected void showSelection()
   {
      setPrimaryLabelSelection( false );
      setFigureSelection( true );
   }

   /**
    * @see org.eclipse.gef.editpolicies.SelectionEditPolicy#hideSelection()
    */
   protected void hideSelection()
   {
      setPrimaryLabelSelection( false );
      setFigureSelection( false );
   }

   @Override
   protected void setSelectedState( int state )
   {
      super.setSelectedState( state );
   }

   /**
    * @return true if this is a single selection of this edit part
    */
   protected boolean isSingleSelection()
   {
      if( ( ( GraphicalEditPart )( getHost() ) ).getViewer().getSelectedEditParts().size() == 1 )
         return true;
      else
         return false;
   }

   /**
    * Sets the state of the primary label selection indicator.
    * @param showIt set true to show it, set false to hide it
    */
   protected void setPrimaryLabelSelection( boolean showIt )
   {
      getTreeNodeEditPart().setPrimaryLabelSelection( showIt );
   }

   /**
    * Sets the state of the figure selection indicator.
    * @param showIt set true to show it, set false to hide it
    */
   protected void setFigureSelection( boolean showIt )
   {
      getTreeNodeEditPart().getTreeNodeFigure().setSelected( showIt );
   }

   /**
    * Shows no focus feedback.
    */
   @Override
   protected void showFocus( )
   {
   }
   
   
   /**
    * @see org.eclipse.gef.editpolicies.NonResizableEditPolicyEx#showChangeBoundsFeedback(org.eclipse.gef.requests.ChangeBoundsRequest)
    */
   @Override
   protected void showChangeBoundsFeedback( ChangeBoundsRequest request )
   {
      // This must come before getDragSourceFeedbackFigure, which builds the figure on first use,
      // and createDragSourceFeedbackFigure reads this list to decide whether to link to the
      // parent.
      dragSelectedEditParts = request.getEditParts();
      if( getDragSourceFeedbackFigure() instanceof TreeNodeFigure ) {
         TreeNodeFigure dragFigure = (TreeNodeFigure) getDragSourceFeedbackFigure();
         TreeNodeFigure srcFigure = (TreeNodeFigure) ((GraphicalEditPart)getHost()).getFigure();
         dragFigure.setBase( srcFigure.getBase() );
         // A horizontal drag stretches the main width by the move delta in logical units, and the
         // height stays the same. If 20 device pixels map to 40 logical units, a width of 100
         // becomes 140.
         dragFigure.setMainSize( new Dimension( srcFigure.getMainSize().width + MapModeUtil.getMapMode( dragFigure ).DPtoLP( request.getMoveDelta().x ), srcFigure.getMainSize().height ) );
         dragFigure.layout();
      } else {
         super.showChangeBoundsFeedback( request );
      }
   }
   
   /**
    * Replaces the default feedback figure with the tree node and attaches it
    * to the feedback layer. This figure is used if a node is being moved
    * or reparented.
    * @return the feedback figure
    */
   protected IFigure createDragSourceFeedbackFigure()
   {
      TreeNodeEditPart tnep = getTreeNodeEditPart();
      // Connect to the parent's drag figure only if the parent is dragged too
      TreeNodeEditPart parentTnep = TreeEditUtil.getParent( getTreeNodeEditPart() );
      // The drag figure is linked to the parent's drag figure only when the parent is part of the
      // same drag; otherwise any earlier link is removed.
      if ( parentTnep != null && dragSelectedEditParts != null && dragSelectedEditParts.contains( parentTnep ) ){
         ConnectionAnchor constantAnchor = parentTnep.getDragFigure().getSourceConnectionAnchorAt( null );
         tnep.getDragFigure().setSourceConnection( constantAnchor, 1, DiagramUtil.isMarkovNode( parentTnep ) || DiagramUtil.isOnMarkovTree( parentTnep ), tnep.isClone() );
      } else {
         tnep.getDragFigure().removeSourceConnection();
      }
      
      addFeedback( tnep.getDragFigure() );
      
      return tnep.getDragFigure();
   }
   
   /**
    * Returns the bounds of the initial drag feedback.
    * @return bounds for the initial drag feedback
    */
   protected Rectangle getInitialFeedbackBounds()
   {
      // The initial feedback covers the shelf and marker, not the whole figure.
      return getTreeNodeEditPart().getTreeNodeFigure().getShelfWithMarkerBounds();
   }

   @Override
   protected IFigure getFeedbackLayer()
   {
       // The feedback goes on the unprintable decoration layer, so it never appears in printed
       // output.
       return getLayer("Decoration Unprintable Layer");
   }
   
   @Override
   protected Command getMoveCommand( ChangeBoundsRequest request )
   {
      // Only the primary selection builds the move; the others return null, so the parent gets one
      // request for the whole group.
      if( this.getHost().getSelected() == EditPart.SELECTED_PRIMARY ) {
         // The primary selection asks the parent to move all selected nodes.
        ChangeBoundsRequest moveRequest = new ChangeBoundsRequest( "move children" );
        moveRequest.setEditParts( request.getEditParts() );
        moveRequest.setMoveDelta( request.getMoveDelta() );
        moveRequest.setSizeDelta( request.getSizeDelta() );
        moveRequest.setLocation( request.getLocation() );
        moveRequest.setExtendedData( request.getExtendedData() );
        
        return this.getHost().getParent().getCommand( moveRequest );
      } else {
         return null;
      }
   }
   
   public boolean isDragAllowed(){
      // A node can be dragged only if its view is visible and it is not inside an external
      // subtree. An external subtree node can be dragged only while it has no children.
      return getTreeNodeEditPart().getNotationNode().isVisible() &&
             !SemanticUtil.isInExternalSubtree( getTreeNodeEditPart().getSemanticNode() ) &&
          (!SemanticUtil.isExternalSubtreeNode( getTreeNodeEditPart().getSemanticNode() ) || getTreeNodeEditPart().getSemanticNode().getChildren().size() <= 0);
   }
   

}
