/*
 * Command handler that opens the legal model wizard dialog only when
 * LicenseModeUtil.isActiveMaintenanceOrAnnual(true) passes; isEnabled always returns true, so the
 * license check happens only inside execute.
 */
package com.dradalia.treeagepro.ui.legal;

import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public final class NewLegalModelWizardHandler extends AbstractHandler {

	public NewLegalModelWizardHandler() {
		super();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (LicenseModeUtil.isActiveMaintenanceOrAnnual(true)) {
		    new LegalModelWizardDialog().open();
		}
	    return null;
	}
	
    @Override
    public boolean isEnabled() {
        return true;
    }	
}
