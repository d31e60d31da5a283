/*
 * Preference page for switching distributed computing on and keeping a list of RMI servers, each a
 * table row whose data is an RMIClient and whose check box marks it for use. The list is stored as
 * one preference string of "host:port:checked" rows joined by ';', written by toString and read
 * back by extractDistributedServers. Status checks run on worker threads and post their results
 * back to the UI thread through Display.asyncExec. The inner add dialog scans either one host or
 * an IPv4 last-octet range, and the range job waits on the dialog's monitor until each result has
 * been handled on the UI thread. useDistributedFlag gates which controls are enabled and whether
 * button states are refreshed.
 */
package com.dradalia.treeagepro.ui.dialogs.pages.montecarlo;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.oi.rmi.client.RMIClient;
import com.dradalia.treeagepro.oi.rmi.client.ServerScanner;
import com.dradalia.treeagepro.oi.rmi.client.ServerScannerCallback;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.AbstractPreferencesPage;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.ApplicationPreferencesManager;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

@SuppressWarnings("restriction")
public class DistributedProcessingPage extends AbstractPreferencesPage {

	/**
	 * Preference key for the server list, stored as "host:port:checked" rows separated by ';'.
	 */
	public static final String PREF_DISTRIBUTED_SERVERS = "DistributedServersTable";
	
	private Button useDistributed;
	
	private Table serverTable;
	private Button addButton;
	private Button removeButton;
	private Button refreshButton;
	private Button selectAllButton;
	private Button selectReadyButton;
	private Button deselectAllButton;
	/**
	 * Effective on/off state. Under a restricted license fillFields forces it to false while the
	 * check box still shows the stored value; updateButtons does nothing while it is false.
	 */
	private boolean useDistributedFlag;

	public DistributedProcessingPage() {
		super(Messages.dlg_DistributedProcessingPage_title);
	}
	
	@Override
	protected Control createControls(final Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(); 
		gl.verticalSpacing = 10; 
		gl.marginWidth = 0; 
		gl.marginHeight = 0;
		content.setLayout(gl);
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		useDistributed = new Button(content, SWT.CHECK);
		useDistributed.setText(Messages.dlg_DistributedProcessingPage_useDistributedComputers);
		useDistributed.addSelectionListener(new SelectionListener() {			
			
			public void widgetSelected(SelectionEvent e) {
				// The flag must be set before checkTableEnabling, which reads it. saveFields reads
				// the check box itself.
				useDistributedFlag = useDistributed.getSelection();
				saveFields();
				checkTableEnabling();
			}
			
			public void widgetDefaultSelected(SelectionEvent se) {
				widgetSelected(se);
			}
		});
		
		Composite tableNButtonsComposite = new Composite(content, SWT.NONE);
		tableNButtonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout tablelayout = new GridLayout(2, false);
		tablelayout.marginHeight = 0; 
		tablelayout.marginWidth =  0;
		tableNButtonsComposite.setLayout(tablelayout);
		
		Label discriptionLabel = new Label(tableNButtonsComposite, SWT.NONE);
		discriptionLabel.setText(Messages.dlg_DistributedProcessingPage_serverTable);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 2;
		discriptionLabel.setLayoutData(gd);
		
		// SWT.CHECK gives each row a check box; its state is saved as the third field of the row.
		serverTable = new Table(tableNButtonsComposite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.CHECK | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		serverTable.setLayoutData(gd);
		serverTable.setLinesVisible(true);
		serverTable.setHeaderVisible(true);
		
		TableColumn tc1 = new TableColumn(serverTable, SWT.LEFT); 
		tc1.setText(Messages.dlg_DistributedProcessingPage_table_serverName);	
		TableColumn tc5 = new TableColumn(serverTable, SWT.LEFT); 
		tc5.setText(Messages.dlg_DistributedProcessingPage_table_status);	
		TableColumn tc2 = new TableColumn(serverTable, SWT.LEFT); 
		tc2.setText(Messages.dlg_DistributedProcessingPage_table_reason);
		TableLayout layout = new TableLayout();
		layout.addColumnData(new ColumnWeightData(3));
		layout.addColumnData(new ColumnWeightData(1));
		layout.addColumnData(new ColumnWeightData(2));
		serverTable.setLayout(layout);	
		
		serverTable.addSelectionListener(new SelectionListener() {		
			public void widgetSelected(SelectionEvent e) {
				updateButtons();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});	
		// Lets the table span two grid rows, so the button column sits beside it.
		GridDataFactory.defaultsFor(serverTable).span(1, 2).applyTo(serverTable);
		
		Composite buttonsComposite = new Composite(tableNButtonsComposite, SWT.NONE);
		buttonsComposite.setLayoutData(new GridData(GridData.CENTER));
		GridLayout buttonsLayout = new GridLayout(); 
		buttonsLayout.marginHeight = 0; 
		buttonsLayout.marginWidth = 0;
		buttonsComposite.setLayout(buttonsLayout);
		
		addButton = createButton(buttonsComposite, Messages.dlg_DistributedProcessingPage_btn_add, 
				new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						// open() blocks until the modal dialog closes; then every row, including
						// any just added, gets a fresh status check.
						new HostAddDialog(getShell()).open();
						checkServerStatus();
					}
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}});
		
		removeButton = createButton(buttonsComposite, Messages.dlg_DistributedProcessingPage_btn_remove, 
				new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						int idx = serverTable.getSelectionIndex();
						if (idx == -1) {
							return;
						}
						// After removal, the row now at the same index is selected, or the last
						// row if the removed one was last. For example, removing index 2 of 3 rows
						// leaves 2 rows, so index 1 is selected.
						serverTable.remove(idx);
						int length = serverTable.getItemCount();
						if (length > 0) {
							serverTable.select(idx < length ? idx : length - 1);
						}
						updateButtons();
					}
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}});
		
		DialogUtilities.createVerticalSeparator(buttonsComposite);
		refreshButton = createButton(buttonsComposite, Messages.dlg_DistributedProcessingPage_btn_refresh, 
				new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						checkServerStatus();
					}
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}});
		DialogUtilities.createVerticalSeparator(buttonsComposite);		
		selectAllButton = createButton(buttonsComposite, Messages.dlg_DialogUtilites_SelectAll, new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				for (TableItem ti : serverTable.getItems()) {
					ti.setChecked(true);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		selectReadyButton = createButton(buttonsComposite, Messages.dlg_DistributedProcessingPage_btn_selectReady, 
				new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						for (TableItem ti : serverTable.getItems()) {
							// A row whose RMIClient could not be built has no data and keeps its
							// current check state.
							RMIClient data = ((RMIClient)ti.getData());
							if (data != null) {
								ti.setChecked(data.isAvailable());
							}
						}
					}
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}});
		deselectAllButton = createButton(buttonsComposite, Messages.dlg_DialogUtilites_DeselectAll, new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {				
				for (TableItem ti : serverTable.getItems()) {
					ti.setChecked(false);
				}
			}	
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	
		return content;
	}

	private Button createButton(Composite parent, String text, SelectionListener listener) {
		Button btn = DialogUtilities.createButtonWH(parent, text);
		btn.addSelectionListener(listener);
		return btn;
	}

	/**
	 * Rebuilds the rows from the stored preference rather than from the current table, so rows not
	 * yet saved are replaced.
	 */
	private void fillServerTable() {		
		serverTable.removeAll();
		List<String[]> parsedString = extractDistributedServers(getPreferenceStore());		
		for (String[] pair : parsedString) {
			int port;
			try {
				// A port that does not parse becomes 0.
				port = Integer.parseInt(pair[1]);
			} catch (Exception e) {
				port = 0;
			}
			boolean checked;
			try {
				// parseBoolean does not throw; any text other than "true" (in any letter case)
				// yields false.
				checked = Boolean.parseBoolean(pair[2]);
			} catch (Exception e) {
				checked = false;
			}
			TableItem item = new TableItem(serverTable, SWT.NONE);
			item.setChecked(checked);			
			// If the constructor throws, the row keeps no data. updateItemText then leaves it
			// blank, and toString drops it at the next save.
			try {
				item.setData(new RMIClient(pair[0], port));
			} catch (RemoteException e) {
			}
			updateItemText(item);		
		}
		updateButtons();
		// Servers are only contacted while distributed use is on.
		if (useDistributedFlag) {
			checkServerStatus();
		}
	}	
	
	@Override
	protected void fillFields() {
		// Restricted mode applies when neither a maintenance license nor an annual license is
		// available. The check box still shows the stored value but is disabled, and the flag
		// stays false.
		boolean dummyMode = !LicenseManager.isMaintainanceOrAnnualLicenseAvailable();
		final boolean useDistributionsOption = getPreferenceStore().getBoolean("UseDistributedComputers");
		useDistributed.setSelection(useDistributionsOption);
		if (dummyMode) {
			useDistributedFlag = false;
			useDistributed.setEnabled(false);
		} else {
			useDistributedFlag = useDistributionsOption;
		}
		
		// With the flag true, checkTableEnabling already refills the table. The call below covers
		// the disabled case, so the stored rows are still listed.
		checkTableEnabling();
		
		fillServerTable();
		if (dummyMode) {				
			// A UIJob shows the restriction message after the page has been built. If the stored
			// option was on and the user confirms, both the check box and the stored option are
			// switched off.
			new UIJob("") {						
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					boolean continueElse = LicenseModeUtil.showDistributedRestrictionMessage(getShell(), useDistributionsOption);
					if (useDistributionsOption && continueElse) {
						// The page may already be disposed by the time the job runs.
						if (!useDistributed.isDisposed()) {
							useDistributed.setSelection(false);
						}
						getPreferenceStore().setValue("UseDistributedComputers", false);								
					}
					return Status.OK_STATUS;
				}
			}.schedule();			
		}
	}
	

	@Override
	protected void saveFields() {
		// Stores the check box rather than the flag, so under a restricted license the stored
		// option survives unless the job above clears it.
		getPreferenceStore().setValue("UseDistributedComputers", useDistributed.getSelection());
		getPreferenceStore().setValue(PREF_DISTRIBUTED_SERVERS, toString(serverTable));
	}	
	
	/**
	 * Rows with no RMIClient are skipped, and ';' is added only once text exists, so there is no
	 * leading separator. For example, a checked a:1099 and an unchecked b:2000 give
	 * "a:1099:true;b:2000:false".
	 */
	private String toString(final Table table) {
		StringBuilder sb = new StringBuilder();
		if (table == null) {
			return sb.toString();
		}
		for (TableItem ti : table.getItems()) {
			if (ti == null) {
				continue;
			}
			if (ti.getData() == null) {
				continue;
			}
			if (sb.length() != 0) {
				sb.append(';');
			}
			RMIClient data = ((RMIClient)ti.getData());
			sb.append(data.getHost()).append(':').append(data.getPort());
			sb.append(':').append(ti.getChecked());
		}	
		return sb.toString();
	}	
	
	/**
	 * Reads the list from the application's UI preference store.
	 */
	public static List<String[]> extractDistributedServers() {
		IPreferenceStore prefStore = ApplicationPreferencesManager.getUIPreferenceStore();
		return extractDistributedServers(prefStore);
	}
	
	/**
	 * Keeps only rows that split into exactly three fields, so "host:1099" without a check flag is
	 * dropped. Callers get the raw strings and must parse the port and flag themselves.
	 */
	public static List<String[]> extractDistributedServers(IPreferenceStore prefStore) {		
		List<String[]> result = new ArrayList<String[]>();
		String list = prefStore.getString(PREF_DISTRIBUTED_SERVERS);
		if (list == null) {
			return result;
		}
		for (String row : list.split(";")) {
			String[] pair = row.split(":");
			if (pair.length == 3) {
				result.add(pair);
			}
		}
		return result;
	}
	
	/**
	 * While the flag is false, the states set by checkTableEnabling are left as they are. Remove
	 * needs a selected row; the other list buttons need at least one row.
	 */
	private void updateButtons() {
		if (!useDistributedFlag) {
			return;			
		}
		addButton.setEnabled(true);
		boolean isEmpty = (serverTable.getItemCount() == 0);
		refreshButton.setEnabled(!isEmpty);
		selectAllButton.setEnabled(!isEmpty);
		selectReadyButton.setEnabled(!isEmpty);
		deselectAllButton.setEnabled(!isEmpty);
		removeButton.setEnabled(serverTable.getSelectionIndex() != -1);
	}
	
	/**
	 * Starts one thread per row that has a client. The status column shows "checking" and the
	 * reason column is cleared first, so stale results are not shown while the thread runs.
	 */
	private void checkServerStatus() {
		// The Display is captured here, on the UI thread, because the worker threads need it to
		// post their updates.
		Display display = getShell().getDisplay();
		for (final TableItem item : serverTable.getItems()) {
			final RMIClient client = (RMIClient) item.getData();
			if (client == null) {
				continue;
			}
			item.setText(1, Messages.dlg_DistributedProcessingPage_table_status_checking);
			item.setText(2, ""); //$NON-NLS-1$
			Thread thread = new Thread(new Runnable() {
				public void run() {
					// checkAvailability blocks on the worker thread and is passed the version
					// string of the server bundle. The row is then updated through asyncExec,
					// since SWT widgets may only be touched on the UI thread.
					client.checkAvailability(Platform.getBundle("com.dradalia.treeagepro.oi.server").getVersion().toString()); //$NON-NLS-1$
					display.asyncExec(new Runnable() {
						public void run() {
							updateItemText(item);
						}
					});
				}
			});

			thread.start();
		}
	}
	
	/**
	 * Posted updates can arrive after the page has closed, hence the disposal check. The row shows
	 * "host:port", then ready or unavailable, then the last error's message or nothing.
	 */
	private void updateItemText(TableItem item) {
		if (item == null || item.isDisposed()) {
			return;
		}
		if (item.getData() == null) {
			return;
		}
		RMIClient client = (RMIClient) item.getData();
		String hostPort = client.getHost() + ':' + client.getPort(); 
		String status = client.isAvailable() 
				? Messages.dlg_DistributedProcessingPage_table_status_ready 
				: Messages.dlg_DistributedProcessingPage_table_status_unavailable;
		String reason = client.getError() == null ? "" : client.getError().getMessage(); //$NON-NLS-1$
		item.setText(new String[] {hostPort, status, reason});
		
		try {
			// Resolves the host name on the calling thread. A host that resolves to this machine
			// is shown in bold; a name that cannot be resolved keeps the normal font.
			InetAddress host = InetAddress.getByName(client.getHost());
			if (isThisMyIpAddress(host)) {				
				item.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			}
		} catch (UnknownHostException e) {
		}
	}
	
	/**
	 * True for the wildcard or loopback address, or for an address bound to one of this machine's
	 * interfaces. A SocketException counts as not local.
	 */
	public static boolean isThisMyIpAddress(InetAddress addr) {
		// Check if the address is a valid special local or loop back
		if (addr.isAnyLocalAddress() || addr.isLoopbackAddress())
			return true;

		// Check if the address is defined on any interface
		try {
			return NetworkInterface.getByInetAddress(addr) != null;
		} catch (SocketException e) {
			return false;
		}
	}
	
	/**
	 * The dialog is itself the callback for single-host scans, while range scans use
	 * ServersRangeObserver. The dialog instance's monitor is the lock the range job waits on and
	 * the observer notifies.
	 */
	private class HostAddDialog extends Dialog implements ServerScannerCallback {
		
		private ServerScanner scanner;
		private Text host;
		private Button localhost;
		private Label progressLabel;
		/**
		 * Written on the UI thread by cancelPressed and read by the range-scan job thread, hence
		 * volatile.
		 */
		private volatile boolean running = false;
		
		public HostAddDialog(Shell parent) {
			super(parent);
		}
		
		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages.dlg_DistributedProcessingPage_addDlg_title);
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite dialogArea = (Composite) super.createDialogArea(parent);
			
			Composite contents = DialogUtilities.createComposite(dialogArea, 3);		
			
			Label description = new Label(contents, SWT.NONE);
			description.setText(Messages.dlg_DistributedProcessingPage_addDlg_description);
			GridData gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
			gd.horizontalSpan = 3;
			description.setLayoutData(gd);
			
			new Label(contents, SWT.NONE).setText(Messages.dlg_DistributedProcessingPage_addDlg_host);
			host = new Text(contents, SWT.BORDER);
			host.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			localhost = new Button(contents, SWT.NONE);
			localhost.setText(" Localhost "); //$NON-NLS-1$
			localhost.setToolTipText(Messages.dlg_DistributedProcessingPage_addLocalhostTooltip);
			localhost.addSelectionListener(new SelectionListener() {				
				public void widgetSelected(SelectionEvent e) {
					host.setText("localhost");  //$NON-NLS-1$
				}				
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
			
			progressLabel = new Label(contents, SWT.NONE);			
			gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gd.horizontalSpan = 3;
			progressLabel.setLayoutData(gd);
			
			return dialogArea;
		}
		
		@Override
		protected void okPressed() {
			String octet = "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)"; //$NON-NLS-1$
			StringBuffer res = new StringBuffer(150);
			res.append("((").append(octet).append("\\.){3})"); // $1 part //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			res.append(octet);
			res.append("\\s*-\\s*\\1").append(octet); //$NON-NLS-1$
			Pattern ptrn = Pattern.compile(res.toString());
			Matcher m = ptrn.matcher(host.getText());
			if (m.find()) {	
				running = true;
				final int from = Integer.parseInt(m.group(4));
				final int to = Integer.parseInt(m.group(5));
				// A reversed range, such as 20 to 10, returns with the dialog still open and
				// nothing scanned.
				if (from > to) {
					// TODO error message for invalid server addresses range
					return;
				}
				mask(true);
				final Matcher m1 = m;
				// The range scan runs in a background Job so that the UI thread stays free to run
				// the callbacks that wake it.
				new Job("Servers scanning") { //$NON-NLS-1$
					protected IStatus run(IProgressMonitor monitor) {
						return scanServersRange(m1.group(1), from, to);
					}					
				}.schedule();
			} else {
				// Any other text is scanned as a single host, and scanFinished below handles the
				// result.
				scanner = new ServerScanner(this, host.getText());
				mask(true);
				scanner.scan();
			}
		}		

		/**
		 * For each address in turn: post the progress text, start a scanner, then wait up to 10 s
		 * for the observer's notify. scan() is started inside the synchronized block, so the
		 * notify, which needs the same monitor, cannot run before wait releases it.
		 */
		private IStatus scanServersRange(final String subnet, final int from, final int to) {
			final ServersRangeObserver scannerCallback = new ServersRangeObserver();
			int i = from;
			for (; i <= to; i++) {
				final int finalPart = i;
				getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						progressLabel.setText(new StringBuilder(subnet).append(finalPart).append(" checking...").toString());	//$NON-NLS-1$
					}					
				});
				
				scanner = new ServerScanner(scannerCallback, new StringBuilder(subnet).append(finalPart).toString());
				synchronized (this) {
					scanner.scan();
					try {
						wait(10000);
					} catch (InterruptedException e) {
						LoggingUtil.getLog().error("", e); //$NON-NLS-1$
					}
					// running is cleared by cancelPressed, which ends the loop early. Otherwise
					// the finished or timed-out scanner is cancelled before the next address.
					if (!running) {
						break;
					}
					if (scanner != null) {
						scanner.cancel();
					}
				}
			}
			// True only when the loop broke early. A full run from 10 to 20 leaves i at 21, which
			// gives false.
			final boolean cancelled = i <= to;
				// If the dialog has already closed, no result is shown.
				if (getShell() == null || getShell().isDisposed()) {
					return Status.CANCEL_STATUS;
				}
				getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						mask(false);
						if (!cancelled) {
							// With no available server found, an information message is shown and
							// the dialog stays open; otherwise the dialog closes.
							if (scannerCallback.noAvailable) {
								MessageDialog.openInformation(getShell(), 
										Messages.dlg_DistributedProcessingPage_noAvailableServersTitle, 
										Messages.dlg_DistributedProcessingPage_noAvailableServersMessage);
							} else {
								onOkPressed();
							}
						}
					}
				});
			// Cleared only after the final UI update has been posted.
			running = false;
			return Status.OK_STATUS;
		}
		
		/**
		 * noAvailable starts true and turns false once any scan adds an available server. It is
		 * written in the UI job and read by the final asyncExec in scanServersRange.
		 */
		private class ServersRangeObserver implements ServerScannerCallback {
			
			boolean noAvailable = true; // until found one
			
			public void scanFinished(final List<RMIClient> hosts) {
				new UIJob("") { //$NON-NLS-1$
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							// After a cancel, results are dropped, but the finally block still
							// notifies, so the waiting job does not sit out the full 10 s.
							if (!running) {
								return Status.CANCEL_STATUS;
							}
							if (addTableItems(hosts)) {
								noAvailable = false;
							}				
							return Status.OK_STATUS;
						} finally {
							synchronized (HostAddDialog.this) {
								HostAddDialog.this.notify();
							}
						}
					}					
				}.schedule();
			}				
		}
		
		/**
		 * Single-host result. If no available server was added, the user is asked whether to add
		 * the listed hosts anyway; in either case the dialog then closes.
		 */
		public void scanFinished(final List<RMIClient> hosts) {
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!addTableItems(hosts)) {
						if (MessageDialog.openQuestion(getShell(), 
								Messages.dlg_DistributedProcessingPage_addDlg_addAnyway_title, 
								Messages.dlg_DistributedProcessingPage_addDlg_addAnyway_msg)) {
							for (RMIClient client : hosts) {
								addTableItem(client);
							}
						}
					}	
					onOkPressed();
				}
			});
		}
		
		/**
		 * Calls Dialog.okPressed directly, bypassing this class's override, which would start
		 * another scan.
		 */
		private void onOkPressed() {			
			super.okPressed();
		}
		
		/**
		 * Disables the host field, the Localhost button and OK while a scan runs, and enables them
		 * again afterwards. The progress text is cleared either way. It may be called through
		 * asyncExec after the dialog has closed, hence the disposal check.
		 */
		private void mask(boolean withDisabled) {
			if (host.isDisposed()) {
				return;
			}
			host.setEnabled(!withDisabled);
			localhost.setEnabled(!withDisabled);
			getButton(IDialogConstants.OK_ID).setEnabled(!withDisabled);
			progressLabel.setText(""); //$NON-NLS-1$			
		}
		
		/**
		 * During a running single-host scan, Cancel only stops the scan and keeps the dialog open;
		 * otherwise the dialog closes. Clearing running also stops a range loop after its current
		 * wait.
		 */
		@Override
		protected void cancelPressed() {
			if (scanner != null && scanner.isRunning()) {
				scanner.cancel();
				mask(false);
			} else {
				scanner = null;
				super.cancelPressed();
			}
			running = false;
		}
	}

	private boolean addTableItems(List<RMIClient> hosts) {
		if (hosts == null || hosts.isEmpty()) {			
			return false;
		}
		boolean added = false;
		// sort server list				
		List<RMIClient> sorted = new ArrayList<RMIClient>(hosts);				
		Collections.sort(sorted, new Comparator<RMIClient>()  {
			public int compare(RMIClient o1, RMIClient o2) {
				if (o1.getHost().equals(o2.getHost())) {				
					return Integer.valueOf(o1.getPort()).compareTo(Integer.valueOf(o2.getPort()));
				}
				return o1.getHost().compareTo(o2.getHost());				
			} 
		});
		for (RMIClient client : sorted) {	
			if (!client.isAvailable()) {
				continue;
			}
			added = true;
			addTableItem(client);
		}
		return added;
	}

	private void addTableItem(RMIClient client) {
		if (client == null) {
			return;
		}
		// New rows start unchecked.
		TableItem ti = new TableItem(serverTable, SWT.NONE);
		ti.setData(client);
		updateItemText(ti);
		updateButtons();
	}	

	/**
	 * Sets every list control to the flag. When the flag is on, updateButtons then refines the
	 * states, and the table is reloaded from preferences, which also starts status checks.
	 */
	private void checkTableEnabling() {
		boolean useMc = useDistributedFlag;
		serverTable.setEnabled(useMc);
		addButton.setEnabled(useMc);
		removeButton.setEnabled(useMc);
		refreshButton.setEnabled(useMc);		
		selectAllButton.setEnabled(useMc);
		selectReadyButton.setEnabled(useMc);
		deselectAllButton.setEnabled(useMc);
		if (useMc) {
			updateButtons();
			fillServerTable();
		}
	}

}
