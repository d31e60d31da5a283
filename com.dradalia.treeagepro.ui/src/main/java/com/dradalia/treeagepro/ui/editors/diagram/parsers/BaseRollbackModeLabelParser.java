package com.dradalia.treeagepro.ui.editors.diagram.parsers;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParserEditStatus;
import org.eclipse.gmf.runtime.common.ui.services.parser.ParserEditStatus;
import org.eclipse.gmf.runtime.emf.ui.services.parser.ISemanticParser;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/*
 * Labels for view elements can use this parser if the text changes based on whether
 * rollback mode is currently active or not.
 * 
 * Note: For this to work correctly, getParser should still use the parser registry for 
 * determining the parser to use. This class will then be responsible for retrieving the 
 * appropriate text based on if rollback mode is active or not.
 *
 */
public abstract class BaseRollbackModeLabelParser implements ISemanticParser {

	TreePreferences treePreferences;
	private TreeDocument tree;
	private TreeDiagramEditor treeDiagramEditor;
	
	/**
	 * Only a TreeDocument sets tree and the tree preferences. For any other EObject, both fields
	 * stay null.
	 */
	public BaseRollbackModeLabelParser(EObject tree) {
		if (tree instanceof TreeDocument) {
			this.tree = (TreeDocument) tree;
			setTreePreferences();
		}
	}
	
	/**
	 * Gets the TreeDiagramEditor where the node, that is being parsed, resides.
	 */
	TreeDiagramEditor getTreeDiagramEditor() {
		// The editor is cached only once found. While the active editor shows a different diagram,
		// this returns null and the lookup is repeated on the next call.
		if (treeDiagramEditor == null) {
			TreeDiagramEditor activeEditor = EditorsUtil.getActiveTreeDiagramEditor();
			if (activeEditor != null && activeEditor.getDiagram().getElement().equals(tree)) {
				treeDiagramEditor = activeEditor;
			}
		}
		return treeDiagramEditor;	
	}
	
	public TreePreferences getTreePreferences() {
		return treePreferences;
	}
	
	protected void setTreePreferences() {
		this.treePreferences = TreePreferencesRegistry.getTreePreferences(tree);
	}
	
	@Override
	public IContentAssistProcessor getCompletionProcessor(IAdaptable element) {
		return null;
	}
	
	@Override
	public String getEditString(IAdaptable element, int flags) {
		return retrieveString(element);
	}
	
	@Override
	public ICommand getParseCommand(IAdaptable element, String newString, int flags) {
		return null;
	}

	protected abstract String retrieveString(IAdaptable element);
	
	@Override
	public String getPrintString(IAdaptable element, int flags) {
		try
		{
			// Any exception while building the label yields an empty label, so a failing node does
			// not break the diagram refresh. getEditString has no such guard.
			return retrieveString(element);
		}
		catch(Exception e)
		{
			return "";
		}
	}
	
	@Override
	public boolean isAffectingEvent(Object event, int flags) {
		return false;
	}
	
	@Override
	public IParserEditStatus isValidEditString(IAdaptable element, String editString) {
		// These labels are read-only. Together with getParseCommand returning null, direct edit
		// never changes the model.
		return ParserEditStatus.UNEDITABLE_STATUS;
	}

	/**
	 * @param childNode node that we're getting the X value for
	 * @return column position (X value) for given node
	 */
	protected final int getColumnIndex(Node childNode) {
		// Assumes the node's layout constraint is a Bounds; any other constraint type throws
		// ClassCastException.
		return ((Bounds) childNode.getLayoutConstraint()).getX();
	}
	
	@Override
	public boolean areSemanticElementsAffected(EObject listener, Object notification) {
		return false;
	}

	@Override
	public List getSemanticElementsBeingParsed(EObject element) {
		return Collections.EMPTY_LIST;
	}
}
