/*
 * Builds an SWT form in a scrolled area for calibration analysis settings: the analysis type, the
 * microsimulation mode with trials and samples, the optimizer, the goal, the thresholds and the
 * max calculations. Every input control is wired to validate, which reads the widgets into package
 * fields, shows or hides and enables controls, rebuilds the error list, resizes the scroll area,
 * saves through the page and asks the page to update. setData loads string parameters from a
 * CalibrationSet, and saveData writes the widgets back under the same keys. Validation stays a
 * no-op until setData has run once.
 */
package com.dradalia.treeagepro.ui.report.calibration;

import com.dradalia.model.tree.CalibrationSet;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.CalibrationConstants;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.IntStream;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Includes Options for the Analysis.
 */
final class SetupEditor {
	final Combo algorithm;
	final Button minimize;
	final Button maximize;
	final Text relThresh;
	final Text absThresh;
	final Text maxCalc;
	final private Combo typeCombo;
	
	private final CalibrationPage page;
	/**
	 * Rebuilt on each validation, so it only holds problems with the current widget values.
	 */
	private final List<String> errorMessages = new ArrayList<>();
	private final ScrolledComposite scroll;
	private final Text trialsText;
	private final Text samplesText;
	private final Button microsimRadio1;
	private final Button microsimRadio2;
	private final Button microsimRadio3;
	private final Group microsimOptions;
	/**
	 * Index into AnalysisType values; it starts at 0, the entry typeCombo shows first.
	 */
	int analysisType = 0;
	/**
	 * Selection index of the algorithm combo, compared in validate with the
	 * DETERMINISTIC_PARAMETER ordinal.
	 */
	int algNumber;
	/**
	 * Stays null until the first validation runs.
	 */
	MicrosimType microsimType;
	/**
	 * Defaults shown in the text fields at construction; later changed only when custom
	 * microsimulation input parses.
	 */
	int trials = 100;
	int samples = 0;
	/**
	 * True when Minimize is selected.
	 */
	boolean goalType;
	/**
	 * Starts false, so events fired while the form is being built or filled do not validate or
	 * save.
	 */
	private boolean doValidate = false;
	
	SetupEditor(CalibrationPage page, Composite parent) {
		this.page = page;
		parent.setLayout(GridLayoutFactory.fillDefaults().create());
		
		scroll = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		scroll.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		// Expanding both ways lets the content fill the viewport; the minimum height that triggers
		// scrolling is set in validate.
		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);
		
		Composite content = new Composite(scroll, SWT.NONE);
		content.setLayout(DialogUtilities.createNoMarginLayout(2, false));
		content.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		scroll.setContent(content);
		
		Composite first = new Composite(content, SWT.NONE);
		// Two columns, so each label created here pairs with the control created right after it.
		first.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).spacing(10, 10).numColumns(2).create());
		{
			typeCombo = DialogUtilities.createDropDownBoxAndLabel(first, "Analysis Type:");
			typeCombo.setLayoutData(GridDataFactory.swtDefaults().hint(200, SWT.DEFAULT).create());
			// Items follow AnalysisType declaration order, so a selection index equals an ordinal;
			// validate and saveData rely on this.
			typeCombo.setItems(Arrays.stream(CalibrationConstants.AnalysisType.values()).map(ty -> ty.displayName).toArray(String[]::new));
			typeCombo.select(analysisType);
		}
		
		// The group goes in the second column of content, beside the form in first.
		microsimOptions = new Group(content, SWT.NONE);
		microsimOptions.setText("Microsimulation options");
		microsimOptions.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).spacing(10, 10).create());
		microsimOptions.setLayoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).indent(10, 10).create());
		{
			microsimRadio1 = DialogUtilities.createRadioButton(microsimOptions, "Microsimulation with current settings", true);
			// SWT treats a single ampersand as a mnemonic marker, so a doubled one shows a literal
			// ampersand.
			microsimRadio2 = DialogUtilities.createRadioButton(microsimOptions, "PSA && Microsimulations with current settings", false);
			microsimRadio3 = DialogUtilities.createRadioButton(microsimOptions, "Custom settings", false);
			
			Composite microsimPane = new Composite(microsimOptions, SWT.NONE);
			microsimPane.setLayout(new GridLayout(2, false));
			{
				Label trialsLabel = new Label(microsimPane, SWT.NONE);
				trialsLabel.setText("Trials:");
				trialsLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
				
				trialsText = new Text(microsimPane, SWT.BORDER);
				trialsText.setText(Integer.toString(trials));
				trialsText.setLayoutData(GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).create());
				
				Label samplesLabel = new Label(microsimPane, SWT.NONE);
				samplesLabel.setText("Samples:");
				samplesLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
				
				samplesText = new Text(microsimPane, SWT.BORDER);
				samplesText.setText(Integer.toString(samples));
				samplesText.setLayoutData(GridDataFactory.copyData((GridData)trialsText.getLayoutData()));
				
			}
		}
		
		algorithm = DialogUtilities.createDropDownBoxAndLabel(first, "Optimization Algorithm:");
		algorithm.setLayoutData(GridDataFactory.swtDefaults().hint(200, SWT.DEFAULT).create());
		// Items follow CalibrationPage.availableTypes order; setData selects by an index into that
		// array.
		algorithm.setItems(Arrays.stream(CalibrationPage.availableTypes).map(ty -> ty.label).toArray(String[]::new));
		algorithm.select(0);

		new Label(first, SWT.NONE).setText("Optimization Goal:");
		{
			Composite com = new Composite(first, SWT.NONE);
			com.setLayout(new GridLayout(4, false));
			minimize = DialogUtilities.createRadioButton(com, "Minimize", true);
			maximize = DialogUtilities.createRadioButton(com, "Maximize", false);
		}

		{
			Label l = new Label(first, SWT.NONE);
			// Spans both columns as a heading for the two threshold rows.
			l.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());
			l.setText("Optimization Threshold");
		}

		{
			Label l = new Label(first, SWT.NONE);
			l.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
			l.setText("Relative:");
			relThresh = DialogUtilities.createText(first);
			relThresh.setLayoutData(GridDataFactory.copyData((GridData)trialsText.getLayoutData()));
			relThresh.setText("1e-6");
		}

		{
			Label l = new Label(first, SWT.NONE);
			l.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
			l.setText("Absolute:");
			absThresh = DialogUtilities.createText(first);
			absThresh.setLayoutData(GridDataFactory.copyData((GridData)trialsText.getLayoutData()));
			absThresh.setText("1e-9");
		}

		maxCalc = DialogUtilities.createTextBoxAndLabel(first, "Max Calculations:");
		maxCalc.setLayoutData(GridDataFactory.copyData((GridData)trialsText.getLayoutData()));
		maxCalc.setText("1000");
		
		// Listeners are added after the default texts are set, so those initial setText calls fire
		// no validation.
		relateControls(typeCombo, microsimRadio1, microsimRadio2, microsimRadio3, trialsText, samplesText, algorithm, minimize, maximize, relThresh, absThresh, maxCalc);
	}
	
	/**
	 * Text fields validate on every modification; buttons and combos validate on selection; other
	 * control kinds are skipped.
	 */
	private void relateControls(Control... controls) {
		for (Control control : controls) {
			if (control instanceof Text) {
				((Text)control).addModifyListener(e -> validate());
			} else if (control instanceof Button) {
				((Button)control).addSelectionListener((SimpleSelectionListener)this::validate);
			} else if (control instanceof Combo) {
				((Combo)control).addSelectionListener((SimpleSelectionListener)this::validate);
			}
		}
	}
	
	/**
	 * Validation triggered by user input also saves.
	 */
	private void validate() {
		validate(true);
	}
	
	private void validate(boolean saveChanges) {
		// False until setData has run once.
		if (!doValidate)
			return;
		
		analysisType = typeCombo.getSelectionIndex();
		algNumber = algorithm.getSelectionIndex();

		boolean thisIsMS = analysisType == CalibrationConstants.AnalysisType.MICROSIM.ordinal();
		microsimOptions.setVisible(thisIsMS);
		((GridData)microsimOptions.getLayoutData()).exclude = !thisIsMS;
		goalType = minimize.getSelection();
		
		// enable/disable System Parameters
		if (microsimRadio1.getSelection()) {
			microsimType = MicrosimType.TRIALS;
		} else if (microsimRadio2.getSelection()) {
			microsimType = MicrosimType.PSA_TRIALS;
		} else {
			microsimType = MicrosimType.CUSTOM;
		}
		// Trials and samples are editable only under Custom settings.
		trialsText.setEnabled(microsimRadio3.getSelection());
		samplesText.setEnabled(microsimRadio3.getSelection());

		// Max Calculations is disabled for the deterministic parameter optimizer
		maxCalc.setEnabled(algNumber != CalibrationConstants.OptimizerType.DETERMINISTIC_PARAMETER.ordinal());

		errorMessages.clear();

		// Trials and samples are checked only for a microsimulation run with custom settings. A
		// value that fails to parse leaves the field at its last parsed number. Example: trials
		// "-5" is stored as -5 and reports non-negative; trials "0" with samples "0" reports the
		// both-zero error.
		if (thisIsMS && !microsimRadio1.getSelection() && !microsimRadio2.getSelection()) {
			Optional<Integer> parsed;
			if ((parsed = MathUtils.tryParseInt(trialsText.getText())).isPresent()) {
				trials = parsed.get().intValue();
				if (trials < 0) {
					error("Trials' value must be non-negative");
				}
			} else {
				error("Trials' value is not a number");
			}
			
			if ((parsed = MathUtils.tryParseInt(samplesText.getText())).isPresent()) {
				samples = parsed.get().intValue();
				if (samples < 0) {
					error("Samples' value must be non-negative");
				}
			} else {
				error("Samples' value is not a number");
			}
			
			// Check that trials and samples are not both 0
			if (trials == 0 && samples == 0) {
				error("The number of trial and samples should not be equal to 0 at the same time");
			}
		}

		// The thresholds use the page's number parser and max calculations uses an integer parse;
		// these checks apply to every analysis type.
		if (!page.tryParseNumber(relThresh.getText()).isPresent()) {
			error("Relative threshold is not a number");
		}
		if (!page.tryParseNumber(absThresh.getText()).isPresent()) {
			error("Absolute threshold is not a number");
		}
		if (!MathUtils.tryParseInt(maxCalc.getText()).isPresent()) {
			error("Max calculations is not a number");
		}
		
		// The minimum height comes from the content's preferred size, so scrollbars appear when
		// the microsimulation group is shown.
		scroll.setMinHeight(scroll.getChildren()[0].computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		// Relaying out the parent makes the exclude flag and the visibility change take effect.
		microsimOptions.getParent().layout();
		
		// setData passes false, so loading values does not write them straight back.
		if (saveChanges) {
			page.performSave(Optional.empty());
		}
		// Runs whether or not a save happened, so the page sees the new errors and fields.
		page.update(true);
	}
	
	void error(String message) {
		errorMessages.add(message);
	}
	/**
	 * Returns the live list, which the next validation clears and refills.
	 */
	List<String> getErrors() {
		return errorMessages;
	}
	
	/**
	 * Keys that match none of the names are ignored. A text field that has focus is not
	 * overwritten, so the value being typed survives a reload. Validation is suppressed while
	 * fields change and runs once at the end.
	 */
	void setData(CalibrationSet pages) {
		doValidate = false;
		for (Map.Entry<String, String> entry : pages.getCalibrationParameter()) {
			String name = entry.getKey();
			String value = entry.getValue();
			
			if ("analysisType".equals(name)) {
				typeCombo.select(CalibrationConstants.AnalysisType.getByName(value).ordinal());
			} else if ("microsimType".equals(name)) {
				// Each radio is selected only on an exact match; an unknown value clears all
				// three, and validate then treats that as CUSTOM.
				microsimRadio1.setSelection(value.equals(MicrosimType.TRIALS.value));
				microsimRadio2.setSelection(value.equals(MicrosimType.PSA_TRIALS.value));
				microsimRadio3.setSelection(value.equals(MicrosimType.CUSTOM.value));
			} else if ("trials".equals(name) && !trialsText.isFocusControl()) {
				trialsText.setText(value);
			} else if ("samples".equals(name) && !samplesText.isFocusControl()) {
				samplesText.setText(value);
			} else if ("alg".equals(name)) {
				// Picks the first available optimizer whose key matches, ignoring case, and falls
				// back to index 0.
				int index = IntStream.range(0, CalibrationPage.availableTypes.length).filter(i -> CalibrationPage.availableTypes[i].key.equalsIgnoreCase(value)).findFirst().orElse(0);
				// Absolute threshold is enabled or disabled only here, by the loaded algorithm;
				// validate never changes it.
				absThresh.setEnabled(CalibrationPage.availableTypes[index] != CalibrationConstants.OptimizerType.BOBYQA);
				algorithm.select(index);
			} else if ("goalType".equals(name)) {
				// Any value other than "min" or "max" leaves both radios unselected.
				minimize.setSelection(value.equals("min"));
				maximize.setSelection(value.equals("max"));
			} else if ("rel_thresh".equals(name) && !relThresh.isFocusControl()) {
				relThresh.setText(value);
			} else if ("abs_thresh".equals(name) && !absThresh.isFocusControl()) {
				absThresh.setText(value);
			} else if ("max_calc".equals(name) && !maxCalc.isFocusControl()) {
				maxCalc.setText(value);
			}
		}
		doValidate = true;
		// Refreshes derived fields, visibility and errors without saving.
		validate(false);
	}

	/**
	 * Clears the map first, then writes all nine keys as strings, in the forms setData reads back.
	 */
	void saveData(CalibrationSet pages) {
		pages.getCalibrationParameter().clear();
		EMap<String, String> parameters = pages.getCalibrationParameter();
		
		// Maps the combo index to that AnalysisType's id.
		parameters.put("analysisType", CalibrationConstants.AnalysisType.values()[typeCombo.getSelectionIndex()].id);
		// Radio precedence is first, second, then custom, matching validate.
		parameters.put("microsimType", microsimRadio1.getSelection() ? MicrosimType.TRIALS.value : microsimRadio2.getSelection() ? MicrosimType.PSA_TRIALS.value : MicrosimType.CUSTOM.value );
		parameters.put("trials", trialsText.getText());
		parameters.put("samples", samplesText.getText());
		// The algorithm key comes from the page, not directly from the combo.
		parameters.put("alg", page.getOptAlgorithm().key);
		parameters.put("goalType", minimize.getSelection() ? "min" : "max");
		parameters.put("rel_thresh", relThresh.getText());
		parameters.put("abs_thresh", absThresh.getText());
		parameters.put("max_calc", maxCalc.getText());
	}
	
	/**
	 * value is the stored string for each mode; key equals the parameter name used in setData and
	 * saveData.
	 */
	enum MicrosimType {
		TRIALS ("trials"),
		PSA_TRIALS ("trialsPSA"),
		CUSTOM ("custom"),
		;
		
		String value;
		static String key = "microsimType";
		private MicrosimType(String value) {
			this.value = value;
		}
	}
}
