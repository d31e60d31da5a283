/*
 * Builds a preferences page where the user picks XLS or XLSX as the Excel output format, with an
 * option to use XLSX only for large reports, and keeps these choices in the workbench preference
 * store. createControls builds the widgets and reads the hasExcelPlugin and excelValid flags.
 * These flags decide whether the format controls are enabled and whether an add-in installer
 * button appears. fillFields loads the saved values into the widgets and saveFields writes them
 * back, so both need the widgets that createControls creates.
 */
package com.dradalia.treeagepro.excel.preferences;

import com.dradalia.treeagepro.excel.addin.AddinInstallerDialog;
import com.dradalia.treeagepro.excel.l10n.Messages;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.AbstractPreferencesPage;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * Excel preferences page.
 */
public final class ExcelModulePreferencesPage extends AbstractPreferencesPage
{
	private Composite excelFormatUserGroup;

	private Button use2003;

	private Button use2007;

	private Button use2007forLargeReportsOnly;

	private Button installAddin;

	public ExcelModulePreferencesPage()
	{
		super(Messages.ExcelModulePreferencesPage_title);
	}

	@Override
	protected Control createControls(Composite parent)
	{
		excelFormatUserGroup = DialogUtilities.createGroup(parent, Messages.ExcelModulePreferencesPage_formatGroup, 1);
		((GridData)excelFormatUserGroup.getLayoutData()).grabExcessVerticalSpace = false;

		Label label = new Label(excelFormatUserGroup, SWT.NONE);
		label.setText(Messages.ExcelModulePreferencesPage_preferredFormat + ':');

		Composite radioComposite = new Composite(excelFormatUserGroup, SWT.NONE);
		radioComposite.setLayout(GridLayoutFactory.swtDefaults().margins(10, 0).create());
		radioComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		use2003 = DialogUtilities.createRadioButton(radioComposite, "XLS: Excel 2003 and before", false, 1);
		use2007 = DialogUtilities.createRadioButton(radioComposite, "XLSX: Excel 2007 and after", false, 1);

		// Both radio buttons share this listener, so the checkbox follows the XLS choice. It reads
		// use2007forLargeReportsOnly only when fired, and that field is assigned just below,
		// before any click can happen.
		SimpleSelectionListener l = () -> use2007forLargeReportsOnly.setEnabled(use2003.getSelection());

		use2003.addSelectionListener(l);
		use2007.addSelectionListener(l);

		use2007forLargeReportsOnly = DialogUtilities.createCheckBox(excelFormatUserGroup,
				Messages.ExcelModulePreferencesPage_use2007forLargeOnly, false);

		// A missing key reads as false, which disables the format controls and leaves out the
		// add-in section.
		boolean hasExcelPlugin = PlatformUI.getPreferenceStore().getBoolean("hasExcelPlugin");
		boolean excelValid = PlatformUI.getPreferenceStore().getBoolean("excelValid");

		// All three format controls follow the plugin flag here; fillFields also requires the
		// XLS selection for the checkbox to be enabled.
		use2007forLargeReportsOnly.setEnabled(hasExcelPlugin);
		use2003.setEnabled(hasExcelPlugin);
		use2007.setEnabled(hasExcelPlugin);

		if (hasExcelPlugin)
		{
			Composite addinComposite = new Composite(parent, SWT.NONE);
			addinComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			addinComposite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 20).create());

			installAddin = DialogUtilities.createButton(addinComposite,
					excelValid ? "Install Object Interface and Add-In" : "Install Object Interface");
			installAddin.addSelectionListener((SimpleSelectionListener)() -> {
				AddinInstallerDialog dialog = new AddinInstallerDialog(getShell());
				dialog.open();
			});

			DialogUtilities.createAddinKnowledgeBaseMessage(addinComposite, excelValid);

		}

		// Returns the parent, not the format group, as the page's control.
		return parent;
	}

	@Override
	protected void fillFields()
	{
		IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();

		// Any value other than exactly ".xlsx", such as ".xls" or an unset key, selects XLS.
		if (preferenceStore.getString("useExcelFormat").equals(".xlsx"))
		{
			use2003.setSelection(false);
			use2007.setSelection(true);
		}
		else
		{
			use2003.setSelection(true);
			use2007.setSelection(false);
		}

		// This replaces the enablement set in createControls. For example, with no plugin the
		// checkbox stays disabled even though XLS is selected.
		use2007forLargeReportsOnly.setEnabled(use2003.isEnabled() && use2003.getSelection());

		// The saved value is loaded even while the checkbox is disabled, so it is kept when
		// saveFields writes it back.
		use2007forLargeReportsOnly
				.setSelection(preferenceStore.getBoolean("useExcel2007formatForLargeReports"));
	}

	@Override
	protected void saveFields()
	{
		// Writes ".xls" whenever XLSX is not selected. The checkbox value is saved whether or not
		// the checkbox is enabled.
		String useExcelFormat = use2007.getSelection() ? ".xlsx" : ".xls";
		PlatformUI.getPreferenceStore().setValue("useExcelFormat", useExcelFormat);
		PlatformUI.getPreferenceStore().setValue("useExcel2007formatForLargeReports",
				use2007forLargeReportsOnly.getSelection());
	}
}
