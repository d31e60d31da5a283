/*
 * Command handler that opens the Markov model wizard dialog only when the license mode check
 * passes; otherwise the command does nothing.
 */
package com.dradalia.treeagepro.ui.markov;

import com.dradalia.treeagepro.ui.markov.wizard.MarkovModelWizardDialog;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public final class NewMarkovModelWizardHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (LicenseModeUtil.isActiveMaintenanceOrAnnual(true)) {
			new MarkovModelWizardDialog().open();
		}
		// The handler produces no result value.
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
