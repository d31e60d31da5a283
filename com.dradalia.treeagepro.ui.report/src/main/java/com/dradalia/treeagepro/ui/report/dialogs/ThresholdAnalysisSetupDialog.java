/*
 * Collects the settings of a one-way threshold analysis on top of the shared sensitivity setup:
 * willingness-to-pay, a tolerance and a degree of nonlinearity. createDialogArea builds and
 * pre-fills the fields, okPressed checks that both numbers parse, and collectOptions writes the
 * values into the data-provider parameters under "variable_0" and "willingnessToPay". Numbers use
 * regional formatting when the editor's preference cache exists and plain Double parsing
 * otherwise.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.treeagepro.analysis.reports.sensitivity.threshold.ThresholdFinderThresholdAnalysis;
import com.dradalia.treeagepro.core.analysis.ThresholdWayData;
import com.dradalia.treeagepro.core.analysis.WayData;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ThresholdAnalysisSetupDialog extends SensitivityAnalysisSetupDialog {
	/**
	 * These widgets are created in createDialogArea, so collectOptions and okPressed work only
	 * after the dialog area exists.
	 */
	private Text textTolerance;
	private Group degreeGroup;
	private Text textWill;

	public ThresholdAnalysisSetupDialog(Shell parentShell, int maxWays) {
		super(parentShell, maxWays);
	}

	@Override
	String getHelpContext() {
		return "ThresholdAnalysis";
	}
	
	@Override
    protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
        newShell.setText(Messages.dlg_ThresholdAnalysisSetupDialog_ThresholdAnalysis);
    }
	
	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		
		final Composite innerComposite = DialogUtilities.createComposite(composite);

		// Three equal columns: the input block takes the first cell and empty labels fill the
		// other two, so the description starts a new row spanning all three.
		final GridLayout gridLayout = new GridLayout(3, true);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		innerComposite.setLayout(gridLayout);

		// Used by the willingness-to-pay field; the tolerance field gets a copy because an SWT
		// layout data object must not be shared between controls.
		final GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.widthHint = 25;
		
		// Willingness-to-pay, tolerance and degree of nonlinearity
		final Composite wayVariable5Group = DialogUtilities.createComposite(innerComposite);
		GridLayout layout5 = new GridLayout(2, false);
		layout5.marginWidth = 5;
		layout5.marginHeight = 5;
		wayVariable5Group.setLayout(layout5);
		new Label(innerComposite, SWT.NONE);

		// Willingness-to-pay
		Label label3 = new Label(wayVariable5Group, SWT.NONE);
		label3.setText(Messages.dlg_MonteCarloNetBenefitParametersDialog_WTP+": "); //NOI18N
		label3.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		((GridData) label3.getLayoutData()).verticalAlignment = SWT.TOP;
		textWill = new Text(wayVariable5Group, SWT.BORDER);
		textWill.setLayoutData(data);

		// Tolerance
		Label label4 = new Label(wayVariable5Group, SWT.NONE);
		label4.setText(Messages.dlg_ThresholdAnalysisSetupDialog_Tolerance+": "); //NOI18N
		label4.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		((GridData) label4.getLayoutData()).verticalAlignment = SWT.TOP;
		textTolerance = new Text(wayVariable5Group, SWT.BORDER);
		textTolerance.setLayoutData(GridDataFactory.copyData(data));

		// Degree of nonlinearity
		degreeGroup = new Group(wayVariable5Group, SWT.NONE);
		degreeGroup.setText(Messages.dlg_ThresholdAnalysisSetupDialog_Nonlinearity);
		GridData gridData = new GridData(SWT.LEFT, SWT.LEFT, true, false);
		gridData.horizontalSpan = 2;
		degreeGroup.setLayoutData(gridData);
		degreeGroup.setLayout(new GridLayout());
		Button lowDegree = new Button(degreeGroup, SWT.RADIO);
		lowDegree.setText(Messages.dlg_ThresholdAnalysisSetupDialog_Low);
		Button mediumDegree = new Button(degreeGroup, SWT.RADIO);
		mediumDegree.setText(Messages.dlg_ThresholdAnalysisSetupDialog_Medium);
		Button highDegree = new Button(degreeGroup, SWT.RADIO);
		highDegree.setText(Messages.dlg_ThresholdAnalysisSetupDialog_HighDontKnow);
		lowDegree.setSelection(true);
		mediumDegree.setSelection(false);
		highDegree.setSelection(false);
		
		new Label(innerComposite, SWT.NONE);
		final Label description = new Label(innerComposite, SWT.WRAP);
		GridData desciptionData = new GridData(SWT.FILL, SWT.FILL, true, true);
		desciptionData.horizontalSpan = 3;
		description.setLayoutData(desciptionData);
		description.setText(Messages.dlg_ThresholdAnalysisSetupDialog_DegreeOfNonlinearity);

		// ---------------- Fill in data
		
		TreePreferencesCache cache = getEditor().getMonteNetBenParamsData().getPrefSetCache();
		// Tolerance starts from a value derived from the first way variable; the
		// willingness-to-pay field shows the editor's stored amount.
		textTolerance.setText(getSuggestedTolerance());
		String tolerance;
		if(cache == null){
			tolerance = getEditor().getMonteNetBenParamsData().getWillingnessToPay().toString();
		}else{
			tolerance = cache.formatRegional(getEditor().getMonteNetBenParamsData().getWillingnessToPay());
		}
		textWill.setText(tolerance);
		return dialogArea;
	}
	
	/**
	 * Suggests a quarter of one interval's width over the adjusted range: low 0, high 100 and 10
	 * intervals give 0.25 * 100 / 10 = 2.5. A result that is not positive, such as from a
	 * zero-width range, keeps the default 0.1.
	 */
	private String getSuggestedTolerance() {
		String suggestion = "0.1";
		WayData wayData = getEditor().getWayDataList().get(0);
		Double value = 0.25 * (wayData.getHighValueAdjusted() - wayData.getLowValueAdjusted()) / wayData.getIntervals();
	
		if (value > 0) {
			TreePreferencesCache cache = getEditor().getMonteNetBenParamsData().getPrefSetCache();
			if (cache == null) {
				suggestion = value.toString();
			} else {
				suggestion = cache.formatRegional(value);
			}
		}
		
		return suggestion;
	}
	
	@Override
	protected void collectOptions() {
		super.collectOptions();
		// Only the first way variable is used; tolerance and degree are set on a ThresholdWayData
		// built from it.
		WayData wd = getEditor().getWayDataList().get(0);
		ThresholdWayData twd = new ThresholdWayData(wd);
		TreePreferencesCache cache = getEditor().getMonteNetBenParamsData().getPrefSetCache();
		twd.setTolerance(cache != null
			? cache.getNumericFormattingHelper().parseDouble(textTolerance.getText())
			: Double.valueOf(textTolerance.getText()));
		// Counts radios until the selected one, so low gives 0 and high gives 2; if none is
		// selected, no degree is set.
		int degree = 0;
		for (Control item : degreeGroup.getChildren()) {
			if (((Button) item).getSelection()) {
				twd.setDegreeOfNonLinearity(degree);
				break;
			}
			++degree;
		}
		
		Map<String, Object> dataParams = getReportParameters().getDataProviderParameters();
		// The unchecked cast expects a map to be present under "variable_0" already; without it
		// the put calls fail with a NullPointerException.
		Map<String, Object> way0 = (Map<String, Object>) dataParams.get("variable_0");
		way0.put("tolerance", twd.getTolerance());
		way0.put("degreeOfNonLinearity", twd.getDegreeOfNonLinearity());

		Double will = cache != null
			? cache.getNumericFormattingHelper().parseDouble(textWill.getText())
			: Double.valueOf(textWill.getText());
		dataParams.put("willingnessToPay", will);
		// Stored back on the editor's net-benefit data, which createDialogArea reads to pre-fill
		// the field next time.
		getEditor().getMonteNetBenParamsData().setWillingnessToPay(will);

		// Compares the unadjusted step width (high - low) / intervals with the tolerance; when
		// isWithinTolerance is true the user is asked to confirm, and answering No aborts by
		// throwing.
		if (ThresholdFinderThresholdAnalysis.isWithinTolerance((wd.getHighValue() - wd.getLowValue())	/ wd.getIntervals(),
				twd.getTolerance())) {
			if (!MessageDialog.openQuestion(this.getShell(),
					Messages.dlg_ThresholdAnalysisSetupDialog_Tolerance,
					Messages.dlg_ThresholdAnalysisSetupDialog_Tolerance)) {
				throw new RuntimeException();
			}
		}
	}
	
	@Override
	protected void okPressed() {
		TreePreferencesCache cache = getEditor().getMonteNetBenParamsData().getPrefSetCache();
		// Each field is parsed the same way collectOptions parses it; on failure an error status
		// is shown, focus moves to the field and the method returns without calling
		// super.okPressed.
		try {
			if (cache != null) {
				cache.getNumericFormattingHelper().parseDouble(textTolerance.getText());
			} else {
				Double.valueOf(textTolerance.getText());
			}
		} catch (NumberFormatException e) {
			updateStatus(IStatus.ERROR, Messages.dlg_ThresholdAnalysisSetupDialog_ToleranceShoulREalNumber );
			textTolerance.setFocus();
			return;
		}
		
		try {
			Double will;
			if (cache != null) {
				will = cache.getNumericFormattingHelper().parseDouble(textWill.getText());
			} else {
				will = Double.parseDouble(textWill.getText());
			}
			// Zero is accepted; only negative amounts are rejected.
			if (will < 0) {
				updateStatus(IStatus.ERROR, "Willingness-to-pay should be a non-negative number.");
				textWill.setFocus();
				return;
			}
		} catch (NumberFormatException e) {
			updateStatus(IStatus.ERROR, "Willingness-to-pay should be a non-negative number.");
			textWill.setFocus();
			return;
		}
		
		// A RuntimeException from super.okPressed, such as the one collectOptions throws when the
		// tolerance question is declined, is swallowed here and focus returns to the tolerance
		// field.
		try {
			super.okPressed();
		} catch (RuntimeException e) {
			textTolerance.setFocus();
		}
	}
}
