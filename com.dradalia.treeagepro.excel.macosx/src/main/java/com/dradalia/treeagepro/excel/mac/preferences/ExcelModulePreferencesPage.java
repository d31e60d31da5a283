/*
 * Builds a preference page for choosing the Excel file format (XLS or XLSX), with an option to use
 * XLSX for large reports only. When the plugin flag in the workbench preference store is set, the
 * page also shows a button that opens the add-in installer dialog. createControls builds the
 * widgets, fillFields copies the stored values into them, and saveFields writes the choices back
 * as an extension string and a boolean. fillFields and saveFields use the buttons built in
 * createControls, so that method must run first.
 */
package com.dradalia.treeagepro.excel.mac.preferences;

import com.dradalia.treeagepro.excel.mac.addin.AddinInstallerDialog;
import com.dradalia.treeagepro.excel.mac.l10n.Messages;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.AbstractPreferencesPage;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class ExcelModulePreferencesPage extends AbstractPreferencesPage {
    /**
     * Assigned only in the plugin branch of createControls and null otherwise.
     */
    private Button installAddin;
    private Composite excelFormatUserGroup;
    private Button use2003;
    private Button use2007;
    private Button use2007forLargeReportsOnly;

    public ExcelModulePreferencesPage() {
        super(Messages.ExcelModulePreferencesPage_title);

    }

    @Override
    protected Control createControls(Composite parent) {
        excelFormatUserGroup =
                DialogUtilities.createGroup(parent, Messages.ExcelModulePreferencesPage_formatGroup, 1);
        // The cast relies on createGroup setting GridData layout data; turning off vertical grab
        // keeps the group at its natural height.
        GridData groupLayout = (GridData) excelFormatUserGroup.getLayoutData();
        groupLayout.grabExcessVerticalSpace = false;
        Label label = new Label(excelFormatUserGroup, SWT.NONE);
        label.setText(Messages.ExcelModulePreferencesPage_preferredFormat + ":");
        Composite radioGroup = new Composite(excelFormatUserGroup, SWT.NONE);
        radioGroup.setLayout(GridLayoutFactory.swtDefaults().margins(10, 0).create());
        radioGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        use2003 =
                DialogUtilities.createRadioButton(radioGroup, "XLS: Excel 2003 and before", false, 1);
        use2007 =
                DialogUtilities.createRadioButton(radioGroup, "XLSX: Excel 2007 and after", false, 1);

        // The lambda reads use2007forLargeReportsOnly only when a radio selection changes, after
        // the assignment below has run. It enables the checkbox only while XLS is chosen.
        SimpleSelectionListener sl = () -> use2007forLargeReportsOnly.setEnabled(use2003.getSelection());
        use2003.addSelectionListener(sl);
        use2007.addSelectionListener(sl);

        use2007forLargeReportsOnly = DialogUtilities.createCheckBox(excelFormatUserGroup,
                Messages.ExcelModulePreferencesPage_use2007forLargeOnly, false);

        // When this flag is false, all format controls are disabled and the add-in row is never
        // built.
        boolean isVisible =
                PlatformUI.getPreferenceStore().getBoolean("hasExcelPlugin");

        use2007forLargeReportsOnly.setEnabled(isVisible);
        use2003.setEnabled(isVisible);
        use2007.setEnabled(isVisible);
        if (isVisible) {
            Composite addinGroup = new Composite(parent, SWT.NONE);
            addinGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            addinGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 20).create());

            installAddin = DialogUtilities.createButton(addinGroup,
                    Messages.ExcelModulePreferencesPage_installAddin);
            installAddin
                    .addSelectionListener((SimpleSelectionListener) () -> new AddinInstallerDialog(getShell())
                            .open());

            DialogUtilities.createAddinKnowledgeBaseMessage(addinGroup, true);
            // An empty label occupies one cell of the two-column grid.
            new Label(addinGroup, SWT.NONE);
            new Label(addinGroup, SWT.NONE).setText(Messages.ExcelModulePreferencesPage_ExcelSuport);

        }

        // Returns the given parent rather than a new container.
        return parent;
    }

    @Override
    protected void fillFields() {
        // Any stored value other than ".xlsx" selects the XLS radio.
        if (PlatformUI.getPreferenceStore().getString("useExcelFormat")
                .equals(".xlsx")) {
            use2007.setSelection(true);
        } else {
            use2003.setSelection(true);
        }
        // Overrides the enable state set in createControls. For example, with no plugin, use2003
        // is disabled, so the checkbox stays disabled even when XLS is selected.
        use2007forLargeReportsOnly.setEnabled(use2003.getSelection() && use2003.isEnabled());
        use2007forLargeReportsOnly.setSelection(PlatformUI.getPreferenceStore().getBoolean(
                "useExcel2007formatForLargeReports"));

        // the add-in button only exists when the Excel plugin is present
        if (installAddin != null) {
            // Even when the button exists, it is clickable only if the stored excelValid flag is
            // true.
            installAddin.setEnabled(PlatformUI.getPreferenceStore().getBoolean("excelValid"));
        }
    }

    @Override
    protected void saveFields() {
        // Only the XLSX radio is checked, so if no radio is selected the page saves ".xls".
        String format = use2007.getSelection() ? ".xlsx"
                : ".xls";
        PlatformUI.getPreferenceStore().setValue("useExcelFormat", format);
        // The checkbox state is stored even while the checkbox is disabled.
        PlatformUI.getPreferenceStore().setValue("useExcel2007formatForLargeReports",
                use2007forLargeReportsOnly.getSelection());
    }

}
