package com.dradalia.treeagepro.ui.widgets;

import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs.ChopOff;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Arrays;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * Dialog for numeric formatting.
 */
public class NumericFormattingDialog extends Dialog {
	/**
	 * These hold the constructor values and change only on OK, so after Cancel the getters return
	 * the original settings.
	 */
	private int decimalPlaces;
	private boolean addTrailingZeros;
	private boolean useThousandsSeparator;
	private ChopOff type;
	private Spinner decimalPlacesSpinner;
	private Button addTrailingZerosCheckbox;
	private Button useThousandsSeparatorCheckbox;
	private Combo typeCombo;

	/**
	 * Constructor for creating a Numeric Formatting dialog from individual settings.
	 */
	public NumericFormattingDialog(final Shell parentShell, final int decimalPlaces, final boolean addTrailingZeros, final boolean useThousandsSeparator, final ChopOff type) {
		super(parentShell);
		this.decimalPlaces = decimalPlaces;
		this.addTrailingZeros = addTrailingZeros;
		this.useThousandsSeparator = useThousandsSeparator;
		this.type = type;
	}

	/**
	 * Constructor for creating a Numeric Formatting dialog from a NumericFormatInfo.
	 *
	 * @param nfi NumericFormatInfo data.
	 */
	public NumericFormattingDialog(final Shell parentShell, final NumericFormatInfo nfi) {
		super(parentShell);
		this.decimalPlaces = nfi.decimalPlaces();
		this.addTrailingZeros = nfi.trailingZeroes();
		this.useThousandsSeparator = nfi.thousandsSeparator();
		this.type = nfi.type();
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Numeric Formatting");
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Creates the dialog area.
	 *
	 * @return the composite.
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite parentControl = (Composite) super.createDialogArea(parent);
		parentControl.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());

		final Group group = new Group(parentControl, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setText("Numeric formatting");

		decimalPlacesSpinner = DialogUtilities.createSpinnerAndLabel(group, Messages.dlg_NumericFormattingGroup_DecimalPlaces + ":");
		// The limits are set before the selection because Spinner clamps the selection to its
		// range; an initial value above 50 shows as 50.
		decimalPlacesSpinner.setMaximum(50);
		decimalPlacesSpinner.setMinimum(0);
		decimalPlacesSpinner.setSelection(decimalPlaces);

		addTrailingZerosCheckbox = DialogUtilities.createCheckBox(group, Messages.dlg_NumericFormattingGroup_AddTrailingZeros, 2);
		addTrailingZerosCheckbox.setSelection(addTrailingZeros);

		useThousandsSeparatorCheckbox = DialogUtilities.createCheckBox(group, Messages.dlg_NumericFormattingGroup_UseThousandsSeparator, 2);
		useThousandsSeparatorCheckbox.setSelection(useThousandsSeparator);

		typeCombo = DialogUtilities.createDropDownBoxAndLabel(group, "Show Numbers:");
		typeCombo.setItems(Arrays.stream(ChopOff.values()).map(ChopOff::getDisplayName).toArray(String[]::new));
		// The combo items follow ChopOff declaration order, so the ordinal is the item index.
		typeCombo.select(type.ordinal());

		return parentControl;
	}

	@Override
	protected void okPressed() {
		// Values are copied out here because the widgets are disposed once the dialog closes,
		// while the getters are read afterward.
		decimalPlaces = decimalPlacesSpinner.getSelection();
		addTrailingZeros = addTrailingZerosCheckbox.getSelection();
		useThousandsSeparator = useThousandsSeparatorCheckbox.getSelection();
		// The selection index maps back to the enum through the same values() order used to fill
		// the combo.
		type = ChopOff.values()[typeCombo.getSelectionIndex()];

		super.okPressed();
	}

	/**
	 * @return The number of decimal places after the decimal that should be shown.
	 */
	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	/**
	 * @return True if the number formatting should add trailing zeros when the decimal places dont completely fill the decimal places.
	 */
	public boolean addTrailingZeros() {
		return addTrailingZeros;
	}

	/**
	 * @return True if the number formatting should have a thousands separator.
	 */
	public boolean useThousandsSeparator() {
		return useThousandsSeparator;
	}

	/**
	 * @return The type method of obtaining the final NumericFormatInfo
	 */
	public ChopOff getType() {
		return type;
	}

	/**
	 * Returns the data from the dialog in a NumericFormatInfo instance.
	 * 
	 * @return A new NumericFormatInfo instance.
	 */
	public NumericFormatInfo getNumericFormat() {
		// The arguments go in the order trailing zeros, separator, decimal places, type, which
		// differs from the dialog constructor.
		return new NumericFormatInfo(addTrailingZeros, useThousandsSeparator, decimalPlaces, type);
	}
}
