/*
 * Abstract base for cost-effectiveness pages. It adds a hidden notice with an Activate button
 * above the subclass controls. Subclasses pass their controls to enableControls, which enables
 * them only when calcType is cost-effectiveness and otherwise shows the notice. Activate writes
 * that calcType, then refills and refreshes the page.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

abstract class CEBaseParametersPage extends TreePreferencesPage {

	private Composite disabledComposite;

	CEBaseParametersPage(String t) {
		super(t);
	}

	@Override
	protected Control createControls(Composite parent) {
		parent.setLayout(new GridLayout());
		disabledComposite = new Composite(parent, SWT.NONE);
		// The 20-pixel bottom margin separates the notice from the controls below it.
		disabledComposite.setLayout(GridLayoutFactory.fillDefaults()
				.spacing(5, 5).margins(0, 0).extendedMargins(0, 0, 0, 20)
				.create());
		// Excluding the hidden composite keeps it from taking space in the grid. enableControls
		// switches this flag together with its visibility.
		disabledComposite.setLayoutData(GridDataFactory.fillDefaults()
				.exclude(true).create());
		disabledComposite.setVisible(false);
		Label l = new Label(disabledComposite, SWT.NONE);
		l.setText(Messages.dlg_CostEffectivenessPage_ceCalculationMethodNotActive);
		Button b = new Button(disabledComposite, SWT.PUSH);
		b.setText("Activate"); //$NON-NLS-1$
		b.addSelectionListener((SimpleSelectionListener) () -> {
			setValue("calcType",
					PrefConst.V_COST_EFFECTIVENESS);
			// Refilling and then refreshing makes the page reflect the calcType it has just
			// written.
			fillFields();
			refreshControls();
		});

		return parent;
	}

	void enableControls(Control... controls) {
		String string = get("calcType");
		// A null calcType makes equalsIgnoreCase return false, so the controls are disabled and
		// the notice is shown.
		boolean enabled = PrefConst.V_COST_EFFECTIVENESS
				.equalsIgnoreCase(string);
		for (Control control : controls) {
			setEnabled(control, enabled);
		}
		((GridData) disabledComposite.getLayoutData()).exclude = enabled;
		disabledComposite.setVisible(!enabled);
		disabledComposite.requestLayout();
	}

	/**
	 * Recurses through composites so that every nested child control is enabled or disabled along
	 * with its container.
	 */
	private static void setEnabled(Control control, boolean enabled) {
		control.setEnabled(enabled);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				setEnabled(child, enabled);
			}
		}
	}

}
