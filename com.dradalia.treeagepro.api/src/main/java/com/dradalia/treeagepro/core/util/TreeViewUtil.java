package com.dradalia.treeagepro.core.util;

import com.dradalia.model.tree.TreeNode;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gmf.runtime.diagram.core.util.ViewUtil;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.Size;
import org.eclipse.gmf.runtime.notation.View;

public final class TreeViewUtil {
	
	/**
	 * Holds one resolver per diagram, kept until removeViewsResolver. Most lookups below throw
	 * NullPointerException for a diagram never registered; getParent and findOriginalNode return
	 * null instead.
	 */
	private static final Map<Diagram,TreeDiagramViewsResolver> resolvers = new HashMap<Diagram,TreeDiagramViewsResolver>();
	
	public static void putViewsResolver( Diagram d ){
		TreeDiagramViewsResolver newResolver = new TreeDiagramViewsResolver( getTreeDocumentView(d) );
		resolvers.put( d, newResolver );
	}
	
	public static void removeViewsResolver( Diagram d ){
		if( resolvers.containsKey(d)){
			resolvers.get(d).deactivate();
			resolvers.remove(d);
		}
	}
	
	
	/**
	 * @return null if this is one of the elements at diagram top level (subtree root is root node too)
	 */
	public static Node getParent( Node nodeView ) {
		Node parent;
		// Any exception, including a missing resolver, becomes null. The caller then cannot tell a
		// top-level node from an unregistered diagram.
		try {
			parent = resolvers.get(nodeView.getDiagram()).getParent( nodeView );
		} catch( Exception e) {
			parent = null;
		}
		
		return parent; 
	}

	public static boolean isCollapsed( Node nodeView ){
		return resolvers.get(nodeView.getDiagram()).isCollapsed( nodeView );
	}
	
	public static boolean isCollapsible( Node nodeView ){
		return resolvers.get(nodeView.getDiagram()).isCollapsible( nodeView );
	}
	
	public static Node getActiveSubtree( View v) {
		return resolvers.get(v.getDiagram()).getActiveSubtree( v );
	}
	
	// TBD replace SemanticUtil.isClone method with that one?
	public static boolean isClone( Node node ) {
		return TreeDiagramViewsResolver.isClone( node );
	}
	
	public static Node findOriginalNode( Diagram d, TreeNode node ){
		TreeDiagramViewsResolver tdvr = resolvers.get(d);
		return tdvr == null ? null : tdvr.findOriginalNode(node);
	}
	
	
	/**
	 * @return visible children of a tree root (visible cloned children are returned as clone nodes)
	 */
	public static List<Node> getChildren( View treeRoot ){
		return resolvers.get(treeRoot.getDiagram()).getChildren( treeRoot );  
	}
	
	public static List<View> getAllNodes( Diagram d ){
		View document = getTreeDocumentView( d );
		// Returns the raw empty list when the diagram has no tree document view.
		return document == null ? Collections.EMPTY_LIST : document.getChildren();
	}
	
	
	public static int getGeneration( Node node ) {
		int generation = 0;
		Node iter = node;
		// Each ancestor adds its own gap plus one; the node's own gap is not counted. E.g. parent
		// gap 2 and root gap 0 give (2+1)+(0+1)=4.
		while ((iter = TreeViewUtil.getParent( iter )) != null ) {
			generation += getGenerationGap(iter) + 1;
		}
		return generation;
	}
	
	/**
	 * Unlike getGeneration, this starts from coordX and includes the node's own gap. E.g. coordX
	 * 1, node gap 1, and a parent that is a root with gap 0 give 1+1+1+0=3.
	 */
	public static int getGenerationOnMove( Node node, int coordX ){
		int generation = coordX;
		Node iter = node;
		
		do {
			generation += getGenerationGap(iter);
			iter = TreeViewUtil.getParent( iter );
				
			if (iter == null){
				break;
			}
			generation++;
			
		} while( true );
		
		return generation;
		
	}
	
	
	/**
	 * gap is calculated as width of layout constraint, warning: 0 = no gap
	 * @param node - view
	 * @return width of gap, 0 if node or its layout constraint is null
	 */
	public static int getGenerationGap(Node node) {
		if (node == null) return 0;
		// The layout constraint doubles as gap storage and must be a Size, or the cast throws.
		Size ss = (Size) node.getLayoutConstraint();
		if (ss == null) return 0;
		int gap = ss.getWidth();
		return gap;
	}
	
	
	/**
	 * set generation gap trough layout constraint,  warning: 0 = no gap
	 * @param node
	 * @param gap - width of gap
	 */
	public static void setGenerationGap(Node node, int gap) {
		Size ss = null;
		// A gap of zero or less stores no constraint, which getGenerationGap reads back as 0.
		if (gap > 0) {
			ss = NotationFactory.eINSTANCE.createSize();
			ss.setWidth(gap);
		}
		node.setLayoutConstraint(ss);
	}
	
	
	public static boolean isCloneMasterRoot( Node node ) {
		TreeNode tn = (TreeNode)(node.getElement());
		// A positive clone master index marks a master root.
		return (tn.getCloneMasterIndex() > 0 ? true : false);
	}
	
	public static boolean isCloneRoot( Node node ) {
		assert node.getElement() != null : "null element in model " + node;
		return SemanticUtil.isCloneRoot((TreeNode) node.getElement());
	}
	
	
	public static View getTreeDocumentView( Diagram diag ) {
		return diag == null ? null : ViewUtil.getChildBySemanticHint( diag, "TreeDocument_Tree" );
	}
	
	public static Node getRoot( View notation ){
		return getActiveSubtree(notation);
	}
	
	public static Node getNode( View notation ){
		return (notation instanceof Node && (((Node)notation).getElement() instanceof TreeNode)) ? (Node)notation : null;
	}
	
	public static IGraphicalEditPart getGraphicalEditPart( IGraphicalEditPart partInExtent ){
		View nv = (View)partInExtent.getNotationView().getElement();
		
		return (IGraphicalEditPart) partInExtent.getViewer().getEditPartRegistry().get( nv );
	}
	
	public static Collection<? extends Node> getClonesNodes( Diagram diagram ){
		return resolvers.get(diagram).getClonesNodes();
	}
	
	public static Collection<Node> getClonesEVs( Diagram diagram ){
		return resolvers.get(diagram).getClonesEVs();
	}
	
	public static View getTreeNodeForEV( Diagram diagram, View ev ){
		View tn = resolvers.get(diagram).getTreeNodeForEV( ev );
		// When no mapping exists, the element of ev is cast to View and returned.
		return tn != null ? tn : (View)ev.getElement();
	}
	
	public static void switchClones( Diagram diagram, boolean toppedgenerations ){
		resolvers.get(diagram).setClonesShoving( toppedgenerations );
	}
	
	/**
	 * the method is used for non-genex/shoved tree nodes to be sure accessing valid views of clone nodes (if some corresponding analysis data were added to clone tree nodes)
	 * @param notation tree node to operate (may be a clone one)
	 * @return real view of tree node (may differ for clone nodes)
	 */
	public static View getRealNodeView( View notation ){
		return notation instanceof CloneNode ? ((CloneNode)notation).original : notation;
	}
	
	public static void putTerminalCellTreeNode( Diagram diag, int row, View treeNode ){
		resolvers.get(diag).clonesRegistry.putTerminalCellTreeNode( row, treeNode );
	}
	
	public static View getTerminalCellTreeNode( Diagram diag, int row ){
		return resolvers.get(diag).clonesRegistry.getTerminalCellTreeNode( row );
	}
}
