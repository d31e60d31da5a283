/*
 * Edits the name, baseline value and low/high range of the variable attached to an influence node.
 * The constructor seeds the fields from the node's existing variable. For a node without a
 * variable, it uses a generated default name, a value of "0" and a range of 0.0 to 0.0. okPressed
 * checks the typed name against the container's variables and parses the range before closing, and
 * callers read the results through the getters. The node and its variable are only read here,
 * never modified.
 */
package com.dradalia.treeagepro.indx.editor.dialog;

import com.dradalia.treeagepro.indx.editor.InfluenceModelUtil;
import com.dradalia.treeagepro.indx.editor.l10n.Messages;
import com.dradalia.treeagepro.indx.model.Container;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.Variable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InfluenceNodeVariableDialog extends Dialog {

    /**
     * Dialog results: seeded by the constructor and overwritten from the text fields in okPressed.
     */
    private String variableName;
    private String variableValue;
    private double lowValue;
    private double highValue;

    private Text nameText;
    private Text valueText;
    private Text lowText;
    private Text highText;

    /**
     * Null when the node had no variable; okPressed compares it by identity, so a variable found
     * under the typed name is accepted only if it is this same instance.
     */
    private Variable variable;

    private final Container container;

    public InfluenceNodeVariableDialog(InfluenceNode node, Container container) {
        super((Shell) null);
        
        // Scope used both to generate a default name and to look up other variables by name.
        this.container = container; // used to ensure variable names are unique in same scope
        
        if (node.getVariable() != null) {
            variable = node.getVariable();

            variableName = variable.getName();
            variableValue = variable.getValue();
            // Without a range both bounds keep their default of 0.0, which createDialogArea shows
            // as "0.0".
            if (variable.getRange() != null) {
                lowValue = variable.getRange().getLowValue();
                highValue = variable.getRange().getHighValue();
            }
            
        } else {

            // generate next available default variable name
            variableName = InfluenceModelUtil.INSTANCE.getDefaultVariableName(container);
            variableValue = "0";
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.InfluenceNodeVariableDialog_editNodeVariable);
    }
    
    @Override
    protected void setShellStyle(int newShellStyle) {
    	// Passes the style through unchanged, so unlike the branches dialog this one is not made
    	// resizable.
    	super.setShellStyle(newShellStyle);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        final Composite container = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        gl.marginRight = 10;
        gl.marginLeft = 10;
        gl.marginTop = 5;
        container.setLayout(gl);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        ((GridData) container.getLayoutData()).widthHint = 350;
        
        GridData gd;
        
        final Label labelName = new Label(container, SWT.NONE);
        labelName.setText(Messages.InfluenceNodeVariableDialog_variable);

        nameText = new Text(container, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        nameText.setLayoutData(gd);
        nameText.setText(variableName);

        
        final Label labelValue = new Label(container, SWT.NONE);
        labelValue.setText(Messages.InfluenceNodeVariableDialog_baselineValue);

        valueText = new Text(container, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        valueText.setLayoutData(gd);
        valueText.setText(variableValue);

        // empty row
        final Composite emptySpace1 = new Composite(container, SWT.NONE);
        emptySpace1.setLayoutData(new GridData());
        ((GridData) emptySpace1.getLayoutData()).horizontalSpan = 2;
        ((GridData) emptySpace1.getLayoutData()).heightHint = 5;

        final Label labelLow = new Label(container, SWT.NONE);
        labelLow.setText(Messages.InfluenceNodeVariableDialog_lowValue);

        lowText = new Text(container, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        lowText.setLayoutData(gd);
        // Double.toString formats the bounds, so a low value of 5 appears as "5.0".
        lowText.setText(Double.toString(lowValue));

        final Label labelHigh = new Label(container, SWT.NONE);
        labelHigh.setText(Messages.InfluenceNodeVariableDialog_highValue);

        highText = new Text(container, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        highText.setLayoutData(gd);
        highText.setText(Double.toString(highValue));
        
        return container;
    }

    @Override
    protected void okPressed() {

        // ensure that variable...
        //    ... name doesn't already exist, or is same
        //    ... has number values for low and high fields

        variableName = nameText.getText();
        Variable other = InfluenceModelUtil.INSTANCE.getVariableByName(container, variableName);
        // Keeping the node's own name passes because the lookup finds the same instance; taking
        // the name of a different variable in the container is refused.
        if (other != null && other != variable) {
            // Returning before super.okPressed keeps the dialog open so the user can correct the
            // name.
            MessageDialog.openError(this.getShell(), "", Messages.InfluenceNodeVariableDialog_variableAlreadyExist);
            return;
        }

        // The baseline value is kept as text and is not parsed, unlike the two bounds.
        variableValue = valueText.getText();

        try {
            // Double.parseDouble accepts forms such as "1e3" and ignores surrounding whitespace;
            // an empty field throws. If low parses and high does not, lowValue is already updated
            // while the dialog stays open.
            lowValue = Double.parseDouble(lowText.getText());
            highValue = Double.parseDouble(highText.getText());

        } catch (NumberFormatException e) {
            // The parser's exception message is appended to the localized error text.
            MessageDialog.openError(this.getShell(), Messages.InfluenceNodeVariableDialog_numberFormatError,
                    Messages.InfluenceNodeVariableDialog_numberFormatErrorMessage + e.getMessage());
            return;
        }

        // Only reached when both checks pass; the inherited okPressed sets the OK return code and
        // closes the dialog.
        super.okPressed();
    }

    public String getVariableName() {
        return variableName;
    }

    public String getVariableValue() {
        return variableValue;
    }

    public double getLowValue() {
        return lowValue;
    }

    public double getHighValue() {
        return highValue;
    }
}
