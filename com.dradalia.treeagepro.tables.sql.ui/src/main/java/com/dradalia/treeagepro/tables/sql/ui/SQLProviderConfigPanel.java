/*
 * Builds a three-tab settings panel (connection, query, options) for an SQL-backed table provider
 * and converts between its widgets and a flat string map of settings. createPanel must run first,
 * because it creates every widget that getConfig, setConfig and the button handlers read, and it
 * stores the table being edited. getConfig reads the widgets into keys such as "datasource",
 * "query" and "update", and setConfig writes a map back, touching only the keys it finds. The
 * test, preview and get-data buttons all push the current values, password included, into the
 * provider, call it, and copy the provider's password back into the password box.
 */
package com.dradalia.treeagepro.tables.sql.ui;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.treeagepro.tables.AbstractTableProvider;
import com.dradalia.treeagepro.tables.sql.JdbcDataSource;
import com.dradalia.treeagepro.tables.sql.TableProvider;
import com.dradalia.treeagepro.tables.sql.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.tables.AbstractTableProviderConfigPanel;
import com.dradalia.treeagepro.util.StringUtil;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class SQLProviderConfigPanel extends AbstractTableProviderConfigPanel {

	/**
	 * Items show data source names; each item's id is stored as widget data under its index as a
	 * string ("0", "1", ...).
	 */
	private Combo dataSourceComboBox;
	private Text dataBaseTextBox;
	private Text userNameTextBox;
	private Text password;
	private Button savePasswordCheckBox;
	private Button testButton;
	private Text query;
	private Button generateIndexColumn;
	private Text startValue;
	private Text increment;
	private Button preview;
	private Button manually;
	private Button oncePerSession;
	private Button oncePerAnalysis;
	private Button error;
	private Button substituteExpression;
	private Button warn;
	private Button getDataNow;
	private Text substituteExpressionValue;
	/**
	 * The table passed to createPanel: the fallback source of the password in setConfig and the
	 * target that "get data now" fills.
	 */
	private Table table;

	@Override
	public void createPanel(Composite parent, Table table) {
		this.table = table;
		Composite mainComposite = DialogUtilities.createComposite(parent);
		TabFolder tabFolder = DialogUtilities.createTabFolder(mainComposite);

		TabItem connectionTab = new TabItem(tabFolder, SWT.PUSH);
		TabItem queryTab = new TabItem(tabFolder, SWT.PUSH);
		TabItem optionsTab = new TabItem(tabFolder, SWT.PUSH);
		connectionTab.setText(Messages.SQLProviderConfigPanel_Connection);
		queryTab.setText(Messages.SQLProviderConfigPanel_Query);
		optionsTab.setText(Messages.SQLProviderConfigPanel_Options);

		connectionTab.setControl(createConnectionArea(tabFolder));
		queryTab.setControl(createQueryArea(tabFolder));
		optionsTab.setControl(createOptionsArea(tabFolder));
	}

	@Override
	public TableProvider getProvider() {
		return (TableProvider) super.getProvider();
	}

	@Override
	public Map<java.lang.String, java.lang.String> getConfig() {
		Map<String, String> cfg = new HashMap<String, String>();
		// Looks up the id under the selected index's string key. With no selection the index is
		// -1, no data exists under "-1", and null is stored.
		cfg.put("datasource", (String) dataSourceComboBox.getData(String.valueOf(dataSourceComboBox.getSelectionIndex())));
		cfg.put("database", dataBaseTextBox.getText());
		cfg.put("user", userNameTextBox.getText());
		// The password itself is stored only when saving is ticked. The key names here must match
		// the ones setConfig reads.
		cfg.put("save_passsword", Boolean.toString(savePasswordCheckBox.getSelection()));
		if (savePasswordCheckBox.getSelection()) {
			cfg.put("passsword", password.getText());
		}
		// If none of the three radios is selected, no "update" key is written.
		if (manually.getSelection()) {
			cfg.put("update", AbstractTableProvider.CfgUpdateMode.manually.toString());
		} else if (oncePerSession.getSelection()) {
			cfg.put("update", AbstractTableProvider.CfgUpdateMode.once_per_session.toString());
		} else if (oncePerAnalysis.getSelection()) {
			cfg.put("update", AbstractTableProvider.CfgUpdateMode.once_per_analysis.toString());
		}
		if (error.getSelection()) {
			cfg.put("null_values", AbstractTableProvider.CfgNullValMode.error.toString());
		} else if (substituteExpression.getSelection()) {
			cfg.put("null_values", AbstractTableProvider.CfgNullValMode.substitute.toString());
		}
		// These values are stored whatever the null mode is, so a substitute expression survives a
		// switch back to error mode.
		cfg.put("substitute_expression", substituteExpressionValue.getText());
		cfg.put("warn_to_substituting", Boolean.toString(warn.getSelection()));
		cfg.put("query", query.getText());
		cfg.put("gen_idx", generateIndexColumn.getSelection() ? "true" : "false");
		cfg.put("idx", startValue.getText());
		cfg.put("inc", increment.getText());
		return cfg;
	}

	/**
	 * Like getConfig, but it always adds the typed password so the provider can connect even when
	 * saving is off; only the buttons use it.
	 */
	protected Map<java.lang.String, java.lang.String> getConfigWithPassword() {
		Map<String, String> res = getConfig();
		res.put("passsword", password.getText());
		return res;
	}

	@Override
	public void setConfig(Map<java.lang.String, java.lang.String> cfg) {
		// Matches the stored id against each item's data. If nothing matches, the earlier
		// selection (the first item from createConnectionArea) stays.
		if (cfg.containsKey("datasource")) {
			String ds = cfg.get("datasource");
			if (ds != null) {
				for (int i = 0; i < dataSourceComboBox.getItemCount(); ++i) {
					if (ds.equals(dataSourceComboBox.getData(String.valueOf(i)))) {
						dataSourceComboBox.select(i);
						break;
					}
				}
			}
		}
		if (cfg.containsKey("database")) {
			dataBaseTextBox.setText(cfg.get("database"));
		}
		if (cfg.containsKey("user")) {
			userNameTextBox.setText(cfg.get("user"));
		}
		if (cfg.containsKey("save_passsword")) {
			// The Boolean(String) constructor gives true only for "true", ignoring case; any other
			// text, or null, gives false.
			savePasswordCheckBox.setSelection(new Boolean(cfg.get("save_passsword")));
		}
		if (cfg.containsKey("warn_to_substituting")) {
			warn.setSelection(new Boolean(cfg.get("warn_to_substituting")));
		}

		// A password in the map wins; otherwise the table's own password is used if it is not
		// empty, and otherwise the box is left as it is.
		if (cfg.containsKey("passsword")) {
			password.setText(cfg.get("passsword"));
		} else if (!StringUtil.isEmpty(table.getPassword())) {
			password.setText(table.getPassword());
		}

		if (cfg.containsKey("query")) {
			query.setText(cfg.get("query"));
		}
		if (cfg.containsKey("gen_idx")) {
			generateIndexColumn.setSelection("true".equals(cfg.get("gen_idx")));
		}
		if (cfg.containsKey("idx")) {
			startValue.setText(cfg.get("idx"));
		}
		if (cfg.containsKey("inc")) {
			increment.setText(cfg.get("inc"));
		}
		if (cfg.containsKey("substitute_expression")) {
			substituteExpressionValue.setText(cfg.get("substitute_expression"));
		}

		if (cfg.containsKey("update")) {
			// valueOf throws IllegalArgumentException for a name that is not a constant of the
			// enum, so an unknown stored value ends setConfig here.
			switch (AbstractTableProvider.CfgUpdateMode.valueOf(cfg.get("update"))) {
				case manually:
				{
					manually.setSelection(true);
					oncePerAnalysis.setSelection(false);
					oncePerSession.setSelection(false);
				}
				break;
				case once_per_session:
				{
					oncePerAnalysis.setSelection(false);
					manually.setSelection(false);
					oncePerSession.setSelection(true);
				}
				break;
				case once_per_analysis:
				{
					oncePerAnalysis.setSelection(true);
					manually.setSelection(false);
					oncePerSession.setSelection(false);
				}
				break;
			}
		} else {
			// No stored mode means manual update. Only this radio is set here.
			manually.setSelection(true);
		}
		if (cfg.containsKey("null_values")) {
			switch (AbstractTableProvider.CfgNullValMode.valueOf(cfg.get("null_values"))) {
				case error:
				{
					error.setSelection(true);
					substituteExpression.setSelection(false);
				}
				break;
				// Besides selecting the radio, this case makes the expression box editable and
				// enables the warning checkbox.
				case substitute:
				{
					error.setSelection(false);
					substituteExpression.setSelection(true);
					substituteExpressionValue.setEditable(true);
					warn.setEnabled(true);
				}
				break;
			}
		} else {
			// No stored mode means errors on null values.
			error.setSelection(true);
		}

	}


	private Composite createConnectionArea(final TabFolder parent) {
		final Composite connectionAreaComposite = DialogUtilities.createComposite(parent);
		dataSourceComboBox = DialogUtilities.createDropDownBoxAndLabel(connectionAreaComposite, Messages.SQLProviderConfigPanel_DataSource + ": "); //$NON-NLS-1$
		// Fills the combo in the provider's order. Example: two sources give items 0 and 1 with
		// data keys "0" and "1" holding their ids.
		for (JdbcDataSource ds : getProvider().getDataSources()) {
			dataSourceComboBox.add(ds.getName());
			dataSourceComboBox.setData(String.valueOf(dataSourceComboBox.getItemCount() - 1), ds.getId());
		}
		// Selects the first source so getConfig has an id to store even before the user picks one.
		if (dataSourceComboBox.getItemCount() > 0) {
			dataSourceComboBox.select(0);
		}
		dataBaseTextBox = DialogUtilities.createTextBoxAndLabel(connectionAreaComposite, Messages.SQLProviderConfigPanel_Database + ": "); //$NON-NLS-1$
		userNameTextBox = DialogUtilities.createTextBoxAndLabel(connectionAreaComposite, Messages.SQLProviderConfigPanel_UserName + ": "); //$NON-NLS-1$

		password = DialogUtilities.createPasswordBoxAndLabel(connectionAreaComposite, Messages.SQLProviderConfigPanel_Password + ": "); //$NON-NLS-1$
		savePasswordCheckBox = DialogUtilities.createCheckBox(connectionAreaComposite, Messages.SQLProviderConfigPanel_SavePassword, false);

		testButton = DialogUtilities.createButton(connectionAreaComposite, Messages.SQLProviderConfigPanel_Test);
		GridData data = new GridData(515);
		data.horizontalSpan = 2;
		testButton.setLayoutData(data);
		testButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Applies the unsaved panel values, password included, before testing, so the
					// test uses what is on screen and not what was last saved.
					getProvider().setConfigProperties(getConfigWithPassword());
					getProvider().testConnection();
					// Copies back whatever password the provider holds after the test succeeds.
					password.setText(getProvider().getPassword());
					MessageDialog.openInformation(parent.getShell(), Messages.SQLProviderConfigPanel_ConnectionTest, Messages.SQLProviderConfigPanel_ConnectionTestSuccess);
				} catch (Exception ex) {
					// The localized exception message and a fallback text are passed to
					// StringUtil.nzEmpty to choose the text shown.
					MessageDialog.openError(parent.getShell(), Messages.SQLProviderConfigPanel_ConnectionTestError,
							StringUtil.nzEmpty(ex.getLocalizedMessage(), Messages.SQLProviderConfigPanel_ConnectionUnknownError));
				}
			}
		});
		Label note = new Label(connectionAreaComposite, 2113);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		// when wrap is on, hints are simply ignored by layout mechanic! So setting it to zero height and width to avoid size recalculations
		gridData.widthHint = 0;
		gridData.heightHint = 0;
		note.setLayoutData(gridData);
		note.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		// The data source library location from the provider fills the message's placeholder.
		note.setText(MessageFormat.format(Messages.SQLProviderConfigPanel_ConnectionNote, getProvider().getDataSourceLibLocation()));
		return connectionAreaComposite;
	}

	private Composite createQueryArea(final TabFolder parent) {
		Composite connectionAreaComposite = DialogUtilities.createComposite(parent);
		query = DialogUtilities.createTextAreaAndLabel(connectionAreaComposite, Messages.SQLProviderConfigPanel_Query + ": "); //$NON-NLS-1$

		// Starts with the example query text; setConfig replaces it when the map has a "query"
		// key.
		query.setText(Messages.SQLProviderConfigPanel_SelectExample);
		generateIndexColumn = DialogUtilities.createCheckBox(connectionAreaComposite, Messages.SQLProviderConfigPanel_GenerateIndexColumn, false);
		startValue = DialogUtilities.createNonEditableTextBoxAndLabel(connectionAreaComposite, Messages.SQLProviderConfigPanel_Start + ": "); //$NON-NLS-1$
		// Start and increment both default to 1.0 and start out not editable; each is tied to the
		// index-column checkbox.
		startValue.setText("1.0"); //$NON-NLS-1$
		DialogUtilities.relateTextAndButton(startValue, generateIndexColumn);

		increment = DialogUtilities.createNonEditableTextBoxAndLabel(connectionAreaComposite, Messages.SQLProviderConfigPanel_Increment + ": "); //$NON-NLS-1$
		increment.setText("1.0"); //$NON-NLS-1$
		DialogUtilities.relateTextAndButton(increment, generateIndexColumn);

		preview = DialogUtilities.createButton(connectionAreaComposite, Messages.SQLProviderConfigPanel_Preview);

		// Zero hints, as with the note on the connection tab, so the preview text does not drive
		// the dialog's size.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 0;
		data.heightHint = 0;
		final Text previewText = new Text(connectionAreaComposite, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		previewText.setEditable(false);
		previewText.setLayoutData(data);
		preview.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Pushes the current values, password included, into the provider before fetching
				// rows, as the test button does.
				getProvider().setConfigProperties(getConfigWithPassword());
				StringBuilder br = new StringBuilder();
				try {
					// One line per row: the index, then tab-pipe-tab, then each value followed by
					// a pipe and a tab. Example: values 2.0 and 3.0 give
					// "<index>\t|\t2.0|\t3.0|\t".
					for (TableRow row : getProvider().getTableRows()) {
						br.append(row.getIndex()).append("\t|\t"); //$NON-NLS-1$
						for (Double val : row.getValues()) {
							br.append(val).append("|\t"); //$NON-NLS-1$
						}
						br.append("\n"); //$NON-NLS-1$
					}
					password.setText(getProvider().getPassword());
				} catch (Exception e1) {
					// Rows already written stay in the text, and the error message is appended
					// after them.
					br.append(Messages.SQLProviderConfigPanel_PreviewError).append(StringUtil.nzEmpty(e1.getLocalizedMessage(), Messages.SQLProviderConfigPanel_ConnectionUnknownError));
				}
				previewText.setText(br.toString());
			}
		});
		return connectionAreaComposite;
	}

	private Composite createOptionsArea(final TabFolder parent) {
		final Composite main = DialogUtilities.createComposite(parent);
		Group whenToUpdate = DialogUtilities.createLittleGroup(main, Messages.SQLProviderConfigPanel_WhenToUpdate);
		// Manual update and error on null start selected, matching the defaults setConfig uses for
		// missing keys.
		manually = DialogUtilities.createRadioButton(whenToUpdate, Messages.SQLProviderConfigPanel_Manually, true);
		oncePerSession = DialogUtilities.createRadioButton(whenToUpdate, Messages.SQLProviderConfigPanel_PerSession, false);
		oncePerAnalysis = DialogUtilities.createRadioButton(whenToUpdate, Messages.SQLProviderConfigPanel_PerAnalysis, false);
		getDataNow = DialogUtilities.createButton(whenToUpdate, Messages.SQLProviderConfigPanel_GetDataNow);

		Group whatToDoWithNull = DialogUtilities.createLittleGroup(main, Messages.SQLProviderConfigPanel_WhatToDoWithNull);
		error = DialogUtilities.createRadioButton(whatToDoWithNull, Messages.SQLProviderConfigPanel_Error, true);
		substituteExpression = DialogUtilities.createRadioButton(whatToDoWithNull, Messages.SQLProviderConfigPanel_SubExpression, false);
		substituteExpressionValue = DialogUtilities.createNonEditableTextBoxAndLabel(whatToDoWithNull, Messages.SQLProviderConfigPanel_SubExpression + ": "); //$NON-NLS-1$
		// The expression box and the warning checkbox are both tied to the substitute radio.
		DialogUtilities.relateTextAndButton(substituteExpressionValue, substituteExpression);
		warn = DialogUtilities.createDisabledCheckBox(whatToDoWithNull, Messages.SQLProviderConfigPanel_Warining);
		DialogUtilities.relateControlAndButton(warn, substituteExpression);
		getDataNow.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				try {
					// With no document, rows are written straight into the table. This branch
					// pushes the panel's current values to the provider first, like the other one.
					if (table.getDocument() == null) {
						/* Load data without any undo-redo support. */
						getProvider().setConfigProperties(getConfigWithPassword());
						// The table is replaced only when at least one row came back and the first
						// row has at least one value; otherwise it is left as it is.
						List<TableRow> rows = getProvider().getTableRows();
						if (rows.size() > 0) {
							int range = rows.get(0).getValues().size();
							if (range > 0) {
								table.getRows().clear();
								table.getRows().addAll(rows);
								// The column count comes from the first row alone. Example: a
								// first row of three values sets the count to 3.
								table.setColumnsCount(range);
								password.setText(getProvider().getPassword());
							}
						}
					} else {
						/* Load data with undo-redo support. */
						AbstractTransactionalCommand command = new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(table.getDocument()),
								Messages.SQLProviderConfigPanel_UpdateTable, Collections.emptyList()) {

							@Override
							protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
								try {
									getProvider().setConfigProperties(getConfigWithPassword());
									List<TableRow> rows = getProvider().getTableRows();
									if (rows.size() > 0) {
										int range = rows.get(0).getValues().size();
										if (range > 0) {
											table.getRows().clear();
											table.getRows().addAll(rows);
											table.setColumnsCount(range);
											password.setText(getProvider().getPassword());
										}
									}
								} catch (Exception e) {
									// Exceptions inside the command become an error result, which
									// execute reports as a status that is not OK.
									return CommandResult.newErrorCommandResult(e);
								}
								return CommandResult.newOKCommandResult();
							}

						};
						// A status that is not OK has its exception rethrown, so the catch below
						// shows it in the same error dialog as the other branch.
						IStatus status = OperationHistoryFactory.getOperationHistory().execute(command, null, null);
						if (!status.isOK()) {
							throw status.getException();
						}
					}
				} catch (Throwable e) {
					MessageDialog.openError(parent.getShell(), Messages.SQLProviderConfigPanel_Error,
							StringUtil.nzEmpty(e.getLocalizedMessage(), Messages.SQLProviderConfigPanel_ConnectionUnknownError));
				}
			}
		});
		return main;
	}

	/**
	 * Returns the text now in the password box, whether or not saving is ticked.
	 */
	public String getPassword() {
		return this.password.getText();
	}

}
