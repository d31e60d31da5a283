/*
 * Lets users edit a node's variable definitions in a tree viewer. canModify gates edits on license
 * mode, rollback state and the edited property, and getValue fills the cell editor from a
 * VariableDefinition. modify turns the edited text or checkbox into an undoable transactional
 * command. For value and comment edits it resolves the variable and the target tree node from the
 * TreeItem and its parent item, then either removes the existing definition or redefines it
 * through SemanticUtil. setNode must run before modify whenever the parent item carries no
 * TreeNode, because that path falls back to the stored edit part.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables;

import com.google.common.base.Strings;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.RecentExpressionsHelper;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomCellModifier;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.TreeItem;

public class VariablesNodeCellModifier extends CustomCellModifier {
	
	/**
	 * Fallback source of the semantic node when the parent tree item's data is not a TreeNode; set
	 * by setNode.
	 */
	private TreeNodeEditPart node;
	/**
	 * Editor that was active when setNode last ran; used here only to block edits while it is in
	 * rollback.
	 */
	private TreeDiagramEditor treeDiagram;
	
	
	@Override
	public boolean canModify(Object element, String property) {
		// Edits are refused outright when the license forbids editing or the captured editor is
		// rolling back.
		if (!LicenseModeUtil.canEdit() || (treeDiagram != null && treeDiagram.isRollback()))
			return false;
			
		// Definitions allow value edits, and comment edits unless disabled during traverse, but
		// only when they already hold a non-null, non-empty expression.
		if (element instanceof VariableDefinition &&
			(property.equals("value") || !isDisabledDuringTraverse() && property.equals("comment"))) {
			
			String exp = ((VariableDefinition) element).getValue();
	        
			if (exp == null || exp.isEmpty())
				return false;
			                     
			return true;
		}
		
		// Because && binds tighter than ||, these are two separate cases: a bare variable accepts
		// a value edit, and any Parseable accepts a debug toggle.
		if (element instanceof Variable && property.equals("value") || element instanceof Parseable && property.equals("debug"))
            return true;
        
		return false;
	}

	@Override
	public Object getValue(Object element, String property) {
		// Non-definition elements, such as bare variables, show an empty cell; any property other
		// than value or debug falls to the comment.
		if (element instanceof VariableDefinition) {
			VariableDefinition vd = (VariableDefinition) element;
			switch (property) {
			case "value":
				return vd.getValue();
			case "debug":
				return vd.isDebug();
			default: //comment
				return vd.getComment();
			}		
		}		
		return "";
	}

	@Override
	public void modify(Object element, String property, final Object value) {
		// The viewer passes the TreeItem rather than the model element; its data holds a
		// VariableDefinition, Variable or String, and its parent item's data gives the owning
		// node.
		if (element == null || !(element instanceof TreeItem))
			return;
		
		TreeItem item = (TreeItem) element;
		Object data = item.getData();

        boolean isValue = property.equals("value");
        
        
        // Debug is handled before trimming because its value is a Boolean, not text.
        if (property.equals("debug")) {
        	changeDebug((Parseable) data, value);
        	return;
        }

		// Non-string values become null, and strings are trimmed, so " x+1 " matches a stored
		// "x+1" in the check below.
		final String newExpression = value instanceof String ? ((String) value).trim() : null;
		
		boolean remove = false;
        
		// Unchanged text returns early, so no empty command enters the undo history.
		if (data instanceof VariableDefinition) {
        	if (isValue && newExpression.equals(((VariableDefinition)data).getValue()) 
        			|| !isValue && newExpression.equals(((VariableDefinition)data).getComment()))
				return;
        	
        	// an empty value removes the existing definition
        	remove = Strings.isNullOrEmpty(newExpression) && isValue;
		} else {
			// Without an existing definition a comment has nothing to attach to: non-empty comment
			// text shows an error, and an empty value is ignored rather than creating a
			// definition.
			if (!isValue) {
				if (newExpression != null && !newExpression.isEmpty())
					MessageDialog.openError(item.getParent().getShell(), Messages.VariablesNodeCellModifier_Error, Messages.VariablesNodeCellModifier_DefinitionCannotBeEmpty);
				return;
			} else if (newExpression == null || newExpression.isEmpty())
				return;			
		}
		
		Object parentData = item.getParentItem().getData();
		
		final TreeNode treeNode = parentData instanceof TreeNode ? (TreeNode) parentData : this.node.getSemanticNode();
        
		String varName;
		// A String item names the variable, and a definition supplies its variable reference; a
		// Variable item needs no name lookup.
		if (data instanceof Variable)
			varName = null;
		else if (data instanceof String)
			varName = (String) data;
		else
			varName = ((VariableDefinition) data).getVariable();
		
		Variable tmpv = data instanceof Variable ? (Variable) data : treeNode.getDocument().findVariable(varName);
		
		final Variable variable = tmpv;
		
		// Existing definition of this variable on the node, or null when the node does not define
		// it yet.
		final VariableDefinition varDef = treeNode.findVariableDefinition(variable);
		
		// The field not being edited is carried over from the existing definition, so editing the
		// comment keeps the value and editing the value keeps the comment.
		final String actualExp = isValue ? newExpression : varDef.getValue();
		final String actualComment = !isValue ? newExpression : (varDef != null ? varDef.getComment() : null);
			
		
		IStatus status;
		
		// remove is assigned more than once, so it is not effectively final; this copy lets the
		// anonymous command capture it.
		boolean onRemove = remove;
		try {
			// Running through the operation history makes the change undoable and executes it
			// inside the node's editing-domain transaction.
			status = OperationHistoryFactory.getOperationHistory()
				.execute(new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(treeNode), 
					Messages.VariablesNodeCellModifier_AVariableDefinitionModification, Collections.EMPTY_LIST) {
					
					@Override
		            protected CommandResult doExecuteWithResult(
		                    IProgressMonitor progressMonitor, IAdaptable info)
		                    throws ExecutionException {    			    			
		    			
		    			if (onRemove) {
		    				if (varDef != null)
		    				treeNode.getDefinitions().remove(varDef);
		    			}

		    				
		    			if (!onRemove) {
							// On success the new expression is pushed onto the recent-expressions
							// list.
							VariableDefinition defined = SemanticUtil.defineVariable(treeNode, variable, actualExp, actualComment, true);
							if (defined != null)
								RecentExpressionsHelper.push(defined.getValue());
		    			}
		    				
						return CommandResult.newOKCommandResult();
		            }
						
			}, null, null);
		} catch (ExecutionException e) {
			// Execution failure becomes an error status, so both failure paths reach the same
			// dialog.
			status = new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui", Messages.VariablesNodeCellModifier_AVariableDefinitionModification, e);
						
		}

		if (!status.isOK()) {
			MessageDialog.openError(item.getParent().getShell(), Messages.VariablesNodeCellModifier_Error, status.getMessage());
		}
			
    				
	}


	/**
	 * Sets a Parseable's debug flag in an undoable transaction; non-Boolean values, and values
	 * equal to the current flag, are ignored without creating a command.
	 */
	public static void changeDebug(final Parseable data, final Object value) {
		if (!(value instanceof Boolean) || data.isDebug() == (Boolean)value)
			return;
			
		
		try {
			OperationHistoryFactory.getOperationHistory()
				.execute(new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(data), 
					Messages.VariablesNodeCellModifier_AVariableDefinitionModification, Collections.EMPTY_LIST) {
					
					@Override
		            protected CommandResult doExecuteWithResult(
		                    IProgressMonitor progressMonitor, IAdaptable info)
		                    throws ExecutionException {    			    			
		    			
		    			data.setDebug((Boolean)value);
		    				
						return CommandResult.newOKCommandResult();
		            }
			}, null, null);
		} catch (ExecutionException e) {
			e.printStackTrace();
			LoggingUtil.getLog().error("Error setting debug property", e);
		}
	}

	public void setNode(TreeNodeEditPart node) {
		// Also captures the active diagram editor, which canModify consults for rollback state.
		this.node = node;
		treeDiagram = EditorsUtil.getActiveTreeDiagramEditor();
	}

}
