package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Class containing common methods for creating controls to be used in Monte Carlo report dialogs.
 */
final public class MonteCarloDialogControlsUtil {
    /**
     * Only static factory methods live here, so instances are never created.
     */
    private MonteCarloDialogControlsUtil() {
    }

    /**
     * Pass-through method for {@link #createGroup(Composite, String, int)} with the default of 2 columns.
     *
     * @param parent    parent
     * @param groupName group name
     * @return group
     */
    public static Group createGroup(final Composite parent, final String groupName) {
        // Two columns fit one label-plus-text pair from createText per row, or one check box or
        // radio button, which spans both.
        return createGroup(parent, groupName, 2);
    }

    /**
     * Creates a group with the specified number of columns.
     *
     * @param parent     parent
     * @param groupName  group name
     * @param numColumns number of columns
     * @return group
     */
    public static Group createGroup(final Composite parent, final String groupName, final int numColumns) {

        // Columns are not forced to equal width, so labels and text boxes each keep their own
        // size.
        GridLayout layout = new GridLayout(numColumns, false);
        // The group fills and grabs horizontal space but keeps its preferred height at the top of
        // its cell.
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        // Preferred width of 275 pixels; callers that replace the layout data lose it.
        gridData.widthHint = 275;

        Group group = new Group(parent, SWT.NONE);
        group.setLayoutData(gridData);
        group.setLayout(layout);
        group.setText(groupName);

        return group;
    }

    /**
     * Create checkbox.
     *
     * @param parent      parent
     * @param checkText   checkbox text
     * @param defaultFlag checked flag
     * @return checkbox
     */
    public static Control createCheckBox(final Composite parent, final String checkText, final boolean defaultFlag) {
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        // Spans two columns so the check box takes a whole row in a default two-column group.
        gridData.horizontalSpan = 2;

        Button check = new Button(parent, SWT.CHECK);
        check.setText(checkText);
        check.setLayoutData(gridData);
        check.setSelection(defaultFlag);

        return check;
    }

    /**
     * Create radiobutton.
     *
     * @param parent   parent
     * @param text     button text
     * @param boolFlag button selected flag
     * @return button
     */
    public static Button createRadioButton(final Composite parent, final String text, final boolean boolFlag) {
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        // Spans two columns so each radio button sits on its own row in a default two-column
        // group.
        gridData.horizontalSpan = 2;

        Button radioButton = new Button(parent, SWT.RADIO);
        radioButton.setText(text);
        radioButton.setLayoutData(gridData);
        radioButton.setSelection(boolFlag);

        return radioButton;
    }

    /**
     * Minimum width for the control.
     */
    public static final int TEXT_BOX_LIMIT_MIN = 120;

    /**
     * Creates a text box with a specified text definition and value. Uses a description width hint of 100.
     *
     * @param parent            parent
     * @param textDescription   text description
     * @param textDefinitionStr text box value
     * @return text box
     */
    public static Text createText(final Composite parent, final String textDescription, final String textDefinitionStr) {
        // The description label defaults to a 100-pixel width hint.
        return createText(parent, textDescription, textDefinitionStr, 100);
    }

    /**
     * Create text box whose description label has the specified widthHint.
     *
     * @param parent            parent
     * @param textDescription   text description
     * @param textDefinitionStr text box value
     * @param widthHint         width hint of the description label
     * @return text box
     */
    public static Text createText(final Composite parent, final String textDescription, final String textDefinitionStr, final int widthHint) {

        final GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        // The text box width is fixed at 50 pixels; only the label width comes from the caller.
        gridData.widthHint = 50;

        // The label is created before the text box, so it takes the cell to the text box's left in
        // a two-column grid.
        final Label description = new Label(parent, SWT.NONE);
        GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, false, false);
        gridData2.widthHint = widthHint;
        description.setLayoutData(gridData2);
        description.setText(textDescription);

        final Text textDefinition = new Text(parent, SWT.BORDER);
        textDefinition.setLayoutData(gridData);
        textDefinition.setText(textDefinitionStr);

        return textDefinition;
    }
}
