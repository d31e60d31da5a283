/*
 * Shows the license agreement in a message dialog, either as an agree/decline question or as a
 * read-only view with one close button. When the custom area is built, it first probes on the UI
 * thread whether an SWT Browser can be created. A successful probe clears a static flag, so later
 * dialogs skip it. A failed probe shows an error and switches to a plain-text fallback. The
 * browser path loads license.html from the license bundle, and the fallback reads license.txt into
 * a read-only Text.
 */
package com.dradalia.treeagepro.license.ui;

import com.dradalia.treeagepro.license.ui.l10n.Messages;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * License agreement confirmation dialog
 *
 */
public class LicenseAgreementConfirmation extends MessageDialog {

	/**
	 * Probe run through syncExec: ok turns true only if constructing a Browser did not throw, and
	 * the probe browser is disposed at once whether or not it was created.
	 */
	class CheckXullRunnerInThread implements Runnable {
		boolean ok = false;

		@Override
		public void run() {
			Browser browser = null;
			try {
				browser = new Browser(Display.getDefault().getActiveShell(), SWT.NONE);
				ok = true;
			} catch (Throwable t) {
				// no Xulrunner!
			} finally {
				if (browser != null) {
					browser.dispose();
				}
			}
		}
	}

	/**
	 * Shared by every instance; it stays true after a failed probe, so the probe and its error
	 * dialog repeat for each new dialog until one succeeds.
	 */
	private static boolean needBrowserCheck = true;

	public LicenseAgreementConfirmation(Shell parent) {
		// Button index 0 (yes/agree) is the default, and MessageDialog returns the pressed
		// button's index, so 0 means the user agreed.
		super(parent, Messages.LicenseAgreementConfirmation_title, null, Messages.LicenseAgreementConfirmation_message, MessageDialog.QUESTION,
				new String[] { IDialogConstants.YES_LABEL + Messages.LicenseAgreementConfirmation_IAgree, IDialogConstants.NO_LABEL }, 0);
	}

	/**
	 * Dialog to show the license agreement for reading only
	 *
	 * @param parent
	 * @param title
	 */
	public LicenseAgreementConfirmation(Shell parent, String title) {
		// Read-only variant: the prompt text replaces the question and the only button is close.
		super(parent, title, null, Messages.dlg_LicenseAgreementConfirmation_RightClickToPrint, MessageDialog.INFORMATION,
				new String[] { IDialogConstants.CLOSE_LABEL }, 0);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	protected Control createCustomArea(Composite parent) {

		boolean useBrowser = true;
		if (needBrowserCheck) {
			CheckXullRunnerInThread chrun = new CheckXullRunnerInThread();
			// syncExec blocks until run finishes, so chrun.ok is final when read below.
			Display.getDefault().syncExec(chrun);
			if (chrun.ok) {
				needBrowserCheck = false; // won't need to check anymore!!
			} else {
				MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.LicenseManagerStartup_Error,
						Messages.LicenseManagerStartup_InstallXullrunner);
				useBrowser = false;
			}
		}

		// Both widgets share this 500x400 hint and grab extra space, so the content grows when the
		// resizable dialog is enlarged.
		GridData agreementDataData = new GridData(SWT.FILL, SWT.FILL, true, true);
		agreementDataData.widthHint = 500;
		agreementDataData.heightHint = 400;
		if (useBrowser) {
			Browser agreementData = new Browser(parent, SWT.NONE);
			agreementData.setLayoutData(agreementDataData);
			try {
				Bundle bundle = Platform.getBundle("com.dradalia.treeagepro.license");
				URL url = bundle.getEntry("/license.html");
				// Resolves the bundle entry to a file URL so a plain file path can be handed to
				// the browser.
				url = FileLocator.toFileURL(url);
				agreementData.setUrl("file://" + url.getPath());
			} catch (IOException e) {
				// An unreadable agreement aborts building the dialog with an unchecked exception.
				throw new RuntimeException(e);
			}
		} else {
			// Fallback in case Xulrunner not installed.
			Text agreementData = new Text(parent, SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
			agreementData.setLayoutData(agreementDataData);
			try {
				Bundle bundle = Platform.getBundle("com.dradalia.treeagepro.license");
				URL url = bundle.getEntry("/license.txt");
				url = FileLocator.toFileURL(url);
				URI uri = new URI("file:////" + url.getPath());
				// Joins the file's lines with the platform line separator.
				final String text = Files.lines(Paths.get(uri))
						.collect(Collectors.joining(System.lineSeparator()));
				agreementData.setText(text);
			} catch (IOException e) {
				throw new RuntimeException(e);
			} catch (URISyntaxException e) {
				// A malformed URI is only logged, leaving the text widget empty.
				Logger logger = LoggerFactory.getLogger(LicenseAgreementConfirmation.class);
				logger.error("", e);
			}
		}

		// Returns the parent composite rather than the agreement widget.
		return parent;
	}

}
