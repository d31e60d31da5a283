/*
 * Dialog that defines a change tracker in a tree document in one of three ways: it edits an
 * existing tracker, adds a new one, or converts a variable into a tracker. createDialogArea builds
 * the form, and okPressed checks it with isValid before addTracker runs one transactional command.
 * During a conversion, copyDefinitions walks the active tree and copies the matching variable
 * definitions to the tracker, recording each node in removingList; the command then strips those
 * definitions and swaps the variable for the tracker.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Define new Change Tracker dialog.
 */
abstract class TrackersDialog extends Dialog 
{
	// Nodes whose definitions of the converted variable are removed afterwards.
	private HashMap<TreeNode, Variable> removingList = new HashMap<TreeNode, Variable>();
	
	// Current TreeDocument.
	private TreeDocument treeDocument;
	private Text textNameID;
	private Text textDescription;
	private Button checkShow;
	private Text textComment;
	private Text textInitialValue;
	
	// The Variable that is being converted into a tracker.
	private Variable variable = null;
	/**
	 * Holds the tracker being edited or the target of a conversion, and is null when a new tracker
	 * is added; it selects the branch taken in createDialogArea and addTracker.
	 */
	private Tracker tracker;
	
	public TrackersDialog(Shell parentShell, TreeDocument treeDocument, Tracker tracker) 
	{
		super(parentShell);
		this.treeDocument = treeDocument;
		this.tracker = tracker;
		// Adds SWT.RESIZE to the default style, so the 500x500 size set in configureShell can
		// still be changed by the user.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	/**
	 * Sets conversion mode: a non-null variable makes addTracker move its definitions to the
	 * tracker and remove the variable from the document.
	 */
	private TrackersDialog(Shell parentShell,TreeDocument treeDocument, Tracker tracker, Variable variable) 
	{
		this (parentShell, treeDocument, tracker);
		this.variable = variable;
	}	
	
	@Override
	protected void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);
		newShell.setText(Messages.dlg_TrackersDialog_AddChangeTracker);
		newShell.setSize(500, 500);		
	} 
	
	@Override
	protected Control createDialogArea(Composite parent) 
	{
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));
		
		textNameID = DialogUtilities.createTextBoxAndLabel(container, Messages.dlg_TrackersDialog_Name+": ");
		
		textDescription = DialogUtilities.createTextBoxAndLabel(container, Messages.dlg_TrackersDialog_Description+": ");
		
		textComment = DialogUtilities.createTextAreaAndLabel(container, Messages.dlg_TrackersDialog_Comment+": ");
		
		textInitialValue = DialogUtilities.createTextBoxAndLabel(container, Messages.dlg_TrackersDialog_InitialValue+": ");
		// The default text "0.0" already passes the number check in isValid.
		textInitialValue.setText(String.valueOf(0d));

		checkShow = DialogUtilities.createCheckBox(container, Messages.dlg_TrackersDialog_ShowInTree, false, 2);

		// When editing, every field is filled from the tracker and the default is overwritten.
		// Only a brand-new tracker gets a generated name ID; a conversion starts with an empty
		// name, which isValid rejects until one is typed.
		if (tracker != null) 
		{
			fillFields();
		}
		else if (variable == null)
		{
			textNameID.setText(SemanticUtil.generateTrackerNameID(treeDocument));			
		}
		
		return container;
	}
	
	@Override
	protected void okPressed() 
	{
		// If validation fails, super.okPressed is never reached, so the dialog stays open for the
		// user to correct the field named in the warning.
		if (!isValid()) 
		{
			return;
		}
		
		// Runs before the dialog closes, while the text widgets still exist to be read.
		addTracker();		
		super.okPressed();
	}
	
	/**
	 * @return new instance of tracker.
	 */
	private Tracker createTracker ()
	{
		// Builds a fresh tracker from the form. Double.parseDouble cannot fail here because
		// isValid has already accepted the initial value.
		Tracker tracker = TreeFactory.eINSTANCE.createTracker();
		tracker.setNameID(textNameID.getText());
		tracker.setLabel(textDescription.getText());
		tracker.setComment(textComment.getText());
		tracker.setDefaultValue(Double.parseDouble(textInitialValue.getText()));
		tracker.setShowInTree(checkShow.getSelection());
		
		return tracker;
	}
	
	/**
	 * @return <b>true</b> if the tracker instance is valid, or <b>false</b> otherwise.
	 */
	private boolean isValid()
	{
		// Only an exactly empty string is rejected; a name made of spaces passes this check.
		if (textNameID.getText().equals(""))
		{
			MessageDialog.openWarning(getShell(), Messages.dlg_TrackersDialog_Error, Messages.dlg_TrackersDialog_FillTheNameIDField);
			return false;
		}

		// Checks the name against the variable being converted if there is one, otherwise against
		// the edited tracker, or null for a new tracker.
		if (!SemanticUtil.isUniqueNameVariableTrackerTableDist(treeDocument, textNameID.getText(), variable != null ? variable : tracker))
		{
			MessageDialog.openWarning(getShell(), Messages.dlg_TreeElementsCellModifier_NameUniqueness, Messages.dlg_TreeElementsCellModifier_TheNameAlreadyExists);
			return false;
		}

		try {
			// Accepts any text that Double.parseDouble takes, such as "2.5", "1e3" or " 4 " with
			// surrounding blanks. "abc" throws NumberFormatException and shows the warning.
			Double.parseDouble(textInitialValue.getText());
		}
		catch (Exception e){
			MessageDialog.openWarning(getShell(), Messages.dlg_TrackersDialog_Error, Messages.dlg_TrackersDialog_InitialValueShouldBeARealNumber);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Fill the modified tracker instance into the corresponding tracker definition components.
	 */
	private void fillFields() 
	{
		textNameID.setText(tracker.getNameID());
		textDescription.setText(tracker.getLabel());
		textComment.setText(tracker.getComment());
		textInitialValue.setText(String.valueOf(tracker.getDefaultValue()));
		checkShow.setSelection(tracker.isShowInTree());
	}
	
	/**
	 * Convert the variable into the tracker and move its definitions, or replace / add the tracker.
	 */
	private void addTracker () 
	{
		// Puts every model change into one command on the document's editing domain, so a
		// conversion or edit is applied as a single transactional step.
		AbstractTransactionalCommand command = new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(treeDocument), Messages.dlg_TrackersDialog_DefineVariable, Collections.EMPTY_LIST)
		{
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) 
			{
				if (variable != null)
				{
					// Cleared so that entries from an earlier run of this command are not removed
					// again.
					removingList.clear();
					//loop through definitions of the active tree
					if (treeDocument.getActiveRootNode() != null)
						copyDefinitions(treeDocument.getActiveRootNode(), variable, tracker);
						
					// Removal waits until the walk has finished, so no node's definitions list is
					// changed while copyDefinitions is iterating over it.
					for (Map.Entry<TreeNode, Variable> vKey : removingList.entrySet())
					{
						SemanticUtil.removeVariableDefinition(vKey.getKey(), vKey.getValue());	
					}

					// Unlike the other two branches, this one updates the dialog's own tracker in
					// place instead of building a new one with createTracker.
					tracker.setNameID(textNameID.getText());
					tracker.setLabel(textDescription.getText());
					tracker.setComment(textComment.getText());
					tracker.setDefaultValue(Double.parseDouble(textInitialValue.getText()));
					tracker.setShowInTree(checkShow.getSelection());
					
					treeDocument.getTrackers().add(tracker);
					treeDocument.getVariables().remove(variable);
					
				}
				else if (tracker != null)
				{
					// Replaces the edited tracker at its own index, keeping list order. The
					// tracker must be in the document's list; otherwise indexOf returns -1 and set
					// throws.
					treeDocument.getTrackers().set(treeDocument.getTrackers().indexOf(tracker), createTracker ());
				}
				else
				{
					treeDocument.getTrackers().add(createTracker());
				}
				
				return CommandResult.newOKCommandResult();
			}
			
			
		};
		
		IStatus status;
		try {
			// Any ExecutionException is turned into an error status, so both kinds of failure
			// reach the same error dialog below.
			status = OperationHistoryFactory.getOperationHistory().execute(command, null, null);
		} catch (ExecutionException e) {
			status = new Status (IStatus.ERROR, "com.dradalia.treeagepro.ui", e.getLocalizedMessage(), e);
		}
		
		if (!status.isOK()) {
			MessageDialog.openError(getShell(), Messages.dlg_AddTreeVariableDialog_BadStatus, status.getMessage());
			return;
		}
		
	}
	
	/**
	 * Copy the variable's definitions in the subtree as tracker definitions.
	 */
	private void copyDefinitions (TreeNode node, Variable v, Tracker tracker)
	{
		for (Iterator iterator = node.getDefinitions().iterator(); iterator.hasNext();) 
		{
			VariableDefinition varDef= (VariableDefinition) iterator.next();
			// Names are matched case-insensitively, so a definition of "cost" matches a variable
			// named "Cost".
			if (varDef.getVariable().equalsIgnoreCase(v.getNameID()))
			{
				//create new tracker definition out of it
				SemanticUtil.defineTracker(node, tracker, String.valueOf(varDef.getValue()), varDef.getComment());
				// The map is keyed by node, so several matching definitions on one node produce a
				// single entry.
				removingList.put(node, v);
			}	
		}
					
		for (Iterator i = node.getChildren().iterator(); i.hasNext();) 
		{
			TreeNode child = (TreeNode) i.next();
			copyDefinitions(child, v, tracker);
		}

	}

}
