/*
 * Builds a multi-page wizard that either prints the active tree diagram or exports it as image
 * files. Every page reads and writes one shared PrintWizardPreferences object, so a choice on one
 * page shapes what later pages enable and what the finish step produces. The navigation order is
 * split-method page, display options page, output page and then, only for printer output, the
 * print settings page. On finish, image output runs a save dialog and an image export after the
 * wizard returns. Printer output hands off to the print page, which prints on the UI thread
 * through PrintWizardHelper.runLayout.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.commands.PrintWizardPreviewHandler;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.PrintWizardPreferences;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.PrintWizardPreferences.BreakDownMethod;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.PrintWizardPreferences.OutputType;
import com.dradalia.treeagepro.ui.editors.diagram.util.PrintWizardHelper;
import com.dradalia.treeagepro.ui.editors.diagram.util.PrintWizardImageExporter;
import com.dradalia.treeagepro.ui.editors.diagram.util.PrintWizardPrinter;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.printing.IPrintHelper;
import com.dradalia.treeagepro.ui.saveimage.SaveFormat;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.ui.util.Radios;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public final class PrintExportWizard extends Wizard {
	/**
	 * The one preferences object shared by all pages, the preview handler and the printer or image
	 * exporter; pages change it as widgets change and it is persisted with save() on finish.
	 */
	private final PrintWizardPreferences wizardPreferences = new PrintWizardPreferences();

	private BreakDownPage startPage;
	private DisplayOptionsPage displayOptions;
	private PrintPage printPage;
	/**
	 * Stays null only until addPages runs; printPage stays null after that too when no default
	 * printer could be opened.
	 */
	private OutputSelectionPage outputSelPage;

	/**
	 * Shows what the rendered tree includes: definitions, Markov information, probabilities and
	 * clone-copy subtrees.
	 */
	private final class DisplayOptionsPage extends WizardPage implements IUpdatablePage {
		private Button radioShow;
		private Button checkShowMar;
		private Button radioMarkovActive;
		private Button radioMarkovAll;
		private Button checkShowProb;
		private Button checkShowClones;
		public static final String TITLE = "Model Display Options";

		private DisplayOptionsPage() {
			super(TITLE);
		}

		@Override
		public void createControl(final Composite parent) {
			final Composite res = new Composite(parent, SWT.NONE);
			res.setLayout(new GridLayout(2, false));

			final Group grpValueFormulaDisplayOptions =
					DialogUtilities.createLittleGroup(res, "Value/Formula Display Options");
			GridData grData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			grData.grabExcessHorizontalSpace = true;
			grData.grabExcessVerticalSpace = false;
			grData.horizontalSpan = 2;
			grData.verticalIndent = 5;
			grpValueFormulaDisplayOptions.setLayoutData(grData);

			// Each listener writes the new value into the preferences first and then calls
			// updateUI, which reads everything back, so the widgets always mirror the preferences
			// rather than their own click state.
			this.radioShow = DialogUtilities.createCheckBox(grpValueFormulaDisplayOptions, "Show definitions", false, 2);
			this.radioShow.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
				PrintExportWizard.this.getWizardPreferences().setDisplayDefinitions(this.radioShow.getSelection());
				updateUI();
			}));

			this.checkShowMar = DialogUtilities.createCheckBox(grpValueFormulaDisplayOptions, "Show Markov Information", true, 2);
			this.checkShowMar.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
				PrintExportWizard.this.getWizardPreferences().setShowMarkovInfo(this.checkShowMar.getSelection());
				updateUI();
			}));

			final Composite cmpAllowedPayoff = new Composite(grpValueFormulaDisplayOptions, SWT.NONE);
			cmpAllowedPayoff.setLayoutData(new GridData());
			((GridData) cmpAllowedPayoff.getLayoutData()).horizontalIndent = 20;
			cmpAllowedPayoff.setLayout(new GridLayout(1, true));

			this.radioMarkovActive = DialogUtilities.createRadioButton(cmpAllowedPayoff, "For active payoffs only", true);
			this.radioMarkovActive.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
				// Markov display type 0 is paired with the active-payoffs radio and 1 with the
				// all-payoffs radio; updateUI relies on the same two values when it selects a
				// radio.
				PrintExportWizard.this.getWizardPreferences().setShowMarkovType(0);
				updateUI();
			}));

			this.radioMarkovAll = DialogUtilities.createRadioButton(cmpAllowedPayoff, "For all payoffs", false);
			this.radioMarkovAll.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
				PrintExportWizard.this.getWizardPreferences().setShowMarkovType(1);
				updateUI();
			}));

			this.checkShowProb = DialogUtilities.createCheckBox(grpValueFormulaDisplayOptions, "Show probabilities", true);
			this.checkShowProb.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
				// The checkbox shows probabilities while the preference stores the opposite flag,
				// so the selection is negated on write and again in updateUI.
				PrintExportWizard.this.getWizardPreferences().setHideProbabilities(!this.checkShowProb.getSelection());
				updateUI();
			}));

			Group grpClones = DialogUtilities.createLittleGroup(res, "Clones");
			this.checkShowClones = DialogUtilities.createCheckBox(grpClones, "Show clone-copy subtrees", false);
			this.checkShowClones.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
				PrintExportWizard.this.getWizardPreferences().setHideClonePref(!this.checkShowClones.getSelection());
				updateUI();
			}));

			// Runs once at creation so the initial widget state comes from the saved preferences,
			// not from the defaults passed to the factory calls above.
			updateUI();

			setControl(res);
			setTitle(TITLE);
		}

		/**
		 * Enablement cascades: Markov info can only be toggled while definitions are shown, and
		 * the two Markov radios need both boxes checked. Turning definitions off greys them out
		 * but keeps their saved values.
		 */
		private void updateUI() {
			this.radioShow.setSelection(PrintExportWizard.this.getWizardPreferences().isDisplayDefinitions());
			this.checkShowMar.setEnabled(this.radioShow.getSelection());
			this.checkShowMar.setSelection(PrintExportWizard.this.getWizardPreferences().isShowMarkovInfo());
			this.radioMarkovActive.setEnabled(this.radioShow.getSelection() && this.checkShowMar.getSelection());
			this.radioMarkovActive.setSelection(PrintExportWizard.this.getWizardPreferences().getShowMarkovType() == 0);
			this.radioMarkovAll.setEnabled(this.radioShow.getSelection() && this.checkShowMar.getSelection());
			this.radioMarkovAll.setSelection(PrintExportWizard.this.getWizardPreferences().getShowMarkovType() == 1);
			this.checkShowProb.setSelection(!PrintExportWizard.this.getWizardPreferences().isHideProbabilities());
			this.checkShowClones.setSelection(!PrintExportWizard.this.getWizardPreferences().isHideClonePref());
		}
	}

	/**
	 * First page, choosing how the tree image is split: one image, one per strategy plus the
	 * decision, or separate Markov images.
	 */
	private final class BreakDownPage extends WizardPage implements IUpdatablePage {
		private Radios breakDownMethod;

		private static final String TITLE = "Tree Image Layout Options";

		private BreakDownPage() {
			super(TITLE);
		}

		@Override
		public void createControl(final Composite parent) {
			final Composite res = new Composite(parent, SWT.NONE);
			res.setLayout(new GridLayout(2, false));

			Group grpSplitOptions = DialogUtilities.createLittleGroup(res, "Image Split Options");
			// Three radios whose indexes 0, 1 and 2 map to FITTOPAGE, DEC_AND_STRATEGIES and
			// SEP_MARKOV in both the listener and updateUI; the indexes must stay aligned in both
			// places.
			breakDownMethod = new Radios(3);

			Button b = DialogUtilities.createRadioButton(grpSplitOptions, "One image for whole model", false, 2);
			breakDownMethod.set(0, b);

			b = DialogUtilities.createRadioButton(grpSplitOptions, "Separate image for each strategy and for the decision",
					false, 2);
			breakDownMethod.set(1, b);
			// Greyed out when the root of the active tree diagram is not a decision node; updateUI
			// re-checks this each time it runs.
			b.setEnabled(isDecAndStrategiesEnabled());

			b = DialogUtilities.createRadioButton(grpSplitOptions, "Separate Markov model images", false, 2);
			breakDownMethod.set(2, b);

			final SelectionListener breakDownSelectionListener = new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// A plain selection only stores the chosen method; an index outside 0 to 2,
					// such as no selection, writes nothing.
					switch (breakDownMethod.getSelectedIndex()) {
					case 0:
						getWizardPreferences().setBreakDownMethod(BreakDownMethod.FITTOPAGE);
						break;
					case 1:
						getWizardPreferences().setBreakDownMethod(BreakDownMethod.DEC_AND_STRATEGIES);
						break;
					case 2:
						getWizardPreferences().setBreakDownMethod(BreakDownMethod.SEP_MARKOV);
						break;
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					// Only a default selection re-runs updateUI; a plain click does not refresh
					// enablement.
					updateUI();
				}
			};

			breakDownMethod.getButtton(0).addSelectionListener(breakDownSelectionListener);
			breakDownMethod.getButtton(1).addSelectionListener(breakDownSelectionListener);
			breakDownMethod.getButtton(2).addSelectionListener(breakDownSelectionListener);

			updateUI();

			setControl(res);
			setTitle(TITLE);
		}

		@Override
		public void onChange() {
			updateUI();
		}

		private boolean isDecAndStrategiesEnabled() {
			// Reads the active editor on each call, so the answer follows whichever tree diagram
			// is active when the page is refreshed.
			return EditorsUtil.getActiveTreeDiagramRootTreeNode().getNodeType() == NodeType.DECISION_NODE;
		}

		private boolean isSeparateMarkovEnabled() {
			return SemanticUtil.isMarkovTree(EditorsUtil.getActiveTreeDiagramRootTreeNode().getDocument());
		}

		private void updateUI() {
			breakDownMethod.getButtton(1).setEnabled(isDecAndStrategiesEnabled());

			breakDownMethod.getButtton(2).setEnabled(isSeparateMarkovEnabled());

			// A stored method whose option is not available for the active tree shows the first
			// radio instead; for example, SEP_MARKOV on a non-Markov tree selects index 0. Methods
			// outside these three leave the radio selection as it is.
			switch (getWizardPreferences().getBreakDownMethod()) {
			case FITTOPAGE:
				breakDownMethod.select(0);
				break;
			case DEC_AND_STRATEGIES:
				breakDownMethod.select(isDecAndStrategiesEnabled() ? 1 : 0);
				break;
			case SEP_MARKOV:
				breakDownMethod.select(isSeparateMarkovEnabled() ? 2 : 0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Chooses between image files and a printer; its choice drives getNextPage and the branch in
	 * performFinish.
	 */
	final class OutputSelectionPage extends WizardPage implements IUpdatablePage {
		private static final String TITLE = "Output Options";
		private Button images;

		private OutputSelectionPage() {
			super(TITLE);
		}

		@Override
		public void createControl(final Composite parent) {
			// printPage is null when createPrintPage found no usable default printer, and that is
			// the only reason the printer option gets disabled here.
			final boolean noPrinters = printPage == null;

			final Composite res = new Composite(parent, SWT.NONE);
			res.setLayout(new GridLayout(2, false));
			setControl(res);

			Group grpOutputDestination = DialogUtilities.createLittleGroup(res, "Output Destination");

			images = DialogUtilities.createRadioButton(grpOutputDestination, "Images", false, 2);

			Button printer = DialogUtilities.createRadioButton(grpOutputDestination, "Printer", false, 2);
			if (noPrinters) {
				printer.setEnabled(false);
				printer.setText(printer.getText() + " (No printers available)");
			}

			// Without printers the images radio is forced on regardless of the saved type, so the
			// stored type can never stay PRINTER with no print page to finish.
			if (noPrinters || getWizardPreferences().getType() == OutputType.IMAGES) {
				images.setSelection(true);
			} else {
				printer.setSelection(true);
			}

			SimpleSelectionListener listener = () -> {
				getWizardPreferences().setType(images.getSelection() ? OutputType.IMAGES : OutputType.PRINTER);
				getWizard().getContainer().updateButtons();
			};

			images.addSelectionListener(listener);
			printer.addSelectionListener(listener);
			// Fires the listener once by hand so the preferences match the initial selection and
			// the wizard buttons are recomputed; without this a saved PRINTER type could survive
			// the no-printer case.
			listener.widgetSelected();

			setTitle(TITLE);
		}
	}

	/**
	 * Holds printer choice, status, orientation, optional scale and paper size, and performs the
	 * print on finish. It owns a native SWT Printer that must be disposed after each use.
	 */
	final class PrintPage extends WizardPage implements IUpdatablePage {
		private Combo printersCombo;
		private Combo scaleCombo;
		private Button preferencesButton;
		private Button previewButton;
		private final IPrintHelper printHelper = IPrintHelper.Factory.createPrintHelper();
		private PrinterData printerData;
		private Printer printer;
		private Text stateText;
		private Radios orientationRadios;
		private Text paperSize;

		private static final String TITLE = "Print preferences";

		private PrintPage(PrinterData printerData) {
			super(TITLE);
			this.printerData = printerData;

			// Finish stays disabled until updateUI has a non-null printerData to work with.
			setPageComplete(false);
		}

		@Override
		public void createControl(final Composite parent) {
			final Composite res = new Composite(parent, SWT.NONE);
			res.setLayout(new GridLayout(2, true));
			setControl(res);
			createDialogContent(res);
			updateUI();
			setTitle(TITLE);
		}

		private void createDialogContent(Composite parent) {
			Control cmpPrinter = createPrinterGroup(parent);
			GridDataFactory.generate(cmpPrinter, 2, 1);
			Control cmpOrientation = createOrientationGroup(parent);
			GridDataFactory.generate(cmpOrientation, 1, 1);

			final Composite rightPanel = DialogUtilities.createComposite(parent, 1, 1, 0, true, false);

			// The scale combo exists only for METHOD1 and METHOD2, so scaleCombo may stay null and
			// every later use checks for that.
			if (getWizardPreferences().getBreakDownMethod() == BreakDownMethod.METHOD1
					|| getWizardPreferences().getBreakDownMethod() == BreakDownMethod.METHOD2) {
				scaleCombo = createScaleCombo(rightPanel);
			}

			// paperSize has to be created before savePrinterPreferences below, because that method
			// writes the computed paper size into it.
			this.paperSize = DialogUtilities.createNonEditableTextBoxAndLabelPair(rightPanel, "Paper size:").left();

			// Creates a Printer to measure the page and store its size, then disposes it at once
			// since nothing prints yet.
			savePrinterPreferences();
			disposePrinter();
			updateUI();
		}

		private Control createPrinterGroup(Composite parent) {
			final Group group = new Group(parent, SWT.NONE);
			group.setLayout(new GridLayout(3, false));
			group.setText("Print");

			printersCombo = DialogUtilities.createDropDownBoxAndLabel(group, "Name");
			PrinterData[] printers = Printer.getPrinterList();
			for (PrinterData printerInfo : printers) {
				printersCombo.add(printerInfo.name);
			}

			// Preselects the combo entry whose name equals the current printer data; if none
			// matches, nothing is selected and the Preferences button stays disabled.
			if (printerData != null) {
				IntStream.range(0, printersCombo.getItems().length)
						.filter(i -> printersCombo.getItems()[i].equals(printerData.name)).findFirst()
						.ifPresent(printersCombo::select);
			}

			// Looks up the chosen name in a fresh printer list, not the list read when the combo
			// was filled. When found, it replaces printerData and re-measures the page; the UI
			// refreshes either way.
			printersCombo.addSelectionListener((SimpleSelectionListener) () -> {
				String printerName = getComboValue(printersCombo);
				for (PrinterData printerInfo : Printer.getPrinterList()) {
					if (printerInfo.name.equals(printerName)) {
						printerData = printerInfo;
						savePrinterPreferences();
						disposePrinter();
						break;
					}
				}
				updateUI();
			});

			preferencesButton = DialogUtilities.createButton(group, "Preferences");
			preferencesButton.setEnabled(printersCombo.getSelectionIndex() >= 0);
			preferencesButton.addSelectionListener((SimpleSelectionListener) () -> {
				// A null result means the dialog gave back no data; the current settings are then
				// kept and nothing is re-measured.
				PrinterData data = printHelper.openPreferencesDialog(getShell(), getComboValue(printersCombo));
				if (data != null) {
					printerData = data;
					savePrinterPreferences();
					disposePrinter();
					updateUI();
				}
			});

			stateText = DialogUtilities.createNonEditableTextBoxAndLabel(group, "Status");

			previewButton = DialogUtilities.createButton(group, "Preview");
			previewButton.setEnabled(false);
			previewButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
			previewButton
					.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> showPreview()));

			return group;
		}

		private Control createOrientationGroup(Composite parent) {
			final Group group = new Group(parent, SWT.NONE);
			group.setLayout(new GridLayout());
			group.setText("Orientation");

			orientationRadios = new Radios(2);

			Composite cmpVertical = new Composite(group, SWT.NONE);
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(cmpVertical);
			Button b1 = DialogUtilities.createRadioButton(cmpVertical, "Vertical", true);

			orientationRadios.set(0, b1);

			Composite cmpHorizontal = new Composite(group, SWT.NONE);
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(cmpHorizontal);

			Button b2 = DialogUtilities.createRadioButton(cmpHorizontal, "Horizontal", false);
			orientationRadios.set(1, b2);

			// Index 0 stores PrinterData.PORTRAIT and index 1 LANDSCAPE; updateUI maps isPortrait
			// back to the same indexes.
			SimpleSelectionListener listener = () -> {
				if (orientationRadios.getSelectedIndex() == 0) {
					getWizardPreferences().setOrientation(PrinterData.PORTRAIT);
				} else if (orientationRadios.getSelectedIndex() == 1) {
					getWizardPreferences().setOrientation(PrinterData.LANDSCAPE);
				}
			};

			b1.addSelectionListener(listener);
			b2.addSelectionListener(listener);

			return group;
		}

		/**
		 * Re-measures the page with the current printer data before the preview so the stored page
		 * size is up to date. The handler runs later on the UI thread with an empty execution
		 * event and gets the preferences passed in directly. The printer is disposed in finally
		 * whether the preview succeeds or fails.
		 */
		private void showPreview() {
			if (printerData == null) {
				return;
			}
			disposePrinter();
			savePrinterPreferences();

			Display.getCurrent().asyncExec(() -> {
				try {
					PrintWizardPreviewHandler printPreviewHandler = new PrintWizardPreviewHandler();
					ExecutionEvent executionEvent = new ExecutionEvent(null, new HashMap<String, String>(), null,
							null);

					printPreviewHandler.setWizardPreferences(getWizardPreferences());
					printPreviewHandler.execute(executionEvent);
				} catch (Exception e) {
					LoggingUtil.getLog().error("", e);
				} finally {
					disposePrinter();
				}
			});
		}

		/**
		 * Opens a Printer from printerData and keeps it in the printer field, then writes
		 * orientation and page size into the active diagram viewer's workspace preference store.
		 * Size is in inches, pixels divided by DPI: a 5100-pixel-wide area at 600 DPI gives 8.5.
		 * Needs an active tree document edit part and an existing paperSize field.
		 */
		private void savePrinterPreferences() {
			printer = new Printer(printerData);
			IPreferenceStore preferenceStore = ((DiagramGraphicalViewer) EditorsUtil
					.getActiveTreeDocumentEditPart().getViewer()).getWorkspaceViewerPreferenceStore();

			Rectangle bounds = printer.getBounds();

			double w = bounds.width / (double) printer.getDPI().x;
			double h = bounds.height / (double) printer.getDPI().y;

			boolean isLandscape = !getWizardPreferences().isPortrait();
			// The orientation is set on the printer data only after the bounds have been read, so
			// the measured width and height come from the printer as opened.
			printer.getPrinterData().orientation = getWizardPreferences().getOrientation();

			preferenceStore.setValue("print.useLandscape", isLandscape);
			preferenceStore.setValue("print.page.width", w);
			preferenceStore.setValue("print.page.height", h);

			paperSize.setText(getWizardPreferences().getPaperSizeString(w, h));
		}

		/**
		 * Safe to call repeatedly; nulling the field makes later calls no-ops until
		 * savePrinterPreferences opens a new printer.
		 */
		private void disposePrinter() {
			if (printer != null && !printer.isDisposed()) {
				printer.dispose();
				printer = null;
			}
		}

		/**
		 * With no printer data only the scale combo is refreshed. Otherwise it syncs the combo and
		 * status, enables preview, marks the page complete, copies the printer data into the
		 * preferences and only then sets the orientation radio, which reads from those
		 * just-updated preferences.
		 */
		private void updateUI() {
			if (printerData != null) {
				preferencesButton.setEnabled(printersCombo.getSelectionIndex() >= 0);
				setComboValue(printersCombo, printerData.name);
				updateUIState();
				previewButton.setEnabled(true);
				setPageComplete(true);
				getWizardPreferences().updateFromPrinterData(printerData);
				preferencesButton.setEnabled(printersCombo.getSelectionIndex() >= 0);
				orientationRadios.select(
						getWizardPreferences().isPortrait() ? 0 : 1);
				getWizard().getContainer().updateButtons();
			}
			if (scaleCombo != null) {
				scaleCombo.setEnabled(getWizardPreferences().getBreakDownMethod() == BreakDownMethod.METHOD1
						|| getWizardPreferences().getBreakDownMethod() == BreakDownMethod.METHOD2);
			}
		}

		@Override
		public void onChange() {
			updateUI();
		}

		/**
		 * Preferences are saved even when the license check fails and printing stops. Otherwise a
		 * new printer is opened and kept alive for the print that runs later on the UI thread, and
		 * is disposed once runLayout returns or throws ExecutionException.
		 */
		private void applyChanges() {
			getWizardPreferences().save();

			if (!LicenseModeUtil.isPrintAllowed(true)) {
				return;
			}

			// Takes the name from the combo, which is null when nothing is selected, before the
			// printer is opened from this data.
			printerData.name = getComboValue(this.printersCombo);
			savePrinterPreferences();
			Display.getCurrent().asyncExec(() -> {
				try {
					PrintWizardHelper.runLayout(getWizardPreferences(),
							() -> createTreeDiagramPrinter(printer, getWizardPreferences()).run());
				} catch (ExecutionException e) {
					LoggingUtil.getLog().error("", e);
				}

				disposePrinter();
			});
		}

		private Runnable createTreeDiagramPrinter(Printer printer, PrintWizardPreferences preferences) {
			return new PrintWizardPrinter(printer, preferences);
		}

		public void finish() {
			applyChanges();
		}

		private void updateUIState() {
			stateText.setText(printHelper.getStateText(getComboValue(printersCombo)));
		}

		/**
		 * Returns null when nothing is selected, for example when no printer name matched during
		 * setup.
		 */
		private String getComboValue(Combo combo) {
			int index = combo.getSelectionIndex();
			return index < 0 ? null : combo.getItem(index);
		}

		/**
		 * Selects the first item equal to the value; with no match the current selection is kept.
		 */
		private void setComboValue(Combo combo, String value) {
			for (int i = 0; i < combo.getItemCount(); i++) {
				if (combo.getItem(i).equals(value)) {
					combo.select(i);
					break;
				}
			}
		}
	}

	/**
	 * Tries opening and closing the default printer as a test, so a printer that is listed but
	 * cannot be opened yields null and the wizard then has no print page.
	 */
	private PrintPage createPrintPage() {
		// default printer
		PrinterData printerData = Printer.getDefaultPrinterData();
		if (printerData == null) {
			return null;
		}

		try {
			new Printer(printerData).dispose();
		} catch (SWTError error) {
			// default printer cannot be opened
			return null;
		}

		return new PrintPage(printerData);
	}

	private Combo createScaleCombo(Composite parent) {
		final Combo res = DialogUtilities.createDropDownBoxAndLabel(parent, "Size scale: ");

		// The selection is matched back by parsing each item as an integer; a saved scale level
		// that is not in this list leaves the combo without a selection.
		Arrays.asList("50", "100", "150", "200", "250", "300", "400").forEach(res::add);

		IntStream.range(0, res.getItems().length)
				.filter(i -> Integer.parseInt(res.getItem(i)) == getWizardPreferences().getScaleLevel())
				.findFirst().ifPresent(res::select);

		res.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			// Runs only on selection, so an item is selected here and the index is not negative.
			getWizardPreferences().setScaleLevel(Integer.parseInt(res.getItem(res.getSelectionIndex())));
		}));

		return res;
	}

	@Override
	public boolean performFinish() {
		// The images branch saves preferences and schedules all dialogs and the export for later
		// on the UI thread, so this method returns true and the wizard closes before the save
		// dialog appears.
		if (getWizardPreferences().getType() == OutputType.IMAGES) {
			getWizardPreferences().save();

			// Gets the paths of the written image files after export and opens them using their
			// OS-native path strings.
			final Consumer<List<IPath>> consumer = paths -> {
				final String[] strPaths = IterableUtil.mapList(paths, IPath::toOSString).toArray(String[]::new);
				ApplicationUtil.openSavedImages(strPaths);
			};

			Display.getCurrent().asyncExec(() -> {
				// With no diagram file the dialog gets a null default name; the save path is
				// worked out from the same possibly-null file.
				IFile file = CommonEditorsUtil.getDiagramFolderAndFile().right().orElse(null);
				String savePath = FileDialogs.getSavePath(file, false).toOSString();
				String fileNameWithoutEx = (file == null) ? null : file.getLocation().removeFileExtension().lastSegment();
				List<SaveFormat> formats = SaveFormat.getFormatList(true);
				String[] filterNames = SaveFormat.getFilterNames(formats);
				String[] fileExt = SaveFormat.getFileExtensions(formats);

				String fileName = FileDialogs.saveAs(Messages.dlg_SaveAsImage_title, filterNames, fileNameWithoutEx, savePath, fileExt, true);
				// A null file name means the save dialog was cancelled, and nothing is exported.
				if (fileName == null) {
					return;
				}

				IPath path = Path.fromOSString(fileName);
				// The format comes from the extension the user typed, which selects the options
				// dialog shown next for image format and resolution scale.
				SaveFormat format = SaveFormat.getFormatByExtension(formats, path.getFileExtension());
				final SaveAsImageDialogEx dlg = new SaveAsImageDialogEx(Display.getCurrent().getActiveShell(), format);
				if (dlg.open() == SaveAsImageDialogEx.CANCEL) {
					return;
				}

				try {
					PrintWizardHelper.runLayout(getWizardPreferences(), new PrintWizardImageExporter(
							path, format, dlg.getImageFormat(), getWizardPreferences(), dlg.getResolutionScale(), Optional.of(consumer)));
				} catch (ExecutionException e) {
					LoggingUtil.getLog().error("", e);
				}
			});
		} else {
			// Only reached with PRINTER output, which the output page allows only when a print
			// page exists.
			printPage.finish();
		}

		return true;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == startPage) {
			return displayOptions;
		}
		if (page == outputSelPage) {
			// Image output ends at the output page: a null next page makes it the last page;
			// printer output goes on to the print page.
			return getWizardPreferences().getType() == OutputType.IMAGES ? null : printPage;
		}
		if (page == displayOptions) {
			return outputSelPage;
		}
		return null;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		if (page == displayOptions) {
			return startPage;
		}
		if (page == outputSelPage) {
			return displayOptions;
		}
		if (page == printPage) {
			return outputSelPage;
		}
		return null;
	}

	@Override
	public void addPages() {
		startPage = new BreakDownPage();
		displayOptions = new DisplayOptionsPage();
		printPage = createPrintPage();
		outputSelPage = new OutputSelectionPage();

		addPage(startPage);
		addPage(displayOptions);

		if (printPage != null) {
			addPage(printPage);
		}
		addPage(outputSelPage);
	}

	/**
	 * Package-private so the inner pages share the wizard's single preferences instance.
	 */
	PrintWizardPreferences getWizardPreferences() {
		return wizardPreferences;
	}
}
