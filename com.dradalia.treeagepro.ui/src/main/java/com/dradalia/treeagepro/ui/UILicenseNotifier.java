/*
 * Tells the user once that the license is invalid, then restarts the platform. notifyInvalid waits
 * for the usage latch and schedules a UI job. The job shows an information dialog and asks for a
 * privileged restart.
 */
package com.dradalia.treeagepro.ui;

import com.dradalia.treeagepro.core.util.PrivilegeUtils;
import com.dradalia.treeagepro.license.ILicenseNotifier;
import com.dradalia.treeagepro.usage.UsageDataCollector;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

public class UILicenseNotifier implements ILicenseNotifier {		
	/**
	 * Static, so the dialog appears at most once per run across all instances; it is read and set
	 * only inside the UI job.
	 */
	private static boolean notified;
	
	public void notifyInvalid() {
		try {
			// Waits until usage data is sent or 30 seconds pass; the result is ignored, so the job
			// runs either way.
			UsageDataCollector.USAGE_SENT.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag and skips the notice entirely.
			Thread.currentThread().interrupt();
			return;
		}
		
		new UIJob("DradaLia Pro restart...") { //$NON-NLS-1$
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				if (notified)
					return Status.OK_STATUS;
				
				notified = true;
					
				MessageDialog.openInformation(Display.getCurrent().getActiveShell(), Messages.ApplicationWorkbenchAdvisor_licenseInvalidTitle, 
						Messages.ApplicationWorkbenchAdvisor_licenseInvalidMessage);
					
				
				PrivilegeUtils.restartPlatformPrivileged(true);
				
				return Status.OK_STATUS;
			}
		}.schedule();		
	}
		
			
}
