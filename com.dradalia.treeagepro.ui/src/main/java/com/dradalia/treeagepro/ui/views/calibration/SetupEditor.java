/*
 * Builds an SWT form for calibration settings (analysis type, microsimulation options,
 * optimization algorithm, goal, thresholds and a calculation cap) inside a scrolled composite.
 * Every text edit, radio click or combo selection runs validate, which copies widget state into
 * the package-visible fields, shows or hides the microsimulation group, rebuilds the error list
 * and asks the owning page to update. setData fills the widgets from a CalibrationSet's string
 * parameter map while validation is switched off, then validates once. saveData writes the widget
 * contents back under the same keys that setData reads.
 */
package com.dradalia.treeagepro.ui.views.calibration;

import com.dradalia.model.tree.CalibrationSet;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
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

public class SetupEditor {

	/**
	 * Links each microsimulation radio button to the string stored under the shared "microsimType"
	 * parameter key; setData compares stored values against value and saveData writes it.
	 */
	static enum MicrosimType {
		TRIALS("trials"), PSA_TRIALS("trialsPSA"), CUSTOM("custom");
		static String key = "microsimType";
		String value;
		private MicrosimType(String value) {
			this.value = value;
		}
	}
	
	/**
	 * The order matters: validate treats index 1 as microsimulation, and saveData stores the label
	 * text itself, which setData finds again with indexOf.
	 */
	static final String[] ANALYSIS_TYPES = new String[] {"Cohort", "Microsimulation"};
	
	final Combo algorithm;
	final Button minimize, maximize;
	final Text relThresh, absThresh, maxCalc;
	
	private final CalibrationPage page;
	private final ScrolledComposite scroll;
	private final List<String> error = new ArrayList<>();
	private final Combo typeCombo;
	private final Text trialsText;
	private final Text samplesText;
	private final Button microsimRadio1;
	private final Button microsimRadio2;
	private final Button microsimRadio3;
	
	/**
	 * These mirror widget state and are refreshed only by validate, so they hold stale values
	 * while doValidate is false.
	 */
	int analysisType = 0;
	int algNumber;
	MicrosimType microsimType;
	int trials = 100;
	int samples = 0;
	boolean goalType;
	
	/**
	 * While false, validate returns at once, so setText calls in setData can fire modify listeners
	 * without validating half-loaded widgets.
	 */
	private boolean doValidate = false;
	private final Group microsimOptions;
	
	public SetupEditor(CalibrationPage page, Composite parent) {
		this.page = page;
		
		parent.setLayout(GridLayoutFactory.fillDefaults().create());
		scroll = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		scroll.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);
		Composite mainComposite = new Composite(scroll, SWT.NONE);
		mainComposite.setLayout(DialogUtilities.createNoMarginLayout(2, false));
		mainComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		scroll.setContent(mainComposite);
		
		Composite infoSettings = new Composite(mainComposite, SWT.NONE);
		infoSettings.setLayout(GridLayoutFactory.fillDefaults().margins(10,10).spacing(10,10).numColumns(2).create());
		
		typeCombo = DialogUtilities.createDropDownBoxAndLabel(infoSettings, "Analysis Type:");
		typeCombo.setLayoutData(GridDataFactory.swtDefaults().hint(200, SWT.DEFAULT).create());
		typeCombo.setItems(ANALYSIS_TYPES);
		typeCombo.select(analysisType);
		// The analysis type combo is wired here because it is not in the relateControls list
		// below.
		typeCombo.addSelectionListener((SimpleSelectionListener)this::validate);
		
		microsimOptions = new Group(mainComposite, SWT.NONE);
		microsimOptions.setText("Microsimulation options");
		microsimOptions.setLayout(GridLayoutFactory.fillDefaults().margins(10,10).spacing(10,10).create());
		microsimOptions.setLayoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).indent(10,10).create());
		
		microsimRadio1 = DialogUtilities.createRadioButton(microsimOptions, "Microsimulation with current settings", true);
		microsimRadio2 = DialogUtilities.createRadioButton(microsimOptions, "PSA && Microsimulations with current settings", false);
		microsimRadio3 = DialogUtilities.createRadioButton(microsimOptions, "Custom settings", false);
		
		Composite trialsComposite = new Composite(microsimOptions, SWT.NONE);
		trialsComposite.setLayout(new GridLayout(2, false));
		
		Label trialsLabel = new Label(trialsComposite, SWT.NONE);
		trialsLabel.setText("Trials:");
		trialsLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
		trialsText = new Text(trialsComposite, SWT.BORDER);
		trialsText.setText(Integer.toString(trials));
		trialsText.setLayoutData(GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).create());
		
		Label samplesLabel = new Label(trialsComposite, SWT.NONE);
		samplesLabel.setText("Samples:");
		samplesLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
		samplesText = new Text(trialsComposite, SWT.BORDER);
		samplesText.setText(Integer.toString(samples));
		// copyData gives each field its own GridData carrying the same 100-pixel width hint as the
		// trials field.
		samplesText.setLayoutData(GridDataFactory.copyData((GridData)trialsText.getLayoutData()));
		
		algorithm = DialogUtilities.createDropDownBoxAndLabel(infoSettings, "Optimization Algorithm:");
		algorithm.setLayoutData(GridDataFactory.swtDefaults().hint(200, SWT.DEFAULT).create());
		// Items follow the order of CalibrationPage.availableTypes, so a combo index is also an
		// index into that array, which setData relies on.
		algorithm.setItems(Arrays.stream(CalibrationPage.availableTypes).map(t -> t.label).toArray(String[]::new));
		algorithm.select(0);
		
		Label goalLabel = new Label(infoSettings, SWT.NONE);
		goalLabel.setText("Optimization Goal:");
		Composite optComposite = new Composite(infoSettings, SWT.NONE);
		optComposite.setLayout(new GridLayout(4, false));
		minimize = DialogUtilities.createRadioButton(optComposite, "Minimize", true);
		maximize = DialogUtilities.createRadioButton(optComposite, "Maximize", false);
		
		Label threshLabel = new Label(infoSettings, SWT.NONE);
		threshLabel.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());
		threshLabel.setText("Optimization Threshold");
		Label relative = new Label(infoSettings, SWT.NONE);
		relative.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
		relative.setText("Relative:");
		relThresh = new Text(infoSettings, SWT.BORDER);
		relThresh.setLayoutData(GridDataFactory.copyData((GridData)trialsText.getLayoutData()));
		relThresh.setText("1e-3");
		Label absolute = new Label(infoSettings, SWT.NONE);
		absolute.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
		absolute.setText("Absolute:");
		absThresh = new Text(infoSettings, SWT.BORDER);
		absThresh.setLayoutData(GridDataFactory.copyData((GridData)trialsText.getLayoutData()));
		absThresh.setText("1e-9");
		
		maxCalc = DialogUtilities.createTextBoxAndLabel(infoSettings, "Max Calculations:");
		maxCalc.setLayoutData(GridDataFactory.copyData((GridData)trialsText.getLayoutData()));
		maxCalc.setText("1000");
		
		// Listeners are attached only after every widget exists, so no callback can reach validate
		// before its fields are assigned.
		relateControls(microsimRadio1, microsimRadio2, microsimRadio3,
				trialsText, samplesText, algorithm, minimize, maximize,
				relThresh, absThresh, maxCalc);
		
		// The first validate hides the microsimulation group for the default Cohort selection and
		// fills the initial error list.
		doValidate = true;
		validate();
	}

	/**
	 * Attaches validate to modify events on Text and selection events on Button and Combo; any
	 * other control type gets no listener.
	 */
	private void relateControls(Control... controls) {
		for (Control c : controls) {
			if (c instanceof Text) {
				((Text)c).addModifyListener(e -> validate());
			} else if (c instanceof Button) {
				((Button)c).addSelectionListener((SimpleSelectionListener)this::validate);
			} else if (c instanceof Combo) {
				((Combo)c).addSelectionListener((SimpleSelectionListener)this::validate);
			}
		}
	}
	
	private void validate() {
		if (!doValidate) return;
		
		analysisType = typeCombo.getSelectionIndex();
		algNumber = algorithm.getSelectionIndex();
		boolean microsimulation = (analysisType == 1);
		microsimOptions.setVisible(microsimulation);
		((GridData)microsimOptions.getLayoutData()).exclude = !microsimulation;		
		goalType = minimize.getSelection();		
		
		if (microsimRadio1.getSelection()) {
			microsimType = MicrosimType.TRIALS;
		} else if (microsimRadio2.getSelection()) {
			microsimType = MicrosimType.PSA_TRIALS;
		} else {
			microsimType = MicrosimType.CUSTOM;
		}
		
		// Trials and samples can only be edited when the custom option is selected.
		trialsText.setEnabled(microsimRadio3.getSelection());
		samplesText.setEnabled(microsimRadio3.getSelection());
		
		// The list is rebuilt on each run, and getErrors hands out this same list, so callers
		// holding it see later changes.
		error.clear();
		if (microsimulation) {
			// Only the custom option checks trials and samples; the other two options use current
			// settings.
			if (!microsimRadio1.getSelection() && !microsimRadio2.getSelection()) {
				Optional<Integer> trialsOpt;
				if ((trialsOpt = MathUtils.tryParseInt(trialsText.getText())).isPresent()) {
					trials = trialsOpt.get();
					// The parsed value is stored even when it is negative, so the field can hold
					// an invalid number while an error is recorded.
					if (trials < 0) error("Trials' value must be non-negative");
				} else {
					error("Trials' value is not a number");
				}		
				
				Optional<Integer> samplesOpt;
				if ((samplesOpt = MathUtils.tryParseInt(samplesText.getText())).isPresent()) {
					samples = samplesOpt.get();
					if (samples < 0) error("Samples' value must be non-negative");
				} else {
					error("Samples' value is not a number");
				}
				
				// If a field fails to parse, its field keeps its last good value, so with trials
				// "0" and samples "abc" after a previous samples of 0, this error is added too.
				if (trials == 0 && samples == 0) {
					error("The number of trial and samples should not be equal to 0 at the same time");
				}
			}
		}
		// The thresholds and the cap are only checked here; their values are not stored in fields.
		if (!page.tryParseNumber(relThresh.getText()).isPresent()) {
			error("Relative threshold is not a number");
		}
		if (!page.tryParseNumber(absThresh.getText()).isPresent()) {
			error("Absolute threshold is not a number");
		}
		if (!MathUtils.tryParseInt(maxCalc.getText()).isPresent()) {
			error("Max calculations is not a number");
		}
		
		// Recomputing the minimum height lets the scrollbars appear once the microsimulation group
		// becomes visible and enlarges the content.
		scroll.setMinHeight(scroll.getChildren()[0].computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		microsimOptions.getParent().layout();
		// Runs last so the page sees the finished error list.
		page.update(true);
	}
	
	void error(String message) {
		error.add(message);
	}
	
	public List<String> getErrors() {
		return error;
	}
	
	public void setData(CalibrationSet settings) {
		doValidate = false;
		for (Map.Entry<String, String> e : settings.getCalibrationParameter()) {
			String key = e.getKey();
			String value = e.getValue();

			if ("analysisType".equals(key)) {
				// A label missing from ANALYSIS_TYPES gives -1, which SWT's Combo.select ignores,
				// so the previous selection stays.
				typeCombo.select(Arrays.asList(ANALYSIS_TYPES).indexOf(value));
			} else if (MicrosimType.key.equals(key)) {
				// A stored value that matches none of the three deselects all radios, and validate
				// then treats the choice as CUSTOM.
				microsimRadio1.setSelection(value.equals(MicrosimType.TRIALS.value));
				microsimRadio2.setSelection(value.equals(MicrosimType.PSA_TRIALS.value));
				microsimRadio3.setSelection(value.equals(MicrosimType.CUSTOM.value));
			} else if ("trials".equals(key)) {
				// Fields that have focus are not overwritten, so text the user is typing survives
				// a reload.
				if (!trialsText.isFocusControl()) trialsText.setText(value);
			} else if ("samples".equals(key)) {
				if (!samplesText.isFocusControl()) samplesText.setText(value);
			} else if ("alg".equals(key)) {
				// Keys match case-insensitively; an unknown key falls back to the first algorithm.
				int found = IntStream.range(0, CalibrationPage.availableTypes.length)
						.filter(i -> CalibrationPage.availableTypes[i].key.equalsIgnoreCase(value))
						.findFirst().orElse(0);
				algorithm.select(found);
			} else if ("goal".equals(key)) {
				// Any value other than "min" or "max" clears both buttons, which validate reads as
				// goalType false and saveData later writes as "max".
				minimize.setSelection(value.equals("min"));
				maximize.setSelection(value.equals("max"));
			} else if ("rel_thresh".equals(key)) {
				if (!relThresh.isFocusControl()) relThresh.setText(value);
			} else if ("abs_thresh".equals(key)) {
				if (!absThresh.isFocusControl()) absThresh.setText(value);
			} else if ("max_calc".equals(key)) {
				if (!maxCalc.isFocusControl()) maxCalc.setText(value);
			}
		}
		doValidate = true;
		validate();
	}

	/**
	 * Values are written as the raw widget text, whether or not validate found errors.
	 */
	public void saveData(CalibrationSet settings) {		
		EMap<String, String> parameters = settings.getCalibrationParameter();
		
		parameters.put("analysisType", ANALYSIS_TYPES[typeCombo.getSelectionIndex()]);
		
		String microsimValue;
		if (microsimRadio1.getSelection()) {
			microsimValue = MicrosimType.TRIALS.value; 
		} else if (microsimRadio2.getSelection()) {
			microsimValue = MicrosimType.PSA_TRIALS.value;
		} else {
			microsimValue = MicrosimType.CUSTOM.value;
		}
		parameters.put(MicrosimType.key, microsimValue);
		
		parameters.put("trials", trialsText.getText());
		parameters.put("samples", samplesText.getText());
		
		// The algorithm key comes from page.getOptAlgorithm() rather than directly from this
		// editor's algorithm combo.
		parameters.put("alg", page.getOptAlgorithm().key);
		parameters.put("goal", minimize.getSelection() ? "min" : "max");
		parameters.put("rel_thresh", relThresh.getText());
		parameters.put("abs_thresh", absThresh.getText());
		parameters.put("max_calc", maxCalc.getText());
	}

}
