/*
 * Message dialog that shows the license agreement. The first constructor makes it an agree/decline
 * question; the second makes it a single-button Close information box. createCustomArea shows the
 * bundled license.html in an embedded browser when one can be created, and otherwise shows
 * license.txt in a read-only wrapping text field. A static flag shared by every instance records
 * the result of the browser probe.
 */
package com.dradalia.treeagepro.license.ui;

import com.dradalia.treeagepro.license.ui.l10n.Messages;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.LoggerFactory;

final class LicenseAgreementDialog extends MessageDialog
{

	/**
	 * Runs on the UI thread through syncExec and reports in browserAvailable whether a Browser
	 * widget can be constructed, disposing the test instance at once. Any Throwable during
	 * construction just leaves the flag false.
	 */
	static final class BrowserProbe implements Runnable
	{
		boolean browserAvailable = false;

		@Override
		public void run()
		{
			Browser browser = null;
			try
			{
				browser = new Browser(Display.getDefault().getActiveShell(), SWT.NONE);
				browserAvailable = true;
			}
			catch (Throwable t)
			{}
			finally
			{
				if (browser != null)
					browser.dispose();
				browser = null;
			}
		}
	}

	/**
	 * Static flag: true means the next dialog must probe, and it becomes false once a probe
	 * succeeds.
	 */
	private static boolean useBrowser = true;

	public LicenseAgreementDialog(Shell parentShell)
	{
		// Button index 0 (Yes plus the agree text) is the default; callers read the pressed index
		// from open().
		super(parentShell, Messages.LicenseAgreementConfirmation_title, null, Messages.LicenseAgreementConfirmation_message, QUESTION,
				new String[] { IDialogConstants.YES_LABEL + Messages.LicenseAgreementConfirmation_IAgree, IDialogConstants.NO_LABEL }, 0);
	}

	public LicenseAgreementDialog(Shell parentShell, String title)
	{
		super(parentShell, title, null, Messages.dlg_LicenseAgreementConfirmation_RightClickToPrint, INFORMATION, new String[] { IDialogConstants.CLOSE_LABEL }, 0);

	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}

	@Override
	protected Control createCustomArea(Composite parent)
	{
		// Local choice for this dialog only; it stays true unless this dialog's own probe fails.
		boolean useBrowser = true;
		// The browser is probed until one could be created once; later dialogs skip the probe
		if (LicenseAgreementDialog.useBrowser)
		{
			BrowserProbe probe = new BrowserProbe();
			Display.getDefault().syncExec(probe);
			if (probe.browserAvailable)
				LicenseAgreementDialog.useBrowser = false;
			else
				useBrowser = false;
		}
		// The browser and the text fallback use the same fill layout with a 600x450 size hint.
		GridData gridData = GridDataFactory.fillDefaults().grab(true, true).hint(600, 450).create();

		if (useBrowser)
		{
			Browser browser = new Browser(parent, SWT.NONE);
			browser.setLayoutData(gridData);
			// Navigation to any location that does not end in license.html is cancelled in the
			// widget and handed to the system's default handler instead, so links open outside the
			// embedded view.
			browser.addLocationListener(LocationListener.changingAdapter(e ->
			{
				if (!e.location.endsWith("license.html"))
				{
					e.doit = false;
					Program.launch(e.location);
				}
			}));

			try
			{
				// toFileURL extracts the bundle entry to a file when needed so the browser gets a
				// real path. An IOException is rethrown unchecked.
				URL url = FileLocator.toFileURL(Platform.getBundle("com.dradalia.treeagepro.license").getEntry("/license.html"));
				browser.setUrl("file://" + url.getPath());
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}
		else
		{
			Text license = new Text(parent, SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
			license.setLayoutData(gridData);
			try
			{
				URL url = FileLocator.toFileURL(Platform.getBundle("com.dradalia.treeagepro.license").getEntry("/license.txt"));
				// license.txt is decoded as ISO-8859-1, so every byte maps to exactly one
				// character.
				license.setText(Files.readString(Path.of(new URI("file://" + url.getPath())), StandardCharsets.ISO_8859_1));
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
			catch (URISyntaxException e)
			{
				LoggerFactory.getLogger(LicenseAgreementDialog.class).error("", e);
			}
		}

		// The parent itself is returned because the widgets were added directly to it.
		return parent;
	}

}
