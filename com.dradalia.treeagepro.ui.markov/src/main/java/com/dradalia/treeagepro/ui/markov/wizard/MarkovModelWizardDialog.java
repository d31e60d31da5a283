/*
 * Runs a five-step wizard that builds a Markov model: states, transitions, settings, an optional
 * transition-calibration step, and a final page of output actions. All pages work on one shared
 * MarkovWizardData object, which loading a saved preset replaces. Each page except the first is
 * built lazily the first time the wizard reaches it. The current page index drives nextPage,
 * prevPage, setPageTitle and isNextButtonEnabled together. When calibrationEnabled is false, the
 * calibration page is skipped by setting the index and falling through to the next switch case.
 */
package com.dradalia.treeagepro.ui.markov.wizard;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.IPersistableDialog;
import com.dradalia.treeagepro.ui.markov.Activator;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;
import com.dradalia.treeagepro.ui.wizards.ModelWizardDialog;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.ButtonFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public final class MarkovModelWizardDialog extends ModelWizardDialog {

	/**
	 * Indexed by page index 0 to 4; index 3 is the calibration page, which is only shown when
	 * calibration is enabled.
	 */
	private static final String STEP_TITLES[] = { "Define the states", "Define the transitions",
			"Set Markov Preferences", "Transitions calibration", "Create your model" };

	private MarkovWizardData wizardData;

	private Combo presetsCombo;
	private Button applyPresetButton;

	private MarkovWizardStatesPage page1;
	private MarkovWizardTransitionsPage page2;
	private MarkovSettingsPage page3;

	/**
	 * Set true by the settings page's calibrate button or by loading a preset that has calibration
	 * data, and set false by the "Don't calibrate" button; it decides both page routing and step
	 * numbering.
	 */
	private boolean calibrationEnabled = false;
	private MarkovCalibrationPage page4;

	private Composite lastPage;
	private Label copiedLabel;

	/**
	 * If saved presets exist, the first one becomes the wizard data. page1 is still null here, so
	 * loadPreset only sets the data and the calibration flag.
	 */
	public MarkovModelWizardDialog() {
		var presets = MarkovWizardData.getSavedPresets();
		if (presets.isEmpty()) {
			wizardData = new MarkovWizardData();
		} else {
			loadPreset(presets.get(0).name);
		}
		setHelpAvailable(true);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("New Markov Model Wizard");
		PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, ViewsHelpContants.HELP_PREFIX + "MarkovModelWizard");
	}

	@Override
	protected void initializeBounds() {
		// The minimum size is computed before the base class sizes the shell.
		IPersistableDialog.computeMinimumSize(getShell());
		super.initializeBounds();
	}

	public Plugin getPlugin() {
		return Activator.getPlugin();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		super.createDialogArea(parent);
		setPageTitle(0);
		createPage1();
		showPage(page1);
		// Returns the inherited page container rather than the base result, because every page
		// composite is created inside pageParent.
		return pageParent;
	}

	private void createPage1() {
		page1 = new MarkovWizardStatesPage(this, pageParent);

		var topComposite = DialogUtilities.createComposite(page1, 4, 1, 0, true, false);
		WidgetFactory.label(SWT.NONE).text("Available Presets:").create(topComposite);
		presetsCombo = new Combo(topComposite, SWT.READ_ONLY);
		presetsCombo.setLayoutData(GridDataFactory.swtDefaults().hint(200, SWT.DEFAULT).create());
		fillPresetsCombo();
		var buttonLayoutData = GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT);
		// Apply looks the preset up by the selected item's name; updateButtons enables it only
		// when the combo has items, and fillPresetsCombo then selects the first one.
		applyPresetButton = WidgetFactory.button(SWT.NONE)
				.text("Apply")
				.onSelect(e -> loadPreset(presetsCombo.getItem(presetsCombo.getSelectionIndex())))
				.layoutData(buttonLayoutData.create())
				.create(topComposite);
		WidgetFactory.button(SWT.NONE)
				.text("Manage")
				.onSelect(e -> managePresets())
				.layoutData(buttonLayoutData.create())
				.create(topComposite);

		// The store is handed to the page after the preset row is built, so the page shows the
		// current wizardData.
		page1.setStore(wizardData);
	}

	private void fillPresetsCombo() {
		// Clears the combo and refills it from the saved list, so deleted or newly saved presets
		// show at once; the first entry is selected when any exist.
		presetsCombo.removeAll();
		var presets = MarkovWizardData.getSavedPresets();
		for (var preset : presets) {
			presetsCombo.add(preset.name);
		}
		if (!presets.isEmpty()) {
			presetsCombo.select(0);
		}
	}

	private void loadPreset(String presetName) {
		// The preset whose name matches becomes wizardData, and every later page edit goes into
		// it.
		var preset = MarkovWizardData.getSavedPresets().stream().filter(p -> p.name.equals(presetName)).findFirst().get();
		wizardData = preset;
		if (page1 != null) {
			page1.setStore(wizardData);
		}
		// The settings page holds the model object it was built with, so it is rebuilt on the
		// next visit.
		if (page3 != null) {
			page3.dispose();
			page3 = null;
		}
		// Calibration is switched on exactly when the chosen preset carries calibration data.
		calibrationEnabled = preset.calibrationData != null;
	}

	private void managePresets() {
		var dialog = new PresetsDialog(getParentShell());
		dialog.open();
		// Refilled after the manage dialog closes, and buttons updated so Apply follows the new
		// preset count.
		fillPresetsCombo();
		updateButtons();
	}

	private void savePreset() {
		// Rejects blank names and names already used by a saved preset; a null return tells
		// InputDialog the text is acceptable.
		IInputValidator validator = newText -> {
			if (newText.isBlank())
				return "Preset name is empty";
			if (MarkovWizardData.getSavedPresets().stream().anyMatch(p -> p.name.equals(newText)))
				return "Preset with the same name already exists";
			return null;
		};
		var dialog = new InputDialog(getParentShell(), "Choose the preset name", "Choose a unique name for the new preset",
				"", validator);
		if (dialog.open() == Window.OK) {
			var newPresetName = dialog.getValue();
			wizardData.save(newPresetName, false);
		}
		// The combo is refreshed whether or not the dialog was confirmed.
		fillPresetsCombo();
	}

	private void createPage2() {
		page2 = new MarkovWizardTransitionsPage(pageParent);
	}

	private void createPage3() {
		page3 = new MarkovSettingsPage(this, pageParent, wizardData);

		// Calibration turns on only when the settings page is valid. nextPage then runs from page
		// index 2 and shows the calibration page.
		createCalibrateButton("Calibrate transitions >>", page3, e -> {
			if (!page3.isValid())
				return;
			calibrationEnabled = true;
			nextPage();
		});
	}

	private void createPage4() {
		page4 = new MarkovCalibrationPage(pageParent);

		// Clears the calibration data and disposes the page, so a later visit builds both fresh.
		// nextPage from index 3 then shows the last page.
		createCalibrateButton("Don't calibrate transitions", page4, e -> {
			calibrationEnabled = false;
			wizardData.calibrationData = null;
			page4.dispose();
			page4 = null;
			nextPage();
		});
	}

	private static void createCalibrateButton(String text, Composite parent, Consumer<SelectionEvent> listener) {
		// Spans three grid columns and sits at the bottom-right of the page.
		WidgetFactory.button(SWT.NONE)
				.text(text)
				.layoutData(GridDataFactory.fillDefaults().grab(true, true).span(3, 1).align(GridData.END, GridData.END).create())
				.onSelect(listener)
				.create(parent);
	}

	private void createLastPage() {
		// Built once, on the first visit, and reused afterwards.
		lastPage = createPageComposite();

		new Label(lastPage, SWT.NONE).setText("Choose what you want to do with your Markov model:");

		var groupComposite = new Composite(lastPage, SWT.NONE);
		groupComposite.setLayout(GridLayoutFactory.fillDefaults()
				.margins(0, 5)
				.numColumns(2)
				.create());

		var dataLayout = GridDataFactory.fillDefaults();

		var createMarkovButton = new Button(groupComposite, SWT.PUSH);
		createMarkovButton.setLayoutData(dataLayout.create());
		createMarkovButton.setText("Create a new Markov Tree");
		createMarkovButton.setAlignment(SWT.LEFT);
		createMarkovButton.setImage(com.dradalia.treeagepro.ui.Activator.getDefault().getImage("com.dradalia.treeagepro.ui.markov", "icons/create_markov.png"));

		// The two-column grid pairs each button with a second-column label, so each button gets
		// its own row; the copy button's slot holds copiedLabel.
		new Label(groupComposite, SWT.NONE);

		var copyMarkovToClipboarButton = new Button(groupComposite, SWT.PUSH);
		copyMarkovToClipboarButton.setLayoutData(dataLayout.create());
		copyMarkovToClipboarButton.setText("Copy Markov Tree to Clipboard");
		copyMarkovToClipboarButton.setAlignment(SWT.LEFT);
		copyMarkovToClipboarButton.setImage(com.dradalia.treeagepro.ui.Activator.getDefault().getImage("icons/full/elcl16/copy.png"));

		copiedLabel = new Label(groupComposite, SWT.NONE);
		copiedLabel.setText("Copied!");
		copiedLabel.setVisible(false);

		var createStdButton = new Button(groupComposite, SWT.PUSH);
		createStdButton.setLayoutData(dataLayout.create());
		createStdButton.setText("Create a new State Transition Diagram");
		createStdButton.setAlignment(SWT.LEFT);
		createStdButton.setImage(com.dradalia.treeagepro.ui.Activator.getDefault().getImage("com.dradalia.treeagepro.stdx.editor", "icons/obj16/editor.png"));

		new Label(groupComposite, SWT.NONE);

		var savePresetButton = new Button(groupComposite, SWT.PUSH);
		savePresetButton.setLayoutData(dataLayout.create());
		savePresetButton.setText("Save current preset for future use");
		savePresetButton.setAlignment(SWT.LEFT);
		savePresetButton.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_SAVE_EDIT));

		new Label(groupComposite, SWT.NONE);

		// Each output action that reports success sets allActionsDone, which is what enables the
		// final button on page 4.
		createMarkovButton.addSelectionListener((SimpleSelectionListener) () -> {
			if (MarkovModelWizardModelGenerator.generateMarkovTree(wizardData)) {
				allActionsDone = true;
				updateButtons();
			}
		});
		copyMarkovToClipboarButton.addSelectionListener((SimpleSelectionListener)()->{
			if (MarkovModelWizardModelGenerator.copyMarkovModelToClipboard(wizardData)) {
				copiedLabel.setVisible(true);
				allActionsDone = true;
				updateButtons();
			}
		});
		createStdButton.addSelectionListener((SimpleSelectionListener) () -> {
			if (MarkovModelWizardModelGenerator.generateSTD(wizardData.states)) {
				allActionsDone = true;
				updateButtons();
			}
		});
		savePresetButton.addSelectionListener((SimpleSelectionListener) this::savePreset);
	}

	private void setPageTitle(int pageIndex) {
		// Without calibration the final page is index 4 but step 4, because one step is skipped.
		// With calibration it is step 5, and index 3 is step 4.
		var step = pageIndex > 2 && !calibrationEnabled ? pageIndex : pageIndex + 1;
		titleLabel.setText("Step " + step + ": " + STEP_TITLES[pageIndex]);
	}

	/**
	 * page holds the index of the page currently shown. Each case shows the following page, then
	 * page++ and the title update run after the switch.
	 */
	protected void nextPage() {
		switch (page) {
		case 0:
			if (page2 == null) {
				createPage2();
			}
			// The states are passed on every visit, so edits made on page 1 reach the transitions
			// page.
			page2.setStates(wizardData.states);
			showPage(page2);
			break;
		case 1:
			if (page3 == null) {
				createPage3();
			}
			showPage(page3);
			page3.activate();
			break;
		case 2:
			if (calibrationEnabled) {
				if (page4 == null) {
					createPage4();
				}
				// Calibration data is created once, then refreshed from the current states and
				// time horizon on each visit. Its finish callback re-runs updateButtons, so the
				// completion check for page 3 is applied again.
				if (wizardData.calibrationData == null) {
					wizardData.calibrationData = new MarkovCalibrationData();
				}
				wizardData.calibrationData.updateStates(wizardData);
				wizardData.calibrationData.timeHorizon = wizardData.timeHorizon;
				wizardData.calibrationData.setFinishRunnable(this::updateButtons);
				page4.setData(wizardData.calibrationData);
				page4.layout(true, true);
				showPage(page4);
				break;
			} else {
				// Skipping calibration sets page to 3 and falls into case 3. The last page is
				// shown, and page++ makes the index 4.
				page = 3;
			}
		case 3:
			if (lastPage == null)
				createLastPage();
			showPage(lastPage);
			// "Copied!" is hidden on each arrival at the last page.
			copiedLabel.setVisible(false);
			break;
		case 4:
			// Returns early so the index is not increased after closing.
			close();
			return;
		default:
			return;
		}
		page++;
		setPageTitle(page);

		titleLabel.requestLayout();
		pageParent.requestLayout();
		updateButtons();
	}

	/**
	 * Mirrors nextPage: each case shows the previous page, then page--. At index 4 without
	 * calibration, the index is set to 3 and falls through to the settings page, so the decrement
	 * lands on 2. Page 0 has no previous page, and the default case does nothing.
	 */
	protected void prevPage() {
		switch (page) {

		case 1:
			showPage(page1);
			break;
		case 2:
			showPage(page2);
			break;
		case 4:
			if (calibrationEnabled) {
				showPage(page4);
				// Coming back to calibration resets allActionsDone, so the final page needs a new
				// successful action.
				allActionsDone = false;
				break;
			} else {
				page = 3;
			}
		case 3:
			showPage(page3);
			page3.activate();
			break;
		default:
			return;
		}
		page--;
		setPageTitle(page);

		titleLabel.requestLayout();
		pageParent.requestLayout();
		updateButtons();
	}

	protected int getLastPage() {
		return 4;
	}

	@Override
	public void updateButtons() {
		super.updateButtons();
		// Apply is usable only when at least one preset exists, which keeps getSelectionIndex
		// valid.
		applyPresetButton.setEnabled(presetsCombo.getItemCount() > 0);
	}

	/**
	 * Page 0 needs at least one state and no blank state names. Page 2 defers to the settings
	 * page. Page 3 needs calibration to be done when enabled; nextPage creates calibrationData
	 * before this page is shown. Page 4 needs one output action to have succeeded.
	 */
	protected boolean isNextButtonEnabled() {
		switch (page) {
		case 0:
			return !wizardData.states.isEmpty() && wizardData.states.stream().noneMatch(s -> s.name.isBlank());
		case 1:
			return true;
		case 2:
			return page3.isValid();
		case 3:
			return !calibrationEnabled || wizardData.calibrationData.done;
		case 4:
			return allActionsDone;
		}
		return false;
	}

}
