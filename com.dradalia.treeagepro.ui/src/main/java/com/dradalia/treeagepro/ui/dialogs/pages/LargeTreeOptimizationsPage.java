/*
 * Preferences page for large-model analysis settings. It binds two checkboxes and a memory
 * threshold spinner to "tryAnalysisSuppressClone", "prepareEntireTree" and
 * "conserveMemoryThreshold" through fill in fillFields and set in saveFields.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class LargeTreeOptimizationsPage extends TreePreferencesPage {

	private Button checkSurpress, checkTry, checkAllow;
	private Spinner spinnerMemory;
	
	public LargeTreeOptimizationsPage() {
		super(Messages.dlg_LargeTreeOptimizationsPage_LargeTreeOptimizations);
	}
	
	@Override
	protected Control createControls(Composite parent) {
		Composite composite = parent;
		composite.setLayout(new GridLayout());
		
		// Both checkboxes are created checked; fillFields replaces that with the stored values.
		checkTry = DialogUtilities.createCheckBox(composite,
				Messages.dlg_LargeTreeOptimizationsPage_TrySurpressingDuringAnalysis, true);	
		checkAllow = DialogUtilities.createCheckBox(composite, "Prepare tree calculations for Node(), Tree() function calls", true); //$NON-NLS-1$
		spinnerMemory = DialogUtilities.createSpinnerAndLabel(composite, "Conserve memory if (#tree variables) * (#nodes with definitions) > "); //$NON-NLS-1$
		((GridData)spinnerMemory.getLayoutData()).minimumWidth = 100;
		((GridData)spinnerMemory.getLayoutData()).grabExcessHorizontalSpace = true;
		// The casts above assume DialogUtilities gave the spinner GridData; the 100-pixel minimum
		// and extra horizontal space give large thresholds room.
		spinnerMemory.layout();
		
		spinnerMemory.setMinimum(1);
		// The threshold ranges from 1 to 1,000,000,000. The label compares it with (#tree
		// variables) * (#nodes with definitions); for example, 50 variables and 400 such nodes
		// give 20,000.
		spinnerMemory.setMaximum(1000000000);
		
		// An empty label that only fills a cell in the one-column grid.
		new Label(composite, SWT.NONE);
		
		return composite;
	}

	@Override
	protected void fillFields() {
		fill("tryAnalysisSuppressClone", checkTry);
		fill("prepareEntireTree", checkAllow);
		fill("conserveMemoryThreshold", spinnerMemory);
	}

	@Override
	protected void saveFields() {
		set("tryAnalysisSuppressClone", checkTry);
		set("prepareEntireTree", checkAllow);
		set("conserveMemoryThreshold", spinnerMemory);
	}

	/**
	 * Left empty, so this page adds no refresh logic or links between its controls.
	 */
	@Override
	protected void refreshControls() {
		
	}

	@Override
	protected void relateControls() {
		
	}

	@Override
	public String getDescription2() {
		return "Customize analysis settings for large models."; //$NON-NLS-1$
	}
	
}
