/*
 * Background job that checks over HTTP, at most once a week, whether a newer product build has
 * been published, and shows an information dialog if so. It does nothing when the provisioning UI
 * has no repository tracker or when PrivilegeUtils reports a privileged user. The time the message
 * was last shown is kept in the workbench preference store, and it is written only after the
 * dialog has been shown. Every failure, whether network, parsing or version format, is swallowed,
 * and the job always returns OK.
 */
package com.dradalia.treeagepro.ui;

import com.dradalia.treeagepro.p2.P2Util;
import com.dradalia.treeagepro.core.util.PrivilegeUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;

/**
 * Job scheduled to check DradaLia Pro updates.
 * 
 */
public class UpdatesChecker extends Job {

	/**
	 * Creates a new instance of <code>UpdatesChecker</code>.
	 */
	public UpdatesChecker() {
		super("Checking DradaLia Pro updates...");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor
	 * )
	 */
	@Override
	public IStatus run(IProgressMonitor monitor) {

		// Either condition skips the whole check, so no network access happens in that case.
		if (P2Util.getProvisioningUI().getRepositoryTracker() == null
				|| PrivilegeUtils.isUserPrivileged()) {
			return Status.OK_STATUS;
		} else {
			String key = "p2.updates.workaround.lastDate";
			// Stays 0 when the preference is absent or not a number, because parseLong then
			// throws, so the first check always proceeds.
			long lastDate = 0;

			try {
				lastDate = Long
						.parseLong(PlatformUI.getPreferenceStore().getString(key));
			} catch (Exception e) {
				// ignore
			}
			// skip the check if the message was shown within the last week
			if (lastDate > System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000) {
				// The window is 7*24*60*60*1000 = 604,800,000 ms, which still fits in int
				// arithmetic before it is subtracted from the long clock.
				return Status.OK_STATUS;
			}

			try {
				// The base location can be overridden with the system property
				// com.dradalia.updatesLocation, and the fixed path is appended to it.
				URL url = new URL(System.getProperty("com.dradalia.updatesLocation", "http://updates.example") + "/_licensemgr/getBuild.asp");
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoOutput(false);
				con.setDoInput(true);
				// Caches are disabled so each check reads the current build info rather than a
				// stored response.
				con.setUseCaches(false);
				con.setDefaultUseCaches(false);
				con.connect();
				StringBuilder builder = new StringBuilder();
				BufferedReader reader =
						new BufferedReader(new InputStreamReader(con.getInputStream()));
				try {
					String line = null;
					while ((line = reader.readLine()) != null) {
						// Lines are trimmed and joined with no separator, so a tag split across
						// lines still reads as one string for getElementValue.
						builder.append(line.trim());
					}
				} finally {
					reader.close();
				}

				String version = getElementValue(builder, "<version>");
				Version dradaLiaVersion = new Version(version);
				// Only a strictly newer version than the bundle that defines the running product
				// triggers the message.
				if (dradaLiaVersion.compareTo(Platform.getProduct().getDefiningBundle()
						.getVersion()) > 0) {
					if (displayMessage("DradaLia Pro Updates",
							"A new DradaLia Pro release is available. Please visit vendor.example for more information.")) {
						// The timestamp is stored only when displayMessage returns true, so a run
						// that failed to show the dialog lets the next run try again.
						PlatformUI.getPreferenceStore().setValue(key,
								System.currentTimeMillis());
					}
				}
			} catch (Exception e) {
				// ignore
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * Returns the text between the first opening tag and the last matching closing tag. For
	 * example, "<r><version>2.1.0</version></r>" with "<version>" gives "2.1.0". An absent opening
	 * tag gives ""; an absent closing tag makes lastIndexOf return -1, substring throws, and run's
	 * catch swallows it.
	 */
	private String getElementValue(final StringBuilder buffer, final String tag) {
		int start = buffer.indexOf(tag);
		if (start == -1) return "";
		int end = buffer.lastIndexOf(tag.replace("<", "</"));
		return buffer.substring(start + tag.length(), end);
	}

	private boolean displayMessage(final String title, final String message) {
		try {
			// syncExec blocks this job thread until the user closes the dialog on the UI thread;
			// false is returned only if that call throws.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openInformation(null, title, message);
				}
			});
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
