/*
 * Preferences page that lists model validation rules, each with an enabled flag. createControls
 * loads the rules from a ModelValidation instance, sets each one's enabled state from the
 * preference keyed by its processor class, and hands the list to a ValidatorsTableEditor.
 * saveFields writes each rule's flag back under the same key, and fillFields is empty because
 * loading already happens in createControls.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.widgets.ValidatorsTableEditor;
import com.dradalia.treeagepro.validation.ModelValidation;
import com.dradalia.treeagepro.validation.ValidationConfig;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ValidationPreferencesPage extends TreePreferencesPage {

	private ValidatorsTableEditor tableEditor;
	private final ModelValidation modelValidationManager = new ModelValidation();

	public ValidationPreferencesPage() {
		super(Messages.ValidationPreferencesPage_validationPreferences0);
	}

	@Override
	protected void fillFields() {}

	@Override
	protected void saveFields() {
		for (ValidationConfig config : tableEditor.getValidationConfigs()) {
			// The key is the processor class, the same key createControls reads with getNoDefault.
			setValue(config.getProcessorClass(), String.valueOf(config.isEnabled()));
		}
	}

	@Override
	protected Control createControls(Composite parent) {
		List<ValidationConfig> configs = modelValidationManager.getConfigs();
		for (ValidationConfig config : configs) {
			String defaultValue = getNoDefault(config.getProcessorClass());
			// A missing or empty value means the rule is enabled; otherwise Boolean.valueOf
			// applies, so any text but "true" in any case disables it.
			if (defaultValue == null || defaultValue.isEmpty()) {
				config.setEnabled(true);
			} else {
				config.setEnabled(Boolean.valueOf(defaultValue));
			}
		}

		tableEditor = new ValidatorsTableEditor(parent, configs);

		return parent;
	}

	@Override
	public String getDescription2() {
		return "Configure which rules to apply when validating the model.";
	}
}
