/*
 * A diagram action that sends a "detach_clone" request and tells its target whether to create a
 * detached copy of a clone. If the flag was preset, createTargetRequest writes it into the
 * request's extended data. Otherwise doRun asks the user with a Yes/No/Cancel dialog before each
 * run. Cancel stops the run; any other answer is stored under the same key before delegating to
 * the superclass.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.Request;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class DetachCloneAction extends SimpleDiagramAction {

	/**
	 * When null, the user is asked on every run; when set, this answer is used and no dialog
	 * appears.
	 */
	private Boolean keepDetached;
	
	public static final String ID = "detachClone";
	
	public DetachCloneAction(IWorkbenchPage page) {
		super(page);
        setId(ID);
        setText(Messages.cmd_DetachCloneAction_label);
        setDescription(Messages.cmd_DetachCloneAction_desc);
        setRequestType("detach_clone");
	}

	/**
	 * Same id, labels and request type as the page constructor; only the superclass argument
	 * differs.
	 */
	public DetachCloneAction(IWorkbenchPart part) {
		super(part);
        setId(ID);
        setText(Messages.cmd_DetachCloneAction_label);
        setDescription(Messages.cmd_DetachCloneAction_desc);
        setRequestType("detach_clone");
	}

    public void setKeepDetached(Boolean keepDetached) {
        this.keepDetached = keepDetached;
    }
    
    /**
     * Asks user whether to create a detached copy, or not.
     * @return index of the pressed button: 0 = yes, 1 = no, 2 = cancel
     */
    protected int questionResult() {
		String[] options = new String[] { 
				IDialogConstants.YES_LABEL, 
				IDialogConstants.NO_LABEL,
				IDialogConstants.CANCEL_LABEL
			};
	    
   		MessageDialog dialog = new MessageDialog(
   				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
   				Messages.dlg_Clone_confirmDetach_title,			//dialog title
   				null,										    // MessageDialog title image
   				Messages.dlg_Clone_confirmDetach_text, 			//dialog body text
   				MessageDialog.QUESTION, 						//dialog type
   				options, 										// Button options
   				0												// Default selected index
			);
   		
   		return dialog.open();
   }

    @Override
    protected void doRun(IProgressMonitor progressMonitor) {
        Request request = getTargetRequest();
        
        // For example, with no preset flag, pressing No (index 1) stores false and the request
        // still runs.
        if (keepDetached == null) {
        	int questionResult = questionResult();
        	
            //if user cancels, stop doRun method
            if (questionResult == 2)
                return;
            
            // Yes (0) gives true; any other non-cancel index gives false.
            request.getExtendedData().put("treeagepro.param.createDetachedCloneCopy", questionResult == 0);
        }
        
        super.doRun(progressMonitor);
    }

	@Override
    protected Request createTargetRequest() {
    	Request request = super.createTargetRequest();
        if (keepDetached != null) {
        	request.getExtendedData().put("treeagepro.param.createDetachedCloneCopy", keepDetached);
        }
		return request;
	}

	/**
	 * Both overrides return true, opting in to the superclass's history and selection listening.
	 */
	@Override
	protected boolean isOperationHistoryListener() {
		return true;
	}

	@Override
	protected boolean isSelectionListener() {
		return true;
	}

}
