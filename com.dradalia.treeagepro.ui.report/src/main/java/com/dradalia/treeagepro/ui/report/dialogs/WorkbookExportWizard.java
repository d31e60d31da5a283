/*
 * Collects N-way sensitivity inputs and workbook descriptions over two pages, then runs the export
 * as two chained background jobs. InputsPage turns the checked table rows into a map from variable
 * name to values and rechecks that map on every edit. DescriptionPage loads the stored
 * descriptions when it is first shown and writes them back only on finish. performFinish saves the
 * descriptions in a transaction, schedules the analysis job and adds a listener that starts
 * WorkbookExportJob once that job ends with an OK status. Both pages read the tree document and
 * preferences that the wizard took from the active diagram editor when it was built.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.IUpdatablePage;
import com.dradalia.treeagepro.ui.dialogs.StrategyDescription;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.report.excel.sensitivity.SensitivityNWayAnalysisJob;
import com.dradalia.treeagepro.ui.report.excel.sensitivity.SensitivityNWayMicrosimAnalysisJob;
import com.dradalia.treeagepro.ui.report.excel.sensitivity.WorkbookExportJob;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Exports model scenarios to a workbook: the user picks input variables with the values to try,
 * describes the model and its strategies, and on finish an N-way sensitivity job (a
 * microsimulation one when asked) computes every combination and WorkbookExportJob writes them.
 */
public class WorkbookExportWizard extends Wizard {

	/**
	 * Both values are taken once, when the wizard is created, so a later change of active editor
	 * does not change which document or preferences the wizard works on.
	 */
	private final TreeDocument treeDocument = EditorsUtil.getActiveTreeDiagramDocument();
	private final TreePreferences treePrefs = EditorsUtil.getActiveTreeDiagramEditor().getTreePreferences();
	/**
	 * The pages are inner classes created after treeDocument and treePrefs in field order, and
	 * they read those fields only from createControl onwards.
	 */
	private final InputsPage inputsPage = new InputsPage();
	private final DescriptionPage descriptionPage = new DescriptionPage();

	public WorkbookExportWizard() {
		setWindowTitle("Workbook Export Wizard");
	}

	@Override
	public void addPages() {
		addPage(inputsPage);
		addPage(descriptionPage);
	}

	@Override
	public boolean canFinish() {
		// Finish stays off on the inputs page even when that page is complete, so the user always
		// reaches the description page, whose createControl sets the fields performFinish reads.
		// That page never marks itself incomplete, so getting to it is enough.
		return getContainer().getCurrentPage() == descriptionPage && descriptionPage.isPageComplete();
	}

	@Override
	public boolean performFinish() {
		// The descriptions go into the tree preferences inside a transaction, as the Markov to
		// Excel conversion stores them.
		try {
			// The command runs at once with no progress monitor. An ExecutionException is only
			// logged, and the export below is still scheduled.
			SemanticUtil.newTransactionalCommand(EditorsUtil.getActiveTreeDiagramEditor().getEditingDomain(), "Workbook Export Descriptions", () -> { //$NON-NLS-1$
				descriptionPage.save();
				return CommandResult.newOKCommandResult();
			}, () -> Status.OK_STATUS).execute(null, null);
		} catch (ExecutionException e) {
			LoggingUtil.getLog().error("", e); //$NON-NLS-1$
		}
		// This is read before the dialog closes, while the table still exists, and the same map is
		// handed to both jobs.
		final Map<String, List<Double>> inputValues = inputsPage.getInputValues();
		final SensitivityNWayAnalysisJob analysisJob = inputsPage.isMicrosimulation()
				? new SensitivityNWayMicrosimAnalysisJob(treeDocument, inputValues)
				: new SensitivityNWayAnalysisJob(treeDocument, inputValues);
		final TreePreferencesCache cache = treePrefs.getPrefsCache();
		// These are copied into locals now because the listener runs on a job thread after the
		// dialog and its widgets are gone. save() has already put the trimmed texts into these
		// fields.
		final String modelDescription = descriptionPage.modelDescription;
		final List<String> strategiesDescription = descriptionPage.strategies.stream().map(s -> s.description).toList();
		analysisJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// A cancelled, failed or warning result ends here, so no workbook is written.
				if (event.getResult().getSeverity() != IStatus.OK) {
					return;
				}
				// The willingness-to-pay value is passed only for the cost-effectiveness method
				// and a non-empty preference, parsed with the cache's parseDouble. In every other
				// case Optional.empty() is passed.
				String wtp = TreePreferencesUtils.getPref(cache, "willingnessToPay"); //$NON-NLS-1$
				new WorkbookExportJob(cache, analysisJob.getIndexMatrix(), analysisJob.getValuesMatrix(),
						analysisJob.getStrategies(), inputValues, Optional.empty(), Optional.of(modelDescription),
						Optional.of(strategiesDescription), Optional.empty(),
						treePrefs.isCostEffectivenessCalcMethod() && !Strings.isNullOrEmpty(wtp) ? Optional.of(cache.parseDouble(wtp)) : Optional.empty(),
						Optional.empty()).schedule();
			}
		});
		// The job is scheduled after the listener is added so that its done call cannot be missed.
		// Returning true closes the dialog while both jobs keep running.
		analysisJob.schedule();
		return true;
	}

	/**
	 * One row per tree variable: a checked row is an input, its values typed as a comma-separated
	 * list in the field below the table. The microsimulation run needs the same number of values
	 * for every input.
	 */
	public class InputsPage extends WizardPage implements IUpdatablePage {
		private Table table;
		private Text valuesText;
		private Button microsimButton;

		InputsPage() {
			super("inputs", "Input Variables", null); //$NON-NLS-1$
			setDescription("Check the variables to vary and type the values of each, separated by commas");
			// The page stays incomplete until onChange finds checked rows with valid values.
			setPageComplete(false);
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			// SWT.SINGLE keeps a single selected row, the one the values field edits. SWT.CHECK
			// gives each row the box that makes it an input.
			table = new Table(composite, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
			table.setHeaderVisible(true);
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			new TableColumn(table, SWT.NONE).setText("Variable");
			new TableColumn(table, SWT.NONE).setText("Values");
			for (Variable variable : treeDocument.getVariables()) {
				// Column 0 holds the name used as the map key; column 1 starts empty.
				new TableItem(table, SWT.NONE).setText(new String[] { variable.getNameID(), "" });
			}
			for (TableColumn column : table.getColumns()) {
				column.pack();
			}
			new Label(composite, SWT.NONE).setText("Values:");
			valuesText = new Text(composite, SWT.BORDER);
			valuesText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			valuesText.setEnabled(false);
			// Toggling a checkbox also fires SWT.Selection, so checking or unchecking a row
			// rechecks the page. Setting the field's text here fires the modify listener, which
			// writes the same text back to the row.
			table.addListener(SWT.Selection, e -> {
				TableItem item = table.getSelection().length == 0 ? null : table.getSelection()[0];
				valuesText.setEnabled(item != null);
				valuesText.setText(item == null ? "" : item.getText(1));
				onChange();
			});
			valuesText.addModifyListener(e -> {
				// With no row selected, the typed text has nowhere to go and is dropped.
				if (table.getSelection().length > 0) {
					table.getSelection()[0].setText(1, valuesText.getText());
					table.getColumn(1).pack();
					onChange();
				}
			});
			microsimButton = new Button(composite, SWT.CHECK);
			microsimButton.setText("Run as microsimulation");
			microsimButton.addListener(SWT.Selection, e -> onChange());
			microsimButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			setControl(composite);
		}

		/**
		 * Complete when at least one input is checked, every checked input has values that parse
		 * as numbers and, for a microsimulation, every input has the same number of values.
		 */
		@Override
		public void onChange() {
			Map<String, List<Double>> values = getInputValues();
			// For example, a = "1,2,3" and b = "4,5" give sizes 3 and 2, which are two distinct
			// counts. A microsimulation is refused for them, while an ordinary run is allowed.
			boolean unequal = values != null && isMicrosimulation() && values.values().stream().map(List::size).distinct().count() > 1;
			setPageComplete(values != null && !values.isEmpty() && !unequal);
			// With nothing checked the map is empty, so the page stays incomplete but shows no
			// error.
			setErrorMessage(values == null ? "Every checked variable needs numeric values"
					: unequal ? "A microsimulation needs the same number of values for every input" : null);
		}

		/**
		 * Checked variables in table order with their values; null when a checked row holds no
		 * value or one that is not a number.
		 */
		Map<String, List<Double>> getInputValues() {
			// LinkedHashMap keeps the table's row order for the jobs. A later row with the same
			// name replaces the earlier entry.
			Map<String, List<Double>> values = new LinkedHashMap<>();
			for (TableItem item : table.getItems()) {
				if (!item.getChecked()) {
					continue;
				}
				List<Double> list = new ArrayList<>();
				try {
					// Blanks around values and empty pieces are dropped, so " 1, 2,,3 " gives
					// [1.0, 2.0, 3.0]. Any piece that Double.parseDouble rejects, such as "1;2",
					// makes the whole result null.
					for (String value : Splitter.on(',').trimResults().omitEmptyStrings().split(item.getText(1))) {
						list.add(Double.parseDouble(value));
					}
				} catch (NumberFormatException e) {
					return null;
				}
				// Text made only of commas or blanks parses to nothing and counts as missing
				// values.
				if (list.isEmpty()) {
					return null;
				}
				values.put(item.getText(0), list);
			}
			return values;
		}

		boolean isMicrosimulation() {
			return microsimButton.getSelection();
		}
	}

	/**
	 * The model and strategy descriptions written to the workbook, kept in the tree preferences
	 * like the Markov to Excel conversion does.
	 */
	public class DescriptionPage extends WizardPage implements IUpdatablePage {
		private Text modelText;
		private final List<Text> strategyTexts = new ArrayList<>();
		/**
		 * Both fields are null until createControl runs, and save() replaces them with the edited
		 * text.
		 */
		String modelDescription;
		List<StrategyDescription> strategies;

		DescriptionPage() {
			super("description", "Descriptions", null); //$NON-NLS-1$
			setDescription("Describe the model and its strategies");
		}

		@Override
		public void createControl(Composite parent) {
			// The model description is loaded when the page is built and falls back to an empty
			// string.
			modelDescription = TreePreferencesUtils.getPref(treePrefs.getPrefsSet(), StrategyDescription.WORKBOOK_EXPORT_MODEL_DESCRIPTION, ""); //$NON-NLS-1$
			strategies = StrategyDescription.load(treePrefs.getPrefsCache(), treeDocument.getActiveRootNode());
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			new Label(composite, SWT.NONE).setText("Model:");
			modelText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
			data.heightHint = 60;
			modelText.setLayoutData(data);
			modelText.setText(modelDescription);
			for (StrategyDescription strategy : strategies) {
				new Label(composite, SWT.NONE).setText(strategy.label + ":");
				Text text = new Text(composite, SWT.BORDER);
				text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				// nullToEmpty is needed because Text.setText throws on null.
				text.setText(Strings.nullToEmpty(strategy.description));
				strategyTexts.add(text);
			}
			setControl(composite);
		}

		/**
		 * Reads the fields and stores them in the tree preferences.
		 */
		void save() {
			modelDescription = modelText.getText().trim();
			// Each strategy is paired with its field by index. This relies on createControl having
			// added one field per strategy, in the same order.
			for (int i = 0; i < strategies.size(); i++) {
				strategies.get(i).description = strategyTexts.get(i).getText().trim();
			}
			// These preference writes are why performFinish calls save() inside the transactional
			// command.
			TreePreferencesUtils.setPref(treePrefs.getPrefsSet(), StrategyDescription.WORKBOOK_EXPORT_MODEL_DESCRIPTION, modelDescription);
			StrategyDescription.save(strategies, treePrefs, treeDocument);
		}
	}
}
