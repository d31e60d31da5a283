/*
 * Modal print dialog that copies a PrinterData into SWT widgets and writes the user's edits back
 * into it. The constructor seeds the data from the default printer. create() pushes it into the
 * widgets once the button bar exists, and the preferences button can replace it and refresh
 * everything. Widget listeners keep the OK button, status text, page spinners and collate box in
 * step with the current choices. On OK, applyChanges writes every widget back and hands the data
 * to the print helper, and getPrinterData exposes the result to the caller.
 */
package com.dradalia.treeagepro.ui.dialogs.print;

import com.dradalia.treeagepro.core.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.printing.IPrintHelper;
import com.dradalia.treeagepro.ui.util.Radios;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class BasePrintDialog extends Dialog {

	/**
	 * Edited in place by applyChanges and returned by getPrinterData; the preferences dialog may
	 * replace it wholesale.
	 */
	private PrinterData printerData;
	/**
	 * Supplies the preferences dialog, the printer status text and the hook called with the final
	 * settings.
	 */
	private final IPrintHelper printHelper = IPrintHelper.Factory.createPrintHelper();
	private Combo printersCombo;
	private Button preferencesButton;
	private Text stateText;
	private Radios printRangeRadios;
	private Spinner pageRangeFromSpinner;
	private Spinner pageRangeToSpinner;
	private Spinner copyCountSpinner;
	private Button collateCheck;

	public BasePrintDialog(Shell parentShell) {
		super(parentShell);

		// Falls back to a new PrinterData when the system reports no default printer, so
		// printerData is never null afterwards.
		printerData = Printer.getDefaultPrinterData();
		if (printerData == null) {
			printerData = new PrinterData();
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.dlg_BasePrintDialog_title);
	}

	@Override
	public void create() {
		// super.create() must run first, because it builds the dialog area and the OK button that
		// updateUI reads and enables.
		super.create();
		updateUI();
	}

	@Override
	protected Control createDialogArea(Composite container) {
		Composite dialogArea = new Composite(container, SWT.NONE);
		dialogArea.setLayout(createDialogLayout());

		createDialogContent(dialogArea);

		dialogArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		applyDialogFont(dialogArea);
		return dialogArea;
	}

	private GridLayout createDialogLayout() {
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		return layout;
	}

	protected void createDialogContent(Composite dialogArea) {
		// The printer group spans both columns of the two-column layout, and the range and copies
		// groups sit side by side below it.
		GridDataFactory.generate(createPrinterGroup(dialogArea), 2, 1);
		GridDataFactory.generate(createPrintRangeGroup(dialogArea), 1, 1);
		GridDataFactory.generate(createCopiesGroup(dialogArea), 1, 1);
	}

	protected Control createPrinterGroup(Composite dialogArea) {
		Group printerGroup = new Group(dialogArea, SWT.NONE);
		printerGroup.setLayout(new GridLayout(3, false));
		printerGroup.setText(Messages.dlg_BasePrintDialog_group_print);

		printersCombo = DialogUtilities.createDropDownBoxAndLabel(printerGroup,
				Messages.dlg_BasePrintDialog_label_printerName);
		// Items follow the order of the printer list; setComboValue later selects the one whose
		// name equals printerData.name.
		for (PrinterData data : Printer.getPrinterList()) {
			printersCombo.add(data.name);
		}

		printersCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// OK is enabled only while a printer is selected, since getComboValue yields null
				// when nothing is selected.
				getButton(IDialogConstants.OK_ID).setEnabled(getComboValue(printersCombo) != null);
				updateUIState();
			}
		});

		preferencesButton = DialogUtilities.createButton(printerGroup,
				Messages.dlg_BasePrintDialog_button_preferences);
		preferencesButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A null result, as from a cancelled dialog, leaves the current data and widgets
				// untouched.
				PrinterData modifiedPrinterData = printHelper
						.openPreferencesDialog(getShell(), getComboValue(printersCombo));
				if (modifiedPrinterData != null) {
					printerData = modifiedPrinterData;
					updateUI();
				}
			}
		});

		stateText = DialogUtilities
				.createNonEditableTextBoxAndLabel(printerGroup, Messages.dlg_BasePrintDialog_group_status);

		return printerGroup;
	}

	protected Control createPrintRangeGroup(Composite dialogArea) {
		Group printRangeGroup = new Group(dialogArea, SWT.NONE);
		printRangeGroup.setLayout(new GridLayout());
		printRangeGroup.setText(Messages.dlg_BasePrintDialog_group_printRange);

		// Each radio is stored under its PrinterData scope constant, and updateUI and applyChanges
		// pass scope values straight to it.
		printRangeRadios = new Radios(2);

		Button radioButton = DialogUtilities.createRadioButton(printRangeGroup,
				Messages.dlg_BasePrintDialog_radio_printRangeAll, true);
		printRangeRadios.set(PrinterData.ALL_PAGES, radioButton);

		Composite rangeComposite = new Composite(printRangeGroup, SWT.NONE);
		GridLayout layout = new GridLayout(6, false);
		// Zero margins keep the Pages radio aligned with the All radio above it.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		rangeComposite.setLayout(layout);

		Button radioButton1 = DialogUtilities.createRadioButton(rangeComposite,
				Messages.dlg_BasePrintDialog_radio_prinRangePages, false);
		printRangeRadios.set(PrinterData.PAGE_RANGE, radioButton1);

		Label label = new Label(rangeComposite, SWT.NONE);
		label.setText(Messages.dlg_BasePrintDialog_label_from);
		pageRangeFromSpinner = new Spinner(rangeComposite, SWT.BORDER);
		pageRangeFromSpinner.setMinimum(1);
		// The spinners start disabled to match the radios: All is created with true and Pages with
		// false.
		pageRangeFromSpinner.setEnabled(false);

		label = new Label(rangeComposite, SWT.NONE);
		label.setText(Messages.dlg_BasePrintDialog_label_to);
		pageRangeToSpinner = new Spinner(rangeComposite, SWT.BORDER);
		pageRangeToSpinner.setMinimum(1);
		pageRangeToSpinner.setEnabled(false);
		List<Control> disabledRangeControls = Collections.<Control> emptyList();
		List<Control> enabledRangeControl = Arrays.<Control> asList(pageRangeFromSpinner,
				pageRangeToSpinner);
		// Choosing All disables both spinners and choosing Pages enables them; the empty list
		// fills the unused side of each listener.
		radioButton.addSelectionListener(new PrintDialogListener(disabledRangeControls,
				enabledRangeControl));
		radioButton1.addSelectionListener(new PrintDialogListener(enabledRangeControl,
				disabledRangeControls));

		return printRangeGroup;
	}

	protected Control createCopiesGroup(Composite dialogArea) {
		Group copiesGroup = DialogUtilities.createBigGroup(dialogArea,
				Messages.dlg_BasePrintDialog_group_copies);

		Label label = new Label(copiesGroup, SWT.NONE);
		label.setText(Messages.dlg_BasePrintDialog_label_numberOfCopies);

		copyCountSpinner = new Spinner(copiesGroup, SWT.BORDER);
		// Copies start at one, and collate starts disabled because a single copy has nothing to
		// collate.
		copyCountSpinner.setMinimum(1);

		collateCheck = DialogUtilities.createCheckBox(copiesGroup,
				Messages.dlg_BasePrintDialog_label_collate, false);
		collateCheck.setEnabled(false);

		copyCountSpinner.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String text = copyCountSpinner.getText();
				// The typed text is read first so the check reacts while the user types, and an
				// empty field falls back to the spinner's selection. For example, typing 3 enables
				// collate and typing 1 disables it.
				int value = text.isEmpty() ? copyCountSpinner.getSelection() : Integer.parseInt(text);
				collateCheck.setEnabled(value > 1);
			}
		});
		return copiesGroup;
	}

	private void updateUI() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		// OK starts enabled only if the data names a printer; a name missing from the combo
		// selects nothing, so getComboValue stays null.
		okButton.setEnabled(printerData.name != null);

		setComboValue(printersCombo, printerData.name);
		updateUIState();
		printRangeRadios.select(printerData.scope);
		// The page spinners are loaded only for a page-range scope, and for other scopes they keep
		// their current values.
		if (printerData.scope == PrinterData.PAGE_RANGE) {
			pageRangeFromSpinner.setSelection(printerData.startPage);
			pageRangeToSpinner.setSelection(printerData.endPage);
		}
		copyCountSpinner.setSelection(printerData.copyCount);
		collateCheck.setSelection(printerData.collate);
	}

	private void updateUIState() {
		// With no printer selected the helper receives null, and DefaultPrintHelper then finds no
		// service and shows an empty string.
		stateText.setText(printHelper.getStateText(getComboValue(printersCombo)));
	}

	@Override
	protected void okPressed() {
		// Widget values must be copied into printerData before super.okPressed closes the dialog
		// and disposes its widgets.
		applyChanges();
		super.okPressed();
	}

	protected void applyChanges() {
		printerData.name = getComboValue(printersCombo);
		printerData.scope = printRangeRadios.getSelectedIndex();
		// Start and end pages are written only for a page range, so under All they keep whatever
		// the data held before.
		if (printerData.scope == PrinterData.PAGE_RANGE) {
			printerData.startPage = pageRangeFromSpinner.getSelection();
			printerData.endPage = pageRangeToSpinner.getSelection();
		}
		printerData.copyCount = copyCountSpinner.getSelection();
		printerData.collate = collateCheck.getSelection();
		// Lets the helper act on the final settings; DefaultPrintHelper does nothing here.
		printHelper.update(printerData);
	}

	private String getComboValue(Combo combo) {
		int selectionIndex = combo.getSelectionIndex();
		// A selection index of -1 means nothing is selected and maps to null.
		return selectionIndex < 0 ? null : combo.getItem(selectionIndex);
	}

	private void setComboValue(Combo combo, String value) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			// Names must match exactly, and a null value never equals an item, so then nothing is
			// selected and the previous selection stays.
			if (combo.getItem(i).equals(value)) {
				combo.select(i);
				break;
			}
		}
	}

	/**
	 * After OK this holds the edited settings; after Cancel it holds the initial data or whatever
	 * the preferences dialog returned.
	 */
	public PrinterData getPrinterData() {
		return printerData;
	}
}
