/*
 * Builds a new table from an existing one using one of three conversions picked with radio
 * buttons: probability to cumulative probability, cumulative to probability, or survival to
 * hazard. okPressed checks that the new name is valid and unused in the source document, then runs
 * the chosen conversion inside a transactional command on the operation history. Each conversion
 * method creates the table, stores it in newTable, adds it to the document and returns an error
 * message or null. The dialog closes only when the command status is OK, and after that
 * getNewTable returns the created table.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.TableUtils;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.distributions.DistTableProb;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class ConvertTableDialog extends Dialog {

	/**
	 * Document that receives the new table and is searched for duplicate names.
	 */
	private final TreeDocument sourceDocument;
	/**
	 * Source table that both conversions read.
	 */
	private final Table table;
	/**
	 * Set by whichever conversion runs; it stays null when no conversion has run or verification
	 * failed before creation.
	 */
	private Table newTable;
	private Text tableNameText;
	private Button fromPDFtoCDFButton;
	private Button fromCDFtoPDFButton;
	/**
	 * Applies only to the probability-to-cumulative conversion.
	 */
	private Button interpolateCheckbox;
	private Button survivalToHazardCheckbox;
	/**
	 * Time units per hazard step, defaulting to "1" and parsed as a number on OK.
	 */
	private Text unitsPerCalc;

	ConvertTableDialog(Shell parentShell, TreeDocument sourceDocument, Table table) {
		super(parentShell);
		this.sourceDocument = sourceDocument;
		this.table = table;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.dlg_DialogUtilites_ConvertTable);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		((GridLayout) container.getLayout()).numColumns = 2;

		tableNameText = DialogUtilities.createTextBoxAndLabel(container, "New Table Name:");
		fromPDFtoCDFButton = DialogUtilities.createRadioButton(container,
				"From Probability (Mortality) Table to Cumulative Probability Table", true, 2);
		{ //side panel for interpolate checkbox
			Composite panel = new Composite(container, SWT.NONE);
			// The 20-pixel horizontal margin indents the panel's controls under the radio button
			// they belong to.
			panel.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(20, 0).create());
			panel.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());

			interpolateCheckbox = DialogUtilities.createCheckBox(panel, Messages.dlg_DistributionsDialog_interpolate,
					false);
			interpolateCheckbox.setToolTipText(Messages.dlg_DistributionsDialog_interpolateToolTip);
			// The checkbox starts checked when the source table already uses row/column
			// interpolation.
			boolean interpolate = table.getLookupMethod() == TableMissingRowColLookup.ROW_COL_INTERPOLATE;
			interpolateCheckbox.setSelection(interpolate);
		}
		fromCDFtoPDFButton = DialogUtilities.createRadioButton(container,
				"From Cumulative Probability Table to Probability (Mortality) Table", false, 2);
		survivalToHazardCheckbox = DialogUtilities.createRadioButton(container,
				"From Survival Table to Hazard Table", false, 2);
		{ //side panel for time units per calculation
			Composite panel = new Composite(container, SWT.NONE);
			panel.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(20, 0).create());
			panel.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());

			unitsPerCalc = DialogUtilities.createTextBoxAndLabel(panel, "Time units per hazard calc =");
			unitsPerCalc.setLayoutData(GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).create());
			unitsPerCalc.setText("1");
		}
		// Enables the interpolate checkbox only while PDF-to-CDF is selected and the units box
		// only while survival-to-hazard is selected. It is called once right away, so with the
		// initial PDF-to-CDF choice the units box starts disabled.
		SimpleSelectionListener listener = () -> {
			interpolateCheckbox.setEnabled(fromPDFtoCDFButton.getSelection());
			unitsPerCalc.setEnabled(survivalToHazardCheckbox.getSelection());
		};
		fromPDFtoCDFButton.addSelectionListener(listener);
		fromCDFtoPDFButton.addSelectionListener(listener);
		survivalToHazardCheckbox.addSelectionListener(listener);
		listener.widgetSelected();

		return container;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	Table getNewTable() {
		return newTable;
	}

	@Override
	protected void okPressed() {
		String newTableName = tableNameText.getText();
		// An invalid name shows an error and returns early, which keeps the dialog open for
		// another try.
		if (!SemanticUtil.isValidNameVariableTrackerTableDist(newTableName)) {
			MessageDialog.openError(getShell(), Messages.dlg_AddChangeTableDialog_Error,
					Messages.GeneralTablesPage_EnterTheName);
			return;
		}
		//check if we already have table with a such name
		if (SemanticUtil.findVariableTrackerTableDist(sourceDocument, newTableName, null) != null) {
			MessageDialog.openError(getShell(), Messages.dlg_AddChangeTableDialog_Error,
					"Table \"" + newTableName + "\" already exist");
			return;
		}
		// Interpolation counts only while the checkbox is enabled, so a box left checked while
		// another conversion is chosen is ignored.
		boolean interpolate = interpolateCheckbox.getEnabled() && interpolateCheckbox.getSelection();
		// When false and survival-to-hazard is not chosen, the source is treated as cumulative and
		// converted back to probabilities.
		boolean isProbabilityTable = fromPDFtoCDFButton.getSelection();
		try {
			AbstractTransactionalCommand operation = new AbstractTransactionalCommand(
					TransactionUtil.getEditingDomain(sourceDocument), Messages.dlg_DialogUtilites_ConvertTable,
					Collections.EMPTY_LIST) {
				@Override
				protected CommandResult doExecuteWithResult(final IProgressMonitor monitor, IAdaptable info) {
					String errorMessage;
					try {
						if (!survivalToHazardCheckbox.getSelection()) {
							errorMessage = convertProbability(newTableName, isProbabilityTable, interpolate);
						} else {
							// Text that does not parse gives an error message, and no table is
							// created.
							Optional<Double> secPerCalc = MathUtils.tryParseNumber(unitsPerCalc.getText());
							if (secPerCalc.isPresent()) {
								errorMessage = convertSurvivalToHazard(newTableName, secPerCalc.get());
							} else {
								errorMessage = "Time units is not a number";
							}
						}
					} catch (Exception e1) {
						// Exceptions from a conversion become their message, so they are reported
						// in the error dialog instead of escaping the command.
						errorMessage = e1.getLocalizedMessage();
					}
					// A null message means success; any other message becomes an error result, so
					// the history returns a non-OK status.
					return errorMessage == null ? CommandResult.newOKCommandResult()
							: CommandResult.newErrorCommandResult(errorMessage);
				}
			};
			IStatus status = OperationHistoryFactory.getOperationHistory().execute(operation, null, null);
			// Only a successful conversion closes the dialog; otherwise the message is shown and
			// the inputs can be changed and retried.
			if (status.isOK()) {
				super.okPressed();
			} else {
				MessageDialog.openError(getShell(), "Conversion error", status.getMessage());
			}
		} catch (ExecutionException e1) {
			// If the history itself throws, the exception is only logged and the dialog stays
			// open.
			LoggingUtil.getLog().error("", e1);
		}
	}

	/** Converts the given probability table (in PDF form) into cumulative probability table (in CDF form), or converts
	 * cumulative probability table (in CDF form) into probability table (in PDF form). In case of error returns error
	 * message and not null; otherwise returns null.
	 * @param newTableName
	 * @param isProbabilityTable
	 * @param interpolate
	 * @return error message (if error), or null (if OK)
	 */
	private String convertProbability(String newTableName, boolean isProbabilityTable, boolean interpolate) {
		// Rows are sorted by their index value, so the conversion sees ascending events whatever
		// their order in the model.
		List<TableRow> rows = table.getRows().stream().sorted(Comparator.comparing(TableRow::getIndex)).toList();
		// Verification runs before anything is created, so an invalid source leaves newTable and
		// the document untouched.
		String errorMessage = DistTableProb.verifyTable(rows, isProbabilityTable, "");
		if (errorMessage != null) {
			return errorMessage;
		}

		newTable = TreeFactory.eINSTANCE.createTable();
		newTable.setNameID(newTableName);

		double[] events = new double[rows.size()];
		double[] eventProbs = new double[rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			events[i] = rows.get(i).getIndex();
			// Only the first value column of each row is used as the probability.
			eventProbs[i] = rows.get(i).getValues().get(0);
		}
		// The PDF-to-CDF path returns both events and probabilities, so both arrays are replaced.
		// CDF-to-PDF keeps the events and replaces only the probabilities.
		if (isProbabilityTable) {
			Pair<double[], double[]> trueCumulativeProbs =
					DistTableProb.convertProbabilityToCumulativeProbabilityTable(events, eventProbs, interpolate);
			events = trueCumulativeProbs.left();
			eventProbs = trueCumulativeProbs.right();
		} else {
			eventProbs = DistTableProb.convertCumulativeProbabilityToProbabilityTable(eventProbs);
		}
		// One new row is created per event, holding a single value.
		for (int i = 0; i < events.length; ++i) {
			TableRow row = TreeFactory.eINSTANCE.createTableRow();
			row.setIndex(events[i]);
			row.getValues().add(eventProbs[i]);
			newTable.getRows().add(row);
		}


		// Column labels are cleared and then recomputed by TableUtils from the new table.
		TableUtils tablesUtils = new TableUtils(newTable);
		newTable.getColumnLabels().clear();
		newTable.getColumnLabels().addAll(tablesUtils.getColumnLabels());
		// The result always uses row/column interpolation, whatever lookup the source table used.
		newTable.setLookupMethod(TableMissingRowColLookup.ROW_COL_INTERPOLATE);

		// The document changes only here, inside the transaction started by okPressed.
		sourceDocument.getTables().add(newTable);
		return null;
	}

	/** Converts the given survival table (S(t) form) into hazard table (h(t) form). In case of error returns error
	 * message and not null; otherwise returns null.
	 * @param newTableName
	 * @param secPerCalc time units per hazard calculation
	 * @return error message (if error), or null (if OK)
	 */
	private String convertSurvivalToHazard(String newTableName, double secPerCalc) {
		// The parsed source table supplies the highest index and the survival values looked up at
		// any time.
		TreeTableDefinition definition = ParserIdentifierTables.createTable(table);

		newTable = TreeFactory.eINSTANCE.createTable();
		newTable.setNameID(newTableName);
		// The new table keeps the source's number of value columns.
		int colCount = table.getColumnsCount();
		newTable.setColumnsCount(colCount);
		newTable.setLookupMethod(TableMissingRowColLookup.ROW_COL_INTERPOLATE);

		newTable.getColumnLabels().clear();
		newTable.setIndexColumnLabel("Time");
		// A single column is labelled "Hazard"; several columns are labelled "Hazard 1" to "Hazard
		// n".
		if (colCount == 1) {
			newTable.getColumnLabels().add("Hazard");
		} else {
			for (int i = 1; i <= colCount; ++i) {
				newTable.getColumnLabels().add("Hazard " + i);
			}
		}

		// Steps per time unit: 0.5 units per calculation gives 2 steps per unit.
		double timePeriodPerCalc = 1.0 / secPerCalc;
		// Truncated step count up to the highest index: an index of 10 with 2 steps per unit gives
		// 20, so the loop writes 21 rows at times 0, 0.5, …, 10.
		int calcCount = (int) (definition.getData().getIndexRangeHigh() * timePeriodPerCalc);

		for (int index = 0; index <= calcCount; ++index) {
			TableRow row = TreeFactory.eINSTANCE.createTableRow();
			// Converts the step back to time, so step 3 at 2 steps per unit is time 1.5.
			row.setIndex(index / timePeriodPerCalc);
			for (int col = 1; col <= colCount; ++col) {
				// The first row has no earlier survival value to compare, so each of its hazards
				// is 0.
				if (index == 0) {
					row.getValues().add(0.0);
				} else {
					// Survival at the previous and current step, S0 and S1, are looked up in the
					// same column.
					double p0 = definition.lookup((index - 1) / timePeriodPerCalc, col);
					double p1 = definition.lookup(index / timePeriodPerCalc, col);
					double hazard = p0 == 0.0 ? 0.0 : p1 / p0;
					// A ratio of zero or below (including when S0 is 0) gives 1.0. Otherwise h =
					// -ln(S1/S0) × steps per unit: S0 = 0.9, S1 = 0.81 at 1 step per unit gives
					// about 0.105.
					hazard = hazard <= 0.0 ? 1.0 : (-1) * Math.log(hazard) * timePeriodPerCalc;
					// The hazard is rounded to 9 decimal places before it is stored.
					row.getValues().add(MathUtils.round(hazard, 9));
				}
			}
			newTable.getRows().add(row);
		}

		sourceDocument.getTables().add(newTable);
		return null;
	}
}
