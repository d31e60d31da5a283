/*
 * Report editor input whose context is an EMF object; it adds the workbench editor-input contract
 * to the shared report input. Constructors pass straight to the superclass, either from a context
 * object, report id and file handle, or from another input with a new report id. The input reports
 * itself as non-existent and non-persistable, with no image, tooltip or adapters.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.report.EObjectReportInput;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

public class EObjectReportEditorInput extends EObjectReportInput implements IReportContextEditorInput<EObject> {

    public EObjectReportEditorInput(EObject contextObject, String reportId, long fileHandle) {
        super(contextObject, reportId, fileHandle);
    }

    public EObjectReportEditorInput(EObjectReportEditorInput input, String reportId) {
        super(input, reportId);
    }

    public EObjectReportEditorInput(EObjectReportEditorInput input, String reportId, long fileHandle) {
    	super(input, reportId, fileHandle);
    }


	@Override
    public boolean exists() {
	    return false;
    }

	@Override
    public ImageDescriptor getImageDescriptor() {
	    return null;
    }

	@Override
	public String getToolTipText() {
		return "";
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}
	
}
