package com.dradalia.treeagepro.ui.editors.diagram.parsers;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Parser used in the direct edit manager of the host element
 * with a different content assist processor.
 * <p>
 * This implementation uses a content assist processor specific to the editing of parameters in formulas
 */

public class ParseableFormulaParser extends ParseableParser {

	public ParseableFormulaParser(EStructuralFeature feature) {
		super(feature);
	}
	
	
	public ParseableFormulaParser(EStructuralFeature feature, Object expectedType) {
		super(feature, expectedType);
	}

	
	/**
	 * Builds a new processor on each call, replacing the inherited one. If the element does not
	 * adapt to TreeNode, the processor receives null.
	 */
	@Override
	public IContentAssistProcessor getCompletionProcessor( IAdaptable element ) {	
		
		// Get the tree node 
		EObject treeNode = (EObject) element.getAdapter(TreeNode.class);
		
		// Return this custom content assist processor for use by the direct edit mgr
		return new ParseableContentAssistProcessor(treeNode);
		
	}

	
	
}
