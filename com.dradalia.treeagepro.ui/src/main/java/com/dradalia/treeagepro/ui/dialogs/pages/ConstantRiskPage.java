/*
 * Shows a lottery illustration, an instruction and one field for the constant risk coefficient,
 * stored under the constantRiskCoefficient preference. The field is editable only when the
 * preference set enables a risk function and that function is the constant-risk one. isValid
 * accepts any text that Double.parseDouble can read and reruns on every edit.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ConstantRiskPage extends TreePreferencesPage {

	private Text textCoef;

	public ConstantRiskPage() {
		super(Messages.dlg_ConstantRiskPage_ConstRiskCoefAsses);
	}

	@Override
	protected Control createControls(Composite parent) {
		parent.setLayout(new GridLayout(2, false));

		Label labelImage = new Label(parent, SWT.NONE);
		labelImage.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		// The image spans both grid columns above the intro text.
		labelImage.setImage(getLotteryImage());
		((GridData) labelImage.getLayoutData()).horizontalSpan = 2;
		Label labelIntro = new Label(parent, SWT.WRAP | SWT.LEFT);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		labelIntro.setLayoutData(gridData);
		labelIntro.setText(Messages.dlg_ConstantRiskPage_enterMaximumValueOfX);

		// Fixed width hint keeps the field short while it still grabs spare room.
		textCoef = DialogUtilities.createTextBoxAndLabel(parent, Messages.dlg_ConstantRiskPage_RiskCoef + ": ");
		GridData layoutData = new GridData(SWT.NONE, SWT.FILL, true, false);
		layoutData.widthHint = 100;
		textCoef.setLayoutData(layoutData);
		textCoef.pack();

		// Validation reruns on each keystroke, so bad text disables the page at once.
		textCoef.addModifyListener(event -> setValid(isValid()));

		return parent;
	}

	@Override
	protected void fillFields() {
		fill("constantRiskCoefficient", textCoef);
		// Example: useRiskFunction false, or a risk function other than constant risk, leaves the
		// field disabled but still showing the stored value.
		textCoef.setEnabled(TreePreferencesUtils.getBoolean(getPrefSet(), "useRiskFunction")
		        && TreePreferencesUtils.getPref(getPrefSet(), "riskFunction").equals(PrefConst.V_CONSTANT_RISK));
	}

	/**
	 * The text is saved as typed, even while the field is disabled.
	 */
	@Override
	protected void saveFields() {
		set("constantRiskCoefficient", textCoef);
	}

	@Override
	public boolean isValid() {
		// Constant Risk coefficient
		try {
			// Example: "0.5" and "-2" parse and pass; empty text or "abc" throw and set the error
			// message.
			Double.parseDouble(textCoef.getText());
		} catch (final NumberFormatException e) {
			setErrorMessage(Messages.dlg_ConstantRiskPage_RiskShoulBeReal);
			return false;
		}
		setErrorMessage(null);
		return true;
	}

	/**
	 * Loaded through the plugin activator from a platform plugin URL.
	 */
	private static Image getLotteryImage() {
		return Activator.getDefault().getImage("platform:/plugin/com.dradalia.treeagepro.ui/icons/full/prefs/lottery.png");
	}

	@Override
	public String getDescription2() {
		return "Enter a risk preference coefficient for constant risk.";
	}
}
