/*
 * Holds a bordered panel for sensitivity analysis: a checkbox, a variable combo, and Base, Low and
 * High text fields. The panel fills the fields from the TreeDocument variable named in the combo.
 * When the checkbox, the combo or any field changes, it calls one optional Runnable. Callers read
 * the entered values through getSelectedVariable and the three get*Value methods. Each of those
 * returns a String or a Double, or throws a RuntimeException whose message is meant for the user.
 * refresh must be called to pick up variables added to, removed from or renamed in the document.
 */
package com.dradalia.treeagepro.ui.report.markovplotter;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.util.TimeoutRunnable;

import java.util.Arrays;
import java.util.Optional;
import java.util.stream.IntStream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** Sensitivity analysis mode controls: a variable selector with its base, low and high values. */
public final class SensitivityModeControl extends Composite {
	/**
	 * These three names serve as the field labels (with a colon appended) and as the value name in
	 * error messages from getVarTextValue.
	 */
	private static final String HIGH = "High";
	private static final String LOW = "Low";
	private static final String BASE = "Base";

	private final TreeDocument treeDocument;
	private final TreePreferencesCache treePrefs;

	private final Button sensCheckbox;
	private final Combo varCombo;
	private final Text varBase;
	private final Text varLow;
	private final Text varHigh;

	/**
	 * May stay null; every notification path checks for null first, and it can be replaced at any
	 * time through setOnChangeListener.
	 */
	private Runnable onChangeListener;

	/**
	 * Set only while the combo handler rewrites the three fields, so those programmatic setText
	 * calls do not also pass through the delayed modify path.
	 */
	private boolean disableModifyEvents;

	public SensitivityModeControl(final Composite parent, final TreeDocument treeDocument, final TreePreferencesCache treePrefs) {
		super(parent, SWT.BORDER);

		setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());

		this.treeDocument = treeDocument;
		this.treePrefs = treePrefs;

		// Read before any widgets are built, so the combo items and the first selection use the
		// same sorted array.
		final String[] documentVariables = getDocumentVariables();

		this.sensCheckbox = DialogUtilities.createCheckBox(this, "Sensitivity analysis mode", false, 2);

		final Label label = new Label(this, SWT.NONE);
		label.setText("Variable:");
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).create());

		varCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		varCombo.setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).hint(150, -1).create());
		varCombo.setItems(documentVariables);

		varBase = createVarText(this, BASE);

		final Composite sensVarsPanelComp = new Composite(this, SWT.NONE);
		sensVarsPanelComp.setLayout(GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(4).create());
		sensVarsPanelComp.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());

		varLow = createVarText(sensVarsPanelComp, LOW);
		varHigh = createVarText(sensVarsPanelComp, HIGH);

		// Runs before any listener is attached, so filling the initial values notifies nobody.
		selectFirstSensitivityVariable(documentVariables);

		sensCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			enableSensitivityControls(sensCheckbox);
			if (onChangeListener != null) {
				onChangeListener.run();
			}
		}));

		varCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			// A selection event implies a valid index. The variable's values are loaded with
			// modify events muted, and then the listener is called once directly.
			final String selectedStr = varCombo.getItem(varCombo.getSelectionIndex());
			disableModifyEvents = true;
			try {
				selectSensitivityVariable(selectedStr);
			} finally {
				disableModifyEvents = false;
			}
			if (onChangeListener != null) {
				onChangeListener.run();
			}
		}));

		// Typed edits go through this TimeoutRunnable, created with 500 and this control as owner,
		// instead of calling the listener on each modify event.
		final TimeoutRunnable sensValsChangeRunnable = TimeoutRunnable.createUIRunnable(500, Optional.of(this), () -> {
			if (onChangeListener != null) {
				onChangeListener.run();
			}
		});

		final ModifyListener modifyListener = e -> {
			if ((onChangeListener != null) && !disableModifyEvents) {
				sensValsChangeRunnable.run();
			}
		};
		varBase.addModifyListener(modifyListener);
		varLow.addModifyListener(modifyListener);
		varHigh.addModifyListener(modifyListener);

		// The checkbox is created unchecked, so the combo and fields start disabled.
		enableSensitivityControls(sensCheckbox);
	}

	/**
	 * Names are sorted case-insensitively. The order must match what the combo holds, because
	 * refresh compares the two arrays element by element.
	 */
	private String[] getDocumentVariables() {
		return treeDocument.getVariables()
				.stream()
				.map(TreeElement::getNameID)
				.sorted(String.CASE_INSENSITIVE_ORDER)
				.toArray(String[]::new);
	}

	private static Text createVarText(final Composite parent, final String nameStr) {
		return DialogUtilities.createTextBoxAndLabel(parent, nameStr + ":", true);
	}

	/**
	 * With no variables, all three fields are cleared, which leaves them blank and makes the
	 * get*Value methods throw.
	 */
	private void selectFirstSensitivityVariable(final String[] allVarsArr) {
		if (allVarsArr.length > 0) {
			varCombo.select(0);
			selectSensitivityVariable(allVarsArr[0]);
		} else {
			varBase.setText("");
			varLow.setText("");
			varHigh.setText("");
		}
	}

	/**
	 * Base always shows the variable's root definition. Low and High come from the first
	 * sensitivity range, formatted with the regional settings. Without a range they default to "0"
	 * and to the base definition, so a variable defined as 5 shows Low 0 and High 5.
	 */
	private void selectSensitivityVariable(final String varName) {
		final Variable var = treeDocument.findVariable(varName);
		final String varDef = SemanticUtil.getVariableRootDefinition(var);
		varBase.setText(varDef);

		if (var.getSensitivityRanges().isEmpty()) {
			varLow.setText("0");
			varHigh.setText(varDef);
		} else {
			final ValueRange valRange = var.getSensitivityRanges().getFirst();
			varLow.setText(treePrefs.formatRegional(valRange.getLowValue()));
			varHigh.setText(treePrefs.formatRegional(valRange.getHighValue()));
		}
	}

	private void enableSensitivityControls(final Button checkbox) {
		final boolean enable = checkbox.getSelection();

		varCombo.setEnabled(enable);
		varBase.setEnabled(enable);
		varLow.setEnabled(enable);
		varHigh.setEnabled(enable);
	}

	/**
	 * Blank text throws. Text accepted by SemanticUtil.isValidNameVariableTrackerTableDist comes
	 * back unchanged as a String. Otherwise treePrefs.parseDouble must yield a non-null Double, or
	 * a RuntimeException quotes the entered text.
	 */
	private static Object getVarTextValue(final Text text, final Variable var, final TreePreferencesCache treePrefs, final String valName) {
		final String text1 = text.getText();
		if (text1.isBlank()) {
			throw new RuntimeException("The " + valName + " value for the variable '" + var.getNameID() + "' is empty");
		}
		if (SemanticUtil.isValidNameVariableTrackerTableDist(text1)) {
			return text1;
		}
		final Double val = treePrefs.parseDouble(text1);
		if (val != null) {
			return val;
		} else {
			throw new RuntimeException("Can't parse the " + valName + " value for the variable '" + var.getNameID() + "'. The value must be a constant expression/distribution:\n\n" + text1);
		}
	}

	public boolean isChecked() {
		return sensCheckbox.getSelection();
	}

	/**
	 * A selection is needed, because getItem(-1) on an unselected combo throws in SWT. A name the
	 * document no longer resolves raises a RuntimeException.
	 */
	public Variable getSelectedVariable() {
		final String selectedStr = varCombo.getItem(varCombo.getSelectionIndex());
		final Variable sensVar = treeDocument.findVariable(selectedStr);
		if (sensVar == null) {
			throw new RuntimeException("Variable not found: " + selectedStr);
		}
		return sensVar;
	}

	public Object getBaseValue(final Variable var) {
		return getVarTextValue(varBase, var, treePrefs, BASE);
	}

	public Object getLowValue(final Variable var) {
		return getVarTextValue(varLow, var, treePrefs, LOW);
	}

	public Object getHighValue(final Variable var) {
		return getVarTextValue(varHigh, var, treePrefs, HIGH);
	}

	/**
	 * Does nothing when the sorted names equal the combo items. Otherwise the selected name is
	 * read before setItems, because setItems drops the selection. The name is then searched for
	 * ignoring case: with "Cost" selected and new items [age, cost], index 1 is reselected and the
	 * fields keep their text. If the name is gone, the first variable is selected and its values
	 * are reloaded.
	 */
	public void refresh() {
		final String[] allVarsArr = getDocumentVariables();
		if (!Arrays.equals(allVarsArr, varCombo.getItems())) {
			if (varCombo.getSelectionIndex() >= 0) {
				final String selectedVarStr = varCombo.getItem(varCombo.getSelectionIndex());
				varCombo.setItems(allVarsArr);
				final int idx = IntStream.range(0, allVarsArr.length)
						.filter(i -> allVarsArr[i].equalsIgnoreCase(selectedVarStr))
						.findFirst()
						.orElse(-1);
				if (idx >= 0) {
					varCombo.select(idx);
				} else {
					selectFirstSensitivityVariable(allVarsArr);
				}
			} else {
				varCombo.setItems(allVarsArr);
				selectFirstSensitivityVariable(allVarsArr);
			}
		}
	}

	public void setOnChangeListener(final Runnable onChangeListener) {
		this.onChangeListener = onChangeListener;
	}
}
