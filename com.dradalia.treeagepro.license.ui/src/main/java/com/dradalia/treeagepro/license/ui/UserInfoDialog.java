/*
 * Collects user registration details and returns them as a URL-encoded query string such as
 * FirstName=A&LastName=B, or null if the user cancels. show builds one FieldSpec per definition
 * and reopens a fresh dialog on the same list until every required field has text. The specs carry
 * entered values from one opening to the next, and the first blank required field returns as
 * focusField, labelled REQUIRED with a red background. Required fields get a yellow background,
 * and the country field is a read-only combo of sorted country display names.
 */
package com.dradalia.treeagepro.license.ui;

import static com.dradalia.treeagepro.license.ui.l10n.Messages.*;

import com.dradalia.treeagepro.license.ui.l10n.Messages;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class UserInfoDialog extends Dialog
{
	/**
	 * Mutable per-field state shared by successive dialog instances. key is the query-string name,
	 * and value holds the last entered text so a reopened dialog can restore it.
	 */
	private static final class FieldSpec
	{
		private final String key, label;
		private String value;
		private final boolean required;

		private FieldSpec(String key, String label, boolean required)
		{
			this.key = key;
			this.label = label;
			this.value = "";
			this.required = required;
		}
	}

	private static String[][] fieldDefinitions()
	{
		// Each row holds key, label and required flag. show compares the flag with trueText, so
		// only "true" marks a field required. The order here fixes both the row order and the
		// parameter order in the result.
		return new String[][] { { "FirstName", dlg_LicenseUserInfo_firstName, trueText }, { "LastName", dlg_LicenseUserInfo_lastName, trueText }, { "Email", dlg_LicenseUserInfo_mailAddress, trueText },
				{ "Title", dlg_LicenseUserInfo_title, "false" }, { "Organization", dlg_LicenseUserInfo_organization, trueText }, { "Address", dlg_LicenseUserInfo_address, trueText },
				{ "Address2", dlg_LicenseUserInfo_address2, "false" }, { "City", dlg_LicenseUserInfo_city, trueText }, { "State", dlg_LicenseUserInfo_stateProvince, trueText },
				{ "Zip", dlg_LicenseUserInfo_zipPostalCode, trueText }, { "Country", dlg_LicenseUserInfo_country, trueText }, { "Phone", dlg_LicenseUserInfo_phone, trueText } };
	}

	/**
	 * Created without a device and held statically, so they live as long as the class.
	 */
	private static final Color requiredBackground = new Color(null, 255, 255, 150);
	private static final Color invalidBackground = new Color(null, 255, 150, 150);

	private static final String trueText = "true";

	/**
	 * Set by okPressed: empty when a required field was blank, otherwise the encoded query string.
	 * It stays null on cancel, which is why show checks for CANCEL first.
	 */
	private Optional<String> result;
	private final List<FieldSpec> fields;

	static String show(Shell shell)
	{
		List<FieldSpec> fields = new ArrayList<>();
		for (String[] i : fieldDefinitions())
			fields.add(new FieldSpec(i[0], i[1], i[2].equals(trueText)));

		// The loop ends only on cancel (null) or a complete submission. For example, leaving Email
		// blank reopens the dialog with Email focused and marked.
		for (FieldSpec focusField = null;;)
		{
			UserInfoDialog dialog = new UserInfoDialog(shell, fields, focusField);
			if (dialog.open() == CANCEL)
				return null;
			if (dialog.result.isPresent())
				return dialog.result.get();
			focusField = dialog.focusField;
		}
	}

	private UserInfoDialog(Shell parentShell, List<FieldSpec> fields, FieldSpec focusField)
	{
		super(parentShell);
		this.fields = fields;
		this.focusField = focusField;
		setBlockOnOpen(true);
		setShellStyle(getShellStyle() | SWT.TITLE | SWT.RESIZE);
	}

	private static String readText(Control control)
	{
		if (control instanceof Text text)
			return text.getText();
		else if (control instanceof CCombo combo)
			return combo.getText();
		else
			return "";
	}

	private static void writeText(Control control, String text)
	{
		if (control instanceof Text textWidget)
			textWidget.setText(text);
		else if (control instanceof CCombo combo)
			combo.setText(text);
	}

	private final Map<String, Control> controls = new HashMap<>();
	/**
	 * Passed in by show for a reopened dialog; okPressed replaces it with the first required field
	 * it finds blank.
	 */
	private FieldSpec focusField;

	@Override
	protected void okPressed()
	{
		StringBuilder result = new StringBuilder();
		for (FieldSpec i : fields)
		{
			// Every field's value is saved, even after a blank required field is found, so all
			// entered text survives the reopening.
			i.value = UserInfoDialog.readText(controls.get(i.key));
			if (result == null)
				continue;
			String trimmed = i.value.trim();
			// The first blank required field sets the builder to null, which stops all further
			// appending. Text made only of whitespace counts as blank.
			if (i.required && trimmed.isEmpty())
			{
				result = null;
				focusField = i;
				continue;
			}
			if (!result.isEmpty())
				result.append("&");
			// Values are trimmed and UTF-8 URL-encoded, so "New York" becomes New+York. Keys are
			// appended as they are.
			result.append(i.key).append("=").append(URLEncoder.encode(trimmed, StandardCharsets.UTF_8));
		}
		// okPressed always closes with OK; show then checks result to decide whether to reopen.
		this.result = Optional.ofNullable(result).map(StringBuilder::toString);
		super.okPressed();
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(Messages.LicenseManagerDialog_Title);
		shell.setMinimumSize(300, 350);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	private static Control createFieldRow(String labelText, Composite parent, boolean requiredField)
	{
		Label label = new Label(parent, SWT.LEFT);
		label.setText(labelText);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		Control control;
		// The country row is recognised by its label prefix, because createFieldRow receives only
		// the label text with its suffix already appended.
		if (labelText.startsWith(dlg_LicenseUserInfo_country))
			control = createCountryCombo(parent);
		else
			control = new Text(parent, SWT.LEFT | SWT.BORDER);
		control.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (requiredField)
			control.setBackground(requiredBackground);

		return control;
	}

	private static Control createCountryCombo(Composite parent)
	{
		// Names are shown in the default locale and sorted by plain string order.
		String[] countryNames = Arrays.stream(Locale.getISOCountries()).map(c -> Locale.of("", c).getDisplayCountry()).sorted().toArray(String[]::new);

		CCombo combo = new CCombo(parent, SWT.BORDER | SWT.READ_ONLY);
		combo.setItems(countryNames);

		return combo;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite result = new Composite(parent, SWT.NONE);
		result.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(10, 5).create());
		result.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		createTopSection(result);

		return result;
	}

	private void createTopSection(Composite parent)
	{
		// Link field
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).grab(false, false).create());
		Link label = new Link(composite, SWT.NONE);
		label.setText(dlg_LicenseUserInfo_topText);
		label.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> Program.launch("https://www.vendor.example/products/pro-licensing/")));

		for (FieldSpec i : fields)
		{
			// The field in focus gets " - REQUIRED:" in place of ":".
			Control control = createFieldRow(i.label + ((focusField != i) ? ":" : " - REQUIRED:"), parent, i.required);
			if (focusField == i)
			{
				control.setBackground(invalidBackground);
				control.setFocus();
			}

			controls.put(i.key, control);
			// Restores the value kept from an earlier opening of the dialog.
			writeText(control, i.value);
		}

		// The empty label fills the first column so the legend lands in the second.
		new Label(parent, SWT.LEFT);
		new Label(parent, SWT.LEFT).setText(dlg_LicenseUserInfo_yellowRequiredField);
	}
}
