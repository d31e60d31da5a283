/*
 * Collects user registration details in a form and encodes them as an &-joined, URL-encoded
 * name=value string. doUserInfoDialog builds one node per table row and opens a new dialog in a
 * loop. Cancel returns null, and OK with all required fields filled returns the string. OK with a
 * required field empty reopens the form with that field marked and focused. The node list is
 * shared across passes: okPressed copies each control's text into it and createDialogContent
 * writes that text back into the new controls. The country field is a read-only combo of country
 * names; every other field is a text box.
 */
package com.dradalia.treeagepro.license.ui;

import com.dradalia.treeagepro.license.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;

public class LicenseUserInfoDialog extends TrayDialog {

	/**
	 * Shared by all instances; required fields are pale yellow and the missing field from the last
	 * pass is pink.
	 */
	private static final Color REQUIRED_COLOR = new Color(null, 255, 255, 150);
	private static final Color ERROR_COLOR = new Color(null, 255, 150, 150);
	final private static String TRUE = "true";

	/**
	 * data starts empty and afterwards holds the text last read from this node's control.
	 */
	static class UserInfoNode {
		String db;
		String label;
		String data;
		boolean required = true;

		UserInfoNode(String db, String label, boolean required) {
			this.db = db;
			this.label = label;
			this.data = "";
			this.required = required;
		}
	}

	/**
	 * The third column is "true" for required and "false" for optional.
	 */
	static String[][] getUserInfoFields() {
		return new String[][] {
		// @formatter:off
				{ "FirstName", Messages.dlg_LicenseUserInfo_firstName, TRUE },
				{ "LastName", Messages.dlg_LicenseUserInfo_lastName, TRUE },
				{ "Email", Messages.dlg_LicenseUserInfo_mailAddress, TRUE },
				{ "Title", Messages.dlg_LicenseUserInfo_title, "false" },
				{ "Organization", Messages.dlg_LicenseUserInfo_organization, TRUE },
				{ "Address", Messages.dlg_LicenseUserInfo_address, TRUE },
				{ "Address2", Messages.dlg_LicenseUserInfo_address2, "false" },
				{ "City", Messages.dlg_LicenseUserInfo_city, TRUE },
				{ "State", Messages.dlg_LicenseUserInfo_stateProvince, TRUE },
				{ "Zip", Messages.dlg_LicenseUserInfo_zipPostalCode, TRUE },
				{ "Country", Messages.dlg_LicenseUserInfo_country, TRUE },
				{ "Phone", Messages.dlg_LicenseUserInfo_phone, TRUE },
		// @formatter:on
		};
	}

	// Bring up a message dialog with the data and see what happens.
	// Returns: null on cancel, otherwise a & separated, "url escaped" bunch of
	// name=value pairs.
	static String doUserInfoDialog(Shell parent) {
		List<UserInfoNode> uList = new ArrayList<UserInfoNode>();
		for (String[] one : getUserInfoFields()) {
			String db = one[0];
			String label = one[1];
			boolean required = one[2].equals(TRUE);
			uList.add(new UserInfoNode(db, label, required));
		}

		UserInfoNode errorItem = null;

		// A closed dialog that was not cancelled went through okPressed, so infoString is set:
		// present means success, empty means a required field was blank.
		while (true) {
			LicenseUserInfoDialog d = new LicenseUserInfoDialog(parent, uList, errorItem);
			if (d.open() == IDialogConstants.CANCEL_ID) {
				return null; // cancel
			} else if (d.infoString.isPresent()) {
				return d.infoString.get(); // non-null return value
			} else {
				errorItem = d.errorItem;
			}
		}
	}

	private Optional<String> infoString;
	private List<UserInfoNode> uList;
	/**
	 * Keyed by db name; each value is a Text, or a CCombo for the country.
	 */
	private Map<String, Control> controls = new HashMap<>();
	private UserInfoNode errorItem; // error item if any.

	protected LicenseUserInfoDialog(Shell parentShell, List<UserInfoNode> uList, UserInfoNode errorItem) {
		super(parentShell);

		this.uList = uList;
		this.errorItem = errorItem;

		setHelpAvailable(true);
		setBlockOnOpen(true);

		setShellStyle(getShellStyle()
				| SWT.TITLE | SWT.RESIZE);
	}

	/**
	 * Any other control, including a null one, reads as an empty string.
	 */
	private static String getText(Control control) {
		if (control instanceof Text) {
			return ((Text) control).getText();
		} else if (control instanceof CCombo) {
			return ((CCombo) control).getText();
		} else {
			return "";
		}
	}

	/**
	 * Controls other than Text and CCombo are left unchanged.
	 */
	private static void setText(Control control, String text) {
		if (control instanceof Text) {
			((Text) control).setText(text);
		} else if (control instanceof CCombo) {
			((CCombo) control).setText(text);
		}
	}

	@Override
	protected void okPressed() {

		// sb becomes null at the first empty required field; later fields still have their data
		// saved but are not encoded.
		StringBuilder sb = new StringBuilder();

		for (UserInfoNode one : uList) {
			one.data = getText(controls.get(one.db));
			if (sb == null) {
				continue; // skipping all
			}
			// The trimmed text is encoded, and a required field holding only spaces counts as
			// empty.
			String edata = one.data.trim();
			if (one.required && edata.isEmpty()) {
				sb = null; // have an error
				errorItem = one; // remember which one
				continue; // skipping all
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(one.db).append("=");
			try {
				// Example: City "New York" encodes to "City=New+York".
				sb.append(URLEncoder.encode(edata, StandardCharsets.UTF_8.name()));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(Messages.dlg_LicenseUserInfo_unf8NotSupported, e);
			}
		}
		// An empty Optional marks the failed validation for doUserInfoDialog.
		infoString = Optional.ofNullable(sb).map(StringBuilder::toString);

		super.okPressed();
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.LicenseManagerDialog_Title);
		// Keeps the resizable shell at least 400x400.
		shell.setMinimumSize(400, 400);
		// The help context is registered only when Workbench.getInstance() is non-null.
		if (Workbench.getInstance() != null) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "license.licenseManager");
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	private static Control createControl(String label, Composite parent, boolean required) {
		Label go = new Label(parent, SWT.LEFT);
		go.setText(label);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		go.setLayoutData(gd);
		Control control;
		// Matches by label prefix, so the marked form "Country - REQUIRED:" still gets the combo.
		if (label.startsWith(Messages.dlg_LicenseUserInfo_country)) {
			control = getCountryWidget(parent);
		} else {
			control = new Text(parent, SWT.BORDER | SWT.LEFT);
		}
		control.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (required) {
			control.setBackground(REQUIRED_COLOR);
		}
		return control;
	}

	private static Control getCountryWidget(Composite parent) {
		// Turns each ISO country code into its name in the default locale's language and sorts the
		// names alphabetically.
		String[] countries = Arrays.stream(Locale.getISOCountries()).map(isoCountry -> new Locale("", isoCountry)
				.getDisplayCountry()).sorted().toArray(String[]::new);
		CCombo countryCCombo = new CCombo(parent, SWT.BORDER | SWT.READ_ONLY);
		countryCCombo.setItems(countries);
		return countryCCombo;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		// Two columns: labels on the left, controls on the right with unequal widths.
		result.setLayout(new GridLayout(2, false));
		((GridLayout) result.getLayout()).marginWidth = 10;

		result.setLayoutData(new GridData(GridData.FILL_BOTH));

		createDialogContent(result);
		return result;
	}

	private void createDialogContent(Composite parent) {
		Composite linkContainer = new Composite(parent, SWT.NONE);
		linkContainer.setLayout(new FillLayout());
		((FillLayout) linkContainer.getLayout()).marginWidth = 10;
		((FillLayout) linkContainer.getLayout()).marginHeight = 10;
		// The intro link spans both columns with a 350-pixel width hint.
		linkContainer.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(false, false).hint(350, -1).create());
		Link link = new Link(linkContainer, SWT.NONE);
		link.setText(Messages.dlg_LicenseUserInfo_topText);
		// Clicking the link opens the licensing web page in the system's external program.
		link.addSelectionListener(
				(SimpleSelectionListener) () -> Program.launch("https://www.vendor.example/products/pro-licensing"));

		for (UserInfoNode one : uList) {
			String label = one.label + (errorItem != one ? ":" : " - REQUIRED:");
			Control control = createControl(label, parent, one.required);
			if (errorItem == one) {
				control.setBackground(ERROR_COLOR);
				// Focus moves to the field that was missing last time.
				control.setFocus();
			}
			controls.put(one.db, control);
			// Restores the text from the previous pass, which is empty on the first pass.
			setText(control, one.data);
		}

		// The empty label fills the left cell so the legend sits in the right column.
		new Label(parent, SWT.LEFT);
		new Label(parent, SWT.LEFT).setText(Messages.dlg_LicenseUserInfo_yellowRequiredField);

	}

}
