/*
 * Preference page with one checkbox, bound to the preference key "hideCohortReports_enabled", that
 * sets whether secondary Monte Carlo output reports are hidden. fillFields loads the stored value
 * into the checkbox and saveFields writes it back through the inherited fill and set helpers.
 */
package com.dradalia.treeagepro.ui.report.dialogs.pages;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class OutputReportsPage extends TreePreferencesPage {
    public static final String ID = "TreePreferences_OutputReports";
    private Button hideCohortReportsButton;

    public OutputReportsPage() {
        super(Messages.dlg_OutputReportsPage_title);
    }

    @Override
    protected void fillFields() {
        fill("hideCohortReports_enabled", hideCohortReportsButton);
    }

    @Override
    protected void saveFields() {
        set("hideCohortReports_enabled", hideCohortReportsButton);
    }

    @Override
    protected Control createControls(Composite parent) {
        final Composite inner = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout();
        // Spacing is given in dialog units so it scales with the dialog font, and the zero margins
        // line the checkbox up with the page edge.
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
        layout.verticalSpacing = convertVerticalDLUsToPixels(3);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        inner.setLayout(layout);
        inner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        hideCohortReportsButton = DialogUtilities.createCheckBox(inner, Messages.dlg_OutputReportsPage_HidePSAReports, false);

        // Returns parent instead of inner; the checkbox lives in inner, which is laid out to fill
        // the parent.
        return parent;
    }

    @Override
    public String getDescription2() {
        return "Customize which secondary reports should be available from Monte Carlo simulation output. Limit to simplify the display.";
    }
}
