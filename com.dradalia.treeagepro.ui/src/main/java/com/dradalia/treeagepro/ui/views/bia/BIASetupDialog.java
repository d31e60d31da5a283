/*
 * Modal dialog that edits a BudgetImpactPreferences object. It chooses cohort or microsimulation,
 * the microsimulation mode and custom trial and sample counts. createContents loads the controls
 * from the preferences, and every radio button calls update to enable or disable the dependent
 * controls. okPressed writes the choices back, then asks for confirmation when seeding is off for
 * microsimulation or global discounting is on.
 */
package com.dradalia.treeagepro.ui.views.bia;

import com.dradalia.model.tree.BudgetImpactPreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class BIASetupDialog extends Dialog {

	/**
	 * Stored in the preferences by ordinal, so reordering these constants changes the meaning of
	 * saved values.
	 */
	public enum MicrosimType {
		TRIALS, PSA_TRIALS, CUSTOM
	}

	private final TreePreferencesCache cache;

	private Button cohortButton;
	private Button mcButton;

	private Button trialsAnalysis;
	private Button trialsSamplesAnalysis;
	private Button customMC;

	private Spinner trialsSpinner;
	private Spinner samplesSpinner;

	private final BudgetImpactPreferences biaPrefs;

	protected BIASetupDialog(final Shell parentShell, final TreePreferencesCache preferences, final BudgetImpactPreferences biaPreferences) {
		super(parentShell);
		cache = preferences;
		biaPrefs = biaPreferences;
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText("BIA parameters");
	}

	@Override
	protected Control createContents(final Composite parent) {
		// The parent call builds dialogArea and the button bar first; the widgets below are added
		// into that area afterwards.
		final Control c = super.createContents(parent);
		final Composite container = (Composite) dialogArea;

		final Label label = new Label(container, SWT.NONE);
		label.setText("Analysis Type:");
		final Composite buttonContainer = new Composite(container, SWT.NONE);
		buttonContainer.setLayout(new GridLayout());

		final Consumer<SelectionEvent> selectionHandler = event -> update();

		cohortButton = WidgetFactory.button(SWT.RADIO).text("Cohort").onSelect(selectionHandler).create(buttonContainer);
		cohortButton.setSelection(!biaPrefs.isMicrosimulation());

		mcButton = WidgetFactory.button(SWT.RADIO).text("Microsimulation").onSelect(selectionHandler).create(buttonContainer);
		mcButton.setSelection(biaPrefs.isMicrosimulation());

		// Microsimulation Options
		final Group mcContainer = new Group(container, SWT.NONE);
		mcContainer.setText("Microsimulation options");
		mcContainer.setLayout(new GridLayout());
		trialsAnalysis = WidgetFactory.button(SWT.RADIO).text("Microsimulation with current settings").onSelect(selectionHandler).create(mcContainer);
		// If the stored type matches no ordinal, none of the three options starts selected.
		trialsAnalysis.setSelection(biaPrefs.getMicrosimType() == MicrosimType.TRIALS.ordinal());
		trialsSamplesAnalysis = WidgetFactory.button(SWT.RADIO).text("PSA && Microsimulation with current settings").onSelect(selectionHandler).create(mcContainer);
		trialsSamplesAnalysis.setSelection(biaPrefs.getMicrosimType() == MicrosimType.PSA_TRIALS.ordinal());
		customMC = WidgetFactory.button(SWT.RADIO).text("Custom settings").onSelect(selectionHandler).create(mcContainer);
		customMC.setSelection(biaPrefs.getMicrosimType() == MicrosimType.CUSTOM.ordinal());

		final Composite spinnerContainer = new Composite(mcContainer, SWT.NONE);
		spinnerContainer.setLayout(new GridLayout(2, false));
		trialsSpinner = DialogUtilities.createSpinnerAndLabel(spinnerContainer, "Trials");
		final int trials = biaPrefs.getTrials();
		// Arguments are selection, minimum 0, maximum 1,000,000, no decimal digits, step 1 and
		// page step 100; SWT clamps a stored value outside this range.
		trialsSpinner.setValues(trials, 0, 1000000, 0, 1, 100);

		samplesSpinner = DialogUtilities.createSpinnerAndLabel(spinnerContainer, "Samples");
		final int samples = biaPrefs.getSamples();
		samplesSpinner.setValues(samples, 0, 1000000, 0, 1, 100);

		// Must run after every widget exists, since update reads all of them.
		update();

		return c;
	}

	@Override
	protected void okPressed() {
		final List<String> messages = new ArrayList<>();

		// The choices are written to biaPrefs before any warning is shown, so they remain written
		// even if the confirmation is then cancelled.
		biaPrefs.setMicrosimulation(mcButton.getSelection());
		if (mcButton.getSelection()) {
			if (trialsAnalysis.getSelection()) {
				biaPrefs.setMicrosimType(MicrosimType.TRIALS.ordinal());
			} else if (trialsSamplesAnalysis.getSelection()) {
				biaPrefs.setMicrosimType(MicrosimType.PSA_TRIALS.ordinal());
			} else {
				biaPrefs.setMicrosimType(MicrosimType.CUSTOM.ordinal());
				// Counts are stored only for custom settings; the other modes keep the values
				// already saved. With zero decimal digits, the spinner text is a plain integer.
				biaPrefs.setTrials(Integer.parseInt(trialsSpinner.getText()));
				biaPrefs.setSamples(Integer.parseInt(samplesSpinner.getText()));
			}

			// Asked only for microsimulation, while the discounting check below applies to both
			// analysis types.
			if (!TreePreferencesUtils.getBoolean(cache, "seedRandomNumberGenerator")) {
				messages.add("Please note that you do not have seeding turned on. We recommend that "
						+ "you turn seeding on to generate repeatable results among the calculations "
						+ "required for Budget Impact Analysis.");
			}
		}

		if (TreePreferencesUtils.getBoolean(cache, "useGlobalDiscounting")) {
			messages.add("Typically Budget Impact Analysis is done without discounting. You have Global Discounting on in Tree Preferences.");
		}

		if (!messages.isEmpty()) {
			// there are potentially problems with the user's input
			final String message = String
					.join("\n\n", messages) + "\n\nDo you want to proceed?";

			// MessageDialog.open returns the index of the pressed button, and Cancel at index 1
			// equals Window.CANCEL.
			if (MessageDialog.open(MessageDialog.CONFIRM, getParentShell(), "", message, SWT.NONE,
					new String[] { "OK", "Cancel" }) == Window.CANCEL) {
				// Closes the dialog with the CANCEL return code instead of OK.
				super.cancelPressed();
				return;
			}
		}

		super.okPressed();
	}

	/**
	 * The three microsimulation options are enabled only for microsimulation, and the spinners
	 * only when Custom settings is also selected; choosing Cohort disables all five.
	 */
	private void update() {
		final boolean mc = mcButton.getSelection();
		trialsAnalysis.setEnabled(mc);
		trialsSamplesAnalysis.setEnabled(mc);
		customMC.setEnabled(mc);
		final boolean customSettings = mc && customMC.getSelection();
		trialsSpinner.setEnabled(customSettings);
		samplesSpinner.setEnabled(customSettings);
	}

}
