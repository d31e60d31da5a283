/*
 * Modal options dialog asking whether a histogram shows a plain or a cumulative probability
 * distribution. openDialog opens it on the active workbench window's shell and returns the dialog
 * only when OK was pressed. Callers get null on cancel and otherwise read isCumulative from the
 * returned dialog.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public final class ProbabilityDistributionSetupDialog extends Dialog {
	private Button probDist;
	private boolean isCumulative;

	private ProbabilityDistributionSetupDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Probability Distribution Options");
		newShell.setMinimumSize(500, 300);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);

		Group typeGrp = DialogUtilities.createGroup(comp, "Histogram type", 2, false);

		probDist = DialogUtilities.createRadioButton(typeGrp, "Probability Distribution", true);
		DialogUtilities.createRadioButton(typeGrp, "Cumulative Probability Distribution", false);
		
		return comp;
	}

	@Override
	protected void okPressed() {
		// The choice is read here because super.okPressed closes the dialog and disposes its
		// widgets. Both radio buttons sit in one group, so the first one not being selected means
		// the cumulative one is.
		if (probDist != null)
			isCumulative = !probDist.getSelection();
		
		super.okPressed();
	}

	public boolean isCumulative() {
		return isCumulative;
	}
	
	public static ProbabilityDistributionSetupDialog openDialog() {
		ProbabilityDistributionSetupDialog dialog = new ProbabilityDistributionSetupDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		return dialog.open() == OK ? dialog : null;
	}
}
