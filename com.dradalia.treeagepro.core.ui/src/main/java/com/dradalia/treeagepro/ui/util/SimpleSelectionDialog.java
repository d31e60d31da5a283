/*
 * A resizable dialog that asks the user to pick one string from a list, and can also offer an
 * "all" choice. When includeAll is set, two radio buttons sit above the list. The first radio is
 * preselected and stands for all entries; choosing the second radio enables the list. okPressed
 * copies the list's selected index and the radio state into fields, so callers read
 * getSelectedIndex and isAllSelected after the dialog closes.
 */
package com.dradalia.treeagepro.ui.util;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public final class SimpleSelectionDialog extends Dialog {

    private final String title;
    private final String label;
    private final List<String> options;
    private final boolean includeAll;
    private final String allLabel;

    private SimpleSelectionComposite selectionComposite;
    /**
     * Set only when includeAll is true and null otherwise. okPressed uses that null to know there
     * is no radio choice.
     */
    private Button selectedButton;

    private int selectedIndex;
    private boolean allSelected;

    public SimpleSelectionDialog(String title, String label, List<String> options, boolean includeAll, String allLabel) {
        // The parent is the active workbench window's shell, so the dialog must be built while
        // such a window exists.
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        this.title = title;
        this.label = label;
        this.options = options;
        this.includeAll = includeAll;
        this.allLabel = allLabel;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);

        if (includeAll) {
            Composite radioComposite = WidgetFactory.composite(SWT.NONE)
                    .layoutData(GridDataFactory.fillDefaults().grab(true, true).create())
                    .layout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 20).create())
                    .create(dialogArea);

            // The "all" radio starts selected and is not kept in a field. Its state is always the
            // opposite of selectedButton within the same radio group.
            WidgetFactory.button(SWT.RADIO)
                    .text(allLabel)
                    .layoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create())
                    .create(radioComposite)
                    .setSelection(true);

            // Aligned left-top so the label sits beside the top of the list in the two-column
            // grid.
            selectedButton = WidgetFactory.button(SWT.RADIO)
                    .text(label)
                    .layoutData(new GridData(SWT.LEFT, SWT.TOP, false, false))
                    .create(radioComposite);

            // refresh reads the button's current state, so it is correct whether the event reports
            // the button gaining or losing selection.
            selectedButton.addSelectionListener((SimpleSelectionListener) this::refresh);

            selectionComposite = createSelectionComposite(radioComposite);
            // Disabled to match the preselected "all" radio.
            selectionComposite.setEnabled(false);
        } else {
            selectionComposite = createSelectionComposite(dialogArea);
        }

        return dialogArea;
    }

    private SimpleSelectionComposite createSelectionComposite(Composite dialogArea) {
        // The label goes to the composite only when there is no radio button already showing it.
        // okPressed is passed in so the composite can finish the dialog through the same path as
        // the OK button.
        SimpleSelectionComposite selectionComposite = new SimpleSelectionComposite(dialogArea, includeAll ? null : label, options, this::okPressed);
        selectionComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        return selectionComposite;
    }

    private void refresh() {
        boolean selection = selectedButton.getSelection();
        selectionComposite.setEnabled(selection);
    }

    @Override
    protected void okPressed() {
        // The index is read even when "all" is chosen, so callers should check isAllSelected
        // first.
        selectedIndex = selectionComposite.getSelectedIndex();
        if (selectedButton != null) {
            // For example, if the user keeps the default radio, getSelection is false and
            // allSelected becomes true. Without includeAll, allSelected stays false.
            allSelected = !selectedButton.getSelection();
        }
        // super.okPressed closes the dialog and disposes its widgets, so the results must be read
        // before it.
        super.okPressed();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

}
