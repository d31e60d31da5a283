/*
 * Prepares a one-column table of the tree document for sensitivity analysis and, on OK, rewrites
 * the model so the table holds Low, Base and High columns chosen by a new variable. The user picks
 * a table, then either fills in the low and high values by hand later or has them generated as a
 * fraction of each base value. validateInput checks that fraction, and the labels preview the
 * names that will be created. In one document transaction, updateModel adds a PERT distribution
 * and a variable with unique names derived from the table name and defines the variable as that
 * distribution on the active root node. It then turns every row into three values and passes the
 * document to the refactoring with a rewrite that adds the variable as a second index to
 * single-index lookups of the table.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.ast.ASTBinaryOperator;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.ast.ASTVariable;
import com.dradalia.treeagepro.ast.ASTVector;
import com.dradalia.treeagepro.ast.BinaryOperator;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.parser.util.Refactoring;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public final class ExpandTreeTableDialog extends ValidatedDialog {

	/**
	 * These prefixes are joined to the chosen table's name to form the new variable and
	 * distribution names, which getUniqueName then makes unique.
	 */
	private static final String VARIABLE_COLUMN_PREFIX = "varCol_"; //$NON-NLS-1$

	private static final String DISTRIBUTION_PREFIX = "dist_"; //$NON-NLS-1$

	/**
	 * Labels written to the three columns of the expanded table, in this order.
	 */
	private static final String LOW_VALUE = "Low"; //$NON-NLS-1$

	private static final String BASE_VALUE = "Base"; //$NON-NLS-1$

	private static final String HIGH_VALUE = "High"; //$NON-NLS-1$

	private final TreeDocument document;

	private Text percentageFromBaseText;

	private Label descriptionText1;

	private Label descriptionText2;

	private Label descriptionText3;

	/**
	 * Name of the table picked in the combo. The name helpers, the description labels and
	 * updateModel all read it.
	 */
	private String tableToExpand;

	/**
	 * Starts true to match the initially selected manual radio button and the disabled percentage
	 * field.
	 */
	private boolean enterValuesManually = true;

	/**
	 * Last fraction parsed by validateInput. updateModel uses it only when values are generated.
	 */
	private double percentageFromBase;

	public ExpandTreeTableDialog(Shell parentShell, TreeDocument document) {
		super(parentShell);
		// Help is offered only for the healthcare product type, and configureShell registers the
		// help context only in that case.
		setHelpAvailable(ProductType.get() == ProductType.HEALTHCARE);
		this.document = document;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.cmd_ExpandTableForSensitivityAnalysis_label);
		if (isHelpAvailable()) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell,
					ViewsHelpContants.HELP_PREFIX + "ExpandTableForSensitivityAnalysis"); //$NON-NLS-1$
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(2).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		fillComposite(composite);

		createErrorArea(WidgetFactory.composite(SWT.NONE).layout(GridLayoutFactory.fillDefaults().create())
				.layoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1)
						.create())
				.create(composite));

		// Runs once the error area exists, so the starting mode sets the first error state.
		validateInput();

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.dlg_ExpandTableForSensitivityAnalysis_expandTableButton,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	private void fillComposite(Composite body) {

		Label labelFromBase = new Label(body, SWT.NONE);
		labelFromBase.setText(Messages.dlg_ExpandTableForSensitivityAnalysis_selectTable);

		Combo comboFromBase = new Combo(body, SWT.READ_ONLY);
		// Only tables that currently have a single column are offered, sorted without regard to
		// case. The first one is preselected and copied into tableToExpand below.
		comboFromBase.setItems(getTableNames());
		comboFromBase.select(0);
		comboFromBase.setLayoutData(GridDataFactory.swtDefaults().create());
		// Changing the table changes the derived variable and distribution names, so the
		// description labels are rebuilt.
		comboFromBase.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			tableToExpand = comboFromBase.getText();
			updateDescriptionText();
			validateInput();
		}));
		tableToExpand = comboFromBase.getText();

		Group group = new Group(body, SWT.NONE);
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
		group.setLayout(new GridLayout(2, false));
		group.setText(Messages.dlg_ExpandTableForSensitivityAnalysis_expandOptionsGroup);

		DialogUtilities.createRadioButton(group, Messages.dlg_ExpandTableForSensitivityAnalysis_enterValuesManually,
				true, 2).addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
					percentageFromBaseText.setEnabled(false);
					enterValuesManually = true;
					validateInput();
				}));

		DialogUtilities.createRadioButton(group, Messages.dlg_ExpandTableForSensitivityAnalysis_generateValues, false, 1)
				.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
					percentageFromBaseText.setEnabled(true);
					enterValuesManually = false;
					percentageFromBaseText.setFocus();
					validateInput();
				}));

		percentageFromBaseText = DialogUtilities.createText(group, SWT.BORDER);
		percentageFromBaseText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// Accepts an edit when all inserted text is digits or dots, or when the typed character is
		// one. Deletions insert empty text, so they always pass. Format and range are checked
		// afterwards in validateInput.
		percentageFromBaseText.addVerifyListener(event -> {
			event.doit = event.text.chars().allMatch(c -> (c >= '0' && c <= '9') || c == '.');
			if (('0' <= event.character && event.character <= '9') || event.character == '.') {
				event.doit = true;
			}
		});
		percentageFromBaseText.addModifyListener(event -> {
			validateInput();
		});
		percentageFromBaseText.setEnabled(false);

		createDescriptionText(body);
	}

	private void createDescriptionText(Composite body) {
		Label descriptionHeaderText = new Label(body, SWT.WRAP);
		descriptionHeaderText.setLayoutData(
				GridDataFactory.fillDefaults().grab(false, false).span(2, 1).indent(0, 10).create());
		descriptionHeaderText.setText(Messages.dlg_ExpandTableForSensitivityAnalysis_changeDescriptionHeader);

		// The variable name is computed once and shared by the second and third description lines.
		String variableName = getVariableName();
		descriptionText1 = createDescriptionLabel(body, getDescriptionText1());
		descriptionText2 = createDescriptionLabel(body, getDescriptionText2(variableName));
		descriptionText3 = createDescriptionLabel(body, getDescriptionText3(variableName));
	}

	private String getDescriptionText1() {
		return NLS.bind(Messages.dlg_ExpandTableForSensitivityAnalysis_changeDescription1, tableToExpand);
	}

	private static String getDescriptionText2(String variableName) {
		return NLS.bind(Messages.dlg_ExpandTableForSensitivityAnalysis_changeDescription2, variableName);
	}

	private String getDescriptionText3(String variableName) {
		return NLS.bind(Messages.dlg_ExpandTableForSensitivityAnalysis_changeDescription3, getDistributionName(),
				variableName);
	}

	private static Label createDescriptionLabel(Composite parent, String text) {
		Label descriptionText = new Label(parent, SWT.WRAP);
		descriptionText.setLayoutData(
				GridDataFactory.fillDefaults().grab(true, false).span(2, 1).indent(5, 0).create());
		descriptionText.setText(text);
		return descriptionText;
	}

	/**
	 * requestLayout is needed because the wrapped labels can change height when the names change.
	 */
	private void updateDescriptionText() {
		String variableName = getVariableName();
		descriptionText1.setText(getDescriptionText1());
		descriptionText2.setText(getDescriptionText2(variableName));
		descriptionText3.setText(getDescriptionText3(variableName));
		descriptionText1.requestLayout();
		descriptionText2.requestLayout();
		descriptionText3.requestLayout();
	}

	@Override
	protected void validateInput() {

		// Manual mode needs no percentage, so the field is ignored. Otherwise the text must parse
		// as a double between 0 and 1 inclusive: "0.25" passes and "1.5" is rejected.
		if (enterValuesManually) {
			setErrorMessage(null);
		} else {
			if (percentageFromBaseText.getText().isBlank()) {
				setErrorMessage("The value must not be empty");
			} else {
				try {
					percentageFromBase = Double.parseDouble(percentageFromBaseText.getText());
					if (!enterValuesManually && (percentageFromBase > 1 || percentageFromBase < 0)) {
						setErrorMessage("The value is not between 0 and 1");
					} else {
						setErrorMessage(null);
					}
				} catch (NumberFormatException e) {
					setErrorMessage("The value is invalid");
				}
			}
		}
	}

	@Override
	protected void okPressed() {
		// super.okPressed closes the dialog first, so updateModel works only from fields captured
		// earlier and never reads the widgets.
		super.okPressed();
		updateModel();
	}

	private void updateModel() {

		// The steps run in this order inside one transaction on the document: distribution,
		// variable, root definition, table columns, and finally the rewrite of expressions that
		// look up the table.
		EMFUtil.doInTransaction(document, true, () -> {

			String distributionName = getDistributionName();
			addDistribution(distributionName);

			String variableName = getVariableName();
			addVariable(variableName);

			addVariableDefinitionToRootNode(variableName, distributionName);

			addColumnsToTable();

			refactorDocument(variableName);
		});
	}

	private void addDistribution(String distributionName) {
		DistributionSampler distr = TreeFactory.eINSTANCE.createDistributionSampler();
		distr.setNameID(distributionName);
		// The new index is one below the smallest existing index, or 1 when there are none. With
		// indices 2 and -1 it becomes -2.
		distr.setIndex(document.getDistributions().stream().mapToInt(d -> d.getIndex() - 1).min().orElse(1));
		distr.setType(DistributionType.PERT);
		addDistributionParameter(distr, "subtype", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		addDistributionParameter(distr, "min", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		addDistributionParameter(distr, "likeliest", "2"); //$NON-NLS-1$ //$NON-NLS-2$
		addDistributionParameter(distr, "max", "3"); //$NON-NLS-1$ //$NON-NLS-2$
		addDistributionParameter(distr, "k", "4"); //$NON-NLS-1$ //$NON-NLS-2$
		document.getDistributions().add(distr);
	}

	private static void addDistributionParameter(DistributionSampler distributionSampler, String name, String value) {
		DistSampParameter param = TreeFactory.eINSTANCE.createDistSampParameter();
		param.setName(name);
		param.setValue(value);
		distributionSampler.getParams().add(param);
	}

	private void addVariable(String variableName) {
		Variable variable = TreeFactory.eINSTANCE.createVariable();
		variable.setNameID(variableName);
		EList<ValueRange> sensitivityRanges = variable.getSensitivityRanges();
		ValueRange valueRange = TreeFactory.eINSTANCE.createValueRange();
		// The variable gets a single sensitivity range from 1 to 3.
		valueRange.setLowValue(1);
		valueRange.setHighValue(3);
		sensitivityRanges.add(valueRange);
		document.getVariables().add(variable);
	}

	private void addVariableDefinitionToRootNode(String variableName, String distributionName) {
		VariableDefinition variableDefinition = TreeFactory.eINSTANCE.createVariableDefinition();
		variableDefinition.setVariable(variableName);
		variableDefinition.setValue(distributionName);
		// Defines the new variable on the active root node with the distribution's name as its
		// value.
		document.getActiveRootNode().getDefinitions().add(variableDefinition);
	}

	private void addColumnsToTable() {

		// Looks the table up by its exact name, taken from the combo of existing table names.
		Table tableToExpand = getTableForName(this.tableToExpand);
		tableToExpand.setColumnsCount(3);
		EList<String> columnLabels = tableToExpand.getColumnLabels();
		columnLabels.clear();
		columnLabels.add(LOW_VALUE);
		columnLabels.add(BASE_VALUE);
		columnLabels.add(HIGH_VALUE);

		// Each row's first value becomes the base. With base 10 and percentage 0.2, delta is 2 and
		// the row becomes 8, 10, 12. In manual mode it becomes 0, 10, 0 for the user to fill in.
		for (TableRow row : tableToExpand.getRows()) {
			EList<Double> values = row.getValues();
			Double baseValue = values.get(0);
			values.clear();
			if (enterValuesManually) {
				values.add(0.0);
				values.add(baseValue);
				values.add(0.0);
			} else {
				double delta = baseValue * percentageFromBase;
				values.add(baseValue - delta);
				values.add(baseValue);
				values.add(baseValue + delta);
			}
		}
	}

	private void refactorDocument(String variableName) {
		// The numeric formatting from the document's active preference set is passed to the
		// refactoring.
		NumericFormatting numericFormattingHelper = new TreePreferencesCache(document.getActivePreferencesSet())
				.getNumericFormattingHelper();
		try {
			Refactoring.refactorTreeDocument(document, numericFormattingHelper,
					node -> transformTableLookup(node, tableToExpand, variableName));
		} catch (Refactoring.RefactoringException e) {
			// The error dialog is queued on the UI thread, so it opens after the current work
			// ends. It first reveals the failing node when one is known.
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {

				if (e.getTreeNode() != null) {
					EditorsUtil.revealTreeNodeInActiveEditor(e.getTreeNode());
				}

				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Unsuccessful Operation", ("An error occurred while trying to expand the table %s.\n\n"
								+ "Your model remained unchanged. Please fix the error below and try again:\n\n%s")
										.formatted(tableToExpand, e.getMessage()));
			});
			// Rethrowing as an unchecked exception lets the failure leave the transaction lambda.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Rewrites a one-index lookup on the expanded table, matching the table name ignoring case,
	 * into a two-index lookup whose second index is the new variable: T[age] becomes T[age,
	 * varCol_T]. Any other node yields null.
	 */
	private static ASTNode transformTableLookup(ASTNode node, String oldTableName, String newVariableName) {
		if (node instanceof ASTBinaryOperator operator) {
			if (operator.getOperator() == BinaryOperator.ELEMENT && operator.getLeft() instanceof final ASTVariable left
					&& left.getIdentifier().equalsIgnoreCase(oldTableName)
					&& operator.getRight() instanceof ASTVector vector && vector.getNodes().size() == 1) {
				List<ASTNode> elements = List.of(vector.getNodes().get(0), new ASTVariable(newVariableName));
				return new ASTBinaryOperator(BinaryOperator.ELEMENT, operator.getLeft(), new ASTVector(elements));
			}
		}
		return null;
	}

	private String[] getTableNames() {
		return document.getTables().stream()
				.filter(table -> table.getColumnsCount() == 1)
				.map(Table::getNameID)
				.sorted(String.CASE_INSENSITIVE_ORDER)
				.toArray(String[]::new);
	}

	/**
	 * Matches the name exactly, case included, and returns null when no table has that name.
	 */
	private Table getTableForName(String tableName) {
		for (Table table : document.getTables()) {
			if (table.getNameID().equals(tableName)) {
				return table;
			}
		}
		return null;
	}

	private String getVariableName() {
		return getUniqueName(document.getVariables(), VARIABLE_COLUMN_PREFIX + tableToExpand);
	}

	private String getDistributionName() {
		return getUniqueName(document.getDistributions(), DISTRIBUTION_PREFIX + tableToExpand);
	}

	/**
	 * Compares names without case and returns the name unchanged when it is free. Otherwise it
	 * appends the first free number counting from 1: with "dist_T" and "dist_t1" taken, it returns
	 * "dist_T2". The counter always finds a free name because the set of names is finite.
	 */
	private static String getUniqueName(final List<? extends TreeElement> list, final String name) {
		Set<String> allNames = list.stream()
				.map(TreeElement::getNameID)
				.map(String::toLowerCase)
				.collect(Collectors.toSet());
		String baseName = name;
		if (!allNames.contains(baseName.toLowerCase())) {
			return baseName;
		}
		return IntStream.iterate(1, i -> i + 1)
				.mapToObj(i -> baseName + i)
				.dropWhile(s -> allNames.contains(s.toLowerCase()))
				.findFirst()
				.get();
	}
}
