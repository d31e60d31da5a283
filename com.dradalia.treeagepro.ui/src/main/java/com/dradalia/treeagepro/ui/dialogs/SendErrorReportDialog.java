/*
 * Shows one log entry's date, severity and message and, on confirmation, posts it as a multipart
 * form to an upload address, optionally with a PNG screen capture. okPressed takes the capture
 * while the dialog is hidden, then runs the upload in run() through ModalContext, with the
 * embedded progress part as the monitor. run reports failure by cancelling the monitor and putting
 * the error text in the task name. The progress part's done() reads this back and either shows the
 * error or closes the dialog as OK would. The capture is held in a field between these steps and
 * is disposed once the run returns.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.MultiPartFormOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.views.log.LogEntry;
import org.eclipse.ui.internal.views.log.SharedImages;

public class SendErrorReportDialog extends TitleAreaDialog implements IRunnableWithProgress {

	/**
	 * The base location can be overridden by a system property, and the upload path is always
	 * appended to it.
	 */
	private static final String SERVER_URL = System.getProperty("com.dradalia.errorReportLocation", "https://errors.example")
			+ "/support/uploads/errorReport.asp";
	/**
	 * Sent as the passwd form field with every report.
	 */
	private static final String SERVER_PWD = "<SERVER_PASSWORD>";

	private static final int DIALOG_WIDTH = 500, DIALOG_HEIGHT = 350;

	/** Whether to take and send a screen shot.	 */
	private Button checkSendPicture;
	/**
	 * Hidden until sending starts; its done() also decides whether the dialog closes or shows an
	 * error.
	 */
	private ProgressMonitorPart progress;
	private final LogEntry logEntry;
	/**
	 * Copied from the checkbox in okPressed because run executes off the UI thread, where SWT
	 * widgets may not be read.
	 */
	private boolean sendScreenShot;
	/**
	 * Set only while a send with a capture is in progress, then disposed and cleared in
	 * okPressed's finally block.
	 */
	private Image screeshot;

	public SendErrorReportDialog(Shell parentShell, LogEntry logEntry) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.logEntry = logEntry;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.dlg_SendErrorReportDialog_sendReportTitle);
		shell.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.SendErrorReportDialog_SentAnErrorReport);
		setMessage(Messages.SendErrorReportDialog_Description);

		Composite composite = (Composite) super.createDialogArea(parent);
		Composite logComposite = new Composite(composite, SWT.NONE); {
			logComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
			logComposite.setLayout(new GridLayout(2, false));
			new Label(logComposite, SWT.NONE).setText(Messages.SendErrorReportDialog_Date+ ": ");
			new Label(logComposite, SWT.NONE).setText(logEntry.getDate().toString());

			new Label(logComposite, SWT.NONE).setText(Messages.SendErrorReportDialog_Severity + ": ");
			Composite severityComposite = new Composite(logComposite, SWT.NONE); {
				GridLayout layout = new GridLayout(2, false);
				layout.marginHeight = 0;
				layout.marginWidth = 0;
				severityComposite.setLayout(layout);
				new Label(severityComposite, SWT.NONE).setImage(getLogEntryImage());
				new Label(severityComposite, SWT.NONE).setText(logEntry.toString());
			}

			new Label(logComposite, SWT.NONE).setText(Messages.SendErrorReportDialog_Message + ": ");
			Text messageText = new Text(logComposite, SWT.V_SCROLL |SWT.BORDER |SWT.WRAP |SWT.MULTI); {
				GridData layoutData = new GridData(GridData.FILL_BOTH);
				// A zero height hint keeps a long message from enlarging the dialog. FILL_BOTH
				// still gives the text the spare space, and the text scrolls within it.
				layoutData.heightHint = 0;
				messageText.setLayoutData(layoutData);
				messageText.setText(logEntry.getMessage());
				messageText.setEditable(false);
			}

			checkSendPicture = new Button(logComposite, SWT.CHECK); {
				checkSendPicture.setText(Messages.SendErrorReportDialog_SentAPictureOfTheScreen);
				GridData layoutData = new GridData(GridData.FILL_BOTH);
				layoutData.horizontalSpan = 2;
				checkSendPicture.setLayoutData(layoutData);
			}
			progress = new ProgressMonitorPart(logComposite, null) {
				@Override
				public void done() {
					// Cancelled here means run reported a failure, so the task name holds the
					// error or the server's reply. It is shown in the title area with the progress
					// hidden, so OK can be pressed again. Otherwise the base okPressed closes the
					// dialog, bypassing this class's override so nothing is sent twice.
					if (isCanceled()) {
						progress.setVisible(false);
						setErrorMessage(fTaskName);
					} else {
						SendErrorReportDialog.super.okPressed();
					}
				};
			};
			// Gets its own copy of the checkbox's layout data, so it also spans both columns
			// without sharing one GridData object.
			progress.setLayoutData(GridDataFactory.copyData((GridData) checkSendPicture.getLayoutData()));
			progress.setVisible(false);
		}
		return composite;
	}

	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		String newLabel = label;
		if (id == IDialogConstants.OK_ID)
			newLabel = Messages.SendErrorReportDialog_SendReport;
		if (id == IDialogConstants.CANCEL_ID)
			newLabel = Messages.SendErrorReportDialog_DontSendReport;
		return super.createButton(parent, id, newLabel, defaultButton);
	}

	@Override
	protected void okPressed() {
		// Clears any error left by an earlier failed attempt.
		setErrorMessage(null);
		sendScreenShot = checkSendPicture.getSelection();
		if (sendScreenShot)
		{
			// hide current shell and process all GUI events to repaint it immediately
			getContents().getShell().setVisible(false);
			while(Display.getCurrent().readAndDispatch()){};
			screeshot = getScreenImage();
			getContents().getShell().setVisible(true);
		}
		progress.setVisible(true);
		try {
			// With fork set to true, run() executes on another thread while this call waits with
			// the UI still responsive. run catches its own exceptions and reports them through the
			// monitor.
			ModalContext.run(this, true, progress, getShell().getDisplay());
		} catch (InvocationTargetException | InterruptedException e) {
		} finally {
			// Disposed whether or not the send succeeded, so a retry takes a fresh capture.
			if (screeshot != null) {
				screeshot.dispose();
				screeshot = null;
			}
		}
	}

	private Image getScreenImage()
	{
		// Only the size of the active part's shell is used, not its position.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart().getSite().getShell();
		int x = shell.getSize().x;
		int y = shell.getSize().y;

		GC gc = new GC(Display.getCurrent());
		Image image = new Image(Display.getCurrent(), x, y);
		// copyArea fills the image from display coordinates starting at the origin. For example, a
		// 1200x800 shell yields the 1200x800 region at the top-left corner of the screen.
		gc.copyArea(image, 0, 0);
		gc.dispose();
		return image;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		// The total work is unknown, so the bar is indeterminate.
		monitor.beginTask(Messages.dlg_SendErrorReportDialog_connectToServer, IProgressMonitor.UNKNOWN);
		monitor.worked(1);
		try
		{
			URL url = new URL(SERVER_URL);
			String boundary = MultiPartFormOutputStream.createBoundary();
			HttpURLConnection urlConn =	MultiPartFormOutputStream.createConnection(url);
			urlConn.setRequestProperty( "Accept", "*/*" );
			urlConn.setRequestProperty( "Content-Type", MultiPartFormOutputStream.getContentType(boundary));
			urlConn.setRequestProperty("Connection", "Keep-Alive");
			urlConn.setRequestProperty("Cache-Control", "no-cache");

			MultiPartFormOutputStream out = new MultiPartFormOutputStream(urlConn.getOutputStream(), boundary);
			try {
				monitor.setTaskName(Messages.dlg_SendErrorReportDialog_sendLog);
				// Fields are written in this order: passwd, severity, the whole log entry text,
				// and then the optional screenshot.
				out.writeField("passwd", SERVER_PWD);
				out.writeField("severity", logEntry.getSeverityText());
				StringWriter writer = new StringWriter();
				// The entry is rendered through write into a string, so the full formatted entry
				// goes out as one field.
				logEntry.write(new PrintWriter(writer));
				out.writeField("message", writer.toString());
				if (sendScreenShot)
				{
					monitor.setTaskName(Messages.dlg_SendErrorReportDialog_takeScreenshot);
					ImageLoader loader = new ImageLoader();
					loader.data = new ImageData[] { screeshot.getImageData() };
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					// The capture is encoded to PNG in memory and then streamed as a file part
					// named screenshot.
					loader.save(os, SWT.IMAGE_PNG);
					monitor.setTaskName(Messages.dlg_SendErrorReportDialog_sendScreenshot);
					out.writeFile("screenshot", "image/png", "screenshot.png", new ByteArrayInputStream(os.toByteArray()));
				}
				out.flush();
			}
			finally {
				// Closing completes the request body, which must happen before the response code
				// is read.
				out.close();
			}
			// Any status other than 200 counts as a failure, and the server's reason phrase
			// becomes the message done() shows.
			if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				monitor.setCanceled(true);
				monitor.setTaskName(urlConn.getResponseMessage());
			}
			monitor.done();
		}
		catch (Exception e) {
			// Any exception, including a connection error, is logged and reported like a bad
			// status: the monitor is cancelled, the task name is set and done() is called.
			LoggingUtil.getLog().error("", e);
			monitor.setTaskName(e.getLocalizedMessage());
			monitor.setCanceled(true);
			monitor.done();
		}
	}

	protected Image getLogEntryImage() {
		// INFO and any unmatched severity share the info icon, while WARNING and ERROR each get
		// their own.
		switch (logEntry.getSeverity()) {
		case IStatus.INFO:
			return SharedImages.getImage("icons/obj16/info_st_obj.png");
		case IStatus.WARNING:
			return SharedImages.getImage("icons/obj16/warning_st_obj.png");
		case IStatus.ERROR:
			return SharedImages.getImage("icons/obj16/error_stack.png");
		default:
			return SharedImages.getImage("icons/obj16/info_st_obj.png");
		}
	}
}
