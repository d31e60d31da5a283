/*
 * Builds the standalone license manager dialog. A boolean read from LicenseManager decides whether
 * it shows the licensed or the unlicensed set of action buttons, followed by serial number,
 * support and network controls. The button handlers authorize, release, replace or delete the
 * license. Long LicenseManager calls run through ModalContext with the shared ProgressMonitorPart,
 * and they report failure back to the UI thread through the licenseError field and the monitor's
 * canceled flag. Subclasses react through the onLicenseActivated, onLicenseReleaseRequired and
 * restart hooks, which are empty here.
 */
package com.dradalia.treeagepro.license.ui;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.license.LicenseException;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.license.LicenseManagerError;
import com.dradalia.treeagepro.usage.UsageDataCollector;
import com.dradalia.treeagepro.license.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.dialogs.LinkMessageDialog;
import com.dradalia.treeagepro.ui.util.ClipboardUtil;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class StandaloneLicenseManagerDialog extends BaseLicenseManagerDialog {

	private final Logger logger = LoggerFactory.getLogger(StandaloneLicenseManagerDialog.class);

	private Label serialNumberLabel;
	/**
	 * Shared by every ModalContext run in this class. Its canceled flag is the failure signal that
	 * callers inspect afterwards, and authorizeOverInternet resets it before each attempt.
	 */
	private ProgressMonitorPart progressMonitor;
	/**
	 * Written inside ModalContext runnables when a LicenseManager call throws, then read on the UI
	 * thread to pick the error message. Null means no LicenseException was caught.
	 */
	private LicenseException licenseError;
	private Button supportInfoButton;
	/**
	 * Only createUnlicensedControls creates this button, and only when
	 * LicenseManager.get(569571640) is false, so it can stay null.
	 */
	private Button disableLicenseButton;

	/**
	 * Filled by LicenseManager.serialPreliminaries; authorizeInteractively reads its
	 * "NeedUserInfo" entry. Each ModalContext method clears it before running, so no stale entry
	 * survives from an earlier attempt.
	 */
	private final HashMap<String, String> preliminaryInfo = new HashMap<>();


	public StandaloneLicenseManagerDialog(Shell parentShell) {
		super(parentShell, true);
	}


	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);

		// Added below the base dialog area and hidden until an internet operation makes it
		// visible.
		progressMonitor = new ProgressMonitorPart(composite, null);
		progressMonitor.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		progressMonitor.setVisible(false);

		return composite;
	}


	@Override
	protected void createInfoArea(Composite parent) {
		// The boolean returned for this key picks the layout: true builds the licensed section,
		// false the unlocking/unlicensed controls.
		if ((Boolean)LicenseManager.get(107055336)) {
			createLicenseSection(parent);
		} else {
			createUnlicensedControls(parent);
		}
	}


	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		Button button = super.createButton(parent, id, label, defaultButton);
		// If OK button of the activation dialog was initialized in the standalone application
		// and we don't have a serial number, then we will be closing our client once this dialog is closed.
		if (id == Dialog.OK && !hasSerialNumber() && PlatformUI.isWorkbenchRunning()) {
			((GridData)button.getLayoutData()).widthHint *= 2;
			// The doubled width hint leaves room for the longer label.
			button.setText("Close Decision Suite");
		}
		return button;
	}


	@Override
	protected void setShellStyle(int newShellStyle) {
		// The style passed in is ignored; the shell is always application-modal, titled and
		// resizable.
		super.setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE);
	}


	@Override
	public boolean close() {
		// The dialog shuts first, so the workbench close below runs after the shell is gone; the
		// returned value is the dialog's own close result.
		boolean result = super.close();
		// Close the entire application if there is no serial number stored
		// and this dialog was opened through the application UI.
		if (!hasSerialNumber() && PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().close();
		}
		return result;
	}


	/**
	 * Licensed layout. Internet authorization and manual authorization sit next to deletion, and
	 * deletion here passes false, so no kill code dialog is shown.
	 */
	private void createLicenseSection(Composite parent) {
		// Group 1 label and controls
		Group group1 = createGroup(Messages.LicenseManagerDialog_UnlockDradaLia, parent, 2);
	
		// internet demo authorize
		createButtonWithNote(Messages.LicenseManagerDialog_InetDemoAuth, Messages.LicenseManagerDialog_InetDemoAuthDesc, group1).addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> authorizeOverInternet(false)));
	
		// Manual demo authorize (license details)
		createButtonWithNote(Messages.LicenseManagerDialog_ManDemoAuth, Messages.LicenseManagerDialog_ManDemoAuthDesc, group1).addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> openLicenseDetails(hasModifierKey(e))));
	
		// Revoke License
		createButtonWithNote(Messages.LicenseManagerDialog_DeleteLicense, Messages.LicenseManagerDialog_DeleteLicenseDesc, group1).addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> killLicense2(false)));
	
		// When this flag is true the whole group is disabled, which stops input to its buttons.
		if((Boolean)LicenseManager.get(282399260))
			group1.setEnabled(false);
	
		// serial number controls
		serialNumberLabel = createSerialNumberControls(parent, true);
	
		addVersionLabel(parent);
	
		createNetworkControls(parent);
	}


	/**
	 * The support button opens a location built by formatting a message template with the value
	 * for key 363286073, the same value the copy button treats as the serial number.
	 */
	private void addVersionLabel(Composite parent) {
		supportInfoButton = createButtonWithNote(Messages.LicenseManagerDialog_SupportInfoLabel, "", parent);
		supportInfoButton.setToolTipText(Messages.LicenseManagerDialog_SupportInfoDesc);
	
		supportInfoButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			Program.launch(MessageFormat.format(Messages.LicenseManagerDialog_annMaintainUrl, LicenseManager.get(363286073)));
		}));
	
		Button viewLicenseAgreementButton = createButtonWithNote(Messages.LicenseManagerDialog_ViewLicense, "", parent);
		viewLicenseAgreementButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			LicenseAgreementDialog dialog = new LicenseAgreementDialog(getShell(), Messages.dlg_LicenseManagerDialog_ViewLicenceAgreement);
			dialog.open();
		}));
	}


	/**
	 * Each click opens a new NetworkServerDialog; its result is not read here.
	 */
	private void createNetworkControls(Composite parent) {
		final Button networkedLicenseButton = createButtonWithNote(Messages.LicenseManagerDialog_UseNetworkLicenseServer, "", parent);
	
		networkedLicenseButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			NetworkServerDialog networkServerDialog = new NetworkServerDialog(getShell());
			networkServerDialog.open();
		}));
	
	}


	/**
	 * Creates the controls shown in the dialog when the application is not licensed.
	 * @param parent The parent composite to add all controls to.
	 */
	private void createUnlicensedControls(Composite parent) {
		// Group 1 label and controls
		Group group1 = createGroup(Messages.LicenseManagerDialog_AuthorizeGroupLabel, parent, 2);
	
		// internet authorization
		createButtonWithNote(Messages.LicenseManagerDialog_InetAuthLabel, Messages.LicenseManagerDialog_InetAuthDesc, group1).addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> authorizeOverInternet(false)));
	
		// manual authorization
		createButtonWithNote(Messages.LicenseManagerDialog_ManAuthLabel, Messages.LicenseManagerDialog_ManAuthDesc, group1).addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> openLicenseDetails(hasModifierKey(e))));
	
		// Group 2 label and controls
		Group group2 = createGroup(Messages.LicenseManagerDialog_RemoveLicenseGroup, parent, 2);
		// The disable button exists only when this flag is false; otherwise disableLicenseButton
		// stays null, which updateInfo checks for.
		if (!(Boolean)LicenseManager.get(569571640))
		{
			disableLicenseButton = createButtonWithNote(Messages.LicenseManagerDialog_DisableLicenseLabel, Messages.LicenseManagerDialog_DisableLicenseDesc, group2);
			// Without Shift the license is released over the internet and subclasses are notified
			// when done; with Shift, killLicense2(true) also shows the returned kill code.
			disableLicenseButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
				// Shift held: delete the license instead of releasing it
				if ((e.stateMask & SWT.MOD2) > 0)
					killLicense2(true);
				else
					releaseLicenseOnInternet(true);
			}));
		}
		Button replaceLicenseButton = createButtonWithNote(Messages.LicenseManagerDialog_ReplaceLabel, "Replace current license using a different serial number.", group2);
		replaceLicenseButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> replaceLicense()));
		// Replacing needs an existing serial number, so the button is disabled without one.
		replaceLicenseButton.setEnabled(hasSerialNumber());
	
		// The same flag that disables the licensed group disables both groups here.
		if((Boolean)LicenseManager.get(282399260))
		{
			group1.setEnabled(false);
			group2.setEnabled(false);
		}
	
		// serial number controls
		serialNumberLabel = createSerialNumberControls(parent, false);
	
		addVersionLabel(parent);
	
		createNetworkControls(parent);
	}


	/**
	 * True when MOD2 (Shift) or MOD3 (Alt) is held; callers use it to open the step-by-step manual
	 * authorization instead of AuthorizeDialog.
	 */
	private static boolean hasModifierKey(SelectionEvent e) {
		if ((e.stateMask & (SWT.MOD2 | SWT.MOD3)) > 0)
			return true;
		return false;
	}


	@Override
	public void updateInfo() {
		super.updateInfo();
		// disableLicenseButton is not created in every layout, so check it before use
		if (!(Boolean)LicenseManager.get(107055336) && disableLicenseButton != null)
			disableLicenseButton.setEnabled(!(Boolean)LicenseManager.get(311796087));
		// storeSerialNumber2 reads this label, so calling updateInfo between a prompt and the
		// store replaces the prompted serial with getSerialNumberText.
		serialNumberLabel.setText(getSerialNumberText());
	}


	/**
	 * Builds a three-column group: read-only label, optional change button, copy button. The
	 * returned label doubles as the holding place for the serial that storeSerialNumber2 persists.
	 */
	private Label createSerialNumberControls(Composite parent, boolean licensed) {
		final Group serialGroup = createGroup(Messages.LicenseManagerDialog_SerialNumberGroup, parent, 3);
	
		// serial number
		final Label snLabel = new Label(serialGroup, SWT.CENTER | SWT.READ_ONLY | SWT.BORDER);
		snLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).minSize(200, 20).create());
	
		// The change button appears when licensed, or when this flag is true and the value is
		// shorter than 15 characters; a 12-character value qualifies, a 16-character one does not.
		boolean shortDemo = (Boolean)LicenseManager.get(311796087) && ((String)LicenseManager.get(363286073)).length() < 15;
		if (licensed || shortDemo) {
			// change serial number button
			Button changeSerialNumberButton;
			changeSerialNumberButton = new Button(serialGroup, SWT.CENTER);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.minimumWidth = 100;
			changeSerialNumberButton.setLayoutData(data);
			changeSerialNumberButton.setText(Messages.LicenseManagerDialog_Change);
			changeSerialNumberButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
				// Only a confirmed prompt stores. promptSerialNumber has already written the entry
				// into the label, and storeSerialNumber2 reads it from there rather than from sn.
				String sn = promptSerialNumber(false, false);
				if (sn != null) {
					storeSerialNumber2();
				}
			}));
		}
	
		// copy button
		Button copyButton = new Button(serialGroup, SWT.CENTER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.minimumWidth = 100;
		copyButton.setLayoutData(data);
		copyButton.setText(Messages.LicenseManagerDialog_CopyButton);
		copyButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			// Reads the value from LicenseManager at click time, not the label text; nothing is
			// copied when it is null.
			String serialNumber = (String)LicenseManager.get(363286073);
	
			if (serialNumber != null) {
				ClipboardUtil.copyTextData(serialNumber);
			}
		}));
	
		return snLabel;
	}


	// This method is also used by TPLicenseManagerDialog.
	void authorizeOverInternet(boolean noSerial) {
		// Both the error and the canceled flag decide the outcome in the finally block, so
		// leftovers from a previous attempt must be cleared first.
		licenseError = null;
		progressMonitor.setCanceled(false);
		// With noSerial false the user must confirm a serial first, and cancelling that prompt
		// ends the attempt.
		if (!noSerial && !applySerialNumber(false)) {
			progressMonitor.setVisible(false);
			return;
		}
		String serial = (String)LicenseManager.get(363286073);
		// A missing or empty serial is rejected before the agreement dialog or any network call.
		if (serial == null || serial.isEmpty()) {
			String serialError = LicenseManagerError.ERROR_INVALID_SERIAL.toString();
			MessageDialog.openError(getShell(), Messages.LicenseManagerDialog_licenseManagerError, serialError);
			return;
		}
	
		// the license agreement must be accepted before continuing
		LicenseAgreementDialog licenseDlg = new LicenseAgreementDialog(getShell());
		if (licenseDlg.open() != Window.OK)
			return;
	
		LicenseManagerStartup.prepare();
	
		progressMonitor.setVisible(true);
		// Disabling the dialog area blocks clicks while ModalContext pumps events during the
		// forked runs.
		getDialogArea().setEnabled(false);
	
		try {
			// A cancel already set skips the network steps but still reaches the failure branch
			// below.
			if (!progressMonitor.isCanceled())
				authorizeInteractively();
		} catch (Exception e) {
			logger.error("", e);
			progressMonitor.setCanceled(true);
		} finally {
			getDialogArea().setEnabled(true);
			// The canceled flag alone marks failure; licenseError only chooses which message is
			// shown.
			if (progressMonitor.isCanceled()) {
				if (licenseError != null) {
					// On an invalid serial the user is prompted again, and storeSerialNumber2 runs
					// whether or not that prompt was confirmed, storing whatever text the label
					// holds.
					if (licenseError.getSubCode() == LicenseManagerError.ERROR_INVALID_SERIAL) {
						MessageDialog.openError(getShell(), Messages.LicenseManagerDialog_licenseManagerError, licenseError.getSubCode().toString());
						//reprompt for the serial.
						promptSerialNumber(false, true);
						this.storeSerialNumber2();
					} else {
						// The message is composed in order: the unable-to-unlock text, then the
						// sub-code, else the localized message, else the unknown-error text, then
						// the contact text.
						StringBuilder errorMessage = new StringBuilder(Messages.dlg_LicenseManagerDialog_unableToUnlock);
						if (licenseError.getSubCode() != null)
							errorMessage.append(licenseError.getSubCode().toString());
						else if (!Strings.isNullOrEmpty(licenseError.getLocalizedMessage()))
							errorMessage.append(licenseError.getLocalizedMessage());
						else
							errorMessage.append(Messages.dlg_LicenseManagerDialog_unknownError);
						errorMessage.append(Messages.dlg_LicenseManagerDialog_forAssistanceContact);
						MessageDialog.openError(getShell(), Messages.LicenseManagerDialog_licenseManagerError, errorMessage.toString());
					}
				} else {
					MessageDialog.openError(getShell(), Messages.LicenseManagerDialog_licenseManagerError, Messages.LicenseManagerDialog_internetAuthorizationError);
				}
				try {
					// After any failure the manager's license number is reset and the display
					// refreshed; a LicenseException here is only logged.
					LicenseManager.getManager().resetLicenseNumber();
					updateInfo();
				} catch (LicenseException e) {
					logger.error("", e);
				}
			} else {
				// Success stores the label's serial before calling the hook, because a subclass
				// may close or restart the dialog from there.
				storeSerialNumber2();
				onLicenseActivated();
			}
			// UI may already be disposed of if a subclass shut down the application
			// (see onLicenseActivated())
			if (!progressMonitor.isDisposed())
				progressMonitor.setVisible(false);
		}
	}


	/**
	 * Runs in three stages: preliminaries, optional user info, then authorization. Each stage runs
	 * only while the monitor is not canceled, so a failure stops the later ones.
	 */
	private void authorizeInteractively() throws InvocationTargetException, InterruptedException {
		runSerialPreliminaries();
		if (progressMonitor.isCanceled())
			return;
		// The preliminaries ask for user info by putting the string "true" under "NeedUserInfo"; a
		// dismissed or empty user info entry cancels.
		if ("true".equals(preliminaryInfo.get("NeedUserInfo"))) {
			String userInfo = UserInfoDialog.show(getShell());
			if (userInfo != null && !userInfo.isEmpty())
				submitUserInfo(userInfo);
			else
				progressMonitor.setCanceled(true);
		}
		if (!progressMonitor.isCanceled())
			runInternetAuthorization();
	}


	protected void runInternetAuthorization() throws InvocationTargetException, InterruptedException {
		preliminaryInfo.clear();
		// Runs on a forked thread with the dialog's monitor and blocks until done. A
		// LicenseException is not rethrown; it is stored in licenseError with the monitor
		// canceled, which is how authorizeOverInternet learns of it.
		ModalContext.run(monitor -> {
			monitor.beginTask(Messages.LicenseManagerDialog_contactingDradaLia, IProgressMonitor.UNKNOWN);
			monitor.worked(1);
			// Reset inside the runnable so only this call's failure is reported.
			licenseError = null;
			try {
				LicenseManager.getManager().internetAuthorization();
			} catch (LicenseException e) {
				licenseError = e;
				monitor.setCanceled(true);
			}
			monitor.done();
		}, true, progressMonitor, getShell().getDisplay());
	}


	protected void submitUserInfo(String userInfo) throws InvocationTargetException, InterruptedException {
		preliminaryInfo.clear();
		// Same pattern as runInternetAuthorization, sending the user info string; this variant
		// also logs the caught exception.
		ModalContext.run(monitor -> {
			monitor.beginTask(Messages.LicenseManagerDialog_contactingDradaLia, IProgressMonitor.UNKNOWN);
			monitor.worked(1);
			licenseError = null;
			try {
				LicenseManager.getManager().setUserInfo(userInfo);
			} catch (LicenseException e) {
				logger.error("", e);
				licenseError = e;
				monitor.setCanceled(true);
			}
			monitor.done();
		}, true, progressMonitor, getShell().getDisplay());
	}


	private void runSerialPreliminaries() throws InvocationTargetException, InterruptedException {
		preliminaryInfo.clear();
		ModalContext.run(monitor -> {
			monitor.beginTask(Messages.LicenseManagerDialog_contactingDradaLia, IProgressMonitor.UNKNOWN);
			monitor.worked(1);
			licenseError = null;
			try {
				// The manager fills the cleared map from the forked thread; ModalContext.run
				// returns only after that, so the caller can read it.
				LicenseManager.getManager().serialPreliminaries(preliminaryInfo);
			} catch (LicenseException e) {
				licenseError = e;
				monitor.setCanceled(true);
			}
			monitor.done();
		}, true, progressMonitor, getShell().getDisplay());
	}


	/**
	 * Calls internetReleaseLicense(true), then asks the user on the UI thread, then calls
	 * internetReleaseLicense(false) only if they agree. Declining throws InterruptedException,
	 * which ModalContext passes back here.
	 */
	private void releaseLicenseOnInternet(boolean notifyWhenDone) {
		progressMonitor.setVisible(true);
		getDialogArea().setEnabled(false);
	
		boolean interrupted = false;
		try {
			ModalContext.run(monitor -> {
				monitor.beginTask(Messages.LicenseManagerDialog_contactingDradaLia, IProgressMonitor.UNKNOWN);
				monitor.worked(1);
				licenseError = null;
				try {
					LicenseManager.getManager().internetReleaseLicense(true);
					// The one-element array carries the answer from the syncExec lambda back to
					// the worker thread; syncExec blocks until the question closes.
					boolean[] response = new boolean[1];
					Display.getDefault().syncExec(() ->
						{
							response[0] = MessageDialog.openQuestion(getShell(), "", Messages.LicenseManagerDialog_ReleaseLicenseWarning);
						}
					);
					if (response[0])
						LicenseManager.getManager().internetReleaseLicense(false);
					else
						throw new InterruptedException();
					// Usage is logged only after the second release call has succeeded.
					new UsageDataCollector().logActionSync(UsageDataCollector.UsageDataAction.INTERNET_RELEASE);
					monitor.done();
				} catch (LicenseException e) {
					licenseError = e;
					monitor.setCanceled(true);
				}
			}, true, progressMonitor, getShell().getDisplay());
		} catch (InvocationTargetException e) {
			logger.error("", e);
		} catch (InterruptedException e) {
			logger.error("", e);
			// Declining lands here. Recording it makes the finally block skip the subclass hook,
			// and because the monitor was not canceled, no error dialog appears either.
			interrupted = true;
			progressMonitor.setVisible(false);
		} finally {
			getDialogArea().setEnabled(true);
			if (progressMonitor.isCanceled()) {
				// A LicenseException from either call marks the monitor canceled; its localized
				// message is shown, or the generic internet error text if none was stored.
				String errorMessage = Messages.LicenseManagerDialog_internetAuthorizationError;
				if (licenseError != null)
					errorMessage = licenseError.getLocalizedMessage();
				MessageDialog.openError(getShell(), Messages.LicenseManagerDialog_licenseManagerError, errorMessage);
				progressMonitor.setVisible(false);
			} else if (!interrupted && notifyWhenDone) {
				// if the release is interrupted (cancel), we don't want to offer to release the license again
				onLicenseReleaseRequired();
			}
		}
	}


	private void openLicenseDetails(boolean stepByStep) {
		licenseError = null;
	
		// Manual path: confirm a serial, require it non-empty and accept the agreement. Then
		// stepByStep picks StepsAuthorizationDialog over AuthorizeDialog.open2.
		if (!applySerialNumber(false))
			return;
	
		String serial = (String)LicenseManager.get(363286073);
		if (serial == null || serial.isEmpty()) {
			String serialError = LicenseManagerError.ERROR_INVALID_SERIAL.toString();
			MessageDialog.openError(getShell(), Messages.LicenseManagerDialog_licenseManagerError, serialError);
			return;
		}
	
		// the license agreement must be accepted before continuing
		LicenseAgreementDialog licenseDlg = new LicenseAgreementDialog(getShell());
		if (licenseDlg.open() != Window.OK)
			return;
	
		if (stepByStep)
			new StepsAuthorizationDialog(this).open();
		else
			AuthorizeDialog.open2(this);
	
	}


	private void replaceLicense() {
		// The prompt requires an email. On confirmation the current license is killed, the new
		// serial stored, and internet authorization run with no second prompt.
		String sn = promptSerialNumber(true, true);
		if (sn != null) {
			try {
				//reset the license.
				LicenseManager.getManager().killLicense(UsageDataCollector.UsageDataAction.REPLACE_LICENSE);
				LicenseManager.getManager().storeSerialNumber(sn);
				// true skips applySerialNumber because the new serial was stored just above.
				authorizeOverInternet(true);
				new UsageDataCollector().logActionSync(UsageDataCollector.UsageDataAction.REPLACE_LICENSE);
				if (progressMonitor.isCanceled()) {
					// make sure that we restore the UI since we just killed their license.
					super.close();
					open();
				}
			} catch (LicenseException e) {
				// A failure to kill the license or store the serial is only logged; no dialog is
				// shown.
				logger.error("", e);
			}
		}
	}


	private void killLicense2(boolean codeHasBeenDisconnectedInternet) {
		if (MessageDialog.openQuestion(getShell(), "", Messages.LicenseManagerDialog_ReleaseLicenseWarning)) {
			// Remaining activations choose the link dialog's icon: above 0 gives INFORMATION,
			// while 0 gives WARNING.
			int activationsLeft = (int)LicenseManager.get(330481962);
			boolean hasReactivationsAvailable = activationsLeft > 0;
			String message = Messages.LicenseManagerDialog_KillLicenseMessage2;
			if (LinkMessageDialog.open(hasReactivationsAvailable ? MessageDialog.INFORMATION : MessageDialog.WARNING,
					getShell(), "", message, "https://vendor.example/install", new String[] {"Kill License", "Cancel"})) { //$NON-NLS-2$ //$NON-NLS-1$
				// The kill code is shown only when it is non-empty and
				// codeHasBeenDisconnectedInternet is true; restart() follows the kill either way.
				String killCode = LicenseManager.getManager().killLicense(UsageDataCollector.UsageDataAction.DELETE_LICENSE);
				if (killCode != null && !killCode.isEmpty())
				{
					if (codeHasBeenDisconnectedInternet) {
						InputDialog inputDialog = new InputDialog(getShell(), Messages.dlg_LicenseManagerDialog_killCode, Messages.dlg_LicenseManagerDialog_killCodePleaseSend, killCode, null) {
							@Override
							protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
								// Returning null for Cancel leaves OK as the only button, so the
								// code dialog can only be acknowledged.
								if (id == Dialog.CANCEL)
									return null;
								return super.createButton(parent, id, label, defaultButton);
							}
						};
						inputDialog.open();
					}
				}
				restart();
			}
		}
	}


	private boolean applySerialNumber(boolean fromEmail) {
		// On confirmation the serial becomes the manager's license number without being stored;
		// storing is left to storeSerialNumber2.
		String serialNumber = promptSerialNumber(fromEmail, true);
		if (serialNumber != null) {
			LicenseManager.getManager().setLicenseNumber(serialNumber);
			return true;
		}
		return false;
	}


	private String promptSerialNumber(boolean emailRequired, boolean superseding) {
		// The dialog is pre-filled with the current trimmed value; an empty value selects the
		// enter-note, a non-empty one the confirm-note.
		String serial = ((String)LicenseManager.get(363286073)).trim();
	
		// show label above the serial number field depending on whether it's
		// the first time users enter a new serial number or they are double-checking
		// the number previously entered
		String labelNote = !serial.isEmpty() ? Messages.LicenseManagerDialog_confirmSerialNumberNote : Messages.LicenseManagerDialog_enterSerialNumberNote;
	
		SerialNumberDialog dlg = new SerialNumberDialog(getShell(), labelNote, serial, emailRequired, superseding);
	
		// if the user cancels, do nothing
		if (dlg.open() == Window.OK) {
			// On OK the trimmed entry is written into serialNumberLabel, where storeSerialNumber2
			// reads it; on cancel null is returned and the label is left as it was.
			serial = dlg.getSerialNumber().trim();
			serialNumberLabel.setText(serial);
			return serial;
		} else
			return null;
	}


	private void storeSerialNumber2() {
		try {
			// Persists the label's text, not the manager's current value. A failure shows an error
			// dialog and is logged rather than thrown.
			LicenseManager.getManager().storeSerialNumber(serialNumberLabel.getText());
		} catch (LicenseException e) {
			MessageDialog.openError(getShell(), Messages.LicenseManagerDialog_error, e.getLocalizedMessage());
			logger.error("", e);
		}
	}


	// Called after a successful internet activation; subclasses may notify the user here.
	protected void onLicenseActivated() {
		// Don't do anything here
	}

	// Subclasses may use this method to close and reopen the license manager dialog or the application.
	public void restart() {
		// Don't do anything here
	}


	// Called after the license has been released over the internet; subclasses may notify the user here.
	protected void onLicenseReleaseRequired() {
		// Don't do anything here
	}
}
