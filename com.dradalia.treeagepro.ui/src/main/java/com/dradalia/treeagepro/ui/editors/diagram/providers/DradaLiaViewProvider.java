/*
 * Maps GMF view requests for tree documents to the view factory classes that build them. The
 * constructor fills one lookup table from string hints to factory classes, covering each node type
 * except the anonymous one, each node subtype, and fixed hints for document panels, node
 * decorations, text shapes and terminal columns. Diagram views are chosen by diagram kind and node
 * views by semantic hint alone.
 */
package com.dradalia.treeagepro.ui.editors.diagram.providers;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.ui.editors.diagram.viewfactories.TerminalColumnViewFactory;
import com.dradalia.treeagepro.ui.editors.diagram.viewfactories.TreeBasicNodeViewFactory;
import com.dradalia.treeagepro.ui.editors.diagram.viewfactories.TreeDocumentTreeViewFactory;
import com.dradalia.treeagepro.ui.editors.diagram.viewfactories.TreeDocumentViewFactory;
import com.dradalia.treeagepro.ui.editors.diagram.viewfactories.TreeNodeViewFactory;
import com.dradalia.treeagepro.ui.editors.diagram.viewfactories.TreeTextShapeViewFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gmf.runtime.diagram.core.providers.AbstractViewProvider;
import org.eclipse.gmf.runtime.diagram.core.view.factories.DiagramFactory;
import org.eclipse.gmf.runtime.diagram.core.view.factories.ViewFactory;
import org.eclipse.gmf.runtime.notation.View;

public class DradaLiaViewProvider extends AbstractViewProvider {

	/**
	 * Filled once in the constructor and only read afterwards; a later put with the same key
	 * replaces the earlier factory.
	 */
	private final Map<String, Class<? extends ViewFactory>> views = new HashMap<String, Class<? extends ViewFactory>>();
	

	/**
	 * Keys must match hints used elsewhere, for example "TerminalCell" and "ExpectedValue" in
	 * DradaLiaParserProvider.
	 */
	public DradaLiaViewProvider() {
		views.put("TreeDocument_Tree", TreeDocumentTreeViewFactory.class);
        
        // Node views asked for by the semantic class name (loaded and attached subtrees) use it too.
        views.put("TreeNode", TreeNodeViewFactory.class);
        // Keys are the string forms of the enum constants, so a new node type gets a tree node
        // view without further edits here.
        for(NodeType type : NodeType.values()) {
            if(type != NodeType.ANONYMOUS_NODE){
                views.put(type.toString(), TreeNodeViewFactory.class);                
            }
        }

	    // Subtypes map to the same factory as types, so a subtype hint that matches a type name
	    // leaves the entry unchanged.
	    for(NodeSubtype subtype : NodeSubtype.values()){
	        views.put(subtype.toString(), TreeNodeViewFactory.class);
	    }
        
        views.put("TreeDocument_Notes", TreeBasicNodeViewFactory.class);
        views.put("TreeExpectedValues", TreeBasicNodeViewFactory.class);
        views.put("TreeTables", TreeBasicNodeViewFactory.class);

        views.put("TreeNode_Label", TreeBasicNodeViewFactory.class);
        views.put("TreeNode_Probability", TreeBasicNodeViewFactory.class);
        views.put("TreeNode_Variables", TreeBasicNodeViewFactory.class);
        views.put("TreeNode_Collapser", TreeBasicNodeViewFactory.class);
        views.put("TreeNode_CloneMasterIndex", TreeBasicNodeViewFactory.class);
        views.put("TreeNode_CommentsFlag", TreeBasicNodeViewFactory.class);
        
        views.put("ExpectedValue", TreeTextShapeViewFactory.class);
        views.put("Table", TreeTextShapeViewFactory.class);
        
        // Header and body cells of the terminal column share one factory.
        views.put("TerminalCell", TerminalColumnViewFactory.class);
        views.put("TerminalHeader", TerminalColumnViewFactory.class);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Class<? extends DiagramFactory> getDiagramViewClass(IAdaptable semanticAdapter, String diagramKind) {
		// Only the TreeDocument diagram kind is supplied; any other kind, including null, falls
		// through to null.
		if ("TreeDocument".equals(diagramKind)) {
			// The cast goes through the raw Class type because the generic bound cannot be checked
			// at compile time.
			return (Class<? extends DiagramFactory>) (Class) TreeDocumentViewFactory.class;
		}
		return null;
	}

	protected Class<? extends ViewFactory> getNodeViewClass(IAdaptable semanticAdapter, View containerView, String semanticHint) {
		// The semantic adapter and container view are ignored; an unknown or null hint gives null.
		return views.get(semanticHint); 
	}
	
}
