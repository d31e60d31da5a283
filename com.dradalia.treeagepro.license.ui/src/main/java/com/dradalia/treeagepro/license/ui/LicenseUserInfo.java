/*
 * Collects user registration details in a two-column form and turns them into a URL-encoded
 * name=value string joined by &. doUserInfoDialog builds the field list from a fixed table and
 * opens a fresh dialog in a loop. Cancel ends with null, and OK with every required field filled
 * ends with the encoded string. OK with a required field empty reopens the form with that field
 * marked. The same node list is passed to every pass: okPressed writes each editor's text back
 * into it and createDialogContent reads it again, so typed values survive a reopen.
 */
package com.dradalia.treeagepro.license.ui;

import com.dradalia.treeagepro.license.LicenseException;
import com.dradalia.treeagepro.license.ui.l10n.Messages;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class LicenseUserInfo extends TrayDialog {
	static private final String UTF_8 = "UTF-8";
	final private static String TRUE = "true";

	/**
	 * One form field: the key used in the output string, the shown label, the current text and its
	 * flags; hidden nodes get no editor.
	 */
	static class UserInfoNode {
		String db; // field name
		String label; // user label
		String data; // data
		boolean required = true;
		boolean hidden = false;

		UserInfoNode() {
		}

		UserInfoNode(String db, String label, String data, boolean required, boolean hidden) {
			this.db = db;
			this.label = label;
			this.data = data;
			this.required = required;
			this.hidden = hidden;
		}
	}

	// Each row: name of the db field, text for the UI label, initial data and
	// whether it is required.
	static String[][] getUserInfoFields() {
		// The fourth column is "true" for required and anything else for optional; an optional
		// fifth column "true" would mark the field hidden.
		return new String[][] {
		// @formatter:off
				{ "FirstName", Messages.dlg_LicenseUserInfo_firstName, "", TRUE },
				{ "LastName", Messages.dlg_LicenseUserInfo_lastName, "", TRUE },
				{ "Email", Messages.dlg_LicenseUserInfo_mailAddress, "", TRUE },
				{ "Title", Messages.dlg_LicenseUserInfo_title, "", "false" },
				{ "Organization", Messages.dlg_LicenseUserInfo_organization, "", TRUE },
				{ "Address", Messages.dlg_LicenseUserInfo_address, "", TRUE },
				{ "Address2", Messages.dlg_LicenseUserInfo_address2, "", "false" },
				{ "City", Messages.dlg_LicenseUserInfo_city, "", TRUE },
				{ "State", Messages.dlg_LicenseUserInfo_stateProvince, "", TRUE },
				{ "Zip", Messages.dlg_LicenseUserInfo_zipPostalCode, "", TRUE },
				{ "Country", Messages.dlg_LicenseUserInfo_country, "", TRUE },
				{ "Phone", Messages.dlg_LicenseUserInfo_phone, "", TRUE },
		// @formatter:on
		};
	}

	// Bring up a message dialog with the data and see what happens.
	// Returns: null on cancel, otherwise a & separated, "url escaped" bunch of
	// name=value pairs.
	static String doUserInfoDialog(Shell parent) {
		ArrayList<UserInfoNode> uList = new ArrayList<UserInfoNode>();
		uList.clear();
		for (String[] one : getUserInfoFields()) {
			String db = one[0];
			String label = one[1];
			String data = one[2];
			boolean required = one[3].equals(TRUE);
			// The length check lets rows with only four columns count as not hidden.
			boolean hidden = one.length > 4 && one[4].equals(TRUE);
			uList.add(new UserInfoNode(db, label, data, required, hidden));
		}

		UserInfoNode errorItem = null;
		String infoString = null;

		// Each pass builds a new dialog on the shared uList, passing the field that was missing
		// last time so it can be highlighted.
		while (true) {
			LicenseUserInfo d = new LicenseUserInfo(parent, uList, errorItem);
			// Only an OK button exists, so cancel comes from closing the window.
			if (d.open() == IDialogConstants.CANCEL_ID)
				break; // egress, null
			infoString = d.userInfoToString(); // null if got error
			if (infoString != null)
				break; // egress, non null
			else
				errorItem = d.getErrorItem();
		}
		return infoString;
	}

	/**
	 * Caps how many editors createDialogContent creates; the table has 12 rows, so the cap is not
	 * reached.
	 */
	static int MAX_ITEMS = 18;
	private String infoString;
	ArrayList<UserInfoNode> uList;
	/**
	 * Editors keyed by db name, filled by createDialogContent and read back by okPressed.
	 */
	HashMap<String, Text> editors = new HashMap<String, Text>(MAX_ITEMS);
	Text first = null;
	private ProgressMonitorPart progress;
	private LicenseException lastError;
	private UserInfoNode errorItem; // error item if any.

	protected LicenseUserInfo(Shell parentShell, ArrayList<UserInfoNode> uList, UserInfoNode errorItem) {
		super(parentShell);

		this.uList = uList;
		this.errorItem = errorItem;

		setHelpAvailable(true);
		setBlockOnOpen(true);

		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.BORDER | SWT.TITLE);
	}

	String userInfoToString() {
		return infoString;
	}

	@Override
	protected void okPressed() {

		// sb is set to null at the first empty required field; later fields still save their text
		// but are no longer encoded.
		StringBuilder sb = new StringBuilder();

		for (UserInfoNode one : uList) {
			Text editor = editors.get(one.db);
			// edata is trimmed for encoding, while one.data keeps the untrimmed text to refill the
			// editor on reopen.
			String edata = editor == null ? null : editor.getText().trim();
			one.data = editor == null ? "" : editor.getText();
			if (sb == null)
				continue; // skipping all
			// A required field holding only spaces counts as empty.
			if (one.required && (edata == null || edata.trim().isEmpty())) {
				sb = null; // have an error
				errorItem = one; // remember which one
				continue; // skipping all
			}
			// Example: FirstName "Ann" and LastName "Lee Ray" give
			// "FirstName=Ann&LastName=Lee+Ray", since URLEncoder turns a space into +.
			if (sb.length() > 0)
				sb.append("&");
			sb.append(one.db);
			sb.append("=");
			String encoded;
			try {
				encoded = URLEncoder.encode(edata, UTF_8);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(Messages.dlg_LicenseUserInfo_unf8NotSupported, e);
			}
			sb.append(encoded);
		}
		// null here tells doUserInfoDialog to reopen with errorItem marked.
		infoString = (sb == null) ? null : sb.toString();

		// The dialog closes with OK even when a field is missing; the caller tells the two cases
		// apart through infoString.
		super.okPressed();
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.LicenseManagerDialog_Title);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "license.licenseManager");
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);

	}

	/**
	 * Adds a label and a text box as two consecutive grid cells, so each field fills one row of
	 * the two-column layout; required fields get a pale yellow background.
	 */
	private Text createValue(String label, Composite parent, boolean required) {
		Label go = new Label(parent, SWT.LEFT);
		go.setText(label);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		go.setLayoutData(gd);
		Text one = new Text(parent, SWT.BORDER | SWT.LEFT);
		one.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (required)
			one.setBackground(new Color(null, 255, 255, 150));
		return one;
	}

	// Enabling finding a user field node by key:
	UserInfoNode findUserInfoNode(ArrayList<UserInfoNode> uList, String id) {

		// Compares keys case-insensitively and returns the first match, or null if none matches.
		int len = uList.size();
		id = id.toLowerCase();
		for (int i = 0; i < len; i++) {
			UserInfoNode one = uList.get(i);
			if (one.db.toLowerCase().equals(id))
				return one;
		}
		return null;
	}

	boolean userInfoListContains(ArrayList<UserInfoNode> uList, String id) {
		// True exactly when findUserInfoNode finds a node for id.
		UserInfoNode one = findUserInfoNode(uList, id);
		return one != null ? true : false;
	}

	static String getFromUserReg(String path) {
		String result = "";
		return result;
	}

	protected Control createDialogArea(Composite parent) {

		Composite result = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, true);
		result.setLayout(layout);

		GridData agreementLayoutData = new GridData(GridData.FILL_BOTH);

		result.setLayoutData(agreementLayoutData);

		createDialogContent(result);

		// The progress part sits below the fields and starts hidden.
		progress = new ProgressMonitorPart(result, null);
		progress.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		progress.setVisible(false); // no busy bar yet.
		updateInfo();

		return result;
	}

	private void updateInfo() {
	}

	private void createDialogContent(Composite parent) {

		int count = 0;
		for (UserInfoNode one : uList) {
			// Skip hidden and interest fields.
			String lc = one.db.toLowerCase();
			// Hidden nodes get no editor, so they have no entry in editors.
			if (one.hidden || lc == "interests" || lc == "interestlist")
				continue;

			// The field that was missing last time gets a REQUIRED suffix and a red background
			// that replaces the yellow one.
			String label = (errorItem != one) ? one.label + ":" : one.label + " - REQUIRED:";
			Text o = createValue(label, parent, one.required);
			if (errorItem == one) {
				o.setBackground(new Color(null, 230, 0, 0));
			}
			editors.put(one.db, o);
			// Refills the editor with the text kept from the previous pass, or the table's initial
			// value on the first pass.
			o.setText(one.data);
			if (first == null)
				first = o;
			// Stops creating editors once MAX_ITEMS have been made.
			if (++count >= MAX_ITEMS)
				break;
		}

		// The empty label fills the left cell, so the yellow-field legend lands in the right
		// column.
		new Label(parent, SWT.LEFT);
		Label sample = new Label(parent, SWT.LEFT);
		sample.setText(Messages.dlg_LicenseUserInfo_yellowRequiredField);

		// Selects the first editor's text so typing replaces it.
		if (first != null)
			first.selectAll();
	}

	public void setErrorItem(UserInfoNode errorItem) {
		this.errorItem = errorItem;
	}

	public UserInfoNode getErrorItem() {
		return errorItem;
	}

}
