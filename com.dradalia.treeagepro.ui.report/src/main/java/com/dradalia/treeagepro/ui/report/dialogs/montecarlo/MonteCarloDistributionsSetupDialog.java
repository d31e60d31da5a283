/*
 * Asks only for the number of samples to draw from probability distributions, storing it as the
 * inner sample count of the shared sampling parameters. Because forDistributionsOnly returns true,
 * the base class shows no preference buttons. The spinner's starting value comes from a
 * constructor override, the tree preference "monteNumSamples" or 100, and validation rejects zero.
 */
package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import static com.dradalia.treeagepro.ui.reports.l10n.Messages.*;

import com.google.common.base.MoreObjects;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.parameters.MCSamplingParameters;
import com.dradalia.treeagepro.ui.dialogs.SpinnerEditor;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class MonteCarloDistributionsSetupDialog extends MonteCarloBaseSetupDialog
{
	private SpinnerEditor spinnerNumberOfSamples;
	/**
	 * Default sample count worked out once in the constructor and used when the spinner is set up.
	 */
	private final int sampDefault ;

	/**
	 * @param parentShell parent shell
	 * @param treeNode base node
	 * @param defaultRequestedIterations an override value; a negative value uses the tree preference
	 * @param parameters sampling parameters to update
	 */
	public MonteCarloDistributionsSetupDialog(Shell parentShell, TreeNode treeNode, int defaultRequestedIterations, MCSamplingParameters parameters) {
		super(parentShell, treeNode, parameters);
		// We have to use this series to turn a string default into an int
		Integer wrong = 100;
		// The preference is read as a string with "100" as its fallback and parsed, so a
		// non-numeric stored value throws NumberFormatException here.
		Integer pref = Integer.valueOf(TreePreferencesUtils.getPrefOrDefault(document.getActivePreferencesSet(), "monteNumSamples", wrong.toString()));
		// A negative override falls back to the preference, and a non-positive preference falls
		// back to 100. For example, override -1 with preference 0 gives 100, override -1 with
		// preference 500 gives 500, and override 250 gives 250 whatever the preference is.
		sampDefault = defaultRequestedIterations < 0 ? (pref >0 ? pref : 100) : defaultRequestedIterations;
	}
	
	@Override
	protected boolean forDistributionsOnly() {
		return true;
	}
	
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell); 
		newShell.setText("Distribution Samples");
		newShell.setMinimumSize(350, 200);
	}

	@Override
	protected Control createOptionsArea(Composite parent)
	{
		final int MAX_SAMPLES = 2000000000;
		final int INCREMENT = 1;
		final int PAGE_INCREMENT = 1;
		final int DIGITS = 0;

		final GridData labelGridData = new GridData(GridData.FILL_HORIZONTAL);

		labelGridData.widthHint = 350;

		// Number of samples for probability distributions
		int defaultSampleCount = 0;
		// The previously stored inner sample count, or 0 when it is null; it is the second value
		// passed to setValues below.
		defaultSampleCount = MoreObjects.firstNonNull(  getParameters().getNumInnerSamples(), 0 );
		spinnerNumberOfSamples =  new SpinnerEditor(parent,  dlg_MonteCarloSimulationSetupDialog_NumberOfSamples + ": ");
		// The spinner is configured only when the default is positive, which is always the case
		// unless a zero override was passed in.
		if (sampDefault > 0) {
			spinnerNumberOfSamples.setValues(sampDefault, defaultSampleCount, MAX_SAMPLES, DIGITS, INCREMENT, PAGE_INCREMENT);;
		}
		spinnerNumberOfSamples.getSpinner().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		addValidatingControls( spinnerNumberOfSamples.getSpinner());
		return parent; // nothing extra
	}

	protected void getDistributionsButton() {
		// no listener for the distributions button in this dialog
	}

	@Override
	void updateParameters() {
		getParameters().setNumInnerSamples( Integer.valueOf( spinnerNumberOfSamples.getSelectedValue()));
	}

	protected void validateInput() {
		// OK is disabled first and re-enabled only when the value is non-zero; on a zero count it
		// stays disabled with an error message.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		int numSamples = Integer.valueOf(spinnerNumberOfSamples.getSelectedValue());
		try {
			if (numSamples == 0) {
				throw new Exception("Invalid entry for number of iterations.");
			}
		}catch (Exception e) {
			setErrorMessage(e.getMessage());
			return;
			}
		getButton(IDialogConstants.OK_ID).setEnabled(true);
		setErrorMessage(null);
	} 
}
