/*
 * Builds a preferences page that decides what analysis debug output is shown: two pane checkboxes,
 * console options with a buffer-size spinner, a global All/None/Selected mode, and four start/end
 * range filters. fillFields loads the controls from the preference set and saveFields writes them
 * back, while performOk refuses to save when a checked range holds a bad number in Selected mode.
 * The range controls exist only when the product type is not BUSINESS, so every method that
 * touches them repeats that check. refreshButtons is the shared selection listener that keeps
 * range checkboxes and their text fields enabled or disabled to match the global mode.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * A page for preference page for switching on/off the internal calculations
 */
public class DebuggingPage extends TreePreferencesPage {

	private Button checkErrors;

	private Button checkText;
	
	private Button	clearConsole;

	private Button	limitConsoleOutput;
	private Spinner	consoleBufferSize;
	
	private Button	globalDebugOn;
	private Button	globalDebugOff;
	private Button	globalDebugSelected;
	
	/**
	 * This checkbox with its start/end fields, and the three similar sets below, stay null when
	 * the product is BUSINESS because createControls never builds them.
	 */
	private Button trialsDebug;
	private Text trialsDebugStart;
	private Text trialsDebugEnd;
	
	private Button samplesDebug;
	private Text samplesDebugStart;
	private Text samplesDebugEnd;

	private Button voiSamplesDebug;
	private Text voiSamplesDebugStart;
	private Text voiSamplesDebugEnd;
	
	private Button markovDebug;
	private Text markovStagesDebugStart;
	private Text markovStagesDebugEnd;
	
	/**
	 * Digits only, so an empty string, a sign, spaces or a decimal point all fail verifyInput, and
	 * negative values can never pass.
	 */
	private final Pattern intPattern = Pattern.compile("[0-9]+");
	
	public DebuggingPage () {
		super (Messages.dlg_DebuggingPage_Debugging);
	}

	@Override
	protected Control createControls (Composite parent) {
		parent.setLayout (new GridLayout (2, false));

		Group group;

		group = DialogUtilities.createLittleGroup (parent,
			Messages.dlg_DebuggingPage_ShowInDebugPane);
		group.setLayout (new GridLayout ());
		checkErrors = DialogUtilities.createCheckBox (group, Messages.dlg_DebuggingPage_ErrorsWarningsNotes, false);
		checkText = DialogUtilities.createCheckBox (group, Messages.dlg_DebuggingPage_TextOnlyAnalysiOutput, false);
		
		group = DialogUtilities.createLittleGroup (parent,
				Messages.dlg_DebuggingPage_ConsoleSettings);
			clearConsole = DialogUtilities.createCheckBox (group, Messages.dlg_DebuggingPage_ClearConsoleBeforeAnalysis, false);
			clearConsole.setToolTipText(Messages.dlg_DebuggingPage_ClearConsoleBeforeAnalysisTooltip);
			limitConsoleOutput = DialogUtilities.createCheckBox (group, Messages.dlg_DebuggingPage_LimitConsoleOutput, false);
			limitConsoleOutput.setToolTipText(Messages.dlg_DebuggingPage_LimitConsoleOutputTooltip);
			consoleBufferSize = DialogUtilities.createSpinnerAndLabel (group, Messages.dlg_DebuggingPage_ConsoleBufferSize);
			((GridData) consoleBufferSize.getLayoutData ()).minimumWidth = 100;
			((GridData) consoleBufferSize.getLayoutData ()).grabExcessHorizontalSpace = true;
			consoleBufferSize.layout ();
			// Order matters: SWT leaves the minimum unchanged if it is not below the current
			// maximum, so the maximum is raised first. The result is a range of 1000 to
			// 10,000,000, and each arrow press moves the value by 1000.
			consoleBufferSize.setMaximum (10000000);
			consoleBufferSize.setMinimum (1000);
			consoleBufferSize.setIncrement (1000);
			
		group = DialogUtilities.createLittleGroup (parent,
				"Show output for");
			group.setLayout (new GridLayout ());
			// Radio buttons sharing one group are mutually exclusive in SWT, so at most one global
			// mode is selected.
			globalDebugOn = DialogUtilities.createRadioButton (group, "All", false);
			globalDebugOff = DialogUtilities.createRadioButton (group, "None", false);
			globalDebugSelected = DialogUtilities.createRadioButton (group, "Selected elements", false);
			// One listener is shared by the radios and, further down, the range checkboxes, so any
			// change re-runs refreshButtons.
			SimpleSelectionListener listener = this::refreshButtons;
			globalDebugOn.addSelectionListener(listener);
			globalDebugOff.addSelectionListener(listener);
			globalDebugSelected.addSelectionListener(listener);

		if (ProductType.get() != ProductType.BUSINESS) {
			group = DialogUtilities.createLittleGroup (parent, "Markov Cycles");
				group.setLayout (new GridLayout (4, false));
				// Spanning all four grid columns puts the checkbox on its own row. The Start and
				// End label/text pairs then share the next row.
				markovDebug = DialogUtilities.createCheckBox (group, "Limit output to this set of Markov cycles", false, 4);
				createStartEndLabel(group, "Enter start and end _stage value for output");
				markovStagesDebugStart = DialogUtilities.createSimpleTextAreaAndLabel (group, "Start: ", 12);
				markovStagesDebugEnd = DialogUtilities.createSimpleTextAreaAndLabel (group, "End: ", 12);
			
			group = DialogUtilities.createLittleGroup (parent, "Trials");
				group.setLayout (new GridLayout (4, false));
				trialsDebug = DialogUtilities.createCheckBox (group, "Limit output to this set of trials", false, 4);
				createStartEndLabel(group, "Enter start and end trial number for output");
				trialsDebugStart = DialogUtilities.createSimpleTextAreaAndLabel (group, "Start: ", 12);
				trialsDebugEnd = DialogUtilities.createSimpleTextAreaAndLabel (group, "End: ", 12);
			
			group = DialogUtilities.createLittleGroup (parent, "Samples");
				group.setLayout (new GridLayout (4, false));
				samplesDebug = DialogUtilities.createCheckBox (group, "Limit output to this set of PSA sample iterations", false, 4);
				createStartEndLabel(group, "Enter start and end sample number for output");
				samplesDebugStart = DialogUtilities.createSimpleTextAreaAndLabel (group, "Start: ", 12);
				samplesDebugEnd = DialogUtilities.createSimpleTextAreaAndLabel (group, "End: ", 12);

			group = DialogUtilities.createLittleGroup (parent, "EVPPI Samples");
				group.setLayout (new GridLayout (4, false));
				voiSamplesDebug = DialogUtilities.createCheckBox (group, "Limit output to this set of VOI samples", false, 4);
				createStartEndLabel(group, "Enter start and end VOI sample number for output");
				voiSamplesDebugStart = DialogUtilities.createSimpleTextAreaAndLabel (group, "Start: ", 12);
				voiSamplesDebugEnd = DialogUtilities.createSimpleTextAreaAndLabel (group, "End: ", 12);
			
			// Checking or unchecking a range box re-runs refreshButtons, which enables or disables
			// that box's start/end fields.
			samplesDebug.addSelectionListener(listener);
			trialsDebug.addSelectionListener(listener);
			voiSamplesDebug.addSelectionListener(listener);
			markovDebug.addSelectionListener(listener);
		}

		return parent;
	}
	
	/**
	 * Adds a full-width (4-column) label aligned to the trailing edge that does not grab extra
	 * space.
	 */
	private static void createStartEndLabel(Group group, String s) {
		Label lb = new Label(group, SWT.NONE);
		lb.setText(s);
		GridData gd = new GridData(SWT.TRAIL, SWT.FILL, false, false);
		gd.horizontalSpan = 4;
		lb.setLayoutData(gd);
	}
	
	/**
	 * A range checkbox is enabled only in All or Selected mode, and it is unchecked whenever it is
	 * disabled. For example, picking None disables and unchecks all four boxes and their text
	 * fields. Switching back to All re-enables the boxes but does not restore their earlier
	 * checks.
	 */
	private void refreshButtons() {
		if (ProductType.get() != ProductType.BUSINESS) {
			samplesDebug.setEnabled(globalDebugSelected.getSelection() || globalDebugOn.getSelection());
			trialsDebug.setEnabled(globalDebugSelected.getSelection() || globalDebugOn.getSelection());
			voiSamplesDebug.setEnabled(globalDebugSelected.getSelection() || globalDebugOn.getSelection());
			markovDebug.setEnabled(globalDebugSelected.getSelection() || globalDebugOn.getSelection());
			// This runs after the setEnabled calls, so isEnabled already reflects the new mode
			// when the old selection is cleared.
			samplesDebug.setSelection(samplesDebug.getSelection() && samplesDebug.isEnabled());
			samplesDebugStart.setEnabled(samplesDebug.getSelection());
			samplesDebugEnd.setEnabled(samplesDebug.getSelection());
			trialsDebug.setSelection(trialsDebug.getSelection() && trialsDebug.isEnabled());
			trialsDebugStart.setEnabled(trialsDebug.getSelection());
			trialsDebugEnd.setEnabled(trialsDebug.getSelection());
			voiSamplesDebug.setSelection(voiSamplesDebug.getSelection() && voiSamplesDebug.isEnabled());
			voiSamplesDebugStart.setEnabled(voiSamplesDebug.getSelection());
			voiSamplesDebugEnd.setEnabled(voiSamplesDebug.getSelection());
			markovDebug.setSelection(markovDebug.getSelection() && markovDebug.isEnabled());
			markovStagesDebugStart.setEnabled(markovDebug.getSelection());
			markovStagesDebugEnd.setEnabled(markovDebug.getSelection());
		}
	}
	
	@Override
	protected void fillFields () {
		// These keys must match the ones in saveFields, or saved values will not reload into the
		// same controls.
		fill ("errorsWarningsAndNotes", checkErrors);		
		fill ("textOnlyAnalysisOutputs", checkText);		
		fill ("clearConsoleBeforeAnalysis", clearConsole);		
		fill ("limitConsoleOutput", limitConsoleOutput);		
		fill ("consoleBufferSize", consoleBufferSize);
		if (ProductType.get() != ProductType.BUSINESS) {
			fill ("trialsDebug", trialsDebug);
			fill ("trialsDebugStart", trialsDebugStart);
			fill ("trialsDebugEnd", trialsDebugEnd);
			fill ("samplesDebug", samplesDebug);
			fill ("samplesDebugStart", samplesDebugStart);
			fill ("samplesDebugEnd", samplesDebugEnd);
			fill ("voiSamplesDebug", voiSamplesDebug);
			fill ("voiSamplesDebugStart", voiSamplesDebugStart);
			fill ("voiSamplesDebugEnd", voiSamplesDebugEnd);
			// The stored key is "markovStagesDebug", even though the field is markovDebug.
			fill ("markovStagesDebug", markovDebug);
			fill ("markovStagesDebugStart", markovStagesDebugStart);
			fill ("markovStagesDebugEnd", markovStagesDebugEnd);
		}
		
		int v;
		// A true "internalCalculations" preference forces mode 1 (All), whatever "globalDebug"
		// holds. saveFields then deletes that key, so it only affects the first load after it was
		// set.
		if (TreePreferencesUtils.getBoolean(getPrefSet(), "internalCalculations")) {
			v = 1;
		}
		else {
			v = TreePreferencesUtils.getInt(getPrefSet(), "globalDebug");
		}
		// 1 is All and 2 is Selected. Both 0 and any other stored value fall to None.
		switch (v) {
		case 1: globalDebugOn.setSelection(true); break;
		case 2: globalDebugSelected.setSelection(true); break;
		default:globalDebugOff.setSelection(true); break;
		}
		// Calling setSelection from code does not fire SWT selection events, so refreshButtons is
		// called explicitly to sync enablement with the loaded mode.
		refreshButtons();
	}
	
	/**
	 * The text is true only if it is all digits, fits in an int, and is at least min. With min 1:
	 * "007" parses to 7 and passes, "0" fails, "" fails the pattern, and "99999999999" matches the
	 * pattern but parseInt throws, so it fails.
	 */
	private boolean verifyInput(String text, int min) {
		if (intPattern.matcher(text).matches()) {
			try {
				if (Integer.parseInt(text) >= min) {
					return true;
				}
			} catch (NumberFormatException e) {
				// Too many digits to fit in an int, so not a valid range value.
			}
			
		}
		return false;
	}

	/**
	 * Start and end are checked independently against the same minimum, and their relative order
	 * is not compared.
	 */
	private boolean verifyInputs(String text1, String text2, int min) {
		if (verifyInput(text1, min) && verifyInput(text2, min)) {
			return true;
		}
		return false;
	}
	
	/**
	 * This returns true when the controls were never built or are disposed. Ranges are only
	 * validated in Selected mode, so in All mode checked ranges are saved without checks. Markov
	 * stages accept 0, while trials and samples need at least 1.
	 */
	private boolean verifyInputs() {
		if (globalDebugSelected == null || globalDebugSelected.isDisposed()) {
			return true;
		}
		if (globalDebugSelected.getSelection()) {
			if (ProductType.get() != ProductType.BUSINESS) {
				if (trialsDebug.getSelection()) {
					if (!verifyInputs(trialsDebugStart.getText(), trialsDebugEnd.getText(), 1)) {
						return false;
					}
				}
				if (samplesDebug.getSelection()) {
					if (!verifyInputs(samplesDebugStart.getText(), samplesDebugEnd.getText(), 1)) {
						return false;
					}
				}
				if (voiSamplesDebug.getSelection()) {
					if (!verifyInputs(voiSamplesDebugStart.getText(), voiSamplesDebugEnd.getText(), 1)) {
						return false;
					}
				}
				if (markovDebug.getSelection()) {
					if (!verifyInputs(markovStagesDebugStart.getText(), markovStagesDebugEnd.getText(), 0)) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * On success the error message is cleared with null, so an earlier "Wrong ranges input" does
	 * not stay on the page.
	 */
	public boolean okToSave() {
		if (!verifyInputs()) {
			setErrorMessage("Wrong ranges input");
			return false;
		}
		setErrorMessage(null);
		return true;
	}
	
	@Override
	public boolean performOk() {
		if (okToSave()) {
			return super.performOk();
		}
		return false;
	}

	@Override
	protected void saveFields () {
		set ("errorsWarningsAndNotes", checkErrors);
		set ("textOnlyAnalysisOutputs", checkText);
		set ("clearConsoleBeforeAnalysis", clearConsole);
		set ("limitConsoleOutput", limitConsoleOutput);
		set ("consoleBufferSize", consoleBufferSize);
		if (ProductType.get() != ProductType.BUSINESS) {
			set ("trialsDebug", trialsDebug);
			set ("trialsDebugStart", trialsDebugStart);
			set ("trialsDebugEnd", trialsDebugEnd);
			set ("samplesDebug", samplesDebug);
			set ("samplesDebugStart", samplesDebugStart);
			set ("samplesDebugEnd", samplesDebugEnd);
			set ("voiSamplesDebug", voiSamplesDebug);
			set ("voiSamplesDebugStart", voiSamplesDebugStart);
			set ("voiSamplesDebugEnd", voiSamplesDebugEnd);
			set ("markovStagesDebug", markovDebug);
			set ("markovStagesDebugStart", markovStagesDebugStart);
			set ("markovStagesDebugEnd", markovStagesDebugEnd);
		}
		
		// This uses the same encoding that fillFields reads back: 1 for All, 2 for Selected, 0 for
		// None.
		if (globalDebugOn.getSelection()) {
			TreePreferencesUtils.setPrefInt(getPrefSet(), "globalDebug", 1);
		}
			else if (globalDebugSelected.getSelection()) {
				TreePreferencesUtils.setPrefInt(getPrefSet(), "globalDebug", 2);
		}
		else {
			TreePreferencesUtils.setPrefInt(getPrefSet(), "globalDebug", 0);
		}
		
		// Removing the old boolean key stops it from overriding the saved "globalDebug" mode on
		// the next fillFields.
		if (TreePreferencesUtils.getPrefOrNull(getPrefSet(), "internalCalculations") != null) {
			TreePreferencesUtils.removePreferences(getPrefSet(), "internalCalculations");
		}
	}

	@Override
	protected void relateControls () {
		DialogUtilities.relate (limitConsoleOutput, consoleBufferSize);
	}

	@Override
	protected void refreshControls () {
		// The buffer-size spinner is editable only while output limiting is checked.
		consoleBufferSize.setEnabled (limitConsoleOutput .getSelection ());
	}

	@Override
	public String getDescription2() {
		return "Set debug tracing on to track calculations during analysis. Do not use on large analyses due to large memory requirement and slow run times.";
	}
}
