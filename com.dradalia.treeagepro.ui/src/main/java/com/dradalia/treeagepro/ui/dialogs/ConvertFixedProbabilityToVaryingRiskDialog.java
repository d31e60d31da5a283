/*
 * Lets the user pick a variable and enter a cycle length, then checks both before closing with OK.
 * The variable table and the OK-button logic come from ConvertVariableDialog. This class adds a
 * cycle length field, prefilled from tree preferences, and extends verifyControls so the field
 * must not be blank. On OK, the root definition must parse to a number strictly between 0 and 1,
 * and the cycle length expression must evaluate to a positive number. Names that already exist
 * must be confirmed for overwriting, and the caller then reads the results through getVariable,
 * getCycleLength and getCycleLengthExpr.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.TextButtonControl;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Implements the dialog to convert a fixed probability variable into a varying risk one.
 */
public final class ConvertFixedProbabilityToVaryingRiskDialog extends ConvertVariableDialog {
    
    /**
     * Tree whose active root node is the context for evaluating the cycle length, and whose
     * variables and distributions are checked for name clashes.
     */
    private final TreeDocument document;

    /**
     * Supplies the saved cycle length default and the number parser used for the variable's root
     * definition and by the evaluator.
     */
    private final TreePreferencesCache treePrefs;

    private TextButtonControl cycleLengthText;

    private double varValue;
    
    /**
     * Raw cycle length text, captured at the start of okPressed before any check, so it holds the
     * entry even when the dialog stays open.
     */
    private String cycleLengthExpr;
    
    /**
     * Assigned before the positivity check, so after a rejected attempt it holds that rejected
     * value; only after the dialog closes with OK is it known to be positive.
     */
    private double cycleLength;

    public ConvertFixedProbabilityToVaryingRiskDialog(final Shell parentShell, final TreeDocument document, 
            final TreePreferencesCache treePrefs, final List<Variable> variables) {
        super(parentShell, variables);
        this.document = document;
        this.treePrefs = treePrefs;
        setHelpAvailable(true);
    }

    public TreeDocument getDocument() {
		return document;
	}

	@Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText("Convert Fixed Probability to Varying Risk");
        PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, 
                ViewsHelpContants.HELP_PREFIX + "ConvertFixedProbabilityToVaryingRisk");
    }

    @Override
    protected void createOtherControls(final Composite parent) {
        final Composite grp = new Composite(parent, SWT.NONE);
        // Three columns for the widgets that the two DiscountingComposite helpers add to this
        // group.
        grp.setLayout(GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(3).create());
        grp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        final Combo timeUnitCombo1 = DiscountingComposite.createTimeUnitCombo(grp, "Cycle length (in years):", "", 
                Stream.of(PrefConst.TimeUnit.values()));
        cycleLengthText = DiscountingComposite.createTimeUnitText(grp, getDocument(), timeUnitCombo1);
        // Each edit re-runs verifyControls, so OK is enabled only while a variable is selected and
        // the cycle length is not blank.
        cycleLengthText.addTextModifyListener(evt -> refreshButtons());
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // The prefill comes after the superclass has created the OK button, because a text change
        // may reach refreshButtons, which looks that button up.
        super.createButtonsForButtonBar(parent);
        // The value saved under the global Markov discounting cycle length key becomes the
        // default; with none saved the field stays empty and OK stays disabled.
        final String savedVal = treePrefs.get("globalDiscountingMarkovCycleLength");
        if (savedVal != null) {
            cycleLengthText.setValue(savedVal);
        }
    }

    @Override
    protected boolean verifyControls() {
        if (!super.verifyControls()) {
            return false;
        }
        // Only emptiness is checked here; whether the text evaluates to a positive number is left
        // to okPressed.
        return !cycleLengthText.getValue().isBlank();
    }
    
    @Override
    protected void okPressed() {
    	cycleLengthExpr = cycleLengthText.getValue();
    	try {
            // Each early return below shows an error and leaves the dialog open, because
            // super.okPressed is reached only at the end.
            final String rootDefinition = SemanticUtil.getVariableRootDefinition(getVariable());
            try {
                varValue = treePrefs.getNumericFormattingHelper().parseDouble(rootDefinition);
            } catch (RuntimeException e) {
                LoggingUtil.getLog().error("", e);
                error("The variable value must be a number greater than 0 and less than 1");
                return;
            }
            // Bounds are exclusive: 0.25 passes, while 0 and 1 are both rejected.
            if (varValue <= 0 || varValue >= 1) {
            	error("The variable value must be greater than 0 and less than 1");
                return;
            }
            // The cycle length may be an expression, so it is evaluated against the tree's active
            // root node rather than parsed as a plain number.
            final Evaluator eval = Evaluator.create(document.getActiveRootNode(), treePrefs.getNumericFormattingHelper());
            cycleLength = eval.evaluateNumeric(cycleLengthExpr);
            if (cycleLength <= 0) {
            	error("The cycle length must be positive");
                return;
            }
        } catch (RuntimeException e) {
        	LoggingUtil.getLog().error("", e);
            error("Enter a valid cycle length expression");
            return;
        }
    	
    	// For a variable named p, p_rate and p_shape are looked up as variables and p_dist as a
    	// distribution.
    	final String rateName = getVariable().getNameID() + "_rate";
    	final String riskName = getVariable().getNameID() + "_shape";
    	final String shapeName = getVariable().getNameID() + "_dist";
    	final boolean rateExists = document.findVariable(rateName) != null;
    	final boolean riskExists = document.findVariable(riskName) != null;
    	final boolean shapeExists = document.findDistribution(shapeName) != null;
    	// Clashes do not block the conversion: the user sees which names exist and that they will
    	// be overwritten, and Cancel returns to the still open dialog.
    	if (rateExists || riskExists || shapeExists) {
    		final StringBuilder msg = new StringBuilder();
    		msg.append("The following tree elements already exist:\n");

			if (rateExists) {
				msg.append("\n \u2022 Variable ").append(rateName);
			}
			if (riskExists) {
				msg.append("\n \u2022 Variable ").append(riskName);
			}
    		if (shapeExists) {
    			msg.append("\n \u2022 Distribution ").append(shapeName);
    		}
    		msg.append("\n\nIf you click OK, they will be " + "overwritten. Do you want to continue?");

    		if (!MessageDialog.openConfirm(getShell(), "Warning", msg.toString())) {
    			return;
    		}
    	}
    	
    	// Closes with OK; the caller then reads the variable, cycle length and expression through
    	// the getters.
    	super.okPressed();
    }

	private void error(final String message) {
		MessageDialog.openError(getShell(), "Error", message);
	}

	public double getCycleLength() {
		return cycleLength;
	}

	public String getCycleLengthExpr() {
		return cycleLengthExpr;
	}
}
