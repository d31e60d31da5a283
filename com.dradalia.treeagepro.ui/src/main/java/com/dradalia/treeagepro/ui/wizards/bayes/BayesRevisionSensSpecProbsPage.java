/*
 * Collects three probability expressions (prior probability of the condition, test sensitivity,
 * test specificity) in editable combos listing the tree's variable names, and validates them on
 * each edit. Validation evaluates each expression to a number in [0, 1], appends values and
 * complement expressions to the shared bayesSS data, then calls its reviseProbs. A collapsible
 * NodeVariablesEditor edits variables in place, and its refresh rebuilds the combo items. An
 * on-demand read-only grid shows bayesSS's marginal, inverted conditional and joint probability
 * strings. The modifying flag keeps programmatic text changes out of validation, and isComplete
 * caches the last result.
 */
package com.dradalia.treeagepro.ui.wizards.bayes;

import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables.NodeVariablesEditor;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gmf.runtime.draw2d.ui.graphics.ColorRegistry;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class BayesRevisionSensSpecProbsPage extends WizardPage {

	/**
	 * Declaration order matters: checkTexts uses each constant's ordinal as the index into
	 * entries, so it must match the order the combos are added in createControl.
	 */
	private enum StateSS2 { bss_aPriori, bss_sens, bss_spec }

	public static final String PAGE_NAME = "bayesRevisionProbsSensSpecPage";

	/**
	 * Holds the prior, sensitivity and specificity combos at indices 0, 1 and 2, matching StateSS2
	 * ordinals.
	 */
	ArrayList<Combo> entries = new ArrayList<Combo>();
	private final BayesRevisionData.BayesRevisionSensSpecData bayesSS;
	private boolean bayesGridShown;
	private Composite gridComposite;
	private Link showGrid;
	private Link refreshGrid;

	private NodeVariablesEditor editor;
	/**
	 * Starts true so that the switchEditorVisible call in createControl flips it and the editor
	 * begins hidden.
	 */
	private boolean editorShown = true;

	private Link showVars;

	/**
	 * Set while code changes combo text so the ModifyListener skips validation; resetEntries
	 * relies on this when it rebuilds the items.
	 */
	private boolean modifying = false;
	/**
	 * Every control created by showBayesGrid is recorded here so hideBayesGrid can dispose the
	 * whole grid and leave gridComposite empty.
	 */
	private final List<Control> bayesGridControls = new ArrayList<Control>();
	/**
	 * Result of the last checkEntries call; isPageComplete returns it instead of revalidating.
	 */
	private boolean isComplete = false;

	public BayesRevisionSensSpecProbsPage(final BayesRevisionData.BayesRevisionSensSpecData bayes) {
		super(PAGE_NAME);
		bayesSS = bayes;
	}

	/**
	 * Toggles the variables editor and the wording of its link, then resizes the dialog.
	 */
	private void switchEditorVisible() {
		editorShown = !editorShown;

		editor.setVisible(editorShown);
		// A heightHint of 0 is also set because GridLayout still reserves space for an invisible
		// control; pack then shrinks or grows the shell to match.
		showVars.setText(editorShown ?
				Messages.dlg_BayesRevisionSensSpecProbsPage_HideVardefLink :
				Messages.dlg_BayesRevisionSensSpecProbsPage_ShowVardefLink);
		((GridData)editor.getLayoutData()).heightHint = editorShown ? 200 : 0;

		getShell().pack();
	}

	@Override
	public void createControl(final Composite parent) {
		setTitle(Messages.dlg_BayesRevisionProbsPage_PageMessage);

		// Create container
		final Composite mainComposite = DialogUtilities.createComposite(parent);

		// Create textboxes for probabilities
		Composite textComposite = DialogUtilities.createComposite(mainComposite, 2);
		((GridData)textComposite.getLayoutData()).grabExcessVerticalSpace = false;

		Composite editorComp = new Composite(mainComposite,SWT.NONE);
		editorComp.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		editorComp.setLayout(new GridLayout());

		showVars = new Link(editorComp, SWT.NONE);
		showVars.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));

		// Variables may be added or renamed in the editor, so each refresh rebuilds the combo item
		// lists through resetEntries.
		editor = new NodeVariablesEditor(editorComp) {
				@Override
				public void refresh() {
					super.refresh();
					resetEntries();
				}

		};
		editor.setSelectedNode(bayesSS.basic.node, null);
		editor.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		((GridData)editor.getLayoutData()).widthHint = 500;
		showVars.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				switchEditorVisible();
			}
		});
		// The first toggle hides the editor and gives showVars its initial "show" text, which is
		// never set elsewhere.
		switchEditorVisible();

		// The outer container is the page control, so the whole page is shown and hidden together.
		setControl(mainComposite);

		// Provide textboxes for probabilities
		entries.add(addPrompt(Messages.dlg_BayesRevisionSensSpecProbsPage_priorProbOfPositiveCond, textComposite));
		entries.add(addPrompt(Messages.dlg_BayesRevisionSensSpecProbsPage_SensitivityOfTheTest, textComposite));
		entries.add(addPrompt(Messages.dlg_BayesRevisionSensSpecProbsPage_SpecificityOfTheTest, textComposite));
		resetEntries();

	    final String showTitle = Messages.dlg_BayesRevision_ShowBayesGrid;
	    final String hideTitle = Messages.dlg_BayesRevision_HideBayesGrid;

		// Link that displays the Bayes grid (appears on click)
		showGrid = new Link(mainComposite, SWT.NONE);
		showGrid.setText("<a>" + showTitle + "</a>      "); //$NON-NLS-1$
		showGrid.setEnabled(true);
		showGrid.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The link text switches before the grid is built or disposed, and bayesGridShown
				// flips afterwards even if showBayesGrid threw; the failure is only logged.
				if (bayesGridShown) {
					showGrid.setText("<a>" + showTitle + "</a>      "); //$NON-NLS-1$
					hideBayesGrid();
				} else {
					showGrid.setText("<a>" + hideTitle + "</a>      "); //$NON-NLS-1$
					try {
						showBayesGrid();
					} catch (Exception e1) {
						LoggingUtil.getLog().error("", e1); //$NON-NLS-1$
					}
				}
				bayesGridShown = !bayesGridShown;

				getShell().pack();
			}
		});
		showGrid.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, true));
		bayesGridShown = false;

		// The "gridComposite" displays the actual grid values
		gridComposite = new Composite(mainComposite, SWT.NONE);
		// Four columns: two label columns, one for a section title that spans two rows and one for
		// the row name, then two value columns, one per test result.
		gridComposite.setLayout(new GridLayout(4, false));
		gridComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	}

	/**
	 * The combo is editable, so the user can type any expression or pick a variable name from the
	 * list. Each edit revalidates and pushes the result to the wizard buttons.
	 */
	protected Combo addPrompt(final String labelText, final Composite textComposite) {
		// Prompt text
		Label label = new Label(textComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label.setText(labelText);

		// Entry combo box
		final Combo text = new Combo(textComposite, SWT.NONE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		for( Variable v : bayesSS.basic.td.getVariables() )
			text.add(v.getNameID());

		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				// Returning here also skips the update of isComplete, so programmatic text changes
				// leave completeness unchanged until the next real edit or setVisible.
				if (modifying) {
					return;
				}

				modifying = true;
				isComplete = checkEntries(false);
				// isPageComplete returns the flag just stored, so this tells the wizard container
				// to refresh its buttons.
				setPageComplete(isPageComplete());
				modifying = false;
			}
		});

		return text;
	}

	/**
	 * Displays the actualize Bayes grid (recalculates and appears on click)
	 */
	private void showBayesGrid() {
		// A zero-height spacer spanning the two label columns pushes the two result headers into
		// the value columns.
		Composite headerComp = new Composite(gridComposite, SWT.NONE);
		GridData headerGd = new GridData(SWT.FILL, SWT.FILL, false, false);
		headerGd.horizontalSpan = 2;
		headerGd.heightHint = 0;
		headerComp.setLayoutData(headerGd);
		bayesGridControls.add(headerComp);

		// The positive result heads the first value column; 1 - positive picks the other of the
		// two results, e.g. positive = 1 gives indices 1 then 0.
		addBayesGridLabel(SWT.CENTER, 1, bayesSS.basic.results.get(bayesSS.positive));
		addBayesGridLabel(SWT.CENTER, 1, bayesSS.basic.results.get(1 - bayesSS.positive));

		// Calculate marginal probabilities
		addBayesGridLabel(SWT.RIGHT, 1, Messages.dlg_BayesRevision_MarginalProbs);
		addBayesGridLabel(SWT.RIGHT, 1, "Test:  "); //$NON-NLS-1$
		List<Double> pTtemp = new ArrayList<Double>();
		for (int test = 0; test < 2; test++) {
			Text valueText = new Text(gridComposite, SWT.BORDER);
			valueText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			valueText.setEditable(false);
			pTtemp.add(0.0);
			valueText.setText(bayesSS.pT.get(test));
			bayesGridControls.add(valueText);
		}

		headerComp = new Composite(gridComposite, SWT.NONE);
		headerGd = new GridData(SWT.FILL, SWT.FILL, false, false);
		// This spacer spans all four columns, so it ends the current row and the next section
		// starts in column one.
		headerGd.horizontalSpan = ((GridLayout)gridComposite.getLayout()).numColumns;
		headerGd.heightHint = 0;
		headerComp.setLayoutData(headerGd);
		bayesGridControls.add(headerComp);

		// The two-row title occupies column one of both condition rows, so each row below adds
		// only its name label and two values.
		addBayesGridLabel(SWT.RIGHT, 2, Messages.dlg_BayesRevision_InvertedConditionalProbabilities);

		for (int C = 0; C < 2; C++) {
			addBayesGridLabel(SWT.RIGHT, 1, C == 0 ?
					Messages.dlg_BayesRevisionSensSpecProbsPage_CondTrue :
					Messages.dlg_BayesRevisionSensSpecProbsPage_CondFalse);

			for (int t = 0; t < 2; t++) {
				Text valueText = new Text(gridComposite, SWT.BORDER);
				valueText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
				valueText.setEditable(false);
				// Values are stored row-major by condition then test, e.g. C = 1, t = 0 reads
				// index 2.
				valueText.setText(bayesSS.pCgivT.get(C * 2 + t));
				bayesGridControls.add(valueText);
			}
		}

		headerComp = new Composite(gridComposite, SWT.NONE);
		headerGd = new GridData(SWT.FILL, SWT.FILL, false, false);
		headerGd.horizontalSpan = ((GridLayout)gridComposite.getLayout()).numColumns;
		headerGd.heightHint = 0;
		headerComp.setLayoutData(headerGd);
		bayesGridControls.add(headerComp);

		addBayesGridLabel(SWT.RIGHT, 2, Messages.dlg_BayesRevision_JointProbs);

		for (int C = 0; C < 2; C++) {
			addBayesGridLabel(SWT.RIGHT, 1, C == 0 ? Messages.dlg_BayesRevisionSensSpecProbsPage_CondTrue :
				Messages.dlg_BayesRevisionSensSpecProbsPage_CondFalse);

			for (int t = 0; t < 2; t++) {
				Text valueText = new Text(gridComposite, SWT.BORDER);
				valueText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
				valueText.setEditable(false);

				valueText.setText(bayesSS.pTC.get(C * 2 + t));

				bayesGridControls.add(valueText);
			}
		}

		refreshGrid = new Link(gridComposite, SWT.NONE);
		refreshGrid.setText(Messages.dlg_BayesRevision_RefreshBayesGrid); // Refresh Bayes Grid Calculations
		refreshGrid.setEnabled(true);
		// Rebuilds the grid from bayesSS's current strings when it is shown; it only re-lays out
		// gridComposite and does not resize the shell.
		refreshGrid.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (bayesGridShown) {
					hideBayesGrid();
					try {
						showBayesGrid();
					} catch (Exception e1) {
						LoggingUtil.getLog().error("", e1); //$NON-NLS-1$
					}
				}
				gridComposite.layout();
			}
		});
		final GridData refreshData = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		refreshData.horizontalSpan = ((GridLayout)gridComposite.getLayout()).numColumns;
		refreshGrid.setLayoutData(refreshData);
		bayesGridControls.add(refreshGrid);
	}

	/**
	 * After disposal the show link is re-enabled only while the page is complete.
	 */
	private void hideBayesGrid() {
		for (Control control : bayesGridControls) {
			control.dispose();
		}
		bayesGridControls.clear();

		showGrid.setEnabled(isPageComplete());
	}

	private void addBayesGridLabel(final int alignment, final int verticalSpan, final String text) {
		// Create the label and register it as a grid control.
		Label label = new Label(gridComposite, alignment | SWT.BORDER);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.verticalSpan = verticalSpan;
		label.setLayoutData(gridData);
		label.setText(text);
		label.setBackground(ColorRegistry.getInstance().getColor(Integer.valueOf(0xEEEEEE)));
		bayesGridControls.add(label);
	}

	@Override
	public boolean isPageComplete() {
		return isComplete;
	}

	/**
	 * Validates the entries and applies them to calculate the grid.
	 *
	 * @param apply
	 *            whether or not the new values should be set
	 */
	boolean checkEntries(final boolean apply) {
		boolean complete = checkTexts();

		if (complete)
			complete = bayesSS.reviseProbs(apply);

		// Passing null clears the warning once the input becomes valid.
		setMessage(complete ? null : Messages.dlg_BayesRevisionSensSpecProbsPage_IncorrectInput, IMessageProvider.WARNING);

		// While the grid is shown, the show link stays enabled so the user can still hide it.
		if (!bayesGridShown)
			showGrid.setEnabled(complete);
		// refreshGrid is null before the grid is first built and disposed after it is hidden.
		if (refreshGrid != null && !refreshGrid.isDisposed())
			refreshGrid.setEnabled(complete);

		return complete;
	}

	/**
	 * Calls bayesSS.init() before the loop because setExpression only appends to the bayesSS
	 * lists. Evaluation always runs, even on empty text, and any exception marks the input
	 * incomplete.
	 */
	private boolean checkTexts() {
		Evaluator evaluator = bayesSS.getEvaluator();
		bayesSS.init();

		boolean complete = true;
		for( StateSS2 s : StateSS2.values() ) {
			String expression = entries.get(s.ordinal()).getText().trim();
			if( expression.isEmpty() )
				complete = false;

	        // Evaluate, and if the result is not a probability, make it incomplete.
			double value = 0;
			try {
				value = evaluator.evaluateNumeric(expression, bayesSS.identifierTables);
				// An out-of-range value is still recorded through setExpression below, but the
				// page is marked incomplete.
				if (value < 0 || value > 1)
					complete = false;

				setExpression(s, expression, value);
			} catch (Exception e) {
				complete = false;
			}
		}

		return complete;
	}

	/**
	 * Appends each value with its complement. For example, prior 0.1 gives pC [0.1, 0.9];
	 * sensitivity 0.9 then specificity 0.8 give pTgivC [0.9, 0.1, 0.2, 0.8]. Specificity is
	 * appended reversed, so index C*2+t holds P(test t | condition C).
	 */
	private void setExpression(StateSS2 s, String expression, double value) {
		double[] values = new double[]{value, 1-value};
		// The complement expression is "1-" followed by the expression as wrapped by
		// addParensIfNotSimple.
		String[] expressions = new String[] { expression, "1-"+bayesSS.addParensIfNotSimple(expression) }; //$NON-NLS-1$
		switch( s ) {
		case bss_aPriori:
			bayesSS.pC.add(values[0]);
			bayesSS.xC.add(expressions[0]);
			bayesSS.pC.add(values[1]);
			bayesSS.xC.add(expressions[1]);
			break;
		case bss_sens:
			bayesSS.pTgivC.add(values[0]);
			bayesSS.xTgivC.add(expressions[0]);
			bayesSS.pTgivC.add(values[1]);
			bayesSS.xTgivC.add(expressions[1]);
			break;
		case bss_spec:
			bayesSS.pTgivC.add(values[1]);
			bayesSS.xTgivC.add(expressions[1]);
			bayesSS.pTgivC.add(values[0]);
			bayesSS.xTgivC.add(expressions[0]);
			break;
		}
	}

	/**
	 * Rebuilds every combo's items from the current variables and restores the typed text;
	 * modifying stays set so these changes do not trigger validation.
	 */
	void resetEntries() {
		modifying = true;
		for( Combo field : entries ) {
			String oldText = field.getText();
			field.removeAll();
			for( Variable v : bayesSS.basic.td.getVariables() )
				field.add(v.getNameID());
			field.setText(oldText);
		}
		modifying = false;

		// Reset the cached evaluator
		bayesSS.evaluator = null;
		bayesSS.identifierTables = null;
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		// Revalidates without applying on both show and hide, because bayesSS may have changed on
		// another page; packing on show fits the shell to this page.
		isComplete = checkEntries(false);

		if (visible)
			getShell().pack();
	}

}
